/*
 * Serves as a do-nothing plugin source for Web Access. The plugin list is always empty and every
 * lookup returns null, with each query logged through Timber.
 */
package com.meldalio.rcslib.webaccess;

import android.support.annotation.NonNull;

import com.calmetra.wmc.webaccess.interfaces.IWebAccessPlugins;
import com.calmetra.wmc.webaccess.listeners.WebAccessPluginsEventsListener;
import com.calmetra.wmc.webaccess.objects.WebPlugin;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public final class EmptyWebAccessPlugins implements IWebAccessPlugins {
    @Override
    @NonNull
    public List<WebPlugin> getPlugins() {
        Timber.d("getPlugins");
        return Collections.emptyList();
    }

    @Override
    public WebPlugin getPluginInfo(String pluginId) {
        Timber.d("getPluginInfo: {pluginId: %1$s}", pluginId);
        // Every id, including null, yields null, so callers must handle a missing plugin.
        return null;
    }

    /**
     * The listener is not stored, so no plugin events are ever delivered.
     */
    @Override
    public void subscribe(WebAccessPluginsEventsListener listener) {
    }

    @Override
    public void unsubscribe() {
    }
}
