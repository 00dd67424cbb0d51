package com.LorreLio.potobase.editor.filter;

import android.opengl.GLES20;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Tone curve filter read from a curve file in the .acv layout: big-endian shorts, a version, a
 * curve count, then for each curve a point count and (output, input) pairs from 0 to 255. The
 * first curve applies to all channels, the next three to red, green and blue; a channel curve
 * runs first and the all-channel curve on its result. Missing curves leave values as they are.
 * Points are joined by a natural cubic spline. The intensity mixes the original (0) with the
 * curved colour (1).
 */
public class CurveFilter extends GPUImageFilter {
    private static final String TAG = "CurveFilter";
    private static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D toneCurveTexture;\n" +
            "uniform lowp float intensity;\n" +
            "void main() {\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float r = texture2D(toneCurveTexture, vec2(color.r, 0.5)).r;\n" +
            "    lowp float g = texture2D(toneCurveTexture, vec2(color.g, 0.5)).g;\n" +
            "    lowp float b = texture2D(toneCurveTexture, vec2(color.b, 0.5)).b;\n" +
            "    gl_FragColor = vec4(mix(color.rgb, vec3(r, g, b), intensity), color.a);\n" +
            "}\n";

    /**
     * 256 RGBA texels; texel i holds the curved red, green and blue of input value i.
     */
    private final byte[] toneCurve = new byte[256 * 4];
    private int toneCurveTextureId = -1;
    private int toneCurveLocation;
    private int intensityLocation;
    private float intensity = 1.0f;

    public CurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        int[] identity = identity();
        fillCurve(identity, identity, identity, identity);
    }

    @Override
    public void onInit() {
        super.onInit();
        toneCurveLocation = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
        uploadCurve();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toneCurveTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{toneCurveTextureId}, 0);
            toneCurveTextureId = -1;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        if (toneCurveTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTextureId);
            GLES20.glUniform1i(toneCurveLocation, 3);
        }
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        if (isInitialized()) {
            setFloat(intensityLocation, intensity);
        }
    }

    /**
     * Reads the curves and closes nothing; the caller owns the stream. A stream that is not a
     * curve file leaves the curves as they were.
     */
    public void load(InputStream in) {
        try {
            DataInputStream data = new DataInputStream(in);
            data.readShort();
            int count = data.readShort();
            int[][] curves = new int[4][];
            for (int i = 0; i < count; i++) {
                int points = data.readShort();
                float[] xs = new float[points];
                float[] ys = new float[points];
                for (int p = 0; p < points; p++) {
                    ys[p] = data.readShort();
                    xs[p] = data.readShort();
                }
                if (i < 4) {
                    curves[i] = spline(xs, ys);
                }
            }
            for (int i = 0; i < 4; i++) {
                if (curves[i] == null) curves[i] = identity();
            }
            fillCurve(curves[0], curves[1], curves[2], curves[3]);
        } catch (IOException e) {
            Log.e(TAG, "not a curve file", e);
            return;
        }
        if (isInitialized()) {
            uploadCurve();
        }
    }

    private void fillCurve(int[] all, int[] red, int[] green, int[] blue) {
        for (int i = 0; i < 256; i++) {
            toneCurve[i * 4] = (byte) all[red[i]];
            toneCurve[i * 4 + 1] = (byte) all[green[i]];
            toneCurve[i * 4 + 2] = (byte) all[blue[i]];
            toneCurve[i * 4 + 3] = (byte) 255;
        }
    }

    private void uploadCurve() {
        final byte[] copy = toneCurve.clone();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (toneCurveTextureId == -1) {
                    int[] textures = new int[1];
                    GLES20.glGenTextures(1, textures, 0);
                    toneCurveTextureId = textures[0];
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTextureId);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(copy));
            }
        });
    }

    private static int[] identity() {
        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) curve[i] = i;
        return curve;
    }

    /**
     * Values at 0..255 of the natural cubic spline through the points (sorted by x, clamped to
     * 0..255). Outside the first and last point the curve stays flat.
     */
    static int[] spline(float[] xs, float[] ys) {
        int n = xs.length;
        if (n == 0) return identity();
        int[] out = new int[256];
        if (n == 1) {
            for (int i = 0; i < 256; i++) out[i] = clamp(Math.round(ys[0]));
            return out;
        }
        // second derivatives by the tridiagonal system of a natural spline
        float[] y2 = new float[n];
        float[] u = new float[n];
        for (int i = 1; i < n - 1; i++) {
            float sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
            float p = sig * y2[i - 1] + 2.0f;
            y2[i] = (sig - 1.0f) / p;
            float d = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
            u[i] = (6.0f * d / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
        }
        y2[n - 1] = 0;
        for (int k = n - 2; k >= 0; k--) {
            y2[k] = y2[k] * y2[k + 1] + u[k];
        }
        for (int x = 0; x < 256; x++) {
            float value;
            if (x <= xs[0]) {
                value = ys[0];
            } else if (x >= xs[n - 1]) {
                value = ys[n - 1];
            } else {
                int hi = 1;
                while (xs[hi] < x) hi++;
                int lo = hi - 1;
                float h = xs[hi] - xs[lo];
                float a = (xs[hi] - x) / h;
                float b = (x - xs[lo]) / h;
                value = a * ys[lo] + b * ys[hi] + ((a * a * a - a) * y2[lo] + (b * b * b - b) * y2[hi]) * (h * h) / 6.0f;
            }
            out[x] = clamp(Math.round(value));
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
