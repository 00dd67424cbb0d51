package com.LorreLio.potobase.newcollage.view;

import java.util.ArrayList;

/**
 * The text editor's name for the colour strip of CustomColorFragment.
 */
public class ColorPickerFragment extends CustomColorFragment {

    public static ColorPickerFragment newInstance(ArrayList<Integer> colors, String from) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        fragment.setArguments(createArgs(colors, from));
        return fragment;
    }
}
