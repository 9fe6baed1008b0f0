/*
 * Immutable holder carrying an image path, whether it came from the gallery, and an angle value
 * for the crop screen.
 */
package com.dorvivio.whatthefont.camera.event;

public class OpenCropScreenEvent {

    public final String mImagePath;
    public final boolean mFromGallery;
    public final int mAngle;

    public OpenCropScreenEvent(String imagePath, boolean fromGallery, int angle) {
        mImagePath = imagePath;
        mFromGallery = fromGallery;
        mAngle = angle;
    }
}
