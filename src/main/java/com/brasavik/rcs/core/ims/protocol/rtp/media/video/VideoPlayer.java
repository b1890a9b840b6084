/*
 * Plays an incoming video stream. Depacketized samples are decoded on a VideoPlayerThread that
 * records timing statistics. When the average play delay exceeds 1000, it drops queued frames and
 * reports high delay to the listener. Surface and codec changes are forwarded to the VideoDecoder
 * given at construction.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import android.view.Surface;

import com.brasavik.rcs.core.ims.protocol.rtp.media.CodedSample;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaDecoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaDepacketizer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaListener;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaPlayer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.StreamStatistics;
import com.brasavik.rcs.platform.media.video.H264Codec;

public abstract class VideoPlayer extends MediaPlayer {

    private com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoDecoder videoDecoder;

    protected VideoPlayer(String id, MediaDepacketizer depacketizer, MediaDecoder decoder) {
        super(id, depacketizer, decoder);
        // The decoder must be a VideoDecoder or the cast throws; a null decoder leaves the field
        // null, which the setters below check for.
        this.videoDecoder = (com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoDecoder) decoder;
    }

    public void setSurface(Surface surface) {
        if (videoDecoder != null) {
            videoDecoder.setSurface(surface);
        }
    }

    @Override
    protected com.brasavik.rcs.core.ims.protocol.rtp.media.MediaPlayer.PlayerThread createPlayerThread(StreamStatistics statistics, MediaDecoder decoder, MediaListener listener) {
        return new VideoPlayerThread(statistics, (com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoDecoder) decoder, listener);
    }

    public void setVideoCodec(H264Codec videoCodec) {
        if (videoDecoder != null) {
            videoDecoder.setVideoCodec(videoCodec);
        }
    }

    private static class VideoPlayerThread extends com.brasavik.rcs.core.ims.protocol.rtp.media.MediaPlayer.PlayerThread {

        VideoPlayerThread(StreamStatistics statistics, com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoDecoder decoder, MediaListener listener) {
            super("VideoPlayerHandleThread", statistics, decoder, listener);
        }

        @Override
        protected void decodeSample(CodedSample codedSample) {
            statistics.startDecoding();
            decoder.decode(codedSample);
            // Timing wraps only the decode call; the frame is then recorded as played before the
            // delay check.
            statistics.endDecoding(codedSample.timestamp);
            statistics.framePlayed(codedSample.timestamp);

            // Clearing the backlog lets playback catch up instead of staying behind; the listener
            // must implement VideoPlayerListener, since it is cast before onHighDelay.
            if (statistics.playAvg() > 1000.0F) {
                VideoPlayer.logger.debug("Video with high delay, clear frames and notify user. Delay: %.2f", statistics.playAvg());
                clearPendingFrames();
                if (listener != null)
                    ((VideoPlayerListener) listener).onHighDelay();
            }
        }

        @Override
        protected void onRelease() {

        }
    }
}
