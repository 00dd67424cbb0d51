/*
 * A movable, focusable text sticker built as a RelativeLayout that hosts one StickerEditText in
 * its container, plus close, drag and width-adjust handles. The styling setters forward to that
 * edit text and mirror the values in fields, and saveState/restoreState snapshot those values and
 * replay them through the same setters. Position is kept as translation divided by the parent's
 * size, so it can be reapplied once the sticker is attached and the size is known. All touches are
 * intercepted here, mapped into parent coordinates, routed to the gesture handler and optionally
 * passed on to the edit text. Focus follows the shared StickerFocusHelper, which is registered on
 * the app event bus while the sticker is attached.
 */
package com.LorreLio.potobase.widget.stickertext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.event.AppEventBus;
import com.LorreLio.potobase.utils.ViewStyleHelper;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.pieceview.StickerHandler;
import com.LorreLio.potobase.widget.sticker.TextStickerOldController;
import com.LorreLio.potobase.widget.sticker.TextStickerOldTouchHandler;

public class TextSticker_old
        extends RelativeLayout
        implements StickerHandler, StickerParent, TextStickerAttributes
{
    /**
     * Registered on the app event bus only while attached; setFocus and onAttachedToWindow route
     * their focus requests through it.
     */
    private StickerFocusHelper      focusHelper;
    /**
     * Read from dimension resources in initViews.
     */
    public float                    bgMargin;
    public float                    containerPadding;

    /**
     * Width measured by recalcWidthRatio and multiplied by setWidthScale; it stays 0 until
     * recalcWidthRatio runs.
     */
    private int                     baseWidth;
    private ImageView               widthAdjustView;
    private ImageView               closeView;
    private ImageView               dragView;
    private View                    focusBackground;
    private FrameLayout             container;
    private TextStickerOldTouchHandler    gestureHandler;
    private TextStickerOldController      gestureDelegate;
    private Paint                   debugPaint;

    private final String            tag                    = "TextSticker_old";
    /**
     * Set to true by every factory; when true, touches on a focused sticker are also dispatched to
     * the container that holds the edit text.
     */
    private boolean                 canDispatchNext;

    /**
     * Maximum text width as a fraction of the parent's size; setManualWidthRatio clamps it to
     * 0.2–2, and toEntity saves it.
     */
    private float                   widthRatio             = 0.8f;
    private boolean                 focused                = false;
    private boolean                 allCap                 = false;
    /**
     * Transparency progress, where 0 is fully opaque and 1 fully transparent (see setTextOpacity).
     */
    private float                   textOpacity            = 0f;
    private float                   shadowProgress         = 0f;
    private float                   lineSpacing            = 0f;
    private float                   wordSpacing            = 0f;

    /**
     * Snapshot slots in order: font, colour, align code, opacity, shadow, all-caps, letter
     * spacing, line spacing. All are null until saveState runs.
     */
    private Object[]                savedState             = new Object[8];
    private int                     alignType              = 0;

    private MenuOpenListener        menuListener;
    /**
     * Translation divided by getSize(), that is the top-left corner in size units rather than
     * pixels.
     */
    private float                   positionX;
    private float                   positionY;
    private int                     flagValue              = 0;
    /**
     * True while focusHelper is registered on the event bus, between attach and detach.
     */
    private boolean                 registered             = false;
    /**
     * Records a focus request made before the helper was registered; onAttachedToWindow consumes
     * it.
     */
    private boolean                 focusPending           = false;

    public TextSticker_old( Context context )
    {
        super( context );
        initViews( context );
    }

    public TextSticker_old( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initViews( context );
    }

    public TextSticker_old( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        initViews( context );
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public TextSticker_old( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
    {
        super( context, attrs, defStyleAttr, defStyleRes );
        initViews( context );
    }

    /**
     * Replaces the whole snapshot, so a second call discards the first. Values are boxed so that
     * restoreState can recognise unset slots by null.
     */
    public void saveState()
    {
        savedState = new Object[8];
        savedState[0] = getFontDir();
        savedState[1] = getTextColor();
        savedState[2] = getAlignType();
        savedState[3] = getTextOpacity();
        savedState[4] = getShadowProgress();
        savedState[5] = isAllCap();
        savedState[6] = getWordSpacing();
        savedState[7] = getLineSpacing();
    }

    /**
     * Replays the snapshot through the public setters so the edit text and the mirrored fields
     * change together. A null slot, as on a sticker that never called saveState, falls back to
     * black, left, opaque, no shadow, mixed case and zero spacing. setFontDir receives the saved
     * value even when it is null.
     */
    public void restoreState()
    {
        setFontDir( (FontDir) savedState[0] );
        if (savedState[1] != null)
        {
            setTextColor( (Integer) savedState[1] );
        }
        else
        {
            setTextColor( Color.BLACK );
        }
        if (savedState[2] != null)
        {
            // Any stored code other than 0 or 1 is replayed as 2, which is right alignment.
            setAlign( ( (Integer) savedState[2] ) == 0 ? 0 : ( (Integer) savedState[2] ) == 1 ? 1 : 2 );
        }
        else
        {
            setAlign( 0 );
        }
        if (savedState[3] != null)
        {
            // Colour is restored before this step because setTextColor reapplies the current
            // opacity; this call then overrides the alpha with the saved value.
            setTextOpacity( (Float) savedState[3] );
        }
        else
        {
            setTextOpacity( 0 );
        }
        if (savedState[4] != null)
        {
            setShadowProgress( (Float) savedState[4] );
        }
        else
        {
            setShadowProgress( 0 );
        }
        if (savedState[5] != null)
        {
            setAllCap( (Boolean) savedState[5] );
        }
        else
        {
            setAllCap( false );
        }
        if (savedState[6] != null)
        {
            setWordSpacing( (Float) savedState[6] );
        }
        else
        {
            setWordSpacing( 0 );
        }
        if (savedState[7] != null)
        {
            setLineSpacing( (Float) savedState[7] );
        }
        else
        {
            setLineSpacing( 0 );
        }
    }

    /**
     * The alpha of color is immediately replaced by the one derived from textOpacity, so callers
     * can pass any alpha.
     */
    public void setTextColor( int color )
    {
        getComponentView().setTextColor( color );
        setTextOpacity( textOpacity );
    }

    @Override
    public void setAlign( int alignValue )
    {
        // alignType keeps the raw code even when it is outside 0–2; in that case the gravity stays
        // LEFT.
        int align = Gravity.LEFT;
        this.alignType = alignValue;
        switch (alignValue)
        {
            case 0:
                align = Gravity.LEFT;
                break;
            case 1:
                align = Gravity.CENTER;
                break;
            case 2:
                align = Gravity.RIGHT;
                break;
        }
        getComponentView().setGravity( align );
    }

    @Override
    public int getTextColor()
    {
        // Drops the alpha byte and returns the colour fully opaque, so opacity is held only in
        // textOpacity; for example 0x80FF0000 gives 0xFFFF0000.
        int colorValue = getComponentView().getCurrentTextColor();
        return Color.rgb( ( colorValue & 0xff0000 ) >> 16, ( colorValue & 0x00ff00 ) >> 8, colorValue & 0x0000ff );
    }

    @Override
    public float getLineSpacing()
    {
        return lineSpacing;
    }

    @Override
    public void setLineSpacing( float lineSpacing )
    {
        this.lineSpacing = lineSpacing;
        getComponentView().setVerticalSpacing( lineSpacing );
    }

    @Override
    public float getWordSpacing()
    {
        return wordSpacing;
    }

    @Override
    public void setWordSpacing( float wordSpacing )
    {
        this.wordSpacing = wordSpacing;
        getComponentView().setLetterSpace( wordSpacing );
    }

    @Override
    public float getShadowProgress()
    {
        return this.shadowProgress;
    }

    @Override
    public void setShadowProgress( float shadowProgress )
    {
        this.shadowProgress = shadowProgress;
        getComponentView().setShadow_distance_scale( shadowProgress );
    }

    @Override
    public void setTextOpacity( float opacityProgress )
    {
        this.textOpacity = opacityProgress;
        int previousColor = getComponentView().getCurrentTextColor();
        // Alpha is (1 - progress) scaled to 0–255 and rounded: progress 0.25 gives round(191.25) =
        // 191, and progress 0 gives 255. The RGB part is taken from the current colour.
        getComponentView().setTextColor( Color.argb( Math.round( ( 1f - opacityProgress ) * 255f ), ( previousColor & 0xff0000 ) >> 16, ( previousColor & 0x00ff00 ) >> 8, previousColor & 0x0000ff ) );
    }

    @Override
    public FontDir getFontDir()
    {
        // Null when no edit text has been attached yet.
        return getComponentView() == null ? null : getComponentView().getFontDir();
    }

    @Override
    public void setFontDir( FontDir fontPack )
    {
        if (getComponentView() != null)
            getComponentView().setFontDir( fontPack );
    }

    @Override
    public float getTextOpacity()
    {
        return this.textOpacity;
    }

    @Override
    public boolean isAllCap()
    {
        return allCap;
    }

    @Override
    public void setAllCap( boolean allCap )
    {
        this.allCap = allCap;
        if (getComponentView() != null)
        {
            // Rewrites the text itself: turning caps off lowercases every ASCII letter, and the
            // earlier mix of cases is not kept. Bytes use the platform default charset, and bytes
            // of multi-byte characters are negative as Java bytes, so they never fall in the
            // letter ranges.
            byte[] textBytes = getComponentView().getText().toString().getBytes();
            String text = allCap ? toUpperCaseBytes( textBytes, 0, textBytes.length ) : toLowerCaseBytes( textBytes, 0, textBytes.length );
            getComponentView().setText( text );
        }

    }

    // Converts only ASCII letters; other bytes are left untouched.
    private String toUpperCaseBytes( byte[] buffer, int start, int len )
    {
        int end = start + len;
        for (int i = start; i < end; i++)
        {
            // 0x61–0x7A is 'a'–'z'; subtracting 0x20 gives the matching capital.
            if (buffer[i] >= 0x61 && buffer[i] <= 0x7A)
            {
                buffer[i] -= 0x20;
            }
        }
        return new String( buffer );
    }

    private String toLowerCaseBytes( byte[] buffer, int start, int len )
    {
        int end = start + len;
        for (int i = start; i < end; i++)
        {
            // 0x41–0x5A is 'A'–'Z'; adding 0x20 gives the matching lowercase letter.
            if (buffer[i] >= 0x41 && buffer[i] <= 0x5A)
                buffer[i] += 0x20;
        }
        return new String( buffer );
    }

    @Override
    public int getAlignType()
    {
        return alignType;
    }

    /**
     * Runs from every constructor before any component is attached, so getComponentView() returns
     * null until a factory or attachComponent adds one.
     */
    protected void initViews( Context context )
    {
        bgMargin = ResourceUtils.getDimension2( R.dimen.text_sticker_bg_margin );
        containerPadding = ResourceUtils.getDimension2( R.dimen.text_sticker_container_padding );

        // The menu listener is the hosting context only if that context implements
        // MenuOpenListener; otherwise openMenu notifies no one.
        if (context instanceof MenuOpenListener)
        {
            menuListener = (MenuOpenListener) context;
        }

        inflate( context, R.layout.view_text_sticker_component, this );

        widthAdjustView = (ImageView) findViewById( R.id.widthAdjust );
        closeView = (ImageView) findViewById( R.id.close );
        dragView = (ImageView) findViewById( R.id.drager );
        focusBackground = findViewById( R.id.focus_bg );
        container = (FrameLayout) findViewById( R.id.container );

        // The touch handler is built around this controller instance.
        gestureDelegate = new TextStickerOldController( this );
        gestureHandler = new TextStickerOldTouchHandler( gestureDelegate );

        focusHelper = new StickerFocusHelper( this );
    }

    /**
     * Updates the controls at once, but the shared focus helper can only be told after it is
     * registered; before attach, the request is parked in focusPending.
     */
    public void setFocus( boolean focus )
    {
        setFocusSuper( focus );
        if (registered)
        {
            focusHelper.focus();
            focusPending = false;
        }
        else
        {
            focusPending = true;
        }
    }

    private void setFocusSuper( boolean focus )
    {
        this.focused = focus;
        updateControls();
        // A sticker that loses focus while its text is empty removes itself from its parent, so
        // blank stickers do not remain.
        if (!focus && TextUtils.isEmpty( getComponentView().getText() ) && getParent() != null && getParent() instanceof ViewGroup)
        {
            ( (ViewGroup) getParent() ).removeView( this );
        }
    }

    @Override
    public int getSize()
    {
        // Returns 0 when there is no parent or the parent does not implement StickerParent;
        // callers then skip normalising.
        return getParent() != null && getParent() instanceof StickerParent ? ( (StickerParent) getParent() ).getSize() : 0;
    }

    @Override
    public void setTranslationX( float x )
    {
        super.setTranslationX( x );
        int size = getSize();
        if (size > 0)
        {
            // Stored in size units: x = 300 with size 1000 gives 0.3. With no size yet, the pixel
            // value is applied but positionX is left unchanged.
            positionX = x / size;
        }

    }

    @Override
    public void setTranslationY( float y )
    {
        super.setTranslationY( y );
        int size = getSize();
        if (size > 0)
        {
            positionY = y / size;
        }
    }

    /**
     * Reverses setTranslationX/Y: 0.3 with size 1000 gives 300 px. It calls the super setters so
     * the stored fractions are not recomputed, then refreshes the maximum text width for the new
     * size.
     */
    public void restorePosition()
    {
        int size = getSize();
        if (size > 0)
        {
            super.setTranslationX( positionX * size );
            super.setTranslationY( positionY * size );
            updateMaxWidth();
        }

    }

    /**
     * Returns the centre rather than the corner: positionX 0.3, width 200 and size 1000 give 0.3 +
     * 0.1 = 0.4.
     */
    public float getPositionX()
    {
        return positionX + getWidth() / 2f / getSize();
    }

    public void setPositionX( float positionX )
    {
        this.positionX = positionX;
    }

    public float getPositionY()
    {
        return positionY + getHeight() / 2f / getSize();
    }

    public void setPositionY( float positionY )
    {
        this.positionY = positionY;
    }

    /**
     * Unfocused handles are hidden with INVISIBLE, so they keep their layout space, and disabled,
     * so the isEnabled checks in onTouchEvent ignore them.
     */
    public void updateControls()
    {
        if (focused)
        {
            widthAdjustView.setVisibility( VISIBLE );
            widthAdjustView.setEnabled( true );
            closeView.setVisibility( VISIBLE );
            closeView.setEnabled( true );
            dragView.setVisibility( VISIBLE );
            dragView.setEnabled( true );

            focusBackground.setVisibility( VISIBLE );
        }
        else
        {
            widthAdjustView.setVisibility( INVISIBLE );
            widthAdjustView.setEnabled( false );
            closeView.setVisibility( INVISIBLE );
            closeView.setEnabled( false );
            dragView.setVisibility( INVISIBLE );
            dragView.setEnabled( false );

            focusBackground.setVisibility( INVISIBLE );
        }
    }

    /**
     * Returns true when this call gave the sticker focus, that is on the first tap. Keyboard focus
     * is requested on the edit text only when the sticker was already focused; the listener is
     * notified in both cases.
     */
    public boolean openMenu()
    {
        boolean focusViewOnly = false;

        if (!focused)
            focusViewOnly = true;
        setFocus( true );

        if (menuListener != null)
        {
            menuListener.onMenuOpen( getComponentView() );
        }
        if (!focusViewOnly)
        {
            getComponentView().requestFocus();
        }
        return focusViewOnly;
    }

    /**
     * Built lazily on first request and reused afterwards.
     */
    private Paint getDebugPaint()
    {
        if (debugPaint == null)
        {
            debugPaint = new Paint();
            debugPaint.setStyle( Paint.Style.STROKE );
            debugPaint.setStrokeWidth( 6f );
        }
        return debugPaint;
    }

    /**
     * Maps the local bounds through the view matrix (rotation, scale, translation) and then by
     * left/top into parent coordinates. For a rotated sticker, the test therefore uses the
     * axis-aligned box around it. The point is truncated to int before the test.
     */
    @Override
    public boolean containsPoint( float x, float y )
    {
        RectF rect = new RectF();
        rect.left = 0;
        rect.top = 0;
        rect.right = getWidth();
        rect.bottom = getHeight();
        Matrix mapMatrix = getMatrix();
        mapMatrix.postTranslate( getLeft(), getTop() );
        mapMatrix.mapRect( rect );
        return rect.contains( (int) x, (int) y );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        invalidate();

        boolean gestureResult = true;
        boolean selfTouched = true;
        // Copy of the event mapped into parent coordinates, first by the view matrix and then by
        // left/top minus the parent's scroll. The original stays in local coordinates for the
        // handle tests and the container dispatch, and the copy is recycled on every return path.
        MotionEvent newEvent = MotionEvent.obtain( event );
        newEvent.transform( getMatrix() );
        newEvent.offsetLocation( getLeft() - ( (ViewGroup) getParent() ).getScrollX(), getTop() - ( (ViewGroup) getParent() ).getScrollY() );

        // Only the focused sticker tests its bounds; any other sticker treats the touch as its
        // own.
        if (StickerFocusHelper.focusedSticker == this)
        {
            selfTouched = containsPoint( newEvent.getX(), newEvent.getY() );
        }

        // On down, a touch near an enabled handle arms a mode in the gesture handler. Coordinates
        // here are local, matching the handles' layout positions.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Handles react to touches within 20dp of their centre
            int dragCenterX = ( dragView.getRight() + dragView.getLeft() ) / 2;
            int dragCenterY = ( dragView.getTop() + dragView.getBottom() ) / 2;
            boolean touchedDrag = Math.hypot( event.getX() - dragCenterX, event.getY() - dragCenterY ) < DensityUtils.dpToPx( 20f );
            if (dragView.isEnabled() && touchedDrag)
            {
                gestureHandler.armTwoFinger();
            }
            int widthAdjustCenterX = ( widthAdjustView.getRight() + widthAdjustView.getLeft() ) / 2;
            int widthAdjustCenterY = ( widthAdjustView.getTop() + widthAdjustView.getBottom() ) / 2;
            boolean touchedWidthAdjust = Math.hypot( event.getX() - widthAdjustCenterX, event.getY() - widthAdjustCenterY ) < DensityUtils.dpToPx( 20f );
            if (widthAdjustView.isEnabled() && touchedWidthAdjust)
            {
                gestureHandler.armDrag();
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP && gestureHandler.isActive())
        {
            if (!selfTouched)
            {
                // Touch outside this sticker: hand focus to the topmost sticker under the point
                getComponentView().clearFocus();
                boolean hasNewFocus = false;
                if (getParent() != null)
                {
                    ViewGroup group = (ViewGroup) getParent();
                    // Walks the children from last to first so the topmost sticker under the point
                    // wins; the loop stops at the first match.
                    for (int i = group.getChildCount() - 1; i >= 0; i--)
                    {
                        View v = group.getChildAt( i );
                        if (v instanceof StickerHandler)
                        {
                            if ( ( (StickerHandler) v ).containsPoint( newEvent.getX(), newEvent.getY() ) )
                            {
                                ( (StickerHandler) v ).getStickeFocusHelper().focus();
                                hasNewFocus = true;

                                group.invalidate();
                                if (v instanceof TextSticker_old)
                                {
                                    ( (TextSticker_old) v ).openMenu();
                                }
                                break;
                            }
                        }
                    }
                }
                else
                {
                    StickerFocusHelper.clearFocus();
                }
                // When there is no parent, or no sticker contains the point, shared focus is
                // cleared so nothing stays selected.
                if (!hasNewFocus)
                {
                    StickerFocusHelper.clearFocus();
                }
                newEvent.recycle();
                return true;
            }
            // Near the close handle of an enabled, focused sticker: drop focus and remove the
            // sticker, which ends the gesture.
            int closeCenterX = ( closeView.getRight() + closeView.getLeft() ) / 2;
            int closeCenterY = ( closeView.getTop() + closeView.getBottom() ) / 2;

            boolean touchedClose = Math.hypot( event.getX() - closeCenterX, event.getY() - closeCenterY ) < DensityUtils.dpToPx( 20f );
            if (touchedClose && closeView.isEnabled())
            {
                getComponentView().clearFocus();
                StickerFocusHelper.clearFocus();
                if (getParent() != null)
                {
                    ( (ViewGroup) getParent() ).removeView( this );
                }
                newEvent.recycle();
                return true;
            }

            // First tap on an unfocused sticker: the gesture handler still sees the event, but the
            // method returns before the edit text gets it, so the tap only selects the sticker.
            if (openMenu())
            {
                try
                {
                    gestureResult = gestureHandler.onTouchEvent( newEvent );
                }
                catch (Exception e)
                {
                    gestureResult = false;
                    e.printStackTrace();
                }
                newEvent.recycle();
                return super.onTouchEvent( event ) || gestureResult;
            }
        }
        try
        {
            // Exceptions from the gesture handler are caught and counted as unhandled, so the
            // event still goes on to the container check and the super call.
            gestureResult = gestureHandler.onTouchEvent( newEvent );
        }
        catch (Exception e)
        {
            gestureResult = false;
            e.printStackTrace();
        }
        newEvent.recycle();
        // The raw, local-coordinate event reaches the edit text's container only when the sticker
        // is focused, the gesture is active, the touch is inside and the factory enabled dispatch.
        if (focused && gestureHandler.isActive() && selfTouched && canDispatchNext)
        {
            container.dispatchTouchEvent( event );
        }
        boolean result = super.onTouchEvent( event ) || gestureResult;
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev )
    {
        return true;
    }

    public FrameLayout getFlContainer()
    {
        return container;
    }

    public void setGestureDelegate( TextStickerOldController gestureDelegate )
    {
        this.gestureDelegate = gestureDelegate;
    }

    /**
     * Returns the first container child if it is a StickerEditText, else null; attachComponent
     * adds only to an empty container.
     */
    public StickerEditText getComponentView()
    {
        return container.getChildCount() > 0 && container.getChildAt( 0 ) instanceof StickerEditText ? (StickerEditText) container.getChildAt( 0 ) : null;
    }

    public void attachComponent( View view )
    {
        if (view != null && container.getChildCount() == 0)
        {
            container.addView( view );
        }
    }

    public void setCanDispatchEventToNext( boolean canDispatchEventToNext )
    {
        canDispatchNext = canDispatchEventToNext;
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        // With a known size, any positive width or height is replaced by 6× or 8× that size while
        // the mode is kept: size 1000 gives limits of 6000 px wide and 8000 px high. Zero sizes,
        // and an unknown size, pass through unchanged.
        int widthMode = MeasureSpec.getMode( widthMeasureSpec );
        int heightMode = MeasureSpec.getMode( heightMeasureSpec );
        int targetWidth = MeasureSpec.getSize( widthMeasureSpec );
        int targetHeight = MeasureSpec.getSize( heightMeasureSpec );
        int screenSize = getSize();
        if (screenSize > 0)
        {
            if (targetWidth > 0)
            {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec( 6 * screenSize, widthMode );
            }
            if (targetHeight > 0)
            {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec( 8 * screenSize, heightMode );
            }
        }

        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }

    /**
     * Black text, focus parked until attach, and dispatch to the edit text enabled.
     */
    public static TextSticker_old createWithText( Context context, String text )
    {
        TextSticker_old sticker = new TextSticker_old( context );
        sticker.focusPending = true;
        sticker.setCanDispatchEventToNext( true );

        StickerEditText styledText = new StickerEditText( context );
        styledText.setTextColor( 0xff000000 );
        styledText.setSelectAllOnFocus( false );
        styledText.setPadding( 0, 0, 0, 0 );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            styledText.setBackground( null );
        }
        else
        {
            styledText.setBackgroundDrawable( null );
        }
        styledText.setText( text );
        sticker.attachComponent( styledText );
        sticker.setGestureDelegate( new TextStickerOldController( sticker ) );
        return sticker;
    }

    /**
     * Same as createWithText but with empty text and the edit text's default colour. If it is
     * still empty when it loses focus, it removes itself.
     */
    public static TextSticker_old createEmpty( Context context )
    {
        TextSticker_old sticker = new TextSticker_old( context );
        sticker.focusPending = true;
        sticker.setCanDispatchEventToNext( true );

        StickerEditText styledText = new StickerEditText( context );
        styledText.setSelectAllOnFocus( false );
        styledText.setPadding( 0, 0, 0, 0 );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            styledText.setBackground( null );
        }
        else
        {
            styledText.setBackgroundDrawable( null );
        }
        styledText.setText( "" );
        sticker.attachComponent( styledText );
        sticker.setGestureDelegate( new TextStickerOldController( sticker ) );
        return sticker;
    }

    /**
     * Rebuilds a sticker from a saved entity. Unlike the other factories, it does not request
     * focus on attach. Alpha comes from the model through setAlpha, not from textOpacity, which
     * stays 0.
     */
    public static TextSticker_old createFromEntity( Context context, TextStickerEntity model )
    {
        TextSticker_old sticker = new TextSticker_old( context );
        sticker.setCanDispatchEventToNext( true );

        StickerEditText styledText = new StickerEditText( context );
        styledText.setSelectAllOnFocus( false );
        styledText.setPadding( 0, 0, 0, 0 );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            styledText.setBackground( null );
        }
        else
        {
            styledText.setBackgroundDrawable( null );
        }
        styledText.setSelectAllOnFocus( false );
        styledText.setScale( model.getScale() );
        styledText.setText( model.getText() );
        styledText.setTextColor( 0xff000000 );
        styledText.setVerticalSpacing( model.getVerticalSpacing() );
        styledText.setGravity( model.getGravity() );
        ViewStyleHelper.getInstance().setShadow( styledText, model.getShadow_distance_scale() );
        styledText.setLetterSpace( model.getLetterSpacing() );
        styledText.setBold( model.isBold() );
        styledText.setTransform( model.getTransform() );

        styledText.setFontDir( model.getFontDir() );
        styledText.setAlpha( model.getAlpha() );
        // Replaces the black set earlier with the model's colour.
        styledText.setTextColor( model.getColor() );

        sticker.attachComponent( styledText );
        sticker.setGestureDelegate( new TextStickerOldController( sticker ) );
        sticker.setRotation( model.getRotate() );
        // Stored as fractions; restorePosition turns them into translation once the sticker is
        // attached.
        sticker.setPositionX( model.getPositionX() );
        sticker.setPositionY( model.getPositionY() );
        return sticker;
    }

    @Override
    public StickerFocusHelper getStickeFocusHelper()
    {
        return focusHelper;
    }

    @Override
    public View getStickerView()
    {
        return this;
    }

    /**
     * Reads the style from the edit text, which must be attached. Position is saved through
     * getPositionX/Y, that is as the centre, and the font id is copied only when a font is set.
     */
    public TextStickerEntity toEntity()
    {
        StickerEditText textView = getComponentView();
        TextStickerEntity textStickerModel = new TextStickerEntity();
        if (textView.getFontDir() != null)
        {
            textStickerModel.setFontDir( textView.getFontDir() );
            textStickerModel.setId( textView.getFontDir().getId() );
        }
        textStickerModel.setColor( textView.getCurrentTextColor() );
        textStickerModel.setAlpha( textView.getAlpha() );
        textStickerModel.setBold( textView.isBold() );

        textStickerModel.setGravity( textView.getGravity() );
        textStickerModel.setShadow_distance_scale( textView.getShadow_distance_scale() );
        textStickerModel.setVerticalSpacing( textView.getVerticalSpacing() );
        textStickerModel.setLetterSpacing( textView.getLetterSpacing() );
        textStickerModel.setText( textView.getText().toString() );

        textStickerModel.setRotate( getRotation() );
        textStickerModel.setScale( textView.getScale() );
        textStickerModel.setWidthRatio( widthRatio );

        textStickerModel.setPositionX( getPositionX() );
        textStickerModel.setPositionY( getPositionY() );

        return textStickerModel;
    }

    public StickerHandler getStickerParent()
    {
        return getParent() != null && getParent() instanceof StickerHandler ? (StickerHandler) getParent() : null;
    }

    /**
     * Resyncs with the shared focusedSticker. Controls follow setFocusSuper, which can also remove
     * an empty sticker, and view focus is requested or cleared to match.
     */
    @Override
    public void invalidateSticker()
    {
        boolean focus = StickerFocusHelper.focusedSticker == this;
        setFocusSuper( focus );
        if (focus)
        {
            requestFocus();
            requestFocusFromTouch();
        }
        else
        {
            clearFocus();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        // restorePosition runs right after attach because getSize() is known only once there is a
        // parent.
        super.onAttachedToWindow();
        restorePosition();
        updateControls();
        // Guarded by registered so that repeated attaches register only once; a pending focus is
        // applied after registration.
        if (!registered)
        {
            AppEventBus.getInstance().register( focusHelper );
            registered = true;
        }


        if (focusPending)
        {
            focusHelper.focus();
            focusPending = false;
        }

    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Unregisters before the super call, pairing with the registration in onAttachedToWindow.
        if (registered)
        {
            AppEventBus.getInstance().unregister( focusHelper );
            registered = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Maximum width is the getHalfTextSize value plus size × ratio: size 1000, ratio 0.8 and a
     * half text size of 20 give 820 px. A ratio of 0 leaves the current limit unchanged.
     */
    private void updateMaxWidth()
    {
        EditText editText = getComponentView();
        if (this.widthRatio > 0)
        {
            editText.setMaxWidth( ViewStyleHelper.getHalfTextSize( editText ) + (int) ( getSize() * widthRatio ) );
        }
    }

    public void setManualWidthRatio( float widthRatio )
    {
        // Clamped to 0.2–2: 0.1 becomes 0.2 and 3 becomes 2.
        this.widthRatio = widthRatio < 0.2 ? 0.2f : widthRatio > 2 ? 2 : widthRatio;
        updateMaxWidth();
    }

    /**
     * Takes the current edit-text width as the base for setWidthScale: width 408 with a half text
     * size of 20 gives baseWidth 396 and, at size 1000, a ratio of 0.396.
     */
    public void recalcWidthRatio()
    {
        int padding = ViewStyleHelper.getHalfTextSize( getComponentView() );
        this.baseWidth = ( getComponentView().getWidth() - padding ) + 8;
        this.widthRatio = baseWidth / (float) getSize();
        updateMaxWidth();
    }

    /**
     * Scale is clamped to 0.05–5 and applied to baseWidth rather than the current ratio: baseWidth
     * 396, scale 2 and size 1000 give 0.792. Before recalcWidthRatio runs, baseWidth is 0, the
     * ratio becomes 0, and updateMaxWidth leaves the limit unchanged.
     */
    public void setWidthScale( float widthScale )
    {
        float scale = widthScale < 0.05 ? 0.05f : widthScale > 5f ? 5f : widthScale;
        widthRatio = baseWidth * scale / (float) getSize();
        updateMaxWidth();
    }

    /**
     * Records the edit text's current width as the ratio without changing the maximum width.
     */
    public void syncWidthRatio()
    {
        widthRatio = ( getComponentView().getWidth() ) / (float) getSize();
    }

    public float getTextWidthRatio()
    {
        return widthRatio;
    }

    /**
     * Implemented by the hosting context to react when a sticker's edit text is selected for
     * editing.
     */
    public interface MenuOpenListener
    {
        public void onMenuOpen( View editableTextView );
    }


}
