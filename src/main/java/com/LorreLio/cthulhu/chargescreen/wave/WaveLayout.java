package com.LorreLio.cthulhu.chargescreen.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that draws three moving sine waves across its lower part, behind its children. Each wave
 * has its own colour, height, length and speed; the waves run only while the view is attached
 * and shown.
 */
public class WaveLayout extends FrameLayout {

    private static final float[] LEVELS = {0.62f, 0.66f, 0.58f};       // wave centre, from the top
    private static final float[] AMPLITUDES = {0.035f, 0.028f, 0.045f}; // of the height
    private static final float[] WAVE_LENGTHS = {1.0f, 0.8f, 1.3f};     // of the width
    private static final float[] SPEEDS = {0.25f, -0.18f, 0.12f};       // wave lengths a second

    private final Paint[] paints = new Paint[3];
    private final Path path = new Path();
    private final long startTime = SystemClock.uptimeMillis();

    public WaveLayout(Context context) {
        this(context, null);
    }

    public WaveLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        for (int i = 0; i < paints.length; i++) {
            paints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            paints[i].setStyle(Paint.Style.FILL);
        }
        setColors(0x70ffffff, 0x50ffffff, 0x30ffffff);
    }

    /**
     * Colours of the front, middle and back wave.
     */
    public void setColors(int front, int middle, int back) {
        paints[0].setColor(front);
        paints[1].setColor(middle);
        paints[2].setColor(back);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return;
        float seconds = (SystemClock.uptimeMillis() - startTime) / 1000f;
        // back to front, so the front wave is drawn last
        for (int i = paints.length - 1; i >= 0; i--) {
            if (Color.alpha(paints[i].getColor()) == 0) continue;
            float waveLength = WAVE_LENGTHS[i] * width;
            float amplitude = AMPLITUDES[i] * height;
            float level = LEVELS[i] * height;
            double phase = 2 * Math.PI * SPEEDS[i] * seconds;
            path.reset();
            path.moveTo(0, height);
            for (int x = 0; x <= width; x += 8) {
                float y = level + amplitude * (float) Math.sin(2 * Math.PI * x / waveLength + phase);
                path.lineTo(x, y);
            }
            path.lineTo(width, level + amplitude * (float) Math.sin(2 * Math.PI * width / waveLength + phase));
            path.lineTo(width, height);
            path.close();
            canvas.drawPath(path, paints[i]);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
