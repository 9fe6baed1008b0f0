/*
 * Captures photos with the older android.hardware.Camera API. onResume starts a background
 * HandlerThread and adds a CameraPreview to the container. onPause stops that thread and stops and
 * removes the preview. takePicture asks the preview's camera for a JPEG. The JPEG callback
 * restarts the preview and posts an ImageSaver to the background handler, together with the
 * preview rotation and a handler bound to the creating thread. takePicture and updateFlashMode use
 * mPreview, so they depend on being called between onResume and onPause.
 */
package com.dorvivio.whatthefont.camera;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.util.CameraFlashMode;
import com.dorvivio.whatthefont.util.ImageSaver;

public class CameraFragment extends Fragment {

    @BindView(R.id.camera_view_container)
    FrameLayout mCameraContainer;

    private CameraPreview mPreview;
    /**
     * Created in onCreate, so it belongs to the thread running lifecycle callbacks. It is passed
     * to each ImageSaver.
     */
    private Handler mHandler;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    public void updateFlashMode(CameraFlashMode flashMode) {
        mPreview.changeFlashMode(flashMode);
    }

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        startBackgroundThread();
        if (mPreview == null) {
            // Camera id 0, with the preview fitted to its parent.
            mPreview = new CameraPreview(getActivity(), 0, CameraPreview.LayoutMode.FitToParent);
            RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Index 0 puts the preview beneath any other children of the container.
            mCameraContainer.addView(mPreview, 0, previewLayoutParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBackgroundThread();
        if (mPreview != null) {
            mPreview.stop();
            mCameraContainer.removeView(mPreview);
            // Nulled so that the next onResume builds a new preview.
            mPreview = null;
        }
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        // quitSafely lets already queued ImageSaver tasks finish, and join waits for them. If the
        // join is interrupted, the thread and handler fields stay set.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera camera) {
            if (camera != null) {
                // The camera stops its preview after a picture is taken, so it is restarted here
                // to allow the next capture.
                camera.startPreview();
            }
            // The JPEG bytes are saved off the main thread, together with the preview's rotation
            // at save time.
            mBackgroundHandler.post(new ImageSaver(data, getActivity(), mPreview.mRotation, false, mHandler));
        }
    };

    public void takePicture() {
        mPreview.mCamera.takePicture(shutterCallback, null, jpegCallback);
    }
}
