/*
 * Carries a rotation angle and a content rectangle through the event queue as a plain record; its
 * render, restore and history hooks do nothing or return null. getXYHelper builds a
 * TextureTransform from those two values for a given source size. The token moves between
 * components by Parcel, angle first and then rectangle.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.TextureTransform;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

import java.util.Arrays;

public class RCToken implements GlQueneEvent {

    /**
     * Created on first use and then reused; every call reconfigures and returns the same instance,
     * so a reference held by an earlier caller sees the new settings.
     */
    private transient TextureTransform mXYHelper;

    /**
     * Source size comes from the arguments, while content rect and rotation come from this token's
     * current fields.
     */
    public TextureTransform getXYHelper(int width, int height) {
        if (mXYHelper == null) {
            mXYHelper = new TextureTransform();
        }
        mXYHelper.setSourceSize(new float[]{width, height});
        mXYHelper.setContentRect(afterRect);
        mXYHelper.setRotation(afterDegree);
        return mXYHelper;
    }

    private float afterDegree;
    private float[] afterRect;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RCToken{");
        sb.append(", afterDegree=").append(afterDegree);
        sb.append(", afterRect=").append(Arrays.toString(afterRect));
        sb.append('}');
        return sb.toString();
    }

    public float getAfterDegree() {
        return afterDegree;
    }

    public void setAfterDegree(float afterDegree) {
        this.afterDegree = afterDegree;
    }

    public float[] getAfterRect() {
        return afterRect;
    }

    public void setAfterRect(float[] afterRect) {
        this.afterRect = afterRect;
    }

    /**
     * The array is kept as given, not copied, so later changes by the caller show through.
     */
    public RCToken(float afterDegree, float[] afterRect) {
        this.afterDegree = afterDegree;
        this.afterRect = afterRect;
    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy shares the same afterRect array with this token.
        return new RCToken(afterDegree, afterRect);
    }

    @Override
    public FreedomRender getFreedomRender() {
        // No render or history is attached to this token.
        return null;
    }

    @Override
    public void restore() {

    }

    @Override
    public void glDuel(FrameTextureBuffer orgi) {
    }

    @Override
    public HistoryBase getRedoUndoAnnouncer() {
        return null;
    }

    @Override
    public void setFreedomRender(FreedomRender toneFilter) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads: angle, then rectangle.
        dest.writeFloat(this.afterDegree);
        dest.writeFloatArray(this.afterRect);
    }

    protected RCToken(Parcel parcel) {
        this.afterDegree = parcel.readFloat();
        this.afterRect = parcel.createFloatArray();
    }

    public static final Parcelable.Creator<RCToken> CREATOR = new Parcelable.Creator<RCToken>() {
        @Override
        public RCToken createFromParcel(Parcel source) {
            return new RCToken(source);
        }

        @Override
        public RCToken[] newArray(int size) {
            return new RCToken[size];
        }
    };
}
