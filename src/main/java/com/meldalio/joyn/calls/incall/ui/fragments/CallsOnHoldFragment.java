/*
 * Shows held calls as a list in which each row can hang up its call or merge it, inside a host
 * activity that supplies a CallServiceBinder. On each resume the fragment asks that binder's
 * service for the held calls for its stored call id and hands them to CallsAdapter. CallsAdapter
 * keeps the calls in a SortedList and binds each one to a ViewHolder. The adapter is built once
 * per view and released in onDestroyView, before the view bindings are cleared.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderDefaultDialerActivity;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.calls.CallServiceBinder;
import com.meldalio.rcslib.calls.PhoneCall;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.utils.ViewUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment hosting a list with GSM calls, each of which can be hung up or merged into a conference call.
 * This fragment is to be hosted by an instance of {@link CallCommanderDefaultDialerActivity}.
 */
@TargetApi(23)
public class CallsOnHoldFragment extends Fragment {
    /**
     * Null until the first onResume that has a call service, and null again after onDestroyView;
     * onResume uses this to decide whether to create and attach a new adapter.
     */
    CallsAdapter adapter;
    @BindView(R.id.calls_onhold_list)
    RecyclerView list;
    /**
     * Set in onAttach, or retried in onResume while still null; while it stays null, onResume
     * shows nothing.
     */
    CallServiceBinder callsController;
    private Unbinder unbinder;
    /**
     * Read from the arguments in onCreateView and passed to getHeldCalls in onResume.
     */
    private String callId;

    /**
     * The call id goes in the arguments Bundle, which Android keeps when it recreates the fragment
     * through its no-argument constructor.
     */
    public static CallsOnHoldFragment newInstance(String callId) {
        CallsOnHoldFragment fragment = new CallsOnHoldFragment();
        Bundle args;
        args = new Bundle();
        args.putString("com.meldalio.joyn.call_id", callId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host of any other type fails here with a clearer message, so the same cast in
            // onResume can assume that type.
            callsController = ((CallCommanderDefaultDialerActivity) context).getCallService();
        } catch (ClassCastException ex) {
            throw new ClassCastException("Must be CallCommanderDefaultDialerActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView;
        inflatedView = inflater.inflate(R.layout.fragment_calls_on_hold, container, false);
        // Binds list; the returned unbinder is cleared in onDestroyView, and unbinding it twice
        // throws.
        this.unbinder = ButterKnife.bind(this, inflatedView);
        this.callId = getArguments().getString("com.meldalio.joyn.call_id");
        return inflatedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release drops the adapter's context and controller. Nulling the field makes the next
        // onResume after a new view build a fresh adapter for the new list instead of reusing one
        // tied to the destroyed view.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getCallService may have returned null at attach time, so it is retried on every resume
        // while an activity is present.
        if (callsController == null && getActivity() != null) {
            callsController = ((CallCommanderDefaultDialerActivity) getActivity()).getCallService();
        }
        if (callsController != null) {
            if (adapter == null) {
                adapter = new CallsAdapter(getContext(), callsController, new CallsOnHoldItemClickListener(this));
                list.setAdapter(adapter);
                list.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            // Runs on every resume, not only at creation, so the list catches up with calls that
            // changed while the fragment was paused.
            adapter.updateCalls(callsController.getService().getHeldCalls(this.callId));
        }
    }

    /**
     * Keeps the calls in a SortedList whose ordering and change notifications come from
     * CallsOnHoldSortedListCallback; each row hangs up or merges its own call through listeners
     * created at bind time.
     */
    static final class CallsAdapter extends RecyclerView.Adapter {
        private Context context;
        CallServiceBinder callsController;
        private SortedList<PhoneCall> calls;
        private OnItemClickListener listener;

        CallsAdapter(Context context, CallServiceBinder callsController, OnItemClickListener listener) {
            this.calls = new SortedList<>(PhoneCall.class, new CallsOnHoldSortedListCallback(this));
            this.context = context;
            this.callsController = callsController;
            this.listener = listener;
        }

        final PhoneCall getCall(int position) {
            return this.calls.get(position);
        }

        /**
         * Called from onDestroyView; afterwards context and callsController are null and the
         * fragment drops the adapter.
         */
        final void release() {
            this.callsController = null;
            this.context = null;
        }

        /**
         * Reconciles in place instead of replacing the list: each current call that newCalls does
         * not contain (by PhoneCall.equals) is removed, then the whole new list goes to addAll.
         * For example, current [A, B] with new [B, C] removes A, then adds B and C.
         */
        final void updateCalls(List<PhoneCall> newCalls) {
            List toRemove;
            if (newCalls.size() <= 0) {
                return;
            }
            // Removals are collected first because removing from the SortedList while indexing
            // through it would shift later positions and skip entries.
            toRemove = new ArrayList<>();
            for (int index = 0; index < calls.size(); ++index) {
                PhoneCall call = calls.get(index);
                if (newCalls.contains(call)) {
                    continue;
                }
                toRemove.add(call);
            }
            for (PhoneCall toDelete : (List<PhoneCall>) toRemove) {
                calls.remove(toDelete);
            }
            calls.addAll(newCalls);
        }

        @Override // android.support.v7.widget.RecyclerView$Adapter
        public final int getItemCount() {
            return calls.size();
        }

        @Override // android.support.v7.widget.RecyclerView$Adapter
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder;
            long start;
            String phoneNumber;
            Contact contact;
            holder = ((ViewHolder) viewHolder);
            // This timestamp only feeds the debug log of how long binding took.
            start = System.currentTimeMillis();
            PhoneCall call = calls.get(position);
            // A conference row gets a fixed title and the unknown-profile picture instead of a
            // contact lookup.
            if (call.isConference()) {
                holder.contact.setText(context.getString(R.string.call_commander_title_conference_call));
                holder.photo.setImageResource(R.drawable.ic_profile_unknown);
            } else {
                phoneNumber = call.getPhoneNumber();
                contact = RcsApplication.getRcsComponent().getContactsService().findContact(phoneNumber);

                holder.photo.loadPhoneNumberPicture(phoneNumber);

                // With no matching contact, the raw number is shown as the row title.
                if (contact == null) {
                    holder.contact.setText(phoneNumber);
                } else {
                    // The preference decides whether the preferred name is built in last-name
                    // order.
                    holder.contact.setText(contact.getPreferredName(JoynPreferences.isContactsOrderLastName(this.context)));
                }
            }
            // Listeners are replaced at every bind because recycled holders are reused for
            // different calls; each listener captures the call at this position.
            holder.hangup.setOnClickListener(new CallsOnHoldEndListener(this, call));

            // Calls that cannot be merged get a hidden merge button, though its click listener is
            // still set below.
            ViewUtils.setVisibilityIfChanged(holder.merge, call.canMerge() ? View.VISIBLE : View.GONE);

            holder.merge.setOnClickListener(new CallsOnHoldMergeListener(this, call));

            // The chronometer counts from the call's start time and is restarted on every bind.
            holder.duration.setBase(call.getCallStats().getStartTime());
            holder.duration.start();
            Timber.d("Bind view holder took: %dms", System.currentTimeMillis() - start);
        }

        @Override // android.support.v7.widget.RecyclerView$Adapter
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calls_on_hold_item, parent, false);
            return new ViewHolder(view, this.listener);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.calls_onhold_contact)
        TextView contact;
        @BindView(R.id.calls_onhold_duration)
        Chronometer duration;
        @BindView(R.id.calls_onhold_hangup)
        ImageButton hangup;
        @BindView(R.id.calls_onhold_merge)
        ImageButton merge;
        @BindView(R.id.calls_onhold_photo)
        ContactImageView photo;

        public ViewHolder(View view, OnItemClickListener listener) {
            super(view);
            ButterKnife.bind(this, view);
            // Row clicks are wrapped in CallsOnHoldViewHolderListener together with the
            // fragment-level listener, which works with adapter positions.
            view.setOnClickListener(new CallsOnHoldViewHolderListener(this, listener));
        }
    }

    /**
     * Receives the position of a selected row; the fragment passes a CallsOnHoldItemClickListener
     * built from itself.
     */
    interface OnItemClickListener {
        void onItemSelected(int position);
    }
}
