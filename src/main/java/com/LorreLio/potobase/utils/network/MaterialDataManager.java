/*
 * Keeps the server's full material catalogue JSON in memory and turns its sticker, label and
 * filter sections into bundle objects. The JSON is loaded lazily from a cached file or fetched
 * from the material API. fetchMaterialAll stores a fresh response, starts a background thread that
 * deletes downloaded material folders no longer listed, then writes the JSON to disk and posts a
 * MaterialChangedEvent. getMaterialList parses one section per call and memoizes it per key, and
 * setPreAllJson clears those memos whenever the JSON text changes. The fetching flag blocks
 * overlapping requests until the write ends or a step fails.
 */
package com.LorreLio.potobase.utils.network;

import android.text.TextUtils;
import android.util.Log;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.FontBundle;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.entity.StickerBundle;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.shop.model.MaterialApiService;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.cache.ViewValueParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MaterialDataManager {
    /**
     * Parsed "list" arrays from data.sticker, data.label and data.filter. Each is valid only for
     * the current preAllJson, and setPreAllJson resets all three to null.
     */
    private List<LinkedTreeMap<String, Object>> stickerList;
    private List<LinkedTreeMap<String, Object>> labelList;
    private List<LinkedTreeMap<String, Object>> filterList;
    /**
     * These are compile-time constants, which lets them serve as case labels in getMaterialList.
     * They are also the section names looked up under "data".
     */
    private final String stickerKey = "sticker";
    private final String labelKey = "label";
    private final String filterKey = "filter";
    /**
     * Raw catalogue text. Null means nothing has been loaded yet; an empty string means the cached
     * file was missing or unreadable.
     */
    private String preAllJson;
    /**
     * It is set before a request and cleared on a network error or when the disk write completes
     * or fails. While it is true, fetchMaterialAll returns at once.
     */
    public boolean fetching = false;
    /**
     * Static, so it is shared across the process and setPreAllJson does not touch it.
     */
    private static List<StickerBundle> cachedStickers;

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static MaterialDataManager instance = new MaterialDataManager();
    }

    public static MaterialDataManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Fetches only when neither memory nor the cached file yields any text. getPreAllJson may read
     * the file as a side effect.
     */
    public synchronized void ensureLoaded() {
        if (TextUtils.isEmpty(getPreAllJson())) {
            fetchMaterialAll();
        }

    }

    public synchronized void fetchMaterialAll() {
        if (fetching) {//请求未结束
            return;
        }
        fetching = true;
        // Requests the catalogue with the app version code as the middle argument. The work runs
        // on the IO scheduler and results are delivered on the main thread.
        RESTfulFactory.getInstance()
                .createJson(MaterialApiService.class)
                .getMaterialAll(999999, PotoApplication.getInstance().getVersionCode(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clears the flag so a later call can retry. The stored JSON is left
                        // untouched.
                        fetching = false;
                        Log.e("RequestDataUtils", "---getPreAll onError: " + e);
                    }

                    @Override
                    public void onNext(Object allJson) {
                        handleResponse((JSONObject) allJson);
                    }

                    public void handleResponse(final JSONObject allJson) {
                        // The new text is stored before cleanup, so the cleanup thread's
                        // getMaterialList calls match preAllJson and parse into the freshly
                        // cleared memos.
                        getInstance().setPreAllJson(allJson.toString());
                        // Deletion runs on its own thread, keeping file I/O off the main thread
                        // where this callback runs.
                        refreshCaches(allJson.toString());
                        getInstance().setPreAllJson(allJson.toString());
                        // Saves the raw response under this file name off the main thread.
                        // fetching stays true until the write ends.
                        new PhotoFileManager.JsonWriteTask(allJson, "file_server_json_preall.json")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {

                            @Override
                            public void onCompleted() {
                                fetching = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                fetching = false;
                                Log.e("RequestDataUtils", "---WrightJsonToDiscObservable onError: " + e);
                            }

                            @Override
                            public void onNext(Object path) {
                                handleFileWritten((String) path);
                            }

                            public void handleFileWritten(String path) {
                                // Posted from onNext, which comes before onCompleted clears
                                // fetching. A listener that calls fetchMaterialAll right away is
                                // therefore ignored.
                                EventBus.getInstance().post(new MaterialChangedEvent());
                            }
                        });
                    }
                });
    }

    /**
     * Returns the "list" array under data.<subPath> of preAll, or null on empty input, bad JSON or
     * any missing level. When preAll equals the stored JSON, a non-null memo is returned without
     * parsing. Otherwise preAll replaces the stored JSON, which clears every memo. The parsed
     * result, even null, becomes the memo for subPath. A null memo is never served, so a missing
     * section is parsed again on every call.
     */
    private synchronized List<LinkedTreeMap<String, Object>> getMaterialList(String preAll, String subPath) {
        List<LinkedTreeMap<String, Object>> list = null;
        if (TextUtils.isEmpty(preAll) || TextUtils.isEmpty(subPath)) {
            return list;
        }
        if (preAll.equals(preAllJson)) {
            switch (subPath) {
                case stickerKey:
                    if (stickerList != null) {
                        return stickerList;
                    }
                    break;
                case labelKey:
                    if (labelList != null) {
                        return labelList;
                    }
                    break;
                case filterKey:
                    if (filterList != null) {
                        return filterList;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A different text becomes the current catalogue, so the bundle getters read it from
            // then on.
            setPreAllJson(preAll);
        }
        Gson gson = new Gson();
        Map map = null;
        try {
            // Gson turns objects into LinkedTreeMap and numbers into Double, so an id of 3 arrives
            // as 3.0 and is converted through ViewValueParser.
            map = gson.fromJson(preAll, Map.class);
        } catch (JsonSyntaxException e) {
            Log.e("RequestDataUtils", "getStickerList: " + e.getMessage());
        }
        // Each level is cast to Map. A level that is present but not an object, such as a string,
        // throws ClassCastException instead of yielding null.
        if (map != null && map.containsKey("data")
                && ((Map) map.get("data")).containsKey(subPath)
                && ((Map) ((Map) map.get("data")).get(subPath)).containsKey("list")) {
            list = (List<LinkedTreeMap<String, Object>>) ((Map) ((Map) map.get("data")).get(subPath)).get("list");
        }
        // An unknown subPath is parsed and returned but never memoized.
        switch (subPath) {
            case stickerKey:
                stickerList = list;
                break;
            case labelKey:
                labelList = list;
                break;
            case filterKey:
                filterList = list;
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Runs the three cleanups in sequence on one new thread per call. Empty JSON skips the thread
     * entirely.
     */
    private void refreshCaches(final String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Thread cleanSticker = new Thread(new Runnable() {
            @Override
            public void run() {
                cleanStickerFiles(json);
                cleanFilterFiles(json);
                cleanLabelFiles(json);
            }
        });
        cleanSticker.start();
    }

    /**
     * Keeps only files named getIndexedFileName(binaryData, ver) for a listed sticker and deletes
     * every other entry in the sticker directory, including older vers of a listed bundle. A
     * missing list deletes nothing, but an empty list deletes everything.
     */
    private void cleanStickerFiles(String json) {
        List<String> names = new ArrayList<>();
        List<LinkedTreeMap<String, Object>> list = getMaterialList(json, stickerKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String binaryData = ViewValueParser.toStringOrEmpty(list.get(i).get("binaryData"));
                int ver = ViewValueParser.toInteger(list.get(i).get("ver")).intValue();
                names.add(PhotoFileManager.getInstance().getIndexedFileName(binaryData, ver));

            }
            final String stickerSub = PhotoFileManager.getInstance().getStickerDir();
            File stickerFile = new File(stickerSub);
            if (stickerFile.exists()) {
                // File.list returns null when the path is not a directory or cannot be read. In
                // that case nothing is deleted.
                String[] files = stickerFile.list();
                if (files != null) {
                    for (String s : files) {
                        if (!names.contains(s)) {
                            PhotoFileManager.getInstance().deleteRecursively(new File(stickerFile, s));
                        }
                    }
                }
            }

        }
    }

    /**
     * Applies the same pruning as cleanStickerFiles to the label directory, matched against
     * data.label. A missing list deletes nothing; an empty list empties the directory.
     */
    private void cleanLabelFiles(String json) {
        List<String> names = new ArrayList<>();
        List<LinkedTreeMap<String, Object>> list = getMaterialList(json, labelKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String binaryData = ViewValueParser.toStringOrEmpty(list.get(i).get("binaryData"));
                int ver = ViewValueParser.toInteger(list.get(i).get("ver")).intValue();
                names.add(PhotoFileManager.getInstance().getIndexedFileName(binaryData, ver));
            }
            String sub = PhotoFileManager.getInstance().getLabelDir();
            File file = new File(sub);
            if (file.exists()) {
                String[] files = file.list();
                if (files != null) {
                    for (String s : files) {
                        if (!names.contains(s)) {
                            PhotoFileManager.getInstance().deleteRecursively(new File(file, s));
                        }
                    }
                }
            }

        }
    }

    /**
     * Applies the same pruning to the filter directory, matched against data.filter. The same
     * missing-versus-empty rule holds.
     */
    private void cleanFilterFiles(String json) {
        List<String> names = new ArrayList<>();
        List<LinkedTreeMap<String, Object>> list = getMaterialList(json, filterKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String binaryData = ViewValueParser.toStringOrEmpty(list.get(i).get("binaryData"));
                int ver = ViewValueParser.toInteger(list.get(i).get("ver")).intValue();
                names.add(PhotoFileManager.getInstance().getIndexedFileName(binaryData, ver));
            }

            String sub = PhotoFileManager.getInstance().getFilterDir();
            File file = new File(sub);
            if (file.exists()) {
                String[] files = file.list();
                if (files != null) {
                    for (String s : files) {
                        if (!names.contains(s)) {
                            PhotoFileManager.getInstance().deleteRecursively(new File(file, s));
                        }
                    }
                }
            }

        }
    }

    /**
     * Parsed once per process once it yields bundles. Later calls return the same list even after
     * the JSON changes, while parseStickerBundles always builds a fresh one.
     */
    public List<StickerBundle> getStickerBundles() {
        if (cachedStickers == null || cachedStickers.isEmpty()) {
            cachedStickers = parseStickerBundles();
        }
        return cachedStickers;
    }

    /**
     * Builds a new list on each call from the current catalogue's sticker section. It returns an
     * empty list, never null, when the section is missing.
     */
    public List<StickerBundle> parseStickerBundles() {
        List<StickerBundle> stickerBundles = new ArrayList<>();
        List<LinkedTreeMap<String, Object>> list = getMaterialList(getPreAllJson(), stickerKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                StickerBundle stickerBundle = toStickerBundle(list.get(i));
                if (stickerBundle != null) {
                    stickerBundles.add(stickerBundle);
                }
            }
        }
        return stickerBundles;
    }

    /**
     * Produces a server-origin bundle. Keys absent from the entry reach ViewValueParser as null.
     */
    private StickerBundle toStickerBundle(LinkedTreeMap<String, Object> map) {
        if (map == null) {
            return null;
        }
        StickerBundle bundle = new StickerBundle();
        bundle.setOriginType(MaterialOriginType.OriginType.ORIGIN_SERVER);
        bundle.setIdentity(ViewValueParser.toStringOrEmpty(map.get("bundleId")));
        bundle.setIcon(ViewValueParser.toStringOrEmpty(map.get("icon")));
        bundle.setId(ViewValueParser.toInteger(map.get("id")));
        bundle.setName(ViewValueParser.toStringOrEmpty(map.get("displayName")));
        bundle.setMarketType(ViewValueParser.toInteger(map.get("marketType")));
        bundle.setMarketUrl(ViewValueParser.toStringOrEmpty(map.get("marketUrl")));
        bundle.setIsVip(ViewValueParser.toInteger(map.get("isVip")));
        bundle.setUnlockType(ViewValueParser.toInteger(map.get("unlockType")));
        bundle.setColorful(ViewValueParser.toInteger(map.get("colorful")));
        bundle.setMaterialType(ViewValueParser.toInteger(map.get("materialType")));
        return bundle;
    }

    /**
     * Has no static cache, unlike stickers. Each call builds new bundles from the memoized filter
     * list.
     */
    public List<Filter2Bundle> getFilterBundles() {
        List<Filter2Bundle> bundles = new ArrayList<>();
        List<LinkedTreeMap<String, Object>> list = getMaterialList(getPreAllJson(), filterKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Filter2Bundle filter2Bundle = toFilterBundle(list.get(i));
                if (filter2Bundle != null) {
                    bundles.add(filter2Bundle);
                }
            }
        }
        return bundles;
    }

    private Filter2Bundle toFilterBundle(LinkedTreeMap<String, Object> map) {
        if (map == null) {
            return null;
        }
        Filter2Bundle bundle = new Filter2Bundle();
        bundle.setOriginType(MaterialOriginType.OriginType.ORIGIN_SERVER);
        bundle.setIdentity(ViewValueParser.toStringOrEmpty(map.get("bundleId")));
        bundle.setIcon(ViewValueParser.toStringOrEmpty(map.get("icon")));
        bundle.setId(ViewValueParser.toInteger(map.get("id")));
        bundle.setName(ViewValueParser.toStringOrEmpty(map.get("displayName")));
        // The same displayName fills both name and fullname.
        bundle.setFullname(ViewValueParser.toStringOrEmpty(map.get("displayName")));
        bundle.setIsVip(ViewValueParser.toInteger(map.get("isVip")));
        bundle.setUnlockType(ViewValueParser.toInteger(map.get("unlockType")));
        return bundle;
    }

    /**
     * Fonts come from the data.label section, the same list that cleanLabelFiles prunes the label
     * directory against.
     */
    public List<FontBundle> getFontBundles() {
        List<FontBundle> bundles = new ArrayList<>();
        List<LinkedTreeMap<String, Object>> list = getMaterialList(getPreAllJson(), labelKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                FontBundle fontBundle = toFontBundle(list.get(i));
                if (fontBundle != null) {
                    bundles.add(fontBundle);
                }
            }
        }
        return bundles;
    }

    private FontBundle toFontBundle(LinkedTreeMap<String, Object> map) {
        if (map == null) {
            return null;
        }
        FontBundle bundle = new FontBundle();
        bundle.setOriginType(MaterialOriginType.OriginType.ORIGIN_SERVER);
        bundle.setIdentity(ViewValueParser.toStringOrEmpty(map.get("bundleId")));
        bundle.setIcon(ViewValueParser.toStringOrEmpty(map.get("icon")));
        bundle.setId(ViewValueParser.toInteger(map.get("id")));
        bundle.setName(ViewValueParser.toStringOrEmpty(map.get("displayName")));
        bundle.setIsVip(ViewValueParser.toInteger(map.get("isVip")));
        bundle.setUnlockType(ViewValueParser.toInteger(map.get("unlockType")));
        bundle.setColorful(ViewValueParser.toInteger(map.get("colorful")));
        return bundle;
    }


    /**
     * Reads data.tags fresh on every call with no memo, keeping entries whose string form is
     * non-empty. "Downloaded" is put first only when more than two tags remain: three tags give
     * four entries, while two tags stay two.
     */
    public List<String> getFilterTags() {
        List<String> list = new ArrayList<>();
        List dataList;
        Gson gson = new Gson();
        Map map = null;
        try {
            // A parse error leaves map null, so the method returns an empty list.
            map = gson.fromJson(getPreAllJson(), Map.class);
        } catch (JsonSyntaxException e) {
            Log.e("RequestDataUtils", "getFilterPreviewEntityList: " + e.getMessage());
        }
        if (map != null && map.containsKey("data")
                && ((Map) map.get("data")).containsKey("tags")) {
            dataList = (List) ((Map) map.get("data")).get("tags");
        } else {
            dataList = null;
        }
        if (dataList != null) {
            for (Object obj : dataList) {
                String s = ViewValueParser.toStringOrEmpty(obj);
                if (!TextUtils.isEmpty(s)) {
                    list.add(s);
                }
            }
        }
        if (list.size() > 2) {
            list.add(0, "Downloaded");
        }
        return list;
    }

    /**
     * Replaces the text and drops the three memos only when it differs. Passing null always
     * resets, so the next getPreAllJson reloads from the file.
     */
    public synchronized void setPreAllJson(String preAllJson) {
        if (preAllJson == null || !preAllJson.equals(this.preAllJson)) {
            this.preAllJson = preAllJson;
            this.stickerList = null;
            this.labelList = null;
            this.filterList = null;
        }
    }

    /**
     * Reads the cached server file on first use and keeps the result, or an empty string when the
     * file is missing or unreadable. The file is not read again until setPreAllJson(null). Lines
     * are rejoined with a trailing newline each, so file text differs from a fetched
     * JSONObject.toString() and a fetch counts as a change.
     */
    public synchronized String getPreAllJson() {
        if (preAllJson == null) {
            String json = "";
            File preAllFile = new File(PhotoFileManager.getServerJsonPath());
            if (preAllFile.exists()) {
                // Also locks the class, serialising this read with any other code synchronised on
                // MaterialDataManager.class.
                synchronized (MaterialDataManager.class) {
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(preAllFile));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            builder.append(line).append("\n");
                        }
                        br.close();
                        json = builder.toString();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Caching the empty string here stops repeated reads of a missing file. ensureLoaded
            // treats that empty string as a reason to fetch.
            preAllJson = json;
        }

        Log.e("msc", "mPreAll = " + preAllJson);
        return preAllJson;
    }
}
