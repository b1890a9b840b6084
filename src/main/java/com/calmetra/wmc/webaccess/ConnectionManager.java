package com.calmetra.wmc.webaccess;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;

import com.calmetra.wmc.webaccess.listeners.WebConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the state of the two channels to the browser, the server channel (websocket session with
 * the browser through the server) and the data channel (WebRTC), and of the device's data
 * connection, and tells the registered listeners when one of them changes.
 */
public final class ConnectionManager {

	/**
	 * The WebAccess this manager serves; network and doze changes are reported to it directly.
	 */
	final WebAccess callback;

	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified.
	 */
	final List<WebConnectionListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Last saved states of the device's data connection, for the receivers to report changes only.
	 */
	boolean dataConnected;
	String dataConnectionType;
	PhoneStateListener phoneStateListener;

	private boolean serverConnectionOpen;
	private boolean dataConnectionOpen;

	ConnectionManager(WebAccess callback) {
		this.callback = callback;

		Context context = callback.getContext();
		dataConnected = isDataConnected(context);
		context.registerReceiver(new ConnectionChangeReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			context.registerReceiver(new DozeModeReceiver(this), new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
		}
		// TelephonyManager delivers its callbacks on the thread that registers, which must have a looper.
		new Handler(Looper.getMainLooper()).post(new PhoneStateStarter(this, context));
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * @return true when the device has a connected network
	 */
	public static boolean isDataConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isDataConnected(context);
	}

	/**
	 * @return the bearer of the active network ("wifi", "mobile", "ethernet", ...), or "none"
	 */
	public static String getDataConnectionType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			case ConnectivityManager.TYPE_ETHERNET:
				return "ethernet";
			default:
				return info.getTypeName().toLowerCase();
		}
	}

	public static String getBearer(Context context) {
		return getDataConnectionType(context);
	}

	public void addListener(WebConnectionListener listener) {
		// WebAccess adds itself on every channel open; a listener is held once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(WebConnectionListener listener) {
		listeners.remove(listener);
	}

	public boolean isServerConnectionOpen() {
		return serverConnectionOpen;
	}

	public boolean isDataConnectionOpen() {
		return dataConnectionOpen;
	}

	public boolean isAnyChannelOpen() {
		return serverConnectionOpen || dataConnectionOpen;
	}

	/**
	 * @return true while the browser is reachable through either channel
	 */
	public boolean isClientConnected() {
		return isAnyChannelOpen();
	}

	/**
	 * Idle mode only makes sense while there is a channel to close.
	 */
	public boolean canEnterIdle() {
		return isAnyChannelOpen();
	}

	/**
	 * The browser asked for its configuration over the server channel: the session with it is
	 * active, so that channel is open.
	 */
	public void onSessionActive() {
		if (!serverConnectionOpen) {
			serverConnectionOpen = true;
			for (WebConnectionListener listener : listeners) {
				listener.onServerConnectionOpened();
			}
		}
	}

	/**
	 * The browser closed its signalling channel: the session with it is over.
	 */
	public void resetConnection() {
		setServerConnectionClosed();
	}

	public void setServerConnectionClosed() {
		if (serverConnectionOpen) {
			serverConnectionOpen = false;
			for (WebConnectionListener listener : listeners) {
				listener.onServerConnectionClosed();
			}
		}
	}

	public void setDataConnectionOpened() {
		if (!dataConnectionOpen) {
			dataConnectionOpen = true;
			for (WebConnectionListener listener : listeners) {
				listener.onDataConnectionOpened();
			}
		}
	}

	public void setDataConnectionClosed() {
		if (dataConnectionOpen) {
			dataConnectionOpen = false;
			for (WebConnectionListener listener : listeners) {
				listener.onDataConnectionClosed();
			}
		}
	}

	/**
	 * Result of a WebRTC connect attempt, reported once per attempt.
	 */
	public void notifyConnectionState(boolean success) {
		for (WebConnectionListener listener : listeners) {
			listener.onWebRtcSession(success);
		}
	}

	/**
	 * The browser logged in; keepMeLoggedIn tells whether it asked to stay logged in.
	 */
	public void setBrowserUserAgent(String browserUserAgent, boolean keepMeLoggedIn) {
		for (WebConnectionListener listener : listeners) {
			listener.onLogin(browserUserAgent, keepMeLoggedIn);
		}
	}

	public void notifyLogout() {
		for (WebConnectionListener listener : listeners) {
			listener.onLogout();
		}
	}
}
