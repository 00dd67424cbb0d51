/*
 * Shows one poster mask layer described by a PosterMaskState. setState places the view by
 * percentage margins and size inside a PercentRelativeLayout, loads the mask PNG, and, when a
 * filter file is given, renders the mask through FilterImageRenderer. The state is kept only so
 * getState can return it, and blinking is not supported.
 */
package com.LorreLio.potobase.postcard2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;
import com.LorreLio.potobase.postcard2.model.PosterMaskState;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.widget.filter.FilterImage;
import com.LorreLio.potobase.widget.filter.FilterImageRenderer;

import java.io.File;

public class PosterMaskView extends ImageView implements PosterComponent {

    /**
     * Last state passed to setState; null before the first call.
     */
    private PosterMaskState state;

    public PosterMaskView(Context context) {
        super(context);
    }

    public PosterMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PosterMaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Masks have no blink effect, so the call is accepted and ignored.
     */
    @Override
    public void startBlink() {

    }

    @Override
    public void setState(PosterComponentBaseState s) {
        // The cast throws ClassCastException for any other state type, whether or not assertions
        // are enabled.
        assert (s instanceof PosterMaskState);
        state = (PosterMaskState) s;

        // The 0, 0 base sizes give way to the percentages, which the parent PercentRelativeLayout
        // resolves against its own size; e.g. widthPercent 0.5 in a 600 px parent gives 300 px.
        PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(0, 0);

        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        info.leftMarginPercent = state.leftPercent;
        info.topMarginPercent = state.topPercent;
        info.widthPercent = state.widthPercent;
        info.heightPercent = state.heightPercent;

        setLayoutParams(params);

        if (state.pngFilePath != null) {
            String filePath = state.pngFilePath;
            setScaleType(ScaleType.CENTER_CROP);

            // On the main thread without a filter, Picasso loads the file asynchronously.
            // Otherwise the file is decoded synchronously so the bitmap is set before setState
            // returns and the filter step can use it. If decoding yields null, the previous
            // drawable stays.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()
                    && state.filterFilePath == null) {
                String path = "file://" + filePath;
                PicassoProvider.getInstance(PotoApplication.getAppContext()).load(path).noFade().into(this);
            } else {
                File maskFile = new File(filePath);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 keeps the mask's alpha channel at full precision.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap maskBitmap = BitmapFactory.decodeFile(maskFile.getAbsolutePath(), options);
                if (maskBitmap != null) {
                    setImageBitmap(maskBitmap);
                }
            }
        }

        else if (state.svgFilePath != null) {
            // SVG masks are not rendered here
        }

        // Needs the current drawable to be a BitmapDrawable, which the synchronous decode above
        // supplies. The mask bitmap is run through the decoded filter image and replaced by the
        // result.
        if (state.filterFilePath != null) {
            FilterImageRenderer renderer =
                    new FilterImageRenderer(PotoApplication
                            .getAppContext());
            Bitmap target = ((BitmapDrawable) getDrawable()).getBitmap();
            renderer.setBitmap(target);
            FilterImage image = new FilterImage();
            Bitmap filterBitmap = BitmapFactory.decodeFile(state.filterFilePath);
            image.setBitmap(filterBitmap);
            renderer.setFilter(image);
            Bitmap filteredBitmap = renderer.renderBitmap();
            setImageBitmap(filteredBitmap);

        }

    }

    @Override
    public PosterComponentBaseState getState() {
        return state;
    }
}
