// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) BeautyFilter: skin smoothing
// (an edge-keeping blur mixed in by the smoothing level) and a lightening tone (by the tone level),
// both 0 to 1.
package cn.beltevo.gpuimageplus.filter;

import android.opengl.GLES20;

public class BeautyFilter extends StrengthFilter {

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 stepOffset;\n"
            + "uniform float strength;\n"
            + "uniform float tone;\n"
            + SMOOTH_FUNCTION
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = mix(color.rgb, smoothed(textureCoordinate, color.rgb), strength);\n"
            + "    vec3 light = 1.0 - (1.0 - c) * (1.0 - c);\n"
            + "    gl_FragColor = vec4(mix(c, light, tone * 0.5), color.a);\n"
            + "}\n";

    private float tone;
    private int toneLocation;

    public BeautyFilter() {
        super(FRAGMENT_SHADER);
    }

    public void setLevel(float smoothLevel, float toneLevel) {
        setStrength(smoothLevel);
        this.tone = toneLevel;
    }

    @Override
    public void onInit() {
        super.onInit();
        toneLocation = GLES20.glGetUniformLocation(getProgram(), "tone");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(toneLocation, tone);
    }
}
