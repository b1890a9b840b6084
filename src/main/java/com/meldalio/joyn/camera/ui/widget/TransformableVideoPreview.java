/*
 * Hosts a CameraTextureView and fits its video with a matrix that rotates, mirrors and scales it.
 * Scale type 1 fills the view by cropping, and scale type 0 fits the video inside. A rounded mask
 * is drawn over the children, and property animations move the whole view between full, collapsed
 * and centered layouts. The apply* setters only record a change and set transformPending.
 * scheduleTransform then runs applyTransform inline on the main thread or posts it from other
 * threads, and applyTransform waits until size, video dimensions and scale type are known. Layout
 * changes re-arm the transform, and release drops pending posts and detaches every texture
 * listener.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import timber.log.Timber;

/**
 * Custom view that shows a video preview and transforms it to fit its bounds.
 */
public abstract class TransformableVideoPreview extends FrameLayout implements CameraTextureView.CameraSurfaceListener {

    /**
     * Holds optional settings for applyParams, where -1 and a null mirror mark a field as unset so
     * it is skipped. Because -1 is the unset marker, rotation -1 cannot be requested this way,
     * while -90 and -270 can.
     */
    public static final class PreviewParams {
        private int videoWidth = -1;
        private int videoHeight = -1;
        private int rotation = -1;

        private int scaleType = -1;
        private Boolean mirror;

        public final PreviewParams setScaleType(int scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public final PreviewParams setVideoSize(int videoWidth, int videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            return this;
        }

        public final PreviewParams setMirror(boolean mirrored) {
            this.mirror = mirrored;
            return this;
        }

        public final PreviewParams setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }
    }

    public CameraTextureView textureView;

    @BindDimen(R.dimen.ip_call_outgoing_preview_collapsed_width)
    int collapsedWidth;

    @BindDimen(R.dimen.ip_call_outgoing_preview_collapsed_width)
    int collapsedHeight;

    @BindDimen(R.dimen.ip_call_outgoing_preview_collapsed_margin_x)
    int marginX;

    @BindDimen(R.dimen.ip_call_outgoing_preview_collapsed_margin_y)
    int marginY;

    @BindDimen(R.dimen.ip_call_outgoing_preview_shadow_size)
    int shadowWidth;

    @BindDimen(R.dimen.ip_call_outgoing_preview_focused_on_center_top_margin)
    int focusedOnCenterTopMargin;

    @BindDimen(R.dimen.ip_call_outgoing_preview_focused_on_center_bottom_margin)
    int focusedOnCenterBottomMargin;
    protected int videoWidth;
    protected int videoHeight;
    protected boolean transformPending;
    /**
     * Reused on each applyTransform and reset before being rebuilt.
     */
    protected Matrix transformMatrix = new Matrix();
    /**
     * viewBounds and previewBounds are read only by updateMaskPaths, which returns early while
     * viewBounds is null.
     */
    RectF viewBounds;
    RectF previewBounds;
    private int rotation = 0;
    private boolean mirrored = false;
    private int scaleType;
    private boolean destroyed;
    private Paint outerMaskPaint;
    Paint innerMaskPaint;
    Path outerMaskPath = new Path();
    Path innerMaskPath = new Path();
    /**
     * Compared with exactly 1 in expand and the collapse methods. updateMaskPaths multiplies the
     * insets, corner radius and shadow by it.
     */
    float displayScale;
    float collapsedScale;
    RectF innerBounds = new RectF(0F, 0F, 0F, 0F);
    /**
     * cornerRadius and verticalInset are computed by collapseToCorner from the measured size, then
     * scaled by displayScale in updateMaskPaths.
     */
    int cornerRadius;
    int verticalInset;
    private int statusBarHeight;
    /**
     * Posted by scheduleTransform when it is called off the main thread, and removed in release.
     */
    private final Runnable refreshRunnable = new PreviewRefreshRunnable(this);

    public TransformableVideoPreview(@NonNull Context context) {
        super(context);
        scaleType = 0;
        initViews(context);
    }

    public TransformableVideoPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TransformableVideoPreview, 0, 0);
        // Reads index 0 of the styleable array and defaults to 0 (fit), the same value the
        // one-argument constructor uses.
        scaleType = styledAttrs.getInt(0, 0);
        styledAttrs.recycle();
        initViews(context);
    }

    // Relative position of value between start and end
    static float interpolateScale(float value, float start, float end) {
        // Gives the distance from start as a share of the start-to-end distance. For example,
        // value 0.75 with start 1 and end 0.5 gives 0.25 / 0.5 = 0.5. start and end must differ,
        // or the float division gives infinity or NaN.
        return Math.abs(value - start) / Math.abs(end - start);
    }

    @CallSuper
    private void initViews(Context context) {
        // The texture view is built in code and given a fixed id. This preview subscribes to its
        // surface events before it is added as a child.
        textureView = new CameraTextureView(context);
        textureView.setId(R.id.transformableCameraTextureView);
        textureView.addListener(this);
        this.addView(textureView);

        // Resolves the @BindDimen sizes from resources.
        ButterKnife.bind(this);

        outerMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The outer path is drawn with DST_ATOP and the inner path with DST_OVER, both blending
        // with pixels the children have already drawn. The hardware layer set below gives the view
        // its own buffer, so these modes act on the children's pixels.
        outerMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        innerMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setWillNotDraw(false);

        statusBarHeight = IntentLauncher.getNavigationBarHeight(getContext());

        getViewTreeObserver().addOnGlobalLayoutListener(new ShadowLayoutListener(this));
    }

    // Rebuilds the rounded mask paths for the given size
    static void updateMaskPaths(TransformableVideoPreview preview, int width, int height) {
        // Does nothing until viewBounds exists. With displayScale 1, shadowWidth 10 and
        // verticalInset 200 in a 400x600 view, viewBounds becomes left 10, top 110, right 390,
        // bottom 490. verticalInset / 2 is integer division, so an inset of 201 trims 100.
        if (preview.viewBounds != null) {
            RectF bounds = preview.viewBounds;
            float viewHeight = height;
            bounds.bottom = viewHeight - preview.verticalInset / 2 * preview.displayScale
                    - preview.displayScale * preview.shadowWidth;
            preview.viewBounds.top = preview.verticalInset / 2 * preview.displayScale
                    + preview.displayScale * preview.shadowWidth;
            preview.viewBounds.left = preview.displayScale * preview.shadowWidth;
            RectF rightBounds = preview.viewBounds;
            float viewWidth = width;
            rightBounds.right = viewWidth - preview.displayScale * preview.shadowWidth;
            // previewBounds is reset to cover the whole view only when its size differs from the
            // view's.
            if (preview.previewBounds.width() != viewWidth || preview.previewBounds.height() != viewHeight) {
                preview.previewBounds.left = 0.0F;
                preview.previewBounds.right = viewWidth;
                preview.previewBounds.top = 0.0F;
                preview.previewBounds.bottom = viewHeight;
            }
            preview.outerMaskPath.reset();
            // Under INVERSE_EVEN_ODD the fill covers the inside of the rounded rect, which lies in
            // both contours, and everything outside the view rect. The band between the two stays
            // unfilled. Under DST_ATOP the children survive only where the path is filled, so that
            // band, including the rounded corners, becomes transparent.
            preview.outerMaskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            preview.outerMaskPath.addRoundRect(preview.viewBounds, preview.cornerRadius * preview.displayScale,
                    preview.cornerRadius * preview.displayScale, Path.Direction.CCW);
            preview.outerMaskPath.addRect(preview.previewBounds, Path.Direction.CW);
            preview.outerMaskPath.close();
            // Only the top and bottom of innerBounds are set here; its left and right are left as
            // they are.
            preview.innerBounds.bottom = viewHeight - preview.verticalInset / 2 * preview.displayScale;
            preview.innerBounds.top = preview.verticalInset / 2 * preview.displayScale;
            preview.innerMaskPath.reset();
            preview.innerMaskPath.addRoundRect(preview.innerBounds, preview.cornerRadius * preview.displayScale,
                    preview.cornerRadius * preview.displayScale, Path.Direction.CCW);
            preview.innerMaskPath.close();
        }
    }

    private void applyRotation(int rotation) {
        // Accepts 0, ±90, ±180 and ±270, and throws for anything else.
        if (rotation != 0 && Math.abs(rotation) != 90 && Math.abs(rotation) != 180 && Math.abs(rotation) != 270) {
            throw new IllegalArgumentException("Rotation received: " + rotation +
                    ". Must be one of following values: 0, 90, -90, 180, -180, 270 or -270");
        }
        // Only an actual change sets transformPending, so repeating the same value does not make
        // applyTransform rebuild the matrix. The other apply* setters follow the same rule.
        if (this.rotation != rotation) {
            this.rotation = rotation;
            transformPending = true;
        }
    }

    private void applyMirror(boolean mirrored) {
        if (this.mirrored != mirrored) {
            this.mirrored = mirrored;
            transformPending = true;
        }
    }

    private void applyScaleType(int scaleType) {
        if (scaleType != 1 && scaleType != 0) {
            throw new IllegalArgumentException("Scale type must be one of the following values: 0, 1");
        }
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            transformPending = true;
        }
    }

    private void applyVideoSize(int width, int height) {
        if (width != videoWidth || height != videoHeight) {
            this.videoWidth = width;
            this.videoHeight = height;
            transformPending = true;
        }
    }

    public final void rotateTo(int degrees) {
        applyRotation(degrees);
        scheduleTransform();
    }

    // perfectly legal to ignore
    @Override public final void onSizeChanged(int width, int height) {}

    @Override
    public void onSurfaceTextureDestroyed2(SurfaceTexture surface) {
        // Empty by default; subclasses may override
    }

    @Override
    public void onSurfaceTextureAvailable2(SurfaceTexture surface, int width, int height) {
        // Empty by default; subclasses may override
    }

    // -- delegate methods
    public final void addListener(CameraTextureView.CameraSurfaceListener listener) {
        textureView.addListener(listener);
    }

    public final void applyParams(PreviewParams params) {
        // Width and height are applied only as a pair, and each field still at its unset marker is
        // left unchanged.
        if (params.videoWidth != -1 && params.videoHeight != -1) {
            applyVideoSize(params.videoWidth, params.videoHeight);
        }
        if (params.scaleType != -1) {
            applyScaleType(params.scaleType);
        }
        if (params.rotation != -1) {
            applyRotation(params.rotation);
        }
        if (params.mirror != null) {
            applyMirror(params.mirror);
        }
        // Runs even when nothing changed. In that case applyTransform finds transformPending false
        // and returns.
        scheduleTransform();
    }

    public final void setMirror(boolean mirror) {
        applyMirror(mirror);
        scheduleTransform();
    }

    public final void setVideoSize(int width, int height) {
        applyVideoSize(width, height);
        scheduleTransform();
    }

    @Override
    public final void onSurfaceTextureUpdated2(SurfaceTexture surface) {}

    public final void removeListener(CameraTextureView.CameraSurfaceListener listener) {
        textureView.removeListener(listener);
    }

    public boolean isTextureAvailable() {
        return textureView != null && textureView.isAvailable();
    }

    public CameraTextureView getTextureView() {
        return textureView;
    }

    // region - Implementations
    public void release() {
        // getHandler is null while the view is not attached to a window.
        if (this.getHandler() != null) {
            this.getHandler().removeCallbacks(refreshRunnable);
        }
        this.destroyed = true;
        textureView.clearListeners();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first. The outer path then cuts them to the rounded shape, and the
        // inner path is painted behind what remains inside innerBounds. save and restore keep
        // canvas state from outliving this call.
        canvas.save();
        super.dispatchDraw(canvas);
        canvas.drawPath(outerMaskPath, outerMaskPaint);
        canvas.drawPath(innerMaskPath, innerMaskPaint);
        canvas.restore();
    }

    public final void expand() {
        // The pivot is at the top center, so growing back to scale 1 extends the view down from
        // its top edge. The start scale and whether displayScale is exactly 1 go to the update
        // listener. No start() call is needed, because the property animator starts on its own.
        this.setPivotY(0F);
        this.setPivotX(this.getMeasuredWidth() / 2);
        float fromY = getScaleY();
        boolean finished = displayScale == 1F;
        ViewCompat.animate(this)
                .setDuration(250)
                .scaleX(1F)
                .scaleY(1F)
                .translationX(0F)
                .translationY(0F)
                .setUpdateListener(new ScaleYAnimationListener(this, finished, fromY))
                .withEndAction(new ResetScaleRunnable(this));
    }

    public final void collapseToTop() {
        // Same pivot as expand, but the height shrinks to half while the top edge stays in place.
        this.setPivotY(0F);
        this.setPivotX(this.getMeasuredWidth() / 2);
        float fromY = getScaleY();
        boolean finished = displayScale == 1F;
        ViewCompat.animate(this)
                .setDuration(250)
                .scaleX(1F)
                .scaleY(0.5F)
                .translationX(0F)
                .translationY(0F)
                .setUpdateListener(new ScaleYHalfAnimationListener(this, finished, fromY))
                .withEndAction(new ResetScaleEndRunnable(this));
    }

    public final void collapseToBottomRight() {
        // With the pivot at the bottom-right corner, halving the height keeps the bottom edge
        // fixed.
        this.setPivotY(getMeasuredHeight());
        this.setPivotX(getMeasuredWidth());
        float fromY = getScaleY();
        boolean finished = displayScale == 1F;
        ViewCompat.animate(this)
                .setDuration(250)
                .scaleX(1F)
                .scaleY(0.5F)
                .translationX(0F)
                .translationY(0F)
                .setUpdateListener(new ScaleYFadeListener(this, finished, fromY))
                .withEndAction(new ResetScaleStartRunnable(this));
    }

    public final void focusOnCenter() {
        this.setPivotY(getMeasuredHeight());
        this.setPivotX(getMeasuredWidth());
        // For example, width 1080 with marginX 48 gives 984/1080 ≈ 0.911. The scaled view's right
        // edge stays on the pivot, so translating by -marginX leaves a marginX gap on each side.
        float toScaleX = (float) (getMeasuredWidth() - (marginX * 2)) / (float) getMeasuredWidth();
        // The height shrinks by both margins and the bar height. Translating up by the bottom
        // margin plus bar height then puts the top edge exactly focusedOnCenterTopMargin from the
        // top.
        float toScaleY = (float) (getMeasuredHeight() - focusedOnCenterTopMargin -
                focusedOnCenterBottomMargin - statusBarHeight) / (float) getMeasuredHeight();
        float fromX = getScaleX();
        boolean finished = displayScale == 1F;
        ViewCompat.animate(this)
                .setDuration(250)
                .scaleX(toScaleX)
                .scaleY(toScaleY)
                .translationX(-marginX)
                .translationY(-focusedOnCenterBottomMargin - statusBarHeight)
                .setUpdateListener(new ScaleXAnimationListener(this, finished, fromX, toScaleX))
                .withEndAction(new MinScaleRunnable(this));
    }

    public final void collapseToCorner() {
        this.setPivotY(getMeasuredHeight());
        this.setPivotX(getMeasuredWidth());
        boolean portrait = getMeasuredHeight() > getMeasuredWidth();
        // Uses the larger of the two ratios, so the scaled view is at least collapsedWidth wide
        // and collapsedHeight tall.
        collapsedScale = Math.max((float) collapsedWidth / (float) getWidth(),
                (float) collapsedHeight / (float) getHeight());
        // Radius is half the shorter side, and the inset is the longer side minus the shorter. For
        // a 400x600 portrait view this gives radius 200 and inset 200. updateMaskPaths at
        // displayScale 1 then trims 100 from the top and bottom, leaving a 400x400 rounded square
        // of radius 200, which is a circle.
        cornerRadius = portrait ? getMeasuredWidth() / 2 : getMeasuredHeight() / 2;
        verticalInset = portrait ?
                (getMeasuredHeight() - getMeasuredWidth()) :
                (getMeasuredWidth() - getMeasuredHeight());
        // Clearing both paths removes any earlier mask before the scale animation starts.
        outerMaskPath.reset();
        outerMaskPath.close();
        innerMaskPath.reset();
        innerMaskPath.close();
        // The bottom-right pivot keeps the bottom edge fixed while scaling. The verticalInset/2 *
        // collapsedScale term moves the view down by the scaled band the mask trims off its
        // bottom, so the visible shape sits marginY above the bottom rather than the view edge.
        ViewCompat.animate(this)
                .setDuration(250)
                .scaleX(collapsedScale)
                .scaleY(collapsedScale)
                .translationX(-marginX)
                .translationY(-marginY + (verticalInset / 2 * collapsedScale) - statusBarHeight)
                .setUpdateListener(new ScaleAnimationListener(this))
                .withEndAction(new ShowFullRunnable(this));
    }

    protected final void invalidateTransform() {
        // Forces a rebuild even when no setter changed a value, for example when layout gives the
        // view a new size.
        transformPending = true;
        scheduleTransform();
    }

    protected final void scheduleTransform() {
        // setTransform acts on the view, so off the main thread the work is posted instead of run
        // inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyTransform();
        } else {
            post(refreshRunnable);
        }
    }

    protected final void applyTransform() {
        // Returns without clearing transformPending, so a later call can still apply the change
        // once every input is known, for example from onLayout.
        if (textureView == null || textureView.getWidth() == 0 || textureView.getHeight() == 0
                || videoWidth == 0 || videoHeight == 0 || scaleType == -1) {
            Timber.w("Failed to update preview transformation - missing some required fields");
            return;
        }

        if (!transformPending) {
            Timber.d("No need for a preview transformation update, discard.");
            return;
        }

        CameraTextureView target = textureView;
        transformMatrix.reset();

        float frameWidth = textureView.getWidth();
        float frameHeight = textureView.getHeight();
        // These include this view's own scale, and are swapped below for 90 and 270 degree
        // rotations.
        float frameWidthF = frameWidth * getScaleX();
        float frameHeightF = frameHeight * getScaleY();

        float videoWidth = this.videoWidth;
        float videoHeight = this.videoHeight;
        float presentedVideoCenterX = frameWidth / 2F;
        float presentedVideoCenterY = frameHeight / 2F;
        // Rotation about the texture center comes first, and mirroring and scaling are
        // post-concatenated after it.
        transformMatrix.setRotate(rotation, presentedVideoCenterX, presentedVideoCenterY);

        if (Math.abs(rotation) == 90 || Math.abs(rotation) == 270) {
            frameWidthF = frameHeight * getScaleX();
            frameHeightF = frameWidth * getScaleY();

            // Sideways rotations swap the video's width and height, so the fit is computed for the
            // rotated frame.
            videoWidth = videoHeight;
            videoHeight = this.videoWidth;
        }
        if (mirrored) {
            transformMatrix.postScale(-1.0f, 1.0f);
            // postScale(-1, 1) flips about x = 0 and pushes the content to negative x. Translating
            // by frameWidth brings it back into view.
            transformMatrix.postTranslate(frameWidth, 0.0f);
        }

        float presentedVideoWidth = frameWidth * getScaleX();
        float presentedVideoHeight = frameHeight * getScaleY();
        // This is the height the video would have if its width matched the presented width. For a
        // 1080x1920 view and an unrotated 1280x720 video, it is 1080/1280*720 = 607.5, below 1920.
        // Type 1 then matches the height, giving about 3413x1920 and cropping the sides. Type 0
        // keeps 1080x607.5 and adds bands above and below.
        float fittedVideoHeight = presentedVideoWidth / videoWidth * videoHeight;
        float resultingScaleX;
        float resultingScaleY;
        if ((scaleType == 1 && (fittedVideoHeight < presentedVideoHeight)) ||
                (scaleType == 0 && (fittedVideoHeight > presentedVideoHeight))) {
            resultingScaleX = presentedVideoHeight / videoHeight * videoWidth;
            resultingScaleY = presentedVideoHeight;
        } else {
            resultingScaleX = presentedVideoWidth;
            resultingScaleY = fittedVideoHeight;
        }

        // A TextureView already stretches its buffer to the view size, so each matrix scale is the
        // target size divided by the frame size. In the crop example at view scale 1, that is
        // 3413/1080 ≈ 3.16 horizontally and 1920/1920 = 1 vertically.
        float videoFitX = resultingScaleX / frameWidthF;
        float videoFitY = resultingScaleY / frameHeightF;
        transformMatrix.postScale(videoFitX, videoFitY, presentedVideoCenterX, presentedVideoCenterY);
        target.setTransform(transformMatrix);
        // Cleared only after the matrix has been applied.
        transformPending = false;
    }

    public final void setCenterCrop() {
        applyScaleType(1);
        scheduleTransform();
    }

    public final PreviewParams toParams() {
        // Captures the current settings in a form applyParams accepts. Every field is filled, so
        // applyParams applies each one when the snapshot is restored.
        return new PreviewParams()
                .setVideoSize(videoWidth, videoHeight)
                .setScaleType(scaleType)
                .setRotation(rotation)
                .setMirror(mirrored);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only a change in position or size re-arms the transform. It must be forced, because no
        // video setting changed and transformPending could otherwise be false.
        if (changed) {
            invalidateTransform();
        }
    }
    // endregion
}
