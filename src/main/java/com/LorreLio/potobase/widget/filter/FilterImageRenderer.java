package com.LorreLio.potobase.widget.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.LorreLio.potobase.editor.utils.BitmapNativeManager;
import com.LorreLio.potobase.entity.Filter2Proxy;

import java.io.IOException;
import java.nio.IntBuffer;

import cn.beltevo.slamtexture.egl.EglCore;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Applies a GPU filter to a bitmap off screen, on the calling thread: it makes its own EGL
 * context and pbuffer, draws the bitmap through the filter into a framebuffer and reads the
 * pixels back. Where no GL context can be made or used, the source bitmap is handed back
 * unfiltered.
 */
public class FilterImageRenderer {
    private static final String TAG = "FilterImageRenderer";

    private final Context context;
    private Bitmap bitmap;
    private GPUImageFilter filter;

    public FilterImageRenderer(Context context) {
        this.context = context;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Lets the manager render the registered image with the filter, through its cache.
     */
    public Bitmap loadBitmap(BitmapNativeManager manager, String id, Filter2Proxy filter, Context context) throws IOException {
        return manager.getFilterBitmap(id, filter, context);
    }

    public void release() {
        bitmap = null;
        filter = null;
    }

    /**
     * A new bitmap of the source's size; the source itself without a filter or without GL, and
     * null without a source.
     */
    public Bitmap renderBitmap() {
        final Bitmap source = bitmap;
        final GPUImageFilter gpuFilter = filter;
        if (source == null || source.isRecycled()) {
            return null;
        }
        if (gpuFilter == null) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        EglCore eglCore = null;
        EGLSurface surface = null;
        try {
            eglCore = new EglCore(EGL10.EGL_NO_CONTEXT, 0);
            surface = eglCore.createPbufferSurface(width, height);
            eglCore.makeCurrent(surface);

            int textureId = GlUtils.loadTexture(source);
            FrameTexture target = FrameTexture.newInstance(width, height);
            target.glInit();

            gpuFilter.init();
            gpuFilter.onOutputSizeChanged(width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFrameBufferId());
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // The bitmap's first row is uploaded at t = 0 and read back first, so it keeps its
            // orientation.
            gpuFilter.onDraw(textureId, GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                    GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));

            IntBuffer pixels = IntBuffer.allocate(width * height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFrameBufferId());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

            gpuFilter.destroy();
            target.glRelease();
            GlUtils.deleteTextures(new int[]{textureId});

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.copyPixelsFromBuffer(pixels);
            return result;
        } catch (Throwable t) {
            // Hosts without EGL or GLES (the JVM under test) fail here.
            Log.w(TAG, "no GL, bitmap left unfiltered", t);
            return source;
        } finally {
            if (eglCore != null) {
                try {
                    if (surface != null) {
                        eglCore.destroySurface(surface);
                    }
                    eglCore.release();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
