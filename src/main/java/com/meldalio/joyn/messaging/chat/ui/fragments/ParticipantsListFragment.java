/*
 * Shows a chat's participants in a RecyclerView and hands their numbers back to the host as string
 * arrays. newInstance packs the number lists and flags into the arguments, onCreate and
 * onCreateView read them, and onCreateView starts ParticipantsLoader through the loader manager,
 * which builds one Participant per number. ParticipantsAdapter keeps the rows in a SortedList, and
 * updateItems merges a new list into it; every number getter reads that list. The adapter exists
 * only between onCreateView and onDestroyView, and the host activity must implement
 * ParticipantsCallbacks.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.ViewUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsListFragment extends Fragment {

    public interface ParticipantsCallbacks {
        void onParticipantRemoved(int participantCount);

        void onContactClicked(String number);

        void onParticipantCountChanged(int count);
    }

    /**
     * One list row: the contact found for the number (possibly null, as onBindViewHolder checks),
     * the number, whether it was already in the chat or was added now, RCS capability, and whether
     * the row is the user's own entry.
     */
    static class Participant {

        Participant(Contact contact, String number, boolean existing,
                boolean rcs, boolean myself) {
            this.contact = contact;
            this.number = number;
            this.existing = existing;
            this.rcsCapable = rcs;
            this.myself = myself;
        }

        private Contact contact;
        String number;
        boolean existing;
        private boolean rcsCapable;
        boolean myself;

        /**
         * Only contact, number and existing take part in equality; rcsCapable and myself do not.
         * The same number listed once as existing and once as new therefore counts as two
         * participants, and updateItems depends on this through List.contains.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Participant that = (Participant) o;

            if (existing != that.existing) return false;
            if (contact != null ? !contact.equals(that.contact) : that.contact != null) return false;
            return number != null ? number.equals(that.number) : that.number == null;

        }

        @Override
        public int hashCode() {
            int result = contact != null ? contact.hashCode() : 0;
            result = 31 * result + (number != null ? number.hashCode() : 0);
            result = 31 * result + (existing ? 1 : 0);
            return result;
        }
    }

    @BindView(R.id.participants_list)
    RecyclerView list;
    /**
     * Null before onCreateView and after onDestroyView; collectNumbers returns null during that
     * time.
     */
    ParticipantsAdapter adapter;
    ParticipantsCallbacks callbacks;
    private Unbinder unbinder;
    private boolean allowRemoveParticipants;
    private boolean displayOwnNumber;
    private boolean showSeparators;
    /**
     * The same callbacks object is passed to initLoader and restartLoader, so both the first load
     * and later reloads report to it.
     */
    private LoaderManager.LoaderCallbacks<List<Participant>> loaderCallbacks = new ParticipantsLoaderCallbacks(this);

    /**
     * Default flags: removal allowed, non-RCS rows not dimmed, own number left out, no separators.
     */
    public static ParticipantsListFragment newInstance(String[] contactList, String[] newContactList) {
        return newInstance(contactList, newContactList, true, false, false, false);
    }

    /**
     * These key strings are the contract with onCreate, onCreateView and the loader callbacks;
     * renaming one here needs the same change where it is read.
     */
    public static ParticipantsListFragment newInstance(String[] contactList, String[] newContactList,
            boolean allowRemoveParticipants, boolean hideNonRcs, boolean displayOwnNumber, boolean showSeparators) {
        final ParticipantsListFragment fragment = new ParticipantsListFragment();
        final Bundle arguments = new Bundle();
        arguments.putStringArray("participantsNumbers", contactList);
        arguments.putStringArray("newParticipantsNumbers", newContactList);
        arguments.putBoolean("allowRemoveParticipants", allowRemoveParticipants);
        arguments.putBoolean("hideNonRcs", hideNonRcs);
        arguments.putBoolean("displayOwnNumber", displayOwnNumber);
        arguments.putBoolean("showSeparators", showSeparators);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The numbers of all listed participants, the own entry left out. Null before the list exists.
     */
    @Nullable
    public final String[] getParticipants() {
        return collectNumbers(true, true);
    }

    /**
     * The numbers of the participants the chat already had.
     */
    @Nullable
    public final String[] getContacts() {
        return collectNumbers(true, false);
    }

    /**
     * The numbers of the participants added in this session.
     */
    @Nullable
    public final String[] getExcludedContacts() {
        return collectNumbers(false, true);
    }

    @Nullable
    private String[] collectNumbers(boolean existing, boolean added) {
        if (adapter == null) {
            return null;
        }
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < adapter.items.size(); i++) {
            Participant participant = adapter.items.get(i);
            if (participant.myself || participant.number == null) {
                continue;
            }
            if (participant.existing ? existing : added) {
                numbers.add(participant.number);
            }
        }
        return numbers.toArray(new String[numbers.size()]);
    }

    /**
     * The adapter is used directly, so this may only be called while the view exists.
     */
    public final void setHideNonRcs(boolean hide) {
        adapter.setHideNonRcs(hide);
    }

    /**
     * Unlike getContacts, this keeps rows whose number is null and reads the adapter without a
     * null check. The loader builds the own entry with existing set to false, so that entry never
     * appears here.
     */
    public final String[] getParticipantsNumbers() {
        List<String> contacts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Participant item = adapter.items.get(i);
            if (item.existing) {
                contacts.add(item.number);
            }
        }
        return contacts.toArray(new String[contacts.size()]);
    }

    /**
     * restartLoader drops the previous loader and its data, and forceLoad starts the new load at
     * once. Only the two number lists and displayOwnNumber go into the new arguments.
     */
    public final void updateParticipants(String[] contactList, String... newContactList) {
        final Bundle arguments = new Bundle(2);
        arguments.putStringArray("participantsNumbers", contactList);
        arguments.putStringArray("newParticipantsNumbers", newContactList);
        arguments.putBoolean("displayOwnNumber", displayOwnNumber);
        getLoaderManager().restartLoader(R.id.loader_fragment_participants_list, arguments, loaderCallbacks).forceLoad();
    }

    /**
     * Selects the same rows as getExcludedContacts, but keeps null numbers and needs the adapter
     * to exist.
     */
    public final String[] getNewParticipantsNumbers() {
        List<String> contacts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Participant item = adapter.items.get(i);
            if (!item.existing && !item.myself) {
                contacts.add(item.number);
            }
        }
        return contacts.toArray(new String[contacts.size()]);
    }

    /**
     * Returns every row in list order, own entry included; a row without a number adds a null
     * element.
     */
    public final String[] getAllNumbers() {
        List<String> contacts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Participant item = adapter.items.get(i);
            contacts.add(item.number);
        }
        return contacts.toArray(new String[contacts.size()]);
    }

    @Override
    public void onAttach(@Nullable Context context) {
        super.onAttach(context);

        try {
            callbacks = (ParticipantsCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException((context != null ? context.getClass().getName() : "null" ) + " must implement OnParticipantsCallbacks");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowRemoveParticipants = getArguments().getBoolean("allowRemoveParticipants", false);
        displayOwnNumber = getArguments().getBoolean("displayOwnNumber", false);
        showSeparators = getArguments().getBoolean("showSeparators", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_participants_list, container, false);
        // Binding must happen before list is used below; the unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, root);

        // Each new view gets a fresh adapter whose SortedList starts empty.
        adapter = new ParticipantsAdapter(new ParticipantsAdapterListener(this),
                allowRemoveParticipants, getArguments().getBoolean("hideNonRcs", false));
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        if (showSeparators) {
            // The divider has a 72 dp left inset, converted to pixels, no right inset, and the
            // colour from the theme attribute.
            list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                    .margin(ViewUtils.dpToPx(getContext(), 72.0f), 0)
                    .color(ViewUtils.resolveThemeAttr(getContext(), R.attr.customMessageInfoSeparator))
                    .build());
        }

        // initLoader reuses a loader that already exists for this id, so a recreated view stays
        // connected to the same loader. ParticipantsLoader.onStartLoading forces a fresh load on
        // each start.
        if (getActivity() != null) {
            getLoaderManager().initLoader(R.id.loader_fragment_participants_list, getArguments(), loaderCallbacks);
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter makes the getters built on collectNumbers return null until the
        // view is recreated. unbind then clears list, and it may run only once per bind.
        super.onDestroyView();
        if (adapter != null) {
            adapter = null;
        }
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name-order preference is read again on every resume; setLastNameFirst rebinds the
        // rows only when the value actually changed.
        adapter.setLastNameFirst(JoynPreferences.isContactsOrderLastName(getContext()));
    }

    /**
     * ButterKnife.bind fills the annotated fields from the row layout through
     * ParticipantsListFragment$ViewHolder_ViewBinding.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.group_chat_participant_list_item_photo)
        ContactImageView photo;
        @BindView(R.id.group_chat_participant_list_item_name)
        EmoticonTextView name;
        @BindView(R.id.group_chat_participant_list_item_phone)
        TextView number;
        @BindView(R.id.group_chat_participant_list_item_remove)
        ImageButton btnRemove;
        @BindView(R.id.content_root)
        ViewGroup content;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Adapter for the participants list
     */
    final static class ParticipantsAdapter extends RecyclerView.Adapter {

        interface AdapterCallbacks {
            void onParticipantRemoved(String number);

            void onListCleared();
        }

        AdapterCallbacks callbacks;
        private boolean allowRemove;
        private boolean hideNonRcs;
        /**
         * Row order is defined by ParticipantsSortedListCallback, which also receives the
         * SortedList's change events.
         */
        SortedList<Participant> items;
        private boolean lastNameFirst;

        ParticipantsAdapter(AdapterCallbacks callbacks, boolean allowRemove, boolean hideNonRcs) {
            items = new SortedList<>(Participant.class, new ParticipantsSortedListCallback(this));
            this.callbacks = callbacks;
            this.allowRemove = allowRemove;
            this.hideNonRcs = hideNonRcs;
        }

        /**
         * Participants are sorted, and told apart, by their number; a missing number sorts first.
         */
        static String getSortKey(String number) {
            if (number != null) {
                return number;
            }
            return "";
        }

        /**
         * SortedList.clear removes all rows, and notifyDataSetChanged then redraws the whole list.
         */
        public final void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        /*
         * Internal helper to update the participant's list
         */
        final void updateItems(List<Participant> items) {
            // The snapshot is taken first, because removing from the SortedList while walking it
            // by index would shift later rows and skip some of them.
            List<Participant> recycled = new ArrayList<>();
            for (int i = 0; i < this.items.size(); i++) {
                recycled.add(this.items.get(i));
            }

            // Example: current rows {A existing, B new} and incoming {A existing, C new}: B is
            // removed here, C is added below, and A stays in place.
            for (Participant participant : recycled) {
                // delete the items that are not in the new list
                if (!items.contains(participant)) {
                    this.items.remove(participant);
                }
            }

            // Comparing against the snapshot keeps a participant that is already listed from being
            // added a second time.
            for (Participant participant : items) {
                if (!recycled.contains(participant)) {
                    this.items.add(participant);
                }
            }
        }

        /**
         * Only the row alpha in onBindViewHolder depends on this flag, so a full rebind applies
         * it; no rows are removed.
         */
        final void setHideNonRcs(boolean hide) {
            hideNonRcs = hide;
            notifyDataSetChanged();
        }

        final void setLastNameFirst(boolean lastNameFirst) {
            if (this.lastNameFirst != lastNameFirst) {
                this.lastNameFirst = lastNameFirst;
                notifyDataSetChanged();
            }
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            Participant participant = items.get(position);

            // The photo is always looked up by number, even when a contact is known.
            viewHolder.photo.loadPhoneNumberPicture(participant.number);

            // A known contact shows its preferred name in the chosen order, in upright text.
            if (participant.contact != null) {
                viewHolder.name.setText(participant.contact.getPreferredName(lastNameFirst));
                // Typeface.create with NORMAL resets the style, because a recycled holder may
                // still carry the italic set in the branch below.
                viewHolder.name.setTypeface(Typeface.create(viewHolder.name.getTypeface(), Typeface.NORMAL));
            } else {
                // Without a contact, the contacts service supplies a display name. Italic marks a
                // name that differs from the number; plain text means the name is the number
                // itself.
                final String displayName = RcsApplication.getRcsComponent().getContactsService().getDisplayName(participant.number);
                viewHolder.name.setText(displayName);
                if (!displayName.equals(participant.number)) {
                    viewHolder.name.setTypeface(viewHolder.name.getTypeface(), Typeface.ITALIC);
                } else {
                    viewHolder.name.setTypeface(Typeface.create(viewHolder.name.getTypeface(), Typeface.NORMAL));
                }
            }
            viewHolder.number.setText(participant.number);

            // The remove button appears only when removal is allowed, and only for participants
            // added in this session, never for existing members or the own entry. INVISIBLE rather
            // than GONE keeps the button's space in the row layout.
            if (allowRemove && !participant.existing && !participant.myself) {
                viewHolder.btnRemove.setVisibility(View.VISIBLE);
                viewHolder.btnRemove.setOnClickListener(new RemoveParticipantClickListener(this, viewHolder));
            } else {
                viewHolder.btnRemove.setVisibility(View.INVISIBLE);
            }

            viewHolder.content.setOnClickListener(new ParticipantClickListener(this, viewHolder));
            // hideNonRcs dims rows rather than hiding them: non-RCS rows drop to half opacity. The
            // own entry is built with rcsCapable false, so it is dimmed too while the flag is on.
            viewHolder.itemView.setAlpha(hideNonRcs && !participant.rcsCapable ? 0.5f : 1.0f);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_chat_participant_list_item, parent, false));
        }
    }

    /**
     * Builds the Participant list on a background thread from the two number arrays given at
     * construction.
     */
    static final class ParticipantsLoader extends AsyncTaskLoader<List<Participant>> {

        /**
         * The contacts service is taken from the application component when the loader is
         * constructed, not during the load.
         */
        private ContactsApi2 contactsManager = RcsApplication.getRcsComponent().getContactsService();
        private PhoneNumber[] participantNumbers;
        private PhoneNumber[] newNumbers;
        private boolean includeMyself;

        ParticipantsLoader(Context context, String[] participantsNumbers, String[] newParticipantsNumbers, boolean includeMyself) {
            super(context);
            // The string arrays are converted once here; the loops below skip any null entry in
            // the converted arrays.
            participantNumbers = PhoneNumbers.toPhoneNumberArray(participantsNumbers);
            newNumbers = PhoneNumbers.toPhoneNumberArray(newParticipantsNumbers);
            this.includeMyself = includeMyself;
        }

        @Override
        public final List<Participant> loadInBackground() {
            final List<Participant> participantList = new ArrayList<>();
            // The own entry comes first in the result, with both name fields overwritten by the
            // same label and the flags existing false, rcs false, myself true.
            if (includeMyself) {
                Contact contact = contactsManager.getMyContact();
                contact.setDisplayName(getContext().getString(R.string.group_chat_myself));
                contact.setAlternateName(getContext().getString(R.string.group_chat_myself));
                participantList.add(new Participant(contact, contact.getPrimaryNumberString(), false, false, true));
            }

            // Numbers already in the chat get existing true; the new numbers below get false. That
            // flag decides which rows can be removed and which getter returns them.
            if (CollectionUtils.isNotEmpty(participantNumbers)) {
                for (final PhoneNumber number : participantNumbers) {
                    if (number == null) {
                        continue;
                    }
                    final Contact contact = contactsManager.getContactByNumber(number);
                    boolean rcs = ContactsApi2.isRcsCapable(number);
                    participantList.add(new Participant(contact, number.getNumber(), true, rcs, false));
                }
            }

            if (CollectionUtils.isNotEmpty(newNumbers)) {
                for (final PhoneNumber number : newNumbers) {
                    if (number == null) {
                        continue;
                    }
                    final Contact contact = contactsManager.getContactByNumber(number);
                    boolean rcs = ContactsApi2.isRcsCapable(number);
                    participantList.add(new Participant(contact, number.getNumber(), false, rcs, false));
                }
            }

            return participantList;
        }

        @Override
        protected final void onStartLoading() {
            // Every start runs a new load and delivers no cached result first, so the list
            // reflects the current contact data whenever loading starts again.
            forceLoad();
        }
    }
}
