/*
 * Static SKU identifiers. The current month and year SKUs stay null until some caller assigns
 * them, and each getter logs its value under the "sku" tag only in debug mode.
 */
package com.LorreLio.potobase.config;

import android.util.Log;

import com.LorreLio.potobase.base.PotoApplication;

public class SkuHolder {
    public static String skuListMonth = "skulist_month";
    public static String skuListYear = "skulist_year";
    public static String currentMonthSku = null;
    public static String currentYearSku = null;

    public static String getCurrentMonthSku() {
        if(PotoApplication.isDebugMode())
            Log.d("sku", "current sku month is " + currentMonthSku);
        return currentMonthSku;
    }

    public static String getCurrentYearSku() {
        if(PotoApplication.isDebugMode())
            Log.d("sku", "current sku year is " + currentYearSku);
        return currentYearSku;
    }
}
