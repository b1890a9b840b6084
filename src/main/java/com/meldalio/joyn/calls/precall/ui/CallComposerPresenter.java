/*
 * Drives the pre-call screen: the user sets urgent, subject, picture and location options on a
 * ComposerView, and the presenter keeps an enriched-call composer session open to the contact so
 * those values can go out with the call. The constructor binds the shared static handler to this
 * instance, and onStart runs once to check support, wire listeners, select default options and
 * register on EventBus. Capability events and the sticky FlagValue event lead to
 * startComposerSession, either directly or through MSG_REQUEST_SESSION. Session callbacks schedule
 * retries after 5 seconds and post MSG_SESSION_STARTED or MSG_SESSION_ERROR, which enable or
 * disable the options panel. resume must have been called before any session can start, startCall
 * pushes the values into the session and places the call, and destroy tears everything down.
 */
package com.meldalio.joyn.calls.precall.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.FileTransferHelper;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.camera.ui.activities.CameraActivity;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.common.ui.dialogs.ListDialog;
import com.meldalio.joyn.location.LocationHelper;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.joyn.location.ui.activities.LocationActivity;
import com.meldalio.joyn.permissions.ui.activities.PermissionsActivity;
import com.meldalio.rcslib.core.BaseEventBusSubscriber;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;
import com.meldalio.rcslib.core.api.enrichedcall.CallSessionListener;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.api.ec.call.CallListener;
import com.meldalio.rcslib.core.api.ec.call.CallSession;
import com.meldalio.rcslib.core.capability.CallStateEvent;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.files.FileUtils2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

/**
 * Business logic of the pre-call screen presented before outgoing calls.
 */
public final class CallComposerPresenter extends BaseEventBusSubscriber implements LocationListener, ActionMode.Callback, View.OnClickListener,
        TextView.OnEditorActionListener, OptionListener, CallListener {

    /**
     * Filled by the inject call in the constructor. destroy nulls capabilityService, and the
     * handler then logs a warning instead of querying capabilities.
     */
    @Inject CapabilityManager capabilityService;
    @Inject CallStateController callService;
    @Inject ContactsApi2 contactService;
    @Inject ContactBlockingManager contactRepository;
    @Inject EnrichedCallApi composerApi;

    /**
     * These three views are set by the constructor and nulled by destroy; the handler checks
     * composerView and optionsPanel for null before acting on a message.
     */
    PrecallScreen screen;
    ComposerView composerView;
    OptionsPanel optionsPanel;

    /* Misc internals */
    private LocationHelper locationHelper;
    /**
     * Replaced by a fresh lookup on every capability event that carries an RCS service, so it can
     * become null there.
     */
    private RcsContactInfo contact;
    private View focusCatcher;
    /**
     * resumed gates session starts; started makes onStart and destroy run at most once each.
     */
    private boolean resumed;
    private boolean started;

    /* Session handling */
    private AtomicBoolean destroying = new AtomicBoolean(false);
    /**
     * Set only by startComposerSession and cleared only by destroyComposerSession, which uses the
     * destroying flag above to ignore nested calls.
     */
    private CallSession composerSession;
    /**
     * Set when a session aborts with TERMINATION_BY_TIMEOUT. While it is set, startComposerSession
     * refuses to start; onCallStart clears it, and startCall clears it and retries once.
     */
    private boolean terminatedByTimeout;
    /**
     * Holds the result of CallHelper.startCall. While true, destroyComposerSession detaches
     * pending sessions but does not cancel them; onCallAborted resets it.
     */
    private boolean leaveCancelToCallManager;
    /**
     * Passed to addPicture when a picture is attached while a session is open; startCall passes
     * null instead.
     */
    private final CallSessionListener composerListener = new PreCallUploadListener(this);

    // Shared handler forwarding messages to the current controller
    private static ControllerHandler handler;

    /**
     * The static handler is created by the first presenter and then rebound, weakly, to each new
     * one, so every queued message reaches the newest presenter. The view references must be
     * non-null because listeners are set on them right away.
     */
    public CallComposerPresenter(PrecallScreen screen, ComposerView composerView, OptionsPanel optionsPanel, RcsContactInfo contact) {
        Timber.v("Create controller for %1$s", contact);

        this.screen = screen;
        this.composerView = composerView;
        this.optionsPanel = optionsPanel;
        this.contact = contact;
        // Receives focus when hideKeyboardAndFocus runs in selectOption and onOptionUnselected.
        focusCatcher = screen.getActivity().findViewById(R.id.focus_catcher);
        started = false;
        resumed = false;

        // Must run before anything touches the @Inject fields.
        RcsApplication.getRcsComponent().inject(this);

        if (handler == null) {
            handler = new ControllerHandler();
        }
        handler.controller = new WeakReference<>(this);
        this.optionsPanel.setOptionListener(this);
    }

    /**
     * A no-op unless onStart has run. The handler is unbound before the views are dropped, so no
     * queued message can act on a half-torn presenter. The session is destroyed last because that
     * step still reads contact.
     */
    public final void destroy() {
        if (!started) {
            return;
        }
        Timber.v("Destroy controller", new Object[0]);
        onStop();
        started = false;

        // locationHelper exists only if onStart got past its support checks.
        if (locationHelper != null) {
            locationHelper.removeLocationUpdates();
        }

        // Destroy handler
        // The handler is shared, so only the bound presenter unbinds it, which drops every
        // pending message, including delayed 5-second session retries.
        if (handler.controller != null && handler.controller.get() == this) {
            handler.controller = null;
            handler.removeCallbacksAndMessages(null);
        }

        // Destroy ui
        screen = null;

        // Listeners are cleared before the view reference is dropped, so the view can no longer
        // call back into this presenter.
        composerView.setActionModeCallback(null);
        composerView.setOptionClickListener(null);
        composerView.setSubjectEditorListener(null);
        composerView = null;

        optionsPanel.setOptionListener(null);
        optionsPanel = null;
        EventBus.getDefault().unregister(this);
        // Destroy api references
        capabilityService = null;

        // Destroy session or cancel if not started
        destroyComposerSession();
    }

    //////////////////////////////////////////
    /* SUBSCRIPTIONS AND OPTIONS *
     * ////////////////////////////////////// */
    @Override
    public void onOptionSelected(final PreCallOption option) {
        // Selection from the panel is never in edit mode, so a cancelled picture dialog gets the
        // cancel listener.
        selectOption(option, false);
    }

    @Override
    public void onOptionUnselected(final PreCallOption option) {
        Timber.v("Option unselected: [%1$s]", option);
        // Hides the keyboard before changing any field, for every option.
        ViewUtils.hideKeyboardAndFocus(focusCatcher, null);

        switch (option) {
        case URGENT:
            composerView.hideUrgent();
            break;

        case SUBJECT:
            composerView.hideSubject();
            break;

        case PICTURE:
            composerView.hidePicture();

            // Remove picture from session
            try {
                if (composerSession != null) {
                    composerSession.removePicture();
                } else {
                    Timber.w("No call composer session! Unable to remove the picture.");
                }
            } catch (Exception e) {
                Timber.d(e, "Unable to remove picture from session");
            }
            break;

        case LOCATION:
            composerView.hideLocation();
            // Stops pending location updates so that a late fix cannot show the location again
            // after the user removed it.
            locationHelper.removeLocationUpdates();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        // No action items are handled, so the default menu behaviour applies.
        return false;
    }

    //////////////////////////////////////////
    /* VIEW LIFE CYCLE *
     * ////////////////////////////////////// */

    @Override
    public final void onStart() {
        // A second call has no effect, even after destroy, because destroy resets started only
        // after this check.
        if (started) {
            return;
        }
        Timber.v("Start controller", new Object[0]);
        super.onStart();
        started = true;

        // Subscribe only when call is allowed
        if (!CallHelper.canPlaceCall(getHostActivity()) || !RcsSettings.getInstance().isCallComposerSupported()) {
            // On this path started stays true, but no listeners, default options, location helper
            // or EventBus registration are set up; destroy still runs its cleanup later.
            Timber.d("Call composer not supported");
            return;
        }

        // Check picture supported
        boolean isPictureSupported = RcsSettings.getInstance().isFileTransferHttpEnabled();
        // The picture option is offered only when HTTP file transfer is enabled in RcsSettings.
        composerView.setPictureEnabled(isPictureSupported);

        // Set listeners
        composerView.setOptionClickListener(this);
        composerView.setSubjectEditorListener(this);
        composerView.setActionModeCallback(this);

        // Select default options
        optionsPanel.selectOptions(PreCallOption.URGENT, PreCallOption.SUBJECT);
        // URGENT, SUBJECT and LOCATION are always preselected; PICTURE is preselected only when it
        // is enabled.
        if (isPictureSupported) {
            Timber.v("Picture is supported", new Object[0]);
            optionsPanel.selectOptions(PreCallOption.PICTURE);
        }
        optionsPanel.selectOptions(PreCallOption.LOCATION);
        optionsPanel.setOptionListener(this);

        // Create the location helper
        locationHelper = new LocationHelper(this);

        // Init event bus for incoming contact capabilities
        if (!EventBus.getDefault().isRegistered(this)) {
            // greenrobot EventBus throws if a subscriber registers twice, hence the check. Because
            // onEventReceived is sticky, registering also delivers the last posted FlagValue at
            // once.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Marks the controller as resumed.
     */
    public final void resume() {
        // Only sets the flag. A session is started by the next capability event or
        // MSG_REQUEST_SESSION, not here.
        if (resumed) {
            return;
        }
        Timber.v("Resume controller", new Object[0]);

        resumed = true;
    }

    /**
     * Marks the controller as paused.
     */
    public final void pause() {
        // After this, startComposerSession refuses to start and MSG_REQUEST_SESSION disables the
        // options panel.
        if (!resumed) {
            return;
        }
        Timber.v("Pause controller", new Object[0]);

        resumed = false;
    }

    /**
     * Code 1 is the picture result that openCamera also uses, code 2 is the location picker from
     * openLocationPicker, and code 14 is the return from location settings.
     */
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Timber.d("On activity result [requestCode=%1$s; resultCode=%2$s; intent=%3$s]", requestCode, resultCode, data);
        // Stays true unless a picture file is accepted below.
        boolean removeSelection = true;

        // Picture taken or picked
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Converts the returned content Uri into a file path before any checks run.
                String imagePath = FilePathUtils.getFilePathFromUri(data.getData(), getHostActivity());

                // Only non-empty files whose MIME type is an image pass. Anything else shows a
                // toast and keeps removeSelection true.
                if (FileUtils2.isNonEmptyFile(imagePath) && MimeType.fromUrl(imagePath).isImage()) {
                    File dstFile = null;
                    // A GIF within the file-transfer size limit is used as is. An oversized GIF
                    // leaves dstFile null and falls through to compression like any other image.
                    if (MimeType.fromUrl(imagePath).isGif()) {
                        File gif = new File(imagePath);
                        if (FileTransferHelper.Outgoing.exceedsMaxSize(gif.length())) {
                            Timber.d("Invalid size for GIF picture.");
                        } else {
                            dstFile = gif;
                        }
                    }

                    if (dstFile == null) {
                        // A null result leaves dstFile null, so no picture is shown and
                        // removeSelection stays true.
                        String dstImagePath = ImageUtils.compressImageToFile(imagePath, 75, 81920L);
                        if (dstImagePath != null) {
                            dstFile = new File(dstImagePath);
                        } else {
                            Timber.d("Invalid picture (resized) result.");
                        }
                    }

                    // The accepted file is shown and the selection kept. If no session exists yet,
                    // onCallStart adds the file later through getPictureFile.
                    if (dstFile != null) {
                        composerView.showPicture(dstFile);
                        (new PreCallOption[1])[0] = PreCallOption.PICTURE;
                        removeSelection = false;

                        try {
                            if (composerSession != null) {
                                composerSession.addPicture(dstFile.getPath(), composerListener);
                            }
                        } catch (Exception e2) {
                            Timber.d(e2, "Unable to set call composer picture: %1$s.", dstFile);
                        }
                    }
                } else {
                    Timber.d("Invalid picture result");
                    Toast.makeText(getHostActivity().getApplicationContext(), R.string.transfer_selection_could_not_sent_this_kind_of_resource,
                            Toast.LENGTH_LONG).show();
                }
            }
            // Reached on cancel, on a non-OK result, on a rejected type, or when neither the GIF
            // nor the compressed copy was usable.
            if (removeSelection) {
                optionsPanel.areOptionsSelected(PreCallOption.PICTURE);
            }
        // Location picked
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Only latitude and longitude are copied from the parcelable under
                    // "chatLocation" into a Location with an empty provider name.
                    GeolocPush geolocPush = bundle.getParcelable("chatLocation");
                    if (geolocPush != null) {
                        Location location = new Location("");
                        location.setLatitude(geolocPush.getLatitude());
                        location.setLongitude(geolocPush.getLongitude());
                        composerView.showLocation(location);
                    }
                }
            }
        // Back from the location settings
        } else if (requestCode == 14) {
            // With location now enabled, an existing location opens the picker to change it and a
            // missing one starts a fresh fix. With location still disabled, only the case with no
            // location reaches the panel.
            if (LocationUtils.isLocationEnabled(getHostActivity())) {
                if (composerView.getLocation() != null) {
                    openLocationPicker();
                } else {
                    startLocationUpdates();
                }
            } else if (composerView.getLocation() == null) {
                optionsPanel.areOptionsSelected(PreCallOption.LOCATION);
            }
        }
    }

    //////////////////////////////////////////
    /* ACTION MODE CREATION CALL BACK  *
     * ////////////////////////////////////// */
    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        // Returning true lets the action mode start for the subject editor.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        // Clears the title and marks the screen as editing. Returning false tells Android the menu
        // was not changed.
        mode.setTitle("");
        screen.setEditing(true);
        return false;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        // Clears the editing state that onPrepareActionMode set.
        screen.setEditing(false);
    }

    //////////////////////////////////////////
    /* VIEW HOST CALLBACKS  *
     * ////////////////////////////////////// */
    public final void onPermissionResult(final int requestCode) {
        // The codes match those passed to checkAndRequestPermissions: 10 camera, 11 gallery, 12
        // location picker, 13 location updates. After a grant, the same action runs again and now
        // passes its permission check.
        switch (requestCode) {
        case 10:
            openCamera();
            break;
        case 11:
            openGallery();
            break;
        case 12:
            openLocationPicker();
            break;
        case 13:
            startLocationUpdates();
            break;
        default:
            Timber.w("Unexpected request code encountered: %s", requestCode);
            break;
        }
    }

    /**
     * Acts only when the option still has no value: code 13 without a location, or codes 10 or 11
     * without a picture file. Code 12 is not handled here.
     */
    public final void onPermissionDenied(final int requestCode) {
        if (requestCode == 13 && composerView.getLocation() == null) {
            optionsPanel.areOptionsSelected(PreCallOption.LOCATION);
        } else if ((requestCode == 10
                || requestCode == 11) && composerView.getPictureFile() == null) {
            optionsPanel.areOptionsSelected(PreCallOption.PICTURE);
        }
    }

    @Override
    public void onClick(final View v) {
        // The clicked view carries its option and edit mode as tags. For example, a view tagged
        // PICTURE with edit mode 1 opens the picture dialog without a cancel listener; a missing
        // mode tag counts as 0.
        Object key = v.getTag(R.id.precall_form_key_option);
        Timber.v("On click: [%1$s]", key);

        // instanceof is already false for null, so tags of any other type are ignored.
        if (key != null && key instanceof PreCallOption) {
            Integer editMode = (Integer) v.getTag(R.id.precall_form_key_edit_mode);
            if (editMode == null) {
                editMode = 0;
            }
            selectOption((PreCallOption) key, editMode == 1);
        }
    }

    @Override
    public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // Search, Done or an Enter key-down submits the subject and consumes the event.
        // Shift+Enter returns false so the editor handles it itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || !event.isShiftPressed()) {
                Timber.v("Stop subject input", new Object[0]);

                composerView.submitSubject();
                return true;
            }
        }
        return false;
    }

    final void openGallery() {
        // When the permission is not yet granted, nothing opens here; a grant later reaches
        // onPermissionResult(11), which calls this method again.
        if (checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, 11)) {
            IntentLauncher.pickImageDefault(screen.getActivity());
        }
    }

    final void openCamera() {
        String[] perms = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        };
        // Needs both permissions. The result comes back under code 1 into the picture branch of
        // onActivityResult.
        if (((PermissionsActivity) screen.getActivity()).checkAndRequestPermissions(10, perms)) {
            screen.getActivity().startActivityForResult(CameraActivity.newPhotosOnlyIntent(getHostActivity()), 1);
        }
    }

    private void openLocationPicker() {
        // The picked location comes back under code 2.
        if (checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION, 12)) {
            Intent intent = new Intent(screen.getActivity(), LocationActivity.class);
            screen.getActivity().startActivityForResult(intent, 2);
        }
    }

    private void startLocationUpdates() {
        // Shows progress until onLocationChanged receives the first fix.
        if (checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION, 13)) {
            locationHelper.requestLocationUpdates();
            composerView.showLocationProgress();
            (new PreCallOption[1])[0] = PreCallOption.LOCATION;
        }
    }

    /**
     * The host activity must be a PermissionsActivity; otherwise this cast throws
     * ClassCastException.
     */
    private boolean checkPermissions(final String perm, final int reqCode) {
        return ((PermissionsActivity) screen.getActivity()).checkAndRequestPermissions(reqCode, perm);
    }

    /**
     * isEditing is true only for clicks on views tagged with edit mode 1. It decides whether a
     * cancelled picture dialog gets the cancel listener and is passed on to the location dialog
     * listener.
     */
    private void selectOption(final PreCallOption option, final boolean isEditing) {
        Timber.v("Option selected: [%1$s][%2$s]", option, isEditing ? "editing" : "");
        ViewUtils.hideKeyboardAndFocus(focusCatcher, null);

        switch (option) {
        case URGENT:
            // URGENT resets the options on the view, and SUBJECT starts from an empty subject.
            composerView.resetOptions();
            break;

        case SUBJECT:
            composerView.setSubject("");
            break;

        case PICTURE:
            // Offers camera and gallery, and the click handling is delegated to
            // PreCallItemClickListener.
            Dialog itemDialog = new ListDialog.Builder(getHostActivity()).setTitleRes(R.string.contact_profile_precall_pic_title)
                    .addItemRes(R.string.contact_profile_precall_pic_camera).addItemRes(R.string.contact_profile_precall_pic_gallery)
                    .setOnItemClickListener(new PreCallItemClickListener(this)).create();

            if (!isEditing) {
                itemDialog.setOnCancelListener(new PreCallCancelListener(this));
            }
            itemDialog.show();
            break;

        case LOCATION:
            // With location off, a confirm dialog is shown first. With location on, an existing
            // location opens the picker and a missing one requests a fresh fix.
            if (!LocationUtils.isLocationEnabled(getHostActivity())) {
                new ConfirmDialog.Builder(getHostActivity())
                        .setTitle(R.string.location_provider_check_confirm_dialog_title)
                        .setSubtitle(R.string.location_provider_check_confirm_dialog_text)
                        .setButtonOneText(R.string.location_provider_check_confirm_dialog_disable)
                        .setButtonTwoText(R.string.location_provider_check_confirm_dialog_cancel)
                        .setListener(new PreCallLocationDialogListener(this, isEditing))
                        .create().show();
            } else if (composerView.getLocation() != null) {
                openLocationPicker();
            } else {
                startLocationUpdates();
            }
            break;

        default:
            break;
        }
    }

    //////////////////////////////////////////
    /* INCOMING CAPABILITIES LISTENER *
     * ////////////////////////////////////// */

    /**
     * Handles incoming capabilities events. This will determine if the included capabilities belong to the currently selected
     * contact. In case this is true the capabilities will be applied. Additionally this will start a session, if needed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCapabilitiesReceived(final CallStateEvent capabilitiesEvent) {
        // MAIN delivery runs this on the main thread, like the handler. Events for other numbers are ignored.
        if (contact == null || !PhoneNumber.areSameNumbers(contact.getPhoneNumber(), capabilitiesEvent.number)) {
            // Events for any other number, or any event while no contact is set, are ignored.
            return;
        }
        Timber.v("Handle capabilities received for " + capabilitiesEvent.number + " : " + capabilitiesEvent.capabilities, new Object[0]);
        // No capabilities or no RCS service: the contact is reset and marked unregistered, and no
        // session is attempted.
        if (capabilitiesEvent.capabilities == null || !capabilitiesEvent.capabilities.isAnyRCSServiceSupported()) {
            contact.resetCapabilities();
            contact.markUnregistered();
            return;
        }

        // contact is replaced by a fresh lookup and may become null. In that case
        // isCallComposerSupported stops the session start.
        contact = ContactsApi2.getContactInfo(contact.getPhoneNumber());
        if (contact != null) {
            contact.setCapabilities(capabilitiesEvent.capabilities);
        }
        // Still subject to every guard in startComposerSession, including resumed and the timeout
        // flag.
        startComposerSession();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventReceived(FlagValue flagValue) {
        // Only a FlagValue whose empty field is set posts an immediate session request.
        if (flagValue.empty) {
            Timber.d("Handle IMS connected");
            handler.sendEmptyMessage(ControllerHandler.MSG_REQUEST_SESSION);
        }
    }

    //////////////////////////////////////////
    /* SCREEN CALLBACKS  *
     * ////////////////////////////////////// */
    @Override
    public final void onLocationChanged(final Location location) {
        // Location updates are one-shot: they stop at the first fix. composerView can already be
        // null if destroy ran first.
        locationHelper.removeLocationUpdates();

        if (composerView != null) {
            composerView.showLocation(location);
        }
    }

    @Override
    public final void onProviderDisabled(final String provider) {
    }

    @Override
    public final void onProviderEnabled(final String provider) {
    }

    @Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    //////////////////////////////////////////
    /* SESSION CALL BACKS  *
     * ////////////////////////////////////// */

    @Override
    public final void onCallStart() {
        // The started message goes through the handler, so the panel is enabled on the handler's
        // thread. Values the user set before the session existed are then pushed, and the picture
        // goes with composerListener.
        Timber.d("Call composer session started.");
        terminatedByTimeout = false;
        handler.sendEmptyMessage(ControllerHandler.MSG_SESSION_STARTED);

        if (composerView.hasAnyParams()) {
            Timber.d("Call composer session started. Found parameters to set.");
            try {
                composerSession.setImportant(composerView.isUrgentSet());
                composerSession.setSubject(composerView.getSubject());
                composerSession.updateLocation(composerView.getLocation());

                File picture = composerView.getPictureFile();
                if (picture != null) {
                    composerSession.addPicture(picture.getPath(), composerListener);
                }
            } catch (Exception e) {
                // A failure here leaves the session open; startCall pushes the same values again.
                Timber.i(e, "Can't process info");
            }
        }
    }

    @Override
    public final void onCallDataReceived() {
    }

    @Override
    public final void onCallDataTransferred() {
    }

    @Override
    public final void onCallDeliveryStatus(final String status) {
        Timber.v("Handle delivery status [%1$s]", status);

        // Any other status, including null, shows the sent state.
        if ("delivered".equals(status)) {
            composerView.showDelivered();

        } else if ("displayed".equals(status)) {
            composerView.showDisplayed();

        } else {
            composerView.showSent();
        }
    }

    @Override
    public final void onCallAborted(final int reason) {
        // Any reason ends the session. Only a timeout is marked and schedules a retry.
        Timber.d("Call composer session aborted. {reason: %1$s}", reason);
        // The session is cleared for every abort reason. leaveCancelToCallManager is reset so the
        // next destroy cancels normally.
        destroyComposerSession();
        leaveCancelToCallManager = false;

        // Aborted by timeout
        if (reason == ImsServiceSession.TERMINATION_BY_TIMEOUT) {
            terminatedByTimeout = true;
            // The delayed request refreshes capabilities, but startComposerSession still returns
            // early while terminatedByTimeout is true. Only onCallStart or startCall clears the
            // flag.
            handler.sendEmptyMessageDelayed(ControllerHandler.MSG_REQUEST_SESSION, 5000L);
        }
    }

    @Override
    public final void onCallEnd() {
        Timber.d("Call composer session terminated by remote.");
        // A remote end always schedules a new session request 5 seconds later.
        destroyComposerSession();
        handler.sendEmptyMessageDelayed(ControllerHandler.MSG_REQUEST_SESSION, 5000L);
    }

    @Override
    public final void onCallError(final int error) {
        Timber.d("Call composer session error. {error: %1$s}", error);
        destroyComposerSession();

        switch (error) {
        // Errors 102 and 103 also post MSG_SESSION_ERROR, which disables the panel and marks the
        // contact unregistered. Every error, these two included, schedules a retry after 5
        // seconds.
        case 103:
        case 102:
            handler.sendEmptyMessage(ControllerHandler.MSG_SESSION_ERROR);
            break;
        default:
        }
        handler.sendEmptyMessageDelayed(ControllerHandler.MSG_REQUEST_SESSION, 5000L);
    }

    //////////////////////////////////////////
    /* SESSION HANDLING  *
     * ////////////////////////////////////// */
    /**
     * Request a call composer session. This will only perform the request if the controller is resumed and the last session was
     * not terminated by timeout.
     */
    private void startComposerSession() {
        // The guards run in this order, so a paused presenter logs only the first reason even when
        // other checks would also fail.
        if (!resumed || terminatedByTimeout) {
            Timber.d("Ignored setup of new call composer session. Invalid status: {isRunning: %1$s, isTerminatedByTimeout: %2$s}", resumed,
                    terminatedByTimeout);
            return;
        }
        if (isComposerSessionActive()) {
            Timber.d("Ignored setup of new call composer session. The is already on session ongoing.");
            return;
        }
        if (!isCallComposerSupported()) {
            Timber.d("Skip start of call composer session. Call composer not supported.");
            return;
        }
        // Blocks only while a call with this same contact is in progress; a call with any other
        // number does not prevent a session.
        if (!callService.isIdle() && PhoneNumber.areSameNumbers(callService.getRemoteNumber(), contact.getPhoneNumber())) {
            Timber.d("New call composer session not started. There is a call in progress.");
            return;
        }

        try {
            Timber.d("Trying start call composer session...");
            // An API that is not ready schedules a retry after 5 seconds and does not post an
            // error.
            if (!EnrichedCallApi.isReady()) {
                handler.sendEmptyMessageDelayed(ControllerHandler.MSG_REQUEST_SESSION, 5000L);
                Timber.w("API not ready or connected to IMS. Postpone a retry.");
                return;
            }
            // This presenter becomes the session's CallListener, so the onCall* callbacks below
            // come from this session.
            composerSession = EnrichedCallApi.startCallComposerSession(contact.getPhoneNumber(), this);
            Timber.v("New call composer session started");
        } catch (Exception e) {
            Timber.d(e, "Error during the initiation of call composer (EC)");
            // Any exception, including one from the readiness check, disables the panel through
            // MSG_SESSION_ERROR. No retry is scheduled.
            handler.sendEmptyMessage(ControllerHandler.MSG_SESSION_ERROR);
        }
    }

    /**
     * Verify if call composer is available for the selected contact
     *
     * @return {@code true} if it is possible, otherwise {@code false}.
     */
    private boolean isCallComposerSupported() {
        String msg = null;
        // The checks run in order and only the first failing reason is logged.
        // contact.getCapabilities() is read only after the registration check passes.
        if (contact == null) {
            msg = "Call composer not supported: no contact selected";
        } else if (!contact.isRegistered()) {
            msg = "Call composer not supported: contact not registered";
        } else if (!contact.getCapabilities().isAnyCallComposerSupported()) {
            msg = "Call composer not supported: feature tag not available";
        } else if (ContactBlockingManager.isBlocked(contact.getPhoneNumber())) {
            msg = "Call composer not supported: contact is blocked";
        }

        if (msg != null) {
            Timber.v(msg, new Object[0]);
            return false;
        }
        return true;
    }


    private boolean isComposerSessionActive() {
        try {
            // Only an established or pending session counts as active, and any exception counts as inactive.
            return composerSession != null
                    && (composerSession.getState() == ImsServiceSession.STATE_ESTABLISHED
                            || composerSession.getState() == ImsServiceSession.STATE_PENDING);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Destroy all content of the session and the reference in order to start a clean session next time.
     * Calls made while a destruction is in progress are ignored.
     */
    private void destroyComposerSession() {
        // getAndSet returns the previous value, so a call made while a destruction is already
        // running returns at once.
        if (destroying.getAndSet(true)) {
            return;
        }

        Timber.v("Destroy call composer session - session started: %1$s", composerSession != null);

        try {
            // Covers every composer session with the contact, not only composerSession. Only
            // sessions whose getDirection() is 0 are detached and possibly cancelled.
            List<CallSession> pendingSessions = EnrichedCallApi.getCallComposerSessionsWith(contact.getPhoneNumber());
            for (CallSession session : pendingSessions) {
                if (session.getDirection() == 0) {
                    session.removeListener();

                    // leaveCancelToCallManager comes from CallHelper.startCall in startCall. When
                    // it is true, cancel() is skipped and only logged.
                    if (!leaveCancelToCallManager) {
                        Timber.d("Cancel pre-call session {[sessionID=%s]}", session.getSessionId());
                        session.cancel();
                    } else {
                        Timber.d("Leave canceling of pre-call session {[sessionID=%s]} up to call manager", session.getSessionId());
                    }
                }
            }
        } catch (Exception e) {
            Timber.i(e, "Unable to cancel pre-call sessions: session not available");
        }

        // Notify and destroy session
        try {
            // Listeners are removed so the abandoned session can no longer call back into this
            // presenter.
            if (composerSession != null) {
                composerSession.removeListener();
                composerSession.removeUploadListener();
            }
        } catch (Exception e) {
            Timber.d(e, "Unable to remove file upload listener");
        }

        // Cleared even if removeListener or removeUploadListener threw. Then the guard is released.
        composerSession = null;
        destroying.set(false);
    }

    /**
     * Sends the call composer parameters, if any, to the session and starts the call.
     */
    public final void startCall() {
        // Example: the user typed a subject and the last session timed out. Then isAnyParamSet is
        // true, the flag is cleared, startComposerSession runs again, and the values below go to
        // its session. Any exception along the way takes the catch path.
        boolean isAnyParamSet = composerView.hasAnyParams();

        Timber.v("Start a new call - is any param set: %1$s", isAnyParamSet);

        // A session is needed when parameters are set, call composer is supported or a session is running
        if (isAnyParamSet || isCallComposerSupported() || isComposerSessionActive()) {
            // Send call composer parameters
            try {
                Timber.v("Update call composer call started state.");

                // Start session if needed
                if (!isComposerSessionActive()) {
                    // With no active session and no earlier timeout, the exception sends control
                    // to the error path below.
                    if (terminatedByTimeout) {
                        terminatedByTimeout = false;
                        startComposerSession();
                    } else {
                        throw new Exception("No call composer session established.");
                    }
                }
                composerSession.setImportant(composerView.isUrgentSet());
                composerSession.setSubject(composerView.getSubject());
                composerSession.updateLocation(composerView.getLocation());
                File picture = composerView.getPictureFile();
                if (picture != null) {
                    // The picture is sent without an upload listener here, unlike in onCallStart.
                    composerSession.addPicture(picture.getPath(), null);
                }
                composerSession.setCallStarted();
            } catch (Exception e) {
                Timber.w("Not possible set call composer flag 'Call Started': %1$s", e.getMessage());
                handler.sendEmptyMessage(ControllerHandler.MSG_SESSION_ERROR);
                // With the flag cleared, the call is placed as if no composer values had been set.
                isAnyParamSet = false;
                destroyComposerSession();
            }
        } else {
            Timber.v("No call composer session neither required nor started.");
        }

        // Update UI
        composerView.updateState();
        optionsPanel.isPanelEnabled();

        // Start the regular call
        leaveCancelToCallManager = CallHelper.startCall(getHostActivity(), contact.getPhoneNumber(), isAnyParamSet);
    }

    /**
     * Helper to retrieve the hosting activity.
     */
    private Activity getHostActivity() {
        // screen is nulled by destroy, so this must not be reached after destroy.
        return screen.getActivity();
    }

    /**
     * Handler forwarding messages to the {@link CallComposerPresenter}. It holds the controller only weakly in order to avoid
     * memory leaks.
     * <p/>
     * The controller reference has to be set to {@code null} once the controller is no longer necessary.
     */
    static final class ControllerHandler extends Handler {

        /**
         * Reports a session error.
         */
        static final int MSG_SESSION_ERROR = 3;

        /**
         * Reports a started session.
         */
        static final int MSG_SESSION_STARTED = 2;

        /**
         * Requests a new session.
         */
        static final int MSG_REQUEST_SESSION = 1;

        /**
         * Holds a weak reference to the controller in order to avoid memory leaks.
         */
        WeakReference<CallComposerPresenter> controller;

        /**
         * The no-argument Handler constructor binds to the Looper of the creating thread, so every
         * message is handled on that thread.
         */
        ControllerHandler() {
            super();
        }

        @Override
        public void handleMessage(final Message msg) {
            // error is set only when no controller is bound or it has been collected. Messages
            // that arrive in an invalid state return silently.
            String error = null;
            if (controller == null) {
                error = "Outer controller not set";

            } else {
                CallComposerPresenter ctrl = controller.get();

                if (ctrl == null) {
                    error = "Outer controller is no longer available";

                } else if (ctrl.composerView == null || ctrl.optionsPanel == null || msg == null || !ctrl.started) {
                    // Covers messages still queued after destroy reset started, or sent before the
                    // views were set.
                    Timber.d("Received message during a invalid state: {started: %1$s, msg: %2$s}", ctrl.started, msg);
                    return;

                } else {
                    switch (msg.what) {

                    case MSG_REQUEST_SESSION:
                        Capabilities caps;

                        // Not resumed: the panel is disabled, but capabilities are still
                        // refreshed. startComposerSession then returns at its resumed check.
                        if (!ctrl.resumed) {
                            ctrl.optionsPanel.setEnabled(false);
                            ctrl.composerView.updateState();
                        }

                        if (ctrl.contact == null) {
                            Timber.d("Invalid request of selected contact capabilities. Contact not found.");
                            ctrl.optionsPanel.setEnabled(false);
                            ctrl.composerView.updateState();
                            return;
                        }
                        // capabilityService is null only after destroy.
                        if (ctrl.capabilityService != null) {
                            Timber.v("Requesting capabilities for: %s", ctrl.contact);
                            caps = ctrl.capabilityService.getCapabilitiesNow(ctrl.contact.getPhoneNumber());
                        } else {
                            caps = null;
                            Timber.w("Requesting capabilities for " + ctrl.contact + " failed as check manager is not available");
                        }
                        // A null result keeps the contact's previous capabilities.
                        if (caps != null) {
                            ctrl.contact.setCapabilities(caps);
                        }
                        ctrl.startComposerSession();
                        break;

                    case MSG_SESSION_STARTED:
                        // A started session enables the options on the panel and hides them on the
                        // screen.
                        ctrl.optionsPanel.setEnabled(true);
                        if (ctrl.screen != null) {
                            ctrl.screen.hideOptions();
                        }
                        break;

                    case MSG_SESSION_ERROR:
                        Timber.v("Handle session error");
                        // The contact is marked unregistered and the panel disabled; the screen
                        // shows its options again if it is still set.
                        ctrl.contact.markUnregistered();
                        ctrl.optionsPanel.setEnabled(false);
                        ctrl.composerView.updateState();

                        if (ctrl.screen != null) {
                            ctrl.screen.showOptions();
                        }
                        break;

                    default:
                        Timber.w("Unexpected message encountered: what=%s", msg.what);
                        break;
                    }
                    return;
                }
            }
            // Reached only when no controller is bound or the bound one has been
            // garbage-collected.
            Timber.e(error);
        }
    }
}
