/*
 * Serves a fixed provisioning document from an HttpsServer on loopback, runs
 * HttpsProvisioningManager against it, and checks where the document's values end up in
 * RcsSettings and ProvisioningRegistry. Each test resets the settings singletons, registers the
 * settings provider and points the secondary provisioning address at the server's free port before
 * the manager starts. One test waits for the manager's executor to finish. The other starts with
 * no active network, restores the network, broadcasts the change and polls for the ready callback,
 * which a dynamic proxy records.
 */
package com.brasavik.rcs.provisioning.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brasavik.rcs.provider.CoreTestEnvironment;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.settings.RcsSettingsProvider;
import com.brasavik.rcs.provisioning.ProvisioningInfo;
import com.brasavik.rcs.provisioning.ProvisioningRegistry;
import com.brasavik.rcs.utils.CryptoUtils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A configuration document served over HTTPS on loopback, at the provisioning address of the
 * settings, ends in the settings
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpsProvisioningManagerTest {

    /**
     * The VERS block carries version 7 and validity 86400, the TOKEN block a token, and two
     * APPLICATION blocks follow: the first holds a proxy address with port and the home domain,
     * the second the services and the signalling transport.
     */
    private static final String DOCUMENT = "<?xml version=\"1.0\"?><wap-provisioningdoc version=\"1.1\">"
            + "<characteristic type=\"VERS\"><parm name=\"version\" value=\"7\"/>"
            + "<parm name=\"validity\" value=\"86400\"/></characteristic>"
            + "<characteristic type=\"TOKEN\"><parm name=\"token\" value=\"tok1\"/></characteristic>"
            + "<characteristic type=\"APPLICATION\"><parm name=\"AppID\" value=\"ap2001\"/>"
            + "<characteristic type=\"LBO_P-CSCF_Address\"><parm name=\"Address\" value=\"127.0.0.1:5090\"/>"
            + "</characteristic>"
            + "<parm name=\"Home_network_domain_name\" value=\"ims.test\"/>"
            + "<characteristic type=\"Ext\"><characteristic type=\"SecondaryDevicePar\"/></characteristic>"
            + "</characteristic>"
            + "<characteristic type=\"APPLICATION\"><parm name=\"AppID\" value=\"ap2002\"/>"
            + "<characteristic type=\"SERVICES\"><parm name=\"ChatAuth\" value=\"0\"/></characteristic>"
            + "<characteristic type=\"OTHER\"><characteristic type=\"transportProto\">"
            + "<parm name=\"psSignalling\" value=\"SIPoUDP\"/></characteristic></characteristic>"
            + "</characteristic></wap-provisioningdoc>";

    /**
     * Provisioning server on loopback, keeping the queries it is sent: serves the document, or, when it asks for the
     * number, answers 511 to a request without it and 503 (busy, no configuration) to the one that brings it
     */
    public static HttpsServer startServer(final List<String> queries, final boolean askNumber) throws Exception {
        // Loads the server's key pair from a PKCS12 test resource; the same password opens the
        // store and its key.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = HttpsProvisioningManagerTest.class.getResourceAsStream("/provisioning-server.p12")) {
            keyStore.load(in, "testpass".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "testpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make SSLContext use the JSSE defaults.
        ssl.init(keys.getKeyManagers(), null, null);
        // Port 0 binds a free port, read back later through getAddress; a backlog of 0 takes the
        // system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Every query string is recorded before the answer is sent, on the server's handler
            // thread, which is why callers pass a copy-on-write list.
            queries.add(query);
            if (askNumber) {
                // When asking for the number, a query containing msisdn= gets 503 and any other
                // query gets 511; a length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(query.contains("msisdn=") ? 503 : 511, -1);
                exchange.close();
                return;
            }
            byte[] body = DOCUMENT.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count of the document, sent as a fixed-length
            // body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void documentServedOnLoopbackEndsInTheSettings() throws Exception {
        Application app = CoreTestEnvironment.start(RcsSettings.class, CryptoUtils.class);
        CoreTestEnvironment.provider(RcsSettingsProvider.class, "settings");
        RcsSettings.createInstance(app);
        RcsSettings settings = RcsSettings.getInstance();

        List<String> queries = new CopyOnWriteArrayList<>();
        HttpsServer server = startServer(queries, false);
        // The settings make the server's loopback port the only provisioning address and switch
        // off the check of the server's certificate, which comes from the test key store.
        settings.writeParameter("SecondaryProvisioningAddress", "127.0.0.1:" + server.getAddress().getPort());
        settings.writeParameter("SecondaryProvisioningAddressOnly", "true");
        settings.writeParameter("ServerCertCheckEnabled", "false");

        final AtomicReference<ProvisioningInfo> ready = new AtomicReference<>();
        HttpsProvisioningManager.Callbacks callbacks = readyCallbacks(ready);
        HttpsProvisioningManager manager = new HttpsProvisioningManager(app, true, false, callbacks, null, null);
        try {
            manager.getAndProcessConfig();
            // The request runs on the manager's thread
            manager.executorService.shutdown();
            // shutdown lets the queued request finish, and awaitTermination blocks for up to 20 s
            // so the assertions see its results.
            manager.executorService.awaitTermination(20, TimeUnit.SECONDS);
        } finally {
            // The server is stopped in finally, so a failed request does not leave its port bound.
            server.stop(0);
        }

        // The first query must begin with vers=0&; the full query is the failure message if it
        // doesn't.
        assertTrue(queries.get(0), queries.get(0).startsWith("vers=0&"));
        assertNotNull(ready.get());
        // The ready callback must have run, and its info must report a changed address.
        assertTrue(ready.get().hasAddressChanged());
        assertEquals("7", ProvisioningRegistry.getProvisioningVersion());
        assertEquals("127.0.0.1", settings.getImsProxyAddrForMobile());
        assertEquals(5090, settings.getImsProxyPortForMobile());
        assertEquals("UDP", settings.getSipDefaultProtocolForMobile());
        assertEquals("ims.test", settings.getUserProfileImsDomain());
        assertEquals("tok1", settings.getProvisioningToken());
        assertEquals(Long.valueOf(86400), ProvisioningRegistry.getProvisioningValidity());
    }

    @Test
    public void provisioningAskedWithoutNetworkRunsWhenTheNetworkComesUp() throws Exception {
        Application app = CoreTestEnvironment.start(RcsSettings.class, CryptoUtils.class);
        CoreTestEnvironment.provider(RcsSettingsProvider.class, "settings");
        RcsSettings.createInstance(app);
        RcsSettings settings = RcsSettings.getInstance();
        HttpsServer server = startServer(new CopyOnWriteArrayList<String>(), false);
        settings.writeParameter("SecondaryProvisioningAddress", "127.0.0.1:" + server.getAddress().getPort());
        settings.writeParameter("SecondaryProvisioningAddressOnly", "true");
        settings.writeParameter("ServerCertCheckEnabled", "false");

        final AtomicReference<ProvisioningInfo> ready = new AtomicReference<>();
        HttpsProvisioningManager.Callbacks callbacks = readyCallbacks(ready);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The current network is saved and then cleared, so the request is asked for with no
        // active network; restoring it and broadcasting CONNECTIVITY_ACTION is meant to start the
        // request that was put off.
        shadowOf(cm).setActiveNetworkInfo(null);
        HttpsProvisioningManager manager = new HttpsProvisioningManager(app, true, false, callbacks, null, null);
        try {
            manager.getAndProcessConfig();
            shadowOf(cm).setActiveNetworkInfo(network);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling the main looper delivers the broadcast; the request then completes
            // asynchronously, so the loop polls every 100 ms for up to 200 tries, about 20 s.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 200 && ready.get() == null; i++) {
                Thread.sleep(100);
            }
        } finally {
            server.stop(0);
        }

        assertNotNull(ready.get());
        assertEquals("tok1", settings.getProvisioningToken());
    }

    /** Callbacks that keep the provisioning info handed to onProvisioningReady. */
    private static HttpsProvisioningManager.Callbacks readyCallbacks(AtomicReference<ProvisioningInfo> ready) {
        // The proxy returns null from every method and records only the argument of
        // onProvisioningReady, so a Callbacks method with a primitive return type would need a
        // value here.
        return (HttpsProvisioningManager.Callbacks) Proxy.newProxyInstance(
                HttpsProvisioningManager.Callbacks.class.getClassLoader(),
                new Class<?>[] {HttpsProvisioningManager.Callbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onProvisioningReady")) {
                        ready.set((ProvisioningInfo) args[0]);
                    }
                    return null;
                });
    }
}
