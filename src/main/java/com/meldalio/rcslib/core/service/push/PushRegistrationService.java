/*
 * Runs push-server registration and deregistration as queued background work: register and
 * deregister enqueue an intent, and onHandleWork dispatches on its action. Each run checks
 * connectivity and gets the device token through PushToken. It then builds an XML request from RCS
 * settings and the IMS user profile and posts it with postRequest to a host derived from the SIM
 * operator. The preference flag read by PushToken.isTokenSent records whether the server holds the
 * token: registration is skipped while it is set and deregistration while it is clear, and a 200
 * reply sets it on register and clears it on deregister.
 */
package com.meldalio.rcslib.core.service.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.http.HttpResponse;
import com.brasavik.rcs.platform.network.HttpTrace;
import com.brasavik.rcs.provider.settings.OemCustomization;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.HttpUtils;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;
import com.meldalio.rcslib.core.service.push.message.PushExtras;
import com.meldalio.rcslib.core.service.push.message.PushMessage;
import com.meldalio.rcslib.jobs.JobIds;
import com.meldalio.rcslib.utils.NetworkUtils2;
import timber.log.Timber;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Hashtable;

public class PushRegistrationService extends JobIntentService {

    /**
     * Actions carry the customized prefix, and onHandleWork compares against these exact strings;
     * any other action is logged and ignored.
     */
    private static final String ACTION_PREFIX =
            OemCustomization.customizeString() + ".";

    private static final String REGISTER_ACTION = ACTION_PREFIX + "register";
    private static final String DEREGISTER_ACTION = ACTION_PREFIX + "deregister";

    /**
     * JobIntentService expects one job ID per service class, so every enqueue uses this single
     * value.
     */
    private static final int JOB_ID = JobIds.create(4, 3);

    /**
     * Created lazily by getHttpTrace on the first request.
     */
    private HttpTrace httpTrace;
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Posts content to the push server under the path resource and wraps status, reason, headers
     * and body in an HttpResponse. Null content throws IOException before any connection is
     * opened, and an address that ends up empty, such as the null returned for an unreadable SIM
     * operator, throws MalformedURLException.
     */
    private HttpResponse postRequest(String resource, byte[] content)
            throws IOException {
        HttpURLConnection conn;
        if (content != null) {
            byte[] data = content;
            String pushAddr = getPushServerAddress();
            if (!TextUtils.isEmpty(pushAddr)) {
                pushAddr = pushAddr.trim();
                if (pushAddr.charAt(pushAddr.length() - 1) == '/') {
                    pushAddr = pushAddr.substring(0, pushAddr.length() - 1);
                }
                // Prepend a scheme when the address has none
                boolean pushAddrFullyFormed = !TextUtils.isEmpty(pushAddr) && pushAddr.matches("[^:/]+://.+");
                if (!pushAddrFullyFormed) {
                    pushAddr = "https://" + pushAddr;
                }
            }
            if (TextUtils.isEmpty(pushAddr)) {
                throw new MalformedURLException("Invalid push server address");
            }
            conn = HttpUtils.openHttpConnection(new StringBuilder()
                    .append(pushAddr)
                    .append(TextUtils.isEmpty(resource) ? "" : resource)
                    .toString());
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // declaring its length.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/xml");
            conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.addRequestProperty("Accept-Language", HttpUtils.getRfc5646Language());
            conn.addRequestProperty("Accept", "*/*");
            try {
                getHttpTrace().trace(Logger.DIRECTION.SEND, conn, this.logger, data);
                conn.getOutputStream().write(data);
                int code = conn.getResponseCode();
                String reason = conn.getResponseMessage();
                Hashtable<String, String> headers = new Hashtable<>();
                // getHeaderFields lists the status line under a null key; the empty check keeps it
                // out of the Hashtable, which rejects null keys.
                for (String header : conn.getHeaderFields().keySet()) {
                    if (!StringUtils.isEmpty(header)) {
                        headers.put(header, conn.getHeaderField(header));
                    }
                }
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // HttpURLConnection throws from getInputStream on error statuses, so a failed body
                // read is only logged and the status code is still returned.
                try {
                    InputStream input = new BufferedInputStream(conn.getInputStream());
                    while (true) {
                        int read = input.read();
                        if (read == -1) {
                            break;
                        }
                        output.write(read);
                    }
                    input.close();
                } catch (Exception e) {
                    Timber.w("Error reading HTTP response body!");
                }
                // An empty body is reported as null content, which the callers' log lines check
                // before building a string.
                byte[] content2 = output.size() > 0 ? output.toByteArray() : null;
                getHttpTrace().trace(Logger.DIRECTION.RECEIVE, conn, this.logger, content2);
                return new HttpResponse(code, reason, content2, headers);
            } catch (Exception e2) {
                Timber.d(e2, "Error reading HTTP response!");
                throw new IOException("Invalid HTTP response!");
            } finally {
                conn.disconnect();
            }
        } else {
            throw new IOException("Invalid HTTP post!");
        }
    }

    /**
     * The media-trace setting is read once, when the trace is first created; later changes to it
     * do not affect this instance.
     */
    private HttpTrace getHttpTrace() {
        if (this.httpTrace == null) {
            this.httpTrace = new HttpTrace(RcsSettings.getInstance().isMediaTraceActivated());
        }
        return this.httpTrace;
    }

    public static void register(@NonNull Context context) {
        enqueue(context, new Intent(REGISTER_ACTION));
    }

    public static void deregister(@NonNull Context context) {
        enqueue(context, new Intent(DEREGISTER_ACTION));
    }

    private static void enqueue(Context context, Intent intent) {
        enqueueWork(context, PushRegistrationService.class, JOB_ID, intent);
    }

    /**
     * Sends the token to the server and returns true only for HTTP 200. Checks run in order: RCS
     * service activated, user profile configured, user identity present, token not already sent;
     * any failed check returns false without a request. Exceptions from building or posting the
     * request are logged and also give false.
     */
    private boolean registerOnServer(String registrationId) {
        if (!RcsSettings.getInstance().isServiceActivated()) {
            Timber.w("Registration task failed. Couldn't perform register request. RCS service deactivated.");
            return false;
        } else if (!RcsSettings.getInstance().isUserProfileConfigured()) {
            Timber.w("Push server registration failed. Couldn't perform register request. RCS user profile isn't configured.");
            return false;
        } else if (!hasUserIdentity()) {
            Timber.w("Push server registration failed. Couldn't perform register request. Missing user identity.");
            return false;
        } else if (PushToken.isTokenSent(this)) {
            Timber.i("Skip push server registration as client has already sent the token");
            return false;
        } else {
            Timber.i("Start registration task");
            try {
                // The builder's getters fill the XML below: priority is the SDK level, secret the
                // app version, body the device model, actionId the FT HTTP password, tag the
                // token, sender the SIP URI and type the instance ID.
                PushMessage requestData = new PushMessage.Builder().setPriority(Build.VERSION.SDK_INT)
                        .setSecret(AppUtils.getApplicationVersion(this, 30))
                        .setBody(Build.MODEL)
                        .setActionId(RcsSettings.getInstance().getFtHttpPassword())
                        .setTag(registrationId)
                        .setSender(getSipUri())
                        .setType(getInstanceId())
                        .build();
                Timber.d("Try to register on push server");
                // Each text value is HTML-escaped, and String.valueOf turns a null value into the
                // text null rather than failing; getBytes uses the platform default charset, which
                // is UTF-8 on Android and matches the declared encoding.
                HttpResponse resp = postRequest("/register",
                        ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                                + "<PushRegistrationRequest>"
                                + "    <SIP-URI>" + TextUtils.htmlEncode(String.valueOf(requestData.getSender())) + "</SIP-URI>"
                                + "    <SIPInstanceID>" + TextUtils.htmlEncode(requestData.getType()) + "</SIPInstanceID>"
                                + "    <RegistrationId>" + TextUtils.htmlEncode(String.valueOf(requestData.getTag())) + "</RegistrationId>"
                                + "    <AndroidApiLevel>" + requestData.getPriority() + "</AndroidApiLevel>"
                                + "    <HWModel>" + TextUtils.htmlEncode(String.valueOf(requestData.getBody())) + "</HWModel>"
                                + "    <AppVersion>" + TextUtils.htmlEncode(String.valueOf(requestData.getSecret())) + "</AppVersion>"
                                + "    <Auth>" + TextUtils.htmlEncode(String.valueOf(requestData.getActionId())) + "</Auth>"
                                + "</PushRegistrationRequest>")
                                .getBytes());
                int responseCode = resp.getResponseCode();
                Timber.d("Register response: {code: " + responseCode + ", content:" + (resp.getContent() != null ? new String(resp.getContent()) : null) + "}");
                // Any status other than 200, including other 2xx codes, counts as a failure and
                // leaves the sent flag unchanged.
                if (200 == responseCode) {
                    Timber.d("Registered on server");
                    return true;
                }
                Timber.w("Registration on server failed with " + responseCode + "!");
                return false;
            } catch (Exception e) {
                Timber.i(e, "Registration task failed!");
                return false;
            }
        }
    }

    /**
     * Removes the token from the server and returns true only for HTTP 200. Unlike
     * registerOnServer it does not check that the RCS service is activated, and it proceeds only
     * while the sent flag is set, so after a successful deregistration further calls are skipped.
     */
    private boolean unregister(String registrationId) {
        if (!RcsSettings.getInstance().isUserProfileConfigured()) {
            Timber.w("Unregistration task failed. Couldn't perform unregister request. RCS user profile isn't configured.");
            return false;
        } else if (!hasUserIdentity()) {
            Timber.w("Unregistration task failed. Couldn't perform unregister request. Missing user identity.");
            return false;
        } else if (!PushToken.isTokenSent(this)) {
            Timber.i("Skip push server unregistration as client is not registered");
            return false;
        } else {
            try {
                // Label carries the FT HTTP password, category the token, key the SIP URI and
                // value the instance ID, matching the XML elements below.
                PushExtras pushExtras = new PushExtras.Builder().setLabel(RcsSettings.getInstance().getFtHttpPassword())
                        .setCategory(registrationId)
                        .setKey(getSipUri())
                        .setValue(getInstanceId())
                        .build();
                Timber.d("Try to unregister on push server");
                HttpResponse resp = postRequest("/deregister",
                        ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                                + "<PushDeregistrationRequest>"
                                + "    <SIP-URI>" + TextUtils.htmlEncode(String.valueOf(pushExtras.getKey())) + "</SIP-URI>"
                                + "    <SIPInstanceID>" + TextUtils.htmlEncode(pushExtras.getValue()) + "</SIPInstanceID>"
                                + "    <RegistrationId>" + TextUtils.htmlEncode(String.valueOf(pushExtras.getCategory())) + "</RegistrationId>"
                                + "    <Auth>" + TextUtils.htmlEncode(String.valueOf(pushExtras.getLabel())) + "</Auth>"
                                + "</PushDeregistrationRequest>")
                                .getBytes());
                int responseCode = resp.getResponseCode();
                Timber.d("Unregister response: {code: " + responseCode + ", content:" + (resp.getContent() != null ? new String(resp.getContent()) : null) + "}");
                if (200 == responseCode) {
                    Timber.d("Unregistered from server");
                    return true;
                }
                Timber.w("Unregistering failed with " + responseCode + "!");
                return false;
            } catch (Exception e) {
                Timber.i(e, "Unregistration task failed!");
                return false;
            }
        }
    }

    /**
     * Both request methods check this before calling getSipUri, which reads the profile's
     * preferred URI without a null check.
     */
    private static boolean hasUserIdentity() {
        return ImsModule.IMS_USER_PROFILE != null && ImsModule.IMS_USER_PROFILE.getPreferredUri() != null;
    }

    /**
     * Builds sip:number@domain from the number extracted from the preferred URI and the configured
     * IMS domain.
     */
    private static String getSipUri() {
        return "sip:" +
                SipUtils.extractNumberFromUri(ImsModule.IMS_USER_PROFILE.getPreferredUri()) +
                "@" + RcsSettings.getInstance().getUserProfileImsDomain();
    }

    /**
     * Removes double quotes from the device instance ID; a null or empty ID is sent as the text
     * empty.
     */
    private String getInstanceId() {
        String instanceId = DeviceUtils.getInstanceId(this);
        return !TextUtils.isEmpty(instanceId)
                ? instanceId.replace("\"", "")
                : "empty";
    }

    /**
     * Builds the host from the SIM operator code: the first three digits are the MCC, the rest the
     * MNC, left-padded with zeros to three digits. For example 31026 gives MCC 310 and MNC 26,
     * padded to 026, yielding push.mnc026.mcc310 under the pub.3gppnetwork.org domain. Codes
     * shorter than four characters return null; devices without a ready SIM use the fixed default
     * host.
     */
    private String getPushServerAddress() {
        if (DeviceUtils.isSimReadyDevice(this)) {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String plmn = tm.getSimOperator();
            if (plmn == null || plmn.length() < 4) {
                Timber.w("Can not read network operator from SIM card!");
                return null;
            }
            String mnc = plmn.substring(3);
            String mcc = plmn.substring(0, 3);
            while (mnc.length() < 3) {
                mnc = "0" + mnc;
            }
            return "push.mnc" + mnc + ".mcc" + mcc + ".pub.3gppnetwork.org";
        }
        return "push.mnc001.mcc262.pub.3gppnetwork.org";
    }

    @Override // android.support.v4.app.JobIntentService
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        if (!NetworkUtils2.isMobileConnected(this) && !NetworkUtils2.isWifiConnected(this)) {
            Timber.w("Handle intent task failed: There is no network connectivity");
            return;
        }
        String registrationId;
        try {
            registrationId = PushToken.getToken(this);
        } catch (Exception ex) {
            Timber.d(ex, "Failed to complete token refresh");
            PushToken.saveTokenSent(this, false);
            return;
        }
        if (REGISTER_ACTION.equals(action)) {
            Timber.d("Handle %s intent", REGISTER_ACTION);
            // isGooglePlayServicesAvailable returns ConnectionResult.SUCCESS, which is 0, when
            // Play services are usable; any other code ends the registration here.
            int services = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            boolean playServicesAvailable = true;
            if (services != 0) {
                Timber.w("'Google Play Services' not available. {errorCode: " + services + "}");
                playServicesAvailable = false;
            }
            if (!playServicesAvailable) {
                Timber.v("Start GCM registration", new Object[0]);
                Timber.w("Registration task failed: Unable to start GCM registration.");
                return;
            }
            if (!RcsSettings.getInstance().isServiceActivated()) {
                Timber.w("Registration task failed: RCS service deactivated.");
                return;
            }
            // A stored version that differs from the current one clears the sent flag so
            // registerOnServer does not skip; for example stored 5 against current 6 forces a
            // resend, and on a fresh install the default Integer.MIN_VALUE never matches.
            if (PushToken.getAppVersion(this) != AppUtils.getVersionCode(this)) {
                Timber.w("Delete current token");
                PushToken.saveTokenSent(this, false);
            }
            // The version is saved only after a successful registration, so a failed attempt
            // leaves the mismatch in place and the next register tries again.
            if (registerOnServer(registrationId)) {
                PushToken.saveTokenSent(this, true);
                PushToken.saveAppVersion(this, AppUtils.getVersionCode(this));
            }
            return;
        }
        if (DEREGISTER_ACTION.equals(action)) {
            Timber.d("Handle %s intent", DEREGISTER_ACTION);
            // The flag is cleared only on success, so a failed deregistration is attempted again
            // on the next call.
            if (unregister(registrationId)) {
                PushToken.saveTokenSent(this, false);
            }
        } else {
            Timber.w("Received unknown intent action: %s", action);
        }
    }

}
