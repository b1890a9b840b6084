/*
 * Shows a grid of in-call sharing options for the number read from the fragment arguments, and
 * launches the share screen the user picks. While resumed it listens on the event bus for
 * call-state events and for a local "PHONE_STATE_ON_HOLD" broadcast. Both paths end in the
 * adapter, which is either refreshed from capabilities or disabled, and the event path defers its
 * change through a handler that onDestroyView empties. Each launch method first calls
 * checkAndRequestPermissions with its own request code, and onRequestPermissionsResult routes a
 * fully granted result back to that same method. onPause unregisters the two listeners that
 * onResume registers.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ui.InCallOption;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.calls.incall.ui.activities.InCallCameraActivity;
import com.meldalio.joyn.calls.incall.ui.activities.InCallMapActivity;
import com.meldalio.joyn.calls.incall.ui.activities.SharedSketchActivity;
import com.meldalio.joyn.calls.incall.ui.activities.VideoShareActivity;
import com.meldalio.joyn.calls.incall.ui.adapters.CallOptionsAdapter;
import com.meldalio.joyn.common.AnalyticsLogger;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.malmal.ui.activities.MalmalActivity;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.capability.CallStateEvent;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment containing options to send items through during call
 *
 */
public final class CallOptionsFragment extends BasePermissionFragment implements CallOptionsAdapter.OptionClickListener {

    /**
     * Request codes tie a permission prompt to the launch method that raised it; they must stay
     * distinct, because onRequestPermissionsResult tells the cases apart by code alone.
     */
    private static final int PERMISSION_REQUEST_SEND_VIDEO = 1;
    private static final int PERMISSION_REQUEST_LOAD_FILE = 2;
    private static final int PERMISSION_REQUEST_SEND_IMAGE = 3;
    private static final int PERMISSION_REQUEST_LOCATION_SHARE = 4;
    private static final int PERMISSION_REQUEST_SHARE_SKETCH = 5;
    private static final int PERMISSION_REQUEST_START_DRAWING = 6;

    /**
     * Stores the number under the "phoneNumber" key that onCreateView reads back; a fragment built
     * without this factory has no arguments, so getArguments() would return null there.
     */
    public static CallOptionsFragment newInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        CallOptionsFragment fragment = new CallOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * String containing phone number with which call is in progress
     */
    private String phoneNumber;

    /**
     * Created in onCreateView and registered only between onResume and onPause; on the hold
     * broadcast it calls disableAll on the adapter.
     */
    private BroadcastReceiver holdReceiver;

    /**
     * Left package-private so the members injector can assign it directly; it stays null until
     * onCreateView runs the injection, and onEventReceived checks it for null before asking
     * isOnHold.
     */
    CallStateController gsmService;

    /**
     * Assigned by the members injector; onResume asks it for the remote number's current
     * capabilities.
     */
    CapabilityManager presenceService;

    /**
     * Set in onCreateView; the hold receiver and both posted tasks reach into it, so they rely on
     * onCreateView having already run.
     */
    CallOptionsAdapter adapter;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment, and tasks posted here run on that thread.
     */
    protected Handler handler = new Handler();

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_in_call_options;
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Injection has to happen before onResume uses presenceService; onCreateView runs before
        // onResume, so doing it here meets that order.
        RcsApplication.getRcsComponent().inject(this);
        phoneNumber = getArguments().getString("phoneNumber");
        holdReceiver = new HoldStateReceiver(this);
        GridView grid = (GridView)view.findViewById(R.id.in_call_options_grid);
        // The fragment is the adapter's click listener, so taps come back through onOptionClick.
        grid.setAdapter(adapter = new CallOptionsAdapter(getContext(), this));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued RefreshOptionsTask or CallEventUpdateTask so that none of them touches
        // the adapter after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onOptionClick(CallOptionsAdapter.CallOption option) {
        // A disabled option only shows a toast; nothing is launched or logged.
        if (option.enabled) {
            // Options are matched by header id against the InCallOption constants, and an id that
            // matches no branch does nothing. Image, video, map and sketch log an analytics line
            // before launching; drawing, chat and file do not.
            int optionId = option.type.getHeaderId();
            if (optionId == InCallOption.IMAGE.getHeaderId()) {
                AnalyticsLogger.sendLog("RC share via icon");
                startImageShare();
            } else if (optionId == InCallOption.VIDEO.getHeaderId()) {
                AnalyticsLogger.sendLog("RC stream video");
                startVideoShare();
            } else if (optionId == InCallOption.IN_CALL_MAP.getHeaderId()) {
                AnalyticsLogger.sendLog("RC share location");
                startLocationShare();
            } else if (optionId == InCallOption.SKETCH.getHeaderId()) {
                AnalyticsLogger.sendLog("EC shared sketch");
                startSketchShare();
            } else if (optionId == InCallOption.DRAWING.getHeaderId()) {
                startDrawing();
            } else if (optionId == InCallOption.CHAT.getHeaderId()) {
                Intent i = ChatIntents.createOne2OneChatIntent(getContext(), phoneNumber, false);
                // setFlags replaces every flag the chat intent builder set, so the chat activity
                // starts with no launch flags.
                i.setFlags(0);
                startActivity(i);
            } else if (optionId == InCallOption.FILE.getHeaderId()) {
                openFileBrowser();
            }
        } else {
            Toast.makeText(getActivity(), R.string.in_call_option_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread. The event is handled only when the host is a
     * CallCommanderActivity and the event's number matches this call's number.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(CallStateEvent event) {
        if (getActivity() != null && getActivity() instanceof CallCommanderActivity
                        && PhoneNumbers.isSameNumberAsString(event.number, phoneNumber)) {
            CallCommanderActivity activity = (CallCommanderActivity) getActivity();
            // Hold state takes precedence: while the call is on hold the grid is disabled whatever
            // capabilities the event carries. Otherwise the event's capabilities are applied only
            // if the activity reports a call in progress. In both cases the change is posted, so
            // onDestroyView can cancel it.
            if (gsmService != null && gsmService.isOnHold()) {
                handler.post(new RefreshOptionsTask(this));
            } else if (activity.isCallOngoing()) {
                // refresh the options only in case of connected call
                handler.post(new CallEventUpdateTask(this, event));
            }
            // Runs for every matching event, on hold or not, after the refresh has been queued but
            // before it executes.
            activity.endCallIfNeeded();
        }
    }

    @Override
    public void onPause() {
        // Both unregistrations mirror onResume, so neither bus events nor hold broadcasts reach
        // the fragment while it is paused.
        super.onPause();
        EventBusUtils.unregisterSubscriber(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(holdReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A code is acted on only when every requested permission was granted; a denial or an
        // unknown code does nothing. The relaunch goes through checkAndRequestPermissions again.
        switch (requestCode) {
            case PERMISSION_REQUEST_SEND_IMAGE:
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    startImageShare();
                }
                break;
            case PERMISSION_REQUEST_SEND_VIDEO:
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    startVideoShare();
                }
                break;
            case PERMISSION_REQUEST_SHARE_SKETCH:
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    startSketchShare();
                }
                break;
            case PERMISSION_REQUEST_LOAD_FILE:
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    openFileBrowser();
                }
                break;
            case PERMISSION_REQUEST_LOCATION_SHARE:
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    startLocationShare();
                }
                break;
            case PERMISSION_REQUEST_START_DRAWING:
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    startDrawing();
                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is reset from the capability manager on each resume, because events that
        // arrived while paused were not received.
        EventBusUtils.registerSubscriber(this);
        adapter.updateOptions(presenceService.getCapabilitiesFor(phoneNumber));
        // The filter action must match the string that HoldStateReceiver compares against.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(holdReceiver, new IntentFilter("PHONE_STATE_ON_HOLD"));
    }

    private void startVideoShare() {
        if(checkAndRequestPermissions(PERMISSION_REQUEST_SEND_VIDEO, Manifest.permission.CAMERA)) {
            VideoShareActivity.start(getContext(),phoneNumber);
        }
    }

    private void startImageShare() {
        // Image share needs camera, storage write and audio recording together; the launch happens
        // here only when checkAndRequestPermissions returns true for all three.
        if(checkAndRequestPermissions(PERMISSION_REQUEST_SEND_IMAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)) {
            Intent intent = InCallCameraActivity.createIntent(getContext());
            intent.putExtra("phoneNumber", phoneNumber);
            // Started from the host activity with request code 0, so the result goes to the
            // activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(intent, 0);
        }
    }

    private void startLocationShare() {
        if(checkAndRequestPermissions(PERMISSION_REQUEST_LOCATION_SHARE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            InCallMapActivity.startOutgoing(getContext(), phoneNumber);
        }
    }

    private void startSketchShare() {
        // start activity for sketching
        if(checkAndRequestPermissions(PERMISSION_REQUEST_SHARE_SKETCH, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            SharedSketchActivity.launchSketch(getContext(), phoneNumber);
        }
    }

    private void startDrawing() {
        if(checkAndRequestPermissions(PERMISSION_REQUEST_START_DRAWING, Manifest.permission.CAMERA)) {
            Intent intent = MalmalActivity.createIntent(getContext(), phoneNumber);
            // Same pattern with request code 2: the activity, not the fragment, receives the
            // result.
            getActivity().startActivityForResult(intent, 2);
        }
    }
    private void openFileBrowser() {
        if(checkAndRequestPermissions(PERMISSION_REQUEST_LOAD_FILE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Fallback order: a general file picker with request code 1, then an image picker if
            // one is available, and otherwise a long toast.
            if (!IntentLauncher.pickFile(getActivity(), 1)) {
                if (IntentLauncher.canPickImage(getActivity())) {
                    IntentLauncher.pickImage(getActivity());
                } else {
                    Toast.makeText(getActivity(), R.string.file_browser_not_available, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


}
