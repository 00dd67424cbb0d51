package com.LorreLio.potobase.widget.zoomlayout;

/**
 * Angles, distances and an inside test on points given as plain coordinates.
 */
public class AngleUtil {

    /**
     * Direction of the line from (x1, y1) to (x2, y2), in radians from the x axis, -pi to pi.
     */
    public static double getRadians(float x1, float y1, float x2, float y2) {
        return Math.atan2(y2 - y1, x2 - x1);
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Whether (x, y) lies inside the polygon whose corners, in order around it, are the x, y pairs
     * of points. A ray is cast to the right and its crossings with the edges counted: an odd count
     * is inside.
     */
    public static boolean isInside(float[] points, float x, float y) {
        int count = points.length / 2;
        boolean inside = false;
        for (int i = 0, j = count - 1; i < count; j = i++) {
            float xi = points[i * 2];
            float yi = points[i * 2 + 1];
            float xj = points[j * 2];
            float yj = points[j * 2 + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
