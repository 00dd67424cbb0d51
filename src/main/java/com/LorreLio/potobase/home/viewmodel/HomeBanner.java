/*
 * Builds one home-screen banner from a JSON entry, giving the roll header its pixel size and
 * choosing an action by the entry's "type". For "resource" entries, the argument object becomes a
 * ResourceItem, which is matched against the stored copy and written back to Realm. "package"
 * entries survive only when their package type is 11. "webUrl" and "jumpAction" entries wrap the
 * argument string. "showAds" and unknown types keep the banner but give it no action.
 */
package com.LorreLio.potobase.home.viewmodel;

import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.widget.rollheader.RollHeaderView;
import com.google.gson.Gson;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBanner implements RollHeaderView.SizeProvider, BannerViewModel {
    String type;
    String image;
    /**
     * Set only for "resource" banners, taken from the item's long main cover.
     */
    String url;
    int width;
    int height;
    /**
     * Holds a ResourceItem or PackageItem for those types, a wrapper for "webUrl" and
     * "jumpAction", and null otherwise.
     */
    HomeAction action;

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }


    /**
     * Returns null for null input or for a package entry that is filtered out. A null realm skips
     * the database lookup and write but still builds the banner.
     */
    public static HomeBanner fromJson(Realm realm, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        HomeBanner banner = new HomeBanner();
        // The reads share one try block, so a missing key stops the reads after it and leaves
        // those fields at null or 0.
        try {
            banner.type = jsonObject.getString("type");
            banner.image = jsonObject.getString("image");
            banner.width = jsonObject.getInt("width");
            banner.height = jsonObject.getInt("height");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (banner.type.equals("resource")) {

            if (jsonObject != null) {
                Gson gson = new Gson();
                try {
                    // The "argument" object is turned back into a string so Gson can map it onto
                    // ResourceItem.
                    final ResourceItem item = gson.fromJson(jsonObject.getJSONObject("argument").toString(), ResourceItem.class);
                    Integer[] ids = new Integer[]{item.realmGet$id()};

                    if (realm != null) {
                        // Both the in() and the equalTo() filter on the same id, so the result is
                        // the stored item with that id, or null.
                        ResourceItem saved = realm.where(ResourceItem.class)
                                .in("id", ids)
                                .findAll()
                                .where()
                                .equalTo("id", item.realmGet$id())
                                .findFirst();
                        // The local path is kept only when the versions match. With saved ver 3
                        // and incoming ver 3, the path is copied over. With incoming ver 4, the
                        // upserted item keeps whatever path Gson gave it.
                        if (saved != null && saved.realmGet$ver() == item.realmGet$ver()) {
                            item.realmSet$absolutePath(saved.realmGet$absolutePath());
                        }
                        // Writes the incoming item, including any carried-over path, back to the
                        // database before the banner holds it.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.copyToRealmOrUpdate(item);
                            }
                        });
                    }

                    banner.action = item;
                    banner.url = item.realmGet$longMainCover().realmGet$url();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (banner.type.equals("package")) {
            if (jsonObject != null) {
                Gson gson = new Gson();
                try {
                    PackageItem item = gson.fromJson(jsonObject.getJSONObject("argument").toString(), PackageItem.class);
                    //filter
                    if (item.type != 11) {
                        // Dropping the banner here makes the caller skip the entry.
                        banner = null;
                    } else {
                        banner.action = item;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (banner.type.equals("webUrl")) {
            try {
                String url = jsonObject.getString("argument");
                banner.action = new WebUrlAction(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (banner.type.equals("jumpAction")) {
            try {
                String actionName = jsonObject.getString("argument");
                banner.action = new JumpAction(actionName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (banner.type.equals("showAds")) {
            // The banner is still returned, so it is shown with no action.
            banner.action = null;
        } else {
            //unsupport
            banner.action = null;
        }

        return banner;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public HomeAction getAction() {
        return action;
    }
}
