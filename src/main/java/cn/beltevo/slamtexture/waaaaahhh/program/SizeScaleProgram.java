/*
 * Wraps a GLES20 program that redraws one source texture into a framebuffer, driven by a float
 * size and a 2D scale, over quad geometry the caller supplies. init builds the program once and
 * resolves the attributes, the texture and the two value uniforms. draw binds these and issues a
 * four-vertex strip, and release deletes the program. A zero programId means unbuilt, and draw
 * then only logs an error.
 */
package cn.beltevo.slamtexture.waaaaahhh.program;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.Attribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.FloatUniform;
import cn.beltevo.slamtexture.waaaaahhh.entity.TextureUniform;
import cn.beltevo.slamtexture.waaaaahhh.entity.Vec2Uniform;

public class SizeScaleProgram {

    private int programId = 0;
    private Attribute positionAttribute = new Attribute("position");
    private Attribute textureCoordAttribute = new Attribute("inputTextureCoordinate");
    private TextureUniform inputImageTexture = new TextureUniform("inputImageTexture");

    /**
     * scale receives a two-element array through setVector2; size receives a single float through
     * setValue.
     */
    private Vec2Uniform scaleUniform = new Vec2Uniform("scale");
    private FloatUniform sizeUniform = new FloatUniform("size");

    /**
     * Builds only when programId is 0, so a second init without release keeps the existing
     * program.
     */
    public void init() {
        if (programId == 0) {
            String fragmentShader = "1A5612BEC7D334704F13E139C2A74DE0B72006251C276E416CEE84F222D572EAB292CD8A36FCC3654E7F127481B73E5F6F9B5891C4EE6EE532A5E7BFD0E2D5DFEBE3F9FD126A02D61B3C83458857D056D51E968CA91EE2C7449F6F060B1583A0F14D8F165373C1BD0A5A1FF6FF963B923157EFF96FA80D6C1D0C72D5B40C898B30D47C7B1F2142086DEB46A2CAF18E0C0FFC4550A5516D34F12AB92DDF8AD1C1918C2308D3399B965E7DDD8F638DCB58ECD1DB635205EE11CF7DE3C465D44045E864AF49CFA60B403AEE79B23335DB5A973D7FB6A8E474CC5228DFF49C7E4203EA4C91AF76C590D44F78DA0F354D227FBB2E50381CC9B4A21C2CD99AEE198258DEE17CD714834E636B0B6061BB337B118DA327E7F4F7555111399D50761E3A03956364264BC67A08AC1AB7186AC31CF7584333DE7EA34E3E06CE30F120E255F2E8A321610063B8204003B1D0DAFD721EB4E1483A39C43C7C183D0732D5BCC873A39A624CFA7E43390F1577A27D3F878F92364808C0FD1B3E97EDCEBC4E0150AF";
            String vertexShader = "1A5612BEC7D334704F13E139C2A74DE075AF569BF7EDBD2A939B0009658C9BB1657D20865F858486EA6D3F2CC0303707D66142BE12980FBD7ACC3C303C5465E893428336573B574AD73BB1BCE114071F622D44C36680AAD825E17332526C09EE7EA6C726595A49F1B51F29F52485838FF3FC82001F31424C5EB3BDDC994687249F8D3E26E3788D63E901D11C7319F0ACDA24A6FF1B347F3A2A4CAA485EF0152A833C028797F82E398B4E9DC26D9558DFF257398B4D14D040E1EBB59FA3D5D200FB49A2639609F60A69E3542ACFA440003F53C7F84B8DCC87E6B84F59D254F6B0D4D24DAA5F532EB5E472C27A2C5ABFD076F0DE1EDCFE96CAA19B7A353EF03DEF24F9FE8303CBD340D32175B80199607E";
            // The locate calls below need this id, so they must stay after it.
            programId = GlUtils.createProgram(vertexShader, fragmentShader);

            positionAttribute.locate(programId);
            textureCoordAttribute.locate(programId);
            inputImageTexture.locate(programId);
            scaleUniform.locate(programId);
            sizeUniform.locate(programId);
        }
    }

    /**
     * Deleting and zeroing lets init rebuild later; draw refuses to run until then.
     */
    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    /**
     * The parameter order differs from the other programs: size and scale come before viewport.
     * posCoords and texCoords need at least four vertices for the strip, and viewport needs x, y,
     * width, height.
     */
    public void draw(int frameBuffer, int originTexture, float size, float[] scale, int[] viewport,
                     FloatBuffer posCoords, FloatBuffer texCoords) {
        if (programId == 0) {
            Log.e(getClass().getSimpleName(), "glDraw called at invalid program");
            return;
        }

        // The program must be in use before the uniforms below are written, because GLES20 uniform
        // updates target the current program.
        GLES20.glUseProgram(programId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        // Clears colour and depth so nothing drawn earlier remains outside the quad.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        positionAttribute.enable(posCoords);
        textureCoordAttribute.enable(texCoords);
        // The single input texture is bound with index 0.
        inputImageTexture.bindTexture(originTexture, 0);
        sizeUniform.setValue(size);
        scaleUniform.setVector2(scale);

        // Four strip vertices give two triangles, enough for one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled in reverse order of enabling, so no attribute stays enabled after this call.
        textureCoordAttribute.disable();
        positionAttribute.disable();
    }
}
