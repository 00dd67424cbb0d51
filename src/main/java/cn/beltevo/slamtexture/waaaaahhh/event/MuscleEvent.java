/*
 * Warps the image with a stack of muscles, each a center, a radius and a strength that pushes mesh
 * vertices inside an ellipse outward or inward. pin pushes a new muscle and builds a grid over its
 * bounding quad. bibibi sets the top muscle's strength and displaces the grid vertices. glDuel
 * draws render pair B's input through that mesh into a buffer. undo and restore replay every
 * stacked muscle from the frame pair's input onto render pair B, so the stack holds the whole
 * edit. Only the ratio and the stack are parceled; the render and the grid must be rebuilt.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.FloatRange;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.frames.TimestampedLabel;
import cn.beltevo.slamtexture.waaaaahhh.event.model.BasePoint;
import cn.beltevo.slamtexture.waaaaahhh.event.model.GridPoint;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.event.model.OffscreenArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.UndoStack;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class MuscleEvent implements Parcelable, GlQueneEvent {
    @Override
    public void setFreedomRender(FreedomRender freedomRender) {
        mFreedomRender = freedomRender;
    }

    @Override
    public FreedomRender getFreedomRender() {
        return mFreedomRender;
    }

    public OffscreenArrayPair getOffscreenArrayPair() {
        return mOffscreenArrayPair;
    }


    /**
     * One stored warp: radius along x, center, and strength, which pin sets to 0 and bibibi sets
     * within [-1, 1]. It is parceled as radius, center, strength.
     */
    private static class Muscle implements Parcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(radius);
            dest.writeParcelable(this.center, flags);
            dest.writeFloat(this.strength);
        }

        protected Muscle(Parcel in) {
            this.radius = in.readFloat();
            this.center = in.readParcelable(PointF.class.getClassLoader());
            this.strength = in.readFloat();
        }

        public static final Creator<Muscle> CREATOR = new Creator<Muscle>() {
            @Override
            public Muscle createFromParcel(Parcel in) {
                return new Muscle(in);
            }

            @Override
            public Muscle[] newArray(int size) {
                return new Muscle[size];
            }
        };

        float radius;
        float strength;
        PointF center;

        Muscle(float radius, PointF center, float strength) {
            this.radius = radius;
            this.center = center;
            this.strength = strength;
        }
    }

    /**
     * Scale of y against x: the quad's half-height is mRatio * radius and y distances are divided
     * by mRatio, so the affected area is an ellipse.
     */
    private float mRatio;
    /**
     * Scratch set of displaced vertices. It is cleared before and after each use and handed to
     * markDirty.
     */
    private transient final Set<BasePoint> mUpdatedPoints = new HashSet<>();

    /**
     * Holds the applied muscles in push order, and restore replays them in that order.
     */
    private final UndoStack<Muscle> mMuscleRedoUndoProxy = new UndoStack<>(false, null);
    private transient OffscreenArrayPair mOffscreenArrayPair;

    private transient FreedomRender mFreedomRender;
    private transient TimestampedLabel tracer = new TimestampedLabel("me");

    public MuscleEvent(FreedomRender freedomRender, float ratio){
        mFreedomRender = freedomRender;
        mRatio = ratio;
    }

    /**
     * The muscles are added to a fresh stack, but the Muscle objects themselves are shared, so a
     * later bibibi on one event changes the strength its copy sees.
     */
    public MuscleEvent(Stack<Muscle> muscles, float ratio) {
        mMuscleRedoUndoProxy.getUndoStack().clear();
        mMuscleRedoUndoProxy.getUndoStack().addAll(muscles);
        mRatio = ratio;
    }

    @Override
    public GlQueneEvent newCopy() {
        return new MuscleEvent(mMuscleRedoUndoProxy.getUndoStack(), mRatio);
    }

    @Override
    public void glDuel(final FrameTextureBuffer buffer) {
        // Nothing is drawn until pin or redo has built a grid.
        if (null != mOffscreenArrayPair) {

            // Copies render pair B's input into the full frame first, so the mesh reads from a
            // separate texture even when buffer is render pair B, as it is in restore.
            FrameTextureBuffer.drawTexture(getFreedomRender().getTextureProgram(), getFreedomRender()
                    .getRenderPairB().getInputTexture(), getFreedomRender().getFullFrame());

            // The vertex count is coords.length / 2 because coords holds x, y pairs.
            getFreedomRender().getTextureProgram().drawMesh(buffer.getInputTexture().getFrameBufferId(),
                    getFreedomRender().getFullFrame().getTextureId(), buffer
                            .getInputTexture().getViewPort(), GlUtils.toFloatBuffer
                            (mOffscreenArrayPair.getCoords()), GlUtils.toFloatBuffer
                            (mOffscreenArrayPair.getTexCoords()), mOffscreenArrayPair.getCoords()
                            .length / 2);
        }
    }

    /**
     * Reads the ratio, then the muscle list, matching writeToParcel.
     */
    protected MuscleEvent(Parcel in) {
        mRatio = in.readFloat();
        mMuscleRedoUndoProxy.getUndoStack().clear();
        mMuscleRedoUndoProxy.getUndoStack().addAll(in.createTypedArrayList(Muscle.CREATOR));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mRatio);
        dest.writeTypedList(mMuscleRedoUndoProxy.getUndoStack());
    }


    @Override
    public void restore() {
        // Runs on the render's queue under this event's lock, which bibibi and pin also take, so
        // neither can change the grid during a replay.
        getFreedomRender().post(new Runnable() {
            @Override
            public void run() {
            synchronized (MuscleEvent.this) {
            // Resets render pair B from the frame pair's input, so the muscles are applied to the
            // unwarped image.
            FrameTextureBuffer.drawTexture(getFreedomRender().getTextureProgram(), getFreedomRender()
                    .getFramePair().getInputTexture(),
                    getFreedomRender().getRenderPairB().getInputTexture());
            for (final Muscle muscle : mMuscleRedoUndoProxy.getUndoStack()) {
                // Each muscle warps the result of the ones before it: B is copied to the full
                // frame, a new grid is displaced, and glDuel draws back into B.
                FrameTextureBuffer.drawTexture(getFreedomRender().getTextureProgram(),
                        getFreedomRender().getRenderPairB().getInputTexture(), getFreedomRender().getFullFrame
                                ());
                mUpdatedPoints.clear();
                float strength = muscle.strength;
                float radius = muscle.radius;

                final float extraY = mRatio *radius;
                final PointF offsetCenter = muscle.center;
                final float[] coordCache = new float[8];
                // The quad spans radius in x and mRatio * radius in y around the center; ratio 2
                // and radius 0.2 give x within ±0.2 and y within ±0.4.
                coordCache[0] = (offsetCenter.x - radius);
                coordCache[1] = (offsetCenter.y + extraY);
                coordCache[2] = (offsetCenter.x - radius);
                coordCache[3] = (offsetCenter.y - extraY);
                coordCache[4] = (offsetCenter.x + radius);
                coordCache[5] = (offsetCenter.y + extraY);
                coordCache[6] = (offsetCenter.x + radius);
                coordCache[7] = (offsetCenter.y - extraY);


                // Grid size grows with radius: radius 0 gives 15 and radius 1 gives 30 in each
                // dimension.
                mOffscreenArrayPair = new OffscreenArrayPair((int) Math.ceil((radius / 2f + 0.5f)
                        * 30f), (int) Math.ceil((radius / 2f + 0.5f) * 30f), coordCache, coordCache);

                // 半径内的网格点按余弦衰减沿径向偏移
                for (int i = 1; i < mOffscreenArrayPair.getCols(); i++) {
                    for (int j = 1; j < mOffscreenArrayPair.getRows(); j++) {
                        GridPoint point = mOffscreenArrayPair.getVertex(i, j);
                        PointF now = point.getSnapshot();
                        PointF target = point.getPoint();
                        float deltaX = now.x - muscle.center.x;
                        float deltaY = (now.y - muscle.center.y) / mRatio;
                        float distance = (float) Math.hypot(deltaX, deltaY);
                        if (distance > muscle.radius || distance == 0) continue;
                        // The falloff (cos(d/r·π)+1)·0.3 is 0.3 at half the radius and 0 at the
                        // edge, and nears 0.6 toward the center; vertices at the center or outside
                        // the ellipse keep their snapshot.
                        float extra = (float) (Math.cos(distance / muscle.radius * Math.PI) + 1F) *
                                0.3F;
                        // Each vertex moves along its ray from the center, with y scaled back by
                        // mRatio; at strength 1 a vertex at half the radius moves 30% farther out,
                        // and at strength -1 it moves 30% in.
                        target.set(deltaX * extra * strength + now.x, now.y + deltaY * strength *
                                extra * mRatio);
                        mUpdatedPoints.add(point);
                    }
                }
                mOffscreenArrayPair.markDirty(mUpdatedPoints);
                mUpdatedPoints.clear();
                glDuel(getFreedomRender().getRenderPairB());
            }
            }
            }
        });
    }

    public static final Creator<MuscleEvent> CREATOR = new Creator<MuscleEvent>() {
        @Override
        public MuscleEvent createFromParcel(Parcel in) {
            return new MuscleEvent(in);
        }

        @Override
        public MuscleEvent[] newArray(int size) {
            return new MuscleEvent[size];
        }
    };

    @Override
    public HistoryBase getRedoUndoAnnouncer() {
        return mMuscleRedoUndoProxy;
    }

    public void undo() {
        // After the pop, the whole remaining stack is replayed from the original image.
        mMuscleRedoUndoProxy.undo();
        restore();
    }

    public void redo() {
        // Rebuilds the quad and the grid around the restored muscle the same way pin does, so a
        // following bibibi acts on that muscle.
        final Muscle muscle = mMuscleRedoUndoProxy.redo();
        float radius = muscle.radius;
        final float extraY = mRatio * radius;
        final PointF offsetCenter = muscle.center;
        final float[] coordCache = new float[8];
        coordCache[0] = (offsetCenter.x - radius);
        coordCache[1] = (offsetCenter.y + extraY);
        coordCache[2] = (offsetCenter.x - radius);
        coordCache[3] = (offsetCenter.y - extraY);
        coordCache[4] = (offsetCenter.x + radius);
        coordCache[5] = (offsetCenter.y + extraY);
        coordCache[6] = (offsetCenter.x + radius);
        coordCache[7] = (offsetCenter.y - extraY);
        mOffscreenArrayPair = new OffscreenArrayPair((int) Math.ceil((radius / 2f + 0.5f) * 30f)
                , (int) Math.ceil((radius / 2f + 0.5f) * 30f), coordCache, coordCache);
        getFreedomRender().post(new Runnable() {
            @Override
            public void run() {
                FrameTextureBuffer.drawTexture(getFreedomRender().getTextureProgram(),
                        getFreedomRender().getRenderPairB().getInputTexture(), getFreedomRender().getFullFrame
                                ());

            }
        });
    }

    /**
     * Copies center, so later changes to the caller's PointF do not move the stored muscle. The
     * new muscle starts at strength 0, which means no displacement.
     */
    public int pin(PointF center, float radius) {
        PointF pivot = new PointF(center.x, center.y);
        synchronized (this) {
        mMuscleRedoUndoProxy.push(new Muscle(radius, pivot, 0));
        final float extraY = mRatio * radius;
        final float[] coordCache = new float[8];
        coordCache[0] = (pivot.x - radius);
        coordCache[1] = (pivot.y + extraY);
        coordCache[2] = (pivot.x - radius);
        coordCache[3] = (pivot.y - extraY);
        coordCache[4] = (pivot.x + radius);
        coordCache[5] = (pivot.y + extraY);
        coordCache[6] = (pivot.x + radius);
        coordCache[7] = (pivot.y - extraY);

        mOffscreenArrayPair = new OffscreenArrayPair((int) Math.ceil((radius / 2f + 0.5f) * 30f)
                , (int) Math.ceil((radius / 2f + 0.5f) * 30f), coordCache, coordCache);
        }
        // Posted outside the lock: a running restore holds the render's lock while it waits for
        // this one.
        getFreedomRender().post(new Runnable() {
            @Override
            public void run() {
                FrameTextureBuffer.drawTexture(getFreedomRender().getTextureProgram(),
                        getFreedomRender().getRenderPairB().getInputTexture(), getFreedomRender().getFullFrame
                                ());
            }
        });
        // Returns the stack's redoCount() after the push.
        return mMuscleRedoUndoProxy.redoCount();
    }

    public synchronized void bibibi(@FloatRange(from = -1.0, to = 1.0) float strength) {
        // Zero strength returns at once and leaves the muscle's earlier strength and grid as they
        // were.
        if (strength == 0) return;
        Muscle muscle;
        try {
            // peek throws on an empty stack; the exception is printed and nothing changes.
            muscle = mMuscleRedoUndoProxy.peek();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        muscle.strength = strength;
        mUpdatedPoints.clear();
        // 半径内的网格点按余弦衰减沿径向偏移
        for (int i = 1; i < mOffscreenArrayPair.getCols(); i++) {
            for (int j = 1; j < mOffscreenArrayPair.getRows(); j++) {
                GridPoint point = mOffscreenArrayPair.getVertex(i, j);
                PointF now = point.getSnapshot();
                PointF target = point.getPoint();
                float deltaX = now.x - muscle.center.x;
                float deltaY = (now.y - muscle.center.y) / mRatio;
                float distance = (float) Math.hypot(deltaX, deltaY);
                if (distance > muscle.radius || distance == 0) continue;
                float extra = (float) (Math.cos(distance / muscle.radius * Math.PI) + 1F) * 0.3F;
                target.set(deltaX * extra * strength + now.x, now.y + deltaY * strength * extra *
                        mRatio);
                mUpdatedPoints.add(point);
            }
        }
        mOffscreenArrayPair.markDirty(mUpdatedPoints);
        mUpdatedPoints.clear();
        getFreedomRender().notifyListener();
    }
}
