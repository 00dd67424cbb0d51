/*
 * Robolectric tests for the poster feature. The main test follows one path end to end: a deep link
 * opens the tag-tabbed selector, a free poster is tapped and previewed, then downloaded behind a
 * progress screen, edited with a photo from a fake gallery, and saved through SaverService to a
 * JPEG whose size and pixels are checked. Other tests build a save intent by hand and run
 * PosterExporter on a worker thread, or check the mask view, the watermark palette, a restored
 * editor and the tag lists on their own. The helpers follow, tabGrid and idle move control between
 * activities and the main looper. The shared state is the PostcardListViewModelManager singleton
 * and, for the first test only, the SAX factory system property that the @After method clears.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import static com.LorreLio.potobase.Looping.waitFor;
import static org.junit.Assert.assertEquals;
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LorreLio.potobase.Looping.Check;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.ShareActivity;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.view.PostcardPreviewActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.utils.DeepLinkRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 6: photable://poster → tabs from the server's tags → a free poster → download → editor → poster<ts>.jpg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterJobTest {

    /**
     * Runs the main looper 20 times, each time letting 100 ms of scheduled work fall due, and
     * sleeps 10 ms of real time between rounds so worker threads can post their results. That is
     * about 2 s of looper time and at least 200 ms of wall time.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(final Activity from, Class<T> expected) throws InterruptedException {
        // A one-element array lets the anonymous Check store the intent it found where this method
        // can read it afterwards.
        final Intent[] next = new Intent[1];
        waitFor(new Check() {
            public boolean ok() {
                // getNextStartedActivity takes the intent off the shadow's queue, so each start
                // can be followed only once. A second follow on the same caller gets the next
                // start in order, which is how preview yields first the progress screen and then
                // the editor.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // Checks the class name, so a start of some other activity fails here with a clear message
        // instead of building the wrong screen.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // shown and focused, as Android does once the window is up
        return Robolectric.buildActivity(expected, next[0]).setup().windowFocusChanged(true).get();
    }

    /** The phone's gallery: MediaStore's image rows over the photos made here. */
    public static class PosterGallery extends ContentProvider {
        /**
         * Cursor columns are in the order the test's addRow values follow: id, file path, display
         * name, added and modified dates, bucket name, bucket id, width, height. The field is
         * package-visible so rows can be added before the provider is registered.
         */
        final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});

        public boolean onCreate() { return true; }
        /**
         * The same cursor object is returned for every query, so it is rewound to before the first
         * row each time. Without the rewind, a second query would start past the last row and see
         * no photos.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { rows.moveToPosition(-1); return rows; }
        /**
         * Only queries are served: the type is unknown, inserts give null, and deletes and updates
         * report zero rows.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Android's SAX parser names elements and attributes by local name even when it isn't asked
     * for namespaces, which androidsvg (the poster's layout.svg) relies on; the JDK's parser does
     * so only in namespace mode.
     */
    public static class AndroidLikeSaxParserFactory extends javax.xml.parsers.SAXParserFactory {
        /**
         * Every parser handed out comes from this default JDK factory.
         */
        private final javax.xml.parsers.SAXParserFactory jdk = javax.xml.parsers.SAXParserFactory.newDefaultInstance();

        public AndroidLikeSaxParserFactory() {
            // Namespace mode is set once, on the wrapped factory. A later setNamespaceAware call
            // on this wrapper changes only the inherited flag, which newSAXParser never reads.
            jdk.setNamespaceAware(true);
        }

        @Override
        public javax.xml.parsers.SAXParser newSAXParser() throws javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException {
            // Delegates straight to the wrapped factory, so the parser keeps namespace mode
            // whatever flags were set on the wrapper itself.
            return jdk.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value) throws javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXNotRecognizedException, org.xml.sax.SAXNotSupportedException {
            // Features are forwarded so that they take effect on the factory that actually builds
            // the parsers.
            jdk.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name) throws javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXNotRecognizedException, org.xml.sax.SAXNotSupportedException {
            return jdk.getFeature(name);
        }
    }

    /**
     * The first test names AndroidLikeSaxParserFactory in the javax.xml.parsers.SAXParserFactory
     * system property, which SAXParserFactory.newInstance consults. Clearing it after each test
     * means later tests get the default lookup again.
     */
    @org.junit.After
    public void restoreSaxParser() {
        System.clearProperty("javax.xml.parsers.SAXParserFactory");
    }

    /**
     * Depth-first search in child order that checks the view itself first. It returns the first
     * RecyclerView found, or null when the tree has none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The selector at photable://poster once its tabs are built from the server's tags. */
    private static BasePosterSelectorActivity openSelector(Application app) throws Exception {
        // The server is started before the link is routed, because the selector's tabs come from
        // the server's tags.
        ServerStandIn.ensureRunning();
        // Storage permissions are granted on the shadow application before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A bare Activity acts as the caller, so follow can pick up whatever the router starts
        // from it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkRouter.route(caller, Uri.parse(DeepLinkRouter.getPosterUrl()), null);
        // follow asserts that the started class is PosterSelectorActivity, and the result is used
        // through its base type.
        final BasePosterSelectorActivity selector = follow(caller, PosterSelectorActivity.class);
        final TabLayout tabs = (TabLayout) selector.findViewById(R.id.tablayout);
        // The tabs appear after the tags arrive, so the test waits until at least one exists.
        waitFor(new Check() {
            public boolean ok() {
                return tabs.getTabCount() > 0;
            }
        });
        return selector;
    }

    /** The grid of the tab with that tag, laid out once it lists count posters. */
    private static RecyclerView tabGrid(BasePosterSelectorActivity selector, String tag, final int count) throws Exception {
        // Scans all fragments and keeps the last PosterTabFragment whose "tag" argument matches. A
        // tab fragment without arguments would throw here.
        PosterTabFragment tab = null;
        for (Fragment f : selector.getSupportFragmentManager().getFragments()) {
            if (f instanceof PosterTabFragment && tag.equals(f.getArguments().getString("tag"))) {
                tab = (PosterTabFragment) f;
            }
        }
        // The tag is passed as the failure message, so a missing tab is named in the report.
        assertNotNull(tag, tab);
        final RecyclerView grid = findRecycler(tab.getView());
        waitFor(new Check() {
            public boolean ok() {
                // The grid is measured and laid out by hand at 1080x1920 on every poll. This lets
                // children be created for items that arrived since the last poll. The check passes
                // only when the adapter count and the attached child count both equal count, so
                // every item must fit on screen.
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 1920);
                return grid.getAdapter().getItemCount() == count && grid.getChildCount() == count;
            }
        });
        return grid;
    }

    /** A folder holding mask.png, a 75x20 blue picture. */
    private static File blueMaskDir(Application app, String name) throws Exception {
        // An existing folder is reused, and mask.png is overwritten on each call.
        File dir = new File(app.getFilesDir(), name);
        dir.mkdirs();
        // PNG is lossless, so the quality argument has no effect and the mask stays pure blue.
        Bitmap blue = Bitmap.createBitmap(75, 20, Bitmap.Config.ARGB_8888);
        new Canvas(blue).drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "mask.png"))) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return dir;
    }

    private static void assertRed(int color) {
        // Loose thresholds let JPEG-shifted reds pass. The hex colour is the failure message.
        assertTrue(Integer.toHexString(color), Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60);
    }

    /**
     * The end-to-end poster job, from deep link to the saved poster file, followed by a reload of
     * a deleted template.
     */
    @Test
    public void posterLinkDownloadsAFreeTemplateAndExportsPosterJpg() throws Exception {
        // Set before anything parses layout.svg. restoreSaxParser clears it again.
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidLikeSaxParserFactory.class.getName());
        Application app = RuntimeEnvironment.getApplication();
        // the gallery holds one red photo
        Bitmap red = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        new Canvas(red).drawColor(Color.RED);
        File photo = new File(app.getFilesDir(), "red.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        PosterGallery gallery = new PosterGallery();
        // Values follow the cursor's column order: id "1", the file's path and name, 100 for both
        // dates, bucket "Camera" with id 7, and a size of 600x600.
        gallery.rows.addRow(new Object[]{"1", photo.getPath(), photo.getName(), 100, 100, "Camera", 7, 600, 600});
        // Registered under the MediaStore authority, so the app's image queries reach this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);

        BasePosterSelectorActivity selector = openSelector(app);
        // one tab per server tag (stubs/server/material/poster/*/meta.json), "Downloaded" first
        TabLayout tabs = (TabLayout) selector.findViewById(R.id.tablayout);
        // Titles are read from each tab's custom view. The assertion below fixes both the names
        // and their order.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString());
        }
        assertEquals(Arrays.asList("Downloaded", "Birthday", "Love", "Holiday"), titles);

        // "Birthday" lists Sunny (401) and Plain (403); tap Sunny
        RecyclerView grid = tabGrid(selector, "Birthday", 2);
        // Tapping the card's background selects the poster, and the view model records 401 as the
        // current resource.
        grid.getChildAt(0).findViewById(R.id.cardview_bg).performClick();
        assertEquals(401, PostcardListViewModelManager.getInstance().getViewModel().getCurrentResourceId());
        // Drains every started service. Only MediaUpdateService intents are run in place through
        // buildIntentService(...).handleIntent(), and the rest are just removed from the queue.
        Intent scan;
        while ((scan = shadowOf(app).getNextStartedService()) != null) {
            if (scan.getComponent().getClassName().equals(MediaUpdateService.class.getName())) {
                Robolectric.buildIntentService(MediaUpdateService.class, scan).create().handleIntent();
            }
        }
        // The preview is started by the selector.
        PostcardPreviewActivity preview = follow(selector, PostcardPreviewActivity.class);

        // download behind the progress screen, then go on to the editor
        preview.findViewById(R.id.btn_ok).performClick();
        // The progress screen is started by the preview.
        AdDownLoadActivity progress = follow(preview, AdDownLoadActivity.class);
        // Polls the static download progress until it reaches 100.
        waitFor(new Check() {
            public boolean ok() {
                return AdDownLoadActivity.getProgress() == 100;
            }
        });
        String template = PostcardListViewModelManager.getInstance().getViewModel().getCurrentPosterPath();
        // The downloaded template is a folder that must hold layout.svg.
        assertTrue(template, new File(template, "layout.svg").isFile());
        // the selector marks its "Downloaded" tab
        assertEquals(View.VISIBLE, tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_dot).getVisibility());
        progress.findViewById(R.id.img_done).performClick();
        // The editor is followed from the preview, not from the progress screen, so the preview
        // must be what starts it.
        PosterEditActivity editor = follow(preview, PosterEditActivity.class);
        // Gives the editor's loading time to finish before its views are used.
        idle();

        // pick the red photo into the poster's one photo slot, then save
        RecyclerView photos = (RecyclerView) editor.findViewById(R.id.image_picker_recycler);
        // The picker lists exactly the gallery's one photo.
        assertEquals(1, photos.getAdapter().getItemCount());
        photos.getChildAt(0).performClick();
        idle();
        // clickMenuItem returns true only if the menu item was found and handled.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_next));
        idle();
        // the canvas has the template's 750x1000 shape
        View canvas = editor.findViewById(R.id.bc_canvas);
        // Width over height must be 0.75 within 0.01, matching 750/1000.
        assertEquals(0.75, (double) canvas.getWidth() / canvas.getHeight(), 0.01);
        // Passes the editor and a file under target/jobs to StartTest.shoot.
        com.LorreLio.potobase.StartTest.shoot(editor, new File("target/jobs/poster_editor.png"));
        // Done leads to the share screen, after which the save service should have been started.
        editor.findViewById(R.id.text_done).performClick();
        follow(editor, ShareActivity.class);
        idle();
        Intent save;
        // Asserting non-null on each poll means the test fails, rather than looping forever, if
        // SaverService never started. Other services are skipped.
        do {
            save = shadowOf(app).getNextStartedService();
            assertNotNull(save);
        } while (!save.getComponent().getClassName().equals(SaverService.class.getName()));
        // Runs the save synchronously on the test thread.
        Robolectric.buildIntentService(SaverService.class, save).create().handleIntent();
        String path = null;
        // Every broadcast must lack an ERROR extra, whose value is the failure message. If several
        // broadcasts carry a SaverPath, the last one wins.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            assertTrue(broadcast.getStringExtra("ERROR"), !broadcast.hasExtra("ERROR"));
            if (broadcast.hasExtra("SaverPath")) {
                path = broadcast.getStringExtra("SaverPath");
            }
        }
        assertNotNull(path);
        File saved = new File(path);
        // The name must be "poster", then digits, then ".jpg".
        assertTrue(saved.getName(), saved.getName().matches("poster\\d+\\.jpg"));
        Bitmap poster = BitmapFactory.decodeFile(path);
        // 750x1000 template at the default 2048 output size
        assertEquals(1536, poster.getWidth());
        assertEquals(2048, poster.getHeight());
        // the photo fills the slot (75,220)-(675,820) of the template
        assertRed(poster.getPixel(poster.getWidth() / 2, poster.getHeight() * 52 / 100));

        // the template's files go (the cache was emptied): picking it again in the editor's
        // template strip leaves an empty layout, whose filter and photo tabs are dimmed
        com.LorreLio.potobase.utils.cache.PhotoFileManager.deleteFileTree(new File(template));
        // The bar and the template strip are child fragments of the editor's content fragment.
        Fragment editorFragment = editor.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        RecyclerView bar = null;
        for (Fragment f : editorFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof com.LorreLio.potobase.postcard2.view.PosterEditorBarFragment) {
                bar = findRecycler(f.getView());
            }
        }
        // The bar's first item opens the template strip.
        bar.getChildAt(0).findViewById(R.id.root_layout).performClick();
        idle();
        RecyclerView strip = null;
        for (Fragment f : editorFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof com.LorreLio.potobase.poster.list.PosterListFragment) {
                // The strip fragment's root view is itself the RecyclerView.
                strip = (RecyclerView) f.getView();
            }
        }
        // Laid out by hand at 1080x400 so its children exist and can be clicked.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 400);
        // Finds the index of poster 401 in the view model's full list. This relies on the strip
        // listing posters in that same order, with that child laid out.
        int sunny = 0;
        while (PostcardListViewModelManager.getInstance().getViewModel().getIdInAll(sunny) != 401) {
            sunny++;
        }
        strip.getChildAt(sunny).findViewById(R.id.bg_cardview).performClick();
        idle();
        // The bar is laid out again so its children show the state after the template was
        // reloaded.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1080, 200);
        // Items 1 and 2 must sit at alpha 0.5, within 0.01.
        assertEquals(0.5f, bar.getChildAt(1).findViewById(R.id.root_layout).getAlpha(), 0.01f);
        assertEquals(0.5f, bar.getChildAt(2).findViewById(R.id.root_layout).getAlpha(), 0.01f);
    }

    /**
     * A paid poster must not be previewed or downloaded for a user who lacks that plan.
     */
    @Test
    public void plusPosterOpensThePlusPageForAUserWhoIsNotPlus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BasePosterSelectorActivity selector = openSelector(app);
        // "Love" lists Sunny (401) and Night (402, isVip 1)
        RecyclerView grid = tabGrid(selector, "Love", 2);
        // The second card is Night.
        grid.getChildAt(1).findViewById(R.id.cardview_bg).performClick();
        assertEquals(402, PostcardListViewModelManager.getInstance().getViewModel().getCurrentResourceId());
        // The plans page opens in place of the preview.
        follow(selector, com.LorreLio.potobase.activity.PlusDetailActivity.class);
        // Nothing was downloaded, so there is no current poster path.
        assertEquals(null, PostcardListViewModelManager.getInstance().getViewModel().getCurrentPosterPath());
    }

    /**
     * Tests the exporter on its own, with no activity involved.
     */
    @Test
    public void exportPlacesMaskAndCalendarByThePostersHeight() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a 750x1000 template whose blue mask covers rows 400..600 and whose calendar sits below it
        File dir = blueMaskDir(app, "tall");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "config.json"))) {
            // The mask is centred at (375, 500) with a size of 750x200, so it spans design rows
            // 400 to 600. The calendar is centred at (375, 800) with a size of 600x200, so it
            // spans x 75 to 675 and rows 700 to 900 on a green background. Keys are spelled as the
            // parser reads them.
            out.write(("{\"identity\":\"tall\",\"width\":\"750\",\"height\":\"1000\",\"background\":{\"color\":\"#FFFFFF\"},"
                    + "\"mask\":{\"pngcover\":\"mask.png\",\"center\":\"375,500\",\"contrainSize\":\"750,200\"},"
                    + "\"sticker\":[{\"stickerId\":\"cal\",\"type\":\"calendar\",\"center\":\"375,800\",\"contrainSize\":\"600,200\","
                    + "\"backgroundColor\":\"#00FF00\",\"font\":[{\"fontname\":\"sans-serif\",\"fontsize\":\"30\"}]}]}").getBytes("UTF-8"));
        }
        // getBundle reads config.json from the folder.
        com.LorreLio.potobase.entity.poster.PosterBundle bundle = com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel.getBundle(dir.getPath());
        // The design rect is the template's full 750x1000, handed to the mask and the sticker. The
        // background is given null instead.
        android.graphics.Rect design = new android.graphics.Rect(0, 0, 750, 1000);
        com.LorreLio.potobase.postcard2.model.PosterBackgroundState background = new com.LorreLio.potobase.postcard2.model.PosterBackgroundState();
        bundle.getBackground().transToState(background, null);
        com.LorreLio.potobase.postcard2.model.PosterMaskState mask = new com.LorreLio.potobase.postcard2.model.PosterMaskState();
        bundle.getMask().transToState(mask, design);
        // The mask's picture path is set to the file itself.
        mask.pngFilePath = new File(dir, "mask.png").getPath();
        com.LorreLio.potobase.postcard2.model.PosterStickerState calendar = new com.LorreLio.potobase.postcard2.model.PosterStickerState();
        bundle.getSticker().get(0).transToState(calendar, design);
        ArrayList<com.LorreLio.potobase.postcard2.model.PosterStickerState> calendars = new ArrayList<>();
        calendars.add(calendar);

        // Built by hand with no photo cells, no text stickers and one calendar. "aha" is set true,
        // as in every export test here.
        final Intent save = new Intent(com.LorreLio.potobase.postcard2.viewmodel.PosterExporter.savePosterAuthority)
                .putExtra("s_poster_path", dir.getPath())
                .putExtra("c_layout", new ArrayList<com.LorreLio.potobase.entity.prince.PrinceEntity>())
                .putExtra("e_background", background)
                .putExtra("e_mask", mask)
                .putExtra("e_text_sticker", new ArrayList<com.LorreLio.potobase.postcard2.model.PosterStickerState>())
                .putExtra("e_calendar_sticker", calendars)
                .putExtra("aha", true);
        Bitmap poster = export(save);
        // With an empty layout the output height is still 2048.
        assertEquals(2048, poster.getHeight());
        // Mask rows become 400 × 2.048 ≈ 819 and 600 × 2.048 ≈ 1228, so row 1150 is blue and row
        // 700, above the mask, is white (its low bits are forced on to absorb JPEG noise).
        // Calendar rows become about 1433 to 1843. The calendar sample at x = 10 + 1536 / 10 = 163
        // and y = 1800 is design point (79.6, 878.9), just inside its left edge.
        int x = poster.getWidth() / 2;
        // mask: rows 819..1228 of 2048, as the editor's percent layout places it
        assertEquals(Color.WHITE, poster.getPixel(x, 700) | 0x0F0F0F);
        assertTrue(Integer.toHexString(poster.getPixel(x, 1150)), Color.blue(poster.getPixel(x, 1150)) > 200 && Color.red(poster.getPixel(x, 1150)) < 60);
        // calendar: rows 1433..1843
        assertTrue(Integer.toHexString(poster.getPixel(10 + poster.getWidth() / 10, 1800)), Color.green(poster.getPixel(10 + poster.getWidth() / 10, 1800)) > 200 && Color.red(poster.getPixel(10 + poster.getWidth() / 10, 1800)) < 60);
    }

    /**
     * A mask with a filter file must still show its picture.
     */
    @Test
    public void maskThatNamesAFilterShowsItsPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a blue mask whose bundle names a lut filter, set on the main thread as the editor does
        File dir = blueMaskDir(app, "filtered");
        // A blank 512x512 PNG stands in the folder as the lut file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "lut.png"))) {
            Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        com.LorreLio.potobase.postcard2.model.PosterMaskState state = new com.LorreLio.potobase.postcard2.model.PosterMaskState();
        state.pngFilePath = new File(dir, "mask.png").getPath();
        state.filterFilePath = new File(dir, "lut.png").getPath();
        // The view is built on the application context and needs no activity.
        com.LorreLio.potobase.postcard2.view.PosterMaskView mask = new com.LorreLio.potobase.postcard2.view.PosterMaskView(app);
        // setState is called on the test thread, which Robolectric runs as the main thread.
        mask.setState(state);
        // no GL here, so the filter hands the mask back unfiltered
        int pixel = ((android.graphics.drawable.BitmapDrawable) mask.getDrawable()).getBitmap().getPixel(10, 10);
        // Pixel (10, 10) lies inside the 75x20 mask and must still be blue.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    /**
     * A cell whose image file does not exist must export as a plain fill rather than fail.
     */
    @Test
    public void exportGivesACellWhosePhotoIsGoneItsGreyFill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a 750x1000 poster with one photo slot (75,220)-(675,820) whose photo was deleted
        File dir = new File(app.getFilesDir(), "gone");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "config.json"))) {
            // The config has no mask and no stickers, only a white background.
            out.write("{\"identity\":\"gone\",\"width\":\"750\",\"height\":\"1000\",\"background\":{\"color\":\"#FFFFFF\"}}".getBytes("UTF-8"));
        }
        com.LorreLio.potobase.entity.prince.PrinceEntity cell = new com.LorreLio.potobase.entity.prince.PrinceEntity();
        // The image points at gone.jpg, which is never written. The other arguments repeat the
        // gallery row's values.
        cell.setImage(new com.LorreLio.potobase.entity.ImageEntity("1", new File(app.getFilesDir(), "gone.jpg").getPath(), "gone.jpg", 100, 100, "Camera", 7, 600, 600));
        // The layout bound is the whole template, and the rect is the slot.
        cell.setLayoutbound(new float[]{0, 0, 750, 1000});
        cell.setRect(new float[]{75, 220, 675, 820});
        // The path lists the slot's four corners as x,y pairs, clockwise from the top left.
        cell.setPathList(new float[]{75, 220, 675, 220, 675, 820, 75, 820});
        ArrayList<com.LorreLio.potobase.entity.prince.PrinceEntity> cells = new ArrayList<>();
        cells.add(cell);

        // No e_mask extra is given this time.
        final Intent save = new Intent(com.LorreLio.potobase.postcard2.viewmodel.PosterExporter.savePosterAuthority)
                .putExtra("s_poster_path", dir.getPath())
                .putExtra("c_layout", cells)
                .putExtra("e_background", new com.LorreLio.potobase.postcard2.model.PosterBackgroundState())
                .putExtra("e_text_sticker", new ArrayList<com.LorreLio.potobase.postcard2.model.PosterStickerState>())
                .putExtra("e_calendar_sticker", new ArrayList<com.LorreLio.potobase.postcard2.model.PosterStickerState>())
                .putExtra("aha", true);
        Bitmap poster = export(save);
        // Samples the slot's middle, as the first test does: x = 768 and y = 1064.
        int pixel = poster.getPixel(poster.getWidth() / 2, poster.getHeight() * 52 / 100);
        // Red and blue must be within 10 of 0xAA, which is 170. Green is not checked.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 0xAA) < 10 && Math.abs(Color.blue(pixel) - 0xAA) < 10);
    }

    /** Runs the poster save on a worker thread, as SaverService does, and gives the saved poster. */
    private static Bitmap export(final Intent save) throws Exception {
        // Holds either the saved path as a String or the exception that was thrown.
        final Object[] result = new Object[1];
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    // The progress listener does nothing.
                    result[0] = com.LorreLio.potobase.postcard2.viewmodel.PosterExporter.getInstance().exportPin(save, new com.LorreLio.potobase.service.ProgressListener() {
                        public void onProgress(float progress) {
                        }
                    });
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        });
        // join blocks the test until the export ends, so the exporter runs off the main thread
        // while the test still reads its result in order.
        worker.start();
        worker.join();
        // Rethrows the worker's exception, so the test fails with the real cause.
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        // Decodes the file at the returned path.
        return BitmapFactory.decodeFile((String) result[0]);
    }

    /**
     * Samples every second row and column in [fromRow, toRow) and counts strong-red pixels. The
     * count is therefore about a quarter of the true number.
     */
    private static int redPixels(Bitmap poster, int fromRow, int toRow) {
        int count = 0;
        for (int y = fromRow; y < toRow; y += 2) {
            for (int x = 0; x < poster.getWidth(); x += 2) {
                int c = poster.getPixel(x, y);
                count += Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * A rotated caption must turn about its own centre.
     */
    @Test
    public void exportTurnsATextStickerAboutItsOwnCentre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a red caption along the top of a 750x1000 template, turned upside down (pi radians)
        File dir = new File(app.getFilesDir(), "turned");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "config.json"))) {
            // The caption spans design rows 50 to 150. An angle of 3.14159 radians is a half turn.
            out.write(("{\"identity\":\"turned\",\"width\":\"750\",\"height\":\"1000\",\"background\":{\"color\":\"#FFFFFF\"},"
                    + "\"sticker\":[{\"stickerId\":\"t\",\"type\":\"label\",\"defaultText\":\"MMMM\",\"center\":\"375,100\",\"contrainSize\":\"600,100\","
                    + "\"alignment\":\"center\",\"textColor\":\"#FF0000\",\"angleRotate\":\"3.14159\",\"font\":[{\"fontname\":\"sans-serif\",\"fontsize\":\"80\"}]}]}").getBytes("UTF-8"));
        }
        com.LorreLio.potobase.entity.poster.PosterBundle bundle = com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel.getBundle(dir.getPath());
        com.LorreLio.potobase.postcard2.model.PosterStickerState caption = new com.LorreLio.potobase.postcard2.model.PosterStickerState();
        bundle.getSticker().get(0).transToState(caption, new android.graphics.Rect(0, 0, 750, 1000));
        ArrayList<com.LorreLio.potobase.postcard2.model.PosterStickerState> captions = new ArrayList<>();
        captions.add(caption);

        // After export, rows 50 to 150 become about 102 to 307, inside the top quarter (rows 0 to
        // 512). The bottom half, rows 1024 to 2048, must hold no red at all.
        Bitmap poster = export(new Intent(com.LorreLio.potobase.postcard2.viewmodel.PosterExporter.savePosterAuthority)
                .putExtra("s_poster_path", dir.getPath())
                .putExtra("c_layout", new ArrayList<com.LorreLio.potobase.entity.prince.PrinceEntity>())
                .putExtra("e_background", new com.LorreLio.potobase.postcard2.model.PosterBackgroundState())
                .putExtra("e_text_sticker", captions)
                .putExtra("e_calendar_sticker", new ArrayList<com.LorreLio.potobase.postcard2.model.PosterStickerState>())
                .putExtra("aha", true));
        // turned in place, as the editor turns it: the text stays in the top quarter
        assertTrue(redPixels(poster, 0, poster.getHeight() / 4) > 100);
        assertEquals(0, redPixels(poster, poster.getHeight() / 2, poster.getHeight()));
    }

    /**
     * The watermark colour picker is tested on its own, inside a bare host activity.
     */
    @Test
    public void watermarkColourPickerListsThePaletteAndMarksTheTappedColour() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        com.LorreLio.potobase.postcard2.view.PosterWatermarkFragment picker = new com.LorreLio.potobase.postcard2.view.PosterWatermarkFragment();
        // commitNow adds the fragment at once, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        RecyclerView colours = (RecyclerView) picker.getView().findViewById(R.id.color_picker);
        // Laid out 4000 px wide so the first swatches are attached as children.
        colours.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 4000, 200);
        // the app's palette, as its other colour pickers list it
        List<Integer> palette = com.LorreLio.potobase.utils.FilterIdCache.getInstance().getBundleIds();
        // One swatch per palette entry.
        assertEquals(palette.size(), colours.getAdapter().getItemCount());
        View second = colours.getChildAt(1);
        // The second swatch's GradientDrawable background must carry the palette's second colour.
        assertEquals((int) palette.get(1), ((android.graphics.drawable.GradientDrawable) second.findViewById(R.id.color).getBackground()).getColor().getDefaultColor());
        second.performClick();
        // Laid out again so the rebound children show the new choice.
        colours.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 4000, 200);
        // Only the tapped swatch shows its mark, and the first one is hidden.
        assertEquals(View.VISIBLE, colours.getChildAt(1).findViewById(R.id.chosen).getVisibility());
        assertEquals(View.GONE, colours.getChildAt(0).findViewById(R.id.chosen).getVisibility());
    }

    /**
     * Rebuilding the editor after the view model was released must not store an empty poster.
     */
    @Test
    public void editorBroughtBackWithNothingSelectedAddsNoBlankPosterToTheList() throws Exception {
        // Android brings the poster editor back in a new process, where no poster is selected
        PostcardListViewModelManager.getInstance().releaseViewModel();
        // Built with no intent, so no poster is selected.
        Robolectric.buildActivity(PosterEditActivity.class).setup();
        idle();
        // the poster list, built again from what is stored, holds no blank poster
        PostcardListViewModelManager.getInstance().releaseViewModel();
        // After release the manager hands out a fresh view model, which reloads from what is
        // stored.
        com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel posters = PostcardListViewModelManager.getInstance().getViewModel();
        // Loads the Downloaded list, which must be empty.
        posters.initPostCardSources("Downloaded");
        assertEquals(0, posters.posterCount());
    }

    /**
     * Tests tag storage order, merging and text form.
     */
    @Test
    public void tagListsKeepServerOrderAndMergeDownloadsOnce() {
        // nothing stored yet: the text LogoActivity takes for "no downloads, skip the sync"
        assertEquals("{ids:[]}", com.LorreLio.potobase.postcard2.model.PostTagUtils.get("Downloaded", false));
        // With true, the same empty state gives null instead of text.
        assertEquals(null, com.LorreLio.potobase.postcard2.model.PostTagUtils.get("Downloaded", true));
        // update stores Love as 402 then 401.
        com.LorreLio.potobase.postcard2.model.PostTagUtils.update("Love", Arrays.asList(402, 401));
        // merge keeps the stored order, skips 401, which is already present, and appends 405 and
        // 403 in the given order.
        com.LorreLio.potobase.postcard2.model.PostTagUtils.merge("Love", Arrays.asList(401, 405, 403));
        // The result is 402, 401, 405, 403, with no duplicate.
        assertEquals(Arrays.asList(402, 401, 405, 403), com.LorreLio.potobase.postcard2.model.PostTagUtils.get("Love"));
        // the stored text is what the server's queryDownloadStatus reads
        assertEquals("{ids:[402,401,405,403]}", com.LorreLio.potobase.postcard2.model.PostTagUtils.get("Love", false));
    }
}
