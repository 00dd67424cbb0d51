package com.LorreLio.potobase.utils;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Stack blur: each pixel becomes a weighted mean of the pixels up to radius away along its row,
 * then along its column, with weights falling off linearly from the centre (radius + 1) to the
 * edge (1). Pixels beyond the border repeat the border pixel. Alpha is blurred like the colours.
 */
public class StackBlur {

    /**
     * A blurred copy of source; source itself is left as it is. A radius below 1 returns source,
     * and a null source returns null.
     */
    public static Bitmap stackBlur(Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        int[] out = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            System.arraycopy(pixels, y * w, line, 0, w);
            blurLine(line, out, w, radius);
            System.arraycopy(out, 0, pixels, y * w, w);
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                line[y] = pixels[y * w + x];
            }
            blurLine(line, out, h, radius);
            for (int y = 0; y < h; y++) {
                pixels[y * w + x] = out[y];
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * The same blur, run when the Observable is subscribed to, on the subscriber's scheduler.
     */
    public static Observable<Bitmap> stackBlurAsync(final Bitmap source, final int radius) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return stackBlur(source, radius);
            }
        });
    }

    /**
     * Blurs the first n ARGB values of in into out. Moving from x to x + 1, the weighted sum loses
     * the pixels x - r .. x (the left half and centre) and gains x + 1 .. x + r + 1, so both half
     * sums are kept up to date as the window slides.
     */
    private static void blurLine(int[] in, int[] out, int n, int r) {
        int divisor = (r + 1) * (r + 1);
        long[] sum = new long[4];
        long[] left = new long[4];
        long[] right = new long[4];
        for (int i = -r; i <= r + 1; i++) {
            int p = in[clamp(i, n)];
            for (int c = 0; c < 4; c++) {
                int v = (p >>> (c * 8)) & 0xff;
                if (i <= r) {
                    sum[c] += (long) (r + 1 - Math.abs(i)) * v;
                }
                if (i <= 0) {
                    left[c] += v;
                } else {
                    right[c] += v;
                }
            }
        }
        for (int x = 0; x < n; x++) {
            int argb = 0;
            for (int c = 0; c < 4; c++) {
                argb |= (int) (sum[c] / divisor) << (c * 8);
            }
            out[x] = argb;
            int leaving = in[clamp(x - r, n)];
            int entering = in[clamp(x + 1, n)];
            int far = in[clamp(x + r + 2, n)];
            for (int c = 0; c < 4; c++) {
                int shift = c * 8;
                sum[c] += right[c] - left[c];
                left[c] += ((entering >>> shift) & 0xff) - ((leaving >>> shift) & 0xff);
                right[c] += ((far >>> shift) & 0xff) - ((entering >>> shift) & 0xff);
            }
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
