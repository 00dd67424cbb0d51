/*
 * Builds a focus panel with a circle option, a line option and a 0–1 slider. Slider moves are
 * rounded to one decimal and passed to the registered FocusListener only when the rounded value
 * changes, which also updates the stored progress. Tapping an option recolors both icons and
 * labels, posts a SelectionEvent with 1 for circle or 2 for line through the shared EventBus, and
 * records the choice. getProgress and getSelection expose the latest state. Progress is tracked
 * only while a listener is set, and resetSelection acts only once the views are bound.
 */
package com.LorreLio.potobase.editor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.editor.event.SelectionEvent;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.widget.PopSeekbar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FocusFragment extends BaseFragment {
    private final String tag = getClass().getSimpleName();

    private TextView lineText, circleText;
    private ImageView lineImage, circleImage;
    private View frameLineView, frameCircleView;
    private PopSeekbar seekBar;
    /**
     * Last rounded slider value handed to the listener; starts at the midpoint and changes only
     * inside the seek-bar callback.
     */
    private float progress = 0.5f;
    private int selection = 1; //1 :circle, 2 :line
    private FocusListener listener;

    /**
     * Factory that stores the given index in the arguments bundle under the key "index".
     */
    public static FocusFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        FocusFragment fragment = new FocusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface FocusListener {
        void onProgressChanged2(float progress);

    }

    /**
     * Only the latest listener is kept; until one is set, slider moves are ignored and progress
     * stays as it was.
     */
    public void setFocusListener(FocusListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_focus2, container, false);
        initViews(view);
        return view;
    }

    /**
     * Order matters: the slider handler is attached before the slider is moved to the midpoint.
     */
    private void initViews(View view) {

        seekBar = (PopSeekbar) findViewIn(view, R.id.seekbar_focus);
        circleImage = (ImageView) findViewIn(view, R.id.img_circle);
        lineImage = (ImageView) findViewIn(view, R.id.img_line);
        frameLineView = findViewIn(view, R.id.frame_line);
        frameCircleView = findViewIn(view, R.id.frame_circle);
        lineText = (TextView) findViewIn(view,R.id.tv_line);
        circleText = (TextView) findViewIn(view,R.id.tv_circle);

        setOnClickListeners(new View[]{frameLineView, frameCircleView});
        setupSeekBar();
       seekBar.setProgressF(0.5f);
    }

    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (listener != null) {
                    float min = 0;
                    float max = 1;
                    // Maps the integer position onto 0..1 (min 0, max 1), e.g. i = 37 with a max
                    // of 100 gives 0.37.
                    float range = (max - min) * ((float) i / (float) seekBar.getMax()) + min;

                    // Locale.US forces a dot separator so Float.valueOf can parse the text; the
                    // "0.0" pattern rounds to one decimal, so 0.37 becomes "0.4".
                    DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                    float calculatedValue=0;
                    try{
                        calculatedValue=Float.valueOf(df.format(range));
                    }catch (Exception e){
                      return;
                    }
                    // Only a change in the rounded value reaches the listener, so moving from 37
                    // to 39 (both 0.4) notifies at most once.
                    if (progress != calculatedValue) {
                        progress = calculatedValue;
                        listener.onProgressChanged2(progress);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public float getProgress() {
        return progress;
    }

    public int getSelection() {
        return selection;
    }

    /**
     * Returns without changes when the fragment is detached or its views are not yet bound, so
     * selection can stay 2 in that case.
     */
    public void resetSelection() {
        if (!isAdded()) {
            return;
        }
        if (seekBar==null||lineImage==null||circleImage==null||lineText==null||circleText==null){
            return;
        }
        // Restores the circle look, with blue for the chosen label and black for the other,
        // without posting a SelectionEvent.
        lineImage.setImageResource(R.drawable.editor_focus_line_unselected);
        circleImage.setImageResource(R.drawable.editor_focus_circle_selected);
        lineText.setTextColor(Color.parseColor("#000000"));
        circleText.setTextColor(Color.parseColor("#0089ff"));
        // The slider goes to 0 before the midpoint, so the final move to 0.5 starts from a
        // different position even when the bar already sat at 0.5.
        seekBar.setProgressF(0);
        seekBar.setProgressF(0.5f);
        selection = 1;
    }

    @Override
    public void onClick(View v) {
        // Each branch acts only when the tapped option differs from the current one, so a repeated
        // tap posts nothing and leaves the colors alone.
        switch (v.getId()) {
            case R.id.frame_circle:
                if (selection != 1) {
                    lineImage.setImageResource(R.drawable.editor_focus_line_unselected);
                    circleImage.setImageResource(R.drawable.editor_focus_circle_selected);
                    lineText.setTextColor(Color.parseColor("#000000"));
                    circleText.setTextColor(Color.parseColor("#0089ff"));
                    // The event is posted before selection is updated, so a subscriber that runs
                    // synchronously and reads getSelection would still see the old value.
                    EventBus.getInstance().post(new SelectionEvent(1));
                    selection = 1;
                }
                break;
            case R.id.frame_line:
                if (selection != 2) {
                    lineImage.setImageResource(R.drawable.editor_focus_line_selected);
                    circleImage.setImageResource(R.drawable.editor_focus_circle_unselected);
                    lineText.setTextColor(Color.parseColor("#0089ff"));
                    circleText.setTextColor(Color.parseColor("#000000"));
                    EventBus.getInstance().post(new SelectionEvent(2));
                    selection = 2;

                }
                break;
        }

    }

}
