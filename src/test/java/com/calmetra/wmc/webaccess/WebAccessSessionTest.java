/*
 * Runs the phone side of web access against a WebSocket server that the test hosts on loopback
 * with AndroidAsync, with the test acting as both the server and the browser. Each test builds a
 * WebAccess whose app interfaces are dynamic proxies returning empty values. Frames the phone
 * sends arrive in atServer, the server-side socket arrives in browserSide, and each connection's
 * w_r header and u query arrive in connectHeaders. pair() requests a code and answers it as the
 * server, then sends the channel event and a getConfig request as the browser; the tests read the
 * phone's replies in order through next(), which skips keep-alive pings.
 */
package com.calmetra.wmc.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.calmetra.wmc.webaccess.callbacks.RequestCodeCallback;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessCalls;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessConfig;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessContacts;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessHistory;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessLogger;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessPlugins;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessStickers;
import com.calmetra.wmc.webaccess.listeners.WebAccessChatEventsListener;
import com.calmetra.wmc.webaccess.utils.CryptoUtils2;
import com.calmetra.wmc.webaccess.utils.Preferences;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The phone side of the web access session against a web access server the test runs on
 * loopback: the server relays what the browser says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebAccessSessionTest {
    /**
     * The key shared with the phone side; the test decrypts the session header with it.
     */
    private static final String KEY = "shared-web-access-key";
    private static final String NUMBER = "+34600000000";

    /**
     * Text frames from the phone in arrival order, filled on the server's thread and drained by
     * the test with timeouts.
     */
    private final BlockingQueue<String> atServer = new LinkedBlockingQueue<>();
    private final BlockingQueue<WebSocket> browserSide = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> connectHeaders = new LinkedBlockingQueue<>();
    /**
     * The chat events listener the phone subscribes through the chat interface; tests call it to
     * raise events the way the app would.
     */
    private final BlockingQueue<WebAccessChatEventsListener> chatListener = new LinkedBlockingQueue<>();
    private AsyncHttpServer server;
    private AsyncServerSocket socket;
    private WebAccess webAccess;

    /** The app's side of an interface: answers with empty values, keeps the chat listener. */
    @SuppressWarnings("unchecked")
    private <T> T app(Class<T> type) {
        // Primitive boolean, int and long returns get their zero, since returning null for a
        // primitive would throw when unboxed; List gets an empty list and anything else gets null,
        // and a subscribe call with a chat listener also hands that listener to the test.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("subscribe") && args[0] instanceof WebAccessChatEventsListener) {
                chatListener.add((WebAccessChatEventsListener) args[0]);
            }
            Class<?> r = method.getReturnType();
            return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : r == long.class ? 0L
                    : r == List.class ? Collections.emptyList() : null;
        });
    }

    @Before
    public void setUp() {
        server = new AsyncHttpServer();
        // Each connection records the w_r header and the u query joined by a newline, which the
        // pairing test splits on, then sends incoming frames to atServer and hands the socket to
        // the test.
        server.websocket("/ws", "http", (WebSocket ws, AsyncHttpServerRequest request) -> {
            connectHeaders.add(request.getHeaders().get("w_r") + "\n" + request.getQuery().getString("u"));
            ws.setStringCallback(atServer::add);
            browserSide.add(ws);
        });
        // Port 0 binds a free loopback port, from which the /ws URL passed to WebAccess is built.
        socket = AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), 0, server.getListenCallback());

        IWebAccessLogger logger = (tag, message) -> System.out.println(tag + ": " + message);
        webAccess = new WebAccess(RuntimeEnvironment.getApplication(), logger, app(IWebAccessConfig.class),
                app(IWebAccessChat.class), app(IWebAccessHistory.class), app(IWebAccessContacts.class),
                app(IWebAccessCalls.class), app(IWebAccessStickers.class), app(IWebAccessPlugins.class),
                "http://127.0.0.1:" + socket.getLocalPort() + "/ws", NUMBER,
                Collections.emptyList(), KEY);
    }

    @After
    public void tearDown() {
        // The session is logged out before the server and its listening socket stop.
        webAccess.logout(false);
        server.stop();
        socket.stop();
    }

    private String next() throws InterruptedException {
        // Each wait lasts up to 10 s; a timeout returns null, which fails the assertion below.
        String message = atServer.poll(10, TimeUnit.SECONDS);
        // The channel's keep-alive pings can come between any two messages
        while ("ping".equals(message)) {
            message = atServer.poll(10, TimeUnit.SECONDS);
        }
        assertNotNull("nothing reached the server", message);
        return message;
    }

    /** Code request, then the browser that entered the code opens its session and asks for the configuration. */
    private WebSocket pair() throws Exception {
        BlockingQueue<String> code = new LinkedBlockingQueue<>();
        RequestCodeCallback callback = (success, c) -> code.add(success + ":" + c);
        assertTrue(webAccess.requestCode(callback, 120000L));

        // The code request must carry the phone number and a tid, and the server's reply echoes
        // that tid so the phone can match it.
        String request = next();
        assertTrue(request, request.startsWith("sreqgenerateCode{"));
        JSONObject body = new JSONObject(request.substring(request.indexOf('{')));
        assertEquals(NUMBER, body.getString("msisdn"));
        // take blocks until the phone's connection is in the queue; the connection was opened
        // before the request could be sent on it.
        WebSocket ws = browserSide.take();
        ws.send("sresgenerateCode{\"tid\":\"" + body.getString("tid")
                + "\",\"status\":200,\"code\":\"483920\",\"sessionToken\":\"token-1\"}");
        // The callback gets success and the code, joined here as true:483920.
        assertEquals("true:483920", code.poll(10, TimeUnit.SECONDS));

        // The channel event comes first and then getConfig, with focus true and an active chat;
        // the getConfig reply is left for the caller to read through next().
        ws.send("sevtsigChannelCreated{\"protocol\":\"ws\"}");
        ws.send("dreqgetConfig{\"tid\":\"b1\",\"focus\":true,\"activeChat\":\"+34600000001\"}");
        return ws;
    }

    @Test
    public void pairsWithTheBrowserThroughTheServer() throws Exception {
        pair();

        // The session header carries the user, encrypted with the shared key; u is the user, encoded.
        String[] connect = connectHeaders.take().split("\n");
        // The decrypted w_r header holds u= with the number and t=android; the u query is the
        // number Base64-encoded and then URL-encoded, so it is decoded in reverse order.
        assertTrue(CryptoUtils2.decrypt(connect[0], KEY).contains("u=" + NUMBER + ";t=android;"));
        assertEquals(NUMBER, new String(Base64.decode(URLDecoder.decode(connect[1], "UTF-8"), Base64.DEFAULT), "UTF-8"));
        assertEquals("483920", webAccess.getLastCode());
        // The sessionToken from the code reply is stored in the preferences.
        assertEquals("token-1", Preferences.getWebAccessToken(RuntimeEnvironment.getApplication()));

        String reply = next();
        assertTrue(reply, reply.startsWith("dresgetConfig{"));
        JSONObject config = new JSONObject(reply.substring(reply.indexOf('{')));
        assertEquals("b1", config.getString("tid"));
        assertEquals(200, config.getInt("status"));
        assertEquals(4, config.getJSONObject("config").getInt("apiVersion"));
        // After getConfig the session counts as logged in, with the focus and active chat taken
        // from that request.
        assertTrue(webAccess.isLoggedIn());
        assertTrue(webAccess.getWebHasFocus());
        assertEquals("+34600000001", webAccess.getCurrentActiveChatWeb());
    }

    @Test
    public void chatEventGoesToTheBrowser() throws Exception {
        pair();
        // The getConfig reply is consumed so that the next message read is the event.
        assertTrue(next().startsWith("dresgetConfig{"));

        // Raising typing through the subscribed listener must produce an isTyping event carrying
        // the peer, contact id 42 and the typing flag.
        chatListener.take().onEventUserIsTyping(42, "+34600000001", true);

        String event = next();
        assertTrue(event, event.startsWith("devtisTyping{"));
        JSONObject body = new JSONObject(event.substring(event.indexOf('{')));
        assertEquals("+34600000001", body.getString("peer"));
        assertEquals(42, body.getLong("contactId"));
        assertTrue(body.getBoolean("typing"));
    }

    @Test
    public void browserOfferGetsAnAnswer() throws Exception {
        WebSocket ws = pair();
        assertTrue(next().startsWith("dresgetConfig{"));

        // The offer has one data-channel m-line on port 9.
        ws.send("dreqwebrtcOffer{\"tid\":\"w1\",\"offer\":\"v=0\\r\\nm=application 9 DTLS/SCTP 5000\\r\\na=mid:data\\r\\n\"}");

        String reply = next();
        assertTrue(reply, reply.startsWith("dreswebrtcOffer{"));
        JSONObject body = new JSONObject(reply.substring(reply.indexOf('{')));
        assertEquals("w1", body.getString("tid"));
        // The answer sets that m-line's port to 0, which in SDP offer/answer marks the stream as
        // rejected.
        assertTrue(body.getString("answer"), body.getString("answer").contains("m=application 0 DTLS/SCTP 5000"));
    }

    @Test
    public void codeReplyWithoutCodeEndsTheRequest() throws Exception {
        BlockingQueue<String> code = new LinkedBlockingQueue<>();
        assertTrue(webAccess.requestCode((success, c) -> code.add(success + ":" + c), 120000L));
        String request = next();
        String tid = new JSONObject(request.substring(request.indexOf('{'))).getString("tid");

        // A 200 reply without a code field makes the callback report false and a null code within
        // the 10 s poll.
        browserSide.take().send("sresgenerateCode{\"tid\":\"" + tid + "\",\"status\":200}");

        assertEquals("false:null", code.poll(10, TimeUnit.SECONDS));
    }
}
