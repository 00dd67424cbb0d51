package com.LorreLio.potobase.shop;

import static com.LorreLio.potobase.Looping.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.Looping.Check;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.StartTest;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.editor.activity.EditActivity;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.shop.view.ShopButton;
import com.LorreLio.potobase.shop.view.StoreMainListItemView;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * The store job: Home's store tile (photable://store) lists the server's bundles in the tabs;
 * photable://store?type&id opens a bundle's detail, which downloads a free bundle and applies it in
 * the editor, and sends a VIP bundle to the Plus screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StoreJobTest {

    /**
     * Routes a link from a throwaway activity and returns the intent that was started, or null if
     * the router started nothing.
     */
    private static Intent route(String link) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkRouter.route(caller, Uri.parse(link), null);
        // getNextStartedActivity also removes the intent from the shadow's queue.
        return shadowOf(caller).getNextStartedActivity();
    }

    /**
     * Checks the target before building the activity, so a misrouted link fails with a clear
     * mismatch rather than starting the wrong screen.
     */
    private static StoreMaterialDetailActivity openDetail(String link) {
        Intent intent = route(link);
        assertEquals(StoreMaterialDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StoreMaterialDetailActivity.class, intent).setup().get();
    }

    /**
     * Reads the stored ResourceItem for this id from the default Realm; findFirst gives null when
     * no row matches.
     */
    private static ResourceItem storedRow(int id) {
        return Realm.getDefaultInstance().where(ResourceItem.class).equalTo("id", id).findFirst();
    }


    /**
     * holder is a one-element array so the caller also gets the ActivityController, which the
     * download test needs in order to cycle the store through pause and resume.
     */
    private static NewStoreActivity openStore(ActivityController<NewStoreActivity>[] holder) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.myh_store).performClick();
        Intent intent;
        // Home may start other activities besides the store; they are skipped until
        // NewStoreActivity appears, and if it never does the intent becomes null and the loop
        // throws.
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (!NewStoreActivity.class.getName().equals(intent.getComponent().getClassName()));
        holder[0] = Robolectric.buildActivity(NewStoreActivity.class, intent).setup();
        final NewStoreActivity store = holder[0].get();
        // Polls until the loading spinner is no longer visible, which marks the store data as
        // having arrived.
        waitFor(new Check() {
            public boolean ok() {
                return store.findViewById(R.id.loading_progress).getVisibility() != View.VISIBLE;
            }
        });
        // Runs main-thread tasks posted up to one second ahead before the caller inspects the
        // pages.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return store;
    }

    /** The page the pager shows with this title, its list laid out. */
    private static StoreMainListItemView shownPage(NewStoreActivity store, String title) {
        // Only pages the ViewPager has already created are its children, so the title must belong
        // to one of them.
        ViewPager pager = (ViewPager) store.findViewById(R.id.new_store_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            StoreMainListItemView page = (StoreMainListItemView) pager.getChildAt(i);
            if (title.equals(page.titleView.getText().toString())) {
                // A RecyclerView creates item views only during layout, so it is measured at
                // exactly 1080 wide and at most 1920 tall, then laid out, before shownItem looks
                // at its children.
                page.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                page.recyclerView.layout(0, 0, 1080, 1920);
                return page;
            }
        }
        throw new AssertionError("no page " + title);
    }

    /**
     * Searches only item views that were laid out, so an item beyond the 1920px layout height is
     * reported as missing.
     */
    private static View shownItem(StoreMainListItemView page, String name) {
        for (int i = 0; i < page.recyclerView.getChildCount(); i++) {
            View item = page.recyclerView.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.title_label)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no item " + name);
    }

    @Test
    public void storeLinkShowsTheServersSectionsUnderTheirTabs() throws Exception {
        ServerStandIn.ensureRunning();
        JsonArray middle;
        // Reads data.middle from the same /store/index payload the app loads, so the expected
        // sections and counts come from the server and are not written into the test.
        try (InputStreamReader in = new InputStreamReader(new URL("http://127.0.0.1:" + ServerStandIn.PORT + "/store/index").openStream(), "UTF-8")) {
            middle = new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("middle");
        }
        NewStoreActivity store = openStore(new ActivityController[1]);
        ViewPager pager = (ViewPager) store.findViewById(R.id.new_store_view_pager);
        // The pager must hold four tabs in all.
        assertEquals(4, pager.getAdapter().getCount());
        // Each section's name selects its page, and the length of the section's data.list must
        // equal that page's adapter count.
        for (int i = 0; i < middle.size(); i++) {
            JsonObject section = middle.get(i).getAsJsonObject();
            StoreMainListItemView page = shownPage(store, section.get("name").getAsString());
            assertEquals(section.getAsJsonObject("data").getAsJsonArray("list").size(), page.recyclerView.getAdapter().getItemCount());
        }
        store.findViewById(R.id.new_store_font).performClick();
        // Tapping the font tab must select page index 3, the fourth tab.
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void freeStickerFromTheStoreDownloadsIntoItsFolderAndOpensTheEditor() throws Exception {
        ServerStandIn.ensureRunning();
        // Read-storage permission is granted through the application shadow before the store
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<NewStoreActivity>[] storeController = new ActivityController[1];
        NewStoreActivity store = openStore(storeController);
        View shapes = shownItem(shownPage(store, "Stickers"), "Shapes");
        // Before the download, the Shapes item carries the new badge; the last assertion of this
        // test checks it has gone.
        assertEquals(View.VISIBLE, shapes.findViewById(R.id.icon_new).getVisibility());
        shapes.performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreMaterialDetailActivity.class.getName(), intent.getComponent().getClassName());
        final StoreMaterialDetailActivity detail = Robolectric.buildActivity(StoreMaterialDetailActivity.class, intent).setup().get();
        final ShopButton button = (ShopButton) detail.findViewById(R.id.bottom_right_button);
        final String unlock = detail.getString(R.string.unlock_free);
        final RecyclerView previews = (RecyclerView) detail.findViewById(R.id.recycle_view);
        // Waits until the button reads unlock_free and the first preview is an ImageView with a
        // drawable, meaning the bundle's details and a preview have loaded.
        waitFor(new Check() {
            public boolean ok() {
                return unlock.equals(button.getTitleView().getText().toString())
                        && previews.getChildCount() > 0 && ((ImageView) previews.getChildAt(0)).getDrawable() != null;
            }
        });
        // a new bundle: its header gives way to the black close button
        assertEquals(View.GONE, detail.findViewById(R.id.head_layout).getVisibility());
        assertTrue(detail.findViewById(R.id.close_black).isShown());
        // The screenshot is written under target/jobs.
        StartTest.shoot(detail, new File("target/jobs/store_detail.png"));
        StartTest.tap(detail, button);
        // Unlocking a free bundle must first open the waiting screen, AdDownLoadActivity.
        Intent waitIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(AdDownLoadActivity.class.getName(), waitIntent.getComponent().getClassName());
        AdDownLoadActivity waiting = Robolectric.buildActivity(AdDownLoadActivity.class, waitIntent).setup().get();

        // The bundle must land in the folder shapes_1 under the sticker cache directory; the wait
        // ends only once Realm row 101 records that exact path.
        final File dir = new File(PhotoFileManager.getInstance().getNamedCacheDir("sticker"), "shapes_1");
        waitFor(new Check() {
            public boolean ok() {
                ResourceItem row = storedRow(101);
                return row != null && dir.getAbsolutePath().equals(row.realmGet$absolutePath());
            }
        });
        // config.json and s3.png must be unpacked into the folder, while meta.json must not be
        // kept.
        assertTrue(new File(dir, "config.json").isFile());
        assertTrue(new File(dir, "s3.png").isFile());
        assertFalse(new File(dir, "meta.json").exists());

        // Five seconds of main-looper time let the waiting screen reach its done state.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View done = waiting.findViewById(R.id.img_done);
        assertEquals(View.VISIBLE, done.getVisibility());
        StartTest.shoot(waiting, new File("target/jobs/store_download.png"));
        done.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The editor is started from the detail screen, not from the waiting screen, with RESTYPE
        // 0 and RID 101, and the detail screen then finishes.
        Intent editor = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("RESTYPE", -1));
        assertEquals(101, editor.getIntExtra("RID", -1));
        assertTrue(detail.isFinishing());

        // back in the store, the sticker page shows the bundle as downloaded
        storeController[0].pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, shownItem(shownPage(store, "Stickers"), "Shapes").findViewById(R.id.icon_new).getVisibility());
    }

    @Test
    public void vipStickerStaysLockedAndLeadsToPlus() throws Exception {
        ServerStandIn.ensureRunning();
        // Bundle 102 is reached directly by its detail link rather than through the store list.
        final StoreMaterialDetailActivity detail = openDetail("photable://store?type=sticker&id=102");
        final ShopButton button = (ShopButton) detail.findViewById(R.id.bottom_right_button);
        final String getIt = detail.getString(R.string.get_it);
        // Waits until the button reads get_it, the label of a locked VIP bundle.
        waitFor(new Check() {
            public boolean ok() {
                return getIt.equals(button.getTitleView().getText().toString());
            }
        });
        StartTest.tap(detail, button);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlusDetailActivity.class.getName(), next.getComponent().getClassName());
        // Nothing may be downloaded: there is no task for 102, no path on its row, and no hearts_1
        // folder; storedRow(102) is dereferenced, so the test expects the row itself to exist.
        assertNull(DownloadManager.getInstance().findTask(102));
        assertNull(storedRow(102).realmGet$absolutePath());
        assertFalse(new File(PhotoFileManager.getInstance().getNamedCacheDir("sticker"), "hearts_1").exists());
        // The black close button must finish the detail screen.
        StartTest.tap(detail, detail.findViewById(R.id.close_black));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void packageLinkOpensItsDetailBeforeThePackageHasLoaded() throws Exception {
        ServerStandIn.ensureRunning();
        StoreMaterialDetailActivity detail = openDetail("photable://store?type=package&id=12");
        ShopButton button = (ShopButton) detail.findViewById(R.id.bottom_right_button);
        // The label is checked right after setup, with no wait, so unlock_try_free must already
        // show before the package's data arrives, and the screen must stay open.
        assertEquals(detail.getString(R.string.unlock_try_free), button.getTitleView().getText().toString());
        assertFalse(detail.isFinishing());
    }
}
