/*
 * A Dialog subclass whose only behavior is delegating to Dialog. Its RateType lists the same
 * constants and values as RateDialog2.RateType, and the constructor is protected, so only
 * subclasses or code in this package can create it.
 */
package com.LorreLio.potobase.widget;

import android.app.Dialog;
import android.content.Context;

public class SaveRateDialog extends Dialog {

    public enum RateType {
        INVALID(-1),
        FROM_EDIT(0),
        FROM_COLLAGE(1),
        FROM_POSTER(2),
        HAS_STICKER(3),
        HAS_FILTER(4),
        FROM_PIN(5);

        final int nativeInt;

        private RateType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    private static int defaultWidth = 280;
    private static int defaultHeight = 440;

    @Override
    public void show() {
        super.show();
    }

    protected SaveRateDialog(Context context) {
        super(context);
    }
}
