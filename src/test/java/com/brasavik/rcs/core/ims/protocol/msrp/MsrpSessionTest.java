/*
 * Connects two MSRP sessions over a TCP socket on loopback and sends a message larger than two
 * chunks from one to the other. The passive side wraps a server socket and is opened on a separate
 * thread while the active side connects to it. After the active side sends an empty chunk, data is
 * streamed in chunks with a success report requested. The listeners collect events in blocking
 * queues that the test polls with a timeout.
 */
package com.brasavik.rcs.core.ims.protocol.msrp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsrpSessionTest {

    /**
     * Records only received data and transfer outcomes; progress and abort callbacks are ignored.
     */
    private static final class Events implements MsrpEventListener {
        final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
        final BlockingQueue<String> transferred = new LinkedBlockingQueue<>();

        public void msrpDataTransfered(String msgId) { transferred.add(msgId); }
        public void msrpDataReceived(String msgId, byte[] data, String mimeType) { received.add(new Object[] {msgId, data, mimeType}); }
        public void msrpTransferProgress(long currentSize, long totalSize) { }
        public boolean msrpTransferProgress(long currentSize, long totalSize, byte[] data) { return false; }
        public void msrpTransferAborted() { }
        /**
         * Errors go into the same queue as completed transfers, prefixed with error:, so a failure
         * surfaces as a wrong value in the assertion on m1.
         */
        public void msrpTransferError(String msgId, String error, MsrpSession.TypeMsrpChunk type) { transferred.add("error:" + error); }
    }

    /**
     * From is this session's own path and to is the peer's path; the two sessions below get them
     * swapped.
     */
    private static MsrpSession session(String from, String to, Events events) {
        MsrpSession session = new MsrpSession();
        session.setFrom(from);
        session.setTo(to);
        session.addMsrpEventListener(events);
        return session;
    }

    @Test
    public void chunkedMessageGoesBetweenTwoSessionsOnLoopback() throws Exception {
        // A backlog of 1 covers the single active connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String passivePath = "msrp://127.0.0.1:" + server.getLocalPort() + "/passive1;tcp";
        String activePath = "msrp://127.0.0.1:9/active1;tcp";
        Events passiveEvents = new Events();
        Events activeEvents = new Events();
        MsrpSession passive = session(passivePath, activePath, passiveEvents);
        MsrpSession active = session(activePath, passivePath, activeEvents);
        passive.setConnection(new MsrpConnection(passive, server));
        // The active side connects to the port of the passive side's server socket.
        active.setConnection(new MsrpConnection(active, "127.0.0.1", server.getLocalPort(), false));
        try {
            // The passive open runs on its own thread while the active side opens on the test
            // thread; join waits at most 5 seconds for it.
            Thread accept = new Thread(() -> {
                try {
                    passive.getConnection().open();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            accept.start();
            active.getConnection().open();
            active.sendEmptyChunk();
            accept.join(5000);

            // More than two chunks, and a report asked for at the end
            byte[] data = new byte[MsrpSession.MAX_CHUNK_SIZE * 2 + 10];
            // Each byte is its index modulo 256, so misordered or lost chunks break the array
            // comparison.
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) i;
            }
            active.setSuccessReportOption(true);
            active.sendChunks(new ByteArrayInputStream(data), "m1", "application/octet-stream", data.length,
                    MsrpSession.TypeMsrpChunk.Unknown);

            Object[] received = passiveEvents.received.poll(5, TimeUnit.SECONDS);
            assertEquals("m1", received[0]);
            assertArrayEquals(data, (byte[]) received[1]);
            assertEquals("application/octet-stream", received[2]);
            assertEquals("m1", activeEvents.transferred.poll(5, TimeUnit.SECONDS));
        } finally {
            active.close();
            passive.close();
        }
    }
}
