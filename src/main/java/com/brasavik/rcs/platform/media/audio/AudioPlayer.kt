/*
 * Plays encoded audio by decoding each sample and writing the PCM data to an AudioTrack on a
 * dedicated audio-priority handler thread. start() builds the track and thread and posts a start
 * message, play() posts each sample, and stop() posts a close message and then blocks until the
 * thread ends. The thread runs all decoder and track work in message order, so samples posted
 * right after start() are handled only after initialisation. start() must come before play() or
 * stop(), and setListener() must come before start() to reach the thread.
 */
package com.brasavik.rcs.platform.media.audio

import android.annotation.SuppressLint
import android.media.AudioTrack
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process

import com.brasavik.rcs.platform.media.EncodedSample
import com.brasavik.rcs.utils.logger.Logger

import java.lang.ref.WeakReference

class AudioPlayer(
        private val codec: AmrWbCodec,
        private val audioTrackFactory: AudioTrackFactory = AudioTrackFactory(),
        private val audioDecoder: AudioDecoder = AudioDecoder(codec)
) {

    interface Listener {
        fun onError()
    }

    /**
     * Owns the decoder and track. It touches them only from its own looper, so they need no
     * locking.
     */
    class PlayerThread(
            private val audioDecoder: AudioDecoder,
            private val audioTrack: AudioTrack,
            private val weakListener: WeakReference<Listener>
    ) : HandlerThread("AudioPlayerThread", Process.THREAD_PRIORITY_AUDIO) {

        companion object {
            const val MSG_START = 0
            const val MSG_PLAY = 1
            const val MSG_CLOSE = 2
        }

        /**
         * Holds the thread only weakly. If the thread has been collected, each message is dropped
         * with a warning.
         */
        class PlayerHandler(private val weakPlayer: WeakReference<PlayerThread>, looper: Looper) : Handler(looper) {

            override fun handleMessage(message: Message) {
                val what = message?.what

                val player = weakPlayer.get()
                if (player == null) {
                    logger.warn("PlayerHandler.handleMessage: weak ref is null")
                    return
                }
                when (what) {
                    MSG_START -> player.init()
                    MSG_PLAY -> {
                        // Play messages carry the sample in obj, as posted by AudioPlayer.play().
                        val encodedSample = message!!.obj as EncodedSample
                        player.play(encodedSample)
                    }
                    MSG_CLOSE -> player.close()
                }
            }
        }

        /**
         * Created on first use from the thread's looper, which waits until the started thread has
         * prepared it.
         */
        val handler: Handler by lazy { PlayerHandler(WeakReference(this), looper) }
        /**
         * Counts every play message, including ignored ones. Both counters are logged on close.
         */
        private var encodedSamplesReceived: Int = 0
        private var playedSamples: Int = 0
        /**
         * Set only after a successful init and cleared by close, so samples arriving before start
         * or after close never reach the released decoder.
         */
        private var running: Boolean = false

        @SuppressLint("NewApi")
        private fun close() {
            // quitSafely still delivers play messages that are already queued, and this flag makes
            // them no-ops.
            running = false
            audioDecoder.release()
            audioTrack.release()
            logger.debug("MediaDebug| PlayedSamples: $playedSamples SamplesReceived: $encodedSamplesReceived")
            quitSafely()
        }

        private fun init() {
            // On failure the thread quits before the listener is notified, so a later join in
            // stop() returns.
            if (audioTrack.state != AudioTrack.STATE_INITIALIZED) {
                logger.debug("Can't initiate AudioTrack, invalid state")
                close()
                val listener = weakListener.get()
                listener?.onError()
                return
            }
            audioTrack.play()
            audioDecoder.start()
            running = true
        }

        private fun play(sample: EncodedSample) {
            encodedSamplesReceived++

            if (!running) {
                logger.debug("Player thread not running, ignoring sample")
                return
            }

            // A null result means no PCM output, so the sample counts as received but not played.
            val pcmSample = audioDecoder.decode(sample)

            if (pcmSample != null) {
                audioTrack.write(pcmSample.data, 0, pcmSample.data.size)
                ++playedSamples
            }
        }
    }

    private lateinit var playerThread: PlayerThread
    private var weakListener: WeakReference<Listener> = WeakReference(null)

    /**
     * Returns at once; decoding happens later on the player thread.
     */
    fun play(sample: EncodedSample) {
        with(playerThread.handler) {
            obtainMessage(PlayerThread.MSG_PLAY, sample)
                    .let {
                        sendMessage(it)
                    }
        }
    }

    fun setListener(listener: Listener) {
        weakListener = WeakReference(listener)
    }

    /**
     * The thread captures the current listener reference here, so a later setListener() call does
     * not reach it.
     */
    fun start() {
        playerThread = PlayerThread(
                audioDecoder,
                audioTrackFactory.create(codec),
                weakListener
        )
        playerThread.start()

        // Reading the handler after start() lets the lazy looper lookup wait for the thread to
        // prepare.
        with(playerThread.handler) {
            obtainMessage(PlayerThread.MSG_START)
                    .let {
                        sendMessage(it)
                    }
        }
    }

    fun stop() {
        with(playerThread.handler) {
            obtainMessage(PlayerThread.MSG_CLOSE)
                    .let {
                        sendMessage(it)
                    }
        }

        try {
            // Returns once the close message has made the looper quit.
            playerThread.join()
        } catch (e: InterruptedException) {
            logger.warn("Player thread join() was interrupted", e)
        }
    }

    companion object {

        val logger = Logger.getLogger(AudioPlayer::class.java.name)!!
    }
}
