package webservices;

import com.google.gson.Gson;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the network's way to the two web services the app calls at fixed addresses, the GIF search
 * ({@link GifSearch}, api.giphy.com) and the maps web service ({@link Geocoding}, maps.googleapis.com): one server on
 * loopback that the JVM reaches those two hosts through, as a device's network would redirect them. It takes the
 * client's CONNECT to either host, speaks TLS with a certificate made for both names, and answers HTTP GETs from the
 * service of the host asked for. The start sets the JVM's proxy for the two hosts to it and trusts its certificate.
 */
public final class WebServices {

    static final String GIF_HOST = "api.giphy.com";
    static final String MAPS_HOST = "maps.googleapis.com";
    static final Gson GSON = new Gson();

    private static final char[] PASSWORD = "webservices".toCharArray();

    private static ServerSocket server;

    /** What a service answers: its content type and body */
    static final class Answer {
        final String type;
        final byte[] body;

        Answer(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Starts the server once, points the JVM's proxy for the two hosts at it and adds its certificate to the trust
     * store that HttpsURLConnection and OkHttp take their trust from.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            KeyPair keys = generator.generateKeyPair();
            X500Name name = new X500Name("CN=" + GIF_HOST);
            long now = System.currentTimeMillis();
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
                            new Date(now + 10 * 365 * 86400000L), name, keys.getPublic())
                            .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                                    new GeneralName(GeneralName.dNSName, GIF_HOST),
                                    new GeneralName(GeneralName.dNSName, MAPS_HOST)}))
                            .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())));

            KeyStore own = KeyStore.getInstance("PKCS12");
            own.load(null, null);
            own.setKeyEntry("webservices", keys.getPrivate(), PASSWORD, new Certificate[] {certificate});
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(own, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);

            // The trust store in force, with the stand-in's certificate added
            String path = System.getProperty("javax.net.ssl.trustStore",
                    System.getProperty("java.home") + "/lib/security/cacerts");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore trust = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
            try (InputStream in = new FileInputStream(path)) {
                trust.load(in, password);
            }
            trust.setCertificateEntry("webservices", certificate);
            File file = File.createTempFile("webservices", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trust.store(out, password);
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
            System.setProperty("javax.net.ssl.trustStoreType", trust.getType());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trust);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress());
            final ProxySelector system = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return GIF_HOST.equals(uri.getHost()) || MAPS_HOST.equals(uri.getHost()) ? List.of(proxy)
                            : system.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                    system.connectFailed(uri, address, e);
                }
            });
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        Thread connection = new Thread(() -> serve(socket, tls), "webservices connection");
                        connection.setDaemon(true);
                        connection.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "webservices");
            accept.setDaemon(true);
            accept.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tunnel to one host: its CONNECT, then TLS, then its requests one after the other */
    private static void serve(Socket raw, SSLContext tls) {
        try (Socket closed = raw) {
            String connect = head(raw.getInputStream());
            String host = connect == null ? "" : connect.split(" ")[1].split(":")[0];
            if (!GIF_HOST.equals(host) && !MAPS_HOST.equals(host)) {
                raw.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(raw, host, 443, true);
            socket.setUseClientMode(false);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            for (String request = head(in); request != null; request = head(in)) {
                URI target = URI.create(request.split(" ")[1]);
                Map<String, String> query = new HashMap<>();
                if (target.getRawQuery() != null) {
                    for (String parameter : target.getRawQuery().split("&")) {
                        String[] pair = parameter.split("=", 2);
                        query.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
                    }
                }
                Answer answer = GIF_HOST.equals(host) ? GifSearch.answer(host, target.getPath(), query)
                        : Geocoding.answer(target.getPath(), query);
                byte[] body = answer == null ? new byte[0] : answer.body;
                out.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: "
                        + (answer == null ? "text/plain" : answer.type) + "\r\nContent-Length: " + body.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
            }
        } catch (IOException e) {
            // The client went away
        }
    }

    /** The head of a request up to its empty line, read a byte at a time so that nothing after it is taken */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            head.write(b);
            if (b == '\n' && head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                return head.toString(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
