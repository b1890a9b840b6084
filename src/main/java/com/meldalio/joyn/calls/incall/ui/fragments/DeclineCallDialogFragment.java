/*
 * Shows a list of canned replies after a call is declined and sends the one the user taps to the
 * caller. The messaging manager and contacts are injected in onCreate, the number comes from the
 * arguments, and the host activity, which must implement CallOverlayListener, is told when the
 * overlay is done. A tapped reply goes through MessageClickListener to sendMessage, which hands
 * the text to the messaging manager and signals the host at once. SendCallback reports the outcome
 * later, possibly after the overlay has gone.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import timber.log.Timber;

/**
 * Overlay shown after the user declined a call: it offers short messages that go to the caller
 * with one tap, by SMS or standalone message, whichever the messaging manager picks.
 */
public final class DeclineCallDialogFragment extends DialogFragment {
    AlternativeMessagingManager messagingManager;
    ContactsApi2 contacts;

    String phoneNumber;

    /**
     * Set in onAttach; it is the host activity.
     */
    CallOverlayListener callback;

    /**
     * The number travels in the arguments, so it is still there after the fragment is recreated.
     */
    public static DeclineCallDialogFragment newInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        DeclineCallDialogFragment fragment = new DeclineCallDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host is both the activity and the listener; any other host fails here, with a
            // message that names it.
            callback = (CallOverlayListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CallOverlayListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before onCreateView, which uses contacts for the title.
        RcsApplication.getRcsComponent().inject(this);
        phoneNumber = getArguments().getString("phoneNumber");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.decline_call_overlay, container, false);
        ((TextView) view.findViewById(R.id.decline_call_overlay_title))
                .setText(getString(R.string.decline_call_overlay_title, contacts.getDisplayName(phoneNumber)));
        final ListView messages = (ListView) view.findViewById(R.id.decline_call_overlay_messages);
        // Each row is one entry of the decline message array, and that row text is exactly what
        // gets sent.
        messages.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.decline_call_messages)));
        messages.setOnItemClickListener(new MessageClickListener(this));
        view.findViewById(R.id.decline_call_overlay_close).setOnClickListener(new CloseClickListener(this));
        return view;
    }

    /**
     * Sends the chosen text to the caller; the overlay closes whether or not it could be sent.
     */
    final void sendMessage(String text) {
        Timber.d("Send decline message to %s", phoneNumber);
        // The send is asynchronous: its result reaches SendCallback, and onCallEnded runs straight
        // after without waiting for it.
        messagingManager.sendText(phoneNumber, text, new SendCallback(this));
        callback.onCallEnded();
    }

    static final class MessageClickListener implements AdapterView.OnItemClickListener {
        final DeclineCallDialogFragment fragment;

        MessageClickListener(DeclineCallDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The text is read from the adapter rather than from the row view, so it is the array
            // entry itself.
            fragment.sendMessage((String) parent.getItemAtPosition(position));
        }
    }

    static final class CloseClickListener implements View.OnClickListener {
        final DeclineCallDialogFragment fragment;

        CloseClickListener(DeclineCallDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            // Closing without picking a reply sends nothing and reports onOverlayClosed, not
            // onCallEnded.
            fragment.callback.onOverlayClosed();
        }
    }

    /**
     * Reports the outcome of the send: a toast when it went out, a log line when no technology
     * could take it.
     */
    static final class SendCallback implements AlternativeMessagingManager.Callback {
        final DeclineCallDialogFragment fragment;

        SendCallback(DeclineCallDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onError(AlternativeMessagingManager.MessagingError error) {
            // No toast is shown on failure; the error reaches only the log.
            Timber.w("Decline message not sent: %s", error);
        }

        @Override
        public final void onResult(HistoryId historyId, AlternativeMessagingManager.TechType techType) {
            // The result can arrive after the fragment has left its host, when getContext is null
            // and getString would throw, so the toast is skipped in that case. The application
            // context keeps the toast independent of the fragment's lifetime.
            if (fragment.getContext() != null) {
                Toast.makeText(fragment.getContext().getApplicationContext(),
                        fragment.getString(R.string.decline_call_overlay_sent, fragment.contacts.getDisplayName(fragment.phoneNumber)),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
