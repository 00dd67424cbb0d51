/*
 * Records a save point of the editing pipeline: it captures the current output texture as an image
 * file, together with the clip rotation, clip rectangle and adjustment values, and later redraws
 * that image as the new input. glCreateSaveEvent runs with a GL context, copies the merged events
 * under their lock, reads the pixels and writes the screen file through the render's file loader.
 * glDuel either uploads an already loaded bitmap, or asks the loader for the file and reposts
 * itself once it arrives. It restores the saved global state before drawing and releases the
 * texture afterward. Bitmap, texture and render are not parceled.
 */
package cn.beltevo.slamtexture.waaaaahhh.event;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.annotation.WorkerThread;

import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.frames.TextureTransform;
import cn.beltevo.slamtexture.waaaaahhh.entity.BitmapFrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.Texture;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.state.FreedomRender;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SaveEvent implements GlQueneEvent {

    private List<GlQueneEvent> mMergedEvents = new ArrayList<>();
    private transient FreedomRender mFreedomRender;
    private transient Bitmap mBitmap;
    private transient Texture mTexture;
    private File mScreenFile;
    private File mSavedFile;
    private float[] mAdjustParams;
    private float[] mClipRect;
    private float mDegree;

    /**
     * Read order matches writeToParcel: events, screen file, saved file, adjust params, degree,
     * clip rect.
     */
    protected SaveEvent(Parcel in) {
        mMergedEvents = in.readArrayList(GlQueneEvent.class.getClassLoader());
        mScreenFile = (File) in.readSerializable();
        mSavedFile = (File) in.readSerializable();
        mAdjustParams = in.createFloatArray();
        mDegree = in.readFloat();
        mClipRect = in.createFloatArray();
    }

    /**
     * adjustParams and cliprect are cloned and must not be null; the event list is kept as given.
     */
    public SaveEvent(List<GlQueneEvent> mMergedEvents, File screenFile, File savedFile, float[] adjustParams, float degree, float[] cliprect) {
        this.mMergedEvents = mMergedEvents;
        this.mScreenFile = screenFile;
        this.mSavedFile = savedFile;
        this.mAdjustParams = adjustParams.clone();
        this.mDegree = degree;
        this.mClipRect = cliprect.clone();
    }

    @Override
    public HistoryBase getRedoUndoAnnouncer() {
        return null;
    }


    @Override
    public void setFreedomRender(FreedomRender toneFilter) {
        this.mFreedomRender = toneFilter;
    }

    public float[] getAdjustParams() {
        return mAdjustParams;
    }

    public float getDegree() {
        return mDegree;
    }

    public float[] getClipRect() {
        return mClipRect;
    }

    public File getSavedFile() {
        return mSavedFile;
    }

    public File getScreenFile() {
        return mScreenFile;
    }

    public static SaveEvent glCreateSaveEvent(FreedomRender toneFilter, List<GlQueneEvent> mergedEvents, FrameTexture texture, File targetDir) {
        List<GlQueneEvent> originEvents = new LinkedList<>();
        // Copies the list under its lock, so later changes to mergedEvents do not alter this
        // event's list.
        synchronized (mergedEvents) {
            for (GlQueneEvent event : mergedEvents) {
                originEvents.add(event);
            }
        }
        // When nothing has been merged there is no save point, and callers get null.
        if (originEvents.size() == 0) {
            return null;
        }
        Bitmap bmp = glGetBmp(texture);
        if (bmp == null) {
            throw new RuntimeException("ffffufufufdkfkdfkfdkfdr");
        }
        // Each name uses the last seven digits of the current time in milliseconds and a random
        // value from 0 to 100; the two names come from separate calls, so their numbers can
        // differ.
        File screen = new File(targetDir, System.currentTimeMillis() % 10000000 + "@screen@" + Math.round(Math.random() * 100) + ".jpg");
        File saved = new File(targetDir, System.currentTimeMillis() % 10000000 + "@saved@" + Math.round(Math.random() * 100) + ".jpg");

        TextureTransform c = toneFilter.getClipState();
        // Captures the render's adjust values, the clip rotation and the view rect as left, top,
        // right, bottom.
        SaveEvent event = new SaveEvent(originEvents, screen, saved, toneFilter.getDegrees(), toneFilter.getClipState().getRotation(), new float[]{c.getViewRect().left, c.getViewRect().top, c.getViewRect().right, c.getViewRect().bottom});
        // Set directly so the file loader is reachable for the save below.
        event.mFreedomRender = toneFilter;
        event.getFreedomRender().getFileLoader().saveBitmap(bmp, screen);

        return event;
    }

    private static Bitmap glGetBmp(FrameTexture texture) {
        // One int per pixel, since each RGBA pixel is four bytes.
        final IntBuffer glIntBuffer = IntBuffer
                .allocate(Math.round(texture.getWidth()) * Math.round(texture.getHeight()));

        // 准备工作
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
                texture.getFrameBufferId());
        // glReadPixels fills rows starting from the bottom of the framebuffer, and the framebuffer
        // stays bound afterward.
        GLES20.glReadPixels(0, 0, Math.round(texture.getWidth()),
                Math.round(texture.getHeight()), GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, glIntBuffer);

        Bitmap mBitmap;

        mBitmap = Bitmap.createBitmap(Math.round(texture.getWidth()),
                Math.round(texture.getHeight()), Bitmap.Config.ARGB_8888);

        mBitmap.copyPixelsFromBuffer(glIntBuffer);

        return mBitmap;
    }


    @Override
    public FreedomRender getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public void glDuel(final FrameTextureBuffer buffer) {
        // A missing texture, or an id of −1, means no image is on the GPU yet.
        if (mTexture == null || mTexture.getTextureId() == -1) {
            if (mBitmap != null) {
                // A bitmap loaded earlier is uploaded and then dropped, so it is not uploaded
                // again.
                BitmapFrameTexture bitmapTexture = BitmapFrameTexture.newInstance(mBitmap, getFreedomRender().getTextureProgram(), false, true);
                this.mTexture = bitmapTexture;
                bitmapTexture.glInit();
                this.mBitmap = null;
                this.glRestoreTexture(buffer.getInputTexture());
            } else {
                // With nothing to draw yet, this asks for the screen file, and runs glDuel again
                // on the render's thread when the callback's message has what equal to −1.
                this.loadResource(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == -1) {
                            getFreedomRender().post(new Runnable() {
                                @Override
                                public void run() {
                                    glDuel(buffer);
                                }
                            });
                        }

                        return false;
                    }
                });
            }
        } else {
            this.glRestoreTexture(buffer.getInputTexture());
        }
        // Releases the texture after every pass, so each later glDuel reloads the image.
        this.glClearCache();
    }

    public void glClearCache() {
        if (mTexture != null && mTexture.getTextureId() != -1) {

            mTexture.glRelease();
        }
        mTexture = null;
        this.mBitmap = null;
    }

    @WorkerThread
    public void loadResource(final Handler.Callback callback) {
        // Starts a load only when there is neither a live texture nor a pending bitmap.
        if ((mTexture == null || mTexture.getTextureId() == -1) && mBitmap == null) {
            getFreedomRender().getFileLoader().loadBitmap(mScreenFile, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Stores the bitmap for the next glDuel, then forwards the message whatever it
                    // holds.
                    mBitmap = msg.obj == null ? null : (Bitmap) msg.obj;
                    callback.handleMessage(msg);
                    return false;
                }
            });
        }
    }

    /**
     * Puts the saved rotation, adjust values and clip rect back on the render.
     */
    public void restoreGlobal() {
        getFreedomRender().getClipState().setRotation(mDegree);
        getFreedomRender().setDegrees(mAdjustParams);
        getFreedomRender().getClipState().setContentRect(mClipRect);
    }

    private void glRestoreTexture(FrameTexture orgiBuffer) {

        // Global state is restored first, so the render matches the saved image before it is drawn
        // over the input buffer.
        this.restoreGlobal();
        getFreedomRender().getTextureProgram().draw(orgiBuffer.getFrameBufferId(),
                mTexture.getTextureId(), orgiBuffer.getViewPort(),
                GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
    }

    @Override
    public GlQueneEvent newCopy() {
        // The constructor clones the arrays again, while the event list is shared with this event.
        return new SaveEvent(mMergedEvents, mScreenFile, mSavedFile, mAdjustParams, mDegree, mClipRect);
    }

    @Override
    public void restore() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order the Parcel constructor reads.
        dest.writeList(this.mMergedEvents);
        dest.writeSerializable(this.mScreenFile);
        dest.writeSerializable(this.mSavedFile);
        dest.writeFloatArray(this.mAdjustParams);
        dest.writeFloat(this.mDegree);
        dest.writeFloatArray(this.mClipRect);
    }

    public static final Creator<SaveEvent> CREATOR = new Creator<SaveEvent>() {
        @Override
        public SaveEvent createFromParcel(Parcel in) {
            return new SaveEvent(in);
        }

        @Override
        public SaveEvent[] newArray(int size) {
            return new SaveEvent[size];
        }
    };
}
