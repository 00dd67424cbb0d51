package com.LorreLio.potobase.widget.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.density.DensityUtils;

/**
 * An ImageView with rounded corners: what it shows is clipped to a rounded rectangle, and bitmaps
 * given to it are kept as {@link RoundedDrawable}s. The radius comes from the layout's
 * riv_corner_radius, 4dp if it has none.
 */
public class RoundedImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadius = DensityUtils.dpToPx(4);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
            cornerRadius = ta.getDimension(R.styleable.RoundedImageView_riv_corner_radius, cornerRadius);
            ta.recycle();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new RoundedDrawable(bitmap, cornerRadius));
    }

    /**
     * A BitmapDrawable (which is what image loaders hand over) is swapped for a RoundedDrawable of
     * its bitmap; other drawables are shown as they are, clipped.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            drawable = new RoundedDrawable(((BitmapDrawable) drawable).getBitmap(), cornerRadius);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
