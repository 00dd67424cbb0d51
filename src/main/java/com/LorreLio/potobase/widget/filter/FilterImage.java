/*
 * A GPUImage filter with an extra lookup texture on unit 3 and an intensity uniform. Values set
 * before the program is built are only stored; onInitialized sends both once onInit has found the
 * uniform locations. setBitmap queues the upload with runOnDraw, so its GL calls run on the GL
 * thread before the next draw, and onDrawArraysPre binds the texture for every draw. onDestroy
 * frees the texture along with the program.
 */
package com.LorreLio.potobase.widget.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Colour lookup filter. The lookup image is 512 x 512: an 8 x 8 grid of 64 x 64 tiles, the tile
 * chosen by blue and the texel within it by red (across) and green (down). Neighbouring blue
 * tiles are mixed. The intensity mixes the original (0) with the looked-up colour (1).
 */
public class FilterImage extends GPUImageFilter {
    /**
     * Blue times 63 picks two neighbouring tiles: blue 0.5 gives 31.5, mixing tiles 31 and 32 half
     * and half, with row = tile / 8 and column = tile mod 8. In tile, the half-texel offset and a
     * span one texel short of a tile keep samples on texel centres; red 1.0 in tile 0 lands at
     * 0.125 - 0.5/512.
     */
    private static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D lookupTexture;\n" +
            "uniform lowp float intensity;\n" +
            "highp vec2 tile(highp float index, highp vec4 color) {\n" +
            "    highp float row = floor(index / 8.0);\n" +
            "    highp float col = index - row * 8.0;\n" +
            "    highp float inner = 0.125 - 1.0 / 512.0;\n" +
            "    return vec2(col * 0.125 + 0.5 / 512.0 + inner * color.r,\n" +
            "                row * 0.125 + 0.5 / 512.0 + inner * color.g);\n" +
            "}\n" +
            "void main() {\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blue = color.b * 63.0;\n" +
            "    lowp vec4 low = texture2D(lookupTexture, tile(floor(blue), color));\n" +
            "    lowp vec4 high = texture2D(lookupTexture, tile(ceil(blue), color));\n" +
            "    lowp vec4 looked = mix(low, high, fract(blue));\n" +
            "    gl_FragColor = mix(color, vec4(looked.rgb, color.a), intensity);\n" +
            "}\n";

    /**
     * Kept so a bitmap set before init can be uploaded by onInitialized.
     */
    private Bitmap lookupBitmap;
    /**
     * -1 means no texture; it is checked before binding and deleting.
     */
    private int lookupTextureId = -1;
    private int lookupLocation;
    private int intensityLocation;
    private float intensity = 1.0f;

    public FilterImage() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        lookupLocation = GLES20.glGetUniformLocation(getProgram(), "lookupTexture");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        // Sends the values stored before the program existed; since the filter now counts as
        // initialized, setBitmap queues an upload.
        super.onInitialized();
        setIntensity(intensity);
        setBitmap(lookupBitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the lookup texture and resets the id to -1.
        deleteLookupTexture();
    }

    @Override
    protected void onDrawArraysPre() {
        if (lookupTextureId != -1) {
            // Unit 3 leaves unit 0, which GPUImageFilter uses for the input image, untouched.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextureId);
            GLES20.glUniform1i(lookupLocation, 3);
        }
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        // Before init the value is only stored; onInitialized applies it.
        if (isInitialized()) {
            setFloat(intensityLocation, intensity);
        }
    }

    /**
     * Sets the lookup image; null detaches it. The bitmap is kept, never recycled here, and is
     * uploaded at the next draw.
     */
    public void setBitmap(final Bitmap bitmap) {
        lookupBitmap = bitmap;
        // Before init only the reference is kept; onInitialized calls this method again.
        if (!isInitialized()) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The old texture is dropped first, so a null or recycled bitmap leaves no lookup
                // bound.
                deleteLookupTexture();
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                lookupTextureId = textures[0];
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextureId);
                // Linear filtering blends neighbouring texels within a tile for red and green
                // values between grid steps.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                // Uploads the bitmap at level 0 in its own format; the bitmap object stays with
                // the caller.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            }
        });
    }

    private void deleteLookupTexture() {
        if (lookupTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{lookupTextureId}, 0);
            lookupTextureId = -1;
        }
    }
}
