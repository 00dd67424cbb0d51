/*
 * Callback interface that receives an on/off flag and integer values for six image adjustments,
 * each through its own setter.
 */
package com.LorreLio.potobase.editor.listener;

/**
 * 调节的数据回调
 */

public interface AdjustListener {
    void setActive(boolean isActive);

    void setBrightness(int value);

    void setContrast(int factor);

    void setSaturation(int factor);

    void setHue(int factor);

    void setSharpness(int factor);

    void setVignette(int factor);
}
