package com.meldalio.rcslib.core.api.terms;

import android.text.TextUtils;

import com.brasavik.rcs.core.Core;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.ClientApi;
import com.meldalio.rcslib.core.api.CoreUnavailableException;

/**
 * Terms {@link ClientApi}.
 */
public final class TermsApi extends ClientApi {
    /**
     * Accepts terms and conditions.
     *
     * @param resId Resource identification string associated with the terms to be accepted.
     * @return the result reported by the terms and conditions service.
     * @throws ApiException If the core is not connected to IMS.
     */
    public static boolean acceptTerms(String resId) throws ApiException {
        // Argument checking comes first, so a null or empty ID fails the same way whether or not
        // the core is up.
        if (TextUtils.isEmpty(resId)) {
            throw new IllegalArgumentException();
        }

        // The core's presence is checked before IMS connectivity, so a missing core raises
        // CoreUnavailableException rather than the IMS ApiException.
        if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        }

        if (!Core.isImsConnected()) {
            throw new ApiException("Core is not connected to IMS");
        }

        // The second argument to acceptTerms is always null here.
        return Core.getInstance()
                .getTermsConditionsService()
                .acceptTerms(resId, null);
    }

    /**
     * Rejects terms and conditions.
     *
     * @param resId Resource identification string associated with the terms to be rejected.
     * @return the result reported by the terms and conditions service.
     * @throws ApiException If the core is not connected to IMS.
     */
    public static boolean rejectTerms(String resId) throws ApiException {
        // Same order of checks as acceptTerms: argument, then core presence, then IMS connection.
        if (TextUtils.isEmpty(resId)) {
            throw new IllegalArgumentException();
        }

        if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        }

        if (!Core.isImsConnected()) {
            throw new ApiException("Core is not connected to IMS");
        }

        // The second argument to rejectTerms is always null here.
        return Core.getInstance()
                .getTermsConditionsService()
                .rejectTerms(resId, null);
    }
}
