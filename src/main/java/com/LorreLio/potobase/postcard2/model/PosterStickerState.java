package com.LorreLio.potobase.postcard2.model;

import android.graphics.Color;
import android.view.Gravity;

/**
 * State of a text ("label") or calendar sticker. Sizes marked relative are fractions of the
 * design width, so they scale with the poster: textRadio is the font size over the design width,
 * and the spacings, line size and border width are kept the same way.
 */
public class PosterStickerState extends PosterComponentBaseState {

    public String text;
    public int textColor = Color.BLACK;
    public int textAlignment = Gravity.TOP | Gravity.LEFT;

    public String fontFile;
    public String fontName;
    /** Font size in design pixels. */
    public float fontSize;
    /** Relative font size. */
    public float textRadio;

    /** Calendar day numbers: font file, family and size in design pixels. */
    public String calNumFontFile;
    public String calNumFontName;
    public float calNumFontSize;

    /** Relative gaps between columns and between rows. */
    public float spacingX;
    public float spacingY;

    /** Degrees, clockwise. */
    public float angleRotate;
    /** Padding left, top, right, bottom in pixels. */
    public int[] margin;

    public int backgroundColor = Color.TRANSPARENT;
    /** Calendar: colour of today, and of the other days. */
    public int highlightColor = Color.RED;
    public int normalColor = Color.BLACK;

    /** Calendar: a line under the week-day header, of lineColor and relative lineSize. */
    public boolean hasLine;
    public int lineColor = Color.BLACK;
    public float lineSize;
    public boolean upperCase;

    /** Border lines on the chosen sides, of relative width boardWidth. */
    public float boardWidth;
    public int boardColor = Color.BLACK;
    public boolean topLine;
    public boolean leftLine;
    public boolean rightLine;
    public boolean bottomLine;
}
