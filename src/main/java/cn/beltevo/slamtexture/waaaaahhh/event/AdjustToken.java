/*
 * Carries a float array of adjustment values through the GL event queue and across parcels. Its GL
 * hooks do nothing, and it keeps no render reference and no undo history, so consumers only read
 * the values back through getCurrentParams.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

public class AdjustToken implements GlQueneEvent{
    private float[] mCurrentParams;
    public AdjustToken(float[] adjustments){
        mCurrentParams = adjustments;
    }
    public float[] getCurrentParams() {
        return mCurrentParams;
    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy holds the same array reference, so writing into the array through one token is
        // visible through the other.
        return new AdjustToken(mCurrentParams);
    }

    @Override
    public FreedomRender getFreedomRender() {
        return null;
    }

    @Override
    public void setFreedomRender(FreedomRender freedomRender) {
    //no use
    }

    @Override
    public void glDuel(FrameTextureBuffer frameTextureBuffer) {

    }

    @Override
    public void restore() {

    }

    @Override
    public HistoryBase getRedoUndoAnnouncer() {
        return null;
    }

    public static final Parcelable.Creator<AdjustToken> CREATOR = new Parcelable.Creator<AdjustToken>() {
        @Override
        public AdjustToken createFromParcel(Parcel source) {
            return new AdjustToken(source);
        }

        @Override
        public AdjustToken[] newArray(int size) {
            return new AdjustToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the array is written, and the Parcel constructor reads it back with
        // createFloatArray, so the write and read order must stay matched.
        dest.writeFloatArray(this.mCurrentParams);
    }

    protected AdjustToken(Parcel in) {
        this.mCurrentParams = in.createFloatArray();
    }
}
