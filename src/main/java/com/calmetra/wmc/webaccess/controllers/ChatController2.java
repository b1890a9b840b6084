/*
 * Bridges a web client and the chat API in both directions. Request methods read fields from the
 * incoming JSONObject and call the chat API. Some of them reply at once through webAccess.sendData
 * with the request's tid and channel client; the rest pass a callback object that replies later
 * with the same tid and channel. Event methods, called while this object is subscribed as the chat
 * listener, build JSON and send it under a freshly created transaction id. Some methods catch
 * JSONException and only log it, while others declare it, leaving a missing field to the caller
 * with no reply sent.
 */
package com.calmetra.wmc.webaccess.controllers;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.WebAccess;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessConfig;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessContacts;
import com.calmetra.wmc.webaccess.listeners.WebAccessChatEventsListener;
import com.calmetra.wmc.webaccess.objects.WebCapabilities;
import com.calmetra.wmc.webaccess.objects.WebContact;
import com.calmetra.wmc.webaccess.objects.WebConversation;
import com.calmetra.wmc.webaccess.objects.WebEntry;
import com.calmetra.wmc.webaccess.objects.WebState;
import com.calmetra.wmc.webaccess.objects.WebUri;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web controller that will be used to manage Chat requests
 */
public final class ChatController2 implements WebAccessChatEventsListener {

    /**
     * Guards subscribed so that the check and the chatApi call in subscribe and unsubscribe happen
     * as one step.
     */
    private final Object lock = new Object();
    /**
     * Package-private because the callback classes in this package send their replies through
     * controller.webAccess.
     */
    WebAccess webAccess;
    private IWebAccessChat chatApi;

    /**
     * True from a successful subscribe until unsubscribe; only read or written while holding lock.
     */
    private boolean subscribed;
    private IWebAccessConfig configApi;
    private IWebAccessContacts contactsApi;

    public ChatController2(WebAccess webAccess, IWebAccessChat chatApi,
                           IWebAccessConfig configApi, IWebAccessContacts contactsApi) {
        this.webAccess = webAccess;
        this.chatApi = chatApi;
        this.configApi = configApi;
        this.contactsApi = contactsApi;
    }

    /**
     * Shared by CapabilitiesReplyCallback and onCapabilitiesUpdate. The two config flags come
     * first, so they are present even when capabilities is null. Each optional capability is
     * written only when its Boolean is non-null, so an absent key means unknown rather than false.
     * For example, with imAvailable true, isRcs null and isOnline false, the result holds
     * imAvailable true, lastActive, isOnline false, and no isRcs key.
     */
    @NonNull
    JSONObject capabilitiesToJson(WebCapabilities capabilities) throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("smsWithLinkAvailable", configApi.isSmsWithDownloadLinkEnabled());
        if (!configApi.isDefaultSmsApp()) {
            // Only send smsDefault if its false because in web
            // side this is only used in case of !smsDefault
            obj.put("smsDefault", false);
        }

        // Null capabilities return early with only isOnline, imAvailable and isRcs, all false, and
        // none of the has* keys.
        if (null == capabilities) {
            obj.put("isOnline", false);
            obj.put("imAvailable", false);
            obj.put("isRcs", false);
            return obj;
        }

        // lastActive is included only when IM is available.
        if (capabilities.isImAvailable()) {
            obj.put("imAvailable", true);
            obj.put("lastActive", capabilities.getLastActiveTimestamp());
        } else {
            obj.put("imAvailable", false);
        }

        if (capabilities.isRcs() != null) {
            obj.put("isRcs", capabilities.isRcs());
        }

        if (capabilities.isOnline() != null) {
            obj.put("isOnline", capabilities.isOnline());
        }

        if (capabilities.hasVOIPCall() != null) {
            obj.put("hasVOIPCall", capabilities.hasVOIPCall());
        }

        if (capabilities.hasVideoShare() != null) {
            obj.put("hasVideoShare", capabilities.hasVideoShare());
        }

        if (capabilities.hasVideoOIPCall() != null) {
            obj.put("hasVideoOIPCall", capabilities.hasVideoOIPCall());
        }

        if (capabilities.hasSharedSketch() != null) {
            obj.put("hasSharedSketch", capabilities.hasSharedSketch());
        }

        if (capabilities.hasEnrichedCall() != null) {
            obj.put("hasEnrichedCall", capabilities.hasEnrichedCall());
        }

        if (capabilities.hasFileTransfer() != null) {
            obj.put("hasFileTransfer", capabilities.hasFileTransfer());
        }

        if (capabilities.hasGeoLocationPush() != null) {
            obj.put("hasGeoLocationPush", capabilities.hasGeoLocationPush());
        }

        if (capabilities.hasGroupFileTransfer() != null) {
            obj.put("hasGroupFileTransfer", capabilities.hasGroupFileTransfer());
        }

        if (capabilities.hasGroupIm() != null) {
            obj.put("hasGroupIm", capabilities.hasGroupIm());
        }

        if (capabilities.hasGroupShareVCard() != null) {
            obj.put("hasGroupShareVCard", capabilities.hasGroupShareVCard());
        }

        if (capabilities.hasImageShare() != null) {
            obj.put("hasImageShare", capabilities.hasImageShare());
        }

        if (capabilities.hasSharedMap() != null) {
            obj.put("hasSharedMap", capabilities.hasSharedMap());
        }

        if (capabilities.hasPostCall() != null) {
            obj.put("hasPostCall", capabilities.hasPostCall());
        }

        // Extras are written last, and JSONObject.put replaces an existing mapping, so an extra
        // whose key matches a capability key written above overrides it.
        if (capabilities.getExtras() != null) {
            for (Pair<String, Object> extra : capabilities.getExtras()) {
                obj.put(extra.first, extra.second);
            }
        }

        return obj;
    }

    /**
     * Describes a participant for the web side. An unknown number gets alias and a number-based
     * color, while a known contact gets id, name and a contact-based color. number is always set
     * to the peer.
     */
    private JSONObject contactToJson(WebUri uri) throws JSONException {
        JSONObject obj = new JSONObject();

        WebContact contact = contactsApi.getContact(uri.getPeer());
        if (contact == null) {
            String alias = "";
            // TextUtils.isEmpty covers both null and empty, so a missing alias is sent as an empty
            // string rather than left out.
            if (!TextUtils.isEmpty(uri.getAlias())) {
                alias = uri.getAlias();
            }
            obj.put("alias", alias);
            obj.put("color", contactsApi.getNumberBackgroundColor(uri.getPeer()));
        } else {
            obj.put("id", contact.getId());
            obj.put("name", contact.getDisplayName());
            obj.put("color", contactsApi.getContactBackgroundColor(contact.getId()));
        }
        obj.put("number", uri.getPeer());

        return obj;
    }

    /**
     * Calling this twice registers the listener only once. The flag is set after chatApi.subscribe
     * returns, so if that call throws, the flag stays false and a later subscribe tries again.
     */
    public final void subscribe() {
        synchronized (lock) {
            if (!subscribed) {
                chatApi.subscribe(this);
                subscribed = true;
            }
        }
    }

    /**
     * Each muted group becomes a {peer, duration} object. An empty list still yields a status 200
     * reply with an empty groups array. This method sends its reply at once, with no callback.
     */
    public final void getMutedGroups(String tid, ChannelClient channelClient) {
        try {
            List<Pair<String, Long>> groups = chatApi.getMutedGroups();
            JSONArray array = new JSONArray();
            for (Pair<String, Long> group : groups) {
                JSONObject groupObj = new JSONObject();
                groupObj.put("peer", group.first);
                groupObj.put("duration", group.second);

                array.put(groupObj);
            }

            String header = MessageBuilder.build("d", "res", "getMutedGroups");
            JSONObject obj = new JSONObject();
            obj.put("tid", tid);
            obj.put("status", 200);
            obj.put("groups", array);

            String reply = header + obj.toString();
            webAccess.sendData(tid, reply, channelClient);
        } catch (JSONException ex) {
            webAccess.debug("Web.ChatController", "Unable to create response object transactionId: " + tid +
                    "; message: " + ex.getMessage());
        }
    }

    /* --------------------
     * Client Calls
     * ----------------- */

    public final void getCapabilities(String tid, JSONObject jsonObject, ChannelClient channelClient) throws JSONException {
        // peer is required; getString throws before the chat API is called, so a missing peer
        // sends no reply. The reply comes later, from CapabilitiesReplyCallback.
        String peer = jsonObject.getString("peer");
        chatApi.getCapabilities(peer, new CapabilitiesReplyCallback(this, tid, channelClient));
    }

    /**
     * A null request or a missing peer becomes an empty peer. That empty value is still passed on,
     * first to webAccess and then to the chat API.
     */
    public final void setActiveChat(JSONObject jsonObject) {
        String peer = "";
        if (jsonObject != null) {
            peer = jsonObject.optString("peer", "");
        }

        webAccess.setCurrentActiveChatWeb(peer);
        chatApi.onActiveChat(peer);
    }

    public final void notifyFocusChanged(boolean isVisible) {
        // Passes the web client's visibility straight through to the chat API.
        chatApi.onFocusChanged(isVisible);
    }

    /**
     * Undoes subscribe; it does nothing when not subscribed, and the flag is cleared only after
     * chatApi.unsubscribe returns.
     */
    public final void unsubscribe() {
        synchronized (lock) {
            if (subscribed) {
                chatApi.unsubscribe();
                subscribed = false;
            }
        }
    }

    /**
     * subject and numbers are both required, and each array element is read as a string. The reply
     * is left to CreateGroupChatCallback, which holds the tid and channel client.
     */
    public final void createGroupChat(String tid, JSONObject jsonObject, ChannelClient channelClient) throws JSONException {
        String subject = jsonObject.getString("subject");
        JSONArray array = jsonObject.getJSONArray("numbers");

        List<String> participants = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            participants.add(array.getString(i));
        }

        chatApi.createGroupChat(subject, participants, new CreateGroupChatCallback(this, tid, channelClient));
    }

    /**
     * A null request is ignored with no error. peer is required, and typing defaults to false when
     * the key is absent.
     */
    public final void sendIsTyping(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            String peer = jsonObject.getString("peer");
            boolean isTyping = false;
            if (jsonObject.has("typing")) {
                isTyping = jsonObject.getBoolean("typing");
            }
            chatApi.sendIsTyping(peer, isTyping);
        }
    }

    /**
     * The status 200 reply is sent right after chatApi.leaveGroupChat returns, without waiting for
     * any result from the chat API.
     */
    public final void leaveGroupChat(String tid, JSONObject jsonObject, ChannelClient channelClient) throws JSONException {
        String peer = jsonObject.getString("peer");
        chatApi.leaveGroupChat(peer);

        JSONObject obj = new JSONObject();
        obj.put("tid", tid);
        obj.put("status", 200);

        String header = MessageBuilder.build("d", "res", "leaveGroupChat");
        String reply = header + obj.toString();
        webAccess.sendData(tid, reply, channelClient);
    }

    /**
     * numbers are parsed before peer, so a request without peer fails only after the list is
     * built, and no chat call is made.
     */
    public final void inviteParticipants(String tid, JSONObject jsonObject, ChannelClient channelClient) throws JSONException {
        JSONArray array = jsonObject.getJSONArray("numbers");
        List<String> participants = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            participants.add(array.getString(i));
        }

        String peer = jsonObject.getString("peer");
        chatApi.inviteParticipants(peer, participants, new AddParticipantsCallback(this, tid, channelClient));
    }

    /**
     * The kind of message is chosen by which key is present, checked in order: text, then fileUrl,
     * then latitude. A request holding both text and fileUrl is sent as text. A request with none
     * of the three does nothing and gets no reply. Each branch starts a reply object holding only
     * tid and gives it, with the header, to a callback that sends it later.
     */
    public final void sendMessage(String transactionId, JSONObject jsonObject, final ChannelClient channelClient) throws JSONException {
        if (jsonObject.has("text")) {
            String peer = jsonObject.getString("peer");
            String text = jsonObject.getString("text");
            String tech = jsonObject.getString("tech");
            // mimeType is optional here; optString without a default gives an empty string when
            // the key is absent.
            String mimeType = jsonObject.optString("mimeType");

            String header = MessageBuilder.build("d", "res", "sendMessage");
            JSONObject reply = new JSONObject();
            reply.put("tid", transactionId);
            WebEntry message = new WebEntry.Builder().setUri(new WebUri.Builder().setPeer(peer).build()).setTech(tech)
                    .setTextPreview(text).setMimeType(mimeType).build();

            chatApi.sendTextMessage(message, new SendMessageResultCallback(this, reply, transactionId, header, channelClient));

        } else if (jsonObject.has("fileUrl")) {
            String peer = jsonObject.getString("peer");
            String tech = jsonObject.getString("tech");
            String mimeType = jsonObject.getString("mimeType");
            String fileName = jsonObject.getString("fileName");
            String header = MessageBuilder.build("d", "res", "sendMessage");
            // until is required, while fileSize defaults to 0 and the thumbnail fields default to
            // empty strings.
            final String expires = jsonObject.getString("until");
            final long fileSize = jsonObject.optLong("fileSize", 0);
            final String fileUrl = jsonObject.optString("fileUrl", "");
            final String thumbUrl = jsonObject.optString("thumbUrl", "");
            final String thumbMimeType = jsonObject.optString("thumbMimeType", "");

            JSONObject reply = new JSONObject();
            reply.put("tid", transactionId);

            WebEntry message = new WebEntry.Builder().setUri(new WebUri.Builder().setPeer(peer).build())
                    .setTech(tech).setFileUrl(fileUrl).setFileName(fileName).setMimeType(mimeType)
                    .setThumbUrl(thumbUrl).setThumbMimeType(thumbMimeType).setValidity(expires).setFileSize(fileSize).build();

            chatApi.sendFileTransfer(message, new SendFileResultCallback(this, reply, transactionId, header, channelClient));

        } else if (jsonObject.has("latitude")) {
            String peer = jsonObject.getString("peer");
            String tech = jsonObject.getString("tech");
            double latitude = jsonObject.getDouble("latitude");
            double longitude = jsonObject.getDouble("longitude");
            // latitude and longitude are required doubles, while address defaults to an empty
            // string.
            String address = jsonObject.optString("address", "");

            String header = MessageBuilder.build("d", "res", "sendMessage");
            JSONObject reply = new JSONObject();
            reply.put("tid", transactionId);
            WebEntry message = new WebEntry.Builder().setUri(new WebUri.Builder().setPeer(peer).build())
                    .setTech(tech).setLatitude(latitude).setLongitude(longitude).setAddress(address).build();

            chatApi.sendLocation(message, new SendGroupMessageResultCallback(this, reply, transactionId,
                    header, channelClient));
        }
    }

    public final void getFileTransferContent(String tid, JSONObject jsonObject, ChannelClient channelClient) throws JSONException {
        // id and content are required and type is optional. content is passed to the chat API as
        // its size argument.
        int id = jsonObject.getInt("id");
        String tech = jsonObject.optString("type", "");
        String size = jsonObject.getString("content");
        chatApi.getFileTransferContent(id, tech, size, new FileContentCallback(this, tid, channelClient, id));
    }

    public final void acceptFileTransfer(String tid, JSONObject jsonObject, ChannelClient channelClient) throws JSONException {
        // The file id goes both to the chat API and to the callback, which uses it only in its
        // error log.
        int id = jsonObject.getInt("id");
        chatApi.acceptFileTransfer(id, new AcceptFileTransferCallback(this, tid, channelClient, id));
    }

    public final void resumeFileTransfer(String tid, JSONObject jsonObject, ChannelClient channelClient) throws JSONException {
        // Same pattern as acceptFileTransfer; the reply is sent by ResumeFileTransferCallback.
        int id = jsonObject.getInt("id");
        chatApi.resumeFileTransfer(id, new ResumeFileTransferCallback(this, tid, channelClient, id));
    }

    public final void cancelFileTransfer(String tid, JSONObject jsonObject, ChannelClient channelClient) throws JSONException {
        // Same pattern as acceptFileTransfer; the reply is sent by CancelFileTransferCallback.
        int id = jsonObject.getInt("id");
        chatApi.cancelFileTransfer(id, new CancelFileTransferCallback(this, tid, channelClient, id));
    }

    /**
     * Each entry needs id and type, while its tech defaults to an empty string. An empty entries
     * array still calls forward with an empty list.
     */
    public final void forwardMessages(String tid, JSONObject jsonObject, ChannelClient channelClient) throws JSONException {
        String peer = jsonObject.getString("peer");
        String tech = jsonObject.getString("tech");
        List<WebEntry> webEntries = new ArrayList<>();

        JSONArray entriesJson = jsonObject.getJSONArray("entries");
        for (int i = 0; i < entriesJson.length(); i++) {
            JSONObject entryJson = entriesJson.getJSONObject(i);

            String entryTech = entryJson.optString("tech", "");
            int entryId = entryJson.getInt("id");
            String entryType = entryJson.getString("type");

            webEntries.add(new WebEntry.Builder()
                    .setId(entryId).setType(entryType).setTech(entryTech).build());
        }

        chatApi.forward(peer, tech, webEntries, new ForwardResultCallback(this, tid, channelClient));
    }

    public final void muteGroup(String tid, JSONObject jsonObject, ChannelClient channelClient) {
        try {
            String peer = jsonObject.getString("peer");
            // JSONExceptions are caught here rather than declared, so a missing peer or a missing
            // or non-numeric duration is only logged, and the client gets no reply.
            Long duration = jsonObject.getLong("duration");

            // The status 200 reply follows right after the chat API call, without waiting for a
            // result.
            chatApi.muteGroup(peer, duration);

            String header = MessageBuilder.build("d", "res", "muteGroup");
            JSONObject obj = new JSONObject();
            obj.put("tid", tid);
            obj.put("status", 200);

            String reply = header + obj.toString();
            webAccess.sendData(tid, reply, channelClient);
        } catch (JSONException ex) {
            webAccess.debug("Web.ChatController", "Unable to create response object transactionId: " + tid +
                    "; message: " + ex.getMessage());
        }
    }

    public final void unmuteGroup(String tid, JSONObject jsonObject, ChannelClient channelClient) {
        try {
            // As in muteGroup, a missing peer is only logged and no reply is sent.
            String peer = jsonObject.getString("peer");

            chatApi.unmuteGroup(peer);

            String header = MessageBuilder.build("d", "res", "unmuteGroup");
            JSONObject obj = new JSONObject();
            obj.put("tid", tid);
            obj.put("status", 200);

            String reply = header + obj.toString();
            webAccess.sendData(tid, reply, channelClient);
        } catch (JSONException ex) {
            webAccess.debug("Web.ChatController", "Unable to create response object transactionId: " + tid +
                    "; message: " + ex.getMessage());
        }
    }

    /* --------------------
     * Event callbacks
     * -------------------- */

    @Override
    public final void onCapabilitiesUpdate(WebCapabilities capabilities) {
        // A null update is dropped without sending an event, unlike capabilitiesToJson, which
        // turns null into offline flags.
        if (capabilities == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("peer", capabilities.getPeer());
            obj.put("capabilities", capabilitiesToJson(capabilities));
            String header = MessageBuilder.build("d",
                    "evt",
                    "capabilitiesUpdated");
            // Events have no request to answer, so each one gets a new transaction id and is sent
            // with the overload that takes no channel client.
            webAccess.sendData(webAccess.createTransactionId(), header + obj.toString());
        } catch (JSONException e) {
            webAccess.debug("Web.ChatController", "Unable to send capabilities updated for peer: " +
                    capabilities.getPeer() + "; code: " + e.getMessage());
        }
    }

    @Override
    public final void onCurrentActiveChat(String peer) {
        try {
            // The message text is built by hand rather than with MessageBuilder. The colon and
            // JSON are appended only when peer is non-null, so a null peer sends the bare prefix.
            String content = "devtactiveChat";
            if (peer != null) {
                JSONObject obj = new JSONObject();
                obj.put("peer", peer);
                content += ":" + obj.toString();
            }
            webAccess.sendData(webAccess.createTransactionId(), content);
        } catch (JSONException ex) {
            webAccess.debug("Web.ChatController", "Unable to send current active chat; code: " + ex.getMessage());
        }
    }

    @Override
    public final void onEventGroupChatParticipantsUpdated(String peer,
                                                          List<Pair<WebUri, WebState>> participants) {
        // One event is sent per participant. A JSONException for one participant is logged and the
        // loop goes on to the next, and an empty list sends nothing.
        for (Pair<WebUri, WebState> participant : participants) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("peer", peer);
                obj.put("state", participant.second.getState());
                obj.put("alias", participant.first.getAlias());
                obj.put("participant", contactToJson(participant.first));

                String header = MessageBuilder.build("d", "evt",
                        "participantUpdated");
                String content = header + obj.toString();
                webAccess.sendData(webAccess.createTransactionId(), content);
            } catch (JSONException ex) {
                webAccess.debug("Web.ChatController", "Unable to send event for participant updated; code: " +
                        ex.getMessage());
            }
        }
    }

    @Override
    public final void onEventGroupChatUpdated(WebConversation conversation) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("peer", conversation.getUri().getPeer());
            obj.put("state", conversation.getState());
            obj.put("subject", conversation.getSubject());
            JSONArray participants = new JSONArray();
            for (Pair<WebUri, WebState> pair : conversation.getParticipants()) {
                // Participants are described through contactToJson, so each gets contact or alias
                // details; their WebState is not included in this event.
                participants.put(contactToJson(pair.first));
            }
            obj.put("participants", participants);
            obj.put("timestamp", conversation.getTimestamp());
            obj.put("tech", conversation.getTech());

            String header = MessageBuilder.build("d", "evt",
                    "groupChatUpdated");
            String content = header + obj.toString();
            // This event alone uses the sendData overload with a third boolean argument, passed as
            // false.
            webAccess.sendData(webAccess.createTransactionId(), content, false);
        } catch (JSONException ex) {
            webAccess.debug("Web.ChatController", "Unable to send event for participant updated; code: " +
                    ex.getMessage());
        }
    }

    @Override
    public final void onEventParticipantIsTyping(String peer, long contactId, String number,
                                                 boolean isTyping) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("peer", peer);
            obj.put("participant", number);
            // A contactId of -1 leaves the key out, so the web side sees no contactId at all
            // rather than -1.
            if (contactId != -1L) {
                obj.put("contactId", contactId);
            }
            obj.put("typing", isTyping);

            String header = MessageBuilder.build("d", "evt",
                    "isTyping");
            String content = header + obj.toString();
            webAccess.sendData(webAccess.createTransactionId(), content);
        } catch (JSONException ex) {
            webAccess.debug("Web.ChatController", "Unable to send event for participant is typing; code: " +
                    ex.getMessage());
        }
    }

    @Override
    public final void onEventUserIsTyping(long contactId, String peer, boolean isTyping) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("peer", peer);
            // Same -1 rule as onEventParticipantIsTyping, but without a participant field.
            if (contactId != -1L) {
                obj.put("contactId", contactId);
            }
            obj.put("typing", isTyping);

            String header = MessageBuilder.build("d", "evt",
                    "isTyping");
            String content = header + obj.toString();
            webAccess.sendData(webAccess.createTransactionId(), content);
        } catch (JSONException ex) {
            webAccess.debug("Web.ChatController", "Unable to send event for is typing; code: " + ex.getMessage());
        }
    }

    @Override
    public final void onGroupChatMuted(String peer, long durationInMinutes) {
        try {
            // As in onCurrentActiveChat, the JSON with peer and duration is appended only when
            // peer is non-null.
            String content = "devtgroupMuted";
            if (peer != null) {
                JSONObject obj = new JSONObject();
                obj.put("peer", peer);
                obj.put("duration", durationInMinutes);
                content += ":" + obj.toString();
            }
            webAccess.sendData(webAccess.createTransactionId(), content);
        } catch (JSONException ex) {
            webAccess.debug("Web.ChatController", "Unable to send current active chat; code: " + ex.getMessage());
        }
    }

    @Override
    public final void onGroupChatUnmuted(String peer) {
        try {
            // A null peer sends only the bare prefix, with no JSON after it.
            String content = "devtgroupUnmuted";
            if (peer != null) {
                JSONObject obj = new JSONObject();
                obj.put("peer", peer);
                content += ":" + obj.toString();
            }
            webAccess.sendData(webAccess.createTransactionId(), content);
        } catch (JSONException ex) {
            webAccess.debug("Web.ChatController", "Unable to send current active chat; code: " + ex.getMessage());
        }
    }

}
