/*
 * Warps an image with a mesh: a grid of vertices held by OffscreenArrayPair is dragged by touch
 * input and drawn as a textured mesh. mash moves vertices near the touch point along the drag, or
 * back toward their snapshot positions when strength is not positive, and flags the ones it
 * changed. save pushes a copy of the movable vertices onto an undo stack, and undo, redo and
 * restore write the stack's top entry back into the grid. glDuel first draws the input buffer,
 * then draws the mesh from the pair's coordinate and texture buffers.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.TimestampedLabel;
import cn.beltevo.slamtexture.waaaaahhh.event.model.BasePoint;
import cn.beltevo.slamtexture.waaaaahhh.event.model.GridPoint;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.event.model.MiArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.OffscreenArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.UndoStack;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

public class ReshapeEvent implements Parcelable, GlQueneEvent {

    /**
     * History of vertex positions, each entry a [row][col][x,y] array; it is not parceled.
     */
    private final transient UndoStack<float[][][]> mRedoUndoProxy = new UndoStack<>(false, null);
    private final transient Set<BasePoint> mUpdatedPoints = new HashSet<>();

    private transient FreedomRender mFreedomRender;
    private transient TimestampedLabel tagHelper = new TimestampedLabel("me");
    /**
     * Source aspect ratio, used in mash to rescale y so the brush radius covers the same distance
     * on both axes; it stays 0 for events built by the other constructors.
     */
    private transient float mRatio;

    @Override
    public GlQueneEvent newCopy() {
        // The copy gets only a new pair built from the same coordinate arrays; its render, ratio
        // and history start empty.
        return new ReshapeEvent(new OffscreenArrayPair(this.mOffscreenArrayPair.getCoords(), this.mOffscreenArrayPair.getTexCoords()));
    }

    protected ReshapeEvent(Parcel in) {
        // Only the vertex pair comes back from a Parcel; render, ratio and history are left unset.
        mOffscreenArrayPair = in.readParcelable(OffscreenArrayPair.class.getClassLoader());
    }

    private OffscreenArrayPair mOffscreenArrayPair;

    public ReshapeEvent(FreedomRender freedomRender, float ratio) {

        int[] actuals = caculateSize(ratio);
        this.mFreedomRender = freedomRender;
        this.mRatio = ratio;
        this.mOffscreenArrayPair = new OffscreenArrayPair(
                actuals[0], actuals[1],
                OffscreenArrayPair.QUAD_UVS);
        // Records the initial grid as the first history entry, so undo has a starting point.
        save();

    }

    public ReshapeEvent(OffscreenArrayPair offscreenArrayPair) {
        this.mOffscreenArrayPair = offscreenArrayPair;
    }

    public void redo() {
        this.mRedoUndoProxy.redo();
        // After the stack moves, restore copies its new top back into the grid.
        this.restore();
    }

    public void undo() {
        this.mRedoUndoProxy.undo();
        this.restore();
    }


    @Override
    public void restore() {
        int rows = this.mOffscreenArrayPair.getRows();
        int cols = this.mOffscreenArrayPair.getCols();

        // With an empty history the grid is left as it is, but the pairs are still refreshed.
        if (this.mRedoUndoProxy.peek() != null) {
            float[][][] coordList = this.mRedoUndoProxy.peek();

            // Same index range as save: vertices from grid index 1 up, skipping row 0 and column
            // 0.
            for (int row = 0; row < rows - 1; ++row) {
                for (int col = 0; col < cols - 1; ++col) {
                    this.mOffscreenArrayPair.getVertex(row + 1, col + 1).getPoint().set(coordList[row][col][0], coordList[row][col][1]);
                }
            }
        }

        // Refreshing every pair lets them pick up the rewritten vertex positions.
        for (MiArrayPair miArrayPair : this.mOffscreenArrayPair.getPairs()) {
            miArrayPair.refresh();
        }

    }

    public void save() {
        int rows = this.mOffscreenArrayPair.getRows();
        int cols = this.mOffscreenArrayPair.getCols();

        // One x,y pair per movable vertex; row 0 and column 0 of the grid, which mash never moves,
        // are left out.
        float[][][] pointsSet = new float[rows - 1][cols - 1][2];
        for (int row = 0; row < rows - 1; ++row) {
            for (int col = 0; col < cols - 1; ++col) {
                PointF point = this.mOffscreenArrayPair.getVertex(row + 1, col + 1).getPoint();
                pointsSet[row][col][0] = point.x;
                pointsSet[row][col][1] = point.y;
            }
        }

        this.mRedoUndoProxy.push(pointsSet);
    }

    @Override
    public void setFreedomRender(FreedomRender mFreedomRender) {
        this.mFreedomRender = mFreedomRender;
    }

    @Override
    public FreedomRender getFreedomRender() {
        return this.mFreedomRender;
    }

    public OffscreenArrayPair getOffscreenArrayPair() {
        return mOffscreenArrayPair;
    }

    @Override
    public HistoryBase getRedoUndoAnnouncer() {
        return this.mRedoUndoProxy;
    }

    @Override
    public void glDuel(FrameTextureBuffer buffer) {
        buffer.draw(getFreedomRender().getTextureProgram());

        // Locks the coordinate array while the buffers are read, so writers that synchronize on
        // the same array cannot change them mid-draw.
        synchronized (mOffscreenArrayPair.getCoords()) {
            FloatBuffer coordBuffer = mOffscreenArrayPair.getCoordBuffer();
            ((Buffer) coordBuffer).position(0);
            FloatBuffer texBuffer = mOffscreenArrayPair.getTexBuffer();
            ((Buffer) texBuffer).position(0);
            // Each vertex is an x,y pair, so the vertex count is half the coordinate array's
            // length.
            getFreedomRender().getTextureProgram().drawMesh(buffer.getInputTexture().getFrameBufferId(), buffer.getOutputTextureId(), buffer.getInputTexture().getViewPort(), coordBuffer, texBuffer, mOffscreenArrayPair.getCoords().length / 2);
        }

        buffer.releaseOutput();
    }

    /**
     * Picks two grid counts whose product is about 800 and whose ratio is about ratio: ratio 2
     * gives round(√1600)=40 and round(√400)=20, and ratio 1 gives 28 and 28.
     */
    private int[] caculateSize(float ratio) {
        int actualH = (int) Math.round(Math.pow(800 * ratio, 0.5));
        int actualW = (int) Math.round(Math.pow(800 / ratio, 0.5));
        return new int[]{actualH, actualW};
    }

    synchronized public void mash(final PointF downPOINT, final PointF currentPOINT, final float RADIUS, final float strength) {

        final float coordScaleX = 15;
        final float coordScaleY = 15;

        float deltaX = currentPOINT.x - downPOINT.x;
        float deltaY = currentPOINT.y - downPOINT.y;

        // Clamps each axis of the drag to ±15 while keeping its sign: a deltaX of 30 becomes 15,
        // and −40 becomes −15.
        if (Math.abs(deltaX) > coordScaleX) {
            deltaX *= (coordScaleX / Math.abs(deltaX));
        }
        if (Math.abs(deltaY) > coordScaleY) {
            deltaY *= (coordScaleY / Math.abs(deltaY));
        }

        // Reused set, cleared on each call so it holds only the vertices moved by this call.
        this.mUpdatedPoints.clear();
        // Loops start at 1, so row 0 and column 0 never move.
        for (int row = 1; row < mOffscreenArrayPair.getRows(); ++row) {
            for (int col = 1; col < mOffscreenArrayPair.getCols(); ++col) {


                GridPoint vertex = this.mOffscreenArrayPair.getVertex(row, col);
                PointF point = vertex.getPoint();

                // The y difference is divided by mRatio so the radius covers the same distance on
                // both axes.
                float distance = (float) Math.hypot(point.x - currentPOINT.x, (point.y - currentPOINT.y)/mRatio);
                if (distance > RADIUS) {
                    continue;
                }

                // Weight is 0.6 at the touch point, 0.3 halfway out and 0 at the radius.
                float velocity = this.falloff(distance / RADIUS);

                // Positive strength pushes the vertex along the clamped drag, with y scaled back
                // by mRatio. Otherwise the vertex moves toward its snapshot position by the
                // falloff fraction.
                if (strength > 0) {
                    point.offset(
                            deltaX * velocity * strength,
                            (deltaY * velocity )*mRatio * strength
                    );
                } else {
                    PointF snapshot = vertex.getSnapshot();
                    point.offset(
                            (snapshot.x - point.x) * velocity,
                            velocity * ((snapshot.y - point.y) * mRatio)
                    );
                }

                // Keeps each moved vertex within −1 to 1 on both axes.
                if (point.x > 1.0f) {
                    point.x = 1.0f;
                } else if (point.x < -1.0f) {
                    point.x = -1.0f;
                }
                if (point.y > 1.0f) {
                    point.y = 1.0f;
                } else if (point.y < -1.0f) {
                    point.y = -1.0f;
                }


                this.mUpdatedPoints.add(vertex);

            }

        }
        // Passes only the moved vertices to the pair, then tells the render to redraw.
        this.mOffscreenArrayPair.markDirty(this.mUpdatedPoints);

        getFreedomRender().notifyListener();

    }

    /**
     * Cosine falloff over 0~1: 0.6 at 0, 0 at 1.
     */
    private float falloff(float v) {
        return 0.3f * (float) (Math.cos(v * Math.PI) + 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the vertex pair is written; the matching constructor reads just that.
        dest.writeParcelable(this.mOffscreenArrayPair, flags);
    }

    public static final Creator<ReshapeEvent> CREATOR = new Creator<ReshapeEvent>() {
        @Override
        public ReshapeEvent createFromParcel(Parcel in) {
            return new ReshapeEvent(in);
        }

        @Override
        public ReshapeEvent[] newArray(int size) {
            return new ReshapeEvent[size];
        }
    };


}
