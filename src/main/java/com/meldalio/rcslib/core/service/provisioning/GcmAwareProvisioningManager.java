/*
 * Extends the HTTPS provisioning manager so that requests carry a push token and a 202 reply
 * leaves the flow waiting for a pushed secret. getAndProcessConfig sets the waiting flag and
 * clears the old token. When the OEM configuration and RcsSettings both allow it, it fetches a new
 * token through GcmTokenCallable before the base flow runs. ProvisioningHandler later passes the
 * pushed secret to onSecretReceived, and that reply goes through processProvisioningResult;
 * releaseListeners ends the cycle.
 */
package com.meldalio.rcslib.core.service.provisioning;

import android.content.Context;
import android.text.TextUtils;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provisioning.https.HttpsProvisioningManager;
import com.brasavik.rcs.provisioning.https.HttpsProvisioningResult;
import com.brasavik.rcs.provisioning.https.IHttpsProvisioningMSISDNInput;
import com.brasavik.rcs.provisioning.https.IHttpsProvisioningOTPInput;
import com.brasavik.rcs.utils.OemConfiguration;
import timber.log.Timber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

final class GcmAwareProvisioningManager extends HttpsProvisioningManager {
    GcmAwareProvisioningManager(Context context, Callbacks callbacks, IHttpsProvisioningOTPInput otpInput, IHttpsProvisioningMSISDNInput msisdnInput) {
        super(context, false, false, callbacks, otpInput, msisdnInput);
    }
    /**
     * Set to true by getAndProcessConfig and cleared only by releaseListeners; ProvisioningHandler
     * and its callbacks act on many events only while it is set.
     */
    private boolean waitingForPush = false;

    private String gcmToken = null;

    /**
     * Appends "&push_token=" plus the UTF-8 URL-encoded token and returns the same builder. A null
     * or empty token leaves the builder unchanged, and so does an encoding error, which is only
     * logged.
     */
    private StringBuilder appendPushToken(StringBuilder requestBuilder) {
        if (!TextUtils.isEmpty(gcmToken)) {
            try {
                String encodedToken = URLEncoder.encode(gcmToken, "UTF-8");
                requestBuilder.append("&push_token=");
                requestBuilder.append(encodedToken);
            } catch (UnsupportedEncodingException e) {
                Timber.w(e, "Error encoding GCM token");
            }
        }
        return requestBuilder;
    }

    /**
     * Returns the raw result, including a 403, which is only logged. It returns null when
     * executeRequest gives null or throws, so callers must handle null.
     */
    private HttpsProvisioningResult requestWithSecret(String secret) {
        try {
            Timber.i("Send second HTTPS with secret");
            String uriWithSecret = "https://" + primaryUri + "?secret="+secret;
            Timber.d("Request provisioning with secret");
            HttpsProvisioningResult result = executeRequest(uriWithSecret);
            if (result == null) {
                return null;
            }
            if (result.getResponseCode() == 403) {
                Timber.i("Second HTTPS request with secret failed: Invalid secret (request status code: 403)");
            }
            return result;
        }
        catch (Exception e) {
            Timber.w(e, "Second HTTPS request with OTP failed: Can't get config via HTTPS");
        }
        return null;
    }

    /**
     * Queued retry messages are cancelled before the request is sent. A null result is still
     * passed to processProvisioningResult.
     */
    final void onSecretReceived(String secret) {
        callbacks.onRetryAlarmCancel();
        HttpsProvisioningResult result = requestWithSecret(secret);
        processProvisioningResult(result);
    }

    public final boolean isWaitingForPush() {
        return waitingForPush;
    }


    final void releaseListeners() {
        waitingForPush = false;
        unregisterNetworkStateListener();
        unregisterWifiDisablingListener();
        unregisterSmsProvisioningReceiver();
    }

    @Override
    protected final String formatOTPRequestParameters(String OTP) {
        StringBuilder requestBuilder = new StringBuilder("?OTP=");
        requestBuilder.append(OTP);

        appendPushToken(requestBuilder);

        return requestBuilder.toString();
    }

    @Override
    protected final synchronized void getAndProcessConfig() {
        waitingForPush = true;
        gcmToken = null;

        OemConfiguration conf = new OemConfiguration(context);

        // The token is fetched on the inherited executor, and this synchronized method blocks its
        // caller for up to 10 seconds. A timeout or any other failure reports a failure retry with
        // (false, 0, 0) and skips the base request.
        if (conf.isGcmProvisioningSupportEnabled() && RcsSettings.getInstance().isGcmSecuredProvisioningEnabled()) {
            Timber.i("Requesting GCM token...");
            try {
                Future<String> future = executorService.submit(new GcmTokenCallable(this));
                gcmToken = future.get(10, TimeUnit.SECONDS);
                Timber.i("Retrieved GCM token");
                super.getAndProcessConfig();
            } catch (Exception e) {
                Timber.d(e,"Error retrieving GCM token");
                callbacks.onProvisioningFailureRetry(false,0,0);
            }
        }
        else {
            super.getAndProcessConfig();
        }

    }

    @Override
    protected final String getHttpsRequestArguments(String version, String rcsAppVersion, String rcsClientVendor,
                                                   String termsVersion, String termsStatus) {
        String arguments = super.getHttpsRequestArguments(version, rcsAppVersion, rcsClientVendor, termsVersion, termsStatus);
        StringBuilder argsBuilder = new StringBuilder(arguments);
        appendPushToken(argsBuilder);
        return argsBuilder.toString();
    }


    /**
     * A 202 reply is handled here and never reaches the base class. With the master switch on, the
     * flow just waits for handler message 1; with it off, provisioning stops. Any other code, or
     * null, goes to the base handling.
     */
    @Override
    protected final synchronized void processProvisioningResult(HttpsProvisioningResult result) {
        if (result != null && result.getResponseCode()== 202 ) {
            if (RcsSettings.getInstance().isMasterSwitchActivated()) {
                Timber.i("Waiting for GCM push with token", new Object[0]);
            }
            else{
                Timber.i("RCS service deactivation was accepted with 202", new Object[0]);
                callbacks.onProvisioningStop();
            }
        }
        else{
            super.processProvisioningResult(result);
        }
    }

}
