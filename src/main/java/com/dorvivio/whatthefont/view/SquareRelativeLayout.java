/*
 * Keeps the layout square by passing the width spec for both dimensions when measuring, so its
 * height follows the width the parent offers.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored, so an exact width of 300px also makes the height 300px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
