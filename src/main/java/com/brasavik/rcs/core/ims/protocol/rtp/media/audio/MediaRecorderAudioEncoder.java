package com.brasavik.rcs.core.ims.protocol.rtp.media.audio;

import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaSample;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * MediaRecorderAudioEncoder
 */
public class MediaRecorderAudioEncoder extends MediaEncoder
{
	private MediaRecorder mediaRecorder;
	/**
	 * Local socket address through which MediaRecorder sends the recorded audio
	 */
	private final static String LOCAL_SOCKET = "com.brasavik.rcs.service.api.client.media.audio.socket.address";
	private LocalSocket mLocalSocketSender;

	private LocalServerSocket mLocalServerSocket;

	/**
	 * The logger
	 */
	static Logger logger = Logger.getLogger(MediaRecorderAudioEncoder.class.getName());

	private long mTimeStamp;

	/**
	 * Constructor
	 */
	public MediaRecorderAudioEncoder()
	{
		// Parent constructor
		super();
	}

	/**
	 * The listener is created first because the sender below connects to the address that it
	 * binds.
	 */
	@Override
	public void prepare()
	{
		// Create local server socket to get recorded audio samples and send data over the rtp stream
		new LiveAudioPlayerSocketListener().start();

		mediaRecorder  = new MediaRecorder();
		if (logger.isActivated()) {
			logger.info("create MediaRecorder");
		}
		mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

			public void onError(MediaRecorder mr, int reason, int what) {
				if (logger.isActivated()) {
					logger.error("mediaRecorder error : reason=" + reason);
				}
			}
		});

		// MediaRecorder requires the source before the output format, and the format before the
		// encoder. The output file must also be set before prepare().
		mediaRecorder.setAudioSource(android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION);
		mediaRecorder.setAudioEncodingBitRate(16000);
		mediaRecorder.setAudioChannels(1);

		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
		if (logger.isActivated()) {
			logger.info("set mediaRecorder source=MIC outputformat=AMR_WB audioencoder=AMR_WB");
		}

		// Create local socket sender to send audio samples recorded to local server socket
		mLocalSocketSender = new LocalSocket();
		if(logger.isActivated()){
			logger.info("new localSenderSocket");
		}
		// Connect the sender to its receiver
		try {
			// A failed connect aborts prepare before the recorder is given an output.
			mLocalSocketSender.connect(new LocalSocketAddress(LOCAL_SOCKET));
			if(logger.isActivated()){
				logger.info("localSenderSocket connect locally to the thread");
			}
		} catch (IOException e) {
			throw new RuntimeException("Fail to initialize audio recorder", e);
		}
		// The recorder writes encoded audio into the sender socket. The listener thread reads it
		// from the other end and turns it into samples.
		mediaRecorder.setOutputFile(mLocalSocketSender.getFileDescriptor());
		if (logger.isActivated()) {
			logger.info("mediaRecorder local socket sender endpoint = " + LOCAL_SOCKET);
		}

		// Prepare recording
		try {
			mediaRecorder.prepare();
			if (logger.isActivated()) {
				logger.info("prepare mediaRecorder");
			}
		} catch (Exception e) {
			throw new RuntimeException("Fail to initialize audio recorder", e);
		}

	}

	@Override
	public void release()
	{
		// stop() throws if the recorder never started. The sender is closed in finally all the
		// same, so the listener's read ends, and release() still runs.
		try {
			// Stop recorder
			mediaRecorder.stop();
			if (logger.isActivated()) {
				logger.info("stop MediaRecorder");
			}
			mediaRecorder.reset();
		} catch (Exception e) {
			logger.warn("Fail to release recorder");
		} finally {
			try {
				mLocalSocketSender.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (logger.isActivated()) {
				logger.info("release localSocketSender");
			}
			mediaRecorder.release();
		}
	}

	@Override
	public void start()
	{
		mediaRecorder.start();
	}

	/**
	 * Accepts a single connection, forwards everything read as samples until end of stream, then
	 * closes the server socket.
	 */
	private class LiveAudioPlayerSocketListener extends Thread {

		public LiveAudioPlayerSocketListener() {
			// Bound on the caller's thread, so the address is there before prepare() connects to it
			try {
				mLocalServerSocket = new LocalServerSocket(LOCAL_SOCKET);
			} catch (IOException e) {
				throw new RuntimeException("Fail to initialize audio recorder", e);
			}
		}

		@Override
		public void run() {
			try {
				boolean isSocketOpen = true;
				while (isSocketOpen) {
					LocalSocket receiver = mLocalServerSocket.accept();
					InputStream inputStream = receiver.getInputStream();
					byte[] buffer = new byte[1024];
					int bytesRead;

					if (logger.isActivated()) {
						logger.info("start reading inputstream in localsocket server");
					}
					// read() returns -1 once the sender side is closed, which ends the loop.
					while ((bytesRead = inputStream.read(buffer)) >= 0) {
						// Send data to call session
						byte[] data = new byte[bytesRead];
						System.arraycopy(buffer, 0, data , 0, bytesRead);

						sendSample(new MediaSample(data, mTimeStamp));
						// Advances by 100 per chunk whatever its size. For example, the third
						// chunk read is stamped 200.
						mTimeStamp = mTimeStamp+100L;
					}
					// Only one connection is ever served; the outer loop runs once.
					isSocketOpen = false;
					if (logger.isActivated()) {
						logger.info("stop reading inputstream in localsocket server");
					}
				}
			} catch (IOException e) {
				logger.error("Error while reading recorded data", e);
			} finally {
				try {
					if (mLocalServerSocket != null) {
						mLocalServerSocket.close();
					}
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.getMessage());
				}
			}
		}
	}
}
