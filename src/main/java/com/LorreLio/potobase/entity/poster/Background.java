package com.LorreLio.potobase.entity.poster;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.LorreLio.potobase.postcard2.model.PosterBackgroundState;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;
import com.LorreLio.potobase.utils.cache.ViewValueParser;

/**
 * The background of a template: an image inside the template folder (imagemode "scale" or
 * "padding") or a plain colour. With blurGridId the background instead shows the photo of the
 * poster's slot, blurred by blurRadius.
 */
public class Background implements PosterEntity {

    private String image;
    private String imagemode;
    private String color;
    private String blurGridId;
    private String blurRadius;

    /**
     * Like Sticker, copies only the values config.json has, so a theme's replacement changes only
     * what it names. The image path stays relative to the template folder. vs must be a
     * PosterBackgroundState.
     */
    @Override
    public void transToState(@NonNull PosterComponentBaseState vs, @Nullable Rect bgRect) {
        PosterBackgroundState state = (PosterBackgroundState) vs;
        if (image != null) {
            state.imagePath = image;
        }
        if (imagemode != null) {
            state.imagemode = imagemode;
        }
        if (color != null) {
            state.color = ViewValueParser.getInstance().parseColorOrDefault(color);
        }
        if (blurGridId != null) {
            state.bBlur = true;
        }
        if (blurRadius != null) {
            state.blurRadius = Math.max(1, ViewValueParser.toInteger(blurRadius));
        }
    }

    public String getImage() {
        return image;
    }

    public String getBlurGridId() {
        return blurGridId;
    }

    public String getBlurRadius() {
        return blurRadius;
    }
}
