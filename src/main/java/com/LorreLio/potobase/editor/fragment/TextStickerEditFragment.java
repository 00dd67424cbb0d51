/*
 * Drives the text sticker toolbar, always acting on whichever sticker
 * StickerFocusHelper.focusedSticker holds, as long as it is a TextStickerAttributes. refreshState
 * copies that sticker's alignment, capitalisation, colour and font into the icons. Clicks do one
 * of three things. Align and cap cycle a value and report it to the AdjustListener host. Opacity,
 * shadow, kerning and spacing share one seek bar, and selectedIndex picks which listener method
 * gets its progress. Colour shows the CustomColorFragment child. The highlighted button is tracked
 * in selectedButton.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.LorreLio.potobase.editor.listener.AdjustListener;
import com.LorreLio.potobase.newcollage.view.CustomColorFragment;
import com.LorreLio.potobase.newcollage.view.widget.ColorCircleViewPlus;
import com.LorreLio.potobase.utils.FilterIdCache;
import com.LorreLio.potobase.utils.FontLoader;
import com.LorreLio.potobase.utils.font.FontEntry;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.pieceview.StickerHandler;
import com.LorreLio.potobase.widget.stickertext.TextStickerAttributes;
import com.LorreLio.potobase.widget.trackseekbar.TrackSeekBar;

public class TextStickerEditFragment extends BaseFragment {
    private LinearLayout colourButton;
    private LinearLayout alignButton;
    private LinearLayout opacityButton;
    private LinearLayout shadowButton;
    private LinearLayout capButton;
    private LinearLayout kerningButton;
    private LinearLayout spacingButton;
    private LinearLayout typefaceButton;
    private LinearLayout seekBarParent;
    private ImageView alignIcon;
    private ImageView capIcon;
    private ColorCircleViewPlus colourIconBackground;
    private TextView typefaceIcon;
    private AdjustListener listener;
    /**
     * Holds the tinted button. onClick and refreshState cast its child 0 to ImageView and child 1
     * to TextView.
     */
    private View selectedButton;
    /**
     * Holds one of the four mode constants below. The seek bar listener reads it on each change,
     * and it starts as 0, which is opacityMode.
     */
    private int selectedIndex;
    private final int opacityMode = 0;
    private final int shadowMode = 1;
    private final int kerningMode = 2;
    private final int spacingMode = 3;
    private TrackSeekBar seekBar;
    private TextView seekBarNumber;
    /**
     * Holds 0, 1 or 2, cycled by the align button and reloaded from the sticker in refreshState.
     */
    int alignType = 0;
    /**
     * Holds 0 for normal case and 1 for all caps, matching the sticker's isAllCap.
     */
    private int capType;
    private int colour;
    private CustomColorFragment textColorPicker;
    private FrameLayout fragmentContainer;

    public TextStickerEditFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AdjustListener) {
            listener = (AdjustListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_text_sticker, container, false);
        // A new picker is built on every view creation. commit only schedules the transaction, so
        // the picker is not yet added when refreshState runs below.
        textColorPicker = CustomColorFragment.newInstance(FilterIdCache.getInstance().getBundleIds(), "Collage");
        // Seeds the picker with the colour stored by setColour.
        textColorPicker.applyColor(colour);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, textColorPicker).commit();
        bindViews(view);
        // The fragment is already added during onCreateView, so refreshState does not return early
        // here and the icons match the focused sticker.
        refreshState();
        return view;
    }

    private void bindViews(View view) {
        seekBarParent = (LinearLayout) view.findViewById(R.id.seek_bar_parent);
        colourButton = (LinearLayout) view.findViewById(R.id.text_sticker_edit_remake_colour);
        alignButton = (LinearLayout) view.findViewById(R.id.text_sticker_edit_remake_align);
        opacityButton = (LinearLayout) view.findViewById(R.id.text_sticker_edit_remake_opacity);
        shadowButton = (LinearLayout) view.findViewById(R.id.text_sticker_edit_remake_shadow);
        capButton = (LinearLayout) view.findViewById(R.id.text_sticker_edit_remake_cap);
        kerningButton = (LinearLayout) view.findViewById(R.id.text_sticker_edit_remake_kerning);
        spacingButton = (LinearLayout) view.findViewById(R.id.text_sticker_edit_remake_spacing);
        typefaceButton = (LinearLayout) view.findViewById(R.id.text_sticker_edit_remake_typeface);
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragment_container);
        seekBar = (TrackSeekBar) view.findViewById(R.id.seek_bar_adjust);
        seekBarNumber = (TextView) view.findViewById(R.id.seek_bar_number_adjust);
        alignIcon = (ImageView) view.findViewById(R.id.text_sticker_edit_remake_align_icon);
        capIcon = (ImageView) view.findViewById(R.id.text_sticker_edit_remake_cap_icon);
        colourIconBackground = (ColorCircleViewPlus) view.findViewById(R.id.text_sticker_edit_reamke_color_icon_background);
        typefaceIcon = (TextView) view.findViewById(R.id.text_sticker_edit_remake_typeface_icon);
        // Here the highlight is cleared by checking the types of children 1 and 2 before casting
        // them.
        if(selectedButton!=null){
            if(((LinearLayout)selectedButton).getChildAt(1) instanceof ImageView) {
                ((ImageView)((LinearLayout)selectedButton).getChildAt(1)).setColorFilter(null);
            }
            if(((LinearLayout)selectedButton).getChildAt(2) instanceof TextView){
                ((TextView)(((LinearLayout)selectedButton).getChildAt(2))).setTextColor(getResources().getColor(R.color.black));
            }
        }
        // The seek bar listener is not set here; it is registered on the first click.
        setOnClickListeners(typefaceButton, colourButton, alignButton, opacityButton, shadowButton, capButton, kerningButton, spacingButton);
        colourIconBackground.setColor(colour);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(selectedButton!=null){
            ((ImageView)((LinearLayout)selectedButton).getChildAt(0)).setColorFilter(null);
            ((TextView)((LinearLayout)selectedButton).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
        // If the focused sticker is missing or not a text sticker, no case runs, but the previous
        // highlight is still cleared and the seek bar listener is still re-registered.
        StickerHandler piece = StickerFocusHelper.focusedSticker;
        if (piece instanceof TextStickerAttributes) {
            TextStickerAttributes attributes = (TextStickerAttributes) piece;
            switch (view.getId()) {
                case R.id.text_sticker_edit_remake_align:
                    hidePanels();
                    // Cycles left (0) to middle (1) to right (2) and back to 0; any other value
                    // resets to left.
                    switch (alignType) {
                        case 0:
                            alignIcon.setImageResource(R.drawable.n_edit_font_mid_turn);
                            alignType = 1;
                            break;
                        case 1:
                            alignIcon.setImageResource(R.drawable.n_edit_font_right_turn);
                            alignType = 2;
                            break;
                        case 2:
                            alignIcon.setImageResource(R.drawable.n_edit_font_left_turn);
                            alignType = 0;
                            break;
                        default:
                            alignIcon.setImageResource(R.drawable.n_edit_font_left_turn);
                            alignType = 0;
                            break;
                    }
                    // The new alignment is reported through setSharpness.
                    listener.setSharpness(alignType);
                    break;
                case R.id.text_sticker_edit_remake_cap:
                    hidePanels();
                    // Toggles between 0 and 1; any other value is left as it is but still reported
                    // through setVignette.
                    switch (capType) {
                        case 0:
                            capIcon.setImageResource(R.drawable.n_edit_font_cap_select);
                            capType = 1;
                            break;
                        case 1:
                            capIcon.setImageResource(R.drawable.n_edit_font_cap_normal);
                            capType = 0;
                            break;
                    }
                    listener.setVignette(capType);
                    break;
                case R.id.text_sticker_edit_remake_colour:
                    // The colour panel does not change the highlight, so it remains cleared after
                    // this click.
                    showColourPanel();
                    break;

                case R.id.text_sticker_edit_remake_kerning:
                    ((ImageView)kerningButton.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                    ((TextView)kerningButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                    selectedButton = kerningButton;
                    selectedIndex = kerningMode;
                    // The cast truncates: a word spacing of 0.257 gives 25.7, which becomes 25.
                    showSeekBar((int) (attributes.getWordSpacing() * 100));
                    break;
                case R.id.text_sticker_edit_remake_opacity:
                    ((ImageView)opacityButton.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                    ((TextView)opacityButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                    selectedButton = opacityButton;
                    selectedIndex = opacityMode;
                    // The bar shows transparency rather than opacity: an opacity of 0.8 gives
                    // round(0.2 * 100) = 20. round absorbs float error such as 19.9999.
                    showSeekBar(Math.round((1 - attributes.getTextOpacity()) * 100));
                    break;
                case R.id.text_sticker_edit_remake_shadow:
                    ((ImageView)shadowButton.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                    ((TextView)shadowButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                    selectedButton = shadowButton;
                    selectedIndex = shadowMode;
                    // The shadow progress is scaled the same way as spacing, ×100 and truncated.
                    showSeekBar((int) (attributes.getShadowProgress() * 100));
                    break;
                case R.id.text_sticker_edit_remake_spacing:
                    ((ImageView)spacingButton.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                    ((TextView)spacingButton.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                    selectedButton = spacingButton;
                    selectedIndex = spacingMode;
                    showSeekBar((int) (attributes.getLineSpacing() * 100));
                    break;
                case R.id.text_sticker_edit_remake_typeface:
                    hidePanels();
                    // Typeface hides both panels and asks the host to activate through
                    // setActive(true).
                    listener.setActive(true);
                    break;
            }
        }
        // A new listener replaces the old one on every click. showSeekBar's setProgress runs
        // before this line, so on the first click no listener is notified; on later clicks the
        // previous listener is, and it reads the already updated selectedIndex.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarNumber.setText(String.valueOf(progress));
                // Places the label's centre over the thumb, using integer half width.
                seekBarNumber.setX(TextStickerEditFragment.this.seekBar.getTrumbCenterX() - seekBarNumber.getWidth() / 2);
                switch (selectedIndex) {
                    case opacityMode:
                        // Inverts back to opacity. Assuming a max of 100, progress 20 sends
                        // setContrast(80).
                        listener.setContrast(TextStickerEditFragment.this.seekBar.getMax() - progress);
                        break;
                    case shadowMode:
                        listener.setBrightness(progress);
                        break;
                    case kerningMode:
                        listener.setHue(progress);
                        break;
                    case spacingMode:
                        listener.setSaturation(progress);
                        break;
                }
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
    }

    /**
     * Hides both the colour container and the seek bar, which also removes them from layout.
     */
    private void hidePanels() {
        fragmentContainer.setVisibility(View.GONE);
        seekBarParent.setVisibility(View.GONE);
    }

    private void showColourPanel() {
        fragmentContainer.setVisibility(View.VISIBLE);
        seekBarParent.setVisibility(View.GONE);
    }

    /**
     * The label text is set directly because onProgressChanged does not fire when no listener
     * exists yet or when the progress is unchanged.
     */
    private void showSeekBar(int progress) {
        seekBarParent.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        seekBar.setProgress(progress);
        seekBarNumber.setText(String.valueOf(progress));
    }

    /**
     * Resynchronises the panels and icons with the focused sticker; it returns early unless the
     * fragment is added.
     */
    public void refreshState() {
        if(!isAdded()){
            return;
        }
        hidePanels();
        if(selectedButton!=null){
            ((ImageView)((LinearLayout)selectedButton).getChildAt(0)).setColorFilter(null);
            ((TextView)((LinearLayout)selectedButton).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
        StickerHandler piece = StickerFocusHelper.focusedSticker;
        if (piece instanceof TextStickerAttributes) {
            TextStickerAttributes attributes = (TextStickerAttributes) piece;
            // The sticker's alignment replaces the local cycle value, and unknown values fall back
            // to 0 with the left icon.
            alignType = attributes.getAlignType();
            if(isAdded()) {
                switch (alignType) {
                    case 0:
                        alignIcon.setImageResource(R.drawable.n_edit_font_left_turn);
                        alignType = 0;
                        break;
                    case 1:
                        alignIcon.setImageResource(R.drawable.n_edit_font_mid_turn);
                        alignType = 1;
                        break;
                    case 2:
                        alignIcon.setImageResource(R.drawable.n_edit_font_right_turn);
                        alignType = 2;
                        break;
                    default:
                        alignIcon.setImageResource(R.drawable.n_edit_font_left_turn);
                        alignType = 0;
                        break;
                }
            }
            boolean allCap = attributes.isAllCap();
            capType = allCap ? 1 : 0;
            if(isAdded()) {
                switch (capType) {
                    case 0:
                        capIcon.setImageResource(R.drawable.n_edit_font_cap_normal);
                        break;
                    case 1:
                        capIcon.setImageResource(R.drawable.n_edit_font_cap_select);
                        break;
                }
            }
            // The picker is updated only after its commit has run; before that, it was seeded
            // through applyColor in onCreateView.
            if (textColorPicker != null && textColorPicker.isAdded()) {
                textColorPicker.setCurrentColor(attributes.getTextColor());
            }
            int textColor = attributes.getTextColor();
            colourIconBackground.setColor(textColor);
            float shadowProgress = attributes.getShadowProgress();
            float textOpacity = attributes.getTextOpacity();
            float lineSpacing = attributes.getLineSpacing();
            float wordSpacing = attributes.getWordSpacing();
            // If no font entry is found for the sticker's font directory, or it has no typeface,
            // the icon keeps its current typeface.
            FontEntry fontFile = FontLoader.getFontFile(attributes.getFontDir());
            if (fontFile != null) {
                Typeface typeface = fontFile.getTypeface();
                if (typeface != null) {
                    typefaceIcon.setTypeface(typeface);
                }
            }
        }
    }

    /**
     * The colour is stored for the next onCreateView, where it seeds the picker and the icon, and
     * it is also applied to the icon at once if the view is bound.
     */
    public void setColour(int colour) {
        this.colour = colour;
        if (colourIconBackground != null) {
            colourIconBackground.setColor(colour);
        }
    }
}
