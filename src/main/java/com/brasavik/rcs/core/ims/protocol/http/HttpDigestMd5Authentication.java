package com.brasavik.rcs.core.ims.protocol.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP Digest authentication with MD5 (RFC 2617), as SIP uses it: reads a challenge
 * (WWW-Authenticate or Proxy-Authenticate) and computes the credentials of the requests that
 * answer it
 */
public class HttpDigestMd5Authentication {

    private static final SecureRandom RANDOM = new SecureRandom();

    private String realm = null;
    private String nonce = null;
    private String opaque = null;
    private String qop = null;
    private String algorithm = null;

    /**
     * Nonce count, reset by each new nonce
     */
    private int nc = 0;

    /**
     * Reads a challenge: Digest realm="...", nonce="...", qop="auth", opaque="..."
     *
     * @param challenge Header value
     */
    public synchronized void readChallenge(String challenge) {
        Map<String, String> params = parseParameters(challenge);
        if (params.containsKey("realm")) {
            realm = params.get("realm");
        }
        String newNonce = params.get("nonce");
        if (newNonce != null && !newNonce.equals(nonce)) {
            nc = 0;
        }
        nonce = newNonce;
        opaque = params.get("opaque");
        algorithm = params.get("algorithm");
        qop = null;
        String qops = params.get("qop");
        if (qops != null) {
            for (String value : qops.split(",")) {
                if (value.trim().equalsIgnoreCase("auth")) {
                    qop = "auth";
                }
            }
        }
    }

    /**
     * Has a challenge been read
     *
     * @return true when a nonce is known
     */
    public synchronized boolean isChallenged() {
        return nonce != null;
    }

    public synchronized String getRealm() {
        return realm;
    }

    public synchronized String getNonce() {
        return nonce;
    }

    /**
     * Computes the credentials (Authorization or Proxy-Authorization value) of a request
     *
     * @param user User name (the private ID)
     * @param password Password
     * @param method Method of the request
     * @param uri Request URI
     * @return Header value
     */
    public synchronized String createCredentials(String user, String password, String method, String uri) {
        String usedRealm = realm != null ? realm : "";
        String ha1 = md5(user + ":" + usedRealm + ":" + password);
        String ha2 = md5(method + ":" + uri);
        StringBuilder value = new StringBuilder("Digest username=\"").append(user)
                .append("\",realm=\"").append(usedRealm)
                .append("\",nonce=\"").append(nonce != null ? nonce : "")
                .append("\",uri=\"").append(uri).append('"');
        String response;
        if (qop != null) {
            nc++;
            String count = String.format(Locale.US, "%08x", nc);
            String cnonce = Long.toHexString(RANDOM.nextLong());
            response = md5(ha1 + ":" + nonce + ":" + count + ":" + cnonce + ":" + qop + ":" + ha2);
            value.append(",qop=").append(qop).append(",nc=").append(count).append(",cnonce=\"").append(cnonce)
                    .append('"');
        } else {
            response = md5(ha1 + ":" + (nonce != null ? nonce : "") + ":" + ha2);
        }
        value.append(",response=\"").append(response).append("\",algorithm=")
                .append(algorithm != null ? algorithm : "MD5");
        if (opaque != null) {
            value.append(",opaque=\"").append(opaque).append('"');
        }
        return value.toString();
    }

    /**
     * Parses the parameters of a Digest header value
     *
     * @param value Header value
     * @return Parameters by lower-case name, unquoted
     */
    public static Map<String, String> parseParameters(String value) {
        Map<String, String> params = new LinkedHashMap<>();
        String text = value.trim();
        if (text.regionMatches(true, 0, "Digest", 0, 6)) {
            text = text.substring(6);
        }
        int i = 0;
        while (i < text.length()) {
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String name = text.substring(i, eq).replace(",", "").trim().toLowerCase(Locale.US);
            int start = eq + 1;
            String paramValue;
            if (start < text.length() && text.charAt(start) == '"') {
                int end = text.indexOf('"', start + 1);
                if (end < 0) {
                    end = text.length();
                }
                paramValue = text.substring(start + 1, end);
                i = end + 1;
            } else {
                int end = text.indexOf(',', start);
                if (end < 0) {
                    end = text.length();
                }
                paramValue = text.substring(start, end).trim();
                i = end;
            }
            params.put(name, paramValue);
            while (i < text.length() && (text.charAt(i) == ',' || text.charAt(i) == ' ')) {
                i++;
            }
        }
        return params;
    }

    /**
     * MD5 of a text, in lower-case hexadecimal
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
