package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * A vertex attribute fed with two floats per vertex from a buffer.
 */
public class Attribute extends ShaderVariable {
    public Attribute(String name) {
        super(name);
    }

    @Override
    int getLocation(int programId) {
        return GLES20.glGetAttribLocation(programId, name);
    }

    /**
     * Reads from the start of the buffer; the array stays enabled until disable.
     */
    public void enable(FloatBuffer buffer) {
        if (location < 0) return;
        ((Buffer) buffer).position(0);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
    }

    public void disable() {
        if (location < 0) return;
        GLES20.glDisableVertexAttribArray(location);
    }
}
