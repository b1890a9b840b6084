package com.brasavik.rcs.provisioning.https;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brasavik.rcs.core.TerminalInfo;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provisioning.ProvisioningInfo;
import com.brasavik.rcs.provisioning.ProvisioningInfo.Version;
import com.brasavik.rcs.provisioning.ProvisioningParser;
import com.brasavik.rcs.provisioning.ProvisioningRegistry;
import com.brasavik.rcs.utils.HttpUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS provisioning manager (RCS auto-configuration): asks the configuration of the client to
 * the provisioning server of the settings or of the SIM's network (first over HTTP on the mobile
 * network for the cookie, then over HTTPS with the client's parameters, with the MSISDN and a
 * one-time password when the server asks for them), stores it in the settings and reports the
 * result to its callbacks
 */
public class HttpsProvisioningManager {

    /**
     * Failure reasons given to onProvisioningFailure
     */
    public static final int FAILURE_NO_CONNECTION = 1;
    public static final int FAILURE_INVALID_CONFIG = 2;
    public static final int FAILURE_FORBIDDEN = 3;
    public static final int FAILURE_AUTHENTICATION = 5;

    /**
     * Time to wait for the one-time password SMS before asking the user
     */
    private static final long OTP_SMS_WAIT = 10000;

    /**
     * Receiver of the results of the provisioning
     */
    public interface Callbacks {
        void onProvisioningFailure(int reason);

        void onProvisioningResult(String provResultCode, long validity, ProvisioningInfo info);

        void onProvisioningStop();

        void onRetryAlarmStart(long delayTime);

        void onRetryAlarmCancel();

        void onProvisioningFailureRetry(boolean isFirstFailure, int timerRetry, int retryCount);

        void onProvisioningReady(ProvisioningInfo info);

        void onProvisioningRequiresReconfiguration();

        void onProvisioningTerms(ProvisioningInfo info, boolean logoutOfRcs);
    }

    private final Logger logger = Logger.getLogger(HttpsProvisioningManager.class.getSimpleName());

    public final Context context;

    protected final Callbacks callbacks;

    /**
     * Address of the provisioning server (host[:port], without scheme)
     */
    protected String primaryUri = null;

    protected final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private final IHttpsProvisioningOTPInput otpInput;

    private final IHttpsProvisioningMSISDNInput msisdnInput;

    /**
     * Failures are reported as first failures (no configuration to fall back on)
     */
    private final boolean first;

    /**
     * The provisioning is asked by the user, who can give the MSISDN
     */
    private final boolean user;

    /**
     * Cookie given by the HTTP request, sent with the HTTPS ones
     */
    private String cookie = null;

    private int retryCount = 0;

    /**
     * One-time password received by SMS
     */
    private String smsOtp = null;

    private final Object otpLock = new Object();

    /**
     * A request was held back for want of a data connection
     */
    private volatile boolean networkWaiting = false;

    private boolean networkListening = false;
    private boolean wifiListening = false;
    private boolean smsListening = false;

    private final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (isNetworkConnected() && (retryCount > 0 || networkWaiting)) {
                networkWaiting = false;
                logger.info("Network up again: retry the provisioning");
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        getAndProcessConfig();
                    }
                });
            }
        }
    };

    private final BroadcastReceiver wifiDisablingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_DISABLED) {
                logger.info("Wi-Fi disabled: retry the provisioning on the mobile network");
                unregisterWifiDisablingListener();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        getAndProcessConfig();
                    }
                });
            }
        }
    };

    private final BroadcastReceiver smsProvisioningReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (HttpsProvisioningSMS.ACTION_RECONFIGURATION.equals(intent.getAction())) {
                callbacks.onProvisioningRequiresReconfiguration();
            } else if (HttpsProvisioningSMS.ACTION_OTP_RECEIVED.equals(intent.getAction())) {
                synchronized (otpLock) {
                    smsOtp = intent.getStringExtra(HttpsProvisioningSMS.EXTRA_OTP);
                    otpLock.notifyAll();
                }
            }
        }
    };

    /**
     * Constructor
     *
     * @param context Context
     * @param first Failures are first failures (no configuration yet)
     * @param user The provisioning is asked by the user
     * @param callbacks Callbacks
     * @param otpInput Source of the one-time password
     * @param msisdnInput Source of the MSISDN
     */
    public HttpsProvisioningManager(Context context, boolean first, boolean user, Callbacks callbacks,
            IHttpsProvisioningOTPInput otpInput, IHttpsProvisioningMSISDNInput msisdnInput) {
        this.context = context;
        this.first = first;
        this.user = user;
        this.callbacks = callbacks;
        this.otpInput = otpInput;
        this.msisdnInput = msisdnInput;
    }

    /**
     * Asks the configuration and processes the answer, on the manager's own thread: the request may
     * wait for the MSISDN or the one-time password, which the caller's thread hands on
     */
    protected synchronized void getAndProcessConfig() {
        registerNetworkStateListener();
        registerSmsProvisioningReceiver();
        networkWaiting = !isNetworkConnected();
        if (networkWaiting) {
            logger.info("No data connection: provisioning waits for the network");
            callbacks.onProvisioningFailure(FAILURE_NO_CONNECTION);
            return;
        }
        primaryUri = HttpsProvisioningUtils.getPrimaryUri(context);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpsProvisioningResult result = null;
                try {
                    result = requestConfig();
                } catch (Exception e) {
                    logger.error("Can't get the configuration from " + primaryUri, e);
                }
                processProvisioningResult(result);
            }
        });
    }

    private HttpsProvisioningResult requestConfig() throws IOException {
        RcsSettings settings = RcsSettings.getInstance();
        if (isConnectedToMobile()) {
            // The network identifies the subscriber on the first, plain HTTP request
            try {
                executeRequest("http://" + primaryUri);
            } catch (IOException e) {
                logger.warn("HTTP provisioning request failed: " + e.getMessage());
            }
        } else if (cookie == null && TextUtils.isEmpty(settings.getProvisioningToken())
                && settings.getAutoConfigMode() == 1) {
            // Without a token the server may only know the subscriber on the mobile network
            registerWifiDisablingListener();
        }
        String version = settings.isMasterSwitchActivated() ? settings.getProvisioningVersion()
                : Version.DISABLED_DEACTIVATED;
        String termsStatus = settings.isProvisioningTermsAccepted() ? "1" : "0";
        String arguments = getHttpsRequestArguments(version, TerminalInfo.getProductVersion(),
                settings.getFakedClientVendor(), ProvisioningRegistry.getProvisioningVersion(), termsStatus);
        HttpsProvisioningResult result = executeRequest("https://" + primaryUri + arguments);
        if (result.getResponseCode() != 511) {
            return result;
        }
        // The server needs the MSISDN and proves it with a one-time password by SMS
        String msisdn = user ? null : settings.getMsisdn();
        if (TextUtils.isEmpty(msisdn) && msisdnInput != null) {
            msisdn = msisdnInput.requestValue(context);
        }
        if (TextUtils.isEmpty(msisdn)) {
            return result;
        }
        result = executeRequest("https://" + primaryUri + arguments + "&msisdn=" + HttpUtils.encodeURL(msisdn, 32));
        if (result.getResponseCode() != 200 || !TextUtils.isEmpty(result.getContent())) {
            return result;
        }
        String otp = waitOtp();
        if (TextUtils.isEmpty(otp)) {
            return new HttpsProvisioningResult(511, null, 0);
        }
        return executeRequest("https://" + primaryUri + formatOTPRequestParameters(otp));
    }

    /**
     * The one-time password: from the SMS when it comes soon, else from the user
     */
    private String waitOtp() {
        synchronized (otpLock) {
            long end = System.currentTimeMillis() + OTP_SMS_WAIT;
            try {
                while (smsOtp == null && System.currentTimeMillis() < end) {
                    otpLock.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            String otp = smsOtp;
            smsOtp = null;
            if (otp != null) {
                return otp;
            }
        }
        return otpInput != null ? otpInput.requestValue(context) : null;
    }

    /**
     * Returns the parameters of the request that sends a one-time password
     *
     * @param OTP One-time password
     * @return Query
     */
    protected String formatOTPRequestParameters(String OTP) {
        return "?OTP=" + HttpUtils.encodeURL(OTP, 16);
    }

    /**
     * Returns the parameters of the configuration request
     *
     * @param version Version of the current configuration
     * @param rcsAppVersion Version of the client
     * @param rcsClientVendor Vendor of the client
     * @param termsVersion Version of the terms the user saw
     * @param termsStatus 1 when the terms are accepted
     * @return Query
     */
    protected String getHttpsRequestArguments(String version, String rcsAppVersion, String rcsClientVendor,
            String termsVersion, String termsStatus) {
        RcsSettings settings = RcsSettings.getInstance();
        StringBuilder args = new StringBuilder("?vers=").append(version)
                .append("&rcs_version=").append(HttpUtils.encodeURL(settings.getRcsVersion(), 15))
                .append("&rcs_profile=").append(HttpUtils.encodeURL(settings.getRcsProfile(), 15))
                .append("&client_vendor=").append(HttpUtils.encodeURL(rcsClientVendor, 4))
                .append("&client_version=").append(HttpUtils.encodeURL(rcsAppVersion, 15))
                .append("&terminal_vendor=").append(HttpUtils.encodeURL(Build.MANUFACTURER, 4))
                .append("&terminal_model=").append(HttpUtils.encodeURL(Build.MODEL, 10))
                .append("&terminal_sw_version=").append(HttpUtils.encodeURL(Build.VERSION.RELEASE, 10));
        String token = settings.getProvisioningToken();
        if (!TextUtils.isEmpty(token)) {
            args.append("&token=").append(HttpUtils.encodeURL(token, 256));
        }
        if (termsVersion != null) {
            args.append("&terms_version=").append(HttpUtils.encodeURL(termsVersion, 16));
        }
        if (termsStatus != null) {
            args.append("&terms_status=").append(termsStatus);
        }
        return args.toString();
    }

    /**
     * Sends a GET to the provisioning server
     *
     * @param uri Address with scheme and query
     * @return Answer
     * @throws IOException when the server can't be reached
     */
    protected HttpsProvisioningResult executeRequest(String uri) throws IOException {
        HttpURLConnection conn = HttpUtils.openHttpConnection(uri);
        try {
            if (conn instanceof HttpsURLConnection && !RcsSettings.getInstance().isServerCertificateCheckEnabled()) {
                trustAll((HttpsURLConnection) conn);
            }
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept-Language", HttpUtils.getRfc5646Language());
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            int code = conn.getResponseCode();
            String setCookie = conn.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                cookie = setCookie.split(";")[0];
            }
            int retryAfter = 0;
            String retry = conn.getHeaderField("Retry-After");
            if (retry != null) {
                try {
                    retryAfter = Integer.parseInt(retry.trim());
                } catch (NumberFormatException e) {
                    logger.warn("Invalid Retry-After " + retry);
                }
            }
            String content = null;
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                in.close();
                content = body.size() > 0 ? new String(body.toByteArray(), StandardCharsets.UTF_8) : null;
            }
            logger.debug("Provisioning answer " + code + " from " + conn.getURL().getHost());
            return new HttpsProvisioningResult(code, content, retryAfter);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Accepts any server certificate (the settings turned the check off)
     */
    private static void trustAll(HttpsURLConnection conn) throws IOException {
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[] {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            conn.setSSLSocketFactory(ssl.getSocketFactory());
            conn.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            throw new IOException("Can't set up TLS", e);
        }
    }

    /**
     * Processes the answer of the server: a configuration is stored and reported, a failure
     * reported or retried
     *
     * @param result Answer, or null when the server could not be reached
     */
    protected synchronized void processProvisioningResult(HttpsProvisioningResult result) {
        int code = result != null ? result.getResponseCode() : -1;
        if (code == 200) {
            processConfiguration(result.getContent());
        } else if (code == 403) {
            logger.warn("Provisioning forbidden");
            callbacks.onProvisioningFailure(FAILURE_FORBIDDEN);
        } else if (code == 511) {
            logger.warn("Provisioning needs an MSISDN and a one-time password");
            callbacks.onProvisioningFailure(FAILURE_AUTHENTICATION);
        } else {
            logger.warn("Provisioning failed: " + code);
            retryCount++;
            callbacks.onProvisioningFailureRetry(isFirstFailure(),
                    code == 503 && result.getRetryAfter() > 0 ? result.getRetryAfter() * 1000 : 0, retryCount);
        }
    }

    private boolean isFirstFailure() {
        return first || !HttpsProvisioningUtils.isCurrentProvisioningConfigurationValid();
    }

    private void processConfiguration(String content) {
        RcsSettings settings = RcsSettings.getInstance();
        if (TextUtils.isEmpty(content)) {
            // Nothing new: the current configuration stays
            retryCount = 0;
            callbacks.onProvisioningReady(new ProvisioningInfo());
            return;
        }
        ProvisioningInfo info;
        try {
            info = new ProvisioningParser(settings).parse(content);
        } catch (Exception e) {
            logger.error("Invalid configuration document", e);
            callbacks.onProvisioningFailure(FAILURE_INVALID_CONFIG);
            return;
        }
        retryCount = 0;
        settings.setProvisioningVersion(info.getVersion());
        ProvisioningRegistry.setProvisioningValidity(info.getValidity());
        if (info.getTitle() != null || info.getMessage() != null) {
            ProvisioningRegistry.setUserMessage(info.getTitle(), info.getMessage());
        }
        int version = Integer.parseInt(info.getVersion().trim());
        if (version > 0 || Version.DISABLED_DORMANT.equals(info.getVersion())) {
            if (info.getValidity() > 0) {
                // The configuration is asked again when it expires
                callbacks.onRetryAlarmStart(info.getValidity() * 1000L);
            }
        }
        if (version <= 0) {
            settings.setRcsDisabledState(info.getVersion());
            callbacks.onProvisioningResult(info.getVersion(), info.getValidity(), info);
            return;
        }
        settings.setRcsDisabledState("0");
        if (info.getTitle() != null || info.getMessage() != null) {
            callbacks.onProvisioningTerms(info, false);
        }
        if (!info.getAcceptBtn()) {
            // Terms to accept hold the configuration back until the user accepts them
            callbacks.onProvisioningReady(info);
        }
    }

    /**
     * The user deactivated RCS: the server is told (version -4) and the state kept
     */
    public void disableAction() {
        RcsSettings settings = RcsSettings.getInstance();
        settings.setRcsDisabledState(Version.DISABLED_DEACTIVATED);
        if (primaryUri == null) {
            primaryUri = HttpsProvisioningUtils.getPrimaryUri(context);
        }
        try {
            String arguments = getHttpsRequestArguments(Version.DISABLED_DEACTIVATED, TerminalInfo.getProductVersion(),
                    settings.getFakedClientVendor(), null, null);
            HttpsProvisioningResult result = executeRequest("https://" + primaryUri + arguments);
            logger.info("Deactivation sent: " + result.getResponseCode());
        } catch (IOException e) {
            logger.warn("Can't send the deactivation: " + e.getMessage());
        }
    }

    private boolean isNetworkConnected() {
        NetworkInfo network = getActiveNetwork();
        return network != null && network.isConnected();
    }

    private boolean isConnectedToMobile() {
        NetworkInfo network = getActiveNetwork();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    protected synchronized void registerNetworkStateListener() {
        if (!networkListening) {
            context.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            networkListening = true;
        }
    }

    protected synchronized void unregisterNetworkStateListener() {
        if (networkListening) {
            context.unregisterReceiver(networkStateReceiver);
            networkListening = false;
        }
    }

    protected synchronized void registerWifiDisablingListener() {
        if (!wifiListening) {
            context.registerReceiver(wifiDisablingReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            wifiListening = true;
        }
    }

    protected synchronized void unregisterWifiDisablingListener() {
        if (wifiListening) {
            context.unregisterReceiver(wifiDisablingReceiver);
            wifiListening = false;
        }
    }

    protected synchronized void registerSmsProvisioningReceiver() {
        if (!smsListening) {
            IntentFilter filter = new IntentFilter(HttpsProvisioningSMS.ACTION_OTP_RECEIVED);
            filter.addAction(HttpsProvisioningSMS.ACTION_RECONFIGURATION);
            LocalBroadcastManager.getInstance(context).registerReceiver(smsProvisioningReceiver, filter);
            smsListening = true;
        }
    }

    protected synchronized void unregisterSmsProvisioningReceiver() {
        if (smsListening) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(smsProvisioningReceiver);
            smsListening = false;
        }
    }
}
