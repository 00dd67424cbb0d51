/*
 * Drives a sticker editing toolbar: a row of tool cells sized from the screen width, a seek bar
 * and a colour entry that can be dimmed and disabled. Each tool tap clears the previous highlight,
 * colours the chosen tool blue, records it in selectedTool and forwards the choice to a
 * host-supplied StickerEditListener. The eraser delete button widens the eraser cell with a short
 * animation that slides its two icons apart, and picking size, reshape, flip or delete collapses
 * it again. The animating flag links the two animations. The colour and black-mode setters may run
 * before the view exists; they store their values, and setupViews applies them once the layout is
 * inflated.
 */
package com.LorreLio.potobase.editor.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.newcollage.view.widget.ColorCircleViewPlus;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.PopSeekbar;
import com.LorreLio.potobase.widget.SlamStickerView;

public    class StickerEditFragment2 extends BaseFragment{
  
	/**
	 * Callbacks the host implements; the add tool here calls onStateChanged with true and -1.
	 */
	public interface StickerEditListener {

		void onStateChanged(boolean s, int config);

		void onDeleteSelected();

		void onEraserDeleteSelected();

		void onEraserAddSelected();

		void onReshapeSelected();

		void onSizeSelected();

		void onReset();

	}

	/**
	 * Null unless the attaching context implements StickerEditListener; every call site checks for
	 * null, so taps still update highlights without a host.
	 */
	private StickerEditListener listener;
	
	private ImageView colorIcon;
	private ColorCircleViewPlus colorCircle;
	private TextView colorText;
	private ImageView sizeIcon;
	private ImageView reshapeIcon;
	private ImageView eraserDeleteIcon;
	private ImageView eraserAddIcon;
	private ImageView flipIcon;
	private ImageView addIcon;
	private ImageView deleteIcon;
	
	private LinearLayout sizeLayout;
	private LinearLayout reshapeLayout ;
	private LinearLayout eraserLayout ;
	private LinearLayout deleteLayout ;
	private LinearLayout colourLayout ;
	private LinearLayout opacityLayout ;
	private LinearLayout flipLayout;
	private LinearLayout addLayout;
	private LinearLayout toolsBar;
	private PopSeekbar  seekBar ;
	private FrameLayout canvasContainer;
	
	/**
	 * Tool cell currently highlighted; it must be a LinearLayout whose child 0 is an ImageView and
	 * child 1 a TextView, because the highlight code casts it that way. Eraser choices set it to
	 * null.
	 */
	private View selectedTool;
	/**
	 * Whether the colour entry is enabled; kept so setupViews can apply a value set before the
	 * view existed.
	 */
	private boolean blackEnabled;
	private int colorValue;		// save color value in case color view has not be created yet
	/**
	 * Value of the "key_from" argument; "from_pinboard" makes setupViews change the tools bar
	 * height.
	 */
	private String source;
	/**
	 * Width in pixels of each tool cell, the screen width divided by 4.5.
	 */
	private int iconWidth;

	private final int animDuration = 150;			// the eraser tools' sliding anim
	private TextView eraserText;
	private View eraserSeparator;
	private String mode = "new";
	
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof StickerEditListener) {
			this.listener = (StickerEditListener) context;
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle bundle) {

		// Arguments are optional, and without them source stays null. The icon width below is the
		// screen width converted from dp to pixels and divided by 4.5, so if dpToPx(360) gave
		// 1080, each tool cell would be 240 px wide.
		if (getArguments() != null) {
			String from = getArguments().getString("key_from");
			source = from;
		}

		//calculate icon width
		iconWidth = (int) (DensityUtils.dpToPx(getResources().getConfiguration().screenWidthDp)/4.5f);

		View view = inflater.inflate(R.layout.fragment_sticker_edit_photable, container, false);
		toolsBar = (LinearLayout) view.findViewById(R.id.sticker_edit_tools_bar);
		sizeLayout = (LinearLayout) view.findViewById(R.id.sticker_edit_size);
		reshapeLayout = (LinearLayout) view.findViewById(R.id.sticker_edit_reshape);
		eraserLayout = (LinearLayout) view.findViewById(R.id.sticker_edit_eraser);
		deleteLayout = (LinearLayout) view.findViewById(R.id.sticker_edit_delete);
		colourLayout = (LinearLayout) view.findViewById(R.id.sticker_edit_colour);
		colorIcon = (ImageView) view.findViewById(R.id.sticker_edit_color_icon);
		colorCircle = (ColorCircleViewPlus) view.findViewById(R.id.sticker_edit_color_icon_background);
		colorText = (TextView) view.findViewById(R.id.sticker_edit_color_text);
		opacityLayout = (LinearLayout) view.findViewById(R.id.sticker_edit_opacity);
		eraserText = (TextView) findViewIn(view, R.id.tv_eraser);
		eraserSeparator = findViewIn(view, R.id.sticker_edit_eraser_separate);
		eraserDeleteIcon = (ImageView) findViewIn(view, R.id.sticker_edit_eraser_delete);
		sizeIcon = (ImageView) findViewIn(view, R.id.sticker_edit_img_size);

		reshapeIcon = (ImageView) findViewIn(view, R.id.sticker_edit_img_reshape);
		flipIcon = (ImageView) findViewIn(view, R.id.sticker_edit_img_flip);
		addIcon = (ImageView) findViewIn(view, R.id.sticker_edit_img_add);
		deleteIcon = (ImageView) findViewIn(view, R.id.sticker_edit_img_del);
		eraserAddIcon = (ImageView) findViewIn(view, R.id.sticker_edit_eraser_add);
		flipLayout = (LinearLayout) view.findViewById(R.id.sticker_edit_flip);
		addLayout = (LinearLayout) view.findViewById(R.id.sticker_edit_add);
		seekBar = (PopSeekbar) view.findViewById(R.id.sticker_edit_seek_bar);
		canvasContainer = (FrameLayout) view.findViewById(R.id.fragment_container);


		// All views are bound before setupViews, which dereferences them.
		setupViews();
		
		return view;
	}

	private void setupViews() {

		// The seek bar starts at 100 and its listener does nothing, so moves are not reported.
		// setSeekProgress is the only other place that sets it.
		seekBar.setProgress(100);
		// The colour and opacity layouts are registered too, but this class's onClick has no case
		// for them.
		setOnClickListeners(sizeLayout, reshapeLayout, deleteLayout, colourLayout, opacityLayout, eraserDeleteIcon, eraserAddIcon ,flipLayout,addLayout);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		Log.e("msc","needBlack = "+blackEnabled);
		// Reapplies the stored black-mode flag: when enabled the colour entry is fully opaque,
		// otherwise it is dimmed to 0.2 alpha and its icon, circle and text are disabled.
		if (blackEnabled){
			colourLayout.setAlpha(1.0f);
			colourLayout.setEnabled(blackEnabled);
			colorIcon.setEnabled(blackEnabled);
			colorCircle.setEnabled(blackEnabled);
			colorText.setEnabled(blackEnabled);
		}else {
			colourLayout.setAlpha(0.2f);
			colourLayout.setEnabled(blackEnabled);
			colorIcon.setEnabled(blackEnabled);
			colorCircle.setEnabled(blackEnabled);
			colorText.setEnabled(blackEnabled);
		}

		// Uses the colour saved by setColor, which is 0 if setColor was never called.
		colorCircle.setGradientColors(colorValue, colorValue);
		// Clears any earlier highlight and makes size the highlighted tool, but selectedTool
		// itself is left unchanged.
		if (selectedTool!=null){
			((ImageView) ((LinearLayout) selectedTool).getChildAt(0)).setColorFilter(null);
			((TextView) ((LinearLayout) selectedTool).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
		}
		((ImageView)sizeLayout.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
		((TextView)sizeLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));

		// Pinboard hosts get a tools bar height from the pinboard_content dimension.
		if ("from_pinboard".equals(source)) {
			ViewGroup.LayoutParams params = toolsBar.getLayoutParams();
			params.height = ResourceUtils.getDimensionPixelSize(R.dimen.pinboard_content);
			toolsBar.setLayoutParams(params);
		}
//init icon size
		ViewGroup.LayoutParams sizeParams = sizeLayout.getLayoutParams();
		// Six tool cells get the computed width; the colour and opacity cells keep their layout
		// widths.
		sizeParams.width = iconWidth;
		sizeLayout.setLayoutParams(sizeParams);

		ViewGroup.LayoutParams reshapeParams = reshapeLayout.getLayoutParams();
		reshapeParams.width = iconWidth;
		reshapeLayout.setLayoutParams(reshapeParams);

		ViewGroup.LayoutParams eraserParams = eraserLayout.getLayoutParams();
		eraserParams.width = iconWidth;
		eraserLayout.setLayoutParams(eraserParams);

		ViewGroup.LayoutParams flipParams = flipLayout.getLayoutParams();
		flipParams.width = iconWidth;
		flipLayout.setLayoutParams(flipParams);

		ViewGroup.LayoutParams addParams = addLayout.getLayoutParams();
		addParams.width = iconWidth;
		addLayout.setLayoutParams(addParams);

		ViewGroup.LayoutParams deleteParams = deleteLayout.getLayoutParams();
		deleteParams.width = iconWidth;
		deleteLayout.setLayoutParams(deleteParams);
	}
	
	//sliding anim and config
	ValueAnimator showAnimator;
	/**
	 * Each direction holds its animator so it can cancel the other before starting.
	 */
	ValueAnimator hideAnimator;
	/**
	 * True from the start of an expand until the collapse finishes. showEraser runs only when it
	 * is false and hideEraser only when it is true, so repeated taps neither restart an expand nor
	 * collapse twice.
	 */
	boolean animating;
	/**
	 * Expands the eraser cell over animDuration: at fraction v the cell grows by 30 dp times v,
	 * and the add and delete icons slide that far right and left. With a 60 px offset, v = 0.5
	 * gives width iconWidth + 30 and shifts of +30 and -30 px.
	 */
	private void showEraser() {

		if (animating)
			return;

		if (hideAnimator!=null&&hideAnimator.isRunning()){
			hideAnimator.cancel();
		}
		// Set before starting, so a second tap during the animation returns early.
		animating=true;
		final float offset = DensityUtils.dpToPx(30);
		final ViewGroup.LayoutParams params = eraserLayout.getLayoutParams();
		showAnimator = ValueAnimator.ofFloat(0f,1f);
		showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) valueAnimator.getAnimatedValue();
				params.width = (int) (iconWidth+offset*value);
				eraserLayout.setLayoutParams(params);
				eraserAddIcon.setTranslationX(offset*value);
				eraserDeleteIcon.setTranslationX(-offset*value);
			}
		});
		showAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The add icon and separator become visible as the slide begins.
				eraserAddIcon.setVisibility(View.VISIBLE);
				eraserSeparator.setVisibility(View.VISIBLE);
			}
		});
		showAnimator.setDuration(animDuration);
		showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		showAnimator.start();
	}

	/**
	 * Collapses from wherever the add icon currently sits, using its translation as the starting
	 * offset. An expand cancelled at 24 px animates from 24 down to 0 instead of jumping to the
	 * full width.
	 */
	private void hideEraser() {

		if (!animating)
			return;

		// The expand is stopped first so its updates cannot change the translation read next.
		if (showAnimator!=null&&showAnimator.isRunning()){
			showAnimator.cancel();
		}

		final float offset = eraserAddIcon.getTranslationX();
		final ViewGroup.LayoutParams params = eraserLayout.getLayoutParams();
		hideAnimator = ValueAnimator.ofFloat(1f,0f);
		hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) valueAnimator.getAnimatedValue();
				params.width = (int) (iconWidth+offset*value);
				eraserLayout.setLayoutParams(params);
				eraserAddIcon.setTranslationX(offset*value);
				eraserDeleteIcon.setTranslationX(-offset*value);
			}
		});
		hideAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Hiding and clearing animating happen only at the end, so showEraser stays
				// blocked during the collapse. ValueAnimator also calls onAnimationEnd on cancel,
				// so a cancelled collapse still resets these.
				eraserAddIcon.setVisibility(View.INVISIBLE);
				eraserSeparator.setVisibility(View.INVISIBLE);
				animating =false;

			}
		});
		hideAnimator.setDuration(animDuration);
		hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		hideAnimator.start();
	}

	/**
	 * Removes the blue from the selected tool, the size tool (highlighted by default), both eraser
	 * icons and the eraser label. selectedTool is not changed, so callers set it themselves. The
	 * eraser views are used without null checks, so this must run after onCreateView.
	 */
	private void resetToolHighlights() {
		if (selectedTool != null) {
			((ImageView) ((LinearLayout) selectedTool).getChildAt(0)).setColorFilter(null);
			((TextView) ((LinearLayout) selectedTool).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
		}
		if (sizeLayout != null) {
			((ImageView) sizeLayout.getChildAt(0)).setColorFilter(null);
			((TextView) sizeLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
		}

		eraserAddIcon.setColorFilter(null);
		eraserDeleteIcon.setColorFilter(null);
		eraserText.setTextColor(getResources().getColor(R.color.black));

	}

	@Override
	public void onClick(View v) {
		// The base handler runs first for every tap, including taps with no case below.
		super.onClick(v);
		switch(v.getId()) {

			// Add only notifies the host; highlights and the eraser state are left as they are.
			case R.id.sticker_edit_add:
				if(listener != null) {
					listener.onStateChanged(true, -1);
				}
				break;
			case R.id.sticker_edit_delete:
				// Delete clears highlights and collapses the eraser but keeps the old selectedTool
				// reference.
				resetToolHighlights();
				hideEraser();
				if(listener != null) {
					listener.onDeleteSelected();
				}
				break;
			case R.id.sticker_edit_eraser_add:
				resetToolHighlights();
				eraserAddIcon.setColorFilter(getResources().getColor(R.color.color_0089ff));
				eraserText.setTextColor(getResources().getColor(R.color.color_0089ff));
				// The eraser icons are ImageViews, not LinearLayouts, so selectedTool is cleared
				// to keep the highlight casts valid. This button does not expand the eraser cell.
				selectedTool = null;
				if(listener != null) {
					listener.onEraserAddSelected();
				}
				break;
			case R.id.sticker_edit_eraser_delete:
				resetToolHighlights();
				eraserDeleteIcon.setColorFilter(getResources().getColor(R.color.color_0089ff));
				eraserText.setTextColor(getResources().getColor(R.color.color_0089ff));
				selectedTool = null;
				// Only eraser delete expands the cell; showEraser also checks the flag itself.
				if (animating==false) {
					showEraser();
				}
				if(listener != null) {
					listener.onEraserDeleteSelected();
				}
				break;
			case R.id.sticker_edit_flip:
				resetToolHighlights();
				hideEraser();
				((ImageView) flipLayout.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
				((TextView) flipLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
				selectedTool = flipLayout;
				// Flip also switches the bottom area to the tools bar and reports onReset to the
				// host.
				showToolsBar();
				if(listener != null) {
					listener.onReset();
				}
				break;
			case R.id.sticker_edit_reshape:
				resetToolHighlights();
				hideEraser();
				((ImageView) reshapeLayout.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
				((TextView) reshapeLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
				selectedTool = reshapeLayout;
				if(listener != null) {
					listener.onReshapeSelected();
				}
				break;
			case R.id.sticker_edit_size:
				resetToolHighlights();
				hideEraser();
				((ImageView) sizeLayout.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
				((TextView) sizeLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
				selectedTool = sizeLayout;
				if(listener != null) {
					listener.onSizeSelected();
				}
				break;
		}
	}

	/**
	 * INVISIBLE hides the seek bar and canvas container but keeps their layout space.
	 */
	private void showToolsBar(){
		toolsBar.setVisibility(View.VISIBLE);
		seekBar.setVisibility(View.INVISIBLE);
		canvasContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * True only when the canvas container is VISIBLE; showToolsBar and refreshMode set it
	 * INVISIBLE.
	 */
	public boolean isPanelVisible(){
		return canvasContainer.getVisibility() ==View.VISIBLE;
	}

	/**
	 * Stores the flag for setupViews and, once the views exist, applies the same opacity and
	 * enabled state right away.
	 */
	public void setNeedBlack(boolean needBlack) {
		this.blackEnabled = needBlack;
		if (colourLayout != null){
			Log.e("msc","needBlack =====>> "+ needBlack);
			if (needBlack){
				colourLayout.setAlpha(1.0f);
				colourLayout.setEnabled(needBlack);
				colorIcon.setEnabled(needBlack);
				colorCircle.setEnabled(needBlack);
				colorText.setEnabled(needBlack);
			}else {
				colourLayout.setAlpha(0.2f);
				colourLayout.setEnabled(needBlack);
				colorIcon.setEnabled(needBlack);
				colorCircle.setEnabled(needBlack);
				colorText.setEnabled(needBlack);
			}

		}
	}

	/**
	 * Does nothing until the fragment is added. It then shows the tools bar as showToolsBar does,
	 * and when the static SlamStickerView.mode is SIZE it moves the highlight to the size tool
	 * without updating selectedTool.
	 */
	public void refreshMode(){

		if (isAdded()){
			seekBar.setVisibility(View.INVISIBLE);
			toolsBar.setVisibility(View.VISIBLE);
			canvasContainer.setVisibility(View.INVISIBLE);
			if (SlamStickerView.mode == SlamStickerView.Mode.SIZE) {

				if (selectedTool!=null){
					((ImageView) ((LinearLayout) selectedTool).getChildAt(0)).setColorFilter(null);
					((TextView) ((LinearLayout) selectedTool).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
				}
				if (sizeLayout!=null){
					((ImageView)sizeLayout.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
					((TextView)sizeLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
				}

			}

		}

	}

	/**
	 * View.isShown is false when the seek bar or any of its ancestors is not VISIBLE.
	 */
	public boolean isSeekBarShown() {
		return seekBar.isShown();
	}

	/**
	 * The colour is saved so setupViews can apply it when the circle is created later.
	 */
	public void setColor(int color) {
		this.colorValue = color;
		if (colorCircle != null) {
			colorCircle.setGradientColors(color, color);
		}
	}

	/**
	 * Takes a 0..1 fraction, scales it to the 0..100 bar and truncates it, so 0.456 gives 45.
	 * Before the view exists the value is dropped, and a null argument fails on unboxing.
	 */
	public void setSeekProgress(Float integer) {
		if (seekBar != null) {
			seekBar.setProgress((int) (integer * 100));
		}
	}
}
