/*
 * Draws a triangle list that samples two textures and a float alpha into a chosen framebuffer,
 * using one GL ES 2.0 program. create builds the program once and looks up its inputs by name,
 * draw sets all state and issues the draw, and destroy deletes the program. All three share
 * programHandle, where 0 means no program, so create must run with a current GL context before
 * draw.
 */
package cn.beltevo.slamtexture.waaaaahhh.program;

import android.opengl.GLES20;
import android.util.Log;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.Attribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.FloatUniform;
import cn.beltevo.slamtexture.waaaaahhh.entity.TextureUniform;

public class AlphaFilter  {
    private int programHandle = 0;
    private Attribute positionAttribute = new Attribute("position");
    private Attribute texCoordAttribute = new Attribute("inputTextureCoordinate");
    private TextureUniform bgTextureUniform = new TextureUniform("bgTexture");
    private TextureUniform sTextureUniform = new TextureUniform("sTexture");
    private FloatUniform alphaUniform = new FloatUniform("alpha");
    
    /**
     * Passed as the second source argument to GlUtils.createProgram in create.
     */
    private String shaderSource = "1A5612BEC7D334704F13E139C2A74DE08EA8D76E3485E59016ED8415ED9588C024CD685BAE89C6F2BF924F642C3895C0FE17D2A98FC4CAAACA296502309A432CA1025E6AABA7EE675A59D220868693E3D29D497507A6C840B6EB9F544B19CD6C1FBCF3053FC1E046669E6EFEFC1F1FB4BEFD842639022E206227877E2DF4956C55C8DF9389E77CC2D0BE6C71D587CA00DF5B79F64DF01119EAD5F25A9F74CCAFCFCD36B0AE347412014068BAAFCAD3AA40C8480455D689EE63F1BC47649D2FF0C906FED7800345F1C3DB874205D638656A0E4248C1BFB45695155139D8A98A72504B8E147242F1B285C7ED25C0639BAB3C1A3B92ECD197268217408DCD150CF1BB287E8199916A26869BCD58FBAEFCF428A8F283920E5CFF756B7DFBA4D37F1601EAD07D75300B4B47E42E2E262564CABCE23140F81E6954314B92EDBD0C47ADCD0F6D2ABF046086CC5920D64E1295A3F25AE17123E16FD2D66801AF56663B0C734D9759C9F1FA343780DA33F5D6CFF391DF67ED089FC0607138581988B4DC580448B8168724F2C9AB1B7289761BF17E245FB9566E7C4E3F17F58A7800E8DEA46B890E4C3FE30F20B4978B8F70CE534A61C2AEFFB7127F93A8F9D1E57A7147E4627E1E4B07FD8DF5E12ED0387BF94000262C4FE58214FEE65D230EDBF4C17E4F8099B44E0D7558E7392C964DF6676749C5F4624705CC4D0F75C0E75622AA18C0";

    public AlphaFilter() {
    }
    
    public void create() {
        // Calling create again keeps the existing program instead of building a second one.
        if (this.programHandle != 0) {
            return;
        }
        this.programHandle = GlUtils.createProgram("1A5612BEC7D334704F13E139C2A74DE0715753F5CEB629598BD20E632815CF5A0FFB28D996B61EE48DF4650E4A163A472A8227D9D2BCDB250BA350133B6013067A074ED15810F79B6FB0495C156C764391169E6ED165C01A9D876AD8BE9143ED596A4FAC6781EAF96AE57482F0DB0A1713FC58027B8625F0177BD8FB988B6A3AD1FE625A12109C86AC4C74237718958E9521C3484D8ABBA338508CB6513AF6A4691F1521C74CB2ED3FD847110648696C87A30CE8736A0E4B607868EA3FE6F94E0A43DED8656815A5A79937A97469E8A2AC79FE12CCF40E7194ABA71CEE7C131303B3926FA5B27EC479710A4E37D63EC0B2255C2958510233A4E7776A670E7C67FBD36547ABFCA16ABE0B580E57D3FDE3255E437FB3B2E905629D09EB022EBDD56D6549C36F3AF90F54BF6972C8DE94C328AA71B007FAA604110893A92CB06A97",
                this.shaderSource);
        positionAttribute.locate(this.programHandle);
        texCoordAttribute.locate(this.programHandle);
        bgTextureUniform.locate(this.programHandle);
        sTextureUniform.locate(this.programHandle);
        alphaUniform.locate(this.programHandle);
    }
    
    public void destroy() {
        if (this.programHandle == 0) {
            return;
        }
        int handle = this.programHandle;
        // Reset before deleting, so a repeated destroy returns early and a later draw logs an
        // error instead of using a deleted handle.
        this.programHandle = 0;
        GLES20.glDeleteProgram(handle);
    }
    
    public void draw(int outputFrame, int bgTexture, int sTexture, float alpha, int[] outputViewport, float[] positions, float[] coords, int count) {
        int handle = this.programHandle;
        if (handle == 0) {
            Log.e(this.getClass().getSimpleName(), "glDraw called at invalid program");
            return;
        }
        GLES20.glUseProgram(handle);
        // 36160 is GL_FRAMEBUFFER, and outputFrame 0 targets the default framebuffer; the binding
        // is left in place after draw returns.
        GLES20.glBindFramebuffer(36160, outputFrame);
        GLES20.glEnable(3042);
        // GL_ONE, GL_ONE_MINUS_SRC_ALPHA adds the shader output to what outputFrame already holds,
        // scaled by one minus its alpha; for example, source alpha 0.25 keeps 75% of the
        // destination.
        GLES20.glBlendFunc(1, 771);
        // outputViewport needs at least four entries: x, y, width, height.
        GLES20.glViewport(outputViewport[0], outputViewport[1], outputViewport[2], outputViewport[3]);
        positionAttribute.enable(GlUtils.toFloatBuffer(positions));
        texCoordAttribute.enable(GlUtils.toFloatBuffer(coords));
        // The background goes to texture unit 0 and sTexture to unit 1, matching the samplers
        // located in create.
        bgTextureUniform.bindTexture(bgTexture, 0);
        sTextureUniform.bindTexture(sTexture, 1);
        alphaUniform.setValue(alpha);
        // Mode 4 is GL_TRIANGLES, so count is a vertex count with three vertices per triangle, and
        // positions and coords must hold data for count vertices.
        GLES20.glDrawArrays(4, 0, count);
        GLES20.glDisable(3042);
        texCoordAttribute.disable();
        positionAttribute.disable();
    }
}
