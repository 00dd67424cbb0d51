/*
 * Runs a GL program that samples a background texture and a path texture and takes a vec4 color,
 * drawing a four-vertex strip into a target framebuffer. Unlike the fixed-quad filters, the caller
 * supplies the vertex and texture-coordinate buffers, so where the strip lands is up to the
 * caller. init builds the program and locates its inputs, draw converts the packed ARGB color and
 * binds both textures, and destroy deletes the program and resets programId to 0.
 */
package cn.beltevo.slamtexture.waaaaahhh.program;

import android.graphics.Color;
import android.opengl.GLES20;
import android.support.annotation.ColorInt;
import android.util.Log;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.Attribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.TextureUniform;
import cn.beltevo.slamtexture.waaaaahhh.entity.Vec4Uniform;

import java.nio.FloatBuffer;

public class PathOverlayFilter {


    private int programId = 0;

    /**
     * vec4 uniform that receives the normalized color on each draw.
     */
    private Vec4Uniform colorTexture = new Vec4Uniform("colorTexture");

    private Attribute positionAttribute = new Attribute("position");
    private Attribute texCoordAttribute = new Attribute("inputTextureCoordinate");

    private TextureUniform pathTexture = new TextureUniform("pathTexture");

    private TextureUniform bgTexture = new TextureUniform("bgTexture");


    /**
     * Scratch array reused by every draw call to hold the four normalized components, so no array
     * is allocated per frame.
     */
    private final float[] color = new float[4];

    /**
     * Creates the program only when none exists, then locates all five attribute and uniform
     * wrappers against it.
     */
    public void init() {
        if (programId == 0) {
            programId = GlUtils.createProgram(
                    "2176ACB639A24C3AA2169B34D2E1649CEB8EEB400605268D02086BED5CB514FF387E16BBC73B3276B879822EC60EFA9EC348AB15A579738E43D85FEB6A87E2F47D667D029CC205AE641DF333991848141AD3AFC048FE1E8DAF7E0B8A795A8DAA9ED435C312A81211AA29C60C64B578F2F0A3B7CCA9C938DE9AF326E07ABB05DAB8C68A359BD10A8DBA8BAAA23180438DA3D8323283BE860A21582D169FB45C4F08FA8A37CD39A36B638D9353E365D03FDEE861235D5D4738144C0BD4929D14969C8528508B5A8791D238F9E5DBA0DD3DEE281C34F8D450AAD2471F5DFD07EF42C95EC72933BA2E79E8720819007B8CA748C989502DB2FB398D5C72572E40D1FD",
                    "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA89698871750B39E11FE2D733383462FF819586170BDEC37D63BE57F7DDF4ACAA966ED43C276FC04644BAF70BC24A67E132FC1C624DDD23DCC074B6ADB6696A3B705DF06C44C65DBA8C98EF31D4CA149794834953F0B39D0EE7C35523B28AAB527DDC5C9AEE26F2EF0D39BC9BE150898750C01BCD27D3E2B6D4833ABBA7152693489B8C3349E91A55D4C263E1821B616A7E6183B1C6FF9BBCA6F6B70498DC6C24E1405CEF0D4FF8EDB6A47AB084CE7EC38535A855CDF4E45C4491F27843BB9136A4F3F7C01756F669A41905750A38F0604E7F808019FCB0A21280C43839D8B3E610041914706F1B3A08E0174E2C909FEA80C38A8A0FCD980DF0E14AE19F5F1D7FB9156D70242EBC5D2D7C7FD4D0C96815C117A85E16237DE5922ADA030E41ED5734C2E89024DA6475D6B67A8FBA67738A93AC22CFFECE5C4865CB29853D1E55580265323A4950D6B91BFE6AD51780AD09D123C2942D4897FA3ABB5176A302D3037E3AA6F1F447ED03A232AD6A75BD454EF3CE2CDAE15E8725C6C3B3218E61BF0C47B1A93DCB6462B44C2A90D4A0B5816436DACFA7DA66AB6658549CEF1105994CC18CA38E460629F015974AAF604B27BDFF88A651D429E8A16612602D4AFF4E351386D2AFA3F0B5BCDAF6EF1AB5ED5C3F322AF63E75C7E338255442F6705FF67331FAE6D52B07CC6DD258E5A79A9A36C752095CE8C8B910BBFAB53E52264D0C7306AFE01EC8E1CB0DF601E3FD530F696B3437FE3F41952BD4750D51B69DB91FD99D7D55661F7F4AC1C329ABA03B44DF060F6FC280B616DD5594C380E3AEB84DEC34AB14EFB9E966CB693179030117F21E936D9EC830A2BD93D8B0B62AE0BC4F1517B71CB739F02C7CF6BAF868EF097503BE0FFC419A90B68BB446463D456AB0F128BE893C3BCDBE28EA5F51F2D5578E5908AF79D0FC");
            positionAttribute.locate(programId);
            texCoordAttribute.locate(programId);
            colorTexture.locate(programId);

            pathTexture.locate(programId);
            bgTexture.locate(programId);
        }
    }

    public void destroy() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }


    /**
     * synchronized on the instance, so concurrent draw calls on one filter run one at a time and
     * cannot interleave writes to the shared color array. vertex and texcoord must cover at least
     * the four vertices that are drawn, and canvasViewport is x, y, width and height.
     */
    public synchronized void draw(
            int fbId,
            @ColorInt int color,
            int bgTexture,
            int pathTexture,
            int[] canvasViewport,
            FloatBuffer vertex,
            FloatBuffer texcoord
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

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // bind attrs
        positionAttribute.enable(vertex);
        texCoordAttribute.enable(texcoord);


        // normalize the ARGB color to 0..1 components
        this.color[0] = (float) Color.red(color) / 255f;
        this.color[1] = (float) Color.green(color) / 255f;
        this.color[2] = (float) Color.blue(color) / 255f;
        this.color[3] = (float) Color.alpha(color) / 255f;

        // For 0x80FF8000 the components are red 255, green 128, blue 0 and alpha 128, which gives
        // (1.0, about 0.502, 0.0, about 0.502) after each is divided by 255.
        colorTexture.setVector4(this.color);


        // bind textures
        this.bgTexture.bindTexture(bgTexture, 0);
        // The background uses index 0 and the path uses index 1. The this prefixes are required
        // because the fields share their names with the int parameters.
        this.pathTexture.bindTexture(pathTexture, 1);

        GlUtils.checkGlError("hehehe");


        // draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // unbind attrs
        texCoordAttribute.disable();
        positionAttribute.disable();


    }

}
