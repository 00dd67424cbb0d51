/*
 * Shows a titled row of poster templates that scrolls sideways and links to the store. setContent
 * copies the shared postcard view model's list into a PosterList. refresh then hands those items
 * to the inner adapter, which puts not-yet-downloaded templates first and binds each one to one of
 * two holder kinds, chosen by the styled viewStyle attribute. A tap stores the chosen id on the
 * view model, asks for storage read permission, then opens the editor, the preview or the premium
 * page; a long press opens the material detail page. The scroll listener and the touch listener
 * share the scrolling flag to decide whether the parent may intercept touches, and isScrollLocked
 * reports the same flag. setContent must run before any tap, because taps use the activity it
 * stores.
 */
package com.LorreLio.potobase.shop.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.postcard2.model.FuckPostCardInfoEntity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoEntity;
import com.LorreLio.potobase.postcard2.view.PostcardPreviewActivity;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.shop.NewStoreActivity;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.MaterialAnalyticUtils;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.recyclerview.RecyclerItemClickListener;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 海报列表控件
 */
public class PosterMainListItemView extends LinearLayout implements ScrollLock{
    private RecyclerView recycleView;
    private TextView titleView;
    private View allView;
    /**
     * Replaced with a fresh PosterList on every setContent call; the adapter keeps its own
     * reordered copy of the items.
     */
    public PosterList listData;
    private PosterAdapter adapter;
    /**
     * Null until setContent is called; the tap handler dereferences it to request permission and
     * start screens.
     */
    private BaseActivity activity;
    /**
     * Passed as the origin page when a long press opens the material detail screen.
     */
    private String fromPage = "Home";
    private RelativeLayout topLayout;

    /**
     * Read from attribute index 0 of the PosterMainListItemView styleable; 1 makes the adapter use
     * ShopGoodsViewHolder rows, and any other value uses PosterViewHolder rows.
     */
    private int viewStyle = 0;

    /**
     * Every constructor funnels into init, so the views, adapter and listeners exist as soon as
     * the view is built.
     */
    public PosterMainListItemView(Context context) {
        super(context);
        init(context, null);
    }

    public PosterMainListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PosterMainListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PosterMainListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    public boolean isScrollLocked() {
        return scrolling;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (int i = 0; i < recycleView.getChildCount(); i++) {
            adapter.onViewRecycled(recycleView.getChildViewHolder(recycleView.getChildAt(i)));
        }
    }

    /**
     * Holds the template entities for the row; getTitle returns the same string resource whatever
     * the items are.
     */
    public static class PosterList {

        public List<PostCardInfoEntity> items = new ArrayList<>();

        public PosterList() {
        }

        /**
         * Copies each source entity field by field into a new PostCardInfoEntity, keeping the
         * source order; a null source leaves the list empty.
         */
        public PosterList(List<FuckPostCardInfoEntity> src) {
            this();
            if (src == null) return;

            for (FuckPostCardInfoEntity i : src) {
                PostCardInfoEntity info = new PostCardInfoEntity();
                info.realmSet$id(i.id);
                info.realmSet$height(i.height);
                info.realmSet$width(i.width);
                info.realmSet$imageUrl(i.imageUrl);
                info.realmSet$isNew(i.isNew);
                info.realmSet$mainCoverValue(i.mainCoverValue);
                info.realmSet$name(i.name);
                info.realmSet$ver(i.ver);
                info.realmSet$absolutePath(i.absolutePath);
                info.realmSet$hasDownload(i.hasDownload);
                info.realmSet$binaryData(i.binaryData);
                info.realmSet$isVip(i.isVip);
                items.add(info);
            }
        }

        String getTitle() {
            return ResourceUtils.getString2(R.string.newtemplates);
        }

        List<PostCardInfoEntity> getItems() {
            return items;
        }
    }

    /**
     * Reads the full list from the view model singleton on each call, so calling it again picks up
     * later changes to that list.
     */
    public void setContent(final BaseActivity activity) {
        this.activity = activity;
        listData = new PosterList(PostcardListViewModelManager.getInstance().getViewModel().getAllDataList());
        refresh();
    }

    /**
     * Pushes the title and items into the views; updateItems reorders the items before this notify
     * redraws the rows.
     */
    private void refresh() {
        titleView.setText(listData.getTitle());
        adapter.updateItems(listData.getItems());
        adapter.notifyDataSetChanged();
    }

    protected void init(final Context context, AttributeSet attrs) {
        // Without attributes, as with the single-argument constructor, viewStyle keeps its default
        // of 0.
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PosterMainListItemView);
            viewStyle = arr.getInt(0, 0);
            arr.recycle();
        }
        // Both known style values inflate the same row layout; viewStyle only changes which item
        // layout the adapter uses later.
        switch (viewStyle) {
            case 0:
                inflate(context, R.layout.view_store_main_list_item, this);
            break;
            case 1:
                inflate(context, R.layout.view_store_main_list_item, this);
            break;
        }
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        titleView = (TextView) findViewById(R.id.title);
        allView = findViewById(R.id.text_all);
        // The "all" link logs a store event with pos set to "filter", then opens the store screen.
        allView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("pos", "filter");
                EventTracker.create2(getContext()).logEvent("IAP_STROE", params);
                NewStoreActivity.start(context);
            }
        });

        recycleView = (RecyclerView) findViewById(R.id.recycle_view);
        recycleView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        adapter = new PosterAdapter(context);
        recycleView.setAdapter(adapter);

        recycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // State 0 is RecyclerView's idle state: clear the flag and let the parent
                // intercept again. While dragging or settling, set the flag and stop the parent
                // from taking over the gesture mid-scroll.
                switch (newState){
                    case 0:
                        scrolling = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        scrolling = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // 纵向滑动且列表未在滚动时，交给父控件处理触摸事件
        recycleView.setOnTouchListener(new OnTouchListener() {
            // Raw screen coordinates where the gesture started; the pair 0,0 is used as the marker
            // for "no start recorded".
            private int startX;
            private int startY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each event first blocks parent interception; only a mostly vertical move while
                // the list is idle releases it again below.
                getParent().requestDisallowInterceptTouchEvent(true);
                int x = (int) motionEvent.getRawX();
                int y = (int) motionEvent.getRawY();
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        startX = x;
                        startY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        startX = 0;
                        startY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // If no down event was seen, which leaves both coordinates at zero, this
                        // move becomes the start point instead of being measured.
                        if (!(startY == 0 && startX == 0)){
                            int distanceY = y - startY;
                            // The move counts as vertical when the horizontal distance times 1.2
                            // is less than the vertical distance. For example, dx 10 and dy 15
                            // gives 12 < 15, which is vertical, while dx 20 and dy 20 gives 24 <
                            // 20, which is false, so the row keeps the gesture.
                            if (Math.abs(x - startX)*1.2 < Math.abs(distanceY)){
                                if (!scrolling) {
                                    getParent().requestDisallowInterceptTouchEvent(false);
                                }else{
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                }
                            }else{
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }else{
                            startX = x;
                            startY = y;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event to be handled normally by the RecyclerView.
                return false;
            }
        });

        recycleView.addOnItemTouchListener(new RecyclerItemClickListener(context, recycleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, int position) {

                // Ignores positions outside the adapter's items before indexing into them.
                if (position < 0 || position >= adapter.items.size()) {
                    return;
                }

                // Sets the current id before the permission request, because the view model calls
                // in onGranted pass no id and so read this value.
                PostcardListViewModelManager.getInstance().getViewModel().setCurentId(adapter.items.get(position).realmGet$id());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                }
                activity.getPermissionManager()
                        .request(new PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {
                            @Override
                            protected void onGranted() {
                                MediaUpdateService.startIfStale(activity, true);
                                // The tapped row's cover image is handed to whichever screen opens
                                // next.
                                final ImageView coverView = (ImageView) view.findViewById(R.id.cover);
                                MaterialAnalyticUtils.recordCount(MaterialAnalyticUtils.CountType.CLICK, PostcardListViewModelManager.getInstance().getViewModel().getCurrentResourceId());
                                // Three outcomes: an existing template opens the editor; a
                                // template that needs VIP logs an event, then opens the preview if
                                // updatePremiumState returns true and the premium detail page
                                // otherwise; any other template opens the preview.
                                if(PostcardListViewModelManager.getInstance().getViewModel().currentTemplateIsExists()){
                                    PosterEditActivity.startEditor(activity, coverView);
                                }else if(PostcardListViewModelManager.getInstance().getViewModel().isCurrentTemplateNeedVip()){
                                    Bundle params = new Bundle();
                                    params.putString("pos", "home");
                                    EventTracker.create2(getContext()).logEvent("IAP_RES_POSTER", params);
                                    if (BillingManager.getInstance().updatePremiumState()){
                                        PostcardPreviewActivity.start(activity, coverView);
                                    }else{
                                        PlusDetailActivity.start(activity, "Poster", "poster_list");
                                    }
                                }else{
                                    PostcardPreviewActivity.start(activity, coverView);
                                }
                                // Turns off the activity transition animation for whichever screen
                                // was just started.
                                activity.overridePendingTransition(0, 0);
                            }

                            @Override
                            protected void onDenied() {
                                // A failure to show the toast is caught, and only its stack trace
                                // is printed.
                                try {
                                    activity.showToast(ResourceUtils.getString2(R.string.no_permission));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            }

            @Override
            public void onItemLongClick(View view, int position) {
                Bundle params = new Bundle();
                // The bundle is created first, but the event is logged only for an in-range
                // position.
                if (position < 0 || position >= adapter.items.size()) {
                    return;
                }
                params.putString("pos", "bottom");
                EventTracker.create2(getContext()).logEvent("IAP_HOME", params);

                PostCardInfoEntity info = adapter.items.get(position);
                // Opens the detail screen for the pressed template's id, with fromPage as its
                // origin and a null final argument.
                StoreMaterialDetailActivity.start(context, info.realmGet$id(), fromPage, null);
            }
        }));
    }

    /**
     * Written by the scroll listener and read by the touch listener and isScrollLocked.
     */
    private boolean scrolling;

    /**
     * Keeps its own final list, so getItemCount and the click handlers always see the reordered
     * items.
     */
    private class PosterAdapter extends RecyclerView.Adapter {
        private final List<PostCardInfoEntity> items = new ArrayList<>();
        private Context context;

        public PosterAdapter(Context context) {
            this.context = context;
        }

        /**
         * Clearing first means a null list leaves the adapter empty; in that case no notify is
         * posted from here.
         */
        public void updateItems(final List<PostCardInfoEntity> list) {
            this.items.clear();
            if (list != null) {
                // 未下载的排在已下载的前面
                List<PostCardInfoEntity> undownloadedList = new ArrayList<>();
                // Splits the list by hasDownload: above zero counts as downloaded, anything else
                // as not. Each group keeps its order, so flags A=1, B=0, C=2, D=0 give B, D, A, C.
                List<PostCardInfoEntity> downloadedList = new ArrayList<>();
                for (PostCardInfoEntity item:
                     list) {
                    if (item.realmGet$hasDownload() > 0){
                        downloadedList.add(item);
                    }else{
                        undownloadedList.add(item);
                    }
                }
                this.items.addAll(undownloadedList);
                this.items.addAll(downloadedList);
                // Posting to the main looper keeps the notify on the UI thread whatever thread
                // called updateItems.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PosterAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if(viewStyle == 1){
                holder = ShopGoodsViewHolder.createWithLayout(parent, R.layout.view_store_saver_list_item);
            }else{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_poster_item, parent, false);
                PosterViewHolder posterViewHolder = new PosterViewHolder(view);
                posterViewHolder.coverView = (ImageView)view.findViewById(R.id.cover);
                posterViewHolder.newIconView = (ImageView)view.findViewById(R.id.icon_new);
                posterViewHolder.downloadView = (TextView)view.findViewById(R.id.icon_download);
                posterViewHolder.progressBar = (CycleRingProgressBar)view.findViewById(R.id.progress_bar);
                posterViewHolder.coverLayout = (ViewGroup)view.findViewById(R.id.cover_layout);
                posterViewHolder.coverCard = (ViewGroup)view.findViewById(R.id.cover_card);
                posterViewHolder.vipIconView = view.findViewById(R.id.img_isvip);
                holder = posterViewHolder;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(position < 0) return;
            final PostCardInfoEntity itemInfo = items.get(position);
            if (itemInfo == null) return;
            // Records a SHOW count on every bind, so a row that scrolls back into view is counted
            // again.
            MaterialAnalyticUtils.recordCount(MaterialAnalyticUtils.CountType.SHOW, itemInfo.realmGet$id());
            if(holder instanceof PosterViewHolder){
                final PosterViewHolder posterHolder = (PosterViewHolder)holder;

                // The new icon shows only when isNew is exactly 1; INVISIBLE keeps its space in
                // the layout.
                posterHolder.newIconView.setVisibility(itemInfo.realmGet$isNew() == 1? View.VISIBLE : View.INVISIBLE);
                // Holders are reused, so the download label, its text and the progress ring are
                // reset before each bind.
                posterHolder.downloadView.setVisibility(View.INVISIBLE);
                posterHolder.downloadView.setText(R.string.try_now);
                posterHolder.progressBar.setVisibility(View.INVISIBLE);
                if (posterHolder.vipIconView != null){
                    if (itemInfo.realmGet$isVip() > 0){
                        posterHolder.vipIconView.setVisibility(View.VISIBLE);
                    }else{
                        posterHolder.vipIconView.setVisibility(View.GONE);
                    }
                }
                // A null absolutePath means the template is not stored locally. Non-VIP templates
                // switch the label to "free"; VIP ones keep "try now".
                if (itemInfo.realmGet$absolutePath() == null){
                    if (itemInfo.realmGet$isVip() <= 0) {
                        posterHolder.downloadView.setText(R.string.free);
                    }
                    DownloadManager.DownloadProgress progress = DownloadManager.getInstance().getProgress(itemInfo.realmGet$id());
                    if (progress == null){
                        // With no download in progress, only the label shows.
                        posterHolder.downloadView.setVisibility(View.VISIBLE);
                    }else{
                        posterHolder.progressBar.setVisibility(View.VISIBLE);
                        // Starts the ring at the current fraction, so 512 of 2048 bytes gives
                        // 0.25. The subscription is stored on the holder so onViewRecycled can
                        // cancel it.
                        posterHolder.progressBar.setProgress((float)progress.downloaded / progress.total);
                        posterHolder.subscription = DownloadManager.observeProgress().subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(Object o) {
                                onProgress((DownloadManager.DownloadProgress)o);
                            }

                            private void onProgress(DownloadManager.DownloadProgress progress) {
                                // The progress stream carries every download, so only events
                                // matching this row's id move its ring.
                                if(progress.id == itemInfo.realmGet$id()){
                                    Log.d(this.getClass().getSimpleName(), "download resource rid: "+itemInfo.realmGet$id()+" progress:"+progress.downloaded+"/"+progress.total);
                                    posterHolder.progressBar.setProgress((float)progress.downloaded / progress.total);
                                }
                            }
                        });
                    }
                } else{
                    // A local template shows the "make new" label, and when the layout has a VIP
                    // icon, both the VIP and new icons are hidden.
                    posterHolder.downloadView.setVisibility(View.VISIBLE);
                    posterHolder.downloadView.setText(R.string.make_new);
                    if (posterHolder.vipIconView != null){
                        posterHolder.vipIconView.setVisibility(View.GONE);
                        posterHolder.newIconView.setVisibility(View.GONE);
                    }
                }

                String coverUrl = PhotoFileManager.resolveCachedPath(itemInfo.realmGet$imageUrl());
                if(!coverUrl.startsWith("http")){
                    coverUrl = "file://"+ coverUrl;
                }
                final String finalPath = coverUrl;
                Picasso.with(PotoApplication.getAppContext())
                        .load(coverUrl)
                        .config(Bitmap.Config.RGB_565)
                        .noFade()
                        .placeholder(R.drawable.placeholder)
                        .into(posterHolder.coverView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Only covers loaded over the network are saved. The bitmap is
                                // read from the ImageView's drawable on the calling thread, then
                                // handed to the io scheduler for the save.
                                if(!finalPath.startsWith("file")){
                                    Observable.just(((BitmapDrawable)(posterHolder.coverView.getDrawable())).getBitmap())
                                            .observeOn(Schedulers.io())
                                            .subscribe(new Action1(){
                                                @Override
                                                public void call(Object o) {
                                                    saveBitmap((Bitmap) o);
                                                }

                                                private void saveBitmap(Bitmap bmp) {
                                                    int idx = finalPath.lastIndexOf("/");
                                                    if(idx != -1){
                                                        String filepath = finalPath.substring(idx);
                                                        if(!StringUtils.isBlank(filepath))
                                                            PhotoFileManager.saveBitmapSafely(bmp, filepath, false);
                                                    }
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }else if(holder instanceof ShopGoodsViewHolder){
                ((ShopGoodsViewHolder) holder).bindItem(new PostCardShopItem(itemInfo));
            }

        }

        @Override
        public int getItemCount() {
            return items != null?items.size() : 0;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if(holder instanceof PosterViewHolder){
                final PosterViewHolder posterHolder = (PosterViewHolder)holder;
                if (posterHolder.subscription != null && !posterHolder.subscription.isUnsubscribed()){
                    posterHolder.subscription.unsubscribe();
                }
            }else if(holder instanceof ShopGoodsViewHolder){
                if (((ShopGoodsViewHolder) holder).downloadSubscription != null && !((ShopGoodsViewHolder) holder).downloadSubscription.isUnsubscribed()){
                    ((ShopGoodsViewHolder) holder).downloadSubscription.unsubscribe();
                }
            }
        }
    }

    /**
     * Caches the poster row's subviews; subscription is set only while the row's template is
     * downloading.
     */
    private class PosterViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        ImageView newIconView;
        View vipIconView;
        TextView downloadView;
        CycleRingProgressBar progressBar;
        ViewGroup coverLayout;
        ViewGroup coverCard;
        Subscription subscription;

        PosterViewHolder(View v) {
            super(v);
        }
    }

}
