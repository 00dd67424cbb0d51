/*
 * Draws a bitmap, looked up by id, warped onto a mesh of movable points over a frame, with its own
 * snapshot-based undo and redo of point positions. Callers move points with set, apply widths with
 * update, and record a step with save. Undo and redo copy a saved snapshot back into the points
 * and notify the render's listener. The texture is loaded lazily on the GL thread, and only the
 * bitmap id and the point pair are parceled.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.Texture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.BasePoint;
import cn.beltevo.slamtexture.waaaaahhh.event.model.BeardArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

import java.util.List;
import java.util.Stack;

public class BeardEvent implements Parcelable, GlQueneEvent{

    @Override
    public HistoryBase getRedoUndoAnnouncer() {
        return null;
    }

    public BeardArrayPair getBeardArrayPair() {
        return mBeardArrayPair;
    }

    /**
     * Stores y flipped as 1 - y, so y = 0.25 is kept as 0.75.
     */
    public void set(int index,float x, float y) {
        mBeardArrayPair.getPoints().get(index).getPoint().set(x,1-y);
    }

    public void update(int... ws) {
        mBeardArrayPair.updatePoints(ws);
        this.getFreedomRender().notifyListener();
    }

    public void flip() {
        mBeardArrayPair.flip();
    }

    private BeardArrayPair mBeardArrayPair;
    private int mBmpId;
    private transient Texture mTexture;
    private transient Bitmap mBitmap;
    private transient FreedomRender mFreedomRender;

    @Override
    public void setFreedomRender(FreedomRender freedomRender) {
        mFreedomRender = freedomRender;
    }

    public BeardEvent(FreedomRender freedomRender, int bmpId, int imageWidth, int imageHeight, float[] beardArray){
        mFreedomRender = freedomRender;
        mBmpId = bmpId;
        mBeardArrayPair = new BeardArrayPair(beardArray,imageWidth,imageHeight);
        save();
    }

    /**
     * Field initializers run before any constructor body, so save() in the first constructor can
     * push here despite this declaration order. The bottom entry is the snapshot taken at
     * construction.
     */
    private final transient Stack<float[]> mStack = new Stack<>();
    private final transient Stack<float[]> mRedos = new Stack<>();

    public BeardEvent(int bmpId, BeardArrayPair beardArrayPair){
        mBmpId = bmpId;
        mBeardArrayPair = beardArrayPair;
    }

    /**
     * Clears mTexture at once so that the next glLoadTexture loads the new bitmap. The old texture
     * is released on the render thread, in the same runnable that loads the new one.
     */
    public synchronized void replace(float[] beardArray,int bmpId,int w,int h){
        final Texture oldTexture = mTexture;
        mTexture = null;
        mBmpId = bmpId;
        mBeardArrayPair.reset(beardArray,w,h);
        getFreedomRender().post(new Runnable() {
            @Override
            public void run() {
                if (oldTexture != null) {
                    oldTexture.glRelease();
                }
                glLoadTexture();
            }
        });
    }

    protected BeardEvent(Parcel in) {
        this.mBmpId = in.readInt();
        this.mBeardArrayPair = in.readParcelable(BeardArrayPair.class.getClassLoader());
    }

    /**
     * One less than the stack size, because the bottom snapshot is the starting state rather than
     * an undoable step. After construction and two saves, a size of 3 gives 2.
     */
    public int undoSize(){
        return mStack.size() - 1;
    }
    public int redoSize(){
        return mRedos.size();
    }
    public void redo(){
        float[] pair = mRedos.pop();
        restore(pair);
        mStack.push(pair);
    }
    public void undo(){
        // The popped snapshot goes to the redo stack and the new top is restored, so after undo
        // the points match the previous save.
        float[] pop = mStack.pop();
        //point to last one
        final float[] pair = mStack.peek();
        restore(pair);
        mRedos.push(pop);
    }

    public void save(){
        // A new save discards any pending redos.
        mRedos.clear();
        final float[] cache = cache();
        mStack.push(cache);
    }

    private synchronized float[] cache(){
        // Points are packed as x,y pairs, with point i filling indices 2i and 2i+1, so three
        // points fill 0 to 5. The array length follows the vertex array.
        float[] array = new float[mBeardArrayPair.getVertices().length];
        List<BasePoint> list = mBeardArrayPair.getPoints();
        for (int i = 0; i < list.size(); i++) {
            array[i * 2] = list.get(i).getPoint().x;
            array[(i * 2) + 1] = list.get(i).getPoint().y;
        }
        return array;
    }

    private synchronized void restore(float[] array){
        List<BasePoint> list = mBeardArrayPair.getPoints();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).getPoint().set(array[i * 2],array[(i * 2) + 1]);
        }
        mBeardArrayPair.apply();
        //trigger notify
        getFreedomRender().notifyListener();
    }

    @Override
    public void restore() {

    }

    @Override
    public GlQueneEvent newCopy() {
        // The copy shares the same BeardArrayPair, gets no render reference, and starts with empty
        // undo and redo stacks.
        return new BeardEvent(mBmpId,mBeardArrayPair);
    }

    @Override
    public FreedomRender getFreedomRender() {
        return mFreedomRender;
    }

    public void glLoadTexture() {
        // Loads when there is no texture or its id is -1. The bitmap comes from mBitmap if set,
        // otherwise from the background provider by mBmpId, and a missing bitmap throws.
        if(mTexture == null || mTexture.getTextureId() == -1){
            Bitmap mask = mBitmap;
            if(mask == null){
                mask = getFreedomRender().getBgProvider().getBitmap(mBmpId);
            }
            if(mask == null){
                throw new RuntimeException("error");
            }
            BitmapFrameTexture newTexture = BitmapFrameTexture.newInstance(mask, getFreedomRender().getTextureProgram(),false,false );
            this.mTexture = newTexture;
            this.mTexture.glInit();
            this.mBitmap = null;
        }
    }

    @Override
    public void glDuel(FrameTextureBuffer frameTextureBuffer) {
        glLoadTexture();
        frameTextureBuffer.draw(getFreedomRender().getTextureProgram());
        // Draws the beard texture over the buffer along the mesh. The vertex count passed is half
        // the vertex array length, since each vertex is an x,y pair: 8 floats give 4 vertices.
        getFreedomRender().getPassThroughFilter()
                .draw(frameTextureBuffer
                        .getInputTexture().getFrameBufferId(),
                        frameTextureBuffer.getOutputTextureId(),
                        mTexture.getTextureId(),
                        getFreedomRender().getFramePair().getInputTexture().getViewPort(),
                        mBeardArrayPair.getVertices(),
                        mBeardArrayPair.getTexCoords(),
                        mBeardArrayPair.getVertices().length/2
                );
        frameTextureBuffer.releaseOutput();
    }

    public static final Creator<BeardEvent> CREATOR = new Creator<BeardEvent>() {
        @Override
        public BeardEvent createFromParcel(Parcel source) {
            return new BeardEvent(source);
        }

        @Override
        public BeardEvent[] newArray(int size) {
            return new BeardEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mBmpId);
        dest.writeParcelable(this.mBeardArrayPair,flags);
    }
}
