// Stand-in for Fontinator (de.morrox.fontinator) FontTextView: a TextView whose typeface, letter
// space and case come from a TypefaceLoader (attribute "font": a file name under assets/fonts).
package de.morrox.fontinator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import de.morrox.fontinator.utilities.TypefaceLoader;

public class FontTextView extends TextView {

    private TypefaceLoader typefaceLoader;

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        typefaceLoader = TypefaceLoader.get(this, context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        Pair<CharSequence, BufferType> pair = TypefaceLoader.inject(typefaceLoader, text, type);
        super.setText(pair.first, pair.second);
    }

    public void setFont(String font) {
        typefaceLoader.setFont(font);
    }

    public void setLetterSpace(float letterSpace) {
        typefaceLoader.setLetterSpace(letterSpace);
    }

    /** Sets the case transform and shows the current text again through it. */
    public void setUpperCase(TypefaceLoader.TRANSFORM transform) {
        typefaceLoader.setUpperCase(transform);
        setText(getText().toString());
    }
}
