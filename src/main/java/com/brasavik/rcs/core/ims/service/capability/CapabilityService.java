package com.brasavik.rcs.core.ims.service.capability;

import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.SessionAuthenticationAgent;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Capability service: asks the capabilities of contacts with SIP OPTIONS, answers the OPTIONS
 * of others with the own capabilities, keeps the capabilities in the address book and reports
 * them, and polls the contacts whose capabilities are old
 */
public class CapabilityService extends ImsService {

    private final Logger logger = Logger.getLogger(CapabilityService.class.getSimpleName());

    /**
     * Number of OPTIONS requests sent at the same time
     */
    private static final int MAX_PARALLEL_REQUESTS = 5;

    private ExecutorService requests = null;

    /**
     * Time of the last polling, 0 before the first one
     */
    private long lastPolling = 0;

    /**
     * Constructor
     *
     * @param parent IMS module
     * @throws CoreException when the service can't be created
     */
    public CapabilityService(ImsModule parent) throws CoreException {
        super(parent, true);
    }

    @Override
    public synchronized void start() {
        if (isServiceStarted()) {
            return;
        }
        setServiceStarted(true);
        requests = Executors.newFixedThreadPool(MAX_PARALLEL_REQUESTS);
        getImsModule().getCoreListener().handleCapabilitiesPollingStarting(
                RcsSettings.getInstance().getCapabilityPollingPeriod());
    }

    @Override
    public synchronized void stop() {
        if (!isServiceStarted()) {
            return;
        }
        setServiceStarted(false);
        requests.shutdownNow();
        requests = null;
    }

    /**
     * Polls the capabilities once the polling period has elapsed since the last polling
     */
    @Override
    public void check() {
        long period = RcsSettings.getInstance().getCapabilityPollingPeriod() * 1000L;
        if (period > 0 && System.currentTimeMillis() - lastPolling >= period) {
            pollCapabilities(lastPolling == 0);
        }
    }

    /**
     * Asks again the capabilities of the contacts whose capabilities are older than the expiry
     * timeout of the settings
     *
     * @param isFirst Is it the first polling since the start
     */
    private void pollCapabilities(boolean isFirst) {
        lastPolling = System.currentTimeMillis();
        long expiry = RcsSettings.getInstance().getCapabilityExpiryTimeout() * 1000L;
        List<String> contacts = new ArrayList<>();
        for (String contact : ContactsManager.getInstance().getAllContacts()) {
            Capabilities capabilities = ContactsManager.getInstance().getContactCapabilities(contact);
            if (capabilities == null || lastPolling - capabilities.getTimestamp() >= expiry) {
                contacts.add(contact);
            }
        }
        if (contacts.isEmpty()) {
            getImsModule().getCoreListener().handleCapabilitiesPollingSkipped();
            return;
        }
        getImsModule().getCoreListener().handleCapabilitiesPollingStarted(contacts, isFirst);
        requestContactCapabilities(contacts);
    }

    /**
     * Asks the capabilities of every contact of the address book (first registration)
     */
    public void startInitialAddressBookScan() {
        logger.info("Start the initial address book scan");
        List<String> contacts = ContactsManager.getInstance().getAllContacts();
        lastPolling = System.currentTimeMillis();
        getImsModule().getCoreListener().handleCapabilitiesPollingStarted(contacts, true);
        requestContactCapabilities(contacts);
    }

    /**
     * Asks the capabilities of a contact (the answer is reported to the core listener)
     *
     * @param contact Number or URI
     */
    public void requestContactCapabilities(String contact) {
        final String number = SipUtils.extractNumberFromUri(contact);
        ExecutorService executor = requests;
        if (number == null || executor == null || !CapabilityUtils.isCheckableNumber(number)) {
            logger.debug("Capabilities of " + contact + " not requested");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendOptions(number);
            }
        });
    }

    /**
     * Returns the known capabilities of a contact when they are recent enough, else asks them
     *
     * @param contact Number or URI
     * @param maxAge Age in seconds beyond which the known capabilities are asked again, 0 for the
     *            refresh timeout of the settings
     * @return Known capabilities, or null when they are asked (the answer is reported to the
     *         core listener)
     */
    public Capabilities requestContactCapabilities(String contact, int maxAge) {
        String number = SipUtils.extractNumberFromUri(contact);
        Capabilities known = number != null ? ContactsManager.getInstance().getContactCapabilities(number) : null;
        long age = (maxAge > 0 ? maxAge : RcsSettings.getInstance().getCapabilityRefreshTimeout()) * 1000L;
        if (known != null && System.currentTimeMillis() - known.getTimestamp() < age) {
            return known;
        }
        requestContactCapabilities(contact);
        return null;
    }

    /**
     * Asks the capabilities of contacts
     *
     * @param contacts Numbers or URIs
     */
    public void requestContactCapabilities(List<String> contacts) {
        if (contacts == null) {
            return;
        }
        for (String contact : contacts) {
            requestContactCapabilities(contact);
        }
    }

    /**
     * Sends an OPTIONS to a contact and handles its answer (once more with credentials on 407)
     *
     * @param number Number
     */
    void sendOptions(String number) {
        try {
            SipInterface stack = getImsModule().getSipManager().getSipStack();
            String uri = SipUtils.formatNumberToSipUri(number);
            SipDialogPath dialogPath = SipDialogPath.createOriginatingDialogPath(stack, stack.generateCallId(), uri,
                    ImsModule.IMS_USER_PROFILE.getPublicAddress(), "<" + uri + ">", stack.getServiceRoutePath());
            String[] tags = CapabilityUtils.getSupportedFeatureTags(RcsSettings.getInstance().getMyCapabilities());
            SessionAuthenticationAgent authentication = new SessionAuthenticationAgent(getImsModule());
            SipRequest options = SipMessageFactory.createOptions(dialogPath, tags);
            SipTransactionContext ctx = getImsModule().getSipManager().sendSipMessageAndWait(options);
            if (ctx.getStatusCode() == 407) {
                authentication.readProxyAuthenticateHeader(ctx.getSipResponse());
                dialogPath.incrementCseq();
                options = SipMessageFactory.createOptions(dialogPath, tags);
                authentication.setProxyAuthorizationHeader(options);
                ctx = getImsModule().getSipManager().sendSipMessageAndWait(options);
            }
            handleOptionsResponse(number, ctx);
        } catch (Exception e) {
            logger.error("Capability request to " + number + " has failed", e);
            getImsModule().getCoreListener().handleCapabilityErrorNotification(number,
                    new CapabilityError(CapabilityError.OPTIONS_FAILED, e.getMessage()));
        }
    }

    /**
     * A 200 OK gives the capabilities; 404, 480 and 408 tell that the contact is not (or not now)
     * an RCS user, so no service is kept for it; other answers are errors
     */
    private void handleOptionsResponse(String number, SipTransactionContext ctx) {
        int code = ctx.getStatusCode();
        SipResponse response = ctx.getSipResponse();
        if (code >= 200 && code < 300) {
            updateCapabilities(number, CapabilityUtils.extractCapabilities(response));
        } else if (code == 404 || code == 408 || code == 480) {
            updateCapabilities(number, new Capabilities());
        } else {
            logger.info("Capability request to " + number + " failed: " + code);
            getImsModule().getCoreListener().handleCapabilityErrorNotification(number,
                    new CapabilityError(CapabilityError.OPTIONS_FAILED, code > 0 ? code + " " + ctx.getReasonPhrase()
                            : "timeout"));
        }
    }

    /**
     * Stores the capabilities of a contact and reports them
     */
    private void updateCapabilities(String number, Capabilities capabilities) {
        ContactsManager.getInstance().setContactCapabilities(number, capabilities);
        getImsModule().getCoreListener().handleCapabilitiesNotification(number, capabilities);
    }

    /**
     * A contact asks the capabilities: they are answered, and those it announces are kept
     *
     * @param options OPTIONS
     */
    public void receiveCapabilityRequest(SipRequest options) {
        try {
            String[] tags = CapabilityUtils.getSupportedFeatureTags(RcsSettings.getInstance().getMyCapabilities());
            SipResponse resp = SipMessageFactory.create200OkOptionsResponse(options,
                    getImsModule().getSipManager().getSipStack(), tags);
            getImsModule().getSipManager().sendSipResponse(resp);
        } catch (Exception e) {
            logger.error("Can't answer the capability request", e);
            return;
        }
        String number = SipUtils.extractNumberFromUri(SipUtils.getAssertedIdentity(options));
        if (number != null) {
            updateCapabilities(number, CapabilityUtils.extractCapabilities(options));
        }
    }
}
