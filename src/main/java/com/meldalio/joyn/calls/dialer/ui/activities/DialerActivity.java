/*
 * Runs the dialer screen. The keypad and number field feed a query to a contact-search loader, a
 * result list shows footers for calling or adding the typed number, and buttons start calls. On
 * first creation the screen opens with a circular reveal centred on a point given by intent
 * extras, then slides the keypad in through DialerAnimator. Calls go through placeCall, which
 * keeps the number in pendingNumber so that a later permission grant can retry it; the voicemail
 * path retries the same way through request code 2. The tone player is started in onResume and
 * released in onStop.
 */
package com.meldalio.joyn.calls.dialer.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import timber.log.Timber;

import com.brasavik.rcs.utils.AppUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.dialer.ContactEntry;
import com.meldalio.joyn.calls.dialer.ContactSearchLoader;
import com.meldalio.joyn.calls.dialer.ui.DialerAnimator;
import com.meldalio.joyn.calls.dialer.ui.DialerTonePlayer;
import com.meldalio.joyn.calls.dialer.ui.adapters.DialerAdapter;
import com.meldalio.joyn.calls.dialer.ui.widget.DialerSearchView;
import com.meldalio.joyn.calls.dialer.ui.widget.DialerView;
import com.meldalio.joyn.calls.precall.PreCallLauncher;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomToolBar;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.ui.widget.RevealView;
import com.meldalio.rcslib.utils.NetworkUtils2;
import com.meldalio.rcslib.utils.StringUtils2;

import java.util.Collections;
import java.util.List;

/**
 * Main dialer class. Accepts dialed number input and allows user to perform multiple actions on dialed contact,
 * like making a call or adding contact.
 */
public class DialerActivity extends CustomABActivity implements LoaderManager.LoaderCallbacks, DialerView.DialerListener {

    @BindView(R.id.dialer_view)
    protected DialerView dialerView;
    @BindView(R.id.dialer_dialpad)
    protected View dialpadView;
    @BindView(R.id.dialer_list)
    protected ListView listView;
    @BindView(R.id.dialer_reveal_view)
    protected RevealView revealView;
    @BindView(R.id.dialer_number)
    protected EditText numberView;

    DialerSearchView searchView;
    /**
     * The current search text. It starts empty and changes only through updateQuery, which skips
     * null and unchanged values; onCreateLoader and onLoadFinished read it.
     */
    String query = "";
    DialerAdapter adapter;
    private DialerTonePlayer tonePlayer;
    /**
     * The last outgoing number from the call log, filled asynchronously by LastOutgoingCallTask on
     * each resume. Pressing call with an empty field puts it in the number field.
     */
    private String lastOutgoingNumber;
    private TextView addContactText;
    private TextView numberFooterText;
    DialerAnimator animator;
    /**
     * The orientation at creation, which selects horizontal or vertical slides for the dialpad.
     */
    boolean isLandscape;

    /**
     * Footers that onLoadFinished removes and re-adds after each load.
     */
    View numberFooter;
    View addContactFooter;

    ContactsApi2 contactsService;
    CapabilityManager capabilityRequester;

    /**
     * The last number passed to placeCall, kept so that a call-permission grant can retry it.
     */
    private PhoneNumber pendingNumber = PhoneNumber.EMPTY;
    private Unbinder unbinder;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_dialer;
    }

    @Override
    public void onBackPressed() {
        // Back first slides the keypad away to reveal the results when the keypad is shown and
        // there is a query; otherwise it leaves the screen.
        if (dialpadView.isShown() && !StringUtils2.isBlank(query)) {
            animator.hideDialpad(isLandscape);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        RcsApplication.getRcsComponent().inject(this);

        // fabSize defaults to 1, which gives an integer radius of 1 / 2 = 0 below, so without
        // extras the reveal centre is (0, 0).
        int fabLeft = 0, fabTop = 0, fabSize = 1;

        Window window = getWindow();
        // A transparent window background, so areas the views do not paint show what lies beneath
        // the activity.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        adapter = new DialerAdapter(this);
        listView.setOnScrollListener(new DialerScrollListener(this));
        listView.setOnItemClickListener(new DialerItemClickListener(this));

        // Both footers are built from the same layout: one shows the typed number, and the other
        // shows an add-to-contacts label with the number.
        numberFooter = getLayoutInflater().inflate(R.layout.dialer_footer_item, listView, false);
        numberFooterText = (TextView) numberFooter.findViewById(R.id.dialer_footer_item_number);
        ContactImageView footerImage = (ContactImageView) numberFooter.findViewById(R.id.dialer_footer_item_photo);
        footerImage.loadPhoneNumberPicture("");

        addContactFooter = getLayoutInflater().inflate(R.layout.dialer_footer_item, listView, false);
        TextView textView = (TextView) addContactFooter.findViewById(R.id.dialer_footer_item_text);
        textView.setText(R.string.dialer_add_to_contacts);
        addContactText = (TextView) addContactFooter.findViewById(R.id.dialer_footer_item_number);
        ContactImageView addPhotoImage = (ContactImageView) addContactFooter.findViewById(R.id.dialer_footer_item_photo);
        addPhotoImage.loadPhoneNumberPicture("");

        listView.setAdapter(adapter);

        // Keeps the system keyboard from opening when the number field takes focus, since input
        // comes from the keypad; before API 21 the field is made selectable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            numberView.setShowSoftInputOnFocus(false);
        } else {
            numberView.setTextIsSelectable(true);
        }

        findViewById(R.id.dialer_dialpad_spacer).setOnTouchListener(new DialerTouchListener(this));

        CustomToolBar toolBar = getToolbarView();
        searchView = (DialerSearchView) getLayoutInflater().inflate(R.layout.dialer_search_bar, toolBar, false);
        toolBar.setCustomView(searchView);
        if (searchView != null) {
            searchView.setListener(new DialerSearchListener(this));
        }

        tonePlayer = new DialerTonePlayer();
        // The loader builds its search from query, which is empty at this point.
        getSupportLoaderManager().initLoader(R.id.loader_activity_dialer, null, this);

        if (getSupportActionBar() != null) {
            // The action bar starts hidden; DialerAnimator's listeners and ShowActionBarTask later
            // hide and show it along with the keypad.
            getSupportActionBar().hide();
        }

        // The animator looks up the keypad, both buttons and the list inside this container.
        animator = new DialerAnimator(getSupportActionBar(), findViewById(R.id.dialer_container), revealView);

        // Runs only on first creation, so the reveal is not replayed after a restore or a
        // configuration change.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                fabLeft = extras.getInt("dialer.fab.left");
                fabTop = extras.getInt("dialer.fab.top");
                fabSize = extras.getInt("dialer.fab.width");
            }
            // The extras give the button's top-left corner and width, and adding half the width
            // moves to its centre; for example, left 100, top 200 and width 56 give a centre of
            // (128, 228).
            int fabRadius = fabSize / 2;
            fabLeft = fabLeft + fabRadius;
            fabTop = fabTop + fabRadius;
            // A pre-draw listener runs before revealView's next draw, after layout has given the
            // view its size, and receives the centre and the button size.
            revealView.getViewTreeObserver().addOnPreDrawListener(new DialerPreDrawListener(this, revealView, fabLeft, fabTop, fabSize));
        }
    }

    @Override
    public Loader<List<ContactEntry>> onCreateLoader(int id, Bundle args) {
        // Reads the query field, so updateQuery sets it before restarting the loader.
        return new ContactSearchLoader(this, query);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // An unchecked cast that matches the loader type created in onCreateLoader.
        final List<ContactEntry> contactEntryList = (List<ContactEntry>) data;
        if (contactEntryList != null) {
            adapter.updateContacts(contactEntryList, query);
        }
        // Footers are removed first so that each load leaves at most one of each, including when
        // the query has become blank.
        listView.removeFooterView(numberFooter);
        listView.removeFooterView(addContactFooter);

        if (!StringUtils2.isBlank(query)) {
            numberFooterText.setText(query);
            listView.addFooterView(numberFooter);
            // The add-to-contacts footer appears only when no stored contact already has this
            // number.
            boolean containsContact = ContactUtils.hasContact(query, this);
            if (!containsContact) {
                addContactText.setText(query);
                listView.addFooterView(addContactFooter);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the list and uses an empty query.
        adapter.updateContacts(Collections.<ContactEntry>emptyList(), "");
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] results) {
        // Acts only when every requested permission is granted; code 1 comes from placeCall and
        // code 2 from onVoicemailRequested.
        if (PermissionUtils.allGranted(permissions, results)) {
            if (requestCode == 1) {
                // pendingNumber holds the number from the placeCall call that asked for the
                // permission.
                if (pendingNumber != null) {
                    placeCall(pendingNumber);
                } else {
                    Timber.w("Could not start call after permission given");
                }
            } else if (requestCode == 2) {
                onVoicemailRequested();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tone player is started on each resume because onStop releases it, and only then is
        // it passed to the dialer view as its key handler.
        tonePlayer.start(this);
        dialerView.setKeyHandler(tonePlayer);
        dialerView.setDialerListener(this);
        // Cleared before the background lookup, so a call press during the lookup sees no previous
        // number; the task receives this activity as its context.
        lastOutgoingNumber = "";
        new LastOutgoingCallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        if (getIntent() != null) {
            String action = getIntent().getAction();
            // A view, call-button or dial intent carries the number as its data string, which is
            // parsed, formatted and put into the number field.
            if (!StringUtils2.isBlank(action)
                    && (action.equals(Intent.ACTION_VIEW) || action.equals(Intent.ACTION_CALL_BUTTON) || action
                    .equals(Intent.ACTION_DIAL))) {
                String number = getIntent().getDataString();
                PhoneNumber phoneNumber = PhoneNumber.parse(number);
                number = contactsService.formatNumber(phoneNumber);
                numberView.setText(number);
            }
        }
    }

    @Override
    protected void onStop() {
        // Frees the tone generator before the activity stops; onResume creates it again.
        tonePlayer.release();
        super.onStop();
    }

    @Override
    protected void setUpNavigationBarDisplayOptions() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        // Zero insets let the custom search view span the toolbar's full width.
        getToolbarView().setContentInsetsAbsolute(0, 0);
    }

    @OnClick(R.id.dialer_fab_dialpad)
    protected void showDialpad() {
        if (animator != null) {
            animator.showDialpad(isLandscape);
        }
        numberView.setText(query);
        numberView.setSelection(numberView.getText().length());
    }

    /**
     * Requests the call permission again instead of showing a rationale.
     *
     * @param requestCode code representing currently requested feature.
     * @param permissions permissions required by feature represented by <b>requestCode</b>.
     */
    @Override
    public void showRequestPermissionsRationale(int requestCode, String... permissions) {
        // Only the call permission (code 1) is requested again; for any other code nothing
        // happens.
        if (1 == requestCode) {
            requestUserPermissions(requestCode, permissions);
        }
    }

    /**
     * Click call button callback.
     */
    @OnClick(R.id.dialer_fab_call)
    protected void startVoiceCall() {
        String number = numberView.getText().toString();
        // With an empty field, the first press loads the last outgoing number so a second press
        // calls it; when there is no such number, a toast reports the empty number.
        if (StringUtils2.isBlank(number)) {
            if (StringUtils2.isBlank(lastOutgoingNumber)) {
                Toast.makeText(this, getString(R.string.dialer_empty_number), Toast.LENGTH_LONG).show();
            } else {
                numberView.setText(lastOutgoingNumber);
                numberView.setSelection(numberView.getText().length());
            }
        } else {
            dialNumber(number);
        }
    }

    /**
     * Handles the voicemail request: checks the phone state permission and flight mode, then calls the
     * voicemail number or shows an info dialog when none is available.
     */
    @Override
    public final void onVoicemailRequested() {
        TelephonyManager tManager = null;

        // Without READ_PHONE_STATE the voicemail number cannot be read. The request uses code 2,
        // so a grant calls this method again through onRequestPermissionResult.
        if (!AppUtils.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            Timber.e("Can't call voice mail, missing READ_PHONE_STATE permission");
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE},
                    2);
            return;
        }

        // In airplane mode no call is attempted, and a dialog explains why.
        if (NetworkUtils2.isAirplaneModeOn(this)) {
            new InfoDialog.Builder(this)
                    .setTitleText(getString(R.string.dialer_flight_mode_title))
                    .setMessageText(getString(R.string.dialer_flight_mode_message))
                    .setButtonLabel(getString(R.string.dialer_flight_mode_close_btn))
                    .create().show();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            }
            final PhoneNumber voicemailNumber = tManager != null ? PhoneNumber.parse(tManager.getVoiceMailNumber()) : null;

            // A missing or empty voicemail number leads to an explanatory dialog instead of a
            // call.
            if ((voicemailNumber != null) && (!voicemailNumber.isEmpty())) {
                placeCall(voicemailNumber);
            } else {
                new InfoDialog.Builder(this)
                        .setTitleText(getString(R.string.dialer_voicemail_title))
                        .setMessageText(getString(R.string.dialer_voicemail_message))
                        .setButtonLabel(getString(R.string.dialer_voicemail_close_btn))
                        .create().show();
            }
        }
    }

    @Override
    public final void onNumberChanged(String newQuery) {
        // Keypad input updates the search query and mirrors it into the search bar.
        updateQuery(newQuery);
        searchView.setQuery(query);
    }

    final void dialNumber(String number) {
        PhoneNumber phoneNumber = PhoneNumber.parse(number);
        placeCall(phoneNumber);
    }

    /**
     * Method performing all actions surrounding phone call.
     * Stores the number, checks that a call can be placed and that the call permission is granted, then starts
     * the call directly when a call is already in progress, or through {@link PreCallLauncher} otherwise.
     *
     * @param number - {@link PhoneNumber} to perform call to.
     */
    void placeCall(@NonNull final PhoneNumber number) {
        Timber.i("Start call with: %s", number);
        // Stored before any check so that onRequestPermissionResult can retry this number after a
        // call-permission grant.
        pendingNumber = number;
        if (!CallHelper.canPlaceCall(this)) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // When the permission is missing the call stops here; a grant for request code 1 later
        // calls placeCall again.
        boolean permissionsGranted = checkAndRequestPermissions(1, Manifest.permission.CALL_PHONE);
        if (permissionsGranted) {
            // During an ongoing call the number goes straight to the default calling path;
            // otherwise PreCallLauncher runs first and receives a DialerFinishRunnable for this
            // activity.
            if (CallHelper.isCallInProgress(RcsApplication.getInstance())) {
                CallHelper.startCallDefault(RcsApplication.getInstance(), number);
            } else {
                new PreCallLauncher.Builder(number).setActivity(this)
                        .build()
                        .startCall(new DialerFinishRunnable(this));
            }
        }
    }

    /**
     * Method responsible for updating main Loader query.
     *
     * @param query - string query to update loader with.
     */
    final void updateQuery(String query) {
        // Null or unchanged queries are ignored, so repeated identical input does not restart the
        // loader.
        if (query != null && !query.equals(this.query)) {
            this.query = query;
            // restartLoader calls onCreateLoader, which builds a new ContactSearchLoader from the
            // updated query.
            getSupportLoaderManager().destroyLoader(R.id.loader_activity_dialer);
            getSupportLoaderManager().restartLoader(R.id.loader_activity_dialer, null, this);
            // Capabilities are fetched only for queries of at least six characters that parse as
            // mobile numbers; for example, "12345" never triggers a request.
            if (query.length() >= 6 && PhoneNumber.parse(query).isMobile()) {
                Timber.d("Query updated: request contact capabilities [query: %1$s]", query);
                capabilityRequester.getCapabilitiesNowFor(query);
            }
        }
    }

    /**
     * Reads the last outgoing number from the call log off the main thread; params[0] is the
     * context passed by onResume.
     */
    private final class LastOutgoingCallTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            // Without both call-log permissions this returns null, and onPostExecute then stores
            // null in lastOutgoingNumber.
            if (AppUtils.hasPermissions((Context)(params[0]), Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)) {
                return CallLog.Calls.getLastOutgoingCall((Context) (params[0]));
            } else {
                Timber.e("Can't get last outgoing call, missing permission");
                return null;
            }
        }

        @Override
        protected final void onPostExecute(Object o) {
            String str = (String) o;
            // onPostExecute runs on the main thread, so assigning the activity field here needs no
            // locking.
            lastOutgoingNumber = str;
        }
    }
}
