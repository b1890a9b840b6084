/*
 * onStickersUpdated carries no data, so the libraries have to be fetched anew.
 */
package com.calmetra.wmc.webaccess.listeners;

public interface WebAccessStickersEventsListener {

	void onStickersUpdated();
}
