/*
 * Drives the sticker editing toolbar, whose colour, opacity, eraser, flip and add buttons report
 * to a ToolStateListener supplied by the host context. The opacity seek bar forwards every
 * progress value to that listener and floats a number label above its thumb. The colour button
 * swaps a CustomColorFragment into a child container. The tool that is active is marked by tinting
 * the icon and text of selectedTool. needBlack and the colour can arrive before the view exists;
 * they are stored in fields and applied by setUp, or applied at once when the views are already
 * there.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.editor.listener.ToolStateListener;
import com.LorreLio.potobase.newcollage.view.CustomColorFragment;
import com.LorreLio.potobase.newcollage.view.widget.ColorCircleViewPlus;
import com.LorreLio.potobase.utils.FilterIdCache;
import com.LorreLio.potobase.widget.trackseekbar.TrackSeekBar;

public class StickerEditFragment extends BaseFragment {
    private LinearLayout toolsBar;
    private LinearLayout flipButton;
    private LinearLayout addButton;
    private LinearLayout eraserButton;
    private LinearLayout colourButton;
    private LinearLayout opacityButton;
    private ColorCircleViewPlus colourIconBackground;
    private ImageView colourIcon;
    private TextView colourText;
    private TrackSeekBar seekBar;
    /**
     * Decides whether the colour button is enabled and fully opaque; it is applied both in setUp
     * and in setNeedBlack.
     */
    private boolean needBlack;
    private TextView seekBarNumber;
    private LinearLayout opacityParent;
    private FrameLayout fragmentContainer;
    /**
     * Holds the highlighted tool. The casts assume it is a LinearLayout whose child 0 is an
     * ImageView and child 1 a TextView.
     */
    private View selectedTool;
    private int colour;
    /**
     * Stays null unless the host context implements ToolStateListener, so the seek bar and the
     * click handlers depend on the host implementing it.
     */
    private ToolStateListener listener;

    public StickerEditFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ToolStateListener) {
            listener = (ToolStateListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_sticker_edit, container, false);
        toolsBar = (LinearLayout) view.findViewById(R.id.sticker_edit_tools_bar);
        colourButton = (LinearLayout) view.findViewById(R.id.sticker_edit_colour);
        colourIcon = (ImageView) view.findViewById(R.id.sticker_edit_color_icon);
        colourIconBackground = (ColorCircleViewPlus) view.findViewById(R.id.sticker_edit_color_icon_background);
        colourText = (TextView) view.findViewById(R.id.sticker_edit_color_text);
        opacityButton = (LinearLayout) view.findViewById(R.id.sticker_edit_opacity);
        eraserButton = (LinearLayout) view.findViewById(R.id.sticker_edit_eraser);
        flipButton = (LinearLayout) view.findViewById(R.id.sticker_edit_flip);
        addButton = (LinearLayout) view.findViewById(R.id.sticker_edit_add);
        seekBar = (TrackSeekBar) view.findViewById(R.id.sticker_edit_seek_bar);
        seekBarNumber = (TextView) view.findViewById(R.id.sticker_edit_seek_bar_number);
        opacityParent = (LinearLayout) view.findViewById(R.id.opacity_parent);
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragment_container);
        // setUp must run after every findViewById above, because it touches those views.
        setUp();
        return view;
    }

    private void setUp() {
        // The progress is set before a change listener is attached, so the starting value of 100
        // is not reported to the listener.
        seekBar.setProgress(100);
        setOnClickListeners(colourButton, opacityButton, eraserButton, flipButton, addButton);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic changes from setOpacity are reported
                // too; for example, setOpacity(0.5f) on a bar at 100 leads to
                // onOpacityChanged(50).
                listener.onOpacityChanged(progress);
                seekBarNumber.setText(String.valueOf(progress));
                // Centres the label over the thumb: with the thumb at x = 300 and a label 40 wide,
                // x becomes 300 - 20 = 280.
                seekBarNumber.setX(StickerEditFragment.this.seekBar.getTrumbCenterX() - seekBarNumber.getWidth() / 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarNumber.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarNumber.setVisibility(View.INVISIBLE);
            }
        });
        Log.e("msc", "needBlack = "+needBlack);
        // The colour button is fully opaque and enabled when needBlack is true, and dimmed to 0.2
        // alpha and disabled otherwise.
        if (needBlack) {
            colourButton.setAlpha(1.0f);
            colourButton.setEnabled(needBlack);
            colourIcon.setEnabled(needBlack);
            colourIconBackground.setEnabled(needBlack);
            colourText.setEnabled(needBlack);
        } else {
            colourButton.setAlpha(0.2f);
            colourButton.setEnabled(needBlack);
            colourIcon.setEnabled(needBlack);
            colourIconBackground.setEnabled(needBlack);
            colourText.setEnabled(needBlack);
        }
        // Shows the colour stored by setColour, which may have been set before the view existed.
        colourIconBackground.setGradientColors(colour, colour);
        // Removes the tint from whatever selectedTool still references.
        if (selectedTool != null) {
            ((ImageView) ((LinearLayout) selectedTool).getChildAt(0)).setColorFilter(null);
            ((TextView) ((LinearLayout) selectedTool).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Every click first clears the previous highlight. The add and colour cases set no new
        // selection, and the eraser id has no case, so after those clicks no tool is tinted.
        if (selectedTool != null) {
            ((ImageView) ((LinearLayout) selectedTool).getChildAt(0)).setColorFilter(null);
            ((TextView) ((LinearLayout) selectedTool).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
        switch (view.getId()) {
            case R.id.sticker_edit_flip:
                ((ImageView)flipButton.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView)flipButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedTool = flipButton;
                showToolsBar();
                // Choosing flip highlights it, shows the tools bar and tells the listener to
                // reset.
                listener.onReset();
                break;
            case R.id.sticker_edit_opacity:
                ((ImageView)opacityButton.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView)opacityButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedTool = opacityButton;
                showOpacityPanel();
                break;
            case R.id.sticker_edit_add:
                // Adding a sticker does not change the highlight; it only reports
                // onStateChanged(true, -1).
                listener.onStateChanged(true,-1);
                break;
            case R.id.sticker_edit_colour:
                opacityParent.setVisibility(View.INVISIBLE);
                fragmentContainer.setVisibility(View.VISIBLE);
                // Each click builds a new picker, and replace removes the one already in the
                // container.
                CustomColorFragment colourFragment = CustomColorFragment.newInstance(FilterIdCache.getInstance().getBundleIds(), "Collage");
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, colourFragment).commit();
                break;
        }
    }

    /**
     * Shows the opacity controls and hides the child colour container.
     */
    private void showOpacityPanel() {
        opacityParent.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the tools bar while hiding both the opacity controls and the colour container.
     */
    private void showToolsBar() {
        toolsBar.setVisibility(View.VISIBLE);
        opacityParent.setVisibility(View.INVISIBLE);
        fragmentContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Always stores the flag; it is applied now only if the views are bound (colourButton
     * non-null), and otherwise setUp applies it when the view is created.
     */
    public void setNeedBlack(boolean needBlack) {
        this.needBlack = needBlack;
        if (colourButton != null) {
            Log.e("msc", "needBlack =====>> "+needBlack);
            if (needBlack) {
                colourButton.setAlpha(1.0f);
                colourButton.setEnabled(needBlack);
                colourIcon.setEnabled(needBlack);
                colourIconBackground.setEnabled(needBlack);
                colourText.setEnabled(needBlack);
            } else {
                colourButton.setAlpha(0.2f);
                colourButton.setEnabled(needBlack);
                colourIcon.setEnabled(needBlack);
                colourIconBackground.setEnabled(needBlack);
                colourText.setEnabled(needBlack);
            }
        }
    }

    /**
     * Does nothing unless the fragment is added; otherwise it returns to the plain tools bar and
     * clears the highlight.
     */
    public void resetPanels() {
        if (!isAdded()) {
            return;
        }
        opacityParent.setVisibility(View.INVISIBLE);
        toolsBar.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.INVISIBLE);
        if (selectedTool != null) {
            ((ImageView) ((LinearLayout) selectedTool).getChildAt(0)).setColorFilter(null);
            ((TextView) ((LinearLayout) selectedTool).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }

    }

    /**
     * The colour is kept for setUp and also applied to the icon at once if the view is bound.
     */
    public void setColour(int colour) {
        this.colour = colour;
        if (colourIconBackground != null) {
            colourIconBackground.setGradientColors(colour, colour);
        }
    }

    /**
     * Scales 0..1 to the 0..100 bar, truncating: 0.555 gives 55.5, which becomes 55. A null Float
     * throws when it is unboxed.
     */
    public void setOpacity(Float opacity) {
        if(seekBar!=null){
            seekBar.setProgress((int)(opacity*100f));
        }
    }
}
