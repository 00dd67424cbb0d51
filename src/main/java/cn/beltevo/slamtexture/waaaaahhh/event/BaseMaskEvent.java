/*
 * Paints a brush mask from recorded paths and blends it over a frame, with undo and redo. Each
 * path is pushed on the undo stack, and its rectangles are drawn into the half-size frame as
 * addPoint records them. Starting the next path bakes that half frame into the render pair's input
 * texture. All drawing is posted to the FreedomRender, whose reference is transient, so it must be
 * set before any drawing method runs on an event built from a parcel or a list. glDuel composites
 * the baked mask into the full frame and then hands the buffer to the subclass's glBlend.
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
import java.util.List;
import java.util.Stack;

public abstract class BaseMaskEvent implements GlQueneEvent, Parcelable{
    /**
     * Holds the stack returned by the undo helper's getUndoStack, so it is what writeToParcel
     * writes and what the Parcel constructor fills.
     */
    protected final Stack<PathProxy> mProxies;
    private transient FreedomRender mFreedomRender;
    /**
     * The undo and redo history of paths. It is not parceled itself; only its undo stack's
     * contents travel through mProxies.
     */
    private final transient UndoStack<PathProxy> mPathProxyRedoUndoProxy = new UndoStack<>(false, null);

    protected BaseMaskEvent(Parcel in) {
        mProxies = mPathProxyRedoUndoProxy.getUndoStack();
        // Cleared first so the stack holds only the parcel's paths, in the order writeToParcel
        // wrote them.
        mProxies.clear();
        in.readList(mProxies, PathProxy.class.getClassLoader());
    }

    public BaseMaskEvent(FreedomRender freedomRender) {
        mProxies = mPathProxyRedoUndoProxy.getUndoStack();
        setFreedomRender(freedomRender);
    }

    /**
     * Stores the result of copy() for each given path, in list order, rather than the given
     * objects. This constructor sets no render.
     */
    public BaseMaskEvent(List<PathProxy> proxyList) {
        mProxies = mPathProxyRedoUndoProxy.getUndoStack();
        mPathProxyRedoUndoProxy.getUndoStack().clear();
        for (PathProxy proxy : proxyList) {
            mPathProxyRedoUndoProxy.getUndoStack().add(proxy.copy());
        }
    }

    @Override
    public void setFreedomRender(final FreedomRender freedomRender) {
        this.mFreedomRender = freedomRender;
    }

    public void addPoint(final PointF startPoint, final PointF endPoint) {
        // The rectangle is recorded on the current path at once, on the calling thread, while only
        // its drawing is posted. Restore and redo later redraw these same recorded rectangles.
        final PathProxy.PathRect pathRect = this.getCurrentPath()
                .addRect(startPoint, endPoint,currentRender().getClipState());
        mFreedomRender.post(new Runnable() {
            @Override
            public void run() {
                // Draws the rectangle into the half-size frame with its scale, its vertices
                // normalized by TextureTransform, and the strength the current path has when the
                // runnable runs.
                currentRender().getBlendProgram().draw(currentRender()
                        .getHalfFrame().getFrameBufferId(),
                        currentRender().getHalfFrame().getViewPort(),
                        pathRect.getScale(),
                        TextureTransform.normalizeCoords(pathRect.getVertex()),
                        getCurrentPath().getStrength());
            }
        });
    }

    public void newPath(final int mode, final float strength,PointF startPoint, final List<PointF> pointFList){
        // When canRedo is false, the input texture is reset to opaque black and the half and full
        // frames to transparent before the new path is queued.
        if(!mPathProxyRedoUndoProxy.canRedo()) {
            mFreedomRender.post(new Runnable() {
                @Override
                public void run() {
                    currentRender().getColorFilter().draw(currentRender()
                            .getRenderPair().getInputTexture()
                            .getFrameBufferId(),currentRender().getRenderPair().getInputTexture().getViewPort(), new float[]{0, 0, 0, 1});
                    currentRender().getColorFilter().draw(currentRender()
                            .getHalfFrame().getFrameBufferId()
                            , currentRender().getHalfFrame().getViewPort(), new float[]{0, 0, 0, 0});
                    currentRender().getColorFilter().draw(currentRender()
                            .getFullFrame().getFrameBufferId(),
                            currentRender().getHalfFrame().getViewPort(), new float[]{0, 0, 0, 0});
                }
            });
        }
        // The path takes the render's current clip state, as addPoint does for each rectangle.
        PathProxy proxy = new PathProxy(mode,startPoint,pointFList,strength,mFreedomRender.getClipState());
        // Pushing makes this path the top of the stack, which getCurrentPath returns for later
        // addPoint calls.
        mPathProxyRedoUndoProxy.push(proxy);
        mFreedomRender.post(new Runnable() {
            @Override
            public void run() {
                // bake the finished half-size mask into the render pair, then clear it for the new path
                currentRender().getRenderPair().draw(currentRender().getTextureProgram());

                // Combines the render pair's output texture with the half-size mask texture into
                // the input texture's framebuffer over a full-screen quad.
                currentRender().getPathBlendProgram().draw(
                        currentRender().getRenderPair().getInputTexture().getFrameBufferId(),
                        currentRender().getRenderPair().getOutputTextureId(),
                        currentRender().getHalfFrame().getTextureId(),
                        currentRender().getRenderPair().getInputTexture().getViewPort(),
                        GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                        GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS)
                );
                currentRender().getRenderPair().releaseOutput();

                currentRender().getColorFilter().draw(currentRender().getHalfFrame().getFrameBufferId(),
                        currentRender().getHalfFrame().getViewPort(),new float[]{0,0,0,0});
            }
        });
    }

    /**
     * abstract function for child render mask
     * @param frameTextureBuffer  frameTextureBuffer
     */
    public abstract void glBlend(FrameTextureBuffer frameTextureBuffer);

    /**
     * Rebuilds the whole mask from the undo stack. It first clears the input texture to opaque
     * black and both frames to transparent. Then, for each path in turn, it draws that path's
     * rectangles into the half frame with that path's own strength, bakes them into the input
     * texture, and clears the half frame again.
     */
    @Override
    public void restore() {
        mFreedomRender.post(new Runnable() {
            @Override
            public void run() {
                currentRender().getColorFilter().draw(currentRender().getRenderPair()
                        .getInputTexture().getFrameBufferId(),currentRender().getRenderPair()
                                .getInputTexture().getViewPort(),new float[]{0,0,0,1});
                currentRender().getColorFilter().draw(currentRender().getHalfFrame().getFrameBufferId(),
                        currentRender().getHalfFrame().getViewPort(), new float[]{0,0,0,0});
                currentRender().getColorFilter().draw(currentRender().getFullFrame().getFrameBufferId(),
                        currentRender().getHalfFrame().getViewPort(),new float[]{0,0,0,0});

                // replay every path still on the undo stack
                Stack<PathProxy> proxies = mPathProxyRedoUndoProxy.getUndoStack();
                for(PathProxy proxy: proxies){
                    List<PathProxy.PathRect> pathRects = proxy.getRects();
                    for(PathProxy.PathRect pathRect: pathRects){
                        currentRender().getBlendProgram().draw(currentRender().getHalfFrame().getFrameBufferId(),
                                currentRender().getHalfFrame().getViewPort(),
                                pathRect.getScale(),
                                TextureTransform.normalizeCoords(pathRect.getVertex()),
                                proxy.getStrength());
                    }
                    // Each path is baked right after its own rectangles, in stack order. With
                    // paths A then B, A is drawn and baked first, and B is drawn and baked on top
                    // of it.
                    currentRender().getRenderPair().draw(currentRender().getTextureProgram());

                    currentRender().getPathBlendProgram().draw(
                            currentRender().getRenderPair().getInputTexture().getFrameBufferId(),
                            currentRender().getRenderPair().getOutputTextureId(),
                            currentRender().getHalfFrame().getTextureId(),
                            currentRender().getRenderPair().getInputTexture().getViewPort(),
                            GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                            GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS)
                    );
                    currentRender().getColorFilter().draw(currentRender().getHalfFrame().getFrameBufferId(),
                            currentRender().getHalfFrame().getViewPort(),new float[]{0,0,0,0});
                }
            }
        });
    }

    @Override
    public HistoryBase getRedoUndoAnnouncer() {
        return mPathProxyRedoUndoProxy;
    }

    /**
     * Takes the path back from the undo helper. On the GL thread it bakes whatever is in the half
     * frame, clears it, and redraws the redone path's rectangles there. That path stays unbaked in
     * the half frame until the next newPath, redo or restore.
     */
    public void redo(){
        final PathProxy pathProxy = mPathProxyRedoUndoProxy.redo();
        mFreedomRender.post(new Runnable() {
            @Override
            public void run() {
                currentRender().getRenderPair().draw(currentRender().getTextureProgram());
                currentRender().getPathBlendProgram().draw(
                        currentRender().getRenderPair().getInputTexture().getFrameBufferId(),
                        currentRender().getRenderPair().getOutputTextureId(),
                        currentRender().getHalfFrame().getTextureId(),
                        currentRender().getRenderPair().getInputTexture().getViewPort(),
                        GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                        GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS)
                );
                currentRender().getRenderPair().releaseOutput();
                currentRender().getColorFilter().draw(currentRender().getHalfFrame().getFrameBufferId(),
                        currentRender().getHalfFrame().getViewPort(),new float[]{0,0,0,0});
                for(PathProxy.PathRect pathRect:pathProxy.getRects()){
                    // The strength comes from getCurrentPath() when the runnable runs, not from
                    // pathProxy itself.
                    currentRender().getBlendProgram().draw(currentRender().getHalfFrame().getFrameBufferId(),
                            currentRender().getHalfFrame().getViewPort(),
                            pathRect.getScale(),
                            TextureTransform.normalizeCoords(pathRect.getVertex()),
                            getCurrentPath().getStrength());
                }
            }
        });
    }

    /**
     * Instead of removing one path from the baked texture, this drops the top path through the
     * undo helper and has restore rebuild the mask from the remaining paths.
     */
    public PathProxy undo(){
        PathProxy pathProxy = mPathProxyRedoUndoProxy.undo();
        restore();
        return pathProxy;
    }

    /**
     * Returns the top of the undo stack, the path that addPoint extends.
     */
    private PathProxy getCurrentPath(){
        return mPathProxyRedoUndoProxy.peek();
    }

    private FreedomRender currentRender(){
        return getFreedomRender();
    }

    @Override
    public FreedomRender getFreedomRender() {
        return mFreedomRender;
    }

    @Override
    public void glDuel(FrameTextureBuffer frameTextureBuffer) {
        // Draws directly rather than posting. It composites the input texture and the half-size
        // mask into the full frame at full viewport size, then draws the buffer, runs the subclass
        // blend, and releases the output, in that order.
        currentRender().getPathBlendProgram().draw(
                currentRender().getFullFrame().getFrameBufferId(),
                currentRender().getRenderPair().getInputTexture().getTextureId(),
                currentRender().getHalfFrame().getTextureId(),
                currentRender().getFullFrame().getViewPort(),//full size
                GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS),
                GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
        frameTextureBuffer.draw(currentRender().getTextureProgram());

        glBlend(frameTextureBuffer);
        frameTextureBuffer.releaseOutput();
    }

    /**
     * Synchronized push that records the path without drawing it, so the path shows only once
     * restore replays the stack.
     */
    public synchronized void add(PathProxy pathProxy){
        mPathProxyRedoUndoProxy.push(pathProxy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The stack's paths are copied bottom to top into a list and written. The Parcel
        // constructor reads them back into the stack in that order, and neither the render nor the
        // undo helper is written.
        ArrayList<PathProxy> pathProxies = new ArrayList<>();
        pathProxies.addAll(mProxies);
        dest.writeList(pathProxies);
    }

}
