/*
 * Passes the negotiated session's codec to the activity's video preview. The cast requires
 * getCodec to return an H264Codec, and videoPreview must be non-null when this runs.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.platform.media.video.H264Codec;

final class CodecSetRunnable implements Runnable {
    final VideoCallActivity activity;
    final SessionInfo sessionInfo;

    CodecSetRunnable(VideoCallActivity activity, SessionInfo sessionInfo) {
        this.activity = activity;
        this.sessionInfo = sessionInfo;
    }

    @Override
    public final void run() {
        activity.videoPreview.setCodec((H264Codec) sessionInfo.getCodec());
    }
}
