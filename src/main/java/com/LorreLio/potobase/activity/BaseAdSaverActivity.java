/*
 * Base screen for waiting on a save and then showing its result. The static saverHandler answers
 * "saver" deep links by raising the stored save count and opening AdSaverActivity. initListeners
 * either takes a finished file from the intent or, while SaverService reports a save in progress,
 * registers a receiver for the four exporter actions. That receiver feeds progress, the saved file
 * or an error into the subclass's abstract hooks. saveWithPermission requests write-storage
 * permission and, once granted, starts SaverService for the intent's "saver_action" and logs where
 * the photos came from. Back-key handling and finish are gated by backKeyEnabled, and finish acts
 * at most once.
 */
package com.LorreLio.potobase.activity;

import android.Manifest;
import android.app.Activity;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.KeyEvent;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.MainBaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.postcard2.viewmodel.PosterExporter;
import com.LorreLio.potobase.service.CollageExporter;
import com.LorreLio.potobase.service.PinImageExporter;
import com.LorreLio.potobase.service.ProgressReporter;
import com.LorreLio.potobase.service.SaverReceiver;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.service.StickerOverlayExporter;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.permission.PermissionHelper;
import com.LorreLio.potobase.utils.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdSaverActivity extends BaseActivity {
    /**
     * Every handled uri raises the save count before the share screen is launched.
     */
    public static final DeepLinkRouter.UriTarget saverHandler = new DeepLinkRouter.UriTarget() {
        @Override
        public void handle(final Activity activity, final Uri uri, final Bundle bundle) {
            incrementSaveCount();
            launchSaver(activity, uri, bundle);
        }

        @Override
        public String getHost() {
            return "saver";
        }

        private void launchSaver(final Activity activity, final Uri uri, final Bundle bundle) {
            List<String> path = uri.getPathSegments();
            // A path with a "camera" segment, such as /camera/x, sets postOnSns to true; any other
            // path passes false.
            boolean postOnSns = path.contains("camera");

            AdSaverActivity.launchShare(activity, bundle, postOnSns);
        }

        private void incrementSaveCount() {
            // Read-modify-write of the stored counter, so a count of 0 becomes 1.
            PrefsUtils.setSaveCount(PrefsUtils.getSaveCount() + 1);
        }
    };
    /**
     * The result file, taken from the "extra_file" intent extra or set by the receiver's onSaved;
     * it stays null until one of those happens and is exposed through getExtraFile.
     */
    private File extraFile;
    /**
     * Cleared by the first finish call, so later calls do nothing.
     */
    private boolean finishPending = true;
    private boolean backKeyEnabled = true;
    /**
     * True only between onStart and onStop.
     */
    private boolean started;
    private SaverReceiver saverReceiver;

    @Override
    @CallSuper
    protected void initListeners() {
        // The extra is read before the branch below, so a file handed over in the intent skips
        // waiting on the service.
        if (getIntent() != null && getIntent().getSerializableExtra("extra_file") != null) {
            extraFile = (File) getIntent().getSerializableExtra("extra_file");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(CollageExporter.saveCollageDir);
        filter.addAction(PosterExporter.savePosterAuthority);
        filter.addAction(PinImageExporter.savePinPath);
        filter.addAction(StickerOverlayExporter.SAVE_TEXT_OVERLAY_ACTION);

        // onSaved records the file, reports it and passes progress 1 to mark completion, while
        // onFailed and onProgress hand their work to the UI thread through postOnUi.
        saverReceiver = new SaverReceiver() {
            @Override
            public void onSaved(final String path) {
                extraFile = new File(path);
                ProgressReporter.report(self, extraFile);
                updateProgress(1);
            }

            @Override
            public void onFailed(final String error) {
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        onSaveError();
                    }
                });
            }

            @Override
            public void onProgress(final float progress) {
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(progress);
                    }
                });
            }
        };

        // Wait for the running save unless a finished file was handed over
        if (extraFile == null && SaverService.isSaving()) {
            // The receiver is registered only in this branch; otherwise the subclass is told at
            // once that the result is ready.
            registerReceiver(saverReceiver, filter);
        } else {
            onSaveReady();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (saverReceiver != null) {
            // saverReceiver is set even when registration was skipped, so unregistering can throw;
            // the catch keeps onDestroy from failing, and the field is cleared only when
            // unregistering succeeds.
            try {
                unregisterReceiver(saverReceiver);
                saverReceiver = null;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the service's progress values, and 1 from onSaved when the file exists.
     */
    protected abstract void updateProgress(float progress);

    /**
     * Called both when the service broadcasts a failure and when storage permission is denied.
     */
    protected abstract void onSaveError();

    /**
     * onPermissionGranted runs before the service is started, because saveWithPermission calls
     * callback.onGranted ahead of startSaver.
     */
    protected void checkPermissionAndSave() {
        saveWithPermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                onPermissionGranted();
            }

            @Override
            public void onDenied() {
                onSaveError();
            }
        }, self);
    }

    /**
     * Requests the storage permission, then starts the save that matches the intent's saver action.
     */
    public static void saveWithPermission(final PermissionCallback callback, final MainBaseActivity activity) {
        // With no activity nothing is requested, so neither callback ever runs.
        if (activity == null) {
            return;
        }

        activity.getPermissionManager().request(new com.LorreLio.potobase.utils.permission.PermissionCallback(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            @Override
            protected void onGranted() {
                if (null != callback) {
                    callback.onGranted();
                }
                // Comparing from the constant side means a missing "saver_action" extra matches no
                // branch and no save starts.
                if (CollageExporter.saveCollageDir.equals(activity.getIntent().getStringExtra("saver_action"))) {
                    SaverService.startSaver(activity, activity.getIntent().getExtras(), CollageExporter.saveCollageDir);
                    activity.getTracker().logEvent("Dis_Sav");
                    activity.getTracker().logEvent("save", "Collage");
                    ArrayList<PrinceEntity> princeEntities = new ArrayList<>();
                    // A missing or mistyped "c_layout" extra leaves the list empty, so all counts
                    // stay zero and no photoFrom event is logged.
                    try {
                        princeEntities.addAll((ArrayList<PrinceEntity>) activity.getIntent().getExtras().getSerializable("c_layout"));
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    int count = 0;
                    int countFromShare = 0;
                    int countFromAlbum = 0;
                    // Example: cells holding two camera images, one shared image, one album image
                    // and one empty cell log Camera 2, Share 1 and Album 1; the empty cell is
                    // skipped.
                    for (final PrinceEntity i : princeEntities) {
                        if (i.getImage() != null) {
                            if (i.getImage().isFromCamera()) {
                                count++;
                            } else if (i.getImage().isFromShare()) {
                                countFromShare++;
                            } else {
                                countFromAlbum++;
                            }
                        }
                    }
                    if (count > 0) {
                        activity.getTracker().logEvent("photoFrom", count, "Camera");
                    }
                    if (countFromAlbum > 0) {
                        activity.getTracker().logEvent("photoFrom", countFromAlbum, "Album");
                    }
                    if (countFromShare > 0) {
                        activity.getTracker().logEvent("photoFrom", countFromShare, "Share");
                    }
                } else if (PosterExporter.savePosterAuthority.equals(activity.getIntent().getStringExtra("saver_action"))) {
                    SaverService.startSaver(activity, activity.getIntent().getExtras(), PosterExporter.savePosterAuthority);
                    activity.getTracker().logEvent("Dis_Sav");
                    activity.getTracker().logEvent("save", "Design");
                    ArrayList<PrinceEntity> princeEntities = new ArrayList<>();
                    try {
                        princeEntities.addAll((ArrayList<PrinceEntity>) activity.getIntent().getExtras().getSerializable("c_layout"));
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    int count = 0;
                    int countFromAlbum = 0;
                    // This branch has no share bucket, so shared images are counted as Album.
                    for (final PrinceEntity i : princeEntities) {
                        if (i.getImage() != null) {
                            if (i.getImage().isFromCamera()) {
                                count++;
                            } else {
                                countFromAlbum++;
                            }
                        }
                    }
                    if (count > 0) {
                        activity.getTracker().logEvent("photoFrom", count, "Camera");
                    }
                    if (countFromAlbum > 0) {
                        activity.getTracker().logEvent("photoFrom", countFromAlbum, "Album");
                    }
                } else if (PinImageExporter.savePinPath.equals(activity.getIntent().getStringExtra("saver_action"))) {
                    // Pinboard saves log no photo-source event.
                    SaverService.startSaver(activity, activity.getIntent().getExtras(), PinImageExporter.savePinPath);
                    activity.getTracker().logEvent("Dis_Sav");
                    activity.getTracker().logEvent("save", "Pinboard");
                } else if (StickerOverlayExporter.SAVE_TEXT_OVERLAY_ACTION.equals(activity.getIntent().getStringExtra("saver_action"))) {
                    SaverService.startSaver(activity, activity.getIntent().getExtras(), StickerOverlayExporter.SAVE_TEXT_OVERLAY_ACTION);
                    activity.getTracker().logEvent("Dis_Sav");
                    activity.getTracker().logEvent("save", "Editor");
                    // The editor carries a single image under "imageentity", so its source is
                    // logged with a count of 1.0.
                    final ImageEntity imageEntity = (ImageEntity) activity.getIntent().getExtras()
                            .getSerializable("imageentity");
                    if (imageEntity != null) {
                        if (imageEntity.isFromCamera()) {
                            activity.getTracker().logEvent("photoFrom", 1.0, "Camera");
                        } else {
                            activity.getTracker().logEvent("photoFrom", 1.0, "Album");
                        }
                    }
                }
            }

            @Override
            protected void onDenied() {
                // The toast appears before the caller's onDenied runs.
                activity.showToast(ResourceUtils.getString2(R.string.no_permission));
                callback.onDenied();
            }
        });
    }

    protected abstract void onPermissionGranted();

    // The back key, like every other key, is handled only while enabled
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false skips super.onKeyDown, so the activity's default back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK && !backKeyEnabled) {
            return false;
        }
        return backKeyEnabled && super.onKeyDown(keyCode, event);
    }

    public boolean isBackKeyEnabled() {
        return backKeyEnabled;
    }

    public void setBackKeyEnabled(boolean backKeyEnabled) {
        this.backKeyEnabled = backKeyEnabled;
    }

    // Only the first call can finish, and only while the back key is enabled
    @Override
    public void finish() {
        // A first call made while the back key is disabled still uses up finishPending, so later
        // calls do nothing even after the key is enabled again.
        if (finishPending) {
            finishPending = false;
            if (isBackKeyEnabled()) {
                finishActivity();
            }
        }
    }

    /**
     * Subclasses call this to close the screen without the pending and back-key checks in finish.
     */
    protected void finishActivity() {
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }


    protected File getExtraFile() {
        return extraFile;
    }

    /**
     * Called from initListeners when no save needs to be awaited.
     */
    protected abstract void onSaveReady();

    /**
     * Callback for callers of saveWithPermission; it is separate from the permission package's
     * class of the same name used inside that method.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
