/*
 * A TextureView that registers itself as its own surface-texture listener and passes each surface
 * event on to a set of CameraSurfaceListener objects. The instance initializer installs that
 * self-listener on every constructor path, and the public setter is blocked so it cannot be
 * replaced. Listeners are kept in a HashSet, so adding the same one twice has no effect and the
 * order of calls is unspecified.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.HashSet;

public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface CameraSurfaceListener {
        void onSurfaceTextureUpdated2(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed2(SurfaceTexture surfaceTexture);

        void onSurfaceTextureAvailable2(SurfaceTexture surfaceTexture, int width, int height);

        void onSizeChanged(int width, int height);
    }

    /**
     * Returned from onSurfaceTextureDestroyed. While it is true, the framework releases the
     * SurfaceTexture once it is destroyed.
     */
    private boolean releaseOnDestroy = true;
    protected HashSet<CameraSurfaceListener> listeners = new HashSet<>();

    {
        // Calls the superclass setter directly, because the override below always throws.
        super.setSurfaceTextureListener(this);
    }

    public CameraTextureView(Context context) {
        super(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        throw new RuntimeException("CameraTextureView.setSurfaceTextureListener should not be used, use addSurfaceTextureListener instead.");
    }

    public final void clearListeners() {
        listeners.clear();
    }

    public final void addListener(CameraSurfaceListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(CameraSurfaceListener listener) {
        listeners.remove(listener);
    }

    @Override
    @CallSuper
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Iterates a copy, so a listener may add or remove listeners during its callback without a
        // ConcurrentModificationException. Every dispatch method here copies first in the same
        // way.
        HashSet<CameraSurfaceListener> localListeners = new HashSet<>(listeners);
        for (CameraSurfaceListener listener : localListeners) {
            listener.onSurfaceTextureAvailable2(surface, width, height);
        }
    }

    @Override
    @CallSuper
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        HashSet<CameraSurfaceListener> localListeners = new HashSet<>(listeners);
        for (CameraSurfaceListener listener : localListeners) {
            listener.onSurfaceTextureDestroyed2(surface);
        }
        return releaseOnDestroy;
    }

    @Override
    @CallSuper
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        HashSet<CameraSurfaceListener> localListeners = new HashSet<>(listeners);
        for (CameraSurfaceListener listener : localListeners) {
            // For size changes only the new dimensions are forwarded, not the SurfaceTexture.
            listener.onSizeChanged(width, height);
        }
    }

    @Override
    @CallSuper
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        HashSet<CameraSurfaceListener> localListeners = new HashSet<>(listeners);
        for (CameraSurfaceListener listener : localListeners) {
            listener.onSurfaceTextureUpdated2(surface);
        }
    }
}
