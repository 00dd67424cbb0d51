/*
 * Converts dp to pixels with a display density that is read once from the app resources and then
 * cached in a static field.
 */
package com.LorreLio.potobase.utils.density;

import com.LorreLio.potobase.base.ResourceUtils;

public class DensityUtils {
    private static float density = -1f;

    public static int dpToPx(float dp) {
        loadDensity();
        if (density > 0) {
            // Rounds up, so a density of 1.5 times 3 dp gives 4.5, which returns 5 px.
            return (int) Math.ceil(density * dp);
        } else {
            return (int) (2 * dp);
        }
    }

    public static void loadDensity() {
        if (density <= 0) {
            try {
                density = ResourceUtils.getAppResources().getDisplayMetrics().density;
            } catch (Exception ex) {
                density = 2f;
            }
        }
    }
}
