package com.dorvivio.whatthefont.network;

import android.net.Uri;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.WhatTheFontApp;

/**
 * Builds the URLs the app opens, shares and loads images from.
 */
public class WTFARequestAPIUtil {
    private static final String UTM_PARAMETERS =
            "utm_source=android_app&utm_medium=app&utm_campaign=font_identification";
    private static WTFARequestAPIUtil sInstance;

    public static WTFARequestAPIUtil getInstance() {
        if (sInstance == null) {
            sInstance = new WTFARequestAPIUtil();
        }
        return sInstance;
    }

    public String getUrlWithNameUTMParameter(String url) {
        return url + (url.contains("?") ? "&" : "?") + UTM_PARAMETERS;
    }

    /**
     * The text that shares a font: its name and its page.
     */
    public String getUrlWithName(String fontName, String longUrl) {
        return fontName + ": " + longUrl;
    }

    /**
     * URL of an image of the text drawn in the font; a width or height of 0 leaves it to the text.
     */
    public String getUrlWithEncodedText(String fontId, String text, int width, int height, String mode) {
        return Uri.parse(WhatTheFontApp.getInstance().getString(R.string.font_service_url)).buildUpon()
                .appendPath("render")
                .appendQueryParameter("id", fontId)
                .appendQueryParameter("text", text)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .appendQueryParameter("mode", mode)
                .build().toString();
    }
}
