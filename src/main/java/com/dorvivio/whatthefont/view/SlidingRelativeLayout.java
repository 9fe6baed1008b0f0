/*
 * Shifts the layout sideways by a fraction of its own width, so a caller can animate it with
 * width-independent values. If the fraction is set before layout, it is stored, and a one-shot
 * pre-draw listener applies it once the width is known.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlidingRelativeLayout extends RelativeLayout {

    private float xFraction = 0f;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidingRelativeLayout(Context context) {
        super(context);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;

        // A width of 0 means the view has not been measured yet, so translating now would always
        // give 0.
        if (getWidth() == 0) {
            // Not laid out yet: apply the fraction once the width is known.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing itself first keeps the listener one-shot, and the call then
                        // reads the latest stored fraction.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setXFraction(SlidingRelativeLayout.this.xFraction);
                        // Returning true lets this draw pass go ahead.
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, a width of 400 and a fraction of -0.25 give a translationX of -100, a
            // shift left by a quarter of the width.
            float translationX = getWidth() * xFraction;
            setTranslationX(translationX);
        }
    }

    public float getXFraction() {
        return xFraction;
    }
}
