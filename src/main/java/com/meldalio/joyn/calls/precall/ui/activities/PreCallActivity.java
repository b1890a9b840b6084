/*
 * Pre-call screen that shows a contact's profile and lets the user compose enriched-call options
 * before dialing. onCreate loads the contact into a view model whose observers fill the header. It
 * then either leaves (no calling, or no enriched calling) or builds a CallComposerPresenter over
 * the form and options menu. Lifecycle events, permission results and activity results are
 * forwarded to that presenter, and onResume switches between the call controls and a permission
 * prompt. Tapping the call button posts the activity on the event bus, starts the call and marks
 * the screen to finish at the next pause.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.squareup.picasso.Picasso;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.calls.precall.PreCallHolder;
import com.meldalio.joyn.calls.precall.ui.CallComposerPresenter;
import com.meldalio.joyn.calls.precall.ui.PrecallScreen;
import com.meldalio.joyn.calls.precall.ui.StateCallbacks;
import com.meldalio.joyn.calls.precall.ui.widget.ContactProfileEnCallForm;
import com.meldalio.joyn.calls.precall.ui.widget.PreCallMenuView;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.common.UiHelper;
import com.meldalio.joyn.contacts.profile.ui.models.ContactProfileViewModel;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.joyn.permissions.ui.activities.PermissionsActivity;
import com.meldalio.joyn.permissions.ui.widget.PermissionsView;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ViewUtils;
import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

/**
 * Pre-call screen.
 */
public class PreCallActivity extends PermissionsActivity implements PrecallScreen {
    /**
     * Set by onStartCallClick; once true, the next onPause finishes the activity with its
     * transition.
     */
    private boolean finishAfterCall = false;

    /**
     * Checked on every resume; unless both are granted, the permission view replaces the call
     * controls.
     */
    static final String[] requiredPermissions = new String[] { Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS };

    @Inject
    CallStateController gsmCallApi;

    @Inject
    ContactsApi2 contactApi;

    @Inject
    Picasso picasso;

    /**
     * Stays null when onCreate returns early because the device cannot place calls or enriched
     * calling is off.
     */
    CallComposerPresenter presenter;

    @Nullable
    @BindView(R.id.focus_catcher)
    View focusCatcherView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.menu_options)
    PreCallMenuView preCallOptionsMenuView;

    @BindView(R.id.contact_profile_encall_form)
    ContactProfileEnCallForm enCallForm;

    @BindView(R.id.pre_call_permissions)
    PermissionsView permissionsInfo;

    @BindView(R.id.contact_profile_action_call)
    View fabCall;

    @BindView(R.id.contact_info_background)
    ImageView contactInfoBackground;

    @BindView(R.id.contact_profile_photo)
    ContactImageView profilePhoto;

    @BindView(R.id.contact_profile_display_name)
    TextView displayNameView;

    @BindView(R.id.contact_profile_last_active)
    TextView lastActiveView;

    @BindView(R.id.contact_profile_text_container)
    View textContainer;

    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;

    /** The view model (MVVM) */
    ContactProfileViewModel viewModel;

    /** Snackbar instance for showing errors */
    private Snackbar snackbar;

    /**
     * Created with the activity and registered in onCreate as the options menu's visibility
     * listener.
     */
    private final StateCallbacks stateListener = new CallFormController(this);

    /**
     * The number travels as a string under the phoneNumber extra and is parsed again in onCreate.
     * A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static Intent createIntent(Context context, PhoneNumber phoneNumber) {
        Intent i = new Intent(context, PreCallActivity.class);
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("phoneNumber", phoneNumber.getNumber());
        return i;
    }

    @Override
    protected int getThemeResourceId(int themeId) {
        return ThemeUtils.getTranslucentTheme(themeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before ButterKnife.bind because binding looks up views in it; a
        // required view missing from it makes binding throw.
        setContentView(R.layout.activity_precall);
        RcsApplication.getRcsComponent().inject(this);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        PhoneNumber phoneNumber = PhoneNumber.parse(getIntent().getStringExtra("phoneNumber"));

        // initialize view model
        viewModel = ViewModelProviders.of(this).get(ContactProfileViewModel.class);
        // The contact is loaded before the capability checks because the fallback below reads the
        // phone number from the view model.
        viewModel.loadContact(phoneNumber);

        // observe profile photo color
        viewModel.getAvatarColor()
                 .observe(this, new ContactColorObserver(this));

        // observe contact
        viewModel.getContact()
                 .observe(this, new ContactDisplayObserver(this));

        // observe contact info
        viewModel.getContactInfo()
                 .observe(this, new ContactInfoObserver(this));

        // GSMCall support
        if (!CallHelper.canPlaceCall(this)) {
            Timber.w("Not possible open pre-call screen. Start call not supported.");
            finish();
            return;
        }

        // enriched call support
        if (!RcsSettings.getInstance().isServiceActivated() || !RcsSettings.getInstance().isEnrichedCallSupported()) {
            Timber.i("Not possible open pre-call screen. EC support not available.");
            // Without enriched calling, the call is placed at once through
            // CallHelper.startCallDefault and this screen closes.
            CallHelper.startCallDefault(this.getApplicationContext(), viewModel.requirePhoneNumber());
            finish();
            return;
        }

        // presenter (MVP)
        presenter = new CallComposerPresenter(this, enCallForm, preCallOptionsMenuView, viewModel.getContactInfo().getValue());
        presenter.onStart();

        // track app bar state
        appBarLayout.addOnOffsetChangedListener(new ToolbarOffsetListener(this));

        // add option listener
        preCallOptionsMenuView.setVisibilityListener(stateListener);

        // add permission request options
        permissionsInfo.setAllowListener(new PermissionRequestCallback(this));
    }

    @Override
    protected void setWindowStatusBarColor() {
        // intentionally empty
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();

        // Checked on each resume, so permissions granted or revoked in system settings while the
        // screen was away are picked up.
        if (isPermissionsGranted(requiredPermissions)) {
            showCallControls();
        } else {
            showPermissionsView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();

        // The first pause after onStartCallClick finishes this screen, reversing its activity
        // transition where supported.
        if (finishAfterCall) {
            ActivityCompat.finishAfterTransition(this);
        }
    }


    @Override
    protected void onDestroy() {
        // Null when onCreate left early, so there is nothing to release.
        if(presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The options menu handles the back press first.
        if (!preCallOptionsMenuView.isPanelEnabled()) {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.contact_profile_action_call)
    public void onStartCallClick() {
        Timber.d("Start call");
        // store pre-call activity instance
        EventBus.getDefault().post(new PreCallHolder(this));
        // start call via presenter
        presenter.startCall();
        // set finish flag
        finishAfterCall = true;
    }

    @Override
    public final void hideOptions() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    @Override
    public final void showOptions() {
        // Only one snackbar exists at a time: a call while one is showing does nothing, and
        // hideOptions clears the reference so the next call makes a new one.
        if (snackbar == null) {
            // LENGTH_INDEFINITE keeps the session error visible until hideOptions dismisses it.
            snackbar = Snackbar.make(findViewById(R.id.precall_root), R.string.precall_session_error, Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.getView().setBackgroundColor(Color.DKGRAY);
            snackbar.show();
        }
    }

    @Override
    public final void setEditing(boolean editing) {
        // hide phone number or display name
        textContainer.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);

        // disable toolbar
        getSupportActionBar().setDisplayOptions(editing ? 0 : ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * Proceeds required permissions.
     * 
     * @see PermissionsActivity#onMandatoryPermissionsGranted()
     */
    @Override
    protected void onMandatoryPermissionsGranted() {
        viewModel.onPermissionsGranted();
    }

    /**
     * Handles request permission result.
     *
     * @param requestCode the unique code to check
     * @param permissions the requested permissions
     * @param grantState the permission states
     * @see PermissionsActivity#onRequestPermissionResult(int, String[], int[])
     */
    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantState) {
        final boolean granted = PermissionUtils.allGranted(permissions, grantState);

        // Request code 1 is answered here by showing either the call controls or the permission
        // view; every other code goes to the presenter, which gets either the grant or the denial.
        switch (requestCode) {
            case 1:
                if (granted) {
                    viewModel.onPermissionsGranted();
                    showCallControls();
                } else {
                    showPermissionsView();
                }
                break;

            default:
                if (granted) {
                    presenter.onPermissionResult(requestCode);
                } else {
                    presenter.onPermissionDenied(requestCode);
                }
                break;
        }
    }

    /**
     * Passes the activity result to the presenter.
     * 
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the intent
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter receives every result, including request code 14 from the location dialog
        // listener.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /** Shows the last active time of the contact if it is supported */
    void showLastActive(RcsContactInfo info) {
        // lastActiveView becomes null after unbind; a null info or a contact without last-active
        // support hides the line.
        if (lastActiveView != null) {
            if (info != null) {
                Capabilities capabilities = info.getCapabilities();
                if (capabilities.isLastActiveSupported()) {
                    lastActiveView.setVisibility(View.VISIBLE);
                    // Example: a contact that supports last-active shows the formatted time and
                    // returns early, skipping the GONE branches below.
                    lastActiveView.setText(UiHelper.formatLastActive(this, capabilities.getLastActive()));
                    return;
                }
                lastActiveView.setVisibility(View.GONE);
                return;
            }
            lastActiveView.setVisibility(View.GONE);
        }
    }

    /** Returns true if no rationale has to be shown for any of the given permissions */
    boolean noRationaleRequired(String[] permissions) {
        // Returns false at the first permission that needs a rationale; an empty array gives true.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                return false;
            }
        }
        return true;
    }

    /** Shows call controls under profile card */
    private void showCallControls() {
        // Permission view hidden, call button and options shown; this is the inverse of
        // showPermissionsView.
        ViewUtils.setVisibilityIfChanged(permissionsInfo, View.GONE);
        ViewUtils.setVisibilityIfChanged(fabCall, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(findViewById(R.id.pre_call_options), View.VISIBLE);
    }

    /** Shows permission request view under profile card */
    private void showPermissionsView() {
        ViewUtils.setVisibilityIfChanged(fabCall, View.GONE);
        // The options area is INVISIBLE, not GONE, so it keeps its space while the call button is
        // removed entirely.
        ViewUtils.setVisibilityIfChanged(findViewById(R.id.pre_call_options), View.INVISIBLE);
        ViewUtils.setVisibilityIfChanged(permissionsInfo, View.VISIBLE);
    }
}
