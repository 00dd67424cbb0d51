/*
 * Shows the images of one sticker bundle in a three-column grid and lets the user either hand an
 * installed image to the editor or download the bundle. When the bundle carries its image list,
 * StickerInfoAdapter draws those entries and passes a tapped one to the host's
 * StickerInfoListener. Otherwise the fragment subscribes to ResourceStoreItem error events, and
 * the first event with a null error swaps in UrlAdapter, which shows the store item's detail image
 * URLs; tapping any of them checks VIP state and starts the bundle download. setStickerBundle has
 * to be called before the view is created, because loadStickers reads the bundle from
 * onCreateView. A successful download is reported to a StickerPickerFragment parent through
 * onActivityResult.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AnalyticsKeys;
import com.LorreLio.potobase.editor.listener.StickerInfoListener;
import com.LorreLio.potobase.entity.StickerBundle;
import com.LorreLio.potobase.entity.StickerImageInfoBundle;
import com.LorreLio.potobase.shop.item.ResourceStoreItem;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.StickerLoader;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class StickerDetailFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Makes reportDownloadEvent log at most once per fragment instance, even across several
     * downloads.
     */
    private boolean statsSent;

    /**
     * Created only on the store path of loadStickers, when the bundle has no image list; it stays
     * null on the local path, where UrlAdapter and applyDownload are never reached.
     */
    private ResourceStoreItem stickerDownloader;

    /**
     * Detail image URLs for UrlAdapter. An empty list also marks that UrlAdapter has not yet been
     * installed for the current view, and StickerInfoAdapter reads it by the same position as
     * imageInfos.
     */
    private List<String> urls = new ArrayList<>();
    private StickerInfoAdapter adapter;
    private Context context;
    private Subscription subscription;
    private Subscription errorSubscription;
    private StickerBundle stickerBundle;
    /**
     * Set only on a successful download; while it is still false, closing the progress screen
     * cancels the running download.
     */
    private boolean downloadDone;
    private StickerInfoListener editorListener;
    /**
     * Taken straight from the bundle on the local path; it stays null on the store path, so
     * StickerInfoAdapter reports zero items there.
     */
    private List<StickerImageInfoBundle> imageInfos;

    /**
     * Only stores the reference; loadStickers reads it when the view is built, so a later call has
     * no effect on a view that already exists.
     */
    public void setStickerBundle(StickerBundle sticker) {
        this.stickerBundle = sticker;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // If the host does not implement the listener, taps on the installed-image grid do
        // nothing.
        if (context instanceof StickerInfoListener) {
            editorListener = (StickerInfoListener) context;
        }

        // The subscription delivers on the main thread and is held so onDetach can release it.
        subscription = DownloadManager.observeProgress().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                handleProgress((DownloadManager.DownloadProgress) o);
            }

            public void handleProgress(DownloadManager.DownloadProgress progress) {
                // progress events are ignored here
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the context and listener here keeps callbacks that arrive after detach from
        // reaching the old host.
        this.context = null;
        editorListener = null;

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_detail, container, false);

        // init views
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sticker_recycler_view);
        // 网格
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(),
                3, OrientationHelper.VERTICAL, false);
        // UrlAdapter computes its item width from the store item's column count, not from the
        // three columns set here.
        recyclerView.setLayoutManager(layoutManager);

        adapter = new StickerInfoAdapter();
        recyclerView.setAdapter(adapter);
        // No notify call follows, so imageInfos has to be set here, before the first layout pass
        // reads getItemCount.
        loadStickers();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The error stream is subscribed again on each view creation, so it is released with the
        // view. The URLs go with it, so the next view installs its own preview grid once they
        // are reported again.
        if (errorSubscription != null && !errorSubscription.isUnsubscribed()) {
            errorSubscription.unsubscribe();
        }
        urls = new ArrayList<>();
    }

    /**
     * Chooses between two sources: the bundle's own image list, or the store item's URLs, which
     * arrive only after an error event with a null error.
     */
    private void loadStickers() {
        if (stickerBundle != null && stickerBundle.getImageInfoList() != null) {
            imageInfos = stickerBundle.getImageInfoList();
        } else {
            // The subscription is made before stickerDownloader exists, so an event that arrives
            // before it is created fails the null check and is ignored.
            errorSubscription = ResourceStoreItem.observeErrors().subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {
                    handleError((ResourceStoreItem.ErrorEvent) o);
                }

                public void handleError(ResourceStoreItem.ErrorEvent e) {
                    // A real error is only logged in debug builds and changes nothing on screen.
                    if (e.error != null) {
                        if (PotoApplication.isDebugMode()) {
                            Log.e("msc", "error", e.error);
                        }
                    } else {
                        // The empty-list check lets only the first such event after each view
                        // creation replace the adapter; later events leave the grid alone.
                        if (stickerDownloader != null && urls.size() == 0) {
                            Log.e("msc", "next");
                            // Replacing the list also makes urls non-empty, which blocks later
                            // events from installing another adapter.
                            urls = stickerDownloader.getDetailImageUrls();
                            UrlAdapter urlAdapter = new UrlAdapter();
                            recyclerView.setAdapter(urlAdapter);
                        }

                    }
                }

            });
            // With a null bundle no downloader is created, and the grid stays empty because
            // imageInfos is also null.
            if (stickerBundle != null) {
                stickerDownloader = new ResourceStoreItem(stickerBundle.getId());
            }
        }


    }

    /**
     * A free bundle (getIsVip of 0) or a premium user goes straight to the download; anyone else
     * is sent to the premium screen. A null bundle does nothing.
     */
    private void checkVipAndApply(StickerBundle sticker) {
        if (sticker != null) {
            if (sticker.getIsVip() == 0 || BillingManager.getInstance().updatePremiumState()) {
                applyDownload();
            } else {
                PlusDetailActivity.start(getActivity(), "Editor", "EditorSticker");
            }
        }
    }

    /**
     * Maps the resource type to an event name, for example "filter" gives "Dis_Fitler_Dow". An
     * unknown type still sets statsSent, so nothing is logged for this fragment after it.
     */
    private void reportDownloadEvent(String type) {
        if (!statsSent) {
            statsSent = true;
            String event = null;
            if ("sticker".equals(type)) {
                event = "Dis_Sticker_Dow";
            } else if ("filter".equals(type)) {
                event = "Dis_Fitler_Dow";
            } else if ("label".equals(type)) {
                event = "Dis_Font_Dow";
            }
            if (event != null) {
                EventTracker.create2(getActivity()).logEvent(event);
            }
        }
    }

    /**
     * Reached only from a UrlAdapter tap, so stickerDownloader is non-null here. The steps are:
     * log the events, set the active SKU, open the progress screen, log again, then start the
     * download.
     */
    private void applyDownload() {
        reportDownloadEvent(stickerDownloader.getType());
        EventTracker.create2(getActivity()).logEvent(AnalyticsKeys.SCREEN_NAME, getClass().getSimpleName());

        // 设置sku
        stickerDownloader.setSku(BillingManager.getInstance().getActiveSku());
        AdDownLoadActivity.launchHideApply(12,
                getActivity(), ResourceUtils.getString2(R.string.downloading),
                getString(R.string.installed), stickerDownloader.getCoverUrl(), true,
                new AdDownLoadActivity.ProgressCallback() {
                    @Override
                    public void onComplete(boolean isOpen) {
                        // The progress screen closed before the download finished, so the download
                        // is stopped instead of being left to run.
                        if (!downloadDone && stickerDownloader != null) {
                            stickerDownloader.cancelDownload();
                        }
                    }
                });


        Bundle bundle = new Bundle();
        bundle.putString("from", "Editor");
        bundle.putString("resourceId", String.valueOf(stickerDownloader.getResourceId()));
        EventTracker.create2(getActivity())
                .logEvent("event_name_download_resource", bundle);


        stickerDownloader.startDownload(new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(String key, long current, long total) {
                // Turns bytes into a percent, for example 512 of 2048 gives 0.25 × 100 = 25.
                AdDownLoadActivity.postProgress((int) ((float) current / (float) total * 100));
            }

            @Override
            public void onComplete(String key, AndroidException error, String filePath) {
                // On success the progress screen is pushed to 100 before the result is forwarded.
                if (error == null) {
                    downloadDone = true;
                    AdDownLoadActivity.postProgress(100);

                    // The result is forwarded only when both the key and the file path are
                    // non-blank; otherwise success just ends at 100 percent.
                    if (!StringUtils.isBlank(key) && !StringUtils.isBlank(filePath)) {
                        // succeeded
                        Intent data = new Intent();
                        data.putExtra("result_id", stickerDownloader.getResourceId());
                        data.putExtra("result_path", filePath);
                        // Only a StickerPickerFragment parent receives the resource id and file
                        // path; under any other parent the result is dropped.
                        if (getParentFragment() instanceof StickerPickerFragment) {
                            getParentFragment().onActivityResult(0, 14333, data);
                        }
                    }

                } else {
                    // A failure is reported to the progress screen as -1 and to the user by a
                    // toast.
                    AdDownLoadActivity.postProgress(-1);
                    AdDownLoadActivity.postProgress(-1);
                    showToast(ResourceUtils.getString2(R.string.download_failed));
                }
            }
        });
    }

    /**
     * Draws the store item's detail URLs. Every cell starts the same whole-bundle download,
     * whatever its position.
     */
    private class UrlAdapter extends RecyclerView.Adapter {

        /**
         * Twenty dp converted to pixels, used as the gap on each side of every column in the width
         * formula.
         */
        private int spacingPx;

        public UrlAdapter() {
            super();
            // spacing between columns
            spacingPx = DensityUtils.dpToPx(20);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((StickerViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_sticker_new, parent, false);
            return new StickerViewHolder(view);
        }

        public void bindHolder(final StickerViewHolder holder, int position) {
            final String itemUrl = urls.get(position);
            Log.e("msc", "url = " + itemUrl);
            ImageView imageView = holder.imageView;
            // The black tint comes from the store item as a whole, so every cell gets the same
            // filter.
            if (stickerDownloader.needsBlackFilter()) {
                imageView.setColorFilter(Color.BLACK);
            } else {
                imageView.setColorFilter(null);
            }
            Configuration configuration = getResources().getConfiguration();
            // Despite the name, this holds the screen width in pixels.
            int screenWidthDp = DensityUtils.dpToPx(configuration.screenWidthDp);
            final int width;
            int itemKind = stickerDownloader.getItemKind();
            if (itemKind > 1) {
                // 处理界面图片显示的大小, 由3个参数决定: 间隔宽度($spacingPx)， screenWidthDp, 列数($itemKind)
                imageView.setPadding(0, DensityUtils.dpToPx(10.0F),
                        0, DensityUtils.dpToPx(10.0F));
                // Example: a 1080 px screen with a 60 px gap and 3 columns gives (1080 − 60 × 4) /
                // 3 = 280 px per image.
                width = (screenWidthDp - spacingPx * (itemKind + 1)) / itemKind;
            } else {
                // A column count of 1 or less makes each image as wide as the screen, with no
                // padding set.
                width = screenWidthDp;
            }

            if (itemUrl.startsWith("resId://")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(Integer.valueOf(
                        itemUrl.substring(itemUrl.lastIndexOf("/") + 1)));
                imageView.setMinimumWidth(width);
            } else {
                String url;

                if (itemUrl.startsWith("http")) {
                    url = itemUrl;
                } else {
                    url = "file://" + itemUrl;
                }

                Picasso picasso = PicassoProvider.getForContext(getContext());
                // A height of 0 tells Picasso to keep the aspect ratio at the computed width. The
                // spinner is hidden whether loading succeeds or fails.
                picasso.load(url).config(Bitmap.Config.RGB_565).resize(width, 0)
                        .noFade()
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {
                                holder.progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap downloads the whole bundle, not the single tapped image.
                    checkVipAndApply(stickerBundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            // urls is reassigned but never set to null in the shown code; the check only guards
            // the count.
            return urls != null ? urls.size() : 0;
        }
    }

    /**
     * Draws the images the bundle already holds, and hands a tapped image to the editor listener.
     */
    private class StickerInfoAdapter extends RecyclerView.Adapter {


        public StickerInfoAdapter() {
            super();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((InfoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public InfoViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_sticker_new, parent, false);
            return new InfoViewHolder(view);
        }

        public void bindHolder(final InfoViewHolder holder, final int position) {
            // Guard for an empty list; getItemCount is then 0, so normally no bind takes place.
            if (imageInfos.size() == 0) {
                return;
            }
            if (imageInfos.get(position).isNeedBlack()) {
                holder.imageView.setColorFilter(Color.BLACK);
            } else {
                holder.imageView.setColorFilter(null);
            }

            int width = imageInfos.get(position).getWidth();
            int height = imageInfos.get(position).getHeight();
            int wp = 100;
            int hp = 100;

            // Fits the longer side into 100 dp and scales the other side. For example, 300×150
            // gives 100×50 and 150×300 gives 50×100. If either size is 0, the image falls back to
            // 100×100.
            if (width != 0 && height != 0) {
                if (width > height) {
                    wp = 100;
                    hp = (int) (((float) height / (float) width) * 100);
                } else {
                    wp = (int) (((float) width / (float) height) * 100);
                    hp = 100;
                }
            }
            Log.e("msc", wp + "   " + hp + "   " + width + "   " + height);

            final StickerImageInfoBundle bundle = imageInfos.get(position);
            // With no local path, the URL at the same position is used. If there is none, nothing
            // is loaded and the spinner stays visible.
            if (bundle.getPath() == null || "".equals(bundle.getPath())) {
                if (urls != null && urls.size() > 0 && position < urls.size()) {
                    // The Picasso instance is chosen by the image's package, so images are loaded
                    // through a per-package provider.
                    Picasso picasso = PicassoProvider.getForPackage(bundle.getPackageName());
                    RequestCreator progressBar = picasso.load(urls.get(position))
                            .resize(DensityUtils.dpToPx(wp), DensityUtils.dpToPx(hp))
                            .noFade();
                    progressBar.into(holder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            } else {
                // A non-empty path is parsed as a Uri, so it must already carry its scheme.
                Picasso picasso = PicassoProvider.getForPackage(bundle.getPackageName());
                RequestCreator error = picasso.load(Uri.parse(bundle.getPath()))
                        .resize(DensityUtils.dpToPx(wp), DensityUtils.dpToPx(hp))
                        .noFade();
                error.into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StickerImageInfoBundle b;
                    try {
                        // The position is read at tap time because the bound one can be out of
                        // date. An invalid position or a null stickerBundle throws here, and the
                        // catch shows the "file not exists" toast.
                        b = imageInfos.get(holder.getAdapterPosition());
                        // The bundle's material type and identity are copied onto the image info
                        // before it is handed on, so the listener receives them with it.
                        b.setMaterialType(stickerBundle.getMaterialType());
                        b.setIdentity(stickerBundle.getIdentity());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.file_not_exits));
                        return;
                    }

                    if (editorListener != null) {
                        // The image is delivered only if StickerLoader reports it available;
                        // otherwise the same toast is shown.
                        if (StickerLoader.isImageAvailable(b)) {
                            editorListener.onStickerInfo(b);
                        } else {
                            showToast(getString(R.string.file_not_exits));
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return imageInfos == null ? 0 : imageInfos.size();
        }
    }

    /**
     * Expects item_sticker_new to contain an image view and a loading spinner; both holders bind
     * the same layout.
     */
    private class InfoViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private final ProgressBar progressBar;

        public InfoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading_progress);
        }
    }


    private class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading_progress);
        }

    }


}
