/*
 * Supplies background choices: two fixed color palettes built once in a shared instance, and
 * texture bundles read from the app's "background" asset folder. The constructor fills the
 * palettes, and getColors() hands out the instance. Its getters return the live lists, so a caller
 * that edits one changes it for every other caller. loadBackgroundBundles works on its own. It
 * reads each bundle's config.json, fills in asset URIs and ids for every texture, and returns the
 * bundles it could read.
 */
package com.LorreLio.potobase.utils;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.NewBgBundle;
import com.LorreLio.potobase.entity.TextureEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackgroundManager {

    /**
     * Holds the pair of ARGB ints a background is drawn from, filled in by the subclass
     * constructors. As a non-static inner class it can only be created with an enclosing
     * BackgroundManager, as the constructor below does.
     */
    public class GradientColor {
        protected int[] colors;

        public int[] getColors() {
            return colors;
        }

        @Override
        public String toString() {
            return "GradientColor{" +
                    "mColor=" + Arrays.toString(colors) +
                    '}';
        }
    }

    public class SolidGradient extends GradientColor {
        /**
         * Stores the same color at both ends, so a solid color has the same two-element shape as a
         * real gradient. OR-ing with 0xFF000000 forces full opacity: 0x00336699 becomes
         * 0xFF336699, while a Color.rgb value, already opaque, is unchanged.
         */
        public SolidGradient(int color) {
            colors = new int[2];
            colors[0] = 0xFF000000 | color;
            colors[1] = 0xFF000000 | color;
        }
    }

    public class TwoColorGradient extends GradientColor {
        /**
         * The integers passed to this constructor below are all under 0x1000000, so their alpha
         * byte is zero. Without the OR they would be fully transparent.
         */
        public TwoColorGradient(int color1, int color2) {
            colors = new int[2];
            colors[0] = 0xFF000000 | color1;
            colors[1] = 0xFF000000 | color2;
        }
    }

    /**
     * List order is the order callers receive, so inserting or moving an entry shifts the index of
     * every later one. The list fields have no initializers, so nothing overwrites what is built
     * here.
     */
    private BackgroundManager() {
        solidGradients = new ArrayList<>();
        // The solid palette runs from white first to black last.
        solidGradients.add(new SolidGradient(Color.rgb(255, 255, 255)));
        solidGradients.add(new SolidGradient(Color.rgb(242, 230, 220)));
        solidGradients.add(new SolidGradient(Color.rgb(235, 217, 232)));
        solidGradients.add(new SolidGradient(Color.rgb(232, 207, 211)));
        solidGradients.add(new SolidGradient(Color.rgb(244, 164, 156)));
        solidGradients.add(new SolidGradient(Color.rgb(255, 147, 133)));
        solidGradients.add(new SolidGradient(Color.rgb(255, 101, 63)));
        solidGradients.add(new SolidGradient(Color.rgb(255, 143, 91)));
        solidGradients.add(new SolidGradient(Color.rgb(255, 189, 112)));
        solidGradients.add(new SolidGradient(Color.rgb(255, 199, 110)));
        solidGradients.add(new SolidGradient(Color.rgb(255, 225, 144)));
        solidGradients.add(new SolidGradient(Color.rgb(230, 235, 211)));
        solidGradients.add(new SolidGradient(Color.rgb(218, 243, 234)));
        solidGradients.add(new SolidGradient(Color.rgb(192, 230, 171)));
        solidGradients.add(new SolidGradient(Color.rgb(163, 198, 164)));
        solidGradients.add(new SolidGradient(Color.rgb(197, 230, 152)));
        solidGradients.add(new SolidGradient(Color.rgb(146, 221, 237)));
        solidGradients.add(new SolidGradient(Color.rgb(139, 206, 212)));
        solidGradients.add(new SolidGradient(Color.rgb(92, 170, 170)));
        solidGradients.add(new SolidGradient(Color.rgb(95, 173, 223)));
        solidGradients.add(new SolidGradient(Color.rgb(109, 134, 173)));
        solidGradients.add(new SolidGradient(Color.rgb(194, 119, 156)));
        solidGradients.add(new SolidGradient(Color.rgb(177, 119, 139)));
        solidGradients.add(new SolidGradient(Color.rgb(149, 137, 165)));
        solidGradients.add(new SolidGradient(Color.rgb(74, 74, 74)));
        solidGradients.add(new SolidGradient(Color.rgb(0, 0, 0)));

        pairGradients = new ArrayList<>();
        // Each pair is two packed RGB ints, the first and second color of one gradient.
        pairGradients.add(new TwoColorGradient(11590138, 14283963));
        pairGradients.add(new TwoColorGradient(10671351, 16313774));
        pairGradients.add(new TwoColorGradient(16368060, 16052418));
        pairGradients.add(new TwoColorGradient(16103105, 14417621));
        pairGradients.add(new TwoColorGradient(14676966, 16568794));
        pairGradients.add(new TwoColorGradient(15512263, 12908283));
        pairGradients.add(new TwoColorGradient(10875391, 16754577));
        pairGradients.add(new TwoColorGradient(11788773, 15649524));
        pairGradients.add(new TwoColorGradient(12827135, 16635618));
        pairGradients.add(new TwoColorGradient(11519732, 14729976));
        pairGradients.add(new TwoColorGradient(16768224, 14344952));
        pairGradients.add(new TwoColorGradient(16639434, 13162239));
        pairGradients.add(new TwoColorGradient(16768224, 15448769));
        pairGradients.add(new TwoColorGradient(12038593, 14220025));
    }

    /**
     * Created when the class loads, so both palettes exist before the first getColors() call.
     */
    private static BackgroundManager INSTANCE = new BackgroundManager();

    /**
     * The field is set when the class loads and is never cleared here, so this returns that one
     * instance.
     */
    public static BackgroundManager getColors() {
        if (INSTANCE == null) {
            INSTANCE = new BackgroundManager();
        }
        return INSTANCE;
    }

    private List<GradientColor> solidGradients;
    private List<GradientColor> pairGradients;

    /**
     * Returns the list itself, not a copy; changes made by one caller are seen by all others.
     */
    public List<GradientColor> getSolidGradients() {
        return solidGradients;
    }

    public List<GradientColor> getPairGradients() {
        return pairGradients;
    }

    private boolean initialized = false;

    /**
     * Builds one NewBgBundle per entry of the "background" assets, skipping empty names and
     * configs that parse to null. An exception while handling any entry ends the whole loop, but
     * bundles already added are still returned. The result is an empty list, never null, when
     * nothing could be read.
     */
    public List<NewBgBundle> loadBackgroundBundles() {
        List<NewBgBundle> bundleList = new ArrayList<>();

        String[] bgTexturesAssetArray = null;
        try {
            bgTexturesAssetArray = PotoApplication.getAppContext().getAssets().list("background");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bgTexturesAssetArray == null) {
                bgTexturesAssetArray = new String[0];
            }
        }

        try {
            List<String> bgTextureAssetList = Arrays.asList(bgTexturesAssetArray);
            for (String bgTextureAsset : bgTextureAssetList) {
                if (!TextUtils.isEmpty(bgTextureAsset)) {
                    // Example: entry "x" becomes "background/x", and its config is read from
                    // "background/x/config.json".
                    bgTextureAsset = "background/" + bgTextureAsset;
                    String configAssetPath = bgTextureAsset + "/config.json";

                    // readJson below takes a File, so the asset is first copied out to a temporary
                    // one.
                    File configFile = AssetUtils.copyAssetToTempFile(PotoApplication
                            .getAppContext(), configAssetPath);
                    NewBgBundle newBgBundle;
                    try {
                        newBgBundle = JsonFileReader.readJson(configFile,
                                NewBgBundle.class);
                    } finally {
                        // Deleting in finally removes the temporary copy even when parsing throws.
                        if (configFile != null) {
                            configFile.delete();
                        }
                    }
                    if (newBgBundle != null) {
                        newBgBundle.setPath("file:///android_asset/" + bgTextureAsset);
                        newBgBundle.setAssetsPath(bgTextureAsset);

                        if (newBgBundle.getTextures() != null) {
                            for (TextureEntity textureEntity : newBgBundle
                                    .getTextures()) {
                                textureEntity
                                        .setPicassoTextureUri(Uri.parse(newBgBundle.getPath()
                                                + File.separator +
                                                textureEntity.getTexture()));
                                textureEntity
                                        .setPicassoThumbUri(Uri.parse(newBgBundle.getPath()
                                                + File.separator +
                                                textureEntity.getThumb()));
                                // Identity "b1" and texture "a.png" give "b1_a.png". The same
                                // texture name in two bundles thus yields different ids as long as
                                // their identities differ.
                                textureEntity.setTextureId(
                                        newBgBundle.getIdentity() + "_" + textureEntity.getTexture()
                                );
                            }
                        }
                        bundleList.add(newBgBundle);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundleList;
    }
}
