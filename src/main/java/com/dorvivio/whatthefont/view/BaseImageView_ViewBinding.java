/*
 * Fills BaseImageView's bound color and dimension fields from resources, after the superclass
 * binding fills its own. Dimensions become whole pixels through getDimensionPixelSize, and the
 * color is read through ContextCompat.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorvivio.whatthefont.R;

public class BaseImageView_ViewBinding extends ImageViewWithTouchListener_ViewBinding {
  public BaseImageView_ViewBinding(BaseImageView target) {
    this(target, target.getContext());
  }

  @Deprecated
  public BaseImageView_ViewBinding(BaseImageView target, View source) {
    this(target, source.getContext());
  }

  public BaseImageView_ViewBinding(BaseImageView target, Context context) {
    super(target, context);

    Resources res = context.getResources();
    target.mBackgroundColor = ContextCompat.getColor(context, R.color.black);
    target.mHandleSize = res.getDimensionPixelSize(R.dimen.ball_size);
    target.mTouchPadding = res.getDimensionPixelSize(R.dimen.touch_padding);
    target.mBorderCornerLength = res.getDimensionPixelSize(R.dimen.border_corner_length);
    target.mImageCropBuffer = res.getDimensionPixelSize(R.dimen.image_crop_buffer);
  }
}
