/*
 * Answers client requests about stickers and pushes sticker-change events over web access. Each
 * request method starts a JSON reply with the transaction id, reads data from the
 * IWebAccessStickers interface, sets a status and sends a "res" message to the requesting client.
 * subscribe registers this controller as the stickers listener so onStickersUpdated gets called;
 * unsubscribe reverses that. Updates are debounced on the main looper and then sent to clients by
 * StickersUpdatedRunnable, which reads the list through putLibraries.
 */
package com.calmetra.wmc.webaccess.controllers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.WebAccess;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessStickers;
import com.calmetra.wmc.webaccess.listeners.WebAccessStickersEventsListener;
import com.calmetra.wmc.webaccess.objects.WebSticker;
import com.calmetra.wmc.webaccess.objects.WebStickerLibrary;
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
 * This class represents the stickers controller of requests or commands received
 * from the clients, using web protocol.
 */
public final class StickersController implements
        WebAccessStickersEventsListener {

    /**
     * Web access instance
     */
    WebAccess webAccess;

    /**
     * Stickers instance
     */
    private IWebAccessStickers stickers;

    /**
     * Flag that indicates if it is subscribed to general event listeners
     */
    private boolean subscribed;

    /**
     * Guards only the subscribed flag in subscribe and unsubscribe; onStickersUpdated does not
     * take it.
     */
    private final Object lock = new Object();

    /**
     * Created on the first update and bound to the main looper, so the delayed event runs on the
     * main thread.
     */
    private Handler handler;

    /**
     * A single runnable is reused, so removeCallbacks can cancel the post that is still pending.
     */
    private Runnable updateRunnable;

    /**
     * Constructor.
     *
     * @param webAccess Web access main instance
     * @param stickers  Stickers interface
     */
    public StickersController(WebAccess webAccess, IWebAccessStickers stickers) {
        super();

        this.webAccess = webAccess;
        this.stickers = stickers;
    }

    /**
     * Adds the libraries json array object to the original json
     *
     * @param json json from the getAvailableStickersLibraries method
     * @throws JSONException
     */
    final void putLibraries(JSONObject json) throws JSONException {

        // An empty list of downloaded libraries still yields "libraries": [].
        JSONArray array = new JSONArray();
        // Each library carries only its non-null fields. For example, id "a" and version "2" with
        // order and hidden null give {"id":"a","version":"2"}. A library with all four fields null
        // is dropped rather than sent as {}.
        for (WebStickerLibrary library : stickers.getDownloadedStickerLibraries()) {
            JSONObject libraries = new JSONObject();
            if (library.getId() != null) {
                libraries.put("id", library.getId());
            }
            if (library.getOrder() != null) {
                libraries.put("order", library.getOrder());
            }
            if (library.getVersion() != null) {
                libraries.put("version", library.getVersion());
            }
            if (library.isHidden() != null) {
                libraries.put("hidden", library.isHidden());
            }
            if (libraries.length() > 0) {
                array.put(libraries);
            }
        }

        json.put("libraries", array);
    }

    /**
     * Subscribe events for the stickers controller.
     */
    public void subscribe() {
        // The check and the set happen under the lock, so concurrent calls register the listener
        // once. Later calls do nothing until unsubscribe runs.
        synchronized (lock) {
            if (!subscribed) {
                stickers.subscribe(this);
                subscribed = true;
            }
        }
    }

    /**
     * Receiving the list of libraries
     *
     * @param transactionId Transaction id
     * @param client        Channel client
     * @throws JSONException
     */
    public void getAvailableStickersLibraries(String transactionId,
                                     final ChannelClient client) throws JSONException {

        JSONObject json;

        json = new JSONObject();
        json.put("tid", transactionId);
        // The status is always 200, even when no library passes the filter below.
        json.put("status", 200);

        JSONArray array = new JSONArray();
        // Applies the same per-field filtering as putLibraries, so a reply and an update event
        // describe a library in the same way.
        for (WebStickerLibrary library : stickers.getDownloadedStickerLibraries()) {
            JSONObject libraries = new JSONObject();
            if (library.getId() != null) {
                libraries.put("id", library.getId());
            }
            if (library.getOrder() != null) {
                libraries.put("order", library.getOrder());
            }
            if (library.getVersion() != null) {
                libraries.put("version", library.getVersion());
            }
            if (library.isHidden() != null) {
                libraries.put("hidden", library.isHidden());
            }

            if (libraries.length() > 0) {
                array.put(libraries);
            }
        }

        json.put("libraries", array);

        String message = MessageBuilder.buildPrefix("d", "res", "getAvailableStickersLibraries") + json.toString();
        webAccess.sendData(transactionId, message, client);
    }

    /**
     * Receiving the input stream of library xml, or stickers library json
     *
     * @param transactionId Transaction id
     * @param arguments     Arguments
     * @param client        Channel client
     * @throws JSONException
     */
    public void getStickersLibrary(String transactionId, JSONObject arguments,
                                   final ChannelClient client) throws JSONException {

        JSONObject json;

        json = new JSONObject();
        json.put("tid", transactionId);

        // getString throws JSONException when "id" is missing. That exception leaves this method
        // before anything is sent.
        String id = arguments.getString("id");
        // A request without "type" is treated as "xml".
        String type = arguments.optString("type", "xml");

        WebStickerLibrary library = stickers.getStickerLibrary(id);

        // The raw file is returned when xml is asked for, or when the library has no sticker list.
        // For example, type "json" with getStickers() null still takes this branch. Any other type
        // with a list gets JSON built from the library object.
        if (type.equals("xml") || library.getStickers() == null) {
            // A missing path, a missing file and a read error all give 404 with no "library" key.
            if (library.getPath() != null) {
                File xml = new File(library.getPath());
                if (xml.exists()) {
                    try {

                        FileInputStream fInput = new FileInputStream(xml);
                        BufferedReader bReader = new BufferedReader(new InputStreamReader(fInput));
                        String data;
                        StringBuilder sBuffer = new StringBuilder();
                        // The finally block closes the reader and the stream even when readLine
                        // throws. The IOException then reaches the outer catch and sets 404.
                        try {
                            while ((data = bReader.readLine()) != null) {
                                // Each line is re-terminated with "\n", so CRLF endings come back
                                // as LF and non-empty content always ends with a newline.
                                sBuffer.append(data).append("\n");
                            }
                        } finally {
                            bReader.close();
                            fInput.close();
                        }

                        // The content and 200 are set only after the whole file is read, so a
                        // partial read never goes out as a success.
                        json.put("library", sBuffer.toString());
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
        } else {
            JSONObject libraries = new JSONObject();

            // TextUtils.isEmpty treats null and "" alike, so either leaves the key out.
            if (!TextUtils.isEmpty(library.getTitle())) {
                libraries.put("title", library.getTitle());
            }

            if (!TextUtils.isEmpty(library.getVersion())) {
                libraries.put("version", library.getVersion());
            }

            if (!TextUtils.isEmpty(library.getThumbnailActive())) {
                libraries.put("thumbnailActiveUrl", library.getThumbnailActive());
            }

            if (!TextUtils.isEmpty(library.getThumbnailNormal())) {
                libraries.put("thumbnailNormalUrl", library.getThumbnailNormal());
            }

            JSONArray array = new JSONArray();

            // Unlike the library fields, each sticker's name, thumbnail and image are put without
            // any empty check.
            for (WebSticker sticker : library.getStickers()) {
                JSONObject stickers = new JSONObject();

                stickers.put("name", sticker.getName());
                stickers.put("thumbnailUrl", sticker.getThumbnail());
                stickers.put("imageUrl", sticker.getImage());

                array.put(stickers);
            }

            libraries.put("stickers", array);
            json.put("library", libraries);
            json.put("status", 200);
        }

        // Both branches end here, so each request that gets past reading "id" sends exactly one
        // reply.
        String message = MessageBuilder.buildPrefix("d", "res", "getStickersLibrary") + json.toString();
        webAccess.sendData(transactionId, message, client);
    }

    /**
     * Unsubscribe events from stickers controller.
     */
    public void unsubscribe() {
        synchronized (lock) {
            if (subscribed) {
                // Called only when registered, so a repeated unsubscribe does not reach the
                // stickers interface.
                stickers.unsubscribe();
                subscribed = false;
            }
        }
    }

    /**
     * This method will be called each time that there is a update in stickers.
     * Updates are coalesced and the event is sent 500 ms after the last one.
     */
    @Override
    public void onStickersUpdated() {
        // The first update creates the handler and the runnable; later updates reuse both.
        if (updateRunnable == null) {
            this.handler = new Handler(Looper.getMainLooper());
            updateRunnable = new StickersUpdatedRunnable(this);
        }
        // Removing and then re-posting restarts the 500 ms window. Updates at 0, 300 and 600 ms
        // produce one event at about 1100 ms.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 500);
    }
}
