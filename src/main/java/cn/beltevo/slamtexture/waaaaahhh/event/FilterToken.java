/*
 * Applies one GPUImage filter, chosen by an integer id, to a frame buffer and blends the result
 * with the unfiltered image at a stored strength. glDuel first calls glUpdateFilter, which
 * rebuilds the FilterGroup only when the id differs from the last one built. It then renders the
 * buffer through the group into the frame pair's output texture and hands both textures and the
 * strength to the dual-texture program. Only the id and the strength are parceled and compared.
 * The render is transient, so setFreedomRender must be called before a copy or a parceled token is
 * drawn.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.opengl.GLES20;
import android.os.Parcel;

import cn.beltevo.gpuimageplus.FilterGroup;
import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterToken implements GlQueneEvent {
    @Override
    public GlQueneEvent newCopy() {
        // The copy keeps the id and the strength but gets no render and no built group, so its
        // first glDuel after a render is set builds the group.
        return new FilterToken(mCurrentFilter, mCurrentFilterProgress);
    }

    /**
     * @return 强度
     */
    public float getCurrentFilterProgress() {
        return mCurrentFilterProgress;
    }

    /**
     * @return 滤镜TypeDef
     */
    public int getCurrentFilter() {
        return mCurrentFilter;
    }

    /**
     * Strength passed to the dual-texture program. It defaults to 1 and changes only through the
     * private constructor, the setter or the Parcel.
     */
    private float mCurrentFilterProgress = 1;


    /**
     * 滤镜
     *
     * @see FilterGroup
     */
    private FilterGroup mFilterGroup;
    /**
     * 滤镜ID的缓存
     */
    private int mLastFilterId = 0;
    /**
     * 当前的滤镜ID
     */
    private int mCurrentFilter;


    /**
     * Neither parceled nor serialized, so a token rebuilt from a Parcel has a null render until
     * setFreedomRender is called.
     */
    private transient FreedomRender mFreedomRender;

    /**
     * Reads in the order writeToParcel writes: the id, then the strength.
     */
    protected FilterToken(Parcel in) {
        mCurrentFilter = in.readInt();
        mCurrentFilterProgress = in.readFloat();
    }

    public FilterToken(FreedomRender freedomRender,int typeDef) {
        mFreedomRender = freedomRender;
        mCurrentFilter = typeDef;
    }

    private FilterToken(int filter, float p) {
        this(null, filter);
        mCurrentFilterProgress = p;
    }

    public void setCurrentFilter(int currentFilter) {
        mCurrentFilter = currentFilter;
    }

    public void setCurrentFilterProgress(float currentFilterProgress) {
        mCurrentFilterProgress = currentFilterProgress;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FilterToken that = (FilterToken) o;

        // Only the id and the strength count, so tokens bound to different renders or holding
        // different groups can still be equal.
        if (mCurrentFilter != that.mCurrentFilter) ret = false;
        if (Float.compare(that.mCurrentFilterProgress, mCurrentFilterProgress) != 0) ret = false;

        return ret;
    }

    @Override
    public int hashCode() {
        int result = mCurrentFilter;
        // Both +0.0f and -0.0f hash to 0 because -0.0f != +0.0f is false, so tokens that equals
        // treats as equal still share a hash.
        result = 31 * result + (mCurrentFilterProgress != +0.0f ? Float.floatToIntBits
                (mCurrentFilterProgress) : 0);
        return result;
    }

    public void glUpdateFilter() {
        // Nothing happens while the id matches the last one built; switching from id 3 to 5
        // destroys the group for 3, builds one for 5 sized to render pair B, and records 5.
        if (mLastFilterId != mCurrentFilter) {
            if (null != mFilterGroup) {
                mFilterGroup.destroy();
                mFilterGroup = null;
            }
            GPUImageFilter newFilter = getFreedomRender().getContextHolder().getFilter(mCurrentFilter);
            // With no filter for the id, the old group is already destroyed, so glDuel draws
            // nothing; mLastFilterId is reset to 0, so a nonzero id is looked up again on the next
            // call.
            if (null == newFilter) {
                mLastFilterId = 0;
                if (0 != mCurrentFilter) return;
            } else {
                mFilterGroup = new FilterGroup();
                mFilterGroup.addFilter(newFilter);
                mFilterGroup.init();
                // Without render pair B the group is initialized but gets no onOutputSizeChanged
                // call.
                if (null != getFreedomRender().getRenderPairB()) {
                    mFilterGroup.onOutputSizeChanged(getFreedomRender().getRenderPairB().getWidth(),
                            getFreedomRender().getRenderPairB().getHeight());
                }
                mLastFilterId = mCurrentFilter;
            }
        }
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
    public void glDuel(final FrameTextureBuffer buffer) {
        glUpdateFilter();
        if (null != mFilterGroup) {
            // A group that reports itself uninitialized leaves the buffer undrawn.
            if (!mFilterGroup.isInitialized()) {
                return;
            }
            GlUtils.checkGlError("prepare");
            // The buffer is drawn with the texture program before the filter reads its output
            // texture.
            buffer.draw(getFreedomRender().getTextureProgram());
            GLES20.glViewport(0, 0, buffer.getWidth(), buffer.getHeight());
            FrameTexture texture = getFreedomRender().getFramePair().getOutputTexture();
            // A texture id of -1 marks an output texture whose GL objects are not created yet.
            if (texture.getTextureId() == -1) texture.glInit();
            mFilterGroup.setTargetFrameBuffer(texture.getFrameBufferId());
            // Filters the buffer's output texture into the frame pair's output framebuffer.
            mFilterGroup.onDraw(buffer.getOutputTextureId(), GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                    GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));

            // Passes the unfiltered output texture, the filtered texture and the strength to the
            // dual-texture program, which draws into the input texture's framebuffer at its
            // viewport.
            getFreedomRender().getDualTextureProgram().draw(
                    buffer.getInputTexture().getFrameBufferId(),
                    texture.getTextureId(),
                    buffer.getOutputTextureId(), mCurrentFilterProgress, buffer
                            .getInputTexture().getViewPort(), GlUtils.toFloatBuffer(GlUtils
                            .VERTEX_COORDS), GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
            buffer.releaseOutput();
            GlUtils.checkGlError("prepare");
        }
    }

    @Override
    public void restore() {
        // Only rebuilds the group for the current id; because it creates and destroys GPUImage
        // filters, it must run where GL calls are valid.
        glUpdateFilter();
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
        dest.writeInt(mCurrentFilter);
        dest.writeFloat(mCurrentFilterProgress);
    }

    public static final Creator<FilterToken> CREATOR = new Creator<FilterToken>() {
        @Override
        public FilterToken createFromParcel(Parcel in) {
            return new FilterToken(in);
        }

        @Override
        public FilterToken[] newArray(int size) {
            return new FilterToken[size];
        }
    };
}
