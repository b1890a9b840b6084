/*
 * Shows a group chat's participants in a RecyclerView and animates the height of their container
 * as the list changes. Adding goes through the outer class, which drops numbers already listed,
 * fades the root in when it is not visible and scrolls to the new entry while the height is
 * capped. The inner adapter owns the list and recomputes the height after every add or remove. New
 * participants get a remove button that leads back to the adapter and on to
 * OnParticipantRemovedListener.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.ui.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public final class GroupChatParticipantsView {

    /**
     * Called after a remove button click has taken a participant out of the list, with that
     * participant's contact and the count left.
     */
    public interface OnParticipantRemovedListener {
        void onParticipantRemoved(Contact contact, int leftCount);
    }

    private GroupChatParticipantsView.ParticipantsAdapter adapter;
    private RecyclerView participantList;
    private Context context;
    /**
     * Starts at the base container height. Until setMaxHeight raises it, any list of more than
     * four items is capped at that base height, given a positive item height.
     */
    private int maxHeight;
    /**
     * Written only by updateHeight when there are more than four items: true if the grown height
     * stayed within maxHeight, false if it was capped. At four or fewer items it keeps its last
     * value.
     */
    private boolean fitsMaxHeight = false;

    ContactsApi2 contactManager;
    View rootView;
    LinearLayout participantsContainer;

    /**
     * Injection runs first. root must contain both the list and the container views, because
     * setAdapter uses the list straight away.
     */
    public GroupChatParticipantsView(View root, OnParticipantRemovedListener l) {
        RcsApplication.getRcsComponent().inject(this);
        rootView = root;
        participantList = (RecyclerView) rootView.findViewById(R.id.contact_list_gc_participants_list);
        participantsContainer = (LinearLayout) rootView.findViewById(R.id.contact_list_gc_participants_container);

        adapter = new ParticipantsAdapter(root.getContext(), l);

        participantList.setAdapter(adapter);

        context = rootView.getContext();

        maxHeight = context.getResources().getDimensionPixelSize(
                R.dimen.participants_area_container_height);

        GridLayoutManager lm= new GridLayoutManager(root.getContext());

        // Minimum height of the participants list
        lm.setMinHeight(rootView.getContext().getResources().getDimensionPixelSize(
                R.dimen.participants_area_min_height));

        participantList.setLayoutManager(lm);
    }

    /**
     * Adds a removable participant. Its enabled flag, taken from ContactsApi2.isEnabled, only
     * matters for dimming. Nothing happens if the same number string is already listed.
     */
    public void addNewParticipant(Contact contact, String name, PhoneNumber number) {
        insertParticipant(new Participant(contact, name, number, ContactsApi2.isEnabled(number)));
    }

    /**
     * When dimmed, disabled participants are drawn at half opacity; notifyDataSetChanged rebinds
     * every row so the change shows at once.
     */
    public void setDimmed(boolean dimmed) {
        adapter.setDimmed(dimmed);
    }

    public boolean containsNumber(String number) {
        return adapter.containsNumber(number);
    }

    public int getParticipantCount() {
        return adapter.getItemCount();
    }

    public void addExistingParticipant(Contact contact, String name, PhoneNumber number ) {
        insertParticipant(new Participant(contact, name, number, true,
                ContactsApi2.isEnabled(number)));
    }

    /**
     * Fades out while moving 20 px up, the same alpha and offset insertParticipant starts its
     * fade-in from; HideAnimationListener sets the root GONE at the end.
     */
    public void hide() {
        rootView.animate()
                .alpha(0f)
                .translationY(-20)
                .setListener(new HideAnimationListener(this))
                .start();
    }

    /**
     * Only read by the next height calculation, which runs on add, remove or recalculateHeight.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public String[] getExistingNumbers() {
        return adapter.getExistingNumbers();
    }

    public String[] getNewNumbers() {
        return adapter.getNewNumbers();
    }

    public List<String> getAllNumbers() {
        return adapter.getAllNumbers();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, and so does getFirstNumber.
     */
    public Contact getFirstContact() {
        return adapter.getFirstParticipant().contact;
    }

    public String getFirstNumber() {
        return adapter.getFirstParticipant().number;
    }

    public boolean hasNewParticipants() {
        return adapter.hasNewParticipants();
    }

    /**
     * Re-runs the height animation from the container's current height, for example after
     * setMaxHeight.
     */
    public void recalculateHeight() {
        adapter.updateHeight();
    }

    /**
     * Duplicates are found by Participant.equals, which compares only the number, so a repeat add
     * with another name or existing flag is dropped.
     */
    private void insertParticipant(Participant p) {
        if (adapter.containsParticipant(p)) {
            return;
        }

        adapter.addParticipant(p);

        // ShowAnimationListener makes the root VISIBLE when this fade starts; a root that is
        // already visible is left as it is.
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setAlpha(0);
            rootView.setTranslationY(-20);
            rootView.animate()
                    .alpha(1f)
                    .translationY(0)
                    .setListener(new ShowAnimationListener(this))
                    .start();
        }

        // addParticipant has already run updateHeight, which sets fitsMaxHeight before its
        // animation starts, so this check sees the value for the new count.
        if (!fitsMaxHeight) {
            participantList.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Holds the only participant list. It changes only in addParticipant and removeParticipant,
     * and each of them notifies the RecyclerView and then recomputes the height.
     */
    final class ParticipantsAdapter extends RecyclerView.Adapter {
        private boolean dimmed;

        private List<Participant> participants = new ArrayList<>();

        private LayoutInflater inflater;

        private Context context;

        private OnParticipantRemovedListener listener;

        ParticipantsAdapter(Context context, OnParticipantRemovedListener l) {
            this.context = context;
            this.listener = l;

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Four or fewer items always animate to the base height. More items add rows, and the
         * total is then capped at maxHeight.
         */
        void updateHeight() {
            int newHeight = -1;
            if (getItemCount() > 4) {
                // Items beyond the first four are laid out two per row, each row
                // adding to the height of the list
                int countForSecondColumn = getItemCount() - 4;
                // Rounds up so an odd leftover item still gets a row: 9 items leave 5, and
                // ceil(2.5) = 3 rows, each adding the item height plus two margins.
                int rowsNumber = (int) Math.ceil(countForSecondColumn / 2f);
                newHeight = context.getResources().getDimensionPixelSize(
                        R.dimen.participants_area_container_height) +
                        rowsNumber *
                                (context.getResources().getDimensionPixelSize(
                                        R.dimen.participants_area_list_item_height) +
                                        context.getResources().getDimensionPixelSize(
                                                R.dimen.participants_area_list_item_top_bottom_margin) * 2
                                );
                fitsMaxHeight = true;

                // We need to limit the height as there's no space left
                if (newHeight > maxHeight) {
                    newHeight = maxHeight;
                    fitsMaxHeight = false;
                }
            } else {
                newHeight = context.getResources().getDimensionPixelSize(
                        R.dimen.participants_area_container_height);
            }

            // Starts from the container's current measured height, so a call made while an earlier
            // animation runs continues from the partial height.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(
                    participantsContainer.getHeight(), newHeight);
            valueAnimator.addUpdateListener(new HeightAnimatorUpdateListener(
                    GroupChatParticipantsView.this));

            valueAnimator.setInterpolator(new LinearOutSlowInInterpolator());
            valueAnimator.setDuration(500);

            valueAnimator.start();
        }

        /**
         * Out-of-range positions are ignored, which covers RecyclerView.NO_POSITION (-1) from a
         * holder that is no longer bound to a row.
         */
        void removeParticipant(int pos) {
            if (pos < 0 || pos >= participants.size()) {
                return;
            }

            Participant removed = participants.remove(pos);
            notifyItemRemoved(pos);

            // Reported after the removal, so leftCount is the new size: removing one of three
            // participants passes 2.
            listener.onParticipantRemoved(removed.contact, participants.size());
            updateHeight();
        }

        void setDimmed(boolean dimmed) {
            this.dimmed = dimmed;
            notifyDataSetChanged();
        }

        boolean containsParticipant(Participant p) {
            return participants.contains(p);
        }

        boolean containsNumber(String number) {
            for (Participant p : participants) {
                if (p.number.equals(number)) {
                    return true;
                }
            }
            return false;
        }

        void addParticipant(Participant p) {
            participants.add(p);
            notifyItemInserted(participants.size() - 1);

            updateHeight();
        }

        /**
         * True as soon as one participant is not marked existing; false for an empty list.
         */
        boolean hasNewParticipants() {
            if (participants.size() == 0) {
                return false;
            }

            for (Participant p : participants) {
                if (!p.existing) {
                    return true;
                }
            }

            return false;
        }

        String[] getExistingNumbers() {
            List<String> numbers = new ArrayList<>(participants.size());
            for (Participant p : participants) {
                if (p.existing) {
                    numbers.add(p.number);
                }
            }

            return numbers.toArray(new String[numbers.size()]);
        }

        String[] getNewNumbers() {
            List<String> numbers = new ArrayList<>(participants.size());
            for (Participant p : participants) {
                if (!p.existing) {
                    numbers.add(p.number);
                }
            }

            return numbers.toArray(new String[numbers.size()]);
        }

        List<String> getAllNumbers() {
            List<String> numbers = new ArrayList<>(participants.size());
            for (Participant p : participants) {
                numbers.add(p.number);
            }

            return numbers;
        }

        Participant getFirstParticipant() {
            return participants.get(0);
        }

        @Override
        public int getItemCount() {
            return participants.size();
        }

        /**
         * Each bind sets the button visibility and the alpha in both branches, because recycled
         * holders keep whatever their previous row set.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ParticipantViewHolder vh = (ParticipantViewHolder) holder;
            Participant p = participants.get(position);

            vh.nameView.setText(p.name);
            if (p.existing) {
                vh.removeButton.setVisibility(View.INVISIBLE);
            } else {
                vh.removeButton.setVisibility(View.VISIBLE);
                // The listener keeps the holder rather than the position and reads the position
                // only at click time.
                vh.removeButton.setOnClickListener(new ParticipantRemoveClickListener(
                        ParticipantsAdapter.this, vh));
            }

            vh.photo.loadPhoneNumberPicture(p.number);

            // Half opacity only when dimming is on and this participant is disabled; every other
            // case resets to full opacity.
            if (dimmed && !p.enabled) {
                vh.itemView.setAlpha(0.5f);
            } else {
                vh.itemView.setAlpha(1.0f);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View participantsView = inflater.inflate(
                    R.layout.contact_list_gc_participant_item, parent, false);

            return new ParticipantViewHolder(participantsView);
        }
    }

    static final class ParticipantViewHolder extends RecyclerView.ViewHolder {
        private ContactImageView photo;
        private TextView nameView;
        private ImageView removeButton;

        ParticipantViewHolder(View itemView) {
            super(itemView);

            photo = (ContactImageView) itemView.findViewById(R.id.contact_list_gc_participant_item_photo);
            nameView = (TextView) itemView.findViewById(R.id.contact_list_gc_participant_item_name);
            removeButton = (ImageView) itemView.findViewById(R.id.contact_list_gc_participant_item_remove);
        }
    }

    /**
     * Identity is the number string alone: equals and hashCode ignore contact, name and both
     * flags, which makes the duplicate checks number-based.
     */
    private final class Participant {
        private Contact contact;
        private String name;
        private String number;
        private boolean existing;
        private boolean enabled = true;

        Participant(Contact contact, String name, PhoneNumber number, boolean enabled) {
            this(contact, name, number, false, enabled);
        }

        Participant(Contact contact, String name, PhoneNumber number, boolean existing,
                           boolean enabled) {
            this.contact = contact;
            this.name = name;
            // Only the string from getNumber is kept, so number must not be null.
            this.number = number.getNumber();
            this.existing = existing;
            this.enabled = enabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Participant that = (Participant) o;

            return number.equals(that.number);
        }

        @Override
        public int hashCode() {
            return number.hashCode();
        }
    }
}
