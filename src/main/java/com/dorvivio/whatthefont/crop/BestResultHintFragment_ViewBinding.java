/*
 * Fills a BestResultHintFragment from its inflated root by looking up four views and loading six
 * drawables and ten strings. The findRequired calls throw if a view id is missing or, for the
 * rating view, has another type. unbind nulls only the four views, so drawables and strings stay
 * set on the fragment, and a second unbind call throws.
 */
package com.dorvivio.whatthefont.crop;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.view.CustomFontTextView;

public class BestResultHintFragment_ViewBinding implements Unbinder {
  private BestResultHintFragment target;

  public BestResultHintFragment_ViewBinding(BestResultHintFragment target, View source) {
    this.target = target;

    target.mOneLineView = Utils.findRequiredView(source, R.id.one_line_view, "field 'mOneLineView'");
    target.mStraightTextView = Utils.findRequiredView(source, R.id.straight_text_view, "field 'mStraightTextView'");
    target.mFontBoxView = Utils.findRequiredView(source, R.id.font_box_view, "field 'mFontBoxView'");
    target.mRatingView = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRatingView'", CustomFontTextView.class);
    // Drawables and strings are resolved through the source view's context, so that view's theme
    // and configuration apply.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mLineNo = ContextCompat.getDrawable(context, R.drawable.line_no);
    target.mLineYes = ContextCompat.getDrawable(context, R.drawable.line_yes);
    target.mOneFontNo = ContextCompat.getDrawable(context, R.drawable.one_font_no);
    target.mOneFontYes = ContextCompat.getDrawable(context, R.drawable.one_font_yes);
    target.mStraightNo = ContextCompat.getDrawable(context, R.drawable.straight_no);
    target.mStraightYes = ContextCompat.getDrawable(context, R.drawable.straight_yes);
    target.mHelpTipOneLine = res.getString(R.string.only_one_line_of_text_per_box);
    target.mHelpTipStraight = res.getString(R.string.make_sure_the_text_is_straight);
    target.mHelpTipFontBox = res.getString(R.string.only_one_font_per_box);
    target.mRatingString = res.getString(R.string.rating_text);
    target.mRatingLinkString = res.getString(R.string.please_leave_us_rating);
    target.mHelpDeskString = res.getString(R.string.help_desk_text);
    target.mHelpDeskLinkString = res.getString(R.string.email_our_help_desk);
    target.mTCString = res.getString(R.string.check_out_our);
    target.mTCLinkString = res.getString(R.string.terms_and_conditions);
    target.mTCSuffix = res.getString(R.string.here);
  }

  @Override
  public void unbind() {
    BestResultHintFragment target = this.target;
    // The first unbind clears the target, so calling it twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drawables and strings are not cleared; only view references are released.
    target.mOneLineView = null;
    target.mStraightTextView = null;
    target.mFontBoxView = null;
    target.mRatingView = null;
  }
}
