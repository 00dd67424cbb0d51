/*
 * Shows a full-screen ad from ad slot D, entering by slide-up or, for gift-box launches, by
 * growing a circular clip from a given point, and closes itself once a countdown runs out.
 * initListeners reads the extras and calls showAd directly; if no ad is ready, a load starts and
 * showAd runs again from onAdFinished. The overridden finish plays the exit animation, and only
 * its end performs the real finish. For gift-box launches the countdown starts when showAd
 * displays the ad, otherwise on each resume, while the close button and back key stay unavailable
 * for the first 2 seconds.
 */
package com.LorreLio.cthulhu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.activity.AdActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.event.AdPageShownEvent;
import com.LorreLio.potobase.event.AppEventBus;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdManager;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.AutoSizeProgressBar;
import com.LorreLio.potobase.widget.ClipRevealFrame;
import com.alphatech.photable.R;

public class Cthpapa2Activity extends AdActivity implements AdUtil.AdListener2 {
	private View closeButton;
	private boolean delayPassed;
	private ClipRevealFrame clipFrame;
	private RelativeLayout adContainer;
	private View fadeView;
	private boolean startByGiftbox;
	private float screenHeight;
	private ValueAnimator clipAnimator;
	private boolean pendingFocusAnim = false;
	/**
	 * True for the duration of the clip animator; touches are dropped and finish is ignored
	 * meanwhile.
	 */
	private boolean clipAnimating = false;
	private boolean noAnim = false;
	/**
	 * Animator endpoints; a growing run keeps the page open and a shrinking run finishes it.
	 */
	private float startRadius;
	private float endRadius;
	@Override
	protected void initViews() {
		setContentView(R.layout.ab);
	}

	@Override
	protected void initData() {
		 clipFrame = (ClipRevealFrame) findViewByRes(R.id.dz);
		closeButton = findViewByRes(R.id.e3);
		closeButton.setVisibility(View.INVISIBLE);
		loadingView = findViewByRes(R.id.oq);
		adContainer = (RelativeLayout) findViewByRes(R.id.a_);
		fadeView = findViewByRes(R.id.me);
		slideView = findViewByRes(R.id.mi);

		// After 2000 ms the back key works and the close button appears.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delayPassed = true;
				closeButton.setVisibility(View.VISIBLE);
			}
		}, 2000);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Drops every touch while the reveal circle animates.
		boolean dispatched = clipAnimating ? false : super.dispatchTouchEvent(ev);

		return dispatched;
	}

	/**
	 * One lazily built animator is shared by the grow and shrink paths, which reset its values
	 * before each start.
	 */
	public ValueAnimator onTemplateShown() {
		if (clipAnimator == null) {
			startRadius= clipFrame.getClipRadius();
			clipAnimator = ValueAnimator.ofFloat(startRadius, endRadius);
			clipAnimator.setDuration(300L);
			clipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {

					float radius = (float) animation.getAnimatedValue();
					clipFrame.setClipRadius(radius);

				}
			});
			// Cancel precedes end, so the flag makes the end callback skip its finish or outline
			// step once.
			clipAnimator.addListener(new Animator.AnimatorListener() {
				private boolean cancelled;
				@Override
				public void onAnimationStart(Animator animation) {
					clipAnimating = true;
					updateProgressBar();
					clipFrame.setClipOutLines(true);
					if (startRadius < endRadius) {
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					clipAnimating = false;
					updateProgressBar();
					if (cancelled) {
						cancelled = false;
						return;
					}
					// A grown circle shows the whole page, so outline clipping is turned off; a
					// shrunk one calls the superclass finish, avoiding this class's override.
					if (startRadius < endRadius ) {
						clipFrame.setClipOutLines(false);
					} else {
						Cthpapa2Activity.super.finish();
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
		// Clears the listener only if this page still holds it.
		if (this.equals(getAdManager().getAdListener())) {
			getAdManager().setAdListener((Context) self, (AdUtil.AdListener2) null);
		}
		super.onDestroy();
	}

	@Override
	public void onAdFinished() {
		if (this.equals(getAdManager().getAdListener())) {
			getAdManager().setAdListener((Context) self, (AdUtil.AdListener2) null);
		}
		showAd();
	}

	@Override
	public void onAdDismissed() {

	}


	protected void revealFullScreen() {
		if (startByGiftbox && !clipAnimating) {

			// Grows to the screen diagonal, e.g. 1080 by 1920 gives 2202 after truncation, enough
			// to cover the screen from any on-screen centre.
			onTemplateShown().setFloatValues(startRadius=clipFrame.getClipRadius(),endRadius = (int) Math.hypot(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()));
			onTemplateShown().start();
		}
	}

	protected void collapseReveal() {
		if (!clipAnimating) {

			// Shrinks to 20 dp, which ends below the start radius and so leads to the real finish.
			onTemplateShown().setFloatValues(startRadius=clipFrame.getClipRadius(),endRadius = com.LorreLio.potobase.utils.density.DensityUtils.dpToPx(20));
			onTemplateShown().start();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Starts the reveal on the first focus change after initListeners.
		if (pendingFocusAnim) {
			pendingFocusAnim = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					revealFullScreen();
				}
			});
		}
	}

	@Override
	public void finish() {
		// Slide-out for non-gift-box pages, circle shrink for animated gift-box pages, immediate
		// close otherwise; ignored while the circle is already animating.
		if (!startByGiftbox) {
			animateOut();
		} else if (!noAnim) {
			if (!clipAnimating) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						collapseReveal();
					}
				});
			}
		} else {
			super.finish();
			overridePendingTransition(0,0);
		}
	}

	public void updateProgressBar() {
		// Looks the view up again on each call; if the cast fails the bar is left null and nothing
		// changes.
		try {
			progressBar = (AutoSizeProgressBar) findViewByRes(R.id.oq);
		} catch (Exception e) {
			progressBar = null;
		}
		if (progressBar !=null) {
			if (clipAnimating) {
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				// Outside the animation, the bar is removed when the ad container is visible and
				// shown while the ad is still loading.
				progressBar.setVisibility(adContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		}

	}

	private static NativeAdManager getAd() {

			return AdUtil.getAdSlotD();

	}

	protected NativeAdManager getAdManager() {
		return getAd();
	}

	private void showAd() {
		// showOutmarkAd draws the ad into adContainer; gift-box pages also start the countdown
		// here, since onResume skips it while the container is hidden.
		if (getAdManager().isAdAvailable()) {
			if (!isFinishing()) {
				getAdManager().showOutmarkAd(self, adContainer);
				HomeActivity.sSkipIntroAd = true;
				if (startByGiftbox) {
					removeFromUi(countdownTask);
					postDelayedOnUi(countdownTask, 1000);
					AppEventBus.getInstance().post(new AdPageShownEvent());
				}
			}
			loadingView.setVisibility(View.GONE);
			adContainer.setVisibility(View.VISIBLE);
			updateProgressBar();

		} else {
			loadingView.setVisibility(View.VISIBLE);
			adContainer.setVisibility(View.INVISIBLE);
			// Starts a load and registers for onAdFinished, which runs this method again.
			getAdManager().loadAds(self);
			getAdManager().setAdListener(self, this);
		}
	}
	private View loadingView;


	@Override
	protected void initListeners() {
		HomeActivity.firstLaunch = false;
		if (BillingManager.getInstance().updatePremiumState()) {
			finish();
		}
		startByGiftbox = getIntent().getBooleanExtra("start_by_giftbox", false);
		noAnim= getIntent().getBooleanExtra("no_anim", false);
		// Defaults when the extras are absent: 35 dp in from the right edge and half a dimension
		// resource's size down from the top.
		int x = getIntent().getIntExtra("xxx", ScreenUtil.getScreenWidth() - com.LorreLio.potobase.utils.density.DensityUtils.dpToPx(35));
		int y = getIntent().getIntExtra("yyy", ResourceUtils.getDimensionPixelSize(R.dimen.f9) / 2);
		clipFrame.setRevealCenter(x, y);
		if (!noAnim) {
			// Animated pages start as a 12 dp circle; with no_anim the frame is shown unclipped.
			clipFrame.setClipRadius(DensityUtils.dpToPx(12));
			clipFrame.setClipOutLines(true);
		} else {
			clipFrame.setClipOutLines(false);
		}
		pendingFocusAnim = true;

		getTracker().logEvent("event_name_fullscreenad_page_showed", "home");
		getTracker().logEvent(com.LorreLio.potobase.config.AnalyticsKeys.FULLSCREEN_AD_SHOWN, "home");
		closeButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				finish();
			}
		});
		// Non-gift-box pages are moved one screen height down, faded out and slid straight in;
		// gift-box pages use the circle reveal instead.
		if (!startByGiftbox) {
			screenHeight = ScreenUtil.getScreenHeight();
			slideView.setTranslationY(screenHeight);
			fadeView.setAlpha(0);
			animateIn();
		}

		showAd();

	}
	private View slideView;

	private void animateIn() {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator a1 = ObjectAnimator.ofFloat(slideView, "translationY", screenHeight, 0);
		ObjectAnimator a2 = ObjectAnimator.ofFloat(fadeView, "alpha", 0, 1);
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(400);
		set.play(a1).with(a2);

		set.start();
	}

	private void animateOut() {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator a1 = ObjectAnimator.ofFloat(slideView, "translationY", 0, screenHeight);
		ObjectAnimator a2 = ObjectAnimator.ofFloat(fadeView, "alpha", 1, 0);
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(400);
		set.play(a1).with(a2);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Cthpapa2Activity.super.finish();
				overridePendingTransition(0, 0);
			}
		});
		set.start();
	}

	private AutoSizeProgressBar progressBar;

	/**
	 * Trace: the first tick, 1 s after starting, drops 8 to 7, the ninth drops 0 to -1, and the
	 * tenth, about 10 s in, finds -1 and calls finish.
	 */
	private int countdown = 8;
	// Closes the page once the countdown has run out
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if (countdown < 0) {
				finish();
			} else {
				if ( countdown>=0) {
					countdown--;
				}
				// Clears any queued copy so only one tick is pending.
				removeFromUi(this);
				// A tick running after onPause does not re-post; the next resume restarts from the
				// remaining count.
				if (countdownRunning) {
					postDelayedOnUi(this, 1000);
				}
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		if (BillingManager.getInstance().updatePremiumState()) {
			finish();
		}
		countdownRunning = true;
		// Gift-box pages start the countdown only after showAd has shown the ad.
		if (!startByGiftbox || adContainer.getVisibility() == View.VISIBLE) {
			removeFromUi(countdownTask);
			postDelayedOnUi(countdownTask, 1000);
		}
	}
	private boolean countdownRunning = false;

	@Override
	protected void onPause() {
		removeFromUi(countdownTask);
		countdownRunning = false;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until the 2-second delay has passed.
		if (delayPassed) {
			super.onBackPressed();
		}
	}

}
