/*
 * Robolectric tests that feed images shared by another app through LogoActivity and then
 * HomeActivity, and check where Home sends them. One ACTION_SEND image must reach
 * NewSinglePhotoEditActivity as an "extraImage" entity. Several images sent with
 * ACTION_SEND_MULTIPLE must reach BraveCollageActivity as a "k_images" list, kept in the order
 * they were shared. picture writes real JPEGs into the cache folder and returns their uris.
 * throughSplashAndHome builds each screen in turn from the intent the previous one started.
 * sharedToCollage adds the multiple-image intent and the collage checks on top of that.
 */
package com.LorreLio.potobase.activity;

import static com.LorreLio.potobase.Looping.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.editor.activity.NewSinglePhotoEditActivity;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 13: images that another app shares reach the splash (ACTION_SEND / ACTION_SEND_MULTIPLE
 * image/*), Home, then the editor for one image and the collage for several.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedImagesJobTest {

    /** Shares several pictures with the app and returns the photos that the collage it opens gets. */
    @SuppressWarnings("unchecked")
    private static List<ImageEntity> sharedToCollage(ArrayList<Uri> several) throws Exception {
        // Several images go under the same EXTRA_STREAM key as one image, but as a parcelable
        // list.
        Intent sendMany = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, several);
        Intent collage = throughSplashAndHome(sendMany);
        assertEquals(BraveCollageActivity.class.getName(), collage.getComponent().getClassName());
        // Extras lose their generic type, so the list comes back as a raw Serializable and is cast
        // here.
        return (List<ImageEntity>) collage.getSerializableExtra("k_images");
    }

    /**
     * The file holds a real JPEG of the given size so anything downstream that decodes it
     * succeeds. Uri.fromFile gives a file-scheme uri whose path is the absolute file path.
     */
    private static Uri picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The splash takes the shared intent and hands over to Home; returns what Home opens. */
    private static Intent throughSplashAndHome(Intent shared) throws InterruptedException {
        // Aiming the shared intent at LogoActivity keeps its action, type and stream extras
        // intact, as when the system delivers a share.
        shared.setClassName(RuntimeEnvironment.getApplication(), LogoActivity.class.getName());
        Intent toHome = next(Robolectric.buildActivity(LogoActivity.class, shared).setup().get());
        // Any other first target fails here, before Home is built from that intent.
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        return next(Robolectric.buildActivity(HomeActivity.class, toHome).setup().get());
    }

    @Test
    public void oneSharedImageOpensTheEditorAndSeveralTheCollage() throws Exception {
        ServerStandIn.ensureRunning();
        Uri one = picture("one.jpg", 40, 30);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, one);
        Intent editor = throughSplashAndHome(send);
        assertEquals(NewSinglePhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        ImageEntity image = (ImageEntity) editor.getSerializableExtra("extraImage");
        // Only the paths are compared, so the check holds however the entity rebuilds the uri's
        // scheme.
        assertEquals(one.getPath(), image.getUri().getPath());

        ArrayList<Uri> several = new ArrayList<>();
        // The same first picture is reused, so it must now land in the collage list instead of the
        // editor.
        several.add(one);
        several.add(picture("two.jpg", 20, 50));
        List<ImageEntity> images = sharedToCollage(several);
        assertEquals(2, images.size());
        // The second uri must map to the second entity, which shows that the share order is kept.
        assertEquals(several.get(1).getPath(), images.get(1).getUri().getPath());
        // The entity built from a share carries a flag that says so.
        assertTrue(images.get(0).isFromShare());
    }

    @Test
    public void aSharedPathWithoutSchemeStillReachesTheCollage() throws Exception {
        ServerStandIn.ensureRunning();
        ArrayList<Uri> several = new ArrayList<>();
        several.add(picture("one.jpg", 40, 30));
        // Parsing a bare path gives a uri with no scheme whose path equals the file path. The
        // collage must still receive it, at the same position.
        Uri bare = Uri.parse(picture("two.jpg", 20, 50).getPath());
        several.add(bare);
        List<ImageEntity> images = sharedToCollage(several);
        assertEquals(2, images.size());
        assertEquals(bare.getPath(), images.get(1).getUri().getPath());
    }
}
