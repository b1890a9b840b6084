/*
 * Singleton that answers access-type questions by calling NetworkUtils afresh on every check, so a
 * result is never cached between calls.
 */
package com.brasavik.rcs.platform.network;

import com.brasavik.rcs.utils.NetworkUtils;

public final class NetworkInfo {

	public static final NetworkInfo INSTANCE = new NetworkInfo();

	private NetworkInfo() {
	}

	public final boolean is3g() {
		return NetworkUtils.getNetworkAccessType() == NetworkUtils.NETWORK_ACCESS_3G;
	}

	public final boolean is3gPlus() {
		return NetworkUtils.getNetworkAccessType() == NetworkUtils.NETWORK_ACCESS_3GPLUS;
	}

	public final boolean isWifi() {
		// Uses >= rather than ==, so any access type at or above the Wi-Fi constant counts as
		// Wi-Fi.
		return NetworkUtils.getNetworkAccessType() >= NetworkUtils.NETWORK_ACCESS_WIFI;
	}
}
