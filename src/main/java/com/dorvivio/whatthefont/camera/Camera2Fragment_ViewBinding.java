/*
 * Copies the Camera2Fragment's texture view, permission screen views and six permission strings
 * into its fields when constructed, and nulls the view fields again on unbind. Each findRequired
 * call throws if its id is missing from the layout, so binding fails at once rather than leaving a
 * null field. An instance unbinds only once.
 */
package com.dorvivio.whatthefont.camera;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.view.AutoFitTextureView;
import com.dorvivio.whatthefont.view.CustomFontButton;
import com.dorvivio.whatthefont.view.CustomFontTextView;

public class Camera2Fragment_ViewBinding implements Unbinder {
  private Camera2Fragment target;

  public Camera2Fragment_ViewBinding(Camera2Fragment target, View source) {
    this.target = target;

    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.texture, "field 'mTextureView'", AutoFitTextureView.class);
    target.mPermissionView = Utils.findRequiredView(source, R.id.re_permission_screen, "field 'mPermissionView'");
    target.mPermissionHeader = Utils.findRequiredViewAsType(source, R.id.tv_permission_heading, "field 'mPermissionHeader'", CustomFontTextView.class);
    target.mPermissionText = Utils.findRequiredViewAsType(source, R.id.tv_permission_text, "field 'mPermissionText'", CustomFontTextView.class);
    target.mChangePermissionBt = Utils.findRequiredViewAsType(source, R.id.bt_change_permission, "field 'mChangePermissionBt'", CustomFontButton.class);

      // The strings come from the source view's context, so they follow that context's current
      // configuration, such as locale.
      Resources res = source.getContext().getResources();

      target.mCameraPermissionHeader = res.getString(R.string.camera_permission_header);
      target.mCameraPermissionDesc = res.getString(R.string.camera_permission_desc);
      target.mCameraPermissionButtonText = res.getString(R.string.camera_permission_button_text);
      target.mStoragePermissionHeader = res.getString(R.string.storage_permission_header);
      target.mStoragePermissionDesc = res.getString(R.string.storage_permission_desc);
      target.mStoragePermissionButtonText = res.getString(R.string.storage_permission_button_text);
  }

  @Override
  public void unbind() {
    Camera2Fragment target = this.target;
    // The first unbind sets target to null, so a second call fails here instead of touching a
    // stale fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared; the six string fields keep their values after unbind.
    target.mTextureView = null;
    target.mPermissionView = null;
    target.mPermissionHeader = null;
    target.mPermissionText = null;
    target.mChangePermissionBt = null;
  }
}
