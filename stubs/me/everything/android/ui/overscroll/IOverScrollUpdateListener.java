// Stand-in for overscroll-decor's (me.everything.android.ui.overscroll) update listener.
package me.everything.android.ui.overscroll;

public interface IOverScrollUpdateListener {

    /**
     * @param state  0 idle, 1 dragging at the start side, 2 dragging at the end side, 3 bouncing
     *               back (see IOverScrollState)
     * @param offset the view's current translation caused by the over-scroll
     */
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
