/*
 * Runs a RenderStage on a dedicated HandlerThread that owns the EGL context. When the surface
 * becomes available, the thread and its handler are created, EGL is set up on that thread, and the
 * stage is sized and drawn once. requestRender posts the shared drawFrame task; resizes and
 * teardown are posted to the same queue, so they run in order with frames. The thread, handler and
 * renderPending fields are guarded by this lock, while eglCore and windowSurface are touched only
 * on the GL thread. Destruction clears the handler first, so later requests are dropped.
 */
package cn.beltevo.slamtexture.frames;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.TextureView;

import cn.beltevo.slamtexture.egl.EglCore;
import cn.beltevo.slamtexture.egl.WindowSurface;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.RenderStage;

import javax.microedition.khronos.egl.EGL10;

/**
 * Drives a RenderStage on its own GL thread, drawing into a TextureView's surface. A frame runs
 * the stage's queued work (start), draws it (release) and swaps. Frames are drawn on request
 * only; requests made while one is pending merge into it.
 */
public class TextureViewRenderer implements TextureView.SurfaceTextureListener {
    private static final String TAG = "TextureViewRenderer";

    private final RenderStage stage;
    private HandlerThread thread;
    private Handler handler;
    private EglCore eglCore;
    private WindowSurface windowSurface;
    /**
     * Set when drawFrame is posted and cleared when it starts, so at most one frame is queued at a
     * time.
     */
    private boolean renderPending = false;

    private final Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            synchronized (TextureViewRenderer.this) {
                // Cleared before drawing, so a request made while the stage draws queues one more
                // frame instead of being merged into this one.
                renderPending = false;
            }
            // Null after failed EGL setup or after teardown.
            if (windowSurface == null) return;
            windowSurface.makeCurrent();
            stage.start();
            stage.release();
            windowSurface.swapBuffers2();
        }
    };

    public TextureViewRenderer(RenderStage stage) {
        this.stage = stage;
        stage.setListener(this);
    }

    /**
     * Safe from any thread; does nothing while there is no surface.
     */
    public synchronized void requestRender() {
        // The handler is null before the surface exists and after it is destroyed, so requests
        // then are dropped.
        if (handler != null && !renderPending) {
            renderPending = true;
            handler.post(drawFrame);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
        synchronized (this) {
            thread = new HandlerThread("GLRender");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    eglCore = new EglCore(EGL10.EGL_NO_CONTEXT, 0);
                    windowSurface = new WindowSurface(eglCore, surfaceTexture);
                    windowSurface.makeCurrent();
                } catch (RuntimeException e) {
                    Log.e(TAG, "no GL surface", e);
                    // The handler stays alive, but later frames stop at the null windowSurface
                    // check.
                    releaseGl();
                    return;
                }
                stage.setSize(width, height);
                requestRender();
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, final int width, final int height) {
        // Read once into a local, since onSurfaceTextureDestroyed may null the field meanwhile.
        Handler h = handler;
        if (h == null) return;
        h.post(new Runnable() {
            @Override
            public void run() {
                stage.setSize(width, height);
                requestRender();
            }
        });
    }

    /**
     * Stops the stage and tears down GL on the GL thread, then ends the thread and waits for it to
     * finish. The view releases the surface texture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        final HandlerThread t;
        final Handler h;
        // Frames posted before this point still run ahead of the teardown task, because the
        // handler runs its queue in order.
        synchronized (this) {
            t = thread;
            h = handler;
            thread = null;
            handler = null;
            renderPending = false;
        }
        if (h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (windowSurface != null) {
                        windowSurface.makeCurrent();
                        stage.stop();
                    }
                    releaseGl();
                    // Quitting after releaseGl means join returns only once GL has been torn down.
                    t.quit();
                }
            });
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // True tells TextureView that it may release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void releaseGl() {
        if (windowSurface != null) {
            windowSurface.releaseWindow();
            windowSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }
}
