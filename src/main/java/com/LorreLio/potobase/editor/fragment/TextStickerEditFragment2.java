/*
 * Drives a text sticker toolbar where each item toggles a setting, opens an embedded color picker,
 * or opens a shared seek bar whose meaning depends on seekMode. Toolbar actions run only when
 * StickerFocusHelper.focusedSticker is a TextStickerAttributes. Values go to the host's
 * AdjustListener: alignment through setSharpness, caps through setVignette, opacity through
 * setContrast, shadow through setBrightness, kerning through setHue and line spacing through
 * setSaturation. refresh copies the focused sticker's state back into the icons and picker.
 * selectedItem tracks the item tinted in the accent color.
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
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.listener.AdjustListener;
import com.LorreLio.potobase.newcollage.view.ColorPickerFragment;
import com.LorreLio.potobase.newcollage.view.widget.ColorCircleViewPlus;
import com.LorreLio.potobase.utils.FilterIdCache;
import com.LorreLio.potobase.utils.FontLoader;
import com.LorreLio.potobase.utils.font.FontEntry;
import com.LorreLio.potobase.widget.PopSeekbar;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.stickertext.TextStickerAttributes;

public class TextStickerEditFragment2 extends BaseFragment {
    private LinearLayout colourItem, spacingItem, kerningItem,
            capItem, shadowItem, opacityItem, alignItem,typefaceItem;
    /**
     * Item currently tinted; when the highlight is cleared, its first child is treated as the icon
     * and its second as the label.
     */
    private View selectedItem;
    private FrameLayout fragmentContainer;
    private ViewGroup contentLayout;
    private AdjustListener editorListener;
    private LinearLayout seekBarPanel;
    private PopSeekbar seekBar;
    /**
     * Values of seekMode, one per seek-bar item; the seek bar listener switches on them, so they
     * must stay distinct constants.
     */
    private final int opacityMode = 0, shadowMode = 1, kerningMode = 2, spacingMode = 3;
    private int seekMode;
    private ColorPickerFragment collageFragment;
    /**
     * Colour given to setColour, kept so the picker and color icon can be seeded when the view is
     * created.
     */
    private int colour;
    /**
     * Alignment index that the align item cycles 0, 1, 2, then back to 0; refresh reloads it from
     * the sticker.
     */
    int alignType = 0;
    private ColorCircleViewPlus colorIcon;
    private TextView typefaceIcon;
    private ImageView alignIcon;
    private ImageView capIcon;
    /**
     * 0 for normal case and 1 for all caps, matching the sticker's isAllCap.
     */
    private int capState;
    /**
     * Read from the "key_from" argument; "from_pinboard" makes bindViews resize the content area.
     */
    private String sourceTag;
    public static TextStickerEditFragment2 newInstance(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("key_from", from);
        TextStickerEditFragment2 fragment = new TextStickerEditFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // editorListener is set only when the host context implements AdjustListener.
        if (context instanceof AdjustListener)
            this.editorListener = (AdjustListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Read before bindViews, which uses sourceTag to size the content area.
            sourceTag = getArguments().getString("key_from");
        }
        View v = inflater.inflate(R.layout.fragment_new_text_sticker_edit_remake, container, false);
        collageFragment = ColorPickerFragment.newInstance(FilterIdCache.getInstance().getBundleIds(), "Collage");
        // Seeds the picker with the colour last given to setColour. The replace transaction below
        // commits asynchronously, which is why refresh checks collageFragment.isAdded.
        collageFragment.applyColor(colour);
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, collageFragment).commit();
        bindViews(v);
        // Runs after bindViews so the icons exist when refresh copies the focused sticker's state
        // into them.
        refresh();
        return v;
    }

    private void bindViews(View v) {
        this.seekBarPanel = (LinearLayout) v.findViewById(R.id.seek_bar_parent);

        this.colourItem = (LinearLayout) v.findViewById(R.id.text_sticker_edit_remake_colour);
        this.alignItem = (LinearLayout) v.findViewById(R.id.text_sticker_edit_remake_align);
        this.opacityItem = (LinearLayout) v.findViewById(R.id.text_sticker_edit_remake_opacity);
        this.shadowItem = (LinearLayout) v.findViewById(R.id.text_sticker_edit_remake_shadow);
        this.capItem = (LinearLayout) v.findViewById(R.id.text_sticker_edit_remake_cap);
        this.kerningItem = (LinearLayout) v.findViewById(R.id.text_sticker_edit_remake_kerning);
        this.spacingItem = (LinearLayout) v.findViewById(R.id.text_sticker_edit_remake_spacing);
        this.typefaceItem = (LinearLayout) v.findViewById(R.id.text_sticker_edit_remake_typeface);

        this.fragmentContainer = (FrameLayout) v.findViewById(R.id.fragment_container);
        this.contentLayout = (ViewGroup) findViewIn(v, R.id.layout_content);
        this.seekBar = (PopSeekbar) findViewIn(v, R.id.seek_bar_neww);

        this.alignIcon = (ImageView) v.findViewById(R.id.text_sticker_edit_remake_align_icon);
        this.capIcon = (ImageView) v.findViewById(R.id.text_sticker_edit_remake_cap_icon);
        this.colorIcon = (ColorCircleViewPlus) v.findViewById(R.id.text_sticker_edit_reamke_color_icon_background);
        this.typefaceIcon = (TextView)v.findViewById(R.id.text_sticker_edit_remake_typeface_icon);

        // The pinboard host gets a fixed content height from the pinboard_content dimension; other
        // hosts keep the layout height.
        if ("from_pinboard".equals(sourceTag)) {
            ViewGroup.LayoutParams contentLayoutLayoutParams = contentLayout.getLayoutParams();
            contentLayoutLayoutParams.height = ResourceUtils.getDimensionPixelSize(R.dimen.pinboard_content);
            contentLayout.setLayoutParams(contentLayoutLayoutParams);
        }

        if(this.selectedItem != null){
            if(((LinearLayout)this.selectedItem).getChildAt(1) instanceof ImageView){
                ((ImageView)((LinearLayout)this.selectedItem).getChildAt(1)).setColorFilter(null);
            }
            if(((LinearLayout)this.selectedItem).getChildAt(2) instanceof TextView){
                ((TextView)((LinearLayout)this.selectedItem).getChildAt(2)).setTextColor(getResources().getColor(R.color.black));
            }
        }
        this.setOnClickListeners(typefaceItem, colourItem, alignItem, opacityItem, shadowItem, capItem, kerningItem,
                spacingItem);
        // Shows the stored colour until refresh replaces it with the sticker's text colour.
        this.colorIcon.setColor(this.colour);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Clears the previous tint before handling the tap, so only the newly chosen seek-bar item
        // ends up tinted.
        if(this.selectedItem != null){
            ((ImageView)((LinearLayout)this.selectedItem).getChildAt(0)).setColorFilter(null);
            ((TextView)((LinearLayout)this.selectedItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
        // No toolbar action runs unless the focused sticker is a text sticker.
        if(StickerFocusHelper.focusedSticker instanceof TextStickerAttributes){
            TextStickerAttributes sticker = (TextStickerAttributes) StickerFocusHelper.focusedSticker;

            switch (view.getId()) {
                case R.id.text_sticker_edit_remake_colour:
                    showFragmentContainer();
                    break;
                case R.id.text_sticker_edit_remake_align:
                    hidePanels();
                    // Each tap advances the alignment one step and shows that icon; e.g. 1 (middle
                    // icon) becomes 2 (right icon), and 2 wraps to 0 (left icon). Any other value
                    // restarts at 0.
                    switch (this.alignType){
                        case 0:{
                            this.alignIcon.setImageResource(R.drawable.n_edit_font_mid_turn);
                            alignType = 1;
                        }
                        break;
                        case 1:{
                            this.alignIcon.setImageResource(R.drawable.n_edit_font_right_turn);
                            alignType = 2;
                        }
                        break;
                        case 2:{
                            this.alignIcon.setImageResource(R.drawable.n_edit_font_left_turn);
                            alignType = 0;
                        }
                        break;
                        default:{
                            this.alignIcon.setImageResource(R.drawable.n_edit_font_left_turn);
                            alignType = 0;
                        }
                    }
                    // The new alignment index goes to the listener through setSharpness.
                    editorListener.setSharpness(alignType);
                    break;
                case R.id.text_sticker_edit_remake_opacity:
                    ((ImageView)opacityItem.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                    ((TextView)opacityItem.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                    this.selectedItem = opacityItem;
                    seekMode = opacityMode;
                    // The bar shows transparency, not opacity: an opacity of 0.75 gives progress
                    // 25, and the listener later gets max minus progress, 75 if the max is 100.
                    this.showSeekBarPanel(Math.round((1 - sticker.getTextOpacity()) * 100));
                    break;
                case R.id.text_sticker_edit_remake_shadow:
                    ((ImageView)shadowItem.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                    ((TextView)shadowItem.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                    this.selectedItem = shadowItem;
                    seekMode = shadowMode;
                    // Shadow, kerning and spacing fractions are scaled by 100 and truncated by the
                    // int cast, so 0.456 becomes 45, while opacity is rounded.
                    this.showSeekBarPanel((int) (sticker.getShadowProgress() * 100));
                    break;
                case R.id.text_sticker_edit_remake_cap:
                    hidePanels();
                    // Toggles between normal (0) and all caps (1); setVignette then reports the
                    // new state.
                    switch (this.capState){
                        case 0:{
                            this.capIcon.setImageResource(R.drawable.n_edit_font_cap_select);
                            this.capState = 1;
                        }
                        break;
                        case 1:{
                            this.capIcon.setImageResource(R.drawable.n_edit_font_cap_normal);
                            this.capState = 0;
                        }
                        break;
                    }
                    this.editorListener.setVignette(capState);
                    break;
                case R.id.text_sticker_edit_remake_kerning:
                    ((ImageView)kerningItem.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                    ((TextView)kerningItem.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                    this.selectedItem = kerningItem;
                    seekMode = kerningMode;
                    this.showSeekBarPanel((int) (sticker.getWordSpacing() * 100));
                    break;
                case R.id.text_sticker_edit_remake_spacing:
                    ((ImageView)spacingItem.getChildAt(0)).setColorFilter(getResources().getColor(R.color.color_0089ff));
                    ((TextView)spacingItem.getChildAt(1)).setTextColor(getResources().getColor(R.color.color_0089ff));
                    this.selectedItem = spacingItem;
                    seekMode = spacingMode;
                    this.showSeekBarPanel((int) (sticker.getLineSpacing() * 100));
                    break;
                case R.id.text_sticker_edit_remake_typeface:
                    hidePanels();
                    // Both panels are hidden and the listener is told through setActive(true).
                    editorListener.setActive(true);
            }
        }
        // Set again on every tap. It reads seekMode when the progress changes, so the mode chosen
        // above decides which listener setter receives the value.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                switch (seekMode) {
                    case opacityMode:
                        // Turns the transparency shown on the bar back into opacity before passing
                        // it on.
                        editorListener.setContrast(TextStickerEditFragment2.this.seekBar.getMax() - i);
                        break;
                    case shadowMode:
                        editorListener.setBrightness(i);
                        break;
                    case kerningMode:
                        editorListener.setHue(i);
                        break;
                    case spacingMode:
                        editorListener.setSaturation(i);
                        break;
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


    private void hidePanels() {
        this.fragmentContainer.setVisibility(View.GONE);
        this.seekBarPanel.setVisibility(View.GONE);
    }

    private void showFragmentContainer() {
        this.fragmentContainer.setVisibility(View.VISIBLE);
        this.seekBarPanel.setVisibility(View.GONE);
    }

    private void showSeekBarPanel(int progress) {
        this.seekBarPanel.setVisibility(View.VISIBLE);
        this.fragmentContainer.setVisibility(View.GONE);
        seekBar.setProgress(progress);
    }

    public void refresh() {
        // Returns early when the fragment is not added, so the resource and view calls below run
        // only while attached.
        if (!this.isAdded()) return;
        hidePanels();

        if(this.selectedItem != null){
            ((ImageView)((LinearLayout)this.selectedItem).getChildAt(0)).setColorFilter(null);
            ((TextView)((LinearLayout)this.selectedItem).getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
        }
        // All state below comes from the focused sticker; with no text sticker focused, only the
        // panels and the tint are reset.
        if (StickerFocusHelper.focusedSticker instanceof TextStickerAttributes) {
            TextStickerAttributes sticker = (TextStickerAttributes) StickerFocusHelper.focusedSticker;
            // Values outside 0 to 2 fall to the default case, which shows the left icon and sets
            // alignType to 0, so the next align tap moves to 1.
            this.alignType = sticker.getAlignType();
            if (this.isAdded()){
                switch (this.alignType){
                    case 0:{
                        this.alignIcon.setImageResource(R.drawable.n_edit_font_left_turn);
                        this.alignType = 0;
                    }
                    break;
                    case 1:{
                        this.alignIcon.setImageResource(R.drawable.n_edit_font_mid_turn);
                        this.alignType = 1;
                    }
                    break;
                    case 2:{
                        this.alignIcon.setImageResource(R.drawable.n_edit_font_right_turn);
                        this.alignType = 2;
                    }
                    break;
                    default:{
                        this.alignIcon.setImageResource(R.drawable.n_edit_font_left_turn);
                        this.alignType = 0;
                    }
                    break;
                }
            }
            this.capState = ((sticker.isAllCap()) ? 1 : 0);
            if (this.isAdded()){
                switch (this.capState){
                    case 0:{
                        this.capIcon.setImageResource(R.drawable.n_edit_font_cap_normal);
                    }
                    break;
                    case 1:{
                        this.capIcon.setImageResource(R.drawable.n_edit_font_cap_select);
                    }
                    break;
                }
            }
            // The picker may not be attached yet, because its transaction from onCreateView
            // commits asynchronously.
            if(collageFragment != null && collageFragment.isAdded()){
                collageFragment.setCurrentColor(sticker.getTextColor());
            }

            this.colorIcon.setColor(sticker.getTextColor());
            float shadow = sticker.getShadowProgress();
            float opacity = sticker.getTextOpacity();
            float spacing = sticker.getLineSpacing();
            float kerning = sticker.getWordSpacing();
            // show the sticker's font on the typeface icon
            FontEntry font = FontLoader.getFontFile(sticker.getFontDir());
            // When FontLoader finds no entry, or the entry has no typeface, the icon keeps its
            // current face.
            if (font != null) {
                Typeface typeface = font.getTypeface();
                if (typeface != null) {
                    this.typefaceIcon.setTypeface(typeface);
                }
            }
        }
    }

    public void setColour(int colour) {
        // colorIcon is null until bindViews runs. Only the icon changes here; the picker gets this
        // colour through applyColor the next time onCreateView runs.
        this.colour = colour;
        if(this.colorIcon != null){
            this.colorIcon.setColor(colour);
        }
    }
}
