/*
 * Converts poster layout values into fractions of a reference size. getPercentFrame parses a
 * two-point string and divides each x by the bundle's width and each y by its height.
 * calLayoutParams turns a center position and a size into PercentRelativeLayout margins and sizes
 * relative to a clipping rect.
 */
package com.LorreLio.potobase.postcard2.model;

import android.graphics.Rect;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.view.ViewGroup;

import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.LorreLio.potobase.utils.cache.ViewValueParser;

import java.lang.reflect.Array;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosterBundlePaserUtil {
    public static int getWidth(PosterBundle bundle) {
        assert bundle != null;

        ViewValueParser.getInstance();
        return ViewValueParser.toInteger((Object) bundle.getWidth());
    }

    public static int getHeight(PosterBundle bundle) {
        assert bundle != null;

        ViewValueParser.getInstance();
        return ViewValueParser.toInteger((Object) bundle.getHeight());
    }

    /**
     * With ftr '{{10,20},{100,50}}' and a 200x100 bundle the result is [0.05, 0.2, 0.5, 0.5]; ftr
     * must not be null.
     */
    public static float[] getPercentFrame(PosterBundle bundle, String ftr) {
        int[][] rect = getTwoDimenIntFromString(ftr);

        float[] percent = new float[4];

        percent[0] = (float)rect[0][0] / getWidth(bundle);
        percent[1] = (float)rect[0][1] / getHeight(bundle);

        percent[2] = (float)rect[1][0] / getWidth(bundle);
        percent[3] = (float)rect[1][1] / getHeight(bundle);

        return percent;
    }

    /**
     * With pos (100,50), size (40,20), factor 2 and a 400x200 cliper: left is (100-40)/400=0.15,
     * top is (50-20)/200=0.15, width is 0.2 and height is 0.2. Returns null when either parsed
     * array is null.
     */
    public static PercentRelativeLayout.LayoutParams calLayoutParams(String position, String size, Rect cliper, int factor) {
        PercentRelativeLayout.LayoutParams params = null;

        int[] pos = ViewValueParser.getInstance().parseIntArray(position);
        int[] ss = ViewValueParser.getInstance().parseIntArray(size);

        if (pos != null && ss != null) {
            params = new PercentRelativeLayout.LayoutParams(0, 0);

            PercentLayoutHelper.PercentLayoutInfo percent = params.getPercentLayoutInfo();

            int cw = cliper.width();
            int ch = cliper.height();

            // position is the center point, so the margin is shifted back by half the scaled size
            percent.leftMarginPercent = (float) (pos[0] - ss[0] * factor / 2) / cw;
            // Both half-size terms use integer division before the float cast, so an odd scaled
            // size such as 41 shifts the margin by 20, not 20.5.
            percent.topMarginPercent = (float) (pos[1] - ss[1] * factor / 2) / ch;

            percent.widthPercent = (float) ss[0] / cw * factor;
            percent.heightPercent = (float) ss[1] / ch * factor;

            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        return params;
    }

    private static int[][] getTwoDimenIntFromString(String val) {
        if (val == null) {
            return null;
        } else {
            // Holds two int pairs, all zero until parsed; input with more than two groups, or more
            // than two numbers in a group, throws ArrayIndexOutOfBoundsException.
            int[][] rect = (int[][]) Array.newInstance(int.class, new int[]{2, 2});

            // Every non-digit character is stripped, including braces, spaces and minus signs, so
            // '-5' parses as 5 and a part with no digits throws NumberFormatException.
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m;

            String[] values = val.split("\\},");

            for (int i = 0; i < values.length; i++) {
                String[] item = values[i].split(",");

                for (int j = 0; j < item.length; j++) {
                    m = p.matcher(item[j]);

                    rect[i][j] = Integer.valueOf(m.replaceAll("").trim().toString());
                }
            }

            return rect;
        }
    }
}
