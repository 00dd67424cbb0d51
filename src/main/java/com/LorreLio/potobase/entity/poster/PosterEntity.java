package com.LorreLio.potobase.entity.poster;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;

/**
 * A part of a poster template's config.json that turns its string values into the state of the
 * view that shows it.
 */
public interface PosterEntity {

    /**
     * Writes this part's values into vs. bgRect is the template's design rectangle; with it the
     * part's position and size are computed too, without it they stay as vs holds them.
     */
    void transToState(@NonNull PosterComponentBaseState vs, @Nullable Rect bgRect);
}
