package cn.beltevo.slamtexture.waaaaahhh.util;

public class MathUtils {

    /**
     * Linear interpolation, not clamped: t = 0 gives start, t = 1 gives end.
     */
    public static float lerp(float start, float end, float t) {
        return start + (end - start) * t;
    }
}
