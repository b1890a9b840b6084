/*
 * Routes request messages from the web side to the controller that serves each command and keeps
 * the idle-disconnect timer running. handleRequest takes the command and JSON payload from the raw
 * text through MessageBuilder and needs both, plus a tid field. It then calls one controller
 * method per command, passing the transaction id and, for most commands, the payload and client. A
 * few commands are handled here against WebAccess, ConnectionManager and Preferences. Every listed
 * command marks activity and so restarts the idle timer; unknown commands and requests that fail
 * with a JSON or number error do not.
 */
package com.calmetra.wmc.webaccess.handlers;

import android.text.TextUtils;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.ConnectionManager;
import com.calmetra.wmc.webaccess.WebAccess;
import com.calmetra.wmc.webaccess.controllers.ChatController;
import com.calmetra.wmc.webaccess.controllers.ChatController2;
import com.calmetra.wmc.webaccess.controllers.ConfigController;
import com.calmetra.wmc.webaccess.controllers.HistoryController;
import com.calmetra.wmc.webaccess.controllers.PluginsController;
import com.calmetra.wmc.webaccess.controllers.StickersController;
import com.calmetra.wmc.webaccess.controllers.WebContactsController;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;
import com.calmetra.wmc.webaccess.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class RequestHandler
 *
 */
public final class RequestHandler {
    /**
     * Request handlers
     */
    private HistoryController conversationHandler;
    /**
     * Serves contact lists, avatars, most-contacted and blocked-number requests.
     */
    private WebContactsController contactHandler;
    /**
     * Serves chat, group, file-transfer and muting requests, and is told of focus changes from
     * getConfig.
     */
    private ChatController2 chatHandler;
    /**
     * Serves sticker library requests.
     */
    private StickersController stickersHandler;
    /**
     * Serves push-token, config, digest and basic authentication, SMS-link and battery requests.
     */
    private ConfigController configHandler;
    /**
     * Although typed ChatController, it is used only for the video-share and call commands.
     */
    private ChatController callHandler;
    /**
     * Serves the plugin list and plugin info requests.
     */
    private PluginsController pluginHandler;

    /**
     * Constructor
     *
     * @param conversationHandler Conversation handler
     * @param contactHandler      Contact handler
     * @param chatHandler         Chat handler
     * @param stickersHandler     Stickers handler
     * @param configHandler       Config handler
     * @param callHandler         Call handler
     */
    public RequestHandler(HistoryController conversationHandler, WebContactsController contactHandler,
                          ChatController2 chatHandler, StickersController stickersHandler, ConfigController configHandler,
                          ChatController callHandler, PluginsController pluginHandler) {
        // The handlers are stored as given; each is first used when a command routed to it
        // arrives.
        this.conversationHandler = conversationHandler;
        this.contactHandler = contactHandler;
        this.chatHandler = chatHandler;
        this.stickersHandler = stickersHandler;
        this.configHandler = configHandler;
        this.callHandler = callHandler;
        this.pluginHandler = pluginHandler;
    }

    /**
     * Handle method for a request object
     *
     * @param json          Request object
     * @param client        Channel client
     * @param webAccess         Web access
     * @param connectionManager Connection manager
     */
    public final void handleRequest(String json, ChannelClient client, WebAccess webAccess, ConnectionManager connectionManager) {

        String command = MessageBuilder.getCommand(json);
        JSONObject jsonPayload = MessageBuilder.parsePayload(json, webAccess);

        // Unlike events, every request needs a payload. A null payload or an empty command drops
        // the message with no log and no timer restart.
        if (!TextUtils.isEmpty(command) && jsonPayload != null) {
            boolean startIdleTimer = false;
            try {
                // Every request must carry a tid. If it is missing, getString throws before the
                // switch, so no handler is called and only a debug line is written.
                String transactionId = jsonPayload.getString("tid");

                switch (command) {
                    // The offer goes straight to WebAccess rather than to a controller, paired
                    // with the transaction id.
                    case "webrtcOffer":
                        // offer is required. If it is missing, nothing reaches webAccess.
                        webAccess.webRtcOfferReceived(transactionId, jsonPayload.getString("offer"));
                        startIdleTimer = true;
                        break;
                    // From here to cancelFileTransfer, each command passes tid, the whole payload
                    // and client to a chat controller method; addParticipants maps to
                    // inviteParticipants.
                    case "sendMessage":
                        chatHandler.sendMessage(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "getCapabilities":
                        chatHandler.getCapabilities(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "createGroupChat":
                        chatHandler.createGroupChat(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "leaveGroupChat":
                        chatHandler.leaveGroupChat(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "addParticipants":
                        chatHandler.inviteParticipants(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // Fetching content and accepting, resuming or cancelling a file transfer are
                    // all keyed by this request's tid.
                    case "getFileTransferContent":
                        chatHandler.getFileTransferContent(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "acceptFileTransfer":
                        chatHandler.acceptFileTransfer(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "resumeFileTransfer":
                        chatHandler.resumeFileTransfer(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "cancelFileTransfer":
                        chatHandler.cancelFileTransfer(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // Conversation and history commands, down to deleteMessages, go to the history
                    // controller with tid, payload and client.
                    case "getConversation":
                        conversationHandler.getConversation(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "getConversations":
                        conversationHandler.getConversations(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "getHistory":
                        conversationHandler.getHistory(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "updateHistory":
                        conversationHandler.updateHistory(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "updateConversations":
                        conversationHandler.updateConversations(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "messageDisplayed":
                        conversationHandler.messageDisplayed(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "allMessagesDisplayed":
                        conversationHandler.allMessagesDisplayed(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "searchConversations":
                        conversationHandler.searchConversations(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "deleteMessages":
                        conversationHandler.deleteMessages(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // getContacts and, further down, getAvatar both go to the contacts controller
                    // with the payload and client.
                    case "getContacts":
                        contactHandler.getContacts(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "getStickersLibrary":
                        stickersHandler.getStickersLibrary(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // Listing the available libraries takes no payload, so only tid and client are
                    // passed.
                    case "getAvailableStickersLibraries":
                        stickersHandler.getAvailableStickersLibraries(transactionId, client);
                        startIdleTimer = true;
                        break;
                    case "getAvatar":
                        contactHandler.getContactAvatar(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // Only the tid and the command name are passed, with no client; keepMeLoggedIn
                    // makes the same call under its own command name.
                    case "getPushId":
                        configHandler.requestGcmToken(transactionId, command);
                        startIdleTimer = true;
                        break;
                    case "getConfig":
                        /*
                        The payload structure for this command has the following structure:
                        {
                            "focus": ...,
                            "activeChat": ...,
                            "tid": ...
                        }
                     */
                        connectionManager.onSessionActive();
                        // This runs after connectionManager.onSessionActive above. The history
                        // controller is handed to the config handler for use in its reply.
                        configHandler.handleGetConfig(transactionId, client, conversationHandler);
                        // A missing activeChat becomes the empty string.
                        String activeChat = jsonPayload.optString("activeChat", "");
                        webAccess.setCurrentActiveChatWeb(activeChat);
                        // A missing focus becomes false. The same value goes to both WebAccess and
                        // the chat controller, as with pageFocusChanged events.
                        boolean focus = jsonPayload.optBoolean("focus", false);
                        webAccess.setWebHasFocus(focus);
                        chatHandler.notifyFocusChanged(focus);
                        startIdleTimer = true;
                        break;
                    case "keepMeLoggedIn":
                        /*
                            The payload structure for this command has the following structure:
                            {
                                tid: ...
                                authToken: ...
                                browserUserAgent: ...
                            }
                         */
                        String authToken = jsonPayload.getString("authToken");
                        // authToken is required; if it is missing, the throw above skips storing,
                        // the push-token request and the user-agent update.
                        Preferences.setWebAccessAuthToken(webAccess.getContext(), authToken);
                        // The auth token is saved before the push token is requested.
                        configHandler.requestGcmToken(transactionId, command);
                        String browserUserAgent = jsonPayload.optString("browserUserAgent", "");
                        // The user agent is stored only when non-empty, with true as the second
                        // argument; the loggedIn event passes false there.
                        if (!TextUtils.isEmpty(browserUserAgent))
                            connectionManager.setBrowserUserAgent(browserUserAgent, true);
                        startIdleTimer = true;
                        break;
                    // dg and basicAuth hand the payload to the config controller's digest and
                    // basic authentication handlers.
                    case "dg":
                        configHandler.handleDigestAuth(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "basicAuth":
                        configHandler.handleBasicAuth(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // Some commands take no payload and pass only tid and client: this one,
                    // getMutedGroups, getBlockedNumbers, getBatteryInfo and getPlugins.
                    case "enableSmsWithLink":
                        configHandler.handleEnableSmsWithLink(transactionId, client);
                        startIdleTimer = true;
                        break;
                    case "getMostContacted":
                        contactHandler.getMostContacted(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // Start, accept, reject and terminate of a video share all go to the call
                    // controller.
                    case "startVideoShare":
                        callHandler.handleStartVideoShare(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "acceptVideoShare":
                        callHandler.handleAcceptVideoShare(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "rejectVideoShare":
                        callHandler.handleRejectVideoShare(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "terminateVideoShare":
                        callHandler.handleTerminateVideoShare(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // Call commands also go to the call controller.
                    case "startCallWithComposer":
                        callHandler.handleStartCallWithComposer(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // prepareCall maps to handleSendCallComposerImage.
                    case "prepareCall":
                        callHandler.handleSendCallComposerImage(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "acceptCall":
                        callHandler.handleAcceptCall(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "hangUp":
                        callHandler.handleHangUp(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // Muting and unmuting groups take the payload; getMutedGroups does not.
                    case "muteGroup":
                        chatHandler.muteGroup(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "unmuteGroup":
                        chatHandler.unmuteGroup(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "getMutedGroups":
                        chatHandler.getMutedGroups(transactionId, client);
                        startIdleTimer = true;
                        break;
                    // forward maps to the chat controller's forwardMessages.
                    case "forward":
                        chatHandler.forwardMessages(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // Blocking and unblocking take the payload; the blocked list needs only tid
                    // and client.
                    case "blockNumbers":
                        contactHandler.blockNumbers(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "unblockNumbers":
                        contactHandler.unblockNumbers(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    case "getBlockedNumbers":
                        contactHandler.getBlockedNumbers(transactionId, client);
                        startIdleTimer = true;
                        break;
                    case "getBatteryInfo":
                        configHandler.handleGetBatteryInfo(transactionId, client);
                        startIdleTimer = true;
                        break;
                    case "getPlugins":
                        pluginHandler.getPlugins(transactionId, client);
                        startIdleTimer = true;
                        break;
                    // Plugin info takes the payload; the plugin list does not.
                    case "getPluginInfo":
                        pluginHandler.getPluginInfo(transactionId, jsonPayload, client);
                        startIdleTimer = true;
                        break;
                    // Unknown commands are ignored, with no reply, no log and no idle-timer
                    // restart.
                    default:
                        break;
                }
            } catch (JSONException | NumberFormatException ex) {
                // log only the command, the request may carry credentials
                webAccess.debug("Web.RequestHandler", "Unable to handle response for command: " + command + "; code: " + ex.getMessage());
            }
            // The flag is set only after the dispatch call returns, so a case that throws leaves
            // the idle timer untouched.
            if (startIdleTimer) {
                webAccess.startIdleDisconnectTimer();
            }
        }
    }

}
