/*
 * Builds and runs the home screen on top of the lifecycle hooks that BaseHomeActivity calls.
 * initViews and initHeader inflate one header view, and that header becomes the only row of a
 * vertical RecyclerView with overscroll. setupData and setupClickListeners wire up a poster grid,
 * a horizontal resource strip and a banner carousel, and refreshStoreView fills the strip and the
 * carousel from the home repository. Event-bus handlers react to poster list changes,
 * premium-state updates and ad events, and they use the paused flag to skip poster reloads while
 * the activity is paused or stopped. Taps on a poster ask for storage permission and then open the
 * editor, preview or upgrade screen. Taps on a resource start a download whose progress
 * AdDownLoadActivity shows.
 */
package com.LorreLio.potobase.home.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.cthulhu.AdHomeScreenActivity;
import com.LorreLio.cthulhu.chargescreen.BatteryReceiver;
import com.LorreLio.potobase.NativeAdPlacements;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.LogoActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.activity.UserInfo2Activity;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AnalyticsKeys;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.event.AdDismissedEvent;
import com.LorreLio.potobase.event.AdPageShownEvent;
import com.LorreLio.potobase.editor.activity.NewSinglePhotoEditActivity;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.folder.PosterAdapter;
import com.LorreLio.potobase.home.viewmodel.BannerViewModel;
import com.LorreLio.potobase.home.viewmodel.HomeBanner;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.home.viewmodel.HomeLoadEvent;
import com.LorreLio.potobase.home.viewmodel.HomeRepository;
import com.LorreLio.potobase.home.viewmodel.HomeUpdateEvent;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.postcard2.model.FuckPostCardInfoEntity;
import com.LorreLio.potobase.postcard2.view.PostcardPreviewActivity;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.view.tabui.OperationResult;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.shop.item.ResourceStoreItem;
import com.LorreLio.potobase.shop.item.WatermarkStoreItem;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.shop.view.HomeResourceViewModel;
import com.LorreLio.potobase.shop.view.ShopGoodsViewHolder;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.AppUtils;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.MaterialAnalyticUtils;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.TouchScaleHelper;
import com.LorreLio.potobase.utils.ViewStyleHelper;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.billing.ConfigUpdatedEvent;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.cache.ViewValueParser;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.ExpandIndicatorView;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PlaceHolderDrawable;
import com.yarolegovich.discretescrollview.BaseRecycleVIewEx;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeActivity extends BaseHomeActivity {


    public static boolean sSkipIntroAd = false;

    private View topStoreButton;
    private View allStoreView;
    private TextView versionText;
    private RecyclerView mainRecycler;
    private View headerView;
    private RecyclerView posterRecycler;
    private ExpandIndicatorView expandIndicator;
    private View dragerView;
    private View dragerClickView;
    private PostAdapter postAdapter;
    private ResourceAdapter resourceAdapter;
    private PosterAdapter bannerAdapter;
    private BaseRecycleVIewEx resourceRecycler;
    private View topLayout;
    private DiscreteScrollView bannerRecycler;
    /**
     * Float copy of the banner height that initHeader computes and assigns to the carousel's
     * layout params.
     */
    private float bannerHeight;
    private ExpandIndicatorView bannerIndicator;
    private IOverScrollDecor pagerHelper;
    private Runnable hideTask;
    private Runnable refreshTask;
    /**
     * Last overscroll value seen while the decor reported state 1. Other states leave it
     * unchanged.
     */
    private float bannerOffset;
    private LinearLayout buttonGroup;

    /**
     * Attaches the overscroll decor to mainRecycler and returns it so the caller can keep a
     * reference. The translation is reset to 0 first, so the decor starts from an unshifted list
     * and not from an offset left by an earlier decor.
     */
    private IOverScrollDecor createPagerHelper() {
        mainRecycler.setTranslationY(0);
        // The second argument is the library's orientation constant, passed here as 1.
        IOverScrollDecor helper = OverScrollDecoratorHelper.setUpOverScroll(mainRecycler, 1);
        helper.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float value) {
                // Only updates with state 1 are copied into bannerOffset. Updates with any other
                // state are ignored.
                if (state == 1) {
                    bannerOffset = value;
                }
            }
        });

        return helper;
    }

    @Override
    protected void initViews() {
        super.initViews();
        adView = findViewByRes(R.id.ccaammeerraa);
        adBgView = findViewByRes(R.id.ccaammeerraa_bg);

        mainRecycler = (RecyclerView) findViewByRes(R.id.mybaserecycler);
        mainRecycler.setLayoutManager(new LinearLayoutManager(self, LinearLayoutManager.VERTICAL, false));

        // Kept in a field; onResume builds a new helper only when this is null.
        pagerHelper = createPagerHelper();
    }


    @Override
    protected void initHeader() {
        // Inflated with no parent because the main list's single view holder (see
        // setupClickListeners) wraps this same view.
        headerView = inflateLayout(R.layout.header_home, null);

        buttonGroup = (LinearLayout) findViewIn(headerView, R.id.btngroup);

        blankArea = (RelativeLayout) findViewIn(headerView, R.id.myh_ad);
        allStoreView = findViewIn(headerView, R.id.home_all_store);

        storeButton = findViewIn(headerView, R.id.myh_store);
        editorButton = findViewIn(headerView, R.id.myh_editor);
        editorNewBadge = findViewIn(editorButton, R.id.tag_new_editor);
        pinBoardButton = findViewIn(headerView, R.id.myh_pin);
        pinBoardNewBadge = findViewIn(pinBoardButton, R.id.tag_new_pin);
        // These two buttons are looked up in the activity layout, not inside the header.
        settingButton = findViewByRes(R.id.home_setting);
        topStoreButton = findViewByRes(R.id.home_store);
        posterButton = findViewIn(headerView, R.id.myh_design);
        collageButton = findViewIn(headerView, R.id.myh_grid);
        versionText = (TextView) findViewIn(headerView, R.id.version_text);

        TouchScaleHelper.attach(editorButton);
        TouchScaleHelper.attach(collageButton);
        TouchScaleHelper.attach(posterButton);
        TouchScaleHelper.attach(pinBoardButton);

        dragerClickView = findViewIn(headerView, R.id.home_drager_click);
        dragerView = findViewIn(headerView, R.id.home_drager);
        posterRecycler = (RecyclerView) findViewIn(headerView, R.id.home_poster_recycler);

        resourceRecycler = (BaseRecycleVIewEx) findViewIn(headerView, R.id.home_res_recycler);
        resourceRecycler.setLayoutManager(new LinearLayoutManager(self, LinearLayoutManager.HORIZONTAL, false));

        topLayout = findViewIn(headerView, R.id.top_layout);
        bannerRecycler = (DiscreteScrollView) findViewIn(headerView, R.id.home_banner_recycler);
        ViewGroup.LayoutParams layoutParams = bannerRecycler.getLayoutParams();
        // Height = (int)((screen width in px − 2 × margin) / 1.3389121) + head height, and the
        // cast truncates before the head is added. Example: width 1080 px, margin 30 px, head 60
        // px gives (1080 − 60) / 1.3389121 ≈ 761.8, which truncates to 761, plus 60 = 821 px.
        layoutParams.height = (int) ((DensityUtils.dpToPx(getResources().getConfiguration().screenWidthDp)
                - ResourceUtils.getDimensionPixelSize(R.dimen.home_top_recycle_margin) * 2) / 1.3389121F)
                + ResourceUtils.getDimensionPixelSize(R.dimen.home_top_recycle_head);
        bannerHeight = layoutParams.height;

        bannerRecycler.setLayoutParams(layoutParams);
        // Keeps the selected banner centred in the discrete scroll view.
        bannerRecycler.setLayoutManagerKeepCenter(true);
        bannerIndicator = (ExpandIndicatorView) findViewIn(headerView, R.id.home_banner_indicator);

        // The pin-board badge stays hidden once this editor sign has been recorded. Until then it
        // is shown with a fixed red background.
        if (PrefsUtils.isEditorSign("key_sign_pin_board_function_new")) {
            pinBoardNewBadge.setVisibility(View.INVISIBLE);
        } else {
            pinBoardNewBadge.setVisibility(View.VISIBLE);
            ViewStyleHelper.getInstance().setBackgroundColor(pinBoardNewBadge, Color.parseColor("#ff0023"));
        }


    }


    /**
     * Slot D and the native placements load on every call. Slot E loads only while the charge
     * screen is enabled.
     */
    private void loadAds() {
        AdUtil.getAdSlotD().loadAds(this);
        if (BatteryReceiver.isChargeScreenEnabled()) {
            AdUtil.getAdSlotE().loadAds(this);
        }

        NativeAdPlacements.loadAds(this);
    }

    private void refresh() {
    }

    /**
     * The refresh is wrapped in one Runnable instance so the same object can be posted by
     * scheduleRefresh and removed by onStop.
     */
    private void initRefreshTask() {
        refreshTask = new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        };
    }


    @Override
    protected void setupData() {
        super.setupData();
        // Creates refreshTask, which scheduleRefresh and onStop later hand to the handler.
        initRefreshTask();
        loadAds();
        allStoreView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("pos", "home");
                // Logs the store-entry event with position "home" before leaving the screen.
                EventTracker.create2(self).logEvent("IAP_STROE", bundle);

                DeepLinkRouter.route(self, Uri.parse(DeepLinkRouter.getStoreUrl()), null);
            }
        });

        topStoreButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Forwards to the header's store view, so both entry points log the same event and
                // follow the same route.
                allStoreView.performClick();
            }
        });

        postAdapter = new PostAdapter();
        // First fill of the poster grid from the shared postcard view model. postUpdated and
        // onResume fill it again later.
        postAdapter.setData(PostcardListViewModelManager.getInstance().getViewModel());


        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(this,
                2, LinearLayoutManager.VERTICAL,
                false);
        // Auto-measure lets the two-column grid size itself to its content inside the header row.
        layoutManager.setAutoMeasureEnabled(true);
        posterRecycler.setLayoutManager(layoutManager);

        posterRecycler.setAdapter(postAdapter);

    }


    @Override
    protected void setupClickListeners() {

        super.setupClickListeners();

        dragerClickView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventTracker.create2(self).logEvent("IAP_POSTER");
                // Logs the poster event, then opens the base class's function 4.
                openFunction(4);
            }
        });

        versionText.setText(ResourceUtils.getString2(R.string.potoapp_name) + " " + AppUtils.getVersionName(self));
        resourceRecycler.setAdapter(resourceAdapter = new ResourceAdapter());

        // Posted so it runs after layout, when getWidth returns the measured width. The view is
        // then placed flush with the right screen edge. Example: screen 1080 px and view 200 px
        // give x = 880.
        dragerView.post(new Runnable() {
            @Override
            public void run() {
                dragerView.setX(ScreenUtil.getScreenWidth() - dragerView.getWidth());
            }
        });


        // Single-row adapter. Every holder wraps the same headerView, and binding does nothing
        // because the header's own views are wired directly. The item count is fixed at 1.
        mainRecycler.setAdapter(new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(headerView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });

        bannerRecycler.setAdapter(bannerAdapter = new PosterAdapter() {

            // Each change to the banner items also redraws the indicator so it matches the new
            // count.
            @Override
            public void onItemsChanged() {
                notifyDataSetChanged();
                bannerIndicator.invalidate();
            }

            @Override
            public void onItemClick(Context context, PosterAdapter.PosterViewHolder holder) {
                // A "resource" banner logs the event and opens that material's detail page. A
                // "package" banner opens the upgrade page. Banners of any other type, and null
                // items, do nothing.
                BannerViewModel data = getItem(holder);
                if (data != null) {
                    if (data.getType().equals("resource")) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("pos", "bottom");
                        EventTracker.create2(self).logEvent("IAP_HOME", bundle);
                        ResourceItem resourceItem = null;
                        // If the action is not a ResourceItem, the cast fails and the click
                        // returns without opening anything.
                        try {
                            resourceItem = (ResourceItem) data.getAction();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        StoreMaterialDetailActivity.startUtopia(context, resourceItem.realmGet$id(), "Home", null);

                    } else if (data.getType().equals("package")) {
                        PlusDetailActivity.start(self, "Home", "HomeBanner");
                    }
                }
            }
        });
    }

    /**
     * Removes any pending refresh first, so at most one is queued at a time. While firstLaunch is
     * false, the call only sets it to true and posts nothing. Every later call posts the refresh
     * to run after 1000 ms.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);
        if (firstLaunch) {
            handler.postDelayed(refreshTask, 1000);
        } else {
            firstLaunch = true;
        }
    }

    private void hideGiftBoxView() {
        giftBox.setVisibility(View.GONE);
    }

    /**
     * Returns true only while "key_has_set_user_info" is false. With a skip count of 1, the
     * threshold comes from config "set_userInfo_y", and a threshold of 0 passes at once. With a
     * skip count of 0, it comes from "set_userInfo_x", and 0 never passes. Other skip counts
     * return false. The prompt shows once the stored start count reaches the threshold. Example:
     * skip count 0, x = "3": start counts 2 → false and 3 → true.
     */
    private boolean shouldShowUserInfo() {
        boolean launchUserInfoCompleteActivity = false;
        if (!ResourceUtils.getPreferences("setting").getBoolean("key_has_set_user_info", false)) {
            if (ResourceUtils.getPreferences("setting").getInt("key_skip_user_info_count", 0) == 1) {
                int launchNum = 0;
                if (AppStateHolder.homeConfigs != null) {
                    // Stops at the first entry with the matching key. If that value fails to
                    // parse, launchNum stays 0.
                    for (HomeConfigEntity config : AppStateHolder.homeConfigs) {
                        if (config != null && "set_userInfo_y".equals(config.key)) {
                            try {
                                launchNum = ViewValueParser.toInteger(config.value);
                            } catch (Exception e) {
                                if (PotoApplication.isDebug()) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                }

                if (launchNum <= ResourceUtils.getPreferences("setting").getInt("key_start_app_count", 0)) {
                    launchUserInfoCompleteActivity = true;
                }
            } else if (ResourceUtils.getPreferences("setting").getInt("key_skip_user_info_count", 0) == 0) {
                int launchNum = 0;
                if (AppStateHolder.homeConfigs != null) {
                    for (HomeConfigEntity config : AppStateHolder.homeConfigs) {
                        if (config != null && "set_userInfo_x".equals(config.key)) {
                            try {
                                launchNum = ViewValueParser.toInteger(config.value);
                            } catch (Exception e) {
                                if (PotoApplication.isDebug()) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                }
                if (launchNum != 0 && launchNum <= ResourceUtils.getPreferences("setting").getInt("key_start_app_count", 0)) {
                    launchUserInfoCompleteActivity = true;
                }
            }
        }
        return launchUserInfoCompleteActivity;
    }


    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checked before the base setup runs. The user-info screen is started on top, and the home
        // screen is still created underneath.
        if (shouldShowUserInfo()) {
            startActivity(new Intent(self, UserInfo2Activity.class));
        }
        // Refreshes the premium flag before super.onCreate runs the base setup hooks.
        isVip = BillingManager.getInstance().updatePremiumState();
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Handles images shared in from other apps. After the list is read, the extra in this
        // bundle is set to null. One image opens the single-photo editor, and two or more open the
        // collage screen through a deep link. A failed cast or an empty list opens nothing.
        if (bundle != null && bundle.getSerializable("k_shared_otherapp") != null) {
            ArrayList<ImageEntity> images = null;
            try {
                images = (ArrayList<ImageEntity>) bundle.getSerializable("k_shared_otherapp");
            } catch (Exception e) {

                e.printStackTrace();
            }
            bundle.putSerializable("k_shared_otherapp", null);

            if (images != null && images.size() != 0) {
                if (images.size() == 1) {
                    NewSinglePhotoEditActivity.startEditor(this, null, null, images.get(0));

                } else {
                    if (PotoApplication.isDebug()) {
                        images.get(0);
                    }
                    DeepLinkRouter.route(self, DeepLinkRouter.buildUri(BraveCollageActivity.LAUNCHER), BraveCollageActivity.buildExtras(images, null, null));
                }
            }
        }


    }

    private View giftBox;
    private View giftBoxHeader;

    @Override
    protected void onGiftBoxReady(View giftBox) {
        this.giftBox = giftBox;
        this.giftBox.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Premium users only see the box hidden. Everyone else gets the gift-box ad page
                // opened from the box's centre on screen.
                if (BillingManager.getInstance().updatePremiumState()) {
                    HomeActivity.this.giftBox.setVisibility(View.GONE);
                    return;
                }
                Point point = ImageScerActivity.screenLocation(HomeActivity.this.giftBox);

                getTracker().logEvent(AnalyticsKeys.CLICK_EVENT, "gift_box");
                // Centre = top-left screen location plus half the size. Example: a box at (100,
                // 400) that is 80×60 px gives (140, 430).
                AdHomeScreenActivity.startFromGiftbox(self, point.x + HomeActivity.this.giftBox.getWidth() / 2,
                        point.y + HomeActivity.this.giftBox.getHeight() / 2);
            }
        });

        giftBoxHeader = findViewIn(this.giftBox, R.id.giftbox_header);
    }


    @Override
    public void refreshStoreView() {
        if (resourceAdapter != null) {
            resourceAdapter.setData(getHomeRepository());
        }
        if (bannerAdapter != null) {
            bannerAdapter.setItems(getHomeRepository().getBannerItems());
            if (bannerAdapter.getItemCount() > 0) {
                topLayout.setVisibility(View.VISIBLE);
            } else {
                topLayout.setVisibility(View.GONE);
            }
        } else {
            topLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void reloadHomeData() {
        super.reloadHomeData();
        // Besides the base reload, also rebuilds the postcard sources in the shared view model.
        PostcardListViewModelManager.getInstance().getViewModel().initPostCardSources();
    }


    @Subscribe
    public void postUpdated(OperationResult result) {
        if (!paused) {
            if (postAdapter.getItemCount() <= 0) {
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        postAdapter.setData(PostcardListViewModelManager.getInstance().getViewModel());
                    }
                });
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postAdapter.setData(PostcardListViewModelManager.getInstance().getViewModel());

                    }
                }, 2000);
            }
        }
    }


    @Override
    protected void onResume() {
        // Clears the shared static bitmap cache on every resume.
        ImageScerActivity.bitmapCache.clear();
        isVip = BillingManager.getInstance().updatePremiumState();
        // Runs once per activity: the first resume where the user is premium swaps in a new poster
        // adapter, whose constructor also re-reads premium state.
        if (!adapterRefreshed && isVip) {
            adapterRefreshed = true;
            if (posterRecycler != null) {
                postAdapter = new PostAdapter();
                postAdapter.setData(PostcardListViewModelManager.getInstance().getViewModel());
                posterRecycler.setAdapter(postAdapter);
            }
        }
        // Cleared before super.onResume so poster events handled from here on are no longer
        // skipped.
        paused = false;
        super.onResume();
        if (pagerHelper == null) {
            pagerHelper = createPagerHelper();
        }
        // The gift box is hidden on every resume. Only the non-premium path without the home ad
        // goes on to schedule a refresh.
        hideGiftBoxView();
        if (!isVip) {
            if (!homeAdEnabled) {
                scheduleRefresh();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
        // Cancels pending work posted to the handler, including any queued refresh, so none of it
        // runs while the activity is stopped.
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An Enter key press clicks whichever view has focus. The event is still passed to the
        // base class afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            View focused = getWindow().getDecorView().findFocus();
            if (focused != null) {
                focused.callOnClick();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Clearing the map lets the show counts be recorded again the next time posters bind after
        // the screen returns.
        shownPositions.clear();
    }

    @Subscribe
    public void checkVip(ConfigUpdatedEvent e) {
        hideGiftBoxView();
        if (BillingManager.getInstance().updatePremiumState()) {
            if (blankArea != null) {
                blankArea.setVisibility(View.GONE);
            }
        }
    }


    @Override
    @Subscribe
    public void updateLayout(HomeUpdateEvent e) {
        super.updateLayout(e);
    }

    @Override
    @Subscribe
    public void onLoadingFinish(HomeLoadEvent e) {
        super.onLoadingFinish(e);
    }

    @Subscribe
    public void showIntervalAd(AdDismissedEvent e) {
        if (LogoActivity.paused && AppStateHolder.lastUpdateTime == 0L) {
            homeAdEnabled = true;
            scheduleAd();

        }
    }

    /**
     * Maps each adapter position to the entity id bound there, so a show is counted only on the
     * first bind of a position since the last pause.
     */
    private HashMap<Integer, Integer> shownPositions = new HashMap<>();

    private float scrollOffset = 0;

    private boolean paused = false;
    private boolean adapterRefreshed = false;
    private boolean isVip = false;

    private boolean gifBoxHidden = false;

    @Subscribe
    public void hideGifBox(AdPageShownEvent e) {
        if (isFinishing()) {
            return;
        }
        gifBoxHidden = true;
        hideGiftBoxView();
    }

    private View adView;
    private View adBgView;

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private class PostViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;
        ImageView newTag;
        ImageView vipTag;

        PostViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.imageView);
            newTag = (ImageView) itemView.findViewById(R.id.img_isnew);
            vipTag = (ImageView) itemView.findViewById(R.id.img_isvip);
        }
    }

    /**
     * Subclass of the poster holder so the adapter can stay typed as PostViewHolder while also
     * holding an ad container.
     */
    private class AdViewHolder extends PostViewHolder {
        ViewGroup adContainer;
        RelativeLayout rootLayout;

        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (ViewGroup) itemView.findViewById(R.id.adView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.layout_root);
        }
    }

    private boolean pendingFlag = false;


    /**
     * Grid of at most ten postcards backed by postList. getItemViewType returns postViewType for
     * every position.
     */
    private class PostAdapter extends RecyclerView.Adapter<PostViewHolder> {

        private final int adViewType = 1;
        private final int postViewType = 2;
        private View adHolderView;


        private boolean active = true;

        private final List<FuckPostCardInfoEntity> postList = new ArrayList<FuckPostCardInfoEntity>();

        public PostAdapter() {
            // Creating the adapter re-reads premium state into the activity's isVip field, which
            // the click routes below read.
            isVip = BillingManager.getInstance().updatePremiumState();
        }

        @Override
        public int getItemViewType(int position) {
            return postViewType;
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PostViewHolder holder;

            if (viewType == adViewType) {
                View view = inflateLayout(R.layout.item_home_post_ad, parent);
                holder = new AdViewHolder(view);
            } else {
                View view = inflateLayout(R.layout.item_home_post, parent);

                holder = new PostViewHolder(view);

                // The position is read at click time through getAdapterPosition, so a recycled
                // holder reports where it is now. A negative value, meaning the holder has no
                // position, is ignored.
                final PostViewHolder clickedHolder = holder;
                view.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(final View clickedView) {
                        int childAdapterPosition = clickedHolder.getAdapterPosition();
                        if (childAdapterPosition >= 0) {
                            final FuckPostCardInfoEntity entity = postList.get(childAdapterPosition);
                            MaterialAnalyticUtils.recordCount(MaterialAnalyticUtils.CountType.CLICK, entity.id);
                            MaterialAnalyticUtils.recordHomeCount(MaterialAnalyticUtils.CountType.CLICK, entity.id);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            }

                            // Once permission is granted: a downloaded entry opens the editor. A
                            // not-downloaded entry with isVip > 0 checks live premium state and
                            // opens the preview or the upgrade page. Any other entry opens the
                            // preview. The animated variants are used only when isVip is true.
                            getPermissionManager().request(new PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {
                                @Override
                                protected void onGranted() {
                                    // Marks the tapped entity as current in the shared view model
                                    // before any screen is opened.
                                    PostcardListViewModelManager.getInstance().getViewModel().setCurentId(entity.id);
                                    MediaUpdateService.startIfStale(self, true);
                                    ImageView posterImage = (ImageView) clickedView.findViewById(R.id.imageView);

                                    if (entity.hasDownload > 0) {
                                        if (isVip) {
                                            PosterEditActivity.startEditor(self, posterImage);
                                        } else {
                                            PosterEditActivity.startEditorWithoutAnim(self, posterImage);
                                        }
                                    } else if (entity.isVip > 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("pos", "home");
                                        EventTracker.create2(self).logEvent("IAP_RES_POSTER", bundle);
                                        if (BillingManager.getInstance().updatePremiumState()) {
                                            PostcardPreviewActivity.start(self, posterImage);
                                        } else {
                                            PlusDetailActivity.start(self, "Poster", "poster_list");
                                        }

                                    } else {
                                        if (isVip) {
                                            PostcardPreviewActivity.start(self, posterImage);
                                        } else {
                                            PostcardPreviewActivity.startWithoutAnim(self, posterImage);
                                        }
                                    }

                                    // Turns off the activity transition animation for every branch
                                    // above.
                                    overridePendingTransition(0, 0);
                                }

                                @Override
                                protected void onDenied() {
                                    showToast(getString(R.string.no_permission));
                                }
                            });
                        }
                    }
                });
            }
            return holder;
        }

        public FuckPostCardInfoEntity getItem(int position) {
            return postList.get(position);
        }

        @Override
        public void onBindViewHolder(final PostViewHolder holder, final int position) {
            if (holder instanceof AdViewHolder) {
                // Clears the ad holder and adds a centred placeholder box of poster_size. A view
                // can have only one parent, so adHolderView is first detached from any previous
                // parent and then added here.
                synchronized (PostAdapter.class) {
                    ((AdViewHolder) holder).rootLayout.removeAllViews();
                    RelativeLayout circle = new RelativeLayout(self);

                    RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(
                            ResourceUtils.getDimensionPixelSize(R.dimen.poster_size),
                            ResourceUtils.getDimensionPixelSize(R.dimen.poster_size));
                    layoutParams0.addRule(RelativeLayout.CENTER_IN_PARENT);
                    circle.setClipToPadding(false);
                    circle.setClipChildren(false);
                    circle.setLayoutParams(layoutParams0);
                    circle.setBackgroundDrawable(PlaceHolderDrawable.newInstance(self, R.drawable.banner_placeholder));
                    ((AdViewHolder) holder).rootLayout.addView(circle);
                    if (adHolderView != null) {
                        if (adHolderView.getParent() != null) {
                            ((ViewGroup) (adHolderView.getParent())).removeView(adHolderView);
                        }
                        adHolderView.setVisibility(View.VISIBLE);
                        circle.addView(adHolderView);
                    }
                }
            } else {
                final FuckPostCardInfoEntity entity = getItem(position);


                // Holders are reused, so the cover's position is reset before binding.
                holder.coverImage.setX(0);
                holder.coverImage.setY(0);
                // Records the entity on the first bind of each position, but sends show counts
                // only for position 0.
                if (!shownPositions.containsKey(position)) {
                    shownPositions.put(position, entity.id);
                    if (position == 0) {
                        MaterialAnalyticUtils.recordCount(MaterialAnalyticUtils.CountType.SHOW, entity.id);
                        MaterialAnalyticUtils.recordHomeCount(MaterialAnalyticUtils.CountType.SHOW, entity.id);
                    }

                }

                String uri = entity.getCoverUri();

                if (uri != null && !uri.startsWith("http")) {
                    uri = "file://" + uri;
                }

                // Both tags are reset for the reused holder. The new tag reappears only for
                // entries that are not downloaded and have isNew > 0.
                holder.vipTag.setVisibility(View.GONE);
                holder.newTag.setVisibility(View.GONE);

                if (entity.hasDownload <= 0) {
                    if (entity.isVip > 0) {
                    }
                    if (entity.isNew > 0) {
                        holder.newTag.setVisibility(View.VISIBLE);
                    }
                }

                final String finalCoverUri = uri;
                // Loads the cover with the application context, RGB_565 pixels and fit-to-view
                // sizing, showing the placeholder until it is ready.
                Picasso.with(PotoApplication.getAppContext())
                        .load(finalCoverUri)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .placeholder(R.drawable.poster_placeholder)
                        .into(holder.coverImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Only covers loaded from a remote URI are cached. The bitmap is
                                // read from the view's drawable on the callback thread and saved
                                // on the IO scheduler.
                                if (!finalCoverUri.startsWith("file")) {
                                    Observable.just(((BitmapDrawable) holder.coverImage.getDrawable()).getBitmap())
                                            .observeOn(Schedulers.io())
                                            .subscribe(new Action1<Bitmap>() {
                                                @Override
                                                public void call(Bitmap bitmap) {
                                                    saveCover(bitmap);
                                                }

                                                // Caches remote covers locally under the last path segment of the URI
                                                public void saveCover(Bitmap bitmap) {
                                                    // The cache name is the substring from the last "/",
                                                    // slash included. For example, ".../covers/a.png"
                                                    // gives "/a.png". A URI with no slash is not saved.
                                                    int index = finalCoverUri == null ? -1 : finalCoverUri.lastIndexOf("/");
                                                    if (index != -1) {
                                                        String cacheName = finalCoverUri == null ? null : finalCoverUri.substring(index);
                                                        if (!StringUtils.isBlank(cacheName)) {
                                                            PhotoFileManager.saveBitmapSafely(bitmap, cacheName, false);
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

        }

        @Override
        public int getItemCount() {
            // Caps the count at ten: 7 items → 7, and 15 items → 10.
            return postList.size() <= 10 ? postList.size() : 10;
        }

        /**
         * First adds every entry with hasDownload == 0, then, while there are fewer than 10, adds
         * entries with hasDownload == 1 that are not already present. Example: 4 and 8 such
         * entries give 4 + 6 = 10. Entries with other hasDownload values are never added, and a
         * null view model leaves the list empty.
         */
        public void setData(PostcardListViewModel posterList) {
            postList.clear();

            if (posterList != null) {
                List<FuckPostCardInfoEntity> list = posterList.getAllDataList();
                for (FuckPostCardInfoEntity i : list) {
                    if (i.hasDownload == 0) {
                        postList.add(i);
                    }
                }
                if (postList.size() < 10) {
                    for (FuckPostCardInfoEntity i : list) {
                        if (i.hasDownload == 1) {
                            if (postList.size() < 10) {
                                if (!postList.contains(i)) {
                                    postList.add(i);
                                }
                            }
                        }
                    }
                }
            }
            // The change is announced on the UI thread, since callers such as postUpdated may
            // arrive from elsewhere.
            postOnUi(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            if (expandIndicator != null) {
                expandIndicator.invalidate();
            }
        }
    }

    /**
     * Horizontal strip of store resources taken from the repository's bottom items. Each row can
     * open the material's detail page or start its download.
     */
    private class ResourceAdapter extends RecyclerView.Adapter<ShopGoodsViewHolder> {


        private final List<HomeBanner> resourceList = new ArrayList<>();


        @Override
        public ShopGoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ShopGoodsViewHolder.createWithLayout(parent, R.layout.item_home_resource2);
        }

        @Override
        public void onBindViewHolder(ShopGoodsViewHolder holder, int position) {
            // Binds only positions inside the list that hold a non-null item.
            if (position >= 0 && resourceList.size() > position && resourceList.get(position) != null) {
                final HomeResourceViewModel viewModel = new HomeResourceViewModel(resourceList.get(position));
                holder.bindItem(viewModel);
                ResourceItem resourceItem = null;
                // The action is read at the holder's current adapter position. If the cast to
                // ResourceItem fails, bind returns before any click listener is attached.
                try {
                    resourceItem = (ResourceItem) resourceList.get(holder.getAdapterPosition()).getAction();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                final ResourceItem resourceItem2 = resourceItem;
                // The whole row and the cover card both log the same event and open the same
                // detail page.
                holder.itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {

                        final Bundle bundle = new Bundle();
                        bundle.putString("pos", "bottom");
                        EventTracker.create2(self).logEvent("IAP_HOME", bundle);
                        StoreMaterialDetailActivity.startUtopia(self, resourceItem2.realmGet$id(), "Home", null);
                    }
                });



                holder.coverCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("msc", "onClick");

                        final Bundle bundle = new Bundle();
                        bundle.putString("pos", "bottom");
                        EventTracker.create2(self).logEvent("IAP_HOME", bundle);
                        StoreMaterialDetailActivity.startUtopia(self, resourceItem2.realmGet$id(), "Home", null);
                    }
                });

                holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Log.e("msc", "download ============" + viewModel.getSubtitle());
                        int id = resourceItem2.realmGet$id();
                        final ResourceStoreItem resourceStoreItem;
                        // The id -10086 selects a WatermarkStoreItem. Every other id is wrapped as
                        // a ResourceStoreItem.
                        if (id == -10086) {
                            resourceStoreItem = new WatermarkStoreItem();
                        } else {
                            resourceStoreItem = new ResourceStoreItem(id);
                        }
                        download(resourceStoreItem, "Home", viewModel.getSubtitle());

                    }
                });
            }
        }

        /**
         * Resets the success flag, logs analytics, opens the progress page and starts the
         * download. The page's callback cancels the item if the download has not finished
         * successfully. When it has, and the page also reports success, it requests storage
         * permission and opens the resource through the enhance deep link.
         */
        public void download(final ResourceStoreItem storeItem, String fromName, String name) {
            // One flag per adapter, reset at the start of each download and set only by the
            // download listener below.
            downloadSucceeded = false;
            trackCategory(storeItem.getType());

            EventTracker.create2(self).logEvent(AnalyticsKeys.DOWNLOAD_EVENT, getClass().getSimpleName());
            storeItem.setSku(BillingManager.getInstance().getActiveSku());
            AdDownLoadActivity.launch(12, self, ResourceUtils.getString2(R.string.downloading), getString(R.string.installed), name, new AdDownLoadActivity.ProgressCallback() {

                @Override
                public void onComplete(boolean b) {
                    // If the page closes before the download listener has set the flag, the item's
                    // download is cancelled.
                    if (!downloadSucceeded) {
                        Log.e("msc", "cancel download");
                        storeItem.cancelDownload();
                    } else if (b) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        }

                        permissionManager.request(new PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {
                            @Override
                            protected void onGranted() {

                                MediaUpdateService.startIfStale(self, true);

                                // Link format is enhance base URL + "/" + type code + "/" +
                                // resource id.
                                String url = DeepLinkRouter.getEnhanceUrl() + "/" + storeItem.getTypeCode() + "/" + storeItem.getResourceId();
                                DeepLinkRouter.route(self, Uri.parse(url), null);
                            }

                            @Override
                            protected void onDenied() {
                                showToast(getString(R.string.no_permission));
                            }
                        });


                    }
                    // Released whichever way the progress page closes.
                    storeItem.release();
                }
            });


            Bundle bundle = new Bundle();
            bundle.putString("from", fromName);
            bundle.putString("resourceId", String.valueOf(storeItem.getResourceId()));
            tracker.logEvent("event_name_download_resource", bundle);
            storeItem.startDownload(new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(String key, long progress, long count) {

                    // The percentage is truncated to an int. Example: 512 of 2048 bytes is 0.25,
                    // which posts 25.
                    float c = progress / (float) count;
                    AdDownLoadActivity.postProgress((int) ((progress / (float) count) * 100));


                }

                @Override
                public void onComplete(String itemName, AndroidException error, final String resourcePath) {
                    // On success, 100 is posted and the item name and path are set as this
                    // activity's result when both are non-blank. On error, -1 is posted and a
                    // failure toast is shown.
                    if (error == null) {
                        downloadSucceeded = true;
                        AdDownLoadActivity.postProgress(100);

                        if (!StringUtils.isBlank(itemName) && !StringUtils.isBlank(resourcePath)) {
                            Intent data = new Intent();
                            data.putExtra("result_id", itemName);
                            data.putExtra("result_path", resourcePath);
                            setResult(Activity.RESULT_OK, data);
                        }
                    } else {
                        AdDownLoadActivity.postProgress(-1);
                        AdDownLoadActivity.postProgress(-1);

                        showToast(getString(R.string.download_failed));
                    }

                    storeItem.release();
                }
            });
        }


        /**
         * Maps "sticker", "filter" and "label" types to their event names. Any other type,
         * including null, logs nothing.
         */
        private void trackCategory(String type) {
            String event = null;
            if ("sticker".equals(type)) {
                event = "Dis_Sticker_Dow";
            } else if ("filter".equals(type)) {
                event = "Dis_Fitler_Dow";
            } else if ("label".equals(type)) {
                event = "Dis_Font_Dow";
            }

            if (event != null) {
                getTracker().logEvent(event);
            }
        }

        /**
         * Set true only by the download listener. The progress page's callback reads it to decide
         * whether to cancel.
         */
        private boolean downloadSucceeded;

        @Override
        public int getItemCount() {
            return resourceList.size();
        }

        /**
         * Holds the lock on resourceList while rebuilding it, and the lock on the repository's
         * bottom list while reading it. Only non-null items of type "resource" are kept. A null
         * repository clears the list and returns before the notify below is posted.
         */
        public void setData(HomeRepository repository) {
            synchronized (resourceList) {
                resourceList.clear();
                if (repository == null) {
                    return;
                }

                synchronized (repository.getBottomItems()) {
                    for (HomeBanner temp : repository.getBottomItems()) {
                        if (temp != null && temp.getType() != null && temp.getType().equals("resource")) {
                            resourceList.add(temp);
                        }
                    }
                }

            }


            // The change is announced on the UI thread once the locks are released.
            postOnUi(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }


}
