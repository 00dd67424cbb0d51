/*
 * Drives the collage feature on a 360 by 640 dp screen. The static MediaProvider serves gallery
 * rows built from solid-colour JPEGs that photo() writes. openPicker goes from home to the picker
 * and runs MediaUpdateService's scan on the test thread. The first case picks, adds, filters and
 * saves photos, then decodes the saved JPEG to check its size and colours and reopens the picker.
 * The other cases check the toast at the seventeenth pick and LayoutConfigManager's lookups for
 * one to sixteen photos. MediaProvider.photos is set before each provider is created, and the
 * private lastScanTime is reset after each case so the next picker scans again.
 */
package com.LorreLio.potobase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Color;
import android.net.Uri;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.Looping;
import com.LorreLio.potobase.StartTest;
import com.LorreLio.potobase.activity.mainpage.gallery.adapter.LayoutPreviewAdapter;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.newcollage.view.addactivity.CollageAddActivity;
import com.LorreLio.potobase.newcollage.view.widget.emperor.EmperorLayout;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.utils.newsvg.LayoutConfigManager;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;

import cn.beltevo.serialization.entity.LayoutConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CollageTest {

    @Test
    public void twoPhotosGetAThirdAndOneCellAFilterAndAreSavedAsACollageJpeg() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted first, since the flow reads the gallery and writes
        // the saved collage to an album folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<ImageEntity> photos = new ArrayList<>();
        // Red landscape, blue portrait and green square; the colours are what the pixel checks on
        // the saved JPEG look for.
        photos.add(photo(app, "a.jpg", Color.RED, 400, 300));
        photos.add(photo(app, "b.jpg", Color.BLUE, 300, 400));
        photos.add(photo(app, "c.jpg", Color.GREEN, 400, 400));

        // a downloaded filter bundle
        File warm = new File(app.getDir("filter", 0), "warm");
        warm.mkdirs();
        for (File file : new File("stubs/server/material/filter/warm").listFiles()) {
            Files.copy(file.toPath(), new File(warm, file.getName()).toPath());
        }

        // the phone's gallery holds three photos
        MediaProvider.photos = photos;
        // Registered under the authority "media", which is MediaStore's, so the picker's
        // media-store queries reach this provider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // a.jpg lies on slow storage: it opens once the test lets it, or after 10 s
        final byte[] slow = Files.readAllBytes(photos.get(0).getFile().toPath());
        final CountDownLatch letGo = new CountDownLatch(1);
        final AtomicBoolean waitedOut = new AtomicBoolean();
        // Each open of a.jpg's file URI through the resolver blocks until letGo is counted down or
        // 10 s pass; waitedOut records a timeout.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.fromFile(photos.get(0).getFile()), () -> {
            try {
                if (!letGo.await(10, TimeUnit.SECONDS)) {
                    waitedOut.set(true);
                }
            } catch (InterruptedException e) {
                // a newer preview pass cancelled this read
            }
            // An interrupted read still returns the stream, so the cancelled reader gets data
            // rather than an exception.
            return new ByteArrayInputStream(slow);
        });

        // a view touched off the main thread fails the test
        final List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects any throwable that ends a thread, on any thread; the old handler is put back
        // and the list is asserted empty once the editing is done.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                uncaught.add(e);
            }
        });

        MainCollageActivity main = openPicker(app);

        // tap both photos in the grid, then the first layout offered for two
        RecyclerView grid = main.findViewById(R.id.gallery_content_pager).findViewById(R.id.image_picker_recycler);
        // Three rows came from the provider, so the grid has three items and the no-images tip is
        // hidden.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, ((View) grid.getParent()).findViewById(R.id.noimg_tips).getVisibility());
        // This first pick starts a layout preview that opens a.jpg and so blocks in the supplier
        // above.
        grid.getChildAt(0).performClick();
        idle();
        // the second tap comes while a.jpg's layout preview is still being read, and is not held up
        grid.getChildAt(1).performClick();
        idle();
        // Releasing the read here, after the second pick, proves the second pick did not wait on
        // it.
        letGo.countDown();
        idle();
        // False means no read waited out the full 10 s.
        assertFalse(waitedOut.get());
        // the bar's Selected button, which opens the chosen photos, stands laid out
        assertTrue(main.findViewById(R.id.gallery_selectedbtn).getWidth() > 0);
        RecyclerView layouts = main.findViewById(R.id.maincollage_layout_recycler);
        layouts.getChildAt(0).findViewById(R.id.layoutview).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BraveCollageActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept so that the Add screen's result can later reach this same editor
        // through newIntent.
        ActivityController<BraveCollageActivity> editing = Robolectric.buildActivity(BraveCollageActivity.class, next).setup();
        BraveCollageActivity editor = editing.get();
        idle();

        // the Add tab offers layouts for the two; the third photo picked, a layout for three
        editor.findViewById(R.id.bc_tab_add).performClick();
        // No idle before reading: the Add tab's click must start CollageAddActivity at once.
        next = shadowOf(editor).getNextStartedActivity();
        assertEquals(CollageAddActivity.class.getName(), next.getComponent().getClassName());
        CollageAddActivity add = Robolectric.buildActivity(CollageAddActivity.class, next).setup().get();
        idle();
        layouts = add.findViewById(R.id.maincollage_layout_recycler);
        // For the two picked photos the first offered layout has two cells; picking grid child 2
        // (c.jpg) makes it three.
        assertEquals(2, ((LayoutPreviewAdapter) layouts.getAdapter()).getLayoutConfig(0).getCount());
        ((RecyclerView) add.findViewById(R.id.image_picker_recycler)).getChildAt(2).performClick();
        idle();
        assertEquals(3, ((LayoutPreviewAdapter) layouts.getAdapter()).getLayoutConfig(0).getCount());
        layouts.getChildAt(0).findViewById(R.id.layoutview).performClick();
        idle();
        next = shadowOf(add).getNextStartedActivity();
        assertEquals(BraveCollageActivity.class.getName(), next.getComponent().getClassName());
        // The editor gets the new intent on its existing instance, so the Filter tab and canvas
        // below belong to the editor built earlier.
        editing.newIntent(next);
        idle();

        // with the Filter tab open, one cell tapped gets a filter of its own
        editor.findViewById(R.id.bc_tab_filter).performClick();
        idle();
        EmperorLayout canvas = editor.findViewById(R.id.bc_emperor);
        // (width/4, 3·height/4) lands in the lower-left cell of the three-cell layout, which the
        // saved list below shows holds b.jpg.
        tap(canvas, canvas.getWidth() / 4f, canvas.getHeight() * 3 / 4f);
        idle();
        // Store, Original, Warm1, Warm2
        RecyclerView filters = editor.findViewById(R.id.filter_recycler_view);
        // Child 2 of the filter list is the one that ends up saved as warm1 on b.jpg.
        filters.getChildAt(2).performClick();
        idle();
        assertTrue(editor.findViewById(R.id.bc_seekbar).isShown());
        // tapped again, the cell is let go; the filters' loading thread leaves the slider to the
        // main thread, which hides it
        tap(canvas, canvas.getWidth() / 4f, canvas.getHeight() * 3 / 4f);
        // Only one main task runs at a time until hasCrown() turns false, so the work posted from
        // the filters' loading thread has not yet run.
        while (canvas.hasCrown()) {
            ShadowLooper.runMainLooperOneTask();
        }
        // A real-time wait lets the loading thread post its work; the slider is still visible
        // because the main looper has not run that post.
        Thread.sleep(1000);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bc_seekbar).getVisibility());
        // Running the main looper now applies the posted work, which hides the slider; this shows
        // the hiding happens on the main thread.
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.bc_seekbar).getVisibility());
        // the next cell gets Original
        tap(canvas, canvas.getWidth() * 3 / 4f, canvas.getHeight() * 3 / 4f);
        idle();
        filters.getChildAt(1).performClick();
        idle();
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals("[]", uncaught.toString());
        StartTest.shoot(editor, new File("target/jobs/collage_filters.png"));

        // Save opens the share screen, which has the saver service draw the collage
        editor.findViewById(R.id.bc_save).performClick();
        next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        List<String> filtered = new ArrayList<>();
        // The "c_layout" extra holds the cells in layout order; each becomes "file name:filter
        // id", with null when no filter is set.
        for (PrinceEntity entity : (List<PrinceEntity>) next.getSerializableExtra("c_layout")) {
            filtered.add(entity.getImage().getFile().getName() + ":" + (entity.getFilter() == null ? null : entity.getFilter().getFilterId()));
        }
        assertEquals("[a.jpg:null, b.jpg:warm1, c.jpg:null]", filtered.toString());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        idle();
        assertNotNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.ss_preview)).getDrawable()).getBitmap());
        Intent service;
        // Services started earlier are skipped until SaverService; if none is queued, service
        // becomes null and the loop throws.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(SaverService.class.getName()));
        // on its own worker thread, as a device runs it
        Robolectric.buildIntentService(SaverService.class, service).create().get().onStartCommand(service, 0, 1);

        String path = null;
        // Up to 100 idle rounds; every broadcast so far is checked on each pass, any carrying an
        // ERROR extra fails the test, and a SaverPath extra sets the path.
        for (int i = 0; i < 100 && path == null; i++) {
            idle();
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                assertNull(broadcast.getStringExtra("ERROR"));
                path = broadcast.hasExtra("SaverPath") ? broadcast.getStringExtra("SaverPath") : path;
            }
        }
        assertNotNull(path);
        File saved = new File(path);
        // The file must be named collage followed by digits and .jpg, inside a folder named
        // Album_Photable.
        assertTrue(saved.getName(), saved.getName().matches("collage\\d+\\.jpg"));
        assertEquals("Album_Photable", saved.getParentFile().getName());
        // the first layout offered is 4:5, drawn 2048 pixels high
        Bitmap result = BitmapFactory.decodeFile(path);
        assertEquals(2048, result.getHeight());
        // 2048 × 4 / 5 in integer arithmetic is 1638 pixels wide.
        assertEquals(2048 * 4 / 5, result.getWidth());
        // the first layout for three: one photo on top, two below
        assertEquals(0xFFE00000, result.getPixel(819, 500) & 0xFFE0E0E0);
        // Lower-left and lower-right cells hold b.jpg in blue and c.jpg in green.
        assertEquals(0xFF0000E0, result.getPixel(400, 1500) & 0xFFE0E0E0);
        assertEquals(0xFF00E000, result.getPixel(1200, 1500) & 0xFFE0E0E0);

        // the picker opened again previews that collage above the gallery
        MainCollageActivity again = Robolectric.buildActivity(MainCollageActivity.class, main.getIntent()).setup().get();
        ImageView resume = again.findViewById(R.id.maincollage_resume_view);
        // The preview may load off the main thread, so up to 20 idle rounds are allowed for its
        // drawable.
        for (int i = 0; i < 20 && resume.getDrawable() == null; i++) {
            idle();
        }
        assertNotNull(resume.getDrawable());
        assertTrue(resume.isShown());
        StartTest.shoot(again, new File("target/jobs/collage_picker_again.png"));
        // a photo picked hides the preview for the layouts; let go again, the preview is back
        grid = again.findViewById(R.id.gallery_content_pager).findViewById(R.id.image_picker_recycler);
        // Picking a photo switches the area to layouts; the same child's remove button then drops
        // the pick and brings the preview back.
        grid.getChildAt(0).performClick();
        idle();
        assertFalse(resume.isShown());
        grid.getChildAt(0).findViewById(R.id.image_picker_image_remove).performClick();
        idle();
        assertTrue(resume.isShown());
    }

    /** Each case has a gallery of its own, so the next case's picker scans again. */
    @After
    public void forgetTheGalleryScan() throws Exception {
        // The field is static, so setLong takes null as its object; 0 makes the next picker treat
        // the gallery as never scanned.
        Field lastScanTime = MediaUpdateService.class.getDeclaredField("lastScanTime");
        lastScanTime.setAccessible(true);
        lastScanTime.setLong(null, 0);
    }

    @Test
    public void aSeventeenthPhotoIsRefusedWithATipThatNamesTheLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<ImageEntity> photos = new ArrayList<>();
        // Seventeen small grey photos, one more than the sixteen the tip names.
        for (int i = 0; i < 17; i++) {
            photos.add(photo(app, i + ".jpg", Color.GRAY, 40, 40));
        }
        MediaProvider.photos = photos;
        Robolectric.buildContentProvider(MediaProvider.class).create("media");

        MainCollageActivity main = openPicker(app);
        RecyclerView grid = main.findViewById(R.id.gallery_content_pager).findViewById(R.id.image_picker_recycler);
        for (int i = 0; i < 17; i++) {
            // The grid is scrolled first so that the view holder at position i exists; otherwise
            // findViewHolderForAdapterPosition returns null.
            grid.scrollToPosition(i);
            idle();
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        assertEquals("You can select up to 16 photos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyPhotoCountUpToSixteenGetsLayoutsOfThatManyCells() {
        LayoutConfigManager layouts = LayoutConfigManager.getInstance();
        for (int count = 1; count <= 16; count++) {
            // findByCount must return a layout with exactly that many cells for each count from 1
            // to 16.
            assertEquals(count, layouts.findByCount(count).getCount());
            List<LayoutConfig> offered = layouts.getConfigsWithFallbacks(count, SvgLayout.RATIO_4_5, true);
            assertTrue("no 4:5 layout for " + count, !offered.isEmpty());
            assertEquals(count, offered.get(0).getCount());
            for (LayoutConfig config : offered) {
                // one photo is also offered the first layout of each larger count
                assertTrue(count == 1 || config.getCount() == count);
                // Every offered layout can be found again by its own id.
                assertEquals(config, layouts.findById(config.getId()));
            }
        }
        // A count above 16, such as 40, gets a 16-cell layout; 0 and an unknown id get null.
        assertEquals(16, layouts.findByCount(40).getCount());
        assertNull(layouts.findByCount(0));
        assertNull(layouts.findById("no such layout"));
    }

    /** The phone's media store: one row per photo, as MediaUpdateService reads it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so it is shared by the provider instance each case creates; each case assigns it
         * before building the provider.
         */
        static List<ImageEntity> photos;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns asked for, in the asked order, and one row per
            // photo in list order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < photos.size(); i++) {
                ImageEntity photo = photos.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        // Ids run from 1; the photo's URL fills DATA, and all photos share the
                        // bucket "Camera" with id 7.
                        case MediaStore.Images.Media._ID: row[c] = String.valueOf(i + 1); break;
                        case MediaStore.Images.Media.DATA: row[c] = photo.getUrl(); break;
                        case MediaStore.Images.Media.DISPLAY_NAME: row[c] = photo.getFile().getName(); break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = "Camera"; break;
                        case MediaStore.Images.Media.BUCKET_ID: row[c] = 7; break;
                        case MediaStore.Images.Media.WIDTH: row[c] = photo.getWidth(); break;
                        case MediaStore.Images.Media.HEIGHT: row[c] = photo.getHeight(); break;
                        // Any other column gets a value that falls with the index: 100 for the
                        // first photo, 99 for the second.
                        default: row[c] = 100 - i;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Returning true reports that the provider loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Home's Collage tile opens the photo picker, which scans the media store. */
    private static MainCollageActivity openPicker(Application app) throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.myh_grid).performClick();
        // Looping.next waits up to 20 s of app time for home to start the picker.
        Intent next = Looping.next(home);
        assertEquals(MainCollageActivity.class.getName(), next.getComponent().getClassName());
        MainCollageActivity main = Robolectric.buildActivity(MainCollageActivity.class, next).setup().get();
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(MediaUpdateService.class.getName(), scan.getComponent().getClassName());
        // handleIntent runs the scan on the test thread, so the gallery rows are loaded before the
        // idle that follows.
        Robolectric.buildIntentService(MediaUpdateService.class, scan).create().handleIntent();
        idle();
        return main;
    }

    /**
     * Unlike StartTest.tap, the events go straight to the view in its own coordinates, with no
     * check that the point lies inside it.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Each call advances 2 s of app time in 100 ms steps, with 20 ms real sleeps so work on other
     * threads can post its results.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * A solid-colour JPEG at quality 90 in the files directory; its path, name, width and height
     * go into the ImageEntity, the other arguments are fixed.
     */
    private static ImageEntity photo(Application app, String name, int color, int w, int h) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new ImageEntity(null, file.getAbsolutePath(), name, 1, 1, "b", 1, w, h);
    }
}
