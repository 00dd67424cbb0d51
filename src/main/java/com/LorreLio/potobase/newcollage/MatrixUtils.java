/*
 * Reads rotation in degrees, scale and translation from an android Matrix's nine values.
 */
package com.LorreLio.potobase.newcollage;

import android.graphics.Matrix;

public class MatrixUtils {
    public static float getRotation(Matrix matrix) {
        float[] tmp = new float[9];
        matrix.getValues(tmp);
        float dy = tmp[1];
        float dx = tmp[0];

        // The angle comes from values[1] over values[0], converted from radians to degrees.
        double angleInRadians = Math.atan2(dy, dx);
        return (float) (angleInRadians * (180 / Math.PI));
    }

    public static float getScale(Matrix matrix) {
        float[] tmp = new float[9];
        matrix.getValues(tmp);
        // The length of the first column. Scale 2 rotated 90° gives values 0 and 2, so the result
        // is 2.
        return (float) Math.sqrt(tmp[0] * tmp[0] + tmp[3] * tmp[3]);
    }

    public static float[] getTranslation(Matrix matrix) {
        float[] values = new float[9];
        float[] position = new float[2];
        matrix.getValues(values);
        position[0] = values[2];
        position[1] = values[5];
        return position;
    }

}
