/*
 * Previews the current postcard template and lets the user download it and then move on to the
 * editor. The static starters record in the intent how the cover is obtained: view extras from the
 * tapped image, needGetCover for a placeholder image, or needLoadPic when there is no source view.
 * onBitmapLoaded2 reads those flags to fill coverImage. The OK button opens the editor, starts the
 * download through enterFromIntent, or sends non-premium users to PlusDetailActivity when cached
 * launch parameters mark the poster as VIP. The download listener and AdDownLoadActivity's
 * callback share the downloaded and adWatched flags, which decide whether the screen opens the
 * editor, shows a rating prompt or finishes.
 */
package com.LorreLio.potobase.postcard2.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AndroidException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.ImageEvent;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.activity.scer.ScrollableLayout;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AnalyticsKeys;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.shop.view.ShopButton;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.FeedbackPrompts;
import com.LorreLio.potobase.utils.MaterialAnalyticUtils;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.download.DownloadManager.DownloadListener;
import com.LorreLio.potobase.widget.RateDialog2;
import com.LorreLio.potobase.widget.rate.RateGuideActivity;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PlaceHolderDrawable;
import com.squareup.picasso.Target;

import java.util.HashMap;

public class PostcardPreviewActivity extends ImageScerActivity {

    private final String TAG = PostcardPreviewActivity.class.getSimpleName();

    private ImageView backButton;
    private ImageView coverImage;
    private View contentView;
    private ShopButton okButton;

    /**
     * Set only by a successful download; after that the OK button opens the editor directly, and
     * AdDownLoadActivity's callback no longer cancels the download.
     */
    private boolean downloaded;
    private CardView shadowBorder;
    /**
     * Cover address passed to AdDownLoadActivity.launch. It comes from the view model, or from
     * posterPreviewUrl on the needLoadPic path with cached parameters.
     */
    private String coverUri;
    /**
     * Kept in a field because Picasso holds a Target only weakly, so a local target could be
     * collected before the bitmap arrives.
     */
    private Target coverTarget;

    public static void start(Context context, ImageView fromView) {
        Intent intent = new Intent(context, PostcardPreviewActivity.class);
        if (fromView != null) {
            // A placeholder drawable means the tapped cover had not loaded yet, so the preview
            // fetches the cover itself instead of copying the view.
            if (fromView.getDrawable() instanceof PlaceHolderDrawable) {
                intent.putExtra("needGetCover", true);
            } else {
                ImageScerActivity.putViewExtras(intent, fromView);
            }
        } else {
            // With no source view the cover comes from cached launch parameters, if any exist for
            // appFlags.
            intent.putExtra("needLoadPic", true);
        }

        context.startActivity(intent);
    }

    /**
     * Same as start, plus key_withoutanim. onBitmapLoaded2 copies that flag into withoutAnim, and
     * openEditor reads it to choose the editor starter.
     */
    public static void startWithoutAnim(Context context, ImageView fromView) {
        Intent intent = new Intent(context, PostcardPreviewActivity.class);
        if (fromView != null) {
            if (fromView.getDrawable() instanceof PlaceHolderDrawable) {
                intent.putExtra("needGetCover", true);
            } else {
                ImageScerActivity.putViewExtras(intent, fromView);
            }
        } else {
            intent.putExtra("needLoadPic", true);
        }
        intent.putExtra("key_withoutanim", true);
        context.startActivity(intent);
    }

    @Subscribe
    public void onShowEvent(final ImageEvent imageEvent) {
        // Forwards the event's size and position to ImageScerActivity.
        setSizeAndPosition(imageEvent.size, imageEvent.position);
    }

    private boolean firstFocus = true;

    /**
     * Premium state, refreshed on each onResume. When it is true, the completion paths below
     * neither open the editor nor finish, so the screen stays open.
     */
    private boolean isVip;

    @Override
    public void onBitmapLoaded2(Bitmap bitmap) {
        super.onBitmapLoaded2(bitmap);
        if (getIntent() != null) {
            withoutAnim = getIntent().getBooleanExtra("key_withoutanim", false);
        }
        coverUri = PostcardListViewModelManager.getInstance().getViewModel().currentCoverUri();
        if (getIntent().getBooleanExtra("needLoadPic", false)) {
            // cachedParams is keyed by appFlags; without a positive flag that has an entry,
            // nothing is loaded on this path and coverUri keeps the view model value.
            if (PotoApplication.appFlags > 0 && PotoApplication.cachedParams.containsKey(PotoApplication.appFlags)) {
                HashMap<String, String> cachedParams = PotoApplication.cachedParams.get(PotoApplication.appFlags);
                try {
                    String postcardPreviewUrl = cachedParams.get("posterPreviewUrl");
                    // This URL replaces coverUri, so AdDownLoadActivity later shows the same
                    // preview image.
                    coverUri = postcardPreviewUrl;
                    coverTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            coverImage.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                    Picasso.with(this).load(postcardPreviewUrl).into(coverTarget);
                } catch (Exception e) {
                }
            }
        } else if (getIntent().getBooleanExtra("needGetCover", false)) {
            // Loads the view model's current cover into coverImage; the callbacks only log, and
            // only in debug mode.
            Picasso.with(this).load(PostcardListViewModelManager.getInstance().getViewModel().currentCoverUri()).into(coverImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    if (PotoApplication.isDebugMode()) {
                        Log.e("msc", "uri = " + PostcardListViewModelManager.getInstance().getViewModel().currentCoverUri() + "  download over");
                    }
                }

                @Override
                public void onError() {
                    if (PotoApplication.isDebugMode()) {
                        Log.e("msc", "uri = " + PostcardListViewModelManager.getInstance().getViewModel().currentCoverUri() + "  onError");

                    }
                }
            });
        } else {
            // The tapped view's bitmap is reused directly when it was already real.
            coverImage.setImageBitmap(bitmap);
        }

    }

    @Override
    public void onEnterFinished() {

    }

    @Override
    public void initLayout() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public View getTargetView() {
        // Also the image handed to the editor by openEditor.
        return coverImage;
    }

    @Override
    public void initScrollLayout(ScrollableLayout scrollableLayout) {
        // backButton and okButton must exist before initListeners binds clicks to them.
        View root = inflateLayout(R.layout.activity_postcard_preview, scrollableLayout);
        scrollableLayout.addView(root);
        backButton = (ImageView) findViewIn(scrollableLayout, R.id.img_back);
        coverImage = (ImageView) findViewIn(scrollableLayout, R.id.img_cover);
        contentView = findViewIn(scrollableLayout, R.id.layout_content);
        okButton = (ShopButton) findViewIn(scrollableLayout, R.id.btn_ok);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        setOnClickListeners(backButton, okButton);
        okButton.setTitle(R.string.watch_video_download);
        // Looked up from the activity's content rather than from the scrollable layout.
        shadowBorder = (CardView) findViewByRes(R.id.img_shadow_border);
    }


    @Override
    protected void onResume() {
        super.onResume();
        getTracker().logEvent("Dis_Pos_Det");
        AdUtil.getAdSlotA().loadAds(this);

        // Read on each resume, so a purchase made elsewhere takes effect when the user comes back.
        isVip = BillingManager.getInstance().updatePremiumState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any download started by enterFromIntent when the screen is destroyed.
        if (PostcardListViewModelManager.getInstance().getViewModel() != null) {
            PostcardListViewModelManager.getInstance().getViewModel().cancelDownload();
        }
    }

    /**
     * An existing template opens the editor at once. Otherwise the download is started and
     * AdDownLoadActivity is launched to show its progress. The download's onComplete and the
     * screen's onComplete each update state the other reads.
     */
    public void enterFromIntent() {
        if (PostcardListViewModelManager.getInstance().getViewModel().currentTemplateIsExists()) {
            openEditor();
        } else {
            PostcardListViewModelManager.getInstance().getViewModel().downloadCurrentTemp(new DownloadListener() {
                @Override
                public void onProgress(String url, long downloaded, long loadCount) {

                    // Float division keeps the fraction; 512 of 2048 bytes gives 0.25 * 100 = 25.
                    // A loadCount of 0 gives Infinity, which the int cast turns into
                    // Integer.MAX_VALUE, or NaN when nothing was downloaded, which becomes 0.
                    int totalProgress = (int) ((float) downloaded / loadCount * 100.0f);
                    AdDownLoadActivity.postProgress(totalProgress);
                }

                @Override
                public void onComplete(String url, AndroidException exception, String resourceFile) {
                    if (exception != null) {
                        // Failure is reported to AdDownLoadActivity as progress -1.
                        AdDownLoadActivity.postProgress(-1);
                        AdDownLoadActivity.postProgress(-1);
                        PostcardPreviewActivity.this.showToast(exception.getCause().getMessage());
                    } else {
                        // On success the stored download count is increased, the flag read by the
                        // OK button and by the progress screen's callback is set, 100 is posted,
                        // and the button is relabelled.
                        PostcardPreviewActivity.this.incrementDownloadCount();
                        PostcardPreviewActivity.this.downloaded = true;
                        AdDownLoadActivity.postProgress(100);
                        PostcardPreviewActivity.this.okButton.setTitle(R.string.remix_now);
                    }
                }
            });
            MaterialAnalyticUtils.recordCount(MaterialAnalyticUtils.CountType.DOWNLOAD, PostcardListViewModelManager.getInstance().getViewModel().getCurrentResourceId());
            PostcardPreviewActivity.this.getTracker().logEvent("Dis_Pos_Dow");
            EventTracker.create2(self).logEvent(AnalyticsKeys.DOWNLOAD, this.getClass().getSimpleName());
            // Launches the progress screen with the cover image. Its callback reports through z
            // whether an ad was watched, and that value decides what happens next.
            AdDownLoadActivity.launch(13, PostcardPreviewActivity.this, ResourceUtils.getString2(R.string.downloading), getString(R.string.installed), coverUri, new AdDownLoadActivity.ProgressCallback() {
                @Override
                public void onComplete(boolean z) {
                    adWatched = z;
                    // With a finished download, the rating prompt may come first. Otherwise a
                    // non-premium user goes to the editor only if z is true, and this screen
                    // closes if it is false. An unfinished download is cancelled.
                    if (PostcardPreviewActivity.this.downloaded) {
                        if (PostcardPreviewActivity.this.shouldShowRate()) {
                            PostcardPreviewActivity.this.showRateThenFinish();
                        } else if (!PostcardPreviewActivity.this.isVip) {
                            if (z) {
                                openEditorAndFinish();
                            } else {
                                finish();
                            }
                        }
                    } else {
                        PostcardListViewModelManager.getInstance().getViewModel().cancelDownload();
                    }
                }
            });
        }
    }

    /**
     * Records when feedback was shown. It then shows either RateGuideActivity, whose result is
     * handled in onActivityResult with request code 101, or RateDialog2, whose dismissal makes the
     * same editor-or-finish choice.
     */
    private void showRateThenFinish() {
        PrefsUtils.setFeedbackShowTime(System.currentTimeMillis());
        EventTracker.create2(this.self).logEvent("comment");

        if (FeedbackPrompts.shouldShowRateGuide()) {
            startActivityForResult(new Intent(this, RateGuideActivity.class), 101);
            return;
        }
        RateDialog2 dialog2 = RateDialog2.create(this.self);
        dialog2.show();
        dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EventTracker.create2(PostcardPreviewActivity.this.self).logEvent("comment_close");
                if (!isVip) {
                    if (PostcardPreviewActivity.this.adWatched) {
                        PostcardPreviewActivity.this.openEditorAndFinish();
                    } else {
                        PostcardPreviewActivity.this.finish();
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        // Result 111 for request 101 comes back from the rate guide. Non-premium users then go to
        // the editor if an ad was watched, and otherwise the screen finishes. Other results go to
        // the base class.
        if (i == 101 && i2 == 111) {
            EventTracker.create2(this.self).logEvent("comment_close");
            if (!isVip) {
                if (adWatched) {
                    openEditorAndFinish();
                } else {
                    finish();
                }
            }
        } else {
            super.onActivityResult(i, i2, intent);
        }
    }

    private void incrementDownloadCount() {
        // Reads the stored count, adds one and writes it back.
        PrefsUtils.setDownCount(1 + PrefsUtils.getDownCount());
    }

    private boolean shouldShowRate() {
        if (FeedbackPrompts.isFeedbackSuppressed()) {
        }
        return false;
    }


    private void openEditorAndFinish() {
        openEditor();
        // Clears the base class's size and position before finishing without a transition.
        setSizeAndPosition(null, null);
        finish();
        overridePendingTransition(0, 0);
    }

    private void openEditor() {
        if (withoutAnim) {
            PosterEditActivity.startEditorFromScerWithoutAnim(this, (ImageView) getTargetView(), this);
        } else {
            PosterEditActivity.startEditorFromScer(this, (ImageView) getTargetView(), this);
        }
        // Clearing cachedParams means later launches no longer find an entry for appFlags, so the
        // needLoadPic and VIP checks fall back to their defaults.
        PotoApplication.cachedParams.clear();
    }

    private boolean pending = false;
    private boolean withoutAnim = false;
    private boolean adWatched = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (firstFocus) {
                firstFocus = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.btn_ok:
                // This local flag comes from cached launch parameters and is separate from the
                // premium-state field of the same name.
                boolean isVip = false;
                if (PotoApplication.appFlags > 0 && PotoApplication.cachedParams.containsKey(PotoApplication.appFlags)) {
                    HashMap<String, String> param = PotoApplication.cachedParams.get(PotoApplication.appFlags);
                    for (String key : param.keySet()) {
                        String value = param.get(key);

                        if (key.equals("isVip")) {
                            // Only the value "1" marks the poster as VIP; if the key appears more
                            // than once, the last value read wins.
                            isVip = value.equals("1");
                        }

                    }
                }

                // A VIP poster is downloaded only for premium users; other users are sent to
                // PlusDetailActivity.
                if (isVip) {
                    if (BillingManager.getInstance().updatePremiumState()) {
                        enterFromIntent();
                    } else {
                        PlusDetailActivity.start(this, "push", "push");
                    }
                } else {
                    // A free poster opens the editor when it is already downloaded, and otherwise
                    // starts the download.
                    if (downloaded) {
                        openEditorAndFinish();
                    } else {
                        enterFromIntent();
                    }
                }
                break;
        }
    }
}
