/*
 * Shows a full-screen ad from ad slot G in a container. The page closes when the user has premium
 * or when no ad is ready at setup, and on resume it fills the container again if it is still
 * empty.
 */
package com.LorreLio.cthulhu;

import android.widget.RelativeLayout;

import com.LorreLio.potobase.activity.AdActivity;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.alphatech.photable.R;

public class CthyllaActivity extends AdActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.ad);
    }

    private RelativeLayout adContainer;

    @Override
    protected void initData() {
        adContainer = (RelativeLayout) findViewByRes(R.id.c6);
    }

    @Override
    protected void initListeners() {
        if (BillingManager.getInstance().updatePremiumState()) {
            finish();
        }
        getTracker().logEvent("event_name_fullscreenad_page_showed");
        // Without a ready ad the page has nothing to show, so it closes.
        if (AdUtil.getAdSlotG().isAdAvailable()) {
            AdUtil.getAdSlotG().showAd(this, adContainer);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BillingManager.getInstance().updatePremiumState()) {
            finish();
        }
        // An empty container means no ad view has been added yet, so showing is retried each time
        // the page returns to the foreground.
        if(adContainer.getChildCount() == 0) {
            AdUtil.getAdSlotG().showAd(this, adContainer);
        }
    }
}
