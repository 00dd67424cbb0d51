/*
 * Looks up a uniform by name and uploads one two-float vector to it; the upload applies to the
 * program currently in use.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.opengl.GLES20;

import cn.beltevo.slamtexture.frames.GlUtils;

public class Vec2Uniform extends ShaderVariable {
    public Vec2Uniform(String name) {
        super(name);
    }

    @Override
    int getLocation(int programId) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public void setVector2(float... values) {
        GLES20.glUniform2fv(location, 1, GlUtils.toFloatBuffer(values));
    }
}
