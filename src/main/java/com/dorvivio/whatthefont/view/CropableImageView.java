/*
 * Shows a bitmap fitted and centred in the view and lets the user select, move, resize,
 * pinch-resize and delete several crop rectangles over it, then cuts those regions out on a worker
 * thread. onMeasure stores the padded size, and onLayout calls setupLayout, which derives the fit
 * scale, mMatrix and mImageRect, the image's drawn bounds in view coordinates. Crop rectangles are
 * kept in view coordinates and clamped inside mImageRect. Touch events share mTouchArea,
 * mCurrentRect and the last touch position: ACTION_DOWN picks the area, ACTION_MOVE edits
 * mCurrentRect, and ACTION_UP deselects or deletes. Cropping maps each rectangle back to source
 * pixels with calcCropRect, reading either the displayed bitmap or, when mSourceUri is set, only
 * that region of the source; long presses and deletions are posted on GlobalBus.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.crop.callback.CropDoneCallback;
import com.dorvivio.whatthefont.crop.events.DeleteCropRectEvent;
import com.dorvivio.whatthefont.crop.events.LongPressedOnCropboxEvent;
import com.dorvivio.whatthefont.util.GetBitmapFromEnum;
import com.dorvivio.whatthefont.util.GlobalBus;
import com.dorvivio.whatthefont.util.TouchArea;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropableImageView extends ImageView {

    // 外部から与えられたimageのrect情報を伝える
    private ArrayList<RectF> mFrameRectList;
    /**
     * Drawn image bounds in view coordinates, produced in setupLayout by mapping the full image
     * rectangle through mMatrix. It stays null until the first layout with a drawable, and every
     * crop rectangle is clamped into it.
     */
    private RectF mImageRect;

    // 選択中のcrop枠情報を保持
    private RectF mCurrentRect;


    /**
     * Marks a pointer slot with no finger; MotionEvent pointer ids are never negative.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Distance in pixels a finger must travel on either axis before ACTION_MOVE counts as a drag;
     * below it the touch can still end as a tap or a long press. Filled in by ButterKnife.bind in
     * init.
     */
    @BindDimen(R.dimen.click_action_threshold)
    int mClickActionThreshold;
    @BindDimen(R.dimen.trash_top_margin)
    int mTrashTopMargin;
    /**
     * Delay in milliseconds between ACTION_DOWN and the run of mLongPressed, unless the gesture
     * cancels it first.
     */
    @BindInt(R.integer.long_press_duration)
    int mLongPressDuration;

    private CropableImageViewHelper mCropableImageViewHelper;

    // (オリジナルからの)最小のフレームサイズ
    private float mMinFrameSize;
    // ボールの半径
    private int mHandleSize;

    // タッチ判定に使うパディング
    private int mTouchPadding;

    // imageview内での画像の中心座標
    private PointF mCenter = new PointF();
    // 画像の拡大率
    private float mScale;
    // 画像の回転角度
    private float mAngle;

    // オリジナルの画像サイズ
    private float mImgWidth;
    private float mImgHeight;

    // カバレッジの外側の色
    private int mBackgroundColor;
    // 外側を半透明にする
    private Paint mPaintTranslucent;

    // 描画用
    private Paint mPaint, mPaintBitmap;
    // matrix
    private Matrix mMatrix = null;
    // 初期化フラグ
    private boolean mIsInitialized = false;
    // 描画領域のサイズ
    private int mViewWidth = 0;
    /**
     * Both are the measured size minus padding, set in onMeasure; while either is zero,
     * setupLayout does nothing.
     */
    private int mViewHeight = 0;

    // trueにするとcorner ballを表記する
    private boolean mShowHandle = true;
    // ballのcolor
    private int mBallColor = Color.WHITE;

    // 最後にタッチしたx,y座標
    private float mLastX, mLastY;

    /**
     * Trash icon drawn next to the selected rectangle; its width and height also define the hit
     * box in isInsideDelete.
     */
    private Bitmap mDeleteBitmap;
    private Unbinder mUnbinder;

    /**
     * Becomes true once a move in the current gesture passes mClickActionThreshold, so ACTION_UP
     * can tell a tap from a drag.
     */
    private boolean isMoving;


    // getCropedBitmapList()のexecutorのメソッド内からメインスレッドに戻す際に使うHandler
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // 設定されている場合はdecodeRegion()で元画像から切り出す
    private Uri mSourceUri = null;
    /**
     * A single worker thread, so crop jobs run one after another and off the main thread.
     */
    private ExecutorService mExecutor;


    //画像をcropのエフェクトに入ったらtrueにして、受け付けないようにする
    private volatile boolean mIsCropping = false;

    //どの領域がタッチされたかを判定するフラグ
    private TouchArea mTouchArea = TouchArea.OUT_OF_BOUNDS;

    /**
     * The first finger's id comes from ACTION_DOWN and the second's from ACTION_POINTER_DOWN;
     * onPinchZoom turns both ids into current indexes.
     */
    private int mPointerId1 = INVALID_POINTER_ID;
    private int mPointerId2 = INVALID_POINTER_ID;


    /**
     * All three constructors call the matching super constructor, then init.
     */
    public CropableImageView(Context context) {
        super(context);
        init(context);
    }

    public CropableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Keeps the given list itself, not a copy, and converts each RectF in place from image pixels
     * to view coordinates, so the caller's objects change. Run it after layout: before that,
     * mScale is 1 and mImageRect is null, so the rectangles are left unchanged.
     */
    public void setPoints(ArrayList<RectF> frameRectList) {
        mFrameRectList = frameRectList;
        for (RectF rectF : frameRectList) {
            updateRectPosition(rectF);
        }
        invalidate();
    }

    /**
     * Scales by mScale, then shifts by the image's top-left corner. Example: mScale 0.5,
     * mImageRect.left 40, left 100 and right 300 become 50 and 150, and then 90 and 190. Width and
     * height are cast to int, so right and bottom drop any fraction.
     */
    private void updateRectPosition(RectF rectF) {
        //イメージ座標系に変換
        rectF.left *= mScale;
        rectF.top *= mScale;
        rectF.right *= mScale;
        rectF.bottom *= mScale;

        if (mImageRect != null) {
            int width = (int) (rectF.right - rectF.left);
            int height = (int) (rectF.bottom - rectF.top);

            rectF.left += mImageRect.left;
            rectF.top += mImageRect.top;
            rectF.right = rectF.left + width;
            rectF.bottom = rectF.top + height;
        }
    }

    public void addCropRect(RectF rectF) {
        int width;
        int height;

        if (mImageRect != null) {
            width = (int) (rectF.right - rectF.left);
            height = (int) (rectF.bottom - rectF.top);
            rectF.left += mImageRect.left;
            rectF.top += mImageRect.top;
            rectF.right = rectF.left + width;
            rectF.bottom = rectF.top + height;
        }

        // The list is created on first use, so a rectangle can be added before setPoints was ever
        // called.
        if (mFrameRectList == null) {
            mFrameRectList = new ArrayList<>();
        }
        // The same RectF object is stored; touch handling later edits it in place.
        mFrameRectList.add(rectF);
        updateRectPosition(rectF);
        invalidate();
    }

    /**
     * Shared by every constructor. It binds the ButterKnife fields, reads the handle radius, touch
     * padding and minimum frame size from resources, decodes the trash icon and creates the crop
     * executor. Scale 1 and angle 0 hold until the first layout.
     */
    private void init(Context context) {
        mUnbinder = ButterKnife.bind(this);
        mCropableImageViewHelper = new CropableImageViewHelper();
        mScale = 1.0F;
        mAngle = 0.0F;
        mBackgroundColor = Color.TRANSPARENT;
        mImgWidth = mImgHeight = 0.0F;
        mPaintBitmap = new Paint();
        // Filtering smooths the bitmap when the matrix scales it.
        mPaintBitmap.setFilterBitmap(true);
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaintTranslucent = new Paint();
        setFocusable(true);

        mHandleSize = (int) context.getResources().getDimension(R.dimen.ball_size);
        mTouchPadding = (int) context.getResources().getDimension(R.dimen.touch_padding);
        mMinFrameSize = (int) context.getResources().getDimension(R.dimen.minimum_frame_size);
        mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Clears the ButterKnife binding; because mUnbinder is then nulled, a second detach does not
     * unbind again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    /**
     * Takes the spec sizes whatever their mode, so the view fills all the space the parent offers.
     * Example: width 1080 with 16 px padding on each side gives mViewWidth 1048.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int displayWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int displayHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(displayWidth, displayHeight);

        // padding
        mViewWidth = displayWidth - getPaddingLeft() - getPaddingRight();
        mViewHeight = displayHeight - getPaddingTop() - getPaddingBottom();
    }

    /**
     * The fit is recomputed on each layout pass, but only when a drawable is set; without one,
     * mIsInitialized stays false and onDraw paints only the background.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getDrawable() != null) {
            setupLayout(mViewWidth, mViewHeight);
        }
    }

    /**
     * The zero guard keeps calcScale from dividing by a zero height. The order is required: scale
     * before setMatrix, and the matrix before mImageRect. Example: a 1000x800 view with no padding
     * and a 2000x1000 image gives scale 0.5 and centre (500,400), so mImageRect is
     * (0,150,1000,650).
     */
    private void setupLayout(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }

        setCenter(new PointF(width * 0.5F + getPaddingLeft(), height * 0.5F + getPaddingTop()));
        setScale(calcScale(width, height, mAngle));

        setMatrix();

        mImageRect = calcImageRect(new RectF(0, 0, mImgWidth, mImgHeight), mMatrix);

        mIsInitialized = true;
        invalidate();
    }

    // 以下setter

    private void setCenter(PointF center) {
        mCenter = center;
    }

    private void setScale(float scale) {
        mScale = scale;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 以下、代表的なgetter

    private float calcScale(int width, int height, float angle) {
        // These assignments also set the fields read by every later size calculation. A drawable
        // with no intrinsic size reports -1, so the view size is used instead.
        mImgWidth = getDrawable().getIntrinsicWidth();
        mImgHeight = getDrawable().getIntrinsicHeight();
        if (mImgWidth <= 0) {
            mImgWidth = width;
        }
        if (mImgHeight <= 0) {
            mImgHeight = height;
        }

        float viewAspect = (float) width / height;
        float imgAspect = getRotatedWidth(angle) / getRotatedHeight(angle);

        float scale = 1.0F;
        // Fit-inside: an image that is relatively wider than the view fills the width, otherwise
        // it fills the height. Example: aspect 2.0 against 1.25 gives 1000 / 2000 = 0.5.
        if (imgAspect >= viewAspect) {
            scale = width / getRotatedWidth(angle);
        } else if (imgAspect < viewAspect) {
            scale = height / getRotatedHeight(angle);
        }

        return scale;
    }


    /**
     * mapRect returns the axis-aligned bounds of the mapped rectangle, so a rotated image yields
     * its bounding box.
     */
    private RectF calcImageRect(RectF rect, Matrix matrix) {
        RectF applied = new RectF();
        matrix.mapRect(applied, rect);
        return applied;
    }

    /**
     * The order matters. Translating first puts the image centre on mCenter; scaling and rotating
     * about mCenter then leave that centre in place. onDraw rebuilds the matrix every frame.
     */
    private void setMatrix() {
        mMatrix.reset();
        mMatrix.setTranslate(mCenter.x - mImgWidth * 0.5F, mCenter.y - mImgHeight * 0.5F);
        mMatrix.postScale(mScale, mScale, mCenter.x, mCenter.y);
        mMatrix.postRotate(mAngle, mCenter.x, mCenter.y);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The background is cleared even before initialisation, so an empty view still shows
        // mBackgroundColor.
        canvas.drawColor(mBackgroundColor);

        if (!mIsInitialized) {
            return;
        }

        setMatrix();

        // 画像
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, mMatrix, mPaintBitmap);
            // Drawing order puts the dim overlay under the frames and the handles and trash icon
            // on top; none of it is drawn when the list is empty.
            if (mFrameRectList != null && mFrameRectList.size() > 0) {
                drawOverlay(canvas);
                drawCropFrame(canvas);
                drawCornerBalls(canvas);
            }
        }
    }

    /**
     * The image rectangle is added clockwise and each crop rectangle counter-clockwise. Under the
     * default non-zero fill rule, points inside exactly one crop rectangle sum to a winding of
     * zero and stay clear, while the rest of the image is dimmed with translucent black. Flooring
     * and ceiling the image edges widens the rectangle to whole pixels, so the dim fill also
     * covers partly covered edge pixels.
     */
    private void drawOverlay(Canvas canvas) {
        mPaintTranslucent.setAntiAlias(true);
        mPaintTranslucent.setFilterBitmap(true);
        mPaintTranslucent.setColor(0x98000000);
        mPaintTranslucent.setStyle(Paint.Style.FILL);
        Path rectPath = new Path();
        rectPath.addRect(new RectF((float) Math.floor(mImageRect.left), (float) Math.floor(mImageRect.top), (float) Math.ceil(mImageRect.right), (float) Math.ceil(mImageRect.bottom)), Path.Direction.CW);
        for (RectF rect : mFrameRectList) {
            rectPath.addRect(rect, Path.Direction.CCW);
        }
        canvas.drawPath(rectPath, mPaintTranslucent);

    }


    /////////////////////////////////////////////////////////////
    // 下記については、上記に出てきたmAngleを使う変換処理

    private float getRotatedWidth(float angle) {
        // Uses the current mImgWidth and mImgHeight, so it only gives meaningful values once
        // calcScale has filled them.
        return getRotatedWidth(angle, mImgWidth, mImgHeight);
    }

    private float getRotatedHeight(float angle) {
        return getRotatedHeight(angle, mImgWidth, mImgHeight);
    }


    private Bitmap getBitmap() {
        // Only a BitmapDrawable yields a bitmap. For any other drawable nothing is drawn and
        // getCroppedBitmap returns null.
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            return null;
        }
    }


    /**
     * Each frame is stroked twice, solid white and then black dashes of 20 px on and 20 px off, so
     * the border alternates black and white and shows on light or dark images. mPaint is shared
     * with drawCornerBalls, which switches it to FILL, so style and colour are set again on every
     * frame.
     */
    private void drawCropFrame(Canvas canvas) {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(2F);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);

        Paint dashPaint = new Paint();
        dashPaint.setColor(Color.BLACK);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(2);
        float[] intervals = new float[]{20, 20};
        PathEffect effects = new DashPathEffect(intervals, 0);
        dashPaint.setPathEffect(effects);

        if (mFrameRectList != null && mFrameRectList.size() > 0) {
            for (RectF rectF : mFrameRectList) {
                canvas.drawRect(rectF, mPaint);
                canvas.drawRect(rectF, dashPaint);
            }
        }
    }

    // 4角の点の描写
    private void drawCornerBalls(Canvas canvas) {
        // Only the selected rectangle gets the four handles, each a circle of radius mHandleSize,
        // and the trash icon.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBallColor);
        if (mCurrentRect != null) {
            canvas.drawCircle(mCurrentRect.left, mCurrentRect.top, mHandleSize, mPaint);
            canvas.drawCircle(mCurrentRect.right, mCurrentRect.top, mHandleSize, mPaint);
            canvas.drawCircle(mCurrentRect.left, mCurrentRect.bottom, mHandleSize, mPaint);
            canvas.drawCircle(mCurrentRect.right, mCurrentRect.bottom, mHandleSize, mPaint);
            // The icon is centred under the rectangle, mTrashTopMargin below it, and moved above
            // the rectangle if it would pass the image's bottom. Example: bottom 600, margin 10,
            // icon height 48, image bottom 640 gives 658 > 640, so top becomes rect.top - 58.
            // isInsideDelete must use the same placement.
            float left = mCurrentRect.left + ((mCurrentRect.right - mCurrentRect.left) / 2) - mDeleteBitmap.getWidth() / 2;
            float top = mCurrentRect.bottom + mTrashTopMargin;
            if ((top + mDeleteBitmap.getHeight()) > mImageRect.bottom) {
                top = mCurrentRect.top - mTrashTopMargin - mDeleteBitmap.getHeight();
            }
            canvas.drawBitmap(mDeleteBitmap, left, top, mPaintBitmap);
        }
    }


    /////////////////////////////////////////////////////////////
    // タッチ処理


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // ACTION_MASK strips the pointer index bits, so second-finger events arrive as
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // onDown runs first so mTouchArea and mCurrentRect are set before the long press
                // can fire. Returning true keeps the rest of the gesture coming here.
                onDown(event);
                mPointerId1 = event.getPointerId(event.getActionIndex());
                mHandler.postDelayed(mLongPressed, mLongPressDuration); //Will call longpress after the specified threshold
                isMoving = false;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                mHandler.removeCallbacks(mLongPressed); //Removes all the pending actions
                mPointerId1 = INVALID_POINTER_ID;
                // A tap, not a drag, outside every frame deselects, and a tap on the trash icon
                // deletes. Both checks must come before onUp, which resets mTouchArea.
                if (!isMoving &&  mTouchArea == TouchArea.OUT_OF_BOUNDS) {
                    mCurrentRect = null;
                }
                if (!isMoving && mTouchArea == TouchArea.DELETE) {
                    removeCurrentRect();
                }
                // Hands the gesture back to the parent once the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);
                onUp(event);
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                mHandler.removeCallbacks(mLongPressed); //Removes all the pending actions
                mPointerId1 = INVALID_POINTER_ID;
                mPointerId2 = INVALID_POINTER_ID;
                getParent().requestDisallowInterceptTouchEvent(false);
                onCancel();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mTouchArea == TouchArea.PINCH_ZOOM) {
                    onPinchZoom(event);
                    mHandler.removeCallbacks(mLongPressed); //Removes all the pending actions
                } else {
                    // The delta is measured from mLastX and mLastY, which only onDown and onMove
                    // update. Small jitter therefore builds up until it passes the threshold, and
                    // then the whole offset is applied at once. Example: threshold 10 and three
                    // moves of 4 give a delta of 12 on the third event.
                    float moveX = event.getX() - mLastX;
                    float moveY = event.getY() - mLastY;
                    if (Math.abs(moveX) > mClickActionThreshold || Math.abs(moveY) > mClickActionThreshold) {
                        mHandler.removeCallbacks(mLongPressed); //Removes all the pending actions
                        isMoving = true;
                         onMove(moveX, moveY, event);
                    }
                }
                // While a frame is being touched, the parent, such as a scroll container, is asked
                // not to take over the gesture.
                if (mTouchArea != TouchArea.OUT_OF_BOUNDS) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger that lands inside the selected rectangle switches to pinch mode;
                // elsewhere only its id is recorded.
                mPointerId2 = event.getPointerId(event.getActionIndex());
                if (mCurrentRect != null && isInsideFrame(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()), mCurrentRect)) {
                    mTouchArea = TouchArea.PINCH_ZOOM;
                }
                return false;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting either finger ends the pinch and clears the span baseline.
                mHandler.removeCallbacks(mLongPressed); //Removes all the pending actions
                onPointerUp();
                return false;

            }
            default:
                break;
        }
        return false;
    }

    /**
     * Zeroing oldDx and oldDy makes the next pinch record a fresh baseline before it resizes
     * anything.
     */
    private void onPointerUp() {
        mPointerId2 = INVALID_POINTER_ID;
        mTouchArea = TouchArea.OUT_OF_BOUNDS;
        oldDx = 0;
        oldDy = 0;
    }

    /**
     * Finger spans from the previous pinch event; zero on both axes means no baseline is recorded
     * yet.
     */
    float oldDx = 0;
    float oldDy = 0;

    /**
     * The first event only records the spans. Later events grow or shrink the rectangle by the
     * change in span, half on each side, so its centre stays put. Example: a horizontal span going
     * from 200 to 240 moves left by -20 and right by +20. The minimum-size rule runs next, then
     * clamping to the image.
     */
    private void onPinchZoom(MotionEvent event) {
        // The pointer ids are looked up, since a finger's index can differ from its id.
        int index1 = event.findPointerIndex(mPointerId1);
        int index2 = event.findPointerIndex(mPointerId2);
        if (oldDx == 0 && oldDy == 0) {
            oldDx = Math.abs(event.getX(index1) - event.getX(index2));
            oldDy = Math.abs(event.getY(index1) - event.getY(index2));
        } else {

            float spanX = Math.abs(event.getX(index1) - event.getX(index2));
            float spanDeltaX = spanX - oldDx;
            float spanY = Math.abs(event.getY(index1) - event.getY(index2));
            float spanDeltaY = spanY - oldDy;

            mCurrentRect.left = mCurrentRect.left - spanDeltaX / 2;
            mCurrentRect.right = mCurrentRect.right + spanDeltaX / 2;

            mCurrentRect.top = mCurrentRect.top - spanDeltaY / 2;
            mCurrentRect.bottom = mCurrentRect.bottom + spanDeltaY / 2;

            // Below the minimum, both edges are pushed back out about the centre.
            if (isWidthTooSmall()) {
                float diff = mMinFrameSize - getFrameW();
                mCurrentRect.left -= diff / 2;
                mCurrentRect.right += diff / 2;
            }
            if (isHeightTooSmall()) {
                float diff = mMinFrameSize - getFrameH();
                mCurrentRect.top -= diff / 2;
                mCurrentRect.bottom += diff / 2;
            }

            oldDx = spanX;
            oldDy = spanY;



            // Clamping comes after the size rule, so the rectangle ends inside the image.
            checkScaleBounds();
            invalidate();
        }
    }

    /**
     * Runs on the main thread through mHandler and posts whatever rectangle is selected at that
     * moment, which is null if the touch-down hit no frame.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            GlobalBus.getBus().post(new LongPressedOnCropboxEvent(mCurrentRect));
        }
    };


    /**
     * After removal, the whole remaining list is posted so listeners can update their copy of the
     * rectangles.
     */
    private void removeCurrentRect() {
        if (mFrameRectList != null && mFrameRectList.size() > 0) {
            mFrameRectList.remove(mCurrentRect);
            mCurrentRect = null;
            mTouchArea = TouchArea.OUT_OF_BOUNDS;
            GlobalBus.getBus().post(new DeleteCropRectEvent(mFrameRectList));
        }
    }

    private void onDown(MotionEvent event) {
        // Redraws so a change of selection shows at once.
        invalidate();
        mLastX = event.getX();
        mLastY = event.getY();
        // The trash icon is tested before the frames because it lies outside the selected
        // rectangle. Frames are tested in list order; the first hit becomes mCurrentRect, and
        // checkTouchArea sets mTouchArea as a side effect. On a miss mCurrentRect is kept until
        // ACTION_UP clears it.
        if (mCurrentRect != null && isInsideDelete(event.getX(), event.getY(), mCurrentRect)) {
            mTouchArea = TouchArea.DELETE;
        } else if (mFrameRectList != null && mFrameRectList.size() > 0) {
            for (RectF rectF : mFrameRectList) {
                if (checkTouchArea(event.getX(), event.getY(), rectF) != null) {
                    mCurrentRect = rectF;
                    return;
                }
            }
        }
    }

    private void onMove(float dx, float dy, MotionEvent m) {
        // Routes the drag by the area chosen at touch-down; any other area moves nothing but still
        // updates the last position.
        switch (mTouchArea) {
            case CENTER: {
                moveFrame(dx, dy);
                break;
            }
            case LEFT_TOP: {
                moveHandleLT(dx, dy);
                break;
            }
            case RIGHT_TOP: {
                moveHandleRT(dx, dy);
                break;
            }
            case LEFT_BOTTOM: {
                moveHandleLB(dx, dy);
                break;
            }
            case RIGHT_BOTTOM: {
                moveHandleRB(dx, dy);
                break;
            }
        }
        invalidate();

        // Stored after the move, so the next delta is measured from this event.
        mLastX = m.getX();
        mLastY = m.getY();
    }


    private void onUp(MotionEvent event) {
        // Resets the area so the next gesture starts with none chosen.
        mTouchArea = TouchArea.OUT_OF_BOUNDS;
        invalidate();
    }

    private void onCancel() {
        mTouchArea = TouchArea.OUT_OF_BOUNDS;
        invalidate();
    }

    private RectF checkTouchArea(float x, float y, RectF currentRect) {


        // Corners are tested before the interior, and in this order, because the handle circles
        // overlap the rectangle. A touch near a corner therefore resizes rather than moves.
        if (isInsideCornerLeftTop(x, y, currentRect)) {
            mTouchArea = TouchArea.LEFT_TOP;
            return currentRect;
        }

        if (isInsideCornerRightTop(x, y, currentRect)) {
            mTouchArea = TouchArea.RIGHT_TOP;
            return currentRect;
        }

        if (isInsideCornerLeftBottom(x, y, currentRect)) {
            mTouchArea = TouchArea.LEFT_BOTTOM;
            return currentRect;
        }

        if (isInsideCornerRightBottom(x, y, currentRect)) {
            mTouchArea = TouchArea.RIGHT_BOTTOM;
            return currentRect;
        }

        if (isInsideFrame(x, y,  currentRect)) {
            mTouchArea = TouchArea.CENTER;
            return currentRect;
        }

        mTouchArea = TouchArea.OUT_OF_BOUNDS;

        return null;

    }

    private boolean isInsideFrame(float x, float y, RectF currentRect) {
        // Edges count as inside.
        return ((currentRect.left <= x) && (currentRect.right >= x) && (currentRect.top <= y) && (currentRect.bottom >= y));
    }

    private boolean isInsideCornerLeftTop(float x, float y, RectF currentRect) {
        // Hit if the touch lies within a circle of radius mHandleSize + mTouchPadding around the
        // corner, compared in squared form to avoid a square root. Example: radius 20 gives 400,
        // and a touch 15 and 10 px away gives 325, which is a hit.
        float dx = (x - currentRect.left);
        float dy = (y - currentRect.top);
        float d = sq(mHandleSize + mTouchPadding);
        return d >= (dx * dx + dy * dy);
    }

    private boolean isInsideCornerRightTop(float x, float y, RectF currentRect) {
        // Same circle test around the top-right corner.
        float dx = (x - currentRect.right);
        float dy = (y - currentRect.top);
        float d = sq(mHandleSize + mTouchPadding);
        return d >= (dx * dx + dy * dy);
    }

    private boolean isInsideCornerLeftBottom(float x, float y, RectF currentRect) {
        // Same circle test around the bottom-left corner.
        float dx = (x - currentRect.left);
        float dy = (y - currentRect.bottom);
        float d = sq(mHandleSize + mTouchPadding);
        return d >= (dx * dx + dy * dy);
    }

    private boolean isInsideCornerRightBottom(float x, float y, RectF currentRect) {
        // Same circle test around the bottom-right corner.
        float dx = (x - currentRect.right);
        float dy = (y - currentRect.bottom);
        float d = sq(mHandleSize + mTouchPadding);
        return d >= (dx * dx + dy * dy);
    }


    private boolean isInsideDelete(float x, float y, RectF currentRect) {
        // Rebuilds the icon's bounds with the same rules as drawCornerBalls, so the hit box
        // matches what is drawn; a change to either must be made in both.
        float width = currentRect.right - currentRect.left;
        RectF deleteRect = new RectF();
        deleteRect.left = currentRect.left + (width / 2) - (mDeleteBitmap.getWidth() / 2);
        deleteRect.right = currentRect.left + (width / 2) + (mDeleteBitmap.getWidth() / 2);
        float top = mCurrentRect.bottom + mTrashTopMargin;
        if ((top + mDeleteBitmap.getHeight()) > mImageRect.bottom) {
            //Show delete on top of the crop box
            deleteRect.top = mCurrentRect.top - mTrashTopMargin - mDeleteBitmap.getHeight();
            deleteRect.bottom = deleteRect.top + mDeleteBitmap.getHeight();

        } else {
            //Default show delete at the bottom of the crop box.
            deleteRect.top = top;
            deleteRect.bottom = deleteRect.top + mDeleteBitmap.getHeight();

        }
        return ((deleteRect.left <= x) && (deleteRect.right >= x) && (deleteRect.top <= y) && (deleteRect.bottom >= y));
    }

    private void moveFrame(float x, float y) {
        // Translates without changing size; checkMoveBounds then shifts the rectangle back inside
        // the image, still keeping its size.
        mCurrentRect.left += x;
        mCurrentRect.right += x;
        mCurrentRect.top += y;
        mCurrentRect.bottom += y;
        checkMoveBounds();
    }

    private void moveHandleLT(float x, float y) {
        // Only the dragged edges move. If the result is below the minimum, the dragged edge is
        // pushed back so the size equals mMinFrameSize while the opposite edges stay fixed.
        // Example: minimum 100, right 300, left dragged to 250 gives width 50 and a diff of 50, so
        // left becomes 200.
        mCurrentRect.left += x;
        mCurrentRect.top += y;

        if (isWidthTooSmall()) {
            float diff = mMinFrameSize - getFrameW();
            mCurrentRect.left -= diff;

        }
        if (isHeightTooSmall()) {
            float diff = mMinFrameSize - getFrameH();
            mCurrentRect.top -= diff;
        }
        checkScaleBounds();
    }

    private void moveHandleRT(float x, float y) {
        // Same rule, with the right and top edges being the dragged ones.
        mCurrentRect.right += x;
        mCurrentRect.top += y;

        if (isWidthTooSmall()) {
            float diff = mMinFrameSize - getFrameW();
            mCurrentRect.right += diff;
        }
        if (isHeightTooSmall()) {
            float diff = mMinFrameSize - getFrameH();
            mCurrentRect.top -= diff;
        }
        checkScaleBounds();
    }

    private void moveHandleLB(float x, float y) {
        // Same rule, with the left and bottom edges being the dragged ones.
        mCurrentRect.left += x;
        mCurrentRect.bottom += y;
        if (isWidthTooSmall()) {
            float diff = mMinFrameSize - getFrameW();
            mCurrentRect.left -= diff;
        }
        if (isHeightTooSmall()) {
            float diff = mMinFrameSize - getFrameH();
            mCurrentRect.bottom += diff;
        }
        checkScaleBounds();
    }

    private void moveHandleRB(float x, float y) {
        // Same rule, with the right and bottom edges being the dragged ones.
        mCurrentRect.right += x;
        mCurrentRect.bottom += y;

        if (isWidthTooSmall()) {
            float diff = mMinFrameSize - getFrameW();
            mCurrentRect.right += diff;
        }
        if (isHeightTooSmall()) {
            float diff = mMinFrameSize - getFrameH();
            mCurrentRect.bottom += diff;
        }
        checkScaleBounds();
    }


    ////////////////////////////////////////////////////////////////////////////////
    // for handle touch

    // Handle Frameが画像からはみ出した場合の補正
    private void checkScaleBounds() {
        // Each edge is clamped on its own, so a rectangle past the image shrinks instead of
        // shifting. Example: image left 0 and rectangle left -15 give disLeft -15, so left becomes
        // 0.
        float disLeft = mCurrentRect.left - mImageRect.left;
        float disRight = mCurrentRect.right - mImageRect.right;
        float disTop = mCurrentRect.top - mImageRect.top;
        float disBottom = mCurrentRect.bottom - mImageRect.bottom;
        // Left
        if (disLeft < 0) {
            mCurrentRect.left -= disLeft;
        }

        if (disRight > 0) {
            mCurrentRect.right -= disRight;
        }

        // Top
        if (disTop < 0) {
            mCurrentRect.top -= disTop;
        }

        if (disBottom > 0) {
            mCurrentRect.bottom -= disBottom;
        }
    }

    private void checkMoveBounds() {
        float diff;
        // Left
        diff = mCurrentRect.left - mImageRect.left;
        if (diff < 0) {
            mCurrentRect.left -= diff;
            mCurrentRect.right -= diff;
        }
        // Right
        diff = mCurrentRect.right - mImageRect.right;
        if (diff > 0) {
            mCurrentRect.left -= diff;
            mCurrentRect.right -= diff;

        }
        // Top
        diff = mCurrentRect.top - mImageRect.top;
        if (diff < 0) {
            mCurrentRect.top -= diff;
            mCurrentRect.bottom -= diff;
        }
        // Bottom
        diff = mCurrentRect.bottom - mImageRect.bottom;
        if (diff > 0) {
            mCurrentRect.top -= diff;
            mCurrentRect.bottom -= diff;
        }
    }

    private boolean isWidthTooSmall() {
        // Both checks read mCurrentRect, so they need a selection.
        return getFrameW() < mMinFrameSize;
    }

    private boolean isHeightTooSmall() {
        return getFrameH() < mMinFrameSize;
    }

    private float getFrameW() {
        return mCurrentRect.right - mCurrentRect.left;
    }

    private float getFrameH() {
        return mCurrentRect.bottom - mCurrentRect.top;
    }


    ////////////////////////////////////////////////////////////////
    // 以下、crop処理

    public void getCropedBitmapList(final CropDoneCallback callback, GetBitmapFromEnum getBitmapFromEnum) {
        // Crops every rectangle the view currently holds.
        getCropedBitmapList(callback, mFrameRectList, getBitmapFromEnum);
    }

    public void getCropedBitmapList(final CropDoneCallback callback, final ArrayList<RectF> list, GetBitmapFromEnum getBitmapFromEnum) {
        // Only one crop job runs at a time. A call made while one is running gets onError at once,
        // on the caller's thread. mIsCropping is volatile so the worker's reset is seen by the
        // main thread.
        if (mIsCropping) {
            callback.onError();
            return;
        }
        mIsCropping = true;
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<Bitmap> bitmapList = new ArrayList<>();
                    for (RectF r : list) {
                        //Uriが存在する場合はBitmapRegionDecoderを使用する
                        Bitmap image;
                        // With a source Uri set, only the region is decoded from the source;
                        // otherwise the displayed bitmap is cut. Null results are skipped, so
                        // bitmapList can be shorter than the input list.
                        if (mSourceUri == null) {
                            image = getCroppedBitmap(r);
                        } else {
                            image = decodeRegion(r);
                        }
                        if (image != null) {
                            bitmapList.add(image);
                        }
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } catch (RuntimeException | OutOfMemoryError e) {
                    // A crop that fails, e.g. on an empty rect, is reported instead of lost.
                    mHandler.post(callback::onError);
                } finally {
                    // Cleared in finally, so a crop that throws does not leave every later call
                    // failing.
                    mIsCropping = false;
                }
            }
        });
    }

    // ImageViewに設定されているbitmapからのcrop処理
    public Bitmap getCroppedBitmap(RectF cropRect) {
        // Maps the view rectangle to bitmap pixels with calcCropRect, rotates the whole bitmap by
        // mAngle, then cuts the region out.
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return null;
        }

        Bitmap rotatedBitmap = getRotatedBitmap(bitmap);
        Rect region = calcCropRect(cropRect, bitmap.getWidth(), bitmap.getHeight());
        Bitmap outputBitmap = Bitmap.createBitmap(rotatedBitmap, region.left, region.top,
                region.width(), region.height(),
                null, false);

        // Bitmap.createBitmap may return its source, so the temporary rotated copy is recycled
        // only if it is neither the result nor the displayed bitmap.
        if (rotatedBitmap != outputBitmap && rotatedBitmap != bitmap) {
            rotatedBitmap.recycle();
        }

        return outputBitmap;
    }

    // mSourceUriの元画像から指定領域だけを切り出す
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private Bitmap decodeRegion(RectF cropRect) {
        // Only the requested region is decoded, so a large source is not loaded in full. The
        // rectangle is computed in source pixels, rotated back through -mAngle and shifted into
        // positive range, then the decoded piece is rotated forward. Example: -90 maps
        // (10,20,50,80) in a 400x300 image to (20,-50,80,-10), and the shift gives
        // (20,250,80,290). On any error the failure is logged and whatever bitmap was decoded,
        // possibly null, is returned.
        InputStream is = null;
        Bitmap bitmap = null;
        Bitmap returnBmp = null;
        BitmapRegionDecoder bitmapRegionDecoder = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            is = this.getContext().getContentResolver().openInputStream(mSourceUri);
            bitmapRegionDecoder = BitmapRegionDecoder.newInstance(is, false);

            int imageWidth = bitmapRegionDecoder.getWidth();
            int imageHeight = bitmapRegionDecoder.getHeight();
            Rect rect = calcCropRect(cropRect, imageWidth, imageHeight);

            if (mAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(-mAngle);
                RectF rotatedRect = new RectF();
                matrix.mapRect(rotatedRect, new RectF(rect));
                rotatedRect.offset((rotatedRect.left < 0) ? imageWidth : 0,
                        (rotatedRect.top < 0) ? imageHeight : 0);
                rect = new Rect((int) rotatedRect.left, (int) rotatedRect.top,
                        (int) rotatedRect.right, (int) rotatedRect.bottom);
            }

            bitmap = bitmapRegionDecoder.decodeRegion(rect, options);

            if (mAngle != 0) {
                returnBmp = getRotatedBitmap(bitmap);

                // Recycle if not the original image
                if (bitmap != getBitmap() && bitmap != returnBmp) {
                    bitmap.recycle();
                }
            } else {
                returnBmp = bitmap;
            }
        } catch (IOException e) {
            returnBmp = bitmap;
            Log.e("error cropping image: ", e.getMessage());
        } catch (OutOfMemoryError e) {
            returnBmp = bitmap;
            Log.e("OOM Error: ", e.getMessage());
        } catch (Exception e) {
            returnBmp = bitmap;
            Log.e("An unexpected error: ", e.getMessage());
        } finally {
            // A failed close is ignored so the decoder is still recycled.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable ignored) {
            }
            if (bitmapRegionDecoder != null) {
                bitmapRegionDecoder.recycle();
            }
        }

        return returnBmp;
    }

    /**
     * Rotates about the bitmap's centre; createBitmap with a matrix sizes the output to the
     * rotated bounds, and filtering smooths the resampling.
     */
    private Bitmap getRotatedBitmap(Bitmap bitmap) {
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.setRotate(mAngle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                rotationMatrix, true);
    }

    /**
     * The view-to-pixel scale is the rotated source width over the drawn width. The image's view
     * offset is removed, then the result is rounded and clamped to the source. Example: a 2000 px
     * source drawn at (0,150,1000,650) gives scale 2, so the crop (100,200,300,400) becomes
     * (200,100,600,500).
     */
    private Rect calcCropRect(RectF cropRect, int imageWidth, int imageHeight) {
        // scale
        float scale = getRotatedWidth(mAngle, imageWidth, imageHeight) / mImageRect.width();

        // Get the clipped rectangle in the source bitmap's scaling.
        float imageOffsetX = mImageRect.left * scale;
        float imageOffsetY = mImageRect.top * scale;
        int left = Math.round(cropRect.left * scale - imageOffsetX);
        int top = Math.round(cropRect.top * scale - imageOffsetY);
        int right = Math.round(cropRect.right * scale - imageOffsetX);
        int bottom = Math.round(cropRect.bottom * scale - imageOffsetY);

        // Limit the rectangle to the bounds of the orginal source bitmap.
        int maxWidth = Math.round(getRotatedWidth(mAngle, imageWidth, imageHeight));
        int maxHeight = Math.round(getRotatedHeight(mAngle, imageWidth, imageHeight));
        // A rectangle lying wholly outside the source clamps to zero or negative size, and
        // Bitmap.createBitmap throws on that.
        left = Math.max(left, 0);
        top = Math.max(top, 0);
        right = Math.min(right, maxWidth);
        bottom = Math.min(bottom, maxHeight);

        return new Rect(left, top, right, bottom);
    }

    // imageサイズから回転後の縦、横の長さを計算
    private float getRotatedWidth(float angle, float imageWidth, float imageHeight) {
        // Angles of 0, 180 or 360 keep the sides; any other angle is treated as a quarter turn and
        // swaps them. Example: 90 on a 400x300 image gives width 300.
        return (angle % 180 == 0) ? imageWidth : imageHeight;
    }

    private float getRotatedHeight(float angle, float imageWidth, float imageHeight) {
        return (angle % 180 == 0) ? imageHeight : imageWidth;
    }


    /////////////////////////////////////////////////////////////////
    /// 以下util

    // 2乗
    private float sq(float value) {
        // Squares the value so distance tests can skip Math.sqrt.
        return value * value;
    }


}
