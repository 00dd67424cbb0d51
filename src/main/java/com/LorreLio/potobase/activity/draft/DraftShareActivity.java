/*
 * Saves the current collage to an image file, then lets the user share that file with one of
 * several target apps. initData registers a SaverReceiver for the collage, poster and text-overlay
 * save actions, sets isSaving and asks BaseAdSaverActivity to save. When the receiver reports a
 * path, sharedFile is set and the receiver is unregistered. Each share button then sends that
 * file, or shows a wait or missing-file toast depending on isSaving. onDestroy unregisters the
 * receiver if it is still registered.
 */
package com.LorreLio.potobase.activity.draft;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.BaseAdSaverActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.postcard2.viewmodel.PosterExporter;
import com.LorreLio.potobase.service.CollageExporter;
import com.LorreLio.potobase.service.ProgressReporter;
import com.LorreLio.potobase.service.SaverReceiver;
import com.LorreLio.potobase.service.StickerOverlayExporter;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;

import java.io.File;

public class DraftShareActivity extends BaseActivity {
    
    View instagramButton;
    
    View facebookButton;
    
    View whatsAppButton;
    
    View messengerButton;
    
    View otherButton;
    
    private View twitterButton;
    
    /**
     * Null until a save reports a non-empty path; every share button checks it first.
     */
    private File sharedFile;
    
    /**
     * Set to null after unregistering, so onSaved and onDestroy do not both unregister it.
     */
    private SaverReceiver saverReceiver;
    
    /**
     * True from the save request until onSaved or onFailed, letting the buttons tell "still
     * saving" apart from "nothing saved".
     */
    private boolean isSaving = false;
    
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_draft_share);
    }
    
    @Override
    protected void initViews() {
        instagramButton = findViewByRes(R.id.sharebtn_ins);
        facebookButton = findViewByRes(R.id.sharebtn_fb);
        whatsAppButton = findViewByRes(R.id.sharebtn_wha);
        messengerButton = findViewByRes(R.id.sharebtn_msg);
        otherButton = findViewByRes(R.id.sharebtn_oth);
        twitterButton = findViewByRes(R.id.sharebtn_twitte);
        initShareButtons();
    }
    
    @Override
    protected void initData() {
        //处理分享
        IntentFilter collageFilter = new IntentFilter();
        collageFilter.addAction(CollageExporter.saveCollageDir);
        collageFilter.addAction(PosterExporter.savePosterAuthority);
        collageFilter.addAction(StickerOverlayExporter.SAVE_TEXT_OVERLAY_ACTION);
        saverReceiver = new SaverReceiver() {
            @Override
            public void onSaved(String filePath) {
                Log.e("msc", filePath);
                // An empty path counts as a failure: onFailed logs it and clears isSaving. The
                // progress report below runs in both branches with whatever sharedFile holds.
                if (!TextUtils.isEmpty(filePath)){
                    sharedFile = new File(filePath);
                    if (saverReceiver != null){
                        try {
                            // One result is enough, so the receiver stops listening here; the try
                            // covers a receiver that is already unregistered.
                            unregisterReceiver(saverReceiver);
                            saverReceiver = null;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else {
                    onFailed(ResourceUtils.getString2(R.string.failed));
                }
                ProgressReporter.report(self, sharedFile);
                isSaving = false;
            }
            
            @Override
            public void onFailed(String msg) {
                Log.e("msc", msg);
                isSaving = false;
            }
            
            @Override
            public void onProgress(float progress) {
                Log.e("msc", "pro = " + progress);
            }
        };
        // Registered before the save starts, so the result broadcast has a listener.
        registerReceiver(saverReceiver, collageFilter);
        isSaving = true;
        BaseAdSaverActivity.saveWithPermission(null, self);
    }
    
    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is already removed throws IllegalArgumentException; the
        // catch lets super.onDestroy still run.
        if (saverReceiver != null){
            try {
                unregisterReceiver(saverReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
            saverReceiver = null;
        }
        super.onDestroy();
    }
    
    private void initShareButtons() {
        
        // Each button for a fixed app makes the same three-way check. A ready file sends an
        // ACTION_SEND image intent pinned to that app's package. A running save shows a wait
        // toast. Otherwise a file-missing toast appears. sharedFile is read once into path.
        instagramButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                File path = sharedFile;
                if (path != null) {
                    try {
                        Intent shareIntent = new Intent();
                        // With the package pinned, startActivity throws when no installed activity
                        // matches, and the catch turns that into the not-found toast for that app.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.instagram.android");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
                        shareIntent.setType("image/*");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.instagram_not_found));
                    }
                } else if (isSaving) {
                    showToastRes(R.string.wait);
                } else {
                    showToast(getString(R.string.file_not_exits));
                }
            }
        });
        facebookButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                File path = sharedFile;
                if (path != null) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.facebook.katana");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
                        shareIntent.setType("image/*");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.facebook_not_found));
                    }
                } else if (isSaving) {
                    showToastRes(R.string.wait);
                } else {
                    showToast(getString(R.string.file_not_exits));
                }
            }
        });
        whatsAppButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                File path = sharedFile;
                if (path != null) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
                        shareIntent.setType("image/*");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.whatsapp_not_found));
                    }
                } else if (isSaving) {
                    showToastRes(R.string.wait);
                } else {
                    showToast(getString(R.string.file_not_exits));
                }
            }
        });
        twitterButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                File path = sharedFile;
                if (path != null) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.twitter.android");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
                        shareIntent.setType("image/*");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.twitter_not_found));
                    }
                } else if (isSaving) {
                    showToastRes(R.string.wait);
                } else {
                    showToast(getString(R.string.file_not_exits));
                }
            }
        });
        messengerButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                File path = sharedFile;
                if (path != null) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.facebook.orca");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
                        shareIntent.setType("image/*");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.messenger_not_found));
                    }
                } else if (isSaving) {
                    showToastRes(R.string.wait);
                } else {
                    showToast(getString(R.string.file_not_exits));
                }
            }
        });
        otherButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                File path = sharedFile;
                if (path != null) {
                    // Unlike the pinned buttons, this one offers a system chooser and wraps the
                    // file in a content URI from FileProvider with a fixed authority.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DraftShareActivity.this, "com.alphatech.photable.provider", path));
                    startActivity(Intent.createChooser(shareIntent, "other"));
                } else if (isSaving) {
                    showToastRes(R.string.wait);
                } else {
                    showToast(getString(R.string.file_not_exits));
                }
            }
        });
    }
}
