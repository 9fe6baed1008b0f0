/*
 * Shows a bitmap handed over by the host activity and lets the user turn it freely with a
 * horizontal rotator or in 90-degree steps with two buttons. On the next button it asks the
 * rotation image view for its result. That result arrives through a callback that saves the bitmap
 * with Util.insertImage and posts an ImageRotationDoneEvent carrying the bitmap and the returned
 * URL on the global bus. A null result or an error shows a toast instead. View fields are bound in
 * onCreateView and released in onDestroyView.
 */
package com.dorvivio.whatthefont.crop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvivio.whatthefont.ActionBarActivity;
import com.dorvivio.whatthefont.BaseFragment;
import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.crop.callback.CropDoneCallback;
import com.dorvivio.whatthefont.crop.events.ImageRotationDoneEvent;
import com.dorvivio.whatthefont.crop.model.CroppedImageSection;
import com.dorvivio.whatthefont.util.GetBitmapFromEnum;
import com.dorvivio.whatthefont.util.GlobalBus;
import com.dorvivio.whatthefont.util.Util;
import com.dorvivio.whatthefont.view.HorizontalRotator;
import com.dorvivio.whatthefont.view.RotationImageView;

public class RotationFragment extends BaseFragment {

    /**
     * Read in onCreate from the host activity; when it is null the image view gets no bitmap.
     */
    private Bitmap mBitmapToRotate;
    /**
     * Step used by both rotate buttons: clockwise passes +90 and anticlockwise passes -90.
     */
    private final float mAngleToRotate = 90f;
    @BindView(R.id.horizontal_rotator)
    HorizontalRotator mHorizontalRotator;
    @BindView(R.id.rotate_iv)
    RotationImageView mRotationImageView;
    private Unbinder mUnbinder;
    /**
     * Receives the outcome of the getCropedBitmapList call started by the next button.
     */
    private CropDoneCallback mCropDoneCallback = new CropDoneCallback() {
        @Override
        public void onSuccess(CroppedImageSection resultImage, GetBitmapFromEnum getBitmapFromEnum) {
            if (resultImage != null) {
                moveToNext(resultImage);
            } else {
                Toast.makeText(getActivity(), "No bitmap found", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError() {
            Toast.makeText(getActivity(), "Error in cropping image", Toast.LENGTH_LONG).show();
        }
    };

    private void moveToNext(CroppedImageSection resultImage) {
        // The URL from Util.insertImage travels with the bitmap in the event, so subscribers
        // receive both.
        String imageUrl = Util.insertImage(getActivity().getContentResolver(), resultImage.getBitmap(), getActivity());
        GlobalBus.getBus().post(new ImageRotationDoneEvent(resultImage.getBitmap(), imageUrl));
    }

    public RotationFragment() {
        // Required empty public constructor
    }

    public static RotationFragment newInstance() {
        RotationFragment fragment = new RotationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casting getActivity() requires the host to be an ActionBarActivity; any other host
        // throws ClassCastException here.
        mBitmapToRotate = ((ActionBarActivity) getActivity()).getBitmapToRotate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_rotation, container, false);
        // Must run before the views below are touched, since it fills mHorizontalRotator and
        // mRotationImageView.
        mUnbinder = ButterKnife.bind(this, layoutView);

        if (mBitmapToRotate != null) {
            mRotationImageView.setBitmap(mBitmapToRotate);
            mRotationImageView.setIsFromRotation(true);
        }
        // Drags on the rotator drive free rotation of the image through mRotationListener.
        mHorizontalRotator.setRotationListener(mRotationListener);
        return layoutView;
    }

    /**
     * Start and end only toggle the guide line on the image view; each onRotation forwards its
     * degree value to postRotate.
     */
    private RotationListener mRotationListener = new RotationListener() {
        @Override
        public void onRotationStart() {
            if (mRotationImageView != null) {
                mRotationImageView.toggleGuideLine(true);
            }
        }

        @Override
        public void onRotation(float degrees) {
            mRotationImageView.postRotate(degrees);
        }

        @Override
        public void onRotationEnd() {
            if (mRotationImageView != null) {
                mRotationImageView.toggleGuideLine(false);
            }
        }
    };

    @OnClick({R.id.rotate_clock_bt, R.id.rotate_anticlock_bt, R.id.next_bt})
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.rotate_clock_bt:
                rotateImage(mAngleToRotate);
                break;
            case R.id.rotate_anticlock_bt:
                rotateImage(-mAngleToRotate);
                break;
            case R.id.next_bt:
                mRotationImageView.getCropedBitmapList(mCropDoneCallback, GetBitmapFromEnum.FROM_ROTATION);
                break;
        }
    }

    private void rotateImage(float angle) {
        // Rotator and image are turned by the same angle, so a clockwise tap moves both by +90.
        if (mHorizontalRotator != null) mHorizontalRotator.postRotateBy90(angle);
        mRotationImageView.postRotateBy90(angle);
    }

    @Override
    protected boolean needCancelButton() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a repeated onDestroyView from unbinding twice, which would
        // throw.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
