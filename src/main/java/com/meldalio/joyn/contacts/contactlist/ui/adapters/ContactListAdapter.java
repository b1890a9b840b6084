/*
 * Feeds an indexed contact list view. It keeps the full list and the list currently shown, sorts
 * each row into one of seven view types, and binds name, photo, phone text and a spinning updating
 * indicator into recycled rows. Searching goes through applyFilter: it stores the query, and
 * ContactFilter matches the query against normalized display names and then phone numbers.
 * publishResults swaps the result in as the visible list. notifyDataSetChanged then redraws the
 * rows and rewrites the optional count label. Positions always refer to the visible list, which
 * starts as the same object as the full list.
 */
package com.meldalio.joyn.contacts.contactlist.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.CountryPrefix;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.joyn.common.ui.widget.list.indexed.IndexListViewAdapter;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.SpanUtils;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Adapter for the contact list.
 */
public class ContactListAdapter extends IndexListViewAdapter {

    // Local favorite contact
    private static final int VIEW_TYPE_FAVORITE = 0;
    // Local favorite contact, matched
    private static final int VIEW_TYPE_FAVORITE_DRAWER = 1;
    // Local contact view type
    private static final int VIEW_TYPE_LOCAL = 2;
    // Joyn capable view type
    private static final int VIEW_TYPE_JOYN = 3;
    // Joyn capable view type, matched
    private static final int VIEW_TYPE_JOYN_DRAWER = 5;
    // External contact view type
    private static final int VIEW_TYPE_EXTERNAL = 4;
    // External contact view type, matched
    private static final int VIEW_TYPE_EXTERNAL_DRAWER = 6;

    // Flag, enables/disables highlighting of the filter text in phone numbers
    private boolean highlightEnabled;

    // Flag whether contacts should be grouped or not
    private boolean grouped;

    // Send message title
    private String sendMessageTitle;
    // Filters
    private Filter filter;

    // Current filter text
    private String filterText;

    /**
     * Nulled by release together with the filter.
     */
    protected Context context;

    // List of all contacts
    protected List<ContactListItem> allContacts;

    // List of contacts to show
    protected List<ContactListItem> visibleContacts;


    // Adds a send message entry to the filter results
    protected boolean showSendMessageEntry;

    private LayoutInflater inflater;

    /**
     * Optional label that notifyDataSetChanged fills with the visible count; while it is null, no
     * label is kept.
     */
    private TextView countView;

    /**
     * Hides the indicator and stops its rotation. Fresh rows and rows whose item is not
     * highlighted both pass through here, so a recycled row does not keep spinning from its
     * earlier item.
     */
    private static void resetIndicator(final ContactViewHolder holder) {
        ViewUtils.setVisibilityIfChanged(holder.indicator, View.GONE);
        holder.indicator.clearAnimation();
    }

    /**
     * Favorite rows, matched or not, are simple: their photo and name are bound in getView rather
     * than in bindContact.
     */
    protected static boolean isSimpleViewType(int typeId) {
        return typeId == VIEW_TYPE_FAVORITE || typeId == VIEW_TYPE_FAVORITE_DRAWER;
    }

    /**
     * After this, applyFilter still records the query text but starts no filter pass.
     */
    public final void release() {
        context = null;
        filter = null;
    }

    /**
     * Common view holder.
     */
    public static class ContactViewHolder {

        @BindView(R.id.contact_list_item_name)
        public EmoticonTextView nameView;

        @BindView(R.id.contact_list_item_phone_number)
        TextView phoneView;

        @BindView(R.id.contact_list_item_updating_indicator)
        ImageView indicator;

        @BindView(R.id.contact_list_item_photo)
        public ContactImageView photoView;

        @BindView(R.id.contact_list_item_disable_view)
        View disableView;

        /**
         * The tag lets getView get this holder back from a recycled row instead of binding the
         * views again.
         */
        public ContactViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }
    }

    /**
     * Starts ungrouped, with the send-message entry on and no filter text. The default title is
     * also what bindContact compares display names against to recognize the synthetic send-message
     * item.
     */
    public ContactListAdapter(Activity context) {
        super(context);

        this.context = context;
        inflater = context.getLayoutInflater();
        filter = new ContactFilter();
        grouped = false;
        showSendMessageEntry = true;
        sendMessageTitle = context.getString(R.string.contact_list_send_message_to);
        filterText = null;
    }

    /**
     * A null item leaves the row unchanged.
     */
    protected void bindContact(int viewType, ContactListItem item, ContactViewHolder holder) {
        if (item == null) {
            return;
        }

        Contact contact = item.getContact();
        // Only non-simple types load a picture and name here; getView has already done both for
        // favorites.
        if (!isSimpleViewType(viewType)) {
            // Set photo
            if (TextUtils.equals(sendMessageTitle, item.getDisplayName())) {
                holder.photoView.loadPhoneNumberPicture("");
            } else {
                holder.photoView.loadContactPicture(item.getContact().getId());
            }

            // Set main name
            bindName(holder, item.getDisplayName());
        }

        // Set phone number
        switch (contact.getPhoneCount()) {
            // Zero phones blank the line. One phone shows the primary number, highlighted if
            // enabled. Two or more show a generic various-numbers text.
            case 0:
                holder.phoneView.setText("");
                break;
            case 1:
                bindPhone(holder, contact.getPrimaryNumberString());
                break;
            default:
                holder.phoneView.setText(R.string.contact_various_numbers);
                break;
        }

        // Is updating indicator required?
        if (item.isHighlighted()) {
            // The rotate animation is loaded and restarted on every bind of a highlighted item.
            holder.indicator.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
            ViewUtils.setVisibilityIfChanged(holder.indicator, View.VISIBLE);
        } else {
            resetIndicator(holder);
        }
    }

    public final void setCountView(TextView countView) {
        this.countView = countView;
    }

    /**
     * Passes the current filterText along with the name; it is null until a filter is first
     * applied.
     */
    protected final void bindName(final ContactViewHolder holder, final String displayName) {
        holder.nameView.setTextWithEmoticons(displayName, filterText);
    }

    /**
     * Changes send message to a contact title.
     *
     * @param sendMessageTitle - title
     */
    public final void setSendMessageTitle(String sendMessageTitle) {
        this.sendMessageTitle = sendMessageTitle;
    }

    /**
     * Both fields share one list object until a filter publishes a separate visible list.
     */
    public void setAllContacts(List<ContactListItem> contactsList) {
        this.allContacts = contactsList;
        this.visibleContacts = contactsList;
    }

    /**
     * Modifies highlight status.
     *
     * @param highlight on/of value
     */
    public final void setHighlightEnabled(boolean highlight) {
        this.highlightEnabled = highlight;
    }


    @Override
    protected final String getSectionKey(final int position) {
        // Out-of-range positions and items without a contact give an empty section key instead of
        // a name.
        ContactListItem contactListItem = getContact(position);
        if (contactListItem == null || contactListItem.getContact() == null) {
            return "";
        } else {
            return contactListItem.getDisplayName();
        }
    }

    /**
     * Clears search token in filter.
     */
    public final void clearFilter() {
        // An empty query takes the blank branch of performFiltering. That branch yields all
        // contacts when highlighting is off and an empty list when it is on.
        applyFilter("");
    }

    protected final void bindPhone(ContactViewHolder holder, String text) {
        // Highlighting uses the same filterText as names, so phone highlighting follows whatever
        // query applyFilter stored last.
        holder.phoneView.setText(highlightEnabled ? SpanUtils.highlight(text, filterText) : text);
    }

    public final void applyFilter(String text) {
        // The text is stored right away, before the asynchronous filter pass finishes, so rows
        // rebound in the meantime already get the new query.
        this.filterText = text;
        if (filter != null) {
            filter.filter(text);
        }
    }

    public void setVisibleContacts(List<ContactListItem> contactsSearchList) {
        this.visibleContacts = contactsSearchList;
    }

    /**
     * Modifies grouped status.
     *
     * @param grouped on/of value
     */
    public final void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public final ContactListItem getContact(int index) {
        // Returns null rather than throwing for a missing list or any index outside it; getView,
        // getSectionKey and getItemViewType all depend on this.
        if (visibleContacts == null || index < 0 || index >= visibleContacts.size()) {
            return null;
        }
        return visibleContacts.get(index);
    }

    /**
     * Shows send message entry for a contact.
     *
     * @param show - boolean
     */
    public final void setShowSendMessageEntry(boolean show) {
        this.showSendMessageEntry = show;
    }

    public final boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /**
     * Returns list of all contacts;
     *
     * @return list of all contacts
     */
    public final List<ContactListItem> getAllContacts() {
        return allContacts;
    }

    /**
     * Returns count of all contacts
     *
     * @return number of all contacts
     */
    public final int getAllContactCount() {
        return allContacts == null ? 0 : allContacts.size();
    }

    public final List<ContactListItem> getVisibleContacts() {
        return visibleContacts;
    }

    @Override
    public int getCount() {
        return visibleContacts == null ? 0 : visibleContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same id can refer to a different contact after filtering.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A missing item is logged and reported as -1, outside the 0 to 6 range.
        ContactListItem contactListItem = getContact(position);
        if (contactListItem == null) {
            Timber.e("Contact list fails on get item view type. Position = %1$s", position);
            return -1;
        }
        // Local items are favorite, matched favorite, or plain local; plain local has no matched
        // variant. Other items split by IP capability into joyn or external, each with a matched
        // variant. Example: a non-local, IP-capable, matched item gets 5.
        if (contactListItem.getContact().isLocal()) {
            if (contactListItem.isFavorite()) {
                return contactListItem.isMatched() ? VIEW_TYPE_FAVORITE_DRAWER : VIEW_TYPE_FAVORITE;
            } else {
                return VIEW_TYPE_LOCAL;
            }
        } else {
            if (contactListItem.isIpCapable()) {
                return contactListItem.isMatched() ? VIEW_TYPE_JOYN_DRAWER : VIEW_TYPE_JOYN;
            } else {
                return contactListItem.isMatched() ? VIEW_TYPE_EXTERNAL_DRAWER : VIEW_TYPE_EXTERNAL;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parentView) {
        ContactListItem contactListItem = getContact(position);
        ContactViewHolder holder;
        // The type is computed first because, on inflation, it decides whether the phone line
        // carries the IM drawable.
        int typeId = getItemViewType(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_list_item, parentView, false);
            holder = new ContactViewHolder(convertView);

            // The drawable is set only when the row is inflated. A recycled row keeps it, and the
            // list hands back convertViews from its pool for the same view type.
            boolean hasIM = typeId == ContactListAdapter.VIEW_TYPE_JOYN || typeId == ContactListAdapter.VIEW_TYPE_JOYN_DRAWER;

            if (hasIM) {
                if (holder.phoneView != null) {
                    holder.phoneView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_contact_list_im_indicator, 0, 0, 0);
                }
            } else {
                if (holder.phoneView != null) {
                    holder.phoneView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            ContactListAdapter.resetIndicator(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        // Simple types get their photo and name here; bindContact skips them for these
        // types.
        if (ContactListAdapter.isSimpleViewType(typeId)) {
            holder.photoView.loadContactPicture(contactListItem.getContact().getId());
            // Simple rows take the name from the contact itself, not from the item's display name
            // as bindContact does.
            bindName(holder, contactListItem.getContact().getDisplayName());

        }
        bindContact(typeId, contactListItem, holder);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Seven matches type ids 0 through 6.
        return 7;
    }

    /**
     * Per android.widget.Filter, performFiltering runs on a worker thread and publishResults runs
     * on the UI thread.
     */
    private final class ContactFilter extends Filter {

        @Override
        protected final FilterResults performFiltering(CharSequence filterText) {
            // The query is lowercased and passed through removeDiacritics, the same treatment the
            // display names get below; phone numbers are only lowercased.
            String filter = (filterText != null) ? StringUtils2.removeDiacritics(filterText.toString().toLowerCase()) : null;

            FilterResults filterResults = new FilterResults();

            // With highlighting on, a blank query shows nothing. With it off, a blank query
            // publishes the full list object itself, not a copy.
            if (StringUtils2.isBlank(filter)) {
                synchronized (this) {
                    if (isHighlightEnabled()) {
                        filterResults.values = new ArrayList<ContactListItem>();
                        filterResults.count = 0;
                    } else {
                        filterResults.values = getAllContacts();
                        filterResults.count = getAllContactCount();
                    }
                }
            } else {
                ArrayList<ContactListItem> newFavoriteContacts = new ArrayList<ContactListItem>();
                List<ContactListItem> allContacts = new ArrayList<ContactListItem>();
                synchronized (this) {
                    // The loop runs over a copy, so it does not iterate allContacts directly.
                    allContacts.addAll(getAllContacts());
                }


                for (ContactListItem contact : allContacts) {

                    Contact realContact = contact.getContact();
                    if (realContact == null) {
                        continue;
                    }

                    boolean isMatched = false;

                    // The name is checked first; phones are checked only when the name does not
                    // match.
                    if (!StringUtils2.isBlank(contact.getDisplayName())) {
                        // Filter by name
                        String displayName = StringUtils2.removeDiacritics(contact.getDisplayName().toLowerCase());
                        isMatched = displayName.contains(filter);
                    }

                    if (!isMatched && realContact.getPhoneCount() > 0) {
                        // Filter by number
                        Contact.Phone[] phones = realContact.getPhones();
                        for (Contact.Phone phone : phones) {
                            PhoneNumber phoneNumber = phone.getNumber();
                            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                String number = phoneNumber.getNumber().toLowerCase();
                                // A phone matches if its number contains the query or
                                // CountryPrefix counts the two as the same number. The first
                                // matching phone ends the loop.
                                isMatched = number.contains(filter) || CountryPrefix.isSameNumber(number, filter);
                            }
                            if (isMatched) {
                                break;
                            }
                        }
                    }
                    if (isMatched) {
                        newFavoriteContacts.add(contact);
                    }
                }
                if (showSendMessageEntry) {
                    // The synthetic entry goes last, built from the title and the raw query text
                    // rather than the normalized one.
                    newFavoriteContacts.add(ContactListItem.fromNames(sendMessageTitle, filterText.toString(), false, false));
                }
                filterResults.count = newFavoriteContacts.size();
                filterResults.values = newFavoriteContacts;
            }
            return filterResults;
        }

        @Override
        protected final void publishResults(CharSequence constrains, FilterResults results) {
            // Only a missing values object is ignored; an empty result list still replaces the
            // visible list and redraws.
            if (results == null || results.values == null) {
                return;
            }
            setVisibleContacts((ArrayList<ContactListItem>) results.values);
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh, including the one from publishResults, rewrites the label with getCount,
        // which is the size of the visible list.
        super.notifyDataSetChanged();
        if (countView != null) {
            countView.setText(countView.getContext().getString(R.string.contact_list_count, String.valueOf(getCount())));
        }
    }

}
