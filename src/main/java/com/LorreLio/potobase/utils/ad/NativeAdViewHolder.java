/*
 * Inflates an ad layout once and keeps direct references to its title, body, icon, call-to-action
 * and media views, so code filling in an ad reaches each view without searching the layout again.
 */
package com.LorreLio.potobase.utils.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;

/**
 * The views of one native ad, inflated from the placement's ad layout: title, body, icon, call to
 * action and media.
 */
public class NativeAdViewHolder {
    public final View root;
    public final TextView title;
    public final TextView body;
    public final ImageView icon;
    public final TextView callToAction;
    public final MediaFitView media;

    public NativeAdViewHolder(Context context, int layoutRes, ViewGroup container) {
        // Passing container with false gives root the container's layout params without attaching
        // it, so the caller adds root itself, as NativeAdManager.showAd does after clearing the
        // container.
        root = LayoutInflater.from(context).inflate(layoutRes, container, false);
        // A view missing from the layout leaves its field null, and a view with the right id but
        // another type makes its cast throw.
        title = (TextView) root.findViewById(R.id.native_ad_title);
        body = (TextView) root.findViewById(R.id.native_ad_body);
        icon = (ImageView) root.findViewById(R.id.native_ad_icon);
        callToAction = (TextView) root.findViewById(R.id.native_ad_call_to_action);
        media = (MediaFitView) root.findViewById(R.id.native_ad_media);
    }
}
