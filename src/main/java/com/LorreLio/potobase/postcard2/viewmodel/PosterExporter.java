/*
 * Renders a poster described by an Intent's extras into one JPEG in the photo album and returns
 * its path, reporting progress to a listener along the way. exportPin reads the poster bundle for
 * the aspect ratio, picks an output size from a preference, then paints onto one canvas in a fixed
 * order: background, each layout cell's photo clipped to its shape, the mask, text stickers,
 * calendar stickers and an optional watermark. Later layers cover earlier ones, so that order sets
 * the stacking. The filter ids gathered along the way live in a field of the singleton, which is
 * cleared at the start of each export and reported at its end.
 */
package com.LorreLio.potobase.postcard2.viewmodel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.utils.FilterBitmapUtils;
import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.postcard2.model.PosterBackgroundState;
import com.LorreLio.potobase.postcard2.model.PosterMaskState;
import com.LorreLio.potobase.postcard2.model.PosterStickerState;
import com.LorreLio.potobase.postcard2.view.PosterBackground;
import com.LorreLio.potobase.postcard2.view.PosterCalendarView;
import com.LorreLio.potobase.postcard2.view.PosterMaskView;
import com.LorreLio.potobase.service.PinExporter;
import com.LorreLio.potobase.service.ProgressListener;
import com.LorreLio.potobase.service.ProgressReporter;
import com.LorreLio.potobase.utils.AppUtils;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.cache.ExifUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.cache.ViewValueParser;
import com.LorreLio.potobase.utils.newsvg.PowerPath;
import com.LorreLio.potobase.widget.SpacingEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton exporter; callers reach the one instance through getInstance.
 */
public class PosterExporter implements PinExporter {

    private static final PosterExporter INSTANCE = new PosterExporter();

    public static PosterExporter getInstance () { return INSTANCE; }
    /**
     * Ids gathered during one export: the poster id if present, then every cell filter id other
     * than -1.
     */
    private List<Integer> filterIds = new ArrayList<>();

    /**
     * Built once, when the class loads, from the application's package name.
     */
    public final static String savePosterAuthority = AppUtils.getPackageName(PotoApplication.getInstance()) + ".saveposter";

    @Override
    public String exportPin (Intent intent,final ProgressListener listener) throws Exception {

        // Cleared first so ids from an earlier export are not reported again.
        filterIds.clear();

        Bundle extras = intent.getExtras();

        // A bad poster id extra is only logged, so the export still goes on.
        try {
            if (extras.containsKey("e_poster_id")) {
                filterIds.add(extras.getInt("e_poster_id", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PosterBundle bundle = PostcardListViewModel.getBundle(extras.getString("s_poster_path"));

        assert bundle != null;
        int sw = ViewValueParser.getInstance().toInteger((Object) bundle.getWidth());
        int sh = ViewValueParser.getInstance().toInteger((Object) bundle.getHeight());

        // A zero side would make the aspect ratio below zero or infinite.
        if (sw == 0 || sh == 0) {
            throw new Exception("width and height is zero");
        }

        ProgressReporter.report(listener,0.01f);

        float ratio = (float) sw / sh;

        // Any preference value other than "1024" or "3072" keeps the 2048 default.
        String settingMode = PrefsUtils.getStringPref("setting", "key_setting_photosize");
        int targetOutPutSize = 2048;
        if (settingMode.equals("1024")) {
            targetOutPutSize = 1024;
        } else if (settingMode.equals("3072")) {
            targetOutPutSize = 3072;
        }

        int drawWidth = targetOutPutSize;
        int drawHeight = targetOutPutSize;
        // The longer side gets the target size and the shorter side follows the ratio. A 600x900
        // poster (ratio about 0.667) at 2048 gives 1365x2048; 1200x600 (ratio 2) gives 2048x1024;
        // a square takes the else branch and stays 2048x2048.
        if (ratio > 1f) {
            drawHeight = (int) (targetOutPutSize / ratio);
        } else {
            drawWidth = (int) ( targetOutPutSize * ratio );
        }

        // The shorter side is the base for all padding and watermark sizes, so they scale with the
        // output.
        int size = Math.min(drawWidth, drawHeight);


        Bitmap result = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        PosterBackgroundState backState = (PosterBackgroundState) extras.getSerializable("e_background");
        if (backState != null) {

            PosterBackground background = new PosterBackground(PotoApplication.getAppContext());
            // The background view is measured and laid out at the full output size so that it
            // draws over the whole canvas.
            background.measure(View.MeasureSpec.makeMeasureSpec(drawWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(drawHeight, View.MeasureSpec.EXACTLY));

            background.layout(0, 0, drawWidth, drawHeight);
            background.setState(backState);
            background.draw(canvas);
        }

        ProgressReporter.report(listener,0.1f);

        ArrayList<PrinceEntity> princeList = (ArrayList<PrinceEntity>) extras.getSerializable("c_layout");

        if(princeList == null) throw new Exception("princelist is null");

        Bitmap bitmap;
        Matrix matrix = new Matrix();
        Matrix filpMatrix = new Matrix();
        Matrix motionMatrix = new Matrix();

        // Each cell is later inset by half the inner gap on every side, so the outer padding is
        // reduced by that half here. With outer 0.05, inner 0.04 and size 1365: 0.03 * 1365 =
        // 40.95, plus the 27.3 inset, places cells 68.25 (0.05 * size) from the edge, and two
        // neighbouring cells end 54.6 (0.04 * size) apart.
        float innerPadding = extras.getFloat("c_outerp") - extras.getFloat("c_innerp") / 2.0f;
        float outerPadding = size * innerPadding;
        float blankPadding = size * extras.getFloat("c_innerp");
        Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setColor( 0xFFAAAAAA);

        // Layout coordinates of every cell are stretched into this rectangle.
        RectF bounds = new RectF( outerPadding, outerPadding, drawWidth - outerPadding, drawHeight - outerPadding);

        ArrayList<PosterStickerState> stickerStates;

        // If reading the extra throws, the sticker list falls back to empty.
        try {
            stickerStates = (ArrayList<PosterStickerState>) extras.getSerializable("e_text_sticker");
        } catch (Exception e) {
            stickerStates = new ArrayList<>();
        }

        ArrayList<PosterStickerState> calendarStickers ;
        try {
            calendarStickers = (ArrayList<PosterStickerState>) extras.getSerializable("e_calendar_sticker");
        } catch (Exception e) {
            calendarStickers = new ArrayList<>();
        }

        /********  60% work ***********/
        int workAll = (princeList == null ? 0 : princeList.size())
                + (stickerStates == null ? 0 : stickerStates.size())
                + (calendarStickers == null ? 0 : calendarStickers.size());
        // Cells, text stickers and calendar stickers share 60% of the progress bar equally; 3 + 2
        // + 1 items give 0.1 per item.
        float stepPrecent = 0.6f / workAll;
        float doneWork = 0;

        for (PrinceEntity prince : princeList ) {
            try {
                if (prince.getFilter() != null && prince.getFilter().getId() != -1) {
                    filterIds.add(prince.getFilter().getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            float[] vl = prince.getLayoutbound();
            matrix.reset();
            // FILL scales x and y on their own, so the layout box fills the padded bounds exactly;
            // the same matrix later maps the cell's shape path.
            matrix.setRectToRect(new RectF(vl[0], vl[1], vl[2], vl[3] ), bounds, Matrix.ScaleToFit.FILL );
            RectF vbound = new RectF();
            float rect[] = prince.getRect();
            matrix.mapRect(vbound, new RectF(rect[0], rect[1], rect[2], rect[3]));

            vbound.left += blankPadding / 2.0f;
            vbound.right -= blankPadding / 2.0f;
            vbound.top += blankPadding /2.0f;
            vbound.bottom -= blankPadding /2.0f;

            // The photo is decoded with its EXIF rotation applied. A cell without an image, or one
            // whose file does not decode, gets the grey placeholder instead.
            Bitmap pathImage = prince.getImage() != null ? decodeRotatedBitmap(prince.getImage().getFile()) : null;
            if (pathImage != null) {
                // If the filter returns a new bitmap the original is recycled; if it returns null
                // the unfiltered photo is used.
                Bitmap resultImage = FilterBitmapUtils.applyFilterWithStrength(pathImage, FilterBitmapUtils.createFilter(prince.getFilter()), prince.getFilterProgress());
                if (resultImage != null ) {
                    if ( resultImage != pathImage ) {
                        pathImage.recycle();
                    }
                    pathImage = resultImage;
                }

                // The copy has a one-pixel transparent border, because the colour drawn has zero
                // alpha and so adds nothing. Under the CLAMP shader below, anything outside the
                // photo repeats that transparent edge instead of smearing the photo's outer
                // pixels.
                bitmap = Bitmap.createBitmap(pathImage.getWidth()+2, pathImage.getHeight()+2 , Bitmap.Config.ARGB_8888);

                Paint paint = new Paint();
                Canvas nc = new Canvas(bitmap);
                nc.drawColor(0xffffff);
                nc.drawBitmap(pathImage,1,1,paint);

                filpMatrix.reset();
                // The matrix filled here places the bordered bitmap in the inset cell and becomes
                // the shader's local matrix.
                PowerPath.mapBitmapToRect(vbound, bitmap , filpMatrix );

                if (prince.isFlip() ) {
                    // The mirror is pre-applied, so it happens in bitmap space about the bitmap's
                    // centre before placement.
                    filpMatrix.preScale(-1,1,bitmap.getWidth() / 2, bitmap.getHeight() / 2 );
                }
            } else {

                // DST_OVER on the empty bitmap paints grey only where it is still transparent,
                // which is all of it.
                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#FFAAAAAA"));
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

                bitmap = Bitmap.createBitmap(10, 10
                        , Bitmap.Config.ARGB_8888);
                Canvas nc = new Canvas(bitmap);
                nc.drawPaint(paint);

            }

            motionMatrix.reset();
            // The stored centre is a fraction of the bitmap size; scaled to pixels, it and the
            // bitmap centre are both mapped to the canvas through the placement matrix.
            float[] oldmp = prince.getOldCenter();
            if( oldmp != null) {

                oldmp[0] *= bitmap.getWidth();
                oldmp[1] *= bitmap.getHeight();

                float[] np = { 0.5f * bitmap.getWidth(), 0.5f * bitmap.getHeight() };

                filpMatrix.mapPoints(oldmp);
                filpMatrix.mapPoints(np);

                float degree = 0, scale = 1;
                float[] mm = prince.getMotionmatrix();
                if (mm != null) {
                    // Rotation and uniform scale are recovered from the stored values. For example
                    // mm[0]=1.732, mm[1]=-1, mm[3]=1 gives degree 30 and scale 2.
                    degree = (float) -(Math.atan2(mm[1], mm[0]) * (180.0 / Math.PI));
                    scale = (float) Math.sqrt(mm[0] * mm[0] + mm[3] * mm[3]);
                }

                motionMatrix.reset();
                // The image centre moves first onto the stored centre, and then rotation and scale
                // turn about that point, so the point stays fixed.
                motionMatrix.postTranslate(oldmp[0] - np[0], oldmp[1] - np[1]);
                motionMatrix.postRotate(degree, oldmp[0], oldmp[1]);
                motionMatrix.postScale(scale, scale, oldmp[0], oldmp[1]);
            }

            // postConcat applies the user's motion after placement, in canvas coordinates.
            filpMatrix.postConcat(motionMatrix);

            Path path;
            // An SVG shape is transformed as a whole. Otherwise the point array is mapped in place
            // and joined into a closed polygon.
            if (prince.getSimpleSvgPath() != null) {
                path = prince.getSimpleSvgPath().getPath();
                path.transform(matrix);
            } else {
                path = new Path();
                matrix.mapPoints(prince.getPathList());
                buildPathFromPoints(prince.getPathList(), path);
            }

            // The shader fills the path with the transformed image, so the cell shape clips the
            // photo. Clearing the shader afterwards keeps the paint from holding the bitmap that
            // is about to be recycled.
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapShader.setLocalMatrix(filpMatrix);
            pathPaint.setShader(bitmapShader);

            canvas.drawPath(path, pathPaint);
            pathPaint.setShader(null);

            bitmap.recycle();

            doneWork += stepPrecent;
            ProgressReporter.report(listener,0.1f+doneWork);
        }

        // The mask is laid out at its own size at the origin, then drawn with the canvas shifted
        // to its percent position.
        PosterMaskState maskState = (PosterMaskState) extras.getSerializable("e_mask");

        if (maskState != null) {
            PosterMaskView mask = new PosterMaskView(PotoApplication.getAppContext());
            mask.setState(maskState);
            int left = (int) (maskState.leftPercent * drawWidth);
            int top = (int) (maskState.topPercent * drawHeight);
            int toX = (int) (maskState.widthPercent * drawWidth);
            int toY = (int) (maskState.heightPercent * drawHeight);
            mask.layout(0, 0, toX, toY);
            canvas.save();
            canvas.translate(left, top);
            mask.draw(canvas);
            canvas.restore();
        }

        // The mask takes the progress base from 0.1 to 0.2, so the final report reaches 0.4 + 0.6
        // = 1.0.
        ProgressReporter.report(listener,0.2f+doneWork);

        /***** Sticker job*******/
        assert stickerStates != null;
        for (PosterStickerState stickerState : stickerStates) {
            SpacingEditText stickerView = new SpacingEditText(PotoApplication.getAppContext(),true);
            stickerView.setState(stickerState);

            int left = (int) (stickerState.leftPercent * drawWidth);
            int top = (int) (stickerState.topPercent * drawHeight);
            int toX = (int) (stickerState.widthPercent * drawWidth);
            // As in the editor, the sticker is as tall as its text, at most down to the bottom of
            // the canvas, and turns about its own centre. The first layout fits the text size to
            // the width; the second measure takes the height of the text at that size.
            int toY = (int) ((1 - stickerState.topPercent) * drawHeight);
            stickerView.measure(View.MeasureSpec.makeMeasureSpec(toX, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(toY, View.MeasureSpec.EXACTLY));

            stickerView.layout(0, 0, toX, toY);
            stickerView.measure(View.MeasureSpec.makeMeasureSpec(toX, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(toY, View.MeasureSpec.AT_MOST));
            // The measured text height replaces the full-height guess, so the box and its rotation
            // centre fit the text.
            toY = stickerView.getMeasuredHeight();
            stickerView.layout(0, 0, toX, toY);
            canvas.save();
            canvas.translate(left, top);
            // The pivot is the sticker's centre in the translated coordinates, so it turns in
            // place.
            canvas.rotate(stickerState.angleRotate, toX / 2, toY / 2);

            stickerView.draw(canvas);

            canvas.restore();

            doneWork += stepPrecent;
            ProgressReporter.report(listener,0.2f+doneWork);
        }

        /***** Calendar Job *******/
        assert calendarStickers != null;
        // Unlike text stickers, calendars keep a fixed height taken from heightPercent.
        for (PosterStickerState stickerState : calendarStickers) {
            PosterCalendarView calendarView = new PosterCalendarView(PotoApplication.getAppContext(),true);
            calendarView.setState(stickerState);

            int left = (int) (stickerState.leftPercent * drawWidth);
            int top = (int) (stickerState.topPercent * drawHeight);
            int toX = (int) (stickerState.widthPercent * drawWidth);
            int toY = (int) (stickerState.heightPercent * drawHeight);
            calendarView.measure(View.MeasureSpec.makeMeasureSpec(toX, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(toY, View.MeasureSpec.EXACTLY));

            calendarView.layout(0, 0, toX, toY);
            canvas.save();
            canvas.translate(left, top);
            canvas.rotate(stickerState.angleRotate, toX / 2, toY / 2);

            calendarView.draw(canvas);
            canvas.restore();

            doneWork += stepPrecent;
            ProgressReporter.report(listener,0.2f+doneWork);
        }

        // watermark in the bottom right corner
        if (! extras.getBoolean("aha",false)) {
            // Drawn only when the "aha" extra is false or missing.
            Bitmap watermark = ResourceUtils.getBitmap2( R.drawable.edit_watermark);
            if(PotoApplication.isDebugMode()) {
                watermark.toString();
            }
            float ratio1 = 0.0029069767f;

            // Sizes follow the shorter side: at size 1365, marginp is about 3.97, giving a 31.7
            // margin and a 158.8 x 79.4 box in the bottom-right corner.
            float marginp = size * ratio1;
            float margin = marginp * 8;
            float water_height = marginp * 20;
            float water_width = marginp * 40;

            canvas.drawBitmap(watermark, null, new RectF(drawWidth - water_width - margin, drawHeight - water_height - margin
                    , drawWidth - margin, drawHeight - margin), new Paint());
        }

        ProgressReporter.report(listener,0.3f+doneWork);

        // The timestamp gives each export its own name. The stream is closed in finally even if
        // compress throws.
        File file = PhotoFileManager.getInstance().getAlbumFile("poster" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }

        result.recycle();

        // The gathered ids are reported only after the file has been written.
        EventTracker.reportResourceAnalysis(filterIds);

        ProgressReporter.report(listener,0.4f+doneWork);

        return file.getAbsolutePath();
    }

    /**
     * Decodes the whole file as ARGB_8888 and rotates it by the EXIF angle when that angle is
     * positive; returns null if decoding fails.
     */
    private static Bitmap decodeRotatedBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int orientation = ExifUtils.getRotationDegree(file.toString());
        if (orientation > 0 && bitmap != null)
            bitmap = ExifUtils.rotateBitmap(orientation, bitmap);
        return bitmap;
    }

    /**
     * Reads the array as x,y pairs and closes the polygon: [0,0, 10,0, 10,10] gives a triangle. A
     * trailing odd value is skipped, and fewer than two values leave the path empty.
     */
    private static void buildPathFromPoints(float[] points, Path path) {
        path.reset();
        if (points.length >= 2) {
            path.moveTo(points[0], points[1]);
            for (int i = 2; i < points.length - 1; i += 2)
                path.lineTo(points[i], points[i + 1]);
            path.close();
        }
    }
}
