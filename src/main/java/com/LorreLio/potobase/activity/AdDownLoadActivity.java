/*
 * Runs a full-screen waiting screen for a background task that reports progress from elsewhere.
 * Callers open it with launch or launchHideApply, which store a single static callback and reset
 * the shared progress to 0. The task calls postProgress, which stores the value and posts a
 * ProgressEvent. progressChanged then reads the stored value to move the bar, treating a negative
 * value as failure and 100 as done. The complete state appears only after both the 4-second timer
 * and the 100 mark have happened, in either order. An ad fragment slides up from below once an ad
 * is ready, and finish is overridden to slide it back down, report confirmed to the callback, and
 * then really close.
 */
package com.LorreLio.potobase.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.ProgressEvent;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.picker.AutoFitFragment;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdManager;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.cache.ViewValueParser;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class AdDownLoadActivity extends com.LorreLio.potobase.base.BaseActivity {
    /**
     * Shared between the thread calling postProgress and the UI reading it through getProgress,
     * both synchronized on the class. launch and initData reset it to 0.
     */
    private static int progress = 0;


    private RelativeLayout adLayout;
    private RelativeLayout backgroundLayout;
    private ImageView closeButton;
    protected ProgressBar progressBar;
    protected ProgressBar circularProgress;
    protected TextView statusText;
    private TextView doneButton;
    private ImageView displayImage;
    private ProgressBar imageProgress;

    private String loadingText;
    private String completeText;
    private String imageUrl;
    /**
     * When true, the done button is never shown, so the user can only leave through the close
     * button.
     */
    private boolean hideApply;

    private int eeType = 12;

    /**
     * started and adShown are set together by showAdIfReady, so the ad load and the enter
     * animation run at most once per screen.
     */
    private boolean started;
    /**
     * The slide distance: the ad layout starts this far below its resting place and moves back
     * there on exit.
     */
    private int screenHeight;

    /**
     * loadDone records that 100 was reached, and timerElapsed records that the 4-second delay
     * passed. Whichever happens second calls onTemplateShown.
     */
    private boolean loadDone;
    /**
     * True only when the done button closes the screen. It keeps its default false for the close
     * button and for an automatic finish, and it is the value passed to the callback.
     */
    private boolean confirmed;
    private AutoFitFragment adFragment;
    private boolean adShown;
    private boolean readyToShow = true;
    private boolean timerElapsed;


    /**
     * 显示加载状态时隐藏完成按钮，反之亦然
     */
    protected void setLoadingVisible(boolean visible) {
        // The spinner and the done button swap visibility, but the done button is left alone when
        // hideApply is set.
        circularProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (!hideApply)
            doneButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    protected void onTemplateShown() {
        readyToShow = true;
        statusText.setText(completeText);
        setLoadingVisible(false);

    }

    protected void onTemplateHidden() {
        statusText.setText(loadingText);
        setLoadingVisible(true);

    }

    /**
     * A negative value marks failure and exactly 100 marks completion in progressChanged.
     * Subscribers read the value back through getProgress rather than from the event.
     */
    public static synchronized void postProgress(final int progress) {
        AdDownLoadActivity.progress = progress;
        EventBus.getInstance().post(new ProgressEvent());
    }

    public static synchronized int getProgress() {
        return progress;
    }

    /**
     * Only one callback can be pending: a second launch replaces it, and the exit animation clears
     * it after calling it once.
     */
    public static ProgressCallback callback = null;

    public static void launch(int eeType, Activity activity, String loadingText, String completeText
            , String imageUrl, final ProgressCallback callback) {
        AdDownLoadActivity.callback = callback;
        progress = 0;
        Intent intent = new Intent(activity, AdDownLoadActivity.class);
        intent.putExtra("text_loading", loadingText);
        intent.putExtra("text_complete", completeText);
        intent.putExtra("display_img_url", imageUrl);
        intent.putExtra("eetype", eeType);
        // SINGLE_TOP reuses an instance already at the top instead of stacking a second one. Note
        // that launch puts no hide_apply extra, so that flag reads false.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void launchHideApply(int eeType, Activity activity, String loadingText, String completeText
            , String imageUrl, boolean hideApply, final ProgressCallback callback) {
        AdDownLoadActivity.callback = callback;
        progress = 0;
        Intent intent = new Intent(activity, AdDownLoadActivity.class);
        intent.putExtra("text_loading", loadingText);
        intent.putExtra("text_complete", completeText);
        intent.putExtra("display_img_url", imageUrl);
        intent.putExtra("hide_apply", hideApply);
        intent.putExtra("eetype", eeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_ad_download);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            loadingText = intent.getStringExtra("text_loading");
            completeText = intent.getStringExtra("text_complete");
            imageUrl = intent.getStringExtra("display_img_url");
            hideApply = intent.getBooleanExtra("hide_apply", false);
            if (imageUrl != null && !imageUrl.startsWith("http") && !imageUrl.startsWith("file")) {
                imageUrl = "file://" + imageUrl;
            }

        }
        adLayout = (RelativeLayout) findViewByRes(R.id.adLayout);
        backgroundLayout = (RelativeLayout) findViewByRes(R.id.layout_background);
        closeButton = (ImageView) findViewByRes(R.id.img_close);
        progressBar = (ProgressBar) findViewByRes(R.id.pb_progressbar);
        circularProgress = (ProgressBar) findViewByRes(R.id.pb_progressbar_circular);
        statusText = (TextView) findViewByRes(R.id.tv_status);
        doneButton = (TextView) findViewByRes(R.id.img_done);
        displayImage = (ImageView) findViewByRes(R.id.img_display);
        imageProgress = (ProgressBar) findViewByRes(R.id.progressBar);
        circularProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#b9b9b9"), android.graphics.PorterDuff.Mode.SRC_IN);
        imageProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), android.graphics.PorterDuff.Mode.SRC_IN);

        if (hideApply) {
            doneButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The back key is ignored, so the screen closes only through the done button, the close button
     * or an automatic finish.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void initData() {
        // After 4000 ms the timer marks itself elapsed and shows the complete state if loading has
        // already reached 100. Otherwise progressChanged does this later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readyToShow = true;
                timerElapsed = true;
                if (loadDone) {
                    onTemplateShown();
                }
            }
        }, 4000);


        // The fragment's height is the screen height minus 120 dp, and it takes its controller
        // from ad slot A.
        adFragment = AutoFitFragment.newInstance(ScreenUtil.getScreenHeight() - DensityUtils.dpToPx(120.0F));
        adFragment.setAdController(AdUtil.getAdSlotA());
        getSupportFragmentManager().beginTransaction().add(R.id.adLayout, adFragment).commit();
        eeType = getIntent().getIntExtra("eetype", 12);
        started = false;
        screenHeight = ScreenUtil.getScreenHeight();
        // The ad layout starts one screen height below its place, out of view, until
        // startEnterAnimation slides it in.
        adLayout.setTranslationY(screenHeight);
        progress = 0;

        progressBar.setMax(100);
        progressBar.setProgress(0);

        doneButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                confirmed = true;
                finish();
            }
        });
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                confirmed = false;
                finish();
            }
        });
        // The screen starts in the loading state, with the loading text and spinner shown and the
        // done button hidden.
        onTemplateHidden();
        if (!TextUtils.isEmpty(imageUrl)) {
            // On success the image spinner is hidden. On error nothing is done, so the spinner
            // stays visible.
            Picasso.with(this).load(imageUrl).into(displayImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    imageProgress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad listener is cleared so the controller no longer calls back into this destroyed
        // screen.
        getAdHelper().setAdListener(self, null);
    }

    protected NativeAdManager getAdHelper() {
        // Before initData creates the fragment, this falls back to ad slot A directly.
        return adFragment == null ? AdUtil.getAdSlotA() : adFragment.getAdController();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On every focus gain, if no ad is ready a one-shot listener is installed that detaches
        // itself and calls showAdIfReady after loading. If an ad is ready, showAdIfReady is called
        // directly. Repeated calls do nothing after the first.
        if (hasFocus) {
            if (!getAdHelper().isAdAvailable()) {
                getAdHelper().setAdListener(self, new AdUtil.AdListener2() {
                    @Override
                    public void onTemplateHidden() {

                    }

                    @Override
                    public void onAdFinished() {
                        getAdHelper().setAdListener(self, null);
                        showAdIfReady();
                    }

                    @Override
                    public void onAdDismissed() {

                    }
                });
                getAdHelper().loadAds(self);
            } else {
                showAdIfReady();
            }
        }

    }

    public void showAdIfReady() {
        if (!adShown && !started) {
            adShown = true;
            started = true;
            adFragment.loadAd();
            startEnterAnimation();
        }
    }

    private void startEnterAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The ad layout slides from screenHeight to 0 over 400 ms, after a 500 ms delay. The alpha
        // animator runs from 1 to 1, so the background stays fully opaque.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(adLayout, "translationY", new float[]{screenHeight, 0});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(backgroundLayout, "alpha", new float[]{1, 1});
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(400);
        animatorSet.setStartDelay(500);
        animatorSet.play(animator1).with(animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the ad covers the screen, the preview image and its spinner are hidden and
                // autoplay may start.
                displayImage.setVisibility(View.INVISIBLE);
                imageProgress.setVisibility(View.GONE);
                maybeShowAd();
            }
        });

        animatorSet.start();

    }

    private void startExitAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(adLayout, "translationY", new float[]{0, screenHeight});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(backgroundLayout, "alpha", new float[]{1, 1});
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(400);
        animatorSet.play(animator1).with(animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The callback runs once with the confirmed flag and is then cleared.
                // super.finish() is called directly because this class's own finish would start
                // the exit animation again.
                if (callback != null) {
                    callback.onComplete(confirmed);
                    callback = null;
                }
                AdDownLoadActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        });

        animatorSet.start();
    }


    /**
     * 按 facebookAutoPlayAndroid 配置的百分比概率自动播放广告
     */
    private void maybeShowAd() {
        // The percentage starts at 0. It is taken from the first non-null config entry with the
        // autoplay key, and a parse failure leaves it at 0.
        int i = 0;
        if (AppStateHolder.homeConfigs != null) {
            for (HomeConfigEntity s : AppStateHolder.homeConfigs) {
                if (s != null) {
                    if ("facebookAutoPlayAndroid".equals(s.key)) {
                        try {
                            i = ViewValueParser.toInteger((Object) s.value);
                        } catch (Exception e) {
                            if (PotoApplication.isDebugMode()) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        }
        Random random = new Random();
        int r = random.nextInt(100);
        // nextInt(100) returns 0 to 99, so a value of 30 autoplays on roughly 30 percent of runs.
        // A value of 0 or less never autoplays, and 100 or more always does.
        if (r < i) {
            adFragment.resumeMediaFit();
        }
    }

    @Override
    public void finish() {
        // Every close path goes through here: the exit animation does the real finish when it
        // ends, and the slot starts loading its next ad.
        startExitAnimation();
        getAdHelper().loadAds(self);
    }

    @Subscribe
    public void progressChanged(ProgressEvent event) {
        // The null check skips events that arrive before initViews has found the views.
        if (progressBar != null) {
            int progress = AdDownLoadActivity.getProgress();
            if (progress < 0) {
                readyToShow = true;
                // On failure both the done button and the spinner are hidden, so only the close
                // button remains as a way out.
                doneButton.setVisibility(View.INVISIBLE);
                circularProgress.setVisibility(View.INVISIBLE);
                statusText.setText(R.string.failed);
            } else {
                progressBar.setProgress(progress);
                if (progress == 100) {
                    loadDone = true;
                    if (timerElapsed)
                        onTemplateShown();
                    // After completion, if updatePremiumState() returns true the screen closes by
                    // itself, with confirmed still false.
                    if (BillingManager.getInstance().updatePremiumState()) {
                        finish();
                    }
                }
            }
        }
    }


    /**
     * Receives true only when the user left through the done button.
     */
    public interface ProgressCallback {
        void onComplete(boolean confirmed);
    }


}
