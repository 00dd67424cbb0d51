/*
 * Runs the pin job end to end: photos in a fake gallery, Home's Pin tile, the picker, the board,
 * Save, and the saver writing pin<digits>.jpg into Album_Photable. PinGallery answers MediaStore
 * queries from a MatrixCursor over JPEGs the test writes, and a gallery scan is run before Home
 * opens. follow moves from screen to screen by replaying each started intent. export runs the
 * exporter directly on the saved intent to compare pictures made after photos are deleted. A
 * second test opens a board whose only photo file doesn't exist and checks that a tap neither
 * finishes the board nor leaves work on the main looper.
 */
package com.LorreLio.potobase.pinboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LorreLio.potobase.Looping;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.StartTest;
import com.LorreLio.potobase.activity.ShareActivity;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.pinboard.PinBoardActivity;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.service.PinImageExporter;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.widget.pieceview.PinEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Job 5: Home's Pin tile → pick photos → pin board → Save → pin<ts>.jpg in the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PinBoardJobTest {

    /** The phone's gallery as MediaStore's image table, over photos made by the test. */
    public static class PinGallery extends ContentProvider {
        /**
         * One row per photo, in the column order that addPhoto fills.
         */
        public final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});

        /**
         * Writes a blank JPEG of the given size into dir and adds its row. Both date columns are
         * 100 − id, so photo 1 is the newest (99) and photo 4 the oldest (96). The bucket name is
         * the folder's name, and the bucket id is 7 for every row.
         */
        public void addPhoto(File dir, int id, int width, int height) throws Exception {
            File f = new File(dir, "photo" + id + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            rows.addRow(new Object[]{"" + id, f.getPath(), f.getName(), 100 - id, 100 - id, dir.getName(), 7, width, height});
        }

        public boolean onCreate() { return true; }
        /**
         * The same cursor serves every query, so it is rewound to before the first row; otherwise
         * a second query would start where the first one left off and read no rows.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { rows.moveToPosition(-1); return rows; }
        /**
         * Nothing is stored, so type, insert, delete and update all do nothing.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * One second of main-looper time in ten steps, with short real sleeps so worker threads can
     * post back between steps.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Asserts that the next started screen is of the expected class, then builds and sets up that
     * screen from the same intent.
     */
    static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        Intent next = Looping.next(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return screen;
    }

    /** Exports the board on a worker thread, as the saver does, and decodes the saved picture. */
    static Bitmap export(Intent save) throws Exception {
        // The call runs on its own thread, and get blocks until it returns the path of the saved
        // file.
        FutureTask<String> task = new FutureTask<>(() -> PinImageExporter.getInstance().exportPin(save, null));
        new Thread(task).start();
        return BitmapFactory.decodeFile(task.get());
    }

    @Test
    public void pickedPhotosArePinnedAndSavedAsPinJpg() throws Exception {
        ServerStandIn.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        // Grants the storage permissions the picker and the saver check for.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        PinGallery gallery = new PinGallery();
        for (int i = 1; i <= 4; i++) {
            // Four photos, each 400 px tall and 300, 400, 500 and 600 px wide.
            gallery.addPhoto(camera, i, 200 + 100 * i, 400);
        }
        // Registered under MediaStore's authority, so the app's image queries reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        // the scan that the app's start runs fills the gallery's folders
        Robolectric.buildIntentService(MediaUpdateService.class, new Intent(app, MediaUpdateService.class)).create().handleIntent();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The Pin tile opens the photo picker.
        home.findViewById(R.id.myh_pin).performClick();
        PinBoardSelectPhotoActivity select = follow(home, PinBoardSelectPhotoActivity.class);
        RecyclerView grid = (RecyclerView) select.findViewById(R.id.gallery_content_pager).findViewById(R.id.image_picker_recycler);
        // All four photos land in one folder, so the picker's grid holds exactly four cells.
        assertEquals(4, grid.getAdapter().getItemCount());
        // a finger on each cell of the first row picks its photo; the chosen ones show in a strip below
        TextView count = (TextView) select.findViewById(R.id.gallery_selectednum);
        for (int i = 0; i < 4; i++) {
            StartTest.tap(select, grid.getChildAt(i));
            idle();
            // The selected-count label goes 1, 2, 3, 4 as each photo is picked.
            assertEquals("" + (i + 1), count.getText().toString());
        }
        StartTest.shoot(select, new File("target/jobs/pin_picker.png"));
        select.findViewById(R.id.tv_done).performClick();

        PinBoardActivity board = follow(select, PinBoardActivity.class);
        // One pinned view for each picked photo.
        assertEquals(4, ((ViewGroup) board.findViewById(R.id.focusparent)).getChildCount());
        assertTrue(shadowOf(board).clickMenuItem(R.id.action_save));
        idle();
        ShareActivity share = follow(board, ShareActivity.class);
        List<?> pins = (List<?>) share.getIntent().getSerializableExtra("c_stickers");
        assertEquals(4, pins.size());
        assertTrue(pins.get(0) instanceof PinEntity);

        Intent save;
        do { // past the gallery scan that the tile asked for
            save = shadowOf(app).getNextStartedService();
            // Started services are taken in order until the saver's; running out before finding it
            // fails with "no save started".
            assertNotNull("no save started", save);
        } while (!SaverService.class.getName().equals(save.getComponent().getClassName()));
        Robolectric.buildIntentService(SaverService.class, save).create().handleIntent();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Album_Photable")
                .listFiles((dir, name) -> name.matches("pin\\d+\\.jpg"));
        assertNotNull(saved);
        assertEquals(1, saved.length);
        // the picture has the board's shape, its long side 2048 px
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        float ratio = share.getIntent().getFloatExtra("c_ratio", 0);
        assertEquals(2048, Math.max(size.outWidth, size.outHeight));
        // The saved picture keeps the ratio sent to the share screen, within 0.01 after rounding
        // to whole pixels.
        assertEquals(ratio, size.outWidth / (float) size.outHeight, 0.01f);

        // a pinned photo deleted before the save leaves the other pins in the picture
        assertTrue(((PinEntity) pins.get(0)).getImageFile().delete());
        // The save intent is reused here, so this export reads the photo files as they are now,
        // with the first one gone.
        Bitmap withoutFirst = export(save);
        for (Object pin : pins) {
            ((PinEntity) pin).getImageFile().delete();
        }
        // The second export runs with every photo file gone, so a difference shows that the
        // remaining pins were drawn into withoutFirst.
        assertFalse(withoutFirst.sameAs(export(save)));
    }

    @Test
    public void aTapOnABoardWhosePhotoCannotBeReadDoesNotCrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a photo picked from the gallery and deleted before the board read it: its pin stays empty
        File gone = new File(app.getCacheDir(), "gone.jpg");
        ArrayList<ImageEntity> picked = new ArrayList<>();
        // The file is never written, so the board gets a path that can't be read.
        picked.add(new ImageEntity("1", gone.getPath(), gone.getName(), 1, 1, "Camera", 1, 300, 400));
        // Opened straight from an intent carrying the picked list, without going through Home or
        // the picker.
        Intent intent = new Intent(app, PinBoardActivity.class).putExtra("pinboardlist", picked);
        PinBoardActivity board = Robolectric.buildActivity(PinBoardActivity.class, intent).setup().get();
        idle();
        // A tap lands on the photo container that holds the empty pin.
        StartTest.tap(board, board.findViewById(R.id.focusparent));
        idle();
        assertFalse(board.isFinishing());
        // nor does the board keep trying to load that photo: nothing more reaches the main thread
        Thread.sleep(500);
        // Half a second later no task is left queued on the main looper.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
