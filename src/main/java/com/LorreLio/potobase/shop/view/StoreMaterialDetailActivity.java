/*
 * Shows the detail page of one shop resource, drives its single action button and runs the
 * resource's download. Static start methods put the id, optional type, source position and
 * element, and the utopia flag into the intent. onStart reads them once to build storeItem, and
 * later changes (error-stream events, purchases, finished downloads) are redrawn through
 * refreshViews. onBottomButtonClick branches on storeItem's status and onActionClicked on its lock
 * state and unlock type. startDownload shows progress both on the button and in
 * AdDownLoadActivity, and returns the archive path as the activity result. A feedback panel at the
 * bottom slides in and out through one shared ValueAnimator.
 */
package com.LorreLio.potobase.shop.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AndroidException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AnalyticsKeys;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.shop.item.PayStoreItem;
import com.LorreLio.potobase.shop.item.ResourceStoreItem;
import com.LorreLio.potobase.shop.item.WatermarkStoreItem;
import com.LorreLio.potobase.utils.AppUtils;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.FeedbackPrefs;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.billing.PurchaseEvent;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.cache.ViewValueParser;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.utils.source_thirdparty.ManagerLauncher;
import com.squareup.otto.Subscribe;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class StoreMaterialDetailActivity extends BaseActivity implements MaterialDetailFragment.VipChecker {

    /**
     * Set by refreshViews to whether the last shown item had status 3; being static, it is shared
     * by all instances and outlives this activity.
     */
    public static boolean isPremiumStore;
    /**
     * Error-event subscription made in onStart and cancelled in onStop, so it exists only while
     * the activity is started.
     */
    private Subscription subscription;
    private ImageView closeButton;
    private ImageView closeBlackButton;
    private TextView titleView;
    private TextView descView;
    private ImageView newIconView;
    private ShopButton bottomRightButton;
    private ViewGroup headLayout;
    private RelativeLayout descLayout;
    private MaterialDetailFragment materialFragment;
    /**
     * Created on the first onStart from the intent extras and kept across stop and start; released
     * and nulled in onDestroy. finish, onDestroy and the click paths dereference it without a null
     * check, so they rely on onStart having run.
     */
    private ResourceStoreItem storeItem;
    /**
     * Id from the extra_id extra, 0 when missing; also returned as result_id after a download.
     */
    private int resourceId;
    private String fromPosition;
    private String fromElement;

    private View bottomButtonLayout;
    private View shadowView;
    private ViewGroup rootLayout;
    private TextView dontKnowYetButton;
    private TextView loveItButton;
    private TextView feedbackTitleView;
    private TextView feedbackContentView;
    private View closeFeedbackView;
    private ValueAnimator feedbackAnimator;
    /**
     * Last value produced by the feedback animator, 0 for hidden and 1 for fully shown; show and
     * hide start from it, so a reversal midway does not jump.
     */
    private float animationProgress = 0;
    /**
     * Both discovery flags are reset in every onResume, so each discovery event is logged at most
     * once per resume.
     */
    private boolean discoveryTracked;
    private boolean downloadDiscoveryTracked;
    /**
     * Premium state taken from BillingManager in onResume; when true, the download callback skips
     * the post-download permission request and editor routing.
     */
    private boolean loggedIn;
    /**
     * True when the source element names an editor-like screen; passed on to AdDownLoadActivity.
     */
    private boolean fromEditor;
    /**
     * Set only by a successful download; the AdDownLoadActivity callback treats a close before
     * that as a cancel.
     */
    private boolean downloadCompleted;

    /**
     * VipChecker answer for MaterialDetailFragment, taken from the item's black-filter flag.
     */
    @Override
    public boolean onTemplateShown() {
        return storeItem.needsBlackFilter();
    }


    /**
     * Launches the detail screen with a slide-up transition. The type is added only when non-null,
     * and the position and element only when not blank, so onCreate reads them as null otherwise.
     */
    public static void start(Context who, String type, int resourceId, String fromPosition, String fromElement, boolean isUtopia) {
        Intent intent = new Intent(who, StoreMaterialDetailActivity.class);
        intent.putExtra("extra_id", resourceId);
        if (type != null) {
            intent.putExtra("extra_type", type);
        }
        if (!StringUtils.isBlank(fromPosition)) {
            intent.putExtra("extra_from_position", fromPosition);
        }
        if (!StringUtils.isBlank(fromElement)) {
            intent.putExtra("extra_from_element", fromElement);
        }
        intent.putExtra("utopia", isUtopia);
        // who must be an Activity: the cast after startActivity throws ClassCastException for any
        // other Context.
        who.startActivity(intent);
        ((Activity) who).overridePendingTransition(R.anim.slide_in_bottom, R.anim.fast_fade_out);
    }

    /**
     * No type is passed, so onStart builds a ResourceStoreItem unless the id is the watermark one;
     * utopia mode is off.
     */
    public static void start(Context who, int resourceId, String fromPosition, String fromElement) {
        start(who, null, resourceId, fromPosition, fromElement, false);
    }

    public static void startUtopia(Context who, int resourceId, String fromPosition, String fromElement) {
        start(who, null, resourceId, fromPosition, fromElement, true);
    }

    public static void startForResult(Context who, Object target, int resourceId, int code, String fromPosition, String fromElement) {
        startForResultWithFlag(who, target, resourceId, code, fromPosition, fromElement, false);
    }

    /**
     * Result-returning launch; unlike start it never sets extra_type. After a successful download
     * with an archive, the caller gets code 14333 with result_id and result_path.
     */
    public static void startForResultWithFlag(Context who, Object target, int resourceId, int code, String fromPosition, String fromElement, boolean isUtopia) {
        // Only the first matching substring is logged, checked in the order Filter, Sticker, Font,
        // Selife; for example, an element 'StickerFilterPage' logs IAP_RES_FILTER.
        if (fromElement != null && fromElement.contains("Filter")) {
            EventTracker.create2(who).logEvent("IAP_RES_FILTER");
        } else if (fromElement != null && fromElement.contains("Sticker")) {
            EventTracker.create2(who).logEvent("IAP_RES_STICKER");
        } else if (fromElement != null && fromElement.contains("Font")) {
            EventTracker.create2(who).logEvent("IAP_RES_FONT");
        } else if (fromElement != null && fromElement.contains("Selife")) {
            EventTracker.create2(who).logEvent("IAP_RES_SELFIE");
        }


        Intent intent = new Intent(who, StoreMaterialDetailActivity.class);
        intent.putExtra("extra_id", resourceId);
        if (!StringUtils.isBlank(fromPosition)) {
            intent.putExtra("extra_from_position", fromPosition);
        }
        if (!StringUtils.isBlank(fromElement)) {
            intent.putExtra("extra_from_element", fromElement);
        }
        intent.putExtra("utopia", isUtopia);
        // With a null target, or one that is neither a support Fragment nor a BaseActivity,
        // nothing is launched; a Fragment target also needs an attached activity for the
        // transition call.
        if (target != null) {
            if (target instanceof Fragment) {
                ((Fragment) target).startActivityForResult(intent, code);
                ((Fragment) target).getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            } else if (target instanceof BaseActivity) {
                ((BaseActivity) target).startActivityForResult(intent, code);
                ((BaseActivity) target).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromPosition = getIntent().getStringExtra("extra_from_position");
        fromElement = getIntent().getStringExtra("extra_from_element");
        // Any of these substrings marks the launch as coming from an editing screen, e.g.
        // 'PosterEditor' sets fromEditor.
        if (fromElement != null && (fromElement.contains("Selife") || fromElement.contains("Collage") || fromElement.contains("Editor")
                || fromElement.contains("Poster"))) {
            fromEditor = true;
        }
    }


    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_shop_material_detail);
    }

    @Override
    protected void initViews() {
        closeButton = (ImageView) findViewByRes(R.id.close);
        titleView = (TextView) findViewByRes(R.id.title);
        descLayout = (RelativeLayout) findViewByRes(R.id.desc_layout);
        descView = (TextView) findViewByRes(R.id.desc);
        newIconView = (ImageView) findViewByRes(R.id.icon_new);
        bottomRightButton = (ShopButton) findViewByRes(R.id.bottom_right_button);
        bottomButtonLayout = findViewByRes(R.id.bottombtnlayout);
        shadowView = findViewByRes(R.id.shadow_details);
        headLayout = (ViewGroup) findViewByRes(R.id.head_layout);
        closeBlackButton = (ImageView) findViewByRes(R.id.close_black);
        rootLayout = (ViewGroup) findViewByRes(R.id.root_layout);

        dontKnowYetButton = (TextView) findViewByRes(R.id.dontknowyet_btn);
        loveItButton = (TextView) findViewByRes(R.id.loveit_btn);
        feedbackTitleView = (TextView) findViewByRes(R.id.feedback_title);
        feedbackContentView = (TextView) findViewByRes(R.id.feedback_content);
        closeFeedbackView = findViewByRes(R.id.close_feedback);
    }

    /**
     * Binds billing to this activity, matched by the unbind in onDestroy, preloads ads and wires
     * the buttons; it uses the views found in initViews, so those must be assigned first.
     */
    @Override
    protected void initListeners() {
        BillingManager.getInstance().bindToActivity(this);
        AdUtil.getAdSlotA().loadAds(this);

        // fill the feedback texts with the app name
        feedbackTitleView.setText(String.format(ResourceUtils.getString2(R.string.feedbacktitle), ResourceUtils.getString2(R.string.potoapp_name)));
        feedbackContentView.setText(String.format(ResourceUtils.getString2(R.string.tell_feedback), ResourceUtils.getString2(R.string.potoapp_name)));

        // start with the feedback panel moved out of view
        bottomButtonLayout.setTranslationY(ResourceUtils.getDimension2(R.dimen.feedback_panel));
        // Closing only hides the panel; unlike the two answer buttons it does not record feedback
        // as done.
        closeFeedbackView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                hideFeedbackPanel();
            }
        });

        dontKnowYetButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                hideFeedbackPanel();
                FeedbackPrefs.markFeedbackDone();
            }
        });

        // showThankYou replaces this listener, so a second tap goes to the store page instead.
        loveItButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showThankYou();
                FeedbackPrefs.markFeedbackDone();
            }
        });

        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        closeBlackButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        bottomRightButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBottomButtonClick();
            }
        });

        // getTitleView may return null, in which case caps are not forced.
        if (bottomRightButton.getTitleView() != null) {
            bottomRightButton.getTitleView().setAllCaps(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("msc", "" + keyCode);
        // Enter acts as a tap on the bottom button; the key still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            bottomRightButton.callOnClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Subscribed anew on each start; errors from the stream itself are ignored.
        subscription = ResourceStoreItem.observeErrors().subscribe(new Subscriber() {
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

            private void handleError(ResourceStoreItem.ErrorEvent event) {
                // An event carrying an error is only logged, and only in debug mode; an event
                // without one redraws the screen.
                if (event.error != null) {
                    if (PotoApplication.isDebugMode()) {
                        Log.e("resourceitem", "error", event.error);
                    }
                } else {
                    refreshViews();
                }
            }
        });

        // Only the first start builds the item; after a stop and start the existing one is just
        // redrawn.
        if (storeItem == null) {
            Intent intent = getIntent();
            resourceId = intent.getIntExtra("extra_id", 0);
            String type = intent.getStringExtra("extra_type");
            // Type 'package' gives a PayStoreItem; otherwise the fixed id -10086 gives a
            // WatermarkStoreItem, and any other id a ResourceStoreItem.
            if (type != null && type.equals("package")) {
                storeItem = new PayStoreItem(this, resourceId);
                refreshViews();
            } else if (resourceId == -10086) {
                storeItem = new WatermarkStoreItem();
                refreshViews();
            } else {
                storeItem = new ResourceStoreItem(intent.getIntExtra("extra_id", 0));

                // If DownloadManager already tracks a download for this id, the button shows its
                // progress (e.g. 250 of 1000 gives 0.25) and startDownload is run again for it.
                DownloadManager.DownloadProgress progress = DownloadManager.getInstance().getProgress(intent.getIntExtra("extra_id", 0));
                if (progress != null) {
                    // a download of this resource is already running: resume showing it
                    float process = progress.downloaded / (float) progress.total;
                    bottomRightButton.showProgress(process);
                    startDownload();
                }
            }
            // Apply mode follows the utopia extra and is set only when the item is created.
            storeItem.setApplyMode(getIntent().getBooleanExtra("utopia", false));
        } else {
            refreshViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flags lets the discovery event fire again on this resume; refreshViews also
        // calls trackDiscovery, but the flag limits it to one log.
        discoveryTracked = false;
        downloadDiscoveryTracked = false;
        loggedIn = BillingManager.getInstance().updatePremiumState();
        if (storeItem != null) {
            trackDiscovery(storeItem.getType());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unsubscribing here pairs with the subscription in onStart, so no error event redraws a
        // stopped screen.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    protected void onDestroy() {
        BillingManager.getInstance().unbindFromActivity(this);
        super.onDestroy();
        // Runs after super.onDestroy; storeItem is nulled, so the download callback's null check
        // sees it gone.
        storeItem.release();
        storeItem = null;
    }

    @Override
    public void finish() {
        // A running download is cancelled before the activity closes, whichever button or path
        // calls finish.
        storeItem.cancelDownload();
        super.finish();
        overridePendingTransition(R.anim.fast_fade_in, R.anim.slide_out_bottom);
    }

    /**
     * Maps the item type to a discovery event: sticker, filter and label have keys, and any other
     * type logs nothing but still sets the flag.
     */
    private void trackDiscovery(String type) {
        if (!discoveryTracked) {
            discoveryTracked = true;
            String key = null;
            if ("sticker".equals(type)) {
                key = "Dis_Sticker";
            } else if ("filter".equals(type)) {
                key = "Dis_Fitler";
            } else if ("label".equals(type)) {
                key = "Dis_Font";
            }
            if (key != null) {
                getTracker().logEvent(key);
            }
        }
    }

    /**
     * Same scheme as trackDiscovery with download keys, guarded by its own flag so that a download
     * after a view still logs.
     */
    private void trackDownloadDiscovery(String type) {
        if (!downloadDiscoveryTracked) {
            downloadDiscoveryTracked = true;
            String key = null;
            if ("sticker".equals(type)) {
                key = "Dis_Sticker_Dow";
            } else if ("filter".equals(type)) {
                key = "Dis_Fitler_Dow";
            } else if ("label".equals(type)) {
                key = "Dis_Font_Dow";
            }
            if (key != null) {
                getTracker().logEvent(key);
            }
        }
    }

    /**
     * Redraws header, description, content fragment and footer from storeItem. It can be called
     * repeatedly: the fragment is created only once and later just refreshed.
     */
    private void refreshViews() {
        if (storeItem != null) {
            trackDiscovery(storeItem.getType());
            // header/desc section
            if (storeItem.isNew()) {
                headLayout.setVisibility(View.GONE);
                closeBlackButton.setVisibility(View.VISIBLE);
            } else {
                headLayout.setVisibility(View.VISIBLE);
                closeBlackButton.setVisibility(View.GONE);
                String title = storeItem.getDisplayName();
                if (title != null) {
                    titleView.setText(title);
                }
            }

            // The description block appears only for non-empty text; a null or empty one hides it
            // with GONE.
            String desc = storeItem.getDetailDescription();
            if (desc != null && desc.length() > 0) {
                descLayout.setVisibility(View.VISIBLE);
                descView.setText(desc);
                if (storeItem.isNew()) {
                    newIconView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                    newIconView.setVisibility(View.INVISIBLE);
                }
            } else {
                descLayout.setVisibility(View.GONE);
            }

            // content section
            if (materialFragment == null) {
                // The first call commits a MaterialDetailFragment with the item's image URLs, type
                // and kind; tapping an item in it acts like the bottom button.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                List<String> urls = storeItem.getDetailImageUrls();
                int kind = storeItem.getItemKind();
                MaterialDetailFragment fragment = MaterialDetailFragment.newInstance(urls, storeItem.getType(), kind);
                fragment.setItemClickListener(new MaterialDetailFragment.ItemClickListener() {
                    @Override
                    public void onItemClick() {
                        onBottomButtonClick();
                    }
                });
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                ft.replace(R.id.content_fragment, fragment);
                ft.commit();
                materialFragment = fragment;
            } else if (materialFragment.isAdded()) {
                materialFragment.refreshAdapter();
            }

            // footer section
            bottomRightButton.setEnabled(storeItem.showsActionButton());
            // Enabled state, title and icon all come from storeItem, so they follow its status
            // after refreshStatus or a download.
            bottomRightButton.setTitle(storeItem.getActionText());
            bottomRightButton.setIcon(storeItem.getActionIcon());

            // Status 3 sets the static premium flag, and its button is blue in utopia mode and
            // gray otherwise; every other status gets blue.
            if (storeItem.getStatus() == 3) {
                isPremiumStore = true;
                if (getIntent().getBooleanExtra("utopia", false)) {
                    bottomRightButton.setBackground(R.color.store_button_blue);
                } else {
                    bottomRightButton.setBackground(R.color.store_button_gray);
                }
            } else {
                isPremiumStore = false;
                bottomRightButton.setBackground(R.color.store_button_blue);
            }
        }
    }

    /**
     * Created once and reused: 300 ms and decelerating. Value 0 puts the panel one feedback_panel
     * height below its place with no shadow, and 1 puts it fully in with an opaque shadow.
     */
    private ValueAnimator getFeedbackAnimator() {
        if (feedbackAnimator == null) {
            feedbackAnimator = ValueAnimator.ofFloat(0, 1);
            feedbackAnimator.setDuration(300);
            feedbackAnimator.setInterpolator(new DecelerateInterpolator(2));
            feedbackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    animationProgress = value;
                    // Translation shrinks linearly with the value, e.g. with a panel height of 200
                    // and value 0.25 the panel sits 150 down and the shadow alpha is 0.25.
                    bottomButtonLayout.setTranslationY(ResourceUtils.getDimension2(R.dimen.feedback_panel) * (1 - value));
                    shadowView.setAlpha(value);
                }
            });
        }
        return feedbackAnimator;
    }

    /**
     * Cancels any running animation first, then animates from the current progress to 1, so
     * reversing a half-finished hide continues from where it stopped.
     */
    private void showFeedbackPanel() {
        getFeedbackAnimator();
        if (feedbackAnimator.isRunning()) {
            feedbackAnimator.cancel();
        }
        feedbackAnimator.setFloatValues(this.animationProgress, 1);
        feedbackAnimator.start();
    }

    private void hideFeedbackPanel() {
        getFeedbackAnimator();
        if (feedbackAnimator.isRunning()) {
            feedbackAnimator.cancel();
        }
        // E.g. hiding while at 0.6 animates from 0.6 to 0 over the full 300 ms.
        feedbackAnimator.setFloatValues(this.animationProgress, 0);
        feedbackAnimator.start();
    }

    /**
     * Switches the panel to its thank-you state: the close control shows, the don't-know button
     * goes, and the love-it button now opens the app's page in the market and hides the panel.
     */
    private void showThankYou() {
        feedbackTitleView.setText(ResourceUtils.getString2(R.string.feedback_thankyou));
        feedbackContentView.setText(ResourceUtils.getString2(R.string.feedback_thankyoucontent));
        closeFeedbackView.setVisibility(View.VISIBLE);
        dontKnowYetButton.setVisibility(View.GONE);
        loveItButton.setText(ResourceUtils.getString2(R.string.feedback_googleplay));
        loveItButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openUrl("market://details?id=" + AppUtils.getPackageName(ResourceUtils.getAppContext()));
                hideFeedbackPanel();
            }
        });
    }

    /**
     * Handles taps at status 0: locked items go through membership and the rate-guide exception,
     * unlocked ones through their unlock type.
     */
    private void onActionClicked() {
        if (storeItem.isLocked()) {
            String rateGuide = "";
            // Reads the freeResForRateGuide home config; the loop stops at the first entry with
            // that key, and a parse failure leaves rateGuide empty.
            if (AppStateHolder.homeConfigs != null) {
                for (HomeConfigEntity item : AppStateHolder.homeConfigs) {
                    if (item != null) {
                        if ("freeResForRateGuide".equals(item.key)) {
                            try {
                                rateGuide = ViewValueParser.toStringOrEmpty(item.value);
                            } catch (Exception e) {
                                if (PotoApplication.isDebugMode()) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                }
            }
            int rId = storeItem.getResourceId();
            Log.e("msc", "KEY_FREE_RES_RATE_GUIDE = " + rateGuide + "  rId = " + rId);
            // A substring test on the id's digits, e.g. a value '1203,1450' with rId 120 gives
            // true.
            boolean isRateGuide = rateGuide.contains(String.valueOf(rId));
            // The flag comes from the 'setting' preferences and is false when it was never
            // written.
            boolean has_done_feedback = ResourceUtils.getPreferences("setting").getBoolean("key_has_feedback_guide_once", false);
            // Without membership the item downloads only if feedback was given and the id is
            // listed; otherwise PlusDetailActivity opens with the launch source. Members download
            // directly.
            if (!storeItem.isMemberUnlocked()) {
                if (has_done_feedback && isRateGuide) {
                    startDownload();
                } else {
                    PlusDetailActivity.start(self, fromPosition, fromElement);
                }
            } else {
                startDownload();
            }
        } else {
            switch (storeItem.getUnlockType()) {
                // Unlock type -1 uses the market URL as a package name: an installed but inactive
                // app is launched, a missing one is installed, and an installed, activated one
                // leaves the tap with no effect.
                case -1:
                    String appPackageName = storeItem.getMarketUrl();
                    if (appPackageName != null) {
                        if (!ManagerLauncher.isInstalled(appPackageName) || !PrefsUtils.isSourceAppActivated(appPackageName)) {
                            if (ManagerLauncher.isInstalled(appPackageName) && !PrefsUtils.isSourceAppActivated(appPackageName)) {
                                Intent intent = getPackageManager().getLaunchIntentForPackage(appPackageName);
                                if (intent != null)
                                    startActivity(intent);
                            } else {
                                ManagerLauncher.install(StoreMaterialDetailActivity.this, appPackageName);
                            }
                        }
                    }
                    break;

                case 1:
                    // Type 1: an unavailable item shows the feedback panel instead; otherwise the
                    // unlock observable runs, only a true result starts the download, and errors
                    // are ignored.
                    if (storeItem.isUnavailable()) {
                        showFeedbackPanel();
                    } else {
                        storeItem.createUnlockObservable()
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onCompleted() {}

                                    @Override
                                    public void onError(Throwable e) {}

                                    @Override
                                    public void onNext(Object o) {
                                        handleResult((Boolean) o);
                                    }

                                    private void handleResult(Boolean unlocked) {
                                        if (unlocked) {
                                            startDownload();
                                        }

                                    }
                                });
                    }
                    break;

                // Type 0 unlocks without the availability check; any other type does nothing.
                case 0:
                    storeItem.createUnlockObservable()
                            .subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {}

                                @Override
                                public void onNext(Object o) {
                                    handleResult((Boolean) o);
                                }

                                private void handleResult(Boolean unlocked) {
                                    if (unlocked) {
                                        startDownload();
                                        }

                                }
                            });
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Dispatches on storeItem's status: 0 goes to onActionClicked, 1 downloads at once, 3 opens
     * the editor only in utopia mode, and other values do nothing.
     */
    private void onBottomButtonClick() {
        switch (storeItem.getStatus()) {
            case 0:
                onActionClicked();
                break;

            case 1:
                startDownload();
                break;

            case 3:
                if (getIntent().getBooleanExtra("utopia", false)) {
                    EventTracker.create2(self).logEvent("IAP_EDITOR");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    }
                    // Reading storage must be granted before routing; on denial only a toast shows
                    // and the screen stays open.
                    permissionManager.request(new PermissionCallback("android.permission.READ_EXTERNAL_STORAGE") {
                        @Override
                        protected void onGranted() {
                            MediaUpdateService.startIfStale(self, true);
                            String prefix = DeepLinkRouter.getEnhanceUrl();
                            int type = storeItem.getTypeCode();
                            int rId = storeItem.getResourceId();
                            // The deep link is the enhance prefix plus type code and resource id,
                            // e.g. type 2 and id 77 give prefix + '/2/77'.
                            Uri uri = Uri.parse(prefix + "/" + type + "/" + rId);
                            DeepLinkRouter.route(self, uri, null);
                            finish();
                        }

                        @Override
                        protected void onDenied() {
                            showToast(getString(R.string.no_permission));
                        }
                    });

                }
                break;
        }
    }

    /**
     * Logs the download, copies the active SKU to the item, opens AdDownLoadActivity as the
     * progress screen, then starts the item's download, which feeds both the button and that
     * screen.
     */
    private void startDownload() {
        trackDownloadDiscovery(storeItem.getType());
        EventTracker.create2(self).logEvent(AnalyticsKeys.EVENT_DOWNLOAD, getClass().getSimpleName());
        storeItem.setSku(BillingManager.getInstance().getActiveSku());
        AdDownLoadActivity.launchHideApply(12, self,
                ResourceUtils.getString2(R.string.downloading),
                getString(R.string.installed),
                storeItem.getCoverUrl(), fromEditor, new AdDownLoadActivity.ProgressCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        // The callback is ignored once this activity is finishing.
                        if (!isFinishing()) {
                            // Closed before the download finished: the download is cancelled and
                            // the button is reset to its action title.
                            if (!downloadCompleted) {
                                if (storeItem != null) {
                                    storeItem.cancelDownload();
                                    bottomRightButton.hideProgress();
                                    bottomRightButton.setTitle(storeItem.getActionText());
                                }
                            } else {
                                // After a finished download with loggedIn false, success routes
                                // into the editor as status 3 does and failure closes the screen;
                                // with loggedIn true the screen stays.
                                if (!loggedIn) {
                                    if (success) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        }
                                        permissionManager.request(new PermissionCallback("android.permission.READ_EXTERNAL_STORAGE") {
                                            @Override
                                            protected void onGranted() {
                                                MediaUpdateService.startIfStale(self, true);
                                                String prefix = DeepLinkRouter.getEnhanceUrl();
                                                int type = storeItem.getTypeCode();
                                                int rId = storeItem.getResourceId();
                                                Uri uri = Uri.parse(prefix + "/" + type + "/" + rId);
                                                DeepLinkRouter.route(self, uri, null);
                                                finish();
                                            }

                                            @Override
                                            protected void onDenied() {
                                                showToast(getString(R.string.no_permission));
                                            }
                                        });
                                    } else {
                                        finish();
                                    }
                                }
                            }
                        }
                    }
                });
        // Separate analytics event with the source position and the resource id as strings.
        Bundle bundle = new Bundle();
        bundle.putString("from", fromPosition);
        bundle.putString("resourceId", String.valueOf(storeItem.getResourceId()));
        tracker.logEvent("event_name_download_resource", bundle);
        storeItem.startDownload(new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(String id, long progress, long size) {
                // Fraction for the button and whole percent for AdDownLoadActivity, e.g. 300 of
                // 1200 gives 0.25 and 25; the int cast truncates.
                bottomRightButton.showProgress(progress / (float) size);
                AdDownLoadActivity.postProgress((int) ((progress / (float) size) * 100));
            }

            @Override
            public void onComplete(String id, AndroidException error, String archive) {
                bottomRightButton.hideProgress();
                // Success marks downloadCompleted for the AdDownLoadActivity callback and posts
                // 100.
                if (error == null) {
                    downloadCompleted = true;
                    AdDownLoadActivity.postProgress(100);
                    // Without an id or archive the item is only redrawn; otherwise the caller gets
                    // result 14333 with the resource id and archive path.
                    if (StringUtils.isBlank(id) || StringUtils.isBlank(archive)) {
                        refreshViews();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("result_id", resourceId);
                        intent.putExtra("result_path", archive);
                        setResult(14333, intent);
                    }
                } else {
                    // A failure posts -1 to AdDownLoadActivity and shows a toast;
                    // downloadCompleted keeps its value.
                    AdDownLoadActivity.postProgress(-1);
                    AdDownLoadActivity.postProgress(-1);
                    showToast(getString(R.string.download_failed));
                }
            }
        });
    }

    /**
     * Otto subscriber: a purchase sets the item's SKU, refreshes its status and redraws the
     * screen; it only arrives while this activity is registered on the bus.
     */
    @Subscribe
    public void onPua(PurchaseEvent event) {
        storeItem.setSku(event.getPurchase().getSku());
        storeItem.refreshStatus();
        refreshViews();
    }
}
