package com.dorvivio.whatthefont.util;

/**
 * The part of a crop frame that a touch landed on.
 */
public enum TouchArea {
    OUT_OF_BOUNDS, PINCH_ZOOM, DELETE, CENTER, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
}
