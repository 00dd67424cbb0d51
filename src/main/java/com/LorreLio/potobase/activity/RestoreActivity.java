/*
 * Restores purchases. On entry it refreshes the billing inventory if the service is connected, or
 * binds otherwise, and a BillingConnectedEvent then triggers the refresh. The result arrives as a
 * ConfigUpdatedEvent. A positive premium check shows success and closes after 2 seconds. Inventory
 * without that state shows a dialog offering the plus screen. Missing inventory shows failure and
 * closes. A BillingUnavailableEvent also shows failure and closes after 2 seconds without a
 * transition animation.
 */
package com.LorreLio.potobase.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.billing.BillingConnectedEvent;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.billing.BillingUnavailableEvent;
import com.LorreLio.potobase.utils.billing.ConfigUpdatedEvent;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.in_app_billing.util.IabHelper;
import com.squareup.otto.Subscribe;

public class RestoreActivity extends BaseActivity {

    private TextView restoreText;
    private View progressView;
    private ImageView iconView;
    private View updateDialog;
    private View cancelButton;
    private View confirmButton;

    @Override protected void initViews() {
        setContentView(R.layout.activity_restore);
    }

    /**
     * Success state: the success text, the completed icon made visible, and progress hidden.
     */
    private void onTemplateShown() {
        restoreText.setText(ResourceUtils.getString2(R.string.restore_succeed));
        iconView.setImageResource(R.drawable.icon_ad_complete);
        iconView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Failure state: the failure text with both the icon and the progress hidden, leaving only the
     * text.
     */
    private void onTemplateHidden() {
        restoreText.setText(ResourceUtils.getString2(R.string.restore_fail));
        iconView.setImageResource(R.drawable.ic_restore_failed);
        iconView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    @Override protected void initData() {
        restoreText = (TextView) findViewByRes(R.id.restore_text);
        progressView = findViewByRes(R.id.restore_progress);
        iconView = (ImageView) findViewByRes(R.id.restore_icon);
        updateDialog = findViewByRes(R.id.updatedialog);
        cancelButton = findViewByRes(R.id.dialog_cancel);
        confirmButton = findViewByRes(R.id.dialog_confirm);
    }

    /**
     * Runs once billing connects after bindToActivity. A refresh already in progress throws, and
     * the exception is only printed.
     */
    @Subscribe public void forHonor(BillingConnectedEvent event) {
        try {
            BillingManager.getInstance().refreshInventory();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    @Subscribe public void failed(BillingUnavailableEvent event) {
        onTemplateHidden();
        postDelayedOnUi(new Runnable() {
            @Override public void run() {
                RestoreActivity.this.finish();
                // Zero animations close the screen without a transition.
                RestoreActivity.this.overridePendingTransition(0,0);
            }
        }, 2000);
    }

    /**
     * Reacts to the refreshed inventory: updatePremiumState decides between the success path and
     * the dialog.
     */
    @Subscribe public void che(ConfigUpdatedEvent event) {
        if (BillingManager.getInstance().hasInventory()) {
            if (BillingManager.getInstance().updatePremiumState()) {
                onTemplateShown();
                postDelayedOnUi(new Runnable() {
                    @Override public void run() {
                        RestoreActivity.this.finish();
                    }
                }, 2000);
            } else {
                // The activity stays open here until the user picks cancel or confirm.
                updateDialog.setVisibility(View.VISIBLE);
            }
        } else {
            onTemplateHidden();
            postDelayedOnUi(new Runnable() {
                @Override public void run() {
                    RestoreActivity.this.finish();
                }
            }, 2000);
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void initListeners() {
        // If the refresh cannot start because one is already running, the failure view is shown
        // but the activity stays open.
        if (BillingManager.getInstance().isServiceConnected()) {
            try {
                BillingManager.getInstance().refreshInventory();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                onTemplateHidden();
            }
        } else {
            BillingManager.getInstance().bindToActivity(this);
        }
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override public void onSafeClick(View v) {
                RestoreActivity.this.finish();
            }
        });
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override public void onSafeClick(View v) {
                // Passes Setting and Restore as the launch source that PlusDetailActivity logs on
                // purchase taps, then closes this screen.
                PlusDetailActivity.start(self, "Setting", "Restore");
                RestoreActivity.this.finish();
            }
        });
    }
}
