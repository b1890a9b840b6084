/*
 * Stand-in for the operator's content server of file transfer over HTTP, on loopback (plain HTTP): keeps the files the
 * clients upload while it runs, answers each upload with its file-info document, serves the files for download, and
 * lets a broken upload resume.
 */
package imsnetwork;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP server of the files: {@code /upload} takes a multipart upload (after a Digest challenge) and the questions
 * {@code ?tid=…&get_upload_info} and {@code &get_download_info} of a resume; {@code /files/ID} serves a file (a
 * {@code Range} from a byte on) and takes the rest of a broken upload by PUT with its {@code Content-Range}.
 */
public final class ContentServer {

    private static final String USER = "ftuser";

    private static final String PASSWORD = "ftpass";

    private static final String REALM = ImsNetwork.DOMAIN;

    /** How long a file is kept for its receivers */
    private static final long VALIDITY_DAYS = 7;

    private final HttpServer server;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** Digest nonces this server gave */
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();

    /** Files and thumbnails by their ID in their URL */
    private final Map<String, Stored> files = new ConcurrentHashMap<>();

    /** Uploads by the transaction ID the client named */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    /** A file or thumbnail: its bytes as far as they came */
    private static final class Stored {
        final String id = UUID.randomUUID().toString();
        String name;
        String type;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        volatile boolean complete;
    }

    /** An upload: its file, and its thumbnail if one was sent */
    private static final class Upload {
        Stored file;
        Stored thumbnail;
        final long until = Instant.now().plus(VALIDITY_DAYS, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toEpochMilli();
    }

    /**
     * Starts the server on a free port, and names it with its credentials in the configuration the subscribers are
     * served, as the mechanism of file transfer
     */
    ContentServer(Map<String, String> configuration) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", this::upload);
        server.createContext("/files/", this::file);
        server.setExecutor(executor);
        server.start();
        configuration.put("ftHTTPCSURI", url("/upload"));
        configuration.put("ftHTTPCSUser", USER);
        configuration.put("ftHTTPCSPwd", PASSWORD);
        configuration.put("ftDefaultMech", "HTTP");
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Uploads and the questions of a resume, from a client that answered the challenge */
    private void upload(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!authorized(exchange)) {
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Upload upload = query.containsKey("tid") ? uploads.get(query.get("tid")) : null;
            if ("POST".equals(exchange.getRequestMethod())) {
                receive(exchange);
            } else if (upload == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (query.containsKey("get_upload_info")) {
                send(exchange, 200, "application/vnd.gsma.rcs-ft-http+xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<file-resume-info xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:fthttp\">"
                        + "<file-range start=\"0\" end=\"" + (upload.file.bytes.size() - 1) + "\"/>"
                        + "<data url=\"" + escape(url("/files/" + upload.file.id)) + "\"/></file-resume-info>")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (query.containsKey("get_download_info") && upload.file.complete) {
                send(exchange, 200, "application/vnd.gsma.rcs-ft-http+xml", document(upload));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        }
    }

    /**
     * A multipart upload: its parts are kept as they come (tid, Thumbnail, File), so an upload cut off keeps the bytes
     * of its file that arrived; a whole one is answered with the file-info document
     */
    private void receive(HttpExchange exchange) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(
                String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        boolean whole = true;
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        } catch (IOException e) {
            // The client stopped sending: what came is kept for a resume
            whole = false;
        }
        // With a line break before it, the first delimiter is found as the others
        byte[] data = ("\r\n" + body.toString(StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        Upload upload = new Upload();
        String tid = null;
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int headers = at + delimiter.length + 2;
            int content = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            if (content < 0 || data[at + delimiter.length] == '-') {
                break;
            }
            String head = new String(data, headers, content - headers, StandardCharsets.UTF_8);
            content += 4;
            int end = indexOf(data, delimiter, content);
            Stored part = new Stored();
            part.bytes.write(data, content, (end < 0 ? data.length : end) - content);
            part.complete = end >= 0;
            part.type = header(head, "Content-Type:\\s*([^\\r\\n]+)");
            part.name = header(head, "filename=\"([^\"]*)\"");
            String name = header(head, "\\bname=\"([^\"]*)\"");
            if ("tid".equals(name)) {
                tid = part.bytes.toString(StandardCharsets.UTF_8).trim();
            } else if ("Thumbnail".equals(name)) {
                upload.thumbnail = part;
            } else if ("File".equals(name)) {
                upload.file = part;
            }
            at = end;
        }
        if (tid == null || upload.file == null) {
            if (whole) {
                exchange.sendResponseHeaders(400, -1);
            }
            return;
        }
        uploads.put(tid, upload);
        files.put(upload.file.id, upload.file);
        if (upload.thumbnail != null) {
            files.put(upload.thumbnail.id, upload.thumbnail);
        }
        if (whole && upload.file.complete) {
            send(exchange, 200, "application/vnd.gsma.rcs-ft-http+xml", document(upload));
        }
    }

    /** The download of a file, whole or from a byte on; the rest of a broken upload, by PUT */
    private void file(HttpExchange exchange) throws IOException {
        try (exchange) {
            Stored file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                if (!authorized(exchange)) {
                    return;
                }
                Matcher range = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(
                        String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
                if (!range.find() || Long.parseLong(range.group(1)) != file.bytes.size()) {
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                synchronized (file) {
                    try (InputStream in = exchange.getRequestBody()) {
                        in.transferTo(file.bytes);
                    }
                    file.complete = file.bytes.size() == Long.parseLong(range.group(3));
                }
                exchange.sendResponseHeaders(200, -1);
            } else if (!file.complete) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = file.bytes.toByteArray();
                Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(
                        String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
                if (range.find() && Integer.parseInt(range.group(1)) < bytes.length) {
                    int from = Integer.parseInt(range.group(1));
                    exchange.getResponseHeaders().set("Content-Range",
                            "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
                    send(exchange, 206, file.type, Arrays.copyOfRange(bytes, from, bytes.length));
                } else {
                    send(exchange, 200, file.type, bytes);
                }
            }
        }
    }

    /** The file-info document of an upload: its thumbnail's info, if one came, and its file's */
    private byte[] document(Upload upload) {
        StringBuilder document = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<file xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:fthttp\">");
        if (upload.thumbnail != null) {
            document.append(fileInfo("thumbnail", upload.thumbnail, null, upload.until));
        }
        document.append(fileInfo("file", upload.file, upload.file.name, upload.until)).append("</file>");
        return document.toString().getBytes(StandardCharsets.UTF_8);
    }

    private String fileInfo(String type, Stored file, String name, long until) {
        return "<file-info type=\"" + type + "\"><file-size>" + file.bytes.size() + "</file-size>"
                + (name != null ? "<file-name>" + escape(name) + "</file-name>" : "")
                + "<content-type>" + escape(file.type) + "</content-type>"
                + "<data url=\"" + escape(url("/files/" + file.id)) + "\" until=\"" + Instant.ofEpochMilli(until)
                + "\"/></file-info>";
    }

    /**
     * Whether the request carries the Digest answer (RFC 2617) to a challenge of this server for its credentials;
     * if not, it is answered 401 with a new challenge
     */
    private boolean authorized(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Digest ")) {
            Map<String, String> answer = new HashMap<>();
            Matcher parameter = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(authorization.substring(7));
            while (parameter.find()) {
                answer.put(parameter.group(1), parameter.group(2) != null ? parameter.group(2) : parameter.group(3));
            }
            String ha1 = md5(USER + ":" + REALM + ":" + PASSWORD);
            String ha2 = md5(exchange.getRequestMethod() + ":" + answer.get("uri"));
            String expected = answer.containsKey("qop")
                    ? md5(ha1 + ":" + answer.get("nonce") + ":" + answer.get("nc") + ":" + answer.get("cnonce") + ":"
                            + answer.get("qop") + ":" + ha2)
                    : md5(ha1 + ":" + answer.get("nonce") + ":" + ha2);
            if (USER.equals(answer.get("username")) && nonces.contains(answer.get("nonce"))
                    && expected.equals(answer.get("response"))) {
                return true;
            }
        }
        exchange.getRequestBody().readAllBytes();
        String nonce = UUID.randomUUID().toString().replace("-", "");
        nonces.add(nonce);
        exchange.getResponseHeaders().set("WWW-Authenticate",
                "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", qop=\"auth\", algorithm=MD5");
        exchange.sendResponseHeaders(401, -1);
        return false;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw != null ? raw.split("&") : new String[0]) {
            int equals = pair.indexOf('=');
            query.put(equals < 0 ? pair : pair.substring(0, equals),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String header(String head, String pattern) {
        Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(head);
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
