package com.calmetra.wmc.webaccess.controllers;

import android.os.Handler;
import android.os.Looper;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.WebAccess;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessPlugins;
import com.calmetra.wmc.webaccess.listeners.WebAccessPluginsEventsListener;
import com.calmetra.wmc.webaccess.objects.WebPlugin;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the plugins controller of requests or commands received
 * from the clients, using web protocol.
 */
public final class PluginsController implements
        WebAccessPluginsEventsListener {

    /**
     * Web access instance
     */
    WebAccess webAccess;

    /**
     * Plugins instance
     */
    private IWebAccessPlugins plugins;

    private final Boolean lock = false;

    private Handler handler;

    private Runnable updateRunnable;

    /**
     * Constructor.
     *
     * @param webAccess Web access main instance
     * @param plugins   Plugins interface
     */
    public PluginsController(WebAccess webAccess, IWebAccessPlugins plugins) {
        super();

        this.webAccess = webAccess;
        this.plugins = plugins;
    }

    /**
     * Adds the plugins json array object to the original json
     *
     * @param json Json with status information
     * @throws JSONException
     */
    final void putPlugins(JSONObject json) throws JSONException {
        // Each plugin becomes an object holding only its non-null fields. A plugin with all four
        // fields null is left out, so the array can be shorter than the plugin list or empty. The
        // "plugins" key is always set, even when no plugin is listed.
        JSONArray array = new JSONArray();
        for (WebPlugin plugin : plugins.getPlugins()) {
            JSONObject plugins = new JSONObject();
            if (plugin.getId() != null) {
                plugins.put("id", plugin.getId());
            }
            if (plugin.getInstalled() != null) {
                plugins.put("installed", plugin.getInstalled());
            }
            if (plugin.getVersion() != null) {
                plugins.put("version", plugin.getVersion());
            }
            if (plugin.getMimetype() != null) {
                plugins.put("mimeType", plugin.getMimetype());
            }
            if (plugins.length() > 0) {
                array.put(plugins);
            }
        }

        json.put("plugins", array);
    }

    /**
     * Receiving the list of plugins
     *
     * @param transactionId Transaction id
     * @param client        Channel client
     * @throws JSONException
     */
    public void getPlugins(String transactionId,
                           final ChannelClient client) throws JSONException {

        JSONObject json;

        json = new JSONObject();
        json.put("tid", transactionId);
        json.put("status", 200);

        // Same per-plugin mapping as putPlugins, written out again. A change to the field names or
        // null rules must be made in both places, or the response and the update event will
        // disagree.
        JSONArray array = new JSONArray();
        for (WebPlugin plugin : plugins.getPlugins()) {
            JSONObject pluginJson = new JSONObject();
            if (plugin.getId() != null) {
                pluginJson.put("id", plugin.getId());
            }
            if (plugin.getInstalled() != null) {
                pluginJson.put("installed", plugin.getInstalled());
            }
            if (plugin.getVersion() != null) {
                pluginJson.put("version", plugin.getVersion());
            }
            if (plugin.getMimetype() != null) {
                pluginJson.put("mimeType", plugin.getMimetype());
            }

            if (pluginJson.length() > 0) {
                array.put(pluginJson);
            }
        }

        json.put("plugins", array);

        String message = MessageBuilder.buildPrefix("d", "res", "getPlugins") + json.toString();
        webAccess.sendData(transactionId, message, client);
    }

    /**
     * Receiving the input stream of plugin information xml
     *
     * @param transactionId Transaction id
     * @param arguments     Arguments
     * @param client        Channel client
     * @throws JSONException
     */
    public void getPluginInfo(String transactionId, JSONObject arguments,
                              final ChannelClient client) throws JSONException {

        JSONObject json;

        json = new JSONObject();
        json.put("tid", transactionId);

        // getString throws JSONException when "id" is missing, so the exception goes to the caller
        // and no reply is sent from here.
        String id = arguments.getString("id");

        WebPlugin plugin = plugins.getPluginInfo(id);

        // Every failure here answers 404 without a "plugin" key: no path, no file at that path, or
        // an error while reading.
        if (plugin.getPath() != null) {
            File xml = new File(plugin.getPath());
            if (xml.exists()) {
                try (FileInputStream fIn = new FileInputStream(xml);
                     BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn))) {
                    String aDataRow;
                    StringBuilder aBuffer = new StringBuilder();
                    // readLine drops line endings and each line is rejoined with "\n". The text
                    // therefore always ends with a newline, CRLF files come back with LF, and
                    // bytes are decoded with the platform default charset.
                    while ((aDataRow = myReader.readLine()) != null) {
                        aBuffer.append(aDataRow).append("\n");
                    }
                    myReader.close();
                    fIn.close();

                    json.put("plugin", aBuffer.toString());
                    json.put("status", 200);

                } catch (IOException e) {
                    json.put("status", 404);
                }
            } else {
                json.put("status", 404);
            }
        } else {
            json.put("status", 404);
        }

        String message = MessageBuilder.buildPrefix("d", "res", "getPluginInfo") + json.toString();
        webAccess.sendData(transactionId, message, client);
    }

    /**
     * This method will be called each time that there is a update in plugins.
     * Updates are coalesced and the event is sent 500 ms after the last one.
     */
    @Override
    public void onPluginsUpdated() {
        // The handler and runnable are created on the first update and reused afterwards. The
        // handler is bound to the main looper, so the event is sent from the main thread.
        if (updateRunnable == null) {
            this.handler = new Handler(Looper.getMainLooper());
            updateRunnable = new PluginsUpdatedRunnable(this);
        }
        // Removing the pending post first restarts the delay instead of queueing a second run.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 500);
    }
}
