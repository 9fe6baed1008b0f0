/*
 * Shows an image fitted into the view's padded area at a chosen rotation, and cuts bitmap regions
 * out of it for rectangles given in view coordinates. onMeasure records the padded content size,
 * and onLayout or postRotate runs setupLayout. setupLayout picks a scale factor, builds the matrix
 * (center, scale, rotate) and maps the image bounds to mImageRect. Crop requests run on a
 * single-thread executor. Each job rescales and rotates the source, maps the view rectangle into
 * that bitmap through mImageRect, and posts the result to the main thread. A volatile flag turns
 * away a request made while another is running.
 */
package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import butterknife.BindColor;
import butterknife.BindDimen;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.crop.callback.CropDoneCallback;
import com.dorvivio.whatthefont.crop.model.CroppedImageSection;
import com.dorvivio.whatthefont.util.GetBitmapFromEnum;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseImageView extends ImageViewWithTouchListener {
    @BindColor(R.color.black)
    int mBackgroundColor;

    @BindDimen(R.dimen.ball_size)
    int mHandleSize;

    @BindDimen(R.dimen.touch_padding)
    int mTouchPadding;

    @BindDimen(R.dimen.border_corner_length)
    int mBorderCornerLength;

    @BindDimen(R.dimen.image_crop_buffer)
    int mImageCropBuffer;

    // The center of the image
    protected PointF mCenter = new PointF();
    // The current rotation angle of the image in degrees.
    protected float mCurrentAngle = 0.f;
    // The width and height of the image.
    protected int mImageWidth, mImageHeight;

    /**
     * Set once setupLayout has run with a non-zero content size.
     */
    protected boolean mIsInitialized = false;

    private int mBallColor = Color.WHITE;

    protected boolean mShowGuideline;

    /**
     * Volatile so that the executor thread's reset in finally is seen by the UI thread, which
     * reads the flag to refuse overlapping crops.
     */
    private volatile boolean isCroping;
    private ExecutorService mExecutor;

    //Handler required to post crop bitmap data from executor thread to UI thread
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseImageView(Context context) {
        super(context);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        // A single-thread executor runs crop jobs one at a time, in submission order.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // setupLayout fits the image into this padded content size, and onLayout passes it in.
        mImageViewWidth = width - getPaddingLeft() - getPaddingRight();
        mImageViewHeight = height - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The superclass layout is not called; fitting waits until there is a drawable or a set
        // bitmap.
        if (getDrawable() != null || mBitmapToRotate != null) {
            setupLayout(mImageViewWidth, mImageViewHeight);
        }
    }

    private void setupLayout(int width, int height) {
        // A zero content size cannot hold the image, so layout is skipped and mIsInitialized keeps
        // its previous value.
        if ((width == 0) || (height == 0)) {
            return;
        }
        setCenter(width, height);
        mScaleFactor = calculateScaleFactor(width, height, mCurrentAngle);

        setMatrix();
        // mapRect gives the axis-aligned on-screen bounds of the transformed image; calcCropRect
        // uses them to turn view coordinates into bitmap pixels.
        mImageRect = calcImageRect(new RectF(0, 0, mImageWidth, mImageHeight), mMatrix);

        mIsInitialized = true;

        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        // No layout is requested here, so the new bitmap is fitted at the next onLayout or
        // postRotate.
        mBitmapToRotate = bitmap;
    }

    protected Bitmap getBitmap() {
        // The drawable's bitmap takes priority; the set bitmap is used when the drawable is not a
        // BitmapDrawable or is absent.
        Drawable drawable = getDrawable();
        Bitmap bitmap = null;
        if (drawable != null && drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (bitmap == null) {
            bitmap = mBitmapToRotate;
        }
        return bitmap;
    }

    /**
     * Also updates mImageWidth and mImageHeight, falling back to the container size when a size is
     * not positive. Example: container 1000x800 and image 2000x1000. At 0 degrees the image ratio
     * 2 is at least 1.25, so the scale is 1000/2000 = 0.5. At 90 degrees the rotated ratio 0.5 is
     * smaller, so the scale is 800/2000 = 0.4.
     */
    private float calculateScaleFactor(int containerWidth, int containerHeight, float angle) {

        // Get the dimensions of the image
        if (getDrawable() != null) {
            mImageWidth = getDrawable().getIntrinsicWidth();
            mImageHeight = getDrawable().getIntrinsicHeight();
        } else if (mBitmapToRotate != null) {
            mImageWidth = mBitmapToRotate.getWidth();
            mImageHeight = mBitmapToRotate.getHeight();
        }

        if (mImageWidth <= 0) mImageWidth = containerWidth;
        if (mImageHeight <= 0) mImageHeight = containerHeight;

        // Set the scale factor so that the rotated image fits inside the container.
        float viewRatio = (float) containerWidth / (float) containerHeight;
        float imageRatio = getRotatedDimen(angle, mImageWidth, mImageHeight, true) / getRotatedDimen(angle, mImageWidth, mImageHeight, false);
        float scaleFactor = 1;
        if (imageRatio >= viewRatio) {
            // Fit to width
            scaleFactor = (float) containerWidth / getRotatedDimen(angle, mImageWidth, mImageHeight, true);
        } else if (imageRatio < viewRatio) {
            //Fit to height
            scaleFactor = (float) containerHeight / getRotatedDimen(angle, mImageWidth, mImageHeight, false);
        }
        return scaleFactor;
    }


    /**
     * Returns the bitmap's own width or height; calcCropRect passes an already rotated bitmap, so
     * no swap is applied.
     */
    protected float getRotatedDimen(float angle, Bitmap bitmap, boolean isWidth) {
        return isWidth ? (float) bitmap.getWidth()
                : (float) bitmap.getHeight();
    }

    protected void setMatrix() {
        // Post operations apply after the translate. The image is first centered on mCenter, then
        // scaled and rotated about that point, so it stays centered.
        mMatrix.reset();
        mMatrix.setTranslate(mCenter.x - mImageWidth * 0.5f, mCenter.y - mImageHeight * 0.5f);
        mMatrix.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
        mMatrix.postRotate(mCurrentAngle, mCenter.x, mCenter.y);
    }

    private RectF calcImageRect(RectF rect, Matrix matrix) {
        RectF applied = new RectF();
        matrix.mapRect(applied, rect);
        return applied;
    }

    private void setCenter(int w, int h) {
        mCenter = new PointF(getPaddingLeft() + w * 0.5f, getPaddingTop() + h * 0.5f);
    }

    public void postRotate(float angle) {
        float scaleFactor = calculateScaleFactor(mImageViewWidth, mImageViewHeight, angle);
        // The angle is stored modulo 360, and a negative angle stays negative (-450 becomes -90).
        // setupLayout then recomputes the scale from the stored angle.
        mCurrentAngle = angle % 360;
        mScaleFactor = scaleFactor;
        setupLayout(mImageViewWidth, mImageViewHeight);
    }

    public void getCropedBitmapList(final CropDoneCallback callback, final GetBitmapFromEnum bitmapFrom) {
        // Crops the current selection rectangle.
        getCropedBitmapList(callback, bitmapFrom, mCurrentRect);
    }

    public void getCropedBitmapList(final CropDoneCallback callback, final GetBitmapFromEnum bitmapFrom, final RectF rectF) {
        // A request made while another crop runs gets onError at once and is not queued.
        if (isCroping) {
            callback.onError();
            return;
        }
        isCroping = true;
        mExecutor.submit(new Runnable() {
            public void run() {
                try {
                    final Bitmap cropedBitmap = getCroppedBitmap(rectF);
                    // A second rectangle, grown by mImageCropBuffer on every side, feeds text
                    // detection; calcCropRect clamps it to the bitmap edges.
                    final RectF rectFTextDetection = new RectF();
                    rectFTextDetection.left = rectF.left - mImageCropBuffer;
                    rectFTextDetection.top = rectF.top - mImageCropBuffer;
                    rectFTextDetection.right = rectF.right + mImageCropBuffer;
                    rectFTextDetection.bottom = rectF.bottom + mImageCropBuffer;

                    final Bitmap bmForTextDetection = getCroppedBitmap(rectFTextDetection);

                    if (cropedBitmap != null) {
                        final CroppedImageSection cis = new CroppedImageSection();
                        cis.setBitmap(cropedBitmap);
                        cis.setBitmapForTextDetection(bmForTextDetection);
                        cis.setRect(rectF);

                        // updateRectPosition receives a copy, so the rectangle already stored by
                        // setRect stays unchanged.
                        final RectF tempRect = new RectF(rectF);
                        mHelper.updateRectPosition(tempRect, mScaleFactor, mImageRect, false);
                        cis.setOriginalRect(tempRect);

                        // mHandler delivers the result on the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(cis, bitmapFrom);
                                }
                            }
                        });
                    }
                } catch (RuntimeException | OutOfMemoryError e) {
                    // A crop that fails, e.g. on an empty area, is reported instead of lost.
                    mHandler.post(callback::onError);
                } finally {
                    // Reset on success and on error alike, so later crops are not refused.
                    isCroping = false;
                }
            }
        });
    }

    public Bitmap getCroppedBitmap(RectF rectF) {
        Bitmap source = getBitmap();

        if (source == null) {
            return null;
        }
        // Scaling by mScaleFactor makes bitmap pixels match on-screen size, so view coordinates
        // map nearly one to one. For example, a 2000x1000 source at 0.5 becomes 1000x500.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, (int) ((float) (source.getWidth())
                * mScaleFactor), (int) ((float) (source.getHeight()) * mScaleFactor), false);
        Bitmap rotatedBitmap = getRotatedBitmap(scaledBitmap);
        Rect cropRect = calcCropRect(rotatedBitmap, rectF);
        Bitmap cropBitmap = Bitmap.createBitmap(rotatedBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), null, false);

        // If no scaling or rotation happened, the output bitmap still references the same object
        if (rotatedBitmap != cropBitmap && rotatedBitmap != source) {
            rotatedBitmap.recycle();
        }
        return cropBitmap;
    }

    private Bitmap getRotatedBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setRotate(mCurrentAngle, mCenter.x, mCenter.y);
        // With a matrix, createBitmap sizes the result to the transformed bounds, so at 90 degrees
        // width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Rect calcCropRect(Bitmap inputBitmap, RectF cropRect) {
        // ratio converts screen pixels into rotated-bitmap pixels, and the offsets remove the
        // image's position in the view. Example: with mImageRect starting at (100, 50) and ratio
        // 1, a selection (300,150,500,350) becomes (200,100,400,300). Edges are clamped to the
        // bitmap. A selection wholly outside gives an empty rect, so createBitmap throws and the
        // caller's catch reports onError.
        float ratio = getRotatedDimen(mCurrentAngle, inputBitmap, true) / mImageRect.width();
        float imageOffsetX = mImageRect.left * ratio;
        float imageOffsetY = mImageRect.top * ratio;
        int left = Math.round(cropRect.left * ratio - imageOffsetX);
        int top = Math.round(cropRect.top * ratio - imageOffsetY);
        int right = Math.round(cropRect.right * ratio - imageOffsetX);
        int bottom = Math.round(cropRect.bottom * ratio - imageOffsetY);
        int widthLimit = Math.round(getRotatedDimen(mCurrentAngle, inputBitmap, true));
        int heightLimit = Math.round(getRotatedDimen(mCurrentAngle, inputBitmap, false));
        return new Rect(Math.max(left, 0), Math.max(top, 0), Math.min(right, widthLimit), Math.min(bottom, heightLimit));
    }

    protected float getRotatedDimen(float angle, int width, int height, boolean isWidth) {
        // At 0 or 180 degrees the sizes are kept, and any other angle swaps them; at 90 the
        // requested width is the image height.
        if (isWidth) {
            return angle % 180 == 0 ? width
                    : height;
        } else {
            return angle % 180 == 0 ? height
                    : width;
        }
    }
}
