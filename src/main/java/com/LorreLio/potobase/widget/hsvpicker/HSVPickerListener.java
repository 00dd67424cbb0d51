package com.LorreLio.potobase.widget.hsvpicker;

/**
 * Hears the colour picker. onColorChanged comes while a colour is being dragged (end is true when
 * the finger lifts); onColorPicked when the picker closes: confirmed (true) with the chosen
 * colour, or cancelled (false) with the colour it opened with.
 */
public interface HSVPickerListener {
    void onColorChanged(int color, boolean end);

    void onColorPicked(boolean confirmed, int color);
}
