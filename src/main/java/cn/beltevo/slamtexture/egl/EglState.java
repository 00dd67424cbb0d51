/*
 * Holds static EGL display, context and surface values that EglCore and EglSurfaceBase use as
 * their "not created" markers and reset to on release.
 */
package cn.beltevo.slamtexture.egl;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglState {
    public static EGLDisplay sharedDisplay = null;
    public static EGLContext sharedContext = null;
    public static EGLSurface sharedSurface = null;
}
