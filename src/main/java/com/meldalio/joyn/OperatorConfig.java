/*
 * Lazily created, process-wide holder of operator settings, backed by the application context's
 * resources. applyOperatorSettings copies the SIM's country calling code and a thumbnail-support
 * flag into RcsSettings. The getters read other operator resource values on each call.
 */
package com.meldalio.joyn;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.PhoneUtils;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

public final class OperatorConfig
{
    /**
     * Created on the first getInstance() call; it is package-visible, so other code in this
     * package can also assign it.
     */
    static OperatorConfig instance;
    private Context context;
    
    private OperatorConfig(final Context context) {
        // Only the application context is kept, whichever context is passed in.
        this.context = context.getApplicationContext();
    }
    
    public static OperatorConfig getInstance() {
        // Locking on the class means concurrent first calls still create exactly one instance.
        synchronized (OperatorConfig.class) {
            if (OperatorConfig.instance == null) {
                OperatorConfig.instance = new OperatorConfig(RcsApplication.getInstance());
            }
            return OperatorConfig.instance;
        }
    }
    
    public final void applyOperatorSettings() {
        Timber.d("Synchronizing operator configurations...");
        final TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            Timber.w("Not possible add country code. Telephony service not available.");
        }
        else {
            final String simCountryIso = telephonyManager.getSimCountryIso();
            // A blank ISO code, or a lookup that returns zero or less, leaves the stored country
            // code unchanged. For example, a lookup result of 49 is stored as "+49".
            if (!StringUtils2.isBlank(simCountryIso)) {
                final int countryCodeForRegion = PhoneUtils.getCountryCodeForRegion(simCountryIso);
                if (countryCodeForRegion > 0) {
                    final String countryCode = "+" + countryCodeForRegion;
                    RcsSettings.getInstance().setCountryCode(countryCode);
                }
            }
        }
        // Runs even when the telephony service is missing, so this flag is synced on every call.
        RcsSettings.getInstance().setDtagFileTransferThumbnailSupported(this.context.getResources().getBoolean(R.bool.operator_config_support_dt_ft_thumbnail));
    }
    
    public final int getDefaultChatBackground() {
        return this.context.getResources().getInteger(R.integer.operator_config_default_chat_background);
    }
    
    public final boolean isServiceInformationVisible() {
        return this.context.getResources().getBoolean(R.bool.operator_config_service_information_visible);
    }
    
    public final boolean isShareLocationButtonVisible() {
        return this.context.getResources().getBoolean(R.bool.operator_config_share_location_button_visible);
    }
}
