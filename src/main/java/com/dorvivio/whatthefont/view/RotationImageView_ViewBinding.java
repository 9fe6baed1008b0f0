/*
 * Copies one colour and two pixel dimensions from the context's resources into the
 * RotationImageView fields that the view reads for its crop frame, after the base binding has done
 * its own part.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorvivio.whatthefont.R;

public class RotationImageView_ViewBinding extends BaseImageView_ViewBinding {

    public RotationImageView_ViewBinding(RotationImageView target) {
        this(target, target.getContext());
    }

    @Deprecated
    public RotationImageView_ViewBinding(RotationImageView target, View source) {
        this(target, source.getContext());
    }

    /**
     * ContextCompat.getColor resolves the colour for this context, and getDimensionPixelSize turns
     * each dimension into a whole pixel count.
     */
    public RotationImageView_ViewBinding(RotationImageView target, Context context) {
        super(target, context);

        Resources res = context.getResources();
        target.mSelectedCropBorderColor = ContextCompat.getColor(context, R.color.blue_button_color);
        target.mBorderCornerStrokeWidth = res.getDimensionPixelSize(R.dimen.border_corner_paint_stroke);
        target.mBorderStrokeWidth = res.getDimensionPixelSize(R.dimen.crop_border_paint_stroke);
    }
}
