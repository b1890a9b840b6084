/*
 * Turns a configuration XML document into a ProvisioningInfo and writes its parameters into the
 * RcsSettings given to the constructor. parse reads the root's own VERS, TOKEN and MSG
 * characteristics first. Only when the version is a positive integer does readParameters walk
 * every nested characteristic; it maps each parm through a few special cases or the PARAMETERS
 * table to a settings write. store then writes what that walk gathered: the identities, the first
 * P-CSCF address and the token. These live in instance fields, so a second parse on the same
 * instance adds to the earlier identities and keeps the earlier proxy address.
 */
package com.brasavik.rcs.provisioning;

import com.brasavik.rcs.core.ims.userprofile.PublicUserIdentities;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Parser of the RCS configuration document (wap-provisioningdoc): the version, validity and
 * user message go to a ProvisioningInfo, the parameters of the IMS and RCS applications to the
 * settings
 */
public class ProvisioningParser {

    private static final Logger logger = Logger.getLogger(ProvisioningParser.class.getSimpleName());

    /**
     * Kinds of parameter values
     */
    private static final char TEXT = 'S';
    /**
     * The letters match the third column of the table below; readParameter compares the first
     * character of that column with these constants.
     */
    private static final char FLAG = 'B';
    private static final char NUMBER = 'I';

    /**
     * Parameters of the document (by name) and the setting that keeps each one, with its kind
     */
    private static final Map<String, String[]> PARAMETERS = new HashMap<>();

    static {
        // Each row holds the parm name in the document, the settings key and the kind. A parm
        // found neither here nor among the special cases in readParameter is ignored.
        String[][] table = {
                {"Private_User_Identity", "ImsPrivateId", "S"},
                {"Home_network_domain_name", "ImsHomeDomain", "S"},
                {"Realm", "ImsRealm", "S"},
                {"UserPwd", "ImsPassword", "S"},
                {"Timer_T1", "SipTimerT1", "I"},
                {"Timer_T2", "SipTimerT2", "I"},
                {"Timer_T4", "SipTimerT4", "I"},
                {"RegRetryBaseTime", "RegisterRetryBaseTime", "I"},
                {"RegRetryMaxTime", "RegisterRetryMaxTime", "I"},
                {"Keep_Alive_Enabled", "SipKeepAlive", "B"},
                {"ChatAuth", "CapabilityImSession", "B"},
                {"GroupChatAuth", "CapabilityImGroupSession", "B"},
                {"GroupChatDataManagement", "GroupChatDataManagement", "B"},
                {"ftAuth", "CapabilityFileTransfer", "B"},
                {"geolocPushAuth", "CapabilityGeoLocationPush", "B"},
                {"standaloneMsgAuth", "standaloneMsgAuth", "I"},
                {"vsAuth", "CapabilityVideoShare", "B"},
                {"isAuth", "CapabilityImageShare", "B"},
                {"presencePrfl", "CapabilityPresenceDiscovery", "B"},
                {"IR51VoiceAuth", "CapabilityIPVoiceCall", "B"},
                {"IR94VideoAuth", "CapabilityIPVideoCall", "B"},
                {"composerAuth", "enCallComposerAuth", "B"},
                {"sharedMapAuth", "enCallSharedMapAuth", "B"},
                {"sharedSketchAuth", "enCallSharedSketchAuth", "B"},
                {"postCallAuth", "enCallUnansweredAuth", "B"},
                {"ftHTTPCSURI", "FtHttpServerAddr", "S"},
                {"ftHTTPCSUser", "FtHttpServerLogin", "S"},
                {"ftHTTPCSPwd", "FtHttpServerPassword", "S"},
                {"ftDefaultMech", "FtProtocol", "S"},
                {"conf-fcty-uri", "ImConferenceUri", "S"},
                {"MaxSize1to1", "MaxChatMessageLength", "I"},
                {"MaxSize1toM", "MaxGroupChatMessageLength", "I"},
                {"TimerIdle", "ChatIdleDuration", "I"},
                {"MaxSizeFileTr", "MaxFileTransferSize", "I"},
                {"ftWarnSize", "WarnFileTransferSize", "I"},
                {"max_adhoc_group_size", "MaxChatParticipants", "I"},
                {"AutAccept", "AutoAcceptChat", "B"},
                {"AutAcceptGroupChat", "AutoAcceptGroupChat", "B"},
                {"ftStAndFwEnabled", "CapabilityFileTransferSF", "B"},
                {"ftThumb", "CapabilityFileTransferThumbnail", "B"},
                {"pollingPeriod", "CapabilityPollingPeriod", "I"},
                {"capInfoExpiry", "CapabilityExpiryTimeout", "I"},
                {"endUserConfReqId", "EndUserConfReqUri", "S"},
        };
        for (String[] row : table) {
            // Names are lowercased as keys, and readParameter lowercases the incoming name, so
            // "TIMER_T1" and "timer_t1" both reach SipTimerT1; a name repeated in the table keeps
            // its last row.
            PARAMETERS.put(row[0].toLowerCase(), new String[] {row[1], row[2]});
        }
    }

    /**
     * Table parameters are written here as soon as they are read, before store runs.
     */
    private final RcsSettings settings;

    private final ProvisioningInfo info = new ProvisioningInfo();

    /**
     * Collects every parm whose name starts with public_user_identity, from any characteristic.
     */
    private final PublicUserIdentities identities = new PublicUserIdentities();

    /**
     * Holds only the first Address found under a characteristic whose type contains p-cscf.
     */
    private String proxyAddress = null;

    /**
     * Comes from the TOKEN characteristic; it is written only by store, so only for a valid
     * version.
     */
    private String token = null;

    /**
     * Constructor
     *
     * @param settings Settings that receive the parameters
     */
    public ProvisioningParser(RcsSettings settings) {
        this.settings = settings;
    }

    /**
     * Parses a document. The version, validity and message are read first; the parameters are
     * stored only for a valid (positive) version.
     *
     * @param xml Document
     * @return What the document told
     * @throws Exception when it is not a configuration document
     */
    public ProvisioningInfo parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity expansion and the loading of external entities and DTDs are turned off, so the
        // document cannot make the parser fetch outside content; disableFeature skips features a
        // parser does not know.
        factory.setExpandEntityReferences(false);
        disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
        disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        // Text that is not well-formed XML throws here, out of parse.
        Document document = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Element root = document.getDocumentElement();
        if (!"wap-provisioningdoc".equals(root.getNodeName())) {
            throw new IllegalArgumentException("Not a configuration document: " + root.getNodeName());
        }
        boolean valid = false;
        // Only direct children of the root are scanned here; nested characteristics are left to
        // readParameters.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "characteristic".equals(node.getNodeName())) {
                Element characteristic = (Element) node;
                String type = characteristic.getAttribute("type");
                if ("VERS".equalsIgnoreCase(type)) {
                    info.setVersion(getParm(characteristic, "version"));
                    String validity = getParm(characteristic, "validity");
                    // A missing validity gives 0; a value that is not a number throws
                    // NumberFormatException out of parse.
                    info.setValidity(validity != null ? Long.parseLong(validity.trim()) : 0);
                    // "12" makes the document valid, while "0" or "-1" to "-4" leave every
                    // parameter untouched; a non-integer version throws. With several VERS
                    // characteristics the last one wins.
                    valid = info.getVersion() != null && Integer.parseInt(info.getVersion().trim()) > 0;
                } else if ("TOKEN".equalsIgnoreCase(type)) {
                    token = getParm(characteristic, "token");
                } else if ("MSG".equalsIgnoreCase(type)) {
                    info.setTitle(getParm(characteristic, "title"));
                    info.setMessage(getParm(characteristic, "message"));
                    // A button is set only for the exact value "1".
                    info.setAcceptBtn("1".equals(getParm(characteristic, "Accept_btn")));
                    info.setRejectBtn("1".equals(getParm(characteristic, "Reject_btn")));
                }
            }
        }
        // A document without a VERS version, for example one with only a MSG characteristic, is
        // rejected.
        if (info.getVersion() == null) {
            throw new IllegalArgumentException("Configuration without version");
        }
        if (valid) {
            // The walk starts at the root and also meets the VERS, TOKEN and MSG parms again; none
            // of their names is in the table, so they are skipped.
            readParameters(root);
            // Runs after the whole walk, because identities and the proxy address build up over
            // the full tree.
            store();
        }
        return info;
    }

    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser, which then does not load external content
        }
    }

    /**
     * Returns the value of the first parm whose name matches in any case, or null when no parm
     * matches.
     */
    private static String getParm(Element characteristic, String name) {
        for (Node node = characteristic.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "parm".equals(node.getNodeName())
                    && name.equalsIgnoreCase(((Element) node).getAttribute("name"))) {
                return ((Element) node).getAttribute("value");
            }
        }
        return null;
    }

    /**
     * Walks the characteristics, whatever their nesting, and keeps the known parameters
     */
    private void readParameters(Element element) {
        // The enclosing characteristic's type goes with each parm so that an Address can be tied
        // to a type such as P-CSCF_Address.
        String characteristic = element.getAttribute("type");
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element child = (Element) node;
            if ("characteristic".equals(child.getNodeName())) {
                readParameters(child);
            } else if ("parm".equals(child.getNodeName())) {
                readParameter(characteristic, child.getAttribute("name"), child.getAttribute("value"));
            }
        }
    }

    private void readParameter(String characteristic, String name, String value) {
        // A prefix match, so numbered names such as Public_User_Identity_1 and _2 are all added.
        if (name.toLowerCase().startsWith("public_user_identity")) {
            identities.addIdentity(value);
        } else if ("Address".equalsIgnoreCase(name) && characteristic.toLowerCase().contains("p-cscf")) {
            if (proxyAddress == null) {
                proxyAddress = value;
            }
        } else if ("AuthType".equalsIgnoreCase(name)) {
            // The same procedure is written for both the mobile and the Wi-Fi settings.
            String procedure = value.toUpperCase();
            settings.writeParameter("ImsAuhtenticationProcedureForMobile", procedure);
            settings.writeParameter("ImsAuhtenticationProcedureForWifi", procedure);
        } else if ("psSignalling".equalsIgnoreCase(name) || "wifiSignalling".equalsIgnoreCase(name)) {
            // SIPoUDP, SIPoTCP or SIPoTLS
            String protocol = value.toUpperCase().replace("SIPO", "");
            // For example "SIPoTLS" becomes "SIPOTLS" and then "TLS"; psSignalling sets the mobile
            // protocol and wifiSignalling the Wi-Fi one.
            settings.writeParameter("psSignalling".equalsIgnoreCase(name) ? "SipDefaultProtocolForMobile"
                    : "SipDefaultProtocolForWifi", protocol);
        } else {
            String[] setting = PARAMETERS.get(name.toLowerCase());
            if (setting == null) {
                return;
            }
            char kind = setting[1].charAt(0);
            if (kind == FLAG) {
                // True for "1" or "true" in any case; any other value, empty included, is stored
                // as "false".
                settings.writeParameter(setting[0], String.valueOf("1".equals(value) || "true".equalsIgnoreCase(value)));
            } else if (kind == NUMBER) {
                try {
                    // " 32 " is stored as "32"; a value that is not an integer is logged and the
                    // setting keeps its old value.
                    settings.writeParameter(setting[0], String.valueOf(Integer.parseInt(value.trim())));
                } catch (NumberFormatException e) {
                    logger.warn("Invalid number for " + name + ": " + value);
                }
            } else if (kind == TEXT) {
                settings.writeParameter(setting[0], value);
            }
        }
    }

    /**
     * Stores what is kept apart from the table: identities, proxy address and port, token
     */
    private void store() {
        // ImsUsername is written only when at least one identity was found.
        if (identities.size() > 0) {
            settings.writeParameter("ImsUsername", identities.getParameterValue());
        }
        if (proxyAddress != null) {
            String address = proxyAddress.trim();
            String port = null;
            // The port is split off only when exactly one colon appears after the first character:
            // "host:5060" gives address "host" and port "5060". An address with several colons is
            // kept whole, with no port.
            int colon = address.lastIndexOf(':');
            if (colon > 0 && address.indexOf(':') == colon) {
                port = address.substring(colon + 1);
                address = address.substring(0, colon);
            }
            // Marked changed when the address differs from the stored mobile proxy address, or
            // when a port was given and differs from the stored mobile port; with no port only the
            // address is compared.
            info.setAddressChanged(!address.equals(settings.getImsProxyAddrForMobile())
                    || port != null && !port.equals(String.valueOf(settings.getImsProxyPortForMobile())));
            // The same address goes to mobile and Wi-Fi; the ports are written only when one was
            // given.
            settings.writeParameter("ImsOutboundProxyAddrForMobile", address);
            settings.writeParameter("ImsOutboundProxyAddrForWifi", address);
            if (port != null) {
                settings.writeParameter("ImsOutboundProxyPortForMobile", port);
                settings.writeParameter("ImsOutboundProxyPortForWifi", port);
            }
        }
        if (token != null) {
            settings.writeParameter("ProvisioningToken", token);
        }
    }
}
