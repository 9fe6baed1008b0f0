/*
 * Sizes a TextureView to a width-to-height ratio, preferring the height that
 * Util.availableHeightForCamera reports. setAspectRatio stores the ratio and requests a new
 * layout, and onMeasure derives the measured size from it. Until both ratio parts are non-zero,
 * the view takes the size its parent offers.
 */
package com.dorvivio.whatthefont.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dorvivio.whatthefont.util.Util;

public class AutoFitTextureView extends TextureView {

    /**
     * Cast to Activity in onMeasure, so once a ratio is set the view must be built with an
     * Activity context.
     */
    private Context mContext;

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            int maxHeightForCamera = Util.availableHeightForCamera((Activity) mContext);
            // Example with ratio 3:4 and width 1080: the fitted height is 1080*4/3 = 1440. With
            // 1600 available the view becomes 1200x1600; otherwise it is 1080x1440. Integer
            // division truncates.
            if (maxHeightForCamera >= width * mRatioHeight / mRatioWidth) {
                width = maxHeightForCamera * mRatioWidth / mRatioHeight;
                height = maxHeightForCamera;
            } else {
                height = width * mRatioHeight / mRatioWidth;
            }
            setMeasuredDimension(width, height);
        }
    }
}
