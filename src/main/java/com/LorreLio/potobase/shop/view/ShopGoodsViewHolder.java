/*
 * Holds one store item's cells and switches them among free, try-now, downloading and installed
 * looks. bindItem fills in the title, new badge, type label and cover, then calls
 * bindDownloadState. That method picks a state from the market url, the local path and
 * DownloadManager's progress, and bindState routes it to the matching bind method. Covers load
 * through Picasso, and covers fetched over http are then saved through PhotoFileManager on the io
 * scheduler. The downloading look keeps a subscription to the shared progress stream, which is
 * replaced on each new call.
 */
package com.LorreLio.potobase.shop.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * the view holder of goods
 */
public class ShopGoodsViewHolder extends RecyclerView.ViewHolder {


    /**
     * View references looked up by id. titleLabel, typeLabel and vipView are null-checked when
     * binding, while newIcon, progressBar, downloadIcon and coverLayout are used without a check.
     */
    ImageView coverImage;
    View newIcon;
    public ImageView downloadIcon;
    TextView titleLabel;
    TextView typeLabel;
    CycleRingProgressBar progressBar;
    ViewGroup coverLayout;
    public ViewGroup coverCard;
    View vipView;

    /**
     * Default item layout, with the cover resized from the screen width.
     */
    public static ShopGoodsViewHolder create(ViewGroup parent) {
        return createWithLayoutAndFlag(parent, R.layout.view_store_goods_item, true);
    }

    /**
     * Uses the caller's layout and keeps its cover size.
     */
    public static ShopGoodsViewHolder createWithLayout(ViewGroup parent, int layout) {
        return createWithLayoutAndFlag(parent, layout, false);
    }

    public static ShopGoodsViewHolder createWithLayoutAndFlag(ViewGroup parent, int layout, boolean resize) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new ShopGoodsViewHolder(view, resize);
    }

    /**
     * Sizes the cover from a width the caller supplies rather than the screen width, and can hide
     * the type label.
     */
    public static ShopGoodsViewHolder createWithLayoutAndSize(ViewGroup parent, int layout, boolean resize, boolean showType, int screenWidth) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new ShopGoodsViewHolder(view, resize, showType, screenWidth);
    }

    public ShopGoodsViewHolder(View itemView, boolean resize) {
        super(itemView);
        coverImage = (ImageView) itemView.findViewById(R.id.cover);
        newIcon = itemView.findViewById(R.id.icon_new);
        downloadIcon = (ImageView) itemView.findViewById(R.id.icon_download);
        titleLabel = (TextView) itemView.findViewById(R.id.title_label);
        typeLabel = (TextView) itemView.findViewById(R.id.type_label);
        progressBar = (CycleRingProgressBar) itemView.findViewById(R.id.progress_bar);
        coverLayout = (ViewGroup) itemView.findViewById(R.id.cover_layout);
        coverCard = (ViewGroup) itemView.findViewById(R.id.cover_card);
        vipView = itemView.findViewById(R.id.vip_view);

        if (resize) {
            // Screen width minus 40dp of margins, divided by 2.5 with the result truncated to int.
            // If those 40dp come to 120 px, a 1080 px screen gives (1080 - 120) / 2.5 = 384 px
            // square.
            int width = ImageSizes.getScreenWidth() - DensityUtils.dpToPx(32) - DensityUtils.dpToPx(8);
            width /= 2.5;

            // When the store_item_size dimension exceeds 10, the layout's own cover size is kept
            // and nothing is overridden.
            if (ResourceUtils.getDimension2(R.dimen.store_item_size) > 10) return;

            ViewGroup.LayoutParams params = coverLayout.getLayoutParams();
            params.height = width;
            params.width = width;
            coverLayout.setLayoutParams(params);
        }
    }

    public ShopGoodsViewHolder(View itemView, boolean resize, boolean showType, int screenWidth) {
        super(itemView);
        coverImage = (ImageView) itemView.findViewById(R.id.cover);
        newIcon = itemView.findViewById(R.id.icon_new);
        downloadIcon = (ImageView) itemView.findViewById(R.id.icon_download);
        titleLabel = (TextView) itemView.findViewById(R.id.title_label);
        typeLabel = (TextView) itemView.findViewById(R.id.type_label);
        progressBar = (CycleRingProgressBar) itemView.findViewById(R.id.progress_bar);
        coverLayout = (ViewGroup) itemView.findViewById(R.id.cover_layout);
        coverCard = (ViewGroup) itemView.findViewById(R.id.cover_card);
        vipView = itemView.findViewById(R.id.vip_view);
        if (resize) {

            // The cover side is half the given width, so 720 gives a 360 px square.
            int width = screenWidth / 2;
            // Returning here leaves the constructor, so the showType check below is also skipped
            // in this case.
            if (ResourceUtils.getDimension2(R.dimen.store_item_size) > 10)
                return;
            Log.e("msc", "screenWidth = " + screenWidth);

            ViewGroup.LayoutParams params = coverLayout.getLayoutParams();
            params.height = width;
            params.width = width;
            coverLayout.setLayoutParams(params);
            Log.e("msc", "size = " + width + "  " + coverLayout.getWidth() + "  " + coverLayout.getHeight());
        }
        // typeLabel is used without a null check here, so a layout passed with showType false must
        // contain type_label.
        if (!showType) {
            typeLabel.setVisibility(View.GONE);
        }

    }

    /**
     * Look of a VIP item that is not downloaded. Without a vipView, the download icon shows the
     * try-now image. A text vipView is hidden, its text set to DOWNLOAD for premium users or TRY
     * NOW otherwise, and the normal download icon is shown. Any other vipView is shown as a badge
     * and the icon is hidden.
     */
    public void bindTryNowState() {
        progressBar.setVisibility(View.GONE);
        if (vipView == null) {
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.poto_shop_try_now);
        } else {
            if (vipView instanceof TextView) {
                vipView.setVisibility(View.GONE);
                ((TextView) vipView).setTextColor(Color.parseColor("#0089ff"));
                if (BillingManager.getInstance().updatePremiumState()) {
                    ((TextView) vipView).setText(R.string.download_uppercase);
                } else {
                    ((TextView) vipView).setText(R.string.try_now);

                }
                downloadIcon.setVisibility(View.VISIBLE);
                downloadIcon.setImageResource(R.drawable.store_download);
            } else {
                vipView.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the same choices as bindTryNowState, but the text reads FREE for non-premium users and
     * the download icon is shown in every branch.
     */
    public void bindFreeState() {
        progressBar.setVisibility(View.GONE);
        if (vipView == null) {
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.store_download);
        } else {

            if (vipView instanceof TextView) {
                vipView.setVisibility(View.GONE);
                ((TextView) vipView).setTextColor(Color.parseColor("#0089ff"));

                if (BillingManager.getInstance().updatePremiumState()) {
                    ((TextView) vipView).setText(R.string.download_uppercase);
                } else {
                    ((TextView) vipView).setText(R.string.free);
                }
                downloadIcon.setVisibility(View.VISIBLE);
                downloadIcon.setImageResource(R.drawable.store_download);
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
                downloadIcon.setImageResource(R.drawable.store_download);
                vipView.setVisibility(View.GONE);
            }
        }
    }

    public void bindDownloadProgress(DownloadManager.DownloadProgress downloadProgress, final ShopItem lifetimeItem) {
        if (vipView != null) {
            if (vipView instanceof TextView) {
                vipView.setVisibility(View.VISIBLE);
                ((TextView) vipView).setTextColor(Color.parseColor("#0089ff"));
                ((TextView) vipView).setText(R.string.downloading_uppercase_without_ellipsis);
            }
        }
        progressBar.setVisibility(View.VISIBLE);
        // Progress is a fraction, so 300 of 1200 gives 0.25. Because this is float division, a
        // total of 0 yields NaN or infinity rather than an exception.
        progressBar.setProgress((float) downloadProgress.downloaded / downloadProgress.total);
        // The earlier subscription is dropped first, so a recycled holder stops following the item
        // it showed before.
        if (downloadSubscription != null) {
            downloadSubscription.unsubscribe();
        }
        downloadSubscription = DownloadManager.observeProgress().subscribe(new Subscriber<DownloadManager.DownloadProgress>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DownloadManager.DownloadProgress downloadProgress) {
                // The stream carries progress for all downloads, so only updates whose id matches
                // this item move the ring.
                if (downloadProgress.id == lifetimeItem.getId()) {
                    progressBar.setProgress((float) downloadProgress.downloaded / downloadProgress.total);
                }
            }
        });
    }

    /**
     * Hides the ring, shows a green INSTALLED label when vipView is text, and sets the done icon.
     */
    public void bindInstalledState() {
        progressBar.setVisibility(View.GONE);
        if (vipView != null) {
            if (vipView instanceof TextView) {
                vipView.setVisibility(View.VISIBLE);
                ((TextView) vipView).setTextColor(Color.parseColor("#01db6e"));
                ((TextView) vipView).setAllCaps(true);
                ((TextView) vipView).setText(R.string.installed);
            }
        }
        downloadIcon.setVisibility(View.VISIBLE);
        downloadIcon.setImageResource(R.drawable.store_download_done_tran);
    }

    /**
     * isVip matters only in the free state; a state outside the three constants leaves the views
     * unchanged.
     */
    public void bindState(boolean isVip, int state, DownloadManager.DownloadProgress downloadProgress, ShopItem lifetimeItem) {

        if (state == STATE_FREE) {
            if (isVip) {
                bindTryNowState();
            } else {
                bindFreeState();
            }
        } else if (state == STATE_DOWNLOADING) {
            bindDownloadProgress(downloadProgress, lifetimeItem);
        } else if (state == STATE_INSTALLED) {
            bindInstalledState();
        }
    }

    final private static int STATE_FREE = 0;
    final private static int STATE_DOWNLOADING = 1;
    final private static int STATE_INSTALLED = 2;

    /**
     * Decides the state in this order. A tagged market url means installed when that source app is
     * activated and free otherwise. Failing that, a non-null local path means installed. Otherwise
     * a progress entry in DownloadManager means downloading, and no entry means free.
     */
    public void bindDownloadState(ShopItem lifetimeItem) {
        int state;
        DownloadManager.DownloadProgress downloadProgress = null;
        boolean isVip = lifetimeItem.isVip();
        if (isTaggedSource(lifetimeItem.getMarketUrl())) {
            if (PrefsUtils.isSourceAppActivated(lifetimeItem.getMarketUrl())) {
                state = STATE_INSTALLED;
            } else {
                state = STATE_FREE;
            }
        } else if (lifetimeItem.getAbsolutePath() != null) {
            state = STATE_INSTALLED;
        } else {
            downloadProgress = DownloadManager.getInstance().getProgress(lifetimeItem.getId());
            if (downloadProgress == null) {
                state = STATE_FREE;
            } else {
                state = STATE_DOWNLOADING;
            }
        }
        bindState(isVip, state, downloadProgress, lifetimeItem);
    }

    private boolean isTaggedSource(String marketUrl) {
        return "toptech".equals("photable") && !TextUtils.isEmpty(marketUrl);
    }


    /**
     * An item whose isValid is false is skipped entirely, leaving whatever the holder showed
     * before.
     */
    public void bindItem(ShopItem shopItem) {
        if (!shopItem.isValid()) return;
        if (titleLabel != null) {
            titleLabel.setText(shopItem.getName());
        }
        // INVISIBLE keeps the badge's space for items that are not new. An item with a local path
        // hides the badge with GONE.
        newIcon.setVisibility(shopItem.isNew() ? View.VISIBLE : View.INVISIBLE);
        if (shopItem.getAbsolutePath() != null) {
            newIcon.setVisibility(View.GONE);
        }

        bindDownloadState(shopItem);

        // The cover url is first mapped through the photo cache, and any result not starting with
        // "http" is loaded as a local file.
        String url = PhotoFileManager.resolveCachedPath(shopItem.getImageUrl());

        if (!url.startsWith("http")) {
            url = "file://" + url;
        }
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (typeLabel != null) {
            // Only the first letter is upper-cased, so "poster" becomes "Poster"; an empty or null
            // type is set unchanged.
            if (shopItem.getType() != null && shopItem.getType().length() > 0) {
                String sourceString = shopItem.getType().substring(0, 1).toUpperCase()
                        + shopItem.getType().substring(1);
                typeLabel.setText(sourceString);
            } else {
                typeLabel.setText(shopItem.getType());
            }
        }
        final String localPath = url;
        Picasso.with(PotoApplication.getAppContext())
                .load(url)
                .placeholder(R.drawable.store_placeholder)
                .config(Bitmap.Config.RGB_565)
                .noFade()
                .into(coverImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Only covers fetched over http are saved. The bitmap is taken on the
                        // calling thread, and observeOn moves the save onto the io scheduler.
                        if (!localPath.startsWith("file")) {
                            Observable.just(((BitmapDrawable) coverImage.getDrawable()).getBitmap())
                                    .observeOn(Schedulers.io())
                                    .subscribe(new Action1<Bitmap>() {
                                        @Override
                                        public void call(Bitmap bitmap) {
                                            int index = localPath.lastIndexOf("/");
                                            if (index != -1) {
                                                // The file name keeps its leading slash, so a url
                                                // ending in /img/cover.jpg gives "/cover.jpg"; blank
                                                // names are not saved.
                                                String filename = localPath.substring(index);
                                                if (!StringUtils.isBlank(filename)) {
                                                    PhotoFileManager.saveBitmapSafely(bitmap, filename, false);
                                                }
                                            }
                                        }
                                    });
                        }

                    }

                    @Override
                    public void onError() {

                    }
                });
    }


    /**
     * The latest progress subscription, replaced on each bindDownloadProgress call.
     */
    Subscription downloadSubscription;
}
