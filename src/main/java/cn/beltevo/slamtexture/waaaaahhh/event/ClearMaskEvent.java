/*
 * A mask event whose blend restores the source frame's pixels wherever the mask in the full frame
 * is set, in effect erasing earlier edits in those areas. Stroke storage and parcelling come from
 * BaseMaskEvent, and this class supplies only the blend step and its Parcelable creator.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

import java.util.List;

public class ClearMaskEvent extends BaseMaskEvent implements Parcelable {

    public ClearMaskEvent(FreedomRender freedomRender) {
        super(freedomRender);
    }

    public ClearMaskEvent(List<PathProxy> copy) {
        super(copy);
    }

    @Override
    public GlQueneEvent newCopy() {
        // Hands the same proxy list to the list constructor; the copy has no renderer, so
        // setFreedomRender is required before it draws.
        return new ClearMaskEvent(mProxies);
    }

    /**
     * The unedited source frame from the renderer's frame pair.
     */
    public FrameTexture getContentTexture() {
        return getFreedomRender().getFramePair().getInputTexture();
    }

    /**
     * The copy program reads the source texture, the buffer's current output and the full-frame
     * mask, and writes the mixed result into the buffer's input framebuffer.
     */
    @Override
    public void glBlend(FrameTextureBuffer buffer) {
        getFreedomRender()
                .getTextureCopyProgram()
                .draw(buffer.getInputTexture().getFrameBufferId(),
                        getContentTexture().getTextureId(),
                        buffer.getOutputTextureId(),
                        getFreedomRender().getFullFrame().getTextureId(),
                        buffer.getInputTexture().getViewPort(),
                        GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                        GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base data is written, matching the Parcel constructor, which only calls super.
        super.writeToParcel(dest, flags);
    }

    protected ClearMaskEvent(Parcel in) {
        super(in);
    }

    public static final Creator<ClearMaskEvent> CREATOR = new Creator<ClearMaskEvent>() {
        @Override
        public ClearMaskEvent createFromParcel(Parcel in) {
            return new ClearMaskEvent(in);
        }

        @Override
        public ClearMaskEvent[] newArray(int size) {
            return new ClearMaskEvent[size];
        }
    };
}
