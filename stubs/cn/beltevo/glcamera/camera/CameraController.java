// Stand-in for the maker's camera library (cn.beltevo.glcamera) CameraController: a plain virtual
// camera device, since no camera hardware or GL runs here. Opening always succeeds (back camera
// first, each further switchCamera turns to the other side); a started preview shows one plain
// frame of the preview's size in the GPUImage and tells the preview callback once the preview's
// window shows (as a real device's first frame arrives); a capture hands back a bitmap of the
// preview's size, drawn from that frame (the filter chain is not run: no GL), and saves it as a
// JPEG. The device has a fixed focus, and a flash on the back side only.
package cn.beltevo.glcamera.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cn.beltevo.gpuimageplus.FilterChain;
import cn.beltevo.gpuimageplus.GPUImage;
import cn.beltevo.gpuimageplus.GPUImageView;
import cn.beltevo.gpuimageplus.callback.StartCallback;
import cn.beltevo.gpuimageplus.util.ResourceCache;

public class CameraController {

    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HEIGHT = 1280;
    private static final int FRAME_COLOR = Color.rgb(48, 48, 48);

    private GPUImage gpuImage;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler.Callback previewCallback;
    private boolean opened;
    private boolean front;
    private boolean previewing;
    private boolean flashOn;

    public CameraController(Context context, GPUImage gpuImage) {
        this.gpuImage = gpuImage;
    }

    public boolean isOpened() {
        return opened;
    }

    /** Opens the back camera, or turns an open device to its other side, showing into view. */
    public void switchCamera(GPUImageView view) {
        if (view != null) {
            gpuImage = view.getGPUImage();
        }
        if (opened) {
            front = !front;
            flashOn = false;
        }
        opened = true;
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (front) {
            // A front camera's picture is mirrored: x becomes 1 - x.
            Matrix.translateM(matrix, 0, 1f, 0f, 0f);
            Matrix.scaleM(matrix, 0, -1f, 1f, 1f);
        }
        gpuImage.setTextureMatrix(matrix);
        if (previewing) {
            showFrame();
        }
    }

    public void setPreviewCallback(Handler.Callback callback) {
        this.previewCallback = callback;
    }

    /** Shows a frame and tells the preview callback; does nothing while the device is closed. */
    public void startPreview() {
        if (!opened) return;
        previewing = true;
        showFrame();
    }

    public void stopPreview() {
        previewing = false;
    }

    public void restartPreview(StartCallback callback) {
        stopPreview();
        startPreview();
        if (previewing && callback != null) {
            callback.onStarted();
        }
    }

    /** Switches the flash; the front side has none. Answers whether it is on. */
    public boolean toggleFlash() {
        flashOn = !front && !flashOn;
        return flashOn;
    }

    /** The device has a fixed focus: there is nothing to focus. */
    public void focusAt(MotionEvent event, float[] textureMatrix) {
    }

    /**
     * Captures a bitmap of the preview's size. onPictureTaken gets it on a worker thread; it is
     * then saved as photoName in photoDir (a relative directory lies under the public Pictures
     * directory) and onPictureSaved, or onFailure, is posted to handler (the main thread if null).
     */
    public void takePicture(Handler handler, FilterChain filterChain, String photoDir, final String photoName,
                            final CaptureCallback callback) {
        final Handler target = handler != null ? handler : mainHandler;
        if (!opened || !previewing) {
            target.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure();
                }
            });
            return;
        }
        final Bitmap picture = capture();
        File dir = new File(photoDir);
        final File directory = dir.isAbsolute() ? dir
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photoDir);
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPictureTaken(picture);
                final File file = new File(directory, photoName);
                boolean saved = false;
                if (directory.isDirectory() || directory.mkdirs()) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        saved = picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    } catch (IOException e) {
                        saved = false;
                    }
                }
                final boolean ok = saved;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onPictureSaved(file, picture);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }, "camera-capture").start();
    }

    public void release() {
        previewing = false;
        opened = false;
        flashOn = false;
    }

    private int[] previewSize() {
        GPUImageView view = gpuImage.getView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        return new int[]{DEFAULT_WIDTH, DEFAULT_HEIGHT};
    }

    /** The device's frame at the preview's size, kept in the ResourceCache. */
    private Bitmap frame() {
        int[] size = previewSize();
        String key = "camera_frame_" + size[0] + "x" + size[1];
        Bitmap frame = ResourceCache.getInstance().getBitmap(key);
        if (frame == null) {
            frame = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            frame.eraseColor(FRAME_COLOR);
            ResourceCache.getInstance().putBitmap(key, frame);
        }
        return frame;
    }

    private void showFrame() {
        final Bitmap frame = frame();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                gpuImage.setImage(frame);
                if (previewCallback != null) {
                    previewCallback.handleMessage(Message.obtain());
                }
            }
        };
        // Frames reach the preview through its surface, which exists only once the view is
        // attached to a shown window: View.post holds the frame until then.
        gpuImage.getView().post(show);
    }

    /** The shown frame drawn at the preview's size. */
    private Bitmap capture() {
        int[] size = previewSize();
        Bitmap picture = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Bitmap source = gpuImage.getImage() != null ? gpuImage.getImage() : frame();
        new Canvas(picture).drawBitmap(source, null, new Rect(0, 0, size[0], size[1]), null);
        return picture;
    }

    public interface CaptureCallback {
        void onPictureTaken(Bitmap bitmap);

        void onPictureSaved(File file, Bitmap bitmap);

        void onFailure();
    }
}
