/*
 * Wraps a GLES20 program that combines a background texture and a path texture into a framebuffer,
 * drawing a quad whose position and texture coordinates the caller supplies. init builds the
 * program once and resolves two attribute and two texture wrappers. draw binds the inputs and
 * issues one four-vertex strip, and release deletes the program. A programId of 0 marks the
 * unbuilt state, in which draw logs an error and returns.
 */
package cn.beltevo.slamtexture.waaaaahhh.program;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.Attribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.TextureUniform;

public class PathBlendProgram {

    private int programId = 0;

    private Attribute positionAttribute = new Attribute("position");
    private Attribute textureCoordAttribute = new Attribute("inputTextureCoordinate");
    private TextureUniform pathTexture = new TextureUniform("pathTexture");
    private TextureUniform bgTexture = new TextureUniform("bgTexture");


    /**
     * Does nothing while a program exists. The fragment string is declared before the vertex one,
     * yet createProgram still receives the vertex source first.
     */
    public void init() {
        if (programId == 0) {
            String fragmentShader = "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA89698871750B39E11FE2D733383462FF819586170BDEC37D63BE57F7DDF4ACAA966ED43C27AB09994DDE2850563F4E506921D4771862B1131CA3F9627A3026AF9EF6A57932650B4EF732242CED21B49EA537598E2497182DFC17D004DEB8ADC89740E6A14AB7732BC5CF02F96CF2426733DCEA202CE3FB8223461C64DC54C58EB90AE1970F6E2CDA4D4008919409244A237A7369A380A811B073C6431B1A603686B6D27E5263E7F52CE47DB07A76A6F4483260852B82E75AAEF1A22E9D8BA1E969216B169B6DED3C8DF12A919B320749F8D82F68AD23CD29A156CB7360B61922C420A69B14EA3391519943D715E53E7CD5A1999AF5F9F27E245F00D5E0818DE73CB6D837A7024BCC5D681991796E13FED8A40281950C160C6EE228D28797346CD87455D5275ADF6B4F38E9F95232820D1463EAD937DFCF46893591965E825280D607368BD4D8B915B92B0A81EE2956A5B6C484ADE4";
            String vertexShader = "2176ACB639A24C3AA2169B34D2E1649CEB8EEB400605268D02086BED5CB514FF387E16BBC73B3276B879822EC60EFA9EC348AB15A579738E43D85FEB6A87E2F47D667D029CC205AE641DF333991848141AD3AFC048FE1E8DAF7E0B8A795A8DAA9ED435C312A81211AA29C60C64B578F2F0A3B7CCA9C938DE9AF326E07ABB05DAB8C68A359BD10A8DBA8BAAA23180438DA3D8323283BE860A21582D169FB45C4F08FA8A37CD39A36B638D9353E365D03FDEE861235D5D4738144C0BD4929D14969C8528508B5A8791D238F9E5DBA0DD3DEE281C34F8D450AAD2471F5DFD07EF42C95EC72933BA2E79E8720819007B8CA748C989502DB2FB398D5C72572E40D1FD";
            programId = GlUtils.createProgram(vertexShader, fragmentShader);

            // Resolution needs the id from createProgram, so these calls must follow it.
            positionAttribute.locate(programId);
            textureCoordAttribute.locate(programId);
            pathTexture.locate(programId);
            bgTexture.locate(programId);
        }
    }

    /**
     * Resetting to 0 disables draw until the next init; repeated calls are harmless.
     */
    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    /**
     * positionCoords and texCoords must each describe at least four vertices, because the strip
     * draws four. viewport needs x, y, width, height in its first four entries.
     */
    public void draw(int framebuffer, int bgTextureId, int pathTextureId, int[] viewport, FloatBuffer positionCoords, FloatBuffer texCoords) {
        if (programId == 0) {
            Log.e(getClass().getSimpleName(), "glDraw called at invalid program");
            return;
        }

        GLES20.glUseProgram(programId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);

        // Clears the whole target first, so only this blend remains in it.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        positionAttribute.enable(positionCoords);
        textureCoordAttribute.enable(texCoords);
        // The background takes index 0 and the path takes index 1; swapping bgTextureId and
        // pathTextureId at a call site swaps which uniform reads which texture.
        bgTexture.bindTexture(bgTextureId, 0);
        pathTexture.bindTexture(pathTextureId, 1);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attributes are disabled after the draw so they stay off for whatever draws next.
        textureCoordAttribute.disable();
        positionAttribute.disable();
    }
}
