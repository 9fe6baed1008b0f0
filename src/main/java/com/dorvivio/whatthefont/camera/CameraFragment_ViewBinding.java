/*
 * Binds CameraFragment's camera container field from its layout and nulls it on unbind. The first
 * unbind clears the target, so a second call throws.
 */
package com.dorvivio.whatthefont.camera;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivio.whatthefont.R;

public class CameraFragment_ViewBinding implements Unbinder {
  private CameraFragment target;

  public CameraFragment_ViewBinding(CameraFragment target, View source) {
    this.target = target;

    target.mCameraContainer = Utils.findRequiredViewAsType(source, R.id.camera_view_container, "field 'mCameraContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CameraFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraContainer = null;
  }
}
