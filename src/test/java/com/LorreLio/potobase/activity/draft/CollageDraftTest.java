/*
 * Robolectric tests for collage drafts. The first drives the whole UI: leaving
 * BraveCollageActivity stores a draft in Realm, and MainCollageActivity's Drafts button opens
 * DraftActivity. From that list the draft is reopened, shared through SaverService (run directly,
 * with the decoded JPEG checked), copied and deleted, and the list is checked after each step,
 * including after the list screen is stopped and restarted. The second seeds three rows with
 * preview files and checks CollageManager's order, the deletion of named drafts together with
 * their previews, and the closing of its Realm. The helpers poll the main looper with short real
 * sleeps, because drafts are written off the main thread.
 */
package com.LorreLio.potobase.activity.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.MainCollageActivity;
import com.LorreLio.potobase.entity.CollageDraft;
import com.LorreLio.potobase.entity.DraftEntityRealm;
import com.LorreLio.potobase.newcollage.CollageManager;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.newcollage.view.widget.emperor.EmperorLayout;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Native graphics mode gives bitmaps real pixels, which the colour checks read back. The
 * qualifiers fix a 360 by 640 dp screen for layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CollageDraftTest {

    @Test
    public void leavingTheEditorKeepsADraftThatIsListedReopenedCopiedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ImageEntity> photos = new ArrayList<>();
        // Two solid-colour photos, red then blue, let each collage cell be told apart by colour.
        photos.add(photo(app, "a.jpg", Color.RED));
        photos.add(photo(app, "b.jpg", Color.BLUE));

        // leaving the collage editor keeps the work as a draft
        Intent open = new Intent(app, BraveCollageActivity.class).putExtras(BraveCollageActivity.createLaunchBundle(photos, null, null));
        // After setup, idle runs the editor's posted work so its cells are filled before the back
        // button is pressed.
        BraveCollageActivity editor = Robolectric.buildActivity(BraveCollageActivity.class, open).setup().get();
        idle();
        editor.findViewById(R.id.bc_back).performClick();
        // Leaving the editor saves the draft asynchronously. waitForDrafts polls up to 100 idle
        // rounds, at least 10 s of real sleep, until exactly one row exists.
        waitForDrafts(1);

        // the picker's Drafts button lists it
        MainCollageActivity main = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
        main.findViewById(R.id.tv_draft).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DraftActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<DraftActivity> draftsScreen = Robolectric.buildActivity(DraftActivity.class, next).setup();
        DraftActivity drafts = draftsScreen.get();
        idle();
        RecyclerView list = drafts.findViewById(R.id.draft_recycler);
        assertEquals(1, list.getAdapter().getItemCount());

        // tapping it reopens the editor on that draft
        list.getChildAt(0).findViewById(R.id.draft_item_image).performClick();
        idle();
        next = shadowOf(drafts).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BraveCollageActivity.class.getName(), next.getComponent().getClassName());
        BraveCollageActivity reopened = Robolectric.buildActivity(BraveCollageActivity.class, next).setup().get();
        idle();
        List<String> shown = new ArrayList<>();
        // Only visible cells that hold an image are recorded, so unused cells of the layout are
        // left out.
        for (PrinceView prince : ((EmperorLayout) reopened.findViewById(R.id.bc_emperor)).getPrinceList()) {
            if (prince.getVisibility() == View.VISIBLE && prince.getImageEntity() != null) {
                // each cell shows its photo's colour
                shown.add(prince.getImageEntity().getFile().getName() + ":"
                        + (prince.getBitmap() == null ? "grey" : Integer.toHexString(prince.getBitmap().getPixel(1, 1) & 0xFFE0E0E0)));
            }
        }
        // The mask keeps the top three bits of each channel, so small JPEG errors vanish. For
        // example, red decoded as 0xFFFE0102 masks to ffe00000. A cell without a bitmap records
        // grey and fails the check.
        assertEquals("[a.jpg:ffe00000, b.jpg:ff0000e0]", shown.toString());
        // coming back to the list, which closed its Realm when the editor hid it, still lists it
        draftsScreen.pause().stop().restart().resume();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // its share button draws it through the saver
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The row's menu button starts DraftShareActivity, which in turn must start SaverService.
        list.getChildAt(0).findViewById(R.id.draft_item_menu).performClick();
        idle();
        next = shadowOf(drafts).getNextStartedActivity();
        assertEquals(DraftShareActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(DraftShareActivity.class, next).setup();
        Intent service;
        // Other services may have been started first, so the loop skips ahead to the first
        // SaverService intent.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(SaverService.class.getName()));
        // handleIntent runs the save synchronously on the test thread, so its broadcasts are
        // recorded by the time it returns.
        Robolectric.buildIntentService(SaverService.class, service).create().handleIntent();
        String saved = null;
        // The last broadcast that carries SaverPath wins, which gives the final saved file.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            saved = broadcast.hasExtra("SaverPath") ? broadcast.getStringExtra("SaverPath") : saved;
        }
        // The path is the failure message, so a file name that does not match collage, digits,
        // .jpg is shown in full.
        assertTrue(saved, new File(saved).getName().matches("collage\\d+\\.jpg"));
        // the jpeg holds both photos side by side
        Bitmap result = BitmapFactory.decodeFile(saved);
        // At height 1000, x 400 falls in the left cell and x 1200 in the right one. The same mask
        // as above turns red into 0xFFE00000 and blue into 0xFF0000E0.
        assertEquals(0xFFE00000, result.getPixel(400, 1000) & 0xFFE0E0E0);
        assertEquals(0xFF0000E0, result.getPixel(1200, 1000) & 0xFFE0E0E0);
        // and so does coming back from the share screen
        draftsScreen.pause().stop().restart().resume();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // More > Select, tick it, Copy
        shadowOf(drafts).clickMenuItem(R.id.action_more);
        // The More item opens a popup window, and the latest one recorded is the one searched for
        // Select.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_select_to).performClick();
        idle();
        // Ticking the row and pressing Copy writes a second draft in the background, hence the
        // wait for two rows.
        list.getChildAt(0).findViewById(R.id.img_select).performClick();
        drafts.findViewById(R.id.draft_copy).performClick();
        waitForDrafts(2);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // More > Select all, Delete, confirm
        shadowOf(drafts).clickMenuItem(R.id.action_more);
        // After select all, the delete button asks for confirmation, and the dialog's right button
        // confirms it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_select_all).performClick();
        idle();
        drafts.findViewById(R.id.draft_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_right_button).performClick();
        idle();
        // The Realm count, the adapter and the empty-state view must all agree that nothing is
        // left.
        assertEquals(0, count());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.draft_no_data).getVisibility());
    }

    @Test
    public void draftsListNewestFirstAndDeletingDropsOnlyTheNamedOnesWithTheirPreviews() throws Exception {
        // The ids are inserted oldest first, so the expected list order is the reverse of this
        // array.
        final String[] ids = {"d_old", "d_mid", "d_new"};
        Realm realm = Realm.getDefaultInstance();
        for (final String id : ids) {
            File preview = CollageManager.getDraftFile(id);
            preview.getParentFile().mkdirs();
            // An empty preview file is enough: it only has to exist so its removal can be checked
            // after deletion.
            new FileOutputStream(preview).close();
            final DraftEntityRealm draft = DraftEntityRealm.createFromFile(id, "{}", preview);
            realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm r) {
                    // copyToRealmOrUpdate writes the draft, or replaces a row already stored under
                    // the same primary key.
                    r.copyToRealmOrUpdate(draft);
                }
            });
            // Spacing the inserts apart in time is what the newest-first check below relies on.
            Thread.sleep(5);
        }
        // This instance is closed so only the manager's own Realm stays open for the checks.
        realm.close();

        CollageManager manager = CollageManager.create();
        // The Realm is opened before getCollages is called.
        manager.openRealm();
        RealmResults<CollageDraft> listed = manager.getCollages();
        assertEquals("d_new", listed.get(0).getDraftId());
        // With three drafts, index 2 is the last and therefore the oldest.
        assertEquals("d_old", listed.get(2).getDraftId());

        // Only the two named drafts go, so d_new must be the single row left, with its preview
        // still on disk.
        manager.deleteDrafts(Arrays.asList("d_mid", "d_old"));
        listed = manager.getCollages();
        assertEquals(1, listed.size());
        assertEquals("d_new", listed.get(0).getDraftId());
        assertTrue(CollageManager.getDraftFile("d_new").exists());
        assertFalse(CollageManager.getDraftFile("d_mid").exists());
        assertFalse(CollageManager.getDraftFile("d_old").exists());
        // After requestClose, the manager must report its Realm closed right away.
        manager.requestClose();
        assertFalse(manager.isRealmOpen());
    }

    /**
     * Each call opens its own Realm instance and closes it in finally, so polling leaves no
     * instance open, even when the query throws.
     */
    private static long count() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(DraftEntityRealm.class).findAll().size();
        } finally {
            realm.close();
        }
    }

    /**
     * The loop stops early once the count matches; the final assert fails with the last count if
     * it never does.
     */
    private static void waitForDrafts(long expected) throws InterruptedException {
        for (int i = 0; i < 100 && count() != expected; i++) {
            idle();
        }
        assertEquals(expected, count());
    }

    /**
     * Each round advances the main looper by up to 100 ms and then sleeps 20 ms of real time for
     * work on other threads, at least 100 ms per call.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * A 300 by 200 JPEG filled with one colour; the entity is built with that same width and
     * height, so sizes match the file.
     */
    private static ImageEntity photo(Application app, String name, int color) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new ImageEntity(null, file.getAbsolutePath(), name, 1, 1, "b", 1, 300, 200);
    }
}
