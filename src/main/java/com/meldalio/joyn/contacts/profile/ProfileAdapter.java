/*
 * Shows contact profile details in a RecyclerView, one row layout per ProfileItem with label,
 * value, a blocked marker and an icon for the type. A phone row whose value exactly matches the
 * number set by setPhoneNumber is drawn bold. Birthday values are reformatted through
 * BirthdayFormatter. Both setItems and setPhoneNumber replace state and rebind every row, and row
 * clicks reach the constructor's listener through ItemClickListener.
 */
package com.meldalio.joyn.contacts.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.contacts.profile.ProfileItem.ProfileItemType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.Collections;
import java.util.List;

public final class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final class ProfileViewHolder extends RecyclerView.ViewHolder {

        public ProfileViewHolder(View view) {
            super(view);
        }
    }

    public interface OnProfileItemClickListener {

        /**
         * This callback is invoked when profile item is clicked.
         */
        public void onItemClick(ProfileItem profileItem);
    }

    /**
     * Used to format birthdays in the device's date format.
     */
    private final Context context;
    private final OnProfileItemClickListener itemClickListener;
    private List<ProfileItem> items;
    private PhoneNumber phoneNumber;

    public ProfileAdapter(@NonNull Context context, OnProfileItemClickListener clickListener) {
        this.context = context;
        this.itemClickListener = clickListener;
        // Starts empty so getItemCount is 0 until setItems is called.
        this.items = Collections.emptyList();
    }

    /**
     * Get {@link OnProfileItemClickListener} that was set for this adapter.
     */
    @Nullable
    public OnProfileItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, so changes made to it later show up at the next rebind.
     */
    public void setItems(@NonNull List<ProfileItem> value) {
        this.items = value;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_profile_item, parent, false);
        return new ProfileViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from onCreateViewHolder, so the cast always holds.
        ProfileViewHolder holder = (ProfileViewHolder) viewHolder;
        ProfileItem item = items.get(position);
        // A new listener is set on each bind, replacing the one from the row's previous use after
        // recycling.
        holder.itemView.setOnClickListener(new ItemClickListener(this, item, position));
        ((TextView) holder.itemView.findViewById(ResourceIds.ViewIds.itemLabel)).setText(item.getLabel());
        ((TextView) holder.itemView.findViewById(ResourceIds.ViewIds.itemContent)).setText(item.getValue());
        // Exact string comparison: "+441234" does not match "+44 1234", and a phone item with a
        // null value is bold when no number is set.
        String number = phoneNumber != null ? phoneNumber.getNumber() : null;
        boolean highlight = item.getType() == ProfileItemType.PHONE
                && TextUtils.equals(number, item.getValue());
        ((TextView) holder.itemView.findViewById(ResourceIds.ViewIds.itemContent))
                .setTypeface(null, highlight ? Typeface.BOLD : Typeface.NORMAL);
        ((ImageView) holder.itemView.findViewById(ResourceIds.ViewIds.itemBlocked)).setVisibility(item.isBlocked() ? View.VISIBLE : View.GONE);
        
        // Stays 0 for a type not handled below.
        @DrawableRes
        int icon = 0;
        final int type = item.getType();
        switch (type) {
        case ProfileItemType.PHONE:
            // Only TYPE_HOME gets the home icon; mobile and every other subtype share the mobile
            // icon.
            switch (item.getSubType()) {
            case Phone.TYPE_HOME:
                icon = R.drawable.ic_profile_phone_type_home;
                break;
            case Phone.TYPE_MOBILE:
            default:
                icon = R.drawable.ic_profile_phone_type_mobile;
                break;
            }
            break;
        case ProfileItemType.EMAIL:
            icon = R.drawable.ic_profile_phone_type_email;
            break;
        case ProfileItemType.LOCATION:
            icon = R.drawable.ic_profile_phone_type_location;
            break;
        case ProfileItemType.BIRTHDAY:
            ((TextView) holder.itemView.findViewById(ResourceIds.ViewIds.itemContent))
                    .setText(BirthdayFormatter.format(context, item.getValue()));
            icon = R.drawable.ic_profile_phone_type_birthday;
            break;
        }
        
        ((AppCompatImageView) holder.itemView.findViewById(ResourceIds.ViewIds.itemIcon))
                .setImageResource(icon);
    }
}
