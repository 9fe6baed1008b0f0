/*
 * Wires a CropFragment to its inflated layout. The constructor looks up each required view under
 * the source view and stores it in the fragment's fields. It gives seven of those views a
 * debouncing click listener that forwards the click to the fragment's single onClick method, then
 * copies an integer and five strings from the app resources into the fragment. unbind reverses
 * this by nulling the fragment's view fields and by detaching and dropping each listener.
 * Construct it once per layout; a second unbind call throws.
 */
package com.dorvivio.whatthefont.crop;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.view.CustomFontTextView;
import com.dorvivio.whatthefont.view.RotationImageView;

public class CropFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets this to null, which is also how a repeated
   * unbind is detected.
   */
  private CropFragment target;

  /**
   * Each view field like this one keeps a clicked view only so unbind can remove its listener
   * later.
   */
  private View view2131230849;

  private View view2131230844;

  private View view2131230909;

  private View view2131230783;

  private View view2131230782;

  private View view2131230925;

  private View view2131230936;

  public CropFragment_ViewBinding(final CropFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view is not a
    // RotationImageView, so a layout mismatch shows up at bind time rather than as a later null
    // field.
    target.mCropableImageView = Utils.findRequiredViewAsType(source, R.id.cropable_image, "field 'mCropableImageView'", RotationImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.error_msg_view, "field 'mCustomSnackBarView' and method 'onClick'");
    target.mCustomSnackBarView = view;
    view2131230849 = view;
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a fast double
    // tap normally reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All seven listeners call the same onClick, so the fragment must tell the views apart by
        // the clicked view's id.
        target.onClick(clicked);
      }
    });
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.tv_error_msg, "field 'mErrorTextView'", CustomFontTextView.class);
    view = Utils.findRequiredView(source, R.id.empty_view, "field 'mSnackBarEmptyView' and method 'onClick'");
    target.mSnackBarEmptyView = view;
    view2131230844 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_bt, "field 'mGoButton' and method 'onClick'");
    target.mGoButton = view;
    view2131230909 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_crop_hint, "field 'mAddCropHintView' and method 'onClick'");
    target.mAddCropHintView = view;
    view2131230783 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_crop_bt, "field 'mAddCropButton' and method 'onClick'");
    // Unlike the other views, the add-crop button is cast to ImageView before it is stored;
    // castView throws if the layout element has another type, while the listener still goes on the
    // uncast view.
    target.mAddCropButton = Utils.castView(view, R.id.add_crop_bt, "field 'mAddCropButton'", ImageView.class);
    view2131230782 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar' and method 'onClick'");
    target.mProgressBar = view;
    view2131230925 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The rotate button is not stored in any fragment field; it is kept here only so its listener
    // can be cleared.
    view = Utils.findRequiredView(source, R.id.rotate_bt, "method 'onClick'");
    view2131230936 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Resources come from the source view's context, so the values match the configuration the
    // layout was inflated with.
    Context context = source.getContext();
    Resources res = context.getResources();
    // The duration and the five message strings are plain values, so unbind leaves them set on the
    // fragment.
    target.mAnimationDuration = res.getInteger(R.integer.animation_duration);
    target.mNoFontFoundError = res.getString(R.string.no_font_found_error);
    target.mSelectCropFirst = res.getString(R.string.select_a_crop_box_first);
    target.mDrawCropFirst = res.getString(R.string.draw_a_crop_box_first);
    target.mNetworkErrorMsg = res.getString(R.string.network_error_msg);
    target.mCheckingForText = res.getString(R.string.checking_for_text);
  }

  @Override
  public void unbind() {
    CropFragment target = this.target;
    // Clearing target right after this check makes a second unbind fail with this exception
    // instead of touching the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCropableImageView = null;
    target.mCustomSnackBarView = null;
    target.mErrorTextView = null;
    target.mSnackBarEmptyView = null;
    target.mGoButton = null;
    target.mAddCropHintView = null;
    target.mAddCropButton = null;
    target.mProgressBar = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // anonymous classes that capture the fragment.
    view2131230849.setOnClickListener(null);
    view2131230849 = null;
    view2131230844.setOnClickListener(null);
    view2131230844 = null;
    view2131230909.setOnClickListener(null);
    view2131230909 = null;
    view2131230783.setOnClickListener(null);
    view2131230783 = null;
    view2131230782.setOnClickListener(null);
    view2131230782 = null;
    view2131230925.setOnClickListener(null);
    view2131230925 = null;
    view2131230936.setOnClickListener(null);
    view2131230936 = null;
  }
}
