package com.dorvivio.whatthefont.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvivio.whatthefont.R;
import com.dorvivio.whatthefont.crop.RotationListener;

/**
 * Horizontal dial. Dragging sideways scrolls the tick marks and changes the angle, which stays
 * within 45 degrees either side of the last stable angle. Start, change and end are reported to
 * the RotationListener.
 */
public class HorizontalRotator extends View {
    /**
     * Pixels of drag per degree. For example, an 84 px drag to the right lowers the angle by 2
     * degrees.
     */
    private static final int ROTATE_WIDGET_SENSITIVITY_COEFFICIENT = 42;
    @BindColor(R.color.white)
    int mCenterLineColor;
    @BindColor(R.color.rotator_line_color)
    int mRotatorLineColor;
    @BindDimen(R.dimen.rotator_line_width)
    int mRotatorLineWidth;
    @BindDimen(R.dimen.rotator_line_height)
    int mRotatorLineHeight;
    @BindDimen(R.dimen.rotator_line_gap)
    int mRotatorLineGap;
    private Unbinder mUnbinder;
    private RotationListener mRotationListener;
    private Rect mCanvasRect = null;
    private Paint mRotatorPaint;
    private final int MAX_ALPHA = 255;
    private final int mAngleVariation = 45;
    private float mTotalDistance;
    protected float mCurrentAngle = 0;
    private float mLastX;
    private boolean mScrollStarted;
    private float mLastStableAngle;

    public HorizontalRotator(Context context) {
        super(context);
        init(context);
    }

    public HorizontalRotator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalRotator(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HorizontalRotator(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setRotationListener(RotationListener rotationListener) {
        this.mRotationListener = rotationListener;
    }

    private void init(Context context) {
        // Must run before the Paint is set up, because the stroke width reads mRotatorLineWidth,
        // which the binding fills in.
        mUnbinder = ButterKnife.bind(this);

        mCanvasRect = new Rect();
        mRotatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRotatorPaint.setStyle(Paint.Style.STROKE);
        mRotatorPaint.setStrokeWidth(mRotatorLineWidth);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(mCanvasRect);
        drawRotatorLine(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN only records the anchor. onRotationStart fires on the first move with a
        // nonzero offset.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float diff = event.getX() - mLastX;
                if (diff != 0) {
                    if (!mScrollStarted) {
                        mScrollStarted = true; // movement started
                        if (mRotationListener != null) {
                            mRotationListener.onRotationStart();
                        }
                    }
                    onMove(event, diff);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up and a cancel, e.g. when a parent takes the gesture, both end it. The
                // started flag is cleared only together with the end callback, so with no
                // listener set it stays true after the first drag.
                if (mRotationListener != null) {
                    mScrollStarted = false; // movement finished
                    mRotationListener.onRotationEnd();
                }
                break;
        }

        return true;
    }

    private void onMove(MotionEvent event, float diff) {
        // Accumulated before the range check, so the ticks keep scrolling with the finger even
        // when the angle is held at its limit. The anchor advances on every move, so each part of
        // the drag is counted once.
        mTotalDistance -= diff;
        mLastX = event.getX();

        float floatAngle = mCurrentAngle + -(diff / ROTATE_WIDGET_SENSITIVITY_COEFFICIENT);

        // Take care of the sides ie. if rotation would be more than max allowable rotation, then the floatAngle
        // will not be incremented
        if (floatAngle > mLastStableAngle - mAngleVariation && floatAngle < mLastStableAngle
                + mAngleVariation) {
            // The bounds are exclusive, so exactly ±45 is rejected.
            mCurrentAngle = floatAngle;
            postInvalidate();
            if (mRotationListener != null) {
                mRotationListener.onRotation(mCurrentAngle);
            }
        }

    }

    /**
     * Ticks are spaced width + gap apart. Each one is half the centre line's height, and a
     * full-height centre line is drawn on top in the centre colour.
     */
    private void drawRotatorLine(Canvas canvas) {
        // max number of lines
        int lineCount = mCanvasRect.width() / (mRotatorLineWidth + mRotatorLineGap);
        // Java % keeps the sign of the dividend, so the offset lies within ±(width + gap). For
        // example, with width 2 and gap 10, a total distance of 30 gives an offset of 6.
        float offset = mTotalDistance % (mRotatorLineWidth + mRotatorLineGap);

        mRotatorPaint.setColor(mRotatorLineColor);
        for (int i = 0; i < lineCount; i++) {
            int alpha = getAlpha(i, lineCount);
            mRotatorPaint.setAlpha(alpha);
            canvas.drawLine(
                    (-offset) + mCanvasRect.left + i * (mRotatorLineWidth
                            + mRotatorLineGap),
                    mCanvasRect.centerY() - (mRotatorLineHeight / 4f),
                    (-offset) + mCanvasRect.left + i * (mRotatorLineWidth
                            + mRotatorLineGap),
                    mCanvasRect.centerY() + (mRotatorLineHeight / 4f),
                    mRotatorPaint);
        }

        mRotatorPaint.setColor(mCenterLineColor);
        canvas.drawLine(mCanvasRect.centerX(),
                mCanvasRect.centerY() - (mRotatorLineHeight / 2f),
                mCanvasRect.centerX(),
                mCanvasRect.centerY() + (mRotatorLineHeight / 2f),
                mRotatorPaint);
    }

    /**
     * Fades the lines out towards both ends of the rotator.
     */
    private int getAlpha(int i, int lineCount) {
        // Example with 30 lines: oneThird is 10, so i = 5 gets alpha 127, i = 10 to 20 are fully
        // opaque, and i = 25 gets (5 / 10) * 255 = 127.
        int oneThird = lineCount / 3;
        if (i < oneThird) {
            return (int) (i / ((float) oneThird) * MAX_ALPHA);
        } else if (i > lineCount * 2 / 3) {
            return (int) ((lineCount - i) / ((float) oneThird) * MAX_ALPHA);
        } else {
            return MAX_ALPHA;
        }
    }

    /**
     * Moves both the angle and the stable centre, so the ±45 window follows the applied rotation.
     */
    public void postRotateBy90(float rotateByDegrees) {
        mCurrentAngle += rotateByDegrees;
        mLastStableAngle += rotateByDegrees;
    }
}
