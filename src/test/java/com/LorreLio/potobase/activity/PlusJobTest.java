/*
 * Checks the subscription flow end to end: the home fetch fills the month and year SKUs, the Plus
 * deep link opens PlusDetailActivity, and its buttons show a connection error instead of
 * completing a purchase. A second test binds TestBillingService in place of the store's billing
 * service. It then expects a signed purchase result to fail verification and an owned but badly
 * signed subscription to empty the inventory. BillingManager is a shared singleton, so its bound
 * service and inventory carry across steps inside a test until unbindFromActivity runs.
 */
package com.LorreLio.potobase.activity;

import static com.LorreLio.potobase.Looping.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.LorreLio.potobase.Looping.Check;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.config.SkuHolder;
import com.LorreLio.potobase.home.viewmodel.HomeRepository;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Plus job: the Plus screen offers the server's subscriptions; with the billing stand-in a
 * purchase can't complete and a restore finds nothing, so the user stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PlusJobTest {

    @Test
    public void plusScreenOffersTheServersSubscriptionsAndBuyingLeavesTheUserUnpaid() throws Exception {
        ServerStandIn.ensureRunning();
        new HomeRepository().fetchRemoteHome();
        // The SKU asserts below only hold once this Check turns true, that is, once both the month
        // and the year SKU are non-null after the fetch.
        waitFor(new Check() {
            public boolean ok() {
                return SkuHolder.getCurrentMonthSku() != null && SkuHolder.getCurrentYearSku() != null;
            }
        });
        assertEquals("poto_pus_month", SkuHolder.getCurrentMonthSku());
        assertEquals("poto_pus_year", SkuHolder.getCurrentYearSku());

        // A bare Activity stands in as the caller because route needs a context to start from; the
        // started intent is then read back from its shadow instead of being launched.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkRouter.route(caller, Uri.parse(DeepLinkRouter.getPlusUrl()), null);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Building the screen from the captured intent gives it exactly the data the router put on
        // the Plus link.
        PlusDetailActivity plus = Robolectric.buildActivity(PlusDetailActivity.class, intent).setup().get();
        Button tryButton = (Button) plus.findViewById(R.id.btn_try);
        Button subscribe = (Button) plus.findViewById(R.id.btn_subscribe);
        assertEquals(View.VISIBLE, tryButton.getVisibility());
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        assertTrue(subscribe.getText().toString(), subscribe.getText().toString().endsWith("60%"));

        tryButton.performClick();
        // Idling the main looper runs posted work, so the error dialog is showing before
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        assertEquals(plus.getString(R.string.connection_failed_try_again), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The subscribe button is expected to end in the same connection_failed_try_again message
        // as the try button, and the screen stays open.
        subscribe.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(plus.getString(R.string.connection_failed_try_again), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(plus.isFinishing());
        // With no completed purchase, updatePremiumState must still report false.
        assertFalse(BillingManager.getInstance().updatePremiumState());
    }

    /** A billing service living in the test alone: it supports everything and owns what it is told. */
    static class TestBillingService extends IInAppBillingService.Stub {
        /**
         * The three lists run in parallel: index i of skus, data and signatures describes one
         * purchase, so the test adds to all three together.
         */
        final ArrayList<String> skus = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Zero is the billing API's OK response code, so every support check passes.
            return 0;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // The buy intent Bundle is empty, with no response code and no pending intent in it.
            return new Bundle();
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle owned = new Bundle();
            // Only the "subs" type gets the live owned lists; any other type, such as in-app
            // items, gets fresh empty lists.
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", "subs".equals(type) ? skus : new ArrayList<String>());
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", "subs".equals(type) ? data : new ArrayList<String>());
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", "subs".equals(type) ? signatures : new ArrayList<String>());
            return owned;
        }

        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String payload) {
            return new Bundle();
        }
    }

    @Test
    public void onlyAPurchaseSignedForTheAppMakesAUserPlus() throws Exception {
        ServerStandIn.ensureRunning();
        new HomeRepository().fetchRemoteHome();
        waitFor(new Check() {
            public boolean ok() {
                return com.LorreLio.potobase.config.AppStateHolder.homeConfigs != null;
            }
        });
        // the service handed in where the app binds the store's billing service
        TestBillingService service = new TestBillingService();
        // The bind intent targets the store package, matching the action the app binds with; both
        // the resolve info and the binder mapping below key on this intent.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "TestBillingService";
        // Registers a service resolution so a package-manager query for the bind intent finds a
        // service instead of none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        // Maps the same intent to a component and to the local service object, so bindService
        // hands the app this binder directly.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "TestBillingService"), service);

        // restore finds nothing and offers Plus
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        // The offer view becomes visible only after the restore query has finished and found
        // nothing, which is why the test polls on it.
        final View offer = restore.findViewById(R.id.updatedialog);
        waitFor(new Check() {
            public boolean ok() {
                return offer.getVisibility() == View.VISIBLE;
            }
        });
        // The inventory exists but holds nothing, so premium state stays false.
        assertTrue(BillingManager.getInstance().hasInventory());
        assertFalse(BillingManager.getInstance().updatePremiumState());
        restore.findViewById(R.id.dialog_confirm).performClick();
        Intent next = shadowOf(restore).getNextStartedActivity();
        assertEquals(PlusDetailActivity.class.getName(), next.getComponent().getClassName());
        PlusDetailActivity plus = Robolectric.buildActivity(PlusDetailActivity.class, next).setup().get();

        // a purchase result whose signature is not the store's is refused
        String purchase = "{\"productId\":\"poto_pus_month\",\"purchaseToken\":\"t\",\"orderId\":\"o\"}";
        // RESPONSE_CODE 0 means success, so the result reaches signature checking;
        // handleActivityResult returns true to say it consumed the result, and the mismatched
        // signature then raises failed_to_verify.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        assertTrue(BillingManager.getInstance().handleActivityResult(Activity.RESULT_OK, result, plus));
        ShadowLooper.idleMainLooper();
        assertEquals(plus.getString(R.string.failed_to_verify), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(plus.isFinishing());

        // an owned subscription that the service reports unsigned is left out, and so is the inventory
        service.skus.add("poto_pus_month");
        service.data.add(purchase);
        service.signatures.add("c2lnbmF0dXJl");
        // The refresh queries the service again, and the test waits until hasInventory turns
        // false, meaning the bad signature discarded the whole inventory.
        BillingManager.getInstance().refreshInventory();
        waitFor(new Check() {
            public boolean ok() {
                return !BillingManager.getInstance().hasInventory();
            }
        });
        assertFalse(BillingManager.getInstance().updatePremiumState());
        assertFalse(BillingManager.getInstance().hasPlusSubscription());

        // Unbinding releases the shared singleton's connection so later tests start unbound;
        // idling lets the disconnect settle before the check.
        BillingManager.getInstance().unbindFromActivity(plus);
        ShadowLooper.idleMainLooper();
        assertFalse(BillingManager.getInstance().isServiceConnected());
    }
}
