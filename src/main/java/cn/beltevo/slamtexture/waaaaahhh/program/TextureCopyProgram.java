/*
 * Blends a source texture over a base texture through a mask texture into a framebuffer region.
 * init compiles the program once and looks up its attribute and uniform locations, draw binds the
 * three textures and two vertex buffers and draws one quad, and release deletes the program. init
 * must run before draw; without it, or after release, draw only logs an error. programId is the
 * state all three share, with 0 meaning no program.
 */
package cn.beltevo.slamtexture.waaaaahhh.program;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.Attribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.TextureUniform;

/**
 * Copies a source texture over a base texture through a mask: out = mix(base, source, mask.r).
 * Masks are painted white on black, so red carries the coverage.
 */
public class TextureCopyProgram {
    /**
     * Positions go straight to gl_Position, so vertexBuffer must already hold clip-space
     * coordinates; only the xy of each texture coordinate is used.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";
    /**
     * The mask's red channel, clamped to 0..1, is the mix weight; for example base 0.8, source 0.0
     * and mask 0.25 give 0.8 + (0.0 - 0.8) * 0.25 = 0.6.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D sourceTexture;\n" +
            "uniform sampler2D baseTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "void main() {\n" +
            "    vec4 source = texture2D(sourceTexture, textureCoordinate);\n" +
            "    vec4 base = texture2D(baseTexture, textureCoordinate);\n" +
            "    float mask = clamp(texture2D(maskTexture, textureCoordinate).r, 0.0, 1.0);\n" +
            "    gl_FragColor = mix(base, source, mask);\n" +
            "}\n";

    /**
     * 0 means no program exists; draw checks it before touching GL state.
     */
    private int programId = 0;
    private Attribute positionAttribute = new Attribute("position");
    private Attribute texCoordAttribute = new Attribute("inputTextureCoordinate");
    /**
     * draw binds these to texture units 0, 1 and 2.
     */
    private TextureUniform sourceTexture = new TextureUniform("sourceTexture");
    private TextureUniform baseTexture = new TextureUniform("baseTexture");
    private TextureUniform maskTexture = new TextureUniform("maskTexture");

    public void init() {
        // A repeat call keeps the existing program and the locations already found.
        if (programId != 0) return;
        programId = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttribute.locate(programId);
        texCoordAttribute.locate(programId);
        sourceTexture.locate(programId);
        baseTexture.locate(programId);
        maskTexture.locate(programId);
    }

    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            // Resetting to 0 makes a later draw return early and lets init build the program
            // again.
            programId = 0;
        }
    }

    /**
     * Overwrites the viewport of frameBufferId; the buffers hold four vertices in triangle-strip
     * order. Source, base and mask go to units 0, 1 and 2.
     */
    public void draw(int frameBufferId, int sourceTextureId, int baseTextureId, int maskTextureId, int[] viewport,
                     FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        // Reached when init has not run or release came after it.
        if (programId == 0) {
            Log.e(getClass().getSimpleName(), "glDraw called at invalid program");
            return;
        }
        GLES20.glUseProgram(programId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        // viewport holds x, y, width and height in that order.
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        // Blending off makes the shader's output replace the framebuffer's pixels; the mix in the
        // shader already accounts for the base.
        GLES20.glDisable(GLES20.GL_BLEND);
        positionAttribute.enable(vertexBuffer);
        texCoordAttribute.enable(texCoordBuffer);
        sourceTexture.bindTexture(sourceTextureId, 0);
        baseTexture.bindTexture(baseTextureId, 1);
        maskTexture.bindTexture(maskTextureId, 2);
        // Four strip vertices form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The arrays are disabled so they do not stay enabled for the next program's draw.
        texCoordAttribute.disable();
        positionAttribute.disable();
    }
}
