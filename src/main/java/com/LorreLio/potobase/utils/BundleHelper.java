/*
 * Provides a singleton that sorts material bundles by numeric id and finds which bundles in an
 * online list cannot be used locally. filterUnavailable first drops each online entry that matches
 * a bundled asset by id or identity. It then looks up the remaining entries in the Realm
 * ResourceItem table and keeps only those with no local row or an empty absolute path.
 */
package com.LorreLio.potobase.utils;

import com.LorreLio.potobase.entity.ParentBundle;
import com.LorreLio.potobase.shop.model.ResourceItem;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BundleHelper {

    /**
     * Holder idiom: INSTANCE is built the first time getInstance runs, when the JVM initialises
     * this nested class.
     */
    private static class InstanceHolder {
        private static BundleHelper INSTANCE = new BundleHelper();
    }

    public static BundleHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void sortById(List<? extends ParentBundle> list) {
        if (list != null) {
            Collections.sort(list, new Comparator<ParentBundle>() {
                @Override
                public int compare(ParentBundle o1, ParentBundle o2) {
                    // Boxing the first id makes compareTo give ascending numeric order, so ids 7,
                    // 2, 5 become 2, 5, 7.
                    return Integer.valueOf(o1.getId()).compareTo(o2.getId());
                }
            });
        }
    }

    /**
     * Returns null only for a null onlineList, otherwise a new list, possibly empty, in onlineList
     * order; a null assetList skips the asset comparison.
     */
    public <T extends ParentBundle> List<T> filterUnavailable(List<T> assetList,
                                                              List<T> onlineList) {
        if (onlineList == null) {
            return null;
        }
        List<T> unavailable = null;
        // One Realm instance serves every query in the loop and is closed in the finally block
        // even if a query throws.
        Realm realm = Realm.getDefaultInstance();
        // 获取本地不可用的列表
        try {
            unavailable = new ArrayList<>();

            for (int i = 0; i < onlineList.size(); i++) {
                boolean asset = false;
                // 对比asset列表, 如果存在就去除
                if (assetList != null) {
                    for (T item : assetList) {
                        try {
                            asset = item.getId() == onlineList.get(i).getId() ||
                                    (item.getIdentity() != null &&
                                            item.getIdentity().equals(onlineList.get(i).getIdentity()));
                            // Stops at the first matching asset; an exception from one asset item
                            // is logged and the scan moves on to the next.
                            if (asset) break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (asset) continue;

                // 对比本地可用列表, 如果存在就去除
                RealmResults<ResourceItem> result =
                        realm.where(ResourceItem.class)
                                .equalTo("id", onlineList.get(i).getId())
                                .findAll();
                // An entry is unavailable when no local row has its id, or when the first such row
                // is null or has a null or empty absolute path.
                if (result.isEmpty()) {
                    unavailable.add(onlineList.get(i));
                } else {
                    ResourceItem localItem = result.first();
                    if (localItem == null || localItem.realmGet$absolutePath() == null ||
                            localItem.realmGet$absolutePath().length() <= 0) {
                        unavailable.add(onlineList.get(i));
                    }
                }
            }

        } finally {
            realm.close();
        }

        return unavailable;
    }
}
