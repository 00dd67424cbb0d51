/*
 * Records brush strokes as a stack of PathProxy entries and replays them on the renderer's GL
 * thread to build a mask and blend an effect through it. newPath starts a stroke, then addPoint
 * grows it by stamping rects into the half frame, which holds the live mask. When a new stroke
 * starts, the previous stroke's effect is composited into the render pair. undo and restore
 * rebuild everything from the stack. glDuel replays the top stroke's effect through the mask into
 * a caller's buffer. Most GL work is queued with post, so stack changes take effect before the
 * queued drawing runs.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.frames.TextureTransform;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.event.model.UndoStack;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BrushEvent implements GlQueneEvent {

    /**
     * The Parcel constructor never sets this, so an unparceled or copied event needs
     * setFreedomRender before any drawing or posting method is called.
     */
    private transient FreedomRender mFreedomRender;
    /**
     * Holds every stroke in order; the top entry (peek) is the stroke still being drawn, and
     * earlier entries are already composited into the render pair.
     */
    private final UndoStack<PathProxy> mRedoUndoProxy
            = new UndoStack<>(false, null);

    /**
     * Restores only the stroke list in the order writeToParcel wrote it; no renderer is attached.
     */
    private BrushEvent(final Parcel in) {
        mRedoUndoProxy.getUndoStack().addAll(in.createTypedArrayList(PathProxy.CREATOR));
    }

    public BrushEvent(FreedomRender freedomRender) {
        mFreedomRender = freedomRender;
    }

    /**
     * A null collection leaves the stack empty rather than failing.
     */
    public BrushEvent(Collection<PathProxy> copy) {
        if (copy != null)
            mRedoUndoProxy.getUndoStack().addAll(copy);
    }

    /**
     * Captures the top before calling redo so the queued runnable composites the stroke that was
     * live and then stamps the rects of the stroke redo returned as the new mask. With an empty
     * stack it falls back to a full restore instead.
     */
    public void redo() {
        final PathProxy current = mRedoUndoProxy.peek();
        final PathProxy redone = mRedoUndoProxy.redo();
        if (current == null) {
            restore();
            return;
        }
        getRenderer().post(new Runnable() {
            @Override
            public void run() {
                final int textureId;
                // Mode picks the effect source: 1 runs a blur pass and reads the background frame,
                // 0 runs a preview pass and reads the temp group's previous texture, any other
                // mode reads the unmodified input frame.
                if (current.getMode() == 1) {
                    getRenderer().drawBlurPass(current.getStrength(),
                            getRenderer().getFramePair().getInputTexture().getTextureId());
                    textureId = getRenderer().getBgFrame().getTextureId();
                } else if (current.getMode() == 0) {
                    getRenderer().drawPreview(current.getStrength(),
                            getRenderer().getFramePair().getInputTexture().getTextureId());
                    textureId = getRenderer().getTempGroup().getPreviousTextureId();
                } else {
                    textureId = getRenderer().getFramePair().getInputTexture().getTextureId();
                }


                // Draws the render pair's current content into its output side so the copy below
                // can read it while writing to the input framebuffer.
                getRenderer().getRenderPair().draw(getRenderer().getTextureProgram());

                // Mixes the existing render result with the effect texture, using the half-frame
                // mask to choose between them, and writes the result back into the render pair's
                // input.
                getRenderer().getTextureCopyProgram().draw(getRenderer().getRenderPair().getInputTexture().getFrameBufferId(),
                        textureId,
                        getRenderer().getRenderPair().getOutputTextureId(),
                        getRenderer().getHalfFrame().getTextureId(),
                        getRenderer().getRenderPair().getInputTexture().getViewPort(),
                        GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                        GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));

                getRenderer().getRenderPair().releaseOutput();

                // Resets the half-frame mask with an all-zero colour so the redone stroke starts
                // from an empty mask.
                getRenderer().getColorFilter().draw(getRenderer().getHalfFrame().getFrameBufferId(),
                        getRenderer().getHalfFrame().getViewPort(),
                        new float[]{0.f, 0.f, 0.f, 0.f});

                // Stamps each saved rect of the redone stroke into the half frame, rebuilding its
                // mask.
                for (PathProxy.PathRect rect : redone.getRects()) {
                    getRenderer().getBlendProgram().draw(getRenderer().getHalfFrame().getFrameBufferId(),
                            getRenderer().getHalfFrame().getViewPort(),
                            rect.getScale(),
                            TextureTransform.normalizeCoords(rect.getVertex()),
                            1.f);
                }
            }
        });

    }

    /**
     * Pops the top stroke, then rebuilds every GL surface from the remaining stack, because
     * strokes already baked into the render pair cannot be removed in place.
     */
    public PathProxy undo() {
        PathProxy proxy = mRedoUndoProxy.undo();
        restore();
        return proxy;
    }

    private FreedomRender getRenderer() {
        return mFreedomRender;
    }

    /**
     * The new proxy is pushed right away, but the queued runnables capture `current`, so they
     * still act on the previous stroke when they run on the GL thread.
     */
    public PathProxy newPath(int mode, float strength, PointF start, List<PointF> points) {
        final PathProxy that = new PathProxy(mode, start, points, strength,
                mFreedomRender.getClipState());

        final PathProxy current = mRedoUndoProxy.peek();
        // First stroke: clears both masks and seeds the render pair from the source frame, so
        // later composites start from the unedited image.
        if (current == null) {
            getRenderer().post(new Runnable() {
                @Override
                public void run() {
                    getRenderer().getColorFilter()
                            .draw(getRenderer().getHalfFrame().getFrameBufferId(),
                                    getRenderer().getHalfFrame().getViewPort(),
                                    new float[]{0.f, 0.f, 0.f, 0.f});
                    getRenderer().getColorFilter()
                            .draw(getRenderer().getFullFrame().getFrameBufferId(),
                                    getRenderer().getHalfFrame().getViewPort(),
                                    new float[]{0.f, 0.f, 0.f, 0.f});

                    FrameTextureBuffer.drawTexture(getRenderer().getTextureProgram(),
                            getRenderer().getFramePair().getInputTexture(),
                            getRenderer().getRenderPair().getInputTexture());
                }
            });
        } else {
            // Bakes the previous stroke into the render pair, the same sequence as in redo, and
            // then empties the mask for the new stroke.
            getRenderer().post(new Runnable() {
                @Override
                public void run() {
                    final int textureId;
                    if (current.getMode() == 1) {
                        getRenderer().drawBlurPass(current.getStrength(),
                                getRenderer().getFramePair().getInputTexture().getTextureId());
                        textureId = getRenderer().getBgFrame().getTextureId();
                    } else if (current.getMode() == 0) {
                        getRenderer().drawPreview(current.getStrength(),
                                getRenderer().getFramePair().getInputTexture().getTextureId());
                        textureId = getRenderer().getTempGroup().getPreviousTextureId();
                    } else {
                        textureId = getRenderer().getFramePair().getInputTexture().getTextureId();
                    }


                    getRenderer().getRenderPair().draw(getRenderer().getTextureProgram());

                    getRenderer().getTextureCopyProgram().draw(getRenderer().getRenderPair().getInputTexture().getFrameBufferId(),
                            textureId,
                            getRenderer().getRenderPair().getOutputTextureId(),
                            getRenderer().getHalfFrame().getTextureId(),
                            getRenderer().getRenderPair().getInputTexture().getViewPort(),
                            GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                            GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));

                    getRenderer().getRenderPair().releaseOutput();

                    getRenderer().getColorFilter().draw(getRenderer().getHalfFrame().getFrameBufferId(),
                            getRenderer().getHalfFrame().getViewPort(),
                            new float[]{0.f, 0.f, 0.f, 0.f});
                }
            });
        }

        mRedoUndoProxy.push(that);
        return that;
    }

    private PathProxy getCurrentPath() {
        return mRedoUndoProxy.peek();
    }

    /**
     * Requires a stroke started by newPath, since getCurrentPath returns null on an empty stack.
     * The rect is stored in the path first, so undo, redo and restore can replay it later, and is
     * then stamped into the half-frame mask on the GL thread.
     */
    public void addPoint(PointF s, PointF e) {
        final PathProxy.PathRect rect = getCurrentPath().addRect(s, e, getRenderer().getClipState());
        mFreedomRender.post(new Runnable() {
            @Override
            public void run() {
                getRenderer().getBlendProgram().draw(getRenderer().getHalfFrame().getFrameBufferId(),
                        getRenderer().getHalfFrame().getViewPort(),
                        rect.getScale(),
                        TextureTransform.normalizeCoords(rect.getVertex()),
                        1.f);
            }
        });
    }

    /**
     * Builds a new list that holds the same PathProxy objects, not clones. The copy has no
     * renderer attached.
     */
    @Override
    public GlQueneEvent newCopy() {
        List<PathProxy> arrayList = new ArrayList<>();
        for (PathProxy old :
                mRedoUndoProxy.getUndoStack()) {
            arrayList.add(old);
        }
        return new BrushEvent(arrayList);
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
     * Runs directly, not posted, so the caller must already be on the GL thread. With an empty
     * stack the buffer is left unchanged.
     */
    @Override
    public void glDuel(FrameTextureBuffer buffer) {
        PathProxy current = mRedoUndoProxy.peek();
        if (current != null) {

            final int textureId;
            if (current.getMode() == 1) {
                getRenderer().drawBlurPass(current.getStrength(),
                        getRenderer().getFramePair().getInputTexture().getTextureId());
                textureId = getRenderer().getBgFrame().getTextureId();
            } else if (current.getMode() == 0) {
                getRenderer().drawPreview(current.getStrength(),
                        getRenderer().getFramePair().getInputTexture().getTextureId());
                textureId = getRenderer().getTempGroup().getPreviousTextureId();
            } else {
                textureId = getRenderer().getFramePair().getInputTexture().getTextureId();
            }


            // Unlike the posted paths, this writes into the full frame rather than the render
            // pair, so the render pair's baked strokes are left as they are.
            getRenderer()
                    .getTextureCopyProgram()
                    .draw(getRenderer().getFullFrame().getFrameBufferId(),
                            textureId,
                            getRenderer().getRenderPair().getInputTexture().getTextureId(),
                            getRenderer().getHalfFrame().getTextureId(),
                            getRenderer().getRenderPair().getInputTexture().getViewPort(),
                            GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                            GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));

            glBlend(buffer);
        }
    }

    /**
     * Draws the full-frame result onto the caller's buffer input, replacing what the buffer held.
     */
    private void glBlend(FrameTextureBuffer buffer) {
        getFreedomRender()
                .getTextureProgram()
                .draw(buffer.getInputTexture().getFrameBufferId(),
                        getFreedomRender().getFullFrame().getTextureId(),
                        buffer.getInputTexture().getViewPort(),
                        GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                        GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
    }

    @Override
    public void restore() {
        // Snapshots the stack on the calling thread, so pushes or pops made after this call do not
        // change the replay.
        final List<PathProxy> paths = new ArrayList<>(mRedoUndoProxy.getUndoStack());
        mFreedomRender.post(new Runnable() {
            @Override
            public void run() {
                // Resets the render pair to the source frame and clears both masks before the
                // replay.
                FrameTextureBuffer.drawTexture(getRenderer().getTextureProgram(),
                        getRenderer().getFramePair().getInputTexture(),
                        getRenderer().getRenderPair().getInputTexture());

                getRenderer().getColorFilter().draw(getRenderer().getHalfFrame().getFrameBufferId(),
                        getRenderer().getHalfFrame().getViewPort(),
                        new float[]{0.f, 0.f, 0.f, 0.f});

                getRenderer().getColorFilter().draw(getRenderer().getFullFrame().getFrameBufferId(),
                        getRenderer().getHalfFrame().getViewPort(),
                        new float[]{0.f, 0.f, 0.f, 0.f});

                // Every stroke except the last is stamped and then baked into the render pair,
                // with its mask cleared afterwards. For three strokes, indices 0 and 1 are baked
                // and index 2 is handled below.
                for (int i = 0; i < paths.size() - 1; i++) {
                    PathProxy proxy = paths.get(i);
                    for (PathProxy.PathRect rect : proxy.getRects()) {
                        getRenderer().getBlendProgram().draw(getRenderer().getHalfFrame().getFrameBufferId(),
                                getRenderer().getHalfFrame().getViewPort(),
                                rect.getScale(),
                                TextureTransform.normalizeCoords(rect.getVertex()),
                                1.f);
                    }
                    final int textureId;
                    if (proxy.getMode() == 1) {
                        getRenderer().drawBlurPass(proxy.getStrength(),
                                getRenderer().getFramePair().getInputTexture().getTextureId());
                        textureId = getRenderer().getBgFrame().getTextureId();
                    } else if (proxy.getMode() == 0) {
                        getRenderer().drawPreview(proxy.getStrength(),
                                getRenderer().getFramePair().getInputTexture().getTextureId());
                        textureId = getRenderer().getTempGroup().getPreviousTextureId();
                    } else {
                        textureId = getRenderer().getFramePair().getInputTexture().getTextureId();
                    }


                    getRenderer().getRenderPair().draw(getRenderer().getTextureProgram());

                    getRenderer().getTextureCopyProgram().draw(getRenderer().getRenderPair().getInputTexture().getFrameBufferId(),
                            textureId,
                            getRenderer().getRenderPair().getOutputTextureId(),
                            getRenderer().getHalfFrame().getTextureId(),
                            getRenderer().getRenderPair().getInputTexture().getViewPort(),
                            GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                            GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));

                    getRenderer().getRenderPair().releaseOutput();

                    getRenderer().getColorFilter().draw(getRenderer().getHalfFrame().getFrameBufferId(),
                            getRenderer().getHalfFrame().getViewPort(),
                            new float[]{0.f, 0.f, 0.f, 0.f});
                }

                // The last stroke's rects are only stamped into the half frame, leaving it as the
                // live mask that addPoint keeps adding to.
                PathProxy current = paths.isEmpty() ? null : paths.get(paths.size() - 1);
                if (current == null) {
                    return;
                }

                for (PathProxy.PathRect rect : current.getRects()) {
                    getRenderer().getBlendProgram().draw(getRenderer().getHalfFrame().getFrameBufferId(),
                            getRenderer().getHalfFrame().getViewPort(),
                            rect.getScale(),
                            TextureTransform.normalizeCoords(rect.getVertex()),
                            1.f);
                }
            }
        });
    }

    @Override
    public HistoryBase getRedoUndoAnnouncer() {
        return mRedoUndoProxy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the stroke list is written; the renderer is not part of the parcel.
        dest.writeTypedList(mRedoUndoProxy.getUndoStack());
    }

    public static final Parcelable.Creator<BrushEvent> CREATOR = new Parcelable.Creator<BrushEvent>() {
        public BrushEvent createFromParcel(Parcel in) {
            return new BrushEvent(in);
        }

        public BrushEvent[] newArray(int size) {
            return new BrushEvent[size];
        }
    };
}
