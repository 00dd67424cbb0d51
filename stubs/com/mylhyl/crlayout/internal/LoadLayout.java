// Stand-in for Android-CommonRefreshLayout's load-more bar: either an inflated custom layout or a
// progress spinner with a label; LoadConfig styles the first TextView in it.
package com.mylhyl.crlayout.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadLayout extends FrameLayout implements LoadConfig {

    private final TextView label;
    private String loadText = "Loading...";

    public LoadLayout(Context context, int layoutResource) {
        super(context);
        if (layoutResource != 0) {
            LayoutInflater.from(context).inflate(layoutResource, this, true);
            label = findTextView(this);
        } else {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
            label = new TextView(context);
            label.setPadding(pad, 0, 0, 0);
            row.addView(label);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        showText();
    }

    @Override
    public void setLoadText(String text) {
        loadText = text;
        showText();
    }

    @Override
    public void setLoadTextColor(int color) {
        if (label != null) label.setTextColor(color);
    }

    /**
     * The text for a list that has loaded everything. Nothing in this stand-in marks a list as
     * complete (the app never does), so it is not shown.
     */
    @Override
    public void setLoadCompletedText(String text) {
    }

    private void showText() {
        if (label != null) label.setText(loadText);
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
