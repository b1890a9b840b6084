/*
 * Shows a panorama through a TextureView whose surface callbacks go to a PanoramaRenderThread, and
 * turns scroll input into yaw changes on that renderer. Loading an image, full or sampled, first
 * builds a fresh TextureView and renderer, so loadImage or showFile must run before any rotation
 * can take effect. The renderer field and the paused flag are the shared state: rotation is
 * dropped while paused, before loading, after release, or until the renderer reports ready.
 */
package com.meldalio.joyn.panorama.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.meldalio.joyn.panorama.ui.widget.render.PanoramaRenderThread;

import java.io.File;

public class CylindricPanoramaView extends PanoramaView {

    private PanoramaRenderThread renderer;

    private boolean paused;

    public CylindricPanoramaView(Context context) {
        super(context);
    }

    public CylindricPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rotates the view by the given yaw delta and requests a redraw.
     *
     * @param yaw The yaw delta to add to the current position.
     * @return true if succeeded. False otherwise.
     */
    private boolean rotateBy(final float yaw) {
        // A rotation is refused rather than queued, so a scroll that arrives in any of these
        // states is lost.
        if (paused || renderer == null || !renderer.isReady()) {
            return false;
        }
        renderer.setYaw(renderer.getYaw() + yaw);
        renderer.requestDraw();
        return true;
    }

    private void initRenderer() {
        // Any earlier TextureView is removed, so the view only ever holds the surface of the
        // newest renderer.
        removeAllViews();
        final TextureView textureView = new TextureView(getContext());
        addView(textureView);
        renderer = new PanoramaRenderThread();
        textureView.setSurfaceTextureListener(renderer);
    }

    /**
     * Call this if you want to no longer use this cylindric panorama view.
     */
    @Override
    public final void release() {
        // Only acts while a renderer exists and is still running; a second call, or a call before
        // any load, does nothing.
        if (renderer != null && !renderer.isFinished()) {
            renderer.quit();
            renderer = null;
            removeAllViews();
        }
    }

    @Override
    public final void scrollBy(final float deltaX) {
        rotateBy(deltaX);
    }

    @Override
    public final void loadImage(final File imageFile) {
        initRenderer();
        renderer.loadFull(imageFile);
    }

    @Override
    public final boolean onScroll(final float distanceX, final float distanceY) {
        // Both axes feed the same yaw change. For example, distanceX 10 and distanceY 0 add 2.8125
        // to the yaw. The result tells the gesture handler whether the scroll was consumed.
        return rotateBy((distanceX + distanceY) * 0.28125f);
    }

    @Override
    public final void reload() {
    }

    public final void showFile(final File file) {
        initRenderer();
        renderer.loadSampled(file);
    }

    @Override
    public final void pause() {
        paused = true;
    }

    @Override
    public final void resume() {
        paused = false;
    }
}
