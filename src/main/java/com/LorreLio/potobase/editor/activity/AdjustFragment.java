/*
 * Shows a row of eight image-adjustment tools with one shared slider, and reports which tool was
 * picked and where the slider sits. A tap on a tool removes the highlight from the previous pick,
 * sends the tool's index (0 exposure through 7 vignette) to the host's AdjustListener, and tints
 * the tapped item blue. The host then calls setValueForType to switch the slider between a 0..100
 * and a -100..100 range and to set its value. Slider moves go straight to the host activity's
 * onAdjustProgress. selectedItem is the only selection state, and the click handler, the lifecycle
 * callbacks and clearSelection all use it.
 */
package com.LorreLio.potobase.editor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.widget.PopSeekbar;

public class AdjustFragment extends BaseFragment {

    /**
     * Set in onAttach only when the host implements AdjustListener. Every tool tap in onClick
     * calls it, so hosting activities are expected to implement the interface.
     */
    private AdjustListener listener;
    private PopSeekbar seekBar;
    /**
     * Written by setValueForType for the type it was last given, and read only there to pick the
     * slider's range and track start.
     */
    private boolean positiveOnly;
    private View exposureItem;
    private View contrastItem;
    private View saturationItem;
    private View sharpnessItem;
    private View hueItem;
    private View highlightItem;
    private View shadowsItem;
    private View vignetteItem;
    /**
     * The tool item last tapped, or null before the first tap. Each item is a LinearLayout whose
     * child 0 is the icon ImageView and child 1 the label TextView, and every cast in this class
     * relies on that. clearSelection resets the colours but keeps this reference.
     */
    private View selectedItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AdjustListener) {
            this.listener = (AdjustListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to container, because the fragment framework adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_new_adjust, container, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        exposureItem = findViewIn(v, R.id.adjust_exposure);
        contrastItem = findViewIn(v, R.id.adjust_contrast);
        saturationItem = findViewIn(v, R.id.adjust_saturation);
        sharpnessItem = findViewIn(v, R.id.adjust_sharpness);
        hueItem = findViewIn(v, R.id.adjust_hue);
        highlightItem = findViewIn(v, R.id.adjust_highlight);
        shadowsItem = findViewIn(v, R.id.adjust_shadows);
        vignetteItem = findViewIn(v, R.id.adjust_vignette);
        seekBar = (PopSeekbar) findViewIn(v, R.id.seek_bar_adjust);
        // The max of 200 is sent along with every progress value, so the host can turn a raw
        // position into a fraction; for example, 150 of 200 is 0.75.
        seekBar.setMax(200);
        setOnClickListeners(exposureItem, contrastItem, saturationItem, sharpnessItem, hueItem, highlightItem, shadowsItem, vignetteItem);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Progress reaches the host by its concrete activity type, not through
                // AdjustListener. A host matching the first check is handled only by that branch,
                // and any other host receives nothing. The fromUser flag is ignored, so changes
                // made in code are forwarded too.
                if (getActivity() instanceof NewSinglePhotoEditActivity) {
                    ((NewSinglePhotoEditActivity) getActivity()).onAdjustProgress(i, AdjustFragment.this.seekBar.getMax());
                } else if (getActivity() instanceof BaseNewSinglePhotoEditActivity) {
                    ((BaseNewSinglePhotoEditActivity) getActivity()).onAdjustProgress(i, AdjustFragment.this.seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Takes the blue highlight off the remembered item, if there is one, leaving an untinted
        // icon and a black label.
        if (selectedItem != null) {
            ((ImageView) ((LinearLayout) selectedItem).getChildAt(0)).setColorFilter(null);
            ((TextView) ((LinearLayout) selectedItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the same reset on every resume, so no tool looks selected after returning, while
        // selectedItem itself stays set.
        if (selectedItem != null) {
            ((ImageView) ((LinearLayout) selectedItem).getChildAt(0)).setColorFilter(null);
            ((TextView) ((LinearLayout) selectedItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clearing the old highlight first keeps at most one item blue; tapping the same item
        // clears it and then tints it again.
        if (selectedItem != null) {
            ((ImageView) ((LinearLayout) selectedItem).getChildAt(0)).setColorFilter(null);
            ((TextView) ((LinearLayout) selectedItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
        // Each case sends the tool's fixed index before tinting, and setValueForType later
        // receives these indices as type. For example, highlight sends 5, which later selects the
        // 0..100 range.
        switch (v.getId()) {
            case R.id.adjust_exposure:
                listener.selectType(0);
                ((ImageView) ((LinearLayout) exposureItem).getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView) ((LinearLayout) exposureItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedItem = exposureItem;
                break;
            case R.id.adjust_contrast:
                listener.selectType(1);
                ((ImageView) ((LinearLayout) contrastItem).getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView) ((LinearLayout) contrastItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedItem = contrastItem;
                break;
            case R.id.adjust_saturation:
                listener.selectType(2);
                ((ImageView) ((LinearLayout) saturationItem).getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView) ((LinearLayout) saturationItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedItem = saturationItem;
                break;
            case R.id.adjust_sharpness:
                listener.selectType(3);
                ((ImageView) ((LinearLayout) sharpnessItem).getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView) ((LinearLayout) sharpnessItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedItem = sharpnessItem;
                break;
            case R.id.adjust_hue:
                listener.selectType(4);
                ((ImageView) ((LinearLayout) hueItem).getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView) ((LinearLayout) hueItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedItem = hueItem;
                break;
            case R.id.adjust_highlight:
                listener.selectType(5);
                ((ImageView) ((LinearLayout) highlightItem).getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView) ((LinearLayout) highlightItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedItem = highlightItem;
                break;
            case R.id.adjust_shadows:
                listener.selectType(6);
                ((ImageView) ((LinearLayout) shadowsItem).getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView) ((LinearLayout) shadowsItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedItem = shadowsItem;
                break;
            case R.id.adjust_vignette:
                listener.selectType(7);
                ((ImageView) ((LinearLayout) vignetteItem).getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView) ((LinearLayout) vignetteItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedItem = vignetteItem;
                break;
            // Any other view routed here leaves the previous item un-highlighted and selectedItem
            // unchanged.
            default:
                break;
        }

    }

    /**
     * Implemented by the host activity to learn which of the eight tools, by index 0 to 7, was
     * tapped.
     */
    public interface AdjustListener {
        void selectType(int type);
    }

    /**
     * Must be called after onCreateView has bound seekBar, which is used here without a null
     * check. It also makes the slider visible again after hideSeekBar.
     */
    public void setValueForType(float value, int type) {
        seekBar.setVisibility(View.VISIBLE);
        // Highlight, shadows and sharpness only take values from 0 upwards
        positiveOnly = type == 5 || type == 6 || type == 3;
        if (positiveOnly) {
            seekBar.setRange(0, 100);
        } else {
            seekBar.setRange(-100, 100);
        }
        // Track start 0 matches the low end of 0..100, and 0.5 matches the midpoint of -100..100,
        // where the value 0 lies. For example, hue (type 4) takes the centred setting.
        if (positiveOnly) {
            seekBar.setTrackStartF(0);
            seekBar.setProgressF(value);
            seekBar.invalidate();
        } else {
            seekBar.setTrackStartF(0.5f);
            seekBar.setProgressF(value);
        }

    }

    /**
     * Mode 0 shows the slider's counter; any other value hides it.
     */
    public void setTrackMode(int mode) {
        if (mode == 0) {
            seekBar.showCounter();
        } else {
            seekBar.hideCounter();
        }
    }

    /**
     * Removes the highlight but keeps selectedItem, so a later tap or resume resets the same item
     * again.
     */
    public void clearSelection() {
        if (selectedItem != null) {
            ((ImageView) ((LinearLayout) selectedItem).getChildAt(0)).setColorFilter(null);
            ((TextView) ((LinearLayout) selectedItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
    }

    public void hideSeekBar() {
        // The null check lets this run before onCreateView has bound the slider. INVISIBLE keeps
        // the slider's space in the layout.
        if (seekBar != null) {
            seekBar.setVisibility(View.INVISIBLE);
        }
    }
}
