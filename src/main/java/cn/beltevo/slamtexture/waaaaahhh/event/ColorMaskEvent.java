/*
 * A mask event that fills the masked area with a single ARGB colour. The base class handles the
 * strokes and the mask. glBlend passes the colour, the buffer output and the full-frame mask to
 * the path overlay filter. The colour is written to the parcel after the base data and is carried
 * over by newCopy.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

import java.util.List;

public class ColorMaskEvent extends BaseMaskEvent implements Parcelable {

    /**
     * A packed ARGB int; the top byte is alpha, which glBlend checks before drawing.
     */
    private int mColor;

    public ColorMaskEvent(FreedomRender freedomRender) {
        super(freedomRender);
    }

    public ColorMaskEvent(List<PathProxy> copy) {
        super(copy);
    }

    @Override
    public GlQueneEvent newCopy() {
        // Carries over the colour and the proxy list but not the renderer.
        ColorMaskEvent copy = new ColorMaskEvent(mProxies);
        copy.setColor(mColor);
        return copy;
    }

    public int getContentColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public void glBlend(FrameTextureBuffer buffer) {
        // skip fully transparent colors
        if ((getContentColor() & 0xFF000000) != 0) {
            getFreedomRender()
                    .getPathOverlayFilter()
                    .draw(buffer.getInputTexture().getFrameBufferId(),
                            getContentColor(),
                            buffer.getOutputTextureId(),
                            getFreedomRender().getFullFrame().getTextureId(),
                            buffer.getInputTexture().getViewPort(),
                            GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                            GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base data so the Parcel constructor can read it back after super(in)
        // has consumed its part.
        dest.writeInt(mColor);
    }

    protected ColorMaskEvent(Parcel in) {
        super(in);
        mColor = in.readInt();
    }

    @SuppressWarnings("WeakerAccess")
    public static final Creator<ColorMaskEvent> CREATOR = new Creator<ColorMaskEvent>() {
        @Override
        public ColorMaskEvent createFromParcel(Parcel in) {
            return new ColorMaskEvent(in);
        }

        @Override
        public ColorMaskEvent[] newArray(int size) {
            return new ColorMaskEvent[size];
        }
    };
}
