package imsnetwork;

import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.GenericPdu;
import com.google.android.mms.pdu_alt.PduHeaders;
import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.SendReq;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the operator's MMS center (MMSC), plain HTTP on loopback: an m-send-req posted to it is kept and answered
 * with an m-send-conf naming the message, the kept message is served as an m-retrieve-conf to a GET of its content
 * location, and acknowledgements are taken. It makes the m-notification-ind a recipient is pushed for a kept message.
 */
public final class MmscServer {

    private static final String CONTENT_TYPE = "application/vnd.wap.mms-message";

    /** How long a kept message can be fetched, in seconds */
    private static final long EXPIRY = 7 * 24 * 3600;

    /** The m-send-req kept, by message id */
    private static final Map<String, byte[]> MESSAGES = new ConcurrentHashMap<>();

    private static String url;

    /** The number of the phone the center serves */
    private static String phone;

    private MmscServer() {
    }

    /**
     * Starts the MMS center, once in a process
     *
     * @return its URL, which the access point names
     */
    public static synchronized String start() {
        if (url == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/mms", MmscServer::handle);
                server.start();
                url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mms";
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return url;
    }

    /**
     * Starts the MMS center, once in a process, for the phone of this number
     *
     * @return its URL, which the access point names
     */
    public static synchronized String start(String number) {
        phone = number;
        return start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] answer = new byte[0];
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] request = exchange.getRequestBody().readAllBytes();
            GenericPdu pdu = new PduParser(request).parse();
            if (pdu instanceof SendReq) {
                answer = accept((SendReq) pdu, request);
            } else if (pdu == null) {
                status = 400;
            }
        } else {
            String path = exchange.getRequestURI().getPath();
            byte[] message = MESSAGES.get(path.substring(path.lastIndexOf('/') + 1));
            if (message == null) {
                status = 404;
            } else {
                answer = message;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", CONTENT_TYPE);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Keeps the message, as the m-retrieve-conf it is served as, and confirms it */
    private static byte[] accept(SendReq request, byte[] pdu) {
        String id = UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(PduHeaders.MESSAGE_TYPE);
        message.write(PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF);
        text(message, PduHeaders.MESSAGE_ID, id.getBytes());
        // The request's other headers and its body follow its message type; a From left to the center to insert
        // (insert-address-token) names the sender, the phone the center serves
        int from = 2;
        while ((pdu[from] & 0xFF) != PduHeaders.FROM) {
            from = next(pdu, from);
        }
        int end = next(pdu, from);
        message.write(pdu, 2, from - 2);
        if (PduHeaders.FROM_INSERT_ADDRESS_TOKEN_STR.equals(request.getFrom().getString())) {
            from(message, phone.getBytes());
        } else {
            message.write(pdu, from, end - from);
        }
        message.write(pdu, end, pdu.length - end);
        MESSAGES.put(id, message.toByteArray());

        ByteArrayOutputStream conf = new ByteArrayOutputStream();
        conf.write(PduHeaders.MESSAGE_TYPE);
        conf.write(PduHeaders.MESSAGE_TYPE_SEND_CONF);
        text(conf, PduHeaders.TRANSACTION_ID, request.getTransactionId() != null ? request.getTransactionId() : id.getBytes());
        conf.write(PduHeaders.MMS_VERSION);
        conf.write(request.getMmsVersion() | 0x80);
        conf.write(PduHeaders.RESPONSE_STATUS);
        conf.write(PduHeaders.RESPONSE_STATUS_OK);
        text(conf, PduHeaders.MESSAGE_ID, id.getBytes());
        return conf.toByteArray();
    }

    /**
     * The m-notification-ind that tells a recipient of the kept message where to fetch it, or null for no such message
     */
    public static byte[] notification(String messageId) {
        byte[] message = MESSAGES.get(messageId);
        if (message == null) {
            return null;
        }
        GenericPdu kept = new PduParser(message).parse();
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(PduHeaders.MESSAGE_TYPE);
        pdu.write(PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND);
        text(pdu, PduHeaders.TRANSACTION_ID, messageId.getBytes());
        pdu.write(PduHeaders.MMS_VERSION);
        pdu.write(PduHeaders.CURRENT_MMS_VERSION | 0x80);
        EncodedStringValue from = kept.getFrom();
        if (from != null) {
            from(pdu, from.getTextString());
        }
        pdu.write(PduHeaders.MESSAGE_CLASS);
        pdu.write(PduHeaders.MESSAGE_CLASS_PERSONAL);
        pdu.write(PduHeaders.MESSAGE_SIZE);
        longInteger(pdu, message.length);
        pdu.write(PduHeaders.EXPIRY);
        pdu.write(4);
        pdu.write(PduHeaders.VALUE_RELATIVE_TOKEN);
        longInteger(pdu, EXPIRY);
        text(pdu, PduHeaders.CONTENT_LOCATION, (url + "/" + messageId).getBytes());
        return pdu.toByteArray();
    }

    private static void from(ByteArrayOutputStream pdu, byte[] address) {
        pdu.write(PduHeaders.FROM);
        pdu.write(address.length + 2);
        pdu.write(PduHeaders.FROM_ADDRESS_PRESENT_TOKEN);
        pdu.write(address, 0, address.length);
        pdu.write(0);
    }

    /** Where the header at this index ends: its field, then a short integer, a value of a length, or a text */
    private static int next(byte[] pdu, int header) {
        int at = header + 1;
        int first = pdu[at++] & 0xFF;
        if (first == 31) {
            int length = 0;
            int octet;
            do {
                octet = pdu[at++] & 0xFF;
                length = length << 7 | octet & 0x7F;
            } while (octet >= 0x80);
            return at + length;
        }
        if (first < 31 || first >= 0x80) {
            return at + (first < 31 ? first : 0);
        }
        while (pdu[at - 1] != 0) {
            at++;
        }
        return at;
    }

    private static void text(ByteArrayOutputStream pdu, int header, byte[] text) {
        pdu.write(header);
        pdu.write(text, 0, text.length);
        pdu.write(0);
    }

    /** A long integer of up to three octets */
    private static void longInteger(ByteArrayOutputStream pdu, long value) {
        pdu.write(3);
        pdu.write((int) (value >> 16) & 0xFF);
        pdu.write((int) (value >> 8) & 0xFF);
        pdu.write((int) value & 0xFF);
    }
}
