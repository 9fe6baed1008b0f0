/*
 * Turns touches on an image into crop-frame edits, posting the outcomes on the global event bus
 * instead of calling listeners. A down decides what the gesture grabbed: the trash icon, a frame
 * found through CropableImageViewHelper, or nothing. Moves then resize or move the selected frame,
 * or pinch it when a second finger lands inside it. The up either deletes the selection, or
 * proposes a new frame from a tap or drag made outside all frames. The touch area, the anchor
 * point, the selection and the pointer ids are shared by all handlers, and each up or cancel
 * resets the touch area. In rotation mode, selection, deletion, long press and new-frame creation
 * are all skipped.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.crop.events.ClickedOOBEvent;
import com.dorvivio.whatthefont.crop.events.CropSelectedEvent;
import com.dorvivio.whatthefont.crop.events.DeleteCropRectEvent;
import com.dorvivio.whatthefont.crop.events.LongPressedOnCropboxEvent;
import com.dorvivio.whatthefont.crop.model.TouchAreaModel;
import com.dorvivio.whatthefont.util.GlobalBus;
import com.dorvivio.whatthefont.util.TouchArea;

import java.util.ArrayList;

public class ImageViewWithTouchListener extends ImageView {
    /**
     * Android pointer ids are never negative, so -1 marks that no finger is being tracked.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Pixel distance on either axis that a finger must exceed before a gesture counts as a drag
     * rather than a tap.
     */
    @BindDimen(R.dimen.click_action_threshold)
    int mClickActionThreshold;
    @BindDimen(R.dimen.minimum_manual_frame_size)
    int mMinimumManualCropSize;
    @BindDimen(R.dimen.minimum_frame_size)
    protected int mMinFrameSize;
    @BindDimen(R.dimen.ball_size)
    protected int mHandleSize;
    @BindDimen(R.dimen.touch_padding)
    protected int mTouchPadding;
    @BindDimen(R.dimen.trash_top_margin)
    protected int mTrashTopMargin;
    /**
     * Delay in milliseconds passed to postDelayed before the long-press event fires.
     */
    @BindInt(R.integer.long_press_duration)
    int mLongPressDuration;
    protected Bitmap mDeleteBitmap;
    protected Unbinder mUnbinder;
    protected Matrix mMatrix;
    protected int mImageViewHeight;
    protected int mImageViewWidth;
    protected CropableImageViewHelper mHelper;
    protected RectF mImageRect;
    /**
     * The selected frame, or null. Within this class it is assigned only through
     * updateCurrentRect, so every change also posts a CropSelectedEvent.
     */
    protected RectF mCurrentRect;
    protected ArrayList<RectF> mFrameRectList;
    protected boolean isFromRotation;
    protected Bitmap mBitmapToRotate;
    protected Context mContext;
    private ScaleGestureDetector mScaleGestureDetector;
    private int mPointerId1 = INVALID_POINTER_ID;
    private int mPointerId2 = INVALID_POINTER_ID;
    /**
     * Anchor for move deltas. It is set on down and advances only after a move past the threshold
     * while something is grabbed, so with nothing grabbed it stays at the down point until the up.
     */
    private float mLastX;
    private float mLastY;
    /**
     * What the current gesture grabbed; OUT_OF_BOUNDS means nothing, and it is the value restored
     * after every up and cancel.
     */
    private TouchArea mTouchArea = TouchArea.OUT_OF_BOUNDS;
    private boolean isMoving;
    /**
     * Previous pinch spacing handed to the helper; it is zeroed when a finger lifts.
     */
    private PointF mOldDelta;
    protected float mScaleFactor = 1;
    /**
     * Bound to the main looper, so the long-press runnable runs on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fires only if no move past the threshold, second finger, up or cancel removed it first. It
     * posts the selection as it stands at that moment, which can be null.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            GlobalBus.getBus().post(new LongPressedOnCropboxEvent(mCurrentRect));
        }
    };

    public ImageViewWithTouchListener(Context context) {
        super(context);
        init(context);
    }

    public ImageViewWithTouchListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewWithTouchListener(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ImageViewWithTouchListener(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mUnbinder = ButterKnife.bind(this);
        this.mContext = context;
        mHelper = new CropableImageViewHelper();
        mOldDelta = new PointF();
        if (isFromRotation) {
            mScaleGestureDetector = new ScaleGestureDetector(mContext, new ScaleListener());
        } else {
            // The trash icon is decoded once here and is needed afterwards to compute the delete
            // hit area on every down.
            mDeleteBitmap = BitmapFactory
                    .decodeResource(getResources(), R.drawable.trash);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    private void updateCurrentRect(RectF rect) {
        GlobalBus.getBus().post(new CropSelectedEvent(rect != null));
        mCurrentRect = rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }


    private boolean handleTouch(MotionEvent event) {
        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                onDown(event);
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (mTouchArea == TouchArea.PINCH_ZOOM) {
                    onPinchZoom(event);
                } else {
                    onMove(event);
                }
                // Once a frame or the trash is grabbed, the parent is stopped from intercepting,
                // for example by scrolling; up and cancel allow it again.
                if (mTouchArea != TouchArea.OUT_OF_BOUNDS) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                onUp(event);
                return true;

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp();
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                getParent().requestDisallowInterceptTouchEvent(false);
                onCancel();
                return true;
            }
        }
        return false;
    }

    /**
     * Deltas are measured from the anchor rather than from the previous event, so slow moves add
     * up: with a threshold of 10 and 4 px per event, the deltas are 4, 8 and then 12, and only the
     * third is applied before the anchor resets.
     */
    private void onMove(MotionEvent event) {
        float diffX = event.getX() - mLastX;
        float diffY = event.getY() - mLastY;
        if (Math.abs(diffX) > mClickActionThreshold ||
                Math.abs(diffY) > mClickActionThreshold) {
            if (!isFromRotation) {
                mHandler.removeCallbacks(mLongPressed);
                isMoving = true;
            }
            if (mTouchArea != TouchArea.OUT_OF_BOUNDS) {
                // The helper edits the frame in place; the view is redrawn only when the helper
                // returns true.
                if (mHelper.onMove(mCurrentRect, mImageRect, mTouchArea, mMinFrameSize, diffX,
                        diffY, isFromRotation)) {
                    invalidate();
                }
                mLastX = event.getX();
                mLastY = event.getY();
            }
        }
    }

    private void onPointerDown(MotionEvent event) {
        // getActionIndex gives the index of the finger that just went down, and its stable id is
        // kept for the pinch.
        mPointerId2 = event.getPointerId(event.getActionIndex());
        mHandler.removeCallbacks(mLongPressed);
        // In rotation mode any second finger starts a pinch; otherwise it must land inside the
        // selected frame, or the touch area is left as it was.
        if (isFromRotation) {
            mTouchArea = TouchArea.PINCH_ZOOM;
        } else if (mCurrentRect != null && mHelper
                .isInsideFrame(event.getX(event.getActionIndex()),
                        event.getY(event.getActionIndex()), mCurrentRect)) {
            mTouchArea = TouchArea.PINCH_ZOOM;
        }
    }

    protected TouchArea getCurrentTouchArea() {
        return mTouchArea;
    }

    private void onPinchZoom(MotionEvent event) {
        // A frame pinch needs both pointers. After one lifts the gesture remains PINCH_ZOOM, but
        // this returns without doing anything.
        if (!isFromRotation && mPointerId2 != INVALID_POINTER_ID) {
            if (mHelper
                    .handlePinchZoom(mCurrentRect, mImageRect, mOldDelta, event, mPointerId1,
                            mPointerId2, mMinFrameSize)) {
                invalidate();
            }
        }
    }

    private void onDown(MotionEvent event) {
        invalidate();
        mLastX = event.getX();
        mLastY = event.getY();

        // In rotation mode only mCurrentRect is hit-tested; no selection change or long-press
        // timer happens.
        if (isFromRotation) {
            mTouchArea = mHelper
                    .checkTouchArea(event.getX(), event.getY(), mCurrentRect, mHandleSize,
                            mTouchPadding).getTouchArea();
        } else {
            boolean isTapOnDelete = false;
            if (mCurrentRect != null) {
                // The trash area depends on the selection, the image bounds, the top margin and
                // the bitmap, and a hit on it overrides any frame under the finger.
                RectF deleteRect = mHelper
                        .getDeleteRectF(mCurrentRect, mImageRect, mTrashTopMargin, mDeleteBitmap);
                isTapOnDelete = mHelper
                        .isInsideFrame(event.getX(), event.getY(), deleteRect);
            }

            if (mCurrentRect != null && isTapOnDelete) {
                mTouchArea = TouchArea.DELETE;
            } else {
                // Frames are tested in list order and the first hit wins, so an overlap resolves
                // to the earlier entry. On a miss the selection and the touch area stay unchanged,
                // and the touch area is normally still OUT_OF_BOUNDS from the last up.
                if (mFrameRectList != null && mFrameRectList.size() > 0) {
                    for (RectF rect : mFrameRectList) {
                        TouchAreaModel touchAreaModel = mHelper
                                .checkTouchArea(event.getX(), event.getY(), rect, mHandleSize,
                                        mTouchPadding);
                        if (touchAreaModel.getTouchRect() != null) {
                            mTouchArea = touchAreaModel.getTouchArea();
                            updateCurrentRect(touchAreaModel.getTouchRect());
                            break;
                        }
                    }
                }

            }

            // The timer is scheduled on every down outside rotation mode, even one that grabbed
            // nothing.
            mHandler.postDelayed(mLongPressed, mLongPressDuration);
            isMoving = false;
        }
        mPointerId1 = event.getPointerId(event.getActionIndex());
    }

    /**
     * Lifting a finger ends the pinch. When a frame was grabbed, the gesture stays marked as a
     * pinch without a second pointer, so the remaining finger's moves and its final up leave the
     * frames and the selection alone.
     */
    private void onPointerUp() {
        mHandler.removeCallbacks(mLongPressed);
        mOldDelta.x = 0;
        mOldDelta.y = 0;
        // Without a second id, onPinchZoom stops editing until another finger lands.
        mPointerId2 = INVALID_POINTER_ID;
        if (mTouchArea != TouchArea.OUT_OF_BOUNDS) {
            mTouchArea = TouchArea.PINCH_ZOOM;
        }
    }

    /**
     * Unlike onUp, it posts no events and leaves the selection alone; it only resets tracking.
     */
    private void onCancel() {
        mHandler.removeCallbacks(mLongPressed);
        mPointerId1 = INVALID_POINTER_ID;
        mPointerId2 = INVALID_POINTER_ID;
        mTouchArea = TouchArea.OUT_OF_BOUNDS;
        invalidate();
    }

    private void onUp(MotionEvent event) {
        mHandler.removeCallbacks(mLongPressed);

        mPointerId1 = INVALID_POINTER_ID;
        if (!isFromRotation) {
            // A gesture that grabbed nothing clears the selection, then proposes a frame that is
            // posted but not added to mFrameRectList here.
            if (mTouchArea == TouchArea.OUT_OF_BOUNDS) {
                updateCurrentRect(null);
                RectF frameRect = new RectF();
                if (isMoving) {
                    // Because the anchor never advances while nothing is grabbed, the drag rect
                    // spans from the down point to the up point.
                    mHelper.updateRectForAddCropBoxOnDrag(frameRect, mImageRect, mLastX,
                            mLastY,
                            event.getX(), event.getY());
                    GlobalBus.getBus().post(new ClickedOOBEvent(frameRect));
                } else {
                    mHelper.updateRectForAddCropBoxOnClick(frameRect, mLastX, mLastY, mImageRect,
                            mMinimumManualCropSize);
                    GlobalBus.getBus().post(new ClickedOOBEvent(frameRect));
                }
            }

            // A delete happens only on a still tap on the trash. The list is posted only if the
            // helper reports that it removed the frame.
            if (!isMoving && mTouchArea == TouchArea.DELETE) {
                if (mHelper.removeCurrentRect(mFrameRectList, mCurrentRect)) {
                    GlobalBus.getBus().post(new DeleteCropRectEvent(mFrameRectList));
                    updateCurrentRect(null);
                }
            }
        }
        mTouchArea = TouchArea.OUT_OF_BOUNDS;
        invalidate();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor accumulates by multiplication: 1.5 followed by 1.5 gives 2.25, which the
            // next line clamps to 2.0.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.75f, Math.min(mScaleFactor, 2.0f));

            // setScale replaces the whole matrix, so any earlier translation held in mMatrix is
            // lost.
            mMatrix.setScale(mScaleFactor, mScaleFactor);
            setImageMatrix(mMatrix);
            return true;
        }
    }
}
