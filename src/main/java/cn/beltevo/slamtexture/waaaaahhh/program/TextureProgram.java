package cn.beltevo.slamtexture.waaaaahhh.program;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.Attribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.FloatUniform;
import cn.beltevo.slamtexture.waaaaahhh.entity.TextureUniform;

/**
 * Draws one texture into a framebuffer: as a copy (draw), blended over what is there with an
 * opacity (drawQuad), or through a triangle mesh (drawMesh). A programHandle of 0 means no
 * program exists.
 */
public class TextureProgram {
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float alpha;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * alpha;\n" +
            "}\n";

    private int programHandle = 0;
    private Attribute positionAttribute = new Attribute("position");
    private Attribute texCoordAttribute = new Attribute("inputTextureCoordinate");
    private TextureUniform inputImageTexture = new TextureUniform("inputImageTexture");
    private FloatUniform alphaUniform = new FloatUniform("alpha");

    public void create() {
        if (programHandle != 0) {
            return;
        }
        programHandle = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttribute.locate(programHandle);
        texCoordAttribute.locate(programHandle);
        inputImageTexture.locate(programHandle);
        alphaUniform.locate(programHandle);
    }

    public void destroy() {
        if (programHandle == 0) {
            return;
        }
        int handle = programHandle;
        programHandle = 0;
        GLES20.glDeleteProgram(handle);
    }

    /**
     * Replaces the viewport's pixels with the texture; the buffers hold four vertices in
     * triangle-strip order.
     */
    public void draw(int frameBufferId, int textureId, int[] viewport, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        render(frameBufferId, textureId, 1.0f, false, viewport, vertexBuffer, texCoordBuffer, GLES20.GL_TRIANGLE_STRIP, 4);
    }

    /**
     * Blends the texture, scaled by alpha, over what the framebuffer holds.
     */
    public void drawQuad(int frameBufferId, int textureId, float alpha, int[] viewport, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        render(frameBufferId, textureId, alpha, true, viewport, vertexBuffer, texCoordBuffer, GLES20.GL_TRIANGLE_STRIP, 4);
    }

    /**
     * Draws count vertices as separate triangles; pixels outside the mesh are left as they are.
     */
    public void drawMesh(int frameBufferId, int textureId, int[] viewport, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, int count) {
        render(frameBufferId, textureId, 1.0f, false, viewport, vertexBuffer, texCoordBuffer, GLES20.GL_TRIANGLES, count);
    }

    private void render(int frameBufferId, int textureId, float alpha, boolean blend, int[] viewport,
                        FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, int mode, int count) {
        if (programHandle == 0) {
            Log.e(getClass().getSimpleName(), "glDraw called at invalid program");
            return;
        }
        GLES20.glUseProgram(programHandle);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        if (blend) {
            // Textures hold premultiplied colour, so this is the usual "over" operation.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        positionAttribute.enable(vertexBuffer);
        texCoordAttribute.enable(texCoordBuffer);
        inputImageTexture.bindTexture(textureId, 0);
        alphaUniform.setValue(alpha);
        GLES20.glDrawArrays(mode, 0, count);
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        texCoordAttribute.disable();
        positionAttribute.disable();
    }
}
