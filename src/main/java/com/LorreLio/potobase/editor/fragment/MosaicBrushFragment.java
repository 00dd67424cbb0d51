/*
 * Drives a mosaic brush panel made of a width seek bar and grid, blur, eraser, backward and
 * forward buttons; each action becomes an integer-coded call on one MosaicEffectListener. The
 * current tool lives in effect, and a tool tap only acts when it changes that tool. updateState
 * runs at creation and from reset, and can be called from outside. It enables the forward and
 * eraser controls and, when erasing is off, clicks the blur button so that blur becomes the active
 * tool. Width changes reach the listener mapped into the range 4 to 40.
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
import com.LorreLio.potobase.widget.PopSeekbar;
import com.LorreLio.potobase.widget.mosaic.MosaicView2;

/**
 * 马赛克画笔面板
 */

public class MosaicBrushFragment extends BaseFragment {
    // Widgets.
    private PopSeekbar widthSeekBar;

    private View backwardFrame;
    private View forwardFrame;

    private View gridFrame;
    private View blurFrame;
    private View eraserFrame;

    private ImageView redoIcon;
    private ImageView undoIcon;
    private ImageView gridIcon;
    private ImageView blurIcon;
    private ImageView eraserIcon;

    private TextView gridText;
    private TextView blurText;
    private TextView eraserText;

    // Fields.
    private boolean eraserEnabled;

    /**
     * Starts as INVALID so that the first tap on any tool counts as a change; reset returns it to
     * INVALID so that blur can be chosen again.
     */
    private MosaicView2.Effect effect = MosaicView2.Effect.INVALID; // Current effect.

    private int defaultWidth; // 默认画笔宽度.

    private int gridLevel;
    private int blurLevel;

    // Listeners.
    private MosaicEffectListener effectListener;

    public static MosaicBrushFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("index", mode);

        MosaicBrushFragment fragment = new MosaicBrushFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setEffectListener(MosaicEffectListener effectListener) {
        this.effectListener = effectListener;
    }

    /**
     * The first argument is a code: 0 width, 1 grid value, 2 blur value, 3 backward, 4 forward, 5
     * grid chosen, 6 blur chosen, 7 eraser chosen. The value is 0 for the button codes.
     */
    public interface MosaicEffectListener {
        void onEffectValue(int effect, float value);
    }

    // 添加默认值.
    private final float gridFactor = 0.38f;
    /**
     * gridFactor (0.38) and blurFactor (0.2) are the values sent with codes 1 and 2 right after
     * grid or blur is chosen.
     */
    private final float blurFactor = 0.2f;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brush2, container, false);

        widthSeekBar = (PopSeekbar) findViewIn(rootView, R.id.seekbar_width);

        blurText = (TextView) findViewIn(rootView, R.id.tv_blur);
        gridText = (TextView) findViewIn(rootView, R.id.tv_grid);
        eraserText = (TextView) findViewIn(rootView, R.id.tv_eraser);

        undoIcon = (ImageView) findViewIn(rootView, R.id.img_undo);
        redoIcon = (ImageView) findViewIn(rootView, R.id.img_redo);
        gridIcon = (ImageView) findViewIn(rootView, R.id.img_grid);
        blurIcon = (ImageView) findViewIn(rootView, R.id.img_blur);
        eraserIcon = (ImageView) findViewIn(rootView, R.id.img_eraser);

        backwardFrame = findViewIn(rootView, R.id.frame_backward);
        backwardFrame.setOnClickListener(this);
        forwardFrame = findViewIn(rootView, R.id.frame_forward);
        forwardFrame.setOnClickListener(this);

        gridFrame = findViewIn(rootView, R.id.frame_grid);
        blurFrame = findViewIn(rootView, R.id.frame_blur);
        eraserFrame = findViewIn(rootView, R.id.frame_eraser);

        // This must come before updateState below: updateState clicks the blur frame, and that
        // click only reaches onClick once blurFrame has this fragment as its listener.
        setupListeners();

        // Starts with forward and eraser off. Since erasing is off, this selects blur and sends
        // code 6 and then 0.2 if a listener is already set.
        updateState(false, false);

        // 默认值.
        blurLevel = 20;
        gridLevel = 38;

        // Half the bar is the default. This setProgress is not from the user, so if it moves the
        // bar the width is dispatched at once; for example, max 100 gives progress 50 and width
        // 22.
        defaultWidth = widthSeekBar.getMax() / 2;
        widthSeekBar.setProgress(defaultWidth);

        return rootView;
    }

    private void setupListeners() {
        gridFrame.setOnClickListener(this);
        blurFrame.setOnClickListener(this);

        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only programmatic changes dispatch here. A user drag is sent once, on release,
                // so the listener sees the final width rather than every step.
                if (!fromUser) {
                    dispatchWidth(seekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dispatchWidth(seekBar);
            }
        });
    }

    private void dispatchWidth(SeekBar seekBar) {
        float width = computeWidth(seekBar.getMax(), seekBar.getProgress());

        if (effectListener != null) {
            effectListener.onEffectValue(0, width);
        }
    }

    /**
     * Sends code 1 while GRID is active or code 2 while BLUR is active; with ERASER or INVALID, or
     * with no listener, nothing is sent.
     */
    private void dispatchEffectValue(float value) {
        if (effectListener != null) {
            if (MosaicView2.Effect.GRID == effect) {
                effectListener.onEffectValue(1, value);
            } else if (MosaicView2.Effect.BLUR == effect) {
                effectListener.onEffectValue(2, value);
            }
        }
    }

    /**
     * 根据最大和当前的进度，获取到画笔的宽度
     *
     * @param max      滚动条的最大值
     * @param progress 当前的长度
     * @return 获取宽度，范围是（[4,40]）
     */
    private float computeWidth(int max, int progress) {
        // Maps progress linearly onto 4 to 40. With max 100, progress 0 gives 4, 25 gives 13 and
        // 100 gives 40. A zero max returns 0 instead of dividing by zero.
        return max == 0 ? 0 : ((40 - 4f) * progress / max + 4);
    }

    public void reset() {
        if (isAdded() && widthSeekBar != null) {
            // SeekBar skips the callback when progress does not change. Going to 0 first makes the
            // next call a real change, so the default width is dispatched even when the bar
            // already sat at half.
            widthSeekBar.setProgress(0);
            widthSeekBar.setProgress(widthSeekBar.getMax() / 2); // 默认为一半.

            effect = MosaicView2.Effect.INVALID;

            updateState(false, false);
        }
    }

    /**
     * Needs the views bound by onCreateView. forward enables the forward frame and picks the open
     * or closed redo icon; erase enables both the backward frame and the eraser button. Turning
     * erase off drops eraser clicks and clicks blur, so an active eraser falls back to blur; if
     * blur is already active, onClick ignores the click.
     */
    public void updateState(boolean forward, boolean erase) {
        this.eraserEnabled = erase;

        forwardFrame.setEnabled(forward);
        backwardFrame.setEnabled(erase);

        if (forward) {
            redoIcon.setImageResource(R.drawable.n_edit_redoopen);
        } else {
            redoIcon.setImageResource(R.drawable.n_edit_redoclose);
        }

        if (erase) {
            if (effect == MosaicView2.Effect.ERASER) {
                eraserIcon.setImageResource(R.drawable.n_edit_xiangpica_blue);
            } else {
                eraserIcon.setImageResource(R.drawable.n_edit_xiangpica);
            }
            eraserFrame.setOnClickListener(this);
        } else {
            eraserIcon.setImageResource(R.drawable.n_edit_xiangpica_close);
            eraserFrame.setOnClickListener(null);

            blurFrame.performClick();
        }
    }

    /**
     * Returns every tool to its plain look before the caller highlights one: the eraser icon is
     * open or closed by eraserEnabled, blur and grid are plain, and all labels are black.
     */
    private void resetToolIcons() {
        if (eraserEnabled) {
            eraserIcon.setImageResource(R.drawable.n_edit_xiangpica);
        } else {
            eraserIcon.setImageResource(R.drawable.n_edit_xiangpica_close);
        }

        blurIcon.setImageResource(R.drawable.n_edit_gaosi);
        gridIcon.setImageResource(R.drawable.n_edit_masaike);

        blurText.setTextColor(Color.parseColor("#000000"));
        gridText.setTextColor(Color.parseColor("#000000"));
        eraserText.setTextColor(Color.parseColor("#000000"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.frame_grid: {
                // Repeat taps on the active tool are ignored, so codes 5 and 1 go out only when
                // the tool changes. The icons update even when there is no listener.
                if (effect != MosaicView2.Effect.GRID) {
                    effect = MosaicView2.Effect.GRID;

                    resetToolIcons();

                    gridIcon.setImageResource(R.drawable.n_edit_masaike_blue);
                    gridText.setTextColor(Color.parseColor("#0089ff"));

                    if (effectListener != null) {
                        effectListener.onEffectValue(5, 0);

                        dispatchEffectValue(gridFactor); // <-- Default value 0.38
                    }
                }
            }
            break;

            case R.id.frame_blur: {
                if (effect != MosaicView2.Effect.BLUR) {
                    effect = MosaicView2.Effect.BLUR;

                    resetToolIcons();

                    blurIcon.setImageResource(R.drawable.n_edit_gaosi_blue);
                    blurText.setTextColor(Color.parseColor("#0089ff"));

                    if (effectListener != null) {
                        effectListener.onEffectValue(6, 0);

                        dispatchEffectValue(blurFactor); // <-- Default value 0.2
                    }
                }
            }
            break;

            // Eraser taps only arrive while erasing is enabled, because otherwise updateState
            // removes this frame's click listener. The tap sends code 7 with no default value.
            case R.id.frame_eraser: {
                if (effect != MosaicView2.Effect.ERASER) {
                    effect = MosaicView2.Effect.ERASER;

                    resetToolIcons();

                    eraserIcon.setImageResource(R.drawable.n_edit_xiangpica_blue);
                    eraserText.setTextColor(Color.parseColor("#0089ff"));

                    if (effectListener != null) {
                        effectListener.onEffectValue(7, 0);
                    }
                }
            }
            break;

            case R.id.frame_forward: {
                if (effectListener != null) {
                    effectListener.onEffectValue(4, 0);
                }
            }
            break;

            case R.id.frame_backward: {
                if (effectListener != null) {
                    effectListener.onEffectValue(3, 0);
                }
            }
            break;
        }
    }
}
