package com.calmetra.wmc.webaccess.controllers;

import android.text.TextUtils;
import android.util.Pair;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.WebAccess;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessContacts;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessHistory;
import com.calmetra.wmc.webaccess.listeners.WebAccessHistoryEventsListener;
import com.calmetra.wmc.webaccess.objects.WebContact;
import com.calmetra.wmc.webaccess.objects.WebConversation;
import com.calmetra.wmc.webaccess.objects.WebEntry;
import com.calmetra.wmc.webaccess.objects.WebState;
import com.calmetra.wmc.webaccess.objects.WebUri;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for actions related to history
 *
 */
public final class HistoryController
        implements WebAccessHistoryEventsListener {

    private final static String TAG = "Web.HistoryController";

    //  Data variables
    private final Object lock = new Object();

    //  References
    WebAccess webAccess;
    private IWebAccessHistory history;
    private IWebAccessContacts contacts;

    // Whether subscribed to history events
    private boolean subscribed;


    /**
     * Constructor
     *
     * @param webAccess WebAccess instance
     */
    public HistoryController(WebAccess webAccess, IWebAccessHistory history,//NOSONAR
                             IWebAccessContacts contacts) {
        this.webAccess = webAccess;
        this.history = history;
        this.contacts = contacts;
    }

    /**
     * Transforms a collection of entries in a JSONArray
     *
     * @param entries list of entries to convert
     * @return JsonArray with all the entries converted
     */
    JSONArray entriesToJson(List<WebEntry> entries)//NOSONAR
            throws JSONException {
        JSONArray json = new JSONArray();
        for (WebEntry entry : entries) {
            JSONObject oItem = entryToJson(entry);
            if (oItem.length() > 0) {
                json.put(oItem);
            }
        }
        return json;
    }

    /**
     * Transforms a collection of conversations in a JSONArray
     *
     * @param conversations list of conversations to convert
     * @return JsonArray with all the entries converted
     */
    JSONArray conversationsToJson(List<WebConversation> conversations,//NOSONAR
                                  boolean contactsInfo) throws JSONException {
        JSONArray json = new JSONArray();
        for (WebConversation conversation : conversations) {
            JSONObject oItem = new JSONObject();
            if (conversation != null) {
                fillConversationJson(oItem, contactsInfo, conversation);
                json.put(oItem);
            }
        }
        return json;
    }

    /**
     * Transforms a WebEntry into a JSONObject
     *
     * @param entry WebEntry to convert
     * @return JSONObject with all fields from the WebEntry converted
     */
    private JSONObject entryToJson(WebEntry entry) throws JSONException {
        JSONObject oItem = new JSONObject();

        if (entry.getId() != null) {
            oItem.put("id", entry.getId());
        }
        if (entry.getTextPreview() != null) {
            oItem.put("preview", entry.getTextPreview());
        }
        if (entry.getTimestamp() != null) {
            oItem.put("timestamp", entry.getTimestamp());
        }
        if (entry.isIncoming() != null) {
            oItem.put("incoming", entry.isIncoming());
        }
        if (entry.getOrder() != null) {
            oItem.put("order", entry.getOrder());
        }
        if (entry.getFrom() != null && entry.getFrom().getAlias() != null) {
            oItem.put("alias", entry.getFrom().getAlias());
        }
        if (entry.getTech() != null) {
            oItem.put("tech", entry.getTech());
        }
        if (entry.getState() != null) {
            oItem.put("state", entry.getState());
        }
        if (entry.getStateTimestamp() != null) {
            oItem.put("stateTimestamp", entry.getStateTimestamp());
        }
        if (entry.isDisplayed() != null) {
            oItem.put("displayed", entry.isDisplayed());
        }
        if (entry.getType() != null) {
            oItem.put("type", entry.getType());
        }
        if (entry.getUri() != null && entry.getUri().getPeer() != null) {
            oItem.put("peer", entry.getUri().getPeer());
        }
        if (entry.getContactId() != null) {
            oItem.put("contactId", entry.getContactId());
        }
        if (entry.getUnreadCount() != null) {
            oItem.put("unread", entry.getUnreadCount());
        }
        if (entry.isInCall() != null) {
            oItem.put("inCall", entry.isInCall());
        }
        if (entry.getFileName() != null) {
            oItem.put("fileName", entry.getFileName());
        }
        if (entry.getFileSize() != null) {
            oItem.put("fileSize", entry.getFileSize());
        }
        if (entry.getFileUrl() != null) {
            oItem.put("fileUrl", entry.getFileUrl());
        }
        if (entry.getValidity() != null) {
            oItem.put("until", entry.getValidity());
        }
        if (entry.getMimeType() != null) {
            oItem.put("mimeType", entry.getMimeType());
        }
        if (entry.getOrientation() != null) {
            oItem.put("orientation", entry.getOrientation());
        }
        if (entry.getDuration() != null) {
            oItem.put("duration", entry.getDuration());
        }
        if (entry.hasFile() != null) {
            oItem.put("hasFile", entry.hasFile());
        }
        if (entry.getThumbMimeType() != null) {
            oItem.put("thumbMimeType", entry.getThumbMimeType());
        }
        if (entry.getThumbUrl() != null) {
            oItem.put("thumbUrl", entry.getThumbUrl());
        }
        if (entry.getLongitude() != null) {
            oItem.put("longitude", entry.getLongitude());
        }
        if (entry.getLatitude() != null) {
            oItem.put("latitude", entry.getLatitude());
        }
        if (entry.getParticipantsStates() != null) {
            JSONArray states = new JSONArray();
            for (Pair<WebUri, WebState> p : entry.getParticipantsStates()) {
                JSONObject s = new JSONObject();
                if (p.second.getState() != null) {
                    s.put("state", p.second.getState());
                }
                if (p.second.getStateTimestamp() != null) {
                    s.put("stateTimestamp", p.second.getStateTimestamp());
                }
                if (p.first.getPeer() != null) {
                    s.put("peer", p.first.getPeer());
                }
                if (s.length() > 0) {
                    states.put(s);
                }
            }
            oItem.put("states", states);
        }
        if (entry.getFrom() != null && entry.getFrom().getPeer() != null) {
            oItem.put("from", entry.getFrom().getPeer());
        }
        if (entry.getParticipants() != null) {
            JSONArray json = new JSONArray();
            for (WebUri uri : entry.getParticipants()) {
                json.put(contactToJson(uri, true));
            }
            oItem.put("participants", json);
        }
        if (entry.getSubject() != null) {
            oItem.put("subject", entry.getSubject());
        }
        if (entry.isImportant() != null) {
            oItem.put("important", entry.isImportant());
        }
        if (entry.isMissed() != null) {
            oItem.put("missed", entry.isMissed());
        }
        if (entry.getCallId() != null) {
            oItem.put("callId", entry.getCallId());
        }
        if (entry.getCallComposerEntry() != null) {
            oItem.put("call_composer", entryToJson(entry.getCallComposerEntry()));
        }
        if (entry.getCallType() != null) {
            oItem.put("callType", entry.getCallType());
        }
        if (entry.getAddress() != null) {
            oItem.put("address", entry.getAddress());
        }
        if (entry.getLocationType() != null) {
            oItem.put("locationType", entry.getLocationType());
        }

        return oItem;
    }

    /**
     * Create a JSONObject containing the information of a given contact
     *
     * @param contact The contact to use
     * @return The JSONObject created
     * @throws JSONException
     */
    private JSONObject contactToJson(WebUri contact, boolean includeNumber) throws JSONException {
        // First try to get the contact to determine if
        // the information is available in local
        WebContact c = contacts.getContact(contact.getPeer());

        JSONObject contactJson = new JSONObject();
        if (c != null) {
            contactJson.put("id", c.getId());
            contactJson.put("name", c.getDisplayName());
            contactJson.put("color", contacts.getContactBackgroundColor(c.getId()));
        } else {
            String alias = !TextUtils.isEmpty(contact.getAlias()) ? contact.getAlias() : "";
            contactJson.put("alias", alias);
            contactJson.put("color", contacts.getNumberBackgroundColor(contact.getPeer()));
        }

        // Only fill number
        // if its allowed
        if (includeNumber) {
            contactJson.put("number", contact.getPeer());
        }

        return contactJson;
    }

    /**
     * Fill the JSONObject with the information of the given conversation
     *
     * @param oItem        JSONObject to fill
     * @param contactsInfo If it should include or not contacts information
     * @param conversation Conversation to add information related to
     */
    void fillConversationJson(JSONObject oItem, boolean contactsInfo,//NOSONAR
                              WebConversation conversation) throws JSONException {
        if (conversation.getType() != null) {
            oItem.put("type", conversation.getType());
        }
        if (conversation.getTextPreview() != null) {
            oItem.put("last", conversation.getTextPreview());
        }
        if (conversation.getLastMessage() != null) {
            oItem.put("lastMessage", entryToJson(conversation.getLastMessage()));
        }
        if (conversation.getTimestamp() != null) {
            oItem.put("timestamp", conversation.getTimestamp());
        }
        if (conversation.getUnreadCount() != null) {
            oItem.put("unread", conversation.getUnreadCount());
        }
        if (conversation.getUri() != null) {
            oItem.put("peer", conversation.getUri().getPeer());
        }
        if (conversation.getSubject() != null) {
            oItem.put("subject", conversation.getSubject());
        }
        if (conversation.getState() != null) {
            oItem.put("state", conversation.getState());
        }
        if (conversation.getTech() != null) {
            oItem.put("tech", conversation.getTech());
        }
        if (conversation.getParticipants() != null) {
            JSONArray json = new JSONArray();
            for (Pair<WebUri, WebState> p : conversation.getParticipants()) {
                json.put(contactToJson(p.first, true));
            }
            oItem.put("participants", json);
        } else if (contactsInfo) {
            // One-to-one conversation
            // Fill not regarding groups
            oItem.put("userInfo", contactToJson(conversation.getUri(), false));
        }
    }

    /**
     * Subscribes for webaccess history events
     */
    public final void subscribe() {
        synchronized (lock) {
            if (!subscribed) {
                history.subscribe(this);
                subscribed = true;
            }
        }
    }

    /**
     * Get conversations
     *
     * @param tid    Transaction ID provided by the channel client application
     * @param data   JSON Object containing data to process this request
     * @param client Identifier of the channel client applications
     * @throws JSONException
     */
    public final void getConversations(String tid, JSONObject data, //NOSONAR
                                       ChannelClient client) throws JSONException {
        final int offset = data.getInt("offset");
        final int count = data.getInt("count");
        boolean withContactInfo = false;
        if (data.has("userInfo")) {
            withContactInfo = data.getBoolean("userInfo");
        }

        history.getConversations(offset, count,
                new GetConversationsCallback(this, tid, withContactInfo, client));
    }

    /**
     * Unsubscribe from web access history events
     */
    public final void unsubscribe() {
        synchronized (lock) {
            if (subscribed) {
                history.unsubscribe();
                subscribed = false;
            }
        }
    }

    /**
     * Get a conversation
     *
     * @param tid    Transaction ID provided by the channel client application
     * @param data   JSON Object containing data to process this request
     * @param client Identifier of the channel client applications
     * @throws JSONException
     */
    public final void getConversation(String tid, JSONObject data,//NOSONAR
                                      ChannelClient client) throws JSONException {
        String peer = data.getString("peer");

        // Send the conversations to web
        history.getConversation(peer, new GetConversationCallback(this, tid, client));
    }

    /**
     * Returns the list of current calls
     *
     * @return a JSONArray
     * @throws JSONException
     */
    public final JSONArray getCurrentCalls() throws JSONException {
        JSONArray json = new JSONArray();
        List<WebEntry> entries = history.getCurrentCalls();
        for (WebEntry e : entries) {
            JSONObject oItem = entryToJson(e);
            if (oItem.length() > 0) {
                json.put(oItem);
            }
        }
        return json;
    }

    // Web Access Handlers

    /**
     * Update the conversations
     *
     * @param tid    Transaction ID provided by the channel client application
     * @param data   JSON Object containing data to process this request
     * @param client Identifier of the channel client applications
     * @throws JSONException
     */
    public final void updateConversations(String tid, JSONObject data,//NOSONAR
                                          ChannelClient client) throws JSONException {
        long timestamp = data.getLong("timestamp");
        boolean withContactInfo = false;
        if (data.has("userInfo")) {
            withContactInfo = data.getBoolean("userInfo");
        }

        history.updateConversations(timestamp,
                new UpdateConversationsCallback(this, tid, withContactInfo, client));
    }

    /**
     * Get history of conversation
     *
     * @param tid    Transaction ID provided by the channel client application
     * @param data   JSON Object containing data to process this request
     * @param client Identifier of the channel client applications
     * @throws JSONException
     */
    public final void getHistory(String tid, JSONObject data,//NOSONAR
                                 ChannelClient client) throws JSONException {
        final int offset = data.getInt("offset");
        final int count = data.getInt("count");
        String peer = data.getString("peer");

        JSONObject filter = data.optJSONObject("filter");

        final Map<String, List<String>> parsedFilter = new HashMap<String, List<String>>();
        if (filter != null) {
            Iterator it = filter.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                JSONArray values = filter.getJSONArray(key);
                List<String> types = new ArrayList<String>();
                for (int i = 0; i < values.length(); i++) {
                    types.add(values.getString(i));
                }
                parsedFilter.put(key, types);
            }
        }

        // Get history of conversation
        history.getHistory(peer, offset, count, parsedFilter,
                new GetHistoryCallback(this, tid, client));
    }

    /**
     * Update a conversation
     *
     * @param tid    Transaction ID provided by the channel client application
     * @param data   JSON Object containing data to process this request
     * @param client Identifier of the channel client applications
     * @throws JSONException
     */
    public final void updateHistory(String tid, JSONObject data,//NOSONAR
                                    ChannelClient client) throws JSONException {

        long timestamp = data.getLong("timestamp");
        String peer = data.getString("peer");

        // Update the history of the conversation
        history.updateHistory(peer, timestamp, new UpdateHistoryCallback(this, tid, client));
    }

    /**
     * Update messages as displayed
     *
     * @param tid    Transaction ID provided by the channel client application
     * @param data   JSON Object containing data to process this request
     * @param client Identifier of the channel client applications
     * @throws JSONException
     */
    public final void messageDisplayed(String tid, JSONObject data, ChannelClient client)
            throws JSONException {

        if (data != null) {
            int id = data.getInt("id");
            String type = data.getString("type");
            String tech = data.optString("tech", "");

            WebEntry entry = new WebEntry.Builder()
                    .setId(id)
                    .setType(type)
                    .setTech(tech)
                    .build();
            history.messageDisplayed(entry);
        }

        // Build reply message
        String reply = MessageBuilder.buildHeader("d", "res", "messageDisplayed");
        JSONObject oReply = new JSONObject();
        oReply.put("tid", tid);
        oReply.put("status", 200);
        reply += oReply.toString();

        // Send message
        webAccess.sendData(tid, reply, client);
    }

    /**
     * Update all messages as displayed
     *
     * @param tid    Transaction ID provided by the channel client application
     * @param data   JSON Object containing data to process this request
     * @param client Identifier of the channel client applications
     * @throws JSONException
     */
    public final void allMessagesDisplayed(String tid, JSONObject data, ChannelClient client)
            throws JSONException {

        if (data != null) {
            String peer = data.getString("peer");
            history.allMessagesDisplayed(peer);
        }

        // Build reply message
        String reply = MessageBuilder.buildHeader("d", "res", "allMessagesDisplayed");
        JSONObject oReply = new JSONObject();
        oReply.put("tid", tid);
        oReply.put("status", 200);
        reply += oReply.toString();

        // Send message
        webAccess.sendData(tid, reply, client);
    }

    /**
     * Searches for a term in the history of conversations
     *
     * @param tid    Transaction ID provided by the channel client application
     * @param data   JSON Object containing data to process this request
     * @param client Identifier of the channel client applications
     * @throws JSONException
     */
    public final void searchConversations(String tid, JSONObject data,//NOSONAR
                                          ChannelClient client) throws JSONException {
        String searchTerm = data.getString("searchTerm");

        history.searchConversations(searchTerm, new SearchConversationsCallback(this, tid, client));
    }

    /**
     * Deletes conversation
     *
     * @param tid    Transaction ID provided by the channel client application
     * @param data   JSON Object containing data to process this request
     * @param client Identifier of the channel client applications
     * @throws JSONException
     */
    public final void deleteMessages(String tid, JSONObject data, //NOSONAR
                                     ChannelClient client) throws JSONException {
        Boolean all = data.getBoolean("all");
        JSONArray entries = data.getJSONArray("entries");
        String peer = data.getString("peer");

        List<WebEntry> entriesList = new ArrayList<WebEntry>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject o = entries.getJSONObject(i);
            WebEntry entry = new WebEntry.Builder()
                    .setId(o.getInt("id"))
                    .setType(o.getString("type"))
                    .setTech(o.optString("tech", ""))
                    .build();
            entriesList.add(entry);
        }

        history.deleteMessages(peer, all, entriesList, new DeleteMessagesCallback(this, tid, client,
                data));
    }

    /**
     * Called when a call is established or terminated
     *
     * @param entry the corresponding entry
     */
    @Override
    public final void onCall(WebEntry entry) {
        try {
            JSONObject json = entryToJson(entry);

            String event = MessageBuilder.buildHeader("d", "evt", "inCall");

            event = event + json.toString();
            webAccess.sendData(webAccess.createTransactionId(), event, false);
        } catch (JSONException e) {
            webAccess.debug(TAG, "Unable to send event for call " + entry.getId() + "; code: " +
                    e.getMessage());
        }
    }

    /**
     * Called when conversation is removed from DB
     *
     * @param peers list of conversation peers that were deleted
     */
    @Override
    public final void onConversationsDeleted(List<String> peers) {
        try {
            JSONObject json = new JSONObject();
            JSONArray entries = new JSONArray();
            for (String peer : peers) {
                JSONObject item = new JSONObject();
                item.put("peer", peer);
                entries.put(item);
            }
            json.put("entries", entries);

            String event = MessageBuilder.buildHeader("d", "evt", "conversationsDeleted");

            event = event + json.toString();
            webAccess.sendData(webAccess.createTransactionId(), event);
        } catch (JSONException e) {
            webAccess.debug(TAG, "Unable to send event for conversations deleted; code: " + e
                    .getMessage());
        }
    }

    /**
     * Called when an entry is added (chat, imdn, or fileTransfer)
     *
     * @param entry the corresponding entry
     */
    @Override
    public final void onEntryAdded(WebEntry entry) {
        try {
            JSONObject json = entryToJson(entry);

            String event = MessageBuilder.buildHeader("d", "evt", "messageAdded");

            event = event + json.toString();
            webAccess.sendData(webAccess.createTransactionId(), event, false);
        } catch (JSONException e) {
            webAccess.debug(TAG,
                    "Unable to send event for message added; code: " + e.getMessage());
        }
    }

    /**
     * Called when an entry is updated (general entry update, transfer progress or state changed)
     *
     * @param entry the corresponding entry
     */
    @Override
    public final void onEntryUpdated(WebEntry entry) {
        try {
            JSONObject json = entryToJson(entry);

            String event = MessageBuilder.buildHeader("d", "evt", "messageUpdated");

            event = event + json.toString();
            webAccess.sendData(webAccess.createTransactionId(), event, false);
        } catch (JSONException e) {
            webAccess.debug(TAG,
                    "Unable to send event for message added; code: " + e.getMessage());
        }
    }

    /**
     * Called when messages are deleted from the history
     *
     * @param peer         the peer of interest
     * @param deletedItems deleted entries
     * @param lastItem     last history entry for the given peer
     */
    @Override
    public final void onMessagesDeleted(List<WebEntry> deletedItems, String peer,//NOSONAR
                                        WebEntry lastItem) {
        try {
            JSONObject json = new JSONObject();

            JSONArray entries = new JSONArray();
            for (WebEntry entry : deletedItems) {
                entries.put(entryToJson(entry));
            }
            json.put("peer", peer);
            json.put("entries", entries);
            if (lastItem != null) {
                json.put("type", lastItem.getType());
                json.put("last", lastItem.getTextPreview());
                json.put("timestamp", lastItem.getTimestamp());
            }

            String event = MessageBuilder.buildHeader("d", "evt", "messagesDeleted");

            event = event + json.toString();
            webAccess.sendData(webAccess.createTransactionId(), event);
        } catch (JSONException e) {
            webAccess.debug(TAG, "Unable to send event for messages deleted; code: " + e
                    .getMessage());
        }
    }

    /**
     * Called when conversation unread count is updated
     *
     * @param peer   conversation peer
     * @param unread the corresponding unread count
     */
    @Override
    public final void onUnreadCountUpdated(String peer, int unread) {
        try {
            JSONObject json = new JSONObject();

            json.put("peer", peer);
            json.put("unread", unread);

            String event = MessageBuilder.buildHeader("d", "evt", "unreadUpdated");

            event = event + json.toString();
            webAccess.sendData(webAccess.createTransactionId(), event);
        } catch (JSONException e) {
            webAccess.debug(TAG, "Unable to send event for unread count changed uri=" + peer +
                    "; count=" + unread + "; code: " + e.getMessage());
        }
    }
}
