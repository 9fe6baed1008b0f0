/*
 * A Button whose typeface is chosen once, at construction, from the font name in the
 * CustomFontTextView styleable and loaded through FontCache. Only the medium name selects the
 * medium font; any other value, including a missing attribute, gets the regular one.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.util.FontCache;

/**
 * {@link Button} class that applies a custom font.
 */

public class CustomFontButton extends Button {

    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomFontTextView);
        // Index 0 is the first attribute of the CustomFontTextView styleable. getString gives null
        // when it is unset, which never equals a font name, so it falls through to the regular
        // typeface.
        String fontName = attributeArray.getString(0);
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        Typeface customFont = selectTypeface(context, fontName, textStyle);
        setTypeface(customFont);
        // The TypedArray is recycled only after the value has been read from it.
        attributeArray.recycle();
    }

    private Typeface selectTypeface(Context context, String fontName, int textStyle) {

        // Only the medium font name selects medium; every other name, including regular, and no
        // name at all get the regular typeface.
        if (context.getString(R.string.font_medium).equals(fontName)) {
            return FontCache.getTypeface(getResources().getString(R.string.font_medium), context);
        } else if (context.getString(R.string.font_regular).equals(fontName)) {
            return FontCache.getTypeface(getResources().getString(R.string.font_regular), context);
        } else {
            return FontCache.getTypeface(getResources().getString(R.string.font_regular), context);
        }
    }
}
