/*
 * Receives coded samples, rebuilds them into frames on a single background executor, and hands
 * each frame to a player HandlerThread, whose subclass does the decoding. add() records arrival in
 * the shared StreamStatistics, the executor runs the depacketizer, and decodedSample() posts the
 * frame to the thread's Handler. Listener changes and release use the same message queue, so they
 * take effect in order with the frames already queued. Frames are dropped until start() has run
 * and the thread has created its Handler. release() queues teardown, blocks until the thread ends,
 * then logs the statistics.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.brasavik.rcs.utils.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class MediaPlayer {

	protected static Logger logger = Logger.getLogger(MediaPlayer.class.getName());
	StreamStatistics statistics = new StreamStatistics();
	/**
	 * A single thread, so the depacketizer receives samples in the order add() is called and is
	 * never entered concurrently.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();
	MediaDepacketizer depacketizer;
	private String threadName;
	private MediaDecoder decoder;
	private PlayerThread playerThread;
	private MediaListener listener;

	protected MediaPlayer(String threadName, MediaDepacketizer depacketizer, MediaDecoder decoder) {
		this.depacketizer = depacketizer;
		this.threadName = threadName;
		this.decoder = decoder;
	}

	/**
	 * Posts a complete frame to the player thread. With no thread, or no Handler yet, the frame is
	 * dropped without notice; a false return means the looper is quitting.
	 */
	final void decodedSample(final CodedSample codedSample) {
		try {
			if (playerThread != null) {
				Handler handler = playerThread.getHandler();
				if (handler != null) {
					boolean success = handler.sendMessage(handler.obtainMessage(PlayerThread.MSG_FRAME_AVAILABLE, codedSample));
					if (!success) {
						logger.warn("Could not add decode message!!!");
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error sending message to player thread.", e);
		}
	}

	public void add(final CodedSample codedSample) {
		// Runs on the caller's thread before queuing, so the first arrival time for this timestamp
		// is stored before extraction is measured.
		statistics.sampleReceived(codedSample.timestamp);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				depacketizer.depacketize(codedSample);
				CodedSample encodedFrame = depacketizer.getNextSample();
				// Called for every sample, whether or not a frame came out.
				statistics.frameExtracted(codedSample.timestamp);
				if (encodedFrame != null) {
					statistics.frameUnpacked();
					// The extracted frame takes the playout time of the sample that completed it.
					encodedFrame.playoutTime = codedSample.playoutTime;
					decodedSample(encodedFrame);
				}
			}
		});
	}

	/**
	 * The subclass builds the decoding thread; it gets the same statistics object that release()
	 * logs.
	 */
	protected abstract PlayerThread createPlayerThread(StreamStatistics statistics, MediaDecoder decoder, MediaListener listener);

	public synchronized boolean isStarted() {
		return playerThread != null && playerThread.isAlive();
	}

	/**
	 * Release allocated media CODEC resources
	 */
	public synchronized void release() {
		if (playerThread != null) {
			Handler handler = playerThread.getHandler();
			// getHandler() is null until onLooperPrepared runs. getLooper() blocks until the
			// looper exists for a started thread and returns null if the thread is not alive, so
			// this branch handles a thread that has started but has no Handler yet.
			if (handler == null && playerThread.getLooper() != null) {
				// The looper runs onLooperPrepared before this runnable, and queued frames go first.
				final PlayerThread thread = playerThread;
				new Handler(playerThread.getLooper()).post(new Runnable() {
					@Override
					public void run() {
						thread.release();
					}
				});
			} else if (handler != null) {
				// MSG_RELEASE is queued behind any pending frames, so those are decoded before
				// teardown.
				handler.sendMessage(handler.obtainMessage(PlayerThread.MSG_RELEASE));
			}
			try {
				// Wait until processing is complete
				playerThread.join();
				// Cleared only after a completed join; if the join is interrupted the field stays
				// set and start() will not create a new thread.
				playerThread = null;
			} catch (InterruptedException e) {
				logger.warn("Player thread join() was interrupted", e);
			}
			// This object's statistics field still holds the counters, even though the thread
			// dropped its own reference.
			logger.debug("MediaDebug | " + threadName + " | " + " SamplesReceived: " + statistics.getSamplesReceived() + " FramesUnpacked: "
					+ statistics.getFramesUnpacked() + " DecodeFrames: " + statistics.getFramesDecoded() + " DecodeErrors: "
					+ statistics.getDecodeErrors() + " Extract Avg(ms): " + statistics.extractAvg() + " Decode Avg(ms): " + statistics.decodeAvg()
					+ " Decode Elapsed Avg(ms): " + statistics.decodeElapsedAvg() + " Play avg(ms): " + statistics.playAvg());
		}
	}

	/**
	 * Sets a callback to notify of the incoming video properties change
	 */
	public void setIncomingOrientationListener(MediaDecoder.IncomingVideoPropertiesChanged listener) {
		decoder.setIncomingVideoPropertiesChanged(listener);
	}

	/**
	 * The stored listener is used by threads that start() creates later. A running thread gets it
	 * by message, so decoder.setListener runs on the player thread; if the Handler is not ready
	 * yet, the thread keeps the listener it was built with.
	 */
	public void setMediaListener(MediaListener listener) {
		this.listener = listener;
		try {
			if (playerThread != null) {
				Handler handler = playerThread.getHandler();
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(PlayerThread.MSG_SET_MEDIA_LISTENER, listener));
				}
			}
		} catch (Exception e) {
			logger.error("Error sending message to player thread.", e);
		}
	}

	public void start() {
		// One thread per player; calling start() again while a thread exists does nothing.
		if (playerThread == null) {
			playerThread = createPlayerThread(statistics, decoder, listener);
			playerThread.start();
		}
	}

	/**
	 * Looper thread that owns the decoder; it handles every message in arrival order.
	 */
	public abstract static class PlayerThread extends HandlerThread {

		private final static int MSG_FRAME_AVAILABLE = 1;
		private final static int MSG_SET_MEDIA_LISTENER = 2;
		private final static int MSG_RELEASE = 3;
		protected MediaDecoder decoder;
		protected MediaListener listener;
		protected StreamStatistics statistics;
		private Handler handler;

		public PlayerThread(String name, StreamStatistics statistics, MediaDecoder decoder, MediaListener listener) {
			super(name);
			this.decoder = decoder;
			this.statistics = statistics;
			// Calls decoder.setListener at once, so the decoder must be non-null when the thread
			// is constructed.
			setMediaListener(listener);
		}

		/**
		 * Runs on this thread. quit() discards messages still queued, so frames posted after
		 * MSG_RELEASE are never decoded.
		 */
		private void release() {
			decoder.release();
			decoder = null;
			statistics = null;
			onRelease();
			quit();
		}

		/**
		 * Removes only queued frames; pending listener and release messages stay.
		 */
		public void clearPendingFrames() {
			if (handler != null) {
				handler.removeMessages(MSG_FRAME_AVAILABLE);
			}
		}

		protected abstract void decodeSample(CodedSample codedFrame);

		public Handler getHandler() {
			return handler;
		}

		@Override
		protected void onLooperPrepared() {
			// Created on the looper thread; until then getHandler() returns null and the outer
			// player drops frames.
			handler = new PlayerHandler(this);
		}

		protected abstract void onRelease();

		protected void setMediaListener(MediaListener listener) {
			this.listener = listener;
			decoder.setListener(listener);
		}

		@Override
		public synchronized void start() {
			super.start();
			// Runs on the caller's thread after the looper thread starts, not on the player
			// thread.
			decoder.startDecoder();
		}

		private static class PlayerHandler extends Handler {
			/**
			 * A weak reference, so the Handler does not keep the thread reachable; once the thread
			 * is collected, messages are logged and ignored.
			 */
			private WeakReference<PlayerThread> mWeakPlayerThread;

			PlayerHandler(PlayerThread playerThread) {
				mWeakPlayerThread = new WeakReference<PlayerThread>(playerThread);
			}

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;

				PlayerThread playerThread = mWeakPlayerThread.get();
				if (playerThread == null) {
					logger.warn("PlayerHandler.handleMessage: weak ref is null");
					return;
				}

				switch (what) {
				case MSG_FRAME_AVAILABLE:
					CodedSample encodedFrame = (CodedSample) msg.obj;
					playerThread.decodeSample(encodedFrame);
					break;
				case MSG_SET_MEDIA_LISTENER:
					MediaListener listener = (MediaListener) msg.obj;
					playerThread.setMediaListener(listener);
					break;
				case MSG_RELEASE:
					playerThread.release();
					break;
				default:
					// An unknown code throws on the player thread.
					throw new RuntimeException("unknown message " + what);
				}

			}
		}
	}
}
