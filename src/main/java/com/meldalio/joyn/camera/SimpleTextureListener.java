/*
 * Empty implementations of every CameraTextureView surface callback, so subclasses such as
 * SurfaceListener and TextureListener override only the events they handle.
 */
package com.meldalio.joyn.camera;

import android.graphics.SurfaceTexture;

import com.meldalio.joyn.camera.ui.widget.CameraTextureView;

/** No-op implementation of {@link CameraTextureView.CameraSurfaceListener} */
public class SimpleTextureListener implements CameraTextureView.CameraSurfaceListener {

    @Override
    public void onSizeChanged(int width, int height) { }

    @Override
    public void onSurfaceTextureDestroyed2(SurfaceTexture texture) { }

    @Override
    public void onSurfaceTextureAvailable2(SurfaceTexture texture, int width, int height) { }

    @Override
    public void onSurfaceTextureUpdated2(SurfaceTexture texture) { }
}
