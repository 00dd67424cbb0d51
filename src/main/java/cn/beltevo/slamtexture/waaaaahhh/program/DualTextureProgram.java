/*
 * Builds a shader program once and draws a quad into a framebuffer, sampling two textures and
 * passing a proportion value to the "prog" uniform. init looks up all locations and must precede
 * draw, while release deletes the program so init can rebuild it. Unlike BlendProgram, draw clears
 * the target first and takes caller-supplied vertex and texture coordinate buffers.
 */
package cn.beltevo.slamtexture.waaaaahhh.program;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.Attribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.FloatUniform;
import cn.beltevo.slamtexture.waaaaahhh.entity.TextureUniform;

public class DualTextureProgram {
    private int programId = 0;

    private Attribute positionAttribute = new Attribute("position");
    private Attribute texCoordAttribute = new Attribute("inputTextureCoordinate");

    private TextureUniform topTexture = new TextureUniform("topTexture");
    private TextureUniform bottomTexture = new TextureUniform("bottomTexture");

    private FloatUniform program = new FloatUniform("prog");

    public void init() {
        // A programId of 0 marks the program as not built, so repeated init calls do nothing.
        if (programId != 0) return;

        programId = GlUtils.createProgram("2176ACB639A24C3AA2169B34D2E1649CEB8EEB400605268D02086BED5CB514FF387E16BBC73B3276B879822EC60EFA9EC348AB15A579738E43D85FEB6A87E2F47D667D029CC205AE641DF333991848141AD3AFC048FE1E8DAF7E0B8A795A8DAA9ED435C312A81211AA29C60C64B578F2F0A3B7CCA9C938DE9AF326E07ABB05DAB8C68A359BD10A8DBA8BAAA23180438DA3D8323283BE860A21582D169FB45C4F08FA8A37CD39A36B638D9353E365D03FDEE861235D5D4738144C0BD4929D14969C8528508B5A8791D238F9E5DBA0DD3DEE281C34F8D450AAD2471F5DFD07EF42C95EC72933BA2E79E8720819007B8CA748C989502DB2FB398D5C72572E40D1FD",
                "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA89698871750B39E11FE2D733383462FF819586170BDEC37D63BE57F7DDF4ACAA966ED43C27A14DBCD99C9512DECE290D05052FFF63723155C0E4571456A7C46B55458B89D7BABCE147FED895BBADA1F1D8317C497EE55D3F2F3551FC166522C6530F7A39C1CB9F9039CD2EFDDFA1CBDBFE38084BA2C68CEB01304DD750589FB70E11BA13DF367EE239DB022C26F15287135FA391862A4D82F5033D7972031BF26B89FE86824D6FC95318BB2D32698CB3EBCAE368555222CCD107E996D3DE754CA1D46473E8417A7BA97B3FB4383C871F9560F44E220E3579511803C63B3046ED8C620C8A648B7B72A0B50275BBF485D5B65439C5AE388ED2245523DD1BF30EB5C5B763E0FE1B460AB07133C08C3B978702FF7B4254A4A93113FE55BEB61A867513E67F46092ABC9B86B96BC84779FC4D5C859C52E904879BE265E78639A0B074B70687513D72C1782C3CEB857ED96A5532F7FE0E68C2E5961AAA7C05EFD7560A81EBD3765B");

        positionAttribute.locate(programId);
        texCoordAttribute.locate(programId);

        topTexture.locate(programId);
        program.locate(programId);
        bottomTexture.locate(programId);
    }

    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    public void draw(int frameBufferId, int topTextureId, int bottomTextureId, float proportion, int[] viewport, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Logs and returns without drawing if init has not run or release was called.
        if (programId == 0) {
            Log.e(getClass().getSimpleName(), "glDraw called at invalid program");
            return;
        }
        GLES20.glUseProgram(programId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        // Clearing color and depth first means the output holds only this draw, not earlier
        // framebuffer content.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        positionAttribute.enable(vertexBuffer);
        texCoordAttribute.enable(textureBuffer);

        // The top texture goes to unit 0 and the bottom texture to unit 1; distinct units let both
        // samplers read different textures at once.
        topTexture.bindTexture(topTextureId, 0);
        bottomTexture.bindTexture(bottomTextureId, 1);
        program.setValue(proportion);

        // Four vertices drawn as a triangle strip make one quad, so both buffers must hold four
        // vertices in strip order.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        texCoordAttribute.disable();
        positionAttribute.disable();
    }
}
