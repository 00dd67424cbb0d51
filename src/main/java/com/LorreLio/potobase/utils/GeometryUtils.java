package com.LorreLio.potobase.utils;

import android.graphics.Point;

/**
 * Interpolation and plane geometry on plain numbers and points.
 */
public class GeometryUtils {

    /**
     * from at fraction 0, to at fraction 1, on the straight line between them.
     */
    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    /**
     * Each coordinate interpolated as {@link #lerp}, rounded to the nearest pixel.
     */
    public static Point lerpPoint(Point from, Point to, float fraction) {
        return new Point(Math.round(lerp(from.x, to.x, fraction)), Math.round(lerp(from.y, to.y, fraction)));
    }

    /**
     * Direction of the line from p1 to p2 ({x, y} each), in degrees from the x axis, -180 to 180.
     */
    public static float angleDegrees(float[] p1, float[] p2) {
        return (float) Math.toDegrees(Math.atan2(p2[1] - p1[1], p2[0] - p1[0]));
    }

    public static float distance(float[] p1, float[] p2) {
        return (float) Math.hypot(p2[0] - p1[0], p2[1] - p1[1]);
    }

    /**
     * Greatest common divisor by Euclid's algorithm: gcd(1920, 1080) is 120. gcd(a, 0) is a.
     */
    public static int gcd(int a, int b) {
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }
}
