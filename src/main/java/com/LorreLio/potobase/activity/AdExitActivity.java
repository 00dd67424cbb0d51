/*
 * Runs an exit confirmation screen: the background fades to 0.8 alpha, ad slot B is shown or
 * loaded into the ad layout, and the content area then grows to make room for the ad. A layout
 * listener waits until the ad's first child measures a positive height, stores it once, and starts
 * the height animation d(). Confirm sets the result to confirmCode before finishing, while cancel
 * finishes without setting a result here. Back presses are ignored.
 */
package com.LorreLio.potobase.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdManager;

import java.util.Random;

public class AdExitActivity extends BaseActivity {

	/**
	 * Both codes are drawn once, in the range 0 to 9999, when the class is initialised. Callers
	 * must compare against these fields rather than fixed numbers.
	 */
	public final static int cancelCode = new Random().nextInt(10000);
	public final static int confirmCode = new Random().nextInt(10000);
	private View confirmButton;
	private View cancelButton;
	private ViewGroup contentLayout;
	private View backgroundView;
	private TextView hintText;
	private RelativeLayout adLayout;
	private int adHeight;
	private int bottomPadding;
	private View bottomLayout;
	/**
	 * Guards d() so that only one height animation runs at a time. It is reset when the animation
	 * ends or is cancelled.
	 */
	private boolean canAnimate=true;
	private Context context;

	@Override
	protected void initContentView() {
		// The activity itself is kept as the context for later ad load and show calls.
		context=this;
		setContentView(R.layout.activity_adexit);
	}

	@Override
	protected void initViews() {
		bottomPadding = ResourceUtils.getDimensionPixelSize(R.dimen.ad_progress_exit_bottom);
		adLayout = (RelativeLayout) findViewByRes(R.id.layout_ad);
		adLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (adLayout.getChildCount() > 0) {
					// The child is measured at most as wide as the ad layout with an unspecified
					// height, since a spec of 0 means UNSPECIFIED.
					adLayout.getChildAt(0).measure(View.MeasureSpec.makeMeasureSpec(adLayout.getWidth(), View.MeasureSpec.AT_MOST), 0);
					int childHeight = adLayout.getChildAt(0).getMeasuredHeight();
					// The height is recorded only the first time and only when bottomPadding is
					// non-zero. The listener then removes itself and starts the animation, and it
					// stays attached while bottomPadding is 0.
					if (childHeight > 0 && adHeight == 0) {
						if (bottomPadding != 0) {
							adHeight = childHeight;
							adLayout.removeOnLayoutChangeListener(this);
							d();
						}
					}
				}
			}
		});
		confirmButton = findViewByRes(R.id.tv_confirm);
		cancelButton = findViewByRes(R.id.tv_cancel);
		contentLayout = (ViewGroup) findViewByRes(R.id.layout_content);
		backgroundView = findViewByRes(R.id.layout_background);
		hintText = (TextView) findViewByRes(R.id.are_you_sure);
		hintText.setText(String.format(ResourceUtils.getString2(R.string.ad_exit_hint), ResourceUtils.getString2(R.string.potoapp_name)));
		bottomLayout = findViewByRes(R.id.layout_bottom);
		setOnClickListeners(new View[]{confirmButton, cancelButton});
	}

	@Override
	protected void initData() {
		backgroundView.setAlpha(0);
		// The dim backdrop fades in from 0 to 0.8 over 200 ms, and the ad load starts alongside
		// it.
		ObjectAnimator.ofFloat(backgroundView, "alpha", 0, 0.8f).setDuration(200).start();
		loadAd();
	}

	@Override
	public void onBackPressed() {

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener on slot B is cleared so a later load does not call back into this destroyed
		// screen.
		onTemplateShown().setAdListener(self,null);
	}
	protected NativeAdManager onTemplateShown() {
		return AdUtil.getAdSlotB();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void loadAd() {
		// If no ad is ready, a listener is installed that detaches itself and shows the ad when
		// loading completes. Otherwise the ad is shown immediately.
		if (!onTemplateShown().isAdAvailable()) {
			onTemplateShown().setAdListener(self, new AdUtil.AdListener2() {
				@Override
				public void onTemplateHidden() {

				}

				@Override
				public void onAdFinished() {
					onTemplateShown().setAdListener((Context) self, null);
					onTemplateShown().showAd(context, adLayout);
				}

				@Override
				public void onAdDismissed() {

				}
			});
			onTemplateShown().loadAds(context);
		} else {
			onTemplateShown().showAd(context,adLayout);
		}
	}

	public void d() {
		if (canAnimate) {
			canAnimate = false;
			ValueAnimator va = ValueAnimator.ofFloat(0, 1);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float fraction = (float) animation.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
					// The height runs from bottomPadding to adHeight plus bottomPadding. With
					// adHeight 600 and bottomPadding 48, an interpolated value of 0.5 gives 348.
					layoutParams.height = (int) ((fraction) * adHeight) + bottomPadding;
					contentLayout.setLayoutParams(layoutParams);
				}
			});
			va.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator animation) {
					canAnimate = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					canAnimate = true;
				}
			});
			va.setInterpolator(new AccelerateDecelerateInterpolator());
			va.setDuration(300).start();
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel closes without setting a result here, while confirm sets confirmCode first. Both
		// suppress the window transition.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_cancel:
				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.tv_confirm:
				setResult(confirmCode);
				finish();
				overridePendingTransition(0, 0);
				break;
		}
	}

}
