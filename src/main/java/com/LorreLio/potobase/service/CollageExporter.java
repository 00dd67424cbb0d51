/*
 * Renders a collage described by an Intent's extras into one JPEG in the album directory and
 * returns its path. exportPin sizes the canvas, fills a background, then for each layout cell
 * decodes, filters and transforms an image into the cell's shape, draws stickers and an optional
 * watermark, and saves. decodeScaled picks a sample size from the heap budget and from
 * canvasWidth, canvasHeight and layoutCount, so exportPin sets those fields before any image is
 * decoded. A one-entry bitmap cache lives in cachedFile and cachedBitmap, and all instance fields
 * are shared by every caller of the single instance.
 */
package com.LorreLio.potobase.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.utils.FilterBitmapUtils;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.entity.TextureEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.utils.AppUtils;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.blur.BlurUtils;
import com.LorreLio.potobase.utils.cache.ExifUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.newsvg.LayoutShape;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollageExporter implements PinExporter{
	
	/**
	 * The only instance; the constructor is private, so every export shares this object's fields.
	 */
	private static final CollageExporter INSTANCE = new CollageExporter();
	
	public static final String saveCollageDir = AppUtils.getPackageName(PotoApplication.getInstance()) + ".savecollage";

    /**
     * Canvas size and cell count of the current export, written by exportPin and read when
     * choosing decode sizes.
     */
    private int canvasWidth;
    private int canvasHeight;
    private int layoutCount;

    private CollageExporter() {
    }

    public static CollageExporter getInstance(){
        return INSTANCE;
	}

    /**
     * Filter and sticker ids gathered during one export and handed to EventTracker at the end;
     * cleared when exportPin starts.
     */
    private List<Integer> filterIds =  new ArrayList<>();

    /**
     * Decodes a file with an inSampleSize chosen so the pixels fit a share of the heap and are not
     * far above what one cell shows, then applies the EXIF rotation. A failed decode leaves bmp
     * null.
     */
    private Bitmap decodeScaled(File file2) {
        logStep("startbmp");
        // memory above 200 MB is only counted by half
        int memoryLimit = this.getMemoryLimit();
        if (memoryLimit > 200 * 1024 * 1024){
            // A 256 MB heap gives 200 + 56 / 2 = 228 MB (239,075,328 bytes) here.
            memoryLimit = 200 * 1024 * 1024 + (memoryLimit - (200 * 1024 * 1024) ) / 2;
        }
        Bitmap bmp ;
        int[] imageSize = ImageSizes.getImageSize(file2.getAbsolutePath());

        logStep("size");
        // limitCount is how many full-size copies of this image the budget must hold; for three
        // cells it is 3 * sqrt(4) = 6, and with more than 300 MB it uses layoutCount + 5 instead.
        float limitCount = 3 * (float) Math.sqrt(layoutCount+1);
        if (memoryLimit > 300 * 1024 * 1024){
            limitCount = (float) (3*Math.sqrt(layoutCount+5));
        }
        // Bytes of the full image at 4 bytes per ARGB_8888 pixel. A 4000x3000 image is 48,000,000
        // bytes, times 6 is 288,000,000, which overruns 239,075,328 by about 1.2.
        float ratio =  imageSize[0] * imageSize[1] * 4;
        float imsize;
        if (ratio*limitCount > memoryLimit){
            imsize = ratio * limitCount / memoryLimit;
        } else {
            imsize = 1f;
        }


        BitmapFactory.Options opt = new BitmapFactory.Options();

        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (imsize >= 1) {
            // Rounding up turns an overrun of 1.2 into a sample size of 2, halving each side.
            // BitmapFactory rounds values that are not powers of two down to one.
            opt.inSampleSize = (int) Math.ceil(imsize); // ceil to higher
        }

        // no need to decode more pixels than one layout cell can show
        double layoutCountFactor = Math.sqrt(this.layoutCount);
        double canvasFactorWidth = this.canvasWidth / layoutCountFactor;
        double canvasFactorHeight = this.canvasHeight / layoutCountFactor;
        // Applies only when the image is larger than a cell in both directions, a cell being the
        // canvas side divided by sqrt(layoutCount). With a 2048 canvas and 4 cells the cell is
        // 1024; a 4000x3000 image gives ratios 3.9 and 2.9, and ceil(sqrt(2.9)) = 2. The larger of
        // this and the memory-based size wins.
        if (imageSize[0] > canvasFactorWidth && imageSize[1] > canvasFactorHeight){
            double sampleSizeWidth = imageSize[0] / canvasFactorWidth;
            double sampleSizeHeight = imageSize[1] / canvasFactorHeight;
            int sampleSize = (int)Math.ceil(Math.sqrt(Math.min(sampleSizeWidth, sampleSizeHeight)));
            opt.inSampleSize = Math.max(sampleSize, opt.inSampleSize);
        }
        bmp = BitmapFactory.decodeFile(file2.getAbsolutePath(), opt);
        logStep("decode");
        // Photos tagged with an EXIF rotation are turned upright before fitting.
        int deg1 = ExifUtils.getRotationDegree(file2.toString());
        if (deg1 > 0) {
            Bitmap bmp2 = ExifUtils.rotateBitmap(deg1, bmp);
            bmp = bmp2;
        }
        logStep("rotate");
        return bmp;
    }
    
    /**
     * Heap budget in bytes, computed once and kept in memoryLimit: the memory class in MB, or the
     * large memory class when the app declares largeHeap on Honeycomb or later, times 1024 * 1024.
     */
    public int getMemoryLimit(){
    	if (memoryLimit <= 0){
    	    ActivityManager mActivityManager = (ActivityManager) 
    	            PotoApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            boolean largeHeap = (PotoApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    	    int mem = mActivityManager.getMemoryClass();
    	    
    	    if (!largeHeap || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                memoryLimit = mem * 1024 * 1024;
            } else {
            	memoryLimit = mActivityManager.getLargeMemoryClass() * 1024 * 1024;
            }
    	}
    	return memoryLimit;
    }

    /**
     * Zero until getMemoryLimit first runs; afterwards the stored value is returned unchanged.
     */
    public int memoryLimit;

    /**
     * One-entry cache for loadEntityBitmap, keyed by file, so consecutive cells using the same
     * file decode it once. exportPin clears both after the cell loop.
     */
    private Bitmap cachedBitmap;
    private File cachedFile;
        
        private Bitmap loadEntityBitmap(ImageEntity image) {
            Bitmap bmp;
            // Reuse needs a matching file and a bitmap that is not recycled; exportPin recycles a
            // cell's source when filtering returns a new bitmap, and that makes the next lookup
            // miss.
            if (image.getFile() != null && image.getFile().equals(cachedFile) && (cachedBitmap != null && !cachedBitmap.isRecycled() )) {
                bmp = cachedBitmap;
            } else {
                // The key is set before decoding; after a failed load cachedBitmap is null, so the
                // check above forces a new attempt.
                cachedFile = image.getFile();
                bmp = decodeScaled(image.getFile());
                if (bmp == null) {
                    // Picasso fallback when BitmapFactory gives null. cw and ch are the image size
                    // relative to one cell; the relatively larger side is capped at canvas side /
                    // sqrt(layoutCount + 1), and 0 for the other side keeps the aspect ratio.
                    double cw = image.getWidth();
                    double ch = image.getHeight();
                    double cv = Math.sqrt(layoutCount);
                    cw = cw / (canvasWidth/cv);
                    ch = ch / (canvasHeight/cv);
                    try {
                        RequestCreator rc = Picasso.with(PotoApplication.instance).load(image.getFile());
                        if (cw > ch) {
                            rc.resize((int) (canvasWidth / Math.sqrt(layoutCount+1)), 0);
                        } else {
                            rc.resize(0, (int) (canvasHeight / Math.sqrt(layoutCount+1)));
                        }
                        // onlyScaleDown keeps smaller images at their own size; get() loads
                        // synchronously and may throw IOException.
                        bmp = rc.onlyScaleDown().get();
                        cachedBitmap = bmp;
                    } catch (IOException e) {
                        // Debug builds stop here. Release builds return null, which skips the
                        // cell.
                        if (PotoApplication.isDebugMode()) {
                            throw new RuntimeException("rrr");
                        }
                        e.printStackTrace();
                        bmp = null;
                        cachedBitmap = null;
                    }
                } else {
                    cachedBitmap = bmp;
                }
            }

            return bmp;
        }

    public Bitmap loadBitmap(String packageName, String pic) {
        if (pic.startsWith("file:///android_asset/")) {
            return EditorSaveParser.loadAssetBitmap(packageName, pic);
        } else if (pic.startsWith("file://")) {
            pic = pic.replace("file://", "");
        }

        return decodeScaled(new File(pic));
    }

    /**
     * Turns a flat x,y array into a closed polygon: the first pair is moveTo, each later full pair
     * a lineTo. {0,0, 10,0, 10,10} gives a triangle; a trailing odd value is ignored and fewer
     * than two values leave the path empty.
     */
    public static void buildPolygonPath(float[] _pathList, Path path) {
        path.reset();

        if (_pathList.length >= 2) {
            path.moveTo(_pathList[0], _pathList[1]);
            for (int i = 2; i < _pathList.length - 1; i += 2) {
                path.lineTo(_pathList[i], _pathList[i + 1]);
            }

            path.close();
        }
    }



    /**
     * Time of the previous logStep, so each debug line shows milliseconds since the last step.
     */
    private long lastLogTime;
    private void logStep(String name) {
        if (PotoApplication.isDebugMode()){
            long time = SystemClock.elapsedRealtime();
            Log.d("logTime", (time - lastLogTime) + " " + name);
            lastLogTime = time;
        }
    }

    /**
     * Reports progress 0, 0.01 and 0.1 during setup, then an equal share of 0.8 per cell and
     * sticker, then 1. Throws if the output file cannot be written.
     */
    @Override
    public String exportPin(Intent intent, ProgressListener progressListener) throws Exception {
        filterIds.clear();
        ProgressReporter.report(progressListener, 0);
        Bundle bundle = intent.getExtras();

        File file = PhotoFileManager.getInstance().getAlbumFile("collage" + System.currentTimeMillis() + ".jpg");

        // getFloat returns 0 for an absent extra, so a missing or non-positive ratio falls back to
        // square.
        float ratio = bundle.getFloat("c_ratio");
        if (ratio <= 0){
            ratio = 1;
        }
        int longSide = 2048;
        // The photo-size setting picks the long side: 1024, 3072, or 2048 for any other value.
        String configValue = PrefsUtils.getStringPref("setting", "key_setting_photosize");
        if(configValue.equals("1024")){
            longSide = 1024;
        } else if(configValue.equals("3072")){
            longSide = 3072;
        } else {
            longSide = 2048;
        }
        int width, height;
        // Ratio is width over height: 1.5 at 2048 gives 2048x1365, 0.75 gives 1536x2048.
        if (ratio > 1) {
            width = longSide;
            height = (int) (longSide / ratio);
        } else {
            height = longSide;
            width = (int) (longSide * ratio);
        }

        int smallSideSize = Math.min(width, height);
        ProgressReporter.report(progressListener, 0.01f);
        // Set before any decodeScaled call, including the blur background below.
        canvasWidth = width;
        canvasHeight = height;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas z = new Canvas(bmp);

        ArrayList<PrinceEntity> array = (ArrayList<PrinceEntity>) bundle.getSerializable("c_layout");
        layoutCount = array.size();
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        Shader textureShader;

        boolean isBlur = bundle.getBoolean("c_isblur", false);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Gradient or texture background unless blur is requested and there is at least one cell.
        if (!isBlur || array == null || array.isEmpty()){
        	TextureEntity texture = (TextureEntity) bundle.getSerializable("c_texture");
            int bgColors[] = bundle.getIntArray("c_bgcolors");
            if (bgColors == null || bgColors.length < 2){
                bgColors = new int[] {0xffffffff, 0xffffffff};
            }
            // Diagonal gradient from the top-left to the bottom-right corner; with fewer than two
            // colors it is plain white.
            LinearGradient gradient = new LinearGradient(0, 0, width, height, bgColors[0], bgColors[1], Shader.TileMode.CLAMP);
            if (texture != null) {
            	Bitmap textureBitmap = EditorSaveParser.loadAssetBitmap(null, texture.getPicassoTextureUri().toString());
                textureShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, 
                		Shader.TileMode.REPEAT);
                Matrix matrix2 = new Matrix();
                // Texture tiles scale with the canvas, 2048 / 1500 ≈ 1.37 at the default size;
                // SRC_OVER draws the tiles over the gradient, so transparent texture pixels show
                // the gradient.
                float textureScale = Math.max(width, height) / 1500f;
                matrix2.setScale(textureScale, textureScale);
                textureShader.setLocalMatrix(matrix2);

                textureShader = new ComposeShader(gradient, textureShader, PorterDuff.Mode.SRC_OVER);
            } else {
            	textureShader = gradient;
            }
        } else {
        	 Bitmap blurPic = null;
             int imgIndex = 0;
             // The blur background comes from the first cell's image; the strength argument runs
             // from 1 to 9 with c_blurprogress, which defaults to 1. The unblurred source is
             // recycled at once.
             Bitmap firstBitmap = decodeScaled(array.get(imgIndex).getImage().getFile());
             if (firstBitmap != null) {
                 float blurProgress = bundle.getFloat("c_blurprogress", 1);
                 blurPic = BlurUtils.blur(PotoApplication.getAppContext(), firstBitmap, 1 + 8*blurProgress);
                 firstBitmap.recycle();
             }
             if (blurPic != null) {
                 // FILL stretches the blurred bitmap over the whole canvas regardless of aspect;
                 // it stays in bitmaps until drawing ends because the frame paint also uses this
                 // shader.
                 textureShader = new BitmapShader(blurPic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                 bitmaps.add(blurPic);

                 Matrix mtx = new Matrix();
                 mtx.setRectToRect(new RectF(0, 0, blurPic.getWidth(), blurPic.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
                 textureShader.setLocalMatrix(mtx);
             } else {
            	 // In release builds a failed blur leaves no shader, so the background rectangle
            	 // is filled with the paint's own color.
            	 textureShader = null;
            	 if (PotoApplication.isDebugMode()){
                 	throw new RuntimeException("blur is not worked");
                 }
             }
        }

        // The same shader later strokes the cell frames, so frames show the background.
        paint.setShader(textureShader);
        z.drawRect(0, 0, width, height, paint);
        paint.setShader(null);

        ProgressReporter.report(progressListener, 0.1f);

        List<StickerParentEntity> stickers = (ArrayList<StickerParentEntity>)bundle.getSerializable("c_stickers");
        int layoutSize = array == null ? 0 : array.size();
        int stickerSize = stickers == null ? 0 : stickers.size();
        int totalSize = layoutSize + stickerSize;
        // Three cells and two stickers give 0.16 each, ending at 0.9 before the final 1.
        float everyProgressTick = 0.8f / totalSize;

        Matrix m = new Matrix();
        Matrix m2 = new Matrix();
        Matrix m3 = new Matrix();

        float outerPadding = bundle.getFloat("c_outerp");
        float innerPadding = bundle.getFloat("c_innerp");
        // Paddings are fractions of the shorter side. The frame stroke is centred on each cell
        // path, so half lies outside contentRect; inset subtracts that half so the outer margin
        // equals outerPadding. Short side 1365 with both paddings 0.02: frame 27.3 px, inset 13.65
        // px, stroke reaching 27.3 px from the edge.
        float inset = (outerPadding - innerPadding / 2) * smallSideSize;
        float frameWidth = innerPadding * smallSideSize;

        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(0xffaaaaaa);
        // the frame between cells is stroked with the background shader
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStrokeWidth(frameWidth);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setShader(textureShader);
        RectF contentRect = new RectF(inset, inset, width - inset, height - inset);

        logStep("start");
        float showProgress = 0.1f;
        for (PrinceEntity pe : array) {
            // Filters with id -1 are not recorded.
            if (pe.getFilter() != null && pe.getFilter().getId() != -1){
                filterIds.add(pe.getFilter().getId());
            }

            float[] o = pe.getLayoutbound();
            m.reset();
            // Layout coordinates in o (left, top, right, bottom) are stretched onto contentRect;
            // this cell's shape and rect go through the same matrix.
            m.setRectToRect(new RectF(o[0], o[1], o[2], o[3]), contentRect, Matrix.ScaleToFit.FILL);

            Path path;

                if (pe.getSimpleSvgPath() != null) {
                    path = pe.getSimpleSvgPath().getPath();
                    path.transform(m);
                } else {
                    path = new Path();
                    // mapPoints overwrites the array it is given with canvas coordinates before
                    // the polygon is built.
                    m.mapPoints(pe.getPathList());
                    buildPolygonPath(pe.getPathList(), path);
                }

            RectF linerect;

                linerect = new RectF();
                float[] rectRatio = pe.getRect();
                m.mapRect(linerect, new RectF(rectRatio[0], rectRatio[1], rectRatio[2], rectRatio[3]));

            // Removes half a frame width on each side, the part of the stroke that falls inside
            // the cell.
            linerect.left += frameWidth / 2;
            linerect.right -= frameWidth / 2;
            linerect.top += frameWidth / 2;
            linerect.bottom -= frameWidth / 2;

            Bitmap pic = loadEntityBitmap(pe.getImage());

            logStep("currentBmp" +  pe.getImage().getWidth() +"#" + pe.getImage().getHeight());
                // A cell that cannot be loaded is left empty. The other cells, stickers and the
                // watermark are still drawn.
                if (pic == null){
                    continue;
                }
                // A null filter result keeps the unfiltered bitmap; the source is recycled only
                // when a different bitmap came back.
                Bitmap pic2 = FilterBitmapUtils.applyFilterWithStrength(pic, FilterBitmapUtils.createFilter(pe.getFilter()), pe.getFilterProgress());
                if (pic2 == null){
                    pic2 = pic;
                }
                logStep("filted" +pic2.getWidth() + "#" + pic2.getHeight());
                if (pic2!=pic){
                    pic.recycle();
                }
                pic = pic2;


                //add edge
                Bitmap pic3 = Bitmap.createBitmap(pic.getWidth() + 2, pic.getHeight() + 2, Bitmap.Config.ARGB_8888);
                // pic3 is pic with a one-pixel border; a zero-alpha drawColor leaves that border
                // transparent. The CLAMP shader repeats edge pixels beyond the bitmap, so this
                // edge makes the area outside the image show the background instead of smeared
                // colors.
                Paint paint3 = new Paint();
                Canvas z3 = new Canvas(pic3);
                z3.drawColor(0xffffff);
                z3.drawBitmap(pic,1,1,paint3);
                pic = pic3;
                logStep("edgeadded" +pic.getWidth() + "#" + pic.getHeight());

                m2.reset();
                // m2 maps bitmap pixels into linerect; the flip is pre-applied so it mirrors
                // around the bitmap's own centre.
                LayoutShape.fitBitmap(linerect, pic, 1f, m2, pe.isNeedFit());
                if (pe.isFlip()){
                    m2.preScale(-1, 1, pic.getWidth()/2, pic.getHeight()/2);
                }

                m3.reset();
                // oldCenter holds fractions of width and height, scaled to pixels in place. It and
                // the bitmap centre are mapped to canvas space; m3 moves the bitmap centre onto
                // oldCenter, then rotates and scales around it.
                float[] oldCenter = pe.getOldCenter();
                if (oldCenter != null) {
                    oldCenter[0] *= pic.getWidth();
                    oldCenter[1] *= pic.getHeight();
                    float[] oldCenter2 = new float[] {pic.getWidth() * 0.5f, pic.getHeight() * 0.5f};
                    m2.mapPoints(oldCenter);
                    m2.mapPoints(oldCenter2);
                    float rotate = 0;
                    float scale = 1;
                    float[] matrix = pe.getMotionmatrix();
                    if (matrix != null) {
                        // For values laid out as Matrix.getValues, rotation θ with scale s gives
                        // [0]=s·cosθ, [1]=−s·sinθ, [3]=s·sinθ; θ=90, s=2 gives atan2(−2, 0) =
                        // −90°, negated to 90, and scale sqrt(0 + 4) = 2.
                        rotate = -(float)( Math.atan2(matrix[1], matrix[0]) * (180 / Math.PI));
                        scale =  (float) Math.sqrt((matrix[0] * matrix[0] + matrix[3] * matrix[3])) ;
                    }

                    m3.reset();
                    m3.postTranslate(oldCenter[0] - oldCenter2[0], oldCenter[1] - oldCenter2[1]);
                    m3.postRotate(rotate, oldCenter[0], oldCenter[1]);
                    m3.postScale(scale, scale, oldCenter[0], oldCenter[1]);
                }


                // The motion transform applies after fitting, in canvas space.
                m2.postConcat(m3);

            Shader bitmapShader = new BitmapShader(pic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapShader.setLocalMatrix(m2);
            paint2.setShader(bitmapShader);
            
            // Filling the path with the bitmap shader clips the image to the cell shape; the
            // stroke then draws the frame over its border.
            z.drawPath(path, paint2);
            z.drawPath(path, framePaint);
            paint2.setShader(null);

            pic3.recycle();
            

            showProgress += everyProgressTick;
            ProgressReporter.report(progressListener, showProgress);

        }

        // Clearing keeps a bitmap from this export from being reused by the next.
        cachedBitmap = null;
        cachedFile = null;

        // Stickers draw after all cells, so they sit on top; any entry that is not a StickerEntity
        // is drawn as a text sticker.
        for (StickerParentEntity sp : stickers) {
            if (sp != null && sp.getId() != -1) {
                filterIds.add(sp.getId());
            }
            if (!(sp instanceof StickerEntity)) {
                EditorSaveParser.drawTextSticker(z, (TextStickerEntity)sp);
                
                showProgress += everyProgressTick;
                ProgressReporter.report(progressListener, showProgress);
                
                continue;
            }
            StickerEntity s = (StickerEntity) sp;
            
            Matrix mm = new Matrix();

            Bitmap bitmap = loadBitmap(s.getImgPathPackageName(), s.getImgPath());
            if (bitmap == null) {
                showProgress += everyProgressTick;
                ProgressReporter.report(progressListener, showProgress);
                continue;
            }
            int origWidth = bitmap.getWidth();
            int origHeight = bitmap.getHeight();

            // Base placement: a square box a third of the long side; the sticker is scaled so its
            // shorter side fills the box, then centred. On 2048x1365 the box is 683; a 200x100
            // sticker scales by 6.83 to 1366x683 and lands at (341, 341).
            float maxWidth = Math.max(width, height) / (float) 3;
            int toWidth = Math.round(maxWidth);
            int fromHeight = Math.round(maxWidth);
            // maxSize, about the long canvas side (3 × 683 = 2049), is the unit for posX and posY.
            int maxSize = Math.round(Math.max(toWidth, fromHeight) * 3F);

            float maxHeight = 0;
            if (origWidth * fromHeight > toWidth * origHeight) {
                maxHeight = (float) fromHeight / (float) origHeight;
            } else {
                maxHeight = (float) toWidth / (float) origWidth;
            }
            float width2 = (width - origWidth * maxHeight) * 0.5f;
            float height2 = (height - origHeight * maxHeight) * 0.5f;
            mm.setScale(maxHeight, maxHeight);
            mm.postTranslate(Math.round(width2), Math.round(height2));

            // Sticker centre in canvas space, (1024, 682.5) in the example; flip, user scale and
            // rotation pivot here.
            float[] dst = new float[] { origWidth / 2, origHeight / 2 };

            mm.mapPoints(dst);

            if (s.isFlip()) {
                mm.postScale(-1, 1, dst[0], dst[1]);
            }

            Matrix matrix = new Matrix();
            matrix.setScale(s.getScale(), s.getScale(), dst[0], dst[1]);
            matrix.postRotate(s.getRotate(), dst[0], dst[1]);
            // posX 0.1 moves about 205 px on that canvas.
            matrix.postTranslate(s.getPosX() * maxSize, maxSize * s.getPosY());
            mm.postConcat(matrix);

            // save and restore keep this sticker's transform off later stickers and the watermark.
            z.save();
            z.concat(mm);

            BitmapDrawable dr = new BitmapDrawable(bitmap);

            dr.setBounds(0, 0, origWidth, origHeight);
            if (s.isHasColor()) {
                int color = s.getFilterColor();
                // Forcing full alpha on the color with SRC_ATOP recolors the sticker while keeping
                // its own transparency.
                dr.setColorFilter(0xff000000 | color, PorterDuff.Mode.SRC_ATOP);
            }
            // Alpha from 0 to 1 becomes 0 to 255; negative values leave the drawable's alpha
            // unchanged.
            if (s.getStickerAlpha() >= 0) {
                dr.setAlpha(Math.round(s.getStickerAlpha() * 255));
            }

            dr.draw(z);
            z.restore();

            bitmap.recycle();

            showProgress += everyProgressTick;
            ProgressReporter.report(progressListener, showProgress);
        }

        boolean aha = bundle.getBoolean("aha", false);
        // The watermark is drawn unless the aha extra is true.
        if (!aha) {

            Bitmap wm = ResourceUtils.getBitmap2(R.drawable.edit_watermark);
            if (PotoApplication.isDebugMode()){
                // In debug builds this dereference fails fast if the resource gave no bitmap.
                wm.toString();
            }
            // Box and margin are multiples of one unit of the short side: at 2048 the unit is
            // about 5.95 px, the margin 47.6 px and the box 238 x 119 px in the bottom-right
            // corner.
            float preRatio = 0.0029069767f * smallSideSize * 8;
            float left = width - smallSideSize * 0.0029069767f * 40 - preRatio;
            float top = height - smallSideSize * 0.0029069767f * 20 - preRatio;

            float right = width - preRatio;
            float bottom = height - preRatio;
            z.drawBitmap(wm, null, new RectF(left, top, right, bottom), new Paint());

        }


        // Frees the blur background now that all frames are stroked.
        for (Bitmap bmp2 : bitmaps) {
            bmp2.recycle();
        }
        bitmaps.clear();

        // JPEG at quality 100; the stream is closed even if compress throws.
        FileOutputStream out = new FileOutputStream(file);
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }

        bmp.recycle();
        
        EventTracker.reportResourceAnalysis(filterIds);
        
        ProgressReporter.report(progressListener, 1);

        return file.getAbsolutePath();

    }
}
