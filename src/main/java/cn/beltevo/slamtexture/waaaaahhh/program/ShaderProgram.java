package cn.beltevo.slamtexture.waaaaahhh.program;

import android.opengl.GLES20;

import cn.beltevo.slamtexture.waaaaahhh.entity.Vec2Uniform;

/**
 * Sticker filter that multiplies the sticker into the picture below it. The background is read
 * at the fragment's own position in the viewport. Colour mask and opacity work as in
 * ColorProgram; extraParams is the StickerEvent being drawn.
 */
public class ShaderProgram extends ColorProgram {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D bgTexture;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform vec4 maskColor;\n" +
            "uniform float tint;\n" +
            "uniform vec2 viewSize;\n" +
            "uniform vec2 viewOrigin;\n" +
            "void main() {\n" +
            "    vec4 s = texture2D(sTexture, textureCoordinate);\n" +
            "    s = vec4(mix(s.rgb, maskColor.rgb * s.a, tint), s.a) * maskColor.a;\n" +
            "    vec4 b = texture2D(bgTexture, (gl_FragCoord.xy - viewOrigin) / viewSize);\n" +
            // The filter blends as dst = src + dst * (1 - src.a); this src makes the sum the
            // multiply blend s * b + s * (1 - b.a) + b * (1 - s.a).
            "    gl_FragColor = vec4(s.rgb * b.rgb + s.rgb * (1.0 - b.a), s.a);\n" +
            "}\n";

    private Vec2Uniform viewSizeUniform = new Vec2Uniform("viewSize");
    private Vec2Uniform viewOriginUniform = new Vec2Uniform("viewOrigin");

    @Override
    public void create() {
        super.create();
        viewSizeUniform.locate(getProgramHandle());
        viewOriginUniform.locate(getProgramHandle());
    }

    @Override
    public String getShaderSource() {
        return FRAGMENT_SHADER;
    }

    @Override
    public void bindExtraParams(Object params) {
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        viewSizeUniform.setVector2(Math.max(1, viewport[2]), Math.max(1, viewport[3]));
        viewOriginUniform.setVector2(viewport[0], viewport[1]);
        super.bindExtraParams(params);
    }
}
