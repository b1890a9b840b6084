package local.rtp.session;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import local.rtp.ParticipantInfo;
import local.rtp.packet.AppPacket;
import local.rtp.packet.CompoundPacket;
import local.rtp.packet.FeedbackMessage;
import local.rtp.packet.ReceiverReport;
import local.rtp.packet.ReceptionReport;
import local.rtp.packet.RtcpPacket;
import local.rtp.packet.RtpPacket2;
import local.rtp.packet.SenderReport;
import local.rtp.packet.SourceDescription;
import local.rtp.participant.LocalParticipant;
import local.rtp.participant.RemoteParticipant;
import local.rtp.util.NtpUtils;

/**
 * Part of the stand-in for the renamed RTP/RTCP library (no registry serves it): one RTP session
 * over UDP between a local and a remote participant (RFC 3550). Creating it binds the local RTP and
 * RTCP ports and starts receiving; open, init and start report whether that worked. It numbers and
 * stamps what it sends, keeps send and receive statistics, and sends a sender or receiver report
 * with the CNAME every five seconds.
 */
public class RtpSession implements RtcpSession {
    private static final long REPORT_INTERVAL_MS = 5000;

    private final String id;
    private final int payloadType;
    private final int clockRate;
    private final LocalParticipant local;
    private final RemoteParticipant remote;
    private final Stats sendStats = new Stats();
    private final Stats receiveStats = new Stats();

    private DatagramSocket dataSocket;
    private DatagramSocket controlSocket;
    private ScheduledExecutorService reporter;
    private volatile boolean opened;
    private volatile boolean closed;
    private volatile RtpListener rtpListener;
    private volatile RtcpListener rtcpListener;
    private int sequence = (int) (Math.random() * 0xFFFF);
    private long lastRtpTimestamp;
    private boolean sentSinceReport;
    private long lastSenderReport;
    private long lastSenderReportArrival;
    private long lastReportedExpected;
    private long lastReportedReceived;

    public RtpSession(String id, int payloadType, int clockRate, LocalParticipant local, RemoteParticipant remote) {
        this.id = id;
        this.payloadType = payloadType;
        this.clockRate = clockRate;
        this.local = local;
        this.remote = remote;
        open();
    }

    @Override
    public String getId() {
        return id;
    }

    public synchronized boolean open() {
        if (opened || closed) {
            return opened;
        }
        try {
            dataSocket = new DatagramSocket(local.getPort());
            controlSocket = new DatagramSocket(local.getRtcpPort());
        } catch (SocketException e) {
            closeSockets();
            return false;
        }
        opened = true;
        startReceiver("RTP " + id, dataSocket, true);
        startReceiver("RTCP " + id, controlSocket, false);
        reporter = Executors.newSingleThreadScheduledExecutor();
        reporter.scheduleAtFixedRate(this::sendReport, REPORT_INTERVAL_MS, REPORT_INTERVAL_MS, TimeUnit.MILLISECONDS);
        return true;
    }

    public boolean init() {
        return open();
    }

    public boolean start() {
        return open();
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isStarted() {
        return opened;
    }

    public void setSendBufferSize(int size) {
        applyToSockets(s -> s.setSendBufferSize(size));
    }

    public void setReceiveBufferSize(int size) {
        applyToSockets(s -> s.setReceiveBufferSize(size));
    }

    /** How long a receiving thread blocks before it looks again whether the session closed. */
    public void setTimeout(int timeoutMs) {
        applyToSockets(s -> s.setSoTimeout(timeoutMs));
    }

    public void setRtpListener(RtpListener listener) {
        this.rtpListener = listener;
    }

    public void setSessionListener(SessionListener listener) {
        this.rtpListener = listener;
    }

    public void setRtcpListener(RtcpListener listener) {
        this.rtcpListener = listener;
    }

    public void setListener(RtcpListener listener) {
        setRtcpListener(listener);
    }

    public Stats getSendStats() {
        return sendStats;
    }

    public Stats getReceiveStats() {
        return receiveStats;
    }

    @Override
    public boolean send(RtpPacket2 packet) {
        return sendPacket(packet);
    }

    /** Sends one RTP packet with the next sequence number and this side's SSRC. */
    public boolean sendPacket(RtpPacket2 packet) {
        if (!opened || closed) {
            return false;
        }
        byte[] bytes;
        synchronized (this) {
            packet.setSequenceNumber(sequence);
            sequence = (sequence + 1) & 0xFFFF;
            packet.setSsrc(local.getInfo().getId());
            if (packet.getPayloadType() < 0) {
                packet.setPayloadType(payloadType);
            }
            bytes = packet.encode();
            lastRtpTimestamp = packet.getTimestamp();
            sentSinceReport = true;
        }
        try {
            dataSocket.send(new DatagramPacket(bytes, bytes.length, remote.getRemoteAddress()));
            sendStats.count(packet.getPayload().length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sends a feedback message about the remote source, with a report as RFC 4585 asks. */
    public boolean sendFeedback(FeedbackMessage message) {
        message.setSenderSsrc(local.getInfo().getId());
        message.setMediaSsrc(remote.getInfo().getId());
        return sendControl(buildReport(), message);
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        opened = false;
        if (reporter != null) {
            reporter.shutdownNow();
        }
        closeSockets();
    }

    private void closeSockets() {
        if (dataSocket != null) {
            dataSocket.close();
        }
        if (controlSocket != null) {
            controlSocket.close();
        }
    }

    private interface SocketOption {
        void apply(DatagramSocket socket) throws SocketException;
    }

    private void applyToSockets(SocketOption option) {
        for (DatagramSocket socket : new DatagramSocket[] {dataSocket, controlSocket}) {
            if (socket != null && !socket.isClosed()) {
                try {
                    option.apply(socket);
                } catch (SocketException ignored) {
                    // the system keeps its own value
                }
            }
        }
    }

    private void startReceiver(String name, DatagramSocket socket, boolean data) {
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[65536];
            while (!closed) {
                DatagramPacket datagram = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(datagram);
                } catch (SocketTimeoutException e) {
                    continue;
                } catch (IOException e) {
                    break;
                }
                if (data) {
                    onData(buf, datagram.getLength());
                } else {
                    onControl(buf, datagram.getLength());
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void onData(byte[] buf, int length) {
        RtpPacket2 packet = RtpPacket2.decode(buf, length);
        if (packet == null) {
            return;
        }
        long now = System.currentTimeMillis();
        packet.setArrivalTime(now);
        ParticipantInfo info = remote.getInfo();
        synchronized (this) {
            if (info.getId() != packet.getSsrc()) {
                info.setId(packet.getSsrc());
            }
            receiveStats.received(packet.getSequenceNumber(), packet.getTimestamp(), now * clockRate / 1000,
                    packet.getPayload().length);
        }
        RtpListener listener = rtpListener;
        if (listener != null) {
            listener.dataPacketReceived(this, info, packet);
        }
    }

    private void onControl(byte[] buf, int length) {
        CompoundPacket compound = CompoundPacket.decode(buf, length);
        if (compound == null) {
            return;
        }
        RtcpListener listener = rtcpListener;
        if (listener != null) {
            listener.controlPacketReceived(this, compound);
        }
        for (RtcpPacket packet : compound.getPackets()) {
            if (packet instanceof SenderReport) {
                synchronized (this) {
                    lastSenderReport = (((SenderReport) packet).getNtpTimestamp() >>> 16) & 0xFFFFFFFFL;
                    lastSenderReportArrival = System.currentTimeMillis();
                }
            }
            if (listener == null) {
                continue;
            }
            if (packet instanceof ReceiverReport) {
                for (ReceptionReport report : ((ReceiverReport) packet).getReceptionReports()) {
                    if (report.getSsrc() == local.getInfo().getId()) {
                        listener.receptionReportReceived(this, report);
                    }
                }
            } else if (packet instanceof AppPacket) {
                listener.appDataReceived(this, (AppPacket) packet);
            } else if (packet instanceof FeedbackMessage) {
                listener.feedbackMessageReceived(this, (FeedbackMessage) packet);
            }
        }
    }

    private void sendReport() {
        sendControl(buildReport(), null);
    }

    private synchronized ReceiverReport buildReport() {
        long now = System.currentTimeMillis();
        ReceiverReport report = sentSinceReport
                ? new SenderReport(NtpUtils.toNtpTimestamp(now), lastRtpTimestamp, sendStats.getPacketCount(),
                        sendStats.getOctetCount())
                : new ReceiverReport();
        sentSinceReport = false;
        report.setSenderSsrc(local.getInfo().getId());
        if (receiveStats.getPacketCount() > 0) {
            long expected = receiveStats.expected();
            long expectedInterval = expected - lastReportedExpected;
            long receivedInterval = receiveStats.getPacketCount() - lastReportedReceived;
            long lostInterval = expectedInterval - receivedInterval;
            int fraction = expectedInterval <= 0 || lostInterval <= 0 ? 0 : (int) ((lostInterval << 8) / expectedInterval);
            lastReportedExpected = expected;
            lastReportedReceived = receiveStats.getPacketCount();
            long dlsr = lastSenderReportArrival == 0 ? 0 : (now - lastSenderReportArrival) * 65536 / 1000;
            report.addReceptionReport(new ReceptionReport(remote.getInfo().getId(), Math.min(fraction, 255),
                    (int) receiveStats.getLostPackets(), receiveStats.extendedHighest(),
                    (long) receiveStats.getJitter(), lastSenderReport, dlsr));
        }
        return report;
    }

    private boolean sendControl(ReceiverReport report, RtcpPacket extra) {
        if (!opened || closed) {
            return false;
        }
        List<RtcpPacket> packets = new ArrayList<>();
        packets.add(report);
        packets.add(new SourceDescription(local.getInfo().getId(), local.getInfo().getName()));
        if (extra != null) {
            packets.add(extra);
        }
        byte[] bytes = new CompoundPacket(packets).encode();
        try {
            controlSocket.send(new DatagramPacket(bytes, bytes.length, remote.getRtcpAddress()));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Packet and octet counts of one direction; for received packets also the losses and the
     * interarrival jitter of RFC 3550 section 6.4.1, in timestamp units.
     */
    public static final class Stats {
        private long packetCount;
        private long octetCount;
        private int baseSequence = -1;
        private int maxSequence;
        private long cycles;
        private long lastTransit;
        private double jitter;

        void count(int octets) {
            synchronized (this) {
                packetCount++;
                octetCount += octets;
            }
        }

        synchronized void received(int sequence, long rtpTimestamp, long arrival, int octets) {
            count(octets);
            if (baseSequence < 0) {
                baseSequence = sequence;
                maxSequence = sequence;
            } else {
                int delta = (sequence - maxSequence) & 0xFFFF;
                if (delta < 0x8000) {
                    if (sequence < maxSequence) {
                        cycles += 0x10000;
                    }
                    maxSequence = sequence;
                }
            }
            long transit = arrival - rtpTimestamp;
            if (packetCount > 1) {
                long d = Math.abs(transit - lastTransit);
                jitter += (d - jitter) / 16.0;
            }
            lastTransit = transit;
        }

        synchronized long extendedHighest() {
            return cycles + maxSequence;
        }

        synchronized long expected() {
            return baseSequence < 0 ? 0 : extendedHighest() - baseSequence + 1;
        }

        public synchronized long getPacketCount() {
            return packetCount;
        }

        public synchronized long getOctetCount() {
            return octetCount;
        }

        public synchronized long getLostPackets() {
            return Math.max(0, expected() - packetCount);
        }

        public synchronized double getJitter() {
            return jitter;
        }
    }
}
