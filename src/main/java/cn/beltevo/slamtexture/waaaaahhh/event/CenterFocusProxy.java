/*
 * Holds the settings for a radial "center focus" blur: a centre point, a radius point and a
 * strength mK. glDuel applies them to a FrameTextureBuffer. The constructor maps the strength from
 * a 0–1 progress and converts both points through a TextureTransform. The parcel keeps only the
 * points and mK, so a restored or copied instance needs setFreedomRender before glDuel.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.TextureTransform;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;
import cn.beltevo.slamtexture.waaaaahhh.util.MathUtils;

import java.util.Arrays;

public class CenterFocusProxy implements GlQueneEvent {

    private float[] mCenterPoint;
    private float[] mRadiusPoint;
    private float mK;
    private FreedomRender mFreedomRender;

    /**
     * Linear map from progress to blur strength: 0 gives 0.01, 1 gives 0.4, and 0.5 gives 0.205.
     */
    public void setProgress(float progress) {
        mK = MathUtils.lerp(0.01f, 0.4f, progress);
    }

    private CenterFocusProxy() {
    }

    public CenterFocusProxy(FreedomRender renderer,
                            float k,
                            float[] centerPoint,
                            float[] radiusPoint,
                            TextureTransform transform) {
        mFreedomRender = renderer;
        // The k argument is treated as a progress value and remapped, unlike setK, which stores
        // its value unchanged.
        setProgress(k);
        mCenterPoint =
                transform.transformPoints(centerPoint);
        mRadiusPoint =
                transform.transformPoints(radiusPoint);

    }

    public float[] getCenterPoint() {
        return mCenterPoint;
    }

    public float[] getRadiusPoint() {
        return mRadiusPoint;
    }

    /**
     * A reused scratch array for the aspect scales; it is transient, and glDuel recreates it if it
     * is null.
     */
    private transient float[] tempScale = new float[2];

    public void setCenterPoint(float[] centerPoint) {
        mCenterPoint = centerPoint;
    }

    public void setRadiusPoint(float[] radiusPoint) {
        mRadiusPoint = radiusPoint;
    }

    public void setK(float k) {
        mK = k;
    }

    @Deprecated
    public float getK() {return mK;}

    @Override
    public GlQueneEvent newCopy() {
        // Clones the point arrays so edits to the copy don't reach this instance. The renderer is
        // not carried over.
        CenterFocusProxy copy = new CenterFocusProxy();
        copy.mK = getK();
        copy.mCenterPoint = mCenterPoint.clone();
        copy.mRadiusPoint = mRadiusPoint.clone();
        return copy;
    }

    @Override
    public String toString() {
        return "CenterFocusProxy{" +
                "mCenterPoint=" + Arrays.toString(mCenterPoint) +
                ", mRadiusPoint=" + Arrays.toString(mRadiusPoint) +
                ", mK=" + mK +
                '}';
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
    public HistoryBase getRedoUndoAnnouncer() {
        // Returns no undo/redo history for this event.
        return null;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: centre, radius, then mK.
     */
    protected CenterFocusProxy(Parcel in) {
        mCenterPoint = in.createFloatArray();
        mRadiusPoint = in.createFloatArray();
        mK = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(mCenterPoint);
        dest.writeFloatArray(mRadiusPoint);
        dest.writeFloat(mK);
    }

    @SuppressWarnings("WeakerAccess")
    public static final Parcelable.Creator<CenterFocusProxy> CREATOR
            = new Parcelable.Creator<CenterFocusProxy>() {
        @Override
        public CenterFocusProxy createFromParcel(Parcel in) {
            return new CenterFocusProxy(in);
        }

        @Override
        public CenterFocusProxy[] newArray(int size) {
            return new CenterFocusProxy[size];
        }
    };

    /**
     * Synchronized so the shared tempScale array isn't overwritten by a concurrent call while it
     * is being filled.
     */
    synchronized
    @Override
    public void glDuel(FrameTextureBuffer buffer) {
        float k = getK();
        buffer.draw(getFreedomRender().getTextureProgram());
        if (tempScale == null) {
            tempScale = new float[2];
        }

        float[] scales = tempScale;
        // Scales the shorter side relative to the longer one. For example, 1920×1080 gives {1,
        // 0.5625}, and 1080×1920 gives {0.5625, 1}.
        if (buffer.getWidth() > buffer.getHeight()) {
            scales[0] = 1.f;
            scales[1] = buffer.getHeight() / (float) buffer.getWidth();
        } else {
            scales[0] = buffer.getWidth() / (float) buffer.getHeight();
            scales[1] = 1.f;
        }

        // Produces the strength-k version of the buffer's input in the temp group, which the
        // radial filter then reads as its previous texture.
        getFreedomRender()
                .drawPreview(k,
                        buffer.getInputTexture().getTextureId());
        // Combines the buffer output with that texture around the centre and radius points,
        // corrected for aspect, and writes the result into the buffer's input framebuffer.
        getFreedomRender().getRadialBlurFilter()
                .draw(buffer.getInputTexture().getFrameBufferId(),
                        buffer.getOutputTextureId(),
                        getFreedomRender().getTempGroup().getPreviousTextureId(),
                        buffer.getInputTexture().getViewPort(),
                        getCenterPoint(),
                        getRadiusPoint(),
                        scales);

        // Releases the output side claimed by the draw above.
        buffer.releaseOutput();
    }

    @Override
    public void restore() {
        //do nothing
    }
}
