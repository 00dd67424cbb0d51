/*
 * Lays out a native ad's media in a RatioLayout, using a cover image view plus separate media
 * views for Facebook and Google native ads, all inflated from view_mediafit. The enforced aspect
 * ratio comes from the cover image when one arrives through the ImageCallView callback, falls back
 * to 3:2 when unknown and is never narrower than 1:1. The set methods pick which media view is
 * visible and record the kind of ad in type, while setCustomView replaces all children with a
 * caller-supplied view.
 */
package com.LorreLio.potobase.utils.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.widget.RatioLayout;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * 用于配合不同的广告容器，适合其宽高比
 */
public class MediaFitView extends RatioLayout implements ImageCallView.ImageCallListener {
    /**
     * Records which set method ran last; checkFacebookMedia reads it.
     */
    private MediaFitType type = MediaFitType.INVALID;
    /**
     * Width divided by height of the cover image; -1 means unknown.
     */
    private float ratio = -1;
    /**
     * When true, updateRatio leaves the layout ratio untouched; it has to be set before an image
     * or Google ad is bound to take effect.
     */
    private boolean ignoreRatio;
    private ImageCallView coverView;
    private MediaView facebookMedia;
    private com.google.android.gms.ads.formats.MediaView googleMedia;

    public MediaFitView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public MediaFitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MediaFitView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MediaFitView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_mediafit, this);
        coverView = (ImageCallView) findViewById(R.id.native_ad_cover);
        coverView.setCB(this);
        facebookMedia = (MediaView) findViewById(R.id.native_ad_media_facebook);
        googleMedia = (com.google.android.gms.ads.formats.MediaView) findViewById(R.id.native_ad_media_google);
        // The -1 goes straight to setRatio here, without the 3:2 fallback that updateRatio
        // applies.
        ratio = -1;
        setRatio(ratio);
    }

    @Override
    public void setImage(Drawable drawable) {
        type = MediaFitType.IMAGE;
        ratio = computeRatio(drawable);
        updateRatio();
    }

    public void setIgnoreRatio(boolean ignoreRatio) {
        this.ignoreRatio = ignoreRatio;
    }

    public void set(NativeAd item) {
        type = MediaFitType.MEDIA_F;
        // The ratio is reset but not applied here; it changes only when setImage is called.
        ratio = -1;
        // The cover image still goes into the cover view even though that view is hidden below.
        NativeAd.downloadAndDisplayImage(item.getAdCoverImage(), coverView);
        facebookMedia.setVisibility(VISIBLE);
        facebookMedia.setNativeAd(item);
        coverView.setVisibility(GONE);
    }

    public void setGoogleInstallAd(NativeAppInstallAdView adView, NativeAppInstallAd item) {
        type = MediaFitType.MEDIA_G;
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = item.getImages();
        // The ad's first image goes into the hidden cover view; the ratio then applied is whatever
        // was computed last, or 3:2 if none was.
        if (images.size() > 0) {
            Drawable icon = images.get(0).getDrawable();
            coverView.setImageDrawable(icon);
        }
        adView.setMediaView(googleMedia);
        googleMedia.setVisibility(VISIBLE);
        coverView.setVisibility(GONE);
        updateRatio();
    }

    public void setGoogleContentAd(NativeContentAdView adView, NativeContentAd item) {
        type = MediaFitType.MEDIA_G;
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = item.getImages();
        if (images.size() > 0) {
            Drawable icon = images.get(0).getDrawable();
            coverView.setImageDrawable(icon);
        }
        adView.setMediaView(googleMedia);
        googleMedia.setVisibility(VISIBLE);
        coverView.setVisibility(GONE);
        updateRatio();
    }

    public void setCustomView(View body) {
        if (body != null) {
            // This also removes the cover and both media views, so later set calls on this
            // instance act on views no longer attached.
            removeAllViews();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(body, lp);
        }
    }

    public void checkFacebookMedia() {
        if (type != MediaFitType.MEDIA_F || facebookMedia == null) {
            return;
        }
        for (int i = 0; i < facebookMedia.getChildCount(); i++) {
            facebookMedia.getChildAt(i);
        }
    }

    private void updateRatio() {
        if (!ignoreRatio) {
            // An unknown ratio gives 1.5, anything below 1 is raised to 1, and larger values are
            // kept: a 1200x628 cover gives about 1.91, and a 300x400 cover (0.75) gives 1.
            setRatio(this.ratio < 0 ? 3 / 2.0 : (this.ratio < 1 ? 1 : this.ratio));
        }
    }

    private float computeRatio(Drawable lastDrawable) {
        float ratio = -1;
        // Bitmap pixel size is preferred, and intrinsic size is the fallback for other drawables
        // or bitmaps without a width; -1 is returned when neither size is positive.
        if (lastDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) lastDrawable).getBitmap();
            if (bitmap != null && bitmap.getWidth() > 0) {
                ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
            }
        }
        if (ratio == -1 && lastDrawable != null && lastDrawable.getIntrinsicWidth() > 0 && lastDrawable.getIntrinsicHeight() > 0) {
            ratio = lastDrawable.getIntrinsicWidth() * 1.0f / lastDrawable.getIntrinsicHeight();
        }
        return ratio;
    }

    private enum MediaFitType {INVALID, IMAGE, MEDIA_F, MEDIA_G}
}
