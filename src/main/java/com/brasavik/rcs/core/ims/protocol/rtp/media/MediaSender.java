/*
 * Packetizes outgoing media samples and sends the packets through an RTCP session on a dedicated
 * HandlerThread. send() posts each sample as a message, and the thread's Handler runs the
 * packetizer and sends each non-null packet, counting packets, frames and time spent. start()
 * creates the thread once; samples sent before its Handler exists are dropped. release() queues a
 * stop behind pending samples, waits for the thread to end and logs the totals. Errors that arrive
 * through the MediaListener interface are passed to an optional Listener.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.brasavik.rcs.utils.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import local.rtp.packet.RtpPacket2;
import local.rtp.session.RtcpSession;

/**
 * MediaSender uses MediaPacketizer to packetize MediaSample and sends resulting RtpPacket(s)
 */
public class MediaSender implements MediaListener {
  private static final Logger logger = Logger.getLogger(MediaSender.class.getName());
  private String name;
  private MediaPacketizer packetizer;
  private RtcpSession rtpSession;
  private SenderThread senderThread;
  private Listener listener;

  public interface Listener {
    void onError();
  }

  public MediaSender(String name, MediaPacketizer packetizer, RtcpSession rtpSession) {
    this.name = name;
    this.packetizer = packetizer;
    this.rtpSession = rtpSession;
  }

  @Override
  public void onError() {
    // With no Listener set, the error is ignored.
    if (listener != null) {
      listener.onError();
    }
  }

  public synchronized void release() {
    if (senderThread != null) {
      Handler handler = senderThread.getHandler();
      if (handler != null) {
        // Queued behind pending samples, so they are sent before the thread quits.
        handler.sendMessage(handler.obtainMessage(SenderThread.MSG_RELEASE));
      } else {
        // No handler yet: quit() waits for the looper to exist, then stops it.
        senderThread.quit();
      }
      try {
        // Wait until processing is complete
        senderThread.join();
        // The average is computed in float, so zero frames gives NaN rather than an exception; for
        // example, 12 ms over 3 frames logs 4.0.
        logger.debug("MediaDebug | " + name + " | FramesExtracted: " + senderThread.framePackets.get() + " Packets Sent: "
                + senderThread.totalPackets.get() + " Avg per Frame: " + (float) senderThread.timeElapsed.get() / (float) senderThread.framePackets.get());
        // Left set if the join is interrupted, so start() will not create a new thread.
        senderThread = null;
      } catch (InterruptedException e) {
        logger.warn("Sender thread join() was interrupted", e);
      }
    }
  }

  public void send(MediaSample mediaSample) {
    try {
          // Called from MediaEncoder.sendSample on the encoder's thread. The sample is dropped
          // when there is no thread or its Handler is not created yet, and sendMessage returns
          // false once the looper is quitting.
          if (senderThread != null) {
            Handler handler = senderThread.getHandler();
            if (handler != null) {
              boolean success = handler.sendMessage(handler.obtainMessage(SenderThread.MSG_SEND_DATA, mediaSample));
              if (!success) {
                logger.debug("Could not add send message!!!");
              }
            }
          }
    } catch (Exception e) {
      logger.error("Error sending message to sender thread.", e);
    }
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void start() {
    // A second call while a thread exists does nothing.
    if (senderThread == null) {
      senderThread = new SenderThread(name, packetizer, rtpSession);
      senderThread.start();
    }
  }

  private static class SenderThread extends HandlerThread {
    private static final int MSG_SEND_DATA = 1;
    private static final int MSG_RELEASE = 2;
    private MediaPacketizer packetizer;
    private RtcpSession rtpSession;
    private Handler handler;
    /**
     * These counters are updated on the sender thread and read by release() on another thread
     * after join.
     */
    private AtomicInteger totalPackets = new AtomicInteger();
    private AtomicInteger framePackets = new AtomicInteger();
    private AtomicLong timeElapsed = new AtomicLong();

    public SenderThread(String name, final MediaPacketizer packetizer, RtcpSession rtpSession) {
      super(name);
      this.packetizer = packetizer;
      this.rtpSession = rtpSession;
    }

    private void release() {
      // quit() discards any messages still queued behind MSG_RELEASE.
      quit();
    }

    private void sendMedia(MediaSample codedFrame) {
      // The timing covers packetizing and sending every packet of this frame.
      long start = System.currentTimeMillis();
      if (codedFrame != null) {
        RtpPacket2[] rtpPackets = packetizer.process(codedFrame);
        // A null or empty result does not count as a frame and adds no time.
        if (rtpPackets != null && rtpPackets.length > 0) {
          for (int i = 0; i < rtpPackets.length; i++) {
            RtpPacket2 packet = rtpPackets[i];
            if (packet != null) {
              rtpSession.send(packet);
              // Only non-null packets are counted; for example, three packets with one null add 2
              // to totalPackets and 1 to framePackets.
              totalPackets.incrementAndGet();
            }
          }
          framePackets.incrementAndGet();
          timeElapsed.addAndGet(System.currentTimeMillis() - start);
        }
      }
    }

    public Handler getHandler() {
      return handler;
    }

    @Override
    protected void onLooperPrepared() {
      // Built on the looper thread; until then getHandler() returns null and send() drops samples.
      handler = new SenderHandler(this);
    }

    private static class SenderHandler extends Handler {
      /**
       * A weak reference, so once the thread is collected, messages are logged and ignored.
       */
      private WeakReference<SenderThread> mWeakPlayerThread;

      SenderHandler(SenderThread senderThread) {
        mWeakPlayerThread = new WeakReference<>(senderThread);
      }

      @Override
      public void handleMessage(Message msg) {
        int what = msg.what;

        SenderThread senderThread = mWeakPlayerThread.get();
        if (senderThread == null) {
          logger.warn("SenderHandler.handleMessage: weak ref is null");
          return;
        }

        switch (what) {
          case MSG_SEND_DATA:
            MediaSample encodedFrame = (MediaSample) msg.obj;
            senderThread.sendMedia(encodedFrame);
            break;
          case MSG_RELEASE:
            senderThread.release();
            break;
          default:
            // An unknown code throws on the sender thread.
            throw new RuntimeException("unknown message " + what);
        }

      }
    }
  }
}
