/*
 * Gives the plugin list, or one plugin by id, synchronously. subscribe registers one listener,
 * whose onPluginsUpdated carries no data.
 */
package com.calmetra.wmc.webaccess.interfaces;

import com.calmetra.wmc.webaccess.listeners.WebAccessPluginsEventsListener;
import com.calmetra.wmc.webaccess.objects.WebPlugin;

import java.util.List;

public interface IWebAccessPlugins {

	List<WebPlugin> getPlugins();

	WebPlugin getPluginInfo(String pluginId);

	void subscribe(WebAccessPluginsEventsListener listener);

	void unsubscribe();
}
