/*
 * Shows the license agreement together with an icon and label for the service connection state.
 * onCreate binds the views, shows the disconnected state, and starts LicenseTextLoadTask. While
 * the screen is started it is subscribed to the event bus, and each FlagValue event redraws the
 * state.
 */
package com.meldalio.joyn.start.ui.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.ui.widget.TintManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

public class LicenseAgreementActivity extends CustomABActivity {
    @BindView(R.id.licence_agreement_text) TextView view;
    @BindView(R.id.licence_agreement_scroll_view) ScrollView scrollView;
    @BindView(R.id.licence_agreement_service_state) TextView serviceStatusView;
    @BindView(R.id.licence_agreement_service_icon) ImageView serviceIconView;

    @Override
    protected int getContentViewId() {
        return R.layout.license_agreement_content_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Starts in the disconnected state until the first FlagValue event arrives.
        updateServiceState(false);

        new LicenseTextLoadTask(this).execute();
    }

    private void updateServiceState(boolean isConnected) {
        if (isConnected) {
            serviceStatusView.setText(getString(R.string.ims_connected));
            TypedValue typedValue = new TypedValue();
            // Resolves the theme's customPrimaryColor attribute; typedValue.data then holds the
            // color used to tint the connected icon.
            getTheme().resolveAttribute(R.attr.customPrimaryColor, typedValue, true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_service_connected);
            getTintManager().applyColorFilter(drawable, typedValue.data);
            serviceIconView.setImageDrawable(drawable);
        } else {
            serviceStatusView.setText(getString(R.string.ims_disconnected));
            // The disconnected icon is set from its resource without tinting.
            serviceIconView.setImageResource(R.drawable.ic_service_disconnected);
        }
    }

    /**
     * Being sticky, the subscription also receives the most recently posted FlagValue as soon as
     * onStart registers. The state is therefore refreshed on every return to the screen, not only
     * on new events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventImsRegistration(FlagValue value) {
        Timber.v("handleImsConnected: %1$s", value.empty);
        // The flag's empty field is passed as the connected argument.
        updateServiceState(value.empty);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStart and onStop, so events update the views only while
        // the screen is started.
        EventBusUtils.registerSubscriber(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusUtils.unregisterSubscriber(this);
    }
}
