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
    protected OnConfirmationShareListener listener;
    protected String sessionId;

    protected String phoneNumber;

    protected T apiClient;

    protected Button acceptButton;

    protected Button rejectButton;
    protected Button okButton;


    protected abstract void setupViews();

    protected abstract void onApiReady();

    protected abstract void releaseResources();

    protected abstract void onAcceptClicked();

    protected abstract void onRejectClicked();

    protected abstract void prepareContent();

    protected abstract String getTitleText();

    /**
     * Both dismiss and onDestroyView call releaseResources, so implementations must cope with
     * being called twice.
     */
    @Override
    public void dismiss() {
        releaseResources();
        super.dismiss();
    }

    /**
     * Only the first API passed in is kept. onApiReady runs on every call.
     */
    protected final void attachApi(T api) {
        if (apiClient == null) {
            this.apiClient = api;
        }

        onApiReady();
    }

    /**
     * Requires onCreateView to have run first, because the buttons are null until then.
     */
    protected final void showOkButtonOnly() {
        acceptButton.setVisibility(View.GONE);
        rejectButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    public final T getApi() {
        return apiClient;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnConfirmationShareListener. Otherwise the cast fails
        // with a message naming the activity.
        try {
            listener = (OnConfirmationShareListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnConfirmationShareListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // prepareContent runs before getTitleText. setupViews runs only after all three buttons
        // are assigned.
        prepareContent();

        View view = inflater.inflate(R.layout.accept_share_overlay, container, false);
        ((TextView) view.findViewById(R.id.accept_share_overlay_title)).setText(getTitleText());

        acceptButton = (Button) view.findViewById(R.id.accept_share_overlay_accept);
        acceptButton.setOnClickListener(new ShareRetryClickListener(this));
        rejectButton = (Button) view.findViewById(R.id.accept_share_overlay_reject);
        rejectButton.setOnClickListener(new SketchOverlayClickListener(this));
        okButton = (Button) view.findViewById(R.id.accept_share_overlay_ok);
        okButton.setOnClickListener(new RejectClickListener(this));

        setupViews();

        return view;
    }

    @Override
    public void onDestroyView() {
        releaseResources();
        super.onDestroyView();
    }

    public interface OnConfirmationShareListener {

        void onShareResponse(int response, String phoneNumber, int sessionHashCode);

        void onShareCancelled();
    }
}
