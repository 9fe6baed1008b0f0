/*
 * Reads a font name from the view's XML attributes, maps it to a typeface fetched through
 * FontCache, and applies it when the view is inflated. Both constructors run the same step right
 * after the superclass has applied its own styling.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.util.FontCache;

public class CustomFontTextView extends TextView {
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFontTextView(final Context context, final AttributeSet attrs,
                              final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(final Context context, final AttributeSet attrs) {
        // Index 0 is the first attribute declared in the CustomFontTextView styleable, so a
        // missing font attribute yields null here.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        String fontName = arr.getString(0);
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        Typeface customFont = selectTypeface(context, fontName, textStyle);
        setTypeface(customFont);
        // The TypedArray is recycled only after its value has been read.
        arr.recycle();
    }

    /**
     * Only the medium font name selects the medium face. The regular name, any other value and no
     * value fall back to the regular face.
     */
    private Typeface selectTypeface(final Context context, final String fontName,
                                    final int textStyle) {
        // The resource string is the receiver of equals, so a null fontName compares false and
        // drops through to the regular face instead of throwing.
        if (context.getString(R.string.font_medium).equals(fontName)) {
            return FontCache
                    .getTypeface(getResources().getString(R.string.font_medium), context);

        } else if (context.getString(R.string.font_regular).equals(fontName)) {
            return FontCache
                    .getTypeface(getResources().getString(R.string.font_regular), context);
        } else {
            return FontCache
                    .getTypeface(getResources().getString(R.string.font_regular), context);
        }
    }
}
