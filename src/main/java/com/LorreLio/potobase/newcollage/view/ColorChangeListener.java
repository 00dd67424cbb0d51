package com.LorreLio.potobase.newcollage.view;

/**
 * Drives the shared strength slider of the collage editor's bottom panel: a value in 0..1 to
 * show, onFinish to show the slider, onReset to hide it.
 */
public interface ColorChangeListener {
    void onValueChanged(float value);

    void onFinish();

    void onReset();
}
