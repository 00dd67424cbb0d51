/*
 * Shows a full-screen native ad page whose content is revealed and hidden through a circular clip
 * on a ClipRevealFrame. Setup reads intent extras for the colour scheme, auto-skip mode, animation
 * mode and the reveal centre, then shows an ad from one NativeAdManager. If no ad is ready, the
 * page registers itself as that manager's listener and retries in onAdFinished. The first window
 * focus grows the clip to the screen diagonal, and finish() normally shrinks it rather than
 * closing at once; the animator's end callback does the real finish. Touches are dropped while the
 * clip animates, and in auto-skip mode a one-second countdown closes the page.
 */
package com.LorreLio.cthulhu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.activity.AdActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AnalyticsKeys;
import com.LorreLio.potobase.event.AdPageShownEvent;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdManager;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.ClipRevealFrame;
import com.alphatech.photable.R;

public class CthpapaActivity extends AdActivity implements AdUtil.AdListener2 {

    @Override
    protected void initViews() {
        setContentView(R.layout.aa);
    }

    private ClipRevealFrame revealFrame;
    private View backgroundView;
    private RelativeLayout adContainer;
    private View placeholderView;
    private View adView;
    private View closeButton;
    private View skipButton;
    private View infoView;

    private TextView countdownText;
    private ValueAnimator clipAnimator;
    /**
     * Radii of the current clip animation: start is read from the frame just before each run, and
     * end is the diagonal when expanding or 20 dp when shrinking. The end listener compares the
     * two to tell a reveal from a close.
     */
    private float startRadius;
    private float endRadius;

    /**
     * Read from the "autoskip" extra: no reveal runs, the skip button is hidden, an outmark ad is
     * shown and the countdown ends the page.
     */
    private boolean autoSkip = false;
    /**
     * From the "no_anim" extra; when true, finish() closes immediately without the shrink
     * animation.
     */
    private boolean noAnim = false;
    /**
     * From the "key_diff_color" extra; selects the dark translucent background and recolours the
     * ad's title and body text.
     */
    private boolean diffColor = false;

    /**
     * Set at the end of initListeners so the reveal starts on the next window focus change, and
     * cleared there so it runs once.
     */
    private boolean pendingReveal = false;

    /**
     * True from animation start to end; it blocks touches and makes expandReveal, shrinkReveal and
     * finish() ignore new requests.
     */
    private boolean animating = false;

    @Override
    protected void initData() {
        revealFrame = (ClipRevealFrame) findViewByRes(R.id.dz);
        backgroundView = findViewByRes(R.id.mz);
        adContainer = (RelativeLayout) findViewByRes(R.id.c6);

        closeButton = findViewByRes(R.id.ve);
        skipButton = findViewByRes(R.id.e3);
        infoView = findViewByRes(R.id.o5);
        countdownText = (TextView) findViewByRes(R.id.ey);

        placeholderView = findViewByRes(R.id.oq);
        adView = findViewByRes(R.id.op);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false swallows every touch while the clip animates, so no button can fire
        // part-way through a reveal or close.
        if(animating) return false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the shared clip animator on the first call and returns it on every call. Each caller
     * sets its own float values before starting it, so one instance serves both growing and
     * shrinking.
     */
    public ValueAnimator onTemplateShown() {
        if (null == clipAnimator) {
            // init clip animator

            startRadius = revealFrame.getClipRadius();

            // These initial values are replaced by setFloatValues in expandReveal and shrinkReveal
            // before every start.
            clipAnimator = ValueAnimator.ofFloat(startRadius, endRadius);
            clipAnimator.setDuration(300);
            clipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float radiusCurrent = (float) animation.getAnimatedValue();

                    // Each frame pushes the animated radius to the frame, which redraws its clip.
                    revealFrame.setClipRadius(radiusCurrent);
                }
            });

            clipAnimator.addListener(new Animator.AnimatorListener() {
                // Set by onAnimationCancel so the following onAnimationEnd skips its follow-up
                // action; it is reset there for the next run.
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    refreshState();
                    revealFrame.setClipOutLines(true);
                    if (startRadius < endRadius) {
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    refreshState();
                    if (cancelled) {
                        cancelled = false;
                        return;
                    }
                    // A growing run (startRadius < endRadius) ends with clipping switched off so
                    // the full content shows. A shrinking run is the deferred close from finish(),
                    // so it calls the superclass finish directly, bypassing this class's override
                    // and its animation, with no window transition.
                    if (startRadius < endRadius) {
                        revealFrame.setClipOutLines(false);
                    } else {
                        CthpapaActivity.super.finish();
                        overridePendingTransition(0, 0);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        return clipAnimator;
    }

    @Override
    public void onTemplateHidden() {

    }

    @Override
    protected void onDestroy() {
        // Clears the slot's listener only when it still points at this activity, so a listener
        // installed by another page is left in place.
        if (equals(getAdManager().getAdListener())) {
            getAdManager().setAdListener(self, null);
        }
        super.onDestroy();
    }

    @Override
    public void onAdFinished() {
        // Reached after loadAd registered this activity while no ad was ready. The listener is
        // dropped before loadAd runs again, and loadAd registers it again if the ad is still
        // unavailable.
        if (equals(getAdManager().getAdListener())) {
            getAdManager().setAdListener(self, null);
        }
        loadAd();
    }

    @Override
    public void onAdDismissed() {

    }

    protected void expandReveal() {
        // Auto-skip pages never grow the clip. The end radius is the screen diagonal, which
        // reaches every corner from any centre; on a 1080 x 1920 screen hypot gives about 2202.9,
        // which is cast to 2202.
        if(animating || autoSkip) return;
        startRadius = revealFrame.getClipRadius();
        endRadius = (int) (Math.hypot(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()));

        onTemplateShown().setFloatValues(startRadius, endRadius);
        onTemplateShown().start();
    }

    protected void shrinkReveal() {
        if(animating) return;
        startRadius = revealFrame.getClipRadius();
        // The end radius is the smaller one here, so the end listener treats this run as a close
        // and finishes the activity.
        endRadius = DensityUtils.dpToPx(20);
        onTemplateShown().setFloatValues(startRadius, endRadius);
        onTemplateShown().start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // pendingReveal is cleared before the reveal, so later focus changes such as dialogs or
        // returning from the background do not restart it.
        if (pendingReveal) {
            pendingReveal = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    expandReveal();
                }
            });
        }
    }

    @Override
    public void finish() {
        // Clears the close transition up front. With animation enabled, the real close happens in
        // the animator's end listener, and a finish() call during an animation is ignored.
        overridePendingTransition(0, 0);
        if (!noAnim) {
            // the activity actually finishes once the shrink animation ends
            if(!animating) runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shrinkReveal();
                }
            });
        } else {
            super.finish();
        }
    }

    public void refreshState() {
    }

    /**
     * Every type maps to ad slot D; the type argument does not change the result.
     */
    private static NativeAdManager getAdManagerForType(int type) {
        return AdUtil.getAdSlotD();
    }

    protected NativeAdManager getAdManager() {
        return getAdManagerForType(getAdType());
    }


    private void loadAd() {
        // With a ready ad, it is shown into adContainer and the placeholder is swapped for the ad
        // view. Otherwise the placeholder stays, a load is requested and this activity becomes the
        // slot listener so that onAdFinished retries.
        if (getAdManager().isAdAvailable()) {
            // Auto-skip uses the outmark layout; the other path picks an ad instance and shows it,
            // logging "home_black" or "home_white" according to the colour scheme.
            if (autoSkip) {
                // No ad is shown into a page that is already closing.
                if (!isFinishing()) {
                    AdUtil.AdInstance adInstance = getAdManager().showOutmarkAd(self, adContainer);
                    EventTracker.create2(this).logEvent("event_name_fullscreenad_page_showed", "home_white", adInstance.tag);
                }
            } else {
                if (!isFinishing()) {
                    if (diffColor) {
                        AdUtil.AdInstance adInstance = getAdManager().pickNode(self);
                        EventTracker.create2(this).logEvent("event_name_fullscreenad_page_showed", "home_black", adInstance.tag);
                        // On the dark background, the title and body are recoloured before the ad
                        // is shown.
                        adInstance.listener.title.setTextColor(getResources().getColor(R.color.er));
                        adInstance.listener.body.setTextColor(getResources().getColor(R.color.er));
                        getAdManager().showAd(self, adInstance, adContainer);
                    } else {
                        AdUtil.AdInstance adInstance = getAdManager().pickNode(self);
                        EventTracker.create2(this).logEvent("event_name_fullscreenad_page_showed", "home_white", adInstance.tag);
                        getAdManager().showAd(self, adInstance, adContainer);
                    }
                    if (!autoSkip) {
                        // Posts an AdPageShownEvent on the shared event bus once the ad is shown.
                        EventBus.getInstance().post(new AdPageShownEvent());
                    }
                }
            }
            placeholderView.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
            refreshState();
        } else {
            placeholderView.setVisibility(View.VISIBLE);
            adView.setVisibility(View.INVISIBLE);
            getAdManager().loadAds(self);
            getAdManager().setAdListener(self, this);
        }
    }

    private int getAdType() {
        // Returns -1 when no "type" extra is present, which the logging in initListeners counts as
        // the home page.
        return getIntent().getIntExtra("type", -1);
    }

    @Override
    protected void initListeners() {
        // Clears a shared static flag on HomeActivity.
        HomeActivity.firstLaunch = false;
        // A premium state closes the page through finish(), which with animation enabled shrinks
        // the reveal instead of closing at once.
        if (BillingManager.getInstance().updatePremiumState()) {
            finish();
        }

        diffColor = getIntent().getBooleanExtra("key_diff_color", false);

        autoSkip = getIntent().getBooleanExtra("autoskip", false);
        noAnim = getIntent().getBooleanExtra("no_anim", false);

        // The reveal centre defaults to 35 dp left of the right screen edge and half of dimension
        // f9 from the top; callers can pass "xxx" and "yyy" in pixels.
        int x = getIntent().getIntExtra("xxx", ScreenUtil.getScreenWidth() - DensityUtils.dpToPx(35));
        int y = getIntent().getIntExtra("yyy", ResourceUtils.getDimensionPixelSize(R.dimen.f9) / 2);
        revealFrame.setRevealCenter(x, y);

        if (diffColor) {
            backgroundView.setBackgroundColor(Color.parseColor("#ee000000"));
        } else {
            backgroundView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Only the animated, non-auto-skip page starts as a 12 dp clipped circle that expandReveal
        // later grows; the other modes show the content unclipped.
        if (!autoSkip) {
            if (!noAnim) {
                revealFrame.setClipRadius(DensityUtils.dpToPx(12));
                revealFrame.setClipOutLines(true);
            } else {
                revealFrame.setClipOutLines(false);
            }
        } else {
            revealFrame.setClipOutLines(false);
        }
        pendingReveal = true;

        countdownText = (TextView) findViewByRes(R.id.ey);


        // Types 11, 12 and 13 log editor, poster and store. Any other value, including the -1
        // default, logs home plus the home ad event.
        final int type = getAdType();
        if (type == 11) {
            getTracker().logEvent("event_name_fullscreenad_page_showed", "editor");
        } else if (type == 12) {
            getTracker().logEvent("event_name_fullscreenad_page_showed", "poster");
        } else if (type == 13) {
            getTracker().logEvent("event_name_fullscreenad_page_showed", "store");
        } else {
            getTracker().logEvent("event_name_fullscreenad_page_showed", "home");
            getTracker().logEvent(AnalyticsKeys.HOME_AD_EVENT, "home");
        }

        // Auto-skip hides the skip button only. Otherwise close and countdown are hidden while
        // skip stays visible, and both buttons lead to finish().
        if (autoSkip) {
            skipButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.INVISIBLE);
            countdownText.setVisibility(View.INVISIBLE);

        }

        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                finish();
            }
        });
        skipButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
        loadAd();

    }


    @Override
    protected void onResume() {
        super.onResume();

        if (BillingManager.getInstance().updatePremiumState()) {
            finish();
        }

        resumed = true;

        // Any pending tick is removed before posting, so only one chain runs. The counter is not
        // reset, so it continues from where a pause left it.
        if (autoSkip) {
            removeFromUi(countdownTask);
            postDelayedOnUi(countdownTask, 1000);
        }
    }

    @Override
    protected void onPause() {
        // Stopping ticks here and clearing resumed keeps the countdown from running while the page
        // is in the background.
        removeFromUi(countdownTask);
        resumed = false;
        super.onPause();
    }

    /**
     * Ticks left before the auto-skip page closes.
     */
    private int countdown = 3;

    /**
     * Traced from 3, ticks one second apart show 3, 2, 1 and 0, decrementing after each. The fifth
     * tick sees -1 and calls finish(), about five seconds after resume. Each tick reschedules
     * itself only while resumed and in auto-skip mode.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown < 0) {
                finish();
                return;
            }
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText("" + (countdown));
            if (countdown >= 0) --countdown;

            // Removing any pending copy of itself before reposting keeps a single chain.
            removeFromUi(this);

            if (resumed && autoSkip) {
                postDelayedOnUi(this, 1000);
            }
        }
    };

    /**
     * True between onResume and onPause; read by countdownTask.
     */
    private boolean resumed = false;
}
