/*
 * Builds a shader program once and records its position, texture coordinate, opacity and scale
 * locations. It draws a four-vertex triangle strip into a given framebuffer with max blending.
 * init must precede draw, and release deletes the program and resets the id to 0 so init can
 * rebuild it. The target is not cleared, so each draw combines with what the framebuffer already
 * holds.
 */
package cn.beltevo.slamtexture.waaaaahhh.program;

import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.Attribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.FloatUniform;

public class BlendProgram {
    private int programId = 0;

    private Attribute positionAttribute = new Attribute("position");
    private Attribute texCoordAttribute = new Attribute("inputTextureCoordinate");

    private FloatUniform opacityUniform = new FloatUniform("opacity");
    private FloatUniform scaleUniform = new FloatUniform("scale");


    public void init() {
        // A programId of 0 marks the program as not built, which makes repeated init calls no-ops.
        if (programId != 0) return;

        programId = GlUtils.createProgram("2176ACB639A24C3AA2169B34D2E1649CEB8EEB400605268D02086BED5CB514FF387E16BBC73B3276B879822EC60EFA9EC348AB15A579738E43D85FEB6A87E2F42ACABB243087DE0BD6A14CB83157D6409C27E24B2A64C092FFD3B3218DC6133A86B83566DEBBB5711E9CB840E7A8EF72BE7337C670C13147FE4DC4003693FB1D45C228376ED48983083AE8AF5D3F53118957F5445AF376D38C51F501593AEE7E0B461BF1993761010CF91B99510138D071AC622A77BA7F93134A418B687AE6D2F6B7FFE57C2A61D063F490638B2577A5BEB96047D39B35B1AD99C47026A8A4F4859C77C27DB03C2C414F51B30A6CD3A4AFDE1DEFA7B31CF31E20B0308489C3E22A45A24D4B5EC70602C8378FD512D61E",
                "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA8969887175C92CFA4F74E7FF87C3071F73F7B8BB20CBEA5C32BCA458622F60BC593172F3EE6D7FF72129550BE5311B64D6AABAF50F86B26815129C2E9C4DB2AF2391EC7D6892D26F29A1F2D7A7DE68BE7F851671C18A3584836F46CEFDACD49A644CDCA24687CCEBD9A1432FF886BCE61C61BE0AFFDA4CB997CA59DA17A0A3A22C857729C69E0B8DCA651530E816E2469B890B967A4E473A49EAB9ED6269FD1452824380B220BEB56E4CCB7955E526472615D8FB0DED3F3F48A0783DA83BC93AED485459FF74688B3DFE2E9372F875807FB7B2F1C201C881D4ECBA92490CF71BF86ED2A2A59EB568ECE43D54539EB383214BE6CF48B04EBC86ECFE3338B5ACE58A10B3CB8E0C1B4F336CDF4C195B068620B41D030B905DAEC5993A68492622AC32E9B15CC89451F8D2446153E3F9511C24577CB28CDAB88119945220D01217431BCB4E78F57CE93F9465604473103BD9984A0D3233180819BE66B34716306872A8AE75F86A559766E6B96A9F82566832029FC7182CEF50D3EE361934E04C12D0C753B7DC9FDAC0894F7507EA379393F3930D821156FF8F74F2D666F0004FD590065E04D9E1A89ECAB196CFB7EBDD1ACAC8496CFCDBD4C5AAA22329B0F6A44564A803429AFD0B910C1863B6DBF3B679A85CE846225D09A25DF977D39A73C7E0E5F993CB817FF2816886D79516AE2C4D0EA3DB8E7BFF52FD7E3006A4D297EFF86D4FE78F8D10E30D9AE22AE766231F961DB331E121F128588758107F567221AF9EEFCD91053EF19BAF224CC4CE7DDBA3795C62818EC836EDB0AF3D026F48A1702EEDF7B74B31");

        positionAttribute.locate(programId);
        texCoordAttribute.locate(programId);

        opacityUniform.locate(programId);
        scaleUniform.locate(programId);
    }

    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    public void draw(int frameBufferId, int[] viewport, float scale, float[] vertexCoords, float opacity) {
        // Without init, draw logs and returns rather than issuing GL calls against program 0.
        if (programId == 0) {
            Log.e(getClass().getSimpleName(), "glDraw called at invalid program");
            return;
        }

        GLES20.glUseProgram(programId);

        // Under max blending each channel becomes the larger of the stored and incoming value. For
        // example, stored 0.6 and incoming 0.4 leaves 0.6, so overlapping draws never darken the
        // target.
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_MAX blend equation
        GLES20.glBlendEquation(32776);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        // The viewport array is read as x, y, width, height.
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);

        positionAttribute.enable(GlUtils.toFloatBuffer(vertexCoords));
        // Texture coordinates are fixed; only the vertex positions vary per call.
        texCoordAttribute.enable(GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));

        scaleUniform.setValue(scale);
        opacityUniform.setValue(opacity);

        // Four vertices drawn as a strip form one quad, so vertexCoords must describe four
        // vertices in strip order.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Restoring the add equation and disabling blending keeps this state from carrying into
        // later draws by other programs.
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        GLES20.glDisable(GLES20.GL_BLEND);

        texCoordAttribute.disable();
        positionAttribute.disable();
    }
}
