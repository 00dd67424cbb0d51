/*
 * Robolectric tests that follow a saved image from the camera route to another app, and check the
 * saver screen's back handling. In the first test, a JPEG written into the album folder is routed
 * through DeepLinkRouter from a bare Activity to ShareActivity. There, the other-apps button must
 * start a chooser wrapping an ACTION_SEND whose content uri FileProvider resolves back to that
 * same file. The second test reaches the same button from DraftShareActivity by sending the
 * broadcast SaverService would send. The third holds SaverService's static saving flag while
 * AdSaverActivity is built, then ends the save with an error broadcast. setUp runs before each
 * test and resets the provider's cached roots, so every uri resolves under that test's own
 * folders.
 */
package com.LorreLio.potobase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.StartTest;
import com.LorreLio.potobase.activity.draft.DraftShareActivity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.service.CollageExporter;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.io.FileOutputStream;

/**
 * Job 9: a saved image reaches the share screen (the camera's photable://saver/camera link) and
 * "other apps" hands it on as a content:// uri of the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImageJobTest {

    /**
     * Both steps must come before any FileProvider uri is built, because the provider looks its
     * roots up in that cache and would otherwise keep folders from an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, and every Robolectric test
        // has folders of its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is not public, so reflection has to open it first; get(null) then reads the
        // static map without needing an instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // as on a device, the public Pictures folder lies inside external storage (Robolectric
        // keeps the two apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void otherAppsGetsTheSavedImageThroughTheFileProvider() throws Exception {
        ServerStandIn.ensureRunning();
        // Each test starts with empty folders, so the album folder is created here. A real 30 by
        // 40 JPEG is written so the SIZE column checked later has a nonzero length to match.
        File saved = new File(PhotoFileManager.getAlbumDir(), "selfie1.jpg");
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A bare Activity is enough to route from: shadowOf records the intents it starts instead
        // of launching them, so the next started activity can be read back.
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_file", saved);
        bundle.putFloat("c_ratio", 0.75f);
        // The link is the saver handler's uri with a camera path segment appended. The ratio 0.75
        // is the bitmap's width over height, 30 / 40.
        DeepLinkRouter.route(camera, Uri.withAppendedPath(DeepLinkRouter.buildUri(BaseAdSaverActivity.saverHandler), "camera"), bundle);
        Intent toShare = shadowOf(camera).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        // Runs the work that setup posted to the main looper, so the saved row with its share
        // buttons exists before it is looked up.
        ShadowLooper.idleMainLooper();
        View other = share.findViewById(R.id.sharebtn_oth);
        assertNotNull("the saved row shows its share buttons", other);
        // The screenshot is only written for a person to look at; nothing compares it.
        StartTest.shoot(share, new File("target/jobs/share.png"));
        other.performClick();

        // The chooser carries the real send intent as its EXTRA_INTENT extra, so the next two
        // checks unwrap it.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // A content scheme plus the provider's authority shows the file went out through
        // FileProvider rather than as a bare file path.
        assertEquals("com.alphatech.photable.provider", stream.getAuthority());
        // the provider serves the very file that was saved
        try (Cursor c = share.getContentResolver().query(stream, null, null, null, null)) {
            // For a null projection, FileProvider answers with one row holding the display name
            // and size columns.
            assertTrue(c.moveToFirst());
            assertEquals("selfie1.jpg", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // Equal byte counts tie the served uri to the file written at the start of the test.
            assertEquals(saved.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // the toolbar's back button leaves the screen
        ((ViewGroup) share.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        // The toolbar's first child is taken as its navigation button; isFinishing shows that the
        // click closed the screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void aSharedDraftGoesToOtherAppsThroughTheFileProviderToo() throws Exception {
        File saved = new File(PhotoFileManager.getAlbumDir(), "collage1.jpg");
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The grant comes before the screen is built because setup itself starts the save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as DraftActivity's share starts it: the draft is saved as a collage on entry
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraftShareActivity.class);
        // The saver action is CollageExporter.saveCollageDir, the same action the fake answer
        // below is broadcast on. An empty layout list is enough because the save is never actually
        // run.
        intent.putExtra("saver_action", CollageExporter.saveCollageDir);
        intent.putExtra("c_layout", new ArrayList<PrinceEntity>());
        DraftShareActivity share = Robolectric.buildActivity(DraftShareActivity.class, intent).setup().get();
        // The service intent is only recorded here, not run, so the test has to supply the result
        // itself.
        Intent save = shadowOf(share).getNextStartedService();
        assertEquals(SaverService.class.getName(), save.getComponent().getClassName());
        // SaverService's answer
        share.sendBroadcast(new Intent(CollageExporter.saveCollageDir).putExtra("SaverPath", saved.getPath()));
        ShadowLooper.idleMainLooper();

        share.findViewById(R.id.sharebtn_oth).performClick();
        // As in the first test, the chooser wraps the send intent, whose stream extra holds the
        // uri.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.alphatech.photable.provider", stream.getScheme() + "://" + stream.getAuthority());
        // A FileProvider path ends in the file's name, so the last segment names the collage that
        // was saved.
        assertEquals("collage1.jpg", stream.getLastPathSegment());
    }

    @Test
    public void theSaverScreenIgnoresBackWhileSavingAndClosesByBackOnceTheSaveFailed() throws Exception {
        // the saving notification, tapped while SaverService still exports a collage (its running
        // flag is set here), opens the saver screen
        Field saving = SaverService.class.getDeclaredField("saving");
        // The flag is a private static field, so it is opened by reflection and set and reset with
        // a null instance.
        saving.setAccessible(true);
        saving.set(null, true);
        AdSaverActivity saver;
        try {
            saver = Robolectric.buildActivity(AdSaverActivity.class, new Intent(RuntimeEnvironment.getApplication(), AdSaverActivity.class)).setup().get();
        } finally {
            // The flag is cleared in finally so that later tests never see a save in progress,
            // even if building the screen throws.
            saving.set(null, false);
        }
        pressBack(saver);
        assertFalse(saver.isFinishing());
        // SaverService's answer: the export failed, and the screen offers a retry
        saver.sendBroadcast(new Intent(CollageExporter.saveCollageDir).putExtra("ERROR", "no space left"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, saver.findViewById(R.id.layout_retry).getVisibility());
        pressBack(saver);
        assertTrue(saver.isFinishing());
    }

    /**
     * Both key events are needed: Activity starts tracking back on key down and calls
     * onBackPressed only on the matching key up.
     */
    private static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
