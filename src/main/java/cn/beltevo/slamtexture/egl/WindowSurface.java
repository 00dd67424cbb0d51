/*
 * A window-backed EGL surface, created from a SurfaceTexture in the constructor. releaseWindow
 * frees the EGL surface and, when this object owns it, the Android Surface.
 */
package cn.beltevo.slamtexture.egl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class WindowSurface extends EglSurfaceBase {
    private Surface surface;
    private boolean ownsSurface;

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createSurface(surfaceTexture);
    }

    public void releaseWindow() {
        // The EGL surface goes first. The held Surface is released only if ownsSurface is set, and
        // the reference is cleared either way.
        releaseSurface();
        if (surface != null) {
            if (ownsSurface) {
                surface.release();
            }
            surface = null;
        }
    }

}
