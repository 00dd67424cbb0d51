// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) ToneFilter: exposure (a
// brightness factor, 1 unchanged) and an HDR-like boost of contrast and saturation (0 none, 1 full).
package cn.beltevo.gpuimageplus.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ToneFilter extends GPUImageFilter {

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float exposure;\n"
            + "uniform float hdrStrength;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = color.rgb * exposure;\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    vec3 boosted = mix(vec3(luma), (c - 0.5) * 1.25 + 0.5, 1.3);\n"
            + "    gl_FragColor = vec4(clamp(mix(c, boosted, hdrStrength), 0.0, 1.0), color.a);\n"
            + "}\n";

    private float exposure = 1f;
    private float hdrStrength;
    private int exposureLocation;
    private int hdrStrengthLocation;

    public ToneFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public void setHdrStrength(float hdrStrength) {
        this.hdrStrength = hdrStrength;
    }

    @Override
    public void onInit() {
        super.onInit();
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        hdrStrengthLocation = GLES20.glGetUniformLocation(getProgram(), "hdrStrength");
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(exposureLocation, exposure);
        GLES20.glUniform1f(hdrStrengthLocation, hdrStrength);
    }
}
