// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) GPUImageView: the camera
// preview view. No GL runs in the stand-in, so it is a frame showing its GPUImage's source bitmap
// (centre-cropped) without the filter; it keeps a width-to-height ratio once one is set.
package cn.beltevo.gpuimageplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageView extends FrameLayout {

    private final ImageView surface;
    private final GPUImage gpuImage;
    private float ratio;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new ImageView(context);
        surface.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gpuImage = new GPUImage(this);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    /** Width divided by height, e.g. 0.5625 for 9:16; 0 or less lets the layout decide. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    void showImage(Bitmap bitmap) {
        surface.setImageBitmap(bitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width / ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
