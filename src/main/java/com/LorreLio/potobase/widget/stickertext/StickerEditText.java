/*
 * An EditText for a text sticker whose font size follows its sticker parent's size times a scale
 * factor, not a fixed size. The size comes from a StickerParent set with setStickerParent, or else
 * from the direct parent view. It is recomputed when the view attaches, when the scale changes, or
 * when a parent calls refreshTextSize. All text passes through a TypefaceLoader in setText, so
 * case transforms and letter spacing take effect by setting the current text again. Shadow and
 * line spacing are worked out from the text size at the moment they are set, and the selection
 * menu and insertion handle are suppressed.
 */
package com.LorreLio.potobase.widget.stickertext;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.utils.FontLoader;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.font.FontEntry;

import de.morrox.fontinator.utilities.TypefaceLoader;

import java.lang.reflect.Field;

@SuppressLint("AppCompatCustomView")
public class StickerEditText extends EditText {
    /**
     * Last value passed to setAlpha, kept so applyAlpha can put it back on the view.
     */
    private float alpha = 1;
    /**
     * Multiplier for the text size: the pixel size is parent size × 0.15 × scale.
     */
    private float scale = 1;

    private TypefaceLoader typefaceLoader;
    private StickerParent stickerParent;

    public StickerEditText(Context context) {
        super(context);
        // 当创建StickerEditText的时候创建typefaceLoader
        typefaceLoader = TypefaceLoader.get(this, context, null);
        initialize();
    }

    public StickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        typefaceLoader = TypefaceLoader.get(this, context, attrs);
        initialize();
    }

    public StickerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        typefaceLoader = TypefaceLoader.get(this, context, attrs);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        typefaceLoader = TypefaceLoader.get(this, context, attrs);
        initialize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent may only be reachable once attached, so the size is recomputed here; until
        // then getParentSize can return 0 and no size is set.
        refreshTextSize();
    }

    @Override
    @Deprecated
    public void setScaleX(float scaleX) {
        // Horizontal view scaling becomes text resizing, so the view itself is not stretched;
        // setScaleY does nothing and getScaleX reports this same factor.
        setScale(scaleX);
    }

    @Override
    @Deprecated
    public void setScaleY(float scaleY) {
    }

    public void setScale(float scale) {
        this.scale = scale;
        refreshTextSize();
    }

    public float getScale() {
        return scale;
    }

    @Override
    @Deprecated
    public float getScaleX() {
        return scale;
    }

    @Override
    @Deprecated
    public void setTextSize(float size) {
        super.setTextSize(size);
    }

    @Override
    @Deprecated
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    @Override
    public void setAlpha(@FloatRange(from = 0.0, to = 1.0) float value) {
        alpha = value;
        super.setAlpha(value);
    }

    public void applyAlpha() {
        super.setAlpha(alpha);
    }

    public void refreshTextSize() {
        setTextSizeByScale(scale);
    }

    public void setStickerParent(StickerParent stickerParent) {
        this.stickerParent = stickerParent;
    }

    /**
     * Prefers the parent given to setStickerParent, falls back to the direct parent if it is a
     * StickerParent, and returns 0 otherwise.
     */
    public float getParentSize() {
        if (stickerParent != null) {
            return stickerParent.getSize();
        } else if (getParent() != null && getParent() instanceof StickerParent) {
            return ((StickerParent)getParent()).getSize();
        }
        return 0;
    }

    public synchronized void setTextSizeByScale(float scale) {
        float size = getParentSize();
        // With no known parent size the current text size is left as it is. Example: parent size
        // 1000 and scale 1.2 give 1000 × 0.15 × 1.2 = 180 px.
        if (size > 0) {
            Log.d("stsb", "" + size * 0.15f * scale + "#" +size + "#" + scale);
            // Pixel units keep the computed size from being multiplied again by screen density.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.15f * scale);
        }
    }

    protected void initialize() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setTextColor(Color.rgb(0x23, 0x23, 0x23));
        setMinWidth(DensityUtils.dpToPx(10.0f));
        setLongClickable(false);
        // Stops the keyboard from opening a full-screen extracted editor in landscape, so typing
        // stays in the sticker.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Returning false from onCreateActionMode keeps the cut/copy/paste toolbar from appearing
        // when text is selected.
        setCustomSelectionActionModeCallback(
                new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {

                    }
                }
        );

    }

    private Paint tempPaint;

    /**
     * Created on first use and reused after that; a solid orange fill paint.
     */
    private Paint getTempPaint() {
        if (tempPaint == null) {
            tempPaint = new Paint();
            tempPaint.setStyle(Paint.Style.FILL);
            tempPaint.setColor(Color.rgb(0xff, 0xaa, 0x00));
        }
        return tempPaint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before every touch is handled, so the editor's insertion controller is already off
        // when the framework processes the tap.
        disableInsertionHandle();
        return super.onTouchEvent(event);
    }

    private void disableInsertionHandle() {
        //disable insertionHandle
        try {
            // Reaches the TextView's private editor through reflection and clears its
            // insertion-controller flag; if a field is missing or inaccessible, the exception is
            // swallowed and the handle stays as it was.
            Field field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(this);
            Field fieldSuspended = Class.forName("android.widget.Editor")
                    .getDeclaredField("mInsertionControllerEnabled");
            fieldSuspended.setAccessible(true);
            fieldSuspended.set(editor, false);
        } catch (Exception e) {
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every text change, including those made by setTransform and setLetterSpace, goes through
        // the loader, which returns the text and buffer type actually used.
        Pair p = TypefaceLoader.inject(typefaceLoader, text, type);
        super.setText((CharSequence) p.first, (BufferType) p.second);
    }

    public void setFont(String path) {
        typefaceLoader.setFont(path);
    }

    public void setFont(@StringRes int strId) {
        typefaceLoader.setFont(getResources().getString(strId));
    }

    private TypefaceLoader.TRANSFORM transform;
    private FontDir fontDir;

    public void setFontDir(FontDir fontDir) {
        this.fontDir = fontDir;
        // Null resets to the default typeface; if the font lookup or its typeface is null, the
        // previous typeface stays, though fontDir is still stored.
        if (fontDir == null) {
            setTypeface(Typeface.DEFAULT);
        } else {
            FontEntry fontEntry = FontLoader.getFontFile(fontDir);
            if (fontEntry != null) {
                Typeface tf = fontEntry.getTypeface();
                if (tf != null) {
                    setTypeface(tf);
                }
            }
        }
    }

    public FontDir getFontDir() {
        return fontDir;
    }

    public TypefaceLoader.TRANSFORM getTransform() {
        return transform;
    }

    public void setTransform(TypefaceLoader.TRANSFORM transform) {
        // Null is ignored and the previous transform is kept; otherwise the current text is set
        // again so the loader applies the new case rule.
        if (transform != null) {
            this.transform = transform;
            typefaceLoader.setUpperCase(transform);
            setText(getText().toString(), BufferType.NORMAL);
        }
    }

    private boolean bold;

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        // Bolding uses the paint's fake-bold flag, so it does not depend on the typeface having a
        // bold style.
        this.getPaint().setFakeBoldText(bold);
    }

    private float shadow_distance_scale;
    //实现 阴影 的距离属性

    public float getShadow_distance_scale() {
        return shadow_distance_scale;
    }

    public void setShadow_distance_scale(float shadow_distance_scale) {
        //当 阴影 控制条拉到0的时候 把阴影减掉
        this.shadow_distance_scale = shadow_distance_scale;

        //做出来的是阴影距离
        float d = 0.104166664f * (shadow_distance_scale * getTextSize());
        // Example: text size 48 and distance scale 1 give an offset of about 5 px and a blur
        // radius of 3 px; the offset grows with the scale, while the radius depends only on text
        // size.
        float shadwlayer = 0.0625f * getTextSize();

        // A zero scale also sets the radius to 0, which removes the shadow.
        if (shadow_distance_scale == 0) {
            shadwlayer = 0;
        }
        //设置阴影
        setShadowLayer(shadwlayer, d, d, Color.BLACK);
    }

    private float verticalSpacing;

    public float getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        // Extra line spacing is added in pixels from the current text size, e.g. 0.3 at size 60
        // adds 30 px; it is not recomputed if the text size changes later.
        setLineSpacing(this.verticalSpacing * getTextSize() * 1.66666666f, 1);
    }

    private float letterSpacing;

    /**
     * Returns the value stored by setLetterSpace, not the paint's letter spacing.
     */
    @Override
    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpace(float letterSpacing) {
        // Only a changed value is processed, because each change sets the whole text again.
        if (this.letterSpacing != letterSpacing) {
            if (letterSpacing == 0) {
                // Zero is turned into 0.01 before it is stored and passed on.
                letterSpacing = (float) (letterSpacing + 0.01);
            }
            this.letterSpacing = letterSpacing;
            // The loader receives eight times the stored value, and setting the text again makes
            // it apply the spacing to the characters.
            typefaceLoader.setLetterSpace(letterSpacing * 8f);
            setText(getText().toString(), BufferType.NORMAL);
        }
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        // Radius is capped at 25 px, while offsets and colour pass through unchanged. Example:
        // text size 480 gives 0.0625 × 480 = 30, which is drawn as 25.
        if (radius > 25.0f) {
            super.setShadowLayer(25.0f, dx, dy, color);
        } else {
            super.setShadowLayer(radius, dx, dy, color);
        }
    }
}
