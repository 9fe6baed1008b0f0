package com.dorvivio.whatthefont.crop.model;

import android.graphics.Rect;

/**
 *  Detected line rect and its text.
 */
public class LineDetected {

    /** Text present in the line */
    private String mLineText;

    /** Detected line rect */
    private Rect mRect;

    /**
     * @param text The detected line text.
     * @param boundingRect The detected line rect.
     */
    public LineDetected(String text, Rect boundingRect){
        mLineText = text;
        mRect = boundingRect;

    }

    public String getText() {
        return mLineText;
    }

    public void setText(String text) {
        this.mLineText = text;
    }

    public Rect getRect() {
        return mRect;
    }

    public void setRect(Rect rect) {
        this.mRect = rect;
    }
}
