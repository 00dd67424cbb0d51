package cn.beltevo.slamtexture.waaaaahhh.entity;

/**
 * A GL texture with its size. An id of -1 means no GL texture exists: glInit makes it and
 * glRelease frees it, both on the thread that holds the GL context.
 */
public abstract class Texture {
    protected int mTextureId = -1;
    protected float mWidth;
    protected float mHeight;

    public int getTextureId() {
        return mTextureId;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public abstract void glInit();

    public abstract void glRelease();
}
