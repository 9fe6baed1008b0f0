/*
 * Shows a chosen photo in a croppable image view, runs on-device text detection to propose one
 * crop box per detected line, and lets the user draw, select or long-press a box to crop it. The
 * chosen crop goes through text detection again, and an event is posted that carries the crop and
 * its text to the identified-font screen. After a delay, onResume either takes the parent's
 * rotated bitmap or loads the image from its path, and loadImage reaches fetchCropRect through a
 * bus event. Crops come back through mCropDoneCallback, and FetchCropRectFromSDKAsyncTask routes
 * each result by the origin it was started with. mLineRectFList, mCroppedImageSection and
 * mFetchCropRectAsync are the state these steps share, and the bus handlers only receive events
 * between onResume and onPause.
 */
package com.dorvivio.whatthefont.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindInt;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.dorvivio.whatthefont.BaseFragment;
import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.WhatTheFontApp;
import com.dorvivio.whatthefont.analytics.WTFAAnalyticsHelper;
import com.dorvivio.whatthefont.crop.callback.CropDoneCallback;
import com.dorvivio.whatthefont.crop.events.ClickedOOBEvent;
import com.dorvivio.whatthefont.crop.events.CropSelectedEvent;
import com.dorvivio.whatthefont.crop.events.DeleteCropRectEvent;
import com.dorvivio.whatthefont.crop.events.ImageLoadCompleteEvent;
import com.dorvivio.whatthefont.crop.events.LongPressedOnCropboxEvent;
import com.dorvivio.whatthefont.crop.events.OpenRotationScreenEvent;
import com.dorvivio.whatthefont.crop.model.CroppedImageSection;
import com.dorvivio.whatthefont.crop.model.LineDetected;
import com.dorvivio.whatthefont.fontdetail.event.OpenIdentifiedFontScreenEvent;
import com.dorvivio.whatthefont.network.ConnectivityReceiver;
import com.dorvivio.whatthefont.tc.ImageUploadService;
import com.dorvivio.whatthefont.tc.model.WordDetected;
import com.dorvivio.whatthefont.util.CropFragmentHelper;
import com.dorvivio.whatthefont.util.GetBitmapFromEnum;
import com.dorvivio.whatthefont.util.GlobalBus;
import com.dorvivio.whatthefont.util.PreferenceUtil;
import com.dorvivio.whatthefont.util.Util;
import com.dorvivio.whatthefont.view.CustomFontTextView;
import com.dorvivio.whatthefont.view.RotationImageView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Acts as the app's connectivity listener and as a bus subscriber only while resumed, since both
 * are set in onResume and cleared in onPause.
 */
public class CropFragment extends BaseFragment implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * ButterKnife injects the views, strings and integer below in onCreateView, and unbind in
     * onDestroyView nulls the view fields again, which is why many uses check them for null.
     */
    @BindView(R.id.next_bt)
    View mGoButton;

    @BindView(R.id.progress_bar)
    View mProgressBar;

    @BindView(R.id.add_crop_bt)
    ImageView mAddCropButton;

    @BindView(R.id.cropable_image)
    RotationImageView mCropableImageView;

    @BindView(R.id.add_crop_hint)
    View mAddCropHintView;

    @BindView(R.id.error_msg_view)
    View mCustomSnackBarView;

    @BindView(R.id.empty_view)
    View mSnackBarEmptyView;

    @BindString(R.string.checking_for_text)
    String mCheckingForText;

    @BindString(R.string.network_error_msg)
    String mNetworkErrorMsg;

    @BindString(R.string.draw_a_crop_box_first)
    String mDrawCropFirst;

    @BindString(R.string.select_a_crop_box_first)
    String mSelectCropFirst;

    @BindString(R.string.no_font_found_error)
    String mNoFontFoundError;

    @BindView(R.id.tv_error_msg)
    CustomFontTextView mErrorTextView;

    /**
     * Delay in milliseconds before onResume shows or loads the image.
     */
    @BindInt(R.integer.animation_duration)
    int mAnimationDuration;

    private boolean isErrorMessageVisible;

    private Unbinder mUnbinder;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_IMAGE_PATH_KEY = "ARG_IMAGE_PATH_KEY";

    private static final String ARG_FROM_GALLERY = "ARG_FROM_GALLERY";

    private static final String ARG_DEVICE_ORIENTATION = "ARG_DEVICE_ORIENTATION";

    /**
     * Starts as the argument path and is replaced by the parent's rotated bitmap path after a
     * rotation; it is the path passed to ImageUploadService.
     */
    private String mImagePath;
    /**
     * Bitmap shown in the crop view, used as the source for automatic line detection and handed to
     * the rotation screen.
     */
    private Bitmap mImageBitmap;

    private final String TAG = CropFragment.class.getSimpleName();

    private int mDeviceOrientation;
    private boolean mFromGallery;

    /**
     * Created in onCreate only when still null; supplies the text recognizer and converts
     * recognition output into lines, words and rects.
     */
    private CropFragmentHelper mHelper;

    /**
     * Created in onCreate, so its runnables run on the main thread, where the views may be
     * touched.
     */
    private Handler mHandler;

    /**
     * Line rects from automatic detection, or the remaining rects after a deletion event. When
     * null or empty, fetchCropRect runs detection again; when it has rects, they are only redrawn.
     */
    private ArrayList<RectF> mLineRectFList;
    /**
     * Last crop delivered by mCropDoneCallback; moveToNext sets its text and posts it.
     */
    private CroppedImageSection mCroppedImageSection;

    /**
     * Most recently started detection task; cancelled and nulled in onStop, onDestroyView and when
     * the add-crop button is pressed.
     */
    private FetchCropRectFromSDKAsyncTask mFetchCropRectAsync;

    /**
     * Creates a new CropFragment for the given image path, image source and
     * device orientation.
     */
    public static CropFragment newInstance(String imagePath,
            boolean isFromGallery, int deviceOrientation) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_PATH_KEY, imagePath);
        args.putBoolean(ARG_FROM_GALLERY, isFromGallery);
        args.putInt(ARG_DEVICE_ORIENTATION, deviceOrientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle(Context context) {
        return "";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each argument is read only if its key is present, so a missing key leaves the field at
        // its default: null path, false source flag, orientation 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARG_IMAGE_PATH_KEY)) {
                mImagePath = getArguments().getString(ARG_IMAGE_PATH_KEY);
            }
            if (bundle.containsKey(ARG_FROM_GALLERY)) {
                mFromGallery = getArguments().getBoolean(ARG_FROM_GALLERY);
            }
            if (bundle.containsKey(ARG_DEVICE_ORIENTATION)) {
                mDeviceOrientation = getArguments().getInt(ARG_DEVICE_ORIENTATION);
            }
        }

        mHandler = new Handler();
        if (mHelper == null) {
            mHelper = new CropFragmentHelper();
        }

        // Angle is read from the original path before any rotation and is sent together with the
        // photo source.
        int angle = Util.getOrientationOfImage(mImagePath);
        WTFAAnalyticsHelper.getInstance().prepareAndSendPhotoChosenAnalytics(mFromGallery ? "gallery_photo_chosen" : "camera_photo_chosen", angle);

        WTFAAnalyticsHelper.getInstance().prepareAndSendCropViewAnalytics("crop_boxing_displayed", mFromGallery ? "gallery" : "camera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the clearing and unregistering in onPause, so network changes and bus events
        // reach this fragment only while resumed.
        WhatTheFontApp.getInstance().setConnectivityListener(this);
        GlobalBus.getBus().register(this);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A rotated bitmap on the parent takes priority over the path. Otherwise the image
                // is loaded from mImagePath, and nothing is loaded when the path is empty.
                if (mParent != null && mParent.getRotatedBitmap() != null) {

                    boolean isSendAnalytics = false;
                    // After rotation the old boxes no longer match the image, so clearing them
                    // makes fetchCropRect detect again on the rotated bitmap. Resetting the flag
                    // keeps a later resume from clearing them a second time.
                    if (mParent.isCameFromRotation()) {
                        if (mLineRectFList != null) {
                            mLineRectFList.clear();
                        }
                        isSendAnalytics = true;
                        mParent.setCameFromRotation(false);
                    }

                    mImageBitmap = mParent.getRotatedBitmap();
                    mImagePath = mParent.getRotatedBitmapPath();
                    mCropableImageView.setImageBitmap(mImageBitmap);
                    // Calls fetchCropRect directly, whereas loadImage reaches it through
                    // ImageLoadCompleteEvent and handleImageLoad.
                    fetchCropRect(isSendAnalytics);

                } else {
                    if (!TextUtils.isEmpty(mImagePath)) {
                        boolean isSendAnalytics = true;
                        // Analytics go out only when no boxes exist yet. For example, a resume
                        // with three boxes already kept passes false, and fetchCropRect then just
                        // redraws those three.
                        if (mLineRectFList != null && mLineRectFList.size() != 0) {
                            isSendAnalytics = false;
                        }
                        loadImage(isSendAnalytics);
                    }
                }
            }
        }, mAnimationDuration);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener and unregistering from the bus stops snackbar changes and crop
        // events while paused.
        WhatTheFontApp.getInstance().setConnectivityListener(null);
        GlobalBus.getBus().unregister(this);
        // The delayed load that onResume posts runs again on the next resume, not on a left
        // screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) interrupts doInBackground, and a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so no stale result touches the views. Nulling the field lets
        // later checks see that no task is running.
        if (mFetchCropRectAsync != null) {
            // cancel task
            mFetchCropRectAsync.cancel(true);
            mFetchCropRectAsync = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are null, which the null checks in toggleSnackBar,
        // onPostExecute and elsewhere guard against.
        mUnbinder.unbind();
        if (mFetchCropRectAsync != null) {
            // cancel task
            mFetchCropRectAsync.cancel(true);
            mFetchCropRectAsync = null;
        }
    }

    @OnClick({R.id.next_bt, R.id.add_crop_bt, R.id.error_msg_view, R.id.add_crop_hint, R.id.rotate_bt, R.id.empty_view})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_crop_bt:
                WTFAAnalyticsHelper.getInstance().sendAnalytics("manual_crop_box_created", null);
                // Pending automatic detection is cancelled before manual drawing starts, so its
                // boxes cannot arrive afterwards; the progress bar is hidden because
                // onPostExecute, which would hide it, no longer runs.
                if (mFetchCropRectAsync != null) {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    mFetchCropRectAsync.cancel(true);
                    mFetchCropRectAsync = null;
                }
                boolean addCropHintShown = PreferenceUtil.getInstance().getBooleanFromPref(getActivity(), "PREFERENCE_ADD_CROP_HINT_SHOWN");
                // Arms the add-crop button; the next tap outside all boxes is turned into a new
                // rect by handleCropOOBClick.
                handleAddCropBox(addCropHintShown);

                break;
            case R.id.add_crop_hint:
                // Persisting the flag means the hint is not shown again on later add-crop presses.
                PreferenceUtil.getInstance().saveBooleanToPref(getActivity(), "PREFERENCE_ADD_CROP_HINT_SHOWN", true);
                mAddCropHintView.setVisibility(View.GONE);
                break;
            case R.id.next_bt:
                handleCTA();
                break;

            case R.id.error_msg_view:
                handleSnackBarClick();
                break;
            // Tapping the empty view hides both the snackbar and the empty view itself.
            case R.id.empty_view:
                toggleSnackBar(false, "", false);
                break;
            case R.id.rotate_bt:
                // Sends the currently shown bitmap to the rotation screen; on return, onResume
                // picks up the parent's rotated bitmap.
                GlobalBus.getBus().post(new OpenRotationScreenEvent(mImageBitmap));
                break;
            default:
                break;
        }
    }

    private void handleAddCropBox(boolean addCropHintShown) {
        // The hint is shown only until the user has dismissed it once; the selected state is what
        // handleCropOOBClick checks.
        if (!addCropHintShown) {
            mAddCropHintView.setVisibility(View.VISIBLE);
        }
        mAddCropButton.setSelected(true);
    }

    private void handleSnackBarClick() {
        // The parent hint is restored only if the error flag was set, and the snackbar is hidden
        // in every case.
        if (isErrorMessageVisible) {
            isErrorMessageVisible = false;
            mParent.toggleHint(true);
        }
        toggleSnackBar(false, "", false);
    }

    private void handleCTA() {
        // Crops the selected box tagged FROM_GOTO, so its detection result goes to moveToNext
        // rather than replacing the boxes. Without a selection, the message depends on the list:
        // null or empty gives mDrawCropFirst, otherwise mSelectCropFirst, and the empty view is
        // shown as well.
        if (mCropableImageView != null && mCropableImageView.getCurrentRect() != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mCropableImageView.getCropedBitmapList(mCropDoneCallback, GetBitmapFromEnum.FROM_GOTO, mCropableImageView.getCurrentRect());
            // Click on next button will take corponding crop rect
        } else {
            toggleSnackBar(true, mLineRectFList == null || mLineRectFList.size() == 0 ? mDrawCropFirst : mSelectCropFirst, true);
            // if no rect is there then show mDrawCropFirst else if no rect selected then show select a rect first
        }

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Offline shows the network error; going online hides the snackbar, whichever message it
        // is showing.
        toggleSnackBar(!isConnected, mNetworkErrorMsg, false);
    }

    /*
    Handles crop callback when a new cropped rect is created and fetches text from it.
     */
    private CropDoneCallback mCropDoneCallback = new CropDoneCallback() {
        @Override
        public void onSuccess(CroppedImageSection croppedImageSection, GetBitmapFromEnum from) {

            mCroppedImageSection = croppedImageSection;

            // fetch text and gotNext
            if (mCroppedImageSection != null) {
                mFetchCropRectAsync = new FetchCropRectFromSDKAsyncTask(mCroppedImageSection.getBitmapForTextDetection(), from, false);
                mFetchCropRectAsync.execute();
            } else {
                Toast.makeText(getActivity(), "No bitmap found", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError() {
            Toast.makeText(getActivity(), "Error in cropping image", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * This is used for displaying error message on snackbar view.
     *
     * @param toShow - true for showing snackar and false for hiding it.
     * @param errorMsg - Error msg to display, this is only applicable when
     * toShow is true.
     * @param resetImageScale - true to show the empty view behind the snackbar,
     * false to hide it.
     */
    private void toggleSnackBar(boolean toShow, String errorMsg, boolean resetImageScale) {
        // The empty view is updated on every call, whether showing or hiding. The text changes
        // only when showing, so hiding leaves the old text in place.
        if (mSnackBarEmptyView != null) {
            mSnackBarEmptyView.setVisibility(resetImageScale ? View.VISIBLE : View.GONE);
        }
        if (toShow) {
            if (mCustomSnackBarView != null) {
                mCustomSnackBarView.setVisibility(View.VISIBLE);
            }
            if (mErrorTextView != null) {
                mErrorTextView.setText(errorMsg);
            }
        } else {
            if (mCustomSnackBarView != null) {
                mCustomSnackBarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bus callback when a crop rect is deleted; keeps the remaining rect list.
     */
    @Subscribe
    public void handleCropRectDeletion(DeleteCropRectEvent deleteCropRectEvent) {
        WTFAAnalyticsHelper.getInstance().sendAnalytics("crop_box_deleted", null);
        // Replaces the list with the event's list; if it becomes empty, handleCTA asks the user to
        // draw a box and the next fetchCropRect detects lines again.
        mLineRectFList = deleteCropRectEvent.mRectList;
    }

    /**
     * Bus callback when user long presses on the crop rect.
     */
    @Subscribe
    public void handleLongPressedOnCropBox(LongPressedOnCropboxEvent longPressedOnCropboxEvent) {
        WTFAAnalyticsHelper.getInstance().sendAnalytics("crop_box_long_pressed", null);
        if (longPressedOnCropboxEvent.mLongPressedCropBox != null) {
            // The long-pressed box is cropped with FROM_LONG_PRESS, so it takes the same route as
            // the go button and ends in moveToNext.
            mCropableImageView.getCropedBitmapList(mCropDoneCallback, GetBitmapFromEnum.FROM_LONG_PRESS, longPressedOnCropboxEvent.mLongPressedCropBox);
        }
    }

    /**
     * Bus callback when user clicks on an area where the crop
     * rect is not there.
     */
    @Subscribe
    public void handleCropOOBClick(ClickedOOBEvent event) {
        // Acts only while add-crop is armed: one tap adds one rect, disarms the button and marks
        // the go button selected.
        if (mAddCropButton.isSelected()) {
            mAddCropButton.setSelected(false);
            toggleGoButtonState(true);
            mCropableImageView.addCropRect(event.mNewCropRect);
        }
    }

    /**
     * Updates the go button state when a crop rect is selected or deselected.
     */
    @Subscribe
    public void handleCropSelectedEvent(CropSelectedEvent cropSelectedEvent) {
        toggleGoButtonState(cropSelectedEvent.isCropSelected);
    }

    /**
     * Starts fetching the crop rects once the image has been loaded.
     */
    @Subscribe
    public void handleImageLoad(ImageLoadCompleteEvent imageLoadCompleteEvent) {
        // Reached through loadImage's bus post; because loadImage runs from the runnable that
        // onResume posts, the fragment is already registered.
        fetchCropRect(imageLoadCompleteEvent.mSendAnalytics);
    }


    /**
     * Toggle go button active state
     *
     * @param isCropSelected true when crop rect is selected (taken as reference
     * in toggle button sates).
     */
    private void toggleGoButtonState(boolean isCropSelected) {
        if (mGoButton != null) {
            mGoButton.setSelected(isCropSelected);
        }
    }

    /**
     * Carries results from the background thread to onPostExecute; a null recognizer lets it tell
     * no recognizer apart from no text found.
     */
    private class OCRResult {
        protected TextRecognizer mTextRecognizer; // null when no text recognizer is available
        protected ArrayList<LineDetected> lineDetectedList;
        protected ArrayList<WordDetected> wordDetectedList;
    }

    /*
        AsyncTask that detects text lines in a bitmap with the Mobile Vision text recognizer.
     */
    private class FetchCropRectFromSDKAsyncTask extends AsyncTask<Void, Void, OCRResult> {

        private Bitmap mBitmap = null;
        private GetBitmapFromEnum mBitmapFrom;

        ///This will be true when the crop-rect is automatically detected
        //this will be false, when:
        // 1. User long presses on a crop rectangle
        // 2. When he presses the Go button on a rectangle generated by the app, OR the rectangle drawn by the user himself
        //Based on this flag, the auto crop box analytics event will be fired.
        private boolean mSendAnalytics;

        public FetchCropRectFromSDKAsyncTask(Bitmap bm, GetBitmapFromEnum from, boolean sendAnalytics) {
            this.mBitmap = bm;
            this.mBitmapFrom = from;
            mSendAnalytics = sendAnalytics;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressBar != null) {
                final CustomFontTextView progressTextView = (CustomFontTextView) mProgressBar.findViewById(R.id.text);
                progressTextView.setText(mCheckingForText);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected OCRResult doInBackground(Void... params) {

            // The lists are created even when no recognizer is returned, so onPostExecute receives
            // empty lists rather than null.
            ArrayList<WordDetected> wordList = new ArrayList<>();
            ArrayList<LineDetected> lineList = new ArrayList<>();
            OCRResult result = new OCRResult();
            // detect text with the Mobile Vision text recognizer

            TextRecognizer textRecognizer = mHelper.getTextRecognizer(getActivity());
            if (textRecognizer != null) {
                SparseArray<TextBlock> sparseArray = mHelper.recognizeText(getActivity(), textRecognizer, mBitmap);

                // Fills lineList and wordList in place from the recognized blocks.
                mHelper.getLineListFromSparseArray(sparseArray, lineList, wordList);
            }
            result.lineDetectedList = lineList;
            result.mTextRecognizer = textRecognizer;
            result.wordDetectedList = wordList;
            return result;

        }

        @Override
        protected void onPostExecute(OCRResult ocrResult) {

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }

            if (ocrResult == null) {
                return;
            }
            ArrayList<LineDetected> lineDetectedList = ocrResult.lineDetectedList;

            // Only automatic detection passes true, and the box count is the number of detected
            // lines, 0 when there are none.
            if (mSendAnalytics) {
                int numberOfBoxes = lineDetectedList == null ? 0 : lineDetectedList.size();
                WTFAAnalyticsHelper.getInstance().prepareAndSendAutoCropBoxAnalytics("auto_crop_boxes_created", numberOfBoxes);
            }

            // The origin decides the outcome: a crop from the go button or a long press opens the
            // next screen, while NONE (the whole image) replaces the boxes.
            if (mBitmapFrom == GetBitmapFromEnum.FROM_LONG_PRESS || mBitmapFrom == GetBitmapFromEnum.FROM_GOTO) {
                // if clicked from GO or long pressed on a crop box
                moveToNext(lineDetectedList);

            } else {
                // if clicked from detecting lines in full screen
                mLineRectFList = mHelper.getRectFList(lineDetectedList);

                // no text recognizer available
                if (ocrResult.mTextRecognizer == null) {
                    // Without a recognizer the user is prompted to draw a box, and the detected
                    // rects, which are empty in this case, are set on the view.
                    toggleSnackBar(true, mDrawCropFirst, true);
                    mCropableImageView.setPoints(mLineRectFList, true);
                } else {
                    // With a recognizer, the path, available width and height, orientation, source
                    // flag and detected words go to ImageUploadService; boxes are drawn only when
                    // at least one line was found.
                    ImageUploadService.startActionImageUpload(getActivity(), mImagePath,
                            Util.availableWidthForCamera(getActivity()), Util.availableHeightForCamera(getActivity()),
                            mDeviceOrientation, mFromGallery, ocrResult.wordDetectedList);
                    if (mCropableImageView != null && mLineRectFList != null && mLineRectFList.size() > 0) {
                        mCropableImageView.setPoints(mLineRectFList, true);
                    }
                }

            }

        }
    }

    /*
        Sets the detected text on the cropped section and opens the identified font screen.
     */
    private void moveToNext(ArrayList<LineDetected> lineDetectedList) {

        // Relies on mCroppedImageSection having been set by mCropDoneCallback before this task was
        // started.
        String detectedText = "";
        if (lineDetectedList != null && lineDetectedList.size() > 0) {
            // Each non-null line adds its text and a trailing space, e.g. "Hello" and "World" give
            // "Hello World ". No lines gives "".
            for (int i = 0; i < lineDetectedList.size(); i++) {
                if (lineDetectedList.get(i) != null) {
                    detectedText += lineDetectedList.get(i).getText() + " ";
                }
            }
        }

        if (mCropableImageView != null) {
            mCroppedImageSection.setText(detectedText);
        }

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // The same section object, now holding the detected text, is posted for the
        // identified-font screen.
        GlobalBus.getBus().post(new OpenIdentifiedFontScreenEvent(mCroppedImageSection));
    }

    /*
        Fetch the rectangle. If it is not already fetched, run the text recognizer
        and do text recognization..
     */
    private void fetchCropRect(boolean sendAnalytics) {
        // Offline, nothing is detected and the network error is shown. Online with no rects,
        // detection runs on the whole bitmap; with rects present, they are redrawn, passing false
        // where onPostExecute passes true.
        if (ConnectivityReceiver.isConnected(getActivity())) {
            if (mLineRectFList == null || mLineRectFList.size() == 0) {
                mFetchCropRectAsync = new FetchCropRectFromSDKAsyncTask(mImageBitmap, GetBitmapFromEnum.NONE, sendAnalytics);
                mFetchCropRectAsync.execute();
            } else {
                if (mCropableImageView != null) {
                    mCropableImageView.setPoints(mLineRectFList, false);
                }
            }
        } else {
            toggleSnackBar(true, mNetworkErrorMsg, false);
        }
    }

    /*
        Load the image, resize it and finally submit it to the screen.
     */
    private void loadImage(boolean sendAnalytics) {
        // Loads the image at the available width and height, taking source and orientation into
        // account, then posts ImageLoadCompleteEvent so detection starts through handleImageLoad.
        int width = Util.availableWidthForCamera(getActivity());
        int height = Util.availableHeightForCamera(getActivity());
        mImageBitmap = Util.loadImageFromStorage(mImagePath, mFromGallery, width, height, mDeviceOrientation);

        if (mCropableImageView != null) {
            mCropableImageView.setImageBitmap(mImageBitmap);
        }
        GlobalBus.getBus().post(new ImageLoadCompleteEvent(sendAnalytics));

    }

}
