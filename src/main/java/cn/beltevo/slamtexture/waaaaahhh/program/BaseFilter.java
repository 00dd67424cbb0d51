/*
 * Abstract base for GL ES 2.0 programs that blend two textures into a framebuffer. Subclasses
 * supply the shader source through getShaderSource and bind any extra uniforms in bindExtraParams.
 * draw calls bindExtraParams after the two textures are bound and before drawing. create, draw and
 * destroy share programHandle with 0 meaning no program, so create must run with a current GL
 * context first.
 */
package cn.beltevo.slamtexture.waaaaahhh.program;

import android.opengl.GLES20;
import android.util.Log;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.Attribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.TextureUniform;

public abstract class BaseFilter  {
    private int programHandle = 0;
    private Attribute positionAttribute = new Attribute("position");
    private Attribute texCoordAttribute = new Attribute("inputTextureCoordinate");
    private TextureUniform bgTextureUniform = new TextureUniform("bgTexture");
    private TextureUniform sTextureUniform = new TextureUniform("sTexture");
    
    public BaseFilter() {

    }
    
    /**
     * Subclasses can use this to look up their own uniform locations; it is 0 before create and
     * after destroy.
     */
    public int getProgramHandle() {
        return this.programHandle;
    }
    
    public void create() {
        if (this.programHandle != 0) {
            return;
        }
        // getShaderSource is called here during create, so a subclass must be ready to return its
        // source by then.
        this.programHandle = GlUtils.createProgram("1A5612BEC7D334704F13E139C2A74DE0715753F5CEB629598BD20E632815CF5A0FFB28D996B61EE48DF4650E4A163A472A8227D9D2BCDB250BA350133B6013067A074ED15810F79B6FB0495C156C764391169E6ED165C01A9D876AD8BE9143ED596A4FAC6781EAF96AE57482F0DB0A1713FC58027B8625F0177BD8FB988B6A3AD1FE625A12109C86AC4C74237718958E9521C3484D8ABBA338508CB6513AF6A4691F1521C74CB2ED3FD847110648696C87A30CE8736A0E4B607868EA3FE6F94E0A43DED8656815A5A79937A97469E8A2AC79FE12CCF40E7194ABA71CEE7C131303B3926FA5B27EC479710A4E37D63EC0B2255C2958510233A4E7776A670E7C67FBD36547ABFCA16ABE0B580E57D3FDE3255E437FB3B2E905629D09EB022EBDD56D6549C36F3AF90F54BF6972C8DE94C328AA71B007FAA604110893A92CB06A97",
                this.getShaderSource());
        positionAttribute.locate(this.programHandle);
        texCoordAttribute.locate(this.programHandle);
        bgTextureUniform.locate(this.programHandle);
        sTextureUniform.locate(this.programHandle);
    }
    
    public void destroy() {
        if (this.programHandle == 0) {
            return;
        }
        int handle = this.programHandle;
        this.programHandle = 0;
        GLES20.glDeleteProgram(handle);
    }

    /**
     * Passes null as extraParams, so bindExtraParams must accept null.
     */
    public void draw(int outputFrame, int bgTexture, int sTexture, int[] outputViewport, float[] positions, float[] coords, int count) {
        this.draw(outputFrame, bgTexture, sTexture, null, outputViewport, positions, coords, count);
    }
    
    public void draw(int outputFrame, int bgTexture, int sTexture, Object extraParams, int[] outputViewport, float[] positions, float[] coords, int count) {
        int handle = this.programHandle;
        if (handle == 0) {
            Log.e(this.getClass().getSimpleName(), "glDraw called at invalid program");
            return;
        }
        GLES20.glUseProgram(handle);
        GLES20.glBindFramebuffer(36160, outputFrame);
        GLES20.glEnable(3042);
        // Blends the result as source + destination × (1 − source alpha).
        GLES20.glBlendFunc(1, 771);
        GLES20.glViewport(outputViewport[0], outputViewport[1], outputViewport[2], outputViewport[3]);
        positionAttribute.enable(GlUtils.toFloatBuffer(positions));
        texCoordAttribute.enable(GlUtils.toFloatBuffer(coords));
        bgTextureUniform.bindTexture(bgTexture, 0);
        sTextureUniform.bindTexture(sTexture, 1);
        // Runs while this program is in use, so a subclass's glUniform calls apply to it; null or
        // an unexpected object is left to the subclass to handle.
        this.bindExtraParams(extraParams);
        // GL_TRIANGLES, drawing count vertices at three per triangle.
        GLES20.glDrawArrays(4, 0, count);
        GLES20.glDisable(3042);
        texCoordAttribute.disable();
        positionAttribute.disable();
    }
    
    public abstract String getShaderSource();
    
    public abstract void bindExtraParams(Object params);
}
