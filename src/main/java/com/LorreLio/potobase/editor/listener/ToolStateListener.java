package com.LorreLio.potobase.editor.listener;

public interface ToolStateListener {
    void onIndexSelected(int index);
    void onStateChanged(boolean forwardEnabled, int indexEnabled);
    void onReset();
}
