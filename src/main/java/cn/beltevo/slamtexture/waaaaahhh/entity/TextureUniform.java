package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.opengl.GLES20;

/**
 * A sampler2D uniform. bindTexture binds a 2D texture to a texture unit and points the sampler at
 * that unit, so two samplers of one draw need two units.
 */
public class TextureUniform extends ShaderVariable {
    public TextureUniform(String name) {
        super(name);
    }

    @Override
    int getLocation(int programId) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public void bindTexture(int textureId, int unit) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(location, unit);
    }
}
