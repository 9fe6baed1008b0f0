package com.dorvivio.whatthefont.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each typeface from the app's assets once and keeps it, keyed by its asset path.
 */
public class FontCache {
    private static final HashMap<String, Typeface> sFontCache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = sFontCache.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            sFontCache.put(fontName, typeface);
        }
        return typeface;
    }
}
