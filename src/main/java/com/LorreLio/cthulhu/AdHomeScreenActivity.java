/*
 * Shows a full-screen native ad over the home screen, entering either by sliding up from the
 * bottom or, when opened from a gift box, by growing a circular clip from the tap point.
 * initListeners reads the launch extras, adds an AutoFitFragment for the ad and calls showAd after
 * 500 ms; if no ad is ready, showAd asks the ad manager to load and runs again from onAdFinished.
 * The overridden finish plays the matching exit, a slide down or a shrinking circle, and only that
 * animation's end calls the real finish. A countdown restarted on each resume reveals the close
 * button, and back presses are ignored for the first 3 seconds or while a slide runs.
 */
package com.LorreLio.cthulhu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.activity.AdActivity;
import com.LorreLio.potobase.base.ActivityStack;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.event.AdPageShownEvent;
import com.LorreLio.potobase.event.AppEventBus;
import com.LorreLio.potobase.home.view.activity.BaseHomeActivity;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.picker.AutoFitFragment;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.ViewStyleHelper;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdManager;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.ClipRevealFrame;
import com.alphatech.photable.R;

public class AdHomeScreenActivity extends AdActivity implements AdUtil.AdListener2 {
	private ImageView closeButton;
	/**
	 * Set 3 seconds after initData; until then onBackPressed does nothing.
	 */
	private boolean delayPassed;
	private ClipRevealFrame clipFrame;
	private RelativeLayout adContainer;
	private View fadeView;
	private boolean startByGiftbox;
	private boolean startByHome;
	/**
	 * False while the slide-in or slide-out AnimatorSet runs; onBackPressed checks it.
	 */
	private boolean animationIdle = true;
	private View slideView;
	private float screenHeight;
	private View placeholderView;
	private ValueAnimator clipAnimator;
	/**
	 * Set in initListeners so that the first window focus change starts the gift-box reveal, once.
	 */
	private boolean pendingFocusAnim = false;
	/**
	 * True from start to end of the clip animator; while true, touches are swallowed and both
	 * finish and a second reveal are ignored.
	 */
	private boolean clipAnimating = false;
	private boolean noAnim = false;
	/**
	 * Radii the shared clip animator runs between; their order decides whether its end keeps the
	 * page open (growing) or finishes it (shrinking).
	 */
	private float startRadius;
	private float endRadius;

	/**
	 * Centres the page at the top middle of the screen with no_anim and start_by_home set, so
	 * finish later slides it down rather than shrinking a circle; overridePendingTransition(0, 0)
	 * drops the system transition so only this page's own animations show.
	 */
	public static void startFromHome(Activity from) {
		Intent intent = new Intent(from,AdHomeScreenActivity.class);
		intent.putExtra("xxx",ScreenUtil.getScreenWidth() /2);
		intent.putExtra("yyy",0);
		intent.putExtra("no_anim",true);
		intent.putExtra("start_by_home",true);
		from.startActivity(intent);
		from.overridePendingTransition(0, 0);
	}
	/**
	 * Centres the reveal circle on the given screen point and enables the circular grow and shrink
	 * animation.
	 */
	public static void startFromGiftbox(Activity from,int x,int y) {
		Intent intent = new Intent(from,AdHomeScreenActivity.class);
		intent.putExtra("start_by_giftbox",true);
		intent.putExtra("xxx",x);
		intent.putExtra("yyy",y);
		intent.putExtra("no_anim",false);
		from.startActivity(intent);
		from.overridePendingTransition(0, 0);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.a1);
	}

	@Override
	protected void initData() {
		 clipFrame = (ClipRevealFrame) findViewByRes(R.id.dz);
		closeButton = (ImageView) findViewByRes(R.id.e3);
		countdownText = (TextView) findViewByRes(R.id.a0a);
		placeholderView = findViewByRes(R.id.oq);
		adContainer = (RelativeLayout) findViewByRes(R.id.a_);
		fadeView = findViewByRes(R.id.me);
		slideView = findViewByRes(R.id.a_);
		ViewStyleHelper.getInstance().setBackgroundColor(countdownText, Color.parseColor("#cc000000"));
		placeholderView.setVisibility(View.INVISIBLE);
		adContainer.setVisibility(View.INVISIBLE);
		countdownText.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.INVISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delayPassed = true;
			}
		}, 3000);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the circle grows or shrinks, returning false drops every touch so nothing can be
		// tapped mid-animation.
		boolean dispatched = clipAnimating ? false : super.dispatchTouchEvent(ev);

		return dispatched;
	}

	/**
	 * Lazily builds one clip-radius animator shared by revealFullScreen and collapseReveal; both
	 * overwrite its float values before each start, so the values given here only seed it.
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
			// On a cancel, onAnimationCancel runs before onAnimationEnd, so the flag lets the end
			// callback skip its finish or outline step and reset for the next run.
			clipAnimator.addListener(new Animator.AnimatorListener() {
				private boolean cancelled;
				@Override
				public void onAnimationStart(Animator animation) {
					clipAnimating = true;
					updatePlaceholder();
					clipFrame.setClipOutLines(true);
					if (startRadius < endRadius) {
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					clipAnimating = false;
					updatePlaceholder();
					if (cancelled) {
						cancelled = false;
						return;
					}
					// A growing circle has uncovered the page, so outline clipping is dropped; a
					// shrinking one has closed it, so the superclass finish runs, bypassing this
					// class's finish, which would start another animation.
					if (startRadius < endRadius ) {
						clipFrame.setClipOutLines(false);
					} else {
						AdHomeScreenActivity.super.finish();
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
		// Unregisters only while this page is still the registered listener, so a listener set by
		// another screen is left alone.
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
			// The end radius is the screen diagonal, so the circle covers every corner wherever
			// its centre lies on screen; for 1080 by 1920 pixels, hypot gives about 2202.9,
			// truncated to 2202.
			onTemplateShown().setFloatValues(startRadius=clipFrame.getClipRadius(),endRadius = (int) Math.hypot(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()));
			onTemplateShown().start();
		}
	}

	protected void collapseReveal() {
		if (!clipAnimating) {

			// Shrinks from the current radius to 20 dp; because that ends below the start radius,
			// the animator's end callback finishes the activity.
			onTemplateShown().setFloatValues(startRadius=clipFrame.getClipRadius(),endRadius = DensityUtils.dpToPx(20));
			onTemplateShown().start();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on the first focus change after initListeners; revealFullScreen itself does nothing
		// unless the page came from the gift box.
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
		// Home launches slide down; gift-box launches shrink the circle unless no_anim is set, in
		// which case the page closes at once. A call while the circle is animating is ignored.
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

	public void updatePlaceholder() {
		if (placeholderView!=null) {
			// The placeholder is hidden for the length of the clip animation and shown again once
			// it ends.
			if (clipAnimating) {
				placeholderView.setVisibility(View.INVISIBLE);
			} else {
				placeholderView.setVisibility(View.VISIBLE);
			}
		}

	}
	private NativeAdManager getAd() {
		// Before initListeners adds the fragment, slot D from AdUtil is used directly; afterwards
		// the fragment's controller, which initListeners sets from AdUtil.getAdSlotD().
		if (adFragment == null) {
			return AdUtil.getAdSlotD();
		}
		return adFragment.getAdController();
	}

	protected NativeAdManager getAdManager() {
		return getAd();
	}

	private void showAd() {
		// With an ad ready, the page slides in and the home screen's intro ad is suppressed;
		// otherwise the placeholder stays up, a load starts and this page registers to hear back
		// through onAdFinished.
		if (getAdManager().isAdAvailable()) {
			if (!isFinishing()) {
				adFragment.releaseAd();
				animateIn();
				HomeActivity.sSkipIntroAd = true;
				if (startByGiftbox) {
					AppEventBus.getInstance().post(new AdPageShownEvent());
				}
			}
			placeholderView.setVisibility(View.INVISIBLE);
			adContainer.setVisibility(View.VISIBLE);

		} else {
			placeholderView.setVisibility(View.VISIBLE);
			adContainer.setVisibility(View.INVISIBLE);
			getAdManager().loadAds(self);
			getAdManager().setAdListener(self, this);
		}
	}
	private AutoFitFragment adFragment;


	@Override
	protected void initListeners() {
		HomeActivity.firstLaunch = false;
		if (BillingManager.getInstance().updatePremiumState()) {
			super.finish();
			overridePendingTransition(0,0);
		}
		startByGiftbox = getIntent().getBooleanExtra("start_by_giftbox", false);
		startByHome = getIntent().getBooleanExtra("start_by_home",false);
		noAnim = getIntent().getBooleanExtra("no_anim",false);
		// Only show over the home screen; otherwise leave at once
		if (startByHome &&  ActivityStack.getInstance().getActivities()!=null && ActivityStack.getInstance().getActivities().size() > 1 && !(ActivityStack.getInstance().getActivities().get(ActivityStack.getInstance().getActivities().size() - 2) instanceof BaseHomeActivity)) {
			BaseHomeActivity.homeAdEnabled = true;
			super.finish();
			overridePendingTransition(0,0);
		}
		// Without extras the circle centres 35 dp in from the right edge and half a dimension
		// resource's size down from the top.
		int x = getIntent().getIntExtra("xxx",ScreenUtil.getScreenWidth()- com.LorreLio.potobase.utils.density.DensityUtils.dpToPx(35));
		int y = getIntent().getIntExtra("yyy",ResourceUtils.getDimensionPixelSize(R.dimen.f9)/2);
		clipFrame.setRevealCenter(x,y);
		if (!noAnim) {
			// Gift-box pages start as a 12 dp circle that revealFullScreen later grows; with
			// no_anim the frame shows unclipped from the start.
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
		// The ad fragment is given the screen height minus 120 dp to fit the ad into.
		adFragment = AutoFitFragment.newInstance(ScreenUtil.getScreenHeight() -DensityUtils.dpToPx(120));
		adFragment.setAdController(AdUtil.getAdSlotD());
		getSupportFragmentManager().beginTransaction().add(R.id.a_, adFragment).commit();
		screenHeight = ScreenUtil.getScreenHeight();
		// Parks the sliding view one screen height below its place; animateIn moves it back to 0.
		slideView.setTranslationY(screenHeight);
		// Gift-box pages keep the fade layer opaque because the circle reveal is their entrance;
		// home pages fade it in along with the slide.
		if (!startByGiftbox) {
			fadeView.setAlpha(0);
		}
		postDelayedOnUi(new Runnable() {
			@Override
			public void run() {
				showAd();
			}
		},500);

	}


	private void animateIn() {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator a1 = ObjectAnimator.ofFloat(slideView, "translationY", screenHeight, 0);
		// For gift-box pages the alpha runs from 1 to 1, so only the slide shows.
		ObjectAnimator a2 = ObjectAnimator.ofFloat(fadeView, "alpha", startByGiftbox ? 1 : 0, 1);
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(400);
		set.play(a1).with(a2);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				animationIdle = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animationIdle = true;
			}
		});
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
			public void onAnimationStart(Animator animation) {
				animationIdle = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animationIdle = true;
				// Calls the superclass finish, since this class's finish would start the slide-out
				// again.
				AdHomeScreenActivity.super.finish();
				overridePendingTransition(0, 0);
			}
		});
		set.start();
	}


	private TextView countdownText;
	/**
	 * Trace from a resume: the tick at 1 s shows "2", at 2 s shows "1", and the tick at 3 s finds
	 * 0 and swaps in the close button.
	 */
	private int countdown = 2;
	// Counts down once a second, then swaps the counter for the close button
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if (countdown <= 0) {
				countdownText.setVisibility(View.INVISIBLE);
				closeButton.setVisibility(View.VISIBLE);
			} else {
				if (countdownText.getVisibility()!=View.VISIBLE) {
					countdownText.setVisibility(View.VISIBLE);
				}
				countdownText.setText(String.valueOf(countdown));
				if (countdown>0) {
					countdown--;
				}
				// Removes any queued copy before re-posting, so only one tick is ever pending.
				removeFromUi(this);
				// Once onPause clears this flag, a tick already running does not re-post itself.
				if (countdownRunning) {
					postDelayedOnUi(this, 1000);
				}
			}
		}
	};
	private boolean countdownRunning = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (BillingManager.getInstance().updatePremiumState()) {
			finish();
		}
		countdownRunning = true;
		// Each resume restarts the wait at a full second while keeping the remaining count.
		removeFromUi(countdownTask);
		postDelayedOnUi(countdownTask, 1000);
	}

	@Override
	protected void onPause() {
		removeFromUi(countdownTask);
		countdownRunning = false;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back is honoured only after the 3-second delay and while no slide animation runs.
		if (delayPassed && animationIdle) {
			super.onBackPressed();
		}
	}
}
