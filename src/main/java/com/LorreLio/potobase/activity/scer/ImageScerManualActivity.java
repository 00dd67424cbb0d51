/*
 * Moves an image block from a rectangle passed in the intent to a target view's bounds, for
 * layouts whose image and content sizes are not fixed. putPendingExtras writes the start bounds
 * into the intent and keeps the bitmap in a static field. onTemplateShown places the block at the
 * start bounds with that bitmap, and onTemplateHidden moves it to the target view's bounds with a
 * fresh snapshot. The enter path runs once from a focus change, guarded by started, and finish
 * takes the exit path whenever start bounds are known.
 */
package com.LorreLio.potobase.activity.scer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.widget.mosaic.MosaicUtils;

/**
 * 带图片过度动画的Activity，适用于目前布局还未定型的情况（即图片区和内容区大小不固定）
 */
public abstract class ImageScerManualActivity extends BaseActivity {
	private ImageView blockView;
	private boolean pendingStart = false;
	private boolean animating;
	private boolean started;
	private Point position, targetPosition;
	private Point size, targetSize;

	/**
	 * Holds one bitmap at a time, so a later putPendingExtras call replaces it; only that method
	 * sets it.
	 */
	public static Bitmap pendingBitmap;

	private int duration = 300;
	private Animator.AnimatorListener enterListener, exitListener;
	private ValueAnimator animator;


	/**
	 * The bitmap may be null, and onTemplateShown then leaves the block's image as it is.
	 */
	public static Intent putPendingExtras(@NonNull Intent intent, Point position, Point size, Bitmap bitmap) {
		intent.putExtra("scer_posx", position.x);
		intent.putExtra("scer_posy", position.y);
		intent.putExtra("scer_width", size.x);
		intent.putExtra("scer_height", size.y);
		pendingBitmap = bitmap;
		return intent;
	}

	public abstract View getTargetView();

	/**
	 * Unlike the helper in ImageScerActivity, this one dereferences the view, so it must be
	 * non-null.
	 */
	protected static Point screenLocation(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Point(location[0], location[1]);
	}

	/**
	 * Shifts the given Point itself, and the block must have a ViewGroup parent.
	 */
	protected Point toParentCoords(Point point) {
		ViewGroup parent = ((ViewGroup) blockView.getParent());
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		point.offset(-location[0], -location[1]);
		return point;
	}

	public void onTemplateShown() {
		//setting initial size and position
		Intent intent = getIntent();
		position = new Point(intent.getIntExtra("scer_posx", 0), intent.getIntExtra("scer_posy", 0));
		size = new Point(intent.getIntExtra("scer_width", 0), intent.getIntExtra("scer_height", 0));

		layoutBlock(size, position, pendingBitmap);
	}

	/**
	 * The block must already have layout params. The Point given as position is converted in place
	 * to parent coordinates, so the position field passed in by onTemplateShown changes too.
	 */
	public void layoutBlock(Point size, Point position, Bitmap bitmap) {
		if(bitmap!=null) {
			blockView.setImageBitmap(bitmap);
		}
		ViewGroup.LayoutParams lp = blockView.getLayoutParams();
		lp.width = size.x;
		lp.height = size.y;
		blockView.setLayoutParams(lp);
		Point blockCoords = toParentCoords(position);
		blockView.setX(blockCoords.x);
		blockView.setY(blockCoords.y);
	}

	public void onTemplateHidden() {
		//capture target position
		targetPosition = screenLocation(getTargetView());
		targetSize = new Point(getTargetView().getWidth(), getTargetView().getHeight());
		layoutBlock(targetSize, targetPosition, MosaicUtils.captureViewBitmap(getTargetView()));
	}


	/**
	 * Focus changes can happen many times; started lets only the first one lay out the block and
	 * start the animation. Target bounds are read after the block has been placed.
	 */
	private void startEnterAnimation() {
		if (!started) {
			started = true;

			if (animator.isRunning()) {
				animator.cancel();
			}
			animator.setFloatValues(0, 1);
			animator.removeListener(exitListener);
			animator.addListener(enterListener);

			onTemplateShown();

			//capture target position
			targetPosition = screenLocation(getTargetView());
			targetSize = new Point(getTargetView().getWidth(), getTargetView().getHeight());

			animator.start();
		}
	}

	private void startExitAnimation() {
		animator.setFloatValues(1, 0);
		animator.removeListener(enterListener);
		animator.addListener(exitListener);
		onTemplateHidden();
		animator.start();
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return animating ? false : super.dispatchTouchEvent(ev);
	}

	/**
	 * Each call posts a new exit animation, with no check for one already running.
	 */
	@Override
	public void finish() {
		if (position != null && size != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startExitAnimation();
				}
			});

		} else {
			super.finish();
			overridePendingTransition(R.anim.slide_halfin_left, R.anim.slide_halfout_left);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Posted on every focus change, gained or lost; startEnterAnimation ignores all but the
		// first.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startEnterAnimation();
			}
		});

	}
}
