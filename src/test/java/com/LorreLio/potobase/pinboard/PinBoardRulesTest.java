/*
 * Checks the pin board's tool rules through the intent its Save menu starts, which carries the
 * layout ratio ("c_ratio"), the background colours ("c_bgcolors") and the pinned photos
 * ("c_stickers"). Each test starts from a board opened on three photos. It taps cells of the tool
 * lists through tap, reads the extras through save, and in one test renders the picture through
 * export to check its pixel size. Every step is followed by idle so that slide animations and
 * posted work finish before the next assertion.
 */
package com.LorreLio.potobase.pinboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.pinboard.activity.PinBoardSelectPhotoActivity;
import com.LorreLio.potobase.service.PinImageExporter;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.widget.pieceview.ImagePinView;
import com.LorreLio.potobase.widget.pieceview.PinEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The pin board's panels, layouts, background and photo tools, up to what the save carries. */
@RunWith(RobolectricTestRunner.class)
public class PinBoardRulesTest {

    private Application app;
    /**
     * Built from the intent that PinBoardActivity.start fires, so it gets the same extras a real
     * caller would send.
     */
    private PinBoardActivity board;
    /**
     * The board's photo container, with one ImagePinView child per photo, in the order the photos
     * were passed.
     */
    private ViewGroup pins;

    @Before
    public void openBoardWithThreePhotos() throws Exception {
        ServerStandIn.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        ArrayList<ImageEntity> photos = new ArrayList<>();
        // Writes three blank 300x400 JPEGs and describes each with the same 300 and 400, so the
        // entities' sizes match the files.
        for (int i = 0; i < 3; i++) {
            File f = new File(app.getCacheDir(), "pinrule" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(new ImageEntity("" + i, f.getPath(), f.getName(), 1L, 1L, "cache", 1, 300, 400));
        }
        // A throwaway activity launches the board, so the intent built by start can be captured
        // and replayed.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        PinBoardActivity.start(picker, photos);
        board = (PinBoardActivity) Robolectric.buildActivity(PinBoardActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        idle();
        pins = (ViewGroup) board.findViewById(R.id.focusparent);
    }

    /**
     * Advances the main looper ten times by 100 ms, one second in all, and sleeps a real 10 ms
     * between rounds so other threads can post their results before the next round.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private void tap(int recyclerId, int position) throws InterruptedException {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // past the tools' double-tap guard
        RecyclerView list = (RecyclerView) board.findViewById(recyclerId);
        // A cell off screen has no bound view holder, and findViewHolderForAdapterPosition would
        // return null, so the list is scrolled to it and settled first.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Clicks the Save menu item and returns the intent it starts, failing if the item isn't
     * handled or nothing starts.
     */
    private Intent save() throws InterruptedException {
        assertTrue(shadowOf(board).clickMenuItem(R.id.action_save));
        idle();
        Intent share = shadowOf(board).getNextStartedActivity();
        assertNotNull(share);
        return share;
    }

    /** Runs the save the way the share screen starts it and returns the picture's size. */
    private int[] export(Intent share) throws Exception {
        // startSaver only queues the service, so the queued intent is taken back and handled at
        // once on this thread.
        SaverService.startSaver(app, share.getExtras(), PinImageExporter.savePinPath);
        Robolectric.buildIntentService(SaverService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        File[] album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Album_Photable").listFiles();
        // The file is deleted once its size is read, so the next export again finds exactly one
        // file in the album.
        assertEquals(1, album.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the width and height from the JPEG header, without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(album[0].getPath(), size);
        assertTrue(album[0].delete());
        return new int[]{size.outWidth, size.outHeight};
    }

    /**
     * A panel counts as in view only when it is shown and fully slid in; a panel that has slid
     * away keeps a non-zero Y translation.
     */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getTranslationY() == 0;
    }

    @Test
    public void panelsAndPhotoToolsSlideIntoView() throws Exception {
        View panel = board.findViewById(R.id.expand_panel);
        View photoTools = board.findViewById(R.id.image_tools_recycler_view);
        assertTrue(onScreen(board.findViewById(R.id.edit_tools_recycler_view)));
        // At start only the edit tools are in view; the panel and the photo tools wait out of
        // sight.
        assertTrue(!onScreen(panel) && !onScreen(photoTools));

        tap(R.id.edit_tools_recycler_view, 0); // Layout
        assertTrue(onScreen(panel));
        assertTrue(board.findViewById(R.id.pin_layout_recycler).isShown());
        board.findViewById(R.id.expandPanel_confirm).performClick();
        idle();
        // Confirming slides the panel down by its own height, within half a pixel.
        assertEquals(panel.getHeight(), panel.getTranslationY(), 0.5f);

        ((ImagePinView) pins.getChildAt(1)).getStickeFocusHelper().focus();
        // Focusing a photo is what brings in the photo tools.
        idle();
        assertTrue(onScreen(photoTools));
    }

    @Test
    public void layoutRatioShapesTheSavedPicture() throws Exception {
        tap(R.id.edit_tools_recycler_view, 0);
        tap(R.id.pin_layout_recycler, 6); // 16:9
        Intent wide = save();
        assertEquals(16 / 9f, wide.getFloatExtra("c_ratio", 0), 0.001f);
        // The long side is 2048 px, so 16:9 gives 2048 × 9 / 16 = 1152 for the height.
        assertArrayEquals(new int[]{2048, 1152}, export(wide));

        tap(R.id.pin_layout_recycler, 5); // 2:3
        // For 2:3 the height is the long side: 2048 × 2 / 3 = 1365.33, kept as 1365. The panel is
        // still open, so the layout list can be tapped again directly.
        assertArrayEquals(new int[]{1365, 2048}, export(save()));
    }

    @Test
    public void gradientOnAPlainBoardStartsFromTwoColours() throws Exception {
        tap(R.id.edit_tools_recycler_view, 1); // Background
        tap(R.id.bc_bg_recycler, 2); // Gradient
        int[] colors = save().getIntArrayExtra("c_bgcolors");
        assertEquals(2, colors.length);
        // On a plain board the gradient needs two colours that differ, not a copy of the single
        // background colour.
        assertNotEquals(colors[0], colors[1]);

        tap(R.id.bc_bg_recycler, 0); // None
        // Choosing None resets both saved colours to white.
        assertArrayEquals(new int[]{Color.WHITE, Color.WHITE}, save().getIntArrayExtra("c_bgcolors"));
    }

    @Test
    public void cancellingTheBackgroundPanelPutsTheBackgroundBack() throws Exception {
        // The colours before any change, taken from a first save, to compare against after the
        // cancel.
        int[] before = save().getIntArrayExtra("c_bgcolors");
        tap(R.id.edit_tools_recycler_view, 1); // Background
        tap(R.id.bc_bg_recycler, 2); // Gradient
        board.findViewById(R.id.expandPanel_cancel).performClick();
        idle();
        assertArrayEquals(before, save().getIntArrayExtra("c_bgcolors"));
    }

    @Test
    public void flipDeleteAndAddActOnTheFocusedPhoto() throws Exception {
        ((ImagePinView) pins.getChildAt(0)).getStickeFocusHelper().focus();
        idle();
        tap(R.id.image_tools_recycler_view, 3); // Flip
        tap(R.id.image_tools_recycler_view, 4); // Delete
        List<?> saved = (List<?>) save().getSerializableExtra("c_stickers");
        // Three photos less the deleted one leaves two pins.
        assertEquals(2, saved.size());
        ((ImagePinView) pins.getChildAt(0)).getStickeFocusHelper().focus();
        idle();
        tap(R.id.image_tools_recycler_view, 3);
        // After the delete the remaining pins shift down, so child 0 is a different photo; its
        // flip shows as the first saved entity.
        assertTrue(((PinEntity) ((List<?>) save().getSerializableExtra("c_stickers")).get(0)).isFlip());

        board.findViewById(R.id.expandPanel_cancel).performClick();
        idle();
        tap(R.id.edit_tools_recycler_view, 5); // Add photos: room for 9 less the 2 left
        Intent more = shadowOf(board).getNextStartedActivity();
        assertEquals(PinBoardSelectPhotoActivity.class.getName(), more.getComponent().getClassName());
        // The picker is started with the room still left on the board.
        assertEquals(7, more.getIntExtra("pic_count", 0));
    }
}
