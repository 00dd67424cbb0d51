package com.LorreLio.potobase.widget.mirrorview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for the mirror tool. MirrorType names the half of the picture that is kept and
 * reflected onto the other half; INVALID means no mirror.
 */
public class MirrorImageView extends ImageView {

    public enum MirrorType {
        INVALID, LEFT, RIGHT, TOP, BOTTOM
    }

    public MirrorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
