/*
 * Builds FontBundle lists from downloaded font folders in the label directory and from folders
 * bundled under the fonts asset directory. It also turns a FontDir into a FontEntry, a Typeface or
 * a size. Each bundle folder holds a config.json, plus subfolders with their own config.json that
 * become FontDir items sharing the bundle's id. Downloaded bundles with a negative id take the id
 * of the remote bundle with the same identity, and asset bundles get 1000 plus their listing
 * index. getFontFile and createTypeface rely on the origin type, package name and paths that the
 * loaders store.
 */
package com.LorreLio.potobase.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.FontBundle;
import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.font.FontEntry;
import com.LorreLio.potobase.utils.network.MaterialDataManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontLoader {

    private static FontLoader instance = new FontLoader();

    private FontLoader() {
    }

    public static FontLoader getInstance() {
        if (instance == null) {
            instance = new FontLoader();
        }

        return instance;
    }

    /**
     * Unlike loadFileFilters, no remote list can be passed in; it is always fetched from
     * MaterialDataManager. Any exception ends the scan and returns the bundles added so far.
     */
    public List<FontBundle> loadFileFonts() {

        List<FontBundle> list = new ArrayList<>();

        try {

            String labelDir = PhotoFileManager.getInstance().getLabelDir();
            File fileFont = new File(labelDir);
            // With no label directory, an empty list is returned.
            if (!fileFont.exists()) {
                return new ArrayList<>();
            }

            String[] fileList = fileFont.list();
            List<FontBundle> remoteBundle = MaterialDataManager.getInstance().getFontBundles();

            for (String file : fileList) {
               File fileDir = new File(fileFont, file);
                // Plain files beside the bundle folders are skipped, as are folders whose
                // config.json cannot be read.
                if (fileDir.isDirectory()) {

                    File jsonFile = new File(fileDir, "config.json");

                    FontBundle bundle = JsonFileReader.readJson(jsonFile, FontBundle.class);

                    if (bundle != null) {
                        // 根据identity获取id, 如果identity相同则认为是同一个资源
                        if (bundle.getId() < 0 && bundle.getIdentity() != null && remoteBundle !=null){
                            for (int i = 0; i < remoteBundle.size(); i++) {
                                if (bundle.getIdentity().equals(remoteBundle.get(i).getIdentity())) {
                                    bundle.setId(remoteBundle.get(i).getId());
                                    break;
                                }
                            }
                        }
                        bundle.setOriginType(MaterialOriginType.OriginType.ORIGIN_FILE);
                        bundle.setPath("file://" + fileDir.getAbsolutePath());

                        // 加载子item列表
                        String[] fList = fileDir.list();
                        List<FontDir> dirList = new ArrayList<>();
                        for (String f : fList) {
                            File fDir = new File(fileDir, f);
                            if (fDir.isDirectory()) {
                                FontDir fontDir = JsonFileReader.readJson(new File(fDir, "config.json"), FontDir.class);

                                if (fontDir != null) {
                                    fontDir.setId(bundle.getId());
                                    fontDir.setOriginType(MaterialOriginType.OriginType.ORIGIN_FILE);
                                    fontDir.setPath("file://"+fDir.getAbsolutePath());
                                    dirList.add(fontDir);
                                }
                            }

                        }
                        // The item list replaces whatever items config.json supplied, and it may
                        // be empty.
                        bundle.setItems(dirList);

                        list.add(bundle);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<FontBundle> loadAllFonts() {
        final int baseId = 1000;
        List<FontBundle> result= new ArrayList<>();
        // Asset font ids start at 1000, so the fifth entry in the fonts asset listing gets 1004.
        result.addAll(readAssetFonts(PotoApplication.getAppContext(), "fonts", baseId));


        return result;
    }

    public List<FontBundle> readAssetFonts(Context context, String dir, int baseid) {
        List<FontBundle> list = new ArrayList<>();
        if (context == null) return list;
        list= new ArrayList<>();
        try {
            List<String> dirList = new ArrayList<>();
            String[] dirs = new String[0];
            try {
                // A failed or null listing becomes an empty array, giving an empty result.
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

                    String filePath = dir + "/" + mfile;
                    String dirPath = "file:///android_asset/" + filePath;
                    // Any path containing a dot, including one in dir, is treated as a file and
                    // skipped, so a bundle folder whose name has a dot is never loaded.
                    if (!filePath.contains(".")) {
                        File assetFile = AssetUtils.copyAssetToTempFile(context, filePath + "/config.json");
                        FontBundle bundle = JsonFileReader.readJson(assetFile, FontBundle.class);
                        assetFile.delete();

                        if (bundle != null) {

                            bundle.setPackageName(context.getPackageName());
                            // The index counts every listed entry, files included, so a listing of
                            // a.ttf then serif gives serif the id 1001.
                            bundle.setId(baseid + i);
                            bundle.setOriginType(MaterialOriginType.OriginType.ORIGIN_ASSET);
                            bundle.setPath(dirPath);
                            bundle.setAssetsPath(filePath);


                            // 加载子item列表
                            String[] fList = context.getAssets().list(filePath);
                            List<FontDir> dirList2 = new ArrayList<>();
                            for (int j = 0; j < fList.length; j++) {
                                String f =fList[j];
                                if (!TextUtils.isEmpty(f)) {
                                    String fDir = filePath + "/" + f;
                                    String fileDir = "file:///android_asset/" + fDir;
                                    if (!fDir.contains(".")) {
                                        File jsonFile = AssetUtils.copyAssetToTempFile(context, fDir + "/config.json");
                                        FontDir fontDir = JsonFileReader.readJson(jsonFile, FontDir.class);
                                        jsonFile.delete();

                                        if (fontDir != null) {
                                            fontDir.setPackageName(context.getPackageName());
                                            // Children take the bundle's id and package name, so
                                            // createTypeface and getFontFile open them through
                                            // getPackageContext for that package.
                                            fontDir.setId(bundle.getId());
                                            fontDir.setOriginType(MaterialOriginType.OriginType.ORIGIN_ASSET);
                                            fontDir.setPath(fileDir);
                                            fontDir.setAssetsPath(fDir);
                                            dirList2.add(fontDir);
                                        }
                                    }
                                }
                            }
                            bundle.setItems(dirList2);

                            list.add(bundle);
                        }

                    }
                }
            }

        } catch (Exception e) {
           // An exception, such as a subfolder with no config.json, aborts the scan and returns
           // the bundles added before it.
           e.printStackTrace();
        }
        return list;
    }

    public static FontEntry getFontFile(FontDir fontDir) {
        FontEntry font = null;
        if (fontDir != null) {
            if (MaterialOriginType.OriginType.ORIGIN_ASSET.equals(fontDir.getOriginType())) {
                font = FontEntry.fromAsset(AssetUtils.getPackageContext(fontDir.getPackageName()),
                        fontDir.getAssetsPath() + File.separatorChar + fontDir.getFont().getFile());
            } else if (MaterialOriginType.OriginType.ORIGIN_FILE.equals(fontDir.getOriginType())) {
                String path = Uri.parse(fontDir.getPath()+File.separatorChar+ fontDir.getFont().getFile()).getPath();
                if(new File(path).exists()){
                    font = FontEntry.fromPath(path);
                }
            }
        }
        return font;
    }

    /**
     * Builds the same asset or file path as getFontFile, and returns null for a null FontDir or
     * any other origin type.
     */
    public static Typeface createTypeface(FontDir fontDir) {
        Typeface typeface = null;
        if (fontDir != null) {
            if (MaterialOriginType.OriginType.ORIGIN_ASSET.equals(fontDir.getOriginType())) {
                typeface = Typeface.createFromAsset(AssetUtils.getPackageContext(fontDir.getPackageName()).getAssets(),
                        fontDir.getAssetsPath() + File.separatorChar + fontDir.getFont().getFile());
            } else if (MaterialOriginType.OriginType.ORIGIN_FILE.equals(fontDir.getOriginType())) {
                String path = Uri.parse(fontDir.getPath()+File.separatorChar+ fontDir.getFont().getFile()).getPath();
                typeface = Typeface.createFromFile(path);
            }
        }
        return typeface;
    }

    public static int getFontSize(FontDir fontDir){
        if(fontDir == null){
            // 25 is the fallback size when no FontDir is given; otherwise the size comes from the
            // font entry parsed from config.json.
            return 25;
        }else {
            return fontDir.getFont().getSize();
        }
    }
}
