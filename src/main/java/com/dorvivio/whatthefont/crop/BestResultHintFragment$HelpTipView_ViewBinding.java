/*
 * Looks up a help tip's title text view and its two image views inside the given source view and
 * stores them on the target holder, then clears them again in unbind. findRequiredViewAsType
 * throws at construction if an id is missing or the view has another type, so a layout used for a
 * tip must contain all three ids with those types.
 */
package com.dorvivio.whatthefont.crop;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.view.CustomFontTextView;

public class BestResultHintFragment$HelpTipView_ViewBinding implements Unbinder {
  private BestResultHintFragment.HelpTipView target;

  public BestResultHintFragment$HelpTipView_ViewBinding(BestResultHintFragment.HelpTipView target,
      View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.help_title, "field 'mTitleView'", CustomFontTextView.class);
    target.mWrongImageView = Utils.findRequiredViewAsType(source, R.id.wrong_image, "field 'mWrongImageView'", ImageView.class);
    target.mRightImageView = Utils.findRequiredViewAsType(source, R.id.right_image, "field 'mRightImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    BestResultHintFragment.HelpTipView target = this.target;
    // The first unbind nulls the target, so a second call fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the holder's references are dropped; the views themselves stay in their layout.
    target.mTitleView = null;
    target.mWrongImageView = null;
    target.mRightImageView = null;
  }
}
