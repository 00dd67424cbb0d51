package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.opengl.GLES20;

/**
 * A float uniform; set it after glUseProgram of its program.
 */
public class FloatUniform extends ShaderVariable {
    public FloatUniform(String name) {
        super(name);
    }

    @Override
    int getLocation(int programId) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public void setValue(float value) {
        GLES20.glUniform1f(location, value);
    }
}
