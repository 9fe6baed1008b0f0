/*
 * Fills three CropableImageView fields from resources: two pixel dimensions and an integer
 * duration. Every constructor reduces to the Context one, and unbind has nothing to release
 * because only values are copied.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.dorvivio.whatthefont.R;

public class CropableImageView_ViewBinding implements Unbinder {

    public CropableImageView_ViewBinding(CropableImageView target) {
        this(target, target.getContext());
    }

    @Deprecated
    public CropableImageView_ViewBinding(CropableImageView target, View source) {
        this(target, source.getContext());
    }

    public CropableImageView_ViewBinding(CropableImageView target, Context context) {
        Resources res = context.getResources();

        // getDimensionPixelSize converts the dimension for the current display and rounds it to
        // whole pixels.
        target.mClickActionThreshold = res.getDimensionPixelSize(R.dimen.click_action_threshold);
        target.mTrashTopMargin = res.getDimensionPixelSize(R.dimen.trash_top_margin);
        target.mLongPressDuration = res.getInteger(R.integer.long_press_duration);
    }

    @Override public void unbind() {
    }
}
