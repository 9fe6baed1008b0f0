package com.dorvivio.whatthefont.fontdetail.event;

import com.dorvivio.whatthefont.fontdetail.model.FontInfo;

/**
 * Asks to open the detail screen of one font, with the sample text and the sample image width.
 */
public class OpenFontDetailEvent {
    public final FontInfo mFontInfo;
    public final String mText;
    public final int mSampleImageWidth;

    public OpenFontDetailEvent(FontInfo fontInfo, String text, int sampleImageWidth) {
        mFontInfo = fontInfo;
        mText = text;
        mSampleImageWidth = sampleImageWidth;
    }
}
