package com.LorreLio.potobase.postcard2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.view.Gravity;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;
import com.LorreLio.potobase.postcard2.model.PosterStickerState;

import java.util.Calendar;

/**
 * A template's "calendar" sticker: the current month as a title (month and year), a row of
 * week-day names and the weeks of the month, today in the highlight colour. Sizes follow the
 * view's width the way the state keeps them, relative to the sticker's design width.
 */
public class PosterCalendarView extends View implements PosterComponent {

    private static final int[] WEEKDAYS = {R.string.weekDay_abbrev_Sunday, R.string.weekDay_abbrev_Monday,
            R.string.weekDay_abbrev_Tuesday, R.string.weekDay_abbrev_Wednesday, R.string.weekDay_abbrev_Thursday,
            R.string.weekDay_abbrev_Friday, R.string.weekDay_abbrev_Saturday};
    private static final int[] MONTHS = {R.string.month_January, R.string.month_February, R.string.month_March,
            R.string.month_April, R.string.month_May, R.string.month_June, R.string.month_July, R.string.month_August,
            R.string.month_September, R.string.month_October, R.string.month_November, R.string.month_December};

    private PosterStickerState state;

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PosterCalendarView(Context context) {
        super(context);
    }

    /**
     * For the exporter, which lays the view out and draws it outside any window; it draws the
     * same as on screen.
     */
    public PosterCalendarView(Context context, boolean offscreen) {
        super(context);
    }

    @Override
    public void setState(PosterComponentBaseState s) {
        state = (PosterStickerState) s;

        // Placed by percentages, so the parent must be a PercentRelativeLayout.
        PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(0, 0);
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        info.leftMarginPercent = state.leftPercent;
        info.topMarginPercent = state.topPercent;
        info.widthPercent = state.widthPercent;
        info.heightPercent = state.heightPercent;
        setLayoutParams(params);

        titlePaint.setTypeface(loadTypeface(state.fontFile, state.fontName));
        numberPaint.setTypeface(loadTypeface(state.calNumFontFile, state.calNumFontName));
        setRotation(state.angleRotate);
        if (state.margin != null && state.margin.length >= 4) {
            setPadding(state.margin[0], state.margin[1], state.margin[2], state.margin[3]);
        }
        invalidate();
    }

    @Override
    public PosterComponentBaseState getState() {
        return state;
    }

    /**
     * The file when it loads, else the family by name, else the default.
     */
    private static Typeface loadTypeface(String file, String name) {
        if (file != null) {
            try {
                return Typeface.createFromFile(file);
            } catch (Exception ignored) {
                // falls back to the family name
            }
        }
        return name != null ? Typeface.create(name, Typeface.NORMAL) : Typeface.DEFAULT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The exporter draws the view straight onto the poster, with no parent to clip it.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.drawColor(state.backgroundColor);

        float width = getWidth();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float innerWidth = width - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Relative sizes are fractions of the design width, which the view's width stands for.
        float titleSize = state.textRadio > 0 ? state.textRadio * width : innerHeight / 10f;
        float numberSize = state.calNumFontSize > 0 && state.designWidth > 0
                ? state.calNumFontSize / state.designWidth * width : titleSize * 0.6f;
        float gapY = state.spacingY * width;

        Calendar today = Calendar.getInstance();
        Calendar month = (Calendar) today.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);

        // Title: month and year, aligned as the sticker's text is.
        String title = getContext().getString(MONTHS[month.get(Calendar.MONTH)]) + " " + month.get(Calendar.YEAR);
        if (state.upperCase) {
            title = title.toUpperCase();
        }
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(state.textColor);
        int horizontal = state.textAlignment & Gravity.HORIZONTAL_GRAVITY_MASK;
        float titleX;
        if (horizontal == Gravity.CENTER_HORIZONTAL) {
            titlePaint.setTextAlign(Paint.Align.CENTER);
            titleX = left + innerWidth / 2f;
        } else if (horizontal == Gravity.RIGHT) {
            titlePaint.setTextAlign(Paint.Align.RIGHT);
            titleX = left + innerWidth;
        } else {
            titlePaint.setTextAlign(Paint.Align.LEFT);
            titleX = left;
        }
        float y = top + titleSize;
        canvas.drawText(title, titleX, y, titlePaint);
        y += gapY + titleSize * 0.3f;

        // The week-day header and six week rows share what is left, in seven columns.
        float columnWidth = innerWidth / 7f;
        float rowHeight = Math.max(0f, (top + innerHeight - y) / 7f);
        numberPaint.setTextSize(Math.min(numberSize, rowHeight * 0.8f));
        numberPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = (rowHeight - numberPaint.ascent() - numberPaint.descent()) / 2f;

        numberPaint.setColor(state.textColor);
        for (int i = 0; i < 7; i++) {
            String name = getContext().getString(WEEKDAYS[i]);
            canvas.drawText(state.upperCase ? name.toUpperCase() : name, left + columnWidth * (i + 0.5f), y + baseline, numberPaint);
        }
        y += rowHeight;

        if (state.hasLine) {
            linePaint.setColor(state.lineColor);
            linePaint.setStrokeWidth(Math.max(1f, state.lineSize * width));
            canvas.drawLine(left, y, left + innerWidth, y, linePaint);
        }

        int firstColumn = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int todayNumber = today.get(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int cell = firstColumn + day - 1;
            float cx = left + columnWidth * (cell % 7 + 0.5f);
            float rowTop = y + rowHeight * (cell / 7);
            numberPaint.setColor(day == todayNumber ? state.highlightColor : state.normalColor);
            canvas.drawText(String.valueOf(day), cx, rowTop + baseline, numberPaint);
        }
    }
}
