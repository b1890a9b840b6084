package com.brasavik.rcs.core.ims.userprofile;

import android.text.TextUtils;

import com.brasavik.rcs.provider.settings.RcsSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * User profile: the IMS identities and credentials of the user, and the public URIs that the
 * registrar associates with them
 */
public class UserProfile {

    private final PublicUserIdentities publicIdentities;
    private final String homeDomain;
    private final String privateID;
    private final String password;
    private final String realm;
    private final String xdmServerAddr;
    private final String xdmServerLogin;
    private final String xdmServerPassword;
    private final String imConferenceUri;

    /**
     * Public URIs associated by the registrar (P-Associated-URI), first the preferred one
     */
    private final List<String> associatedUris = new ArrayList<>();

    /**
     * Constructor
     *
     * @param publicIdentities Public user identities
     * @param homeDomain Home domain
     * @param privateID Private ID
     * @param password Password
     * @param realm Realm
     * @param xdmServerAddr XDM server address
     * @param xdmServerLogin XDM login
     * @param xdmServerPassword XDM password
     * @param imConferenceUri IM conference URI
     */
    public UserProfile(PublicUserIdentities publicIdentities, String homeDomain, String privateID, String password,
            String realm, String xdmServerAddr, String xdmServerLogin, String xdmServerPassword,
            String imConferenceUri) {
        this.publicIdentities = publicIdentities;
        this.homeDomain = homeDomain;
        this.privateID = privateID;
        this.password = password;
        this.realm = realm;
        this.xdmServerAddr = xdmServerAddr;
        this.xdmServerLogin = xdmServerLogin;
        this.xdmServerPassword = xdmServerPassword;
        this.imConferenceUri = imConferenceUri;
    }

    /**
     * Returns the user name: the phone number of the identities
     *
     * @return Number or null
     */
    public String getUsername() {
        return PublicUserIdentities.getFirstPhoneNumber(publicIdentities);
    }

    public String getHomeDomain() {
        return homeDomain;
    }

    public String getPrivateID() {
        return privateID;
    }

    public String getPassword() {
        return password;
    }

    public String getRealm() {
        return realm;
    }

    public String getImConferenceUri() {
        return imConferenceUri;
    }

    /**
     * Sets the public URIs that the registrar associates with the user
     *
     * @param uris URIs, the preferred one first
     */
    public synchronized void setAssociatedUris(List<String> uris) {
        associatedUris.clear();
        associatedUris.addAll(uris);
    }

    /**
     * Returns the public URI of the user: the first SIP URI that the registrar associates, else
     * the primary identity of the profile (as a SIP URI in the home domain when it is a number)
     *
     * @return URI or null
     */
    public synchronized String getPublicUri() {
        for (String uri : associatedUris) {
            if (uri.startsWith("sip:")) {
                return uri;
            }
        }
        EncryptedPublicUserIdentity primary = PublicUserIdentities.getPrimaryIdentity(publicIdentities);
        String identity = primary != null ? primary.getUnencryptedIdentity() : null;
        if (TextUtils.isEmpty(identity)) {
            return associatedUris.isEmpty() ? null : associatedUris.get(0);
        }
        if (identity.startsWith("sip:") || identity.startsWith("tel:")) {
            return identity;
        }
        return "sip:" + identity + "@" + homeDomain;
    }

    /**
     * Returns the preferred URI of the user: the tel URI of the number when there is one, else
     * the public URI
     *
     * @return URI or null
     */
    public synchronized String getPreferredUri() {
        for (String uri : associatedUris) {
            if (uri.startsWith("tel:")) {
                return uri;
            }
        }
        String number = getUsername();
        return number != null ? "tel:" + number : getPublicUri();
    }

    /**
     * Returns the public address of the user: the display name of the settings and the public
     * URI, as "Name" &lt;uri&gt;
     *
     * @return Address
     */
    public String getPublicAddress() {
        String displayName = RcsSettings.getInstance().getUserProfileImsDisplayName();
        String uri = "<" + getPublicUri() + ">";
        return TextUtils.isEmpty(displayName) ? uri : "\"" + displayName + "\" " + uri;
    }
}
