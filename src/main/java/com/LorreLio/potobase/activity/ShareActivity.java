/*
 * Shows the saved image after an export, with share buttons, a zoomable full-screen preview and a
 * banner pager. The image file comes either from the launch extras or from a broadcast receiver
 * registered while a background save runs. Until it arrives, shareFile is null, and the saving
 * flag decides whether the share, home and preview handlers show a "wait" toast or a "file not
 * exists" toast. initData sets up the receiver, the ad or rate prompt, the banner adapter and a
 * one-item RecyclerView. That list's single SaveShareViewHolder is created later by the adapter,
 * so code that touches holder checks it for null first. Opening and closing the preview runs a 300
 * ms animation that scales and moves bigPreview and zoomLayout between the small preview's
 * on-screen rect and the full-size rect.
 */
package com.LorreLio.potobase.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.SaveAdUtil;
import com.LorreLio.potobase.activity.dialog.RateDialog;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.home.viewmodel.HomeBanner;
import com.LorreLio.potobase.home.viewmodel.HomeRepository;
import com.LorreLio.potobase.home.viewmodel.HomeUpdateEvent;
import com.LorreLio.potobase.postcard2.view.tabui.OperationResult;
import com.LorreLio.potobase.postcard2.viewmodel.PosterExporter;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.service.CollageExporter;
import com.LorreLio.potobase.service.PinImageExporter;
import com.LorreLio.potobase.service.ProgressReporter;
import com.LorreLio.potobase.service.SaverReceiver;
import com.LorreLio.potobase.service.StickerOverlayExporter;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.shop.view.HeyMyViewPager;
import com.LorreLio.potobase.shop.view.PosterMainListItemView;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.FeedbackPrompts;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.listener.SingleClickListener;
import com.LorreLio.potobase.widget.RatioLayout;
import com.LorreLio.potobase.widget.SaveRateDialog;
import com.LorreLio.potobase.widget.ZoomRelativeLayout2;
import com.LorreLio.potobase.widget.rate.RateGuideActivity;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity {
    private RecyclerView recycler;
    private SaveShareViewHolder holder;
    /**
     * Stays true until loadPreview has decoded the file once; later openings reuse the bitmaps
     * already set on bigPreview and zoomImage.
     */
    private boolean firstLoad = true;

    /**
     * Built in initData before the RecyclerView adapter is set, so it already exists when the
     * holder's setupViews hands it to photoPager.
     */
    private ImageOnlyAdapter bannerListener;

    //view model
    private HomeRepository homeViewModel;

    /**
     * Null until the extras supply a file or the save receiver reports a path; every share, home
     * and preview handler checks it at click time.
     */
    private File shareFile;
    private SaverReceiver saverReceiver;

    /**
     * True from receiver registration until onSaved or onFailed; it only chooses between the
     * "wait" toast and the "file not exists" toast.
     */
    private boolean saving = false;
    /**
     * Set when the save ad is scheduled and cleared when the file arrives; setupViews reads it to
     * set the initial statusView visibility.
     */
    private boolean adShown = false;

    private ImageView bigPreview;
    private View previewLayout;
    private ImageView previewClose;
    /**
     * Makes animateTransition ignore calls while an animation runs; it is cleared on animation end
     * or cancel.
     */
    private boolean animating = false;
    /**
     * Global rect of bigPreview, measured on the first opening; later transitions reuse it as the
     * full-size frame and for centring the views.
     */
    private Rect sourceRect;

    private ZoomRelativeLayout2 zoomLayout;
    private ImageView zoomImage;

    /**
     * Dimensions of the bitmap decoded in loadPreview; animateTransition uses only their ratio,
     * and loadPreview sets them before it first animates.
     */
    private float imageWidth, imageHeight;

    /**
     * The constructor binds the views first because setupViews and the click wiring use those
     * fields.
     */
    private class SaveShareViewHolder extends RecyclerView.ViewHolder {
        View statusView;
        RatioLayout ratioLayout;
        ImageView previewImage;
        View instagramBtn;
        View facebookBtn;
        View whatsappBtn;
        View messengerBtn;
        View otherShareBtn;
        View removeWatermarkBtn;

        PosterMainListItemView posterView;
        HeyMyViewPager photoPager;

        SaveShareViewHolder(View itemView) {
            super(itemView);
            bindViews();
            setupViews();
        }

        private void bindViews() {
            removeWatermarkBtn = findViewIn(itemView, R.id.remove_watermark_btn);
            statusView = findViewIn(itemView, R.id.saver_status_view);

            ratioLayout = (RatioLayout) findViewIn(itemView, R.id.ss_ratiolayout);
            previewImage = (ImageView) findViewIn(itemView, R.id.ss_preview);

            instagramBtn = findViewIn(itemView, R.id.sharebtn_ins);
            facebookBtn = findViewIn(itemView, R.id.sharebtn_fb);
            whatsappBtn = findViewIn(itemView, R.id.sharebtn_wha);
            messengerBtn = findViewIn(itemView, R.id.sharebtn_msg);
            otherShareBtn = findViewIn(itemView, R.id.sharebtn_oth);

            posterView = (PosterMainListItemView) findViewIn(itemView, R.id.poster_view);
            photoPager = (HeyMyViewPager) findViewIn(itemView, R.id.heymyviewpager);
        }

        /**
         * Each handler reads ShareActivity.this.shareFile when clicked rather than when bound,
         * because the file may arrive after the holder is built.
         */
        private void bindShareClicks() {
            removeWatermarkBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    PlusDetailActivity.start(self, "Share", "Watermark");
                }
            });

            // Sends the file Uri to one fixed app package; if no activity matches, startActivity
            // throws and the catch shows the not-found toast for this button.
            instagramBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    File shareFile = ShareActivity.this.shareFile;
                    if (shareFile != null) {
                        try {
                            Intent share = new Intent();
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            share.setAction(Intent.ACTION_SEND);
                            share.setPackage("com.instagram.android");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                            share.setType("image/*");
                            startActivity(share);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showToast(getString(R.string.instagram_not_found));
                        }
                    } else {
                        if (saving) {
                            showToastRes(R.string.wait);
                        } else {
                            showToast(getString(R.string.file_not_exits));
                        }
                    }
                }
            });

            // Same pattern as the button above, aimed at another package and with its own
            // not-found message.
            facebookBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    File shareFile = ShareActivity.this.shareFile;
                    if (shareFile != null) {
                        try {
                            Intent share = new Intent();
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            share.setAction(Intent.ACTION_SEND);
                            share.setPackage("com.facebook.katana");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                            share.setType("image/*");
                            startActivity(share);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showToast(getString(R.string.facebook_not_found));
                        }
                    } else {
                        if (saving) {
                            showToastRes(R.string.wait);
                        } else {
                            showToast(getString(R.string.file_not_exits));
                        }
                    }
                }
            });

            // Same targeted share pattern, with a different package and not-found string.
            whatsappBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    File shareFile = ShareActivity.this.shareFile;
                    if (shareFile != null) {
                        try {
                            Intent share = new Intent();
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            share.setAction(Intent.ACTION_SEND);
                            share.setPackage("com.whatsapp");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                            share.setType("image/*");
                            startActivity(share);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showToast(getString(R.string.whatsapp_not_found));
                        }
                    } else {
                        if (saving) {
                            showToastRes(R.string.wait);
                        } else {
                            showToast(getString(R.string.file_not_exits));
                        }
                    }
                }
            });

            // Same targeted share pattern, with a different package and not-found string.
            messengerBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    File shareFile = ShareActivity.this.shareFile;
                    if (shareFile != null) {
                        try {
                            Intent share = new Intent();
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            share.setAction(Intent.ACTION_SEND);
                            share.setPackage("com.facebook.orca");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                            share.setType("image/*");
                            startActivity(share);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showToast(getString(R.string.messenger_not_found));
                        }
                    } else {
                        if (saving) {
                            showToastRes(R.string.wait);
                        } else {
                            showToast(getString(R.string.file_not_exits));
                        }
                    }
                }
            });

            // Unlike the targeted buttons, this wraps the file in a FileProvider content Uri and
            // lets the user pick any receiver through a chooser, with no exception handler.
            otherShareBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    File shareFile = ShareActivity.this.shareFile;

                    if (shareFile == null) {
                        if (saving) {
                            showToastRes(R.string.wait);
                        } else {
                            showToast(getString(R.string.file_not_exits));
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        Uri uri = FileProvider.getUriForFile(ShareActivity.this, "com.alphatech.photable.provider", shareFile);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(intent, "other"));
                    }
                }
            });
        }

        //watermark section
        public void updateWatermarkVisibility() {
            // Runs at construction and from onResume, so the button disappears after returning
            // from a successful purchase.
            boolean premium = BillingManager.getInstance().updatePremiumState();
            if (!premium) {
                removeWatermarkBtn.setVisibility(View.VISIBLE);
            } else {
                removeWatermarkBtn.setVisibility(View.GONE);
            }
        }

        private void setupViews() {
            // Covers the case where initData scheduled the ad before this holder existed; initData
            // and onSaved also change this view later when holder is set.
            if (adShown) {
                statusView.setVisibility(View.INVISIBLE);
            } else {
                statusView.setVisibility(View.VISIBLE);
            }

            updateWatermarkVisibility();
            bindShareClicks();

            // The ratio comes from the extras with a default of 1.0; a decoded bitmap below
            // overrides it.
            ratioLayout.setRatio(getIntent().getExtras().getFloat("c_ratio", 1.0f));

            // With no file yet, the preview shows a bitmap handed over in memory: looked up by id
            // in the shared cache, whose entry is then set to null, or taken as a parcelable
            // extra.
            if (shareFile == null) {
                String bitmapId = getIntent().getStringExtra("scer_picid");
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(bitmapId)) {
                    bitmap = ImageScerActivity.bitmapCache.get(bitmapId);
                    ImageScerActivity.bitmapCache.put(bitmapId, null);
                } else {
                    try {
                        bitmap = (Bitmap) getIntent().getParcelableExtra("scer_pic");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (bitmap != null) {
                    // Width over height, so a 1200x800 bitmap gives a ratio of 1.5.
                    ratioLayout.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
                }
                previewImage.setImageBitmap(bitmap);
            } else {
                // The file is already on disk, so Picasso loads and scales it to fit inside the
                // preview bounds.
                Picasso.with(self).load(shareFile).fit().centerInside().into(previewImage);
            }

            // Passes in the adapter that initData created earlier.
            photoPager.setAdapter(bannerListener);

            previewImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    loadPreview();
                }
            });
        }
    }

    /**
     * Opens the full-screen preview. On the first call it decodes the file once, sampled down
     * toward twice the screen size, and stores the bitmap in both the plain and the zoomable image
     * views.
     */
    private void loadPreview() {
        if (shareFile == null) {
            if (saving) {
                showToastRes(R.string.wait);
            } else {
                showToast(getString(R.string.file_not_exits));
            }
        } else {
            if (firstLoad) {
                firstLoad = false;
                String imgPath = shareFile.getAbsolutePath();

                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // The first pass fills only opt.outWidth and opt.outHeight, so
                // calculateInSampleSize can choose a sampling factor without holding the full
                // bitmap in memory.
                BitmapFactory.decodeFile(imgPath, opt);
                // The height limit is passed before the width limit; on a 1080x1920 screen the
                // limits are 3840 and 2160.
                int maxHw = ImageSizes.getScreenHeight() * 2;
                int maxWh = ImageSizes.getScreenWidth() * 2;
                opt.inSampleSize = ImageSizes.calculateInSampleSize(opt, maxHw, maxWh);
                opt.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opt);
                // If decoding fails, the method returns without animating, but firstLoad is
                // already false, so later taps skip decoding and animate with whatever is set.
                if (bitmap == null) {
                    return;
                }
                imageHeight = opt.outHeight;
                imageWidth = opt.outWidth;
                bigPreview.setImageBitmap(bitmap);
                // The zoom frame is given the decoded width-to-height ratio so zooming keeps the
                // image proportions.
                zoomLayout.setContentFrameRatio(imageWidth / imageHeight);
                zoomImage.setImageBitmap(bitmap);
            }
            animateTransition(true);
        }
    }

    /**
     * Puts the noad flag into the caller's bundle itself before copying it into the intent, so
     * extras must not be null.
     */
    public static void launchShare(Activity activity, Bundle extras, boolean noAd) {
        Intent intent = new Intent(activity, ShareActivity.class);
        extras.putBoolean("noad", noAd);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_and_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home_btn:
                // Passes a null view, which onSingleClick never reads.
                homeClickListener.onClick(null);
                break;
        }
        return true;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_saveshare);
    }

    @Override
    protected void initViews() {
        recycler = (RecyclerView) findViewById(R.id.myrecycler);
        bigPreview = (ImageView) findViewByRes(R.id.big_preview);
        previewLayout = findViewByRes(R.id.preview_layout);
        previewClose = (ImageView) findViewByRes(R.id.preview_close);

        zoomLayout = (ZoomRelativeLayout2) findViewByRes(R.id.zoomLayout);
        zoomImage = (ImageView) findViewByRes(R.id.img_zoom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // onSaved may already have unregistered the receiver and set this field to null; the null
        // check stops a second unregister.
        if (saverReceiver != null) {
            try {
                unregisterReceiver(saverReceiver);
                saverReceiver = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * With a file ready, returns to HomeActivity with CLEAR_TOP. While a save runs, it only shows
     * the wait toast and stays. With no file and no save, it shows the toast and still goes home.
     */
    private SingleClickListener homeClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (shareFile != null) {
                Intent intent = new Intent(self, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                if (saving) {
                    showToastRes(R.string.wait);
                } else {
                    showToast(getString(R.string.file_not_exits));
                    Intent intent = new Intent(self, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }
    };

    @Override
    protected void initData() {
        if (isPremiumUser()) {
            showRateDialog(this, getIntent().getExtras());
        } else if (!getIntent().getExtras().getBoolean("noad", false)) {
            if (SaveAdUtil.getSaveAd().isEnabled()) {
                // The ad launches only when the save count is a multiple of 5, for example 0, 5 or
                // 10; any other count shows nothing.
                if (PrefsUtils.getSaveCount() % 5 == 0) {
                    adShown = true;
                    // The RecyclerView has usually not created the holder yet, so setupViews picks
                    // up adShown later instead.
                    if (holder != null) {
                        holder.statusView.setVisibility(View.INVISIBLE);
                    }
                    postDelayedOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // The 500 ms delay may outlast the activity, so the launch is skipped
                            // once it is finishing.
                            if (!isFinishing()) {
                                Intent intent = new Intent(self, AdSaverActivity.class);
                                if (getIntent().getExtras() != null) {
                                    intent.putExtras(getIntent().getExtras());
                                }
                                startActivity(intent);
                            }
                        }
                    }, 500);
                }
            }
        }

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    finish();
                }
            });
        }

        // The file comes from "sharefile" first, then "extra_file"; only with neither does a
        // "saver_action" extra start a background save. With none of these, shareFile stays null
        // and saving stays false.
        if (getIntent().getSerializableExtra("sharefile") != null) {
            shareFile = (File) getIntent().getSerializableExtra("sharefile");
        } else if (getIntent().getSerializableExtra("extra_file") != null){
            shareFile = (File)getIntent().getSerializableExtra("extra_file");
        }else if (getIntent().getStringExtra("saver_action") != null) {
            IntentFilter intentFilter = new IntentFilter();
            // The four action constants match those that showRateDialog compares against
            // "saver_action".
            intentFilter.addAction(CollageExporter.saveCollageDir);
            intentFilter.addAction(PosterExporter.savePosterAuthority);
            intentFilter.addAction(PinImageExporter.savePinPath);
            intentFilter.addAction(StickerOverlayExporter.SAVE_TEXT_OVERLAY_ACTION);

            saverReceiver = new SaverReceiver() {
                @Override
                public void onSaved(String filePath) {
                    // On a usable path it stores the file, shows statusView again and unregisters
                    // immediately, so only the first result is handled.
                    if (!TextUtils.isEmpty(filePath)) {
                        shareFile = new File(filePath);
                        adShown = false;
                        if (holder != null) {
                            holder.statusView.setVisibility(View.VISIBLE);
                        }
                        if (saverReceiver != null) {
                            try {
                                unregisterReceiver(saverReceiver);
                                saverReceiver = null;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                       // reported through this receiver's own failure handler
                       onFailed(ResourceUtils.getString2(R.string.failed));
                    }
                    // Runs on both branches, after the file field has or has not been updated.
                    ProgressReporter.report(self, shareFile);

                    // Cleared last, so while the callback runs, clicks still get the wait toast.
                    saving = false;
                }

                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onFailed(String message) {
                    showToast(message);
                    saving = false;
                }
            };

            // Registered before the save starts, so the result broadcast already has a receiver.
            registerReceiver(saverReceiver, intentFilter);
            saving = true;

            // Starts the save; its outcome comes back only through the receiver above.
            BaseAdSaverActivity.saveWithPermission(null, self);
        }

        bannerListener = new ImageOnlyAdapter() {
            @Override
            public void onItemsChanged() {
                // The pager is refreshed only if the holder exists; otherwise setupViews attaches
                // this adapter when the holder is built.
                if (holder != null) {
                    holder.photoPager.refresh();
                }
            }

            @Override
            public void onItemClick(Context context, ImageHolder holder) {
                HomeBanner item = getItemForHolder(holder);
                if (item != null) {
                    // "resource" banners carry a ResourceItem action; if the cast fails, the click
                    // is dropped. "package" banners open the plus detail screen, and any other
                    // type does nothing.
                    if (item.getType().equals("resource")) {
                        Bundle loggingBundle = new Bundle();
                        loggingBundle.putString("pos", "bottom");
                        EventTracker.create2(ShareActivity.this.self).logEvent("IAP_HOME", loggingBundle);
                        ResourceItem resourceItem = null;
                        try {
                            resourceItem = (ResourceItem) item.getAction();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                        StoreMaterialDetailActivity.start(context, resourceItem.realmGet$id(), "Home", null);
                    } else if (item.getType().equals("package")) {
                        PlusDetailActivity.start(ShareActivity.this.self, "Home", "HomeBanner");
                    }
                }
            }
        };
        // Creates the repository first, because updateHomeItems reads its top items into the
        // banner adapter straight away.
        homeViewModel = new HomeRepository();
        updateHomeItems();

        // The preview closes in three ways: tapping the background layout, the close button, or a
        // vertical click inside the zoom layout.
        previewLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                animateTransition(false);
            }
        });
        previewClose.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                animateTransition(false);
            }
        });
        zoomLayout.setOnVerticalClickListener(new ZoomRelativeLayout2.OnVerticalClickListener() {
            @Override
            public void onVerticalClick() {
                animateTransition(false);
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(self, LinearLayoutManager.VERTICAL, false));
        // A single-item list whose view holder is kept in the holder field; onBindViewHolder is
        // empty because the holder sets itself up in its constructor.
        recycler.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                holder = new SaveShareViewHolder(inflateLayout(R.layout.layout_saveshare_saved, parent));
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
    }

    /**
     * True only when feedback is not suppressed and the comment prompt is due;
     * rollIntervalIfExpired runs only when shouldShowCommentPrompt returns false.
     */
    public static boolean isPremiumUser() {
        return !FeedbackPrompts.isFeedbackSuppressed()
                && (FeedbackPrompts.shouldShowCommentPrompt()
                || FeedbackPrompts.rollIntervalIfExpired());
    }

    private void showRateDialog(Activity activity, Bundle bundle) {
        // The flags come before the save action, so a bundle with has_sticker set gets HAS_STICKER
        // even when saved from a collage; with no match it stays INVALID.
        SaveRateDialog.RateType rateType = SaveRateDialog.RateType.INVALID;
        if (bundle != null) {
            String action = bundle.getString("saver_action");
            if (bundle.getBoolean("has_sticker", false)) {
                rateType = SaveRateDialog.RateType.HAS_STICKER;
            } else if (bundle.getBoolean("has_filter", false)) {
                rateType = SaveRateDialog.RateType.HAS_FILTER;
            } else if (CollageExporter.saveCollageDir.equals(action)) {
                rateType = SaveRateDialog.RateType.FROM_COLLAGE;
            } else if (PinImageExporter.savePinPath.equals(action)) {
                rateType = SaveRateDialog.RateType.FROM_PIN;
            } else if (PosterExporter.savePosterAuthority.equals(action)) {
                rateType = SaveRateDialog.RateType.FROM_POSTER;
            } else if (StickerOverlayExporter.SAVE_TEXT_OVERLAY_ACTION.equals(action)) {
                rateType = SaveRateDialog.RateType.FROM_EDIT;
            }
        }

        // The show time is stored before either prompt opens, whichever one is chosen.
        PrefsUtils.setFeedbackShowTime(System.currentTimeMillis());
        if(FeedbackPrompts.shouldShowRateGuide()){
            // Request code 101 marks the rate guide result.
            startActivityForResult(new Intent(this, RateGuideActivity.class), 101);
        }else {
            RateDialog.create(activity).show();
        }
    }

    private void updateHomeItems() {
        List<HomeBanner> homeItems;
        // Copies the repository's top items into a new list while holding a lock on the
        // HomeRepository class, so the adapter gets its own list.
        synchronized (HomeRepository.class) {
            homeItems = new ArrayList<>(homeViewModel.getTopItems());
        }
        if (homeItems != null) {
            for (HomeBanner item : homeItems) {
                if (item.getType().equals("package")) {
                    break;
                }
            }
        } else {
            homeItems = new ArrayList<>();
        }
        bannerListener.setItems(homeItems);
    }

    //event bus

    @Subscribe
    public void homeDataChanged(HomeUpdateEvent event) {
        // An empty or null item list hides the pager and skips the update; when holder is still
        // null, the items are updated anyway.
        if (holder != null) {
            if (homeViewModel.getTopItems() == null || homeViewModel.getTopItems().size() == 0) {
                holder.photoPager.setVisibility(View.GONE);
                return;
            } else {
                holder.photoPager.setVisibility(View.VISIBLE);
            }
        }
        updateHomeItems();
    }

    @Subscribe
    public void postUpdated(OperationResult result) {
        // The event can arrive before the RecyclerView has created the holder; the
        // NullPointerException from a null holder is caught and logged.
        try {
            holder.posterView.setContent(this);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checks the premium state on each resume so the watermark button matches it.
        if (holder != null) {
            holder.updateWatermarkVisibility();
        }

        homeViewModel.loadLocalHome();

        PostcardListViewModelManager.getInstance().getViewModel().initPostCardSources();
    }


    //animation
    private void animateTransition(final boolean isEnter) {
        // Both directions share one calculation. On enter, the views start at the small preview's
        // rect scaled down and grow to full size at sourceRect; on exit, the same values run
        // backwards.
        if (!animating) {
            animating = true;
            // On enter, everything starts fully transparent so nothing flashes at its old position
            // before onAnimationStart places the views.
            zoomLayout.setVisibility(View.VISIBLE);
            bigPreview.setVisibility(View.VISIBLE);
            if (isEnter) {
                previewLayout.setVisibility(View.VISIBLE);
                previewLayout.setAlpha(0.0f);
                bigPreview.setAlpha(0.0f);
                zoomLayout.setAlpha(0.0f);
            }

            final Handler handler = new Handler();
            // The measurements run in a posted message, after the visibility changes above have
            // been queued.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Rect finalRect = new Rect();
                    Rect targetRect = sourceRect == null ? new Rect() : sourceRect;
                    // Starts from the small preview's global rect, then reshapes it in two steps.
                    holder.previewImage.getGlobalVisibleRect(finalRect);

                    float screenRatio = (float) ImageSizes.getScreenHeight() / ImageSizes.getScreenWidth();
                    float cropRatio = imageHeight / imageWidth;
                    // Fits the image shape inside the preview. For a 600x600 rect and a 1000x2000
                    // image, cropRatio is 2, so the width becomes 300, centred.
                    if (imageHeight > imageWidth) {
                        float centerX = ((float) finalRect.left + finalRect.right) / 2;
                        float width = finalRect.height() / cropRatio;
                        finalRect.left = (int) (centerX - width / 2);
                        finalRect.right = (int) (centerX + width / 2);
                    } else {
                        float centerY = ((float) finalRect.top + finalRect.bottom) / 2;
                        float height = finalRect.width() * cropRatio;
                        finalRect.top = (int) (centerY - height / 2);
                        finalRect.bottom = (int)(centerY + height / 2);
                    }

                    // Widens or heightens the result to the screen's aspect. With a screen ratio
                    // of 1920/1080≈1.78 and cropRatio 2, a 600 px height gives a width of about
                    // 337.
                    if (cropRatio > screenRatio) {
                        float centre = ((float) finalRect.left + finalRect.right) / 2;
                        float newWidth = finalRect.height() / screenRatio;
                        finalRect.left = (int) (centre - newWidth / 2);
                        finalRect.right = (int) (centre + newWidth / 2);
                    } else {
                        float centerY = ((float) finalRect.top + finalRect.bottom) / 2;
                        float newHeight = finalRect.width() * screenRatio;
                        finalRect.top = (int) (centerY - newHeight / 2);
                        finalRect.bottom = (int) (centerY + newHeight / 2);
                    }

                    if (isEnter) {
                        // sourceRect is captured on the first opening, after bigPreview was made
                        // visible above, and kept for all later transitions.
                        if (sourceRect == null) {
                            bigPreview.getGlobalVisibleRect(targetRect);
                            sourceRect = targetRect;
                        }
                    }

                    final float fromScaleX;
                    final float fromScaleY;
                    final float deltaScaleX;
                    final float deltaScaleY;

                    final int deltaX;
                    final int deltaY;

                    final int fromX;
                    final int fromY;

                    // The small-to-full size ratio; enter animates the scale from this value to 1,
                    // and exit from 1 to it.
                    float scaleX = (float) finalRect.width() / targetRect.width();
                    float scaleY = (float) finalRect.height() / targetRect.height();

                    fromScaleX = isEnter ? scaleX : 1.0f;
                    fromScaleY = isEnter ? scaleY : 1.0f;

                    float toScaleX = isEnter ? 1.0f : scaleX;
                    float toScaleY = isEnter ? 1.0f : scaleY;

                    deltaScaleX = (toScaleX - fromScaleX);
                    deltaScaleY = (toScaleY - fromScaleY);

                    // Centres are interpolated; each frame subtracts half of sourceRect's size,
                    // because setX and setY place the left and top edges while scaling stays
                    // centred.
                    int originCenterX = targetRect.left + targetRect.width() / 2;
                    int originCenterY = targetRect.top + targetRect.height() / 2;
                    int finalCenterX = finalRect.left + finalRect.width() / 2;
                    int finalCenterY = finalRect.top + finalRect.height() / 2;

                    fromX = isEnter ? finalCenterX : originCenterX;
                    fromY = isEnter ? finalCenterY : originCenterY;

                    int toX = isEnter ? originCenterX : finalCenterX;
                    int toY = isEnter ? originCenterY : finalCenterY;

                    deltaX = toX - fromX;
                    deltaY = toY - fromY;

                    float oldZoomTranslationX = zoomLayout.getZoomTransX();
                    float oldZoomTranslationY = zoomLayout.getZoomTransY();
                    float oldZoomScale = zoomLayout.getZoomScale();

                    // A 0 to 1 animator over 300 ms; each frame blends every property linearly
                    // between its start and end value.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                    valueAnimator.setDuration(300);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();

                            bigPreview.setScaleX(fromScaleX + deltaScaleX * value);
                            zoomLayout.setScaleX(fromScaleX + deltaScaleX * value);

                            bigPreview.setScaleY(fromScaleY + deltaScaleY * value);
                            zoomLayout.setScaleY(fromScaleY + deltaScaleY * value);

                            float xPos = fromX + deltaX * value;
                            xPos -= sourceRect.width() / 2;
                            bigPreview.setX(xPos);
                            zoomLayout.setX(xPos);

                            float yPos = fromY + deltaY * value;
                            yPos -= sourceRect.height() / 2;
                            bigPreview.setY(yPos);
                            zoomLayout.setY(yPos);

                            if (isEnter) {
                                // Times 4 with a cap of 1, so the backdrop is fully visible after
                                // the first quarter, about 75 ms.
                                float alpha = value * 4;
                                if (alpha > 1) {
                                    alpha = 1;
                                }
                                previewLayout.setAlpha(alpha);
                                bigPreview.setAlpha(1);
                                zoomLayout.setAlpha(1);
                            } else {
                                // Stays at 1 until value reaches 0.75, then fades to 0 in the last
                                // 75 ms.
                                float alpha = (1 - value) * 4;
                                if (alpha > 1) {
                                    alpha = 1;
                                }
                                previewLayout.setAlpha(alpha);
                            }
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Applies the enter start values at once, the same as frame 0, so the
                            // first drawn frame is already in place.
                            if (isEnter) {
                                bigPreview.setScaleX(fromScaleX);
                                zoomLayout.setScaleX(fromScaleX);
                                bigPreview.setScaleY(fromScaleY);
                                zoomLayout.setScaleY(fromScaleY);
                                float xPos = fromX;
                                xPos -= sourceRect.width() / 2;
                                bigPreview.setX(xPos);
                                zoomLayout.setX(xPos);
                                float yPos = fromY;
                                yPos -= sourceRect.height() / 2;
                                bigPreview.setY(yPos);
                                zoomLayout.setY(yPos);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Exit hides the preview layout; enter hides the plain image and
                            // leaves the interactive zoom layout showing. Both reset the zoom.
                            if (!isEnter) {
                                previewLayout.setVisibility(View.GONE);
                            } else {
                                bigPreview.setVisibility(View.INVISIBLE);
                                zoomLayout.setVisibility(View.VISIBLE);
                            }
                            zoomLayout.resetZoom();
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Clears only the guard; the views keep whatever state the last frame
                            // set.
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    valueAnimator.start();
                }
            });
        }
    }
}
