/*
 * Drives a text styling panel: bold, letter case and alignment buttons, plus letter spacing,
 * vertical spacing, opacity and shadow seek bars, each reported to one OperationListener. The
 * listener is taken in onAttach from the host context or else from the parent fragment, and it is
 * cleared in onDetach, so every callback checks it for null. onCreateView binds views, attaches
 * listeners and then sets defaults, in that order. The defaults are therefore set after the seek
 * listeners exist, but they go unreported because they are not user changes. Bold and case state
 * live in boldEnabled and transform.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.widget.trackseekbar.TrackSeekBar;

import de.morrox.fontinator.utilities.TypefaceLoader;

/**
 * 文字操作面板
 */

public class OperationFragment extends BaseFragment {
    private ImageView boldButton;
    private ImageView upperCaseButton;
    private ImageView gravityLeftButton;
    private ImageView gravityCenterButton;
    private ImageView gravityRightButton;

    // Seekbar element.
    private TrackSeekBar letterSpacingBar;
    private TrackSeekBar verticalSpacingBar;
    private TrackSeekBar opacityBar;
    private TrackSeekBar shadowBar;

    /**
     * Cycled by the case button; starts at NONE, which is also the state that the third tap
     * returns to.
     */
    private TypefaceLoader.TRANSFORM transform = TypefaceLoader.TRANSFORM.NONE;
    private boolean boldEnabled;

    private OperationFragment.OperationListener listener;

    public interface OperationListener {
        void onAlignmentChanged(Alignment alignment);

        void onTransformChanged(TypefaceLoader.TRANSFORM transform);

        void onBoldChanged(boolean isBold);

        /**
         * The spacing, opacity and shadow callbacks receive the raw integer seek progress widened
         * to float, not a scaled value.
         */
        void onLetterSpacingChanged(float letterSpacing);

        void onVerticalSpacingChanged(float verticalSpacing);

        void onOpacityChanged(float opacity);

        void onShadowChanged(float shadow);
    }

    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_text_operation, container, false);

        bindViews(rootView);
        bindListeners();
        initDefaults();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context wins when both it and the parent fragment implement OperationListener.
        // If neither does, listener stays null and bold and case taps do nothing.
        if (context instanceof OperationListener) {
            listener = (OperationListener) context;
        } else if (getParentFragment() instanceof OperationListener) {
            listener = (OperationListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that no callback reaches a host the fragment has left.
        listener = null;
    }

    private void bindViews(View rootView) {
        boldButton = (ImageView) findViewIn(rootView, R.id.img_boldStyle);
        upperCaseButton = (ImageView) findViewIn(rootView, R.id.img_upperCase);

        gravityLeftButton = (ImageView) findViewIn(rootView, R.id.img_gravity_left);
        gravityCenterButton = (ImageView) findViewIn(rootView, R.id.img_gravity_center);
        gravityRightButton = (ImageView) findViewIn(rootView, R.id.img_gravity_right);

        letterSpacingBar = (TrackSeekBar) findViewIn(rootView, R.id.trackBar_letterSpacing);

        verticalSpacingBar = (TrackSeekBar) findViewIn(rootView, R.id.trackBar_verticalSpacing);
        // Vertical spacing is set to the range 0 to 100 and starts at the midpoint 50. This
        // happens before its listener is attached, so nothing is reported; the other bars keep
        // their layout range.
        verticalSpacingBar.setMax(100);
        verticalSpacingBar.setProgress(50);

        opacityBar = (TrackSeekBar) findViewIn(rootView, R.id.trackBar_opacity);

        shadowBar = (TrackSeekBar) findViewIn(rootView, R.id.trackBar_shadow);
    }

    private void bindListeners() {
        setOnClickListeners(boldButton, upperCaseButton, gravityLeftButton, gravityCenterButton, gravityRightButton);

        letterSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires on every step of a user drag; programmatic setProgress calls pass fromUser
                // false and are not reported.
                if (listener != null && fromUser) {
                    listener.onLetterSpacingChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        verticalSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null && fromUser) {
                    listener.onVerticalSpacingChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null && fromUser) {
                    listener.onOpacityChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        shadowBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null && fromUser) {
                    listener.onShadowChanged(progress);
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

    private void initDefaults() {
        // While disabled, letter spacing cannot be dragged, so its callback cannot fire.
        letterSpacingBar.setEnabled(false);

        // Opacity starts full; this is not a user change, so the listener is not told.
        opacityBar.setProgress(opacityBar.getMax());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.img_boldStyle: {
                // Bold only toggles when a listener exists, so with no listener the flag and icon
                // stay put. Otherwise the new state is reported before the icon is swapped.
                if (listener != null) {
                    boldEnabled = !boldEnabled;
                    listener.onBoldChanged(boldEnabled);

                    if (boldEnabled) {
                        boldButton.setImageResource(R.drawable.sticker_text_bold_selected);
                    } else {
                        boldButton.setImageResource(R.drawable.sticker_text_bold_unselected);
                    }
                }
            }
            break;

            case R.id.img_upperCase: {
                if (listener != null) {
                    // Each tap moves NONE to UPPERCASE, then to LOWERCASE, then back to NONE. Only
                    // UPPERCASE shows the selected icon, and the new state is reported after each
                    // step.
                    if (TypefaceLoader.TRANSFORM.NONE == transform) {
                        transform = TypefaceLoader.TRANSFORM.UPPERCASE;
                        upperCaseButton.setImageResource(R.drawable.sticker_text_tt_selected);
                    } else if (TypefaceLoader.TRANSFORM.UPPERCASE == transform) {
                        transform = TypefaceLoader.TRANSFORM.LOWERCASE;
                        upperCaseButton.setImageResource(R.drawable.sticker_text_tt_unselected);
                    } else if (TypefaceLoader.TRANSFORM.LOWERCASE == transform) {
                        transform = TypefaceLoader.TRANSFORM.NONE;
                        upperCaseButton.setImageResource(R.drawable.sticker_text_tt_unselected);
                    }

                    listener.onTransformChanged(transform);
                }
            }
            break;

            case R.id.img_gravity_left: {
                // Alignment icons change even without a listener; all three are cleared first, so
                // only the tapped one shows as selected.
                resetGravityIcons();
                gravityLeftButton.setImageResource(R.drawable.sticker_text_gravity_left_selected);

                if (listener != null) {
                    listener.onAlignmentChanged(Alignment.LEFT);
                }
            }
            break;

            case R.id.img_gravity_center: {
                resetGravityIcons();
                gravityCenterButton.setImageResource(R.drawable.sticker_text_gravity_center_selected);

                if (listener != null) {
                    listener.onAlignmentChanged(Alignment.CENTER);
                }
            }
            break;

            case R.id.img_gravity_right: {
                resetGravityIcons();
                gravityRightButton.setImageResource(R.drawable.sticker_text_gravity_right_selected);

                if (listener != null) {
                    listener.onAlignmentChanged(Alignment.RIGHT);
                }
            }
            break;
        }
    }

    private void resetGravityIcons() {
        gravityLeftButton.setImageResource(R.drawable.sticker_text_gravity_left_unselected);
        gravityCenterButton.setImageResource(R.drawable.sticker_text_gravity_center_unselected);
        gravityRightButton.setImageResource(R.drawable.sticker_text_gravity_right_unselected);
    }
}
