/*
 * Geometry and paint setup for an editable crop box drawn over an image. A touch is first
 * classified by checkTouchArea as a corner handle, the box interior or out of bounds. That
 * TouchArea then drives onMove, which either shifts the whole box or drags one corner while
 * keeping a minimum side length and staying inside the boundary rect. The class keeps no state of
 * its own: every method edits the RectF it is handed in place, so callers own the rects. Other
 * helpers handle pinch zoom, place the delete icon, map a rect between coordinate spaces and build
 * new boxes from a tap or a drag.
 */
package com.dorvivio.whatthefont.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dorvivio.whatthefont.crop.model.TouchAreaModel;
import com.dorvivio.whatthefont.util.TouchArea;

import java.util.ArrayList;

public class CropableImageViewHelper {

    /**
     * Find out the area touched, according to touch coordinates (x, y) and the crop {@link RectF}
     * This is the earliest step of the whole touch operation, which returns a {@link
     * TouchAreaModel}
     */
    protected TouchAreaModel checkTouchArea(float x, float y,
            RectF cropRect, int cornerSize, int touchMargin) {

        // The result starts as OUT_OF_BOUNDS with no rect, which is also what comes back for a
        // null crop rect or a touch that hits nothing.
        TouchAreaModel touchedArea = new TouchAreaModel();
        touchedArea.setTouchArea(TouchArea.OUT_OF_BOUNDS);
        touchedArea.setTouchRect(null);
        if (cropRect == null) {
            return touchedArea;
        }
        // Corners are tested before the interior, in the order LT, RT, LB, RB, so where handle
        // circles overlap on a small box the earlier corner wins. A corner hit just outside the
        // frame still counts as a handle.
        if (isInsideCornerLeftTop(x, y, cropRect, cornerSize, touchMargin)) {
            touchedArea.setTouchArea(TouchArea.LEFT_TOP);
            touchedArea.setTouchRect(cropRect);
            return touchedArea;
        } else if (isInsideCornerRightTop(x, y, cropRect, cornerSize, touchMargin)) {
            touchedArea.setTouchArea(TouchArea.RIGHT_TOP);
            touchedArea.setTouchRect(cropRect);
            return touchedArea;
        } else if (isInsideCornerLeftBottom(x, y, cropRect, cornerSize, touchMargin)) {
            touchedArea.setTouchArea(TouchArea.LEFT_BOTTOM);
            touchedArea.setTouchRect(cropRect);
            return touchedArea;
        } else if (isInsideCornerRightBottom(x, y, cropRect, cornerSize, touchMargin)) {
            touchedArea.setTouchArea(TouchArea.RIGHT_BOTTOM);
            touchedArea.setTouchRect(cropRect);
            return touchedArea;
        } else if (isInsideFrame(x, y, cropRect)) {
            touchedArea.setTouchArea(TouchArea.CENTER);
            touchedArea.setTouchRect(cropRect);
            return touchedArea;
        }
        return touchedArea;
    }

    /**
     * Edges are inclusive, so a touch exactly on a border counts as inside; a null rect is never
     * hit.
     */
    protected boolean isInsideFrame(float x, float y, RectF frameRect) {
        if (frameRect == null) {
            return false;
        }
        if (frameRect.left <= x && frameRect.right >= x) {
            return frameRect.top <= y && frameRect.bottom >= y;
        }
        return false;
    }

    private boolean isInsideCornerLeftTop(float x, float y, RectF frameRect, int cornerSize,
            int touchMargin) {

        // The handle hit area is a circle of radius cornerSize + touchMargin around the corner,
        // compared squared to avoid a square root. For example, 20 + 10 gives 900, and a touch 20
        // px right of and 20 px below the corner gives 400 + 400 = 800, which is a hit.
        return sq(cornerSize + touchMargin) >= sq(x - frameRect.left) + sq(y - frameRect.top);
    }

    private boolean isInsideCornerRightTop(float x, float y, RectF frameRect, int cornerSize,
            int touchMargin) {

        return sq(cornerSize + touchMargin) >= sq(x - frameRect.right) + sq(y - frameRect.top);
    }

    private boolean isInsideCornerLeftBottom(float x, float y, RectF frameRect, int cornerSize,
            int touchMargin) {

        return sq(cornerSize + touchMargin) >= sq(x - frameRect.left) + sq(y - frameRect.bottom);
    }

    private boolean isInsideCornerRightBottom(float x, float y, RectF frameRect, int cornerSize,
            int touchMargin) {

        return sq(cornerSize + touchMargin) >= sq(x - frameRect.right) + sq(y - frameRect.bottom);
    }

    private float sq(float value) {
        return value * value;
    }

    //get the delete icon's rect from the main bitmap
    protected RectF getDeleteRectF(RectF currentRect, RectF bitmapRect, int offSet,
            Bitmap deleteBitmap) {

        // Returns null when any input is missing, so callers must check before drawing the icon.
        if (currentRect == null) {
            return null;
        }
        if (bitmapRect == null) {
            return null;
        }
        if (deleteBitmap == null) {
            return null;
        }
        float currentRectW = currentRect.right - currentRect.left;
        RectF deleteRect = new RectF();
        // The icon is centred horizontally on the box, and getWidth() / 2 is integer division. For
        // a 41 px icon on a box from 100 to 300, the rect spans 180 to 220, one pixel narrower
        // than the bitmap.
        deleteRect.left = currentRect.left + currentRectW / 2 - deleteBitmap.getWidth() / 2;
        deleteRect.right = currentRect.left + currentRectW / 2 + deleteBitmap.getWidth() / 2;

        // The icon sits offSet below the box unless that would pass the image bottom, in which
        // case it goes the same distance above the box's top.
        if (currentRect.bottom + offSet + deleteBitmap.getHeight() > bitmapRect.bottom) {
            //if it goes to outside of main bitmap
            deleteRect.top = currentRect.top - offSet - deleteBitmap.getHeight();
            deleteRect.bottom = deleteRect.top + deleteBitmap.getHeight();
        } else {
            //if it is inside the main bitmap
            deleteRect.top = currentRect.bottom + offSet;
            deleteRect.bottom = deleteRect.top + deleteBitmap.getHeight();
        }
        return deleteRect;
    }

    /**
     * Resizes the box symmetrically by the change in finger spacing on each axis, then enforces
     * minSideThreshold and the bitmap bounds. Returns true only when the rect was changed.
     */
    protected boolean handlePinchZoom(RectF currentRect, RectF bitmapRect, PointF lastDistance,
            MotionEvent event, int pointer1, int pointer2, int minSideThreshold) {

        if (currentRect == null) {
            return false;
        }
        if (bitmapRect == null) {
            return false;
        }
        if (lastDistance == null) {
            return false;
        }
        if (event == null) {
            return false;
        }
        //changed distance between the two fingers
        //in both axis
        if (lastDistance.x == 0 && lastDistance.y == 0) {
            // A zero lastDistance marks the first event of a gesture: it only records the spacing
            // and returns false. The caller must reset lastDistance to (0, 0) before each new
            // pinch, or the first step is measured against a stale spacing.
            lastDistance.x = Math.abs(event.getX(pointer1) - event.getX(pointer2));
            lastDistance.y = Math.abs(event.getY(pointer1) - event.getY(pointer2));
            return false;
        }
        float newXDistance = Math.abs(event.getX(pointer1) - event.getX(pointer2));
        float newYDistance = Math.abs(event.getY(pointer1) - event.getY(pointer2));

        // Growth in spacing becomes growth in size, split half to each side. For example, x
        // spacing going from 100 to 140 gives scaleX 40, moving left out by 20 and right out by
        // 20.
        float scaleX = newXDistance - lastDistance.x;
        float scaleY = newYDistance - lastDistance.y;

        currentRect.left = currentRect.left - scaleX / 2;
        currentRect.right = currentRect.right + scaleX / 2;
        currentRect.top = currentRect.top - scaleY / 2;
        currentRect.bottom = currentRect.bottom + scaleY / 2;
        // Below the threshold, both edges are pushed back out about the centre.
        if (isWidthTooSmall(currentRect, minSideThreshold)) {
            // For example, a width of 30 with threshold 50 gives offset 20, so each edge moves out
            // 10 and the width is exactly 50 again.
            float offset = minSideThreshold - getFrameW(currentRect);
            currentRect.left -= offset / 2;
            currentRect.right += offset / 2;
        }
        if (isHeightTooSmall(currentRect, minSideThreshold)) {
            float offset = minSideThreshold - getFrameH(currentRect);
            currentRect.top -= offset / 2;
            currentRect.bottom += offset / 2;
        }

        //keep the new distance between two point
        //to the x and y axis
        lastDistance.x = newXDistance;
        lastDistance.y = newYDistance;
        // The new spacing is kept so the next event applies only the change since this one.
        // Clamping runs after the minimum-size fix, so the bitmap bounds take precedence over the
        // minimum side.
        checkScaleBounds(currentRect, bitmapRect);
        return true;
    }

    /**
     * According to previous touched area, and move delta (x, y), calculate a new crop {@link
     * RectF}
     */
    protected boolean onMove(RectF cropRect, RectF boundaryRect,
            TouchArea previouslyTouchedArea, int minSideThreshold, float deltaX, float deltaY,
            boolean isTouchLocked) {

        // Returns false only for a missing rect. A touch area other than CENTER or a corner falls
        // to default, leaves the rect unchanged and still returns true.
        if (cropRect == null) {
            return false;
        }
        if (boundaryRect == null) {
            return false;
        }

        // previouslyTouchedArea must not be null, since a switch on a null enum throws
        // NullPointerException.
        switch (previouslyTouchedArea) {

            case CENTER:
                // A locked touch blocks dragging the whole box, while corner resizing stays
                // available.
                if (!isTouchLocked) moveFrame(cropRect, boundaryRect, deltaX, deltaY);
                break;
            case LEFT_TOP:
                moveHandleLT(cropRect, boundaryRect, minSideThreshold, deltaX, deltaY);
                break;
            case RIGHT_TOP:
                moveHandleRT(cropRect, boundaryRect, minSideThreshold, deltaX, deltaY);
                break;
            case LEFT_BOTTOM:
                moveHandleLB(cropRect, boundaryRect, minSideThreshold, deltaX, deltaY);
                break;
            case RIGHT_BOTTOM:
                moveHandleRB(cropRect, boundaryRect, minSideThreshold, deltaX, deltaY);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Translates without resizing, then pushes the box back inside the image as a whole.
     */
    private void moveFrame(RectF frameRect, RectF imageRect, float deltaX, float deltaY) {
        frameRect.left += deltaX;
        frameRect.right += deltaX;
        frameRect.top += deltaY;
        frameRect.bottom += deltaY;
        checkMoveBounds(frameRect, imageRect);
    }

    private void moveHandleLT(RectF frameRect, RectF imageRect, int minSideThreshold, float deltaX,
            float deltaY) {
        // The dragged corner's two edges move while the opposite corner stays fixed, and a
        // too-small side is restored by pulling the moved edge back. For example, left 0, right
        // 100, minimum 50 and deltaX 70 give left 70 and width 30, so offset is 20 and left
        // returns to 50.
        frameRect.left += deltaX;
        frameRect.top += deltaY;
        if (isWidthTooSmall(frameRect, minSideThreshold)) {
            float offset = minSideThreshold - getFrameW(frameRect);
            frameRect.left -= offset;
        }
        if (isHeightTooSmall(frameRect, minSideThreshold)) {
            float offset = minSideThreshold - getFrameH(frameRect);
            frameRect.top -= offset;
        }
        checkScaleBounds(frameRect, imageRect);
    }

    private void moveHandleRT(RectF frameRect, RectF imageRect, int minSideThreshold, float deltaX,
            float deltaY) {
        // Works like the left-top handle, except the right edge is pushed out when the width drops
        // below the minimum.
        frameRect.right += deltaX;
        frameRect.top += deltaY;
        if (isWidthTooSmall(frameRect, minSideThreshold)) {
            float offset = minSideThreshold - getFrameW(frameRect);
            frameRect.right += offset;
        }
        if (isHeightTooSmall(frameRect, minSideThreshold)) {
            float offset = minSideThreshold - getFrameH(frameRect);
            frameRect.top -= offset;
        }
        checkScaleBounds(frameRect, imageRect);
    }

    private void moveHandleLB(RectF frameRect, RectF imageRect, int minSideThreshold, float deltaX,
            float deltaY) {

        // Here the left edge is pushed back left and the bottom edge back down when a side falls
        // below the minimum.
        frameRect.left += deltaX;
        frameRect.bottom += deltaY;
        if (isWidthTooSmall(frameRect, minSideThreshold)) {
            float offset = minSideThreshold - getFrameW(frameRect);
            frameRect.left -= offset;
        }
        if (isHeightTooSmall(frameRect, minSideThreshold)) {
            float offset = minSideThreshold - getFrameH(frameRect);
            frameRect.bottom += offset;
        }
        checkScaleBounds(frameRect, imageRect);
    }

    private void moveHandleRB(RectF frameRect, RectF imageRect, int minSideThreshold,
            float deltaX, float deltaY) {

        // Both moved edges belong to the dragged corner, so the minimum is restored by pushing
        // right and bottom outward.
        frameRect.right += deltaX;
        frameRect.bottom += deltaY;
        // The minimum applies to each side, as in the other handles.
        if (isWidthTooSmall(frameRect, minSideThreshold)) {
            float offset = minSideThreshold - getFrameW(frameRect);
            frameRect.right += offset;
        }
        if (isHeightTooSmall(frameRect, minSideThreshold)) {
            float offset = minSideThreshold - getFrameH(frameRect);
            frameRect.bottom += offset;
        }
        checkScaleBounds(frameRect, imageRect);
    }

    /**
     * Clamps each edge on its own, so a box that crosses the image is trimmed and shrinks rather
     * than shifting; this is the clamp used after resizing.
     */
    private void checkScaleBounds(RectF frameRect, RectF imageRect) {
        float offsetLeft = frameRect.left - imageRect.left;
        float offsetRight = frameRect.right - imageRect.right;
        float offsetTop = frameRect.top - imageRect.top;
        float offsetBottom = frameRect.bottom - imageRect.bottom;
        if (offsetLeft < 0) {
            frameRect.left -= offsetLeft;
        }
        if (offsetRight > 0) {
            frameRect.right -= offsetRight;
        }
        if (offsetTop < 0) {
            frameRect.top -= offsetTop;
        }
        if (offsetBottom > 0) {
            frameRect.bottom -= offsetBottom;
        }
    }

    /**
     * Shifts both opposite edges together so the box keeps its size. For example, an image from 0
     * to 500 and a box from 450 to 550 give offsetRight 50, and the box becomes 400 to 500.
     */
    private void checkMoveBounds(RectF frameRect, RectF imageRect) {
        float offsetLeft = frameRect.left - imageRect.left;
        if (offsetLeft < 0) {
            frameRect.left -= offsetLeft;
            frameRect.right -= offsetLeft;
        }

        // Recomputed after the left correction so any shift already made is taken into account.
        float offsetRight = frameRect.right - imageRect.right;
        if (offsetRight > 0) {
            frameRect.left -= offsetRight;
            frameRect.right -= offsetRight;
        }

        float offsetTop = frameRect.top - imageRect.top;
        if (offsetTop < 0) {
            frameRect.top -= offsetTop;
            frameRect.bottom -= offsetTop;
        }

        float offsetBottom = frameRect.bottom - imageRect.bottom;
        if (offsetBottom > 0) {
            frameRect.top -= offsetBottom;
            frameRect.bottom -= offsetBottom;
        }
    }

    private boolean isWidthTooSmall(RectF frameRect, int minSideThreshold) {
        return this.getFrameW(frameRect) < minSideThreshold;
    }

    private boolean isHeightTooSmall(RectF frameRect, int minSideThreshold) {
        return this.getFrameH(frameRect) < minSideThreshold;
    }

    private float getFrameW(RectF frameRect) {
        return frameRect.right - frameRect.left;
    }

    private float getFrameH(RectF frameRect) {
        return frameRect.bottom - frameRect.top;
    }

    /**
     * Unlike the other paint helpers, this one also returns the paint it configured.
     */
    protected Paint getCropBorderPaint(Paint paint, int lineWidth) {
        setParametersToPaint(paint, lineWidth, Color.WHITE, Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    protected void getDashedBorderPaint(Paint paint, int lineWidth) {
        setParametersToPaint(paint, lineWidth, Color.BLACK,
                Paint.Style.STROKE);
        // Dashes of 20 units drawn and 20 skipped, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[] { 20, 20 }, 0));
    }

    protected void getTranslucentPaint(Paint paint) {
        // A black fill with alpha 0x98 in Android's ARGB int colour; the width argument has no
        // effect for FILL.
        setParametersToPaint(paint, 0, 0x98000000, Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    protected void getBorderCornerPaint(Paint paint, int lineWidth) {
        setParametersToPaint(paint, lineWidth, Color.WHITE, Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    private void setParametersToPaint(Paint paintObject, int paintLineWidth, int paintColor,
            Paint.Style paintStyle) {
        paintObject.setColor(paintColor);
        // Stroke width is only set for STROKE, so a FILL paint keeps whatever width it had before.
        if (paintStyle == Paint.Style.STROKE) {
            paintObject.setStrokeWidth(paintLineWidth);
        }
        paintObject.setStyle(paintStyle);
    }

    /**
     * update location according to its scaled demand so as scale factor
     */
    protected boolean updateRectPosition(RectF rectToBeScaled, float scaleFactor,
            RectF rectAreaToBe, boolean isImageScaledUp) {
        if (rectToBeScaled == null) {
            return false;
        }
        if (rectAreaToBe == null) {
            return false;
        }
        // Scaling up multiplies by scaleFactor and then adds rectAreaToBe's left and top; scaling
        // down divides and then subtracts them. For example, (10, 10, 60, 40) scaled up by 2 with
        // area origin (100, 50) becomes (120, 70, 220, 130).
        if (isImageScaledUp) {
            rectToBeScaled.left *= scaleFactor;
            rectToBeScaled.top *= scaleFactor;
            rectToBeScaled.right *= scaleFactor;
            rectToBeScaled.bottom *= scaleFactor;
        } else {
            // A scaleFactor of 0 here gives infinite or NaN coordinates under float division
            // rather than an exception.
            rectToBeScaled.left /= scaleFactor;
            rectToBeScaled.top /= scaleFactor;
            rectToBeScaled.right /= scaleFactor;
            rectToBeScaled.bottom /= scaleFactor;
        }

        // Width and height are taken after scaling and truncated to whole pixels, then re-applied
        // from the shifted left and top, so only the origin moves.
        int w = (int) (rectToBeScaled.right - rectToBeScaled.left);
        int h = (int) (rectToBeScaled.bottom - rectToBeScaled.top);

        if (isImageScaledUp) {
            rectToBeScaled.left += rectAreaToBe.left;
            rectToBeScaled.top += rectAreaToBe.top;
        } else {
            rectToBeScaled.left -= rectAreaToBe.left;
            rectToBeScaled.top -= rectAreaToBe.top;
        }

        rectToBeScaled.right = rectToBeScaled.left + w;
        rectToBeScaled.bottom = rectToBeScaled.top + h;

        return true;
    }

    protected boolean removeCurrentRect(ArrayList<RectF> list, RectF currentRect) {
        if (list == null) {
            return false;
        }
        if (currentRect == null) {
            return false;
        }
        // Both contains and remove go by equals, and remove drops only the first match; false
        // means nothing was removed.
        if (list.contains(currentRect)) {
            list.remove(currentRect);
            return true;
        }
        return false;
    }

    /**
     * For Image click action, to add a new {@link RectF} according to a rect size and its position
     */
    public void updateRectForAddCropBoxOnClick(RectF boxRect, float x, float y,
            RectF boundaryRect, int boxWidth) {
        if (boxRect == null) {
            boxRect.left = 0;
            boxRect.top = 0;
            boxRect.right = 0;
            boxRect.bottom = 0;
        } else if (boundaryRect == null) {
            boxRect.left = 0;
            boxRect.top = 0;
            boxRect.right = 0;
            boxRect.bottom = 0;
        } else if (!isInsideFrame(x, y, boundaryRect)) {
            // A missing boundary, or a tap outside it, yields an all-zero rect.
            boxRect.left = 0;
            boxRect.top = 0;
            boxRect.right = 0;
            boxRect.bottom = 0;
        } else {
            // The new box is a square of side boxWidth with the tap as its top-left corner. On
            // whichever axis it would pass the boundary's right or bottom edge, it is flipped to
            // extend left or up from the tap instead.
            float rectRightBoundary = x + boxWidth;  //right and bottom of the new rect
            float rectBottomBoundary = y + boxWidth;

            if (rectRightBoundary <= boundaryRect.right && rectBottomBoundary
                    <= boundaryRect.bottom) {    //the easiest condition

                boxRect.left = x;
                boxRect.top = y;
                boxRect.right = rectRightBoundary;
                boxRect.bottom = rectBottomBoundary;
            } else if (rectRightBoundary <= boundaryRect.right
                    && rectBottomBoundary > boundaryRect.bottom) {    //the easy condition

                boxRect.left = x;
                boxRect.top = y - boxWidth;
                boxRect.right = rectRightBoundary;
                boxRect.bottom = y;
            } else if (rectRightBoundary > boundaryRect.right
                    && rectBottomBoundary <= boundaryRect.bottom) {    //the easy condition

                // For example, boundary right 500, x 450 and boxWidth 100 give right 550, so the
                // box spans 350 to 450 instead.
                boxRect.left = x - boxWidth;
                boxRect.top = y;
                boxRect.right = x;
                boxRect.bottom = rectBottomBoundary;
            } else {    //the hard condition

                boxRect.left = x - boxWidth;
                boxRect.top = y - boxWidth;
                boxRect.right = x;
                boxRect.bottom = y;
            }
        }
    }

    public void updateRectForAddCropBoxOnDrag(RectF boxRect, RectF boundaryRect,
            float startX, float startY, float stopX, float stopY) {

        if (boxRect == null) {
            boxRect.left = 0;
            boxRect.top = 0;
            boxRect.right = 0;
            boxRect.bottom = 0;
        } else if (boundaryRect == null) {
            boxRect.left = 0;
            boxRect.top = 0;
            boxRect.right = 0;
            boxRect.bottom = 0;
        } else if (!isInsideFrame(startX, startY, boundaryRect) || !isInsideFrame(stopX,
                stopY, boundaryRect)) {

            // Out-of-bounds start or stop points set every edge to -1, unlike the zeros used for a
            // missing boundary, so callers can tell the two cases apart.
            boxRect.left = -1;
            boxRect.top = -1;
            boxRect.right = -1;
            boxRect.bottom = -1;
        } else {

            //span the rect between the start and stop points
            boxRect.left = Math.min(startX, stopX);
            // min and max normalise the corners, so dragging in any direction gives a non-negative
            // width and height.
            boxRect.top = Math.min(startY, stopY);
            boxRect.right = Math.max(startX, stopX);
            boxRect.bottom = Math.max(startY, stopY);
        }
    }
}
