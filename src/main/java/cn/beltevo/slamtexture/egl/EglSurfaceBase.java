/*
 * Manages one EGL surface on top of an EglCore. createSurface makes a window surface once, and
 * makeCurrent and swapBuffers2 pass that surface to the core. releaseSurface destroys it and puts
 * the EglState marker back, so a new surface can be created.
 */
package cn.beltevo.slamtexture.egl;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public class EglSurfaceBase {
    protected EglCore core;
    private EGLSurface eglSurface = EglState.sharedSurface;
    /**
     * -1 means "not cached". These private fields are only ever set to -1, so the size getters
     * always query EGL.
     */
    private int cachedWidth = -1, cachedHeight = -1;

    protected EglSurfaceBase(EglCore core) {
        this.core = core;
    }

    public void createSurface(Object surface) {
        // A second surface can only be created after releaseSurface has restored the marker.
        if (eglSurface != EglState.sharedSurface) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = core.createWindowSurface(surface);
    }

    public int getWidth() {
        return (cachedWidth < 0) ? core.querySurface(eglSurface, EGL10.EGL_WIDTH) : cachedWidth;
    }

    public int getHeight() {
        return (cachedHeight < 0) ? core.querySurface(eglSurface, EGL10.EGL_HEIGHT) : cachedHeight;
    }

    public void releaseSurface() {
        core.destroySurface(eglSurface);
        eglSurface = EglState.sharedSurface;
        cachedWidth = cachedHeight = -1;
    }

    public void makeCurrent() {
        core.makeCurrent(eglSurface);
    }

    public boolean swapBuffers2() {
        // A failed swap is logged and returned, not thrown.
        boolean result = core.swapBuffers(eglSurface);
        if (!result) {
            Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed");
        }
        return result;
    }
}
