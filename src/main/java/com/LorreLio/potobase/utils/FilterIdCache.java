/*
 * Singleton that, on first use, collects the first color of each solid gradient from
 * BackgroundManager into bundleIds; getSavedIds reads from PrefsUtils on every call.
 */
package com.LorreLio.potobase.utils;

import java.util.ArrayList;
import java.util.List;

public class FilterIdCache {
    private ArrayList<Integer> bundleIds = new ArrayList<>();
    private ArrayList<Integer> extraIds;

    private FilterIdCache() {
        List<BackgroundManager.GradientColor> temp = BackgroundManager.getColors().getSolidGradients();
        for (BackgroundManager.GradientColor color : temp) {
            bundleIds.add(color.getColors()[0]);
        }

        extraIds = new ArrayList<>();
    }

    private static class InstanceHolder {
        private static final FilterIdCache INSTANCE = new FilterIdCache();
    }

    public static FilterIdCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the shared list itself, so a caller's changes are seen by every later caller.
     */
    public ArrayList<Integer> getBundleIds() {
        return bundleIds;
    }



    public ArrayList<Integer> getSavedIds() {
        // Not cached: each call goes back to PrefsUtils.getHsvList.
        return PrefsUtils.getHsvList();
    }
}
