/*
 * Keeps a process-wide cache of layout configs read from Realm, grouped by how many SVG elements
 * each config holds. On the first load it copies the bundled "backup.realm" asset into the app's
 * files directory, unless a file is already there and the asset's MD5 matches the one saved in
 * shared preferences. It then reads every LayoutConfig row, buckets each one by
 * SvgLayout.countSvgElements and keeps the list in a static field. Every lookup calls loadConfigs
 * first, so the cache fills lazily on first use, and filterByRatio narrows a list to one packed
 * ratio code.
 */
package com.LorreLio.potobase.utils.newsvg;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.beltevo.serialization.entity.LayoutConfig;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.Md5Utils;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LayoutConfigManager {
    /**
     * Static, so it is shared by every instance. Null or empty means "not loaded", so an empty
     * database is queried again on every call.
     */
    private static List<LayoutConfig> layoutConfigs;
    /**
     * Maps element count to configs in load order. LinkedHashSet keeps insertion order, so "first
     * in bucket" means the first one loaded with that count.
     */
    private static final LinkedHashMap<Integer, Set<LayoutConfig>> configsByCount = new LinkedHashMap<>();
    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches InstanceHolder.
     */
    private static class InstanceHolder{
        private static LayoutConfigManager INSTANCE = new LayoutConfigManager();
    }

    public static LayoutConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Linear scan over the cached list. Returns null for an empty or null id or when nothing
     * matches, and the first match if ids repeat.
     */
    public LayoutConfig findById(String id){
        if(TextUtils.isEmpty(id)) return null;
        loadConfigs();
        for(LayoutConfig layoutConfig : layoutConfigs){
            if(id.equals(layoutConfig.getId())){
                return layoutConfig;
            }
        }
        return null;
    }

    public LayoutConfig findByCount(int count){
        if(count <= 0) return null;
        // Counts above 16 are clamped, so asking for 20 looks in bucket 16. The result is the
        // first config loaded into that bucket.
        if(count > 16) count = 16;
        loadConfigs();
        Set<LayoutConfig> configs = configsByCount.get(count);
        if(configs == null) return null;
        for(LayoutConfig layoutConfig : configs){
            return layoutConfig;
        }
        return null;
    }

    /**
     * True if backup changed(first run)
     * @return
     */
    public boolean copyBackupIfChanged(){
        // This preferences file holds only the MD5 of the last asset copied, under "backupfile".
        SharedPreferences sharedPreferences = ResourceUtils.getAppContext().getSharedPreferences("layooutrealm", Context.MODE_PRIVATE);
        try {
            InputStream is = ResourceUtils.getAppContext().getAssets().open("backup.realm");
            File backup = new File(ResourceUtils.getAppContext().getFilesDir(), "thebackup2.realm");
            // Hashing reads the stream to its end, which is why the asset is opened a second time
            // before copying.
            String md5 = Md5Utils.computeMd5(is);
            try {
                is.close();
            } catch (Exception e){
                e.printStackTrace();
            }
            // The copy is skipped only when the file exists and its saved hash equals the asset's
            // current hash. An outdated file is deleted and rewritten.
            if(backup.exists()) {
                String s = sharedPreferences.getString("backupfile", "");
                if(!TextUtils.isEmpty(s) && s.equals(md5)){
                    return false;
                } else {
                    backup.delete();
                }
            }
            FileOutputStream fos = new FileOutputStream(backup);
            byte[] buffer = new byte[1024];
            int len;
            // A fresh stream from the start of the asset, because the first one was used up by the
            // hash.
            try {
                is = ResourceUtils.getAppContext().getAssets().open("backup.realm");
                try {
                    // Copies in 1 KB chunks until read returns -1.
                    while((len = is.read(buffer)) != -1){
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                } finally {
                    is.close();
                }
            } finally {
                fos.close();
            }
            // The hash is saved only after a complete copy, so an interrupted copy is retried on
            // the next run. apply() writes asynchronously.
            sharedPreferences.edit().putString("backupfile", md5).apply();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            Log.e("layoutchecker", "realmcheck", e);
        }
        return true;
    }

    /**
     * Opens its own Realm and copies every row into unmanaged objects that stay usable after the
     * Realm is closed in the finally block.
     */
    private List<LayoutConfig> loadFromRealm(){
        Realm realm = ResourceUtils.getRealm();
        List<LayoutConfig> layoutConfigs = new ArrayList<>();
        try {
            layoutConfigs.addAll(realm.copyFromRealm(realm
                                                  .where(LayoutConfig.class)
                                                  .findAll()));
        } finally {
            realm.close();
        }
        return layoutConfigs;
    }

    public List<LayoutConfig> loadConfigs(){
        // Loads only when the cache is empty. A non-empty cache is never refreshed by this method.
        if(layoutConfigs == null || layoutConfigs.size() == 0){
            configsByCount.clear();
            // True after a fresh copy or a failed check. In that case rows are read through a
            // separately opened Realm.
            boolean firstLoad = copyBackupIfChanged();
            Realm realm = ResourceUtils.getRealm();
            try {

                List<LayoutConfig> configs = null;
                if(firstLoad){
                    configs = loadFromRealm();
                } else {
                    configs = realm.copyFromRealm(realm
                                                    .where(LayoutConfig.class)
                                                    .findAll());
                    // If the already-open Realm returns no rows, a second attempt goes through
                    // loadFromRealm.
                    if(configs.size() == 0) {
                        configs = loadFromRealm();
                    }
                }

                List<LayoutConfig> layoutConfigs = new ArrayList<>();
                layoutConfigs.addAll(configs);

                List<LayoutConfig> obsoleteConfigs = new ArrayList<>();

                // Buckets by total element count. For example, a config with 2 rects and 1 circle
                // goes into bucket 3. Configs with 0 elements land in bucket 0, which findByCount
                // never asks for.
                for(LayoutConfig config : layoutConfigs){
                    int count = SvgLayout.countSvgElements(config);
                    Set<LayoutConfig> iconSet = configsByCount.get(count);
                    if(iconSet == null) {
                        iconSet = new LinkedHashSet<>();
                    }
                    iconSet.add(config);
                    configsByCount.put(count, iconSet);
                }

                // Debug-only dump of buckets 1 to 15.
                if(PotoApplication.isDebugMode()) {
                    for(int i = 1; i < 16; ++i) {
                        Log.d("aabb", "-------" + i +"-------");

                        Set<LayoutConfig> s = configsByCount.get(i);
                        if(s == null){
                            Log.d("aabb", "######" + i + "######");
                            continue;
                        }
                        for(LayoutConfig layout : s){
                            Log.d("aabb", layout.getId());
                        }
                        Log.d("aabb", "######" + i + "######");
                    }
                }

                layoutConfigs.removeAll(obsoleteConfigs);
                this.layoutConfigs = layoutConfigs;
            } finally {
                realm.close();
            }
        }
        // Returns a copy, so callers can change the list without touching the cache.
        return new ArrayList<>(this.layoutConfigs);
        }

    /**
     *
     * @param configs
     * @param ratio
     * @return the configs whose size has the ratio code {@code ratio}
     */
    public List<LayoutConfig> filterByRatio(List<LayoutConfig> configs, int ratio){
        List<LayoutConfig> result = new ArrayList<>();
        for(LayoutConfig config : configs){
            // The size is truncated to ints before reducing. For example, {1080.5, 1080} gives
            // 1080:1080, which is 1:1, equal to RATIO_1_1.
            int ratioCode = SvgLayout.floatSizeToRatio(config.getSize());
            if(ratioCode == ratio){
                result.add(config);
            }
        }
        return result;
    }

    public List<LayoutConfig> getConfigsByCount(int count, int ratio){
        // Unlike findByCount, the count is not clamped, so counts above 16 only match if such a
        // bucket exists.
        if(count <= 0) return new ArrayList<>();
        loadConfigs();
            List<LayoutConfig> result = new ArrayList<>();
            Set<LayoutConfig> countConfigs = configsByCount.get(count);
            if(countConfigs != null) result.addAll(countConfigs);
        return filterByRatio(result, ratio);
    }

    public List<LayoutConfig> getConfigsWithFallbacks(int count, int ratio, boolean fallbackLayouts) {
        List<LayoutConfig> configs;
        if(!fallbackLayouts){
            configs = getConfigsByCount(count,ratio);
        } else {
            loadConfigs();
            configs = new ArrayList<>();
            // For one photo, offers every single-element config plus the first config of each
            // bucket from 2 to 16. The ratio filter runs afterwards, so a bucket whose first
            // config has another ratio contributes nothing, even if later configs in it match.
            if(count == 1) {
                Set<LayoutConfig> singles = configsByCount.get(1);
                if(singles != null) configs.addAll(singles);
                for(int i = 2; i <= 16; i++){
                    Set<LayoutConfig> ls = configsByCount.get(i);
                    if(ls != null && ls.iterator().hasNext()){
                        configs.add(ls.iterator().next());
                    }
                }
                configs = filterByRatio(configs, ratio);
            } else {
                configs = getConfigsByCount(count, ratio);
            }
        }



        return configs;
    }
}
