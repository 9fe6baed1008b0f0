package com.dorvivio.whatthefont.fontdetail.event;

/**
 * True asks for the tips panel to open.
 */
public class ToggleHintEvent {
    public final boolean mNeedToShow;

    public ToggleHintEvent(boolean needToShow) {
        mNeedToShow = needToShow;
    }
}
