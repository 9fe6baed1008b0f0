/*
 * Immutable holder of one flag saying whether progress should show.
 */
package com.dorvivio.whatthefont.camera.event;

public class ToggleProgressEvent {
    public final boolean mNeedToShow;

    public ToggleProgressEvent(boolean needToShow) {
        mNeedToShow = needToShow;
    }
}
