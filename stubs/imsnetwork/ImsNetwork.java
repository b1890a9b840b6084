/*
 * Stand-in for the operator's IMS network, on loopback: its provisioning server (ProvisioningServer) and its
 * registrar and proxy (SipProxy). Its other servers (conference focus, content server, MMSC) join it here.
 */
package imsnetwork;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The network: started in-process by {@link #start()}, or as a process of its own by {@link #main}, which prints
 * its addresses. A phone needs only the provisioning address: the configuration it is served names the rest.
 */
public final class ImsNetwork {

    /** Home network domain of the subscribers */
    public static final String DOMAIN = "ims.test";

    /**
     * Parameters the configuration document gives every subscriber, beyond its identities and the proxy's address
     * (service authorisations; a server that joins the network adds its own, such as its address)
     */
    public final Map<String, String> configuration = new LinkedHashMap<>();

    public final SipProxy proxy;

    public final ProvisioningServer provisioning;

    public final ConferenceFocus focus;

    public final ContentServer content;

    private ImsNetwork() throws Exception {
        for (String service : new String[] {"ChatAuth", "GroupChatAuth", "ftAuth", "geolocPushAuth", "composerAuth",
                "sharedMapAuth", "sharedSketchAuth", "postCallAuth", "IR94VideoAuth", "AutAccept",
                "GroupChatDataManagement"}) {
            configuration.put(service, "1");
        }
        // Standalone messages in pager and large mode
        configuration.put("standaloneMsgAuth", "2");
        proxy = new SipProxy(DOMAIN);
        focus = new ConferenceFocus(proxy, DOMAIN);
        configuration.put("conf-fcty-uri", focus.factoryUri());
        content = new ContentServer(configuration);
        provisioning = new ProvisioningServer(this);
    }

    /**
     * Starts the network on loopback, each server on a free port
     *
     * @return The running network
     * @throws Exception when a server can't start
     */
    public static ImsNetwork start() throws Exception {
        return new ImsNetwork();
    }

    /**
     * Address of the provisioning server (host:port), which a phone's settings name
     *
     * @return Address
     */
    public String address() {
        return provisioning.address();
    }

    public void stop() {
        provisioning.stop();
        focus.stop();
        proxy.stop();
        content.stop();
    }

    /** Runs the network until the process is ended, after printing the addresses of its servers */
    public static void main(String[] args) throws Exception {
        ImsNetwork network = start();
        System.out.println("provisioning " + network.address());
        System.out.println("proxy " + network.proxy.address());
        Thread.currentThread().join();
    }
}
