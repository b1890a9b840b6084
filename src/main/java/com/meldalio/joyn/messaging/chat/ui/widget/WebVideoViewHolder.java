package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.meldalio.joyn.R;

public final class WebVideoViewHolder extends ChatViewHolder {

    /**
     * Shared by all instances and advanced only by generateVideoId.
     */
    private static int frameIndex = 0;

    public static int[] FRAME_IDS = {
            R.id.web_video_frame_0,
            R.id.web_video_frame_1,
            R.id.web_video_frame_2,
            R.id.web_video_frame_3,
            R.id.web_video_frame_4,
            R.id.web_video_frame_5
    };

    /** Hosts the player fragment once the video plays. */
    public ViewGroup videoContainer;

    public ImageView playIcon;

    public TextView titleView;

    public TextView descriptionView;

    public YouTubeThumbnailView thumbnailView;


    public WebVideoViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Cycles through the six ids: index 5 wraps to 0. The index starts at 0 and is incremented
     * first, so the first call returns web_video_frame_1. Each played video gets a fresh container id.
     */
    public static int generateVideoId() {
        frameIndex = (frameIndex + 1) % 6;
        return FRAME_IDS[frameIndex];
    }

    /**
     * Returns the id last handed out by generateVideoId, or web_video_frame_0 before any call.
     */
    public static int getCurrentVideoId() {
        return FRAME_IDS[frameIndex];
    }
}
