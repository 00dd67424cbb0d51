/*
 * Shows one tab of a two-column poster grid whose rows are read from the shared
 * PostcardListViewModel held by PostcardListViewModelManager, filtered by the tag argument this
 * fragment was created with. Pull-to-refresh and load-more ask the ModelProvider host to fetch
 * posters for that tag, and the results come back as OperationResult events on the Otto
 * subscriber, which rebinds the grid, stops the spinners and adds or removes a network error
 * banner. Tapping a card or its badge first sets the model's current template id, then, once
 * storage read permission is granted, opens the editor for templates already on the device.
 * Otherwise the card opens a preview and the badge downloads the template. VIP templates go
 * through the plus screen unless premium is confirmed. The clickBusy flag blocks every tap from
 * then until onResume.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AnalyticsKeys;
import com.LorreLio.potobase.postcard2.view.PostcardPreviewActivity;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.FeedbackPrompts;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.MaterialAnalyticUtils;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.NetworkErrorTipView;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.mylhyl.crlayout.SwipeRefreshAdapterView;
import com.mylhyl.crlayout.SwipeRefreshRecyclerView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PosterTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener {
    /**
     * Hands card taps from the view holder to the fragment; position is the adapter position at
     * the moment of the tap.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Keeps no list of its own: each bind, count and lookup asks the manager's current view model
     * with this fragment's tag, so a notify call is needed after the model's data changes.
     */
    private class PosterAdapter extends RecyclerView.Adapter {

        private OnItemClickListener itemClickListener;

        /**
         * Becomes true only when a download finishes without error, and is read when the progress
         * screen closes to tell a finished download from one that was left early.
         */
        private boolean downloaded = false;

        /**
         * The tag argument is not stored; all lookups go through the fragment's getPosterTag.
         */
        public PosterAdapter(String tag) {
        }

        /**
         * The badge view serves as VIP, download and downloaded marker depending on the template's
         * state.
         */
        private class PosterViewHolder extends RecyclerView.ViewHolder {
            public ImageView coverView;
            public ImageView newBadge;
            public ImageView vipBadge;
            CardView cardView;

            PosterViewHolder(View itemView) {
                super(itemView);
                coverView = (ImageView) itemView.findViewById(R.id.imageView);
                cardView = (CardView) itemView.findViewById(R.id.cardview_bg);
                newBadge = (ImageView) itemView.findViewById(R.id.img_isnew);
                vipBadge = (ImageView) itemView.findViewById(R.id.img_isvip);
                cardView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // While an item is being removed or before layout this returns
                        // NO_POSITION, and such taps are dropped.
                        final int position = getAdapterPosition();
                        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                            final PostcardListViewModel viewModel = PostcardListViewModelManager.getInstance().getViewModel();
                            // Setting the current id first matters because the fragment's click
                            // handler asks the model about its current template (exists, needs
                            // VIP, resource id) rather than about the position.
                            if (viewModel != null && viewModel.getEntity(position, getPosterTag()) != null) {
                                viewModel.setCurentId(viewModel.getEntity(position, getPosterTag()).realmGet$id());
                            }
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
            }
        }

        /**
         * Set once in onCreateView; without a listener, card taps do nothing.
         */
        void setItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_card_item, parent, false);
            return new PosterViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PosterViewHolder viewHolder = (PosterViewHolder) holder;

            // Show counts are recorded only when the activity's currentPage equals this tab's
            // categoryId, so binds in other tabs are not counted; categoryId was already loaded by
            // the getPosterTag call in onCreateView.
            if (BasePosterSelectorActivity.currentPage == categoryId && PostcardListViewModelManager.getInstance().getViewModel().getEntity(position, getPosterTag()) != null) {
                int materialId = PostcardListViewModelManager.getInstance().getViewModel().getEntity(position, getPosterTag()).realmGet$id();
                MaterialAnalyticUtils.recordCount(MaterialAnalyticUtils.CountType.SHOW, materialId);
                // The cover view's tag carries the material id as a string.
                viewHolder.coverView.setTag(String.valueOf(materialId));
            }
            String coverUri = PostcardListViewModelManager.getInstance().getViewModel().coverUriAtIndex(position, getPosterTag());
            if (coverUri != null && !coverUri.startsWith("http")) {
                coverUri = "file://" + coverUri;
            }

            // Holders are recycled, so the scale type and badges are reset on every bind; CENTER
            // fits the placeholder and onSuccess switches to CENTER_CROP.
            viewHolder.coverView.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.newBadge.setVisibility(View.GONE);
            // Not on the device with isVip 1 shows the plus icon, not on the device otherwise
            // shows the download icon, and on the device shows the download-done icon; the new
            // badge appears only for templates not on the device with isNew 1.
            if (!PostcardListViewModelManager.getInstance().getViewModel().isTemplateExist(position, getPosterTag())) {
                int isVip = PostcardListViewModelManager.getInstance().getViewModel().getIsVip(position, getPosterTag());
                if (isVip == 1) {
                    viewHolder.vipBadge.setImageResource(R.drawable.poster_plus);
                } else {
                    viewHolder.vipBadge.setImageResource(R.drawable.store_download);
                }
                int isNew = PostcardListViewModelManager.getInstance().getViewModel().getIsNew(position, getPosterTag());
                if (isNew == 1) {
                    viewHolder.newBadge.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.vipBadge.setImageResource(R.drawable.store_download_done_tran);
            }

            // Shares clickBusy with card taps, so only one tap acts until onResume clears it;
            // unlike the card, this listener uses the position captured at bind time.
            viewHolder.vipBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isAdded() || clickBusy) return;
                    clickBusy = true;
                    if (Build.VERSION.SDK_INT >= 16) {
                    }
                    // Makes the model's "current" queries below refer to this row.
                    if (PostcardListViewModelManager.getInstance().getViewModel().getEntity(position, getPosterTag()) != null) {
                        PostcardListViewModelManager.getInstance().getViewModel().setCurentId(PostcardListViewModelManager.getInstance().getViewModel().getEntity(position, getPosterTag()).realmGet$id());
                    }
                    // The callback runs after the permission flow, possibly once the fragment is
                    // gone, hence the second isAdded check inside.
                    provider.onTemplateHidden().getPermissionManager().request(new PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {
                        @Override
                        protected void onGranted() {
                            if (!isAdded()) return;
                            MediaUpdateService.startIfStale(getActivity(), true);
                            ImageView coverView = (ImageView) holder.itemView.findViewById(R.id.imageView);
                            // An existing template records a click and opens the editor; a missing
                            // VIP template downloads only when updatePremiumState returns true and
                            // otherwise opens the plus screen; a missing free template downloads
                            // at once.
                            if (PostcardListViewModelManager.getInstance().getViewModel().currentTemplateIsExists()) {
                                MaterialAnalyticUtils.recordCount(MaterialAnalyticUtils.CountType.CLICK, PostcardListViewModelManager.getInstance().getViewModel().getCurrentResourceId());
                                PosterEditActivity.startEditor(getActivity(), coverView);
                            } else {
                                if (PostcardListViewModelManager.getInstance().getViewModel().isCurrentTemplateNeedVip()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("pos", "home");
                                    EventTracker.create2(getContext()).logEvent("IAP_RES_POSTER", bundle);
                                    if (BillingManager.getInstance().updatePremiumState()) {
                                        downloadPoster(PostcardListViewModelManager.getInstance().getViewModel(), position);
                                    } else {
                                        PlusDetailActivity.start(getActivity(), "Poster", "poster_list");
                                    }
                                } else {
                                    downloadPoster(PostcardListViewModelManager.getInstance().getViewModel(), position);
                                }
                            }
                            getActivity().overridePendingTransition(0, 0);
                        }

                        @Override
                        protected void onDenied() {
                            // clickBusy is not reset here; only onResume clears it.
                            showToast(getString(R.string.no_permission));
                        }
                    });
                }
            });


            // Copied into a final local so the anonymous callback can read it.
            final String coverUrl = coverUri;
            // Decoded as RGB_565 and resized to a square of half the screen width to match the
            // two-column grid, e.g. a 1080px screen gives 540×540.
            Picasso.with(PotoApplication.getAppContext()).load(coverUri)
                    .config(Bitmap.Config.RGB_565)
                    .resize(ImageSizes.getScreenWidth() / 2, ImageSizes.getScreenWidth() / 2)
                    .noFade()
                    .placeholder(R.drawable.placeholder)
                    .into(viewHolder.coverView, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Remote covers are saved locally on an io thread
                            if (!coverUrl.startsWith("file")) {
                                // The bitmap Picasso placed in the view is saved on the io
                                // scheduler; the file name is taken from the last "/" onward,
                                // slash included, so ".../covers/b.png" gives "/b.png", and a
                                // blank name is not saved.
                                Observable.just(((BitmapDrawable) viewHolder.coverView.getDrawable()).getBitmap()).observeOn(Schedulers.io()).subscribe(new Action1<Bitmap>() {
                                    @Override
                                    public void call(Bitmap bitmap) {
                                        int pos = coverUrl.lastIndexOf("/");
                                        if (pos != -1) {
                                            String picName = coverUrl.substring(pos);
                                            if (!StringUtils.isBlank(picName)) {
                                                PhotoFileManager.saveBitmapSafely(bitmap, picName, false);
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
            // The card's tag stores the bind-time position.
            viewHolder.cardView.setTag(position);
        }

        /**
         * Resets downloaded, records the download, starts the model's download of its current
         * template, then opens AdDownLoadActivity with request code 13; listener events reach that
         * screen only through the static postProgress calls.
         */
        private void downloadPoster(final PostcardListViewModel templateModel, final int pos) {
            downloaded = false;
            MaterialAnalyticUtils.recordCount(MaterialAnalyticUtils.CountType.DOWNLOAD, templateModel.getCurrentResourceId());
            templateModel.downloadCurrentTemp(new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(String url, long currentBytes, long totalBytes) {
                    // Percent of bytes received, e.g. 2,500,000 of 10,000,000 gives 25.0, posted
                    // as 25; with totalBytes 0 the float division yields NaN or Infinity, which
                    // the int cast turns into 0 or Integer.MAX_VALUE.
                    float progress = ((float) currentBytes) / totalBytes * 100;
                    AdDownLoadActivity.postProgress((int) (progress));
                }

                @Override
                public void onComplete(String url, AndroidException error, String localFile) {
                    // Failure posts -1 and shows the cause's message; success counts the download
                    // in prefs, marks it downloaded and posts 100.
                    if (error != null) {
                        AdDownLoadActivity.postProgress(-1);
                        AdDownLoadActivity.postProgress(-1);
                        showToast(error.getCause().getMessage());
                    } else {
                        incrementUsage();
                        downloaded = true;
                        AdDownLoadActivity.postProgress(100);
                    }
                }
            });
            EventTracker.create2(getContext()).logEvent("Dis_Pos_Dow");
            EventTracker.create2(PotoApplication.getAppContext()).logEvent(AnalyticsKeys.DOWNLOAD_SOURCE, getClass().getSimpleName());
            // When the progress screen closes, its result is stored in pendingPosterEdit; a
            // finished download rebinds the row so its badge shows done and, on success, continues
            // to the editor, while an unfinished one cancels the model's download. The cast
            // requires onTemplateHidden to return a BasePosterSelectorActivity.
            AdDownLoadActivity.launch(13, getActivity(), ResourceUtils.getString2(R.string.downloading), getString(R.string.installed), templateModel.currentCoverUri(), new AdDownLoadActivity.ProgressCallback() {
                @Override
                public void onComplete(boolean success) {
                    BasePosterSelectorActivity.pendingPosterEdit = success;
                    if (downloaded) {
                        notifyItemChanged(pos);
                        if (isDownloadBlocked()) {
                            ((BasePosterSelectorActivity) provider.onTemplateHidden()).showRateOrGuide();
                        } else if (success) {
                            ((BasePosterSelectorActivity) provider.onTemplateHidden()).continueToEdit();
                        }
                    } else {
                        if (templateModel != null) {
                            templateModel.cancelDownload();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero rows while the manager holds no model, so the grid stays empty until
            // one exists.
            PostcardListViewModel model = PostcardListViewModelManager.getInstance().getViewModel();
            if (model == null) return 0;
            return model.posterCount(getPosterTag());
        }
    }

    /**
     * Host supplying the model and the activity; set in onAttach and cleared in onDetach, and the
     * tap and refresh paths dereference it without a null check.
     */
    private ModelProvider provider;

    /**
     * Banner currently added to rootLayout, or null; kept so it is added at most once and can be
     * removed on recovery.
     */
    private NetworkErrorTipView errorView;
    private RelativeLayout rootLayout;

    private PosterAdapter adapter;
    private SwipeRefreshRecyclerView listView;
    private String tag;
    /**
     * Row whose template was missing when its card was tapped; onResume rebinds it so its badge is
     * recomputed. -1 means none.
     */
    private int pendingPosition = -1;
    /**
     * Loaded lazily by getPosterTag from the "id" argument and compared with the activity's
     * currentPage.
     */
    private int categoryId;
    // Blocks repeated taps until the fragment resumes again
    private boolean clickBusy = false;
    /**
     * True from view creation until the first onResume, which then shows the initial refresh
     * state.
     */
    private boolean firstResume = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ModelProvider) {
            provider = (ModelProvider) context;
        }
        if (getParentFragment() instanceof ModelProvider) {
            provider = (ModelProvider) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        provider = null;
        super.onDetach();
    }

    private boolean isDownloadBlocked() {
        if (FeedbackPrompts.isFeedbackSuppressed()) {
            return false;
        }
        return false;
    }

    /**
     * Bumps the stored download count, e.g. 4 becomes 5.
     */
    private void incrementUsage() {
        int count = PrefsUtils.getDownCount();
        PrefsUtils.setDownCount(++count);
    }

    /**
     * The position is stored as "id" and later becomes categoryId, the value matched against the
     * activity's currentPage.
     */
    public static PosterTabFragment newInstance(int position, String tag) {
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putInt("id", position);
        PosterTabFragment fragment = new PosterTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments once and caches both fields; a missing tag becomes "" and a missing id
     * -1. Depends on the arguments set by newInstance.
     */
    private String getPosterTag() {
        if (tag == null) {
            tag = getArguments().getString("tag", "");
            categoryId = getArguments().getInt("id", -1);
        }
        return tag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_posttag, container, false);
        // The view is rebuilt here, so the next onResume is treated as the first again.
        firstResume = true;
        listView = (SwipeRefreshRecyclerView) findViewIn(contentView, R.id.postcard_listview);
        rootLayout = (RelativeLayout) findViewIn(contentView, R.id.root_layout);

        adapter = new PosterAdapter(getPosterTag());

        // Two columns, matching the half-width cover size.
        listView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 2));
        listView.setAdapter(adapter);
        listView.setLoadAnimator(true);
        listView.setLoadLayoutResource(R.layout.poster_loading);
        // This fragment handles both load-more (onListLoad) and pull-to-refresh (onRefresh).
        listView.setOnListLoadListener(this);
        listView.setOnRefreshListener(this);
        com.mylhyl.crlayout.internal.LoadConfig config = listView.getLoadConfig();
        config.setLoadTextColor(0xFF000000);
        config.setLoadText(getString(R.string.loading));
        config.setLoadCompletedText(getString(R.string.poster_load_complete));

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int position) {
                // Same guard as the badge tap; both share clickBusy.
                if (!isAdded() || clickBusy) return;
                clickBusy = true;
                if (Build.VERSION.SDK_INT >= 16) {
                }
                provider.onTemplateHidden().getPermissionManager().request(new PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {
                    @Override
                    protected void onGranted() {
                        if (!isAdded()) return;
                        MediaUpdateService.startIfStale(getActivity(), true);
                        ImageView coverView = (ImageView) itemView.findViewById(R.id.imageView);
                        // The click is recorded before branching, whereas the badge path records
                        // it only for templates already on the device.
                        MaterialAnalyticUtils.recordCount(MaterialAnalyticUtils.CountType.CLICK, provider.onTemplateShown().getCurrentResourceId());
                        if (provider.onTemplateShown().currentTemplateIsExists()) {
                            PosterEditActivity.startEditor(getActivity(), coverView);
                        } else {
                            // Remembered so onResume rebinds this row after returning from the
                            // preview or plus screen.
                            pendingPosition = position;
                            if (provider.onTemplateShown().isCurrentTemplateNeedVip()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("pos", "home");
                                EventTracker.create2(getContext()).logEvent("IAP_RES_POSTER", bundle);
                                // Confirmed premium opens the preview; otherwise the plus screen
                                // is shown.
                                if (BillingManager.getInstance().updatePremiumState()) {
                                    PostcardPreviewActivity.start(getActivity(), coverView);
                                } else {
                                    PlusDetailActivity.start(getActivity(), "Poster", "poster_list");
                                }
                            } else {
                                PostcardPreviewActivity.start(getActivity(), coverView);
                            }
                        }
                        getActivity().overridePendingTransition(0, 0);
                    }

                    @Override
                    protected void onDenied() {
                        showToast(getString(R.string.no_permission));
                    }
                });
            }
        });
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the refresh state is posted so it runs once the list is attached; the
        // "Downloaded" tab repeats this on every later resume, while other tabs only rebind
        // pendingPosition when it is still inside the item count.
        if (firstResume) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing(true);
                }
            });
        } else {
            if (getPosterTag().equals("Downloaded")) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setRefreshing(true);
                    }
                });
            } else if (adapter != null) {
                if (pendingPosition >= 0 && adapter.getItemCount() > pendingPosition) {
                    adapter.notifyItemChanged(pendingPosition);
                }
            }
        }
        firstResume = false;
        // The only place that clears clickBusy, re-enabling card and badge taps.
        clickBusy = false;
    }

    /**
     * Rebinds every row; a no-op when the fragment is not added.
     */
    public void refreshPosters() {
        if (!isAdded()) return;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void postChanged(OperationResult event) {
        // Events whose isSuccess is true are ignored, and only those whose message equals this
        // tab's tag are handled.
        if (!isAdded() || event.isSuccess()) return;
        if (event.getMessage().equals(getPosterTag())) {
            // The no-error path rebinds the grid and removes any banner; after 500 ms it ends
            // loading in the completed state and stops refreshing.
            if (event.isNoError()) {
                adapter.notifyDataSetChanged();
                if (errorView != null) {
                    rootLayout.removeView(errorView);
                    errorView = null;
                }

                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setLoading(false, true);
                        listView.setRefreshing(false);
                    }
                }, 500);
            } else {
                // The error path stops both spinners after 500 ms.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setRefreshing(false);
                        listView.setLoading(false, false);
                    }
                }, 500);
                // A banner is built only when the model holds no posters and none is shown yet.
                if (provider.onTemplateShown().posterCount() == 0 && errorView == null) {
                    NetworkErrorTipView v = new NetworkErrorTipView(getActivity());
                    v.setType(0);
                    v.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            // Tapping the banner shows the refresh state, asks the model to reload
                            // through the no-argument initPostCardSources, and removes the banner.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setRefreshing(true);
                                }
                            });
                            provider.onTemplateShown().initPostCardSources();
                            rootLayout.removeView(errorView);
                            errorView = null;
                        }
                    });
                    Log.e("msc", "mProvider.getModel().isNoLocalData() = " + provider.onTemplateShown().isNoLocalData());
                    // The banner is added only when isNoLocalData is false; otherwise it is built
                    // but never shown or stored.
                    if (!provider.onTemplateShown().isNoLocalData()) {
                        // Added before reading its params because addView gives the view
                        // RelativeLayout.LayoutParams from rootLayout; before that getLayoutParams
                        // could be null.
                        rootLayout.addView(v);
                        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        l.addRule(RelativeLayout.CENTER_IN_PARENT);
                        // 44 dp in pixels, e.g. density 3.0 gives 132 px; the width spans the
                        // screen.
                        l.height = (int) (44 * PotoApplication.getAppContext().getResources().getDisplayMetrics().density);
                        l.width = ImageSizes.getScreenWidth();
                        errorView = v;
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!isAdded()) return;
        provider.onTemplateShown().initPostCardSources(getPosterTag());
    }

    @Override
    public void onListLoad() {
        if (!isAdded()) return;
        provider.onTemplateShown().getPostCardLoadMoreByTag(getPosterTag());
    }

    /**
     * onTemplateShown supplies the list model; onTemplateHidden supplies the activity whose
     * permission manager gates taps and which the download path casts to
     * BasePosterSelectorActivity.
     */
    public interface ModelProvider {
        PostcardListViewModel onTemplateShown();

        BaseActivity onTemplateHidden();
    }


}
