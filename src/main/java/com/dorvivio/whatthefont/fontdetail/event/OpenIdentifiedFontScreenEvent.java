package com.dorvivio.whatthefont.fontdetail.event;

import com.dorvivio.whatthefont.crop.model.CroppedImageSection;

/**
 * Asks to identify the fonts of one cropped section, which holds the bitmap and its text.
 */
public class OpenIdentifiedFontScreenEvent {
    public final CroppedImageSection mCroppedImageSection;

    public OpenIdentifiedFontScreenEvent(CroppedImageSection croppedImageSection) {
        mCroppedImageSection = croppedImageSection;
    }
}
