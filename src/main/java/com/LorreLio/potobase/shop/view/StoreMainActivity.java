/*
 * Store screen whose rows come from LatestStoreMainListItemView. Picking a resource product starts
 * its download behind a progress screen, and picking a key product opens the premium detail page.
 * startDownload links two callbacks through the installed flag: the download listener sets it on
 * success and feeds progress, and the progress screen's completion callback reads it. That
 * callback then cancels the download, or requests storage permission and routes to the resource
 * through a deep link. A successful download with a tag and a path also sets this activity's
 * result.
 */
package com.LorreLio.potobase.shop.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AndroidException;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AnalyticsKeys;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.shop.item.ResourceStoreItem;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.permission.PermissionCallback;

public class StoreMainActivity extends BaseStoreMainActivity {
    private boolean installed;

    @Override
    protected void initListeners() {
        super.initListeners();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public View createItemView(Context context) {
        // The product listener forwards its title and subTitle as startDownload's poss and title,
        // so the row title is logged as "from" and the subtitle is shown on the progress screen.
        return new LatestStoreMainListItemView(context,
                new LatestStoreMainListItemView.ProductSelectListener() {
                    @Override
                    public void onProductSelected(ResourceStoreItem item, String title, String subTitle) {
                        startDownload(item, title, subTitle);
                    }

                    @Override
                    public void onProductSelected(String key, String title) {
                        PlusDetailActivity.start(self, key, title);
                    }
                }
        );
    }

    public void startDownload(final ResourceStoreItem item, String poss, String title) {
        // Reset for each download; only an error-free completion sets it, and the progress
        // screen's callback decides what to do from it.
        installed = false;
        reportDisplayType(item.getType());

        EventTracker.create2(self).logEvent(AnalyticsKeys.SCREEN_NAME, this.getClass().getSimpleName());

        // The item takes the currently active SKU before the download begins.
        item.setSku(BillingManager.getInstance().getActiveSku());

        AdDownLoadActivity.launch(12, self, ResourceUtils.getString2(R.string.downloading), getString(R.string.installed), title, new AdDownLoadActivity.ProgressCallback() {
            @Override
            public void onComplete(boolean isFinish) {
                // If the screen completes before a successful install, the download is cancelled;
                // if installed and finished, permission is requested and the resource is opened.
                if (!installed) {
                    item.cancelDownload();
                } else if(isFinish){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    }
                    permissionManager.request(new PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {
                        @Override
                        protected void onGranted() {
                            MediaUpdateService.startIfStale(self, true);

                            String enhanceUrl = DeepLinkRouter.getEnhanceUrl();
                            int typeCode = item.getTypeCode();
                            int rid = item.getResourceId();
                            // The route is the enhance URL followed by the type code and resource
                            // id, so type code 3 and id 105 give "<enhanceUrl>/3/105".
                            DeepLinkRouter.route(self, android.net.Uri.parse(enhanceUrl + "/" + typeCode + "/" + rid), null);
                        }

                        @Override
                        protected void onDenied() {
                            showToast(getString(R.string.no_permission));
                        }
                    });
                }
                item.release();
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("from", poss);
        bundle.putString("resourceId", String.valueOf(item.getResourceId()));
        // Logs the download start with its origin and resource id before the download begins.
        tracker.logEvent("event_name_download_resource", bundle);

        item.startDownload(new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(String tag, long current, long total) {
                float ratio = (float) current / total;
                // Sends whole percent to the progress screen, so 300 of 1200 bytes posts 25.
                AdDownLoadActivity.postProgress((int) ((float) current / total * 100.0F));
            }

            @Override
            public void onComplete(String tag, AndroidException error, String path) {
                if (error == null) {
                    installed = true;
                    // Posts 100 so the progress screen shows completion.
                    AdDownLoadActivity.postProgress(100);

                    // Sets the activity result with the tag and path only when both are non-blank.
                    if (!StringUtils.isBlank(tag) && !StringUtils.isBlank(path)) {
                        Intent data = new Intent();
                        data.putExtra("result_id", tag);
                        data.putExtra("result_path", path);
                        setResult(Activity.RESULT_OK, data);
                    }
                } else {
                    // The failure branch posts -1 to the progress screen and shows a failure
                    // toast.
                    AdDownLoadActivity.postProgress(-1);
                    AdDownLoadActivity.postProgress(-1);
                    showToast(getString(R.string.download_failed));
                }
                item.release();
            }
        });
    }

    private void reportDisplayType(String type) {
        // Maps sticker, filter and label to their display event names; any other type logs
        // nothing.
        String displayType = null;
        if ("sticker".equals(type)) {
            displayType = "Dis_Sticker_Dow";
        } else if ("filter".equals(type)) {
            displayType = "Dis_Fitler_Dow";
        } else if ("label".equals(type)) {
            displayType = "Dis_Font_Dow";
        }
        if (displayType != null)
            getTracker().logEvent(displayType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
