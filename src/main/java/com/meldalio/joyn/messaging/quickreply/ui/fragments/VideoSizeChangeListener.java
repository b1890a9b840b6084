/*
 * Listener installed on the fragment's video player. When the video size changes, it compares the
 * video's pixel size with the texture view's current size and applies a scale matrix to the
 * texture, pivoting on the texture's centre. When no branch matches, as when both sizes are equal,
 * the scale stays at the identity (1, 1).
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import android.graphics.Matrix;
import android.media.MediaPlayer;

final class VideoSizeChangeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final FragmentVideoMessage fragment;
    VideoSizeChangeListener (FragmentVideoMessage fragment) {
        this.fragment = fragment;
    }

    // Scales the texture around its centre according to the new video size.
    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        float transformedWidth;
        float transformedHeight;

        float videoWidth = (float)this.fragment.videoTexture.getWidth();
        float videoHeight = (float)this.fragment.videoTexture.getHeight();

        float videoProportionWidth = 1.0F;
        float videoProportionHeight = 1.0F;

        float videoHeightF = (float)height;
        float videoWidthF = (float)width;

        // When the video is larger in both dimensions, each axis scales by video over texture: a
        // 2000x1000 video on a 1000x500 texture gives (2, 2).
        if (videoWidthF > videoWidth && videoHeightF > videoHeight) {
            videoProportionWidth = videoWidthF / videoWidth;
            videoProportionHeight = videoHeightF / videoHeight;
        } else if (videoWidthF < videoWidth && videoHeightF < videoHeight) {
            videoProportionWidth = videoHeight / videoHeightF;
            videoProportionHeight = videoWidth / videoWidthF;
        } else if (videoWidth > videoWidthF) {
            transformedWidth = videoWidth / videoWidthF;
            transformedHeight = videoHeight / videoHeightF;
            videoProportionHeight = transformedWidth / transformedHeight;
        } else if (videoHeight > videoHeightF) {
            transformedWidth = videoHeight / videoHeightF;
            transformedHeight = videoWidth / videoWidthF;
            videoProportionWidth = transformedWidth / transformedHeight;
        }

        // The pivot is truncated to whole pixels, so a 1001x500 texture pivots at (500, 250).
        int centerX = (int)(videoWidth / 2);
        int centerY = (int)(videoHeight / 2);

        Matrix matrix = new Matrix();
        matrix.setScale(videoProportionWidth, videoProportionHeight, centerX, centerY);
        this.fragment.videoTexture.setTransform(matrix);
    }
}
