/*
 * Holds the home screen's config entries and its top and bottom banner lists, all filled from one
 * home JSON payload. loadLocalHome reads the cached "home.json" on an IO thread and applies it,
 * then goes on to fetchRemoteHome whether that read worked or failed. A remote payload is applied
 * the same way and, once accepted, written back to "home.json". applyHomeData feeds configs into
 * global holders and builds banners with one Realm instance. It drops package banners for premium
 * users, sorts the bottom banners and posts HomeUpdateEvent. Top items and configs are replaced
 * under the class lock, and bottom items under the bottomItems list's own lock.
 */
package com.LorreLio.potobase.home.viewmodel;

import android.util.Log;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.config.SkuHolder;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.FeedbackPrefs;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.billing.ConfigUpdatedEvent;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class HomeRepository {
    final List<HomeConfigEntity> configs = new ArrayList<>();
    final List<HomeBanner> topItems = new ArrayList<>();
    final List<HomeBanner> bottomItems = new ArrayList<>();

    public HomeRepository() {
    }


    /**
     * Returns the field itself, not a snapshot, so callers see later replacements happen in place.
     */
    public List<HomeBanner> getTopItems() {
        return topItems;
    }

    public List<HomeBanner> getBottomItems() {
        return bottomItems;
    }

    /**
     * The copy is taken under the same class lock that applyHomeData holds while clearing and
     * refilling topItems, so it never sees a half-filled list.
     */
    public List<BannerViewModel> getBannerItems() {
        synchronized (HomeRepository.class) {
            return new ArrayList<BannerViewModel>(topItems);
        }
    }


    public void loadLocalHome() {
        new PhotoFileManager.JsonReadTask("home.json")
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        loadJson((JSONObject) o);

                    }

                    @Override
                    public void onCompleted() {
                        // Both completion and error lead to the network load, so a missing or
                        // unreadable cache still fetches the remote home.
                        fetchRemoteHome();
                    }

                    @Override
                    public void onError(Throwable e) {
                        fetchRemoteHome();
                    }

                    public void loadJson(JSONObject json) {
                        applyHomeJson(json);
                    }
                });
    }

    public void fetchRemoteHome() {
        HomeApi api = RESTfulFactory.getInstance().createJson(HomeApi.class);
        api.getHome(Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleRemote((JSONObject) o);
                    }

                    @Override
                    public void onCompleted() {
                        // Success is reported only after every emitted payload has been handled.
                        // onError reports false instead.
                        EventBus.getInstance().post(new HomeLoadEvent(true));
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getInstance().post(new HomeLoadEvent(false));
                        e.printStackTrace();
                    }

                    public void handleRemote(final JSONObject remote) {
                        // Only a payload that applyHomeJson accepted (code 1) replaces the cache,
                        // so a failed response leaves the previous file in place.
                        if (applyHomeJson(remote)) {
                            new PhotoFileManager.JsonWriteTask(remote, "home.json")
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Subscriber() {
                                        @Override
                                        public void onNext(Object o) {
                                            onSaved((String) o);
                                        }

                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                        }

                                        public void onSaved(String path) {
                                        }

                                    });
                        }
                    }
                });
    }

    /**
     *
     * @param pkgId id of the resource item
     * @param path  local path to set on the item
     * @return  true if a matching resource item was found in the bottom items and updated. false otherwise.
     */
    public boolean updateResourcePath(int pkgId, String path) {
        // Locks the same object that applyHomeData holds while swapping bottomItems, so the search
        // never runs over a half-filled list. Only the first matching bottom banner is updated.
        synchronized (bottomItems) {
            for (HomeBanner banner : bottomItems) {
                if (banner.type.equals("resource")) {
                    // Resource banners always carry a ResourceItem action, set in
                    // HomeBanner.fromJson.
                    ResourceItem item = (ResourceItem) banner.getAction();
                    if (item.realmGet$id() == pkgId) {
                        item.realmSet$absolutePath(path);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true for any payload with code 1, even if "top", "bottom" or "config" fail to parse.
     * Those parts stay unset in HomeData and are skipped downstream.
     */
    private boolean applyHomeJson(JSONObject json) {
        try {
            int code = json.getInt("code");
            if (code == 1) {
                JSONObject data = (JSONObject) json.get("data");
                HomeData homeData = new HomeData();
                try {
                    // Both arrays are read in one try block, so a missing "top" also leaves
                    // "bottom" unread.
                    homeData.setTop(data.getJSONArray("top"));
                    homeData.setBottom(data.getJSONArray("bottom"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    Gson gson = new Gson();
                    // TypeToken keeps the generic element type that a plain class literal would
                    // erase, so Gson builds HomeConfigEntity objects.
                    Type type = new TypeToken<ArrayList<HomeConfigEntity>>() {
                    }.getType();
                    homeData.setConfigs(gson.<ArrayList<HomeConfigEntity>>fromJson(data.get("config").toString(),
                            type));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //同步db

                applyHomeData(homeData);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens one Realm for all banner parsing and closes it in finally, even if parsing throws.
     */
    private void applyHomeData(HomeData homeData) {
        final List<HomeConfigEntity> configList = new ArrayList<>();
        Realm db = Realm.getDefaultInstance();
        try {
            if (homeData.getConfigs() != null) {
                // Replaces the global config list first. Subscribers of ConfigUpdatedEvent are
                // told only when billing already has inventory.
                AppStateHolder.homeConfigs = homeData.getConfigs();
                if (BillingManager.getInstance().hasInventory()) {
                    //配置更新了
                    EventBus.getInstance().post(new ConfigUpdatedEvent());
                }
                if (PotoApplication.isDebugMode()) Log.wtf("configer", AppStateHolder.homeConfigs + "");
                configList.addAll(homeData.getConfigs());
            }

            for (HomeConfigEntity configEntity : configList) {
                // Entries without a key or value are skipped rather than stopping the loop.
                if (configEntity == null || configEntity.key == null || configEntity.value == null) {
                    continue;
                }
                if ("showRateAfterDownload".equals(configEntity.key)) {
                    FeedbackPrefs.setRateAfterDownload(Integer.parseInt(configEntity.value));
                } else if (SkuHolder.skuListMonth.equals(configEntity.key)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    try {
                        // The value is a JSON array of SKU strings and the last one becomes
                        // current, so ["a","b"] gives "b". An empty or malformed array throws, is
                        // caught, and leaves the current SKU unchanged.
                        List<String> skuList = gson.fromJson(configEntity.value, type);
                        SkuHolder.currentMonthSku = skuList.get(skuList.size() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (SkuHolder.skuListYear.equals(configEntity.key)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    try {
                        List<String> skuList = gson.fromJson(configEntity.value, type);
                        SkuHolder.currentYearSku = skuList.get(skuList.size() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            synchronized (HomeRepository.class) {
                configs.clear();
                configs.addAll(configList);
            }


            // Premium state is refreshed before building the top list because it decides the
            // package filter below.
            boolean hasPremium = BillingManager.getInstance().updatePremiumState();

            List<HomeBanner> topList = new ArrayList<>();

            if (homeData.getTop() != null) {
                for (int i = 0; i < homeData.getTop().length(); i++) {
                    try {
                        HomeBanner banner = HomeBanner.fromJson(db, homeData.getTop().getJSONObject(i));
                        // Package banners are left out for premium users. Null banners, from a
                        // null entry or a filtered package, are dropped.
                        if (banner != null && hasPremium && banner.getType() != null && banner.getType().equals("package")) {
                            // 忽略packag banner项，在vip状态下
                        } else if (banner != null) {
                            topList.add(banner);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            synchronized (HomeRepository.class) {
                topItems.clear();
                topItems.addAll(topList);
            }


            List<HomeBanner> bottomList = new ArrayList<>();

            if (homeData.getBottom() != null) {
                for (int i = 0; i < homeData.getBottom().length(); i++) {
                    try {
                        // Bottom banners get no premium filter, only the null check.
                        HomeBanner banner = HomeBanner.fromJson(db, homeData.getBottom().getJSONObject(i));
                        if (banner != null) {
                            bottomList.add(banner);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Banners with a blank path come first: non-resource banners and resources without a
            // local path. Collections.sort is stable, so returning 0 keeps server order within
            // each group. For example, [A downloaded, B not downloaded, C webUrl] becomes [B, C,
            // A].
            Collections.sort(bottomList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareBanners((HomeBanner) o1, (HomeBanner) o2);
                }

                public int compareBanners(HomeBanner banner1, HomeBanner banner2) {
                    String p1 = null;
                    if (banner1.type.equals("resource")) {
                        p1 = ((ResourceItem) banner1.getAction()).realmGet$absolutePath();
                    }
                    String p2 = null;
                    if (banner2.type.equals("resource")) {
                        p2 = ((ResourceItem) banner2.getAction()).realmGet$absolutePath();
                    }

                    if (StringUtils.isBlank(p1) && !StringUtils.isBlank(p2)) {
                        return -1;
                    } else if (!StringUtils.isBlank(p1) && StringUtils.isBlank(p2)) {
                        // 已下载在后
                        return 1;
                    } else {
                        // 都已下载时保持服务端返回顺序
                        // 都未下载时保持服务端返回顺序
                        return 0;
                    }
                }
            });

            // Locks on bottomItems, the same object updateResourcePath locks.
            synchronized (bottomItems) {
                bottomItems.clear();
                bottomItems.addAll(bottomList);
            }

        } finally {
            db.close();
        }

        // Posted after the Realm is closed. It is not reached if an exception escapes the try
        // block.
        EventBus.getInstance().post(new HomeUpdateEvent());
    }


}
