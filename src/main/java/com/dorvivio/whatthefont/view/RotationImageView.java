package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import butterknife.BindColor;
import butterknife.BindDimen;

import com.dorvivio.whatthefont.R;

import java.util.ArrayList;

/**
 * Custom ImageView to rotate an Image from any angle and display it. Additional
 * guidelines are also visible to user along with the Image.
 */

public class RotationImageView extends BaseImageView {

    /**
     * Stroke width of the corner handles of the crop frame
     **/
    @BindDimen(R.dimen.border_corner_paint_stroke)
    int mBorderCornerStrokeWidth;
    @BindDimen(R.dimen.crop_border_paint_stroke)
    int mBorderStrokeWidth;
    /**
     * Represents the Default Cropping frame Selected Border color
     **/
    @BindColor(R.color.blue_button_color)
    int mSelectedCropBorderColor;
    /**
     * It will be used to draw border of default square image
     */
    private Paint mBorderPaint;

    /**
     * It will be used to draw the corner handles of the crop frame
     */
    private Paint mBorderCornerPaint;
    /**
     * It will be used to draw Dashed border of unselected square image
     */
    private Paint mDashedPaint;
    /**
     * Default paint object to draw onto the canvas.
     */
    protected Paint mPaintBitmap;
    /**
     * Paint used to fill the image area outside the crop frames.
     */
    private Paint mPaintTranslucent;

    public RotationImageView(Context context) {
        super(context);
        init(context);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RotationImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    /**
     * Initialize the paint objects and the crop frame list.
     *
     * @param context
     */
    private void init(Context context) {
        // Only the paints are built here; their colour, style and dash setup come from mHelper.
        // The widths passed in are the bound stroke dimensions.
        mBorderPaint = new Paint();
        mHelper.getCropBorderPaint(mBorderPaint, mBorderStrokeWidth);
        mPaintTranslucent = new Paint();
        mHelper.getTranslucentPaint(mPaintTranslucent);
        mDashedPaint = new Paint();
        mHelper.getDashedBorderPaint(mDashedPaint, mBorderStrokeWidth);
        mBorderCornerPaint = new Paint();
        mHelper.getBorderCornerPaint(mBorderCornerPaint, mBorderCornerStrokeWidth);

        // Starts empty so onDraw can add the first rotation frame to it.
        mFrameRectList = new ArrayList<>();


        // Bitmap filtering smooths the image when mMatrix scales or rotates it.
        mPaintBitmap = new Paint();
        mPaintBitmap.setFilterBitmap(true);
    }

    /**
     * The list itself is kept, not copied, so later additions such as the rotation frame also
     * appear in the caller's list. A null list with updatePositions set throws in the loop.
     */
    public void setPoints(ArrayList<RectF> frameRectList, boolean updatePositions) {
        mFrameRectList = frameRectList;
        if (updatePositions) {
            for (RectF r : frameRectList) {
                mHelper.updateRectPosition(r, mScaleFactor, mImageRect, true);
            }
        }
        invalidate();
    }

    public void setIsFromRotation(boolean isFromRotation) {
        this.isFromRotation = isFromRotation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // fill the canvas background, white unless rotating.
        canvas.drawColor(isFromRotation ? mBackgroundColor : Color.WHITE);
        if (!mIsInitialized) {
            return;
        }
        // Both branches below reuse mBorderPaint, so each draw method sets the style and colour it
        // needs before drawing.
        setMatrix();
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, mMatrix, mPaintBitmap);
            if (mFrameRectList != null && mFrameRectList.size() > 0) {
                // The overlay is drawn before the borders so the frames sit on top of the shading.
                drawOverlay(canvas);
            }
            if (isFromRotation) {
                if (mCurrentRect == null) {
                    // The first rotation draw creates one frame covering the whole image and makes
                    // it current. It only joins the overlay from the next draw on.
                    mCurrentRect = new RectF(mImageRect);
                    mFrameRectList.add(mCurrentRect);
                }
                // Order matters: drawCornerHandles reads the stroke width that drawSolidCropFrame
                // sets on mBorderPaint.
                drawSolidCropFrame(canvas);
                drawCornerHandles(canvas);
                if (mShowGuideline) {
                    drawGuideline(canvas);
                }
            } else {
                if (mFrameRectList != null && mFrameRectList.size() > 0) {
                    drawDashedCropFrame(canvas);
                    drawCornerBalls(canvas);
                }
            }
        }

    }

    private void drawCornerBalls(Canvas canvas) {
        mBorderPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setColor(Color.WHITE);

        if (mCurrentRect != null) {
            canvas.drawCircle(mCurrentRect.left, mCurrentRect.top, mHandleSize, mBorderPaint);
            canvas.drawCircle(mCurrentRect.right, mCurrentRect.top, mHandleSize, mBorderPaint);
            canvas.drawCircle(mCurrentRect.left, mCurrentRect.bottom, mHandleSize, mBorderPaint);
            canvas.drawCircle(mCurrentRect.right, mCurrentRect.bottom, mHandleSize, mBorderPaint);

            // Centres the delete icon under the frame. Integer halving of an odd width moves it
            // half a pixel right.
            float x = mCurrentRect.left + (mCurrentRect.right - mCurrentRect.left) / 2f - (mDeleteBitmap.getWidth() / 2);
            float y = mCurrentRect.bottom + mTrashTopMargin;
            // Flips the icon above the frame when it would pass the image bottom. For example,
            // with bottom 900, margin 20, icon 60 and image bottom 950, 980 > 950, so y becomes
            // top - 80.
            if (y + mDeleteBitmap.getHeight() > mImageRect.bottom) {
                y = mCurrentRect.top - mTrashTopMargin - mDeleteBitmap.getHeight();
            }
            canvas.drawBitmap(mDeleteBitmap, x, y, mPaintBitmap);
        }
    }

    /**
     * Draws the overlay above/below and left/right area of crop frame.
     *
     * @param canvas
     */
    private void drawOverlay(Canvas canvas) {
        Path path = new Path();
        // Floor and ceil widen the shaded area to whole pixels so partly covered edge pixels are
        // shaded too.
        path.addRect(new RectF((float) Math.floor(mImageRect.left),
                (float) Math.floor(mImageRect.top),
                (float) Math.ceil(mImageRect.right),
                (float) Math.ceil(mImageRect.bottom)), Path.Direction.CW);
        for (RectF rect : mFrameRectList) {
            // The opposite direction to the outer rect leaves a winding count of zero inside each
            // frame, so frames show as holes. Where two frames overlap the count is nonzero again
            // and that area is shaded.
            path.addRect(rect, Path.Direction.CCW);
        }
        canvas.drawPath(path, mPaintTranslucent);
    }


    /**
     * Draws the white border of crop frame.
     *
     * @param canvas Canvas in which frame will be drawn.
     */
    private void drawSolidCropFrame(Canvas canvas) {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderStrokeWidth);
        mBorderPaint.setColor(Color.WHITE);
        if (mCurrentRect != null) {
            canvas.drawRect(mCurrentRect, mBorderPaint);
        }
    }

    /**
     * Draws the borders of all crop frames: the selected one in the selected
     * color, the others white with a dashed overlay.
     *
     * @param canvas Canvas in which frame will be drawn.
     */
    private void drawDashedCropFrame(Canvas canvas) {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderStrokeWidth);
        if (mFrameRectList != null && mFrameRectList.size() > 0) {
            for (RectF rect : mFrameRectList) {
                // This is a reference comparison, so only the exact object held as current is
                // highlighted, not an equal copy.
                if (mCurrentRect != null && rect == mCurrentRect) {
                    mBorderPaint.setColor(mSelectedCropBorderColor);
                    canvas.drawRect(rect, mBorderPaint);
                } else {
                    mBorderPaint.setColor(Color.WHITE);
                    canvas.drawRect(rect, mBorderPaint);
                    canvas.drawRect(rect, mDashedPaint);
                }
            }
        }
    }

    /**
     * Draws the corner edges of crop frame.
     *
     * @param canvas
     */
    private void drawCornerHandles(Canvas canvas) {
        mBorderPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setColor(Color.WHITE);
        if (mCurrentRect != null && mBorderCornerPaint != null) {
            final float borderStrokeWidth = null != mBorderPaint ? mBorderPaint.getStrokeWidth() : 0f;
            final float strokeWidth = mBorderCornerPaint.getStrokeWidth();
            final RectF rect = new RectF(mCurrentRect);
            // Moves the thick handle lines inward so their outer edge lines up with the thin
            // border's outer edge. With corner 6 and border 2, offset 2 puts both edges at left -
            // 1.
            final float offset = (strokeWidth - borderStrokeWidth) / 2f;
            // Top left
            canvas.drawLine(rect.left + offset, rect.top, rect.left + offset,
                    rect.top + mBorderCornerLength, mBorderCornerPaint);
            canvas.drawLine(rect.left, rect.top + offset, rect.left
                    + mBorderCornerLength, rect.top + offset,
                    mBorderCornerPaint);

            // Top right
            canvas.drawLine(rect.right - offset, rect.top, rect.right - offset,
                    rect.top + mBorderCornerLength, mBorderCornerPaint);
            canvas.drawLine(rect.right, rect.top + offset, rect.right
                    - mBorderCornerLength, rect.top + offset, mBorderCornerPaint);

            // Bottom left
            canvas.drawLine(rect.left + offset, rect.bottom, rect.left + offset,
                    rect.bottom - mBorderCornerLength, mBorderCornerPaint);
            canvas.drawLine(rect.left, rect.bottom - offset, rect.left
                    + mBorderCornerLength, rect.bottom - offset,
                    mBorderCornerPaint);

            // Bottom right
            canvas.drawLine(rect.right - offset, rect.bottom, rect.right
                            - offset, rect.bottom - mBorderCornerLength,
                    mBorderCornerPaint);
            canvas.drawLine(rect.right, rect.bottom - offset, rect.right
                    - mBorderCornerLength, rect.bottom - offset, mBorderCornerPaint);
        }
    }

    /**
     * Draws three horizontal guide lines inside crop frame
     *
     * @param canvas
     */
    private void drawGuideline(Canvas canvas) {
        mBorderPaint.setColor(Color.parseColor("#649B9B9B"));
        // The frame height is split in quarters. With a height of 400 the lines fall at top + 100,
        // 200 and 300. mCurrentRect is never null here because onDraw sets it first.
        final float boxHeight = (mCurrentRect.bottom - mCurrentRect.top) / 4f;
        canvas.drawLine(mCurrentRect.left, mCurrentRect.top + boxHeight, mCurrentRect.right, mCurrentRect.top + boxHeight, mBorderPaint);
        canvas.drawLine(mCurrentRect.left, mCurrentRect.top + boxHeight * 2, mCurrentRect.right, mCurrentRect.top + boxHeight * 2, mBorderPaint);
        canvas.drawLine(mCurrentRect.left, mCurrentRect.top + boxHeight * 3, mCurrentRect.right, mCurrentRect.top + boxHeight * 3, mBorderPaint);
    }

    public void toggleGuideLine(boolean showGuideline) {
        mShowGuideline = showGuideline;
        invalidate();
    }

    public void postRotateBy90(float rotation) {
        // Any value is added, not only 90. The sum is passed on.
        postRotate(mCurrentAngle + rotation);
        // A quarter turn changes the image's outline, so the frame is set to cover the turned image.
        if (mCurrentRect != null) {
            mCurrentRect.set(mImageRect);
        }
    }

    public void addCropRect(RectF rect) {
        // Frames with any coordinate at or below zero are dropped silently, including ones
        // touching the left or top edge.
        if (rect.left > 0 && rect.top > 0 && rect.right > 0 && rect.bottom > 0) {
            if (mFrameRectList == null) {
                mFrameRectList = new ArrayList<>();
            }
            // The added frame becomes the selected one and is stored by reference.
            mCurrentRect = rect;
            mFrameRectList.add(rect);
            invalidate();
        }
    }

    /**
     * Returns the live object, so changes by the caller alter what is drawn.
     */
    public RectF getCurrentRect() {
        return mCurrentRect;
    }
}
