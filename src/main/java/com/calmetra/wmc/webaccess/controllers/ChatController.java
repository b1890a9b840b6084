/*
 * ChatController turns call, composer and video-share requests from web clients into calls on an
 * IWebAccessCalls backend, and turns that backend's listener events into messages pushed through
 * WebAccess. Each request handler builds a reply object holding the transaction id and a "d"/"res"
 * prefix for its action, then either hands both to a callback object that answers once the backend
 * finishes, or answers at once. Events use a "d"/"evt" prefix and a newly created transaction id
 * with no responder. Events reach this controller only between subscribeEvents and
 * unsubscribeEvents.
 */
package com.calmetra.wmc.webaccess.controllers;

import android.text.TextUtils;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.WebAccess;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessCalls;
import com.calmetra.wmc.webaccess.listeners.WebAccessCallsEventsListener;
import com.calmetra.wmc.webaccess.objects.WebEntry;
import com.calmetra.wmc.webaccess.objects.WebUri;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatController implements WebAccessCallsEventsListener {
  /**
   * Used to send replies and events and to log; the callback objects are also handed this
   * controller.
   */
  WebAccess webAccess;
  /**
   * Monitor held by subscribeEvents and unsubscribeEvents so that checking and flipping subscribed
   * happens together with registering or removing the listener.
   */
  private final Boolean lock = false;
  private IWebAccessCalls calls;
  /**
   * Keeps repeated subscribe or unsubscribe calls from reaching the backend more than once.
   */
  private boolean subscribed;

  /**
   * Registers this controller as the backend's listener; a second call while subscribed does
   * nothing.
   */
  public final void subscribeEvents() {
    synchronized (this.lock) {
      if (!this.subscribed) {
        this.calls.subscribe(this);
        this.subscribed = true;
      }
    }
  }

  /**
   * Removes the listener only if one was registered by subscribeEvents.
   */
  public final void unsubscribeEvents() {
    synchronized (this.lock) {
      if (this.subscribed) {
        this.calls.unsubscribe();
        this.subscribed = false;
      }
    }
  }

  /**
   * The constructor does not subscribe; subscribeEvents must be called before any listener method
   * can fire.
   */
  public ChatController(WebAccess webAccess, IWebAccessCalls calls) {
    this.webAccess = webAccess;
    this.calls = calls;
  }

  public final void handleSendCallComposerImage(String transactionId, JSONObject data, ChannelClient responder)
      throws JSONException {
    // A missing "peer" throws JSONException out of the handler before any reply is built, so the
    // caller must deal with it; the other fields are optional.
    String peer = data.getString("peer");
    String tech = data.optString("tech");
    String mimeType = data.optString("mimeType", null);
    String fileUrl = data.optString("fileUrl", null);
    String fileName = data.optString("fileName", null);
    String base64 = data.optString("id", null);
    // An absent size becomes 0 and an absent "tech" becomes an empty string, while absent text
    // fields become null.
    long fileSize = data.optLong("fileSize", 0);
    String until = data.optString("until", null);
    String responsePrefix = MessageBuilder.buildPrefix("d", "res", "prepareCall");
    JSONObject replyObject = new JSONObject();
    replyObject.put("tid", transactionId);
    // No reply is sent here; the callback gets the reply object, prefix, responder and original
    // request and sends the answer when the backend reports back.
    this.calls.sendCallComposerImage(base64,
        new WebEntry.Builder()
            .setUri(new WebUri.Builder().setPeer(peer).build())
            .setTech(tech)
            .setMimeType(mimeType)
            .setFileUrl(fileUrl)
            .setFileName(fileName)
            .setFileSize(fileSize)
            .setValidity(until)
            .build(),
        new SendCallComposerImageCallback(this, replyObject, transactionId, responsePrefix, responder, data));
  }

  public final void handleStartCallWithComposer(String transactionId, JSONObject data, ChannelClient responder)
      throws JSONException {
    String peer = data.getString("peer");
    String tech = data.optString("tech");
    // An absent coordinate is passed on as -1.0 rather than left unset.
    double latitude = data.optDouble("latitude", -1.0d);
    double longitude = data.optDouble("longitude", -1.0d);
    String mimeType = data.optString("mimeType", null);
    String fileUrl = data.optString("fileUrl", null);
    String fileName = data.optString("fileName", null);
    long fileSize = data.optLong("fileSize", 0);
    String until = data.optString("until", null);
    // An absent "important" flag reads as false.
    boolean important = data.optBoolean("important");
    String text = data.optString("text", null);
    String base64 = data.optString("id", null);
    String callType = data.optString("callType", null);
    String responsePrefix = MessageBuilder.buildPrefix("d", "res", "startCallWithComposer");
    JSONObject replyObject = new JSONObject();
    replyObject.put("tid", transactionId);
    // The "id" value goes in as the first argument, apart from the entry built from the other
    // fields; the callback sends the reply later.
    this.calls.startCallWithComposer(base64,
        new WebEntry.Builder()
            .setUri(new WebUri.Builder().setPeer(peer).build())
            .setCallType(callType)
            .setTech(tech)
            .setImportant(important)
            .setSubject(text)
            .setLatitude(latitude)
            .setLongitude(longitude)
            .setMimeType(mimeType)
            .setFileUrl(fileUrl)
            .setFileName(fileName)
            .setFileSize(fileSize)
            .setValidity(until)
            .build(),
        new StartCallWithComposerCallback(this, replyObject, transactionId, responsePrefix, responder, data));
  }

  public final void handleHangUp(String transactionId, JSONObject data, ChannelClient responder)
      throws JSONException {
    String responsePrefix = MessageBuilder.buildPrefix("d", "res", "hangUp");
    JSONObject replyObject = new JSONObject();
    replyObject.put("tid", transactionId);
    // An absent peer is passed as an empty string rather than failing, unlike the handlers that
    // use getString.
    this.calls.hangUpCall(data.optString("peer", ""),
        new HangUpCallback(this, replyObject, transactionId, responsePrefix, responder, data));
  }

  public final void handleAcceptCall(String transactionId, JSONObject data, ChannelClient responder)
      throws JSONException {
    String responsePrefix = MessageBuilder.buildPrefix("d", "res", "acceptCall");
    JSONObject replyObject = new JSONObject();
    replyObject.put("tid", transactionId);
    this.calls.acceptCall(data.optString("peer", ""),
        new AcceptCallCallback(this, replyObject, transactionId, responsePrefix, responder, data));
  }

  public final void handleStartVideoShare(String transactionId, JSONObject data, ChannelClient responder)
      throws JSONException {
    String peer = data.getString("peer");
    String sdp = data.getString("sdp");
    String responsePrefix = com.calmetra.wmc.webaccess.utils.MessageBuilder
        .buildPrefix("d", "res", "startVideoShare");
    JSONObject replyObject = new JSONObject();
    replyObject.put("tid", transactionId);
    // Capability is checked first, so an incapable peer gets an immediate reply and the backend is
    // never asked to start the share.
    if (this.calls.canVideoShare(peer)) {
      this.calls.startVideoShare(peer, sdp,
          new StartVideoShareCallback(this, replyObject, transactionId, responsePrefix, responder, data));
      return;
    }
    // The only error reply built inside this controller: status 400 with an info text, sent at
    // once to the same responder and transaction.
    replyObject.put("status", 400);
    replyObject.put("info", "Not video share capable");
    this.webAccess.sendData(transactionId, responsePrefix + replyObject.toString(), responder);
  }

  public final void handleAcceptVideoShare(String transactionId, JSONObject data, ChannelClient responder)
      throws JSONException {
    // The connection id must be present and numeric, otherwise getInt throws; "sdp" defaults to an
    // empty string.
    int connId = data.getInt("id");
    String sdp = data.optString("sdp");
    String responsePrefix = MessageBuilder.buildPrefix("d", "res", "acceptVideoShare");
    JSONObject replyObject = new JSONObject();
    replyObject.put("tid", transactionId);
    this.calls.acceptVideoShare(connId, sdp,
        new AcceptVideoShareCallback(this, replyObject, transactionId, responsePrefix, responder, data));
  }

  public final void handleRejectVideoShare(String transactionId, JSONObject data, ChannelClient responder)
      throws JSONException {
    int connId = data.getInt("id");
    String responsePrefix = MessageBuilder.buildPrefix("d", "res", "rejectVideoShare");
    JSONObject replyObject = new JSONObject();
    replyObject.put("tid", transactionId);
    // The backend call returns nothing, so the 200 reply below only confirms that the request was
    // passed on.
    this.calls.rejectVideoShare(connId);
    replyObject.put("status", 200);
    this.webAccess.sendData(transactionId, responsePrefix + replyObject.toString(), responder);
  }

  public final void handleTerminateVideoShare(String transactionId, JSONObject data, ChannelClient responder)
      throws JSONException {
    int connId = data.getInt("id");
    String responsePrefix = MessageBuilder.buildPrefix("d", "res", "terminateVideoShare");
    JSONObject replyObject = new JSONObject();
    replyObject.put("tid", transactionId);
    // As with reject, the 200 status is set after the call returns with no result to check.
    this.calls.terminateVideoShare(connId);
    replyObject.put("status", 200);
    this.webAccess.sendData(transactionId, responsePrefix + replyObject.toString(), responder);
  }

  @Override
  public final void onIncomingVideoShare(int connectionId, String from, String sdp) {
    try {
      JSONObject data = new JSONObject();
      data.put("id", connectionId);
      data.put("peer", from);
      // The "sdp" key is left out when the description is null or empty, so receivers must treat
      // it as optional.
      if (!TextUtils.isEmpty(sdp)) {
        data.put("sdp", sdp);
      }
      // Events are broadcast with a new transaction id and no responder, unlike replies, which go
      // back to the client that asked.
      this.webAccess
          .sendData(this.webAccess.createTransactionId(),
              com.calmetra.wmc.webaccess.utils.MessageBuilder
                  .buildPrefix("d", "evt", "incomingVideoShare") + data.toString());
    } catch (JSONException e) {
      // A JSON error drops the event and only logs it; nothing is retried.
      this.webAccess.debug("Web.ChatController",
          "Unable to send incoming video share; code: " + e.getMessage());
    }
  }

  @Override
  public final void onVideoShareStateChanged(int connId, String peer, String state, String sdp, boolean incoming) {
    try {
      JSONObject data = new JSONObject();
      data.put("id", connId);
      data.put("peer", peer);
      data.put("state", state);
      data.put("incoming", incoming);
      if (!TextUtils.isEmpty(sdp)) {
        data.put("sdp", sdp);
      }
      this.webAccess
          .sendData(this.webAccess.createTransactionId(),
              com.calmetra.wmc.webaccess.utils.MessageBuilder
                  .buildPrefix("d", "evt", "videoShareStateChanged") + data.toString());
    } catch (JSONException e) {
      this.webAccess.debug("Web.ChatController",
          "Unable to send incoming video share; code: " + e.getMessage());
    }
  }

  @Override
  public final void onUpdatedCallOptions(String peer) {
    try {
      JSONObject data = new JSONObject();
      // An empty or null peer leaves out the "peer" key, but canVideoShare below is still queried
      // with that same value.
      if (!TextUtils.isEmpty(peer)) {
        data.put("peer", peer);
      }
      // Capability is read at the moment the event is built, so the message carries the backend's
      // current answer for this peer.
      data.put("canVideoShare", this.calls.canVideoShare(peer));
      this.webAccess.sendData(this.webAccess.createTransactionId(),
          com.calmetra.wmc.webaccess.utils.MessageBuilder.buildPrefix("d", "evt", "callOptions")
              + data.toString());
    } catch (JSONException e) {
      this.webAccess.debug("Web.ChatController",
          "Unable to send updated call options; code: " + e.getMessage());
    }
  }
}
