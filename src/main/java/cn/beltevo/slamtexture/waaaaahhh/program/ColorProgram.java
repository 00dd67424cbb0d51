package cn.beltevo.slamtexture.waaaaahhh.program;

import cn.beltevo.slamtexture.waaaaahhh.entity.FloatUniform;
import cn.beltevo.slamtexture.waaaaahhh.entity.Vec4Uniform;
import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;

/**
 * Sticker filter for plain stickers. With a colour mask the sticker's own pixels take the mask
 * colour (as a SRC_ATOP colour filter does); the mask alpha always scales the sticker's opacity.
 * extraParams is the StickerEvent being drawn.
 */
public class ColorProgram extends BaseFilter {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D bgTexture;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform vec4 maskColor;\n" +
            "uniform float tint;\n" +
            "void main() {\n" +
            "    vec4 s = texture2D(sTexture, textureCoordinate);\n" +
            "    vec3 rgb = mix(s.rgb, maskColor.rgb * s.a, tint);\n" +
            "    gl_FragColor = vec4(rgb, s.a) * maskColor.a;\n" +
            "}\n";

    private Vec4Uniform maskColorUniform = new Vec4Uniform("maskColor");
    private FloatUniform tintUniform = new FloatUniform("tint");

    @Override
    public void create() {
        super.create();
        maskColorUniform.locate(getProgramHandle());
        tintUniform.locate(getProgramHandle());
    }

    @Override
    public String getShaderSource() {
        return FRAGMENT_SHADER;
    }

    /**
     * Anything but a StickerEvent draws the sticker unchanged.
     */
    @Override
    public void bindExtraParams(Object params) {
        if (params instanceof StickerEvent) {
            StickerEvent event = (StickerEvent) params;
            maskColorUniform.setVector4(event.getMaskColor());
            tintUniform.setValue(event.isHasColorOrAlphaMask() ? 1.0f : 0.0f);
        } else {
            maskColorUniform.setVector4(1.0f, 1.0f, 1.0f, 1.0f);
            tintUniform.setValue(0.0f);
        }
    }
}
