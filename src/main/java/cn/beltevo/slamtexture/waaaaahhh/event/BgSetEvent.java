/*
 * Fills a frame's input texture with a background bitmap chosen by id, drawn as a full-screen
 * quad. Only the id survives parceling and copying, so the render must be set before glDuel runs.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

public class BgSetEvent implements Parcelable, GlQueneEvent{

    @Override
    public HistoryBase getRedoUndoAnnouncer() {
        return null;
    }

    private int mBmpId;
    private transient FreedomRender mFreedomRender;
    private transient BitmapFrameTexture mBitmapFrameTexture;

    @Override
    public void restore() {

    }

    public int getBmpId(){
        return mBmpId;
    }

    /**
     * The only constructor that sets the render up front.
     */
    public BgSetEvent(int bmpId, FreedomRender freedomRender) {
        mBmpId = bmpId;
        mFreedomRender = freedomRender;
    }

    public BgSetEvent(int bmpId) {
        mBmpId = bmpId;
    }

    protected BgSetEvent(Parcel in) {
        this.mBmpId = in.readInt();
    }

    @Override
    public void setFreedomRender(FreedomRender freedomRender) {
        mFreedomRender = freedomRender;
    }

    @Override
    public FreedomRender getFreedomRender() {
        return mFreedomRender;
    }

    /**
     * Builds the texture from the background provider's bitmap for mBmpId and initializes it if
     * needed. It then draws it into the buffer's input framebuffer at that texture's viewport,
     * releases it, and clears the field, so every call loads and uploads the bitmap again.
     */
    @Override
    public void glDuel(final FrameTextureBuffer frameTextureBuffer) {
        if (mBitmapFrameTexture == null) {
            mBitmapFrameTexture = BitmapFrameTexture.newInstance(mFreedomRender.getBgProvider().getBitmap(mBmpId),
                    mFreedomRender.getTextureProgram(),
                    false);
        }
        if (mBitmapFrameTexture.needInit()) {
            mBitmapFrameTexture.glInit();
        }
        mFreedomRender.getTextureProgram().draw(
                frameTextureBuffer.getInputTexture().getFrameBufferId(),
                mBitmapFrameTexture.getTextureId(),
                frameTextureBuffer.getInputTexture().getViewPort(),
                GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS)
        );
        //recycle
        mBitmapFrameTexture.glRelease();
        mBitmapFrameTexture = null;
    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy keeps only the bitmap id, so setFreedomRender must be called on it before
        // glDuel, which calls into mFreedomRender.
        return new BgSetEvent(mBmpId);
    }

    public static final Creator<BgSetEvent> CREATOR = new Creator<BgSetEvent>() {
        @Override
        public BgSetEvent createFromParcel(Parcel source) {
            return new BgSetEvent(source);
        }

        @Override
        public BgSetEvent[] newArray(int size) {
            return new BgSetEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only mBmpId is written, matching the single readInt in the Parcel constructor.
        dest.writeInt(this.mBmpId);
    }
}
