/*
 * Builds a UserProfile from the current RcsSettings values on each call: the public user
 * identities, IMS domain, private ID, password and realm, plus the XDM server, its login and
 * password, and the IM conference URI.
 */
package com.brasavik.rcs.core.ims.userprofile;

import com.brasavik.rcs.provider.settings.RcsSettings;

/**
 * User profile interface based on rcs settings
 */
public class SettingsUserProfileInterface extends UserProfileInterface {

    @Override
    public UserProfile read() {
        PublicUserIdentities publicUserIdentities = RcsSettings.getInstance().getPublicUserIdentities();
        String imsDomain = RcsSettings.getInstance().getUserProfileImsDomain();
        String imsPrivateId = RcsSettings.getInstance().getUserProfileImsPrivateId();
        String imsPassword = RcsSettings.getInstance().getUserProfileImsPassword(false);
        String imsRealm = RcsSettings.getInstance().getUserProfileImsRealm();
        String xdmServer = RcsSettings.getInstance().getXdmServer();
        String xdmLogin = RcsSettings.getInstance().getXdmLogin(false);
        String xdmPassword = RcsSettings.getInstance().getXdmPassword(false);
        String imConferenceUri = RcsSettings.getInstance().getImConferenceUri();
        // Eight of the nine constructor arguments are Strings, so a swapped position still
        // compiles; keep this order in step with the UserProfile constructor.
        return new UserProfile(publicUserIdentities, imsDomain, imsPrivateId, imsPassword,
                imsRealm, xdmServer, xdmLogin, xdmPassword, imConferenceUri);
    }

}
