/*
 * Plays incoming early-media audio by wiring one RTP stream to an AMR depacketizer and an audio
 * player built from the session's codec. Packets arrive through the stream's data callback, are
 * turned into coded samples, reassembled, and handed to the player. Error and timeout callbacks
 * shut both ends down through stop, so start and stop are the only calls a caller needs to make.
 */
package com.meldalio.rcslib.core.files

import timber.log.Timber
import com.brasavik.rcs.core.ims.protocol.rtp.RtpFactory
import com.brasavik.rcs.core.ims.protocol.rtp.RtpPacket
import com.brasavik.rcs.core.ims.protocol.rtp.RtpStream
import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo
import com.brasavik.rcs.core.ims.protocol.rtp.media.CodedSample
import com.brasavik.rcs.core.ims.protocol.rtp.media.audio.AmrDepacktizer
import com.brasavik.rcs.platform.media.EncodedSample
import com.brasavik.rcs.platform.media.audio.AmrWbCodec
import com.brasavik.rcs.platform.media.audio.AudioPlayer

/**
 * Player implementation for early media sessions. Receives RTP packets from the RtpStream, depacketizes them into
 * encoded samples and passes them to the AudioPlayer for playback.
 */
class EarlyMediaPlayer(sessionInfo: SessionInfo) : RtpStream.DataListener, RtpStream.ErrorListener, AudioPlayer.Listener {
    private val stream = RtpStream(sessionInfo, "EarlyMediaSession", RtpFactory())
    private val depacketizer = AmrDepacktizer()
    /**
     * The cast throws ClassCastException during construction if the session carries any codec
     * other than AmrWbCodec.
     */
    private val codec: AmrWbCodec = sessionInfo.codec as AmrWbCodec
    private val player = AudioPlayer(codec)

    fun start() {
        Timber.d("Start EarlyMedia player. ")
        stream.open()
        player.start()
    }

    fun stop() {
        stream.close()
        player.stop()
    }

    /**
     * Init blocks run after the property initializers above, so the stream already exists when the
     * listeners are registered, which happens before start opens it.
     */
    init {
        stream.setErrorListener(this)
        stream.setDataListener(this)
    }

    override fun onDataPacketReceived(packet: RtpPacket) {
        val sample = CodedSample(packet.getData(), packet.getTimestamp(), packet.getSequenceNumber())
        depacketizer.depacketize(sample)
        val nextSample: CodedSample? = depacketizer.getNextSample()
        // The depacketizer may buffer packets, so a null result just means no complete sample is
        // ready yet and this packet plays nothing.
        if (nextSample != null) player.play(EncodedSample(nextSample.data, nextSample.timestamp))
    }

    override fun onError() {
        Timber.d("Error on RTPStream or AudioPlayer. Stopping player")
        stop()
    }

    override fun onTimeout() {
        Timber.d("RTPStream timeout reached, no data received. Stopping player")
        stop()
    }
}
