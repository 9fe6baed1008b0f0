/*
 * Copies two colours and three pixel dimensions from resources into HorizontalRotator's
 * package-visible fields. The View-based constructor and the single-argument constructor both
 * delegate to the Context one, which does all the work.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.dorvivio.whatthefont.R;

public class HorizontalRotator_ViewBinding implements Unbinder {
    public HorizontalRotator_ViewBinding(HorizontalRotator target) {
        this(target, target.getContext());
    }

    @Deprecated
    public HorizontalRotator_ViewBinding(HorizontalRotator target, View source) {
        this(target, source.getContext());
    }

    public HorizontalRotator_ViewBinding(HorizontalRotator target,
            Context context) {
        Resources res = context.getResources();
        target.mCenterLineColor = ContextCompat.getColor(context, R.color.white);
        target.mRotatorLineColor = ContextCompat.getColor(context, R.color.rotator_line_color);
        // getDimensionPixelSize converts the dimension to a whole pixel count, which the rotator
        // uses as stroke width and line spacing.
        target.mRotatorLineWidth = res.getDimensionPixelSize(R.dimen.rotator_line_width);
        target.mRotatorLineHeight = res.getDimensionPixelSize(R.dimen.rotator_line_height);
        target.mRotatorLineGap = res.getDimensionPixelSize(R.dimen.rotator_line_gap);
    }

    /**
     * Only primitive values were copied, so there are no view references to clear.
     */
    @Override
    public void unbind() {
    }
}
