// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) FilterGroup: a GPUImage
// filter that runs its filters one after another, each into an off-screen texture, the last one
// into the target framebuffer (0, the screen, unless set). It draws only where a GL context is
// current.
package cn.beltevo.gpuimageplus;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterGroup extends GPUImageFilter {

    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] QUAD_TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final List<GPUImageFilter> filters = new ArrayList<>();
    private final FloatBuffer quad = floats(QUAD);
    private final FloatBuffer quadTexture = floats(QUAD_TEXTURE);
    private int[] frameBuffers;
    private int[] frameTextures;
    private int targetFrameBuffer;

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    /** The framebuffer the last filter draws into. */
    public void setTargetFrameBuffer(int frameBuffer) {
        this.targetFrameBuffer = frameBuffer;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        deleteFrameBuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        deleteFrameBuffers();
        int passes = filters.size() - 1;
        if (passes <= 0) return;
        frameBuffers = new int[passes];
        frameTextures = new int[passes];
        GLES20.glGenFramebuffers(passes, frameBuffers, 0);
        GLES20.glGenTextures(passes, frameTextures, 0);
        for (int i = 0; i < passes; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
    }

    /**
     * The first filter reads textureId through the given coordinates; the ones after it read the
     * previous pass's texture upright.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized() || filters.isEmpty()) {
            return;
        }
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            boolean last = i == filters.size() - 1;
            if (!last && frameBuffers == null) {
                // Sizes not known yet: nothing to draw the intermediate passes into.
                return;
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? targetFrameBuffer : frameBuffers[i]);
            if (!last) {
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            filters.get(i).onDraw(input, i == 0 ? cubeBuffer : quad, i == 0 ? textureBuffer : quadTexture);
            if (!last) {
                input = frameTextures[i];
            }
        }
    }

    private void deleteFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
            frameTextures = null;
        }
    }

    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
