/*
 * Lists the participants of one conference call and refreshes that list each time the page
 * resumes. The call id comes from the fragment arguments and the call service binder from the host
 * activity. On resume, getParticipants asks that service for the conference's child calls, and the
 * adapter merges them into its SortedList. The adapter and list last only as long as the view:
 * onDestroyView drops them, so the next view builds a fresh adapter. Rows reuse the calls-on-hold
 * layout and view holder, with that screen's hang-up and merge buttons hidden.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telecom.Call;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderDefaultDialerActivity;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.calls.CallServiceBinder;
import com.meldalio.rcslib.calls.PhoneCall;
import com.meldalio.rcslib.core.api.contacts.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Page listing the participants of the conference call with the given id, in the order they
 * joined. Tapping a participant resumes that call. This fragment is to be hosted by an instance
 * of {@link CallCommanderDefaultDialerActivity}; it shows in the same list layout as the calls on
 * hold.
 */
@TargetApi(23)
public class ConferenceCallFragment extends Fragment {
    ConferenceCallAdapter adapter;
    RecyclerView list;
    CallServiceBinder callsController;
    private String callId;

    /**
     * The id is kept in the arguments, which the framework restores with the fragment, so
     * onCreateView can read it again after the fragment is recreated.
     */
    public static ConferenceCallFragment newInstance(String callId) {
        ConferenceCallFragment fragment = new ConferenceCallFragment();
        Bundle args = new Bundle();
        args.putString("com.meldalio.joyn.call_id", callId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callsController = ((CallCommanderDefaultDialerActivity) context).getCallService();
        } catch (ClassCastException ex) {
            // Any other host fails here, with the cast exception replaced by one that names the
            // required host.
            throw new ClassCastException("Must be CallCommanderDefaultDialerActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calls_on_hold, container, false);
        list = (RecyclerView) view.findViewById(R.id.calls_onhold_list);
        callId = getArguments().getString("com.meldalio.joyn.call_id");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes the next onResume build a new one for the new view, since the
        // check there is on this null.
        adapter = null;
        list = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The binder may be missing at attach time, so it is fetched again on resume.
        if (callsController == null && getActivity() != null) {
            callsController = ((CallCommanderDefaultDialerActivity) getActivity()).getCallService();
        }
        if (callsController != null) {
            // The adapter and layout manager are set once per view; later resumes only refresh the
            // rows.
            if (adapter == null) {
                adapter = new ConferenceCallAdapter(getContext(), callsController);
                list.setAdapter(adapter);
                list.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            adapter.updateCalls(getParticipants());
        }
    }

    /**
     * The conference's child calls, as the call service knows them; a child it does not list yet
     * is wrapped as it is.
     */
    private List<PhoneCall> getParticipants() {
        List<PhoneCall> participants = new ArrayList<>();
        // An unknown call id, or a conference the service no longer holds, gives an empty list,
        // and updateCalls then removes every row.
        PhoneCall conference = callsController.getService().getCall(callId);
        if (conference != null) {
            for (Call child : conference.getCall().getChildren()) {
                // Uses the service's own PhoneCall for the child where there is one, looked up by
                // the key createId builds from the telecom call, so the row works on the instance
                // the service keeps.
                PhoneCall participant = callsController.getService().getCall(PhoneCall.createId(child));
                participants.add(participant != null ? participant : new PhoneCall(child));
            }
        }
        return participants;
    }

    /**
     * Participants in a SortedList ordered by ConferenceCallSortedListCallback.
     */
    static final class ConferenceCallAdapter extends RecyclerView.Adapter {
        private final Context context;
        final CallServiceBinder callCommander;
        private final SortedList<PhoneCall> calls;

        ConferenceCallAdapter(Context context, CallServiceBinder callCommander) {
            this.calls = new SortedList<>(PhoneCall.class, new ConferenceCallSortedListCallback(this));
            this.context = context;
            this.callCommander = callCommander;
        }

        /**
         * Participants that left are removed, then the current ones are merged in.
         */
        final void updateCalls(List<PhoneCall> participants) {
            // Departed rows are collected first and removed afterwards, because removing from the
            // SortedList while walking it by index would shift later entries down and skip some of
            // them. List.contains matches them with PhoneCall.equals.
            List<PhoneCall> toRemove = new ArrayList<>();
            for (int index = 0; index < calls.size(); ++index) {
                if (!participants.contains(calls.get(index))) {
                    toRemove.add(calls.get(index));
                }
            }
            for (PhoneCall call : toRemove) {
                calls.remove(call);
            }
            // SortedList.addAll places each participant in the callback's order. For an entry the
            // callback counts as the same item, it updates that entry instead of adding a second
            // row.
            calls.addAll(participants);
        }

        @Override
        public final int getItemCount() {
            return calls.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calls_on_hold_item, parent, false);
            return new CallsOnHoldFragment.ViewHolder(view, null);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CallsOnHoldFragment.ViewHolder holder = (CallsOnHoldFragment.ViewHolder) viewHolder;
            PhoneCall call = calls.get(position);
            String phoneNumber = call.getPhoneNumber();
            // The row shows the contact's name, in the order the contacts preference asks for, or
            // the bare number when no contact matches it.
            Contact contact = RcsApplication.getRcsComponent().getContactsService().findContact(phoneNumber);
            holder.photo.loadPhoneNumberPicture(phoneNumber);
            holder.contact.setText(contact == null ? phoneNumber
                    : contact.getPreferredName(JoynPreferences.isContactsOrderLastName(context)));
            // Participant rows offer no hang-up or merge; the row click set below is their only
            // action.
            holder.hangup.setVisibility(View.GONE);
            holder.merge.setVisibility(View.GONE);
            // The timer counts from the call's recorded start time, not from when the row was
            // bound, so rebinding does not restart it.
            holder.duration.setBase(call.getCallStats().getStartTime());
            holder.duration.start();
            // A new listener on each bind ties the click to the call now at this position.
            holder.itemView.setOnClickListener(new ConferenceCallItemClickListener(this, call));
        }
    }
}
