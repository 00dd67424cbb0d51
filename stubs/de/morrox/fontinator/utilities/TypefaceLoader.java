// Stand-in for Fontinator (de.morrox.fontinator) TypefaceLoader: gives a TextView a typeface loaded
// from assets/fonts/<name> (cached), a letter space and an upper/lower-case transform. It reads
// the attributes "font" (a font file name under assets/fonts, plain or as a @string reference),
// "letterSpace" (float) and "textTransform" (0 none, 1 uppercase, 2 lowercase) of the app's
// namespace by name, since a stand-in has no R of its own.
package de.morrox.fontinator.utilities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.Pair;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class TypefaceLoader {

    public enum TRANSFORM {
        NONE,
        UPPERCASE,
        LOWERCASE
    }

    private static final float NO_LETTER_SPACE = -9999f;
    private static final LruCache<String, Typeface> TYPEFACES = new LruCache<>(12);

    private final WeakReference<TextView> view;
    private float letterSpace = NO_LETTER_SPACE;
    private TRANSFORM transform = TRANSFORM.NONE;

    private TypefaceLoader(TextView view, Context context, AttributeSet attrs) {
        this.view = new WeakReference<>(view);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Attributes of the framework (package 0x01) are not ours.
                if ((attrs.getAttributeNameResource(i) >>> 24) == 0x01) continue;
                String name = attrs.getAttributeName(i);
                if ("font".equals(name)) {
                    setFont(stringValue(context, attrs, i));
                } else if ("letterSpace".equals(name)) {
                    letterSpace = attrs.getAttributeFloatValue(i, NO_LETTER_SPACE);
                } else if ("textTransform".equals(name)) {
                    int value = attrs.getAttributeIntValue(i, 0);
                    transform = value >= 0 && value < TRANSFORM.values().length ? TRANSFORM.values()[value] : TRANSFORM.NONE;
                }
            }
        }
        applyLetterSpace();
        Pair<CharSequence, TextView.BufferType> pair = apply(view.getText(), TextView.BufferType.NORMAL);
        view.setText(pair.first, pair.second);
    }

    public static TypefaceLoader get(TextView view, Context context, AttributeSet attrs) {
        return new TypefaceLoader(view, context, attrs);
    }

    /** The text as the view should show it: transformed by the loader's case, if there is one. */
    public static Pair<CharSequence, TextView.BufferType> inject(TypefaceLoader loader, CharSequence text, TextView.BufferType type) {
        if (loader == null) {
            return new Pair<>(text, type);
        }
        return loader.apply(text, type);
    }

    /** Sets the typeface from assets/fonts/<font>; an empty name or a missing file changes nothing. */
    public void setFont(String font) {
        TextView textView = view.get();
        if (textView == null || TextUtils.isEmpty(font)) return;
        Typeface typeface = load(textView.getContext(), font);
        if (typeface != null) {
            textView.setTypeface(typeface);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    public void setUpperCase(TRANSFORM transform) {
        this.transform = transform == null ? TRANSFORM.NONE : transform;
    }

    /** Letter space as a multiple of a non-breaking space's width between letters. */
    public void setLetterSpace(float letterSpace) {
        this.letterSpace = letterSpace;
        applyLetterSpace();
    }

    private void applyLetterSpace() {
        TextView textView = view.get();
        if (textView == null || letterSpace == NO_LETTER_SPACE) return;
        float size = textView.getPaint().getTextSize();
        if (size > 0) {
            textView.setLetterSpacing(textView.getPaint().measureText("\u00A0") * letterSpace / size);
        }
    }

    private Pair<CharSequence, TextView.BufferType> apply(CharSequence text, TextView.BufferType type) {
        if (text != null && transform == TRANSFORM.UPPERCASE) {
            return new Pair<CharSequence, TextView.BufferType>(text.toString().toUpperCase(), type);
        } else if (text != null && transform == TRANSFORM.LOWERCASE) {
            return new Pair<CharSequence, TextView.BufferType>(text.toString().toLowerCase(), type);
        }
        return new Pair<>(text, type);
    }

    private static Typeface load(Context context, String font) {
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(font);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
                } catch (RuntimeException e) {
                    return null;
                }
                TYPEFACES.put(font, typeface);
            }
            return typeface;
        }
    }

    private static String stringValue(Context context, AttributeSet attrs, int index) {
        int res = attrs.getAttributeResourceValue(index, 0);
        if (res != 0 && "string".equals(context.getResources().getResourceTypeName(res))) {
            return context.getString(res);
        }
        return attrs.getAttributeValue(index);
    }
}
