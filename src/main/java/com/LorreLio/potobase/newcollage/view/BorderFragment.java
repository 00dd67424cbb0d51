/*
 * Lets the user pick one of three border settings (outer width, inner spacing or corner rounding)
 * and adjust it with a seek bar, which writes to a BorderListener. The option views are tagged 1,
 * 2 and 3, and the selected tag drives both the highlight and which setter onProgressChanged
 * calls; tapping the selected option again clears the selection. The rounding option is dimmed and
 * disabled whenever the current layout is not rects-only. This is checked on create and on resume,
 * and each NamedFlag bus event sets it from the flag's visible field.
 */
package com.LorreLio.potobase.newcollage.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.squareup.otto.Subscribe;

/**
 * 边框选择Fragment
 */

public class BorderFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener
{
    private BorderListener borderListener;
    private LayoutFragment.LayoutCallback callback;
    private ColorChangeListener editor;
    private View outSpaceView;
    private View innerSpaceView;
    private View roundSpaceView;
    private View[] optionViews;

    /**
     * -1 means no option is selected, and seek changes are then ignored.
     */
    private int selectedType = -1;

    public void selectType(int type)
    {
        // Selecting the current type again toggles the selection off.
        if (selectedType == type)
        {
            selectedType = -1;
        }
        else
        {
            selectedType = type;
        }
        if (optionViews != null)
        {
            for (View view : optionViews)
            {
                if ((int) view.getTag() == selectedType)
                {
                    view.setSelected(true);
                }
                else
                {
                    view.setSelected(false);
                }
            }
        }

        if (this.isAdded())
        {
            if (selectedType != -1)
            {
                float value = 0;
                switch (selectedType)
                {
                    case 1:
                        // Converts the stored value back to the editor's scale, the inverse of
                        // onProgressChanged: a width of 0.06 gives 0.4, an inner space of 0.02
                        // gives 0.4, and the radius is passed unchanged.
                        value = borderListener.getBorderWidth() / 0.15f;
                        break;
                    case 2:
                        value = borderListener.getInnerSpace() / 0.05f;
                        break;
                    case 3:
                        value = borderListener.getRoundRadius();
                        break;
                }
                // A selection sends its value and then finishes; clearing the selection resets the
                // editor instead.
                editor.onValueChanged(value);
                editor.onFinish();
            }
            else
            {
                editor.onReset();
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof BorderListener)
        {
            borderListener = (BorderListener) context;
        }

        if (context instanceof ColorChangeListener)
        {
            editor = (ColorChangeListener) context;
        }

        if (context instanceof LayoutFragment.LayoutCallback)
        {
            callback = (LayoutFragment.LayoutCallback) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.borderListener = null;
        this.callback = null;
        this.editor = null;
    }

    @Subscribe
    public void checkNewTargetPos(NamedFlag newFlag)
    {
        setApplyEnabled(newFlag.visible);
    }

    public void    setApplyEnabled(boolean enabled)
    {
        if (this.isAdded() && roundSpaceView != null)
        {
            if (enabled)
            {
                roundSpaceView.setEnabled(true);
                roundSpaceView.setAlpha(1f);
            }
            else
            {
                roundSpaceView.setEnabled(false);
                roundSpaceView.setAlpha(0.3f);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setApplyEnabled(callback.getCurrentLayout().isRectsOnly());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser)
    {
        // The seek fraction is scaled to each setting's range (width up to 0.15, inner space up to
        // 0.05, radius up to 1), e.g. 50 of 100 sets a width of 0.075.
        float percentage = value / (float) seekBar.getMax();
        int percent100 = (int)(percentage * 100);
        if (borderListener != null && fromUser)
        {
            switch (selectedType)
            {
                case 1:
                    borderListener.setBorderWidth(percentage * 0.15f);
                    break;
                case 2:
                    borderListener.setInnerSpace(percentage * 0.05f);
                    break;
                case 3:
                    borderListener.setRoundRadius(percentage);
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_braveborder, container, false);
        this.outSpaceView = this.findViewIn(rootView, R.id.bc_out_space);
        this.outSpaceView.setTag(1);
        this.innerSpaceView = this.findViewIn(rootView, R.id.bc_inner_space);
        this.innerSpaceView.setTag(2);
        this.roundSpaceView = this.findViewIn(rootView, R.id.bc_round_space);
        this.roundSpaceView.setTag(3);
        // Always leaves selectedType at -1, and while attached it also resets the editor.
        // optionViews is assigned only afterwards, so on the first create no highlight is updated.
        this.selectType(-1);
        this.optionViews = new View[]{outSpaceView, innerSpaceView, roundSpaceView};
        for (final View view : optionViews)
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View pV)
                {
                    BorderFragment.this.selectType((int) view.getTag());
                }
            });
        }

        rootView.setPressed(false);
        // callback is used without a null check, so the host context must implement
        // LayoutCallback.
        setApplyEnabled(this.callback.getCurrentLayout().isRectsOnly());
        return rootView;
    }

    public interface BorderListener
    {
        float getBorderWidth();

        void setBorderWidth(float width);

        void setInnerSpace(float space);

        void setRoundRadius(float radius);

        float getRoundRadius();

        float getInnerSpace();
    }
}
