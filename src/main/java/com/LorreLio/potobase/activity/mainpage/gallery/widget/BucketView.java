/*
 * A horizontal row of a single-line title and a drawn triangle icon that works as a two-state
 * toggle. The click listener set in init flips the state through setExpanded, which animates the
 * icon to 180 or 0 degrees over 200 ms, and then calls onExpand or onCollapse. collapse resets the
 * state from outside without a callback, which keeps the toggle in step when the list is closed
 * some other way, so the next tap expands again.
 */
package com.LorreLio.potobase.activity.mainpage.gallery.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorreLio.potobase.utils.density.DensityUtils;

/**
 * The gallery's folder switch: the current folder's name and an arrow. A tap expands the folder
 * list (the arrow turns up) or collapses it again, and tells the listener.
 */
public class BucketView extends LinearLayout {

    public interface OnBucketClickListener {
        void onExpand();

        void onCollapse();
    }

    private TextView titleView;
    private ImageView rotateIcon;
    private ShapeDrawable arrow;
    /**
     * Starts false, matching the unrotated, downward-pointing icon; only setExpanded changes it.
     */
    private boolean expanded = false;
    private OnBucketClickListener listener;

    public BucketView(Context context) {
        super(context);
        init();
    }

    public BucketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BucketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A small downward triangle drawn from a path.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(10, 0);
        path.lineTo(5, 6);
        path.close();
        // The path lies in a 10 by 6 unit box, and PathShape scales that box to the drawable's
        // bounds, so the intrinsic size below keeps the triangle's proportions.
        arrow = new ShapeDrawable(new PathShape(path, 10, 6));
        int size = DensityUtils.dpToPx(10f);
        arrow.setIntrinsicWidth(size);
        // Keeps the path's 10:6 ratio with integer division; for example, a size of 27 px gives a
        // height of 162 / 10 = 16 px.
        arrow.setIntrinsicHeight(size * 6 / 10);
        // Opaque black until setRotateIconColor replaces it.
        arrow.getPaint().setColor(0xFF000000);
        rotateIcon = new ImageView(getContext());
        rotateIcon.setImageDrawable(arrow);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.leftMargin = DensityUtils.dpToPx(6f);
        addView(rotateIcon, iconParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // State and animation change before the listener runs, so isExpanded already
                // reports the new state inside onExpand or onCollapse.
                if (expanded) {
                    collapse();
                    if (listener != null) {
                        listener.onCollapse();
                    }
                } else {
                    setExpanded(true);
                    if (listener != null) {
                        listener.onExpand();
                    }
                }
            }
        });
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // The view rotates about its centre, so at 180 degrees the downward triangle points up; a
        // call made mid-animation starts from the current angle.
        rotateIcon.animate().rotation(expanded ? 180f : 0f).setDuration(200).start();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRotateIconColor(int color) {
        arrow.getPaint().setColor(color);
        // The paint is changed in place, so the drawable is asked to redraw itself.
        arrow.invalidateSelf();
    }

    public void setOnBucketClickListener(OnBucketClickListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Turns the arrow back down without telling the listener.
     */
    public void collapse() {
        // When the view is already collapsed, this animates toward 0 degrees again and leaves the
        // icon as it is.
        setExpanded(false);
    }
}
