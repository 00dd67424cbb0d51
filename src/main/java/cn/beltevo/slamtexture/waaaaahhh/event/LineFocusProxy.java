/*
 * Draws a line-shaped focus blur from two points and a radius point, with a strength mK and the
 * buffer's aspect factors, through the render's blur program. glDuel first draws the buffer, then
 * renders a preview at strength mK from the input texture. The blur program then combines the
 * buffer's output texture with the temp group's previous texture into the input framebuffer. The
 * points and mK are parceled, but the render is not, so it must be set before a copy or a parceled
 * event is drawn.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.TextureTransform;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;
import cn.beltevo.slamtexture.waaaaahhh.program.ToneFilter;

public class LineFocusProxy implements GlQueneEvent {
    /**
     * Reused aspect factors. The field is transient, so after Java deserialization it is null and
     * glDuel creates it again.
     */
    private transient float[] temp = new float[2];
    @Deprecated
    public float getK() {
        return mK;
    }

    public void setProgress(float log) {
        // Stores ToneFilter.lerp over 0.01 to 0.4, not the raw value. The Parcel carries this
        // mapped value, and the Parcel constructor assigns mK directly, so the value is not mapped
        // twice.
        this.mK = ToneFilter.lerp(0.01f, 0.4f, log);
    }

    private float mK;
    private float[] mFirstPoint;
    private float[] mSecondPoint;
    private float[] mRadiusPoint;

    /**
     * The setters store the array as given, without the TextureTransform the constructor applies,
     * so callers must pass points that are already transformed.
     */
    public void setFirstPoint(float[] firstPoint) {
        mFirstPoint = firstPoint;
    }

    public void setSecondPoint(float[] secondPoint) {
        mSecondPoint = secondPoint;
    }

    public void setRadiusPoint(float[] radiusPoint) {
        mRadiusPoint = radiusPoint;
    }

    private LineFocusProxy() {
    }

    private FreedomRender mFreedomRender;

    public LineFocusProxy(FreedomRender freedomRender, float k, float[] firstPoint, float[]
            secondPoint, float[] radiusPoint, TextureTransform textureTransform) {
        mFreedomRender = freedomRender;
        setProgress(k);
        // Each point goes through textureTransform.transformPoints exactly once, here.
        mFirstPoint = textureTransform.transformPoints(firstPoint);
        mSecondPoint = textureTransform.transformPoints(secondPoint);
        mRadiusPoint = textureTransform.transformPoints(radiusPoint);
    }

    public float[] getFirstPoint() {
        return mFirstPoint;
    }

    public float[] getSecondPoint() {
        return mSecondPoint;
    }

    public float[] getRadiusPoint() {
        return mRadiusPoint;
    }

    @Override
    public GlQueneEvent newCopy() {
        // Clones the point arrays, so edits to this event's points do not reach the copy; the
        // copy's render is left unset.
        LineFocusProxy event = new LineFocusProxy();
        event.mK = getK();
        event.mFirstPoint = this.mFirstPoint.clone();
        event.mSecondPoint = this.mSecondPoint.clone();
        event.mRadiusPoint = this.mRadiusPoint.clone();
        return event;
    }

    @Override
    public FreedomRender getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public void setFreedomRender(FreedomRender freedomRender) {
        mFreedomRender = freedomRender;
    }

    /**
     * Reads in writeToParcel order: the three point arrays, then mK.
     */
    protected LineFocusProxy(Parcel in) {
        mFirstPoint = in.createFloatArray();
        mSecondPoint = in.createFloatArray();
        mRadiusPoint = in.createFloatArray();
        mK = in.readFloat();
    }

    @Override
    public void glDuel(final FrameTextureBuffer buffer) {
        float k = getK();
        buffer.draw(getFreedomRender().getTextureProgram());
        if (this.temp == null) {
            this.temp = new float[2];
        }
        final float[] temp = this.temp;
        // 计算自适应的缩放系数
        if(buffer.getWidth() > buffer.getHeight()){
            temp[0] = 1f;
            temp[1] = (float) buffer.getHeight()/buffer.getWidth();
        }else{
            temp[0] = (float) buffer.getWidth()/buffer.getHeight();
            temp[1] = 1f;
        }
        getFreedomRender().drawPreview(k, buffer.getInputTexture().getTextureId());
        getFreedomRender().getBlurProgram().draw(
                buffer.getInputTexture().getFrameBufferId(),
                buffer.getOutputTextureId(),
                getFreedomRender().getTempGroup().getPreviousTextureId(),
                buffer.getInputTexture().getViewPort(),
                getFirstPoint(),
                getSecondPoint(),
                getRadiusPoint(), temp);
        buffer.releaseOutput();
    }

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
        dest.writeFloatArray(mFirstPoint);
        dest.writeFloatArray(mSecondPoint);
        dest.writeFloatArray(mRadiusPoint);
        dest.writeFloat(mK);
    }

    public static final Creator<LineFocusProxy> CREATOR = new Creator<LineFocusProxy>() {
        @Override
        public LineFocusProxy createFromParcel(Parcel in) {
            return new LineFocusProxy(in);
        }

        @Override
        public LineFocusProxy[] newArray(int size) {
            return new LineFocusProxy[size];
        }
    };
}
