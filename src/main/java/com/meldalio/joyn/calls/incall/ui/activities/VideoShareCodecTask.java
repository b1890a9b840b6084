/*
 * Passes the codec of an outgoing video share session to the activity's video call controller when
 * run. The codec is cast to H264Codec, so a session carrying any other codec type throws
 * ClassCastException here. The controller is read when the task runs, so it must be set by then.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.platform.media.video.H264Codec;

final class VideoShareCodecTask implements Runnable {
    private final VideoShareActivity.OutgoingSessionListener listener;
    private final VideoShareActivity activity;
    private final SessionInfo sessionInfo;

    VideoShareCodecTask(VideoShareActivity.OutgoingSessionListener listener,
                                  VideoShareActivity activity, SessionInfo sessionInfo) {
        this.listener = listener;
        this.activity = activity;
        this.sessionInfo = sessionInfo;
    }

    @Override
    public void run() {
        activity.videoCallController.setVideoCodec((H264Codec) sessionInfo.getCodec());
    }
}
