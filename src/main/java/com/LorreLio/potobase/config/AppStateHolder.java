/*
 * Process-wide static fields that any screen can read or overwrite, holding update time, photo
 * count, material selections, home configs and the analytics switch.
 */
package com.LorreLio.potobase.config;

import com.LorreLio.potobase.entity.MaterialAnalyticEntity;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;

import java.util.List;

public class AppStateHolder {
    public static long lastUpdateTime;
    public static int photoCount;
    public static MaterialAnalyticEntity selectedMaterial;
    public static MaterialAnalyticEntity pendingMaterial;
    public static List<HomeConfigEntity> homeConfigs;
    public static boolean analyticsEnabled = false;
}
