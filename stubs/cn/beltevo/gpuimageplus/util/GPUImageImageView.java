// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) GPUImageImageView: an
// ImageView that keeps a width-to-height ratio (its height follows its width) once one is set.
package cn.beltevo.gpuimageplus.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageImageView extends ImageView {

    private float ratio;

    public GPUImageImageView(Context context) {
        super(context);
    }

    public GPUImageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUImageImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Width divided by height, e.g. 0.75 for a 3:4 portrait; 0 or less lets the layout decide. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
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
