/*
 * Hosts the camera screen: it picks a child camera fragment by API level (Camera2Fragment from
 * Lollipop up, CameraFragment below), places it in one of two containers, and forwards capture and
 * flash taps to it. Taps do nothing unless the parent reports all permissions. Between onResume
 * and onPause the fragment is registered on the event bus and an orientation listener is enabled,
 * which rotates the flash and gallery icons and keeps the last angle. When a captured-image event
 * arrives, that angle and the image path go out in an OpenCropScreenEvent.
 */
package com.dorvivio.whatthefont.camera;

import android.app.Fragment;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvivio.whatthefont.BaseFragment;
import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.analytics.WTFAAnalyticsHelper;
import com.dorvivio.whatthefont.camera.event.ImageCapturedEvent;
import com.dorvivio.whatthefont.camera.event.OpenCropScreenEvent;
import com.dorvivio.whatthefont.camera.event.OpenGalleryEvent;
import com.dorvivio.whatthefont.util.CameraFlashMode;
import com.dorvivio.whatthefont.util.GlobalBus;
import com.squareup.otto.Subscribe;

public class CameraBaseFragment extends BaseFragment {
    private static final String TAG = CameraBaseFragment.class.getSimpleName();
    @BindView(R.id.flash_bt)
    ImageView mFlashButton;
    @BindView(R.id.gallery_bt)
    ImageView mGalleryButton;
    @BindView(R.id.container_camera)
    FrameLayout mCameraContainer;
    @BindView(R.id.container_camera2)
    FrameLayout mCameraContainer2;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, so it is valid
     * only while the view exists.
     */
    private Unbinder mUnbinder;

    private OrientationEventListener orientationListener;
    /**
     * On a fresh start this is a new instance from getCameraFragment. After recreation it is the
     * restored child found by CAMERA_FRAGMENT_TAG.
     */
    private Fragment mFragment;
    /**
     * The same tag is used when adding the child and when looking it up after recreation, so both
     * uses must match.
     */
    private final String CAMERA_FRAGMENT_TAG = "CAMERA_FRAGMENT_TAG";
    /**
     * Last icon rotation in degrees, starting at 0. After each handled orientation change it holds
     * 0, 90, 180 or 270. The crop screen receives this value with each captured image.
     */
    private int mPreviousAngle;
    /**
     * Not written to the Bundle, so a recreated fragment starts again from AUTO.
     */
    private CameraFlashMode mCameraFlashMode = CameraFlashMode.AUTO;

    @OnClick(R.id.capture_bt)
    public void handleCaptureButtonClick() {
        // Child calls are dispatched by instanceof, because the two camera fragment types share no
        // common type here.
        if (mParent != null && mParent.hasAllPermissions()) {
            if (mFragment != null && mFragment instanceof Camera2Fragment) {
                ((Camera2Fragment) mFragment).takePicture();
            } else if (mFragment != null && mFragment instanceof CameraFragment) {
                ((CameraFragment) mFragment).takePicture();
            }
        }
    }

    @OnClick(R.id.gallery_bt)
    public void handleGalleryButtonClick() {
        if (mParent != null && mParent.hasAllPermissions()) {
            WTFAAnalyticsHelper.getInstance().sendAnalytics("photo_gallery_opened", null);
            GlobalBus.getBus().post(new OpenGalleryEvent());
        }
    }

    @OnClick(R.id.flash_bt)
    public void handleFlashButtonClick() {
        if (mParent != null && mParent.hasAllPermissions()) {
            // Each tap advances one step in the cycle AUTO → ON → OFF → AUTO, and the icon is set
            // to the new mode.
            if (mCameraFlashMode == CameraFlashMode.AUTO) {
                mFlashButton.setImageResource(R.drawable.flash_on);
                mCameraFlashMode = CameraFlashMode.ON;
            } else if (mCameraFlashMode == CameraFlashMode.ON) {
                mFlashButton.setImageResource(R.drawable.flash_off);
                mCameraFlashMode = CameraFlashMode.OFF;
            } else if (mCameraFlashMode == CameraFlashMode.OFF) {
                mFlashButton.setImageResource(R.drawable.flash_auto);
                mCameraFlashMode = CameraFlashMode.AUTO;
            }
            // The new mode is pushed to the hosted child so that its next capture uses it.
            if (mFragment != null && mFragment instanceof Camera2Fragment) {
                ((Camera2Fragment) mFragment).updateFlashMode(mCameraFlashMode);
            } else if (mFragment != null && mFragment instanceof CameraFragment) {
                ((CameraFragment) mFragment).updateFlashMode(mCameraFlashMode);
            }
        }
    }

    /**
     * Called after inflation so that a freshly created view shows the current mode and not a stale
     * icon.
     */
    private void updateFlashIcon() {
        if (mCameraFlashMode == CameraFlashMode.AUTO) {
            mFlashButton.setImageResource(R.drawable.flash_auto);
        } else if (mCameraFlashMode == CameraFlashMode.ON) {
            mFlashButton.setImageResource(R.drawable.flash_on);
        } else if (mCameraFlashMode == CameraFlashMode.OFF) {
            mFlashButton.setImageResource(R.drawable.flash_off);
        }
    }

    public static CameraBaseFragment newInstance() {
        CameraBaseFragment fragment = new CameraBaseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean needEmptyActionBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WTFAAnalyticsHelper.getInstance().sendAnalytics("camera_opened", null);
        // SENSOR_DELAY_UI delivers readings often, so the angle check below keeps animations to
        // real quadrant changes.
        orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                int angle = getAngleToRotate(orientation);
                // Example: a reading of 200 maps to 180. If the previous angle was 90, the icons
                // animate from 90 to 180 and 180 is stored.
                if (angle != mPreviousAngle) {
                    rotateView(mPreviousAngle, angle);
                    mPreviousAngle = angle;
                    if (mPreviousAngle == 360) {//360 and 0 are same so we are not using -90 as an angle in any case
                        mPreviousAngle = 0;
                    }
                }
            }
        };
        // After recreation the child fragment manager has already restored the child, so creating
        // a new one would give two camera fragments.
        if (savedInstanceState == null) {
            mFragment = getCameraFragment();
        } else {
            mFragment = getChildFragmentManager().findFragmentByTag(CAMERA_FRAGMENT_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_base, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // The child is added only on first creation. A restored child is re-attached by the child
        // fragment manager without this transaction.
        if (savedInstanceState == null) {
            if (mFragment != null && mFragment instanceof CameraFragment) {
                mCameraContainer.setVisibility(View.VISIBLE);
                mCameraContainer2.setVisibility(View.GONE);
                if (getChildFragmentManager() != null) {
                    // The legacy camera child goes into container_camera, and the other container
                    // is hidden.
                    getChildFragmentManager().beginTransaction().replace(R.id.container_camera, mFragment, CAMERA_FRAGMENT_TAG).addToBackStack(null).commit();
                }
            } else {
                mCameraContainer.setVisibility(View.GONE);
                mCameraContainer2.setVisibility(View.VISIBLE);
                if (getChildFragmentManager() != null) {
                    // The Camera2 child goes into container_camera2.
                    getChildFragmentManager().beginTransaction().replace(R.id.container_camera2, mFragment, CAMERA_FRAGMENT_TAG).addToBackStack(null).commit();
                }
            }
        }

        updateFlashIcon();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so bus events are handled only
        // while the fragment is resumed.
        GlobalBus.getBus().register(this);
        orientationListener.enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalBus.getBus().unregister(this);
        orientationListener.disable();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call the bound views and click listeners are cleared, so the click handlers
        // must not run until the view is rebound.
        mUnbinder.unbind();
    }

    @Subscribe
    public void onImageCaptured(ImageCapturedEvent imageCapturedEvent) {
        Log.d(TAG, "image saved at path ::" + " " + imageCapturedEvent.mPath);
        // The angle lets the crop screen account for how the device was held at capture time.
        GlobalBus.getBus().post(new OpenCropScreenEvent(imageCapturedEvent.mPath, false, mPreviousAngle));
        // After each capture only the Camera2 child needs its focus lock released.
        if (mFragment != null && mFragment instanceof Camera2Fragment) {
            ((Camera2Fragment) mFragment).unLockFocus();
        }
    }

    // Maps the device orientation to the angle the icons are rotated to. 360 stands in for 0
    // next to 270 so that the animation turns the short way.
    private int getAngleToRotate(int orientation) {
        // 270 is the result for readings from 45 to 135 inclusive. Boundaries go to the first
        // matching branch: 135 gives 270, and 225 and 315 give 90.
        int angle = 270;
        if (orientation >= 45 && orientation <= 135) {
            // Example: previous 0 and reading 90. Previous becomes 360, 270 is returned, and the
            // icons turn 360→270 (−90) instead of 0→270.
            if (mPreviousAngle == 0) {
                mPreviousAngle = 360;
            }
        } else if (orientation >= 225 && orientation <= 315) {
            angle = 90;
        } else if (orientation >= 135 && orientation <= 225) {
            angle = 180;
        } else {
            // 316..359, 0..45, and the unknown value -1 reported when the device lies flat, reach
            // this check.
            if (orientation > 315 || orientation <= 45) {
                // Example: previous 270 and reading 10. This returns 360, the icons turn 270→360,
                // and onOrientationChanged then stores 0.
                if (mPreviousAngle >= 270 && mPreviousAngle <= 360) {
                    return 360;
                }
            }
            angle = 0;
        }
        return angle;
    }

    private void rotateView(int previousAngle, int angleToRotate) {
        // The pivot is each view's centre. fillAfter keeps the final rotation after the animation
        // ends, and starting the same animation on both buttons turns them together.
        RotateAnimation rotate = new RotateAnimation(previousAngle, angleToRotate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(500);
        rotate.setFillAfter(true);
        mFlashButton.startAnimation(rotate);
        mGalleryButton.startAnimation(rotate);
    }

    /**
     * Also assigns mFragment as a side effect, besides returning it.
     */
    private Fragment getCameraFragment() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFragment = Camera2Fragment.newInstance();
        } else {
            mFragment = CameraFragment.newInstance();
        }
        return mFragment;
    }
}
