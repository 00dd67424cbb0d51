/*
 * Centred confirmation dialog for deleting drafts: the left button dismisses it and the right
 * button calls DraftActivity.confirmDelete. The right button does not dismiss the dialog itself.
 * create is the factory: it builds the dialog from the delete layout at the default width of 280
 * dp, adds the blur flag, and turns off cancelling by back press or outside touch. The context
 * must be a DraftActivity, because the constructor casts it.
 */
package com.LorreLio.potobase.activity.draft;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.LorreLio.potobase.R;

public class DraftDeleteDialog extends Dialog {

	/**
	 * Width in dp, converted to pixels with the display density in the main constructor.
	 */
	private static int defaultWidth = 280;
	private static int defaultHeight = 144;
	private final TextView leftButton, rightButton;
	private final DraftActivity activity;

	public DraftDeleteDialog(Context context, int resId, int themeResId) {

		this(context, resId, defaultWidth, defaultHeight, themeResId);
		// The blur flag is added only on this path, after the full constructor has already set the
		// window attributes.
		getWindow().setFlags(
				  	WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				  	WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	public DraftDeleteDialog(Context context, int resId, int width,
							 int height, int themeResId) {

		super(context, themeResId);

		this.activity = (DraftActivity) context;

		// The content view must be set before findViewById, or the two buttons would not be found.
		setContentView(resId);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Converts dp to pixels, e.g. 280 dp at density 2.0 gives 560 px; the height follows the
		// content whatever value was passed.
		lp.width = (int) (width * getDisplayDensity(context));
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialogWindowAnim);


		//初始化话view
		leftButton = (TextView) findViewById(R.id.rate_left_button);
		rightButton = (TextView) findViewById(R.id.rate_right_button);

		setupListeners();
	}

	private void setupListeners() {

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.confirmDelete();
			}
		});
	}

	private float getDisplayDensity(Context context) {

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return metrics.density;
	}

	public static DraftDeleteDialog create(Context context) {

		DraftDeleteDialog dialog = new DraftDeleteDialog(context,
					R.layout.dialog_draft_delete, R.style.MyDialogStyle);

		// Both flags together mean only the two buttons can close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}
	@Override
	public void show() {
		super.show();
	}
}
