/*
 * Converts loosely typed configuration values into view properties. It turns dp and pixel sizes
 * into each other using display density, parses numbers from arbitrary objects with 0 on failure,
 * reads colors from "#..." or "r,g,b" strings, loads typefaces by family name or from a file, and
 * parses int arrays or a 2x2 int matrix from comma-separated strings. A singleton built on first
 * use serves the instance methods; the static converters share no state.
 */
package com.LorreLio.potobase.utils.cache;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewValueParser {
    private static ViewValueParser instance = null;

    private ViewValueParser() {
    }

    public static ViewValueParser getInstance(){
        if (instance == null) {
            instance = new ViewValueParser();
        }
        return instance;
    }

    public int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 is 27.5, which becomes 28.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    public int pxToDp(Context context, float px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Same rounding in reverse: 100 px at density 3 is 33.33, which becomes 33.
        int dp = (int) (px / displayMetrics.density + 0.5f);
        return dp;
    }

    public static String toStringOrEmpty(Object object) {
        return object != null ? object.toString() : "";
    }

    public static Integer toInteger(Object object){
        int value = 0;
        if(object == null || TextUtils.isEmpty(object.toString()))
            return 0;
        try {
            // Parses as a float, then truncates toward zero, so "3.9" gives 3 and "-2.5" gives -2.
            // Unparsable text leaves 0.
            value = (int) Float.parseFloat(object.toString());
        }catch (Exception e){

        }

        return value;
    }

    public static long toLong(Object object) {
        long value = 0;
        if (object == null || TextUtils.isEmpty(object.toString()))
            return 0;
        try {
            // Long.parseLong accepts no decimal point, so "3.9" gives 0 here while toInteger gives
            // 3.
            value = Long.parseLong(object.toString());
        } catch (Exception e) {

        }
        return value;

    }

    public static float toFloat(Object object) {
        float value = 0f;
        if (object == null || TextUtils.isEmpty(object.toString()))
            return 0f;
        try {
            value = Float.parseFloat(object.toString());
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Empty input and an invalid "#" code both give opaque white. Input without "#" must have
     * exactly three comma-separated parts, otherwise it also gives white. "255,128,0" gives
     * Color.rgb(255,128,0). Integer.valueOf is not wrapped here, so a part such as " 128" throws
     * NumberFormatException.
     */
    public int parseColorOrDefault(String colorCode) {
        if (TextUtils.isEmpty(colorCode)) {
            return Color.parseColor("#ffffffff");
        }

        if (colorCode.charAt(0) == '#') {
            try {
                return Color.parseColor(colorCode);
            } catch (Exception ex) {
                ex.toString();
                return Color.parseColor("#ffffffff");
            }
        }

        // RGB string
        String[] components = colorCode.split(",");
        if (components.length != 3) {
            return Color.parseColor("#ffffffff");
        } else {
            return Color.rgb(Integer.valueOf(components[0]), Integer.valueOf(components[1]), Integer.valueOf(components[2]));
        }
    }

    public Typeface loadTypeface(String file, String name) {
        Typeface typeface = null;
        if (name != null) {
            typeface = Typeface.create(name, Typeface.NORMAL);
        }

        // The file is loaded only when name is null or Typeface.create returned null. Load errors
        // are logged and give null.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(file);
            } catch (Exception ex) {

                Log.i(getClass().getSimpleName(), "--->" + ex);
            }
        }
        return typeface;
    }

    public int[] parseIntArray(String raw) {
        if (raw == null) {
            return null;
        }

        // Function: parse int value from String, such as "value1,value2,value3"
        Pattern pattern = Pattern.compile("[^0-9]");
        String[] arrayRaw = raw.split(",");

        int[] colorArray = new int[arrayRaw.length];
        for (int i = 0; i < arrayRaw.length; i++) {
            Matcher matcher = pattern.matcher(arrayRaw[i]);
            String numberRaw = matcher.replaceAll("").trim();
            colorArray[i] = Integer.valueOf(numberRaw.toString());
        }
        return colorArray;
    }

    public int[][] parseIntMatrix(String raw) {
        if (raw == null) {
            return null;
        }

        // Function: parse a 2x2 int matrix from String, such as "{value1,value2},{value3,value4}"
        int[][] intMatrix = new int[][]{{0, 0}, {0, 0}};

        Pattern pattern = Pattern.compile("[^0-9]");
        // Splitting on "}," turns "{1,2},{3,4}" into the rows "{1,2" and "{3,4}". Missing cells
        // stay 0. More than two rows or columns goes past the fixed 2x2 array and throws
        // ArrayIndexOutOfBoundsException.
        String[] arrayRaw = raw.split("\\},");

        for (int i = 0; i < arrayRaw.length; i++) {
            String[] numberInfos = arrayRaw[i].split(",");
            for (int j = 0; j < numberInfos.length; j++) {
                Matcher matcher = pattern.matcher(numberInfos[j]);
                intMatrix[i][j] = Integer.valueOf(matcher.replaceAll("").trim().toString());
            }
        }
        return intMatrix;
    }

}
