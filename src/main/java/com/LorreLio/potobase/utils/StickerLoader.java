/*
 * Builds StickerBundle lists from three places: subfolders of the sticker directory on disk, the
 * assets/stickers folder of this app, and the same assets folder in other installed packages. Each
 * subfolder must hold a config.json, which is parsed into a StickerBundle and then stamped with
 * origin, folder name, folder URI, ids and per-image entries. The static packageNames list is
 * filled by collectMarketUrls and addPackageName and read by loadPackageBundles, so a package
 * contributes stickers only after its name has been added. isImageAvailable later checks whether
 * one of the resulting image paths can actually be opened.
 */
package com.LorreLio.potobase.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.entity.StickerBundle;
import com.LorreLio.potobase.entity.StickerImageInfoBundle;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerLoader {

    /**
     * Static list of package names whose assets loadPackageBundles scans; addPackageName keeps it
     * free of nulls and duplicates, and a name's index here decides the id range given to that
     * package's stickers.
     */
    public static List<String> packageNames = new ArrayList<>();

    private static StickerLoader instance = new StickerLoader();

    public static StickerLoader getInstance() {
        if (instance == null) {
            instance = new StickerLoader();
        }

        return instance;
    }

    private StickerLoader() {
    }

    /**
     * 收集市场的store包名:
     */
    public void collectMarketUrls(List<StickerBundle> stickerBundles) {
        if (stickerBundles != null) {
            for (StickerBundle bundle : stickerBundles) {
                // Only bundles with market type 1 and a non-null market URL contribute, and the
                // URL string itself is stored as the package name.
                if (bundle.getMarketType() == 1 && bundle.getMarketUrl() != null) {
                    addPackageName(bundle.getMarketUrl());
                }
            }
        }
    }

    public static List<String> getPackageNames() {
        return packageNames;
    }

    public static void addPackageName(String packageName) {
        // The contains check keeps each name once, so calling collectMarketUrls again on the same
        // server list does not grow the list.
        if (packageName != null && !packageNames.contains(packageName)) {
            packageNames.add(packageName);
        }
    }


    /**
     * Reads every subfolder of the sticker directory as one bundle. A missing directory yields an
     * empty list, and any exception stops the scan and returns the bundles read so far.
     */
    public List<StickerBundle> loadFileBundles(List<StickerBundle> serverBundles) {
        List<StickerBundle> fileBundles = new ArrayList<>();
        try {
            String root = PhotoFileManager.getInstance().getStickerDir();
            File rootDir = new File(root);
            if (!rootDir.exists()) {
                fileBundles = new ArrayList<>();
            } else {
                String[] nameArray = rootDir.list();
                if (nameArray != null) {
                    for (String name : nameArray) {
                        File materialDir = new File(rootDir, name);
                        // 读取config.json
                        File configFile = new File(materialDir, "config.json");
                        StickerBundle bundle = JsonFileReader.readJson(configFile, StickerBundle.class);
                        if (bundle != null) {

                            // A folder bundle carries a negative id when its config has none; the
                            // first server bundle with an equal identity supplies id and material
                            // type, and if none matches the id stays negative.
                            if (bundle.getId() < 0 && bundle.getIdentity() != null) {
                                // 如果bundle里没有id, 但是有identity, 就去服务器上匹配id
                                for (int i = 0; i < serverBundles.size(); i++) {
                                    if (bundle.getIdentity().equals(serverBundles.get(i).getIdentity())) {
                                        bundle.setId(serverBundles.get(i).getId());
                                        bundle.setMaterialType(serverBundles.get(i).getMaterialType());
                                        break;
                                    }
                                }
                            }

                            bundle.setOriginType(MaterialOriginType.OriginType.ORIGIN_FILE);
                            bundle.setName(name);
                            bundle.setFilePath("file://" + materialDir.getAbsolutePath());
//                            遍历子文件夹图片的path
                            if (bundle.getImageInfoList() == null && bundle.getReadPaths() != null) {
                                List<StickerImageInfoBundle> imageList = new ArrayList<>();
                                for (int i = 0; i < bundle.getReadPaths().size(); i++) {
                                    StickerImageInfoBundle subBundle = new StickerImageInfoBundle();
                                    if (bundle.getColorful()) {
                                        subBundle.setNeedBlack(true);
                                    }
                                    // Image entries copy the bundle id, which may just have been
                                    // matched from the server above.
                                    subBundle.setId(bundle.getId());
                                    subBundle.setPath(bundle.getReadPaths().get(i));
                                    subBundle.setWidth(512);
                                    subBundle.setHeight(512);
                                    imageList.add(subBundle);
                                }
                                bundle.setImagesInfoList(imageList);
                            } else if (bundle.getImageInfoList() != null) {
                                for (int i = 0; i < bundle.getImageInfoList().size(); i++) {
                                    bundle.getImageInfoList().get(i).setId(bundle.getId());
                                    bundle.getImageInfoList().get(i).setPath(bundle.getFilePath() + "/" + bundle.getImageInfoList().get(i).getName());
                                }
                            }

                            fileBundles.add(bundle);

                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fileBundles;
    }

    /**
     * 读取源包和所有安装了的本APP不同源的包里的stickers:
     */
    public List<StickerBundle> getStickerBundles() {
        // This app's own asset stickers take ids from 2000 upward and come first, followed by
        // stickers from every activated package in packageNames.
        List<StickerBundle> allBundles = new ArrayList<>();
        allBundles.addAll(loadAssetBundles(PotoApplication.getAppContext(), "stickers", 2000));
        allBundles.addAll(loadPackageBundles());

        return allBundles;
    }

    public List<StickerBundle> loadPackageBundles() {
        List<StickerBundle> allBundles = new ArrayList<>();

        // The package at index i gets ids starting at 20000 * (i + 1), so the first starts at
        // 20000 and the second at 40000. A package that cannot be opened or is not activated is
        // skipped without shifting the ranges of the others.
        for (int i = 0; i < getPackageNames().size(); i++) {
            try {
                // createPackageContext throws when the package is not installed; the exception is
                // logged and the loop moves on to the next name.
                Context packageContext = PotoApplication.getAppContext().createPackageContext(getPackageNames().get(i), Context.CONTEXT_IGNORE_SECURITY);
                if (PrefsUtils.isSourceAppActivated(packageContext.getPackageName())) {
                    allBundles.addAll(loadAssetBundles(packageContext, "stickers", 20000 * (i + 1)));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return allBundles;
    }


    /**
     * 获取assets/ + stickers文件夹下的所有文件夹; 对应一个item
     * * 需要读config.json
     *
     * @param context store包的context即工具Context；packageName将要被放在每个Bundle中
     * @param preDir  stickers
     */
    public List<StickerBundle> loadAssetBundles(Context context, String preDir, int minId) {
        List<StickerBundle> assetBundles = new ArrayList<>();
        if (context == null) {
            return assetBundles;
        }

        String[] nameArray = null;
        try {
            nameArray = context.getAssets().list(preDir);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // A failed or null listing becomes an empty array, so the loop below runs zero times.
            if (nameArray == null) {
                nameArray = new String[0];
            }
        }

        try {

            List<String> nameList = Arrays.asList(nameArray);
            for (int i = 0; i < nameList.size(); i++) {
                String name = nameList.get(i);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                // dirPath is relative to the assets root, for example stickers/cat, and is reused
                // both for config.json and for the image URIs.
                String dirPath = preDir + "/" + name;

                // 读取config.json
                File configFile = AssetUtils.copyAssetToTempFile(context, dirPath + "/config.json");
                StickerBundle bundle = JsonFileReader.readJson(configFile, StickerBundle.class);
                configFile.delete();
                if (bundle != null) {
                    bundle.setPackageName(context.getPackageName());

                    // The id is minId plus the index in the raw asset listing, so skipped names or
                    // unreadable configs leave gaps: with minId 2000 the third folder gets 2002
                    // even if the second failed.
                    bundle.setId(minId + i);

                    bundle.setOriginType(MaterialOriginType.OriginType.ORIGIN_ASSET);

                    bundle.setName(name);
                    bundle.setFilePath("file:///android_asset/" + dirPath);
//                            遍历子文件夹图片的path
                    if (bundle.getImageInfoList() == null && bundle.getReadPaths() != null) {
                        List<StickerImageInfoBundle> imageList = new ArrayList<>();
                        for (int j = 0; j < bundle.getReadPaths().size(); j++) {
                            StickerImageInfoBundle subBundle = new StickerImageInfoBundle();
                            if (bundle.getColorful()) {
                                subBundle.setNeedBlack(true);
                            }
                            // Each image records the owning package so isImageAvailable can open
                            // the asset in that package's context.
                            subBundle.setPackageName(context.getPackageName());
                            subBundle.setId(bundle.getId());
                            subBundle.setPath(bundle.getReadPaths().get(j));
                            subBundle.setWidth(512);
                            subBundle.setHeight(512);
                            imageList.add(subBundle);
                        }
                        bundle.setImagesInfoList(imageList);
                    } else if (bundle.getImageInfoList() != null) {
                        for (int j = 0; j < bundle.getImageInfoList().size(); j++) {
                            bundle.getImageInfoList().get(j).setPackageName(context.getPackageName());
                            bundle.getImageInfoList().get(j).setId(bundle.getId());
                            bundle.getImageInfoList().get(j).setPath("file:///android_asset/" + dirPath + "/" + bundle.getImageInfoList().get(j).getName());
                        }
                    }

                    assetBundles.add(bundle);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return assetBundles;
    }


    /**
     * 判断Bundle里的sticker图片是否存在(是否被下载下来)
     */
    public static boolean isImageAvailable(StickerImageInfoBundle bundle) {
        // Returns true when the image can be opened: asset paths through the assets of the owning
        // package (this app when the package name is null or equals its own), other paths as file
        // system paths taken from the parsed URI. A null bundle, and any exception, including one
        // raised by a null path, give false.
        if (bundle != null) {
            try {
                if (bundle.getPath() != null && bundle.getPath().contains("android_asset/")) {
                    Context context = (bundle.getPackageName() == null || PotoApplication.getAppContext().getPackageName().equals(bundle.getPackageName()) ? PotoApplication.getAppContext() : PotoApplication.getAppContext().createPackageContext(bundle.getPackageName(), Context.CONTEXT_IGNORE_SECURITY));
                    String path = bundle.getPath();
                    String fileName = path.substring(path.indexOf("android_asset/") + 14);
                    InputStream assetStream = context.getAssets().open(fileName);
                    if (assetStream != null) {
                        // The stream is opened only to prove the asset exists and is closed at
                        // once.
                        assetStream.close();
                        return true;
                    }
                } else {
                    if (new File(Uri.parse(bundle.getPath()).getPath()).exists()) {
                        return true;
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

}
