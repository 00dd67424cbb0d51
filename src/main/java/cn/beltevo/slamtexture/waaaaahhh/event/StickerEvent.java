/*
 * Holds one sticker quad drawn over a frame: four corner points kept in a MiArrayPair, a bitmap id
 * turned into a GL texture through the renderer's bitmap provider, an optional guide image, and an
 * RGBA mask colour. Callers move the corners with update, scale or flip. They snapshot the corners
 * with save into an undo stack whose entries are the 8-float arrays from cache, and restore writes
 * those arrays back. Textures are created lazily by glLoadTexture, which runs at the start of
 * every glDuel and is also posted to the renderer by setGuide and replace. glDuel then draws the
 * quad with a program picked by guide mode and mType. Parcelling keeps the ids, corners, mask and
 * type; textures, bitmaps, the renderer, the guide flag and the undo history are transient.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.Texture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.BasePoint;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.event.model.MiArrayPair;
import cn.beltevo.slamtexture.waaaaahhh.event.model.UndoStack;

import java.util.ArrayList;
import java.util.List;

public class StickerEvent implements  Parcelable , GlQueneEvent {
    private final String TAG="StickerEvent";
    private transient boolean isGuide=false;
    private transient Texture mGuideTexture;
    private   int mGuideId;
    private transient Texture mTexture;
    /**
     * Id handed to the renderer's bitmap provider when mBitmap is null and the texture has to be
     * built.
     */
    private int mBmpId;
    private transient Bitmap mBitmap;
    private transient Bitmap mGuideBmp;
    private transient FreedomRender mFreedomRender;
    private MiArrayPair mMiArrayPair;
    /**
     * RGBA in the 0..1 range, opaque white by default; each setter below overwrites only its own
     * channels.
     */
    private float[] mMaskColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    private boolean mHasColorOrAlphaMask = false;

    public float[] getMaskColor() {
        return mMaskColor;
    }

    public boolean isHasColorOrAlphaMask() {
        return mHasColorOrAlphaMask;
    }

    /**
     * Each mask setter sets this flag to true, and only a direct call here with false clears it
     * again.
     */
    public void setHasColorOrAlphaMask(boolean isColorOrAlpha) {
        mHasColorOrAlphaMask = isColorOrAlpha;
    }

    public void setAlpha(float ma) {
        mMaskColor[3] = ma;
        setHasColorOrAlphaMask(true);
    }

    /**
     * Example: 0x80FF0000 gives red 1, green 0, blue 0 and alpha 128/255, about 0.502.
     */
    public void setMaskColor(int maskColor) {
        setMaskColorWithoutAlpha(maskColor);
        int alpha = Color.alpha(maskColor);
        setAlpha(alpha / 255f);
        setHasColorOrAlphaMask(true);
    }

    public void setMaskColorWithoutAlpha(int maskColor) {
        mMaskColor[0] = Color.red(maskColor) / 255f;
        mMaskColor[1] = Color.green(maskColor) / 255f;
        mMaskColor[2] = Color.blue(maskColor) / 255f;
        setHasColorOrAlphaMask(true);
    }

    private  int mType=0;
    /**
     * Final and transient, so an instance rebuilt from a Parcel starts with an empty history
     * instead of the saved one.
     */
    private final transient UndoStack<float[]> mRedoUndoProxy=new UndoStack<>(true,null);
    @Override
    public HistoryBase getRedoUndoAnnouncer() {
        return mRedoUndoProxy;
    }

    public boolean isGuide() {
        return isGuide;
    }

    public int getGuideId() {
        return mGuideId;
    }

    public void setGuideId(int guideId) {
        mGuideId = guideId;
    }

    public void setGuide(boolean guide) {
        // The flag is set at once, but the texture load is only queued through the renderer's
        // post. A texture for the new mode therefore exists once that runnable or the next glDuel
        // has run.
        isGuide = guide;
         getFreedomRender().post(new Runnable() {
             @Override
             public void run() {
                 glLoadTexture();
             }
         });
    }

    public void scale(float amount){
        // Only moves the points and notifies listeners; nothing is pushed to the undo stack until
        // save is called.
        mMiArrayPair.scale(amount);
        getFreedomRender().notifyListener();
    }

    public synchronized void replace(int bmpId){
        // The current texture is captured before posting, so the runnable releases that old
        // texture even if mTexture changes in between.
        Texture texture=mTexture;
        this.mBmpId=bmpId;
        getFreedomRender().post(new Runnable() {
            @Override
            public void run() {
                // Clearing mTexture makes glLoadTexture's "already loaded" test fail, which forces
                // a rebuild from the new mBmpId.
                mTexture=null;
                if(null!=texture){
                    texture.glRelease();
                }
                 glLoadTexture();
            }
        });
    }
    @Override
    public void restore() {
    }

    public void redo(){
        float[] getState=mRedoUndoProxy.redo();
        restore(getState);
    }

    public void undo(){
        // The restored state is whatever peek returns after undo has stepped the stack, not the
        // value undo itself returns.
        mRedoUndoProxy.undo();
        float[] getState=mRedoUndoProxy.peek();
        restore(getState);
    }
    public void save(){
        // The constructor calls this once, so the stack always holds the starting corners before
        // any edit is saved.
        float[] rawState=cache();
        mRedoUndoProxy.push(rawState);
    }


    @Override
    public void setFreedomRender(FreedomRender freedomRender) {
        mFreedomRender = freedomRender;
    }

    /**
     * Snapshot of the four corners, in the order 0, 2, 1, 3 used by restore() and update().
     */
    public  synchronized  float[] cache(){
        // Example: point 1 at (0.2, 0.7) lands in data[4] and data[5], while point 2 goes to
        // data[2] and data[3].
        float[] data=new float[8];
        List<BasePoint> basePoints=mMiArrayPair.getPoints();
        PointF pointF0 = basePoints.get(0).getPoint();
        PointF pointF1 = basePoints.get(1).getPoint();
        PointF pointF2 = basePoints.get(2).getPoint();
        PointF pointF3  = basePoints.get(3).getPoint();
        data[0]=pointF0.x;
        data[1]=pointF0.y;

        data[2]=pointF2.x;
        data[3]=pointF2.y;

        data[4]=pointF1.x;
        data[5]=pointF1.y;

        data[6]=pointF3.x;
        data[7]=pointF3.y;
        return data;
    }
    /**
     * Expects at least 8 floats laid out as cache writes them; updateCoords must follow the point
     * edits so the draw coordinates match.
     */
    public   synchronized  void restore(float[] data){
        List<BasePoint> basePoints=mMiArrayPair.getPoints();
        basePoints.get(0).getPoint().set(data[0],data[1]);
        basePoints.get(2).getPoint().set(data[2],data[3]);

        basePoints.get(1).getPoint().set(data[4],data[5]);
        basePoints.get(3).getPoint().set(data[6],data[7]);
        mMiArrayPair.updateCoords();
        getFreedomRender().notifyListener();
    }
    /**
     * Converts pixel positions in a w by h area to 0..1 with y flipped, so x=250, y=100 at w=1000,
     * h=500 becomes (0.25, 0.8).
     */
    public   synchronized void update(float[] data,float w,float h){
        List<BasePoint> basePoints=mMiArrayPair.getPoints();
        basePoints.get(0).getPoint().set(data[0]/w,1f-data[1]/h);
        basePoints.get(2).getPoint().set(data[2]/w,1f-data[3]/h);

        basePoints.get(1).getPoint().set(data[4]/w,1f-data[5]/h);
        basePoints.get(3).getPoint().set(data[6]/w,1f-data[7]/h);
        mMiArrayPair.updateCoords();
        getFreedomRender().notifyListener();
    }


    @Override
    public GlQueneEvent newCopy() {
        return null;
    }

    @Override
    public  FreedomRender getFreedomRender() {
        return mFreedomRender;
    }

    public void glRelease() {
       mBitmap= null;
        mGuideBmp=null;
        // A texture id of -1 marks a texture that has no GL object, so release is skipped for it.
        if(null!=mTexture&&mTexture.getTextureId()!=-1){
            mTexture.glRelease();

        }
        if(null!=mGuideTexture&&mGuideTexture.getTextureId()!=-1){
            mGuideTexture.glRelease();
        }
    }

    public void glLoadTexture(){
        if(isGuide()){
            // An empty branch means a valid guide texture already exists and nothing is loaded.
            if(null!=mGuideTexture&&mGuideTexture.getTextureId()!=-1){
            }else{
                Bitmap guideBitmap=mGuideBmp;
                if(guideBitmap==null){
                    // If the provider also returns null, no texture is made, and glDuel draws
                    // nothing for the guide.
                    guideBitmap=  getFreedomRender().getBgProvider().getBitmap(mGuideId);
                }
                if(null!=guideBitmap){
                    BitmapFrameTexture texture= BitmapFrameTexture.newInstance(guideBitmap,getFreedomRender().getTextureProgram(),false,false);
                    mGuideTexture=texture;
                    texture.glInit();
                    // The bitmap reference is dropped after upload, so any later rebuild fetches
                    // the bitmap again from the provider by id.
                    mGuideBmp=null;
                }
            }
        }else{
            if(null!=mGuideTexture&&mGuideTexture.getTextureId()==-1){
                mGuideBmp=null;
                mGuideTexture.glRelease();
            }
            // Same lazy pattern as the guide path: build only when mTexture is missing or has id
            // -1.
            if(null!=mTexture&&mTexture.getTextureId()!=-1){
            }else{
                Bitmap bitmap=mBitmap;
                if(bitmap==null){
                    bitmap=  getFreedomRender().getBgProvider().getBitmap(mBmpId);
                }
                if(null!=bitmap){
                    BitmapFrameTexture texture = BitmapFrameTexture.newInstance(bitmap, getFreedomRender().getTextureProgram(), false,false);
                    mTexture = texture;
                    texture.glInit();
                    mBitmap=null;
                }
            }
        }
    }

    /**
     * Swaps flip point 0 with 1 and 2 with 3, for example (0,1) and (0,0) trade places. This
     * touches the getFlipPoints list, not the corners stored by cache.
     */
    public void flip() {
        List<BasePoint> basePoints = mMiArrayPair.getFlipPoints();
        PointF basePoint = basePoints.get(0).getPoint();
        PointF basePoint1 = basePoints.get(1).getPoint();

        float x = basePoint.x;
        float y = basePoint.y;

        float x1 = basePoint1.x;
        float y1 = basePoint1.y;

        basePoint.set(x1, y1);
        basePoint1.set(x, y);

        PointF basePoint2 = basePoints.get(2).getPoint();
        PointF basePoint3 = basePoints.get(3).getPoint();

        x = basePoint2.x;
        y = basePoint2.y;

        x1 = basePoint3.x;
        y1 = basePoint3.y;

        basePoint2.set(x1, y1);
        basePoint3.set(x, y);
        mMiArrayPair.updateCoordsAfterFlip();
    }
    @Override
    public   void glDuel(FrameTextureBuffer frameBuffer){
        // Called on every draw, so a texture that is missing, replaced or invalid is rebuilt here
        // before anything is drawn.
        glLoadTexture();
        if(isGuide()){
            if(null!=mGuideTexture&&mGuideTexture.getTextureId()!=-1){
                frameBuffer.draw(getFreedomRender().getTextureProgram());
                getFreedomRender().getRenderPairB().draw(getFreedomRender().getTextureProgram());
                // Blends the frame buffer with renderPairB's output at weight 0.5 over the full
                // quad.
                getFreedomRender().getTextureProgram().drawQuad(frameBuffer.getInputTexture().getFrameBufferId(),getFreedomRender().getRenderPairB().getOutputTextureId(),0.5f,
                        getFreedomRender().getRenderPairB().getInputTexture().getViewPort(), GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
                 // Draws the guide texture at 0.5 over the sticker corners; the vertex count is
                 // the X coordinate array's length halved, so 8 values give 4 vertices.
                 getFreedomRender().getAlphaFilter().draw(frameBuffer.getInputTexture().getFrameBufferId(),frameBuffer.getOutputTextureId(),mGuideTexture.getTextureId(),0.5f,
                         getFreedomRender().getFramePair().getInputTexture().getViewPort(),mMiArrayPair.getCoordsX(),mMiArrayPair.getCoordsY(),mMiArrayPair.getCoordsX().length/2);
                frameBuffer.releaseOutput();
                getFreedomRender().getRenderPairB().releaseOutput();
            }
        }else{
            // The frame buffer is drawn even when the sticker texture is absent, but releaseOutput
            // is only called once the sticker has also been drawn.
            frameBuffer.draw(getFreedomRender().getTextureProgram());
            if(null!=mTexture&&mTexture.getTextureId()!=-1){
                // mType is set from the constructor: 2 selects the pass-through filter, 1 the
                // shader program, and any other value the colour program. Each one receives this
                // event along with the texture and the corners.
                if(mType==2){
                    getFreedomRender().getPassThroughFilter().draw(frameBuffer.getInputTexture().getFrameBufferId(),frameBuffer.getOutputTextureId(),mTexture.getTextureId(),
                            this,
                            getFreedomRender().getFramePair().getInputTexture().getViewPort(),
                            mMiArrayPair.getCoordsX(),mMiArrayPair.getCoordsY(),mMiArrayPair.getCoordsX().length/2);
                }else if(mType==1){
                    getFreedomRender().getShaderProgram().draw(frameBuffer.getInputTexture().getFrameBufferId(),frameBuffer.getOutputTextureId(),mTexture.getTextureId(),
                            this,
                            getFreedomRender().getFramePair().getInputTexture().getViewPort(),
                            mMiArrayPair.getCoordsX(),mMiArrayPair.getCoordsY(),mMiArrayPair.getCoordsX().length/2);
                }else{
                    getFreedomRender().getColorProgram().draw(frameBuffer.getInputTexture().getFrameBufferId(),frameBuffer.getOutputTextureId(),mTexture.getTextureId(),
                            this,
                            getFreedomRender().getFramePair().getInputTexture().getViewPort(),
                            mMiArrayPair.getCoordsX(),mMiArrayPair.getCoordsY(),mMiArrayPair.getCoordsX().length/2);
                }
                frameBuffer.releaseOutput();
            }
        }
    }



    /**
     * Fields are read in exactly the order writeToParcel writes them. mFreedomRender stays null
     * until setFreedomRender is called.
     */
    protected StickerEvent(Parcel in) {
        mBmpId = in.readInt();
        mGuideId = in.readInt();
        mMiArrayPair = in.readParcelable(MiArrayPair.class.getClassLoader());
        mMaskColor = in.createFloatArray();
        mHasColorOrAlphaMask = in.readByte() != 0;
        mType = in.readInt();
    }


    public static final Creator<StickerEvent> CREATOR = new Creator<StickerEvent>() {
        @Override
        public StickerEvent createFromParcel(Parcel in) {
            return new StickerEvent(in);
        }

        @Override
        public StickerEvent[] newArray(int size) {
            return new StickerEvent[size];
        }
    };

    /**
     * coords must hold at least 8 floats: x, y pairs for corners 0 to 3 in list order.
     */
    public StickerEvent(FreedomRender freedomRender,int isTwoTypeRenderer,int bmpId,float[] coords){
        mFreedomRender=freedomRender;
        mType=isTwoTypeRenderer;
        List<BasePoint> list=new ArrayList<>();
        list.add(new BasePoint(new PointF(coords[0],coords[1])));
        list.add(new BasePoint(new PointF(coords[2],coords[3])));
        list.add(new BasePoint(new PointF(coords[4],coords[5])));
        list.add(new BasePoint(new PointF(coords[6],coords[7])));

        List<BasePoint> list2=new ArrayList<>();
        // Second list of fixed unit-square corners, paired with the placed corners inside
        // MiArrayPair.
        list2.add(new BasePoint(new PointF(0,1)));
        list2.add(new BasePoint(new PointF(0,0)));
        list2.add(new BasePoint(new PointF(1,1)));
        list2.add(new BasePoint(new PointF(1,0)));
        mBmpId=bmpId;

        mMiArrayPair=new MiArrayPair(list,list2);
       save();

    }

    public static final int LOVER=1;

    public static final int FUCKER=2;
    public static final int ARRRR=0;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this write order must be matched in the Parcel constructor, or fields will
        // be read into the wrong slots.
        dest.writeInt(mBmpId);
        dest.writeInt(mGuideId);
        dest.writeParcelable(mMiArrayPair, flags);
        dest.writeFloatArray(mMaskColor);
        dest.writeByte((byte) (mHasColorOrAlphaMask ? 1 : 0));
        dest.writeInt(mType);
    }





}
