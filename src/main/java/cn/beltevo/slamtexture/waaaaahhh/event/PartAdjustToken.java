/*
 * Applies a tone adjustment described by a float parameter array. glDuel draws the buffer with the
 * texture program. The render's ToneFilter then reads the buffer's output texture with
 * mCurrentParams and the buffer's size and draws into the input texture's framebuffer. Only the
 * array is parceled, so a token rebuilt from a Parcel needs setFreedomRender before it is drawn.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

public class PartAdjustToken implements Parcelable, GlQueneEvent {
    private final float[] mCurrentParams;

    private FreedomRender mFreedomRender;

    public PartAdjustToken(FreedomRender freedomRender,float[] currentParams){

        // Keeps the caller's array itself, so later writes to that array change what glDuel draws.
        mCurrentParams = currentParams;
        mFreedomRender = freedomRender;
    }

    /**
     * Returns the live array, not a copy.
     */
    public float[] getCurrentParams(){
        return mCurrentParams;
    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy shares both the same parameter array and the same render with this token.
        return new PartAdjustToken(mFreedomRender,mCurrentParams);
    }

    @Override
    public FreedomRender getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public void setFreedomRender(FreedomRender freedomRender) {
        mFreedomRender = freedomRender;
    }

    @Override
    public void glDuel(FrameTextureBuffer buffer) {
        buffer.draw(getFreedomRender().getTextureProgram());
        getFreedomRender().getToneFilter().draw(buffer.getInputTexture().getFrameBufferId(),buffer.getOutputTexture().getTextureId()
        ,mCurrentParams,buffer.getWidth(),buffer.getHeight(),buffer.getInputTexture().getViewPort(),GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
    }

    /**
     * Nothing needs rebuilding, because glDuel reads all of its state afresh on each call.
     */
    @Override
    public void restore() {

    }

    @Override
    public HistoryBase getRedoUndoAnnouncer() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(mCurrentParams);
    }

    public static final Creator<PartAdjustToken> CREATOR = new Creator<PartAdjustToken>() {
        @Override
        public PartAdjustToken createFromParcel(Parcel in) {
            return new PartAdjustToken(in);
        }

        @Override
        public PartAdjustToken[] newArray(int size) {
            return new PartAdjustToken[size];
        }
    };

    protected PartAdjustToken(Parcel in) {
        // A token built from a Parcel has no render until setFreedomRender is called.
        mCurrentParams = in.createFloatArray();
    }
}
