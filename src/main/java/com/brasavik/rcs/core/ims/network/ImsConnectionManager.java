package com.brasavik.rcs.core.ims.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.brasavik.rcs.core.ims.ImsError;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.userprofile.GibaUserProfileInterface;
import com.brasavik.rcs.core.ims.userprofile.SettingsUserProfileInterface;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * IMS connection manager: follows the data connection of the device (mobile or Wi-Fi) and the
 * battery, starts the SIP stack on the current network towards the IMS proxy of the settings,
 * registers, starts the IMS services once registered, checks them and retries the registration
 * from its polling thread, and stops everything when the network goes
 */
public class ImsConnectionManager implements Runnable {

    private final Logger logger = Logger.getLogger(ImsConnectionManager.class.getSimpleName());

    private final ImsModule imsModule;

    private final RegistrationManager registrationManager;

    /**
     * Type of the network the stack runs on (ConnectivityManager.TYPE_*), -1 when none
     */
    private volatile int currentNetworkType = -1;

    private volatile boolean disconnectedByBattery = false;

    private volatile boolean imsServicesStarted = false;

    /**
     * Failed registrations in a row, for the retry delay
     */
    private int registrationFailures = 0;

    private Thread pollingThread = null;

    private volatile boolean running = false;

    private final Object pollingLock = new Object();

    /**
     * Set when a wake-up comes while the polling thread is not waiting, guarded by pollingLock
     */
    private boolean wakeUpPending = false;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                wakeUp();
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                batteryChanged(intent);
            }
        }
    };

    /**
     * Constructor
     *
     * @param imsModule IMS module
     */
    public ImsConnectionManager(ImsModule imsModule) {
        this.imsModule = imsModule;
        this.registrationManager = new RegistrationManager(imsModule);
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    /**
     * Starts following the network and the battery; the polling thread connects
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        Context context = AndroidFactory.getApplicationContext();
        if (context != null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            Intent battery = context.registerReceiver(networkReceiver, filter);
            if (battery != null) {
                batteryChanged(battery);
            }
        }
        pollingThread = new Thread(this, "ImsConnectionManager");
        pollingThread.start();
    }

    /**
     * Stops following the network and disconnects from IMS
     */
    public void terminate() {
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            Context context = AndroidFactory.getApplicationContext();
            if (context != null) {
                try {
                    context.unregisterReceiver(networkReceiver);
                } catch (IllegalArgumentException e) {
                    logger.warn("Network receiver not registered");
                }
            }
        }
        wakeUp();
        if (pollingThread != null) {
            try {
                pollingThread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            pollingThread = null;
        }
        disconnectFromIms(true);
    }

    public boolean isConnectedToMobile() {
        return currentNetworkType == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isConnectedToWifi() {
        return currentNetworkType == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isDisconnectedByBattery() {
        return disconnectedByBattery;
    }

    public boolean isImsServicesStarted() {
        return imsServicesStarted;
    }

    /**
     * Is the user registered with IMS
     *
     * @return Boolean
     */
    public boolean isRegistered() {
        return registrationManager.isRegistered();
    }

    /**
     * Drops the current connection and connects again on the current network
     */
    public void restartWithConnectionEvent() {
        logger.info("Restart the IMS connection");
        disconnectFromIms(true);
        wakeUp();
    }

    /**
     * Restarts the connection from a background thread, unless it is registered and no restart
     * is forced
     *
     * @param onDone Run once the restart is done, or null
     * @param force true to restart even when registered
     */
    public void restartInBackground(final Runnable onDone, final boolean force) {
        new Thread("ImsRestart") {
            @Override
            public void run() {
                if (force || !isRegistered()) {
                    restartWithConnectionEvent();
                }
                if (onDone != null) {
                    onDone.run();
                }
            }
        }.start();
    }

    /**
     * The registration refresh failed: the services stop and the polling thread registers again
     */
    void handleRegistrationFailure() {
        stopImsServices();
        imsModule.getCoreListener().handleRegistrationFailed(new ImsError(ImsError.REGISTRATION_FAILED,
                "Registration refresh failed"));
        wakeUp();
    }

    private void wakeUp() {
        synchronized (pollingLock) {
            wakeUpPending = true;
            pollingLock.notifyAll();
        }
    }

    private void batteryChanged(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        if (level < 0 || scale <= 0) {
            return;
        }
        int percent = level * 100 / scale;
        boolean low = plugged == 0 && percent < RcsSettings.getInstance().getMinBatteryLevel();
        if (low != disconnectedByBattery) {
            disconnectedByBattery = low;
            logger.info("Battery level " + percent + "%: " + (low ? "disconnect" : "connect again"));
            wakeUp();
        }
    }

    /**
     * Polling loop: connects when a network is up, registers again after a failure (with a
     * growing delay), checks the services while registered
     */
    @Override
    public void run() {
        while (running) {
            long delay = RcsSettings.getInstance().getImsServicePollingPeriod() * 1000L;
            try {
                int networkType = getActiveNetworkType();
                if (networkType < 0 || disconnectedByBattery) {
                    if (currentNetworkType >= 0) {
                        disconnectFromIms(false);
                    }
                } else {
                    if (networkType != currentNetworkType) {
                        disconnectFromIms(true);
                        connectToIms(networkType);
                    }
                    if (!registrationManager.isRegistered()) {
                        if (registerAndStartServices()) {
                            registrationFailures = 0;
                        } else {
                            registrationFailures++;
                            delay = getRetryDelay();
                        }
                    } else {
                        imsModule.checkImsServices();
                    }
                }
            } catch (Exception e) {
                logger.error("IMS connection failed", e);
                registrationFailures++;
                delay = getRetryDelay();
            }
            synchronized (pollingLock) {
                if (running && !wakeUpPending) {
                    try {
                        pollingLock.wait(delay);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                wakeUpPending = false;
            }
        }
    }

    /**
     * Retry delay after failures: the base time doubled per failure, up to the maximum
     */
    private long getRetryDelay() {
        RcsSettings settings = RcsSettings.getInstance();
        long base = settings.getRegisterRetryBaseTime();
        long delay = base << Math.min(registrationFailures - 1, 10);
        return Math.min(delay, settings.getRegisterRetryMaxTime()) * 1000L;
    }

    private int getActiveNetworkType() {
        Context context = AndroidFactory.getApplicationContext();
        ConnectivityManager cm = context != null
                ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectivityManager.TYPE_WIFI;
        }
        if (DeviceUtils.isMobileRoaming() && !RcsSettings.getInstance().isRoamingAuthorized()) {
            return -1;
        }
        return ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Starts the SIP stack on the network, towards the IMS proxy of the settings for that network
     */
    private synchronized void connectToIms(int networkType) throws Exception {
        RcsSettings settings = RcsSettings.getInstance();
        boolean wifi = networkType == ConnectivityManager.TYPE_WIFI;
        String proxyAddr = wifi ? settings.getImsProxyAddrForWifi() : settings.getImsProxyAddrForMobile();
        int proxyPort = wifi ? settings.getImsProxyPortForWifi() : settings.getImsProxyPortForMobile();
        String protocol = wifi ? settings.getSipDefaultProtocolForWifi() : settings.getSipDefaultProtocolForMobile();
        String authentication = wifi ? settings.getImsAuthenticationProcedureForWifi()
                : settings.getImsAuthenticationProcedureForMobile();
        if (proxyAddr == null || proxyAddr.trim().length() == 0) {
            throw new IllegalStateException("No IMS proxy address in the settings");
        }
        ImsModule.IMS_USER_PROFILE = "GIBA".equalsIgnoreCase(authentication)
                ? new GibaUserProfileInterface().read() : new SettingsUserProfileInterface().read();

        String localAddr = getLocalAddressTowards(proxyAddr.trim(), proxyPort);
        logger.info("Connect to IMS via " + proxyAddr + ":" + proxyPort + "/" + protocol + " from " + localAddr);
        imsModule.getSipManager().initStack(localAddr, proxyAddr.trim(), proxyPort, settings.getSipListeningPort(),
                protocol);
        String instanceId = DeviceUtils.getInstanceId(AndroidFactory.getApplicationContext());
        if (instanceId != null) {
            imsModule.getSipManager().getSipStack().setInstanceId(
                    instanceId.replace("\"", "").replace("<", "").replace(">", ""));
        }
        currentNetworkType = networkType;
    }

    /**
     * Local address of the interface that reaches the proxy (no packet is sent)
     */
    private static String getLocalAddressTowards(String proxyAddr, int proxyPort) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(new InetSocketAddress(InetAddress.getByName(proxyAddr), proxyPort));
            return socket.getLocalAddress().getHostAddress();
        }
    }

    private boolean registerAndStartServices() {
        if (imsModule.getSipManager().getSipStack() == null) {
            return false;
        }
        if (!registrationManager.registration()) {
            imsModule.getCoreListener().handleRegistrationFailed(new ImsError(ImsError.REGISTRATION_FAILED,
                    "Registration failed"));
            return false;
        }
        startImsServices();
        imsModule.getCoreListener().handleRegistrationSuccessful();
        return true;
    }

    private synchronized void startImsServices() {
        if (!imsServicesStarted) {
            imsModule.startImsServices();
            imsServicesStarted = true;
        }
    }

    private synchronized void stopImsServices() {
        if (imsServicesStarted) {
            imsServicesStarted = false;
            imsModule.stopImsServices();
        }
    }

    /**
     * Stops the services, ends the registration (telling the registrar when asked and possible)
     * and stops the SIP stack
     */
    private synchronized void disconnectFromIms(boolean unregister) {
        boolean wasRegistered = registrationManager.isRegistered();
        stopImsServices();
        if (unregister) {
            registrationManager.unRegistration();
        }
        registrationManager.resetRegistration();
        imsModule.getSipManager().closeStack();
        currentNetworkType = -1;
        if (wasRegistered) {
            imsModule.getCoreListener().handleRegistrationTerminated();
        }
    }
}
