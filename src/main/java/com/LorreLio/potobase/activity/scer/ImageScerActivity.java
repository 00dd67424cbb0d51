/*
 * Animates an image "block" from a screen rectangle passed in the launching intent to the bounds
 * of a target view, while the content layout slides in, and plays the same motion backwards when
 * the activity finishes. Static helpers write the start position, size and a bitmap into an Intent
 * or Bundle; bitmaps over the size limit go into a shared static map under a generated id.
 * initListeners builds one ValueAnimator and sets pendingStart, so the first window focus change
 * reads the extras and runs the enter animation from 0 to 1. finish runs it from 1 to 0 and
 * finishes for real only when it ends. Each frame slides the content and interpolates the block
 * between the start and target bounds; touch and key input are ignored while animating.
 */
package com.LorreLio.potobase.activity.scer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.utils.GeometryUtils;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.widget.mosaic.MosaicUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 对ScerActivity的封装，加入可自行手动设置初始和结束大小及位置的类
 */
public abstract class ImageScerActivity extends BaseActivity {
	private ScrollableLayout scrollLayout;
	private FrameLayout stableLayout;
	/**
	 * The image that travels between the start and target bounds; it is visible only during an
	 * animation.
	 */
	private ImageView blockView;

	/**
	 * Set by initListeners and cleared on the first focus change, so the enter animation is
	 * started once.
	 */
	private boolean pendingStart = false;
	private boolean animating;

	/**
	 * position and size are the start bounds in screen coordinates; the target fields are the
	 * target view's screen bounds. Progress 0 shows the block at the start bounds and 1 at the
	 * target bounds.
	 */
	private Point position, targetPosition;
	private Point size, targetSize;

	/**
	 * Milliseconds, applied to the animator only in initListeners.
	 */
	private int duration = 400;

	private ValueAnimator.AnimatorUpdateListener updateListener;
	private Animator.AnimatorListener enterListener, exitListener;
	private ValueAnimator animator;


	/**
	 * Holds bitmaps too large for the intent, keyed by the id put under "scer_picid". Entries are
	 * removed only when readIntentExtras finds an id, and then only the entry read goes.
	 */
	public static final Map<String, Bitmap> bitmapCache = new HashMap<>();

	/**
	 * The bitmap is dereferenced, so it must be non-null. The limit is 400*320 = 128000 pixels: a
	 * 400x320 bitmap goes into the intent, while a 400x321 one (128400) goes into bitmapCache
	 * under an id built from the current time and a random number.
	 */
	public static Intent putTransitionExtras(@NonNull Intent intent, Point position, Point size, Bitmap bitmap) {
		intent.putExtra("scer_posx", position.x);
		intent.putExtra("scer_posy", position.y);
		intent.putExtra("scer_width", size.x);
		intent.putExtra("scer_height", size.y);
		if (bitmap.getWidth() * bitmap.getHeight() > 400 * 320) {
			//transfer bitmap via cache
			String bitmapId = System.currentTimeMillis() + "@" + Math.random();
			intent.putExtra("scer_picid", bitmapId);
			bitmapCache.put(bitmapId, bitmap);
		} else {
			//via intent
			intent.putExtra("scer_pic", bitmap);
		}
		return intent;
	}

	public Point getPosition() {
		return position;
	}

	public Point getSize() {
		return size;
	}


	/**
	 * Uses the view's current on-screen location, its size and a captured bitmap of it; the view
	 * is dereferenced, so it must be non-null.
	 */
	public static Intent putViewExtras(@NonNull Intent intent, View view) {
		Bitmap bitmap = MosaicUtils.captureViewBitmap(view);
		return putTransitionExtras(intent, screenLocation(view), new Point(view.getWidth(), view.getHeight()), bitmap);
	}


	/**
	 * Same keys and size limit as putTransitionExtras, but a null bitmap is allowed and then only
	 * the bounds are written.
	 */
	public static Bundle putTransitionBundle(@NonNull Bundle bundle, Point position, Point size, Bitmap bitmap) {
		bundle.putInt("scer_posx", position.x);
		bundle.putInt("scer_posy", position.y);
		bundle.putInt("scer_width", size.x);
		bundle.putInt("scer_height", size.y);
		if (bitmap != null) {
			if (bitmap.getWidth() * bitmap.getHeight() > 400 * 320) {
				//transfer bitmap via cache
				String bitmapId = System.currentTimeMillis() + "@" + Math.random();
				bundle.putString("scer_picid", bitmapId);
				bitmapCache.put(bitmapId, bitmap);
			} else {
				//via bundle
				bundle.putParcelable("scer_pic", bitmap);
			}
		}
		return bundle;
	}


	/**
	 * A null view leaves the bundle unchanged.
	 */
	public static Bundle putViewBundle(@NonNull Bundle bundle, View view) {
		if (view != null) {
			Bitmap bitmap = MosaicUtils.captureViewBitmap(view);
			bundle = putTransitionBundle(bundle, screenLocation(view), new Point(view.getWidth(), view.getHeight()), bitmap);
		}
		return bundle;
	}


	/**
	 * A null view yields (0, 0).
	 */
	public static Point screenLocation(View view) {
		Point point;
		if (view == null) {
			point = new Point(0, 0);
		} else {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			point = new Point(location[0], location[1]);
		}
		return point;
	}


	/**
	 * Shifts the given Point itself and returns it, or returns null when the view has no parent.
	 * For example, (300, 500) with the parent at screen (0, 75) becomes (300, 425).
	 */
	public static Point toParentCoords(Point point, View view) {
		if (view.getParent() == null) {
			point = null;
		} else {
			ViewGroup parent = ((ViewGroup) view.getParent());
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			point.offset(-location[0], -location[1]);
		}

		return point;
	}

	protected Point toBlockCoords(Point point) {
		return toParentCoords(point, blockView);
	}

	/**
	 * Called at the end of the enter animation, after the target view is visible again and before
	 * the block is hidden and cleared.
	 */
	public abstract void onEnterFinished();


	/**
	 * setting initial size and position
	 */
	public void readIntentExtras(Intent intent) {
		// Missing extras read as 0, giving an empty block at the screen origin. This runs when
		// the enter animation starts.
		position = new Point(intent.getIntExtra("scer_posx", 0), intent.getIntExtra("scer_posy", 0));
		size = new Point(intent.getIntExtra("scer_width", 0), intent.getIntExtra("scer_height", 0));

		Bitmap bitmap = null;
		// An id in the extras takes precedence over an inline "scer_pic" bitmap.
		String bitmapId = intent.getStringExtra("scer_picid");
		if (!TextUtils.isEmpty(bitmapId)) {
			bitmap = bitmapCache.get(bitmapId);
			// Removes only this entry, keeping ones put for other pending transitions.
			bitmapCache.remove(bitmapId);//as the bitmap has been retrieved
		} else {
			try {
				// If reading the parcelable fails, the error is printed and the bitmap stays null.
				bitmap = intent.getParcelableExtra("scer_pic");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		onBitmapLoaded2(bitmap);

		// This only moves the block once target bounds exist; startEnterAnimation captures them
		// before calling here.
		layoutBlock(size, position, bitmap);
	}

	//called with the bitmap read from the intent extras
	public void onBitmapLoaded2(Bitmap bitmap) {

	}

	/**
	 * Receives the block's bitmap at the end of either animation, just before the block's drawable
	 * is cleared; null when the block has no drawable.
	 */
	public void onBitmapReleased(Bitmap bitmap) {

	}


	/**
	 * Replaces the start bounds. readIntentExtras overwrites them when the enter animation starts,
	 * and finish plays the exit animation only when both are non-null.
	 */
	public void setSizeAndPosition(Point size, Point position) {
		this.size = size;
		this.position = position;
	}

	/**
	 * set block view to the given size and position (and bitmap, if not null)
	 * if any arg is null, the targetsize/position will be used
	 */
	public void layoutBlock(Point size, Point position, Bitmap bitmap) {
		if (bitmap != null) {
			try {
				blockView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (size == null) {
			size = targetSize;
		}
		if (position == null) {
			position = targetPosition;
		}
		//target bounds may not have been captured yet
		if (targetPosition != null && targetSize != null) {
			// A block without layout params gets new FrameLayout params here, so the width and
			// height can still be set.
			ViewGroup.LayoutParams lp = blockView.getLayoutParams();
			if (lp == null) {
				lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
			}
			lp.width = size.x;
			lp.height = size.y;
			blockView.setLayoutParams(lp);

			// toBlockCoords shifts a copy, so a Point passed in by the caller stays in screen
			// coordinates.
			Point blockCoords = toBlockCoords(new Point(position));
			blockView.setX(blockCoords.x);
			blockView.setY(blockCoords.y);
			// Copies the target ImageView's scale type so that the block fits its image the same
			// way the target does.
			if (getTargetView() != null && getTargetView() instanceof ImageView) {
				blockView.setScaleType(((ImageView) getTargetView()).getScaleType());
			}
		}
		//else keep current settings
	}

	public abstract void initLayout();

	/**
	 * Hook called from initViews with the layer that does not slide, before setupToolbar runs on
	 * it.
	 */
	protected void onStableLayoutReady(FrameLayout stableLayout) {

	}

	public abstract void initScrollLayout(ScrollableLayout scrollLayout);

	public abstract View getTargetView();

	public void captureTargetBounds() {
		if (getTargetView() != null) {
			//capture target position
			targetPosition = screenLocation(getTargetView());
			targetSize = new Point(getTargetView().getWidth(), getTargetView().getHeight());
		}
	}

	/**
	 * Re-reads the target's bounds and snapshot, so the exit starts from where the target is now
	 * rather than where it was at enter time.
	 */
	public void updateBlockFromTarget() {
		if (getTargetView() != null) {
			captureTargetBounds();
			layoutBlock(targetSize, targetPosition, MosaicUtils.captureViewBitmap(getTargetView()));
		}
	}

	private void enterFromIntent() {
		Intent intent = getIntent();
		startEnterAnimation(intent);
	}

	/**
	 * Cancels any running animation and swaps the exit listener for the enter one; otherwise the
	 * exit listener would finish the activity when this animation ends. Target bounds are captured
	 * only if missing, and they must exist before readIntentExtras lays out the block.
	 */
	protected void startEnterAnimation(Intent intent) {
		if (animator.isRunning()) {
			animator.cancel();
		}
		animator.setFloatValues(0, 1);
		animator.removeListener(exitListener);
		animator.addListener(enterListener);

		if (targetPosition == null || targetSize == null) {
			//capture target position
			captureTargetBounds();
		}

		readIntentExtras(intent);

		animator.start();
	}

	/**
	 * Not cancelled first; finish calls this only when no animation is running.
	 */
	protected void startExitAnimation() {
		animator.setFloatValues(1, 0);
		animator.removeListener(enterListener);
		animator.addListener(exitListener);

		//refresh the destination position and bitmap from the target view
		updateBlockFromTarget();

		animator.start();
	}

	/**
	 * Subclasses return 1 for a vertical slide; any value other than 0 or 1 leaves the content
	 * layout in place.
	 */
	protected int getScrollDirection() {
		return 0;
	}

	/**
	 * With a 1080 px wide screen the horizontal offset is 1404: p = 0 puts the content at x =
	 * 1404, off screen, p = 0.5 at 702, and p = 1 at 0.
	 */
	protected void applyProgress(float p) {
		// 0 slides the content horizontally, 1 vertically
		if (getScrollDirection() == 0) {
			int width = (int) (ImageSizes.getScreenWidth() * 1.3);
			scrollLayout.setX(width * (1 - p));
		} else if (getScrollDirection() == 1) {
			int height = ImageSizes.getScreenHeight();
			scrollLayout.setY(height * (1 - p));
		}

		if (!scrollLayout.isShown()) {
			scrollLayout.setVisibility(View.VISIBLE);
		}

		if (position != null && targetPosition != null && size != null && targetSize != null) {
			Point blockPos = GeometryUtils.lerpPoint(position, targetPosition, p);
			Point blockSize = new Point((int) GeometryUtils.lerp(size.x, targetSize.x, p),
					(int) GeometryUtils.lerp(size.y, targetSize.y, p));
			layoutBlock(blockSize, blockPos, null);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without dispatching keeps touches from reaching any view mid-animation.
		return animating ? false : super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return animating ? false : super.onKeyDown(keyCode, event);
	}

	@CallSuper
	@Override
	protected void initViews() {
		// The layout must contain these three ids. The content stays invisible until the enter
		// animation starts.
		setContentView(R.layout.baseactivity_scer);
		scrollLayout = (ScrollableLayout) findViewById(R.id.scer_content);
		stableLayout = (FrameLayout) findViewById(R.id.scer_stable);
		blockView = (ImageView) findViewById(R.id.scer_block);

		initScrollLayout(scrollLayout);
		scrollLayout.setVisibility(View.INVISIBLE);

		onStableLayoutReady(stableLayout);

		setupToolbar(stableLayout);
	}

	public ScrollableLayout getScrollLayout() {
		return scrollLayout;
	}

	@CallSuper
	@Override
	protected void initListeners() {
		// The float values here are replaced by setFloatValues before each start.
		animator = ValueAnimator.ofFloat(1.0f);
		updateListener = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float t = (float) valueAnimator.getAnimatedValue();
				applyProgress(t);
			}
		};
		animator.addUpdateListener(updateListener);
		animator.setDuration(duration);
		enterListener = new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {

				animating = true;

				scrollLayout.setVisibility(View.VISIBLE);

				if (getTargetView() != null) {
					// Hides the real target so that only the moving block is seen over it.
					getTargetView().setVisibility(View.INVISIBLE);
				}

				blockView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationEnd(Animator animator) {

				animating = false;

				if (getTargetView() != null) {
					getTargetView().setVisibility(View.VISIBLE);
				}

				onEnterFinished();

				blockView.setVisibility(View.GONE);
				// The drawable was set through setImageBitmap, so it is a BitmapDrawable here.
				ImageScerActivity.this.onBitmapReleased(blockView.getDrawable() == null ? null :
						((BitmapDrawable) blockView.getDrawable()).getBitmap());
				blockView.setImageDrawable(null);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		};
		exitListener = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

				animating = true;
				if (getTargetView() != null) {
					getTargetView().setVisibility(View.INVISIBLE);
				}

				blockView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationEnd(Animator animator) {

				animating = false;

				ImageScerActivity.this.onBitmapReleased(blockView.getDrawable() == null ? null :
						((BitmapDrawable) blockView.getDrawable()).getBitmap());
				blockView.setImageDrawable(null);
				// Calls super.finish directly, since this class's finish would start the exit
				// animation again; the zero transition prevents a system animation.
				ImageScerActivity.super.finish();
				overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		};


		initLayout();

		pendingStart = true;


	}

	public boolean isAnimating() {
		return animating;
	}

	@Override
	public void finish() {
		// Animates out only when start bounds are known; a call during an animation does nothing.
		// Otherwise the activity finishes at once with slide animations.
		if (position != null && size != null) {
			overridePendingTransition(0, 0);
			if (!isAnimating()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startExitAnimation();
					}
				});
			}
		} else {
			super.finish();
			overridePendingTransition(R.anim.slide_halfin_left, R.anim.slide_halfout_left);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Reading the bounds here, once the window has focus, happens after the layout has been
		// measured.
		if (pendingStart) {
			pendingStart = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					enterFromIntent();
				}
			});
		}
	}

}
