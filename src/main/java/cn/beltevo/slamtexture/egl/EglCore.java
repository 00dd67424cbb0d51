/*
 * Wraps an EGL10 display, config and context. The constructor initialises the default display and
 * creates a context: it tries an ES 3 config first when FLAG_TRY_GLES3 is set and otherwise, or on
 * failure, uses ES 2. Window and pbuffer surfaces are then created against the chosen config, made
 * current with the context and swapped. release destroys the context and terminates the display.
 * Fields start at the EglState shared values, and every setup check compares against those values
 * rather than null.
 */
package cn.beltevo.slamtexture.egl;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglCore {

    private EGL10 egl;
    /**
     * display and context start at EglState's marker values, and later code treats them as "not
     * yet created".
     */
    private EGLDisplay display = EglState.sharedDisplay;
    private EGLContext context = EglState.sharedContext;
    private EGLConfig config = null;
    private int glVersion = -1;

    public EglCore() {
        this(null, 0);
    }

    /**
     * sharedContext is passed to eglCreateContext so objects can be shared with it; null falls
     * back to EglState.sharedContext. flags is a bitmask of FLAG_RECORDABLE and FLAG_TRY_GLES3.
     */
    public EglCore(EGLContext sharedContext, int flags) {
        if (display != EglState.sharedDisplay) {
            throw new RuntimeException("EGL already set up");
        }

        if (sharedContext == null) {
            sharedContext = EglState.sharedContext;
        }

        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // A display equal to the marker means eglGetDisplay gave nothing usable.
        if (display == EglState.sharedDisplay) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!egl.eglInitialize(display, version)) {
            // Clearing display keeps release and finalize from calling eglDestroyContext and
            // eglTerminate on a display that never initialised.
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }


        // This attempt is best effort. If no config matches, or eglGetError reports a failure
        // after context creation, this.context keeps its marker value and the ES 2 path below
        // runs.
        if ((flags & FLAG_TRY_GLES3) != 0) {
            EGLConfig config = chooseConfig(flags, 3);
            if (config != null) {
                // 0x3098 is EGL_CONTEXT_CLIENT_VERSION
                EGLContext context = egl.eglCreateContext(display, config, sharedContext,
                        new int[]{0x3098, 2, EGL10.EGL_NONE});
                if (egl.eglGetError() == EGL10.EGL_SUCCESS) {
                    this.config = config;
                    this.context = context;
                    this.glVersion = 3;
                }
            }
        }

        // A marker context here means the first attempt was skipped or failed. This path either
        // succeeds or throws.
        if (this.context == EglState.sharedContext) {
            EGLConfig config = chooseConfig(flags, 2);
            if (config == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }
            EGLContext context = egl.eglCreateContext(display, config, sharedContext, new int[]{
                    0x3098, 2,
                    EGL10.EGL_NONE
            });
            checkEglError("eglCreateContext");
            this.config = config;
            this.context = context;
            this.glVersion = 2;
        }

        {
            // Asks the new context which client version it reports, for the log only.
            int[] values = new int[1];
            egl.eglQueryContext(display, this.context,
                    0x3098, values);
            Log.d("eglcore", "EGLContext created, client version " + values[0]);
        }
    }

    /**
     * Builds an RGBA8888 attribute list and returns the first matching config, or null when
     * eglChooseConfig returns false. The renderable-type value is 68 when clientVersion is 3 or
     * more, and 4 otherwise.
     */
    private EGLConfig chooseConfig(int flags, int clientVersion) {
        // Renderable type: 68 = ES2 and ES3 bits, 4 = ES2 bit only.
        int[] attrib_list = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE,
                clientVersion >= 3 ? 68 : 4,
                EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };


        // The list has 13 entries, so indices 10 and 11 replace the "EGL_NONE, 0" pair with
        // EGL_RECORDABLE_ANDROID, 1. Without this flag, the first EGL_NONE ends the list there.
        if ((flags & FLAG_RECORDABLE) != 0) {
            // 0x3142 is EGL_RECORDABLE_ANDROID
            attrib_list[attrib_list.length - 3] = 0x3142;
            attrib_list[attrib_list.length - 2] = 1;
        }


        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!egl.eglChooseConfig(display, attrib_list, configs, configs.length,
                numConfigs)) {
            Log.w("eglcore", "unable to find RGB8888 / " + clientVersion + " EGLConfig");
            return null;
        }
        return configs[0];
    }

    /**
     * After teardown the fields go back to the markers, so a second call skips the EGL destroy and
     * terminate calls.
     */
    public void release() {
        if (display != EglState.sharedDisplay) {
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
        }
        display = EglState.sharedDisplay;
        context = EglState.sharedContext;
        config = null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (display != EglState.sharedDisplay) {
                Log.w("eglcore", "WARNING: EglCore was not explicitly released -- state may be leaked");
                release();
            }
        } finally {
            super.finalize();
        }
    }

    public void destroySurface(EGLSurface eglSurface) {
        egl.eglDestroySurface(display, eglSurface);
    }

    /**
     * Only a Surface or a SurfaceTexture is accepted. The surface uses the config chosen in the
     * constructor, so it matches this context.
     */
    public EGLSurface createWindowSurface(Object surface) {
        if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
            throw new RuntimeException("invalid surface: " + surface);
        }

        int[] surfaceAttribs = {
                EGL10.EGL_NONE
        };
        EGLSurface result = egl.eglCreateWindowSurface(display, config, surface, surfaceAttribs);
        // Any pending EGL error throws here, before the null check.
        checkEglError("eglCreateWindowSurface");
        if (result == null) {
            throw new RuntimeException("surface was null");
        }
        return result;
    }

    /**
     * Offscreen surface of the given pixel size, built with the same config as the context.
     */
    public EGLSurface createPbufferSurface(int width, int height) {
        int[] surfaceAttribs = {
                EGL10.EGL_WIDTH, width,
                EGL10.EGL_HEIGHT, height,
                EGL10.EGL_NONE
        };
        EGLSurface result = egl.eglCreatePbufferSurface(display, config, surfaceAttribs);
        checkEglError("eglCreatePbufferSurface");
        if (result == null) {
            throw new RuntimeException("surface was null");
        }
        return result;
    }

    public void makeCurrent(EGLSurface eglSurface) {
        if (display == EglState.sharedDisplay) {
            Log.d("eglcore", "NOTE: makeCurrent w/o display");
        }
        // The same surface is bound for both drawing and reading.
        if (!egl.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface egl_surface) {
        // Returns EGL's boolean and throws nothing, so callers handle false themselves.
        return egl.eglSwapBuffers(display, egl_surface);
    }

    public int querySurface(EGLSurface eglSurface, int what) {
        int[] value = new int[1];
        // Reads one attribute, such as EGL_WIDTH, into a one-element array and returns it.
        egl.eglQuerySurface(display, eglSurface, what, value);
        return value[0];
    }

    private void checkEglError(String msg) {
        int error;
        if ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            // The message is the caller's label followed directly by the error in hex, with no
            // separator.
            throw new RuntimeException(msg + "" + Integer.toHexString(error));
        }
    }

    /**
     * Bit flags to combine into the constructor's flags argument.
     */
    public static final int FLAG_RECORDABLE = 0x01;
    public static final int FLAG_TRY_GLES3 = 0x02;

}
