package com.brasavik.rcs.core.ims.userprofile;

import com.brasavik.rcs.provider.settings.RcsSettings;

/**
 * User profile interface for GIBA mode
 */
public class GibaUserProfileInterface extends UserProfileInterface {

    @Override
    public UserProfile read() {
        String xdmServer = RcsSettings.getInstance().getXdmServer();
        String imsPassword = RcsSettings.getInstance().getUserProfileImsPassword(false);
        String imConferenceUri = RcsSettings.getInstance().getImConferenceUri();
        // Identities, domain, private ID, realm and login stay null; only the server, a password
        // and the conference URI come from settings.
        return new UserProfile(null, null, null, null, null, xdmServer, null, imsPassword,
                imConferenceUri);
    }

}
