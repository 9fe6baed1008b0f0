/*
 * Immutable holder passing a single image file path along.
 */
package com.dorvivio.whatthefont.camera.event;

public class ImageCapturedEvent {
    public final String mPath;

    public ImageCapturedEvent(String path) {
        mPath = path;
    }
}
