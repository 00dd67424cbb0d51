// Stand-in for Picasso's PlaceHolderDrawable, which the served Picasso 2.5.2 doesn't have: a
// drawable that shows a placeholder resource and can be told apart, by its type, from a loaded image.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

public class PlaceHolderDrawable extends InsetDrawable {

    private PlaceHolderDrawable(Drawable placeholder) {
        super(placeholder, 0);
    }

    public static PlaceHolderDrawable newInstance(Context context, int resId) {
        return new PlaceHolderDrawable(context.getResources().getDrawable(resId));
    }
}
