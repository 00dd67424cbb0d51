package com.LorreLio.potobase.widget.rollheader;

/**
 * The home screen's rolling banner header. Its items report their size through SizeProvider.
 */
public class RollHeaderView {

    public interface SizeProvider {
        float getWidth();

        float getHeight();
    }
}
