/*
 * Drives PotoCameraActivity under Robolectric and checks what a user would see. Before each test
 * the permissions are granted and the public Pictures folder is placed in external storage, so
 * photos land in a real, readable directory. Each test finds views by resource id and clicks them.
 * Results arrive later than the click, so the tests either wait with waitFor until a condition
 * holds or step the main looper by hand. Outcomes are read from the shadows (started intents,
 * result code, latest dialog) and from the files written to disk.
 */
package com.prilalio;

import static com.LorreLio.potobase.Looping.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.LorreLio.potobase.Looping.Check;
import com.LorreLio.potobase.activity.ShareActivity;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.alphatech.photable.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 4, the camera: photable://selfie opens it, a capture shows the photo, save stores it in the
 * album and opens the share screen; started for a result with "output", the photo goes back to the
 * caller; the self-timer counts down before it captures.
 */
@RunWith(RobolectricTestRunner.class)
public class PotoCameraJobTest {

    private Application app;

    @Before
    public void userAllowsCameraAndStorage() {
        // as on a device, the public Pictures folder lies inside external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        app = RuntimeEnvironment.getApplication();
        // Granting CAMERA here lets the activity start without a permission dialog; the last test
        // takes it back to reach that dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void selfieLinkTakesAPictureAndSaveOpensTheShareScreenWithIt() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkRouter.route(home, Uri.parse("photable://selfie"), null);
        // The router's intent is taken from the home activity's shadow and used to build the
        // camera, so the camera sees exactly what the link produced.
        Intent toCamera = shadowOf(home).getNextStartedActivity();
        final PotoCameraActivity camera = Robolectric.buildActivity(PotoCameraActivity.class, toCamera).setup().get();
        // the black cover fades once the first preview frame arrives
        waitFor(new Check() {
            public boolean ok() {
                return camera.findViewById(R.id.qm).getVisibility() == View.GONE;
            }
        });

        camera.findViewById(R.id.fb).performClick();
        // touches are dropped while the spinner shows that the photo is being saved
        waitFor(new Check() {
            public boolean ok() {
                return camera.findViewById(R.id.z6) != null && !camera.findViewById(R.id.a26).isShown();
            }
        });
        camera.findViewById(R.id.z6).performClick();
        // The anonymous Check can only capture final locals, so the intent it finds is written
        // into this one-element array.
        final Intent[] share = new Intent[1];
        waitFor(new Check() {
            public boolean ok() {
                // getNextStartedActivity removes the intent from the shadow's queue, so it is
                // stored the moment it shows up; a second call would not return it again.
                return (share[0] = shadowOf(camera).getNextStartedActivity()) != null;
            }
        });
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        File saved = (File) share[0].getSerializableExtra("extra_file");
        assertEquals(PhotoFileManager.getAlbumDir(), saved.getParentFile());
        // inJustDecodeBounds reads only the image header, so the check below passes only when the
        // file decodes as an image with a size, without loading its pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertTrue("a picture was saved", size.outWidth > 0 && size.outHeight > 0);
    }

    @Test
    public void startedForAResultWithOutputTheCallerGetsThePhoto() throws Exception {
        // the editor's camera button asks for a photo into a file of its own
        File out = new File(app.getExternalCacheDir(), "camera/IMG_1.jpg");
        out.getParentFile().mkdirs();
        Intent intent = new Intent(app, PotoCameraActivity.class).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        // This intent carries EXTRA_OUTPUT as a file Uri, so the camera should write into the
        // caller's file rather than the album.
        final PotoCameraActivity camera = Robolectric.buildActivity(PotoCameraActivity.class, intent).setup().get();
        camera.findViewById(R.id.fb).performClick();
        waitFor(new Check() {
            public boolean ok() {
                return camera.findViewById(R.id.ep) != null && !camera.findViewById(R.id.a26).isShown();
            }
        });
        // Checked before R.id.ep is clicked, so the file must already be written once the wait
        // above ends.
        assertTrue("the photo is written where the caller asked", out.length() > 0);
        camera.findViewById(R.id.ep).performClick();
        waitFor(new Check() {
            public boolean ok() {
                return camera.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Only the existence of the file named by result_path is asserted, not that it equals out.
        File result = new File(shadowOf(camera).getResultIntent().getStringExtra("result_path"));
        assertTrue(result.isFile());
    }

    @Test
    public void selfTimerCountsDownThenCapturesAndRetakeBringsBackEveryControl() throws Exception {
        // Built with no intent, so neither the deep link nor an output extra is involved.
        final PotoCameraActivity camera = Robolectric.buildActivity(PotoCameraActivity.class).setup().get();
        camera.findViewById(R.id.z_).performClick(); // timer: 3 s
        camera.findViewById(R.id.fb).performClick();
        // Read right after the click, with no looper step, so this change has to happen
        // synchronously in the click.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.zl).getVisibility());
        TextView count = camera.findViewById(R.id.ex);
        List<String> shown = new ArrayList<>();
        // At most 60 rounds: 60 × 50 ms gives 3000 ms of main-looper time for the 3 s timer, and
        // 60 × 20 ms of real sleep gives work off the main thread time to run, since
        // idleMainLooper runs only main-thread tasks.
        for (int i = 0; i < 60 && camera.findViewById(R.id.sy).getVisibility() != View.VISIBLE; i++) {
            // Each non-empty text is recorded once, so a digit that stays shown over several
            // rounds counts once, and a blank text between digits is skipped.
            if (!count.getText().toString().isEmpty() && !shown.contains(count.getText().toString())) {
                shown.add(count.getText().toString());
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The digits must appear in exactly this order, with none missing, repeated or extra.
        assertEquals("[3, 2, 1]", shown.toString());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.sy).getVisibility());

        camera.findViewById(R.id.z7).performClick(); // retake
        // Without a duration this runs only the main-looper tasks that are already due.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, camera.findViewById(R.id.sy).getVisibility());
        for (int id : new int[]{R.id.zl, R.id.c1, R.id.gx, R.id.qu, R.id.iq}) {
            // The resource entry name is the assertion message, so a failure names the view that
            // stayed hidden.
            assertEquals(camera.getResources().getResourceEntryName(id), View.VISIBLE, camera.findViewById(id).getVisibility());
        }
        assertTrue(camera.findViewById(R.id.fb).isClickable());
    }

    @Test
    public void withoutCameraPermissionTheSettingsButtonClosesItsDialogAndOpensTheAppSettings() {
        // This overrides the grant from the setup for this test only.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PotoCameraActivity camera = Robolectric.buildActivity(PotoCameraActivity.class).setup().get();
        // getLatestDialog returns the most recently shown dialog, which is expected to be the
        // permission dialog that appeared while the activity was being built.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confrim).performClick();
        assertFalse("the dialog stays after the user went to the settings", dialog.isShowing());
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(camera).getNextStartedActivity().getAction());
    }

}
