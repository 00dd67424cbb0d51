/*
 * Singleton that connects the app to the Play Store in-app billing service, checks what that
 * service supports, loads owned purchases into an Inventory, launches subscription purchase and
 * upgrade flows, and turns the results into a stored premium flag. Binding comes first: the
 * ServiceConnection callback runs SupportChecker and sets billingService, then posts
 * BillingConnectedEvent or BillingUnavailableEvent. refreshInventory needs billingService, and the
 * launch flows need an inventory. The launch flows record pendingAction so that confirming any
 * error dialog reruns the same flow. updatePremiumState combines the inventory with the SKU lists
 * in AppStateHolder.homeConfigs and persists the result in the "setting" preferences.
 */
package com.LorreLio.potobase.utils.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.config.SkuHolder;
import com.LorreLio.potobase.dialog.MessageDialog;
import com.LorreLio.potobase.dialog.PromptDialog;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.utils.AppUtils;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.in_app_billing.util.IabException;
import com.LorreLio.potobase.utils.in_app_billing.util.IabHelper;
import com.LorreLio.potobase.utils.in_app_billing.util.Inventory;
import com.LorreLio.potobase.utils.in_app_billing.util.Purchase;
import com.LorreLio.potobase.utils.in_app_billing.util.SignatureVerifier;
import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Shared state is read and written from the main thread and from the refresh worker thread, and
 * only updatePremiumState is synchronized.
 */
public class BillingManager {
    /**
     * Null until a refresh succeeds; each refresh replaces it as a whole, and a failed load sets
     * it back to null.
     */
    private Inventory inventory;
    /**
     * Non-null only after onServiceConnected has passed the in-app support check;
     * onServiceDisconnected clears it.
     */
    private IInAppBillingService billingService;
    /**
     * True while a binding tied to an activity is active; unbindBillingService skips the
     * app-context unbind while it is set.
     */
    private boolean bindRequested = false;

    /**
     * -1 means no flow has been started; launchPurchaseFlow and launchUpgradeFlow set it to
     * actionBuy or actionReplace, and showMessage reads it to retry.
     */
    private int pendingAction = -1;
    private int actionBuy = 1;
    private int actionReplace = 2;

    /**
     * Construction happens only through the holder class below, whose static initialisation gives
     * lazy, thread-safe creation of the single instance.
     */
    private BillingManager() {
    }

    private static class InstanceHolder{
        private static BillingManager instance = new BillingManager();
    }

    public static BillingManager getInstance(){
        return InstanceHolder.instance;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Its flags are filled in when the service connects and are read later by loadInventory and
     * the launch flows.
     */
    private SupportChecker supportChecker = new SupportChecker();

    /**
     * Setting the package makes the intent explicit, which bindService requires for service
     * intents on newer Android releases.
     */
    private Intent createBindIntent(){
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        return intent;
    }

    /**
     * Binds with the application context; if no service resolves the intent, no callback will ever
     * arrive, so neither connection event is posted.
     */
    public void bindBillingService(){
        Intent serviceIntent = createBindIntent();
        List<ResolveInfo> list = ResourceUtils.getAppContext().getPackageManager().queryIntentServices(serviceIntent, 0);
        if(list == null || list.isEmpty()) {
            // Not support GP
            billingService = null;
        }else{
            ResourceUtils.getAppContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The flag is set even when no billing service resolves, so a later unbindBillingService still
     * does nothing until unbindFromActivity clears it.
     */
    public void bindToActivity(Activity activity){
        bindRequested = true;
        Intent serviceIntent = createBindIntent();
        List<ResolveInfo> list = ResourceUtils.getAppContext().getPackageManager().queryIntentServices(serviceIntent, 0);
        if(list != null && !list.isEmpty()) {
            // Support GP
            activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinding something that was never bound raises IllegalArgumentException, which is only
     * logged here.
     */
    public void unbindBillingService(){
        if(!bindRequested){
            try {
                ResourceUtils.getAppContext().unbindService(serviceConnection);
            }catch (IllegalArgumentException e){
                Log.e("ForHonor", "doStop: " + e.getMessage());
            }
        }
    }

    /**
     * The flag is cleared before unbinding, so a later unbindBillingService call goes ahead even
     * if this unbind throws.
     */
    public void unbindFromActivity(Activity activity){
        bindRequested = false;
        try {
            activity.unbindService(serviceConnection);
        }catch (IllegalArgumentException e){
            Log.e("ForHonor", "doStop: " + e.getMessage());
        }
    }

    /**
     * A missing RESPONSE_CODE counts as 0, a Long is narrowed to int, and any other type throws
     * RuntimeException.
     */
    int getResponseCode(Bundle bundle){
        Object object = bundle.get("RESPONSE_CODE");
        int response = 0;
        if(object == null){
            response = 0;
        }else if(object instanceof Integer){
            response = (Integer) object;
        }else if(object instanceof Long) {
            response = (int) ((Long) object).longValue();
        } else {
            throw new RuntimeException("Unexpected type for bundle response code: " + object.getClass().getName());
        }
        return response;
    }

    /**
     * Same rules as the Bundle overload, applied to the intent extras; it assumes getExtras() is
     * non-null.
     */
    int getResponseCode(Intent data){
        Object object = data.getExtras().get("RESPONSE_CODE");
        int response = 0;
        if(object == null){
            response = 0;
        }else if(object instanceof Integer){
            response = (Integer) object;
        }else if(object instanceof Long){
            response = (int) ((Long) object).longValue();
        }else {
            throw new RuntimeException("Unexpected type for intent response code: " + object.getClass().getName());
        }
        return response;
    }

    /**
     * Pages through getPurchases with the continuation token and adds each purchase whose
     * signature verifies. It returns a non-zero service code at once, -1002 if a page lacks any of
     * the three lists, -1003 if any signature failed, and 0 otherwise. For example, with two pages
     * where one of three items on page one fails verification, two purchases are added, page two
     * is still processed, and the result is -1003.
     */
    int queryPurchases(Inventory inventory, String itemType) throws JSONException, RemoteException {
        // Query purchases
        int res;

        // Loop through the list of purchases, aggregating
        // the owned purchases within the inventory.
        String continueToken = null;
        boolean success = true;

        do {
            Bundle ownedItems = billingService.getPurchases(3, ResourceUtils.getAppContext().getPackageName(), itemType, continueToken);

            res = getResponseCode(ownedItems);
            if (res != 0) {
                return res;
            }

            if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                return -1002;
            }

            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

            // The three lists are parallel by index, and the loop relies on the signature and SKU
            // lists being at least as long as the data list.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);
                if (SignatureVerifier.verify("YOUR_BASE64_ENCODED_PUBLIC_KEY", purchaseData, signature)) {
                    Purchase purchase = new Purchase(itemType, purchaseData, signature);
                    String token = purchase.getToken();

                    // A purchase with an empty token is still added to the inventory.
                    if (TextUtils.isEmpty(token)) {
                        /* No token **/
                    }
                    inventory.addPurchase(purchase);
                }else{
                    success = false;
                }
            }
            // A null or empty token ends the loop after the current page.
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));

        return success ? 0 : -1003;
    }

    /**
     * Queries in-app items first, then subscriptions only when the checker's flag allows. A
     * non-zero code becomes IabException, while RemoteException and JSONException are printed and
     * give null, which callers treat the same as having no inventory.
     */
    private Inventory loadInventory() throws IabException {
        try {
            Inventory inventory = new Inventory();
            int r = queryPurchases(inventory, "inapp");
            if (r != 0) {
                throw new IabException(r, "Error refreshing inventory (querying owned items).");
            }

            if (supportChecker.subscriptionsSupported) {
                r = queryPurchases(inventory, "subs");
                if (r != 0) {
                    throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
                }
            }
            return inventory;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean hasInventory(){
        return inventory != null;
    }

    public boolean isServiceConnected(){
        return billingService != null;
    }

    /**
     * Loads on a new thread so the blocking binder calls stay off the caller's thread. On any
     * failure the inventory becomes null; either way the premium flag is recomputed and
     * ConfigUpdatedEvent is posted from that worker thread. When the service is not connected
     * nothing runs and no event is posted.
     */
    public void refreshInventory() throws IabHelper.IabAsyncInProgressException {
        if(billingService != null) {
            Handler handler = new Handler();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Inventory newInventory = null;
                    try {
                        newInventory = loadInventory();
                    } catch (IabException e) {
                        e.printStackTrace();
                    }
                    // The assignment is unconditional, so a failed load discards the previous
                    // inventory.
                    inventory = newInventory;
                    updatePremiumState();
                    EventBus.getInstance().post(new ConfigUpdatedEvent());
                }
            });
            thread.start();
        }
    }

    /**
     * Buys the current monthly SKU as a subscription. The checks run in this order: inventory
     * loaded, neither SKU list already owned, service connected, monthly SKU configured,
     * subscriptions supported, an accepted response code, and a non-null pending intent. Each
     * failure shows a message whose confirm reruns this flow because pendingAction is set first.
     */
    public void launchPurchaseFlow(final Activity activity, int requestCode, String developerPayload){
        pendingAction = actionBuy;
        if(!hasInventory()){
            showMessage(activity, activity.getResources().getString(R.string.connection_failed_try_again));
        }else if(inventory != null && (hasProSubscription() || hasPlusSubscription())){
            Toast.makeText(ResourceUtils.getAppContext(), "You are already got Poto Plus! Enjoy it!", Toast.LENGTH_LONG).show();
        }else {
            if(TextUtils.isEmpty(developerPayload)){
                developerPayload = "";
            }
            if(billingService == null) {
                showMessage(activity, activity.getResources().getString(R.string.cant_find_gp));
            }else if(TextUtils.isEmpty(SkuHolder.getCurrentMonthSku())){
                showMessage(activity, activity.getResources().getString(R.string.connection_failed));
            }else {
                if (supportChecker.supportsSubscriptions()) {
                    try {
                        Bundle buyIntentBundle = billingService.getBuyIntent(3,
                                ResourceUtils.getAppContext().getPackageName(), SkuHolder.getCurrentMonthSku(),
                                "subs", developerPayload);
                        int responseCode = getResponseCode(buyIntentBundle);
                        // Codes 0 and 7 both continue to the buy intent, and any other code shows
                        // the unable-to-buy message.
                        if (responseCode != 0 &&
                                responseCode != 7) {
                            showMessage(activity, activity.getResources().getString(R.string.unable_to_buy));
                        } else {
                            PendingIntent pendingIntent =
                                    buyIntentBundle.getParcelable("BUY_INTENT");
                            if (pendingIntent == null) {
                                showMessage(activity, activity.getResources().getString(R.string.subscriptions_are_not_available));
                            } else {
                                try {
                                    // The purchase result comes back through the activity's
                                    // onActivityResult with this request code and is expected to
                                    // be passed on to handleActivityResult.
                                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
                                            0, 0, 0);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        showMessage(activity, activity.getResources().getString(R.string.smt_wrong));
                    }
                } else {
                    showMessage(activity, activity.getResources().getString(R.string.subscriptions_are_not_available));
                }
            }
        }
    }

    /**
     * Buys the current yearly SKU. Only an owned yearly SKU blocks it, so an owner of a monthly
     * SKU can move up. When the service passed the replace check, the owned monthly SKU is
     * replaced instead of adding a second subscription.
     */
    public void launchUpgradeFlow(final Activity activity, int requestCode, String developerPayload){
        pendingAction = actionReplace;
        if(!hasInventory()){
            showMessage(activity, activity.getResources().getString(R.string.connection_failed_try_again));
        }else if(inventory != null && hasProSubscription()){
            Toast.makeText(ResourceUtils.getAppContext(), "You are already got Poto Plus! Enjoy it!", Toast.LENGTH_LONG).show();
        }else {
            if(TextUtils.isEmpty(developerPayload)){
                developerPayload = "";
            }
            // onEconomic is true when a SKU from the monthly list is owned; it chooses between a
            // replace request and a plain buy request.
            boolean onEconomic = inventory != null && hasPlusSubscription();

            if(billingService == null) {
                showMessage(activity, activity.getResources().getString(R.string.cant_find_gp));
            }else if(TextUtils.isEmpty(SkuHolder.getCurrentYearSku())){
                showMessage(activity, activity.getResources().getString(R.string.connection_failed));
            }else {
                if (supportChecker.supportsSubscriptions()) {
                    try {
                        Bundle buyIntentBundle;
                        if (onEconomic && supportChecker.replaceSupported) {
                            List<String> replaceSkuList = new ArrayList<>();
                            // The replaced SKU is the first owned entry that findOwnedSku finds in
                            // the monthly config list.
                            replaceSkuList.add(findOwnedSku(SkuHolder.skuListMonth));
                            buyIntentBundle = billingService.getBuyIntentToReplaceSkus(5,
                                    ResourceUtils.getAppContext().getPackageName(), replaceSkuList,
                                    SkuHolder.getCurrentYearSku(),
                                    "subs", developerPayload);
                        } else {
                            buyIntentBundle = billingService.getBuyIntent(3,
                                    ResourceUtils.getAppContext().getPackageName(), SkuHolder.getCurrentYearSku(),
                                    "subs", developerPayload);
                        }
                        int responseCode = getResponseCode(buyIntentBundle);
                        if (responseCode != 0 &&
                                responseCode != 7) {
                            showMessage(activity, activity.getResources().getString(R.string.unable_to_buy));
                        } else {
                            PendingIntent pendingIntent =
                                    buyIntentBundle.getParcelable("BUY_INTENT");
                            if (pendingIntent == null) {
                                showMessage(activity, activity.getResources().getString(R.string.subscriptions_are_not_available));
                            } else {
                                try {
                                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
                                            0, 0, 0);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        showMessage(activity, activity.getResources().getString(R.string.smt_wrong));
                    }
                } else {
                    showMessage(activity, activity.getResources().getString(R.string.subscriptions_are_not_available));
                }
            }
        }
    }

    /**
     * Handles the purchase flow's result and returns true on every path. A success with verified
     * data posts a PurchaseEvent and refreshes the inventory; other outcomes show a message or a
     * retry prompt. Because showMessage reads pendingAction, confirming a message here reruns the
     * last launched flow.
     */
    public boolean handleActivityResult(int resultCode, Intent data, final PlusDetailActivity activity){
        boolean result;
        // A null result intent counts as a failed purchase.
        if(data == null){
            showMessage(activity, activity.getResources().getString(R.string.failed_to_buy));
            result = true;
        }else {
            int response = getResponseCode(data);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // RESULT_OK together with code 0 or 7 counts as success, but only code 0 logs the
            // success event and the purchase amount.
            if (resultCode == Activity.RESULT_OK && (response == 0 ||
                    response == 7)) {
                if (response == 0) {
                    EventTracker.create2(ResourceUtils.getAppContext()).logEvent("IAP_SUCC");
                    if(!TextUtils.isEmpty(purchaseData)){
                        try {
                            // The productId is read with Gson; any parse error is printed and
                            // skipped, so analytics cannot stop the purchase handling below.
                            String sku = ((JsonObject) new JsonParser().parse(purchaseData)).get("productId").getAsString();
                            if (sku.equals("poto_pus_month")) {
                                EventTracker.create2(ResourceUtils.getAppContext()).logPurchase(4.99f);
                            }else if (sku.equals("poto_pus_year")) {
                                EventTracker.create2(ResourceUtils.getAppContext()).logPurchase(23.99f);
                            }else if (sku.equals("potopro")) {
                                EventTracker.create2(ResourceUtils.getAppContext()).logPurchase(2.99f);
                            }else if (sku.equals("potoproyear")) {
                                EventTracker.create2(ResourceUtils.getAppContext()).logPurchase(12.99f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Both the purchase data and the signature must be present; the purchase is always
                // built with the subscription item type.
                if (purchaseData != null && dataSignature != null) {
                    Purchase purchase;
                    try {
                        purchase = new Purchase("subs", purchaseData, dataSignature);
                        purchase.parseJson();
                        // A failed signature check returns before the PurchaseEvent is posted, so
                        // the inventory is not refreshed either.
                        if (!SignatureVerifier.verify("YOUR_BASE64_ENCODED_PUBLIC_KEY", purchaseData, dataSignature)) {
                            showMessage(activity, activity.getResources().getString(R.string.failed_to_verify));
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMessage(activity, activity.getResources().getString(R.string.failed_to_buy));
                        return true;
                    }

                    // The event is posted before the refresh starts, so listeners see the purchase
                    // while the inventory still holds the old contents.
                    EventBus.getInstance().post(new PurchaseEvent(purchase));

                    try {
                        refreshInventory();
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMessage(activity, activity.getResources().getString(R.string.failed_to_buy));
                }
            } else if (resultCode == Activity.RESULT_OK) {
                EventTracker.create2(ResourceUtils.getAppContext()).logEvent("IAP_FAIL");
                showMessage(activity, activity.getResources().getString(R.string.failed_to_buy));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // "User pressed back or canceled a dialog"
                EventTracker.create2(ResourceUtils.getAppContext()).logEvent("IAP_FAIL");
                // Cancelling leads to a retry prompt, which always relaunches the buy flow, even
                // after an upgrade was attempted.
                showRetryPrompt(activity);
            } else {
                // Any other error codes uses here
                EventTracker.create2(ResourceUtils.getAppContext()).logEvent("IAP_FAIL");
                // Other result codes show the dialog with a null message.
                showMessage(activity, null);
            }
            result = true;
        }
        return result;
    }

    /**
     * On confirm it starts the buy flow with the fixed request code 2353, whatever pendingAction
     * holds.
     */
    private void showRetryPrompt(final Activity activity) {
        final PromptDialog dialog = PromptDialog.create(activity);
        dialog.setCallback(new PromptDialog.PromptCallback() {
            @Override public void onConfirm() {
                BillingManager.getInstance().launchPurchaseFlow(activity, 2353, "");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * On confirm, the flow recorded in pendingAction is relaunched with request code 2353 and an
     * empty payload. An error from a launch flow therefore retries that flow, and the retry can
     * show another dialog.
     */
    private void showMessage(final Activity activity, String message) {
        final MessageDialog dialog = MessageDialog.create(activity);
        dialog.setMessage(message);
        dialog.setCallback(new MessageDialog.MessageCallback() {
            @Override public void onConfirm() {
                if(pendingAction != -1){
                    if(pendingAction == actionBuy){
                        BillingManager.getInstance().launchPurchaseFlow(activity, 2353, "");
                    }else if(pendingAction == actionReplace){
                        BillingManager.getInstance().launchUpgradeFlow(activity, 2353, "");
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Prefers an owned monthly SKU over a yearly one. It returns "" when no inventory is loaded,
     * and null when the inventory holds neither kind, since findOwnedSku returns null for no
     * match.
     */
    public String getActiveSku(){
        String sku = "";
        if(inventory != null){
            sku = findOwnedSku(SkuHolder.skuListMonth);
            if(TextUtils.isEmpty(sku)){
                sku = findOwnedSku(SkuHolder.skuListYear);
                if(!TextUtils.isEmpty(sku)){
                }
            }
        }
        return sku;
    }

    /**
     * Scans homeConfigs from last to first for entries whose key equals sameIdKey and parses each
     * value as a JSON array of SKUs. It returns the first SKU in that array that the inventory
     * owns; if none is owned, it moves on to earlier entries with the same key. For example,
     * configs [A{k,["m1"]}, B{k,["m2","m3"]}] with m1 owned check B first, find nothing, then
     * return "m1" from A. A parse error returns null at once. The inventory must be non-null
     * whenever a key matches.
     */
    private String findOwnedSku(@NonNull String sameIdKey){
        if(AppStateHolder.homeConfigs != null){
            List<HomeConfigEntity> homeConfigEntities = AppStateHolder.homeConfigs;
            for (int i = homeConfigEntities.size() - 1; i >= 0; i--) {
                HomeConfigEntity config = homeConfigEntities.get(i);
                if(sameIdKey.equals(config.key)){
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<String>>(){}.getType();
                    try {
                        List<String> skuList = gson.fromJson(config.value, type);
                        for(String sku : skuList){
                            if(inventory.hasPurchase(sku)){
                                if(PotoApplication.isDebug()) Log.wtf("aaaeee", "sku " + sku);
                                return sku;
                            }
                        }
                    }catch (Exception e){
                        if(PotoApplication.isDebug()) Log.wtf("aaaeee", "error", e);
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The inventory check guards the non-null requirement of findOwnedSku.
     */
    private boolean hasOwnedSku(@NonNull String sameIdKey){
        if(inventory != null){
            return !TextUtils.isEmpty(findOwnedSku(sameIdKey));
        }
        return false;
    }

    /**
     * An owned SKU from the monthly config list counts as Plus.
     */
    public boolean hasPlusSubscription(){
        return hasOwnedSku(SkuHolder.skuListMonth);
    }

    /**
     * An owned SKU from the yearly config list counts as Pro.
     */
    public boolean hasProSubscription(){
        return hasOwnedSku(SkuHolder.skuListYear);
    }

    /**
     * Starts from the stored "HONOR" flag (default false). Only when both the inventory and
     * homeConfigs are loaded is the flag recomputed from owned SKUs, and it is written back only
     * when it changed; otherwise the stored value is returned unchanged. For example, with stored
     * false and an owned monthly SKU, it returns true and saves true. It is synchronized because
     * the refresh worker thread and other callers can run it at the same time.
     */
    public synchronized boolean updatePremiumState(){
        boolean simple = ResourceUtils.getPreferences("setting").getBoolean("HONOR", false);
        boolean willUpdate = false;
        boolean newPremiumState = simple;

        if(inventory != null && AppStateHolder.homeConfigs != null){
            // Inventory and configs are loaded: derive the state and persist it if it changed
            newPremiumState = hasPlusSubscription() || hasProSubscription();
            if(newPremiumState != simple){
                willUpdate = true;
            }
        }

        if(willUpdate){
            ResourceUtils.getPreferences("setting").edit()
                    .putBoolean("HONOR", newPremiumState)
                    .apply();
        }

        return newPremiumState;
    }

    /**
     * The callbacks run on the main thread, so the support check makes its binder calls there.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // billingService stays null when the in-app check fails, which makes
            // isServiceConnected report false and blocks every flow.
            billingService = supportChecker.checkBillingSupport(IInAppBillingService.Stub.asInterface(service));

            if(billingService != null) {
                EventBus.getInstance().post(new BillingConnectedEvent());
            }else {
                EventBus.getInstance().post(new BillingUnavailableEvent());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared; the last inventory stays in use.
            billingService = null;
        }
    };

    /**
     * Holds the capability flags found at connect time. subscriptionsSupported starts true and is
     * updated only once the in-app check has passed.
     */
    private class SupportChecker{
        private boolean inAppSupported = false;
        private boolean replaceSupported = false;
        private boolean subscriptionsSupported = true;

        boolean supportsSubscriptions() {
            return subscriptionsSupported;
        }

        /**
         * Returns null when the in-app check fails or throws, and the raw service otherwise. If
         * the subscription checks throw, the flags keep their earlier values and the service is
         * still returned.
         */
        IInAppBillingService checkBillingSupport(IInAppBillingService rawService) {
            if(rawService == null) { return null; }
            String packageName = AppUtils.getPackageName(ResourceUtils.getAppContext());
            try {
                // Is GP supported?
                int response = rawService.isBillingSupported(3, packageName, "inapp");
                if(response != 0) {
                    inAppSupported = false;
                    return null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }


            try {
                // Is replace subscription supported?
                replaceSupported = rawService.isBillingSupported(5, packageName, "subs") == 0;
                if (replaceSupported) {
                    subscriptionsSupported = true;
                } else {
                    int independSubscriptionSupport = rawService.isBillingSupported(3, packageName, "subs");
                    subscriptionsSupported = independSubscriptionSupport == 0;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return rawService;
        }
    }
}
