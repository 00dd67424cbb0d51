/*
 * Card-styled button built from one inflated layout that holds an icon, a title, an optional
 * subtitle and a ring progress indicator. init inflates the layout, looks up each child and starts
 * with the icon hidden. The setters and progress methods then only change those children's text,
 * image, visibility or background.
 */
package com.LorreLio.potobase.shop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;

public class ShopButton extends FrameLayout{
    private ImageView iconView;
    private TextView titleView;
    private TextView subTitleView;
    private CardView rootView;
    private CycleRingProgressBar progressBar;

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }
    public void setTitle(String title) {
        titleView.setText(title);
    }
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * A resource id of 0 hides the subtitle; any other id shows it with that text.
     */
    public void setSubTitle(@StringRes int subTitle) {
        if (subTitle == 0){
            this.subTitleView.setVisibility(GONE);
        }else {
            this.subTitleView.setVisibility(VISIBLE);
            this.subTitleView.setText(subTitle);
        }
    }

    /**
     * Ids 0 and 1 both hide the icon, and any other id shows it with that image.
     */
    public void setIcon(@DrawableRes int icon) {
        iconView.setVisibility(GONE);
        if (icon == 0){
            iconView.setVisibility(GONE);
        }else if (icon == 1){
            iconView.setVisibility(GONE);
        }else {
            iconView.setVisibility(VISIBLE);
            this.iconView.setImageResource(icon);
        }
    }

    public ShopButton(Context context) {
        super(context);
        init(context);
    }

    public ShopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShopButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShopButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The value is passed to the ring unchanged, and the ring stays visible until hideProgress is
     * called.
     */
    public void showProgress(float progress){
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(progress);
    }
    public void hideProgress(){
        progressBar.setVisibility(GONE);
    }

    /**
     * The argument is a color resource id, resolved through the application context rather than
     * this view's context.
     */
    public void setBackground(int color){
        rootView.setCardBackgroundColor(PotoApplication.getAppContext().getResources().getColor(color));
    }

    protected void init(Context context) {
        inflate(context, R.layout.view_store_button, this);
        iconView = (ImageView)findViewById(R.id.icon_view);
        // Safe before the other lookups because setIcon touches only iconView.
        setIcon(0);
        titleView = (TextView)findViewById(R.id.title_view);
        subTitleView = (TextView)findViewById(R.id.sub_title_view);
        rootView = (CardView)findViewById(R.id.root_view);
        progressBar = (CycleRingProgressBar)findViewById(R.id.cycle_progress_bar);
    }
}
