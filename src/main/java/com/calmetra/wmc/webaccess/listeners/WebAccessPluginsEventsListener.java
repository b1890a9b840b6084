/*
 * onPluginsUpdated carries no data, so the plugins have to be fetched anew.
 */
package com.calmetra.wmc.webaccess.listeners;

public interface WebAccessPluginsEventsListener {

	void onPluginsUpdated();
}
