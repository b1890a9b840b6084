package com.meldalio.joyn.calls.incall.ui.activities;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.contacts.profile.ui.models.ContactProfileViewModel;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.permissions.ui.activities.PermissionsActivity;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

/**
 * Base class for call activities.
 * Shows the contact header with the contact photo and the call option
 * content underneath in the content area frame layout.
 */
public abstract class BaseCallActivity extends PermissionsActivity {

    class ViewHolder {
        /**
         * Root viewgroup for animation target
         */
        @BindView(R.id.ab_flexible_image_layout)
        ViewGroup baseViewGroup;

        @BindView(R.id.toolbar)
        Toolbar toolbar;

        @BindView(R.id.contactBackground)
        ImageView contactBackground;

        /**
         * ViewGroup containing contactPhoto on the left and
         * the displayName and subtitle on the right
         */
        @BindView(R.id.contactHeader)
        ViewGroup contactHeader;

        @BindView(R.id.contactPhoto)
        ContactImageView contactPhoto;

        @BindView(R.id.contactDisplayName)
        TextView displayName;

        @BindView(R.id.contactSubtitle)
        TextView subtitle;

        @BindView(R.id.callState)
        Chronometer callStateChronometer;

        @BindView(R.id.ab_flexible_image_fab)
        FloatingActionButton fab;

        /*
         * Content view containing call option fragment view inflated for us
         */
        @BindView(R.id.content_area)
        FrameLayout content;
    }

    protected abstract void inflateContent(LayoutInflater layoutInflater, FrameLayout container);

    @Inject
    Picasso picasso;

    @Inject
    ContactsApi2 contactsApi;

    /**
     * Activity views going here
     */
    ViewHolder views;
    ContactProfileViewModel viewModel;

    /**
     * View is hidden or not
     */
    boolean contentHidden = false;

    /**
     * Shows or hides the contact photo and aligns the header texts accordingly.
     */
    void updateLayout(int visibility) {
        views.contactPhoto.setVisibility(visibility);
        // With the photo visible the texts align to the start beside it; without it they are
        // centered.
        final int gravity = (visibility == View.VISIBLE) ? Gravity.START : Gravity.CENTER_HORIZONTAL;
        views.displayName.setGravity(gravity);
        views.subtitle.setGravity(gravity);
        views.callStateChronometer.setGravity(gravity);
    }

    protected void loadPhoneNumber() {
        // The intent extra comes first; the Call Manager's number is used only when it parses
        // empty.
        PhoneNumber phoneNumber = PhoneNumber.parse(getIntent().getStringExtra("phoneNumber"));
        if (phoneNumber.isEmpty()) {
            // get number from Call Manager instead
            phoneNumber = RcsApplication.getRcsComponent().getGsmCallApi().getRemoteNumber();

            Timber.v("Intent phone number was empty: got %1$s from Call Manager", phoneNumber);
        }

        Timber.v("Intent phone number: %1$s", phoneNumber);
        // Observed by the PhoneNumberObserver registered in onCreate.
        viewModel.postPhoneNumber(phoneNumber);
    }

    protected final void setDisplayName(String displayName) {
        views.displayName.setText(displayName);
    }

    protected final void setCallTimer(final @Nullable String init, long time) {
        if (time > 0) {
            // Chronometer measures from its base on the SystemClock.elapsedRealtime timebase, so
            // time must use that clock. Zero or negative stops the timer.
            views.callStateChronometer.setBase(time);
            views.callStateChronometer.start();
        } else {
            views.callStateChronometer.stop();
        }
        if (!StringUtils2.isBlank((CharSequence) init)) {
            // A running chronometer overwrites this text at its next tick, so it stays only while
            // the timer is stopped.
            views.callStateChronometer.setText(init);
        }
        views.callStateChronometer.setVisibility(View.VISIBLE);
    }

    protected final void setContentHidden(boolean hidden) {
        // Hiding removes the photo, but passing false does not show it again.
        contentHidden = hidden;
        if (hidden) {
            // hide the contact photo
            updateLayout(View.GONE);
        }
    }

    protected final FloatingActionButton getFloatingButton() {
        // Null before onCreate has bound the views.
        if (views != null)
            return views.fab;
        else
            return null;
    }

    protected final void clearSubtitle() {
        views.subtitle.setText(null);
        // TextUtils.isEmpty(null) is true, so this always hides the subtitle.
        views.subtitle.setVisibility(TextUtils.isEmpty(null) ? View.GONE : View.VISIBLE);
    }

    protected final String getPhoneNumber() {
        return viewModel.requirePhoneNumber().getNumber();
    }

    @Override
    protected int getThemeResourceId(int currentThemeResourceId) {
        // use theme with translucent status bar when needed
        return ThemeUtils.getTranslucentTheme(currentThemeResourceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before ButterKnife.bind, which looks the views up in this layout.
        setContentView(R.layout.activity_base_call);

        // inject dependencies
        RcsApplication.getRcsComponent().inject(this);

        views = new ViewHolder();
        // Binding throws if any annotated view is missing from activity_base_call.
        ButterKnife.bind(views, this);

        setSupportActionBar(views.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // initialize the contacts API if needed
        if (!contactsApi.isInitialized()) {
            contactsApi.initialize();
        }

        /*
         * Get contact information from intent
         */
        PhoneNumber phoneNumber = PhoneNumber.parse(getIntent().getStringExtra("phoneNumber"));
        if (phoneNumber.isEmpty()) {
            // get number from Call Manager instead
            phoneNumber = RcsApplication.getRcsComponent().getGsmCallApi().getRemoteNumber();
        }

        // Created before inflateContent so subclasses can use viewModel while inflating.
        viewModel = ViewModelProviders.of(this).get(ContactProfileViewModel.class);
        viewModel.loadContact(phoneNumber);
        viewModel.getContact().observe(this, new ContactChangeObserver(this));
        viewModel.getPhoneNumber().observe(this, new PhoneNumberObserver(this));

        // inflate content for subclass
        inflateContent(getLayoutInflater(), views.content);

        // correct transition name set from calling activity
        if ("BaseCallActivity:contact_profile_photo".equals(getIntent().getStringExtra("windowSharedTransition"))) {
            // Only applied when the caller asked for exactly this name, so the shared element
            // transition can match.
            ViewCompat.setTransitionName(views.contactPhoto, "BaseCallActivity:contact_profile_photo");
        }

        // post the phone number from the calling Intent
        loadPhoneNumber();
    }

    @Override
    protected void onResume() {
        super.onResume();

        baseActivityController.onResume();
    }

    /**
     * Continue when all permissions granted.
     */
    @Override
    protected void onMandatoryPermissionsGranted() {
        viewModel.onPermissionsGranted();
    }

    /**
     * Left empty, so the base class does not set a status bar color here.
     */
    @Override
    protected void setWindowStatusBarColor() {
    }

}
