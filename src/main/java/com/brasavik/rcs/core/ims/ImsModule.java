package com.brasavik.rcs.core.ims;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.CoreListener;
import com.brasavik.rcs.core.ims.network.ImsConnectionManager;
import com.brasavik.rcs.core.ims.network.gsm.CallManager;
import com.brasavik.rcs.core.ims.network.sip.SipManager;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceDispatcher;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.capability.CapabilityService;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.im.InstantMessagingService;
import com.brasavik.rcs.core.ims.service.ipcall.IPCallService;
import com.brasavik.rcs.core.ims.service.richcall.RichcallService;
import com.brasavik.rcs.core.ims.service.sip.SipService;
import com.brasavik.rcs.core.ims.service.terms.TermsConditionsService;
import com.brasavik.rcs.core.ims.userprofile.UserProfile;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * IMS module: the IMS connection (SIP stack, registration), the call manager and the IMS
 * services, and the dispatch of the received requests to the services
 */
public class ImsModule implements SipInterface.SipEventListener {

    /**
     * Profile of the user of the current IMS connection
     */
    public static UserProfile IMS_USER_PROFILE = null;

    private final Logger logger = Logger.getLogger(ImsModule.class.getSimpleName());

    private final Core core;

    private final SipManager sipManager = new SipManager();

    private final ImsConnectionManager connectionManager;

    private final CallManager callManager = new CallManager();

    private final CapabilityService capabilityService;
    private final InstantMessagingService imService;
    private final IPCallService ipCallService;
    private final RichcallService richcallService;
    private final EnrichedCallingService enrichedCallingService;
    private final SipService sipService;
    private final TermsConditionsService termsService;

    /**
     * All the services, in their start order
     */
    private final ImsService[] services;

    private ImsServiceDispatcher dispatcher = null;

    /**
     * Constructor: creates the connection manager and the services
     *
     * @param core Core
     * @throws CoreException when a service can't be created
     */
    public ImsModule(Core core) throws CoreException {
        this.core = core;
        connectionManager = new ImsConnectionManager(this);
        capabilityService = new CapabilityService(this);
        imService = new InstantMessagingService(this);
        ipCallService = new IPCallService(this);
        richcallService = new RichcallService(this);
        enrichedCallingService = new EnrichedCallingService(this);
        sipService = new SipService(this);
        termsService = new TermsConditionsService(this);
        services = new ImsService[] {capabilityService, imService, ipCallService, richcallService,
                enrichedCallingService, sipService, termsService};
    }

    /**
     * Starts the module: the call manager and the IMS connection
     */
    public void start() {
        logger.info("Start the IMS module");
        callManager.startCallMonitoring();
        connectionManager.start();
    }

    /**
     * Stops the module: the IMS connection (services included) and the call manager
     */
    public void stop() {
        logger.info("Stop the IMS module");
        connectionManager.terminate();
        callManager.stopCallMonitoring();
    }

    /**
     * Starts the activated services and the dispatch of the received requests (once registered)
     */
    public synchronized void startImsServices() {
        for (ImsService service : services) {
            if (service.isActivated()) {
                service.start();
            }
        }
        dispatcher = new ImsServiceDispatcher(this);
        dispatcher.start();
        sipManager.getSipStack().addSipEventListener(this);
    }

    /**
     * Stops the services: their sessions are aborted first
     */
    public synchronized void stopImsServices() {
        SipInterface stack = sipManager.getSipStack();
        if (stack != null) {
            stack.removeSipEventListener(this);
        }
        if (dispatcher != null) {
            dispatcher.terminate();
            dispatcher = null;
        }
        for (ImsService service : services) {
            service.abortAllSessions(ImsServiceSession.TERMINATION_BY_SYSTEM);
            if (service.isServiceStarted()) {
                service.stop();
            }
        }
    }

    /**
     * Checks the started services
     */
    public void checkImsServices() {
        for (ImsService service : services) {
            if (service.isServiceStarted()) {
                service.check();
            }
        }
    }

    /**
     * A request came in: it is queued for the dispatcher
     *
     * @param request Request
     */
    @Override
    public void receiveSipRequest(SipRequest request) {
        ImsServiceDispatcher current = dispatcher;
        if (current != null) {
            current.postSipRequest(request);
        }
    }

    /**
     * Is the user registered with IMS
     *
     * @return Boolean
     */
    public boolean isRegistered() {
        return connectionManager.isRegistered();
    }

    public Core getCore() {
        return core;
    }

    public CoreListener getCoreListener() {
        return core.getListener();
    }

    public SipManager getSipManager() {
        return sipManager;
    }

    public ImsConnectionManager getImsConnectionManager() {
        return connectionManager;
    }

    public CallManager getCallManager() {
        return callManager;
    }

    public ImsService[] getImsServices() {
        return services;
    }

    public CapabilityService getCapabilityService() {
        return capabilityService;
    }

    public InstantMessagingService getInstantMessagingService() {
        return imService;
    }

    public IPCallService getIPCallService() {
        return ipCallService;
    }

    public RichcallService getRichcallService() {
        return richcallService;
    }

    public EnrichedCallingService getEnrichedCallingService() {
        return enrichedCallingService;
    }

    public SipService getSipService() {
        return sipService;
    }

    public TermsConditionsService getTermsConditionsService() {
        return termsService;
    }
}
