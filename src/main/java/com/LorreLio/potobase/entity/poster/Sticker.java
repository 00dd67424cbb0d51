/*
 * Holds one poster text sticker as raw string attributes and copies them, converted, onto a
 * PosterStickerState through transToState, the PosterEntity override. Position and size are set
 * first from the background rect, so designWidth is known before font size, spacings, line size
 * and board width are divided by it. Colours, flags, alignment and rotation are converted from
 * their text form. Any attribute left null keeps the state's current value. The Parcelable part
 * writes and reads every field in one fixed order, which writeToParcel and the Parcel constructor
 * must keep identical.
 */
package com.LorreLio.potobase.entity.poster;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.Gravity;

import com.LorreLio.potobase.postcard2.model.PosterBundlePaserUtil;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;
import com.LorreLio.potobase.postcard2.model.PosterStickerState;
import com.LorreLio.potobase.utils.cache.ViewValueParser;
import com.LorreLio.potobase.utils.density.DensityUtils;

import java.util.List;

public class Sticker implements Parcelable,PosterEntity {

    /**
     * Attributes are kept as strings; the numeric and colour ones are parsed only inside
     * transToState.
     */
    private String alignment;
    private String defaultText;
    private String stickerId;
    private String textColor;
    private String type;

    private String spacingX;
    private String center;
    /**
     * Box size parsed by parseIntArray: index 0 is the width and index 1 the height, used for
     * layout and as designWidth/designHeight.
     */
    private String contrainSize;
    /**
     * transToState reads only the first entry; any further entries are still parcelled.
     */
    private List<Sticker_font> font;

    /**
     * Second font setting, copied into the calNum font fields of the state; again only the first
     * entry is read.
     */
    private List<Sticker_font> calNumFont;

    /**
     * Rotation in radians as text, turned into degrees in transToState.
     */
    private String angleRotate;
    private String margin;
    private String backgroundColor;
    private String highlightColor;
    private String normalColor;
    private String spacingY;
    private String line;
    private String lineColor;
    private String lineSize;
    private String uppercase;
    private String boardWidth;
    /**
     * Per-side flags that set topLine, leftLine, rightLine and bottomLine on the state.
     */
    private BoardTLBR boardTLBR;
    private String boardColor;


    @Override
    public void transToState(@NonNull PosterComponentBaseState vs, @Nullable Rect bgRect) {
        // Every step below casts vs to PosterStickerState; the assert checks this only when
        // assertions are enabled, otherwise another state type fails with ClassCastException at
        // the first cast reached.
        assert vs instanceof PosterStickerState;


        //计算宽高 和位置
        if (bgRect!=null) {
            //计算位置
            int[] size = ViewValueParser.getInstance().parseIntArray(getContrainSize());
            // The last argument is passed as 1; the percent layout info of the returned params
            // supplies the four percentages stored on vs.
            PercentRelativeLayout.LayoutParams params =
                    PosterBundlePaserUtil.calLayoutParams(getCenter(), getContrainSize(), bgRect, 1);

            assert params != null;
            vs.leftPercent = params.getPercentLayoutInfo().leftMarginPercent;
            vs.topPercent = params.getPercentLayoutInfo().topMarginPercent;
            vs.widthPercent = params.getPercentLayoutInfo().widthPercent;
            vs.heightPercent = params.getPercentLayoutInfo().heightPercent;

            // The raw contrainSize numbers, not the percentages, become the design size that later
            // ratios divide by.
            vs.designWidth = size[0];
            vs.designHeight = size[1];
        }

        if (getFont()!=null && getFont().size()>0) {
            Sticker_font sticker_font = getFont().get(0);
            ((PosterStickerState) vs).fontFile = sticker_font.getFontfile();
            ((PosterStickerState) vs).fontName = sticker_font.getFontname();

            // An unparsable size falls back to 12dp converted to pixels for the current display
            // density.
            try {
                ((PosterStickerState) vs).fontSize = ViewValueParser.toFloat(sticker_font.getFontsize());
            } catch (Exception e) {
                ((PosterStickerState) vs).fontSize = DensityUtils.dpToPx(12.0f);
                e.printStackTrace();
            }

            // Font size relative to designWidth: a size of 24 in a 600-wide box gives 0.04. A
            // designWidth of zero yields the fixed 0.1 instead of a division.
            try {
                ((PosterStickerState) vs).textRadio = vs.designWidth != 0
                        ? ((PosterStickerState) vs).fontSize / vs.designWidth : 0.1f;
            } catch (Exception e) {
                ((PosterStickerState) vs).textRadio = 0.1f;
                e.printStackTrace();
            }

        }

        if (getTextColor()!=null){
            ((PosterStickerState) vs).textColor = ViewValueParser.getInstance().parseColorOrDefault(getTextColor());
        }

        if (getDefaultText()!=null) {
            ((PosterStickerState) vs).text = getDefaultText();
        }

        // Spacing is stored as a fraction of designWidth: spacingY "12" over a width of 600
        // becomes 0.02, like the other width-relative values below.
        if (getSpacingY()!=null) {
            ((PosterStickerState) vs).spacingY = ViewValueParser.toFloat(getSpacingY())/vs.designWidth;
        }
        if (getSpacingX()!=null) {
            ((PosterStickerState) vs).spacingX = ViewValueParser.toFloat(getSpacingX())/vs.designWidth;
        }

        if (getAlignment()!=null) {
            // Only "left", "right" and "center" change the alignment; any other string leaves the
            // state's textAlignment as it was.
            setTextViewGravity((PosterStickerState) vs, getAlignment());
        }

        // Only the first calNumFont entry is used, and its size is parsed with toFloat directly,
        // without a fallback value.
        if (getCalNumFont()!=null && getCalNumFont().size()>0) {
                    ((PosterStickerState) vs).calNumFontFile = getCalNumFont().get(0).getFontfile();
                    ((PosterStickerState) vs).calNumFontName = getCalNumFont().get(0).getFontname();
                    ((PosterStickerState) vs).calNumFontSize = ViewValueParser.toFloat(getCalNumFont().get(0).getFontsize());
        }


        if (getAngleRotate()!=null) {
            ((PosterStickerState) vs).angleRotate = (float)( (ViewValueParser.toFloat(getAngleRotate())*180f/Math.PI));
        }

        if (getMargin()!=null) {
            ((PosterStickerState) vs).margin = ViewValueParser.getInstance().parseIntArray(getMargin());
        }

        if (getBackgroundColor()!=null) {
            ((PosterStickerState) vs).backgroundColor = ViewValueParser.getInstance().parseColorOrDefault(getBackgroundColor());
        }

        if (getHighlightColor()!=null) {
            ((PosterStickerState) vs).highlightColor = ViewValueParser.getInstance().parseColorOrDefault(getHighlightColor());
        }

        if (getNormalColor()!=null) {
            ((PosterStickerState) vs).normalColor = ViewValueParser.getInstance().parseColorOrDefault(getNormalColor());
        }


        // Flags become true only for the exact lowercase string "true"; "TRUE" or "1" give false.
        if (getLine()!=null) {
            ((PosterStickerState) vs).hasLine = getLine().equals("true");
        }
        if (getLineColor()!=null) {
            ((PosterStickerState) vs).lineColor = ViewValueParser.getInstance().parseColorOrDefault(getLineColor());
        }
        // Line size and, below, board width are also stored as fractions of designWidth.
        if (getLineSize()!=null) {
            ((PosterStickerState) vs).lineSize = ViewValueParser.toFloat(getLineSize())/vs.designWidth;
        }
        if (getUppercase()!=null) {
            ((PosterStickerState) vs).upperCase = getUppercase().equals("true");
        }
        if (getBoardWidth()!=null) {
            ((PosterStickerState) vs).boardWidth = ViewValueParser.toFloat(getBoardWidth())/vs.designWidth;
        }
        if (getBoardColor()!=null) {
            ((PosterStickerState) vs).boardColor = ViewValueParser.getInstance().parseColorOrDefault(getBoardColor());
        }
        // equals is called on each side string, so all four must be non-null whenever boardTLBR is
        // present.
        if (getBoardTLBR()!=null) {
            ((PosterStickerState) vs).topLine = getBoardTLBR().top.equals("true");
            ((PosterStickerState) vs).leftLine = getBoardTLBR().left.equals("true");
            ((PosterStickerState) vs).rightLine = getBoardTLBR().right.equals("true");
            ((PosterStickerState) vs).bottomLine = getBoardTLBR().bottom.equals("true");
        }

    }

    /**
     * Vertical gravity is always TOP; an unmatched alignment string leaves textAlignment
     * unchanged.
     */
    private void setTextViewGravity(PosterStickerState ps, String alignment) {
        if (alignment!=null){
            if ("left".equals(alignment)) {
                ps.textAlignment = Gravity.TOP|Gravity.LEFT;
            } else if("right".equals(alignment)){
                ps.textAlignment = Gravity.TOP|Gravity.RIGHT;
            } else if("center".equals(alignment)){
                ps.textAlignment = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            }
        }

    }


    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSpacingX() {
        return spacingX;
    }

    public void setSpacingX(String spacingX) {
        this.spacingX = spacingX;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public String getContrainSize() {
        return contrainSize;
    }

    public void setContrainSize(String contrainSize) {
        this.contrainSize = contrainSize;
    }

    public List<Sticker_font> getFont() {
        return font;
    }

    public void setFont(List<Sticker_font> font) {
        this.font = font;
    }

    public List<Sticker_font> getCalNumFont() {
        return calNumFont;
    }

    public void setCalNumFont(List<Sticker_font> calNumFont) {
        this.calNumFont = calNumFont;
    }



    public String getAngleRotate() {
        return angleRotate;
    }

    public void setAngleRotate(String angleRotate) {
        this.angleRotate = angleRotate;
    }

    public String getMargin() {
        return margin;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(String highlightColor) {
        this.highlightColor = highlightColor;
    }

    public String getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(String normalColor) {
        this.normalColor = normalColor;
    }



    public String getSpacingY() {
        return spacingY;
    }

    public void setSpacingY(String spacingY) {
        this.spacingY = spacingY;
    }



    public String getLine() {
        return line;
    }
    public void setLine(String line) {
        this.line = line;
    }
    public String getLineColor() {
        return lineColor;
    }
    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public String getLineSize() {
        return lineSize;
    }
    public void setLineSize(String lineSize) {
        this.lineSize = lineSize;
    }
    public String getUppercase() {
        return uppercase;
    }
    public void setUppercase(String uppercase) {
        this.uppercase = uppercase;
    }

    public String getBoardWidth() {
        return boardWidth;
    }
    public void setBoardWidth(String boardWidth) {
        this.boardWidth = boardWidth;
    }

    public BoardTLBR getBoardTLBR() {
        return boardTLBR;
    }

    public void setBoardTLBR(BoardTLBR boardTLBR) {
        this.boardTLBR = boardTLBR;
    }

    public String getBoardColor() {
        return boardColor;
    }

    public void setBoardColor(String boardColor) {
        this.boardColor = boardColor;
    }



    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: the Parcel constructor reads the same 23 values in the
        // same sequence, so adding or moving a field means changing both.
        dest.writeString(this.alignment);
        dest.writeString(this.defaultText);
        dest.writeString(this.stickerId);
        dest.writeString(this.textColor);
        dest.writeString(this.type);
        dest.writeString(this.spacingX);
        dest.writeString(this.center);
        dest.writeString(this.contrainSize);
        // Typed lists need Sticker_font to be Parcelable; the constructor rebuilds them with
        // Sticker_font.CREATOR, and a null list comes back as null.
        dest.writeTypedList(this.font);
        dest.writeTypedList(this.calNumFont);
        dest.writeString(this.angleRotate);
        dest.writeString(this.margin);
        dest.writeString(this.backgroundColor);
        dest.writeString(this.highlightColor);
        dest.writeString(this.normalColor);
        dest.writeString(this.spacingY);
        dest.writeString(this.line);
        dest.writeString(this.lineColor);
        dest.writeString(this.lineSize);
        dest.writeString(this.uppercase);
        dest.writeString(this.boardWidth);
        // boardTLBR is written with its class name, so reading it back needs BoardTLBR's class
        // loader.
        dest.writeParcelable(this.boardTLBR, flags);
        dest.writeString(this.boardColor);
    }

    /**
     * Empty instance whose fields are all null until set through the setters.
     */
    public Sticker() {
    }

    protected Sticker(Parcel in) {
        this.alignment = in.readString();
        this.defaultText = in.readString();
        this.stickerId = in.readString();
        this.textColor = in.readString();
        this.type = in.readString();
        this.spacingX = in.readString();
        this.center = in.readString();
        this.contrainSize = in.readString();
        this.font = in.createTypedArrayList(Sticker_font.CREATOR);
        this.calNumFont = in.createTypedArrayList(Sticker_font.CREATOR);
        this.angleRotate = in.readString();
        this.margin = in.readString();
        this.backgroundColor = in.readString();
        this.highlightColor = in.readString();
        this.normalColor = in.readString();
        this.spacingY = in.readString();
        this.line = in.readString();
        this.lineColor = in.readString();
        this.lineSize = in.readString();
        this.uppercase = in.readString();
        this.boardWidth = in.readString();
        this.boardTLBR = in.readParcelable(BoardTLBR.class.getClassLoader());
        this.boardColor = in.readString();
    }

    /**
     * Android locates this field by name to rebuild a Sticker from a Parcel or to size an array of
     * them.
     */
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel source) {
            return new Sticker(source);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
