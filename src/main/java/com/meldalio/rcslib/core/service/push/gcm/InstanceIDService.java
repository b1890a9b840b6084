package com.meldalio.rcslib.core.service.push.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.brasavik.rcs.utils.logger.Logger;
import com.meldalio.rcslib.core.service.push.PushRegistrationService;
import com.meldalio.rcslib.core.service.push.TokenPreferences;

/**
 * The {@link com.google.android.gms.iid.InstanceIDListenerService InstanceIDListenerService}
 * extension which requests a new push registration when the token is refreshed.
 */
public class InstanceIDService extends InstanceIDListenerService {

    private static final Logger LOGGER = Logger.getLogger(InstanceIDService.class.getSimpleName());

    /**
     * The sent flag is cleared before register() is called, so it already reads false by the time
     * registration is requested for the refreshed token.
     */
    @Override
    public void onTokenRefresh() {
        if (LOGGER.isActivated()) {
            LOGGER.debug("Token refresh requested");
        }

        // Reset the flag
        TokenPreferences.saveTokenSent(this, false);
        // Request tokens registration
        PushRegistrationService.register(this);
    }
}
