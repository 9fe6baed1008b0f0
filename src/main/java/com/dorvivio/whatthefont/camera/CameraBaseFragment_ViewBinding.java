/*
 * Connects CameraBaseFragment to its layout: it stores the flash and gallery buttons and both
 * containers in the fragment's fields, and routes clicks on flash, gallery and capture to the
 * matching handler methods. Each clicked view is also kept here, so unbind can detach its listener
 * along with clearing the fields. Unbind works once; a second call throws.
 */
package com.dorvivio.whatthefont.camera;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivio.whatthefont.R;

public class CameraBaseFragment_ViewBinding implements Unbinder {
  private CameraBaseFragment target;

  /**
   * Holds the flash button so unbind can remove its listener. The three view fields are named
   * after resource id values.
   */
  private View view2131230859;

  private View view2131230867;

  private View view2131230805;

  public CameraBaseFragment_ViewBinding(final CameraBaseFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.flash_bt, "field 'mFlashButton' and method 'handleFlashButtonClick'");
    target.mFlashButton = Utils.castView(view, R.id.flash_bt, "field 'mFlashButton'", ImageView.class);
    view2131230859 = view;
    // The debouncing listener drops rapid repeated taps, so a quick double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleFlashButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_bt, "field 'mGalleryButton' and method 'handleGalleryButtonClick'");
    target.mGalleryButton = Utils.castView(view, R.id.gallery_bt, "field 'mGalleryButton'", ImageView.class);
    view2131230867 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleGalleryButtonClick();
      }
    });
    target.mCameraContainer = Utils.findRequiredViewAsType(source, R.id.container_camera, "field 'mCameraContainer'", FrameLayout.class);
    target.mCameraContainer2 = Utils.findRequiredViewAsType(source, R.id.container_camera2, "field 'mCameraContainer2'", FrameLayout.class);
    // The capture button has no field on the target; only its click listener is bound and later
    // removed.
    view = Utils.findRequiredView(source, R.id.capture_bt, "method 'handleCaptureButtonClick'");
    view2131230805 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleCaptureButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    CameraBaseFragment target = this.target;
    // target is nulled on the first unbind, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlashButton = null;
    target.mGalleryButton = null;
    target.mCameraContainer = null;
    target.mCameraContainer2 = null;

    // Removing the listeners drops the anonymous classes' reference to the fragment along with the
    // views.
    view2131230859.setOnClickListener(null);
    view2131230859 = null;
    view2131230867.setOnClickListener(null);
    view2131230867 = null;
    view2131230805.setOnClickListener(null);
    view2131230805 = null;
  }
}
