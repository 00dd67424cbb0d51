/*
 * Binds a SeekBar to a float held by the host context, which must implement SliderCallback. The
 * value is stored as a fraction of the bar's maximum. The initial position is read from getValue,
 * each progress change is written back through setValue, and the light or dark theme is chosen
 * from onTemplateHidden, as in the other toolbar fragments.
 */
package com.prilalio;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.LorreLio.potobase.base.BaseFragment;
import com.alphatech.photable.R;

public class SliderFragment extends BaseFragment {

    public interface SliderCallback {
        void setValue(float value);

        float onTemplateHidden();

        float getValue();
    }

    private SeekBar seekBar;

    private SliderCallback listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SliderCallback) {
            listener = (SliderCallback) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cu,container,false);
        seekBar = (SeekBar) findViewIn(root, R.id.u6);
        // The fraction is scaled by the maximum and truncated: with max 100, a value of 0.457
        // gives progress 45. This runs before the change listener is attached, so setting the
        // starting position does not echo back into setValue.
        if (listener!=null) seekBar.setProgress((int) (listener.getValue()*seekBar.getMax()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Casting to float before dividing avoids integer division, which would yield only
                // 0 or 1. For example, progress 45 of 100 sends 0.45. fromUser is not checked, so
                // programmatic progress changes are also forwarded.
                if (listener!=null) listener.setValue((float) progress / seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The theme is decided once per view creation, so a later change in the host's value takes
        // effect only when the view is rebuilt.
        if (listener!=null&&listener.onTemplateHidden()!= 1.7777778F) {
            PotoCameraActivity.uiThemeLight(root);
        } else {
            PotoCameraActivity.uiThemeDark(root);
        }
        return root;

    }
}
