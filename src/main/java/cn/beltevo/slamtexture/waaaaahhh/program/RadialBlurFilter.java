/*
 * Runs a GL program that samples two textures, inputImageTexture and blurImageTexture, and takes
 * three vec2 inputs named centerPoint, radiusPoint and scale, drawing a four-vertex strip into a
 * target framebuffer. init must run before draw, and draw logs and returns if no program exists.
 * destroy deletes the program and resets programId to 0 so that init can rebuild it. Vertex and
 * texture coordinates come from the fixed GlUtils arrays, so the quad geometry is the same on
 * every call.
 */
package cn.beltevo.slamtexture.waaaaahhh.program;

import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.Attribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.TextureUniform;
import cn.beltevo.slamtexture.waaaaahhh.entity.Vec2Uniform;

public class RadialBlurFilter {


    private Attribute positionAttribute = new Attribute("position");
    private Attribute texCoordAttribute = new Attribute("inputTextureCoordinate");


    /**
     * Uniform wrappers for the two samplers and the three vec2 values; each must be located by
     * init before draw can set it.
     */
    private TextureUniform inputImage = new TextureUniform("inputImageTexture");
    private TextureUniform blurImage = new TextureUniform("blurImageTexture");
    private Vec2Uniform centerPoint = new Vec2Uniform("centerPoint");
    private Vec2Uniform radiusPoint = new Vec2Uniform("radiusPoint");
    private Vec2Uniform scale = new Vec2Uniform("scale");

    /**
     * GL program handle; 0 means the program has not been created or was destroyed, and every
     * method branches on it.
     */
    private int programId = 0;


    /**
     * Skips creation when a program is already held. Otherwise it creates the program and locates
     * all seven wrappers, which the later setters depend on.
     */
    public void init() {
        if (programId == 0) {
            programId = GlUtils.createProgram(
                    "2176ACB639A24C3AA2169B34D2E1649CEB8EEB400605268D02086BED5CB514FF387E16BBC73B3276B879822EC60EFA9EC348AB15A579738E43D85FEB6A87E2F42ACABB243087DE0BD6A14CB83157D6409C27E24B2A64C092FFD3B3218DC6133A86B83566DEBBB5711E9CB840E7A8EF72BE7337C670C13147FE4DC4003693FB1D45C228376ED48983083AE8AF5D3F53118957F5445AF376D38C51F501593AEE7E0B461BF1993761010CF91B99510138D071AC622A77BA7F93134A418B687AE6D2F6B7FFE57C2A61D063F490638B2577A5BEB96047D39B35B1AD99C47026A8A4F4859C77C27DB03C2C414F51B30A6CD3A4AFDE1DEFA7B31CF31E20B0308489C3E22A45A24D4B5EC70602C8378FD512D61E",
                    "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA8969887175C92CFA4F74E7FF87C3071F73F7B8BB20CBEA5C32BCA458622F60BC593172F3EE6D7FF72129550BE5311B64D6AABAF50F533D041E184D744D3DA8D4DA24D6D661894DDAE82AA8BBFD54D825EA770D59C26F8F284519C9CAACD7E3DB99879D3337F82CA14013E20464C3D34C6D689C29A76B6043C0ACFF80DF3D7CCDD3D72AA69CA7C71141E58D5F4956370C49134B1B1C342CEBE352F57C2BAE7F42F91D1BB515FCCB07C80758AFD70747341AB1D878FF81A3C0268E846340E2229656B83058BEFB18C3D2BBA096AC519343ED8A5080350B38EE3EB4ED8467CF55D47AE2EB57B4476B6C7432AA9DD1B2C8004A9621E36B8AC4987B2355586F4529FEAF2623C406830F92ECBA6F58F0FFE71DEAF294215C7EF7569B41FED7700535DD6895B513DEF4AC4046D10D8AA421F621875530189BD607C6C5EA07A41FEC3CFE0907F9C75533CFDC3D4C23AAF7DE81339E293303B61C655CA30B460FD212A70E4456978E6EB5D1655B43F8222FB71EF9B18851D00392A5C0FDA4B3749354657CF89F81DA5AAE9610709760BD67058B6464EBECD1F89E3A30A40E09552EF0E239231EEE930E66CCC107F7973ACB203BFD31224EE93FBD8CCFE9EE8DCD01097E2E69D528FFE35EAB1C41FF131C327DE5F85D6DF5B6DD92C81FDA2D2AA5535A40877C94F7F6831C0D68AC91422E57D5BCF1A3ACD4573AAD71F00E5AEA0FADE998CD3F5F2E8310A7CF83F2A44138A0EBB7892F8B12C393F021D2691A029770F7C6C2D49B765F645651615530D2AC890B214AEF9D1C76E4052D29B78D37BD588A81BF937750E61F5D7AC62269C7E7F0E8EF6C3E07B4A5A5E1C4B861BC9AFC1848C2A4BD0F15113A834A1228D18824F7264E9E9D1BD74CE65682B5AB548A66DC53A37B0A746B28B4845B2248EF0B1CBA53770E3C5B01151346F4EB775C31124B7FEB40CCD3A1D50305154FD16F08074790F0FC0230039EE302D06360E7A785DE878CA7EA97C148A68D050D1F37DF5996B84901DEB501FEBE418F526DDE88C5B4CB03533808226DE4587A1F70E2F3807F53947898FEE6D73A9F6830E85BE60816CD27E72B31769EBDFA2FB8685633A392FDFE2206DCEBF4606970F8541E130C37B257BD9A0E78B0BD1630FA8B6DA900EF977B7C8868CD187B6480A676905A692DA56F910981060678B3E6FDA6E263DD0CEE7CDEEDDC414F90");
            positionAttribute.locate(programId);
            texCoordAttribute.locate(programId);

            inputImage.locate(programId);
            blurImage.locate(programId);
            centerPoint.locate(programId);
            radiusPoint.locate(programId);
            scale.locate(programId);
        }
    }

    public void destroy() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }


    /**
     * center, radius and scale are each passed whole to a vec2 uniform, so each should carry two
     * values, and canvasViewport is x, y, width and height. textureId and blurTexture are bound
     * with indices 0 and 1.
     */
    public void draw(
            int fbId,
            int textureId,
            int blurTexture,
            int[] canvasViewport,
            float[] center,
            float[] radius,
            float[] scale
    ) {
        if (programId == 0) {
            Log.e(getClass().getSimpleName(), "glDraw called at invalid program");
            return;
        }
        // set render program
        GLES20.glUseProgram(programId);
        // active fb
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbId);
        // active viewport
        GLES20.glViewport(canvasViewport[0], canvasViewport[1], canvasViewport[2], canvasViewport[3]);

        // Clears the color and depth of the bound framebuffer before the quad is drawn over it.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // bind attrs
        positionAttribute.enable(GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS));
        texCoordAttribute.enable(GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));


        inputImage.bindTexture(textureId, 0);
        blurImage.bindTexture(blurTexture, 1);

        // The this prefix is needed on the scale line because the scale parameter shadows the
        // scale field; the other two lines would work without it.
        this.centerPoint.setVector2(center);
        this.radiusPoint.setVector2(radius);
        this.scale.setVector2(scale);
        // draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // unbind attrs
        texCoordAttribute.disable();
        positionAttribute.disable();


    }


}
