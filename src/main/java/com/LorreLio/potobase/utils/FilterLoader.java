/*
 * Builds Filter2Bundle lists from two sources: filter folders downloaded to the filter directory
 * and folders bundled under the filters asset directory. Each folder's config.json is parsed with
 * JsonFileReader. The bundle then gets an origin type, a path, an id and its children registered
 * before it is added. Downloaded bundles with a negative id take the id of the remote bundle that
 * has the same identity, while asset bundles get 3000 plus their listing index. Both public
 * loaders pass the finished list to BitmapNativeManager.warmUp before returning it.
 */
package com.LorreLio.potobase.utils;

import android.content.Context;
import android.text.TextUtils;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.editor.utils.BitmapNativeManager;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.network.MaterialDataManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterLoader {

    private static FilterLoader instance = new FilterLoader();

    private final String assetDir = "filters";

    private boolean loaded = false;

    private FilterLoader() {
    }

    public static FilterLoader getInstance() {
        if (instance == null) {
            instance = new FilterLoader();
        }

        return instance;
    }

    /**
     * A null remoteBundles is replaced by MaterialDataManager's filter bundles. Any exception
     * stops the scan, and the filters read so far are still warmed up and returned.
     */
    public List<Filter2Bundle> loadFileFilters(List<Filter2Bundle> remoteBundles) {

        List<Filter2Bundle> list = new ArrayList<>();

        try {

            String filterDir = PhotoFileManager.getInstance().getFilterDir();
            File fileFilter = new File(filterDir);
            // With no filter directory yet, an empty list is returned and warmUp is skipped.
            if (!fileFilter.exists()) {
                return new ArrayList<>();
            }
            String[] fileList = fileFilter.list();

            if (fileList != null) {
                if (remoteBundles == null) {
                    remoteBundles = MaterialDataManager.getInstance().getFilterBundles();
                }

                for (String file : fileList) {
                    File fileDir = new File(fileFilter, file);
                    File jsonFile = new File(fileDir, "config.json");

                    Filter2Bundle bundle = JsonFileReader.readJson(jsonFile, Filter2Bundle.class);

                    if (bundle != null) {
                        // 根据identity获取id, 如果identity相同则认为是同一个资源
                        if (bundle.getId() < 0 && bundle.getIdentity() != null && remoteBundles != null) {
                            for (int i = 0; i < remoteBundles.size(); i++) {
                                if (bundle.getIdentity().equals(remoteBundles.get(i).getIdentity())) {
                                    bundle.setId(remoteBundles.get(i).getId());
                                    break;
                                }
                            }
                        }
                        bundle.setOriginType(MaterialOriginType.OriginType.ORIGIN_FILE);
                        bundle.setFilePath("file://" + fileDir.getAbsolutePath());


                        bundle.registChildren();
                        list.add(bundle);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BitmapNativeManager.getInstance().warmUp(list);

        return list;
    }


    public List<Filter2Bundle> loadAllFilters() {
        // Asset filter ids start at this base, so the third entry in the asset listing gets 3002.
        final int baseId = 3000;
        List<Filter2Bundle> result= new ArrayList<>();
        result.addAll(readAssetFilters(PotoApplication.getAppContext(), assetDir, baseId));

        BitmapNativeManager.getInstance().warmUp(result);

        return result;
    }

    private List<Filter2Bundle> readAssetFilters(Context context, String dir, int baseid) {
        List<Filter2Bundle> list = new ArrayList<>();
        if (context == null) return list;
        try {
            List<String> dirList = new ArrayList<>();
            String[] dirs = new String[0];
            try {
                // A failed or null listing leaves an empty array, so no asset filters are read and
                // the method does not fail.
                dirs = context.getAssets().list(dir);
                if (dirs == null) dirs = new String[0];
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (dirs == null) {
                    dirs = new String[0];
                }
            }

            dirList.addAll(Arrays.asList(dirs));

            for (int i = 0; i < dirList.size(); i++) {

                String mfile = dirList.get(i);
                if (!TextUtils.isEmpty(mfile)) {
                    mfile = dir + "/" + mfile;

                    // config.json is copied out of the assets to a temp file because
                    // JsonFileReader reads only File objects; the copy is deleted as soon as it is
                    // parsed.
                    File assetFile = AssetUtils.copyAssetToTempFile(context, mfile + "/config.json");
                    Filter2Bundle bundle = JsonFileReader.readJson(assetFile, Filter2Bundle.class);
                    assetFile.delete();

                    if (bundle != null) {
                        // A missing fullname falls back to the short name.
                        if (TextUtils.isEmpty(bundle.getFullname())) {
                            bundle.setFullname(bundle.getName());
                        }
                        bundle.setPackageName(context.getPackageName());
                        // The id follows the position in the asset listing, so empty names and
                        // folders that fail to parse still use up an index.
                        bundle.setId(baseid + i);
                        bundle.setOriginType(MaterialOriginType.OriginType.ORIGIN_ASSET);
                        // filePath holds the android_asset URI, while assetsPath keeps the
                        // relative path for AssetManager calls.
                        bundle.setFilePath("file:///android_asset/" + mfile);
                        bundle.setAssetsPath(mfile);


                        bundle.registChildren();
                        list.add(bundle);
                    }

                }
            }

        } catch (Exception e) {
           // An exception here, such as a folder with no config.json, ends the whole scan and
           // returns only the filters read before it.
           e.printStackTrace();
        }
        return list;
    }
}
