/*
 * Owns an offscreen texture and a framebuffer attached to it, sized at construction and used as a
 * render target. glInit creates both GL objects and glRelease deletes them.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import cn.beltevo.slamtexture.frames.GlUtils;

public class FrameTexture extends Texture {

    private int mFrameBufferId = -1;

    private int[] mViewPort;

    public static FrameTexture newInstance(float width, float height) {
        if(width <= 0 || height <= 0) throw new RuntimeException("invalid size in frametexture");
        FrameTexture texture = new FrameTexture();
        texture.mWidth = width;
        texture.mHeight = height;
        // Entries are x, y, width, height with sizes rounded: 101.6 by 50.4 gives {0, 0, 102, 50}.
        texture.mViewPort = new int[]{0, 0, Math.round(texture.getWidth()), Math.round(texture.getHeight())};
        return texture;
    }

    public int[] getViewPort() {
        return mViewPort;
    }


    @Override
    public void glInit() {
        // Releasing first means a repeated glInit replaces the old texture and framebuffer instead
        // of leaking them.
        glRelease();
        this.mTextureId = GlUtils.createTexture(Math.round(mWidth), Math.round(mHeight));
        this.mFrameBufferId = GlUtils.createFramebuffers(new int[]{this.mTextureId})[0];
    }

    @Override
    public void glRelease() {
        this.mFrameBufferId = GlUtils.deleteFramebuffers(this.mFrameBufferId);
        this.mTextureId = GlUtils.deleteTextures(new int[]{this.mTextureId});
    }

    public int getFrameBufferId() {
        return mFrameBufferId;
    }

    @Override
    public int getTextureId() {
        return mTextureId;
    }

}
