/*
 * An EditText that shows a poster's text sticker: setState reads a PosterStickerState and applies
 * its layout percentages, font, rotation, colour, alignment, padding and border flags, and passes
 * the text to setDefaultText. setDefaultText swaps date and time tokens for current values through
 * a chain of replacers, then hands the result to setTextStr. setTextStr either sets plain text or
 * fakes letter spacing with scaled no-break spaces. On each layout, fitTextToWidth sizes the text
 * from the view width and textRadio. getState writes the edited text, colour and gravity back into
 * the same state object, so setState must come first.
 */
package com.LorreLio.potobase.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;
import com.LorreLio.potobase.postcard2.model.PosterStickerState;
import com.LorreLio.potobase.postcard2.view.PosterComponent;

import java.lang.reflect.Field;
import java.util.Calendar;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

public class SpacingEditText extends EditText implements PosterComponent {

    /**
     * Each token is replaced everywhere it occurs in setDefaultText, using the time read when the
     * replacers are built.
     */
    final String weekdayFullToken = "$weekdayfull";
    final String weekdayUpperToken = "$weekdayupper";
    final String weekdayAbbrevToken = "$weekdayabbre";

    final String yearToken = "$yearnum";
    final String monthNumToken = "$monthnum";
    final String monthStringToken = "$monthstring";
    final String monthThumbToken = "$monththumb";

    final String dayNumToken = "$daynum";
    final String hourToken = "$hournum";
    final String minuteToken = "$minitenum";
    final String secondToken = "$secondnum";
    final String dayFormattedToken = "$dayformatednum";
    final String monthFormattedToken = "$monthformatednum";

    /**
     * Holds the text without spacing characters, so that a later setLetterSpacing can rebuild the
     * display from it.
     */
    private CharSequence text;
    private float letterSpacing;

    private String[] weekDayNames;
    private String[] weekDayAbbrevNames;
    private String[] monthNames;
    private String[] monthThumbNames;

    private Context context;
    private PosterStickerState state;

    private ValueAnimator animator;

    /**
     * Ratio of text size to view width used by fitTextToWidth. It stays 0 until setTextRadio is
     * called, and at 0 fitTextToWidth returns before it touches state.
     */
    private float textRadio;

    /**
     * Size from the last onLayout, used to place the border lines and as a guard in
     * fitTextToWidth.
     */
    private int viewWidth;
    private int viewHeight;
    private Paint borderPaint;

    /**
     * Edges that get a border line; setState only ever sets these to true.
     */
    private boolean topLine;
    private boolean leftLine;
    private boolean rightLine;
    private boolean bottomLine;

    public SpacingEditText(Context context, boolean isNeon) {
        super(context);
        initResources(context);
    }

    public SpacingEditText(Context context) {
        super(context);
        initResources(context);
    }

    public SpacingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }


    public SpacingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = bottom - top;
        viewWidth = right - left;

        // Re-fits the text size each time the view is laid out, so a width change also changes the
        // text size.
        fitTextToWidth(viewWidth);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling also runs the flash animator's end listener, which puts the original
        // background back.
        cancelAnimation();
    }

    private void initResources(Context context) {
        this.context = context;
        // Index 0 is the unknown entry, so Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 index this
        // array directly.
        weekDayNames = new String[]{
                getResString(R.string.weekDay_Unknown),
                getResString(R.string.weekDay_Sunday),
                getResString(R.string.weekDay_Monday),
                getResString(R.string.weekDay_Tuesday),
                getResString(R.string.weekDay_Wednesday),
                getResString(R.string.weekDay_Thursday),
                getResString(R.string.weekDay_Friday),
                getResString(R.string.weekDay_Saturday)};
        weekDayAbbrevNames = new String[]{
                getResString(R.string.weekDay_abbrev_Unknown),
                getResString(R.string.weekDay_abbrev_Sunday),
                getResString(R.string.weekDay_abbrev_Monday),
                getResString(R.string.weekDay_abbrev_Tuesday),
                getResString(R.string.weekDay_abbrev_Wednesday),
                getResString(R.string.weekDay_abbrev_Thursday),
                getResString(R.string.weekDay_abbrev_Friday),
                getResString(R.string.weekDay_abbrev_Saturday)};
        // Index 0 is the unknown entry, so Calendar.MONTH + 1, which runs 1 to 12, indexes the
        // month name directly.
        monthNames = new String[]{
                getResString(R.string.month_Unknown),
                getResString(R.string.month_January),
                getResString(R.string.month_February),
                getResString(R.string.month_March),
                getResString(R.string.month_April),
                getResString(R.string.month_May),
                getResString(R.string.month_June),
                getResString(R.string.month_July),
                getResString(R.string.month_August),
                getResString(R.string.month_September),
                getResString(R.string.month_October),
                getResString(R.string.month_November),
                getResString(R.string.month_December)
        };
        monthThumbNames = new String[]{
                getResString(R.string.month_Thumb_Unknown),
                getResString(R.string.month_Thumb_January),
                getResString(R.string.month_Thumb_February),
                getResString(R.string.month_Thumb_March),
                getResString(R.string.month_Thumb_April),
                getResString(R.string.month_Thumb_May),
                getResString(R.string.month_Thumb_June),
                getResString(R.string.month_Thumb_July),
                getResString(R.string.month_Thumb_August),
                getResString(R.string.month_Thumb_September),
                getResString(R.string.month_Thumb_October),
                getResString(R.string.month_Thumb_November),
                getResString(R.string.month_Thumb_December)
        };

        // Sends the current size back through the setTextSize override so that the minimum height
        // is set from the start.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
    }

    private String getResString(@StringRes int id) {
        return context.getResources().getString(id);
    }

    // Puts a no-break space between characters and scales those spaces horizontally to emulate letter spacing.
    private void applyLetterSpacing() {
        if (text != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                builder.append(text.charAt(i) + "");
                if (i + 1 < text.length()) {
                    builder.append("\u00A0");
                }
            }
            // For "abc" the builder holds "a", NBSP, "b", NBSP, "c", so the no-break spaces sit at
            // the odd indices 1 and 3, which the loop below visits. Each space is scaled by
            // (letterSpacing + 1) / 10, so letterSpacing 4 gives half width and 9 gives full
            // width.
            SpannableString finalText = new SpannableString(builder.toString());
            // One character has no gaps, so it gets no spans.
            if (builder.toString().length() > 1) {
                for (int i = 1; i < builder.toString().length(); i += 2) {
                    finalText.setSpan(new ScaleXSpan((this.letterSpacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            super.setText(finalText, BufferType.SPANNABLE);
        }
    }


    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        applyLetterSpacing();
    }

    /**
     * Stores the raw text, then shows it spaced when letterSpacing is positive, or else as plain
     * text.
     */
    public void setTextStr(String text) {
        this.text = text;
        if (letterSpacing > 0) {
            applyLetterSpacing();
        } else {
            super.setText(text, BufferType.NORMAL);
        }
    }

    /**
     * Only stores the ratio; it takes effect at the next fitTextToWidth.
     */
    public void setTextRadio(float radio) {
        this.textRadio = radio;
    }

    /**
     * text must not be null because contains is called on it. Text without "$" is shown at once,
     * and the chain below still runs and sets the same text again.
     */
    public void setDefaultText(String text) {
        if (!text.contains("$")) {
            setTextStr(text);
        }

        // With no scheduler, the chain runs on the calling thread and each replacer is applied in
        // the order listed.
        Observable.just(text).map(new WeekdayFullReplacer())
                .map(new WeekdayUpperReplacer())
                .map(new WeekdayAbbrevReplacer())

                .map(new YearReplacer())
                .map(new MonthNumReplacer())
                .map(new MonthStringReplacer())
                .map(new MonthThumbReplacer())

                .map(new DayNumReplacer())
                .map(new HourReplacer())
                .map(new MinuteReplacer())
                .map(new SecondReplacer())

                .map(new DayFormattedReplacer())
                .map(new MonthFormattedReplacer())

                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        applyResult(s);
                    }

                    public void applyResult(String text) {
                        setTextStr(text);
                    }
                });
    }

    /**
     * Field initializers copy the outer arrays and take a Calendar when each replacer is built.
     * Because setDefaultText builds the replacers just before the chain runs, each one reads the
     * time of that call.
     */
    private class DateTemplateBase {
        String[] weekDayNames = SpacingEditText.this.weekDayNames;
        String[] weekDayAbbrevNames = SpacingEditText.this.weekDayAbbrevNames;
        String[] monthNames = SpacingEditText.this.monthNames;
        String[] monthThumbNames = SpacingEditText.this.monthThumbNames;
        Calendar calendar = Calendar.getInstance();
    }

    private class WeekdayFullReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceWeekdayFull(s);
        }

        public String replaceWeekdayFull(String text) {
            // DAY_OF_WEEK runs 1 to 7, so % 8 leaves it unchanged; Tuesday, which is 3, selects
            // weekDayNames[3].
            return text.replace(weekdayFullToken, weekDayNames[calendar.get(Calendar.DAY_OF_WEEK) % 8]);
        }
    }

    private class WeekdayUpperReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceWeekdayUpper(s);
        }

        public String replaceWeekdayUpper(String text) {
            // Same name as the full token, upper-cased with the default locale.
            return text.replace(weekdayUpperToken, weekDayNames[calendar.get(Calendar.DAY_OF_WEEK) % 8].toUpperCase());
        }
    }

    private class WeekdayAbbrevReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceWeekdayAbbrev(s);
        }

        public String replaceWeekdayAbbrev(String text) {
            // The abbreviation is upper-cased too.
            return text.replace(weekdayAbbrevToken, weekDayAbbrevNames[calendar.get(Calendar.DAY_OF_WEEK) % 8].toUpperCase());
        }
    }


    private class YearReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceYear(s);
        }

        public String replaceYear(String text) {
            return text.replace(yearToken, String.valueOf(calendar.get(Calendar.YEAR)));
        }
    }

    private class MonthNumReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceMonthNum(s);
        }

        public String replaceMonthNum(String text) {
            // Calendar.MONTH is zero-based, so March, which is 2, is written as "3" with no
            // padding.
            return text.replace(monthNumToken, String.valueOf(calendar.get(Calendar.MONTH) + 1));
        }
    }

    private class MonthStringReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceMonthString(s);
        }

        public String replaceMonthString(String text) {
            // Adding 1 and taking % 13 keeps the index in 1 to 12, skipping the unknown entry at
            // 0.
            return text.replace(monthStringToken, monthNames[(calendar.get(Calendar.MONTH) + 1) % 13]);
        }
    }

    private class MonthThumbReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceMonthThumb(s);
        }

        public String replaceMonthThumb(String text) {
            return text.replace(monthThumbToken, monthThumbNames[(calendar.get(Calendar.MONTH) + 1) % 13]);
        }
    }

    private class DayNumReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceDayNum(s);
        }

        public String replaceDayNum(String text) {
            return text.replace(dayNumToken, String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
    }

    private class HourReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceHour(s);
        }

        public String replaceHour(String text) {
            // 24-hour value with no padding; at 09:05 the hour token becomes "9" and the minute
            // token becomes "5".
            return text.replace(hourToken, String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        }
    }

    private class MinuteReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceMinute(s);
        }

        public String replaceMinute(String text) {
            return text.replace(minuteToken, String.valueOf(calendar.get(Calendar.MINUTE)));
        }
    }

    private class SecondReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceSecond(s);
        }

        public String replaceSecond(String text) {
            return text.replace(secondToken, String.valueOf(calendar.get(Calendar.SECOND)));
        }
    }

    private class DayFormattedReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceDayFormattedNum(s);
        }

        public String replaceDayFormattedNum(String text) {
            int num = calendar.get(Calendar.DAY_OF_MONTH);
            // Pads to two digits: day 7 becomes "07" and day 23 stays "23".
            return text.replace(dayFormattedToken, num < 10 ? "0" + String.valueOf(num) : String.valueOf(num));
        }
    }

    private class MonthFormattedReplacer extends DateTemplateBase implements Func1<String, String> {
        @Override
        public String call(String s) {
            return replaceMonthFormattedNum(s);
        }

        public String replaceMonthFormattedNum(String text) {
            // Month is one-based here too, so January becomes "01".
            int num = calendar.get(Calendar.MONTH) + 1;
            return text.replace(monthFormattedToken, num < 10 ? "0" + String.valueOf(num) : String.valueOf(num));
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);

    }

    @Override
    public void flashBackground() {
        // Cancelling first ends any earlier flash, whose end listener restores that flash's saved
        // background, so getBackground below captures the original and not the flash colour.
        cancelAnimation();
        final Drawable bg = getBackground();
        // The flash colour replaces the background; the update listener fades its alpha, and the
        // end listener swaps the saved drawable back.
        setBackgroundColor(Color.parseColor("#7fffd4"));
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.setDuration(500);
        // A repeat count of 1 plays the 255-to-0 fade twice, about a second in all.
        animator.setRepeatCount(1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                getBackground().setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // setBackground exists from API 16; older versions use the deprecated
                    // setBackgroundDrawable.
                    setBackground(bg);
                } else {
                    setBackgroundDrawable(bg);
                }
            }
        });
        animator.start();
        // Kept so that cancelAnimation can stop this run.
        this.animator = animator;
    }

    public void cancelAnimation() {
        // Only a running animator is cancelled and cleared; a finished one stays referenced.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void setState(PosterComponentBaseState state) {
        // The casts below are what reject other state types at run time.
        assert state instanceof PosterStickerState;
        this.state = (PosterStickerState) state;

        // Width and margins are percentages of the parent from the state, and the height wraps the
        // content.
        PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(0, 0);
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        info.leftMarginPercent = state.leftPercent;
        info.topMarginPercent = state.topPercent;
        info.widthPercent = state.widthPercent;


        params.height = params.WRAP_CONTENT;
        setLayoutParams(params);

        // A font that fails to load is only logged, and the view keeps its current typeface.
        try {
            Typeface tf = Typeface.createFromFile(((PosterStickerState) state).fontFile);
            setTypeface(tf);
        } catch (Exception ex) {
            Log.i(getClass().getSimpleName(), "--->" + ex);
        }
        setRotation(((PosterStickerState) state).angleRotate);
        setTextRadio(((PosterStickerState) state).textRadio);

        setTextColor(((PosterStickerState) state).textColor);
        setDefaultText(((PosterStickerState) state).text);
        setGravity(((PosterStickerState) state).textAlignment);
        setBackgroundResource(R.drawable.selector_edittext_sticker_bg);


        // Hide the text cursor drawable through reflection.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            // A failed reflective write is printed and setup continues with the cursor unchanged.
            f.set(this, 0);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }


        // Before the first layout getWidth is 0, so this returns early and onLayout repeats the
        // fit with the real width.
        fitTextToWidth(getWidth());

        if (((PosterStickerState) state).margin != null) {
            // The margin array is read in setPadding order: left, top, right, bottom.
            setPadding(((PosterStickerState) state).margin[0], ((PosterStickerState) state).margin[1], ((PosterStickerState) state).margin[2], ((PosterStickerState) state).margin[3]);
        }
        // The paint is rebuilt only when at least one edge is flagged, and onDraw draws nothing
        // while it is null.
        borderPaint = null;
        boolean draw = false;
        if (((PosterStickerState) state).topLine) {
            topLine = true;
            draw = true;
        }
        if (((PosterStickerState) state).leftLine) {
            leftLine = true;
            draw = true;
        }
        if (((PosterStickerState) state).rightLine) {
            rightLine = true;
            draw = true;
        }
        if (((PosterStickerState) state).bottomLine) {
            bottomLine = true;
            draw = true;
        }
        if (draw) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            // This initial width is scaled by textRadio; fitTextToWidth later replaces it with
            // boardWidth times the view width.
            borderPaint.setStrokeWidth(((PosterStickerState) state).boardWidth * textRadio);
            borderPaint.setColor(((PosterStickerState) state).boardColor);

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines follow the edges of the last laid-out size, and each stroke is centred on its edge
        // line.
        if (borderPaint != null) {
            if (topLine) {
                canvas.drawLine(0, 0, viewWidth, 0, borderPaint);
            }
            if (leftLine) {
                canvas.drawLine(0, 0, 0, viewHeight, borderPaint);
            }
            if (rightLine) {
                canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, borderPaint);
            }
            if (bottomLine) {
                canvas.drawLine(0, viewHeight, viewWidth, viewHeight, borderPaint);
            }
        }
    }

    @Override
    public PosterComponentBaseState getState() {
        // With letter spacing active, the displayed text includes the inserted no-break spaces,
        // which are removed before it is stored.
        state.text = letterSpacing > 0 ? getText().toString().replace("\u00A0", "") : getText().toString();
        // Colour and gravity are read back from the view, so changes made after setState are kept.
        // This needs setState to have run, because state is dereferenced.
        state.textColor = getCurrentTextColor();
        state.textAlignment = getGravity();
        return state;
    }


    @Override
    public void setTextSize(int unit, float size) {
        // After the size changes, the minimum height is set to the size in pixels, so the view is
        // never shorter than one text size; 45 in COMPLEX_UNIT_PX gives a 45 px minimum.
        super.setTextSize(unit, size);

        Context c = getContext();
        Resources r;

        // Without a context, the system resources supply the display metrics for the conversion.
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();


        this.setMinHeight((int) TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        invalidate();
    }


    /**
     * Reused by each fitTextToWidth call so that no paint is allocated on every layout.
     */
    private final TextPaint textPaint = new TextPaint();
    private final Rect bounds = new Rect();

    /**
     * Example: textRadio 0.1 and width 500 give a text size of 0.1 × 500 × 0.9 = 45 px.
     */
    private void fitTextToWidth(int width) {
        // Text size follows the width; the line spacing compensates for the font's own line height.

        float textSize = textRadio * width * 0.9f;

        // The size is 0 while textRadio is unset or the width is 0; returning here avoids reading
        // state, which may still be null.
        if (textSize == 0) {
            return;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        float substractHeight = getLineHeight();
        // A view not yet laid out has viewWidth 0, so the line spacing is left for the next
        // onLayout.
        if (textSize == 0 || viewWidth == 0 || substractHeight == 0) {
            return;
        }
        {

            Typeface tf;

            try {
                // The font is loaded again from the state's file to measure it, falling back to
                // the current typeface if loading fails.
                tf = Typeface.createFromFile(state.fontFile);
            } catch (Exception e) {
                tf = getTypeface();
            }

            textPaint.setTypeface(tf);

            textPaint.setTextSize(textSize);

            Paint.FontMetrics fm = textPaint.getFontMetrics();

            substractHeight = (fm.descent - fm.ascent);

            // Example: size 45 with ascent -42 and descent 11 gives a font height of 53, so the
            // extra spacing is -8, which pulls each line back to about the text size.
            substractHeight = textSize - substractHeight;

            if (borderPaint != null) {
                // Here the border width scales with the view width rather than with textRadio.
                borderPaint.setStrokeWidth(state.boardWidth * width);
            }

            // A multiplier of 1 keeps the font's line height, and the negative extra spacing
            // shrinks it.
            setLineSpacing(substractHeight, 1f);
        }


    }


}
