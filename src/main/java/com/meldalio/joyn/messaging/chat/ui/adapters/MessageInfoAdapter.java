/*
 * Builds and renders the rows of a message's delivery details as a BaseAdapter. Each setter
 * rebuilds a flat list of Entry records, where each record names a row kind plus the list and
 * index it reads from. The setters also keep the delivery lists those records index into. getView
 * then inflates or reuses the row for that kind and fills it. setGroupDeliveryInfo produces headed
 * seen and delivered sections, with an empty-text row for a section with no contacts.
 * setSingleDeliveryInfo produces up to two status rows. The showSeen flag, fixed at construction,
 * drops the seen rows.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brasavik.rcs.provider.messaging.DeliveryInfo;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MessageInfoAdapter extends BaseAdapter {
    /**
     * Used in getView for contact display names; nothing in this class assigns it other than the
     * injection call in the constructor.
     */
    ContactsApi2 contactManager;
    /**
     * These are the lists that CONTACT and DELIVERY_INFO entries index into. Each setter replaces
     * them, and setSingleDeliveryInfo leaves one null when its matching argument is null.
     */
    private List<DeliveryInfo> deliveredList;
    private List<DeliveryInfo> seenList;
    private final boolean showSeen;
    private List<Entry> entries;

    /**
     * Row kinds are numbered from 1. getItemViewType subtracts 1, so BaseAdapter receives types 0
     * to 3, within the count of 4 from getViewTypeCount.
     */
    static final class ItemType {
        public static final int HEADER = 1;
        public static final int EMPTY = 2;
        public static final int CONTACT = 3;
        public static final int DELIVERY_INFO = 4;
        private static final int[] TYPES = new int[]{HEADER, EMPTY, CONTACT, DELIVERY_INFO};

        public static int[] getTypes() {
            return TYPES.clone();
        }

        protected ItemType() {
        }
    }

    /**
     * One row: type picks the layout, seen chooses seenList or deliveredList as well as the header
     * text, index points into that list, and textRes holds the message for EMPTY rows.
     */
    private final class Entry {
        int type;
        int textRes;
        boolean seen;
        int index;

        Entry(int type, boolean seen) {
            this.type = type;
            this.seen = seen;
            this.index = 0;
        }

        Entry(boolean seen) {
            this.type = ItemType.HEADER;
            this.seen = seen;
        }

        Entry(int textRes) {
            this.type = ItemType.EMPTY;
            this.textRes = textRes;
        }

        Entry(boolean seen, int index) {
            this.type = ItemType.CONTACT;
            this.seen = seen;
            this.index = index;
        }
    }

    static class ContactViewHolder {
        @BindView(R.id.contact_list_item_name)
        EmoticonTextView name;
        @BindView(R.id.contact_list_item_phone_number)
        TextView phone;
        @BindView(R.id.contact_list_item_photo)
        ContactImageView photoView;
        @BindView(R.id.separator)
        View separator;
        @BindView(R.id.message_info_timestamp)
        TextView timestamp;

        /**
         * The holder stores itself as the view's tag, which getView reads back when the view is
         * recycled.
         */
        ContactViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }
    }

    static class DeliveryInfoViewHolder {
        @BindView(R.id.separator)
        View separator;
        @BindView(R.id.tv_subtitle)
        TextView subtitle;
        @BindView(R.id.tv_title)
        TextView title;

        DeliveryInfoViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
            itemView.setTag(this);
        }
    }

    static class TextViewHolder {
        @BindView(R.id.tv_title)
        TextView title;

        TextViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
            itemView.setTag(this);
        }
    }

    public MessageInfoAdapter() {
        this(true);
    }

    public MessageInfoAdapter(boolean showSeen) {
        RcsApplication.getRcsComponent().inject(this);
        this.entries = new ArrayList();
        this.showSeen = showSeen;
    }

    private Entry getEntry(int position) {
        return this.entries.get(position);
    }

    /**
     * Example with showSeen true, 2 seen and 0 delivered: seen header, seen contacts 0 and 1,
     * delivered header, then an empty row whose text depends on allDelivered, giving five entries
     * in all.
     */
    public final void setGroupDeliveryInfo(boolean allDelivered, List<DeliveryInfo> deliveryInfoList, List<DeliveryInfo> deliveryInfoSeenList) {
        this.entries.clear();
        if (this.showSeen) {
            this.entries.add(new Entry(true));
            // Both lists must be non-null. The delivered list is always read, and the seen list is
            // read only when showSeen is true.
            if (deliveryInfoSeenList.isEmpty()) {
                this.entries.add(new Entry(R.string.message_details_seen_empty));
            } else {
                for (int i = 0; i < deliveryInfoSeenList.size(); i++) {
                    this.entries.add(new Entry(true, i));
                }
            }
        }
        this.entries.add(new Entry(false));
        if (deliveryInfoList.isEmpty()) {
            this.entries.add(new Entry(allDelivered ? R.string.message_details_delivered_all_empty :
                    R.string.message_details_delivered_not_all_empty));
        } else {
            for (int i = 0; i < deliveryInfoList.size(); i++) {
                this.entries.add(new Entry(false, i));
            }
        }
        // The lists are kept by reference, so getView reads them as they are at draw time.
        this.deliveredList = deliveryInfoList;
        this.seenList = deliveryInfoSeenList;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int position) {
        // Shifts the 1-based Entry type to the 0-based range BaseAdapter expects: HEADER 1 becomes
        // 0, DELIVERY_INFO 4 becomes 3.
        return getEntry(position).type - 1;
    }

    @Override
    public final int getViewTypeCount() {
        return ItemType.getTypes().length;
    }

    @Override
    public final int getCount() {
        return this.entries.size();
    }

    @Override
    public final Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    public final void setSingleDeliveryInfo(DeliveryInfo deliveredInfo, DeliveryInfo displayedInfo) {
        this.entries.clear();
        // The seen row appears only when showSeen is on and displayedInfo is present. The
        // delivered row appears only when deliveredInfo is present. Both rows read index 0 of
        // one-element lists.
        if (!(displayedInfo == null || !this.showSeen)) {
            this.entries.add(new Entry(ItemType.DELIVERY_INFO, true));
        }
        if (deliveredInfo != null) {
            this.entries.add(new Entry(ItemType.DELIVERY_INFO, false));
        }
        // A null argument leaves its list null, and the rows above are added under the same null
        // checks, so no entry points into a null list.
        this.seenList = displayedInfo != null ? Collections.singletonList(displayedInfo) : null;
        this.deliveredList = deliveredInfo != null ? Collections.singletonList(deliveredInfo) : null;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup container) {
        Entry entry = getEntry(position);
        // The case is chosen by looking up type minus one in ViewTypeMap.mapping. Cases 1 to 4
        // inflate the header, empty, contact and delivery-info layouts respectively.
        switch (ViewTypeMap.mapping[entry.type - 1]) {
            case 1:
                TextViewHolder holder2;
                // A null convertView means a fresh row. A recycled view carries its holder as its
                // tag, and BaseAdapter reuses views only within the same view type.
                if (convertView == null) {
                    convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_message_info_header, container, false);
                    holder2 = new TextViewHolder(convertView);
                } else {
                    holder2 = (TextViewHolder) convertView.getTag();
                }
                holder2.title.setText(entry.seen ? R.string.message_details_seen_by : R.string.message_details_delivered_to);
                return convertView;
            case 2:
                TextViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_message_info_empty, container, false);
                    holder = new TextViewHolder(convertView);
                } else {
                    holder = (TextViewHolder) convertView.getTag();
                }
                holder.title.setText(entry.textRes);
                return convertView;
            case 3:
                ContactViewHolder contactViewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_message_info_contact, container, false);
                    contactViewHolder = new ContactViewHolder(convertView);
                } else {
                    contactViewHolder = (ContactViewHolder) convertView.getTag();
                }
                List<DeliveryInfo> list = entry.seen ? this.seenList : this.deliveredList;
                DeliveryInfo item = list.get(entry.index);
                contactViewHolder.photoView.loadPhoneNumberPicture(item.getContact());
                contactViewHolder.name.setText(this.contactManager.getDisplayName(item.getContact()));
                contactViewHolder.phone.setText(item.getContact());
                // The separator is hidden on the last contact of its list. For example, with 3
                // contacts, indexes 0 and 1 show it and index 2 does not.
                contactViewHolder.separator.setVisibility(entry.index < list.size() + -1 ? View.VISIBLE : View.GONE);
                contactViewHolder.timestamp.setText(DateTimeUtils.formatHistoryDate(item.getTimestamp(), true));
                // A timestamp of zero or less hides the time view, although its text has already
                // been set.
                contactViewHolder.timestamp.setVisibility(item.getTimestamp() > 0 ? View.VISIBLE : View.GONE);
                return convertView;
            case 4:
                DeliveryInfoViewHolder holder5;
                // Only the row at position 0 hides its separator, so with both status rows present
                // only the second one shows it.
                boolean first = position == 0;
                if (convertView == null) {
                    convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_message_info_delivery_info, container, false);
                    holder5 = new DeliveryInfoViewHolder(convertView);
                } else {
                    holder5 = (DeliveryInfoViewHolder) convertView.getTag();
                }
                // entry.index is 0 here, because DELIVERY_INFO entries are made only by the
                // two-argument constructor, which sets index to 0.
                DeliveryInfo item2 = (entry.seen ? this.seenList : this.deliveredList).get(entry.index);
                holder5.title.setText(entry.seen ? R.string.chat_item_state_displayed : R.string.chat_item_state_delivered);
                if (item2.getTimestamp() > 0) {
                    holder5.subtitle.setText(DateTimeUtils.formatHistoryDate(item2.getTimestamp(), true));
                    holder5.subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder5.subtitle.setVisibility(View.GONE);
                }
                holder5.separator.setVisibility(first ? View.GONE : View.VISIBLE);
                return convertView;
            default:
                return null;
        }
    }
}
