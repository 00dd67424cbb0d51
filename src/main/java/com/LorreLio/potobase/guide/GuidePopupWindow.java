/*
 * Shows a guide tip as a popup with body text, an OK button and an arrow on its top or bottom edge
 * that points at an anchor rectangle. The constructor inflates the layout, makes the popup as wide
 * as the screen minus arrowOffset on each side, and looks up the arrow, text and button views.
 * Callers set the text and the arrow side before calling showAnchored, which returns early while
 * arrowPosition is still -1. showAnchored moves the visible arrow so it points at the rectangle's
 * center, then shows the popup below or above that rectangle.
 */
package com.LorreLio.potobase.guide;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.density.DensityUtils;

public class GuidePopupWindow extends PopupWindow {
    private Context context;
    private final View contentView;

    private int screenWidth;
    private int screenHeight;

    private ImageView topArrow;
    private ImageView bottomArrow;
    private TextView bodyText;

    private int popupWidth;

    /**
     * Gap between each screen side and the popup, converted from dp once when the class loads.
     */
    private static final int arrowOffset = DensityUtils.dpToPx(30.0F);
    private static final int arrowMargin = DensityUtils.dpToPx(30.0F);

    // 1: arrow on top, 2: arrow at the bottom, -1: not set
    private int arrowPosition = -1;

	private TextView okButton;


	public GuidePopupWindow(Context context) {
        this.context = context;
        contentView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.guide_popup_window, null);
        // Screen size in pixels, from the configuration's dp values; the width sets the popup
        // width and the height is the base for bottom-gravity placement.
        screenWidth = DensityUtils.dpToPx(context.getResources().getConfiguration().screenWidthDp);
        screenHeight = DensityUtils.dpToPx(context.getResources().getConfiguration().screenHeightDp);

        // For example, a 1080 px screen with a 90 px offset gives a 900 px popup, centered
        // horizontally.
        popupWidth = screenWidth - arrowOffset * 2;

        this.setContentView(contentView);
        this.setWidth(popupWidth);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A fully transparent background is set, so only the inflated layout draws anything.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        topArrow = (ImageView) contentView.findViewById(R.id.guide_pop_top);
        bottomArrow = (ImageView) contentView.findViewById(R.id.guide_pop_bottom);
        bodyText = (TextView) contentView.findViewById(R.id.guide_pop_body);
	    okButton = (TextView) contentView.findViewById(R.id.guide_pop_ok_button);
   }


    public void setBodyText(String txt) {
        bodyText.setText(txt);
    }

    /**
     * Values other than 1 and 2 are stored but change no arrow visibility, and showAnchored then
     * shows nothing for them.
     */
    public void setArrowPosition(int position) {
        arrowPosition = position;
        if(position == 1) {
            topArrow.setVisibility(View.VISIBLE);
            bottomArrow.setVisibility(View.GONE);
        } else if(position == 2) {
            topArrow.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Guards against the layout lacking the OK button id, in which case the listener is dropped.
	 */
	public void setOkClickListener(View.OnClickListener listener) {
    	if(okButton != null) {
		    okButton.setOnClickListener(listener);
	    }
    }


    /**
     * The rectangle's top and bottom are used directly as y offsets from the screen edges.
     */
    public void showAnchored(final View anchor, Rect rect) {
        if(rect == null ||  anchor == null || arrowPosition == -1) return;

        final int centerX = rect.left + rect.width() / 2;
        // A call while the popup is showing only dismisses it; a later call shows it again.
        if(isShowing()) {
            try {
                dismiss();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }else {
            // The arrow's left margin is measured from the popup's left edge, which sits at
            // arrowOffset. This puts the arrow's left edge at the anchor's center, clamped near
            // the screen sides. With 90 px each and a 1080 px screen, centerX ≤ 90 gives 0,
            // centerX ≥ 900 gives 810, and 540 gives 450.
            int leftDistance = centerX <= arrowOffset ? 0
                    : centerX >= (screenWidth - (arrowMargin + arrowOffset))
                    ? screenWidth - arrowMargin - arrowOffset * 2 : centerX - arrowOffset;
            if (arrowPosition == 1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topArrow.getLayoutParams();
                layoutParams.leftMargin = leftDistance;
                topArrow.setLayoutParams(layoutParams);

                try {
                    // Top gravity with y = rect.bottom places the popup's top edge just under the
                    // anchor.
                    showAtLocation(anchor, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, rect.bottom);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if (arrowPosition == 2) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomArrow.getLayoutParams();
                layoutParams.leftMargin = leftDistance;
                bottomArrow.setLayoutParams(layoutParams);


                try {
                    // Bottom gravity measures y from the screen bottom, so this puts the popup's
                    // bottom edge at the anchor's top: screenHeight 1920 and rect.top 1500 give y
                    // = 420.
                    showAtLocation(anchor, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, screenHeight - rect.top);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
   }

}
