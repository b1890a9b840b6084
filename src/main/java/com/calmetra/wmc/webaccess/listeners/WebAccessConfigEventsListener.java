/*
 * Both events carry no data, so changed values are read back separately.
 */
package com.calmetra.wmc.webaccess.listeners;

public interface WebAccessConfigEventsListener {

	void onUpdatedConfig();

	void onUpdatedGcmToken();
}
