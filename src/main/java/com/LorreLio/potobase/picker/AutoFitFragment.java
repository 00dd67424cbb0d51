/*
 * Shows a native ad in a fragment and keeps it under a height limit given at creation. newInstance
 * stores the limit in the arguments, and onCreateView reads it back and watches the ad container's
 * layout. loadAd asks the controller set through setAdController to pick an ad, shows it in the
 * container and keeps the picked holder. Each time the container settles at a new nonzero height
 * above the limit, hideOverflowText hides one more of the holder's text views.
 */
package com.LorreLio.potobase.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.MediaFitView;
import com.LorreLio.potobase.utils.ad.NativeAdManager;

public class AutoFitFragment extends BaseFragment {
    String tag = "autoFitFragment";
    private ViewGroup adContainer;

    private NativeAdManager adController;
    private AdUtil.AdInstance adHolder;

    /**
     * maxHeight of 0 or less turns trimming off; layoutHeight is the last nonzero container height
     * seen by the layout listener.
     */
    private int maxHeight, layoutHeight;

    public static AutoFitFragment newInstance(int maxHeight) {
        Bundle args = new Bundle();
        args.putInt("max_height", maxHeight);
        AutoFitFragment fragment = new AutoFitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_autofit, container, false);
        adContainer = (ViewGroup) view.findViewById(R.id.adLayout);
        adContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reacting only to a changed nonzero height stops repeated layout passes at the
                // same height from hiding a second text.
                if (v.getHeight() > 0 && v.getHeight() != layoutHeight) {
                    layoutHeight = v.getHeight();
                    hideOverflowText();

                }
            }
        });
        Bundle args = getArguments();
        // A missing key reads as 0, which disables trimming.
        maxHeight = args.getInt("max_height");

        return view;
    }

    public void setAdController(NativeAdManager controller) {
        this.adController = controller;
    }

    /**
     * Unlike loadAd and releaseAd, which return quietly without a controller, this throws.
     */
    public NativeAdManager getAdController() {
        if (adController == null) {
            throw new NullPointerException();
        }
        return this.adController;
    }

    public void loadAd() {
        if (!isAdded()) return;
        if (this.adController == null) return;

        // The holder is kept because hideOverflowText later reads its title and action views.
        adHolder = adController.pickNode(getActivity());
        adController.showAd(getActivity(), adHolder, adContainer);
    }


    public void releaseAd() {
        if (!isAdded()) return;
        if (this.adController == null) return;

        adController.showOutmarkAd(getActivity(), adContainer);
    }

    public void resumeMediaFit() {
        if (!isAdded()) return;

        MediaFitView mediaFitView = findMediaFitView(adContainer);
        if (mediaFitView != null) {
            mediaFitView.checkFacebookMedia();
        }
    }

    /**
     * Depth-first search in child order that returns the first MediaFitView found, or null when
     * there is none.
     */
    private MediaFitView findMediaFitView(ViewGroup container) {
        if (container == null || container.getChildCount() == 0) {
            return null;
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof MediaFitView) {
                return (MediaFitView) child;
            }

            if (child instanceof ViewGroup) {
                MediaFitView mediaFitView = findMediaFitView((ViewGroup) child);
                if (mediaFitView != null) {
                    return mediaFitView;
                }
            }
        }
        return null;
    }

    // When the ad is taller than allowed, hide the title text, or else the action text.
    private void hideOverflowText() {
        if (layoutHeight <= 0 || maxHeight <= 0) {
            return;
        }

        if (layoutHeight > maxHeight) {
            // Before loadAd has picked a holder, nothing is hidden.
            if (this.adHolder == null || this.adHolder.listener == null) return;

            TextView tvTitle = this.adHolder.listener.title;
            // With a limit of 200 and a height of 260, the first pass hides the title. Hiding
            // changes the layout, and if the new height is still over 200, the next pass finds the
            // title gone and hides the action text instead.
            if (tvTitle != null && tvTitle.getVisibility() == View.VISIBLE) {
                tvTitle.setVisibility(View.GONE);
            } else {
                TextView tvAction = this.adHolder.listener.callToAction;

                if (tvAction != null && tvAction.getVisibility() == View.VISIBLE) {
                    tvAction.setVisibility(View.GONE);
                }

            }

        }
    }

}
