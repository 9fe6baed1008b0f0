package com.dorvivio.whatthefont.util;

/**
 * Why a crop was asked for: NONE is a whole-image pass, the others come from the Go button, a
 * long press on a box, or the rotation screen.
 */
public enum GetBitmapFromEnum {
    NONE, FROM_GOTO, FROM_LONG_PRESS, FROM_ROTATION
}
