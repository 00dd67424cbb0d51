/*
 * Hosts a store pager with a four-tab row whose selection follows both tab taps and swipes. Pages
 * map to tabs in a fixed order (0 recommend, 1 filter, 2 sticker, 3 font), and onPageSelected and
 * onClick both hold that mapping, so they must change together. Pages are rebuilt from the
 * StoreRepository sections on every onStart and on each error-free repository event. initViews
 * must run before initData and initListeners, and initListeners before onStart, because each uses
 * objects the earlier one creates.
 */
package com.LorreLio.potobase.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.shop.item.StoreRepository;
import com.LorreLio.potobase.utils.density.DensityUtils;

import rx.Subscriber;
import rx.Subscription;

public class NewStoreActivity extends BaseActivity {

    private ViewPager        pager;
    private LinearLayout     recommendTab, filterTab, stickerTab, fontTab;
    private View             closeButton;
    private ProgressBar      loadingProgress;
    private LinearLayout     selectedTab;
    private StorePagerAdapter              storeAdapter;
    private StoreRepository                storeRepository;
    private Subscription subscription;

    /**
     * Only an Activity context gets the slide-in transition request.
     */
    public static void start(Context context) {

        Intent intent = new Intent(context, NewStoreActivity.class);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

        }

        context.startActivity(intent);
    }

    public static void startForResult(Fragment fragment) {

        Intent intent = new Intent(fragment.getContext(), NewStoreActivity.class);

        // The fragment receives the result in onActivityResult under request code 3324.
        fragment.startActivityForResult(intent, 3324);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops repository events from reaching this activity once it is destroyed.
        // The null check covers a repository that initViews never created.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (storeRepository != null) {
            storeRepository.close();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_new_store);
        storeRepository = new StoreRepository();
    }

    @Override
    protected void initData() {

        pager = (ViewPager) findViewById(R.id.new_store_view_pager);
        recommendTab = (LinearLayout) findViewByRes(R.id.new_store_recommend);
        filterTab = (LinearLayout) findViewByRes(R.id.new_store_filter);
        stickerTab = (LinearLayout) findViewByRes(R.id.new_store_sticker);
        fontTab = (LinearLayout) findViewByRes(R.id.new_store_font);
        loadingProgress = (ProgressBar) findViewByRes(R.id.loading_progress);

        setOnClickListeners(recommendTab, filterTab, stickerTab, fontTab);

        // selectedTab must be set before the first selectTab call, because selectTab clears the
        // previous tab. Pointing it at the same tab means the clear-then-select leaves the
        // recommend tab selected.
        selectedTab = recommendTab;
        recommendTab.setSelected(true);
        selectTab(recommendTab);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        selectTab(recommendTab);
                        break;

                    case 1:
                        selectTab(filterTab);
                        break;

                    case 2:
                        selectTab(stickerTab);
                        break;

                    case 3:
                        selectTab(fontTab);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        closeButton = findViewByRes(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each tap selects its tab and then moves the pager. If the page changes, onPageSelected
        // reselects the same tab, with no visible effect.
        switch (v.getId()) {

            case R.id.new_store_filter:
                selectTab(filterTab);
                pager.setCurrentItem(1);
                break;

            case R.id.new_store_font:
                selectTab(fontTab);
                pager.setCurrentItem(3);
                break;

            case R.id.new_store_recommend:
                selectTab(recommendTab);
                pager.setCurrentItem(0);
                break;

            case R.id.new_store_sticker:
                selectTab(stickerTab);
                pager.setCurrentItem(2);
                break;
        }
    }

    /**
     * init listeners
     */
    @Override
    protected void initListeners() {
        Log.e("msc",storeRepository.getSections().size()+"  ");
        // The page width is the screen width in dp converted to pixels.
        storeAdapter = new StorePagerAdapter(this, storeRepository.getSections(),
                DensityUtils.dpToPx(getResources().getConfiguration().screenWidthDp));
        pager.setAdapter(storeAdapter);
        // Keeps up to four pages on each side of the current one attached instead of destroying
        // them.
        pager.setOffscreenPageLimit(4);

        storeRepository.loadCachedIndex();
        // Only events whose error is null refresh the pages and hide the progress bar. Failed
        // events change nothing, so a visible bar stays visible.
        subscription = StoreRepository.observeStoreErrors().subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleEvent((StoreRepository.StoreErrorEvent) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            public void handleEvent(StoreRepository.StoreErrorEvent storeErrorEvent) {
                if (storeErrorEvent.error == null) {
                    Log.e("msc","onNext");
                    onTemplateShown();
                    loadingProgress.setVisibility(View.INVISIBLE);
                }
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.e("msc","onStart");
        onTemplateShown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTracker().logEvent("Dis_Store");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Replaces every page view with one built from the repository's current sections.
     */
    private void onTemplateShown() {
        Log.e("msc","refresh  "+storeRepository.getSections().size());
        storeAdapter.setItems(storeRepository.getSections());
    }


    /**
     * Each tab layout must hold an icon at child 0, whose selected state is toggled, and a
     * TextView at child 1, whose colour switches between gray and the highlight colour.
     */
    public void selectTab(LinearLayout tab) {
        selectedTab.getChildAt(0).setSelected(false);
        ((TextView) selectedTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.poto_text_gray));
        tab.getChildAt(0).setSelected(true);
        ((TextView) tab.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_gay));
        selectedTab = tab;
    }

}
