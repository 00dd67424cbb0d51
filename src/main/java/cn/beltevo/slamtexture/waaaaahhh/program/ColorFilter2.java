/*
 * Wraps one GL program that is drawn as a four-vertex triangle strip into a chosen framebuffer,
 * with a vec4 uniform named color as its only per-draw input. init creates the program and points
 * the attribute and uniform wrappers at it, draw uses them, and destroy deletes it. programId
 * doubles as the state flag, with 0 meaning there is no program. Every call issues GLES20
 * commands, so each one needs a current GL context.
 */
package cn.beltevo.slamtexture.waaaaahhh.program;

import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.Attribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.Vec4Uniform;

public class ColorFilter2 {
    private int programId = 0;
    private Attribute positionAttribute = new Attribute("position");
    private Attribute texCoordAttribute = new Attribute("inputTextureCoordinate");
    private Vec4Uniform colorUniform = new Vec4Uniform("color");


    /**
     * Does nothing if a program already exists, so repeated calls are harmless. The wrappers are
     * located only after createProgram returns, because they need the new program id.
     */
    public void init() {
        if (programId == 0) {
            programId = GlUtils.createProgram(
                    "2176ACB639A24C3AA2169B34D2E1649CEB8EEB400605268D02086BED5CB514FF1DF1DD921508985B1E2D77812DE377BAD3AEA3B5F1A73B01F8A8422480D85AEFE11A2F4D6A308310840909BD663AC5021B6828CE80B1776EB89965E88BC3BB9BA07F866FF368BFD5672F6DF658EFF0F93249558326A383A8CB7E11297B3FD33954253A52150F4148BC3F93E4B37CA5103799E27A7CB080079B5DEC612849F0D3C75426D96F19BEA40977A0CEBD4E0776D9E0792FCFE3A2F030F7870FB32608514377C57103E5096639E7565656D1B0C6870E34806686DDC187D982CAACF2C9A9DE0F62A8872CC98C702CFEA01310DE01D1CF76F324187C12E6E94E71E76BB24F7D01447F1F70BD93D9A0B72E5D9EE8E7",
                    "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA8969887175C92CFA4F74E7FF87C3071F73F7B8BB20CBEA5C32BCA458622F60BC593172F3EE6D2A547576A4AE946C846A3D75C447B89FD1D27B7D93A653B7B94AA4336B131245FA9CD83299F830EDE0E8ABB351881672400BAB60AE5164BB4439C8113D30BF613EC696CE1E2C493E2E1CEA06D5425E");

            colorUniform.locate(programId);
            positionAttribute.locate(programId);
            texCoordAttribute.locate(programId);
        }
    }

    public void destroy() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }


    /**
     * canvasViewport is read as x, y, width and height and must hold at least four entries; color
     * goes straight to the color uniform. Without a prior init the call only logs an error and
     * draws nothing.
     */
    public void draw(
            int fbId,
            int[] canvasViewport,
            float[] color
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
        // Clears color and depth in whichever framebuffer was just bound; an fbId of 0 targets the
        // default framebuffer.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glClearColor(0, 0, 0, 0);


        // bind attrs
        positionAttribute.enable(GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS));
        texCoordAttribute.enable(GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));

        colorUniform.setVector4(color);
        // draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // unbind attrs
        texCoordAttribute.disable();
        positionAttribute.disable();
    }

}
