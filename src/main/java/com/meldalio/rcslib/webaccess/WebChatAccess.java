/*
 * Bridges a web client to the local chat stack. Calls from the web side arrive through the
 * interface methods: sending text, locations and files, forwarding entries, controlling file
 * transfers, creating and managing group chats, muting, typing and capabilities. Each call
 * resolves a peer string or a message record id to a chat id and is passed to the chat controller,
 * messaging and chat stores held by the injected dependencies. Results of most calls go back
 * through per-call callbacks with an HTTP-like code: 200 for success, 400 or 403 for rejection.
 * The protected final on... methods carry chat events the other way, turning them into web objects
 * for the single listener set by subscribe, and the notification is skipped while none is set.
 * Capabilities per peer are cached until a change event clears them, and one pending group
 * creation links createGroupChat to the later id update.
 */
package com.meldalio.rcslib.webaccess;

import android.Manifest;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.AppUtils;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.chatsession.OutgoingMessage;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.ConversationType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessageStatus;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.files.FileUtils2;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.listeners.WebAccessChatEventsListener;
import com.calmetra.wmc.webaccess.objects.WebCapabilities;
import com.calmetra.wmc.webaccess.objects.WebConversation;
import com.calmetra.wmc.webaccess.objects.WebEntry;
import com.calmetra.wmc.webaccess.objects.WebState;
import com.calmetra.wmc.webaccess.objects.WebUri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

import static com.meldalio.rcslib.core.api.messaging.ChatMessageType.*;

public class WebChatAccess implements IWebAccessChat {

    /**
     * Supplies the contacts, chats, messaging, chat controller and capability manager that the
     * operations work through; set once in the constructor.
     */
    private final AppDependencies services;
    /**
     * The client registered with the chat controller for the chat the web side currently shows.
     * onActiveChat unregisters it before replacing it, so at most one is registered at a time, and
     * null means none.
     */
    private OutgoingMessage activeChat;

    /**
     * Target of event pushes; set by subscribe and cleared by unsubscribe, and each on... method
     * checks it for null before use.
     */
    private WebAccessChatEventsListener listener;

    /**
     * Only group chats are reported; unmute events for single chats are logged and go no further.
     */
    protected final void onChatUnmuted(@NonNull ChatId chatId) {
        Timber.w("Chat unmuted chat event: %1$s", chatId);

        if (listener != null && chatId.isGroupChat()) {
            listener.onGroupChatUnmuted(chatId.peer);
        }
    }

    /**
     * endTimestamp is forwarded unchanged; as with unmute, events for single chats are not passed
     * on.
     */
    protected final void onChatMuted(@NonNull ChatId chatId, long endTimestamp) {
        Timber.w("Chat muted chat event: %1$s", chatId);

        if (listener != null && chatId.isGroupChat()) {
            listener.onGroupChatMuted(chatId.peer, endTimestamp);
        }
    }

    protected final void onGroupChatIdUpdated(@NonNull ChatId oldChatIdentity, @NonNull ChatId newChatIdentity) {
        Timber.w("Group chat ID updated: {old: %1$s, new: %2$s}", oldChatIdentity, newChatIdentity);

        // A match means the id change belongs to the group started in createGroupChat: the
        // temporary id built there has been replaced, and the new peer is handed to the waiting
        // callback.
        if (pendingGroupChat != null && pendingGroupChat.first.equals(oldChatIdentity)) {
            if (pendingGroupChat.second != null) {
                pendingGroupChat.second.onGroupChatCreated(newChatIdentity.peer);
            }
            // The pending pair is cleared even when no callback was given, so a second update for
            // the same old id falls into the branch below.
            pendingGroupChat = null;

        } else if (listener != null) {
            // Any other id change is reported to the listener as a conversation in state inviting,
            // built from the new id.
            Timber.w("Group chat inviting. Notifying group chat update.");

            listener.onEventGroupChatUpdated(conversationBuilder(newChatIdentity)
                    .setState("inviting").build());
        }
    }

    protected final void onComposing(@NonNull ChatId chatId, @NonNull PhoneNumber contact, boolean isComposing) {
        Timber.w("Is composing event: %1$s | %2$s | %3$s", chatId, contact, isComposing);

        if (listener != null) {
            Contact chatContact = services.getContacts().getContact(contact);
            // A number with no stored contact yields id -1, which is still sent along with the raw
            // number.
            long id = chatContact != null ? chatContact.getId() : -1;

            // Typing in a group is reported with the group peer; a chat id that is neither group
            // nor single is dropped.
            if (chatId.isGroupChat()) {
                listener.onEventParticipantIsTyping(chatId.peer, id, contact.getNumber(), isComposing);

            } else if (chatId.isSingleChat()) {
                listener.onEventUserIsTyping(id, contact.getNumber(), isComposing);
            }
        }
    }

    /**
     * Chat id and callback of the one group creation waiting for its new id; set by
     * createGroupChat and consumed by onGroupChatIdUpdated. A second createGroupChat before that
     * update replaces it, keeping only the newest callback.
     */
    private Pair<ChatId, GroupChatCreatedCallback> pendingGroupChat;

    protected final void onParticipantsLeft(@NonNull ChatId chatId, List<String> participants) {
        Timber.w("Group chat participant left: {chatId: %1$s, participant: %2$s}", chatId, participants);

        if (listener != null) {
            // Each participant is reported with state left.
            listener.onEventGroupChatParticipantsUpdated(chatId.peer,
                    toParticipantStates(participants, MessageStatus.CHAT_LEFT));
        }
    }

    /**
     * Capabilities per peer string. A stored null marks a peer with no RCS info, so
     * fetchCapabilities returns null for it without asking the contacts store again until
     * onCapabilitiesChanged removes the entry.
     */
    private HashMap<String, WebCapabilities> capabilitiesCache = new HashMap<>();

    protected final void onParticipantsAdded(@NonNull ChatId chatId, List<String> participants, boolean fromOtherParticipant) {
        Timber.w("Group chat participant added: {chatId: %1$s, participant: %2$s, byOther: %3$s}",
                chatId, participants, fromOtherParticipant);

        if (listener != null) {
            // Participants added by another member map to CHAT_ADDED_BY_OTHER, which
            // toParticipantStates reports as invited; the others report added.
            listener.onEventGroupChatParticipantsUpdated(chatId.peer,
                    toParticipantStates(participants, fromOtherParticipant ? MessageStatus.CHAT_ADDED_BY_OTHER : MessageStatus.CHAT_ADDED));
        }
    }

    protected final void onCapabilitiesChanged(@NonNull String peer) {
        Timber.w("Capabilities update: {peer: %1$s}", peer);

        // The entry is removed before fetching so the listener gets freshly built capabilities,
        // not the cached ones; the removal happens even when no listener is set.
        capabilitiesCache.remove(peer);

        if (listener != null) {
            listener.onCapabilitiesUpdate(fetchCapabilities(peer));
        }
    }

    /**
     * Looks up the chat a stored record belongs to and rebuilds it from its type and peer with
     * third argument 1, the same form chatIdForPeer returns; null when the record has no chat.
     */
    private ChatId toChatId(HistoryId historyId) {
        ChatId id = services.getMessaging().getChatId(historyId);
        return id != null ? ChatIdFactory.createChatId(id.type, id.peer, 1) : null;
    }

    /**
     * Builds one web uri and state pair per participant, in input order, using the contact display
     * name as alias. Only CHAT_ADDED and CHAT_LEFT have their own state; every other status,
     * including CHAT_JOIN and CHAT_ADDED_BY_OTHER, becomes invited. An empty list gives an empty
     * result.
     */
    private List<Pair<WebUri, WebState>> toParticipantStates(@NonNull List<String> participants, @NonNull MessageStatus status) {
        List<Pair<WebUri, WebState>> states = new ArrayList<>();

        for (String participant : participants) {
            String state;

            switch (status) {
                case CHAT_ADDED:
                    state = "added";
                    break;

                case CHAT_LEFT:
                    state = "left";
                    break;

                default:
                    state = "invited";
                    break;
            }

            WebUri uri = new WebUri.Builder()
                    .setPeer(participant)
                    .setAlias(services.getContacts().getDisplayName(participant))
                    .build();

            WebState webState = new WebState.Builder().setState(state).build();

            states.add(new Pair<>(uri, webState));
        }

        return states;
    }

    /**
     * Resolves a peer string from the web side. It is first tried as the thread id of an existing
     * chat, and only if no chat matches is it tried as a known contact, which yields a new
     * single-chat id. A peer that is neither returns null, which callers turn into a 400 result or
     * ignore.
     */
    private ChatId chatIdForPeer(String peer) {
        ChatId chatId = services.getChats().getChatIdByThreadId(peer);

        if (chatId == null) {
            return services.getContacts().findContact(peer) != null
                    ? ChatIdFactory.createChatId(ConversationType.SINGLE_CHAT, peer, 1)
                    : null;

        } else {
            return ChatIdFactory.createChatId(chatId.type, chatId.peer, 1);
        }
    }

    /**
     * Returns cached capabilities for the peer, or builds and caches them from the contact's RCS
     * info. Group IM needs IM session support from the peer plus group chat enabled in the local
     * settings. Group file transfer and group vCard sharing depend only on HTTP file transfer
     * being enabled locally, not on the peer.
     */
    private WebCapabilities fetchCapabilities(@NonNull String peer) {
        if (capabilitiesCache.containsKey(peer)) {
            return capabilitiesCache.get(peer);

        } else /* Not in cache and we need to fetch */ {

            RcsContactInfo contactInfo = services.getContacts().getContactInfo(PhoneNumber.parse(peer));

            // Peers without contact info, or not marked as RCS, get a cached null; see
            // capabilitiesCache.
            if (contactInfo == null || !contactInfo.isRcsContact()) {
                Timber.w("getWebCapabilities: No RCS info {peer: %1$s}", peer);
                capabilitiesCache.put(peer, null);
                return null;

            } else /* Did receive the capabilities */ {
                Timber.w("getWebCapabilities: {peer: %1$s, info: %2$s}", peer, contactInfo);

                Capabilities capabilities = contactInfo.getCapabilities();
                WebCapabilities.Builder builder;

                builder = new WebCapabilities.Builder()
                        .setPeer(peer)
                        .setIsOnline(contactInfo.isRegistered())
                        .setIsRcs(capabilities.isAnyRCSServiceSupported())
                        .setImAvailable(capabilities.isImSessionSupported())
                        .setHasGroupIm(capabilities.isImSessionSupported() && RcsSettings.getInstance().isGroupChatActivated() && RcsSettings.getInstance().isImGroupSessionSupported())
                        .setHasGeoLocationPush(capabilities.isGeolocationPushSupported())
                        .setHasFileTransfer(capabilities.isFileTransferSupported())
                        .setHasGroupFileTransfer(RcsSettings.getInstance().isFileTransferHttpEnabled())
                        .setHasGroupShareVCard(RcsSettings.getInstance().isFileTransferHttpEnabled())
                        .setHasEnrichedCall(capabilities.isAnyCallComposerSupported())
                        .setHasPostCall(capabilities.isAnyCallUnansweredSupported())
                        .setHasImageShare(capabilities.isImageSharingSupported())
                        .setHasSharedMap(capabilities.isAnyCallSharedMapSupported())
                        .setHasSharedSketch(capabilities.isAnyCallSharedSketchSupported())
                        .setHasVideoShare(capabilities.isVideoSharingSupported())
                        .setHasVOIPCall(false)
                        .setHasVideoOIPCall(false);

                // Last active
                if (RcsSettings.getInstance().isLastActiveSupported()) {
                    // Last active is reported only when both the local settings and the peer's
                    // capabilities support it.
                    if (capabilities.isLastActiveSupported()) {
                        long lastActiveTimestamp;
                        // getLastActive counts minutes ago: a value of 5 gives now minus 300000
                        // ms. A negative value matches neither branch, so no last-active timestamp
                        // is set.
                        if (capabilities.getLastActive() > 0) {
                            // If the last active timestamp is valid set the value offset from current time
                            lastActiveTimestamp = Calendar.getInstance().getTimeInMillis() -
                                    (capabilities.getLastActive() * DateUtils.MINUTE_IN_MILLIS);
                            builder.setLastActiveTimestamp(lastActiveTimestamp);
                        } else if (capabilities.getLastActive() == 0L) {
                            // A zero last active value is passed on as a zero timestamp
                            lastActiveTimestamp = 0L;
                            builder.setLastActiveTimestamp(lastActiveTimestamp);
                        }
                    }
                }

                WebCapabilities webCapabilities = builder.build();
                // The cache has no expiry, so this entry stays until onCapabilitiesChanged removes
                // the peer.
                capabilitiesCache.put(peer, webCapabilities);
                return webCapabilities;
            }
        }
    }

    /**
     * Prefills a conversation from the stored chat: a closed or connected state, the subject, the
     * participants, the current time as timestamp and tech im. Callers then override the state
     * with invited, inviting or closed before build. Participants go through toParticipantStates
     * with CHAT_JOIN, so each shows as invited.
     */
    private WebConversation.Builder conversationBuilder(@NonNull ChatId chatId) {
        boolean isClosed = services.getChats().isClosed(chatId);

        return new WebConversation.Builder()
                .setUri(new WebUri.Builder().setPeer(chatId.peer).build())
                .setState(isClosed ? "closed" : "connected")
                .setSubject(services.getChats().getSubject(chatId))
                .setParticipants(toParticipantStates(services.getChats().getParticipants(chatId), MessageStatus.CHAT_JOIN))
                .setTimestamp(Calendar.getInstance().getTimeInMillis())
                .setTech("im");
    }

    public WebChatAccess(AppDependencies services) {
        this.services = services;
    }

    /**
     * msgId is a stored record id. It is rejected with 400 Invalid chat when it maps to no record
     * or to one that is not a file transfer, and with 400 Invalid file transfer when the record's
     * chat is neither single nor group. Success is reported as soon as the controller has been
     * asked to accept, not when the transfer ends.
     */
    @Override
    public void acceptFileTransfer(int msgId, SimpleChatCallback callback) {
        Timber.w("acceptFileTransfer: {fileId: %1$s}", msgId);

        final HistoryId historyId = services.getMessaging().getHistoryId(msgId);

        if (historyId == null || !historyId.getType().isFileTransfer()) {
            if (callback != null) {
                callback.onResult(false,
                        400, "Invalid chat");
            }

        } else /* FT with existing chat */ {

            ChatId forChatId = toChatId(historyId);

            if (forChatId == null || (!forChatId.isGroupChat() && !forChatId.isSingleChat())) {
                if (callback != null) {
                    callback.onResult(false,
                            400, "Invalid file transfer");
                }

            } else /* Valid chat and FT */ {
                services.getChatController().acceptFileTransfer(forChatId, historyId);

                if (callback != null) {
                    callback.onResult(true,
                            200, "");
                }
            }
        }
    }

    /**
     * A null chat, or one that is neither group nor single, is reported as no active chat (null).
     */
    protected final void onActiveChatChanged(ChatId chatId) {
        Timber.w("Current active chat event: %1$s", chatId);

        if (listener != null) {
            if (chatId == null || (!chatId.isGroupChat() && !chatId.isSingleChat())) {
                listener.onCurrentActiveChat(null);

            } else {
                listener.onCurrentActiveChat(chatId.peer);
            }
        }
    }

    /**
     * Reported to the listener as the conversation in state invited.
     */
    protected final void onGroupChatInvited(@NonNull ChatId chatId) {
        Timber.w("Group chat invite: {chatId: %1$s}", chatId);

        if (listener != null) {
            Timber.w("Group chat invite. Notifying group chat update.");

            listener.onEventGroupChatUpdated(conversationBuilder(chatId)
                    .setState("invited").build());
        }
    }

    /**
     * Same validation and result codes as acceptFileTransfer; only the controller call differs.
     */
    @Override
    public void cancelFileTransfer(int msgId, SimpleChatCallback callback) {
        Timber.w("cancelFileTransfer: {fileId: %1$s}", msgId);

        final HistoryId historyId = services.getMessaging().getHistoryId(msgId);

        if (historyId == null || !historyId.getType().isFileTransfer()) {
            if (callback != null) {
                callback.onResult(false,
                        400, "Invalid chat");
            }

        } else /* FT with existing chat */ {

            ChatId forChatId = toChatId(historyId);

            if (forChatId == null || (!forChatId.isGroupChat() && !forChatId.isSingleChat())) {
                if (callback != null) {
                    callback.onResult(false,
                            400, "Invalid file transfer");
                }

            } else /* Valid chat and FT */ {
                services.getChatController().cancelFileTransfer(forChatId, historyId);

                if (callback != null) {
                    callback.onResult(true,
                            200, "");
                }
            }
        }
    }

    /**
     * The temporary chat id is built from Arrays.toString of the numbers, e.g. +111 and +222 give
     * [+111, +222]. The controller starts the chat under that id, and onGroupChatIdUpdated
     * completes the callback once that id is replaced.
     */
    @Override
    public void createGroupChat(String subject, List<String> participants,
                                GroupChatCreatedCallback callback) {

        Timber.w("createGroupChat: {subject: %1$s, numbers: %2$s}", subject, participants);

        String[] participantNumbers = participants.toArray(new String[participants.size()]);
        ChatId chatId = ChatIdFactory.groupChatId(
                Arrays.toString(participantNumbers));

        // If group chat is off or group sessions are unsupported, no chat is started and the
        // callback gets null at once.
        if (RcsSettings.getInstance().isGroupChatActivated() &&
                RcsSettings.getInstance().isImGroupSessionSupported()) {

            services.getChatController().startGroupChat(chatId, participantNumbers, subject);

            // Overwrites any earlier pending creation; see pendingGroupChat.
            pendingGroupChat = new Pair<>(chatId, callback);

        } else /* Not capable */ {
            if (callback != null) {
                callback.onGroupChatCreated(null);
            }
        }
    }

    /**
     * Reported as closed whatever state conversationBuilder derived from the store.
     */
    protected final void onGroupChatLeft(@NonNull ChatId chatId) {
        Timber.w("Group chat leave: {chatId: %1$s}", chatId);

        if (listener != null) {
            Timber.w("Group chat close. Notifying group chat update.");

            listener.onEventGroupChatUpdated(conversationBuilder(chatId)
                    .setState("closed").build());
        }
    }

    /**
     * Forwards stored entries into the chat of peer. The target must resolve and be valid, and it
     * is then rebuilt with third argument 0. xms to a single chat needs this app to be the default
     * SMS app (403 otherwise), and xms to a group is refused with 400. Entries that cannot be
     * found or sent are only logged.
     */
    @Override
    public void forward(String peer, String tech, List<WebEntry> entries, SimpleChatCallback callback) {
        Timber.w("forward: {peer: %1$s, tech: %2$s, entries: %3$s}", peer, tech, entries.size());

        ChatId chatId;

        // The assignment inside the condition keeps the resolved id for the later checks.
        if ((chatId = chatIdForPeer(peer)) == null || !chatId.isValid()) {
            if (callback != null) {
                callback.onResult(false, 400, "Invalid forward peer");
            }

        } else if ((chatId = ChatIdFactory.createChatId(chatId.type, chatId.peer, 0)) == null ||
                (!chatId.isGroupChat() && !chatId.isSingleChat())) {
            if (callback != null) {
                callback.onResult(false, 400, "Invalid forward");
            }

        } else if ("xms".equalsIgnoreCase(tech) &&
                chatId.isSingleChat() && !AppUtils.isDefaultSmsApp(services.getContext())) {
            if (callback != null) {
                callback.onResult(false, 403,
                        "Message+ is not the default SMS application");
            }

        } else if ("xms".equalsIgnoreCase(tech) &&
                chatId.isGroupChat()) {
            if (callback != null) {
                callback.onResult(false, 400, "Invalid forward");
            }

        } else /* Valid chat message */ {

            // The requested tech is kept so the location fallback below can change tech for one
            // entry only.
            final String requestedTech = tech;
            for (WebEntry entry : entries) {
                tech = requestedTech;
                ChatMessage chatMsg = null;
                ChatMessageType[] types = null;

                // Each web entry type maps to the stored message types its id may belong to, tried
                // in order until one lookup hits. An unknown type leaves types null, so chatMsg
                // stays null and the entry ends in the log.
                switch (entry.getType()) {
                    case "chat":
                        types = new ChatMessageType[]{CHAT_MESSAGE_OUT, CHAT_MESSAGE_IN};
                        break;

                    case "file_transfer":
                        types = new ChatMessageType[]{CHAT_MESSAGE_FT_OUT, CHAT_MESSAGE_FT_IN};
                        break;

                    case "sms":
                        types = new ChatMessageType[]{SMS_IN, SMS_OUT, SMS_QUEUED_OUT};
                        break;

                    case "location":
                        types = new ChatMessageType[]{CHAT_MESSAGE_LOCATION_OUT, CHAT_MESSAGE_LOCATION_IN};
                        break;

                    case "group_chat":
                        types = new ChatMessageType[]{GROUPCHAT_MESSAGE_OUT, GROUPCHAT_MESSAGE_IN};
                        break;

                    case "group_file_transfer":
                        types = new ChatMessageType[]{GROUPCHAT_FT_OUT, GROUPCHAT_FT_IN};
                        break;

                    case "group_location":
                        types = new ChatMessageType[]{GROUPCHAT_MESSAGE_LOCATION_OUT, GROUPCHAT_MESSAGE_LOCATION_IN};
                        break;
                }

                if (CollectionUtils.isNotEmpty(types)) {
                    for (ChatMessageType type : types) {
                        if ((chatMsg = services.getMessaging().getChatMessageById(HistoryId.of(type, entry.getId()))) != null) {
                            break;
                        }
                    }
                }

                // A location entry not found among chat locations is also looked for among SMS. If
                // it is found there, tech becomes "xms". The change holds only for this entry,
                // because tech is reset at the start of each entry.
                if (chatMsg == null && entry.getType().equalsIgnoreCase("location")) {
                    types = new ChatMessageType[]{SMS_IN, SMS_OUT, SMS_QUEUED_OUT};

                    for (ChatMessageType type : types) {
                        if ((chatMsg = services.getMessaging().getChatMessageById(HistoryId.of(type, entry.getId()))) != null) {
                            tech = "xms";
                            break;
                        }
                    }
                }

                if (chatMsg != null) {
                    // With xms, text and SMS content is re-sent as an SMS. Other kinds fall
                    // through to the im check, which an xms tech does not pass, so they are
                    // logged.
                    if ("xms".equalsIgnoreCase(tech) &&
                            (chatMsg.isSms() || chatMsg.isMessage())) {

                        services.getChatController().sendSms(chatId, chatMsg.getContent());
                        continue;
                    }

                    // With im, text, SMS and locations are stored again in the target chat and
                    // queued; locations are reparsed from their stored content by
                    // GeolocPush.formatStrToGeoloc. File transfers are re-added from the stored
                    // content. A null message id from the store leaves the entry unsent.
                    if ("im".equalsIgnoreCase(tech)) {

                        if (chatMsg.isMessage() || chatMsg.isSms() || chatMsg.isLocation()) {
                            String messageId = chatMsg.isLocation()
                                    ? services.getMessaging().addLocation(chatId, GeolocPush.formatStrToGeoloc(chatMsg.getContent()))
                                    : services.getMessaging().addStandaloneMessage(chatId, chatMsg.getContent());

                            if (messageId != null) {
                                services.getChatController().sendQueuedMessage(chatId, messageId);
                                continue;
                            }

                        } else if (chatMsg.isFileTransfer()) {
                            String messageId = services.getMessaging().addFile(chatId, chatMsg.getContent(), null);

                            if (messageId != null) {
                                services.getChatController().sendQueuedFileTransfer(chatId, messageId);
                                continue;
                            }
                        }
                    }
                }

                // The message cannot be forwarded
                Timber.w("Forward error. Invalid message: {id: %1$s, type: %2$s}", entry.getId(), entry.getType());
            }

            // Reports 200 once every entry has been tried, however many were actually forwarded.
            if (callback != null) {
                callback.onResult(true, 200, "");
            }
        }
    }

    /**
     * Reads the cache and, on a miss, builds the capabilities from the contacts store
     * synchronously; unlike getCapabilities it requests no refresh.
     */
    @Override
    public WebCapabilities getCachedCapabilities(String peer) {
        Timber.w("getCachedCapabilities: {peer: %1$s}", peer);

        return fetchCapabilities(peer);
    }

    /**
     * Answers at once with what is known locally, then asks the capability manager to refresh the
     * peer. The callback is not called again; onCapabilitiesChanged drops the cache entry and
     * pushes rebuilt capabilities to the listener.
     */
    @Override
    public void getCapabilities(String peer, CapabilitiesCallback callback) {
        Timber.w("getCapabilities: {peer: %1$s}", peer);

        if (callback != null) {
            callback.onCapabilities(fetchCapabilities(peer));
        }

        services.getCapabilityManager().requestContacts(peer);
    }

    /**
     * Resolves a file transfer record to a readable file and its MIME type. type must be
     * file_transfer or group_file_transfer, and content must be file or thumb. If any check fails
     * (unknown type or content, missing record, not a file transfer, no read permission, empty
     * file), the callback gets a null file and a null MIME type.
     */
    @Override
    public void getFileTransferContent(int msgId, String type, String content, GetFileTransferContentCallback callback) {

        Timber.w("getFileTransferContent: {fileId: %1$s, type: %2$s, content: %3$s}", msgId, type, content);

        File file = null;
        String mimeType = null;

        if ("file_transfer".equals(type) ||
                "group_file_transfer".equals(type)) {

            final HistoryId historyId = services.getMessaging().getHistoryId(msgId);
            final ChatMessage fileMessage = services.getMessaging().getChatMessageById(historyId);

            if (fileMessage != null && (fileMessage.isFileTransfer() || fileMessage.isGroupFileTransfer())) {

                if ("file".equalsIgnoreCase(content)) {

                    if (AppUtils.hasPermissions(services.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            FileUtils2.isNonEmptyFile(fileMessage.getContent())) {

                        file = new File(fileMessage.getContent());
                        mimeType = MimeType.fromFile(file).toString();
                    }

                } else if ("thumb".equalsIgnoreCase(content)) {

                    if (fileMessage.getThumbnail() != null &&
                            AppUtils.hasPermissions(services.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        // A thumbnail file already on disk is reused; only when it is missing or
                        // empty and write permission is held is it written from the stored
                        // thumbnail data.
                        File thumbFile = services.getMessaging().getThumbnailFile(fileMessage.getHistoryId());

                        if (!FileUtils2.isNonEmptyFile(thumbFile)
                                && AppUtils.hasPermissions(services.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            thumbFile = services.getMessaging().saveThumbnail(fileMessage.getHistoryId(), fileMessage.getThumbnail());
                        }

                        // Checked again because the save may have been skipped for lack of write
                        // permission or may have produced no usable file.
                        if (FileUtils2.isNonEmptyFile(thumbFile)) {
                            mimeType = MimeType.fromFile(thumbFile).toString();
                            file = thumbFile;
                        }
                    }
                }
            }
        }

        // Notify the callback
        if (callback != null) {
            callback.onFile(file, mimeType);
        }
    }

    /**
     * Lists muted chats still in force as their peer and the milliseconds left. A chat whose mute
     * ends at now + 60000 ms is listed with 60000; expiries at or before now are left out.
     */
    @NonNull
    @Override
    public List<Pair<String, Long>> getMutedGroups() {
        Timber.w("getMutedGroups");

        List<Pair<String, Long>> mutedGroups = new ArrayList<>();
        List<ChatId> chatIds = services.getChats().getMutedChats();

        if (CollectionUtils.isNotEmpty(chatIds)) {
            for (ChatId chatId : chatIds) {
                long muteTimestamp = services.getChats().getMuteExpireDate(chatId);
                long timeLeft = muteTimestamp - System.currentTimeMillis();

                if (timeLeft > 0) {
                    mutedGroups.add(new Pair<>(chatId.peer, timeLeft));
                }
            }
        }

        return mutedGroups;
    }

    /**
     * Only a peer that resolves to a group chat is accepted; 200 means the controller was asked to
     * add the numbers, not that they joined.
     */
    @Override
    public void inviteParticipants(String peer, List<String> participants,
                                   SimpleChatCallback callback) {

        Timber.w("inviteParticipants: {peer: %1$s, numbers: %2$s}", peer, participants);

        final String[] pNumbers = participants.toArray(new String[participants.size()]);
        final ChatId chatId = chatIdForPeer(peer);

        if (chatId != null && chatId.isGroupChat()) {

            services.getChatController().addParticipants(chatId, pNumbers);

            if (callback != null) {
                callback.onResult(true,
                        200, "");
            }

        } else /* Invalid */ {
            if (callback != null) {
                callback.onResult(false,
                        400, "Invalid group chat");
            }
        }
    }

    /**
     * Peers that do not resolve to a group chat are ignored, with no result reported.
     */
    @Override
    public void leaveGroupChat(String id) {
        Timber.w("leaveGroupChat: {peer: %1$s}", id);

        final ChatId chatId = chatIdForPeer(id);
        if (chatId != null && chatId.isGroupChat()) {
            services.getChatController().leaveGroupChat(chatId);
        }
    }

    /**
     * Peers that do not resolve to a group chat are ignored.
     */
    @Override
    public void muteGroup(String id, long duration) {
        Timber.w("muteGroup: {peer: %1$s, duration: %2$s}", id, duration);

        final ChatId chatId = chatIdForPeer(id);
        if (chatId != null && chatId.isGroupChat()) {
            // A duration (ms, as getMutedGroups reports it) mutes until it ends; none mutes with no end.
            if (duration > 0) {
                services.getChats().muteChat(chatId, duration);
            } else {
                services.getChats().muteChatNotifications(chatId);
            }
        }
    }

    /**
     * Switches the registered client to the chat the web side shows. The previous client is
     * unregistered first, so an empty or unresolvable id leaves no chat registered.
     */
    @Override
    public void onActiveChat(String id) {
        if (activeChat != null) {
            services.getChatController().unregisterClient(activeChat);
            activeChat = null;
        }

        if (!TextUtils.isEmpty(id)) {
            Timber.w("onActiveChat: {peer: %1$s}", id);

            ChatId chatId = chatIdForPeer(id);

            // Only group and single chats get a client; other resolved ids leave activeChat null.
            if (chatId != null && (chatId.isGroupChat() || chatId.isSingleChat())) {
                activeChat = new OutgoingMessage(services, chatId);
                services.getChatController().registerClient(activeChat);
            }
        }
    }

    /**
     * Gaining focus marks the user online for last-active reporting when the settings support it;
     * losing focus changes nothing here.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        Timber.w("onFocusChanged: {hasFocus: %1$s}", hasFocus);

        if (hasFocus && RcsSettings.getInstance().isLastActiveSupported()) {
            RcsSettings.getInstance().setLastActiveOnline();
        }
    }

    /**
     * Same validation and result codes as acceptFileTransfer; only the controller call differs.
     */
    @Override
    public void resumeFileTransfer(int msgId, SimpleChatCallback callback) {
        Timber.w("resumeFileTransfer: {fileId: %1$s}", msgId);

        final HistoryId historyId = services.getMessaging().getHistoryId(msgId);

        if (historyId == null || !historyId.getType().isFileTransfer()) {
            if (callback != null) {
                callback.onResult(false,
                        400, "Invalid chat");
            }

        } else /* FT with existing chat */ {

            ChatId forChatId = toChatId(historyId);

            if (forChatId == null || (!forChatId.isGroupChat() && !forChatId.isSingleChat())) {
                if (callback != null) {
                    callback.onResult(false,
                            400, "Invalid file transfer");
                }

            } else /* Valid chat and FT */ {
                services.getChatController().resumeFileTransfer(forChatId, historyId);

                if (callback != null) {
                    callback.onResult(true,
                            200, "");
                }
            }
        }
    }

    /**
     * Sends a file given by URL, name, size, MIME type, validity and optional thumbnail. Only tech
     * im is handled, and it needs write storage permission (403 otherwise). The message is created
     * in the store and queued, and the callback gets the new record id typed group_file_transfer
     * or file_transfer. Any other tech gives 400.
     */
    @Override
    public void sendFileTransfer(WebEntry data, SendMessageCallback callback) {
        String peer = data.getUri().getPeer();
        String tech = data.getTech();
        String fileUrl = data.getFileUrl();
        String fileName = data.getFileName();
        Long fileSize = data.getFileSize();
        String validity = data.getValidity();
        String mimeType = data.getMimeType();
        String thumbUrl = data.getThumbUrl();
        String thumbMimeType = data.getThumbMimeType();

        Timber.w("sendFileTransfer: {peer: %1$s, tech: %2$s, fileUrl: %3$s, filename: %4$s, mimeType: %5$s, thumbUrl: %6$s,thumbMimeType: %7$s, validity: %8$s, fileSize: %9$s}"
                , peer, tech, fileUrl, fileName, mimeType, thumbUrl, thumbMimeType, validity, fileSize);

        final ChatId chatId = chatIdForPeer(peer);
        // && binds tighter than ||, so this reads as null, or neither group nor single, like the
        // checks in the other send methods.
        if (chatId == null || !chatId.isGroupChat() && !chatId.isSingleChat()) {
            if (callback != null) {
                callback.onFailed(400, "Invalid chat");
            }

        } else {
            String messageId;
            HistoryId historyId;
            WebEntry entry;

            if ("im".equalsIgnoreCase(tech)) {
                // Is storage permission granted?
                if (!AppUtils.hasPermissions(services.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (callback != null) {
                        callback.onFailed(403,
                                "Message+ doesn't have storage permissions");
                    }
                    return;
                }

                messageId = services.getMessaging().createFileTransferMessage(chatId, fileUrl, fileName, fileSize, mimeType, validity, thumbUrl, thumbMimeType);
                // The record id is looked up from the new message id and narrowed to int, the type
                // the msgId parameters of the transfer methods take.
                historyId = services.getMessaging().findHistoryIdByMessageId(messageId);

                services.getChatController().sendQueuedFileTransfer(chatId, messageId);

                if (callback != null) {
                    entry = new WebEntry.Builder()
                            .setId((int) historyId.getRecordId())
                            .setType(chatId.isGroupChat() ? "group_file_transfer" : "file_transfer")
                            .build();

                    callback.onMessageSent(entry);
                }

            } else /* Not handled technologies */ {
                if (callback != null) {
                    callback.onFailed(400,
                            "Invalid file message");
                }
            }
        }
    }

    /**
     * Starts or stops the typing indicator for a group or single chat; other peers are ignored.
     */
    @Override
    public void sendIsTyping(String id, boolean isTyping) {
        Timber.w("sendIsTyping: {peer: %1$s, isTyping: %2$s}", id, isTyping);

        final ChatId chatId = chatIdForPeer(id);
        if (chatId != null && (chatId.isGroupChat() || chatId.isSingleChat())) {

            if (isTyping) {
                services.getChatController().startTyping(chatId);

            } else {
                services.getChatController().stopTyping(chatId);
            }
        }
    }

    /**
     * Only tech im is sent: a GeolocPush is built from the address, latitude and longitude with
     * its two further arguments 0, stored and queued. The callback gets the record id typed
     * group_location or location. tech must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    @Override
    public void sendLocation(WebEntry data, SendMessageCallback callback) {
        String peer = data.getUri().getPeer();
        String tech = data.getTech();
        String address = data.getAddress();
        Double latitude = data.getLatitude();
        Double longitude = data.getLongitude();

        Timber.w("sendLocation: {peer: %1$s, tech: %2$s, latitude: %3$s, longitude: %4$s, address: %5$s}",
                peer, tech, latitude, longitude, address);

        final ChatId chatId = chatIdForPeer(peer);
        if (chatId == null || !chatId.isGroupChat() && !chatId.isSingleChat()) {
            if (callback != null) {
                callback.onFailed(400, "Invalid chat");
            }

        } else /* Valid chatId */ {
            String messageId;
            HistoryId historyId;
            WebEntry entry;

            switch (tech) {
                case "im":
                    messageId = services.getMessaging().addLocation(chatId,
                            new GeolocPush(address, latitude, longitude, 0, 0));
                    historyId = services.getMessaging().findHistoryIdByMessageId(messageId);

                    services.getChatController().sendQueuedMessage(chatId, messageId);

                    if (callback != null) {
                        entry = new WebEntry.Builder()
                                .setId((int) historyId.getRecordId())
                                .setType(chatId.isGroupChat() ? "group_location" :
                                        "location")
                                .build();

                        callback.onMessageSent(entry);
                    }

                    break;

                // Not handled technologies
                default:
                    if (callback != null) {
                        callback.onFailed(400, "Invalid location message");
                    }
                    break;
            }
        }
    }

    /**
     * Sends the entry's text preview as the body. With im, a standalone message is stored and
     * queued, and its record id is reported typed group_chat or chat. xms is only for single chats
     * and needs this app as the default SMS app (403 otherwise); the controller sends the SMS and
     * its record id is reported typed sms. Other techs and unresolvable peers give 400 Invalid
     * chat message.
     */
    @Override
    public void sendTextMessage(WebEntry data, SendMessageCallback callback) {
        String peer = data.getUri().getPeer();
        String tech = data.getTech();
        String chatText = data.getTextPreview();

        Timber.w("sendTextMessage: {peer: %1$s, tech: %2$s, text: %3$s}", peer, tech, chatText);

        final ChatId chatId = chatIdForPeer(peer);
        if (chatId == null || (!chatId.isGroupChat() && !chatId.isSingleChat())) {
            if (callback != null) {
                callback.onFailed(400, "Invalid chat message");
            }

        } else /* Valid chatId */ {
            String messageId;
            HistoryId historyId;
            WebEntry entry;

            switch (tech) {
                case "im":
                    messageId = services.getMessaging().addStandaloneMessage(chatId, chatText);
                    historyId = services.getMessaging().findHistoryIdByMessageId(messageId);

                    services.getChatController().sendQueuedMessage(chatId, messageId);

                    if (callback != null) {
                        entry = new WebEntry.Builder()
                                .setId((int) historyId.getRecordId())
                                .setType(chatId.isGroupChat() ? "group_chat" :
                                        "chat")
                                .build();

                        callback.onMessageSent(entry);
                    }

                    break;

                case "xms":
                    if (chatId.isSingleChat()) {
                        if (AppUtils.isDefaultSmsApp(services.getContext())) {
                            historyId = services.getChatController().sendSms(chatId, chatText);

                            if (callback != null) {
                                entry = new WebEntry.Builder()
                                        .setId((int) historyId.getRecordId())
                                        .setType("sms")
                                        .build();

                                callback.onMessageSent(entry);
                            }

                        } else /* MPlus is not default application */ {
                            if (callback != null) {
                                callback.onFailed(403,
                                        "Message+ is not the default SMS application");
                            }
                        }

                    } else /* Invalid */ {
                        if (callback != null) {
                            callback.onFailed(400,
                                    "Invalid chat message");
                        }
                    }

                    break;

                // Not handled technologies
                default:
                    if (callback != null) {
                        callback.onFailed(400, "Invalid chat message");
                    }
                    break;
            }
        }
    }


    /**
     * Replaces any previous listener; only one receives events at a time.
     */
    @Override
    public void subscribe(WebAccessChatEventsListener listener) {
        this.listener = listener;
    }

    /**
     * Peers that do not resolve to a group chat are ignored.
     */
    @Override
    public void unmuteGroup(String id) {
        Timber.w("unmuteGroup: {peer: %1$s}", id);

        final ChatId chatId = chatIdForPeer(id);
        if (chatId != null && chatId.isGroupChat()) {
            services.getChats().unmuteChatNotifications(chatId);
        }
    }

    /**
     * After this the on... methods still run, but they notify nobody.
     */
    @Override
    public void unsubscribe() {
        listener = null;
    }
}
