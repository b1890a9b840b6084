/*
 * Answers web-client requests for the app configuration, battery state and file-transfer
 * credentials, and pushes events when configuration, battery or connection state changes. Each
 * handler builds a JSON body, prefixes it with a header from MessageBuilder.build and passes the
 * result to WebAccess.sendData. handleGetConfig keeps the full configuration it sends in
 * lastConfig, and onUpdatedConfig later sends only the keys whose values differ from that
 * snapshot. register must be called before battery broadcasts and config-change callbacks reach
 * this object, and unregister undoes both under the same lock.
 */
package com.calmetra.wmc.webaccess.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.ConnectionManager;
import com.calmetra.wmc.webaccess.WebAccess;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessConfig;
import com.calmetra.wmc.webaccess.listeners.WebAccessConfigEventsListener;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;
import com.calmetra.wmc.webaccess.utils.Preferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will perform the configuration requests of the WebAccess service:
 * - get application configuration
 * - validate digest authentication challenge
 */
public class ConfigController extends BroadcastReceiver implements WebAccessConfigEventsListener {

  // Lock object to synchronize accesses to certain methods
  private final Object lock = new Object();
  /**
   * Sent as the apiVersion entry of every configuration object built by buildConfigJson.
   */
  private static final Integer apiVersion = 4;
  // Web service object
  WebAccess webAccess;
  // Network helper
  private ConnectionManager networkHelper;
  // Configurations
  private IWebAccessConfig config;

  /**
   * Last configuration sent to the client, set by handleGetConfig and onUpdatedConfig; it is the
   * baseline that onUpdatedConfig diffs against, and while it is null the next update event
   * carries the whole configuration.
   */
  private JSONObject lastConfig;
  // Flag indicating whether the Receiver has been registered or not
  private boolean receiverRegistered;

  /**
   * Constructor.
   *
   * @param webAccess server service
   * @param networkHelper network helper
   * @param config web access configurations
   */
  public ConfigController(WebAccess webAccess, ConnectionManager networkHelper,
      IWebAccessConfig config) {
    // Only stores references; the battery receiver and the config subscription are not set up
    // until register is called.
    this.webAccess = webAccess;
    this.networkHelper = networkHelper;
    this.config = config;
  }

  /**
   * Converts byte array to a hexadecimal encoded String
   *
   * @param arrayBytes byte array
   * @return hexadecimal String representing the byte array
   */
  private static String bytesToHex(byte[] arrayBytes) {
    // Each byte becomes exactly two lowercase hex characters, so a 16-byte MD5 digest always
    // yields 32 characters, which the digest steps depend on.
    String str = "";
    for (byte arrayByte : arrayBytes) {
      // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"); values below 16 get a
      // leading zero, so 0x0A gives "0a" rather than "a".
      if ((arrayByte & 0xFF) < 16)
        str = str + "0" + Integer.toHexString(arrayByte & 0xFF);
      else
        str = str + Integer.toHexString(arrayByte & 0xFF);
    }
    return str;
  }

  /**
   * Get the application configuration
   *
   * @return JSONObject containing configuration
   * @throws JSONException exception thrown when the creation of the JSONObject fails
   */
  @SuppressWarnings("ConstantConditions") private JSONObject buildConfigJson(
      HistoryController historyController) throws JSONException {
    // A fresh object is built on every call, and timestamp comes from the current clock, so two
    // consecutive builds always differ at least in that key.
    JSONObject configObject = new JSONObject();
    configObject.put("msisdnCountryCode", config.getDefaultCountryCode());
    // Language and country joined by a hyphen, e.g. "en-US"; when the default locale has no
    // country the value ends with a bare hyphen, e.g. "en-".
    configObject.put("appLanguageCode",
        Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
    configObject.put("timestamp", System.currentTimeMillis());
    configObject.put("maxFileSize", config.getFileTransferMaxSize());
    configObject.put("warnFileSize", config.getFileTransferWarningSize());
    configObject.put("maxChatMessageSize", config.getChatMessageMaxSize());
    configObject.put("maxGroupChatParticipants", config.getMaxGroupChatSize());
    configObject.put("maxGroupChatMessageSize", config.getGroupChatMessageMaxSize());
    configObject.put("smsDefault", config.isDefaultSmsApp());
    configObject.put("phoneDefault", config.isDefaultPhoneApp());
    configObject.put("smsWithLinkAvailable", config.isSmsWithDownloadLinkEnabled());
    // The bearer is read from the current network state through ConnectionManager rather than from
    // the configuration interface.
    configObject.put("bearer", ConnectionManager.getBearer(webAccess.getContext()));
    configObject.put("username", config.getFTHTTTPUsername());
    configObject.put("contentServer", config.getFTHTTTPUri());
    TelephonyManager tm =
        (TelephonyManager) webAccess.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    // The calls entry is added only when a history controller is passed and the telephony service
    // is available; onUpdatedConfig passes null, so calls never appears in update events.
    if (historyController != null && tm != null) {
      configObject.put("calls", historyController.getCurrentCalls());
    }
    // Permission names are appended in a fixed order (contacts, storage, phone, sms); when none is
    // granted an empty array is still sent.
    JSONArray permissions = new JSONArray();
    if (config.hasContactsPermission()) {
      permissions.put("contacts");
    }
    if (config.hasStoragePermission()) {
      permissions.put("storage");
    }
    if (config.hasPhonePermission()) {
      permissions.put("phone");
    }
    if (config.hasSmsPermission()) {
      permissions.put("sms");
    }
    configObject.put("permissions", permissions);
    configObject.put("appVersion", config.getApplicationVersion());
    configObject.put("isRegistered", config.isRegistered());
    configObject.put("hasFileAuth", config.hasFileAuth());
    configObject.put("apiVersion", apiVersion);
    configObject.put("orderType", config.getOrderType());
    // callFlags => G V IP IPV P PS PP PPS RG RH IPRG IPRH
    StringBuilder strBuilder = new StringBuilder();
    // One character per capability in the order listed above, "1" for true; e.g. only GSM voice
    // and IP voice calls supported gives "101000000000", twelve characters in all.
    strBuilder.append(config.supportsGSMVoiceCalls() ? "1" : "0");
    strBuilder.append(config.supportsGSMVideoCalls() ? "1" : "0");
    strBuilder.append(config.supportsIPVoiceCalls() ? "1" : "0");
    strBuilder.append(config.supportsIPVideoCalls() ? "1" : "0");
    strBuilder.append(config.supportsPreCall() ? "1" : "0");
    strBuilder.append(config.supportsPreCallSMS() ? "1" : "0");
    strBuilder.append(config.supportsPostCall() ? "1" : "0");
    strBuilder.append(config.supportsPostCallSMS() ? "1" : "0");
    strBuilder.append(config.canAcceptGSMCalls() ? "1" : "0");
    strBuilder.append(config.canHangUpGSMCalls() ? "1" : "0");
    strBuilder.append(config.canAcceptIPCalls() ? "1" : "0");
    strBuilder.append(config.canHangUpIPCalls() ? "1" : "0");
    configObject.put("callFlags", strBuilder.toString());
    // chatFlags => IMC, SMS, IMG, ILS, SLS, GLS, IFT, SFT, GFT, ITS, STS, GTS, IAR, FAR
    StringBuilder chatFlagsBuilder = new StringBuilder();
    // Fourteen characters in the listed order; e.g. only IM and SMS supported gives
    // "11000000000000". The client reads these strings by position, so adding or reordering flags
    // changes their meaning.
    chatFlagsBuilder.append(config.supportsIM() ? "1" : "0");
    chatFlagsBuilder.append(config.supportsSMS() ? "1" : "0");
    chatFlagsBuilder.append(config.supportsGroupChat() ? "1" : "0");
    chatFlagsBuilder.append(config.supportsLocationIM() ? "1" : "0");
    chatFlagsBuilder.append(config.supportsLocationSMS() ? "1" : "0");
    chatFlagsBuilder.append(config.supportsLocationGroupChat() ? "1" : "0");
    chatFlagsBuilder.append(config.supportsFileTransferIM() ? "1" : "0");
    chatFlagsBuilder.append(config.supportsFileTransferSMS() ? "1" : "0");
    chatFlagsBuilder.append(config.supportsFileTransferGroupChat() ? "1" : "0");
    chatFlagsBuilder.append(config.supportsStickersIM() ? "1" : "0");
    chatFlagsBuilder.append(config.supportsStickersSMS() ? "1" : "0");
    chatFlagsBuilder.append(config.supportsStickersGroupChat() ? "1" : "0");
    chatFlagsBuilder.append(config.imCapAlwaysOn() ? "1" : "0");
    chatFlagsBuilder.append(config.ftCapAlwaysOn() ? "1" : "0");
    configObject.put("chatFlags", chatFlagsBuilder.toString());
    configObject.put("botGwUrl", config.getBotGwUrl());
    configObject.put("botContentType", config.getBotContentType());
    configObject.put("botInternalContentType", config.getBotInternalContentType());
    return configObject;
  }

  /**
   * Register the listener for the battery and the services events.
   */
  public final void register() {
    // The lock and receiverRegistered make a repeated call a no-op, so the receiver is never
    // registered twice and the subscription is never repeated.
    synchronized (lock) {
      if (!receiverRegistered) {
        // Subscribing makes onUpdatedConfig and onUpdatedGcmToken reachable; without it
        // configuration changes are never pushed to the client.
        config.subscribe(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);

        // Only these four battery actions reach onReceive, which reports the battery state to the
        // client on each one.
        webAccess.getContext().registerReceiver(this, intentFilter);
        receiverRegistered = true;
      }
    }
  }

  /**
   * Handles the enableSmsWithLink
   *
   * @param transactionId transaction identifier
   * @param networkClient network client object
   * @throws JSONException exception thrown when the creation of the JSONObject fails
   */
  public final void handleEnableSmsWithLink(String transactionId, ChannelClient networkClient)
      throws JSONException {
    // The response reports HTTP 200 unconditionally once enableSmsWithLink returns; the request's
    // id goes in the body as tid while sendData receives a newly created transaction id.
    config.enableSmsWithLink();
    JSONObject response = new JSONObject();
    response.put("tid", transactionId);
    response.put("status", HttpsURLConnection.HTTP_OK);
    String responseMessage = MessageBuilder.build("d", "res", "enableSmsWithLink")
        + response.toString();
    webAccess.sendData(webAccess.createTransactionId(), responseMessage, networkClient);
  }

  /**
   * Handles getConfig request.
   *
   * @param transactionId transaction identifier
   * @param networkClient network client
   * @param historicController historic controller
   * @throws JSONException exception thrown when the creation of the JSONObject fails
   */
  public final void handleGetConfig(String transactionId, ChannelClient networkClient,
      HistoryController historicController) throws JSONException {
    String responseMessage = MessageBuilder.build("d", "res", "getConfig");
    JSONObject response = new JSONObject();
    response.put("tid", transactionId);
    response.put("status", HttpsURLConnection.HTTP_OK);
    // Stored before sending so that later update events are diffed against exactly what this
    // client received, including the calls entry.
    lastConfig = buildConfigJson(historicController);
    response.put("config", lastConfig);
    responseMessage += response.toString();

    webAccess.sendData(transactionId, responseMessage, networkClient);
  }

  /**
   * Request update the GCM token.
   *
   * @param transactionId transaction identifier
   * @param gcmApiKey gcm api key
   */
  public final void requestGcmToken(String transactionId, String gcmApiKey) {
    // The token fetch is delegated to the configuration; the callback receives this controller,
    // the API key and the transaction id.
    config.getGcmToken(new GcmTokenResponseCallback(this, gcmApiKey, transactionId));
  }

  /**
   * Handles digest authentication request. The response should be a JSONObject containing the
   * digest.
   *
   * @param transactionId transaction identifier
   * @param arguments action arguments
   * @param networkClient network client
   * @throws JSONException exception thrown when the creation of the JSONObject fails
   */
  public final void handleDigestAuth(String transactionId, JSONObject arguments,
      ChannelClient networkClient) throws JSONException {
    // Get digest response header
    String responseMessage = MessageBuilder.build("d", "res", "dg");
    // Builds an HTTP digest authentication response from the server challenge in arguments and the
    // stored file-transfer username and password; the client gets the hex result or a 400 status.
    JSONObject response = new JSONObject();

    String algorithm;
    String realm;
    String username;
    String password;
    String httpMethod;
    String uri;
    String nonce;
    String nonceCount;
    String clientNonce;
    String entityBody;
    String qop;
    MessageDigest digest;

    try {
      response.put("tid", transactionId);
      // MD5 is always used; algorithm only chooses between plain MD5 and the MD5-sess variant, and
      // any value other than MD5-sess is treated as MD5.
      digest = MessageDigest.getInstance("MD5");

      algorithm = arguments.optString("algorithm", "MD5");
      // realm, method, uri and nonce are required; if any is missing getString throws
      // JSONException and the client gets a 400 response.
      realm = arguments.getString("realm");
      username = config.getFTHTTTPUsername();
      password = config.getFTHTTTPPassword();
      httpMethod = arguments.getString("method");
      uri = arguments.getString("uri");
      nonce = arguments.getString("nonce");
      qop = arguments.optString("qop", "");
      String responseValue;

      // For MD5-sess the first hash is hashed again with the nonce and client nonce: A1 =
      // MD5(hex(MD5(user:realm:password)) + ":" + nonce + ":" + clientNonce); clientNonce is then
      // required.
      if (algorithm.equalsIgnoreCase("MD5-sess")) {
        String tmp2 = username + ":" + realm + ":" + password;
        digest.update(tmp2.getBytes());
        String tmp3 = bytesToHex(digest.digest());
        clientNonce = arguments.getString("clientNonce");
        digest.update((tmp3 + ":" + nonce + ":" + clientNonce).getBytes());
      } else {
        String tmp2 = username + ":" + realm + ":" + password;
        digest.update(tmp2.getBytes());
      }
      // digest() also resets the MessageDigest, which lets the same instance be reused for the A2
      // and final hashes without leftover input.
      String a1 = bytesToHex(digest.digest());
      String a2;
      // With qop auth-int the client supplies the entity-body hash as entityBodyMD5, and it
      // becomes the third field of A2; any other qop hashes only method and uri.
      if (qop.equalsIgnoreCase("auth-int")) {
        entityBody = arguments.getString("entityBodyMD5");
        a2 = httpMethod + ":" + uri + ":" + entityBody;
        digest.update(a2.getBytes());
      } else {
        a2 = httpMethod + ":" + uri;
        digest.update(a2.getBytes());
      }

      a2 = bytesToHex(digest.digest());
      // qop values other than auth or auth-int, including the empty default, fall back to the
      // short form MD5(A1:nonce:A2) without nonce count or client nonce.
      if (qop.equalsIgnoreCase("auth") || qop.equalsIgnoreCase("auth-int")) {
        nonceCount = arguments.getString("nonceCount");
        clientNonce = arguments.getString("clientNonce");
        responseValue = a1 + ":" + nonce + ":" + nonceCount + ":" + clientNonce + ":" + qop + ":"
            + a2;
        digest.update(responseValue.getBytes());
      } else {
        responseValue = a1 + ":" + nonce + ":" + a2;
        digest.update(responseValue.getBytes());
      }
      // The final hex string is the digest response value, e.g. 32 lowercase hex characters, sent
      // under the key result.
      responseValue = bytesToHex(digest.digest());
      response.put("result", responseValue);
      response.put("status", HttpsURLConnection.HTTP_OK);

      // Success and both failure branches send through the same five-argument sendData with both
      // extra flags set to true, so every outcome reaches the client.
      webAccess.sendData(transactionId, responseMessage + response.toString(), networkClient, true,
          true);
    } catch (JSONException e) {
      // A JSONException thrown while the response is being filled still leaves tid in place, since
      // tid is put before anything else in the try block.
      response.put("status", HttpsURLConnection.HTTP_BAD_REQUEST);
      webAccess.sendData(transactionId, responseMessage + response.toString(), networkClient, true,
          true);
      webAccess.debug("Web.ConfigController",
          "Unable to create response for transactionId: " + transactionId + "action: dg"
              + "; arguments: " + arguments.toString() + "; code: "
              + e.getMessage());
    } catch (NoSuchAlgorithmException e) {
      response.put("status", HttpsURLConnection.HTTP_BAD_REQUEST);
      webAccess.sendData(transactionId, responseMessage + response.toString(), networkClient, true,
          true);
      webAccess.debug("Web.ConfigController",
          "Unable to create response for transactionId: " + transactionId + "action: dg"
              + "; arguments: " + arguments.toString() + "; code: "
              + e.getMessage());
    }
  }

  /**
   * Notify the connection changes.
   */
  public final void sendConnectionChanged(String newBearer, boolean enteringDoze) {
    // Pushed as an evt message with no tid and sent through the sendData overload that takes no
    // channel client.
    try {
      String responseMessage = MessageBuilder.build("d", "evt", "connectionChanged");
      JSONObject response = new JSONObject();
      response.put("bearer", newBearer);
      // Only flagged when the device is entering doze
      if (enteringDoze) {
        // The enteringDoze key is present only when true; a client must read its absence as false.
        response.put("enteringDoze", enteringDoze);
      }
      responseMessage += response.toString();
      webAccess.sendData(webAccess.createTransactionId(), responseMessage, false);
    } catch (JSONException e) {
      webAccess.debug("Web.ConfigController",
          "Unable to send connection changed: " + newBearer + "; code: " + e.getMessage());
    }
  }

  /**
   * Unregister the listeners for the battery and the services events.
   */
  public final void unregister() {
    // Mirrors register: unsubscribes from config events and unregisters the receiver only if
    // registration happened, which avoids unregistering a receiver Android does not know.
    synchronized (lock) {
      if (receiverRegistered) {
        config.unsubscribe();
        webAccess.getContext().unregisterReceiver(this);
        receiverRegistered = false;
      }
    }
  }

  /**
   * Handles the battery info. Sends back the battery percentage and charging state.
   *
   * @param transactionId transaction identifier
   * @param networkClient network client object
   * @throws JSONException exception thrown when the creation of the JSONObject fails
   */
  public final void handleGetBatteryInfo(String transactionId, ChannelClient networkClient)
      throws JSONException {
    JSONObject response = new JSONObject();
    response.put("tid", transactionId);
    response.put("status", HttpsURLConnection.HTTP_OK);
    // The charging state and percentage come from the battery status snapshot, not from the last
    // power broadcast.
    Pair<Boolean, Integer> batInfo = getBatteryStatus();
    response.put("percentage", batInfo.second);
    response.put("charging", batInfo.first);
    String responseMessage;
    responseMessage = MessageBuilder.build("d", "res", "getBatteryInfo")
        + response.toString();
    // As in handleEnableSmsWithLink, the request id travels inside the body as tid while sendData
    // is given a newly created transaction id.
    webAccess.sendData(webAccess.createTransactionId(), responseMessage, networkClient);
  }

  /**
   * Handles the basic authentication. Sends back the encoded credentials.
   *
   * @param transactionId transaction identifier
   * @param arguments action arguments
   * @param networkClient network client object
   */
  public final void handleBasicAuth(String transactionId, JSONObject arguments,
      ChannelClient networkClient) {
    try {
      String responseMessage;

      responseMessage = MessageBuilder.build("d", "res", "basicAuth");
      JSONObject response = new JSONObject();
      response.put("tid", transactionId);
      String username = config.getFTHTTTPUsername();
      String password = config.getFTHTTTPPassword();
      // Credentials are sent only when both username and password are non-empty; otherwise the
      // client gets status 500 with an info text and the event is logged.
      if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
        String credentials = username + ":" + password;
        // Standard Base64 of "username:password" without line breaks, e.g. "user:pass" becomes
        // "dXNlcjpwYXNz", the form used in an HTTP Basic Authorization header.
        response.put("result", Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        response.put("status", HttpsURLConnection.HTTP_OK);
        webAccess.sendData(transactionId, responseMessage + response.toString(), networkClient);
      } else {
        response.put("status", HttpsURLConnection.HTTP_INTERNAL_ERROR);
        response.put("info", "Username or Password is empty");
        webAccess.sendData(transactionId, responseMessage + response.toString(), networkClient);
        webAccess.debug("Web.ConfigController",
            "Unable to create response for transactionId: " + transactionId + "action: basicAuth"
                + "; arguments: " + arguments.toString()
                + "; code: Username or Password are empty");
      }
    } catch (JSONException e) {
      // On a JSON failure nothing is sent to the client; the error is only logged.
      webAccess.debug("Web.ConfigController",
          "Unable to create response for transactionId: " + transactionId + "action: basicAuth"
              + "; arguments: " + arguments.toString()
              + "; code: " + e.getMessage());
    }
  }

  /**
   * Util method that obtains the battery percentage and if is charging.
   *
   * @return object with data for charging (key 1) and battery percentage (key 2)
   */
  private Pair<Boolean, Integer> getBatteryStatus() {
    // Passing a null receiver registers nothing; Android just returns the current sticky
    // ACTION_BATTERY_CHANGED intent, or null if none is available.
    Intent batteryIntent =
        webAccess.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    boolean charging = false;
    if (batteryIntent != null) {
      int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
      if (status == BatteryManager.BATTERY_STATUS_CHARGING
          || status == BatteryManager.BATTERY_STATUS_FULL) {
        charging = true;
      }
      // Percentage is level scaled to 0-100 with integer division, e.g. level 45 with scale 50
      // gives 45 * 100 / 50 = 90.
      return new Pair<>(charging, (level * 100 / scale));
    } else {
      // Without a sticky battery intent the client is told 0 percent and not charging.
      return new Pair<>(false, 0);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Only the four battery actions registered in register are handled; any other action falls
    // through the switch and nothing is sent.
    switch (action) {
      case Intent.ACTION_POWER_CONNECTED:
      case Intent.ACTION_POWER_DISCONNECTED:
      case Intent.ACTION_BATTERY_LOW:
      case Intent.ACTION_BATTERY_OKAY: {
        // Get the battery info.
        Pair<Boolean, Integer> battInfo = getBatteryStatus();
        try {
          JSONObject response = new JSONObject();
          String tid = webAccess.createTransactionId();
          response.put("tid", tid);
          response.put("percentage", battInfo.second);
          // For power connected and disconnected the charging flag comes from the action itself;
          // for low and okay it comes from the battery status snapshot.
          if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            response.put("charging", true);
          } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            response.put("charging", false);
          } else {
            response.put("charging", battInfo.first);
          }
          String responseMessage;
          responseMessage = MessageBuilder.build("d", "evt", "batteryInfo")
              + response.toString();
          // Sent as an unsolicited evt message through the overload without a channel client, like
          // the connection change event.
          webAccess.sendData(webAccess.createTransactionId(), responseMessage, false);
        } catch (JSONException e) {
          webAccess.debug("Web.ConfigController",
              "Unable to send battery event charging:" + battInfo.first + "; percentage: " + battInfo.second
                  + "; code: " + e.getMessage());
        }
      }
      break;
    }
  }

  @Override
  public void onUpdatedConfig() {
    try {
      String responseMessage = MessageBuilder.build("d", "evt", "configUpdated");
      JSONObject response = new JSONObject();
      JSONObject newConfig = new JSONObject();
      // This local shadows the config field, while buildConfigJson still reads the field; passing
      // null leaves calls out of the rebuilt configuration.
      JSONObject config = buildConfigJson(null);
      if (lastConfig != null) {
        // Only the values that changed since the last sent configuration are reported
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          Object value = config.get(key);
          // Values are compared as strings, so numbers, booleans and arrays count as changed only
          // if their text differs; a key missing from lastConfig makes get throw JSONException,
          // which lands in the catch and sends nothing.
          if (!String.valueOf(value).equals(String.valueOf(lastConfig.get(key)))) {
            newConfig.put(key, value);
          }
        }
        // The timestamp differs on every build, so a diff holding only timestamp means nothing
        // else changed; the method then returns without sending and without replacing lastConfig.
        if (newConfig.length() == 1 && newConfig.has("timestamp")) {
          return;
        }
      } else {
        // With no earlier snapshot, for example when no getConfig request has been answered yet,
        // the whole configuration is sent.
        newConfig = config;
      }
      // The new full configuration becomes the baseline, so the next update event is diffed
      // against it and not against the one handleGetConfig sent.
      lastConfig = config;
      response.put("config", newConfig);
      responseMessage += response.toString();
      webAccess.sendData(webAccess.createTransactionId(), responseMessage, false);
    } catch (JSONException e) {
      webAccess.debug("Web.ConfigController", "Unable to send updated config event");
    }
  }

  @Override
  public void onUpdatedGcmToken() {
    // Acts only when a web access auth token is stored: it first marks a token refresh as needed,
    // then requests the GCM token with KeepLoggedInCallback.
    if (!TextUtils.isEmpty(Preferences.getWebAccessAuthToken(webAccess.getContext()))) {
      Preferences.setWebAccessTokenRefreshNeeded(webAccess.getContext(), true);
      if (config != null) {
        config.getGcmToken(new KeepLoggedInCallback(this));
      }
    }
  }
}
