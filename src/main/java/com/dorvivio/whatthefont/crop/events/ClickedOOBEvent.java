package com.dorvivio.whatthefont.crop.events;

import android.graphics.RectF;

/**
 * Event carrying the replacement crop rect, kept by reference, not copied.
 */
public class ClickedOOBEvent {

    /** The new crop box to be changed*/
    public final RectF mNewCropRect;

    public ClickedOOBEvent(RectF newCropRect){
        mNewCropRect = newCropRect;
    }
}
