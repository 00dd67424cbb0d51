/*
 * Shows a progress screen whose percentage arrives through Otto ProgressEvent posts and is read
 * from AdDownLoadActivity, while a native ad from AdUtil slot A is loaded and then revealed by
 * growing the content panel. initViews, initData and initListeners build the screen and start two
 * 4-second timers. onWindowFocusChanged loads or shows the ad, and expandContent runs the height
 * animation at most once. The done panel appears only when both the timer has fired and progress
 * has reached 100, whichever comes last. Close buttons and a premium result fire the static
 * closeCallback once and finish, and back presses are ignored.
 */
package com.LorreLio.potobase.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.event.ProgressEvent;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdManager;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.squareup.otto.Subscribe;

public class AdProgressActivity extends BaseActivity
{

    private Context context;
    /**
     * Fallback ad height in pixels, used by expandContent until measureAdHeight finds a positive
     * measured height for the ad view.
     */
    private int adHeight = DensityUtils.dpToPx(430);
    /**
     * Replaced by the "eetype" intent extra in initListeners, which also defaults to 12.
     */
    private int entryType = 12;

    private RelativeLayout adLayout;
    private RelativeLayout backgroundLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout closeLayout;
    private RelativeLayout secondCloseLayout;
    private ImageView closeButton;
    private ImageView secondCloseButton;
    protected ProgressBar progressBar;

    /**
     * Set together with transitionStarted in expandContent and never cleared, so the expansion
     * cannot run twice when focus or ad callbacks repeat.
     */
    private boolean expanded;

    protected TextView progressText;
    protected TextView doneText;
    protected TextView loadingText;
    private ImageView doneImage;
    private View doneLayout;
    private View progressLayout;
    protected View retryLayout;

    /**
     * These hold the values written on the previous animation frame, because each frame moves on
     * from the last written value rather than from the start.
     */
    private int contentHeight;
    private float animatedFraction;
    private int adBottomMargin;
    /**
     * Also read by the 4-second close-button timer to choose which close button to show.
     */
    private boolean transitionStarted;

    protected void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Set by onTemplateShown, onTemplateHidden and the failure branch of progressChanged;
     * timerElapsed and delayElapsed are set by the 4-second timers posted in initListeners and
     * initData.
     */
    private boolean doneVisible = true;
    private boolean timerElapsed;
    private boolean delayElapsed;
    /**
     * Switches to the finished state, with retry hidden, the progress row invisible and the done
     * panel visible; it is reached only when progressComplete and timerElapsed are both true.
     */
    protected void onTemplateShown() {
        doneVisible = true;
        retryLayout.setVisibility(View.GONE);
        setProgressVisible(false);
        doneLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the in-progress state; initListeners calls it so the screen starts with the
     * progress row showing.
     */
    protected void onTemplateHidden() {
        doneVisible = false;
        retryLayout.setVisibility(View.GONE);
        setProgressVisible(true);
        doneLayout.setVisibility(View.GONE);
    }

    /**
     * Shared by all instances and reset to 0 in initListeners; progressChanged copies the
     * downloader's value here before showing it.
     */
    private static int progress;

    public static synchronized int getProgress() {
        return progress;
    }

    public interface CloseCallback {
        void onClose();
    }

    /**
     * Static, so it outlives any one instance; each close path invokes it at most once and then
     * sets it to null.
     */
    public static CloseCallback closeCallback = null;
    private boolean progressComplete;

    @Override
    protected void initViews() {
        this.context = this;
        // Sets the layout that the findViewById calls in initData depend on.
        setContentView(R.layout.activity_adprogress);
    }

    @Override
    protected void initData() {

        adLayout = (RelativeLayout) findViewById(R.id.layout_ad);
        // Re-measures each time the ad container lays out, so adHeight follows the ad view once it
        // is attached.
        adLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                measureAdHeight();
            }
        });
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        backgroundLayout = (RelativeLayout) findViewById(R.id.layout_background);
        closeLayout = (RelativeLayout) findViewById(R.id.layout_close);
        // Both close buttons stay hidden until the 4-second timer below picks one.
        closeLayout.setVisibility(View.INVISIBLE);
        secondCloseLayout = (RelativeLayout) findViewById(R.id.layout_close2);
        secondCloseLayout.setVisibility(View.INVISIBLE);

        progressText = (TextView) findViewById(R.id.txt_progress);
        closeButton = (ImageView) findViewById(R.id.img_close);
        secondCloseButton = (ImageView) findViewById(R.id.img_close2);
        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);

        progressLayout =  findViewByRes(R.id.layout_progress);
        doneLayout = findViewByRes(R.id.layout_done);
        retryLayout = findViewByRes(R.id.layout_retry);
        doneText = (TextView) findViewByRes(R.id.tv_done);
        loadingText = (TextView) findViewByRes(R.id.txt_loading);
        doneImage = (ImageView) findViewByRes(R.id.img_done);

        // After 4 seconds this shows the first close button if the expansion has already started,
        // else the second; if the expansion starts later, expandContent switches to the first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayElapsed = true;
                if (transitionStarted) {
                    closeLayout.setVisibility(View.VISIBLE);
                    secondCloseLayout.setVisibility(View.INVISIBLE);
                }
                else {
                    closeLayout.setVisibility(View.INVISIBLE);
                    secondCloseLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 4000);
    }

    @Override
    protected void initListeners() {
        // Marks the minimum display time; if progress already hit 100 the done panel shows now,
        // otherwise progressChanged shows it when 100 arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timerElapsed = true;
                if (progressComplete) {
                    onTemplateShown();
                }
            }
        }, 4000);
        entryType = getIntent().getIntExtra("eetype", 12);
        expanded = false;

        backgroundLayout.setAlpha(0);
        contentLayout.setAlpha(0);

        // Resets the shared static so a new screen starts at 0% instead of the previous screen's
        // value.
        progress = 0;
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressText.setText("0%");

        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The callback is invoked once and then cleared, so a second click or the other
                // close button cannot fire it again.
                if (closeCallback != null) {
                    closeCallback.onClose();
                    closeCallback = null;
                }
                finish();
            }
        });
        secondCloseButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (closeCallback != null) {
                    closeCallback.onClose();
                    closeCallback = null;
                }
                finish();
            }
        });

        onTemplateHidden();

        // Fades the background and content in over 200 ms from the zero alpha set above.
        Animator alphaAnim = ObjectAnimator.ofFloat(backgroundLayout, "alpha", 0, 1).setDuration(200);
        alphaAnim.start();
        alphaAnim = ObjectAnimator.ofFloat(contentLayout, "alpha", 0, 1).setDuration(200);
        alphaAnim.start();

        if (getIntent() != null) {
            // The optional intent texts replace the layout defaults only when they are non-empty.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("text_loading"))) {
                loadingText.setText(getIntent().getStringExtra("text_loading"));
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("text_complete"))) {
                doneText.setText(getIntent().getStringExtra("text_complete"));
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener registered for this activity (self) in onWindowFocusChanged.
        getAdManager().setAdListener(self, null);
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Both branches return AdUtil.getAdSlotA(), so entryType does not change the slot.
     */
    protected NativeAdManager getAdManager() {
        return entryType == 13 ? AdUtil.getAdSlotA() : AdUtil.getAdSlotA();
    }

    /**
     * Measures the first child at most as wide as the container, with a height spec of 0
     * (UNSPECIFIED), to get its natural height. A missing child or a zero height keeps the
     * previous adHeight.
     */
    private void measureAdHeight() {
        if (adLayout.getChildCount() > 0) {
            adLayout.getChildAt(0).measure(View.MeasureSpec.makeMeasureSpec(adLayout.getWidth(), View.MeasureSpec.AT_MOST), 0);
            int height = adLayout.getChildAt(0).getMeasuredHeight();
            if (height > 0) {
                adHeight = height;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // With no ad ready, it registers a listener, loads an ad and expands 100 ms after
            // loading finishes; with an ad ready, it expands after 300 ms. Focus can return many
            // times, and expandContent ignores the repeat calls.
            if (!getAdManager().isAdAvailable()) {
                getAdManager().setAdListener(self, new AdUtil.AdListener2() {
                    @Override
                    public void onAdDismissed() {

                    }

                    @Override
                    public void onAdFinished() {
                        // Unregisters first, so this listener serves a single load.
                        getAdManager().setAdListener(self, null);
                        if (!expanded) {
                            contentLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    expandContent();
                                }
                            }, 100);
                        }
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
                        expandContent();
                    }
                }, 300);
            }

        }
    }



    public void expandContent() {
        if (!transitionStarted && !expanded) {
            // If the 4-second close timer has already fired, this switches to the first close
            // button now, because the timer chose the second one while no transition had started.
            if (delayElapsed) {
                closeLayout.setVisibility(View.VISIBLE);
                secondCloseLayout.setVisibility(View.INVISIBLE);
            }
            transitionStarted = true;
            expanded = true;
            // The ad view is attached before measureAdHeight so the target height reflects its
            // size.
            getAdManager().showAd(this, adLayout);
            measureAdHeight();

            contentHeight = ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).height;
            adBottomMargin = ((ViewGroup.MarginLayoutParams) adLayout.getLayoutParams()).bottomMargin;

            // Starts from animatedFraction, which is 0 on the single run, and goes up to 1.
            ValueAnimator animator = ValueAnimator.ofFloat(animatedFraction, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float percent = (Float) animation.getAnimatedValue();
                    float percentDelta;
                    // Sizes are updated step by step, so use the share of the remaining distance
                    if (percent < 1) {
                        // For example, a previous fraction of 0.5 and a new one of 0.75 give 0.25
                        // / 0.5 = 0.5, so this frame covers half of the remaining gap.
                        percentDelta = (percent - animatedFraction) / (1f - animatedFraction);
                        animatedFraction = percent;
                    } else {
                        // At the final value the delta is 1, so this frame lands on the target.
                        percentDelta = 1;
                    }

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    // Moves the height toward adHeight plus the bottom dimension by percentDelta
                    // of the gap: a height of 200 with a target of 500 and a delta of 0.5 becomes
                    // 200 + (-100 + 250) = 350.
                    contentHeight = contentHeight + (int) (contentHeight * -percentDelta + (adHeight + ResourceUtils.getDimension2(R.dimen.ad_progress_bottom)) * percentDelta);
                    params.height = contentHeight;
                    contentLayout.setLayoutParams(params);

                    ViewGroup.MarginLayoutParams adParams = (ViewGroup.MarginLayoutParams) adLayout.getLayoutParams();
                    // Shrinks the margin toward 0 by the same share, so a margin of 40 with a
                    // delta of 0.5 becomes 20.
                    adBottomMargin = (int) (-percentDelta * adBottomMargin) + adBottomMargin;
                    adParams.bottomMargin = adBottomMargin;
                    adLayout.setLayoutParams(adParams);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Writes the exact end values, discarding any int truncation left by the
                    // per-frame updates.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    contentHeight = (int) (adHeight + ResourceUtils.getDimension2(R.dimen.ad_progress_bottom));
                    params.height = contentHeight;
                    contentLayout.setLayoutParams(params);

                    ViewGroup.MarginLayoutParams adParams = (ViewGroup.MarginLayoutParams) adLayout.getLayoutParams();
                    adBottomMargin = 0;
                    adParams.bottomMargin = adBottomMargin;
                    adLayout.setLayoutParams(adParams);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(300).start();
        }
    }

    @Subscribe
    public void progressChanged(ProgressEvent event) {
        // Ignores the event until initData has looked up these views.
        if (progressBar == null || progressText == null || closeLayout == null) {
            return;
        }
        // The value travels in AdDownLoadActivity, which posts the event.
        AdProgressActivity.progress = AdDownLoadActivity.getProgress();
        // This local copy shadows the static field.
        int progress = getProgress();
        // A negative value counts as failure: the progress row is hidden, the done icon is removed
        // and the failed text appears in the done panel.
        if (progress < 0) {
            doneVisible = true;
            progressLayout.setVisibility(View.INVISIBLE);
            doneImage.setVisibility(View.GONE);
            doneText.setText(R.string.failed);
            doneLayout.setVisibility(View.VISIBLE);
        } else {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
            // At 100 the done panel appears only if the 4-second timer has already fired; if it
            // has not, the timer shows the panel later.
            if (progress == 100) {
                progressComplete = true;
                if (timerElapsed) {
                    onTemplateShown();
                }
                // When updatePremiumState returns true, the screen closes right away and fires
                // closeCallback once.
                if (BillingManager.getInstance().updatePremiumState()) {
                    if (closeCallback != null) {
                        closeCallback.onClose();
                        closeCallback = null;
                    }
                    finish();
                }
            }
        }
    }

}
