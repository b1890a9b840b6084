/*
 * Runs a web-access session for one phone number over two channels, a WebSocket session channel
 * and a WebRTC data channel, and routes traffic between them and a set of feature controllers.
 * Incoming text is dispatched by its three-letter type to event, response and request handlers.
 * Outgoing commands go through sendData or sendSessionData, which queue them when no channel is
 * usable and trigger a reconnect. Queues, request callbacks and file transfers are flushed or
 * failed from the onOpen, onClose and connection-manager callbacks. Several java.util.Timer fields
 * track disconnect, idle and code expiry, and login state lives in Preferences tokens.
 */
package com.calmetra.wmc.webaccess;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.calmetra.wmc.webaccess.callbacks.ReconnectCallback;
import com.calmetra.wmc.webaccess.callbacks.RequestCallback;
import com.calmetra.wmc.webaccess.callbacks.RequestCodeCallback;
import com.calmetra.wmc.webaccess.controllers.ChatController;
import com.calmetra.wmc.webaccess.controllers.ChatController2;
import com.calmetra.wmc.webaccess.controllers.ConfigController;
import com.calmetra.wmc.webaccess.controllers.HistoryController;
import com.calmetra.wmc.webaccess.controllers.PluginsController;
import com.calmetra.wmc.webaccess.controllers.StickersController;
import com.calmetra.wmc.webaccess.controllers.WebContactsController;
import com.calmetra.wmc.webaccess.handlers.EventHandler;
import com.calmetra.wmc.webaccess.handlers.RequestHandler;
import com.calmetra.wmc.webaccess.handlers.ResponseHandler;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessCalls;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessConfig;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessContacts;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessHistory;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessLogger;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessPlugins;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessStickers;
import com.calmetra.wmc.webaccess.listeners.JsonResponseListener;
import com.calmetra.wmc.webaccess.listeners.WebConnectionListener;
import com.calmetra.wmc.webaccess.listeners.WebSocketListener;
import com.calmetra.wmc.webaccess.objects.FileTransfer2;
import com.calmetra.wmc.webaccess.utils.CryptoUtils2;
import com.calmetra.wmc.webaccess.utils.Preferences;
import com.calmetra.wmc.webaccess.utils.ServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

/**
 * Listens to both channel clients and to its own ConnectionManager, so socket events, JSON
 * responses and connection-state changes all arrive here and are fanned out to the controllers
 * built in the constructor.
 */
public class WebAccess implements WebSocketListener, JsonResponseListener, WebConnectionListener {
	private static final String TAG = "Web.WebAccess";
	/**
	 * Maximum file bytes per binary packet: packet i covers bytes i*64512 up to (i+1)*64512, so a
	 * 150000-byte file needs three packets.
	 */
	private static final int PACKET_SIZE = 64512;

	Context context;

	WebRtcClient webRtcClient;
	WebSocketClient webSocketClient;

    ConnectionManager connectionManager;

	// Used to generate unique transaction ids
	private SecureRandom secureRandom;
	/**
	 * Five digits, each 0 to 8 because nextInt(9) excludes 9. Created lazily in
	 * createTransactionId and cleared in onClose once neither channel is left, so a new session
	 * gets a new prefix while the counter keeps running.
	 */
	private String transactionIdPrefix;
	private long transactionCounter;

	/**
	 * Guards the pending-queue flushes in flushPendingData and onOpen so two flushes never walk
	 * the same queue at once.
	 */
	private final Object syncLock = new Object();

	/**
	 * Scheduled by startDisconnectTimer for 60 seconds after each channel opens;
	 * disconnectTimerStart holds when it was last started or stopped.
	 */
	private Timer disconnectTimer;
	long disconnectTimerStart;

	/**
	 * Restarted by every successful sendData with a five-minute EnterIdleTask; starting it also
	 * clears the idle flag.
	 */
	private Timer idleDisconnectTimer;
	long idleTimerStart;
	/**
	 * Two-second DisconnectAfterIdleTask timer from startDelayedDisconnectTimer;
	 * stopIdleDisconnectTimer stops it too.
	 */
	private Timer delayedDisconnectTimer;
	long delayedTimerStart;

	/**
	 * Commands waiting for the WebSocket, keyed by transaction id. sendSessionData fills it,
	 * onOpen sends it when the WebSocket opens, and onClose clears it when the WebSocket closes.
	 */
	private Map<String, String> pendingSessionCommands;
	/**
	 * Commands from sendData that found no connected channel; flushPendingData sends them once the
	 * server or data connection opens. A second command with the same id replaces the first.
	 */
	private Map<String, String> pendingCommands;
	/**
	 * Callbacks awaiting a response. Each is removed on first use in onResponse, or all are failed
	 * with the close code in onClose.
	 */
	private Map<String, RequestCallback> requestCallbacks;

	/**
	 * Active file transfers by transaction id. An entry stays until removeFileContentTransaction
	 * or logout, so flushPendingData can resume it after reconnecting.
	 */
	private Map<String, FileTransfer2> fileTransfers;

	/**
	 * Set true when the WebSocket opens and false on logout; onClose and reconnect(false) only
	 * reconnect while it is true.
	 */
	boolean shouldReconnect;
	/**
	 * Read by onClose, which skips auto-reconnect while idle, and by sendData, which forces a
	 * reconnect only when idle; startIdleDisconnectTimer resets it to false.
	 */
	boolean idle = false;
	private ReconnectCallback reconnectCallback;
	/**
	 * Auto-reconnect attempts since the WebSocket last opened. onClose retries only while it is 0,
	 * so at most one retry happens between opens.
	 */
	private int retryCount;

	private String currentActiveChatWeb;
	private boolean webHasFocus;

	private HistoryController historySyncHandler;
	private WebContactsController contactsHandler;
	private ChatController2 chatHandler;
	private ChatController callsHandler;
	private StickersController stickersHandler;
	private PluginsController pluginsHandler;
	private ConfigController configHandler;
	private RequestHandler requestDispatcher;
	private ResponseHandler responseDispatcher;
	private EventHandler eventDispatcher;

	private IWebAccessLogger logger;

	private String phoneNumber;
	private String webAccessKey;

	// Last generated code and its timestamp
	Pair<String, Long> lastCode;
	/**
	 * Fires LastCodeExpiryTask when the last code's validity runs out; replaced on each
	 * setLastCode and cancelled by flushPendingData.
	 */
	Timer lastCodeTimer;

	/**
	 * Wires everything up in dependency order. The WebSocket client is built before the WebRTC
	 * client, which takes it as an argument, and every controller receives this instance to send
	 * through. Nothing connects here; connections start from loginWithKeyCode, sendSessionData or
	 * reconnect.
	 */
	public WebAccess(@NonNull Context context, @NonNull IWebAccessLogger logger, @NonNull IWebAccessConfig config, @NonNull IWebAccessChat chat,
					 @NonNull IWebAccessHistory history, @NonNull IWebAccessContacts contacts, @NonNull IWebAccessCalls calls,
					 @NonNull IWebAccessStickers stickers, @NonNull IWebAccessPlugins plugins, @NonNull String webAccessServer,
					 @NonNull String phoneNumber, @NonNull List<PeerConnection.IceServer> iceServers,
					 @NonNull String webAccessKey) {

        // check if the application context was passed
		if (!(context instanceof Application)) {
			throw new RuntimeException("Application Context required to prevent leaks");
		}

		this.context = context;
		this.phoneNumber = phoneNumber;

		// ServerConfig.url is a static field, so this server address applies to every instance in
		// the process.
		setWebAccessServer(webAccessServer);

        this.webAccessKey = webAccessKey;
		this.logger = logger;
		// Starts at 1 and is never reset, so ids stay distinct even after the prefix changes.
		transactionCounter = 1;

		// Skip-list maps keep pending commands sorted by transaction-id string, which sets the
		// order the flushes send them in, and allow removal while iterating.
		pendingSessionCommands = new ConcurrentSkipListMap<>();
		pendingCommands = new ConcurrentSkipListMap<>();
		requestCallbacks = new ConcurrentHashMap<>();
		fileTransfers = new ConcurrentHashMap<>();
		secureRandom = new SecureRandom();
		connectionManager = new ConnectionManager(this);

		webSocketClient = new WebSocketClient(this.logger);
		webSocketClient.addListener(this);

		webRtcClient = new WebRtcClient(webSocketClient, connectionManager, this.logger, iceServers);
		webRtcClient.addListener(this);

		historySyncHandler = new com.calmetra.wmc.webaccess.controllers.HistoryController(this, history, contacts);
		contactsHandler = new WebContactsController(this, contacts, chat);
		chatHandler = new ChatController2(this, chat, config, contacts);
		callsHandler = new ChatController(this, calls);
		stickersHandler = new StickersController(this, stickers);
		pluginsHandler = new PluginsController(this, plugins);
		configHandler = new ConfigController(this, connectionManager, config);
		requestDispatcher = new RequestHandler(historySyncHandler, contactsHandler, chatHandler, stickersHandler, configHandler, callsHandler, pluginsHandler);
		responseDispatcher = new ResponseHandler(this);
		eventDispatcher = new EventHandler(chatHandler);
	}

	/**
	 * Builds the semicolon-separated connect string. It holds r= with four random characters from
	 * the 62-character alphabet, u= with the phone number, and t=android, e.g.
	 * r=Q7b2;u=...;t=android; before encryption. kc and k are appended only when both clientKey
	 * and key are non-empty. With includeToken the stored auth token goes under ato, or, if that
	 * is empty, the session token under sto; with neither, nothing is added. The whole string is
	 * encrypted with webAccessKey.
	 */
	private String buildWitRandom(boolean includeToken, String clientKey, String key) {
		char[] charList = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
		String witRandom = "r=" + charList[secureRandom.nextInt(charList.length)] + charList[secureRandom.nextInt(charList.length)]
				+ charList[secureRandom.nextInt(charList.length)] + charList[secureRandom.nextInt(charList.length)] + ";" + "u=" + phoneNumber + ";t=android;";

		if (!TextUtils.isEmpty(clientKey) && !TextUtils.isEmpty(key)) {
			witRandom += "kc=" + clientKey + ";";
			witRandom += "k=" + key + ";";
		}

		if (includeToken) {
			String token = Preferences.getWebAccessAuthToken(context);
			if (!TextUtils.isEmpty(token)) {
				witRandom += "ato=" + token + ";";
			} else { // no auth token, fall back to the session token
				token = Preferences.getWebAccessToken(context);
				if (!TextUtils.isEmpty(token)) {
					witRandom += "sto=" + token + ";";
				}
			}
		}

		debug(TAG, "getWitRandom: built for includeToken: " + includeToken);
		return CryptoUtils2.encrypt(witRandom, webAccessKey);
	}

	/**
	 * Clears the pending code, then, under syncLock, picks the WebRTC channel if connected and
	 * otherwise the WebSocket. Queued commands go out in the map's key order and are removed only
	 * after sending. If the channel drops mid-loop, or neither channel is connected, the rest stay
	 * queued for the next flush. Each file transfer then gets sendNextFileDataPacket, which sends
	 * as many packets as that transfer currently allows.
	 */
	private void flushPendingData() {
		lastCode = null;
		if (lastCodeTimer != null) {
			lastCodeTimer.cancel();
			lastCodeTimer.purge();
			lastCodeTimer = null;
		}

		synchronized (syncLock) {
            ChannelClient channel = webRtcClient;
            if (!channel.isConnected()) {
                channel = webSocketClient;
            }

            Set<String> keys = pendingCommands.keySet();
            for (String transactionId : keys) {
                String command = pendingCommands.get(transactionId);

                if (!channel.isConnected()) {
                    break;
                }

                debug(TAG, "Sending pending data; transactionId: " + transactionId + " command: " + command);
                channel.sendText(command);

                pendingCommands.remove(transactionId);
            }

            keys = fileTransfers.keySet();
            for (String transactionId : keys) {
                if (!channel.isConnected()) {
                    break;
                }

                debug(TAG, "Sending pending data; transactionId: " + transactionId);
                sendNextFileDataPacket(transactionId, channel);
            }
        }
    }

	// Stores the generated code and schedules its expiry, counting from its timestamp
	void setLastCode(String code, long timestamp, long validity) {
		lastCode = new Pair<>(code, timestamp);
		// Cancels a previous expiry so only the newest code's task can fire.
		if (lastCodeTimer != null) {
			lastCodeTimer.cancel();
			lastCodeTimer.purge();
		}
		lastCodeTimer = new Timer();
		// The delay is the validity left: with validity 120000 ms and a timestamp 30000 ms old,
		// the task fires in 90000 ms. The code must still be valid when this runs, since
		// Timer.schedule rejects a negative delay.
		lastCodeTimer.schedule(new LastCodeExpiryTask(this), validity - (System.currentTimeMillis() - timestamp));
	}

	/**
	 * Tears down everything tied to the session. It optionally sends sevtlogout on each connected
	 * channel before closing it, wipes the stored tokens, and drops queued commands and file
	 * transfers. It then detaches from connection events and unsubscribes the history, contacts,
	 * chat, sticker, config and call controllers. Finally it reports logout and both connections
	 * closed to the ConnectionManager.
	 */
	final void logoutInternal(boolean sendExit) {
		debug(TAG, "logoutInternal");
		if (webSocketClient != null && webSocketClient.isConnected()) {
			if (sendExit) {
				webSocketClient.sendText("sevtlogout");
			}
			webSocketClient.disconnect();
		}

		if (webRtcClient != null && webRtcClient.isConnected()) {
			if (sendExit) {
				webRtcClient.sendText("sevtlogout");
			}
			webRtcClient.disconnect();
		}

		clearToken();
		pendingSessionCommands.clear();
		pendingCommands.clear();
		fileTransfers.clear();
		connectionManager.removeListener(this);
		historySyncHandler.unsubscribe();
		contactsHandler.unsubscribe();
		chatHandler.unsubscribe();
		stickersHandler.unsubscribe();
		configHandler.unregister();
		callsHandler.unsubscribeEvents();
		connectionManager.notifyLogout();
		connectionManager.setDataConnectionClosed();
		connectionManager.setServerConnectionClosed();
	}

	/**
	 * Stores the callback, replacing any earlier one, so onOpen reports success or onClose reports
	 * failure for this attempt. It then opens the WebSocket with a fresh encrypted connect string.
	 */
	private void connectSessionChannelClient(boolean includeToken, ReconnectCallback callback) {
		debug(TAG, "connectSessionChannelClient");
		reconnectCallback = callback;
		webSocketClient.connect(buildWitRandom(includeToken, null, null), phoneNumber, context);
	}

	/**
	 * Empties both stored tokens and the validity flag, after which isTokenValid is false and
	 * reconnect does nothing.
	 */
	public void clearToken() {
		Preferences.setWebAccessToken(context, "");
		Preferences.setWebAccessAuthToken(context, "");
		Preferences.setWebAccessTokenValid(context, false);
	}

	/**
	 * Returns m, the prefix and the counter concatenated: prefix 30712 and counter 5 give m307125.
	 * Synchronized so concurrent callers never read the same counter value.
	 */
	public synchronized String createTransactionId() {

        if (transactionIdPrefix == null) {
            transactionIdPrefix = secureRandom.nextInt(9) + "" + secureRandom.nextInt(9) + secureRandom.nextInt(9) + secureRandom.nextInt(9) + secureRandom.nextInt(9);
        }

        return "m" + transactionIdPrefix + (transactionCounter++);
    }

	public void debug(String tag, String text) {
        logger.debug(tag, text);
    }

	public void disconnectWebSocketClient() {
        debug(TAG, "disconnectSessionChannelClient");
		if (webSocketClient.isConnected()) {
            webSocketClient.disconnect();
        }
	}

	public Context getContext() {
        return context;
    }

	public String getCurrentActiveChatWeb() {
        return currentActiveChatWeb;
    }

	public String getLastCode() {
		if (lastCode != null) {
			return lastCode.first;
		}
		return null;
	}

	/**
	 * Returns -1 when no code is held, which onClose and flushPendingData cause by clearing
	 * lastCode.
	 */
	public long getLastCodeTimestamp() {
		if (lastCode != null) {
			return lastCode.second;
		}
		return -1;
	}

	/**
	 * Focus reported by the web only counts while a channel is open; onDataConnectionClosed and
	 * onServerConnectionClosed also clear it once none is.
	 */
	public boolean getWebHasFocus() {
		return connectionManager.isAnyChannelOpen() && webHasFocus;
	}

	/**
	 * Only the auth token counts; a session token alone gives false.
	 */
	public boolean hasKeepMeLoggedInToken() {
        return !TextUtils.isEmpty(Preferences.getWebAccessAuthToken(context));
    }

	public void iceCandidateReceived(IceCandidate iceCandidate) {
        webRtcClient.addRemoteCandidate(iceCandidate);
    }

	public boolean isAnyChannelOpen() {
		return connectionManager.isAnyChannelOpen();
	}

	public boolean isIdle() {
		return idle;
	}

	/**
	 * Checks if the account is logged in on the web, even if the websocket connection is not yet established.
	 *
	 * @return <b>true</b> if the user is identified; <b>false</b> otherwise.
	 */
	public boolean isLoggedIn() {
		// True in three cases. Any channel is open; or the WebSocket is connected and the token is
		// marked valid; or the WebSocket is down but a session or auth token is stored and still
		// marked valid. The flag is set in onServerConnectionOpened and cleared by clearToken.
		return connectionManager.isAnyChannelOpen() ||
				(isWebSocketOpen() && Preferences.isWebAccessTokenValid(getContext())) ||
				(!isWebSocketOpen() && (!TextUtils.isEmpty(Preferences.getWebAccessToken(getContext())) ||
						!TextUtils.isEmpty(Preferences.getWebAccessAuthToken(getContext()))) && Preferences.isWebAccessTokenValid(getContext()));
	}

	/**
	 * Requires at least one stored token plus the validity flag; reconnect checks this before
	 * connecting.
	 */
	public boolean isTokenValid() {
        return (!TextUtils.isEmpty(Preferences.getWebAccessToken(context)) ||
                !TextUtils.isEmpty(Preferences.getWebAccessAuthToken(context))) && Preferences.isWebAccessTokenValid(context);
    }

	public boolean isWebSocketOpen() {
        return webSocketClient.isConnected();
    }

	/**
	 * Decrypts the scanned code with webAccessKey and returns false if decryption gives null or
	 * anything but 31 characters. Characters 4 to 27 (24 in all) become the client key, sent with
	 * version as kc and k, and no stored token is included. Returns true once the connect has
	 * started, not once it succeeds; the outcome goes to callback through
	 * DelegatingReconnectCallback.
	 */
	public boolean loginWithKeyCode(String qrCode, String version, String abiName, ReconnectCallback callback) {
		debug(TAG, "loginWithKeyCode");
		String clientKey;

		// Any existing session socket is closed first so the new login starts on a fresh
		// connection.
		if(webSocketClient.isConnected()) {
			debug(TAG, "disconnect previously connected websocket");
			webSocketClient.disconnect();
		}

		qrCode = CryptoUtils2.decrypt(qrCode, webAccessKey);

		if (qrCode == null) {
			return false;
		}

		if(qrCode.length() != 31) {
			return false;
		}

		// abiName is stored as the WebSocket resume id; onClose and onServerConnectionClosed clear
		// it again.
		webSocketClient.setResumeId(abiName);
		clientKey = qrCode.substring(4, 28);

		reconnectCallback = new DelegatingReconnectCallback(this, callback);
		webSocketClient.connect(buildWitRandom(false, clientKey, version), phoneNumber, getContext());

		return true;
	}

	public void logout() {
        logout(true);
    }

	/**
	 * Disables auto-reconnect first. If an exit should be sent but the WebSocket is down while
	 * still logged in, it connects with the stored token and hands the result to a
	 * WebAccessReconnectCallback instead of tearing down at once. Otherwise logoutInternal runs
	 * immediately.
	 */
	public void logout(boolean sendExit) {
		debug(TAG, "logout");
		shouldReconnect = false;

		if (sendExit && !webSocketClient.isConnected() && isLoggedIn()) {
			connectSessionChannelClient(true, new WebAccessReconnectCallback(this));
		} else {
			logoutInternal(sendExit);
		}
	}

	@Override
	public synchronized void onClose(int code, String reason, ChannelClient channel) {
		debug(TAG, "onClose " + channel.getTransportName() + " code: " + code + " reason: " + reason);

		if (reconnectCallback != null) {
			reconnectCallback.onError(code, reason);
			reconnectCallback = null;
		}

		Set<String> keys = requestCallbacks.keySet();
		for (String transactionId : keys) {
			// remove returns null if another thread already took the callback, so each one fails
			// at most once.
			RequestCallback callback = requestCallbacks.remove(transactionId);
			if (callback != null) {
				callback.onError(code, reason);
			}
		}

		// Drops the id prefix only when no channel is left: the WebSocket closing while the data
		// connection is closed, or WebRTC closing while the WebSocket is down.
		if ((channel == webSocketClient && !connectionManager.isDataConnectionOpen()) || (channel == webRtcClient && !webSocketClient.isConnected())) {
            transactionIdPrefix = null;
        }

		if (channel == webSocketClient) {
            // Session-bound state ends with the WebSocket: the resume id, queued session commands
            // and the last code.
            webSocketClient.setResumeId("");
			pendingSessionCommands.clear();

			lastCode = null;
			connectionManager.setServerConnectionClosed();
		} else {
            connectionManager.setDataConnectionClosed();
        }

		boolean hasConnectivity = ConnectionManager.isConnected(context);

		debug(TAG, "mIsIdle: " + idle + " mShouldReconnect: " + shouldReconnect + "; channelClient == mWebRTCClient:" + (channel == webRtcClient)
                + "; !mWebSocketClient.isConnected():" + !webSocketClient.isConnected() + "; channelClient == mWebSocketClient:" + (channel == webSocketClient) + "; !mWebRTCClient.isConnected()"
                + !webRtcClient.isConnected() + "; mRetryCount:" + retryCount + "WebConstants.RETRY_LIMIT:1; ConnectionManager.getInstance().isConnected()" + hasConnectivity);

		// Example: the WebSocket opened (retryCount 0), then closes with WebRTC down, so
		// retryCount becomes 1 and reconnect runs. A second close before the WebSocket opens again
		// finds retryCount 1 and does not retry.
		if (!idle && shouldReconnect && ((channel == webRtcClient && !webSocketClient.isConnected()) || (channel == webSocketClient && !webRtcClient.isConnected())) && retryCount <= 0 && hasConnectivity) {
            retryCount++;
            debug(TAG, "retry: " + retryCount);
            reconnect();
        }
	}

	public void onData(byte[] bytes) {
        debug(TAG, "onData: " + new String(bytes, Charset.forName("UTF-8")));
    }

	@Override
	public void onDataConnected() {
        // Reconnects only if auto-reconnect is enabled, not forced.
        reconnect(false);
    }

	@Override
	public void onDataConnectionChanged(String connectionType, boolean enteringDoze) {
		configHandler.sendConnectionChanged(connectionType, enteringDoze);
	}

	@Override
	public void onDataConnectionClosed() {
		// Focus and idle timers reset only when no channel remains, since the other one may still
		// be in use.
		if(!connectionManager.isAnyChannelOpen()) {
			currentActiveChatWeb = null;
			webHasFocus = false;
			stopIdleDisconnectTimer();
		}
	}

	@Override
	public void onDataConnectionOpened() {
        // Queued commands and file transfers can go out now that the data connection is open.
        flushPendingData();
    }

	@Override
	public void onDataDisconnected() {
        webSocketClient.disconnect();
        webRtcClient.disconnect();
    }

	@Override
	public void onLogin(String browser, boolean keepMeLoggedIn) {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onOpen(ChannelClient channel) {
        debug(TAG, "onOpen " + channel.getTransportName());

		// The 60-second disconnect timer is only scheduled while the WebSocket is connected.
		startDisconnectTimer();

		if (channel == webRtcClient) {
			if(!isLoggedIn()) {
				channel.disconnect();
				return;
			}
			connectionManager.setDataConnectionOpened();
		} else {
            shouldReconnect = true;
            retryCount = 0;
        }

		connectionManager.addListener(this);
		historySyncHandler.subscribe();
		contactsHandler.subscribe();
		chatHandler.subscribe();
		stickersHandler.subscribe();
		configHandler.register();
		callsHandler.subscribeEvents();

		synchronized (syncLock) {
			if (channel == webSocketClient) {
				Set<String> keys = pendingSessionCommands.keySet();

				for (String transactionId : keys) {
					String command = pendingSessionCommands.get(transactionId);

					// Stops on a drop so unsent commands stay queued; each is removed only after
					// sendText.
					if (!channel.isConnected()) {
						break;
					}

					debug(TAG, "Sending pending data; transactionId: " + transactionId + " command: " + command);
					channel.sendText(command);

					pendingSessionCommands.remove(transactionId);
				}

				if (Preferences.isWebAccessTokenRefreshNeeded(context)) {
					configHandler.onUpdatedGcmToken();
				}
			}
		}

		if (reconnectCallback != null) {
			reconnectCallback.onSuccess();
		}
		reconnectCallback = null;
	}

	@Override
	public void onResponse(String transactionId, JSONObject json) {
		RequestCallback callback = requestCallbacks.remove(transactionId);
		if (callback != null) {
			try {
				int status = json.getInt("status");

				if (status == 200) {
					callback.onResult(json);
				} else {
					try {
						callback.onError(status, json.getString("info"));
					} catch (JSONException e) {
						debug(TAG, "onResponse no reason received");
						callback.onError(status, "no reason received");
					}
				}
			} catch (JSONException e) {
				debug(TAG, "onResponse no status received");
				callback.onError(-1, "no status received");
			}
		}
	}

	@Override
	public void onServerConnectionClosed() {
		// A WebSocket still open with a resume id after the server connection closed is dropped
		// and reopened with force, without the resume id.
		if(!TextUtils.isEmpty(webSocketClient.getResumeId()) && webSocketClient.isConnected()) {
			debug(TAG, "Closing websocket and reconnecting using U");
			webSocketClient.setResumeId("");
            webSocketClient.disconnect();
			reconnect(true);
		}

		// Same reset as onDataConnectionClosed when this was the last channel.
		if(!connectionManager.isAnyChannelOpen()) {
			currentActiveChatWeb = null;
			webHasFocus = false;
			stopIdleDisconnectTimer();
		}
	}

	@Override
	public void onServerConnectionOpened() {
		// Marks the token valid before flushing, since sendData silently drops everything while
		// the flag is false.
		Preferences.setWebAccessTokenValid(context, true);
		flushPendingData();
	}

	@Override
	public void onTextMessage(String text, ChannelClient channel) {
		debug(TAG, "onTextMessage from " + channel.getTransportName() + ": " + text);

		// The message type is characters 1 to 3, so sevtlogout gives evt. Empty text or text of
		// three characters or fewer maps to inv, which matches no case and is dropped, as is any
		// other type.
		String type = TextUtils.isEmpty(text) || text.length() <= 3 ? "inv" : text.substring(1, 4);
		switch (type) {
			case "evt":
				eventDispatcher.handleEvent(text, channel, this, connectionManager);
				break;

			case "res":
				responseDispatcher.handleResponse(text, this);
				break;

			case "req":
				requestDispatcher.handleRequest(text, channel, this, connectionManager);
				break;
		}
	}

	@Override
	public void onWebRtcSession(boolean started) {
    }

	/**
	 * Returns false when the transfer is unknown, e.g. already removed; otherwise whatever
	 * FileTransfer2 reports for the acknowledgement.
	 */
	public boolean packetAcknowledged(String transactionId, Integer packetIndex) {
        FileTransfer2 f = fileTransfers.get(transactionId);
        if (f == null) {
            debug(TAG, "sendNextFileDataPacket unable to find transactionId:" + transactionId);
            return false;
        }
        return f.acknowledgePacket(packetIndex);
    }

	public boolean packetsAcknowledged(String transactionId, List<Integer> packetIndexList) {
        FileTransfer2 f = fileTransfers.get(transactionId);
        if (f == null) {
            debug(TAG, "sendNextFileDataPacket unable to find transactionId:" + transactionId);
            return false;
        }
        return f.acknowledgePackets(packetIndexList);
    }

	public void reconnect() {
        reconnect(null, true);
    }

	/**
	 * Connects only if reconnects are enabled or force is set, and a valid token is stored.
	 * Otherwise it does nothing and the callback is never called.
	 */
	public void reconnect(ReconnectCallback callback, boolean force) {
        debug(TAG, "reconnect mShouldReconnect:" + shouldReconnect + "; force:" + force + "; isTokenValid():" + isTokenValid());

        if ((shouldReconnect || force) && isTokenValid()) {
            debug(TAG, "reconnect");
            connectSessionChannelClient(true, callback);
        }
    }

	public void reconnect(boolean force) {
        reconnect(null, force);
    }

	/**
	 * Returns true only if a transfer was registered under the id.
	 */
	public boolean removeFileContentTransaction(String transactionId) {
        return fileTransfers.remove(transactionId) != null;
    }

	/**
	 * Sends a generateCode request with the transaction id and phone number over the session
	 * channel, queuing it and opening the WebSocket if needed. The reply reaches callback through
	 * RequestTokenCallback together with timestamp. Returns false only if building the JSON fails;
	 * true does not mean the request was delivered.
	 */
	public boolean requestCode(RequestCodeCallback callback, long timestamp) {
		final String transactionId = createTransactionId();
		String command;

		try {
			JSONObject jsonCommand = new JSONObject();
			jsonCommand.put("tid", transactionId);
			jsonCommand.put("msisdn", phoneNumber);

			command = com.calmetra.wmc.webaccess.utils.MessageBuilder.build("s", "req", "generateCode") + jsonCommand.toString();
		} catch (JSONException e) {
			debug(TAG, "Unable to request code: " + e.getMessage());
			return false;
		}

		sendSessionData(transactionId, command, new RequestTokenCallback(this, timestamp, callback));
		return true;
	}

	public void sendData(String transactionId, String command) {
        sendData(transactionId, command, webRtcClient, true, false);
    }

	public void sendData(String transactionId, String command, ChannelClient channel) {
        sendData(transactionId, command, channel, true, false);
    }

	/**
	 * Drops the command without queuing while the token is not marked valid. If the chosen channel
	 * is down, or its connection is not marked open in the ConnectionManager, it switches to the
	 * other channel when that one's connection is marked open. A connected channel gets text, or
	 * bytes when isFileData, and the idle timer restarts. Otherwise the command is queued under
	 * its id when queue is true, and a reconnect is attempted, forced only while idle.
	 */
	public void sendData(String transactionId, String command, ChannelClient channel, boolean queue, boolean isFileData) {
		if(!Preferences.isWebAccessTokenValid(context)) {
			return;
		}

		if(!channel.isConnected() || (channel == webSocketClient && !connectionManager.isServerConnectionOpen()) || (channel == webRtcClient && !connectionManager.isDataConnectionOpen())) {
            if(channel == webRtcClient && connectionManager.isServerConnectionOpen()) {
                channel = webSocketClient;
            } else if(channel == webSocketClient && connectionManager.isDataConnectionOpen()) {
                channel = webRtcClient;
            }
        }

        // Example: WebRTC was requested, but the data connection closed while the server
        // connection is open, so the command goes out on the WebSocket.
        if(channel.isConnected()) {
            debug(TAG,"Sending data on " + channel.getTransportName() + "; transactionId: " + transactionId + " command: " + command);

            if(isFileData) {
				// getBytes without a charset uses the platform default, which is UTF-8 on Android.
				channel.sendBinary(command.getBytes());
			}
			else {
                channel.sendText(command);
            }

			startIdleDisconnectTimer();
		}
        else {
			if(queue) {
                debug(TAG, "Pending data; transactionId: " + transactionId + " command: " + command);
				pendingCommands.put(transactionId, command);
			}
            else {
                debug(TAG, "Unable to send data; transactionId: " + transactionId + " command: " + command);
            }

			reconnect(idle);
		}
	}

	public void sendData(String transactionId, String command, boolean queue) {
        sendData(transactionId, command, webRtcClient, queue, false);
    }

	/**
	 * Uses the same validity check and channel fallback as sendData, then registers a
	 * FileTransfer2 under the id, replacing any earlier transfer with that id. If the channel is
	 * connected, packets start at once. Otherwise the transfer waits in fileTransfers until
	 * flushPendingData, and no reconnect is triggered here.
	 */
	public synchronized void sendFileData(String transactionId, String commandPrefix, JSONObject jsonHeader, File file, ChannelClient channel) {
		if(!Preferences.isWebAccessTokenValid(context)) {
			return;
		}

		if(!channel.isConnected() || (channel == webSocketClient && !connectionManager.isServerConnectionOpen()) || (channel == webRtcClient && !connectionManager.isDataConnectionOpen())) {
			if(channel == webRtcClient && connectionManager.isServerConnectionOpen()) {
                channel = webSocketClient;
            } else if(channel == webSocketClient && connectionManager.isDataConnectionOpen()) {
                channel = webRtcClient;
            }
		}

		fileTransfers.put(transactionId, new FileTransfer2(this, transactionId, file, commandPrefix, jsonHeader));

		if(channel.isConnected()) {
			sendNextFileDataPacket(transactionId, channel);
		}
		else {
			debug(TAG, "Pending binary data; transactionId: " + transactionId + " command: " + commandPrefix + file.toString());
		}
	}

	/**
	 * Sends one packet and recurses while canSendNextPacket stays true and an index remains, so
	 * one call can send a run of packets. Each packet is the UTF-8 command prefix plus JSON
	 * header, followed directly by the file bytes. On a JSON or IO error the packet is marked
	 * unsent again so a later call can retry it.
	 */
	public void sendNextFileDataPacket(String transactionId, ChannelClient channel) {
        FileTransfer2 f = fileTransfers.get(transactionId);

        if (f == null) {
            debug(TAG, "sendNextFileDataPacket unable to find transactionId:" + transactionId);
        } else if (!f.canSendNextPacket()) {
            debug(TAG, "sendNextFileDataPacket cannot send next packet, waiting for acknowledge for transactionId:" + transactionId);
        } else {
            Integer packetIndex = f.nextPacketIndex();
            if (packetIndex != null) {
                // Marked sent before reading so canSendNextPacket counts it; the error paths undo
                // this with markPacketUnsent.
                f.markPacketSent(packetIndex);

                String commandPrefix = f.getCommandPrefix();
                FileInputStream fileStream = null;

                try {
                    JSONObject jsonHeader = f.getHeader();
                    fileStream = new FileInputStream(f.getFile());

                    // Example with a 150000-byte file and index 2: 150000 - 129024 = 20976, below
                    // 64512, so this last packet carries 20976 bytes.
                    int contentLength = (int) Math.min(f.getFile().length() - packetIndex * PACKET_SIZE, (long) PACKET_SIZE);

                    // packet in the header is 1-based while the index is 0-based, so index 2 is
                    // sent as packet 3.
                    jsonHeader.put("packet", packetIndex + 1);
                    jsonHeader.put("contentLength", contentLength);

                    byte[] commandPrefixBa = (commandPrefix + jsonHeader.toString()).getBytes(Charset.forName("UTF-8"));
                    byte[] packetData = new byte[commandPrefixBa.length + contentLength];
                    System.arraycopy(commandPrefixBa, 0, packetData, 0, commandPrefixBa.length);

                    // The stream is reopened per packet and skipped to index * 64512, so packets
                    // can be sent in any order.
                    fileStream.skip(packetIndex * PACKET_SIZE);
                    fileStream.read(packetData, commandPrefixBa.length, contentLength);

                    channel.sendBinary(packetData);
                } catch (JSONException e) {
                    debug(TAG, "sendFileData unable to parse arguments: " + e.getMessage());
                    f.markPacketUnsent(packetIndex);
                } catch (IOException e) {
                    debug(TAG, "sendFileData unable to read packet: " + packetIndex + " from file: " + f.getFile().toString() + "; message: " + e.getMessage());
                    f.markPacketUnsent(packetIndex);
                } finally {
                    if (fileStream != null) {
                        try {
                            fileStream.close();
                        } catch (IOException e) {
                            // nothing to do
                        }
                    }
                }

                if (f.canSendNextPacket()) {
                    sendNextFileDataPacket(transactionId, channel);
                }
            } else {
                debug(TAG, "sendNextFileDataPacket no more packets to send for transactionId:" + transactionId);
            }
        }
    }

	/**
	 * Registers the callback before sending so a fast response finds it. With the WebSocket down,
	 * the command is queued and a connection is opened without any stored token; onOpen then sends
	 * it.
	 */
	public void sendSessionData(String transactionId, String command, RequestCallback callback) {
        debug(TAG, "Sending session data; transactionId: " + transactionId + " command: " + command);

        if (callback != null) {
            requestCallbacks.put(transactionId, callback);
        }

        if (webSocketClient == null || !webSocketClient.isConnected()) {
            pendingSessionCommands.put(transactionId, command);
			connectSessionChannelClient(false, null);
        } else {
            webSocketClient.sendText(command);
        }
    }

	public void setCurrentActiveChatWeb(String currentActiveChatWeb) {
        this.currentActiveChatWeb = currentActiveChatWeb;
    }

	public void setMyPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

	public void setWebAccessServer(String url) {
        ServerConfig.url = url;
    }

	public void setWebHasFocus(boolean webHasFocus) {
        this.webHasFocus = webHasFocus;
    }

	public void shouldReconnect(boolean shouldReconnect) {
        this.shouldReconnect = shouldReconnect;
    }

	/**
	 * Replaces any running delayed timer with a DisconnectAfterIdleTask due in two seconds.
	 */
	public synchronized void startDelayedDisconnectTimer() {
        this.stopDelayedDisconnectTimer();
        this.delayedTimerStart = System.currentTimeMillis();
        this.delayedDisconnectTimer = new Timer();
        this.delayedDisconnectTimer.schedule(new DisconnectAfterIdleTask(this), 2000L);
    }

	/**
	 * Restarts the 60-second DisconnectAfterMinuteTask, but only while the WebSocket is connected;
	 * otherwise the old timer is just cancelled.
	 */
	public synchronized void startDisconnectTimer() {
        this.stopDisconnectTimer();

        if (webSocketClient.isConnected()) {
            this.disconnectTimerStart = System.currentTimeMillis();
            this.disconnectTimer = new Timer();
            this.disconnectTimer.schedule(new DisconnectAfterMinuteTask(this), 60000L);
        }
    }

	/**
	 * Each call pushes the EnterIdleTask back to five minutes from now and clears idle, so every
	 * successful send keeps the session active.
	 */
	public synchronized void startIdleDisconnectTimer() {
        this.idle = false;
        this.stopIdleDisconnectTimer();
        this.idleTimerStart = System.currentTimeMillis();
        this.idleDisconnectTimer = new Timer();
        this.idleDisconnectTimer.schedule(new EnterIdleTask(this), 300000L);
    }

	/**
	 * Cancelling also stamps the start field with the stop time. The Timer object is kept, but a
	 * cancelled Timer cannot schedule again, which is why the start methods build a new one.
	 */
	public void stopDelayedDisconnectTimer() {
        if (delayedDisconnectTimer != null) {
            delayedTimerStart = System.currentTimeMillis();
            delayedDisconnectTimer.cancel();
            delayedDisconnectTimer.purge();
        }
    }

	public void stopDisconnectTimer() {
        if (disconnectTimer != null) {
            disconnectTimerStart = System.currentTimeMillis();
            disconnectTimer.cancel();
            disconnectTimer.purge();
        }
    }

	/**
	 * Also stops the delayed timer, so both idle-related timers end together here.
	 */
	public void stopIdleDisconnectTimer() {
        if (idleDisconnectTimer != null) {
            idleTimerStart = System.currentTimeMillis();
            idleDisconnectTimer.cancel();
            idleDisconnectTimer.purge();
        }

        stopDelayedDisconnectTimer();
    }

	public void subscribeConnectionEvents(WebConnectionListener listener) {
        connectionManager.addListener(listener);
    }

	public void unsubscribeConnectionEvents(WebConnectionListener listener) {
        connectionManager.removeListener(listener);
    }

	/**
	 * Answers a remote offer by connecting the WebRTC client with it; remote ICE candidates arrive
	 * separately through iceCandidateReceived.
	 */
	public void webRtcOfferReceived(String transactionId, String offer) {
        webRtcClient.connect(transactionId, offer, context);
    }
}
