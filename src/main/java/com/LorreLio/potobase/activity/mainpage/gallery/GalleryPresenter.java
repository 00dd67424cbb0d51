/*
 * Holds the gallery state that the fragments share: the image selection, a BucketManager and the
 * GalleryView it reports to. Fragments call refreshBuckets and notifyCount to push this state to
 * the view. The capture methods create a file in the current bucket's directory and launch
 * PotoCameraActivity with request code 10. onCameraResult turns the returned photo into an
 * ImageEntity, places it first in the bucket's images and adds it to the selection, whose
 * callbacks report the new count or the limit back to the view.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.utils.MediaUtils;
import com.LorreLio.potobase.utils.cache.ExifUtils;
import com.prilalio.PotoCameraActivity;

import java.io.File;
import java.io.IOException;

public class GalleryPresenter {

    /**
     * isDetached is true when this is null, and the capture and camera-result methods then do
     * nothing.
     */
    private Context context;
    private ImageSelection selection;

    /**
     * The view can be swapped with setListener. refreshBuckets and onCameraResult call it
     * directly, so a view must be set before they run.
     */
    private GalleryView listener;
    private BucketManager bucketManager;

    public GalleryPresenter(Context context,
                            GalleryView listener,
                            ImageSelection selection
    ) {
        this.context = context;
        this.listener = listener;
        this.selection = selection;

        this.bucketManager = new BucketManager();
    }

    public void refreshBuckets() {
        listener.showBuckets(bucketManager);
    }

    public boolean isDetached() {
        return context == null;
    }

    public ImageSelection getSelection() {
        return selection;
    }

    public BucketManager getBucketManager() {
        return bucketManager;
    }

    /**
     * Pushes the current count to the new view at once.
     */
    public void setListener(GalleryView listener) {
        this.listener = listener;
        notifyCount();
    }

    public GalleryView getListener() {
        return listener;
    }

    public void notifyCount() {
        if (listener != null) {
            listener.updateSelectedCount(selection.getImages().size());
        }
    }

    /**
     * Returns the path of the file made for the photo. It returns null when the presenter is
     * detached, when no activity resolves the camera intent, or when the file cannot be created.
     * The camera writes to that file through EXTRA_OUTPUT, so the caller keeps the path. With a
     * null fragment, the context starts the camera if it is an Activity.
     */
    public String capturePhotoFromFragment(Fragment fragment) {
        String imagePath = null;
        if (isDetached()) return imagePath;

        Intent takePictureIntent = new Intent(context, PotoCameraActivity.class);
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = MediaUtils.createImageFileInDir(bucketManager.getCurrentBucketPath(),
                        MediaUtils.generateImageFileName());
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                imagePath = MediaUtils.getFilePath(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                if (fragment == null) {
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(takePictureIntent, 10);
                    }
                } else {
                    fragment.startActivityForResult(takePictureIntent, 10);
                }
            }
        }
        return imagePath;
    }

    /**
     * Follows the same steps as capturePhotoFromFragment, but the result goes to the given
     * activity, or to the context when that is an Activity.
     */
    public String capturePhotoFromActivity(Activity activity) {
        String imagePath = null;
        if (isDetached()) return imagePath;

        Intent takePictureIntent = new Intent(context, PotoCameraActivity.class);
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = MediaUtils.createImageFileInDir(bucketManager.getCurrentBucketPath(),
                        MediaUtils.generateImageFileName());
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                imagePath = MediaUtils.getFilePath(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                if (activity == null) {
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(takePictureIntent, 10);
                    }
                } else {
                    activity.startActivityForResult(takePictureIntent, 10);
                }
            }
        }
        return imagePath;
    }

    public void onCameraResult(int requestCode, int resultCode, Intent data, String imagePath) {

        // Ignored unless request 10 returned RESULT_OK with a non-empty path. The file is scanned
        // into the media store before it is read.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (isDetached()) return;

            if (TextUtils.isEmpty(imagePath)) return;
            File photoFile = new File(imagePath);
            MediaUtils.scanMediaFile(context, photoFile);


            long now = System.currentTimeMillis();
            BitmapFactory.Options bop = new BitmapFactory.Options();
            // Decodes only the bounds, so outWidth and outHeight are read without loading any
            // pixels.
            bop.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bop);

            final int width;
            final int height;
            int degree = ExifUtils.getRotationDegree(photoFile.getPath());
            // A rotation of 90 or 270 swaps the sides: a 4000x3000 file with an EXIF rotation of
            // 90 is recorded as 3000 wide by 4000 high.
            if (degree % 180 != 0) {
                width = bop.outHeight;
                height = bop.outWidth;
            } else {
                width = bop.outWidth;
                height = bop.outHeight;
            }

            String bucketName;
            Integer bucketId;
            String fileName;
            String directory;
            // fileName keeps the text from the last separator on, separator included, so
            // "/sdcard/DCIM/Camera/a.jpg" gives "/a.jpg"; with no separator the whole path is
            // kept.
            fileName = imagePath.substring(imagePath.lastIndexOf(File.separator) < 0 ? 0 : imagePath.lastIndexOf(File.separator));
            String[] split = imagePath.split(File.separator);

            directory = photoFile.getParent();
            // The bucket name is the parent directory's name: "/sdcard/DCIM/Camera/a.jpg" splits
            // into five parts, and the second to last is "Camera". A path with no separator gives
            // an empty name.
            if (split.length > 1) {
                bucketName = split[split.length - 2];
            } else {
                bucketName = "";
            }
            // Entries made from camera photos get bucket id 0.
            bucketId = Integer.valueOf(0);

            ImageEntity entry = new ImageEntity(null, photoFile.getPath(),
                    fileName, now, now, bucketName, bucketId, width, height, directory);
            // The new entry is inserted at index 0 of the bucket manager's image list.
            bucketManager.getImages().add(0, entry);
            // Reports the count before the add. onAdded reports it again afterwards, and
            // onRejected shows the limit tip when the selection is already full.
            getListener().updateSelectedCount(getSelection().getImages().size());

            ImageSelection selection = getSelection();

            selection.addImage(null, entry, new ImageSelection.SelectionListener() {
                @Override
                public void onFull() {

                }

                @Override
                public void onAdded(int newSize) {
                    if (listener != null) {
                        listener.updateSelectedCount(newSize);
                    }
                }

                @Override
                public void onRemoved(int newSize) {
                    if (listener != null) {
                        listener.updateSelectedCount(newSize);
                    }
                }

                @Override
                public void onRejected() {
                    if (listener != null) {
                        listener.showLimitTips(getSelection().getLimit());
                    }
                }
            });
        }
    }
}
