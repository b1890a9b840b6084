package com.brasavik.rcs.core.ims.userprofile;

import com.brasavik.rcs.provider.settings.RcsSettings;

/**
 * User profile interface for GIBA mode
 */
public class GibaUserProfileInterface extends UserProfileInterface {

    @Override
    public UserProfile read() {
        String xdmServer = RcsSettings.getInstance().getXdmServer();
        String xdmLogin = RcsSettings.getInstance().getXdmLogin(false);
        String xdmPassword = RcsSettings.getInstance().getXdmPassword(false);
        String imConferenceUri = RcsSettings.getInstance().getImConferenceUri();
        // Identities, domain, private ID, IMS password and realm stay null; only the XDM server,
        // its login and password and the conference URI come from settings.
        return new UserProfile(null, null, null, null, null, xdmServer, xdmLogin, xdmPassword,
                imConferenceUri);
    }

}
