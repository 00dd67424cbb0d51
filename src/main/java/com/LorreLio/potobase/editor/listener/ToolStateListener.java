/*
 * Callback reporting an integer opacity, a forward-enabled flag with an integer index, and resets.
 */
package com.LorreLio.potobase.editor.listener;

public interface ToolStateListener {
    void onOpacityChanged(int opacity);
    void onStateChanged(boolean forwardEnabled, int indexEnabled);
    void onReset();
}
