/*
 * Horizontal strip of poster templates drawn from a PostcardListViewModel, which is held through a
 * weak reference and must be set with setViewModel before the adapter is used. Tapping an
 * installed template posts a DownloadEvent on RxEventBus for observers of observeDownloadEvents. A
 * VIP template is downloaded only with premium and otherwise opens the plus screen; other
 * templates download directly. One download is tracked at a time through downloadingIndex,
 * downloadingTemplateId and the byte counters. Each progress callback rebinds the row, and
 * bindPoster draws the progress ring from those fields.
 */
package com.LorreLio.potobase.poster.list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.download.RxEventBus;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.widget.recyclerview.SpaceItemDecoration;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;
import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosterListFragment extends BaseFragment {
    /**
     * Weak, so the fragment does not keep the view model alive; once it is collected, getViewModel
     * returns null and every adapter call fails.
     */
    private WeakReference<PostcardListViewModel> viewModelRef;

    public void setViewModel(PostcardListViewModel viewModel) {
        this.viewModelRef = new WeakReference<>(viewModel);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here because onCreateView builds the RecyclerView with it rather than with the
        // inflater.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.poto_bg_title));
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(5.0F)));
        adapter = new PosterAdapter();
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    private class PosterViewHolder extends RecyclerView.ViewHolder {

        ImageView posterImage, downloadIcon, vipBadge, newBadge;
        CycleRingProgressBar progressBar;
        CardView cardView;

        PosterViewHolder(View itemView) {
            super(itemView);
            posterImage = (ImageView) findViewIn(itemView, R.id.imageView);
            downloadIcon = (ImageView) findViewIn(itemView, R.id.icon_download);
            cardView = (CardView) findViewIn(itemView, R.id.bg_cardview);
            vipBadge = (ImageView) findViewIn(itemView, R.id.img_isvip);
            newBadge = (ImageView) findViewIn(itemView, R.id.img_isnew);
            cardView.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onDebouncedClick(View v) {
                    // Read at click time, so the view model is queried with the row's current
                    // adapter position.
                    final int position = getAdapterPosition();
                    if (getViewModel().templateIsExists(getViewModel().getIdInAll(position))) {
                        RxEventBus.getInstance().post(new DownloadEvent(null, position));
                    } else {
                        if (getViewModel().getIsVipById(getViewModel().getIdInAll(position))) {
                            Bundle p = new Bundle();
                            p.putString("pos", "poster_edit");
                            EventTracker.create2(getContext()).logEvent("IAP_RES_POSTER", p);
                            if (BillingManager.getInstance().updatePremiumState()) {
                                startDownload(position);
                            } else {
                                PlusDetailActivity.start(getActivity(), "Poster", "Template");
                            }
                        } else {
                            startDownload(position);
                        }
                    }
                }
            });
            progressBar = (CycleRingProgressBar) findViewIn(itemView, R.id.cycle_progress_bar);
        }

    }

    private PosterAdapter adapter;
    private long downloadedBytes, totalBytes;
    private int downloadingIndex = -1, downloadingTemplateId = -1;

    private void startDownload(final int position) {
        // A negative position, such as the one an unbound holder reports, starts nothing.
        if (position >= 0) {
            // Opens the shared progress screen, which then follows the percentages sent through
            // postProgress below.
            AdDownLoadActivity.launch(13, getActivity(), ResourceUtils.getString2(R.string.downloading), ResourceUtils.getString2(R.string.installed), getViewModel().coverUriAtIndex(position), new AdDownLoadActivity.ProgressCallback() {
                @Override
                public void onComplete(boolean success) {
                }
            });

            // Cancel the download that is still running for another item
            if (downloadingIndex != position) {
                getViewModel().cancelDownload();
                int t = downloadingIndex;
                downloadingIndex = -1;
                adapter.notifyItemChanged(t);
            }
            downloadingIndex = position;
            downloadingTemplateId = getViewModel().getIdInAll(position);
            adapter.notifyItemChanged(position);
            getViewModel().downloadTemplate(downloadingTemplateId, new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(String path, long bytes, long length) {
                    // Percent is computed in float, e.g. 512 of 2048 bytes gives 25; the row is
                    // rebound so bindPoster can show the new fraction.
                    AdDownLoadActivity.postProgress((int) (bytes / (float) length * 100));
                    downloadedBytes = bytes;
                    totalBytes = length;
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onComplete(String path, AndroidException e, String tag) {
                    // Tracking is cleared before the rebind, so the row drops its ring. The screen
                    // gets -1 on failure and 100 on success, and the toast shows the message of
                    // the exception's cause.
                    downloadingIndex = -1;
                    downloadingTemplateId = -1;
                    adapter.notifyItemChanged(position);
                    if (e != null) {
                        AdDownLoadActivity.postProgress(-1);
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showToast(e.getCause().getMessage());
                        }
                    } else {
                        AdDownLoadActivity.postProgress(100);
                    }
                    downloadedBytes = 0;
                    totalBytes = 0;
                }
            });
        }
    }

    private PostcardListViewModel getViewModel() {
        return viewModelRef.get();
    }

    private class PosterAdapter extends RecyclerView.Adapter<PosterViewHolder> {

        @Override
        public PosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPosterViewHolder(parent, viewType);
        }

        public PosterViewHolder createPosterViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_layout, parent, false);
            return new PosterViewHolder(root);
        }

        public void bindPoster(final PosterViewHolder holder, int pos) {
            String uri = getViewModel().coverUriAtIndex(pos);
            if (!uri.startsWith("http")) {
                uri = "file://" + uri;
            }
            // The placeholder is centered, and the scale type switches to center-crop only once
            // the cover has loaded.
            holder.posterImage.setScaleType(ImageView.ScaleType.CENTER);
            PicassoProvider.getInstance(PotoApplication.getAppContext()).load(uri).placeholder(R.drawable.placeholder).into(holder.posterImage, new Callback() {
                @Override
                public void onSuccess() {
                    holder.posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onError() {
                }
            });

            // Badges are hidden first because holders are recycled. They are shown only for
            // templates that are not installed, which are the ones that still show the download
            // icon.
            holder.vipBadge.setVisibility(View.GONE);
            holder.newBadge.setVisibility(View.GONE);
            if (getViewModel().templateIsExists(getViewModel().getIdInAll(pos))) {
                holder.downloadIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                if (getViewModel().getIsVipById(getViewModel().getIdInAll(pos))) {
                    holder.vipBadge.setVisibility(View.VISIBLE);
                }
                if (getViewModel().getIsNewById(getViewModel().getIdInAll(pos))) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                }
            }
            holder.cardView.setTag(pos);

            // The ring follows the template id rather than the position, with a fraction such as
            // 512/2048 = 0.25, and shows 0 until the total length is known.
            if (getViewModel().getIdInAll(pos) == downloadingTemplateId) {
                holder.downloadIcon.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(totalBytes > 0 ? (float) downloadedBytes / totalBytes : 0);
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return getViewModel().posterCount();
        }

        @Override
        public void onBindViewHolder(PosterViewHolder holder, int position) {
            bindPoster(holder, position);
        }
    }

    /**
     * Posted by the click handler with a null error and the adapter position of an installed
     * template.
     */
    public static class DownloadEvent {
        public AndroidException error;
        public int position;

        DownloadEvent(AndroidException error, int position) {
            this.error = error;
            this.position = position;
        }
    }

    /**
     * Subscription happens on the io scheduler and delivery on the main thread, so subscribers may
     * touch views directly.
     */
    public static Observable<DownloadEvent> observeDownloadEvents() {
        return RxEventBus.getInstance().ofType(DownloadEvent.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
