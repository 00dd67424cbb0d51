/*
 * Builds the shop's store index: banners for the top strip and named sections of resource items.
 * loadCachedIndex reads a per-app-version JSON file first and applies it without saving, then asks
 * the server. The server reply is written back to that file and applied with save set, which also
 * upserts its items into Realm. applyStoreIndex parses on an io thread, moves the results into
 * topItems and sections on the main thread, then binds a live Realm query so the sections show
 * stored items. Listeners learn of each update or failure through StoreErrorEvent on the EventBus,
 * where a null error means success.
 */
package com.LorreLio.potobase.shop.item;

import android.util.AndroidException;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.home.viewmodel.HomeBanner;
import com.LorreLio.potobase.shop.model.MaterialApiService;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.shop.view.ResourceShopItem;
import com.LorreLio.potobase.shop.view.ShopItem;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Owns one Realm instance from construction until close(). bindResults uses that instance from
 * main-thread callbacks and runs an async query on it, so the repository has to be built on the
 * main thread, since Realm instances are tied to their thread.
 */
public class StoreRepository {
    /**
     * Banners from the index's top array. The list is replaced in place on the main thread each
     * time an index is applied; it is package-private and has no getter here.
     */
    final List<HomeBanner> topItems = new ArrayList<>();
    /**
     * Sections in server order. Each Section's items list is replaced once the Realm query first
     * delivers its results.
     */
    private List<Section> sections = new ArrayList<>();
    private Realm realm;
    /**
     * The parse started by applyStoreIndex that is still running. A newer index unsubscribes it,
     * so only the latest parse publishes.
     */
    private Subscription subscription;
    /**
     * Async query over the ids of every shown item. It is kept so its change listeners can be
     * removed when a new query is bound or when close() runs.
     */
    private RealmResults<ResourceItem> resultsRealm;
    /**
     * False until the first change callback of the current query arrives. It guards the one-time
     * swap of section items to stored objects.
     */
    private boolean listenerAttached;

    /**
     * Realm.getDefaultInstance ties this instance to the calling thread.
     */
    public StoreRepository() {
        realm = Realm.getDefaultInstance();
    }
    /**
     * Stops any pending parse, detaches the query listeners and closes the Realm. Listeners are
     * removed before realm.close() because the results belong to that Realm. After this,
     * applyStoreIndex returns at once, so responses that arrive late change nothing.
     */
    public void close(){
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        if(realm!=null && !realm.isClosed()){
            if (resultsRealm != null) {
                resultsRealm.removeChangeListeners();
            }
            realm.close();
        }
    }

    /**
     * Loads the cached store index first, then fetches a fresh one from the server.
     */
    public void loadCachedIndex() {
        // The file name carries the version code, so a build only reads its own cache; for
        // example, version 42 reads store_main_42.json.
        int version = PotoApplication.getInstance().getVersionCode();
        String name = "store_main_" + version + ".json";

        new PhotoFileManager.JsonReadTask(name).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // The server is asked after the cache whether the read succeeded or
                        // failed, so a missing file only skips the cached display.
                        fetchStoreIndex();
                    }

                    @Override
                    public void onError(Throwable e) {
                        fetchStoreIndex();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // Cached data is applied with save false, so it never writes items into
                        // Realm.
                        onIndexLoaded(jsonObject);
                    }

                    public void onIndexLoaded(JSONObject json) {
                        applyStoreIndex(json, false);
                    }
                });
    }

    private void fetchStoreIndex() {
        int version = PotoApplication.getInstance().getVersionCode();
        // Requests the index for this app version. The JSON reply goes both to the cache file and
        // to applyStoreIndex.
        RESTfulFactory.getInstance().createJson(MaterialApiService.class)
                .getStoreIndex(version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure is reported as a StoreErrorEvent with a non-null
                        // error; sections already shown from the cache stay as they are.
                        AndroidException exception = new AndroidException(getClass().getSimpleName(), e);
                        EventBus.getInstance().post(new StoreErrorEvent(exception));
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        onIndexReceived(jsonObject);
                    }

                    public void onIndexReceived(JSONObject json) {
                        final int version = PotoApplication.getInstance().getVersionCode();
                        String name = "store_main_" + version + ".json";

                        // Writes the reply under the same file name that loadCachedIndex reads, so
                        // the next launch of this version shows it first. The write runs alongside
                        // the apply below, not before it.
                        new PhotoFileManager.JsonWriteTask(json, name)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(String s) {
                                        onSaved(s);
                                    }

                                    public void onSaved(String path) {

                                    }
                                });

                        // With save true, the parse upserts every listed item into Realm.
                        applyStoreIndex(json, true);
                    }
                });
    }

    private void applyStoreIndex(final JSONObject json, final boolean save) {
        // Returns once close() has run, so a response that arrives after teardown changes nothing.
        if (realm == null || realm.isClosed()) {
            return;
        }
        // Cancels an earlier parse, for example the cached one still running when the server reply
        // lands. The cancelled parse checks isUnsubscribed and stops without publishing.
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }

        // These lists are filled on the io thread and only copied into topItems and sections in
        // onNext on the main thread, so the shown lists never change halfway through a parse.
        final List<HomeBanner> parsedBanners = new ArrayList<>();
        final List<Section> parsedSections = new ArrayList<>();
        subscription = Observable.create(new Observable.OnSubscribe<Integer[]>() {
            @Override
            public void call(Subscriber<? super Integer[]> subscriber) {
                parseSections(subscriber);
            }

            public void parseSections(Subscriber<? super Integer[]> subscriber) {
                // Every item id across all sections, in order. An id appears twice if it is listed
                // in two sections.
                List<Integer> resources = new ArrayList<>();
                try {
                    List<Section> sects = new ArrayList<>();
                    // Only code 1 is parsed; for any other code nothing is emitted and no event is
                    // posted. A missing data, top or middle key throws JSONException, which
                    // reaches onError.
                    if(json.getInt("code") == 1) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray top = data.getJSONArray("top");
                        // A separate Realm for this io thread, since Realm instances cannot cross
                        // threads. It is closed in the finally block below, even when the loop
                        // returns early.
                        Realm realm = Realm.getDefaultInstance();
                        try {
                            if (top != null) {
                                for (int i = 0; i < top.length(); ++i) {
                                    // A malformed banner is skipped without failing the whole
                                    // index. Banners for which fromJson returns null are dropped
                                    // as well.
                                    try {
                                        HomeBanner banner = HomeBanner.fromJson(realm, top.getJSONObject(i));
                                        if (banner != null) {
                                            parsedBanners.add(banner);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            JSONArray array = data.getJSONArray("middle");
                            for (int i = 0; i < array.length(); ++i) {
                                // Checked for each section so that a cancelled parse stops early;
                                // returning here emits nothing.
                                if (subscriber.isUnsubscribed()) {
                                    return;
                                }

                                JSONObject jsonObject = array.getJSONObject(i);
                                Section section = new Section();
                                section.name = jsonObject.getString("name");
                                section.hasMore = jsonObject.getInt("more");
                                // Gson re-reads each section's data object as a list entity. This
                                // yields unmanaged ResourceItems, and the list may be null.
                                MaterialApiService.ResourceItemListEntity resources1 = new Gson().fromJson(jsonObject.get("data").toString(), MaterialApiService.ResourceItemListEntity.class);
                                List<Integer> idList = new ArrayList<>();
                                if (resources1.list != null) {
                                    for (ResourceItem item : resources1.list) {
                                        idList.add(item.realmGet$id());
                                    }
                                }
                                resources.addAll(idList);
                                Integer[] resources2 = new Integer[idList.size()];
                                idList.toArray(resources2);
                                // Loads the stored rows for this section's ids so that their ver
                                // and path can be compared with the new items.
                                RealmResults<ResourceItem> items = realm.where(ResourceItem.class)
                                        .in("id", resources2)
                                        .findAll();

                                // keep the local file path of items whose version is unchanged
                                if (resources1.list != null) {
                                    for (ResourceItem item : resources1.list) {
                                        ResourceItem old = items.where()
                                                .equalTo("id", item.realmGet$id())
                                                .findFirst();
                                        // Example: id 7 is stored with ver 3 and a local path. If
                                        // the index again says ver 3, the path is copied to the
                                        // new item; if it says ver 4, absolutePath stays as Gson
                                        // parsed it, and the upsert below writes that value.
                                        if (old != null && old.realmGet$ver() == item.realmGet$ver()) {
                                            item.realmSet$absolutePath(old.realmGet$absolutePath());
                                        }
                                    }
                                }

                                section.items = new ArrayList<>();
                                if (resources1.list != null) {
                                    for (ResourceItem item : resources1.list) {
                                        section.items.add(new ResourceShopItem(item));
                                    }
                                }

                                // Items with a blank absolutePath go first and items with a path
                                // go last. Collections.sort is stable, so server order is kept
                                // within each group.
                                Collections.sort(section.items, new Comparator<ShopItem>() {
                                    @Override
                                    public int compare(ShopItem o1, ShopItem o2) {
                                        if (!StringUtils.isBlank(o1.getAbsolutePath()) && StringUtils.isBlank(o2.getAbsolutePath())) {
                                            return 1;
                                        } else if (StringUtils.isBlank(o1.getAbsolutePath()) && !StringUtils.isBlank(o2.getAbsolutePath())) {
                                            return -1;
                                        }
                                        return 0;
                                    }
                                });

                                // Upserts by primary key after the path merge, so unchanged
                                // versions keep their path in Realm too. This runs once per
                                // section, inside the loop.
                                if (save) {
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            realm.copyToRealmOrUpdate(resources1.list);
                                        }
                                    });
                                }

                                sects.add(section);
                            }
                        } finally {
                            realm.close();
                        }

                        // Publishes only if the parse has not been cancelled in the meantime. The
                        // ids array is emitted once, followed by completion.
                        if (!subscriber.isUnsubscribed()) {
                            parsedSections.addAll(sects);

                            Integer[] ids = new Integer[resources.size()];
                            resources.toArray(ids);
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(ids);
                                subscriber.onCompleted();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed index JSON reaches onError and is posted as a "Data error!"
                    // StoreErrorEvent.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer[]>() {
                    @Override
                    public void onCompleted() {
                        // Posted after onNext, so subscribers see the new sections before the
                        // query has delivered. A second event follows from the change listener.
                        EventBus.getInstance().post(new StoreErrorEvent(null));
                    }

                    @Override
                    public void onError(Throwable e) {
                        AndroidException exception = new AndroidException("Data error!", e);
                        EventBus.getInstance().post(new StoreErrorEvent(exception));
                    }

                    @Override
                    public void onNext(Integer[] integers) {
                        // Replaces the shared lists in place, so callers holding the result of
                        // getSections keep a live reference.
                        topItems.clear();
                        topItems.addAll(parsedBanners);
                        sections.clear();
                        sections.addAll(parsedSections);
                        bindResults(integers);
                    }

                    public void bindResults(Integer[] ids) {
                        // Reset so that the new query's first result rebuilds the section items
                        // again.
                        listenerAttached = false;
                        if (resultsRealm != null) {
                            resultsRealm.removeChangeListeners();
                            resultsRealm = null;
                        }
                        // Uses the main-thread realm field. findAllAsync needs a Looper thread and
                        // returns at once; the data arrives through the listener.
                        resultsRealm = realm.where(ResourceItem.class)
                                .in("id", ids)
                                .findAllAsync();
                        resultsRealm.addChangeListener(new RealmChangeListener<RealmResults<ResourceItem>>() {
                            @Override
                            public void onChange(RealmResults<ResourceItem> element) {
                                // On the first delivery, each section's unmanaged items are
                                // swapped for ResourceShopItems over the stored rows, in the same
                                // order. Items not found in Realm are dropped, for example when
                                // save was false and the id was never stored. Later deliveries
                                // keep the lists and only notify.
                                if (!listenerAttached) {
                                    listenerAttached = true;
                                    for (Section section : sections) {
                                        List<ShopItem> items = new ArrayList<>();
                                        for (ShopItem item : section.items) {
                                            ResourceItem res = element.where()
                                                    .equalTo("id", item.getId())
                                                    .findFirst();
                                            if (res != null) {
                                                items.add(new ResourceShopItem(res));
                                            }
                                        }
                                        section.items = items;
                                    }
                                }

                                // Posted on every delivery, so the UI refreshes whenever stored
                                // items change, such as a new absolutePath.
                                EventBus.getInstance().post(new StoreErrorEvent(null));
                            }
                        });
                    }
                });
    }

    /**
     * Returns the live list, not a copy; it is cleared and refilled on the main thread with each
     * applied index.
     */
    public List<Section> getSections() {
        return sections;
    }

    /**
     * Delivers StoreErrorEvents on the main thread. A null error means the sections or item data
     * were refreshed.
     */
    public static Observable<StoreErrorEvent> observeStoreErrors() {
        return EventBus.getInstance().toObservable(StoreErrorEvent.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Carries both outcomes: error is null on success and otherwise holds the wrapped cause.
     */
    public static class StoreErrorEvent {
        public AndroidException error;

        StoreErrorEvent(AndroidException error) {
            this.error = error;
        }
    }

    /**
     * name and more come from each entry of the index's middle array; hasMore holds the more value
     * as an int.
     */
    public static class Section {
        public String name;
        public int hasMore;
        public List<ShopItem> items;
    }
}
