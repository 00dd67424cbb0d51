/*
 * Holds a bitmap until glInit uploads it through GlUtils.loadTexture, after which the texture id
 * replaces the bitmap reference. needInit reports a bitmap still waiting for upload. glRelease
 * deletes the texture and drops any pending bitmap.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.beltevo.slamtexture.frames.GlUtils;

public class BitmapTexture extends Texture {
    // Copies the bitmap into a new one with a 1px transparent border.
    public static Bitmap transPxl(Bitmap tmpBitmap) {
        // A 100x50 source yields 102x52, with the source drawn at (1,1) over the transparent fill.
        Bitmap bitmap = Bitmap.createBitmap(tmpBitmap.getWidth() + 2, tmpBitmap.getHeight() + 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0x00FFFFFF);
        Paint paint = new Paint();
        canvas.drawBitmap(tmpBitmap, 1, 1, paint);
        return bitmap;
    }

    protected Bitmap mTempBmp;

    protected BitmapTexture(){}

    public static BitmapTexture newInstance(Bitmap tempBmp) {
        if (null == tempBmp) {
            throw new RuntimeException("invalid bmp in BitmapTexture");
        }
        BitmapTexture texture = new BitmapTexture();
        texture.mTempBmp = transPxl(tempBmp);
        texture.mWidth = texture.mTempBmp.getWidth();
        texture.mHeight = texture.mTempBmp.getHeight();
        return texture;
    }

    public boolean needInit() {
        return mTempBmp != null && mTextureId == -1;
    }

    @Override
    public void glInit() {
        if (mTempBmp == null || mTextureId != -1) return;
        Bitmap tmpBmp = mTempBmp;
        // Dropping the reference before upload means each bitmap is uploaded at most once; a
        // second call returns early at the check above.
        this.mTempBmp = null;
        this.mTextureId = GlUtils.loadTexture(tmpBmp);
    }

    @Override
    public void glRelease() {
        GlUtils.deleteTextures(new int[]{mTextureId});
        // Because the bitmap is dropped too, needInit is false afterwards and glInit does nothing
        // until a new bitmap is stored.
        mTempBmp = null;
        mTextureId = -1;
    }
    
    public String print(){
        return (mTempBmp == null ? "null" : mTempBmp.toString()) + "@@@textureId " +mTextureId;
    }
}
