/*
 * Turns four slider values into uniforms for one GPUImage pass. The shader turns hue in YIQ space,
 * blends toward luma for saturation, adds brightness, stretches contrast around 0.5, then clamps.
 * Each setter stores the raw value and pushes the converted uniform only once the program is
 * initialized. onInitialized replays the stored values, so setters may run before GL setup.
 */
package com.LorreLio.potobase.editor.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Hue, saturation, brightness and contrast in one pass. Each value is on a -100..100 scale with
 * 0 leaving the image as it is: hue turns colours by value / 100 * 180 degrees, saturation and
 * contrast scale by 1 + value / 100, brightness adds value / 200 to each channel.
 */
public class ColorAdjustFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float hueAngle;\n" +
            "uniform float saturation;\n" +
            "uniform float brightness;\n" +
            "uniform float contrast;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            // hue: rotate the chroma plane of YIQ
            "    float y = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float i = dot(color.rgb, vec3(0.596, -0.274, -0.322));\n" +
            "    float q = dot(color.rgb, vec3(0.211, -0.523, 0.312));\n" +
            "    float c = cos(hueAngle);\n" +
            "    float s = sin(hueAngle);\n" +
            "    float i2 = i * c - q * s;\n" +
            "    float q2 = i * s + q * c;\n" +
            "    vec3 rgb = vec3(y + 0.956 * i2 + 0.621 * q2, y - 0.272 * i2 - 0.647 * q2, y - 1.106 * i2 + 1.703 * q2);\n" +
            "    rgb = mix(vec3(y), rgb, saturation);\n" +
            "    rgb = rgb + brightness;\n" +
            "    rgb = (rgb - 0.5) * contrast + 0.5;\n" +
            "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
            "}\n";

    /**
     * Uniform locations are valid only after onInit has looked them up in the linked program.
     */
    private int hueLocation;
    private int saturationLocation;
    private int brightnessLocation;
    private int contrastLocation;
    /**
     * Raw slider values are kept so onInitialized can push them; 0 leaves the image unchanged for
     * each.
     */
    private float hue = 0;
    private float saturation = 0;
    private float brightness = 0;
    private float contrast = 0;

    public ColorAdjustFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        hueLocation = GLES20.glGetUniformLocation(getProgram(), "hueAngle");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setHue(hue);
        setSaturation(saturation);
        setBrightness(brightness);
        setContrast(contrast);
    }

    public void setHue(float hue) {
        this.hue = hue;
        // Hue 50 gives 90 degrees, about 1.571 radians; -100 gives -180 degrees.
        if (isInitialized()) setFloat(hueLocation, (float) Math.toRadians(hue / 100f * 180f));
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        // Saturation -100 gives 0, so mix returns plain luma (grey); 100 gives 2, doubling the
        // distance from luma.
        if (isInitialized()) setFloat(saturationLocation, 1f + saturation / 100f);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        // Brightness 100 adds 0.5 to each channel before contrast is applied and the result is
        // clamped.
        if (isInitialized()) setFloat(brightnessLocation, brightness / 200f);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        // Contrast -100 gives 0, which flattens every pixel to 0.5 grey; 100 doubles each
        // channel's distance from 0.5.
        if (isInitialized()) setFloat(contrastLocation, 1f + contrast / 100f);
    }
}
