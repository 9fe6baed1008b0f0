/*
 * Binds a RotationFragment to its layout. It looks up the rotator and the rotation image view into
 * the fragment's fields. It routes clicks on the clockwise, anticlockwise and next buttons through
 * debouncing listeners to handleClick. unbind nulls those two fields and detaches each listener,
 * and it throws if called twice.
 */
package com.dorvivio.whatthefont.crop;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.view.HorizontalRotator;
import com.dorvivio.whatthefont.view.RotationImageView;

public class RotationFragment_ViewBinding implements Unbinder {
  private RotationFragment target;

  /**
   * The three view fields hold the buttons only so unbind can clear their listeners; none of them
   * is stored on the fragment.
   */
  private View view2131230937;

  private View view2131230935;

  private View view2131230909;

  public RotationFragment_ViewBinding(final RotationFragment target, View source) {
    this.target = target;

    target.mHorizontalRotator = Utils.findRequiredViewAsType(source, R.id.horizontal_rotator, "field 'mHorizontalRotator'", HorizontalRotator.class);
    target.mRotationImageView = Utils.findRequiredViewAsType(source, R.id.rotate_iv, "field 'mRotationImageView'", RotationImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rotate_clock_bt, "method 'handleClick'");
    view2131230937 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // handleClick switches on the clicked view's id, so the three buttons can share one
        // listener body.
        target.handleClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate_anticlock_bt, "method 'handleClick'");
    view2131230935 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_bt, "method 'handleClick'");
    view2131230909 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    RotationFragment target = this.target;
    // Nulling target right after this check makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHorizontalRotator = null;
    target.mRotationImageView = null;

    view2131230937.setOnClickListener(null);
    view2131230937 = null;
    view2131230935.setOnClickListener(null);
    view2131230935 = null;
    view2131230909.setOnClickListener(null);
    view2131230909 = null;
  }
}
