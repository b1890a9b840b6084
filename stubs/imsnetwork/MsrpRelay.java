/*
 * Stand-in for the MSRP part of the operator's conference focus (group chat), on loopback: each participant's MSRP
 * session ends here, each SEND is answered and copied to the other sessions of its conference.
 */
package imsnetwork;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MSRP relay (RFC 4975). The participants connect to it (the focus takes the passive setup); the first SEND on a
 * connection, the empty one included, ties it to the session its To-Path names. Each SEND is answered 200 (unless its
 * Failure-Report is no) and copied, body and headers unchanged but for the paths, to each other session of its
 * conference: at once, or once that session's participant has connected.
 */
public final class MsrpRelay {

    /** The MSRP session of one participant of a conference */
    public final class Session {

        private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);

        private final Object conference;

        private volatile String remotePath;

        private Socket socket;

        private final List<byte[]> waiting = new ArrayList<>();

        private Session(Object conference) {
            this.conference = conference;
        }

        /** The relay's path for this session, which the focus gives in its SDP */
        public String path() {
            return "msrp://127.0.0.1:" + server.getLocalPort() + "/" + id + ";tcp";
        }

        /** Sets the participant's path, which its SDP gives */
        public void setRemotePath(String path) {
            remotePath = path;
        }

        /** Ends the session and its connection */
        public void close() {
            sessions.remove(id);
            Socket connection;
            synchronized (this) {
                connection = socket;
                socket = null;
                waiting.clear();
            }
            closeQuietly(connection);
        }

        private synchronized void bind(Socket connection) {
            if (socket == connection) {
                return;
            }
            socket = connection;
            for (byte[] frame : waiting) {
                write(frame);
            }
            waiting.clear();
        }

        private synchronized void deliver(byte[] frame) {
            if (socket == null) {
                waiting.add(frame);
            } else {
                write(frame);
            }
        }

        private void write(byte[] frame) {
            try {
                send(socket, frame);
            } catch (IOException e) {
                closeQuietly(socket);
            }
        }
    }

    private final ServerSocket server;

    /** Sessions by the id in their path */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    MsrpRelay() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket connection = server.accept();
                    Thread reader = new Thread(() -> serve(connection), "MsrpRelay");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // Closed
                }
            }
        }, "MsrpRelay");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Opens a session in a conference
     *
     * @param conference The conference, whose other sessions receive what this one sends
     * @return The session
     */
    public Session open(Object conference) {
        Session session = new Session(conference);
        sessions.put(session.id, session);
        return session;
    }

    void stop() {
        closeQuietly(server);
        for (Session session : sessions.values()) {
            session.close();
        }
    }

    /** Reads the requests of one connection until it ends */
    private void serve(Socket connection) {
        try {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String start;
            while ((start = readLine(in)) != null) {
                String[] words = start.split(" ", 3);
                if (words.length < 3 || !"MSRP".equals(words[0])) {
                    continue;
                }
                String end = "-------" + words[1];
                List<String> headers = new ArrayList<>();
                byte[] body = null;
                String line;
                while ((line = readLine(in)) != null && !line.startsWith(end)) {
                    if (line.isEmpty()) {
                        body = readUntil(in, ("\r\n" + end).getBytes(StandardCharsets.US_ASCII));
                        line = end + readLine(in);
                        break;
                    }
                    headers.add(line);
                }
                if (line == null) {
                    break;
                }
                if ("SEND".equals(words[2])) {
                    relay(connection, words[1], headers, body, line.charAt(line.length() - 1));
                }
            }
        } catch (IOException e) {
            // The connection ended
        }
        closeQuietly(connection);
    }

    private void relay(Socket connection, String transaction, List<String> headers, byte[] body, char flag)
            throws IOException {
        Session from = sessions.get(sessionId(header(headers, "To-Path")));
        String sender = header(headers, "From-Path").trim().split(" ")[0];
        if (from == null) {
            respond(connection, transaction, sender, header(headers, "To-Path"), "481 Session does not exist");
            return;
        }
        from.bind(connection);
        if (!"no".equalsIgnoreCase(header(headers, "Failure-Report"))) {
            respond(connection, transaction, sender, from.path(), "200 OK");
        }
        for (Session to : sessions.values()) {
            if (to != from && to.conference == from.conference && to.remotePath != null) {
                to.deliver(frame(transaction, to.remotePath, to.path(), headers, body, flag));
            }
        }
    }

    private static byte[] frame(String transaction, String toPath, String fromPath, List<String> headers, byte[] body,
            char flag) throws IOException {
        StringBuilder head = new StringBuilder("MSRP " + transaction + " SEND\r\nTo-Path: " + toPath
                + "\r\nFrom-Path: " + fromPath + "\r\n");
        for (String header : headers) {
            if (!header.startsWith("To-Path:") && !header.startsWith("From-Path:")) {
                head.append(header).append("\r\n");
            }
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (body != null) {
            frame.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            frame.write(body);
            frame.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        frame.write(("-------" + transaction + flag + "\r\n").getBytes(StandardCharsets.US_ASCII));
        return frame.toByteArray();
    }

    private static void respond(Socket connection, String transaction, String toPath, String fromPath, String status)
            throws IOException {
        send(connection, ("MSRP " + transaction + " " + status + "\r\nTo-Path: " + toPath + "\r\nFrom-Path: "
                + fromPath + "\r\n-------" + transaction + "$\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Writes a whole frame, frames to one connection one after the other */
    private static void send(Socket connection, byte[] frame) throws IOException {
        synchronized (connection) {
            OutputStream out = connection.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }

    private static String header(List<String> headers, String name) {
        for (String header : headers) {
            if (header.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return header.substring(name.length() + 1).trim();
            }
        }
        return "";
    }

    /** Session id of a path: its last segment, before the transport */
    private static String sessionId(String path) {
        String uri = path.trim().split(" ")[0].split(";")[0];
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            line.write(c);
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        String text = line.toString("UTF-8");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static byte[] readUntil(InputStream in, byte[] terminator) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            data.write(c);
            byte[] all = c == terminator[terminator.length - 1] && data.size() >= terminator.length
                    ? data.toByteArray() : null;
            if (all != null && matchesEnd(all, terminator)) {
                byte[] body = new byte[all.length - terminator.length];
                System.arraycopy(all, 0, body, 0, body.length);
                return body;
            }
        }
        throw new IOException("Connection ended inside a body");
    }

    private static boolean matchesEnd(byte[] data, byte[] end) {
        for (int i = 0; i < end.length; i++) {
            if (data[data.length - end.length + i] != end[i]) {
                return false;
            }
        }
        return true;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Already closed
        }
    }
}
