/*
 * An ImageView that switches between two drawable resources for a light or dark look, and in light
 * mode tints itself according to its selected state. The resource ids must be given through
 * setImageResources before setLight, since they are 0 until then and nothing is applied when the
 * view is constructed.
 */
package com.prilalio;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.LorreLio.potobase.base.ResourceUtils;
import com.alphatech.photable.R;

public class ThemeImageView extends ImageView {
    /**
     * Starts as true, but no image or tint is applied until setLight is called.
     */
    private boolean light = true;
    private int lightImage, darkImage;

    public ThemeImageView(Context context) {
        super(context);
    }

    public ThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
        if (this.isLight()) {
            setImageResource(lightImage);
            // The selected state is read only here, so selecting the view later does not change
            // the tint until setLight runs again.
            if (isSelected()) {
                setColorFilter(ResourceUtils.getColor2(R.color.d4));
            } else {
                setColorFilter(ResourceUtils.getColor2(R.color.a4));
            }
        } else {
            setImageResource(darkImage);
            // Dark mode shows the dark drawable with its own colours and no tint.
            setColorFilter(null);
        }
    }

    /**
     * Takes the dark resource first and the light one second, the reverse of the field order.
     */
    public void setImageResources(int dark, int light) {
        lightImage = light;
        darkImage = dark;
    }
}
