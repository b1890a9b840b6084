package com.meldalio.rcslib.chatsession;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import timber.log.Timber;

import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.rcslib.webaccess.EmptyWebAccessPlugins;
import com.meldalio.rcslib.webaccess.WebAccessCalls;
import com.meldalio.rcslib.webaccess.WebAccessConfigAdapter;
import com.meldalio.rcslib.webaccess.WebAccessLoggerImpl;
import com.meldalio.rcslib.webaccess.WebAccessStickersImpl;
import com.meldalio.rcslib.webaccess.WebChatAccess;
import com.meldalio.rcslib.webaccess.WebContactsService;
import com.meldalio.rcslib.webaccess.WebHistoryAdapter;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.calmetra.wmc.webaccess.WebAccess;
import com.calmetra.wmc.webaccess.listeners.WebConnectionListener;
import com.calmetra.wmc.webaccess.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

/**
 * Owns at most one WebAccess instance and forwards its connection events to the StateListener and
 * the notifier. Only group sessions ever create the instance.
 */
@SuppressWarnings("WeakerAccess")
public class WebAccessManager implements WebConnectionListener {

	public interface StateListener {

		void onLoggedOut();

		/**
		 * <p>
		 * Web access login finished.
		 *
		 * @param browser      browser reported on login.
		 * @param keepMeLogged {@code true} if web access should be
		 *                     kept logged in.
		 */
		void onLoggedIn(String browser, boolean keepMeLogged);

		void onConnectionChanged(boolean connected);

		/**
		 * <p>
		 * Key codes login result is available.
		 *
		 * @param success {@code true} if login was successful.
		 * @param code    error code if login was not successful.
		 */
		void onQrLoginResult(boolean success, int code, @Nullable String errorMessage);


		/**
		 * <p>
		 * Request code result is available.
		 *
		 * @param success {@code true} if request code was successful.
		 * @param code    code if request code was successful and {@code null} otherwise.
		 */
		void onCodeRequestResult(boolean success, String code);
	}


	@NonNull private final Context context;
	@NonNull private final WebAccessConfigAdapter configAdapter;
	@NonNull private final WebContactsService contactsService;
	@NonNull private final WebChatAccess chatAccess;
	@NonNull private final WebAccessLoggerImpl logger;
	@NonNull private final WebAccessCalls calls;
	@NonNull private final WebHistoryAdapter historyAdapter;
	@NonNull private final WebAccessStickersImpl stickers;
	@NonNull private final WebAccessNotifier notifier;
	@NonNull private final SessionInfo2 sessionInfo;
	@NonNull private final EmptyWebAccessPlugins plugins;
	private WebAccess webAccess;
	private Pair<String, Boolean> lastLogin = null;
	private List<PeerConnection.IceServer> iceServers;
	private String userNumber;
	@NonNull StateListener listener;
	private String sessionId;

	/**
	 * Creates instance of {@link WebAccessManager}
	 *
	 * @param listener             listener which will be notified about manager events.
	 * @param logger               instance of {@link WebAccessLoggerImpl}.
	 * @param configAdapter        instance of {@link WebAccessConfigAdapter}.
	 * @param contactsService      instance of {@link WebContactsService}.
	 * @param chatAccess           instance of {@link WebChatAccess}.
	 * @param calls                instance of {@link WebAccessCalls}.
	 * @param stickers             instance of {@link WebAccessStickersImpl}.
	 */
	public WebAccessManager(@NonNull Context context,
							@NonNull SessionInfo2 sessionInfo, @NonNull WebAccessNotifier notifier, @NonNull StateListener listener,
							@NonNull WebAccessLoggerImpl logger, @NonNull WebAccessConfigAdapter configAdapter,
							@NonNull WebContactsService contactsService, @NonNull WebChatAccess chatAccess,
							@NonNull WebAccessCalls calls, @NonNull WebHistoryAdapter historyAdapter,
							@NonNull WebAccessStickersImpl stickers, @NonNull EmptyWebAccessPlugins plugins) {
		this.context = context;
		this.listener = listener;
		this.sessionInfo = sessionInfo;
		this.notifier = notifier;
		this.logger = logger;
		this.configAdapter = configAdapter;
		this.contactsService = contactsService;
		this.chatAccess = chatAccess;
		this.calls = calls;
		this.historyAdapter = historyAdapter;
		this.stickers = stickers;
		this.plugins = plugins;
		// For a non-group session WebAccess stays null, so the accessors below return false, null
		// or 0 until restart() runs on a group session.
		if (sessionInfo.isGroupSession()) {
			initWebAccess();
		}

	}

	/**
	 * Can run repeatedly. It compares the ice servers, user number and session id with the
	 * previous call and rebuilds WebAccess only when one of them changed.
	 */
	private void initWebAccess() {
		boolean isRefreshTokenNeeded = Preferences.isWebAccessTokenRefreshNeeded(context);
		boolean isTokenValid = Preferences.isWebAccessTokenValid(context);
		String webAccessToken = Preferences.getWebAccessToken(context);
		String webAccessAuthToken = Preferences.getWebAccessAuthToken(context);

		// token values are not written to the log
		Timber.d("Current settings: "
				+ "{isWebAccessTokenRefreshNeeded: %1$s, isWebAccessTokenValid: %2$s, webAccessToken: %3$s, "
				+ "webAccessAuthToken: %4$s}", isRefreshTokenNeeded, isTokenValid,
				TextUtils.isEmpty(webAccessToken) ? webAccessToken : "<hidden>",
				TextUtils.isEmpty(webAccessAuthToken) ? webAccessAuthToken : "<hidden>");

		// ice server username/password
		Pair<String, String> endpointsPair = sessionInfo.getEndpoints();
		// A null endpoints pair leaves both ice credentials null for every server.
		String iceUsername = endpointsPair != null ? endpointsPair.first : null;
		String icePassword = endpointsPair != null ? endpointsPair.second : null;
		List<String> iceUrls = sessionInfo.getParticipants();
		List<PeerConnection.IceServer> newIceServers = new ArrayList<>();
		for (String iceUrl : iceUrls) {
			newIceServers.add(new PeerConnection.IceServer(iceUrl, iceUsername, icePassword));
		}
		// The list length and each server URL are compared. Any difference forces a rebuild.
		boolean webServerUpdated = iceServers == null || !sameIceUrls(iceServers, newIceServers);
		iceServers = newIceServers;
		if (webServerUpdated) {
			Timber.d("Found ice servers update.");
		}

		PhoneNumber defaultNumber = PhoneNumbers.getDefaultPhoneNumber(context);
		if (!PhoneNumbers.isSameNumberAsString(defaultNumber, userNumber)) {
			Timber.d("Found user update: {old: %s, new: %s}", userNumber, defaultNumber);
			webServerUpdated = true;
		}
		// Kept as a plain string for hasValidParameters() and for the comparison on the next call.
		userNumber = defaultNumber.getNumber();
		String newSessionId = sessionInfo.getSessionId();
		// A null stored id, as on the first run, always counts as a change.
		if (sessionId == null || !sessionId.equals(newSessionId)) {
			Timber.d("Found web server update: {old: %s, new: %s}", sessionId, newSessionId);
			webServerUpdated = true;
		}
		sessionId = newSessionId;
		// The old instance is logged out before it is replaced, so its session ends before the new
		// one subscribes.
		if (webAccess == null || webServerUpdated) {
			if (webAccess != null) {
				Timber.d("Invalidate previous instance.");
				webAccess.logout();
			}
			webAccess = new WebAccess(context, logger, configAdapter, chatAccess, historyAdapter, contactsService, calls,
					stickers, this.plugins, sessionId, userNumber, newIceServers,
					com.meldalio.rcslib.utils.codec.StringCodec.decode("0517600653748033553227098534083038272056100375616310522080615550061031304212047130841005540024045455210875250620630518"));
			// Registers this manager so the WebConnectionListener callbacks below reach the
			// listener and the notifier.
			webAccess.subscribeConnectionEvents(this);
		}

		// An existing login or a valid token lets the session resume without a new key-code login.
		// A closed channel or socket is reconnected first.
		if (webAccess.isLoggedIn() || webAccess.isTokenValid()) {
			Timber.d("Current login state: %s | %s | %s", webAccess.isAnyChannelOpen(), webAccess.isIdle(),
					webAccess.isTokenValid());
			if (!webAccess.isAnyChannelOpen() || !webAccess.isWebSocketOpen()) {
				webAccess.reconnect();
			}
			onWebAccessReady();
		} else if (!hasValidParameters()) {
			Timber.d("Web access init failed. Server does not have the right parameters! Waiting parameters set!");
		}
	}

	private static boolean sameIceUrls(List<PeerConnection.IceServer> a, List<PeerConnection.IceServer> b) {
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (!TextUtils.equals(a.get(i).uri, b.get(i).uri)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Subclass hook, called after a resumed login and after onLogin().
	 */
	protected void onWebAccessReady() {
	}

	/**
	 * <p>
	 * Web access login with key codes, received from
	 * deep links or QR codes.
	 * <p>
	 * Listeners will be notified.
	 *
	 * @param uri Key codes uri.
	 * @return {@code true} if login using key codes was
	 * successfully started.
	 */
	public final boolean loginWithQrCode(@NonNull Uri uri) {
		// Only http and https links are accepted. Any other scheme returns false without notifying
		// the listener.
		if ("http".equalsIgnoreCase(uri.getScheme()) ||
				"https".equalsIgnoreCase(uri.getScheme())) {
			int qmIndex = uri.toString().indexOf("?");
			if (qmIndex == -1) {
				return false;
			} else {
				// re-parse the query part on a fixed base so its parameters can be read
				uri = Uri.parse("http://localhost/?" + uri.toString().substring(qmIndex + 1, uri.toString().length()));
			}
		} else {
			return false;
		}

		String keyCode = uri.getQueryParameter("kc");
		String k = uri.getQueryParameter("k");
		String caller = uri.getQueryParameter("r");

		// kc, k and r must all be non-empty. If one is missing the method returns false and the
		// listener is not called.
		if (TextUtils.isEmpty(keyCode) || TextUtils.isEmpty(k)) {
			return false;
		}
		if (TextUtils.isEmpty(caller)) {
			return false;
		}

		if (webAccess == null) {
			return false;
		}

		// Unlike the earlier checks, this failure also notifies the listener, with code -1.
		if (!hasValidParameters()) {
			Timber.d("Login with qr-code failed. Server does not have the right parameters! Waiting parameters set!");
			listener.onQrLoginResult(false, -1, null);
			return false;
		} else {
			Timber.d("Login with qr-code");
			// The return value only says the login started. The outcome arrives later through
			// LoginCallback.
			return webAccess.loginWithKeyCode(keyCode, k, caller, new LoginCallback(this));
		}
	}

	/**
	 * Subclass hook, called on logout before the listener is told.
	 */
	protected void onWebAccessCleared() {
	}

	public final void disconnect(){
		if (webAccess != null) {
			webAccess.disconnectWebSocketClient();
		}
	}

	/**
	 * @return {@code true} if web access data channel is open.
	 */
	public final boolean isChannelOpen() {
		return webAccess != null && webAccess.isAnyChannelOpen();
	}

	public final boolean isWebSocketOpen() {
		return webAccess != null && webAccess.isWebSocketOpen();
	}

	public final boolean hasWebFocus() {
		return webAccess != null && webAccess.getWebHasFocus();
	}

	public final String getActiveChatWeb() {
		if (webAccess != null) {
			return webAccess.getCurrentActiveChatWeb();
		}
		return null;
	}

	/**
	 * @return {@code true} if web access is currently logged in.
	 */
	public final boolean isLoggedIn() {
		return webAccess != null && webAccess.isLoggedIn();
	}

	/**
	 * All four must hold. These fields are set only by initWebAccess(), so this is false before
	 * the first init.
	 */
	public final boolean hasValidParameters() {
		return sessionInfo.isGroupSession() && !StringUtils.isEmpty(userNumber) && !StringUtils.isEmpty(sessionId)
				&& !CollectionUtils.isEmpty(iceServers);
	}

	/**
	 * <p>
	 * Request web acces to return a code which could be entered in browser to
	 * start web access login process. This method can be used instead of QR code login.
	 * <p>
	 * Listeners will be notified when result is available.
	 *
	 * @return {@code true} if request code started successfully and {@code false} if request code
	 * is not available.
	 */
	public final boolean requestCode() {
		if (webAccess == null) {
			return false;
		}

		if (!hasValidParameters()) {
			Timber.d("requestCode failed. Server does not have the right parameters! Waiting parameters set!");
			listener.onCodeRequestResult(false, null);
			return false;
		} else {
			Timber.d("Request new code");
			RequestCodeCallbackImpl requestCodeCallback = new RequestCodeCallbackImpl(this);
			// Timeout of 120 * 1000 ms, which is 120 seconds.
			boolean ret = webAccess.requestCode(requestCodeCallback, 120 * 1000L);
			// listeners will be notified when result comes.
			return ret;
		}
	}

	/**
	 * Loads the last request code result
	 *
	 * @return The result for request code
	 */
	public final String getLastCode() {
		if (webAccess != null) {
			return webAccess.getLastCode();
		}

		return null;
	}

	/**
	 * @return Timestamp for when last request code was executed
	 */
	public final long getLastCodeTimestamp() {
		// Returns 0 when no WebAccess exists.
		if (webAccess != null) {
			return webAccess.getLastCodeTimestamp();
		}

		return 0;
	}

	/**
	 * <p>
	 * Logout from currently active web acces session.
	 */
	public final void logout() {
		if (webAccess == null) {
			return;
		}

		Timber.d("Logout");
		webAccess.logout();
	}

	/**
	 * @return {@code true} if refresh token is valid
	 */
	public final boolean isTokenValid() {
		return webAccess != null && webAccess.isTokenValid();
	}

	/**
	 * <p>
	 * Initializes web access again when enabled,
	 * otherwise clears the token.
	 */
	public final void restart() {
		// A non-group session only clears the token. The existing WebAccess instance is kept.
		if (sessionInfo.isGroupSession()) {
			Timber.d("Restart manager");
			initWebAccess();
		} else if(webAccess!=null) {
			webAccess.clearToken();
		}
	}

	//region WebConnectionListener
	@Override
	public void onDataConnected() {
		Timber.d("onDataConnected");
	}

	@Override
	public void onDataConnectionChanged(String connectionType, boolean connectedToDoze) {
		Timber.d("onDataConnectionChanged: {connection: %1$s, enteringDoze: %2$s}",
				connectionType, connectedToDoze);
	}

	@Override
	public void onDataConnectionClosed() {
		Timber.d("onDataConnectionClosed");
		// The ongoing notification is removed before the listener hears about the disconnect.
		notifier.clearNotifications();
		listener.onConnectionChanged(false);
	}

	@Override
	public void onDataConnectionOpened() {
		notifier.showConnected();
		listener.onConnectionChanged(true);
		Timber.d("onDataConnectionOpened");
	}

	@Override
	public void onDataDisconnected() {
		Timber.d("onDataDisconnected");
	}

	@Override
	public void onLogin(String s, boolean b) {
		Timber.d("onLogin: {browser: %1$s, keepMeLoggedIn: %2$s}", s, b);
		// Remembers the browser and the keep-logged-in flag until onLogout() resets them to null.
		lastLogin = new Pair<>(s, b);

		// A new login starts with no web focus and no active web chat.
		if (webAccess != null) {
			webAccess.setWebHasFocus(false);
			webAccess.setCurrentActiveChatWeb(null);
		}

		// Notification, subclass hook, then listener, in this order.
		notifier.showConnected();
		onWebAccessReady();
		listener.onLoggedIn(s, b);
	}

	@Override
	public void onLogout() {
		Timber.d("onLogout");
		lastLogin = null;
		notifier.clearNotifications();
		onWebAccessCleared();
		listener.onLoggedOut();
	}

	@Override
	public void onServerConnectionClosed() {
		Timber.d("onServerConnectionClosed");
	}

	@Override
	public void onServerConnectionOpened() {
		Timber.d("onServerConnectionOpened");
	}

	@Override
	public void onWebRtcSession(boolean success) {
		Timber.d("onWebRtcSession: {success: %1$s}", success);
	}
	//endregion
}
