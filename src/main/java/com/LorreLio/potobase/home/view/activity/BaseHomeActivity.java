/*
 * Base home screen that turns its buttons into deep-link routes, keeps a store list in step with
 * store and download event streams, times an interstitial home ad and sends the back key through
 * an exit-ad screen. Subclasses supply views by filling the protected fields from the hooks; each
 * listener is attached only to fields that are non-null. initData runs onTemplateHidden,
 * initHeader and setupData in that order. initListeners creates the HomeRepository, attaches
 * listeners, subscribes to store errors, loads local home data and consumes any pending launch
 * action. The lifecycle methods pair off: onStart/onStop handle the resource-update subscription,
 * and onResume/onPause schedule or cancel the ad and the data reload.
 */
package com.LorreLio.potobase.home.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.cthulhu.AdHomeScreenActivity;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdExitActivity;
import com.LorreLio.potobase.base.ActivityStack;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.home.viewmodel.HomeLoadEvent;
import com.LorreLio.potobase.home.viewmodel.HomeRepository;
import com.LorreLio.potobase.home.viewmodel.HomeUpdateEvent;
import com.LorreLio.potobase.postcard2.view.PostcardPreviewActivity;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.shop.item.StoreRepository;
import com.LorreLio.potobase.shop.view.StoreMainListItemView;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.OnScrollListView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;

public abstract class BaseHomeActivity extends BaseActivity implements OnScrollListView.OnScrollTopListener {
    /**
     * scheduleAd does nothing while this is false; showAdRunnable sets it back to false once an ad
     * starts, so each enabling yields at most one home ad.
     */
    public static boolean homeAdEnabled = false;
    public static boolean firstLaunch = true;
    private boolean exitAdShown;

    protected View selfieButton, collageButton, editorButton, pinBoardButton, editorNewBadge, pinBoardNewBadge, posterButton, storeButton, settingButton;
    protected RelativeLayout blankArea;
    protected View bannerView;
    protected StoreMainListItemView storeListView;
    protected long createTime;
    String pageTag = "baseHome";
    private HomeRepository homeViewModel;
    private View giftBoxView;

    /**
     * Hook that receives the view found by onTemplateHidden; it is null if initData has not run
     * before initListeners.
     */
    protected void onGiftBoxReady(View v) {

    }

    private Subscription eventSubscription, resourceSubscription;

    /**
     * Null until initListeners has created the repository.
     */
    public HomeRepository getHomeRepository() {
        return this.homeViewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
        if (ActivityStack.getInstance().getTop() == null) {
            PostcardListViewModelManager.getInstance().releaseViewModel();
            PotoApplication.cachedCountry = "";
        }
    }

    @CallSuper
    protected void onTemplateHidden() {
        // Subclasses that override this must call super, or giftBoxView stays null for
        // onGiftBoxReady.
        giftBoxView = findViewByRes(R.id.img_giftbox);
    }

    protected void setupData() {
    }

    /**
     * Looks up the views of the list header; runs before setupData and the click listeners.
     */
    protected void initHeader() {
    }

    /**
     * Overriders must call super, or every button below loses its listener; a subclass may set
     * only some fields, since nulls are skipped.
     */
    @CallSuper
    protected void setupClickListeners() {
        if (storeListView != null) {
            storeListView.resetTopMargin();
            storeListView.setSeeAllListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle p = new Bundle();
                    p.putString("pos", "home");
                    EventTracker.create2(BaseHomeActivity.this).logEvent("IAP_STROE", p);

                    DeepLinkRouter.route(self, Uri.parse(DeepLinkRouter.getStoreUrl()), null);
                }
            });
        }

        if (bannerView != null) {
            bannerView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    DeepLinkRouter.route(self, Uri.parse(DeepLinkRouter.getHomeBannerUrl()), null);
                }
            });
        }

        if (selfieButton != null) {
            selfieButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    EventTracker.create2(BaseHomeActivity.this).logEvent("IAP_SELFIE");
                    openFunction(1);
                }
            });
        }

        if (collageButton != null) {
            collageButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    EventTracker.create2(BaseHomeActivity.this).logEvent("IAP_COLLAGE");
                    openFunction(2);
                }
            });
        }

        // Requires editorNewBadge to be set whenever editorButton is, because the click hides it;
        // the stored sign records that the "new" badge was dismissed.
        if (editorButton != null) {
            editorButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    editorNewBadge.setVisibility(View.INVISIBLE);
                    PrefsUtils.setEditorSign("key_sign_editor_function_new", true);

                    EventTracker.create2(BaseHomeActivity.this).logEvent("IAP_EDITOR");
                    openFunction(3);
                }
            });
        }

        // Same rule as the editor button: pinBoardNewBadge must be set along with pinBoardButton.
        if (pinBoardButton != null) {
            pinBoardButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    pinBoardNewBadge.setVisibility(View.INVISIBLE);
                    PrefsUtils.setEditorSign("key_sign_pin_board_function_new", true);

                    EventTracker.create2(BaseHomeActivity.this).logEvent("IAP_PIN");
                    openFunction(5);
                }
            });
        }

        if (posterButton != null) {
            posterButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    EventTracker.create2(BaseHomeActivity.this).logEvent("IAP_POSTER");
                    openFunction(4);
                }
            });
        }

        if (storeButton != null) {
            storeButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    Bundle p = new Bundle();
                    p.putString("pos", "home");
                    EventTracker.create2(BaseHomeActivity.this).logEvent("IAP_STROE", p);

                    DeepLinkRouter.route(self, Uri.parse(DeepLinkRouter.getStoreUrl()), null);
                }
            });
        }
        if (settingButton != null) {
            settingButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    DeepLinkRouter.route(self, Uri.parse(DeepLinkRouter.getSettingUrl()), null);
                }
            });
        }
        // Giving the blank area a click listener makes it clickable, so taps on it are consumed
        // rather than passed to views behind it.
        if (blankArea != null) {
            blankArea.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {

                }
            });
        }
    }

    @Override
    protected final void initData() {
        onTemplateHidden();

        initHeader();
        setupData();
    }

    @Override
    public void onTopChanged(int state) {

    }

    protected void setupExtras() {

    }

    @Override
    protected final void initListeners() {
        // Created first, because refreshStoreView, reloadHomeData and the resource subscriber in
        // onStart all dereference it.
        homeViewModel = new HomeRepository();
        setupClickListeners();
        setupExtras();

        onGiftBoxReady(giftBoxView);

        // Only an event without an error refreshes the store list; failed store events and stream
        // errors just leave the list as it is.
        eventSubscription = StoreRepository.observeStoreErrors().subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                onStoreErrorEvent((StoreRepository.StoreErrorEvent) o);
            }

            public void onStoreErrorEvent(StoreRepository.StoreErrorEvent event) {
                if (event.error == null) {
                    refreshStoreView();
                }
            }
        });
        reloadHomeData();

        // Handle a pending deep-link action passed in with the launch parameters
        if (PotoApplication.appFlags > 0 && PotoApplication.cachedParams.containsKey(PotoApplication.appFlags)) {
            HashMap<String, String> params = PotoApplication.cachedParams.get(PotoApplication.appFlags);
            for (String key : params.keySet()) {
                String action = params.get(key);
                Log.e("msc", "action");
                if (key.equals("action")) {
                    // "material" opens the store detail page for the given id, e.g. id "42" goes
                    // through getStoreDetailUrl(null, "42").
                    if (action.equals("material")) {
                        String id = params.get("id");
                        Log.e("msc", "id = " + id);
                        if (id != null && !id.equals("")) {
                            String url = DeepLinkRouter.getStoreDetailUrl(null, id);
                            Log.e("msc", "action = " + action);
                            if (url != null && !url.equals("")) {
                                DeepLinkRouter.route(self, Uri.parse(url), null);
                                PotoApplication.cachedParams.clear();
                            }
                        }
                    } else if (action.equals("store")) {
                        String url = DeepLinkRouter.getStoreUrl();
                        Log.e("msc", "action = " + action);
                        if (url != null && !url.equals("")) {
                            DeepLinkRouter.route(self, Uri.parse(url), null);
                            PotoApplication.cachedParams.clear();
                        }
                    } else if (action.equals("posterList")) {
                        String url = DeepLinkRouter.getPosterUrl();
                        Log.e("msc", "action = " + action);
                        if (url != null && !url.equals("")) {
                            DeepLinkRouter.route(self, Uri.parse(url), null);
                            PotoApplication.cachedParams.clear();
                        }
                    } else if (action.equals("posterDetail")) {
                        String id = params.get("id");
                        Log.e("msc", "id = " + id);
                        if (id != null && !id.equals("")) {
                            // A non-numeric id is skipped. An installed template
                            // opens in the editor, any other in the preview, which reads
                            // cachedParams and clears them when it opens the editor.
                            try {
                                PostcardListViewModelManager.getInstance().getViewModel().setCurentId(Integer.parseInt(id));
                            } catch (NumberFormatException e) {
                                Log.e("msc", "invalid id = " + id);
                                continue;
                            }
                            if (PostcardListViewModelManager.getInstance().getViewModel().currentTemplateIsExists()) {
                                PosterEditActivity.startEditor((Context) this, (ImageView) null);
                                PotoApplication.cachedParams.clear();
                            } else {
                                PostcardPreviewActivity.start((Context) this, (ImageView) null);
                            }
                        }

                    } else if (action.equals("plus")) {
                        String url = DeepLinkRouter.getPlusUrl();
                        Log.e("msc", "action = " + action);
                        if (url != null && !url.equals("")) {
                            DeepLinkRouter.route(self, Uri.parse(url), null);
                            PotoApplication.cachedParams.clear();
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebinds the store list to the repository; it is a no-op for layouts without a store list.
     */
    public void refreshStoreView() {
        if (storeListView != null) {
            this.storeListView.setContent(this.homeViewModel);
        }
    }

    /**
     * Bus events can arrive off the main thread, so the view update is posted to the UI thread.
     */
    @Subscribe
    public void updateLayout(HomeUpdateEvent event) {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                refreshStoreView();
            }
        });
    }

    @Subscribe
    public void onLoadingFinish(HomeLoadEvent event) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed here and unsubscribed in onStop, so resource updates that arrive while the
        // screen is stopped are not applied.
        resourceSubscription = DownloadManager.observeUpdates().subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                onResourceUpdate((DownloadManager.ResourceUpdateEvent) o);
            }

            public void onResourceUpdate(DownloadManager.ResourceUpdateEvent event) {
                // The list is refreshed only when the download succeeded, produced a non-blank
                // path and the repository accepted that path for the id.
                if (event.error == null && !StringUtils.isBlank(event.path) && homeViewModel.updateResourcePath(event.id, event.path)) {
                    refreshStoreView();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (resourceSubscription != null && !resourceSubscription.isUnsubscribed()) {
            resourceSubscription.unsubscribe();
        }
    }

    /**
     * The conditions are checked again when the delayed task runs, so an ad starts only if the
     * home screen is still on top of the stack and an ad is loaded. The timestamp it stores is
     * what scheduleAd measures the next interval from.
     */
    private Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (!AppStateHolder.analyticsEnabled && PotoApplication.sessionStarted && AdUtil.getAdSlotD().isAdAvailable() && ActivityStack.getInstance().getTop() instanceof BaseHomeActivity) {
                homeAdEnabled = false;
                AppStateHolder.lastUpdateTime = System.currentTimeMillis();
                AdHomeScreenActivity.startFromHome(self);
            }
        }
    };

    /**
     * Keeps onResume from repeating a load that initListeners or an earlier resume already did;
     * onPause sets it again.
     */
    private boolean needsReload = true;

    /**
     * The least gap between two home ads, in milliseconds, from the home config entry
     * "homeAdInterval"; 0 when it is missing or unreadable.
     */
    protected int getAdIntervalMillis() {
        if (AppStateHolder.homeConfigs != null) {
            for (HomeConfigEntity config : AppStateHolder.homeConfigs) {
                if (config != null && "homeAdInterval".equals(config.key)) {
                    try {
                        return Integer.parseInt(config.value);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * photoCount serves as the cached ad interval: a value of 0 or below is re-read from the
     * config, and a result of 0 means no throttling. The ad is aimed at 1500 ms after creation.
     * Created 400 ms ago gives a delay of 1100 ms; created 2000 ms ago gives -500, which falls
     * back to 1000 ms.
     */
    protected void scheduleAd() {
        if (homeAdEnabled) {
            if (AppStateHolder.photoCount <= 0) {
                AppStateHolder.photoCount = getAdIntervalMillis();
            }
            if (AppStateHolder.photoCount == 0 || System.currentTimeMillis() - AppStateHolder.lastUpdateTime >= AppStateHolder.photoCount) {
                long delay = 1500L - (System.currentTimeMillis() - createTime);
                handler.postDelayed(showAdRunnable, delay > 0 ? (int)delay : 1000l);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTracker().logEvent("Dis_Home");

        scheduleAd();
        if (needsReload) {
            reloadHomeData();
        }

    }

    @Override
    protected void onPause() {
        // The pending ad is dropped so it cannot start while the home screen is in the background.
        handler.removeCallbacks(showAdRunnable);
        needsReload = true;
        super.onPause();
    }

    protected void reloadHomeData() {
        this.homeViewModel.loadLocalHome();
        this.needsReload = false;
    }

    /**
     * Function codes: 1 selfie, 2 collage, 3 editor, 4 poster, 5 pin board. Poster routes at once,
     * and the others first need storage read permission; a denied request shows a toast.
     */
    protected void openFunction(final int function) {
        if (function == 4) {
            DeepLinkRouter.route(self, Uri.parse(DeepLinkRouter.getPosterUrl()), null);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            }
            permissionManager.request(new PermissionCallback("android.permission.READ_EXTERNAL_STORAGE") {
                @Override
                protected void onGranted() {
                    // Before any routing, the media update service is started, with the flag
                    // passed as true.
                    MediaUpdateService.startIfStale(self, true);
                    String url = "";
                    switch (function) {
                        case 1:
                            url = DeepLinkRouter.getSelfieUrl();
                            break;
                        case 2:
                            url = DeepLinkRouter.getCollageUrl();
                            break;
                        case 3:
                            url = DeepLinkRouter.getEnhanceUrl();
                            break;
                        case 4:
                            url = DeepLinkRouter.getPosterUrl();
                            break;
                        case 5:
                            url = DeepLinkRouter.getPinUrl();
                            break;
                        default:
                            break;
                    }

                    // The selfie function also needs the camera permission
                    if (function == 1) {
                        permissionManager.request(new PermissionCallback("android.permission.CAMERA") {
                            @Override
                            protected void onGranted() {
                                DeepLinkRouter.route(self, Uri.parse(DeepLinkRouter.getSelfieUrl()), null);
                            }

                            @Override
                            protected void onDenied() {

                            }
                        });
                    } else {
                        DeepLinkRouter.route(self, Uri.parse(url), null);
                    }
                }

                @Override
                protected void onDenied() {
                    showToast(BaseHomeActivity.this.getString(R.string.no_permission));
                }
            });
        }
    }

    /**
     * The screen is opened for a result; onActivityResult finishes home only when it returns
     * confirmCode.
     */
    private void showExitAd() {
        exitAdShown = true;
        Intent i = new Intent(self, AdExitActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, AdExitActivity.cancelCode);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastTouchTime = 0;
        return super.dispatchTouchEvent(ev);
    }

    private long lastTouchTime = 0;

    @Override
    public void finish() {
        AppStateHolder.lastUpdateTime = 0;
        handler.removeCallbacks(showAdRunnable);
        AdUtil.getAdSlotD().setAdCallback((AdUtil.AdCallback) null);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        showExitAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AdExitActivity.cancelCode == requestCode && AdExitActivity.confirmCode == resultCode) {
            finish();
        }

    }
}
