/*
 * Tool panel for a sticker being edited, giving colour, opacity, flip and add actions to a host
 * that implements ToolStateListener. A click clears the highlight of the previous tool, marks the
 * new one in blue, and switches the area below between the opacity seek bar and a child colour
 * fragment. The host pushes state in through setNeedBlack, setColor and setOpacity. These are
 * applied to the views at once if the views exist, and initViews applies needBlack and color again
 * when the view is created. setOpacity is not stored, so it only acts on a view that already
 * exists.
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
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.listener.ToolStateListener;
import com.LorreLio.potobase.newcollage.view.CustomColorFragment;
import com.LorreLio.potobase.newcollage.view.widget.ColorCircleViewPlus;
import com.LorreLio.potobase.utils.FilterIdCache;
import com.LorreLio.potobase.widget.PopSeekbar;

public class StickerEditFragment3 extends BaseFragment {
    private LinearLayout toolsBar;
    private LinearLayout colourButton;
    private LinearLayout opacityButton;
    private LinearLayout eraserButton;
    private LinearLayout flipButton;
    private LinearLayout addButton;
    private PopSeekbar opacitySeekBar;
    private ToolStateListener editorCallback;
    private boolean needBlack;
    /**
     * The LinearLayout of the highlighted tool. Child 0 is its icon and child 1 its label, and
     * both are reset to no filter and black text before another tool is highlighted.
     */
    private View selectedTool;
    private ImageView colorIcon;
    private TextView colorText;
    private FrameLayout fragmentContainer;
    /**
     * Last colour passed to setColor, kept so initViews can show it again on a new view.
     */
    private int color;
    private ColorCircleViewPlus colorCircle;

    /**
     * Read from the "key_from" argument; "from_pinboard" gives the tools bar a taller height.
     */
    private String sourceFrom;

    public static StickerEditFragment3 newInstance(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("key_from", from);
        StickerEditFragment3 fragment = new StickerEditFragment3();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Left null if the host does not implement the listener, yet the seek bar and several
        // click cases call it without a check.
        if (context instanceof ToolStateListener)
            editorCallback = (ToolStateListener) context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            sourceFrom = getArguments().getString("key_from");
        }

        View rootView = inflater.inflate(R.layout.fragment_sticker_edit, container, false);

        toolsBar = (LinearLayout) rootView.findViewById(R.id.sticker_edit_tools_bar);
        colourButton = (LinearLayout) rootView.findViewById(R.id.sticker_edit_colour);
        colorIcon = (ImageView) rootView.findViewById(R.id.sticker_edit_color_icon);
        colorCircle = (ColorCircleViewPlus) rootView.findViewById(R.id.sticker_edit_color_icon_background);
        colorText = (TextView) rootView.findViewById(R.id.sticker_edit_color_text);

        opacityButton = (LinearLayout) rootView.findViewById(R.id.sticker_edit_opacity);
        eraserButton = (LinearLayout) rootView.findViewById(R.id.sticker_edit_eraser);
        flipButton = (LinearLayout) rootView.findViewById(R.id.sticker_edit_flip);
        addButton = (LinearLayout) rootView.findViewById(R.id.sticker_edit_add);
        opacitySeekBar = (PopSeekbar) rootView.findViewById(R.id.sticker_edit_seek_bar);
        fragmentContainer = (FrameLayout) rootView.findViewById(R.id.fragment_container);

        initViews();

        return rootView;
    }

    private void initViews() {
        // Set before the listener is attached, so the starting value of 100 is not reported
        // through onOpacityChanged.
        opacitySeekBar.setProgress(100);
        // The eraser is registered too, but onClick has no case for it, so clicking it only clears
        // the current highlight.
        setOnClickListeners(colourButton, opacityButton, eraserButton, flipButton, addButton);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress from 0 to 100 is passed on as is. SeekBar also reports progress that is
                // set in code, so setOpacity echoes back to the host through this callback.
                editorCallback.onOpacityChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        Log.e("msc", "needBlack = " + needBlack);
        // When needBlack is true the colour tool is fully opaque and enabled; otherwise it is
        // dimmed to 0.2 alpha and its button, icon, circle and label are all disabled.
        if (needBlack) {
            colourButton.setAlpha(1f);
            colourButton.setEnabled(needBlack);
            colorIcon.setEnabled(needBlack);
            colorCircle.setEnabled(needBlack);
            colorText.setEnabled(needBlack);
        } else {
            colourButton.setAlpha(0.2f);
            colourButton.setEnabled(needBlack);
            colorIcon.setEnabled(needBlack);
            colorCircle.setEnabled(needBlack);
            colorText.setEnabled(needBlack);
        }
        // Shows the stored colour as a flat gradient, with the same colour at both ends.
        colorCircle.setGradientColors(color, color);
        // A tool kept from an earlier view still has a reference, but its highlight is cleared
        // here.
        if (selectedTool != null) {
            ((ImageView) ((LinearLayout) selectedTool).getChildAt(0)).setColorFilter(null);
            ((TextView) ((LinearLayout) selectedTool).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }


        // Only the height of the tools bar changes; the rest of the layout stays the same.
        if ("from_pinboard".equals(sourceFrom)) {
            ViewGroup.LayoutParams layoutParams = toolsBar.getLayoutParams();
            layoutParams.height = ResourceUtils.getDimensionPixelSize(R.dimen.pinboard_content);
            toolsBar.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The old highlight is cleared first, so at most one tool looks selected at a time.
        if (selectedTool != null) {
            ((ImageView) ((LinearLayout) selectedTool).getChildAt(0)).setColorFilter(null);
            ((TextView) ((LinearLayout) selectedTool).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
        switch (v.getId()) {
            // Colour does not set selectedTool, so no tool stays highlighted while the colour
            // panel is open.
            case R.id.sticker_edit_colour:
                opacitySeekBar.setVisibility(View.INVISIBLE);
                fragmentContainer.setVisibility(View.VISIBLE);
                // Each click builds a new colour fragment and replaces the one in the container.
                CustomColorFragment colorFrame = CustomColorFragment.newInstance(FilterIdCache.getInstance().getBundleIds(), "Collage");
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, colorFrame).commit();
                break;
            case R.id.sticker_edit_opacity:
                ((ImageView) opacityButton.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView) opacityButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedTool = opacityButton;
                showOpacitySeekBar();
                break;
            case R.id.sticker_edit_flip:
                ((ImageView) flipButton.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                ((TextView) flipButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                selectedTool = flipButton;
                showToolsBar();
                // Flip highlights itself, returns to the bare tools bar, then asks the host to
                // reset.
                editorCallback.onReset();
                break;
            case R.id.sticker_edit_add:
                // Add changes no highlight or visibility here and only passes the state change to
                // the host.
                editorCallback.onStateChanged(true, -1);
                break;
            default:
                break;
        }
    }

    /**
     * Guarded by isAdded so a late call after removal does not touch the views.
     */
    private void showOpacitySeekBar() {
        if (isAdded()) {
            opacitySeekBar.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void showToolsBar() {
        toolsBar.setVisibility(View.VISIBLE);
        opacitySeekBar.setVisibility(View.INVISIBLE);
        fragmentContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * True while the colour panel is showing, the state that the colour click sets up.
     */
    public boolean isPanelShown() {
        return fragmentContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Stored first, so a call made before the view exists is applied later by initViews.
     */
    public void setNeedBlack(boolean needBlack) {
        this.needBlack = needBlack;
        if (colourButton != null) {
            Log.e("msc", "needBlack =====>> " + needBlack);
            if (needBlack) {
                colourButton.setAlpha(1f);
                colourButton.setEnabled(needBlack);
                colorIcon.setEnabled(needBlack);
                colorCircle.setEnabled(needBlack);
                colorText.setEnabled(needBlack);
            } else {
                colourButton.setAlpha(0.2f);
                colourButton.setEnabled(needBlack);
                colorIcon.setEnabled(needBlack);
                colorCircle.setEnabled(needBlack);
                colorText.setEnabled(needBlack);
            }
        }
    }

    /**
     * The highlight is cleared but selectedTool keeps its reference; the next click clears it
     * again with no harm.
     */
    public void resetPanel() {
        if (isAdded()) {
            opacitySeekBar.setVisibility(View.INVISIBLE);
            toolsBar.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.INVISIBLE);

            if (selectedTool != null) {
                ((ImageView) ((LinearLayout) selectedTool).getChildAt(0)).setColorFilter(null);
                ((TextView) ((LinearLayout) selectedTool).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * isShown also needs every ancestor to be visible, so a hidden parent makes this false even
     * when the seek bar itself is visible.
     */
    public boolean isSeekBarShown() {
        return opacitySeekBar.isShown();
    }

    public void setColor(int color) {
        this.color = color;
        if (colorCircle != null) {
            colorCircle.setGradientColors(color, color);
        }
    }

    /**
     * Scales a 0–1 opacity to seek bar progress, for example 0.5 gives 50; a null Float throws on
     * unboxing.
     */
    public void setOpacity(Float opacity) {
        if (opacitySeekBar != null) {
            opacitySeekBar.setProgress((int) (opacity * 100));
        }
    }
}
