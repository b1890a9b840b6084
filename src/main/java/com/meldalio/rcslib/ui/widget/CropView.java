/*
 * Shows an image under a rectangular crop overlay and cuts the matching region out of the source
 * bitmap. onInterceptTouchEvent classifies each touch: near an overlay edge it picks a resize mode
 * (unless resizable is set), otherwise it hands the gesture to a ViewDragHelper that moves the
 * overlay. onTouchEvent applies the edge math, and a ScaleGestureDetector pinch-scales the overlay
 * on every event. updateImageBounds derives imageBounds and limitBounds from the image matrix, and
 * these bound the moves, resizes and scales. Each change rebuilds cropPath, which dispatchDraw
 * uses to clip all children, and getCroppedBitmap maps overlay view coordinates back to bitmap
 * pixels.
 */
package com.meldalio.rcslib.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldalio.rcslib.R;

import com.meldalio.rcslib.utils.ViewUtils;
import timber.log.Timber;

/**
 * A custom image cropper.
 * <p>
 * Shows the image with a crop area marked by its corners. The crop area can be moved by dragging,
 * scaled with a pinch gesture or resized by dragging its edges and corners; edge resizing is used
 * when the view is not set as resizeable on layout creation.
 */
@SuppressWarnings("WeakerAccess")
public class CropView extends FrameLayout {
    /**
     * Bit flags: LEFT 1, RIGHT 2, TOP 4, DOWN 8, and the combinations are ORs of them. CROP_MOVING
     * equals LEFT|TOP, the value a touch at the top-left corner produces, so that corner is
     * handled by recomputing both left and top. Combinations with no constant, such as LEFT|RIGHT,
     * match no branch in onTouchEvent and leave the edges as they are.
     */
    private static final int CROP_MOVING = 0x00000005;
    private static final int CROP_RESIZE_RIGHT = 0x00000002;
    private static final int CROP_RESIZE_DOWN = 0x00000008;
    private static final int CROP_RESIZE_TOP = 0x00000004;
    private static final int CROP_RESIZE_TOP_RIGHT = 0x00000006;
    private static final int CROP_RESIZE_RIGHT_DOWN = 0x0000000a;
    private static final int CROP_RESIZE_DOWN_LEFT = 0x00000009;
    private static final int CROP_NO_ACTION = 0x00000000;
    private static final int CROP_RESIZE_LEFT = 0x00000001;
    /**
     * When true, edge hit-testing in onInterceptTouchEvent is skipped, so only dragging and pinch
     * scaling change the overlay.
     */
    private boolean resizable;
    /**
     * Bit mask set while intercepting and cleared by reset(). Any nonzero value routes
     * onTouchEvent to edge resizing instead of the drag helper.
     */
    private int touchMode;
    private TouchAnchor touchAnchor;
    /**
     * Set to null by setBitmap so the next updateImageBounds call rebuilds it.
     */
    private RectF imageBounds;
    /**
     * A resize that would bring a side to minSize or below is ignored, and pinch scaling never
     * goes below it.
     */
    private int minSize;
    private int touchSlop;
    private Path cropPath = new Path();
    private ViewDragHelper dragHelper;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * view's context here.
     */
    private ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
            new ScaleListener());

    ImageView imageView;
    /**
     * Area that resize and scale keep the overlay edges inside. It is filled by updateImageBounds.
     */
    RectF limitBounds = new RectF();
    CropOverlayView cropOverlay;

    public CropView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CropView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * Init attributes on construction
     */
    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        final TypedArray typedArray = getContext()
                .obtainStyledAttributes(attrs, R.styleable.CropView, defStyleAttr, 0);
        // The getDimension defaults are raw pixel values, so 300 and 15 are not scaled by density.
        int cropSize = (int) typedArray.getDimension(R.styleable.CropView_cropAreaSize, 300);
        minSize = (int) typedArray.getDimension(R.styleable.CropView_cropAreaMinSize, 300);
        int cornerSize = (int) typedArray.getDimension(R.styleable.CropView_cropAreaCornerSize, 15);
        float lineSize = typedArray.getDimension(R.styleable.CropView_lineSize,
                ViewUtils.dpToPx(getContext(), 2));
        @ColorInt int lineColor = typedArray.getColor(R.styleable.CropView_lineColor, Color.WHITE);
        int scaleType = typedArray.getInt(R.styleable.CropView_scaleType, 0);
        resizable = typedArray.getBoolean(R.styleable.CropView_resizeable, false);
        typedArray.recycle();

        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());

        imageView = new ImageView(getContext());
        ImageView.ScaleType type;
        // Attribute values 1 to 7 select the matching ImageView scale type. 0 or any other value
        // falls back to MATRIX.
        switch (scaleType) {
            case 1:
                type = ImageView.ScaleType.FIT_XY;
                break;
            case 2:
                type = ImageView.ScaleType.FIT_START;
                break;
            case 3:
                type = ImageView.ScaleType.FIT_CENTER;
                break;
            case 4:
                type = ImageView.ScaleType.FIT_END;
                break;
            case 5:
                type = ImageView.ScaleType.CENTER;
                break;
            case 6:
                type = ImageView.ScaleType.CENTER_CROP;
                break;
            case 7:
                type = ImageView.ScaleType.CENTER_INSIDE;
                break;
            default:
                type = ImageView.ScaleType.MATRIX;
                break;
        }
        imageView.setScaleType(type);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added first so the overlay, added next, draws above the image.
        addView(imageView, imageParams);

        cropOverlay = new CropOverlayView(getContext(), lineSize, lineColor, cornerSize);
        // The overlay starts as a cropSize square centered in this view.
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(cropSize, cropSize, Gravity.CENTER);
        addView(cropOverlay, lineParams);

        //Handle layout changes of the overlay, to reflect back in limit bound
        cropOverlay.addOnLayoutChangeListener(new CropOverlayLayoutListener(this));

        // Width of the edge touch band. For example, at density 3 this gives 40 * 3 + 0.5 = 120.5,
        // truncated to 120; with cornerSize 15 the other option is 30, so touchSlop is 120.
        touchSlop = Math.max((int) (40 * getContext().getResources()
                        .getDisplayMetrics().density + 0.5f),
                cornerSize * 2);
    }

    /**
     * Compute left position for crop area based on dragging delta
     *
     * @param deltaX is current drag difference on X axle (can be positive or negative)
     * @return {@link Integer} value for current left position
     */

    private int computeLeft(float deltaX) {
        int left;
        // The right edge stays fixed and the width is the start width minus the drag. For example,
        // startWidth 400 and deltaX -50 give 450; with minSize 300 and a limit width of 900, left
        // becomes right - 450, but never less than limitBounds.left. A width at or below minSize,
        // or wider than the limits, keeps the current left.
        int distance = (int) (touchAnchor.startWidth - deltaX);
        if (distance <= minSize || distance > limitBounds.width()) {
            left = cropOverlay.getLeft();
        } else {
            left = (int) Math.max(cropOverlay.getRight() - distance, limitBounds.left);
        }
        return left;
    }

    /**
     * Update Crop path with new calculated bound borders
     */
    final void updatePath() {
        // Traces the overlay rectangle, notched inward by lineSize along each edge between the
        // cornerSize-long corners. Clipping with this path therefore keeps the full corner marks
        // but cuts thin strips along the middle of each side.
        cropPath.reset();
        //top
        cropPath.moveTo(cropOverlay.getLeft(), cropOverlay.getTop());
        cropPath.lineTo(cropOverlay.getLeft() + cropOverlay.cornerSize, cropOverlay.getTop());
        cropPath.lineTo(cropOverlay.getLeft() + cropOverlay.cornerSize, cropOverlay.getTop() + cropOverlay.lineSize);
        cropPath.lineTo(cropOverlay.getRight() - cropOverlay.cornerSize, cropOverlay.getTop() + cropOverlay.lineSize);
        cropPath.lineTo(cropOverlay.getRight() - cropOverlay.cornerSize, cropOverlay.getTop());
        cropPath.lineTo(cropOverlay.getRight(), cropOverlay.getTop());
        //right
        cropPath.lineTo(cropOverlay.getRight(), cropOverlay.getTop() + cropOverlay.cornerSize);
        cropPath.lineTo(cropOverlay.getRight() - cropOverlay.lineSize, cropOverlay.getTop() + cropOverlay.cornerSize);
        cropPath.lineTo(cropOverlay.getRight() - cropOverlay.lineSize, cropOverlay.getBottom() - cropOverlay.cornerSize);
        cropPath.lineTo(cropOverlay.getRight(), cropOverlay.getBottom() - cropOverlay.cornerSize);
        //bottom
        cropPath.lineTo(cropOverlay.getRight(), cropOverlay.getBottom());
        cropPath.lineTo(cropOverlay.getRight() - cropOverlay.cornerSize, cropOverlay.getBottom());
        cropPath.lineTo(cropOverlay.getRight() - cropOverlay.cornerSize, cropOverlay.getBottom() - cropOverlay.lineSize);
        cropPath.lineTo(cropOverlay.getLeft() + cropOverlay.cornerSize, cropOverlay.getBottom() - cropOverlay.lineSize);
        cropPath.lineTo(cropOverlay.getLeft() + cropOverlay.cornerSize, cropOverlay.getBottom());
        //left
        cropPath.lineTo(cropOverlay.getLeft(), cropOverlay.getBottom());
        cropPath.lineTo(cropOverlay.getLeft(), cropOverlay.getBottom() - cropOverlay.cornerSize);
        cropPath.lineTo(cropOverlay.getLeft() + cropOverlay.lineSize, cropOverlay.getBottom() - cropOverlay.cornerSize);
        cropPath.lineTo(cropOverlay.getLeft() + cropOverlay.lineSize, cropOverlay.getTop() + cropOverlay.cornerSize);
        cropPath.lineTo(cropOverlay.getLeft(), cropOverlay.getTop() + cropOverlay.cornerSize);
        //back to top
        cropPath.lineTo(cropOverlay.getLeft(), cropOverlay.getTop());
        // Triggers a redraw so dispatchDraw clips with the new path.
        invalidate();
    }

    /**
     * Compute right position for crop area based on dragging delta
     *
     * @param deltaX is current drag difference on X axle (can be positive or negative)
     * @return {@link Integer} value for current right position
     */
    private int computeRight(float deltaX) {
        int right;
        // The left edge stays fixed. For example, startWidth 400 and deltaX 100 give 500, so right
        // becomes left + 500, capped at limitBounds.right, unless 500 is at or below minSize or
        // exceeds the limit width.
        int distance = (int) (touchAnchor.startWidth + deltaX);
        if (distance <= minSize || distance > limitBounds.width()) {
            right = cropOverlay.getRight();
        } else {
            right = (int) Math.min(cropOverlay.getLeft() + distance, limitBounds.right);
        }
        return right;
    }

    /**
     * Init image Bound. Get bound & drawable size from ImageView
     */
    final void updateImageBounds() {
        // Mapping the empty rect only moves it to the matrix translation (tx, ty), so left equals
        // right and top equals bottom. The result stays empty, so this branch runs again on every
        // call.
        if (imageBounds == null || imageBounds.isEmpty()) {
            imageBounds = new RectF();
            imageView.getImageMatrix().mapRect(imageBounds);

            // Right and bottom are taken from the image view's width and height. A positive
            // translation then insets both sides. For example, with tx 90 and width 1080, the
            // limits become 90 to 990.
            limitBounds.set(imageView.getLeft(), imageView.getTop(), imageView.getWidth(), imageView.getHeight());
            if (imageBounds.left > 0)
                limitBounds.left += imageBounds.left;
            if (imageBounds.top > 0)
                limitBounds.top += imageBounds.top;
            if (imageBounds.right > 0)
                limitBounds.right -= imageBounds.right;
            if (imageBounds.bottom > 0)
                limitBounds.bottom -= imageBounds.bottom;
        }
    }

    /**
     * Derives the crop area from the image bounds: the area is fitted into the image and the clip
     * outline follows it.
     */
    final void updateCropRectFromImage() {
        // The area is fitted first so that the path is traced from the corrected overlay edges.
        fitCropArea(this);
        updatePath();
        invalidate();
    }

    /**
     * Shrink the crop area to the limit bounds and move it inside them if it starts before them
     */
    static void fitCropArea(CropView view) {
        // Skipped before the overlay has been measured, when both sizes are zero.
        if (view.cropOverlay.getWidth() > 0 || view.cropOverlay.getHeight() > 0) {
            ViewGroup.LayoutParams layoutParams = view.cropOverlay.getLayoutParams();
            layoutParams.width = (int) Math.min(view.cropOverlay.getWidth(), view.limitBounds.width());
            layoutParams.height = (int) Math.min(view.cropOverlay.getHeight(), view.limitBounds.height());
            // setTop and setLeft move only that edge and keep the opposite one, so the overlay
            // shrinks until the next layout applies the new params.
            if (view.cropOverlay.getTop() < view.limitBounds.top)
                view.cropOverlay.setTop((int) view.limitBounds.top);
            if (view.cropOverlay.getLeft() < view.limitBounds.left)
                view.cropOverlay.setLeft((int) view.limitBounds.left);
            // Requests a layout pass, where the clamped width and height stored in the params take
            // effect.
            view.cropOverlay.setLayoutParams(layoutParams);
            view.cropOverlay.invalidate();
        }
    }

    /**
     * Compute bottom position for crop area based on dragging delta
     *
     * @param deltaY is current drag difference on Y axle (can be positive or negative)
     * @return {@link Integer} value for current bottom position
     */
    private int computeBottom(float deltaY) {
        int bottom;
        // The top edge stays fixed. The new bottom is top + start height + deltaY, capped at
        // limitBounds.bottom, unless that height is at or below minSize or taller than the limits.
        int distance = (int) (touchAnchor.startHeight + deltaY);
        if (distance <= minSize || distance > limitBounds.height()) {
            bottom = cropOverlay.getBottom();
        } else {
            bottom = (int) Math.min(cropOverlay.getTop() + distance, limitBounds.bottom);
        }
        return bottom;
    }

    /**
     * Compute top position for crop area based on dragging delta
     * @param deltaY is current drag difference on Y axle (can be positive or negative)
     * @return {@link Integer} value for current top position
     */
    private int computeTop(float deltaY) {
        int top;
        // The bottom edge stays fixed. The height is start height minus deltaY, so dragging up
        // (negative deltaY) grows it. The new top is floored at limitBounds.top.
        int distance = (int) (touchAnchor.startHeight - deltaY);
        if (distance <= minSize || distance > limitBounds.height()) {
            top = cropOverlay.getTop();
        } else {
            top = (int) Math.max(cropOverlay.getBottom() - distance, limitBounds.top);
        }
        return top;
    }

    /**
     * Reset internal params mod and anchors
     */
    private void reset() {
        // With touchMode zero, later events go to the drag helper branch of onTouchEvent. A null
        // anchor makes ACTION_MOVE do nothing until the next ACTION_DOWN.
        touchMode = 0;
        touchAnchor = null;
    }

    /**
     * Get cropped bitmap based on CropView user settings
     * @return {@link Bitmap} cropped with final crop area bounds
     */
    public final Bitmap getCroppedBitmap() {
        try {
            updateImageBounds();
            // A null drawable, or one that is not a BitmapDrawable, throws here. The catch below
            // logs it and the method returns null.
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bmp = drawable.getBitmap();

            if (bmp != null) {
                // View pixels per bitmap pixel as the image is drawn. For example, an image drawn
                // 900 wide from an 1800 px bitmap gives 0.5. An overlay left of 190 with image
                // offset 90 then maps to (190 - 90) / 0.5 = 200 bitmap px.
                RectF shown = new RectF(drawable.getBounds());
                imageView.getImageMatrix().mapRect(shown);
                float scaleFactorW = shown.width() / (float) bmp.getWidth();
                float scaleFactorH = shown.height() / (float) bmp.getHeight();

                // imageBounds.left and top hold the image matrix translation, so subtracting them
                // gives offsets from the drawn image origin before scaling to bitmap pixels.
                int finalPosL = (int) ((cropOverlay.getLeft() - imageBounds.left) / scaleFactorW);
                int finalPosT = (int) ((cropOverlay.getTop() - imageBounds.top) / scaleFactorH);
                int finalWidthL = (int) (cropOverlay.getWidth() / scaleFactorW);
                int finalHeightL = (int) (cropOverlay.getHeight() / scaleFactorH);

                // createBitmap throws when the region falls outside the bitmap, for example after
                // rounding at an edge. The catch turns that into a null result.
                return Bitmap.createBitmap(bmp, finalPosL, finalPosT, finalWidthL, finalHeightL);
            }
        } catch (Exception ex) {
            Timber.i(ex, "Could not crop bitmap");
        }
        return null;
    }

    /**
     * Set image view source bitmap
     *
     * @param bitmap is image bitmap to display
     */
    public final void setBitmap(Bitmap bitmap) {
        // Clearing the bounds forces updateImageBounds to rebuild them for the new image.
        imageBounds = null;
        //set source
        imageView.setImageBitmap(bitmap);
        //update bounds once the view laid out
        imageView.getViewTreeObserver().addOnPreDrawListener(new CropPreDrawListener(this));
    }

    /**
     * Overwrite dispatch draw to add a clipping before view draw.
     */
    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // Nothing is drawn for the children while this view is not VISIBLE.
        if (getVisibility() != VISIBLE)
            return;
        // The path is empty until the first updatePath call, so the first draw builds it from the
        // overlay's laid-out edges.
        if (cropPath.isEmpty())
            updatePath();
        canvas.save();
        // The crop outline is intersected with the current canvas clip.
        // save/restore puts the previous clip back.
        canvas.clipPath(cropPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Intercept touch event only if is not resizable APP will do it when change crop area parameters
     *
     * @param event {@link MotionEvent} for current touch
     * @return true if touch is intercepted
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A finished or cancelled gesture stops any drag in progress and is never intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
            dragHelper.cancel();
        else {
            if (!resizable) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Half the band on each side of an edge. For example, touchSlop 120 gives a 60 px
                // reach inside and outside each overlay side.
                int sens = touchSlop / 2;
                // A touch beyond the overlay grown by sens on every side cannot resize anything,
                // so the drag helper decides.
                if (x < cropOverlay.getLeft() - sens || x > cropOverlay.getRight() + sens || y < cropOverlay.getTop() - sens || y > cropOverlay.getBottom() + sens) {
                    touchMode = CROP_NO_ACTION;
                    return dragHelper.shouldInterceptTouchEvent(event);
                }
                int touch = CROP_NO_ACTION;
                // Each side whose band contains the touch adds its bit. A touch near a corner sets
                // two bits, for example TOP|RIGHT for the top-right corner.
                if (x > cropOverlay.getLeft() - sens && x < cropOverlay.getLeft() + sens) {
                    touch |= CROP_RESIZE_LEFT;
                }
                if (y > cropOverlay.getTop() - sens && y < cropOverlay.getTop() + sens) {
                    touch |= CROP_RESIZE_TOP;
                }
                if (x < cropOverlay.getRight() + sens && x > cropOverlay.getRight() - sens) {
                    touch |= CROP_RESIZE_RIGHT;
                }
                if (y < cropOverlay.getBottom() + sens && y > cropOverlay.getBottom() - sens) {
                    touch |= CROP_RESIZE_DOWN;
                }
                touchMode = touch;
                // Intercepting sends this and later events of the gesture to onTouchEvent, where
                // ACTION_DOWN records the anchor.
                if (touchMode != CROP_NO_ACTION) {
                    return true;
                }
            }
            // Reached for touches inside the overlay away from its edges, or when resizable is
            // set, so the overlay can be dragged.
            return dragHelper.shouldInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed first on every event, so a pinch scales the overlay in either mode.
        scaleDetector.onTouchEvent(event);
        if (touchMode != CROP_NO_ACTION) {
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    // Start point and size are kept so every move is measured from the gesture
                    // start rather than added up step by step.
                    touchAnchor = new TouchAnchor(event.getX(), event.getY(),
                            cropOverlay.getWidth(), cropOverlay.getHeight());
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchAnchor != null) {
                        // Refreshes limitBounds, which the compute methods clamp against.
                        updateImageBounds();
                        float deltaX = event.getX() - touchAnchor.startX;
                        float deltaY = event.getY() - touchAnchor.startY;

                        int left = cropOverlay.getLeft();
                        int top = cropOverlay.getTop();
                        int right = cropOverlay.getRight();
                        int bottom = cropOverlay.getBottom();

                        // Each mode recomputes only its own edges, and the others keep their
                        // current values.
                        if (touchMode == CROP_RESIZE_LEFT)
                            left = computeLeft(deltaX);
                        else if (touchMode == CROP_RESIZE_TOP)
                            top = computeTop(deltaY);
                        else if (touchMode == CROP_RESIZE_RIGHT)
                            right = computeRight(deltaX);
                        else if (touchMode == CROP_RESIZE_DOWN)
                            bottom = computeBottom(deltaY);
                        else if (touchMode == CROP_RESIZE_TOP_RIGHT) {
                            top = computeTop(deltaY);
                            right = computeRight(deltaX);
                        } else if (touchMode == CROP_RESIZE_RIGHT_DOWN) {
                            right = computeRight(deltaX);
                            bottom = computeBottom(deltaY);
                        } else if (touchMode == CROP_RESIZE_DOWN_LEFT) {
                            bottom = computeBottom(deltaY);
                            left = computeLeft(deltaX);
                        } else if (touchMode == CROP_MOVING) {
                            // Reached for the top-left corner (LEFT|TOP): left and top are resized
                            // while right and bottom stay fixed.
                            left = computeLeft(deltaX);
                            top = computeTop(deltaY);
                        }
                        // All four edges are set directly, without a layout pass, so the overlay
                        // changes size at once. updatePath then reclips to the new rectangle.
                        cropOverlay.setLeft(left);
                        cropOverlay.setTop(top);
                        cropOverlay.setRight(right);
                        cropOverlay.setBottom(bottom);
                        updatePath();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    reset();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger ends the edge resize. Later events then go to the drag
                    // helper branch while the scale detector keeps scaling.
                    if (event.getPointerCount() > 1) {
                        reset();
                    }
                    break;
            }
            return true;
        } else {
            try {
                // Exceptions from the drag helper are logged and the drag is cancelled instead of
                // propagating out of touch handling.
                dragHelper.processTouchEvent(event);
            } catch (Exception ex) {
                Timber.w("ViewDragHelper fail to process touch, aborting. Error: " + ex.getMessage());
                dragHelper.cancel();
            }
        }
        return true;
    }

    /**
     * {@link ScaleGestureDetector} implementation
     */
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            updateImageBounds();
            // For example, width 400 and scale factor 1.1 give 440. After clamping between minSize
            // and the limit width, dx is (440 - 400) / 2 = 20, so each side moves out by 20 px.
            int scaleW = (int) (cropOverlay.getWidth() * detector.getScaleFactor());
            int scaleH = (int) (cropOverlay.getHeight() * detector.getScaleFactor());
            int scaleWidth = (int) Math.max(minSize, Math.min(scaleW, limitBounds.width()));
            int scaleHeight = (int) Math.max(minSize, Math.min(scaleH, limitBounds.height()));
            int dx = (scaleWidth - cropOverlay.getWidth()) / 2;
            int dy = (scaleHeight - cropOverlay.getHeight()) / 2;

            // Each edge is clamped on its own, so an overlay near a limit grows only on its free
            // side and ends up smaller than the target.
            cropOverlay.setLeft((int) Math.max(cropOverlay.getLeft() - dx, limitBounds.left));
            cropOverlay.setRight((int) Math.min(cropOverlay.getRight() + dx, limitBounds.right));
            cropOverlay.setTop((int) Math.max(cropOverlay.getTop() - dy, limitBounds.top));
            cropOverlay.setBottom((int) Math.min(cropOverlay.getBottom() + dy, limitBounds.bottom));
            updatePath();
            return true;
        }
    }

    /**
     * Holder class for start position on onTouchEvent
     */
    private static final class TouchAnchor {
        /**
         * Touch point and overlay size captured at ACTION_DOWN, never changed during the gesture.
         */
        final float startX;
        final float startY;
        final int startWidth;
        final int startHeight;

        TouchAnchor(float x, float y, int width, int height) {
            startX = x;
            startY = y;
            startWidth = width;
            startHeight = height;
        }
    }

    /**
     * {@link ViewDragHelper.Callback} implementation
     */
    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public final boolean tryCaptureView(View view, int i) {
            // Only the crop overlay can be dragged. Touches on the image start no drag.
            return view == cropOverlay;
        }

        @Override
        public final int clampViewPositionHorizontal(View child, int left, int dx) {
            updateImageBounds();
            // A positive image translation plus the left padding is the lowest allowed left. For
            // example, with translation 90, padding 0, view width 1080 and overlay width 400, left
            // is clamped to the range 90 to 590.
            int lPad = (imageBounds.left < 0 ? 0 : (int) imageBounds.left) + getPaddingLeft();
            int rPad = imageBounds.right < 0 ? 0 : (int) imageBounds.right;
            return Math.min(Math.max(left, lPad), getWidth() - cropOverlay.getWidth() - rPad);
        }

        @Override
        public final int clampViewPositionVertical(View child, int top, int dy) {
            updateImageBounds();
            int tPad = (imageBounds.top < 0 ? 0 : (int) imageBounds.top) + getPaddingTop();
            int bPad = imageBounds.bottom < 0 ? 0 : (int) imageBounds.bottom;
            // Same clamp as horizontally, using the top translation and top padding, with the view
            // height as the outer bound.
            return Math.min(Math.max(top, tPad), getHeight() - cropOverlay.getHeight() - bPad);
        }

        @Override
        public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // The clip path follows the dragged overlay on every position change.
            updatePath();
        }
    }

    /**
     * Draws only the corner marks of the crop area. Its edges, read by CropView, define the crop
     * region.
     */
    private static final class CropOverlayView extends View {
        private float lineSize;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int color;
        private int cornerSize;

        CropOverlayView(Context context, float lineSize, int color, int cornerSize) {
            super(context);
            this.color = color;
            this.lineSize = lineSize;
            this.cornerSize = cornerSize;
            // A zero stroke width with FILL_AND_STROKE draws each rect filled, with a hairline
            // edge.
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(color);
            //LEFT_TOP
            canvas.drawRect(0, 0, cornerSize, lineSize, paint);
            canvas.drawRect(0, 0, lineSize, cornerSize, paint);
            //RIGHT_TOP
            canvas.drawRect(getWidth() - cornerSize, 0, getWidth(), lineSize, paint);
            canvas.drawRect(getWidth() - lineSize, 0, getWidth(), cornerSize, paint);
            //RIGHT_BOTTOM
            canvas.drawRect(getWidth() - lineSize, getHeight() - cornerSize, getWidth(), getHeight(), paint);
            canvas.drawRect(getWidth() - cornerSize, getHeight() - lineSize, getWidth(), getHeight(), paint);
            //LEFT_BOTTOM
            canvas.drawRect(0, getHeight() - lineSize, cornerSize, getHeight(), paint);
            canvas.drawRect(0, getHeight() - cornerSize, lineSize, getHeight(), paint);
        }
    }
}
