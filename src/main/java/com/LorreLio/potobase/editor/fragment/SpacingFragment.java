/*
 * Shows two seek bars with number labels and forwards their progress to the hosting photo edit
 * activity: the line bar calls setSaturation and the text bar calls setHue. Starting positions
 * come from the "textProgress" and "lineProgress" arguments. When the focused sticker is a
 * TextSticker_new, they are replaced by its spacing fractions scaled to each bar's max. The change
 * listeners keep the labels in step with the bars.
 */
package com.LorreLio.potobase.editor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.editor.activity.BaseNewSinglePhotoEditActivity;
import com.LorreLio.potobase.editor.activity.NewSinglePhotoEditActivity;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.stickertext.TextSticker_new;

public class SpacingFragment extends BaseFragment {

    private SeekBar textSpaceBar, lineSpaceBar;
    private TextView textSpaceValue, lineSpaceValue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_spannable, container, false);
        bindViews(v);
        // Runs after bindViews has attached the listeners, so progress set from the sticker also
        // refreshes the labels and reaches the activity.
        syncFromSticker();
        return v;
    }

    public void syncFromSticker() {
        if (!isAdded()) return;
        if (StickerFocusHelper.focusedSticker instanceof TextSticker_new) {
            TextSticker_new sticker = (TextSticker_new) StickerFocusHelper.focusedSticker;
            // Spacing is a fraction of the bar range; e.g. a line spacing of 0.3 on a bar with max
            // 100 gives progress 30, and Math.round turns 0.299 into 30 instead of 29.
            this.lineSpaceBar.setProgress(Math.round(sticker.getLineSpacing() * this.lineSpaceBar.getMax()));
            this.textSpaceBar.setProgress(Math.round(sticker.getWordSpacing() * this.textSpaceBar.getMax()));
        }
    }

    private void bindViews(View v) {
        this.lineSpaceBar = (SeekBar) v.findViewById(R.id.text_edit_spannable_line_space);
        this.textSpaceBar = (SeekBar) v.findViewById(R.id.text_edit_spannable_text_space);

        this.lineSpaceValue = (TextView) findViewIn(v, R.id.text_edit_spannable_line_space_number);
        this.textSpaceValue = (TextView) findViewIn(v, R.id.text_edit_spannable_text_space_number);
        // Bundle.getInt returns 0 for a missing key, so an absent value starts that bar at zero.
        int textSpaceValue = this.getArguments().getInt("textProgress");
        int lineSpaceValue = this.getArguments().getInt("lineProgress");
        // These calls run before attachListeners, so no listener fires and the labels are set by
        // hand here.
        lineSpaceBar.setProgress(lineSpaceValue);
        this.lineSpaceValue.setText(String.valueOf(lineSpaceValue));
        textSpaceBar.setProgress(textSpaceValue);
        this.textSpaceValue.setText(String.valueOf(textSpaceValue));
        attachListeners();
    }

    private void attachListeners() {
        this.lineSpaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                lineSpaceValue.setText(String.valueOf(i));
                // Only these two activity types receive the value; under any other host the label
                // still updates but nothing is forwarded.
                if(getActivity() instanceof NewSinglePhotoEditActivity){
                    ((NewSinglePhotoEditActivity)getActivity()).setSaturation(i);
                }else if(getActivity() instanceof BaseNewSinglePhotoEditActivity){
                    ((BaseNewSinglePhotoEditActivity)getActivity()).setSaturation(i);
                }

            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        this.textSpaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same pattern as the line bar, but the value goes to setHue.
                textSpaceValue.setText(String.valueOf(i));
                if(getActivity() instanceof NewSinglePhotoEditActivity){
                    ((NewSinglePhotoEditActivity)getActivity()).setHue(i);
                }else if(getActivity() instanceof BaseNewSinglePhotoEditActivity){
                    ((BaseNewSinglePhotoEditActivity)getActivity()).setHue(i);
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
}
