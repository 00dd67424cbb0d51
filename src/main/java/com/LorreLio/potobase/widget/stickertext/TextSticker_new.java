/*
 * A text sticker that can be moved and resized: a RelativeLayout inflated with a content
 * container, close, drag and width-adjust handles and a border, whose first container child is the
 * StickerEditText holding the text. Style setters for color, opacity, alignment, spacing, shadow,
 * font and caps forward to that edit text and mirror the values in fields, so saveState and
 * restoreState can snapshot and reapply them. Position is kept both as view translation and as
 * fractions of the parent's content size, so restorePosition can reapply it after the parent
 * changes size. Touches are always intercepted: onTouchEvent hit-tests the handles, handles close
 * and menu taps on ACTION_UP, then forwards a copy mapped to parent coordinates to
 * TextStickerTouchHandler. The edit text's maximum width follows widthRatio times the parent's
 * getSize(), which scaling and width gestures recompute.
 */
package com.LorreLio.potobase.widget.stickertext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.ValueHolder;
import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.utils.ViewStyleHelper;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.gesture.TextStickerController;
import com.LorreLio.potobase.widget.gesture.TextStickerTouchHandler;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.pieceview.StickerHandler;

public class TextSticker_new extends RelativeLayout implements StickerHandler, StickerParent, TextStickerAttributes {

    private final String TAG = "TextSticker";
    /**
     * Fraction of getSize() given to the edit text's max width in updateMaxWidth;
     * setManualWidthRatio clamps it to 0.2..2, while measureWidthRatio, applyScale and
     * syncWidthRatio set it without clamping.
     */
    private float widthRatio = 0.8f;
    public float bgMargin;
    public float containerPadding;
    private ImageView widthAdjustHandle;
    private ImageView closeHandle;
    private ImageView dragHandle;
    private BorderView borderView;
    private FrameLayout flContainer;
    private TextStickerTouchHandler gestureHandler;
    private TextStickerController gestureDelegate;

    private int alignHint;
    private MenuOpenListener menuListener;

    /**
     * Controls handle and border visibility; it is written only in setFocusSuper.
     */
    private boolean focused = false;
    private int lastWidth;
    private int lastHeight;
    private boolean allCap = false;

    /**
     * 0 means fully opaque and 1 fully transparent, because setTextOpacity turns it into alpha
     * round((1 - textOpacity) * 255); 0.25 gives 191.
     */
    private float textOpacity = 0;
    private float shadowProgress = 0;
    private float lineSpacing = 0;
    private float wordSpacing = 0;

    /**
     * Fixed slot order: font, color, align, opacity, shadow, all caps, word spacing, line spacing;
     * restoreState reads by these indices and uses defaults for null slots, so restoring the
     * initial empty array yields black, left-aligned, opaque text.
     */
    private Object[] savedState = new Object[8];
    private int alignType = 0;
    /**
     * Returns the stored fraction of the parent's content width, not pixels.
     */
    public float getActualPositionX() {
        return positionX;
    }

    public float getActualPositionY() {
        return positionY;
    }

    /**
     * Fractions of the parent content width and height, recomputed by the setTranslationX/Y
     * overrides and multiplied back into pixels in restorePosition.
     */
    private float positionX = 0f;
    private float positionY = 0f;
    /**
     * When true, touches inside a focused sticker with an active gesture handler are also
     * dispatched into flContainer; create sets it to true.
     */
    private boolean canDispatchEvent;
    /**
     * Edit text scale captured in measureWidthRatio; applyScale multiplies gesture factors against
     * it.
     */
    private float baseScale;


    public TextSticker_new(Context context) {
        super(context);
        initViews(context);
    }

    public TextSticker_new(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TextSticker_new(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextSticker_new(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * getTextColor drops alpha, so the text opacity is stored separately in slot 3.
     */
    public void saveState() {
        savedState = new Object[]{
                getFontDir(), getTextColor(), getAlignType(), getTextOpacity(),
                getShadowProgress(), isAllCap(), getWordSpacing(), getLineSpacing()
        };
    }

    public void restoreState() {
        // The font is restored unconditionally, so a null slot passes null to setFontDir.
        setFontDir((FontDir) savedState[0]);
        // Color is applied before opacity because setTextColor reapplies the current textOpacity
        // field; the later setTextOpacity call then sets the saved alpha.
        if (savedState[1] != null)
            setTextColor((Integer) savedState[1]);
        else
            setTextColor(Color.BLACK);
        if (savedState[2] != null) {
            int align = (Integer) savedState[2];
            // Any stored value other than 0 or 1 becomes right alignment; for example 5 maps to 2.
            setAlign(align == 0 ? 0 : align == 1 ? 1 : 2);
        } else
            setAlign(0);
        if (savedState[3] != null)
            setTextOpacity((Float) savedState[3]);
        else
            setTextOpacity(0);
        if (savedState[4] != null)
            setShadowProgress((Float) savedState[4]);
        else
            setShadowProgress(0);
        if (savedState[5] != null)
            setAllCap((Boolean) savedState[5]);
        else
            setAllCap(false);
        if (savedState[6] != null)
            setWordSpacing((Float) savedState[6]);
        else
            setWordSpacing(0);
        if (savedState[7] != null)
            setLineSpacing((Float) savedState[7]);
        else
            setLineSpacing(0);
    }

    /**
     * Any alpha in newColor is replaced by the alpha from textOpacity; with opacity 0.5 the alpha
     * becomes round(127.5) = 128.
     */
    public void setTextColor(int newColor) {
        getComponentView().setTextColor(newColor);
        setTextOpacity(textOpacity);
    }

    @Override
    public void setAlign(int align) {
        // alignType keeps the raw value even when it is outside 0..2, in which case gravity stays
        // LEFT.
        alignType = align;
        int gravity = Gravity.LEFT;
        switch (align) {
            case 0:
                gravity = Gravity.LEFT;
                break;
            case 1:
                gravity = Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.RIGHT;
        }
        getComponentView().setGravity(gravity);
    }

    @Override
    public int getTextColor() {
        int color = getComponentView().getCurrentTextColor();
        // Rebuilds the color from its RGB bits only, so the result is always fully opaque; the
        // opacity lives in textOpacity.
        return Color.rgb((color & 0x00ff0000) >> 16, (color & 0x0000ff00) >> 8, (color & 0x000000ff));
    }

    @Override
    public float getLineSpacing() {
        return lineSpacing;
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        // The field mirrors the value so getLineSpacing does not depend on the edit text.
        getComponentView().setVerticalSpacing(lineSpacing);
    }

    @Override
    public float getWordSpacing() {
        return wordSpacing;
    }

    @Override
    public void setWordSpacing(float wordSpacing) {
        this.wordSpacing = wordSpacing;
        // The value is passed to the edit text's setLetterSpace, not to any word-gap setting.
        getComponentView().setLetterSpace(wordSpacing);
    }

    @Override
    public void setTextOpacity(float textOpacity) {
        this.textOpacity = textOpacity;
        int color = getComponentView().getCurrentTextColor();
        // Keeps the current RGB and replaces only the alpha; color 0xFF336699 with opacity 0.2
        // becomes alpha 204 with the same RGB.
        getComponentView().setTextColor(Color.argb(Math.round((1f - textOpacity) * 255), (color & 0x00ff0000) >> 16, (color & 0x0000ff00) >> 8, (color & 0x000000ff)));
    }

    @Override
    public float getShadowProgress() {
        return shadowProgress;
    }

    @Override
    public void setShadowProgress(float shadowProgress) {
        this.shadowProgress = shadowProgress;
        getComponentView().setShadow_distance_scale(shadowProgress);
    }

    @Override
    public FontDir getFontDir() {
        // Returns null when the container has no StickerEditText child.
        return getComponentView() == null ? null : getComponentView().getFontDir();
    }

    @Override
    public void setFontDir(FontDir fontDir) {
        if (getComponentView() != null)
            getComponentView().setFontDir(fontDir);
    }

    @Override
    public float getTextOpacity() {
        return textOpacity;
    }

    @Override
    public boolean isAllCap() {
        return allCap;
    }

    @Override
    public void setAllCap(boolean allCap) {
        this.allCap = allCap;
        // The text is rewritten in place: turning caps off lowercases every ASCII letter,
        // including ones typed in upper case, so "Hi!" becomes "HI!" and then "hi!".
        if (getComponentView() != null) {
            // Bytes from multibyte characters are negative as Java bytes, so they fall outside the
            // letter ranges and pass through unchanged.
            byte[] bytes = getComponentView().getText().toString().getBytes();
            String str = allCap ? toUpperBytes(bytes,0,bytes.length) :
                    toLowerBytes(bytes,0,bytes.length);
            getComponentView().setText(str);
        }
    }

    /**
     * Mutates the given array within off..off+len and then decodes the whole array with the
     * default charset.
     */
    private String toUpperBytes(byte[] str, int off, int len) {
        int fence = off + len;
        for (int i = off; i < fence; i ++) {
            // 97..122 is 'a'..'z'; subtracting 32 moves each one to 'A'..'Z'.
            if (str[i] >= 97 && str[i] <= 122)
                str[i]  -= 32;
        }
        return new String(str);
    }

    private String toLowerBytes(byte[] str, int off, int len) {
        int fence = off + len;
        for (int i = off; i < fence; i ++) {
            // 65..90 is 'A'..'Z'; adding 32 moves each one to 'a'..'z'.
            if (str[i] >= 65 && str[i] <= 90)
                str[i]  +=32;
        }
        return new String(str);
    }

    @Override
    public int getAlignType() {
        return alignType;
    }

    /**
     * Every constructor calls this; the menu listener is taken from the context only if the
     * context implements MenuOpenListener.
     */
    protected void initViews(Context context) {
        bgMargin = ResourceUtils.getDimension2(R.dimen.text_sticker_bg_margin);
        containerPadding = ResourceUtils.getDimension2(R.dimen.text_sticker_container_padding);
        if (context instanceof MenuOpenListener) {
            menuListener = (MenuOpenListener) context;
        }

        // The handle and container lookups below depend on this layout being inflated into this
        // view first.
        inflate(context, R.layout.view_text_sticker_component, this);

        widthAdjustHandle = findViewById(R.id.widthAdjust);
        closeHandle = findViewById(R.id.close);
        dragHandle = findViewById(R.id.drager);
        borderView = findViewById(R.id.focus_bg);
        flContainer = findViewById(R.id.container);

        gestureDelegate = new TextStickerController(this);
        // The touch handler wraps this controller instance; setGestureDelegate later replaces only
        // the field.
        gestureHandler = new TextStickerTouchHandler(gestureDelegate);
        focusHelper = new StickerFocusHelper(this);
    }

    /**
     * Handle visibility changes at once, while the focus drawing is deferred through
     * pendingFocusDraw.
     */
    public void setFocus(boolean fixed) {
        setFocusSuper(fixed);
        if (attached) {
            focusHelper.focus();
            pendingFocusDraw = false;
        } else {
            // 尚未绑定到窗口，延后到 onAttachedToWindow 中调用
            pendingFocusDraw = true;
        }
    }

    private void setFocusSuper(boolean fixed) {
        focused = fixed;
        updateHandleVisibility();
        // Unfocusing a sticker whose text is empty removes it from its parent; this path also runs
        // from invalidateSticker.
        if (!fixed && TextUtils.isEmpty(getComponentView().getText()) && getParent()!=null && getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);

    }

    /**
     * Tracks whether focusHelper is registered on the EventBus, so registration happens once per
     * attach and is undone on detach.
     */
    private boolean attached = false;
    private boolean pendingFocusDraw = false;

    @Override
    public int getSize() {
        // Returns 0 when the parent is not a StickerParent; onMeasure then leaves the measure
        // specs unchanged.
        return getParent()!=null&&getParent() instanceof StickerParent ? ((StickerParent)getParent()).getSize() : 0;
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        // Requires a parent: getParent() is cast to View and read before any check.
        int parentWidth = ((View)getParent()).getWidth();
        if (getParent() instanceof StickerParentLayout2)
            parentWidth = ((StickerParentLayout2)getParent()).getContentWidth();
        // The fraction is updated only when the size is positive; a translation set before the
        // parent is laid out keeps the old fraction. Example: 150 on a content width of 600 gives
        // 0.25.
        if (parentWidth>0)
            positionX = translationX/parentWidth;
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        int parentHeight = ((View)getParent()).getHeight();
        if (getParent() instanceof StickerParentLayout2)
            parentHeight = ((StickerParentLayout2)getParent()).getContentHeight();
        if (parentHeight>0)
            positionY = translationY/parentHeight;
    }

    public void saveSize() {
        lastWidth = getWidth();
        lastHeight = getHeight();
    }

    /**
     * Inverse of the setTranslation conversion; it calls the super setters so the stored fractions
     * are not recomputed, and 0.25 of an 800 px content width becomes 200.
     */
    public void restorePosition() {
        int parentWidth = 0;
        int parentHeight = 0;
        if (getParent() instanceof StickerParentLayout2) {
            parentWidth = ((StickerParentLayout2) getParent()).getContentWidth();
            parentHeight = ((StickerParentLayout2) getParent()).getContentHeight();
        } else {
            parentWidth = ((View) getParent()).getWidth();
            parentHeight = ((View) getParent()).getHeight();
        }
        super.setTranslationX(parentWidth * positionX);
        super.setTranslationY(parentHeight * positionY);
        // The parent's getSize() may have changed, so the max width is recomputed as well.
        updateMaxWidth();
    }

    public float getPositionX() {
        return positionX;
    }

    /**
     * Only stores the fraction; it takes effect at the next restorePosition, for example on
     * attach.
     */
    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }


    /**
     * 调整各组件显示与否
     */
    public void updateHandleVisibility() {
        // Handles are enabled only while focused, and onTouchEvent checks isEnabled, so hidden
        // handles cannot be hit.
        if (focused) {
            widthAdjustHandle.setVisibility(VISIBLE);
            widthAdjustHandle.setEnabled(true);

            closeHandle.setVisibility(VISIBLE);
            closeHandle.setEnabled(true);

            dragHandle.setVisibility(VISIBLE);
            dragHandle.setEnabled(true);
            borderView.setVisibility(VISIBLE);
        } else {
            widthAdjustHandle.setVisibility(INVISIBLE);
            widthAdjustHandle.setEnabled(false);

            closeHandle.setVisibility(INVISIBLE);
            closeHandle.setEnabled(false);

            dragHandle.setVisibility(INVISIBLE);
            dragHandle.setEnabled(false);
            borderView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns true when the sticker was not focused before; editing focus goes to the edit text
     * only on a tap while already focused, but the menu listener is notified on every call.
     */
    private boolean showMenu() {
        boolean wasUnfocused = !focused;

        setFocus(true);

        if (menuListener != null) {
            menuListener.onMenuOpen(getComponentView());
        }

        if (!wasUnfocused) {
            getComponentView().requestFocus();
        }
        return wasUnfocused;
    }

    private Paint debugPaint;
    private StickerFocusHelper focusHelper;
    /**
     * Lazily builds a stroke paint 6 px wide and reuses it.
     */
    private Paint getDebugPaint() {
        if (debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setStrokeWidth(6);
        }
        return debugPaint;
    }

    public float getParentScale() {
        // Falls back to 1 when the parent is not a StickerParentLayout2.
        return (getParent()!=null&&getParent() instanceof StickerParentLayout2) ?
                ((StickerParentLayout2)getParent()).getParentScale() : 1;
    }


    private Rect tmpRect = new Rect();

    @Override
    public boolean containsPoint(float pointX, float pointY) {
        // Tests in the view's own coordinates, 0..width by 0..height; the point is truncated to
        // int and Rect.contains excludes the right and bottom edges.
        tmpRect.left = 0;
        tmpRect.top = 0;
        tmpRect.right = getWidth();
        tmpRect.bottom = getHeight();

        return tmpRect.contains((int) pointX, (int) pointY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        invalidate();

        boolean inner = containsPoint(ev.getX(), ev.getY());
        boolean arm = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A press within 20 dp of the drag handle's center arms two-finger mode; the
            // width-adjust check below runs on its own, so both can be armed.
            int cx = (dragHandle.getRight() + dragHandle.getLeft()) / 2;
            int cy = (dragHandle.getTop() + dragHandle.getBottom()) / 2;
            arm = (Math.hypot(ev.getX() - cx, ev.getY() - cy) < DensityUtils.dpToPx(20f));
            if (dragHandle.isEnabled() && arm) {
                gestureHandler.armTwoFinger();
            }

            cx = (widthAdjustHandle.getRight() + widthAdjustHandle.getLeft()) / 2;
            cy = (widthAdjustHandle.getTop() + widthAdjustHandle.getBottom()) / 2;
            arm = (Math.hypot(ev.getX() - cx, ev.getY() - cy) < DensityUtils.dpToPx(20f));
            if (widthAdjustHandle.isEnabled() && arm) {
                gestureHandler.armDrag();
            }
        }

        // On release with an active gesture, a release outside the bounds clears focus and
        // consumes the event, skipping the forwarding below.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (gestureHandler.isActive()) {
                if (!inner) {
                    getComponentView().clearFocus();
                    StickerFocusHelper.clearFocus();
                    return true;
                } else {
                    int cx = (closeHandle.getRight() + closeHandle.getLeft()) / 2;
                    int cy = (closeHandle.getTop() + closeHandle.getBottom()) / 2;
                    arm = (Math.hypot(ev.getX() - cx, ev.getY() - cy) < DensityUtils.dpToPx(20f));
                    // Tapping the close handle removes the sticker and posts ValueHolder(1) on the
                    // EventBus.
                    if (arm && closeHandle.isEnabled()) {
                        getComponentView().clearFocus();
                        StickerFocusHelper.clearFocus();
                        if(getParent()!=null) {
                            ((ViewGroup) getParent()).removeView(this);
                            EventBus.getInstance().post(new ValueHolder(1));
                        }
                        return true;
                    } else {
                        //显示菜单
                        if (showMenu()) {
                            MotionEvent event = MotionEvent.obtain(ev);
                            // The copy is mapped by this view's matrix and then offset by its
                            // position minus the parent's scroll, which turns local coordinates
                            // into parent coordinates that do not shift as the sticker moves or
                            // rotates.
                            event.transform(getMatrix());
                            event.offsetLocation(getLeft() - ((ViewGroup) getParent()).getScrollX(), getTop() - ((ViewGroup) getParent()).getScrollY());

                            boolean handled = false;
                            try {
                                handled = gestureHandler.onTouchEvent(event);
                            } catch (Exception ex) {
                                // Handler exceptions are logged and swallowed, so the touch stream
                                // keeps going.
                                ex.printStackTrace();
                            }
                            event.recycle();
                            return super.onTouchEvent(ev) || handled;
                        }
                    }
                }
            }

        }

        // Only a recycled copy is transformed; ev stays in local coordinates for super and
        // flContainer.
        MotionEvent event = MotionEvent.obtain(ev);
        event.transform(getMatrix());
        event.offsetLocation(getLeft() - ((ViewGroup) getParent()).getScrollX(), getTop() - ((ViewGroup) getParent()).getScrollY());

        boolean handled = false;
        try {
            handled = gestureHandler.onTouchEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        event.recycle();

        // The raw local event reaches the edit text only when all four conditions hold.
        if(focused && gestureHandler.isActive()&&inner&&canDispatchEvent) {
            flContainer.dispatchTouchEvent(ev);
        }
        return super.onTouchEvent(ev) || handled;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event is intercepted, so children such as the edit text receive touches only
        // through the explicit dispatch in onTouchEvent.
        return true;
    }

    public FrameLayout getFlContainer() {
        return flContainer;
    }

    public void setGestureDelegate(TextStickerController gestureDelegate) {
        this.gestureDelegate = gestureDelegate;
    }

    public StickerEditText getComponentView() {
        // Returns null if the container is empty or its first child is not a StickerEditText; many
        // callers use the result directly.
        return flContainer.getChildCount() > 0 && (flContainer.getChildAt(0) instanceof StickerEditText) ?
                (StickerEditText) flContainer.getChildAt(0) : null;
    }

    public void addContentView(View view) {
        // A null view is ignored, and only the first view is added; later calls do nothing once
        // the container has a child.
        if (view != null && flContainer.getChildCount() == 0) {
            flContainer.addView(view);
        }
    }

    public void setCanDispatchEventToNext(boolean canDispatchEventToNext) {
        this.canDispatchEvent = canDispatchEventToNext;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpec = MeasureSpec.getMode(widthMeasureSpec);
        int hSpec = MeasureSpec.getMode(heightMeasureSpec);
        // With a positive size unit, each non-zero spec size is replaced by 6 or 8 units and keeps
        // its mode; a unit of 100 gives 600 by 800.
        if (getSize()>0) {
            if (MeasureSpec.getSize(widthMeasureSpec)>0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(getSize() * 6, wSpec);
            }
            if (MeasureSpec.getSize(heightMeasureSpec)>0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getSize() * 8, hSpec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static TextSticker_new create(Context context, String text) {
        TextSticker_new sticker = new TextSticker_new(context);
        // Set so the focus is drawn in onAttachedToWindow, because the new sticker is not attached
        // yet.
        sticker.pendingFocusDraw = true;
        sticker.setCanDispatchEventToNext(true);
        StickerEditText editText = new StickerEditText(context);
        editText.setTextColor(Color.BLACK);
        editText.setSelectAllOnFocus(false);
        editText.setPadding(0, 0, 0, 0);
        // setBackground exists from API 16; older versions use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            editText.setBackground(null);
        } else {
            editText.setBackgroundDrawable(null);
        }
        editText.setText(text);
        sticker.addContentView(editText);
        sticker.setGestureDelegate(new TextStickerController(sticker));
        return sticker;
    }

    @Override
    public StickerFocusHelper getStickeFocusHelper() {
        return focusHelper;
    }

    @Override
    public View getStickerView() {
        return this;
    }

    /**
     * Needs a component view; the font id is stored only when a font is set.
     */
    public TextStickerEntity toEntity() {
        StickerEditText editText = getComponentView();
        TextStickerEntity textSticker = new TextStickerEntity();
        if (editText.getFontDir() != null) {
            textSticker.setFontDir(editText.getFontDir());
            textSticker.setId(editText.getFontDir().getId());
        }
        // The stored color includes the alpha from textOpacity, while setAlpha receives the view
        // alpha.
        textSticker.setColor(editText.getCurrentTextColor());
        textSticker.setAlpha(editText.getAlpha());
        textSticker.setBold(editText.isBold());
        textSticker.setGravity(editText.getGravity());
        textSticker.setShadow_distance_scale(editText.getShadow_distance_scale());
        textSticker.setVerticalSpacing(editText.getVerticalSpacing());
        textSticker.setLetterSpacing(editText.getLetterSpacing());
        textSticker.setText(editText.getText().toString());
        // Rotation is read from the sticker view, but scale is read from the edit text.
        textSticker.setRotate(getRotation());
        textSticker.setScale(editText.getScale());
        textSticker.setWidthRatio(widthRatio);
        textSticker.setPositionX(getActualPositionX());
        textSticker.setPositionY(getActualPositionY());
        return textSticker;
    }

    public StickerHandler getStickerParent() {
        return getParent() != null && getParent() instanceof StickerHandler ? (StickerHandler)getParent() : null;
    }

    @Override
    public void invalidateSticker() {
        // Matches local state to the shared StickerFocusHelper.focusedSticker; setFocusSuper is
        // used, so focusHelper.focus is not called again.
        boolean focus = StickerFocusHelper.focusedSticker==this;
        setFocusSuper(focus);
        if (focus) {
            requestFocus();
            requestFocusFromTouch();
        } else {
            clearFocus();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Position fractions are turned back into pixels now that a parent exists.
        restorePosition();
        updateHandleVisibility();
        if (!attached) {
            EventBus.getInstance().register(focusHelper);
            attached = true;
        }
        if (pendingFocusDraw) {
            focusHelper.focus();
                pendingFocusDraw = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (attached) {
            // Unregistering before super keeps registration paired with the attached flag.
            EventBus.getInstance().unregister(focusHelper);
            attached = false;
        }
        super.onDetachedFromWindow();
    }

    private void updateMaxWidth() {
        StickerEditText editText = getComponentView();
        // Max width is half the text size plus getSize times widthRatio; a half size of 20, a unit
        // of 100 and a ratio of 0.8 give 100, and a ratio of 0 or less leaves it unchanged.
        if (widthRatio>0)
            editText.setMaxWidth(ViewStyleHelper.getHalfTextSize(editText)+(int)(getSize()*widthRatio));
    }

    public void updateControlScale() {
        // Handles and border are scaled by the inverse of the parent scale, so they keep their
        // on-screen size; a parent scale of 2 gives 0.5, and CENTER keeps the images from being
        // stretched.
        final float scale = 1/getParentScale();
        closeHandle.setScaleType(ImageView.ScaleType.CENTER);
        closeHandle.setScaleX(scale);
        closeHandle.setScaleY(scale);
        dragHandle.setScaleType(ImageView.ScaleType.CENTER);
        dragHandle.setScaleX(scale);
        dragHandle.setScaleY(scale);
        widthAdjustHandle.setScaleType(ImageView.ScaleType.CENTER);
        widthAdjustHandle.setScaleX(scale);
       widthAdjustHandle.setScaleY(scale);
       borderView.setBorderWidth(scale*BorderView.BASE_BORDER_WIDTH);
    }

    /**
     * Implemented by the context to be picked up in initViews; showMenu passes it the edit text.
     */
    public interface MenuOpenListener {
        void onMenuOpen(View view);
    }

    public void setManualWidthRatio(float widthRatio) {
        // Clamps the ratio, so 0.1 becomes 0.2 and 3 becomes 2.
        if (widthRatio<0.2f) {
            widthRatio = 0.2f;
        } else if (widthRatio>2)
            widthRatio = 2;
        this.widthRatio = widthRatio;
        updateMaxWidth();
    }

    /**
     * Reverses updateMaxWidth from the current width: 300 px with a half size of 20 gives
     * baseWidth 288 and, with a unit of 100, a ratio of 2.88. If getSize() is 0, the float
     * division gives Infinity or NaN.
     */
    public void measureWidthRatio() {
        StickerEditText edit = getComponentView();
        int baseHalfHeight = ViewStyleHelper.getHalfTextSize(edit);
        baseWidth = edit.getWidth() - baseHalfHeight+8;
        widthRatio = (float) (baseWidth) / getSize();
        // baseWidth and baseScale are the reference for applyScale, so this must run before the
        // scaling gesture.
        baseScale = getComponentView().getScale();
        updateMaxWidth();
    }

    private int baseWidth;

    public void applyScale(float v) {
        // v is the factor since measureWidthRatio; the scale is clamped to 0.05..5 and v is
        // recomputed, so with a baseScale of 2 and v of 3 the scale 6 becomes 5 and v becomes 2.5.
        float scale = baseScale*v;
        if (scale<0.05) {
            scale = 0.05f;
        } else if (scale>5) {
            scale = 5f;
        }
        v = scale/baseScale;
        getComponentView().setScale(scale);
        // The width follows the clamped factor, so text width and text scale change together.
        widthRatio = baseWidth * v / getSize();
        updateMaxWidth();
        updateControlScale();
    }

    public void syncWidthRatio() {
        // Uses the raw width without the half-text-size term and does not call updateMaxWidth.
        widthRatio = (float) (getComponentView().getWidth()) / getSize();
    }

    public float getTextWidthRatio() {
        return widthRatio;
    }
}
