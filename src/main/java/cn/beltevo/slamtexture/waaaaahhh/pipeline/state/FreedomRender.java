/*
 * Turns a background bitmap and a stack of events into GL textures and draws the result on screen.
 * All GL work is queued through post() and runs when start() drains pendingTasks. Once both a
 * background and a positive size are known, a task at the head of that queue allocates the frame
 * buffers, so it runs before the background event is drawn. Events wait on eventStack and
 * drawEvents replays them into renderPair on each release(). commitBlur bakes them into framePair,
 * while commitPreview drops them and restores the state of the top entry in saveEvents.
 * drawBlurPass and drawPreview keep cached background textures that redraw only when their
 * progress value changes.
 */
package cn.beltevo.slamtexture.waaaaahhh.pipeline.state;

import android.graphics.Bitmap;
import android.os.Bundle;

import cn.beltevo.slamtexture.frames.BitmapFileLoader;
import cn.beltevo.slamtexture.frames.FilterSource;
import cn.beltevo.slamtexture.frames.FrameTextureBuffer;
import cn.beltevo.slamtexture.frames.FrameTextureBuffer2;
import cn.beltevo.slamtexture.frames.GlUtils;
import cn.beltevo.slamtexture.frames.ImageSource;
import cn.beltevo.slamtexture.frames.TextureTransform;
import cn.beltevo.slamtexture.frames.TextureViewRenderer;
import cn.beltevo.slamtexture.frames.TimestampedLabel;
import cn.beltevo.slamtexture.waaaaahhh.pipeline.RenderStage;
import cn.beltevo.slamtexture.waaaaahhh.program.AlphaFilter;
import cn.beltevo.slamtexture.waaaaahhh.program.BlendProgram;
import cn.beltevo.slamtexture.waaaaahhh.program.BlurProgram;
import cn.beltevo.slamtexture.waaaaahhh.program.ColorFilter2;
import cn.beltevo.slamtexture.waaaaahhh.program.ColorProgram;
import cn.beltevo.slamtexture.waaaaahhh.program.DirectionalBlurFilter;
import cn.beltevo.slamtexture.waaaaahhh.program.DualTextureProgram;
import cn.beltevo.slamtexture.waaaaahhh.program.OpacityProgram;
import cn.beltevo.slamtexture.waaaaahhh.program.PassThroughFilter;
import cn.beltevo.slamtexture.waaaaahhh.program.PathBlendProgram;
import cn.beltevo.slamtexture.waaaaahhh.program.PathOverlayFilter;
import cn.beltevo.slamtexture.waaaaahhh.program.RadialBlurFilter;
import cn.beltevo.slamtexture.waaaaahhh.program.ShaderProgram;
import cn.beltevo.slamtexture.waaaaahhh.program.SizeScaleProgram;
import cn.beltevo.slamtexture.waaaaahhh.program.TextureCopyProgram;
import cn.beltevo.slamtexture.waaaaahhh.program.TextureProgram;
import cn.beltevo.slamtexture.waaaaahhh.program.ToneFilter;
import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.entity.Texture;
import cn.beltevo.slamtexture.waaaaahhh.event.AdjustToken;
import cn.beltevo.slamtexture.waaaaahhh.event.BaseMaskEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.BgSetEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.BrushEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.CenterFocusProxy;
import cn.beltevo.slamtexture.waaaaahhh.event.ClearMaskEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.FilterToken;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.LineFocusProxy;
import cn.beltevo.slamtexture.waaaaahhh.event.PartAdjustToken;
import cn.beltevo.slamtexture.waaaaahhh.event.RCToken;
import cn.beltevo.slamtexture.waaaaahhh.event.SaveEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.model.HistoryBase;
import cn.beltevo.slamtexture.waaaaahhh.event.model.UndoStack;
import cn.beltevo.slamtexture.waaaaahhh.service.FrameSaver;
import cn.beltevo.slamtexture.waaaaahhh.service.WaaaaSavService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class FreedomRender implements RenderStage {
    private final String tag = "FreedomRender";
    private BitmapFileLoader fileLoader = new BitmapFileLoader();
    /**
     * bgProvider maps the file given to setBgFile to an index and that index to the bitmap the
     * allocation task measures.
     */
    private ImageSource bgProvider;
    private FilterSource contextHolder;
    private BgSetEvent bgSetEvent;
    private File bgFile;
    /**
     * Holds the committed image: its input texture is shown when clearState is idle, and it is
     * what commitBlur writes and saveAll saves.
     */
    private FrameTextureBuffer framePair;
    /**
     * Working buffer that drawEvents rebuilds from framePair's input plus the stacked events;
     * getRenderPairB returns it, not getRenderPair.
     */
    private FrameTextureBuffer renderPair;
    /**
     * Half of framePair's size in each dimension, created by the allocation task; clearFrames
     * fills it with all zero.
     */
    private FrameTexture halfFrame;
    private FrameTexture fullFrame;
    /**
     * Cached full-render-size output of drawBlurPass, remade when missing, released (id -1) or of
     * another size.
     */
    private FrameTexture bgFrame;
    /**
     * Same size as framePair; getRenderPair returns this buffer, and clearFrames fills its input
     * with {0, 0, 0, 1}.
     */
    private FrameTextureBuffer previewPair;
    private WaaaaSavService.SaveProvider saveProvider;
    private UndoStack<SaveEvent> saveEvents = new UndoStack<>(true, null);
    /**
     * Every texture the allocation task creates is added here so stop() can release them in one
     * pass; a set keeps repeated adds of one object to a single entry.
     */
    private final Set<Texture> textures = new HashSet();
    /**
     * Replay order for drawEvents: index 0 is drawn first and the top last, and several methods
     * keep a ClearMaskEvent on top.
     */
    private final Stack<GlQueneEvent> eventStack = new Stack<>();
    /**
     * Stays -1 until setSize gets a positive size; prepareBgTask waits for both values to be
     * positive.
     */
    private int width = -1;
    private int height = -1;
    private boolean initialized = false;
    /**
     * True only while release() is inside drawEvents; setBgFile reads it to decide whether a
     * callback must wait for that draw to end.
     */
    private boolean rendering = false;
    /**
     * Guards pendingTasks, the background setup in setBgFile and the draw in release().
     */
    private final Object lock = new Object();
    private TextureViewRenderer listener;
    /**
     * GL work queued by post() and drained in order by start(); prepareBgTask inserts at the head
     * instead of the tail.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Idle means no uncommitted events: getCurrentFrame then shows framePair, and the add methods
     * commit or discard an active edit before queuing a new one.
     */
    private final ProcessState clearState = new ProcessState();
    private final float[] defaultDegrees = {0.5f, 0.5f, 0.5f, 0.0f, 0.5f, 0.0f, 0.0f, 0.5f};
    /**
     * Current adjust parameters; setDegrees stores a copy, while getDegrees hands out this live
     * array.
     */
    private float[] degrees = {0.5f, 0.5f, 0.5f, 0.0f, 0.5f, 0.0f, 0.0f, 0.5f};
    private TimestampedLabel handler = new TimestampedLabel("fr");
    /**
     * When true, the render size comes from the fixed ratios fitted to the bitmap, drawPreview
     * caps blur rounds at 8, and clipPreview queues saveAll.
     */
    private boolean fixedSize = false;
    private float fixedWidthRatio;
    private float fixedHeightRatio;
    private final List<Callback2> callbacks = new ArrayList();
    /**
     * dirty and lastProgress cache drawBlurPass: it redraws only on first use, after a reset to
     * -1, or when progress changes.
     */
    private boolean dirty = true;
    private float lastProgress = -1.0f;
    /**
     * blurDirty and lastBlur do the same for drawPreview.
     */
    private boolean blurDirty = true;
    private float lastBlur = -1.0f;
    /**
     * Ping-pong frames for drawPreview's blur rounds, reallocated whenever the working size
     * changes.
     */
    private FrameTextureBuffer2 tempGroup;
    /**
     * Default transform for the on-screen draw; the allocation task sets its source size, and
     * saveAll and commitPreview update its rotation and content rect.
     */
    private final TextureTransform clipState = new TextureTransform();

    /**
     * Returns the live event stack, so callers see later pushes and removals.
     */
    @Override
    public Collection getEvents() {
        return getEventStack();
    }

    public TextureTransform getClipState() {
        return this.clipState;
    }

    public FilterSource getContextHolder() {
        return this.contextHolder;
    }

    public ImageSource getBgProvider() {
        return this.bgProvider;
    }

    public FreedomRender() {
    }

    /**
     * Free-size mode: the render size follows the view size passed to setSize.
     */
    public FreedomRender(ImageSource bgProvider, FilterSource contextHolder) {
        this.fixedSize = false;
        this.contextHolder = contextHolder;
        this.bgProvider = bgProvider;
    }

    /**
     * Fixed-size mode: the ratios are fitted to the bitmap's aspect when buffers are allocated,
     * and the view size is then not used for the render size.
     */
    public FreedomRender(float widthRatio, float heightRatio, ImageSource bgProvider, FilterSource contextHolder) {
        this.fixedWidthRatio = widthRatio;
        this.fixedHeightRatio = heightRatio;
        this.fixedSize = true;
        this.contextHolder = contextHolder;
        this.bgProvider = bgProvider;
    }

    private TextureProgram textureProgram = new TextureProgram();
    private ColorProgram colorProgram = new ColorProgram();
    private PassThroughFilter passThroughFilter = new PassThroughFilter();
    private ShaderProgram shaderProgram = new ShaderProgram();

    private AlphaFilter alphaFilter = new AlphaFilter();
    private BlendProgram blendProgram = new BlendProgram();

    private ColorFilter2 colorFilter = new ColorFilter2();

    private TextureCopyProgram textureCopyProgram = new TextureCopyProgram();

    private PathBlendProgram pathBlendProgram = new PathBlendProgram();

    private PathOverlayFilter pathOverlayFilter = new PathOverlayFilter();

    private OpacityProgram opacityProgram = new OpacityProgram();
    private RadialBlurFilter radialBlurFilter = new RadialBlurFilter();
    private BlurProgram blurProgram = new BlurProgram();
    private DirectionalBlurFilter directionalBlurFilter = new DirectionalBlurFilter();
    private SizeScaleProgram sizeScaleProgram = new SizeScaleProgram();
    private ToneFilter toneFilter = new ToneFilter();
    private DualTextureProgram dualTextureProgram = new DualTextureProgram();

    public TextureProgram getTextureProgram() {
        return this.textureProgram;
    }

    public ColorProgram getColorProgram() {
        return this.colorProgram;
    }

    public PassThroughFilter getPassThroughFilter() {
        return this.passThroughFilter;
    }

    public ShaderProgram getShaderProgram() {
        return this.shaderProgram;
    }

    public AlphaFilter getAlphaFilter() {
        return this.alphaFilter;
    }

    public DualTextureProgram getDualTextureProgram() {
        return this.dualTextureProgram;
    }

    public BitmapFileLoader getFileLoader() {
        return this.fileLoader;
    }

    /**
     * Returns previewPair, not the renderPair field.
     */
    public FrameTextureBuffer getRenderPair() {
        return this.previewPair;
    }

    public FrameTextureBuffer getFramePair() {
        return this.framePair;
    }

    public FrameTexture getHalfFrame() {
        return this.halfFrame;
    }

    public FrameTexture getFullFrame() {
        return this.fullFrame;
    }

    public FrameTextureBuffer2 getTempGroup() {
        return this.tempGroup;
    }

    public FrameTexture getBgFrame() {
        return this.bgFrame;
    }

    public BlendProgram getBlendProgram() {
        return this.blendProgram;
    }

    public PathBlendProgram getPathBlendProgram() {
        return this.pathBlendProgram;
    }

    public PathOverlayFilter getPathOverlayFilter() {
        return this.pathOverlayFilter;
    }

    public RadialBlurFilter getRadialBlurFilter() {
        return this.radialBlurFilter;
    }

    public BlurProgram getBlurProgram() {
        return this.blurProgram;
    }

    public ToneFilter getToneFilter() {
        return this.toneFilter;
    }

    public ColorFilter2 getColorFilter() {
        return this.colorFilter;
    }

    public TextureCopyProgram getTextureCopyProgram() {
        return this.textureCopyProgram;
    }

    public FrameTextureBuffer getRenderPairB() {
        return this.renderPair;
    }

    public Stack<GlQueneEvent> getEventStack() {
        return this.eventStack;
    }

    public float[] getDegrees() {
        return this.degrees;
    }

    /**
     * Cloned so later writes to the caller's array do not reach the renderer.
     */
    public void setDegrees(float[] newDegrees) {
        this.degrees = newDegrees.clone();
    }

    /**
     * Sets the background once; a second call throws, even with the same file. If release() is
     * drawing right now, a non-null callback gets begin() at once and end() after that draw
     * finishes. setBgEvent does nothing when bgProvider has no bitmap at the found index.
     */
    public void setBgFile(File bgFile, Callback2 callback) {
        if (this.rendering && callback != null) {
            synchronized (this.callbacks) {
                this.callbacks.add(callback);
            }
            callback.begin();
        }
        if (this.bgFile != null) {
            throw new RuntimeException("you can not replace bg like this");
        }
        synchronized (this.lock) {
            this.bgFile = bgFile;
            setBgEvent(this.bgProvider.findIndex(bgFile));
        }
    }

    /**
     * Queues nothing until a background event exists and a positive size is known, so whichever of
     * setBgEvent and setSize comes last triggers the allocation. Putting the task at the head of
     * pendingTasks makes it run before the background draw that setBgEvent queued at the tail.
     */
    private void prepareBgTask() {
        if (this.bgSetEvent != null && this.width > 0 && this.height > 0) {
            synchronized (this.lock) {
                // (Re)allocates all frame buffers sized after the background bitmap; runs before other pending tasks
                this.pendingTasks.add(0, new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bm = FreedomRender.this.getBgProvider().getBitmap(FreedomRender.this.bgSetEvent.getBmpId());
                        int renderWidth = FreedomRender.this.width;
                        int renderHeight = FreedomRender.this.height;
                        if (FreedomRender.this.fixedSize) {
                            // Only the width and height of the fitted rect are used, rounded to
                            // whole pixels.
                            float[] rect = TextureTransform.computeFitRect((float) bm.getWidth() / bm.getHeight(), FreedomRender.this.fixedWidthRatio, FreedomRender.this.fixedHeightRatio);
                            renderWidth = Math.round(rect[2] - rect[0]);
                            renderHeight = Math.round(rect[3] - rect[1]);
                        }
                        FreedomRender.this.clipState.setSourceSize(new float[]{renderWidth, renderHeight});
                        // Without a save provider the full render size is kept.
                        boolean isSaveLarge = true;
                        if (FreedomRender.this.saveProvider != null) {
                            isSaveLarge = FreedomRender.this.saveProvider.isLargeOutput();
                        }
                        // A buffer from an earlier run is released before its replacement is
                        // created.
                        if (FreedomRender.this.framePair != null) {
                            FreedomRender.this.framePair.releaseAll();
                        }
                        FreedomRender.this.framePair = new FrameTextureBuffer();
                        if (FreedomRender.this.renderPair != null) {
                            FreedomRender.this.renderPair.releaseAll();
                        }
                        FreedomRender.this.renderPair = new FrameTextureBuffer();
                        // Smaller output uses three quarters of the render size, rounded:
                        // 1080x1920 gives 810x1440. renderPair and previewPair copy framePair's
                        // final size so all three can be drawn onto each other with one viewport.
                        FreedomRender.this.framePair.allocate(!isSaveLarge ? Math.round((renderWidth * 3.0f) / 4.0f) : renderWidth, !isSaveLarge ? Math.round((renderHeight * 3.0f) / 4.0f) : renderHeight);
                        FreedomRender.this.renderPair.allocate(FreedomRender.this.framePair.getWidth(), FreedomRender.this.framePair.getHeight());
                        if (FreedomRender.this.previewPair != null) {
                            FreedomRender.this.previewPair.releaseAll();
                        }
                        FreedomRender.this.previewPair = new FrameTextureBuffer();
                        FreedomRender.this.previewPair.allocate(FreedomRender.this.framePair.getWidth(), FreedomRender.this.framePair.getHeight());
                        if (FreedomRender.this.halfFrame != null) {
                            FreedomRender.this.halfFrame.glRelease();
                        }
                        // With framePair at 810x1440, halfFrame becomes 405x720.
                        FreedomRender.this.halfFrame = FrameTexture.newInstance(FreedomRender.this.framePair.getWidth() / 2.0f, FreedomRender.this.framePair.getHeight() / 2.0f);
                        FreedomRender.this.halfFrame.glInit();
                        if (FreedomRender.this.fullFrame != null) {
                            FreedomRender.this.fullFrame.glRelease();
                        }
                        FreedomRender.this.fullFrame = FrameTexture.newInstance(FreedomRender.this.framePair.getWidth(), FreedomRender.this.framePair.getHeight());
                        FreedomRender.this.fullFrame.glInit();
                        // Registering each texture here is what lets stop() release it; a texture
                        // created elsewhere and not added is not freed by stop().
                        FreedomRender.this.textures.add(FreedomRender.this.framePair.getInputTexture());
                        FreedomRender.this.textures.add(FreedomRender.this.framePair.getOutputTexture());
                        FreedomRender.this.textures.add(FreedomRender.this.renderPair.getInputTexture());
                        FreedomRender.this.textures.add(FreedomRender.this.renderPair.getOutputTexture());
                        FreedomRender.this.textures.add(FreedomRender.this.previewPair.getInputTexture());
                        FreedomRender.this.textures.add(FreedomRender.this.previewPair.getOutputTexture());
                        FreedomRender.this.textures.add(FreedomRender.this.halfFrame);
                        FreedomRender.this.textures.add(FreedomRender.this.fullFrame);
                    }
                });
            }
        }
    }

    @Override
    public synchronized void setSize(int width, int height) {
        if ((this.width != width || this.height != height) && width > 0 && height > 0) {
            this.width = width;
            this.height = height;
            synchronized (this.lock) {
                if (this.framePair == null && this.width != 0 && this.height != 0) {
                    prepareBgTask();
                }
            }
            // The posted runnable calls start() from inside start's own drain loop; the lock is
            // reentrant, so that inner call drains whatever is queued behind it.
            post(new Runnable() {
                @Override
                public void run() {
                    FreedomRender.this.start();
                }
            });
        }
    }

    public int getRenderWidth() {
        // Falls back to the view size until framePair exists; after that it may be three quarters
        // of the view size or the fitted fixed size.
        return this.framePair == null ? getWidth() : this.framePair.getWidth();
    }

    public int getRenderHeight() {
        return this.framePair == null ? getHeight() : this.framePair.getHeight();
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    public void initPasses() {
        // Creates the GL programs once until stop() clears the flag; start() calls this before
        // draining tasks, because those tasks draw with these programs.
        if (!this.initialized) {
            this.textureProgram.create();
            this.colorProgram.create();
            this.passThroughFilter.create();
            this.shaderProgram.create();
            this.alphaFilter.create();
            this.blendProgram.init();
            this.colorFilter.init();
            this.textureCopyProgram.init();
            this.pathBlendProgram.init();
            this.pathOverlayFilter.init();
            this.toneFilter.init();
            this.opacityProgram.init();
            this.radialBlurFilter.init();
            this.blurProgram.init();
            this.directionalBlurFilter.init();
            this.sizeScaleProgram.init();
            this.toneFilter.init();
            this.dualTextureProgram.init();
            this.initialized = true;
        }
    }

    @Override
    public void start() {
        if (!this.initialized) {
            initPasses();
        }
        // A running task that posts more work appends to this same list under the reentrant lock,
        // and pollFirst picks it up in this loop.
        synchronized (this.lock) {
            boolean called = false;
            while (true) {
                Runnable poll = this.pendingTasks.pollFirst();
                Runnable r = poll;
                if (poll == null) {
                    break;
                }
                r.run();
                called = true;
            }
            // A render is requested only when at least one task ran.
            if (called) {
                notifyListener();
            }
        }
    }

    /**
     * Releases every program and every registered texture, drops both blur caches and resets their
     * dirty state, then clears initialized so the next start() recreates the programs.
     */
    @Override
    public void stop() {
        this.textureProgram.destroy();
        this.colorProgram.destroy();
        this.passThroughFilter.destroy();
        this.shaderProgram.destroy();
        this.alphaFilter.destroy();

        this.blendProgram.release();
        this.colorFilter.destroy();
        this.textureCopyProgram.release();
        this.pathBlendProgram.release();
        this.pathOverlayFilter.destroy();
        this.toneFilter.release();
        this.opacityProgram.release();
        this.radialBlurFilter.destroy();
        this.blurProgram.release();
        this.directionalBlurFilter.destroy();
        this.sizeScaleProgram.release();
        this.toneFilter.release();
        this.dualTextureProgram.release();
        for (Texture textur : this.textures) {
            // Id -1 is the same marker drawBlurPass treats as an unusable texture, so those
            // entries are skipped.
            if (textur.getTextureId() != -1) {
                textur.glRelease();
            }
        }
        if (this.tempGroup != null) {
            for (FrameTexture frameTexture : this.tempGroup.getFrames()) {
                frameTexture.glRelease();
            }
            this.tempGroup = null;
        }
        if (this.bgFrame != null) {
            this.bgFrame.glRelease();
            this.bgFrame = null;
        }
        if (this.tempGroup != null) {
            for (FrameTexture frameTexture2 : this.tempGroup.getFrames()) {
                frameTexture2.glRelease();
            }
        }
        this.lastBlur = -1.0f;
        this.blurDirty = true;
        this.tempGroup = null;
        this.lastProgress = -1.0f;
        this.bgFrame = null;
        this.dirty = true;
        this.textures.clear();
        this.initialized = false;
    }

    @Override
    public void setOffset(int x, int y) {
    }

    /**
     * Redraws bgFrame only when progress changed or lastProgress was reset to -1. progress must be
     * positive, because the small frame's size divides by it.
     */
    public void drawBlurPass(float progress, int bgTextureId) {
        float[] pt;
        int srcWidth = getRenderWidth();
        int srcHeight = getRenderHeight();
        if (this.lastProgress < 0.0f || this.lastProgress != progress) {
            this.dirty = true;
        }
        if (this.dirty) {
            this.lastProgress = progress;
            int tWidth = 0;
            int tHeight = 0;
            // The short side gets ceil(1/progress) pixels and the long side keeps the aspect
            // ratio. With progress 0.25 on an 810x1440 render: portrait branch, pt is {1, 1.78},
            // and t is 4x8 (ceil of 4 and of 7.11).
            if (srcWidth < srcHeight) {
                pt = new float[]{1.0f, (float) srcHeight / srcWidth};
                tWidth = (int) Math.ceil(1.0f / progress);
                tHeight = (int) Math.ceil(1.0f / progress * srcHeight / srcWidth);
            } else {
                pt = new float[]{(float) srcWidth / srcHeight, 1.0f};
                tWidth = (int) Math.ceil(1.0f / progress * srcWidth / srcHeight);
                tHeight = (int) Math.ceil(1.0f / progress);
            }
            FrameTexture t = FrameTexture.newInstance(tWidth, tHeight);
            t.glInit();
            // bgFrame is reused across calls unless it is missing, released, or sized differently
            // from the current render size.
            if (this.bgFrame == null || this.bgFrame.getTextureId() == -1 || this.bgFrame.getWidth() != srcWidth || this.bgFrame.getHeight() != srcHeight) {
                if (this.bgFrame != null) {
                    this.bgFrame.glRelease();
                }
                this.bgFrame = FrameTexture.newInstance(srcWidth, srcHeight);
                this.bgFrame.glInit();
            }
            // The background is first shrunk into t; sizeScaleProgram then draws t back into
            // bgFrame at full render size, using progress and the aspect vector pt.
            this.textureProgram.draw(t.getFrameBufferId(), bgTextureId, new int[]{0, 0, tWidth, tHeight}, GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS), GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
            this.sizeScaleProgram.draw(this.bgFrame.getFrameBufferId(), t.getTextureId(), progress, pt, new int[]{0, 0, srcWidth, srcHeight}, GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS), GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
            // t is created and released on every redraw; only bgFrame persists between calls.
            t.glRelease();
            this.dirty = false;
        }
    }

    /**
     * Works at the view size, not the render size, and does nothing before framePair exists.
     */
    public void drawPreview(float progress, int bgTextureId) {
        int tempWidth = getWidth();
        int tempHeight = getHeight();
        GlUtils.checkGlError("prepare");
        if (this.framePair != null) {
            if (this.lastBlur < 0.0f || this.lastBlur != progress) {
                this.blurDirty = true;
            }
            if (this.blurDirty) {
                this.lastBlur = progress;
                // Rounds are a quarter of the short side times progress, at least one: 1080x1920
                // at progress 0.1 gives 108 pixels and 27 rounds.
                int shouldRessample = (int) (Math.min(tempWidth, tempHeight) * progress);
                int scaleTime = Math.max(1, shouldRessample / 4);
                // Limit the number of blur passes by shrinking the working size
                if (this.fixedSize) {
                    // With 27 rounds: scale = 32/108, about 0.296, so the working size becomes
                    // about 320x568 and rounds are set to exactly 8.
                    if (scaleTime > 8) {
                        float scale = Math.min(1.0f, 32.0f / (Math.min(tempWidth, tempHeight) * progress));
                        tempWidth = (int) (tempWidth * scale);
                        tempHeight = (int) (tempHeight * scale);
                        scaleTime = 8;
                    }
                } else if (scaleTime > 16) {
                    tempWidth /= 2;
                    tempHeight /= 2;
                    scaleTime = Math.max(1, ((int) (Math.min(tempWidth, tempHeight) * progress)) / 4);
                    if (scaleTime > 16) {
                        tempWidth /= 2;
                        tempHeight /= 2;
                        scaleTime = Math.max(1, ((int) (Math.min(tempWidth, tempHeight) * progress)) / 4);
                    }
                }
                // tempGroup is rebuilt only when the working size changes between calls.
                if (this.tempGroup == null || this.tempGroup.getWidth() != tempWidth || this.tempGroup.getHeight() != tempHeight) {
                    if (this.tempGroup != null) {
                        this.tempGroup.releaseAll();
                    }
                    this.tempGroup = new FrameTextureBuffer2();
                    this.tempGroup.allocate(tempWidth, tempHeight);
                }
                // Each round is a vertical pass then a horizontal pass, and each pass advances
                // tempGroup so the next one reads what was just written. Only the first pass reads
                // the background texture, so 27 rounds mean 54 draws, and the result sits in the
                // frame written last.
                for (int i = 0; i < scaleTime; i++) {
                    this.directionalBlurFilter.drawVertical(this.tempGroup.getCurrentFrameBufferId(), i == 0 ? bgTextureId : this.tempGroup.getPreviousTextureId(), new int[]{this.tempGroup.getWidth(), this.tempGroup.getHeight()}, new int[]{0, 0, this.tempGroup.getWidth(), this.tempGroup.getHeight()});
                    this.tempGroup.nextIndex();
                    this.directionalBlurFilter.drawHorizontal(this.tempGroup.getCurrentFrameBufferId(), this.tempGroup.getPreviousTextureId(), new int[]{this.tempGroup.getWidth(), this.tempGroup.getHeight()}, new int[]{0, 0, this.tempGroup.getWidth(), this.tempGroup.getHeight()});
                    this.tempGroup.nextIndex();
                }
                this.blurDirty = false;
            }
        }
    }

    /**
     * Looks only at the top of the stack: it returns null when the stack is empty or the top is
     * another class, even if a matching event lies lower.
     */
    public <T extends GlQueneEvent> T peekEvent(Class<T> cls) {
        GlQueneEvent event = getEventStack().isEmpty() ? null : getEventStack().get(getEventStack().size() - 1);
        return (T) (cls.isInstance(event) ? event : null);
    }

    /**
     * An active edit is discarded through commitPreview before the proxy is queued; the proxy
     * receives clipState itself.
     */
    public CenterFocusProxy addCenterFocus(float diameterRatio, float[] whRatio, float[] focusCenter) {
        if (!this.clearState.isIdle()) {
            commitPreview();
        }
        CenterFocusProxy proxy = new CenterFocusProxy(this, diameterRatio, whRatio, focusCenter, this.clipState);
        addEvent(proxy);
        return proxy;
    }

    public LineFocusProxy addLineFocus(float diameterRatio, float[] src, float[] dest, float[] rect) {
        if (!this.clearState.isIdle()) {
            commitPreview();
        }
        LineFocusProxy proxy = new LineFocusProxy(this, diameterRatio, src, dest, rect, this.clipState);
        addEvent(proxy);
        return proxy;
    }

    /**
     * Same discard as the focus adds; the progress is set on the token before it is queued.
     */
    public FilterToken addFilter(int id, float progress) {
        if (!this.clearState.isIdle()) {
            commitPreview();
        }
        FilterToken filterToken = new FilterToken(this, id);
        filterToken.setCurrentFilterProgress(progress);
        addEvent(filterToken);
        return filterToken;
    }

    /**
     * Unlike the focus and filter adds, an active edit is baked with commitBlur here rather than
     * discarded.
     */
    public PartAdjustToken addPartAdjust(float[] initParams) {
        if (!this.clearState.isIdle()) {
            commitBlur();
        }
        PartAdjustToken partAdjustToken = new PartAdjustToken(this, initParams);
        addEvent(partAdjustToken);
        return partAdjustToken;
    }

    public BaseMaskEvent addClearMask() {
        // Keeps at most one clear mask. Returning right after changing the stack inside the
        // for-each loop avoids the iterator's ConcurrentModificationException.
        ClearMaskEvent event = new ClearMaskEvent(this);
        for (GlQueneEvent ev2 : this.eventStack) {
            if (ev2 instanceof ClearMaskEvent) {
                // An existing clear mask is moved to the top and reused
                this.eventStack.remove(ev2);
                this.eventStack.push(ev2);
                event = (ClearMaskEvent) ev2;
                return event;
            }
        }
        // A new mask first queues the frame clears, so they run before the queued addEvent task
        // pushes the mask.
        clearFrames();
        addEvent(event);
        return event;
    }

    /**
     * The fills are queued and need the allocation task to have run, because previewPair,
     * halfFrame and fullFrame exist only after it.
     */
    public void clearFrames() {
        post(new Runnable() {
            @Override
            public void run() {
                FreedomRender.this.getColorFilter().draw(FreedomRender.this.getRenderPair().getInputTexture().getFrameBufferId(), FreedomRender.this.getRenderPair().getInputTexture().getViewPort(), new float[]{0.0f, 0.0f, 0.0f, 1.0f});
                FreedomRender.this.getColorFilter().draw(FreedomRender.this.getHalfFrame().getFrameBufferId(), FreedomRender.this.getHalfFrame().getViewPort(), new float[]{0.0f, 0.0f, 0.0f, 0.0f});
                FreedomRender.this.getColorFilter().draw(FreedomRender.this.getFullFrame().getFrameBufferId(), FreedomRender.this.getFullFrame().getViewPort(), new float[]{0.0f, 0.0f, 0.0f, 0.0f});
            }
        });
    }

    public BrushEvent addBrush() {
        if (!this.clearState.isIdle()) {
            commitBlur();
        }
        BrushEvent brushEvent = new BrushEvent(this);
        addEvent(brushEvent);
        return brushEvent;
    }

    /**
     * The active mark and the push both run later inside start(), so the event is not yet on the
     * stack when an add method returns.
     */
    private void addEvent(final GlQueneEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                FreedomRender.this.clearState.markActive();
                FreedomRender.this.eventStack.add(event);
            }
        });
    }

    /**
     * No commit happens first, so the rotate/crop joins whatever is already stacked.
     */
    public RCToken addRotateCrop(float degree, float[] rect) {
        RCToken rcToken = new RCToken(degree, rect);
        addEvent(rcToken);
        return rcToken;
    }

    public StickerEvent addSticker(float[] center, final int bmpWidth, final int bmpHeight) {
        final StickerEvent event = new StickerEvent(this, bmpWidth, bmpHeight, center);
        // Here the active mark happens immediately, not in a queued task as in addEvent.
        this.clearState.markActive();
        if (this.eventStack.isEmpty() || !(this.eventStack.peek() instanceof ClearMaskEvent)) {
            addEvent(event);
        } else {
            // Keep the clear mask above the new sticker
            ClearMaskEvent fr = (ClearMaskEvent) this.eventStack.pop();
            // This stack change takes effect at once; only the texture load is left to the queue.
            this.eventStack.push(event);
            this.eventStack.push(fr);
            post(new Runnable() {
                @Override
                public void run() {
                    event.glLoadTexture();
                }
            });
        }
        return event;
    }

    /**
     * The membership check runs now, but the removal is queued. A sticker added through the queued
     * addEvent path must already be stacked, or this throws.
     */
    public synchronized void removeSticker(final StickerEvent event) {
        if (!this.eventStack.contains(event)) {
            throw new RuntimeException("invalid event");
        }
        post(new Runnable() {
            @Override
            public void run() {
                FreedomRender.this.eventStack.remove(event);
            }
        });
    }

    /**
     * Checked now and applied later: the sticker moves to the top, or just under a ClearMaskEvent
     * that is on top, so the mask stays last in the replay.
     */
    public synchronized void moveStickerToTop(final StickerEvent event) {
        if (!this.eventStack.contains(event)) {
            throw new RuntimeException("invalid event");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (FreedomRender.this.eventStack.isEmpty() || !(FreedomRender.this.eventStack.peek() instanceof ClearMaskEvent)) {
                    FreedomRender.this.eventStack.remove(event);
                    FreedomRender.this.eventStack.push(event);
                    return;
                }
                ClearMaskEvent fr = (ClearMaskEvent) FreedomRender.this.eventStack.pop();
                FreedomRender.this.eventStack.remove(event);
                FreedomRender.this.eventStack.push(event);
                FreedomRender.this.eventStack.push(fr);
            }
        });
    }

    /**
     * Each event is bound to this renderer and pushed at once, in list order, while its restore()
     * runs later through the queue; none of them marks clearState active.
     */
    public void addEvents(List<GlQueneEvent> events) {
        for (final GlQueneEvent event : events) {
            event.setFreedomRender(this);
            post(new Runnable() {
                @Override
                public void run() {
                    event.restore();
                }
            });
            this.eventStack.add(event);
        }
    }

    private FrameTexture getCurrentFrame() {
        // While an edit is active the screen shows renderPair's rebuilt image instead of the
        // committed one.
        return this.clearState.isIdle() ? this.framePair.getInputTexture() : this.renderPair.getInputTexture();
    }

    public SaveEvent getSaveEvent() {
        return this.saveEvents.peek();
    }

    /**
     * Allowed only with no uncommitted edit; takes the event returned by saveEvents.redo() and
     * queues drawing it into framePair.
     */
    public SaveEvent duelSave() {
        if (!this.clearState.isIdle()) {
            throw new RuntimeException("clear perview first");
        }
        final SaveEvent event = this.saveEvents.redo();
        post(new Runnable() {
            @Override
            public void run() {
                event.glDuel(FreedomRender.this.framePair);
            }
        });
        return event;
    }

    public HistoryBase getSaveEvents() {
        return this.saveEvents;
    }

    /**
     * Returns null when saveEvents.canRedo() is false. Otherwise it returns the event from undo(),
     * and the queued task draws whatever saveEvents.peek() gives when the task runs.
     */
    public SaveEvent pollSaveEvent() {
        if (!this.clearState.isIdle()) {
            throw new RuntimeException("clear perview first");
        }
        SaveEvent event = null;
        if (this.saveEvents.canRedo()) {
            event = this.saveEvents.undo();
            post(new Runnable() {
                @Override
                public void run() {
                    FreedomRender.this.saveEvents.peek().glDuel(FreedomRender.this.framePair);
                }
            });
        }
        return event;
    }

    /**
     * out true is the export path; out false is the preview that release() draws.
     */
    public void drawEvents(boolean out) {
        if (this.framePair != null) {
            float[] adjustCoords = this.degrees;
            TextureTransform p = this.clipState;
            // When something is active or stacked, renderPair is rebuilt on every call: it starts
            // from framePair's input, then every event is drawn in stack order.
            if (this.clearState.isActive() || !this.eventStack.isEmpty()) {
                FrameTextureBuffer.drawTexture(getTextureProgram(), getFramePair().getInputTexture(), this.renderPair.getInputTexture());
                for (GlQueneEvent ev : this.eventStack) {
                    // Adjust and rotate/crop tokens draw nothing here; only the last RCToken
                    // matters, because it replaces clipState as the screen transform.
                    if (ev instanceof AdjustToken) {
                        adjustCoords = ((AdjustToken) ev).getCurrentParams();
                    } else if (ev instanceof RCToken) {
                        RCToken rc = (RCToken) ev;
                        p = rc.getXYHelper(getRenderWidth(), getRenderHeight());
                    } else {
                        // On export, guide stickers are skipped, and other stickers free their GL
                        // resources right after drawing.
                        if (out && (ev instanceof StickerEvent) && ((StickerEvent) ev).isGuide()) {
                        } else {
                            ev.glDuel(this.renderPair);
                            if (out && (ev instanceof StickerEvent)) {
                                ((StickerEvent) ev).glRelease();
                            }
                        }
                    }
                }
            }
            // Framebuffer 0 is the default framebuffer, drawn over the full view size: export
            // shows renderPair with flipped texture coordinates, and preview shows the current
            // frame through the chosen transform.
            getTextureProgram().draw(0, out ? this.renderPair.getInputTexture().getTextureId() : getCurrentFrame().getTextureId(), new int[]{0, 0, this.width, this.height}, GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS), GlUtils.toFloatBuffer(out ? GlUtils.TEXTURE_COORDS_FLIPPED : p.transformPoints(GlUtils.TEXTURE_COORDS)));
        }
    }

    /**
     * Queues saveAll in fixed-size mode only; in free-size mode this queues a task that does
     * nothing.
     */
    public void clipPreview() {
        post(new Runnable() {
            @Override
            public void run() {
                if (FreedomRender.this.fixedSize) {
                    FreedomRender.this.saveAll();
                }
            }
        });
    }

    /**
     * Drops the stacked events without drawing them and restores rotation, adjust values and clip
     * rect from the top SaveEvent; with no SaveEvent the current values stay.
     */
    public void commitPreview() {
        if (!this.clearState.isIdle()) {
            SaveEvent se = this.saveEvents.peek();
            if (se != null) {
                // An exception from any setter leaves the remaining fields unchanged, but marking
                // idle and clearing the stack still happen.
                try {
                    getClipState().setRotation(se.getDegree());
                    setDegrees(se.getAdjustParams());
                    getClipState().setContentRect(se.getClipRect());
                } catch (Exception e) {
                }
            }
            // Runs on the caller's thread, not through post, so the stack is empty as soon as this
            // returns.
            this.clearState.markIdle();
            this.eventStack.clear();
            notifyListener();
        }
    }

    public void commitBlur() {
        // Does nothing while programs or buffers are missing or nothing is active.
        if (!(this.textureProgram == null || this.renderPair == null || this.framePair == null || this.clearState.isIdle())) {
            // clearState turns idle at once, but the stack is kept so the queued release() still
            // replays it into renderPair; that image is then copied into framePair's input.
            this.clearState.markIdle();
            post(new Runnable() {
                @Override
                public void run() {
                    FreedomRender.this.release();
                    FreedomRender.this.textureProgram.draw(FreedomRender.this.framePair.getInputTexture().getFrameBufferId(), FreedomRender.this.renderPair.getInputTexture().getTextureId(), FreedomRender.this.framePair.getInputTexture().getViewPort(), GlUtils.toFloatBuffer(GlUtils.VERTEX_COORDS), GlUtils.toFloatBuffer(GlUtils.TEXTURE_COORDS));
                }
            });
            // Queued after the bake, so in fixed-size mode saveAll sees the baked framePair and
            // the same stack.
            clipPreview();
        }
    }

    public void setSaveProvider(WaaaaSavService.SaveProvider saveProvider) {
        this.saveProvider = saveProvider;
    }

    /**
     * Runs from the queue. It folds stacked rotate/crop and adjust values into clipState and
     * degrees, frees sticker textures, drops both blur caches, then builds a SaveEvent from the
     * stack and framePair's input.
     */
    private void saveAll() {
        if (this.saveProvider == null) {
            throw new RuntimeException("must set saveservice provider");
        }
        Bundle bundle = new Bundle();
        // The previous file is the background when saveEvents.redoCount() is negative, and
        // otherwise the top save event's file.
        File file = this.saveEvents.redoCount() < 0 ? this.bgFile : this.saveEvents.peek().getSavedFile();
        for (GlQueneEvent ev : this.eventStack) {
            if (ev instanceof RCToken) {
                this.clipState.setRotation(((RCToken) ev).getAfterDegree());
                this.clipState.setContentRect(((RCToken) ev).getAfterRect());
            } else if (ev instanceof AdjustToken) {
                this.degrees = ((AdjustToken) ev).getCurrentParams();
            } else if (ev instanceof StickerEvent) {
                ((StickerEvent) ev).glRelease();
            }
        }
        if (this.tempGroup != null) {
            for (FrameTexture frameTexture : this.tempGroup.getFrames()) {
                frameTexture.glRelease();
            }
        }
        this.lastBlur = -1.0f;
        this.blurDirty = true;
        this.tempGroup = null;
        if (this.bgFrame != null) {
            this.bgFrame.glRelease();
        }
        this.lastProgress = -1.0f;
        this.bgFrame = null;
        this.dirty = true;
        SaveEvent ev2 = SaveEvent.glCreateSaveEvent(this, this.eventStack, this.framePair.getInputTexture(), this.saveProvider.getOutputFile());
        // When glCreateSaveEvent gives null, nothing is reported or pushed, but the stack is still
        // cleared below.
        if (ev2 != null) {
            // The bundle carries the previous file and the new one; it is reported under the
            // action name action_save_final before the event joins saveEvents.
            FrameSaver.packArguments(bundle, this.saveProvider.isLargeOutput(), file, ev2.getSavedFile(), this);
            this.saveProvider.onSaved(bundle, "action_save_final");
            this.saveEvents.push(ev2);
        }
        this.eventStack.clear();
    }

    @Override
    public void release() {
        // Draws the preview under lock with rendering set, so setBgFile can attach callbacks;
        // after the draw, each waiting callback gets end() once and the list is emptied.
        synchronized (this.lock) {
            this.rendering = true;
            drawEvents(false);
            this.rendering = false;
            synchronized (this.callbacks) {
                for (Callback2 callback : this.callbacks) {
                    callback.end();
                }
            }
            this.callbacks.clear();
        }
    }

    public void post(Runnable runnable) {
        synchronized (this.lock) {
            // A render request is what eventually drains the queue through start(); with no
            // listener set, tasks wait for the next start().
            this.pendingTasks.add(runnable);
            notifyListener();
        }
    }

    @Override
    public void setListener(TextureViewRenderer textureViewRenderer) {
        this.listener = textureViewRenderer;
    }

    public void notifyListener() {
        if (this.listener != null) {
            this.listener.requestRender();
        }
    }

    private void setBgEvent(int index) {
        // Only a first background is supported: if any event is already stacked, this throws.
        if (this.bgProvider.getBitmap(index) != null) {
            if (this.eventStack.size() > 0) {
                throw new RuntimeException("not support replace yet");
            }
            this.bgSetEvent = new BgSetEvent(index, this);
            final BgSetEvent bgEvent = this.bgSetEvent;
            // The background event is pushed at once and becomes index 0, the first drawn by
            // drawEvents.
            this.eventStack.add(bgEvent);
            prepareBgTask();
            // This draw goes to the tail of the queue, while the allocation task sits at the head,
            // so framePair exists when the draw runs; clipPreview's save follows it in fixed-size
            // mode.
            post(new Runnable() {
                @Override
                public void run() {
                    bgEvent.glDuel(FreedomRender.this.framePair);
                }
            });
            clipPreview();
        }
    }

    /**
     * Notified around a background change requested during release(): begin() in setBgFile, and
     * end() after that draw completes.
     */
    public interface Callback2 {
        void begin();

        void end();
    }
}
