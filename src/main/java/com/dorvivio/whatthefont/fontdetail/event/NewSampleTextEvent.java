package com.dorvivio.whatthefont.fontdetail.event;

/**
 * Carries the sample text the user typed, to redraw the font images with it.
 */
public class NewSampleTextEvent {
    public final String mSearchedText;

    public NewSampleTextEvent(String searchedText) {
        mSearchedText = searchedText;
    }
}
