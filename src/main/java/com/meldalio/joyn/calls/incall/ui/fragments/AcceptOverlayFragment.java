package com.meldalio.joyn.calls.incall.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.ui.InCallCallback;
import com.meldalio.rcslib.core.api.ClientApi;

/**
 * Overlay dialog with a title and accept, reject and ok buttons.
 *
 * @param <T> the client API type
 */
public abstract class AcceptOverlayFragment<T extends ClientApi> extends DialogFragment
        implements InCallCallback {

    /**
     * Set in onAttach; it is the host activity.
     */
    protected Listener callback;
    protected String sessionId;

    protected String phoneNumber;

    protected T apiClient;

    protected Button acceptButton;

    protected Button rejectButton;
    protected Button okButton;


    protected abstract void initSession();

    protected abstract void connectSession();

    protected abstract void disconnectSession();

    protected abstract void onAccept();

    protected abstract void onReject();

    protected abstract void readArguments();

    protected abstract String getOverlayTitle();

    /**
     * Both dismiss and onDestroyView call disconnectSession, so implementations must cope with
     * being called twice.
     */
    @Override
    public void dismiss() {
        disconnectSession();
        super.dismiss();
    }

    /**
     * Only the first API passed in is kept. connectSession runs on every call.
     */
    protected final void setSession(T api) {
        if (apiClient == null) {
            this.apiClient = api;
        }

        connectSession();
    }

    /**
     * Requires onCreateView to have run first, because the buttons are null until then.
     */
    protected final void showOkButtonOnly() {
        acceptButton.setVisibility(View.GONE);
        rejectButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    public final T getCallService() {
        return apiClient;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Listener. Otherwise the cast fails
        // with a message naming the activity.
        try {
            callback = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Listener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // readArguments runs before getOverlayTitle. initSession runs only after all three buttons
        // are assigned.
        readArguments();

        View view = inflater.inflate(R.layout.accept_share_overlay, container, false);
        ((TextView) view.findViewById(R.id.accept_share_overlay_title)).setText(getOverlayTitle());

        acceptButton = (Button) view.findViewById(R.id.accept_share_overlay_accept);
        acceptButton.setOnClickListener(new ShareRetryClickListener(this));
        rejectButton = (Button) view.findViewById(R.id.accept_share_overlay_reject);
        rejectButton.setOnClickListener(new SketchOverlayClickListener(this));
        okButton = (Button) view.findViewById(R.id.accept_share_overlay_ok);
        okButton.setOnClickListener(new RejectClickListener(this));

        initSession();

        return view;
    }

    @Override
    public void onDestroyView() {
        disconnectSession();
        super.onDestroyView();
    }

    public interface Listener {

        void onShareAccepted(int fileTypeCode, String sessionId, int resultCode);

        void onOverlayClosed();
    }
}
