/*
 * Shows a bitmap handed over through the static sourceBitmap field and returns the chosen crop as
 * eight normalized corner coordinates. start stores the bitmap and puts the previous crop points
 * in the intent. initListeners reads them, mirrors the image and the points when that crop was
 * horizontally flipped, and seeds the crop view. onStop saves the mode and rectangle, onStart
 * re-applies them, mode changes arrive as bus events, and confirming mirrors the result back
 * before finishing.
 */
package com.LorreLio.potobase.pinboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.editor.fragment.CropFragment;
import com.LorreLio.potobase.utils.MediaUtils;
import com.LorreLio.potobase.utils.RandomUtils;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.RatioLayout;
import com.LorreLio.potobase.widget.ZoomRelativeLayout2;
import com.LorreLio.potobase.widget.cropview.CropView;
import com.squareup.otto.Subscribe;

public class CropActivity extends BaseActivity {


    /**
     * Produced by RandomUtils when the class loads, so callers must compare against these fields
     * rather than fixed numbers.
     */
    public static final int cropRequestCode = RandomUtils.randomValue();
    public static final int cropResultCode = RandomUtils.randomValue();

    private static String imagePathKey = "key_imagepath";
    private static String lastCropKey = "key_last_crop";

    private ZoomRelativeLayout2 zoomLayout;
    private View cancelButton;
    private View confirmButton;

    private TextView titleView;

    private String imagePath;

    /**
     * Corner x,y pairs in the order left-top, left-bottom, right-top, right-bottom, the same
     * layout the confirm button returns.
     */
    private float[] lastCropPoints;
    private boolean flipped;

    private ImageView contentImage;

    private CropView cropView;



    private CropFragment cropFragment;
    private RatioLayout ratioLayout;
    private RectF lastCropRect;



    private CropView.CropMode cropMode = CropView.CropMode.FREE;
    /**
     * Carries the image from start to this screen because it is not put in the intent; cleared in
     * onDestroy.
     */
    public static Bitmap sourceBitmap;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_crop);
    }

    @Override
    protected void initData() {
        ratioLayout = (RatioLayout) findViewByRes(R.id.layout_content);
        contentImage = (ImageView) findViewByRes(R.id.image_content);
        cropView = (CropView) findViewByRes(R.id.crop_content);
        zoomLayout = (ZoomRelativeLayout2) findViewByRes(R.id.zoom_content);
        cancelButton = findViewByRes(R.id.expandPanel_cancel);
        titleView = (TextView) findViewByRes(R.id.main_panel_title);
        confirmButton = findViewByRes(R.id.expandPanel_confirm);


        cropView.setCropEnabled(true);
        cropView.setCropMode(cropMode);
        titleView.setText(R.string.activity_crop_title);


        setOnClickListeners(new View[]{cancelButton, confirmButton});
    }

    @Override
    protected void initListeners() {

        if (getIntent() != null) {
            imagePath = getIntent().getStringExtra(imagePathKey);
            lastCropPoints = getIntent().getFloatArrayExtra(lastCropKey);
            onTemplateShown();
        }
        // Width over height, e.g. 1.5 for a 1200×800 bitmap; stays 1 when no bitmap was handed
        // over.
        float scale = 1f;
        if (sourceBitmap != null) {
            contentImage.setImageBitmap(sourceBitmap);
            scale = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
        }
        ratioLayout.setRatio(scale);
        zoomLayout.setContentFrameRatio(scale);
        zoomLayout.setCanZoom(false);
        int padding = DensityUtils.dpToPx(20f);
        zoomLayout.setPadding(padding, padding, padding, padding);

        zoomLayout.setIsCropMode(true);
        zoomLayout.setExtraCropBound(padding);

        // Left and top come from the first pair and right and bottom from the last pair; any other
        // array length is ignored.
        if (lastCropPoints != null && (lastCropPoints.length == 8)) {
            lastCropRect = new RectF(lastCropPoints[0],lastCropPoints[1],lastCropPoints[6],lastCropPoints[7]);
            cropView.setLastCropRect(lastCropRect);
        }


        cropFragment = CropFragment.newInstance(0);
        cropFragment.setCropMode(cropMode);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_crop, cropFragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applies the mode and the rectangle saved in onStop, with the rectangle set 200 ms
        // later through the handler.
        if(cropView != null){
            cropView.setCropMode(cropMode);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cropView.setLastCropRect(lastCropRect);
                }
            },200);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(cropView != null){
            cropMode = cropView.getCropMode();
            lastCropRect = cropView.getCroppedRatioRectWithFlip();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sourceBitmap = null;
    }

    /**
     * A right x (index 4) smaller than the left x marks a flipped image. The bitmap is mirrored,
     * and a scale of -1 around x 0.5 maps each x to 1 - x, so left 0.8 and right 0.2 become 0.2
     * and 0.8. This must run before lastCropRect is built from the points.
     */
    private void onTemplateShown() {
        if ((lastCropPoints != null && lastCropPoints.length == 8) && lastCropPoints[4] - lastCropPoints[0] < 0) {
            flipped = true;
            sourceBitmap = MediaUtils.flipHorizontal(sourceBitmap);
            Matrix flip = new Matrix();
            flip.setScale(-1f, 1f, 0.5f, 0f);
            flip.mapPoints(lastCropPoints);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            // Finishes without setting a result and without a transition animation.
            case R.id.expandPanel_cancel:
                finish();
                overridePendingTransition(0,0);
                break;
            case R.id.expandPanel_confirm:
                RectF cropRect = cropView.getCroppedRatioRectWithFlip();
                float[] points = new float[]{cropRect.left, cropRect.top,
                        cropRect.left, cropRect.bottom,
                        cropRect.right, cropRect.top,
                        cropRect.right, cropRect.bottom};

                // Undoes the mirroring from onTemplateShown so the caller gets points for the
                // unflipped image.
                if (flipped) {
                    Matrix flip2 = new Matrix();
                    flip2.setScale(-1f, 1f, 0.5f, 0f);
                    flip2.mapPoints(points);
                }
                Intent intent = new Intent();
                intent.putExtra("key_current_crop", points);

                setResult(cropResultCode, intent);
                finish();
                break;
        }
    }

    @Subscribe
    public void cropMoceChanged(final CropView.CropMode cropMod){
        if(cropMod != null && cropView != null){
            cropMode = cropMod;
            cropView.setCropMode(cropMode);
        }
    }

    /**
     * Does nothing for a null activity; the result comes back under cropRequestCode.
     */
    public static void start(Activity activity, Bitmap bitmap, float[] lastCropPoints) {
        if (activity != null) {
            Intent intent = new Intent(activity, CropActivity.class);
            sourceBitmap = bitmap;
            intent.putExtra(lastCropKey, lastCropPoints);
            activity.startActivityForResult(intent, cropRequestCode);
            activity.overridePendingTransition(0,0);
        }
    }

}
