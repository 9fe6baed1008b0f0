/*
 * Fills the seven dimension and integer fields of ImageViewWithTouchListener from resources. The
 * View-based and single-argument constructors both delegate to the Context constructor. Dimensions
 * become whole pixel counts through getDimensionPixelSize, and the long-press duration is read as
 * a plain integer.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.dorvivio.whatthefont.R;

public class ImageViewWithTouchListener_ViewBinding implements Unbinder {
    public ImageViewWithTouchListener_ViewBinding(ImageViewWithTouchListener target) {
        this(target, target.getContext());
    }

    @Deprecated
    public ImageViewWithTouchListener_ViewBinding(ImageViewWithTouchListener target, View source) {
        this(target, source.getContext());
    }

    public ImageViewWithTouchListener_ViewBinding(ImageViewWithTouchListener target,
            Context context) {
        Resources res = context.getResources();
        target.mClickActionThreshold = res.getDimensionPixelSize(R.dimen.click_action_threshold);
        target.mMinFrameSize = res.getDimensionPixelSize(R.dimen.minimum_frame_size);
        target.mHandleSize = res.getDimensionPixelSize(R.dimen.ball_size);
        target.mTouchPadding = res.getDimensionPixelSize(R.dimen.touch_padding);
        target.mTrashTopMargin = res.getDimensionPixelSize(R.dimen.trash_top_margin);
        target.mMinimumManualCropSize = res.getDimensionPixelSize(R.dimen.minimum_manual_frame_size);
        // This value is later used as a delay in milliseconds, so the resource must hold an
        // integer and not a dimension.
        target.mLongPressDuration = res.getInteger(R.integer.long_press_duration);
    }

    /**
     * Nothing here holds view references, so unbinding has nothing to release.
     */
    @Override
    public void unbind() {
    }
}
