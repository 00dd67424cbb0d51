// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) StrengthFilter: the camera
// preview's skin smoothing, an edge-keeping blur over a 5x5 neighbourhood mixed in by strength
// (0 none, 1 full).
package cn.beltevo.gpuimageplus.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class StrengthFilter extends GPUImageFilter {

    static final String SMOOTH_FUNCTION = ""
            + "vec3 smoothed(vec2 coord, vec3 center) {\n"
            + "    vec3 sum = vec3(0.0);\n"
            + "    float total = 0.0;\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "        for (int y = -2; y <= 2; y++) {\n"
            + "            vec3 c = texture2D(inputImageTexture, coord + vec2(float(x), float(y)) * stepOffset).rgb;\n"
            + "            float w = 1.0 - min(distance(c, center) * 4.0, 1.0);\n"
            + "            sum += c * w;\n"
            + "            total += w;\n"
            + "        }\n"
            + "    }\n"
            + "    return sum / total;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 stepOffset;\n"
            + "uniform float strength;\n"
            + SMOOTH_FUNCTION
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, smoothed(textureCoordinate, color.rgb), strength), color.a);\n"
            + "}\n";

    private float strength;
    private int strengthLocation;
    private int stepOffsetLocation;

    public StrengthFilter() {
        this(FRAGMENT_SHADER);
    }

    StrengthFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void onInit() {
        super.onInit();
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
        stepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "stepOffset");
    }

    /** How many texels apart the blur samples lie. */
    float sampleStep(int width, int height) {
        return 1.5f;
    }

    @Override
    protected void onDrawArraysPre() {
        int width = Math.max(1, getOutputWidth());
        int height = Math.max(1, getOutputHeight());
        float step = sampleStep(width, height);
        GLES20.glUniform1f(strengthLocation, strength);
        GLES20.glUniform2f(stepOffsetLocation, step / width, step / height);
    }
}
