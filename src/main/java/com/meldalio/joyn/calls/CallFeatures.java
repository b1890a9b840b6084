package com.meldalio.joyn.calls;

import android.content.Context;
import android.os.Build;

import com.meldalio.joyn.ComponentsEnabler;
import com.meldalio.joyn.calls.dialer.ui.activities.DialerActivity;
import com.meldalio.joyn.widget.CallsWidget;

/**
 * Default call application will run on android:api >= 23.
 * This functionality enabled all call related components.
 */
public final class CallFeatures extends ComponentsEnabler {

    public CallFeatures(Context context) {
        super(context);
    }

    /**
     * These components are enabled or disabled together as the call feature.
     */
    @Override
    protected final void registerComponents(){
        addComponent("com.meldalio.joyn.JoynSplashCallActivity");
        addComponent(DialerActivity.class);
        // Call application
        addComponent("com.meldalio.joyn.DefaultCallApp");
        addComponent(CallsWidget.class);
        // CallService requires API 23, so it is only added from M on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            addComponent(CallService.class);
        }
    }
}
