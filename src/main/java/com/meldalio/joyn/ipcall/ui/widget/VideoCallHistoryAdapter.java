package com.meldalio.joyn.ipcall.ui.widget;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.utils.StringUtils2;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows one item per cursor row, keyed by the contact column. Selection is tracked by contact
 * value, so it survives cursor swaps and rebinds.
 */
public final class VideoCallHistoryAdapter extends RecyclerView.Adapter
{

    public interface ItemActionListener
    {
        void onSelectionRequested();

        void onContactClicked(String contactId);
    }

    /**
     * The cursor being bound to this adapter.
     */
    private Cursor cursor;

    /**
     * Indicates whether the adapter is currently in selection mode or not.
     */
    private boolean selectionMode;

    /**
     * Contains the phone numbers of all entries currently selected.
     */
    private Set<String> selectedContacts;

    /**
     * The column index of the contact number within the cursor.
     */
    private int contactColumnIndex;

    /**
     * The view that should be shown if the adapter is empty.
     */
    private View emptyView;

    /**
     * The RecyclerView this adapter is supposed to fill. This is needed in case we need to
     * toggle visibility of the emptyView.
     */
    private View listView;

    private ContactsApi2 contactsApi;

    private ItemActionListener itemListener;

    /**
     * Creates a new adapter instance.
     *
     * @param itemListener The callback for item clicks and selection requests
     * @param contactsApi  The API used to look up display names
     */
    public VideoCallHistoryAdapter(ItemActionListener itemListener, ContactsApi2 contactsApi)
    {
        // Must be set before the adapter is attached to a RecyclerView, or the call throws.
        setHasStableIds(true);

        this.contactsApi = contactsApi;
        this.itemListener = itemListener;
        selectionMode = false;
        selectedContacts = new HashSet<>();
    }

    /**
     * Enables the selection mode. Once enabled, every item view will expose some kind of mark to
     * indicate it's selection state.
     * To tell the adapter to exit selection mode, call the {@link #exitSelectionMode()}
     * method.
     */
    public final void enterSelectionMode()
    {
        // No refresh here; items pick up the mode on their next click or bind.
        selectionMode = true;
    }

    /**
     * Sets the given cursor as the data set of this adapter and toggles the visibility of the
     * empty view and the list view depending on whether the data set is empty.
     *
     * @param cursor The cursor containing the data set for this adapter.
     */
    public final void swapCursor(Cursor cursor)
    {
        this.cursor = cursor;

        if (cursor != null)
        {
            // Looked up once per swap. bind and getItemId reuse this index for every row.
            contactColumnIndex = cursor.getColumnIndex("contact");
        }

        // Now the data set has changed so notify observers about it.
        notifyDataSetChanged();

        // A null cursor counts as empty, the same as a cursor with zero rows.
        boolean empty = cursor == null || cursor.getCount() == 0;

        if (emptyView != null)
        {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }

        if (listView != null)
        {
            // INVISIBLE rather than GONE keeps the list's layout space while it is hidden.
            listView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Sets the list view this adapter is bound to. The list view needs to be set in order to toggle
     * it's visibility when the data set is swapped, together with the view set by
     * {@link #setEmptyView(View)} that will be shown if the data set of this adapter is empty.
     *
     * @param listView The list view this adapter is bound to.
     */
    public final void setListView(View listView)
    {
        this.listView = listView;
    }

    /**
     * Exits the selection mode and clears the selection.
     */
    public final void exitSelectionMode()
    {
        selectionMode = false;
        selectedContacts.clear();
        // Rebinds visible items so their selected state is cleared on screen.
        notifyDataSetChanged();
    }

    /**
     * Sets the view that will be shown if the adapter is empty. The empty view is shown and hidden
     * based on the number of items whenever the data set is swapped; to toggle the list view as
     * well, announce it by calling {@link #setListView(View)}.
     *
     * @param emptyView The empty view to show.
     */
    public final void setEmptyView(View emptyView)
    {
        this.emptyView = emptyView;
    }

    /**
     * Returns the phone numbers of all currently marked entries.
     *
     * @return The selected entries.
     */
    public final Set<String> getSelectedContacts()
    {
        // Returns the live set, so later toggles or exitSelectionMode change what the caller
        // holds.
        return selectedContacts;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new VideoCallHistoryAdapter.ItemViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_call_history_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        VideoCallHistoryAdapter.ItemViewHolder itemHolder = (VideoCallHistoryAdapter.ItemViewHolder) holder;

        // bind does not move the cursor, so the row must be selected here first.
        cursor.moveToPosition(position);
        itemHolder.bind(cursor);
    }

    @Override
    public final int getItemCount()
    {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public final long getItemId(int position)
    {
        cursor.moveToPosition(position);
        // Stable ids come from the contact string's hashCode. Requires a non-null cursor, which
        // holds whenever the item count is above zero.
        return cursor.getString(contactColumnIndex).hashCode();
    }

    /**
     * The viewholder responsible for binding contents to item views.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
    {

        @BindView(R.id.item_photo)
        ContactImageView profilePhoto;

        @BindView(R.id.item_enrich_call)
        View enrichCallButton;

        @BindView(R.id.item_display_name)
        TextView displayName;


        private String contactId;

        /**
         * Creates a new viewholder instance.
         *
         * @param view The view which is bound to this holder.
         */
        ItemViewHolder(View view)
        {
            super(view);
            ButterKnife.bind(this, view);

            // bind never shows this button, so it stays hidden for the holder's lifetime.
            enrichCallButton.setVisibility(View.GONE);
        }


        @OnClick(R.id.ll_root)
        void onClick()
        {
            if (selectionMode)
            {
                toggleSelection();
            }
            else
            {
                itemListener.onContactClicked(contactId);
            }
        }

        @OnLongClick(R.id.ll_root)
        boolean onLongClick()
        {
            // The first long press asks the listener to start selection. The pressed item is then
            // toggled, so it becomes the first selected entry.
            if (!selectionMode)
            {
                itemListener.onSelectionRequested();
            }
            toggleSelection();
            // Consumes the long press so no click is also delivered for it.
            return true;
        }

        private void toggleSelection()
        {
            // Does nothing until bind has set contactId.
            if (contactId != null)
            {
                if (selectedContacts.contains(contactId))
                {
                    selectedContacts.remove(contactId);
                }
                else
                {
                    selectedContacts.add(contactId);
                }
                itemView.setSelected(selectedContacts.contains(contactId));
            }
        }

        /**
         * Binds the view associated with this viewholder to the corresponding data within the
         * given cursor. The cursor is expected to already point to the correct row, so this method
         * does not move the cursor's position.
         *
         * @param cursor The cursor containing the data to bind to the view.
         */
        final void bind(Cursor cursor)
        {
            contactId = cursor.getString(contactColumnIndex);
            String displayNameText;
            profilePhoto.loadPhoneNumberPicture(contactId);

            displayNameText = contactsApi.getDisplayName(contactId);
            // Keeps only the first word of the trimmed name, e.g. "  Anna Maria Smith " becomes
            // "Anna". A blank or null name shows as empty.
            displayNameText = !StringUtils2.isBlank(displayNameText) ? displayNameText.trim().split(" ")[0] : "";
            displayName.setText(displayNameText);

            // Recycled views carry the old row's state, so the selection mark is reset from the
            // set on every bind.
            itemView.setSelected(selectedContacts.contains(contactId));
        }
    }

}
