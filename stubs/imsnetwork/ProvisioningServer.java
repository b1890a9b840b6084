/*
 * Stand-in for the operator's provisioning (auto-configuration) server, on loopback: answers the client's HTTPS
 * request with the configuration document made for the subscriber it names.
 */
package imsnetwork;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server of the configuration: a request naming an MSISDN, or a token given to one, is answered with that
 * subscriber's document (a new token in it); any other is answered 511, which makes the client send its MSISDN
 */
public final class ProvisioningServer {

    private static final String VALIDITY = "86400";

    private final ImsNetwork network;

    private final HttpsServer server;

    /** Tokens given, with the number each stands for */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    ProvisioningServer(ImsNetwork network) throws Exception {
        this.network = network;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = ProvisioningServer.class.getResourceAsStream("/provisioning-server.p12")) {
            keyStore.load(in, "testpass".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "testpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // The TLS engine's curves are set up now, before Robolectric puts Conscrypt first among the providers
        ssl.createSSLEngine();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw != null ? raw.split("&") : new String[0]) {
            int equals = pair.indexOf('=');
            query.put(equals < 0 ? pair : pair.substring(0, equals),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        String number = query.get("msisdn");
        if (number == null && query.get("token") != null) {
            number = tokens.get(query.get("token"));
        }
        // An MSISDN alone is enough to get the document here, with no further check; a GSMA RCS
        // auto-configuration server answering over HTTPS would first send a one-time password by
        // SMS and wait for the client to send it back.
        if (number == null || number.isEmpty()) {
            exchange.sendResponseHeaders(511, -1);
            exchange.close();
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, number);
        byte[] body = document(number, token).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The configuration of a subscriber: its identities, the proxy, the signalling and the network's parameters */
    private String document(String number, String token) {
        StringBuilder services = new StringBuilder();
        for (Map.Entry<String, String> parameter : network.configuration.entrySet()) {
            services.append(parm(parameter.getKey(), parameter.getValue()));
        }
        return "<?xml version=\"1.0\"?><wap-provisioningdoc version=\"1.1\">"
                + "<characteristic type=\"VERS\">" + parm("version", "1") + parm("validity", VALIDITY)
                + "</characteristic>"
                + "<characteristic type=\"TOKEN\">" + parm("token", token) + "</characteristic>"
                + "<characteristic type=\"APPLICATION\">" + parm("AppID", "ap2001")
                + "<characteristic type=\"LBO_P-CSCF_Address\">" + parm("Address", network.proxy.address())
                + parm("AddressType", "IPv4") + "</characteristic>"
                + "<characteristic type=\"Public_user_identity_List\">"
                + parm("Public_user_identity", "sip:" + number + "@" + ImsNetwork.DOMAIN)
                + parm("Public_user_identity", "tel:" + number) + "</characteristic>"
                + parm("Private_User_Identity", number + "@" + ImsNetwork.DOMAIN)
                + parm("Home_network_domain_name", ImsNetwork.DOMAIN)
                + "</characteristic>"
                + "<characteristic type=\"APPLICATION\">" + parm("AppID", "ap2002")
                + "<characteristic type=\"SERVICES\">" + services + "</characteristic>"
                + "<characteristic type=\"OTHER\"><characteristic type=\"transportProto\">"
                + parm("psSignalling", "SIPoUDP") + parm("wifiSignalling", "SIPoUDP")
                + "</characteristic></characteristic>"
                + "</characteristic></wap-provisioningdoc>";
    }

    private static String parm(String name, String value) {
        return "<parm name=\"" + name + "\" value=\"" + value.replace("&", "&amp;").replace("\"", "&quot;") + "\"/>";
    }
}
