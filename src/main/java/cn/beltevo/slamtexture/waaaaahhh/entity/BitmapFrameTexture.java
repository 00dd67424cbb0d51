/*
 * Uploads a bitmap as a GL texture and, unless marked saved, copies it once through a
 * TextureProgram draw into its own FrameTexture, then frees the uploaded copy. The factory stores
 * the bitmap, padded by transPxl when forInit is true, along with its size. glInit must run before
 * getTextureId, which returns the frame texture's id for unsaved instances and the uploaded
 * texture's id for saved ones.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.program.TextureProgram;

public class BitmapFrameTexture extends BitmapTexture {
    private TextureProgram mBaseTextureProgram;
    private FrameTexture mFrameTexture;
    private boolean isSaved = false;

    /**
     * Defaults isSaved to false, so the result renders into its own frame texture on glInit.
     */
    public static BitmapFrameTexture newInstance(Bitmap tempBmp, TextureProgram baseTextureProgram, boolean forInit) {
        return newInstance(tempBmp, baseTextureProgram, forInit, false);
    }
    public static BitmapFrameTexture newInstance(Bitmap tempBmp, TextureProgram baseTextureProgram, boolean forInit, boolean isSaved) {
        if (null == tempBmp) {
            throw new RuntimeException("invalid bmp in BitmapTexture");
        }
        BitmapFrameTexture texture = new BitmapFrameTexture();
        texture.mTempBmp = (forInit ? transPxl(tempBmp) : tempBmp);
        texture.isSaved = isSaved;
        texture.mBaseTextureProgram = baseTextureProgram;
        texture.mWidth = texture.mTempBmp.getWidth();
        texture.mHeight = texture.mTempBmp.getHeight();
        return texture;
    }

    @Override
    public void glInit(){
        super.glInit();
        // The draw uses flipped texture coordinates. Afterwards the uploaded texture is deleted,
        // and -1 marks it as gone, so a later call keeps the frame texture it made.
        if(!isSaved && mTextureId != -1) {
            // Size comes from the stored bitmap, so with forInit true a 100x50 source gives a
            // 102x52 frame texture.
            this.mFrameTexture = FrameTexture.newInstance(Math.round(mWidth), Math.round(mHeight));
            this.mFrameTexture.glInit();
            FloatBuffer vertexBuffer = GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS);
            FloatBuffer texCoordBuffer = GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS_FLIPPED);
            mBaseTextureProgram.draw(mFrameTexture.getFrameBufferId(), mTextureId, mFrameTexture.getViewPort(), vertexBuffer, texCoordBuffer);
            GlUtils.deleteTextures(new int[]{mTextureId});
            this.mTextureId = -1;
        }
    }

    @Override
    public void glRelease(){
        super.glRelease();
        if(mFrameTexture != null) {
            mFrameTexture.glRelease();
        }
    }

    @Override
    public int getTextureId(){
        // For unsaved instances mFrameTexture is only assigned inside glInit, so glInit must have
        // run first.
        return this.isSaved ? super.getTextureId() : mFrameTexture.getTextureId();
    }
}
