package com.calmetra.wmc.webaccess.listeners;

/**
 * Connection events of the web access session: the device's data connection, the server
 * (websocket) and data (WebRTC) channels to the browser, and the browser's login and logout.
 */
public interface WebConnectionListener {

	void onDataConnected();

	void onDataConnectionChanged(String connectionType, boolean enteringDoze);

	void onDataConnectionClosed();

	void onDataConnectionOpened();

	void onDataDisconnected();

	void onLogin(String browser, boolean keepMeLoggedIn);

	void onLogout();

	void onServerConnectionClosed();

	void onServerConnectionOpened();

	void onWebRtcSession(boolean success);
}
