/*
 * Exposes the multi client checks through one object that forwards every call to a strategy chosen
 * once at construction, so callers need not know the Android version.
 */
package com.meldalio.joyn.multiclient;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;

/**
 * Controller class to wrap multiclient strategies
 */
public class MultiClientController implements MultiClientStrategy {

    private MultiClientStrategy strategy;

    public MultiClientController(Context context) {
        // On API 24 (N) and newer the default SMS app decides availability, and older versions
        // look for another activated RCS client. The choice never changes afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            strategy = new DefaultSmsStrategy(context);
        } else {
            strategy = new LegacyMultiClientStrategy(context);
        }
    }

    @Override
    public final void showMultiClientDialog(Activity activity) {
        strategy.showMultiClientDialog(activity);
    }

    @Override
    public final boolean isServiceAvailable() {
        return strategy.isServiceAvailable();
    }

    @Override
    public final boolean checkServiceActivation(boolean serviceEnabled) {
        return strategy.checkServiceActivation(serviceEnabled);
    }

    @Override
    public final void launchDeactivation() {
        strategy.launchDeactivation();
    }

    @Nullable
    @Override
    public final CharSequence getOtherClientLabel() {
        return strategy.getOtherClientLabel();
    }
}
