/*
 * Shows a saving screen whose progress bar animates toward values given to updateProgress and
 * onSaveReady, while a native ad from AdUtil slot C is loaded and slid into view. The content
 * panel starts one screen height below its place, and showAdContent slides it up once, either when
 * an ad is ready or after one finishes loading once focus is gained. The permission, error and
 * done states switch among the progress, retry and done panels and toggle the back key and close
 * button. At 100% the done panel appears: the screen finishes at once if no ad was shown, and
 * otherwise the bottom bar slides away after a second.
 */
package com.LorreLio.potobase.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdManager;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;

import java.util.Locale;

public class AdSaverActivity extends BaseAdSaverActivity {

    private Context context;
    /**
     * Screen height read when the activity object is created; it serves as both the panel height
     * and the panel's starting offscreen offset.
     */
    private final int contentHeight = ScreenUtil.getScreenHeight();

    private RelativeLayout adLayout;
    private RelativeLayout backgroundLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout bottomLayout;
    private ImageView closeButton;
    protected ProgressBar progressBar;

    /**
     * exitReady is false while the slide-in runs; exitStarted and adDisplayed become true on the
     * first showAdContent run and stay true.
     */
    private boolean exitReady = true;
    private boolean exitStarted;
    private boolean adDisplayed;

    protected TextView progressText;
    protected TextView doneText;
    protected TextView loadingText;
    private View doneLayout;
    private View progressLayout;
    protected View retryLayout;

    /**
     * Delegates to ShareActivity.launchShare with the same arguments.
     */
    public static void launchShare(Activity activity, Bundle bundle, boolean pro) {
        ShareActivity.launchShare(activity, bundle, pro);
    }

    @Override
    protected void initViews() {
        this.context = this;
        setContentView(R.layout.activity_adsaver);
    }

    @Override
    protected void initData() {
        adLayout = (RelativeLayout) findViewById(R.id.layout_ad);
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        backgroundLayout = (RelativeLayout) findViewById(R.id.layout_background);
        progressText = (TextView) findViewById(R.id.txt_progress);
        closeButton = (ImageView) findViewById(R.id.img_close);
        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
        bottomLayout = (RelativeLayout) findViewByRes(R.id.layout_bottom);

        progressLayout =  findViewByRes(R.id.layout_progress);
        doneLayout = findViewByRes(R.id.layout_done);
        retryLayout = findViewByRes(R.id.layout_retry);
        doneText = (TextView) findViewByRes(R.id.tv_done);
        loadingText = (TextView) findViewByRes(R.id.txt_loading);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backgroundLayout.setAlpha(0);
        contentLayout.setAlpha(0);
        // The panel is as tall as the screen and shifted down by that height, so it starts fully
        // below view until showAdContent slides it up.
        contentLayout.getLayoutParams().height = contentHeight;
        contentLayout.setTranslationY(contentHeight);

        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressText.setText("0%");

        closeButton.setVisibility(View.INVISIBLE);

        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });

        // After 200 ms the bottom bar slides to its resting translation of 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomLayout.animate().translationY(0).setDuration(300).start();
            }
        }, 200);

        // Puts the screen in the saving state from the start: back key disabled, progress row
        // shown and close button hidden.
        onPermissionGranted();

        Animator alphaAnim = ObjectAnimator.ofFloat(backgroundLayout, "alpha", 0, 1).setDuration(200);
        alphaAnim.start();
        alphaAnim = ObjectAnimator.ofFloat(contentLayout, "alpha", 0, 1).setDuration(200);
        alphaAnim.start();

        if (getIntent() != null) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("text_loading"))) {
                loadingText.setText(getIntent().getStringExtra("text_loading"));
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("text_complete"))) {
                doneText.setText(getIntent().getStringExtra("text_complete"));
            }
        }

        loadingText.setText(ResourceUtils.getString2(R.string.saving));
        doneText.setText(ResourceUtils.getString2(R.string.saved));

        // Retry calls checkPermissionAndSave to start the save again.
        retryLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                checkPermissionAndSave();
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // With no ad ready, the panel slides in when loading finishes; with one ready, it
            // slides in after 300 ms. showAdContent ignores repeat calls.
            if (!getAdManager().isAdAvailable()) {
                getAdManager().setAdListener(self, new AdUtil.AdListener2() {
                    @Override
                    public void onAdDismissed() {

                    }

                    @Override
                    public void onAdFinished() {
                        getAdManager().setAdListener(self, null);
                        showAdContent();
                    }

                    @Override
                    public void onTemplateHidden() {
                    }

                });
                getAdManager().loadAds(context);
            } else {
                contentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAdContent();
                    }
                }, 300);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener registered for this activity in onWindowFocusChanged.
        getAdManager().setAdListener(self, null);
    }

    protected NativeAdManager getAdManager() {
        return AdUtil.getAdSlotC();
    }

    private ValueAnimator progressAnimator;

    /**
     * Lazily builds one animator that every update reuses; a running one is cancelled so the
     * caller can restart it from the bar's current value.
     */
    private ValueAnimator getProgressAnimator() {
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofFloat(0, 1);
            progressAnimator.setDuration(1000);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float percent = (Float) animation.getAnimatedValue();
                    progressBar.setProgress((int) (progressBar.getMax() * percent));
                    progressText.setText(String.format(Locale.US, "%d%%", Math.round(percent * 100)));

                    // At exactly 1 the save shows as done, and without a displayed ad the screen
                    // closes at once.
                    if (percent == 1) {
                        showDone();
                        if (!adDisplayed) {
                            finish();
                        }
                    }
                }
            });
        } else if (progressAnimator.isRunning()){
            progressAnimator.cancel();
        }
        return progressAnimator;
    }

    @Override
    protected void updateProgress(float percent) {
        // Animates from the bar's current fraction to the new one at 1000 ms per full bar, so
        // going from 30/100 to 0.8 takes 500 ms.
        float current = (float) progressBar.getProgress() / progressBar.getMax();
        ValueAnimator animator = getProgressAnimator();
        animator.setFloatValues(current, percent);
        animator.setDuration((int) (1000 * Math.abs(current - percent)));
        animator.start();
    }

    @Override
    protected void onSaveReady() {
        // Feeds a 1-second linear ramp from 0 to 1 into updateProgress, which on every frame
        // cancels and restarts the shared animator toward the newer value.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float percent = (Float) animation.getAnimatedValue();
                updateProgress(percent);
            }
        });
        animator.start();
    }

    public void showAdContent() {
        // Runs only once, because exitStarted is never cleared; exitReady also blocks it while a
        // slide is running.
        if (!exitStarted && exitReady && contentLayout.getTranslationY() != 0) {
            exitStarted = true;
            adDisplayed = true;
            exitReady = false;

            // The ad is attached, and then the panel slides from screen height to 15 dp above its
            // resting place over 150 ms.
            getAdManager().showAd(this, adLayout);

            ValueAnimator animator = ValueAnimator.ofFloat(contentHeight, -DensityUtils.dpToPx(15));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float t = (Float) animation.getAnimatedValue();
                    contentLayout.setTranslationY(t);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                // Both the end and the cancel paths set exitReady back to true.
                @Override
                public void onAnimationEnd(Animator animation) {
                    exitReady = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    exitReady = true;
                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(150).start();
        }
    }

    private void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onSaveError() {
        // Failure state: back key enabled, retry panel shown and close button visible.
        setBackKeyEnabled(true);
        retryLayout.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.GONE);
        setProgressVisible(false);

        closeButton.setVisibility(View.VISIBLE);
    }

    private void showDone() {
        setBackKeyEnabled(true);
        retryLayout.setVisibility(View.GONE);
        setProgressVisible(false);
        doneLayout.setVisibility(View.VISIBLE);

        closeButton.setVisibility(View.VISIBLE);
        // With an ad on screen, the screen stays open and the bottom bar slides to the saver
        // offset 1 second after completion.
        if (adDisplayed) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomLayout.animate().translationY(ResourceUtils.getDimension2(R.dimen.ad_progress_saver_bottom)).setDuration(300).start();
                }
            }, 1000);
        }
    }

    @Override
    protected void onPermissionGranted() {
        // Called from initListeners to set the initial saving state; showDone and onSaveError
        // enable the back key again.
        setBackKeyEnabled(false);
        retryLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        setProgressVisible(true);

        closeButton.setVisibility(View.INVISIBLE);
    }

}
