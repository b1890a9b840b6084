package com.brasavik.rcs.core;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.brasavik.rcs.addressbook.AddressBookEventListener;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.service.capability.CapabilityService;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingService;
import com.brasavik.rcs.core.ims.service.ipcall.IPCallService;
import com.brasavik.rcs.core.ims.service.richcall.RichcallService;
import com.brasavik.rcs.core.ims.service.terms.TermsConditionsService;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Core of the RCS stack: one instance, created and started by the application, that owns the
 * IMS module (connection, registration and services) and reports to the core listener, and
 * that tells the address book listener of the changes of the contacts
 */
public class Core {

    private static Core instance = null;

    private final Logger logger = Logger.getLogger(Core.class.getSimpleName());

    private final CoreListener listener;

    private final AddressBookEventListener addressBookListener;

    private final ImsModule imsModule;

    private volatile boolean started = false;

    private ContentObserver contactsObserver = null;

    /**
     * Returns the core
     *
     * @return Core, or null when none is created
     */
    public static Core getInstance() {
        return instance;
    }

    /**
     * Creates the core (once; a second call returns the existing one)
     *
     * @param listener Core listener
     * @param addressBookListener Address book listener
     * @return Core
     * @throws CoreException when the IMS module can't be created
     */
    public static synchronized Core createCore(CoreListener listener, AddressBookEventListener addressBookListener)
            throws CoreException {
        if (instance == null) {
            instance = new Core(listener, addressBookListener);
        }
        return instance;
    }

    /**
     * Stops and drops the core
     */
    public static synchronized void terminateCore() {
        if (instance != null) {
            instance.stopCore();
            instance = null;
        }
    }

    /**
     * Is the core started and registered with IMS
     *
     * @return Boolean
     */
    public static boolean isImsConnected() {
        Core core = instance;
        return core != null && core.isCoreStarted() && core.getImsModule().isRegistered();
    }

    private Core(CoreListener listener, AddressBookEventListener addressBookListener) throws CoreException {
        this.listener = listener;
        this.addressBookListener = addressBookListener;
        this.imsModule = new ImsModule(this);
    }

    /**
     * Starts the core: the IMS module connects and registers in the background
     */
    public synchronized void startCore() {
        if (started) {
            return;
        }
        logger.info("Start the core");
        started = true;
        imsModule.start();
        Context context = AndroidFactory.getApplicationContext();
        if (context != null && addressBookListener != null) {
            contactsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    addressBookListener.handleAddressBookHasChanged();
                }
            };
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                    contactsObserver);
        }
        listener.handleCoreLayerStarted();
    }

    /**
     * Stops the core: the IMS module unregisters and stops
     */
    public synchronized void stopCore() {
        if (!started) {
            return;
        }
        logger.info("Stop the core");
        started = false;
        Context context = AndroidFactory.getApplicationContext();
        if (context != null && contactsObserver != null) {
            context.getContentResolver().unregisterContentObserver(contactsObserver);
            contactsObserver = null;
        }
        imsModule.stop();
        listener.handleCoreLayerStopped();
    }

    public boolean isCoreStarted() {
        return started;
    }

    public CoreListener getListener() {
        return listener;
    }

    public ImsModule getImsModule() {
        return imsModule;
    }

    public InstantMessagingService getImService() {
        return imsModule.getInstantMessagingService();
    }

    public EnrichedCallingService getEnrichedCallingService() {
        return imsModule.getEnrichedCallingService();
    }

    public RichcallService getRichcallService() {
        return imsModule.getRichcallService();
    }

    public IPCallService getIPCallService() {
        return imsModule.getIPCallService();
    }

    public CapabilityService getCapabilityService() {
        return imsModule.getCapabilityService();
    }

    public TermsConditionsService getTermsConditionsService() {
        return imsModule.getTermsConditionsService();
    }
}
