// Stand-in for DiscreteScrollView's item transformer interface.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    /**
     * @param position the item's place relative to the centre: 0 centred, -1 one item to the
     *                 left (or above), 1 one item to the right (or below); clamped to [-1, 1].
     */
    void transformItem(View item, float position);
}
