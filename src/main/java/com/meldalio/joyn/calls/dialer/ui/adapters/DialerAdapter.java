/*
 * List adapter that flattens contacts into one row per phone number and highlights the dialled
 * query in names and numbers. Until updateContacts runs the list is empty. updateContacts rebuilds
 * the table that maps each row to a contact index and a phone index, strips non-dialable
 * characters from the query, resets both matchers and notifies the list. getView uses that table
 * to pick one of two row layouts: the full row for a contact's first phone, and a sub-row for the
 * phones after it. The last phone of each contact gets its own bottom padding.
 */
package com.meldalio.joyn.calls.dialer.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.dialer.ContactEntry;
import com.meldalio.joyn.calls.dialer.QueryMatcher;
import com.meldalio.joyn.calls.dialer.util.NumberClassifiers;
import com.meldalio.joyn.calls.dialer.util.PatternMatcher;
import com.meldalio.joyn.calls.dialer.util.TextRange;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;
import com.meldalio.rcslib.utils.SpanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialerAdapter extends BaseAdapter {

    /**
     * One flattened row: which contact (groupIndex into contacts), which of its phones
     * (childIndex), and whether that phone is the contact's last, which selects the
     * dialer_item_margin_last padding.
     */
    private static final class ListEntry {

        int     groupIndex;
        int     childIndex;
        boolean isLast;

        ListEntry(int groupIndex_in, int indexInGroup, boolean last) {
            super();
            groupIndex = groupIndex_in;
            childIndex = indexInGroup;
            isLast     = last;
        }

    }

    /**
     * positions is rebuilt in place whenever contacts is replaced. The two must stay in step,
     * because every ListEntry indexes into contacts.
     */
    private        List<ContactEntry>        contacts     = Collections.emptyList();
    private        LayoutInflater            inflater;
    private        List<ListEntry>           positions    = new ArrayList<ListEntry>();
    /**
     * Both matchers start with an empty pattern and are reset from the cleaned query in
     * updateContacts. searchMatcher bolds matches in names and numberMatcher bolds matches in
     * numbers.
     */
    private PatternMatcher searchMatcher = new PatternMatcher("");
    private QueryMatcher   numberMatcher = new QueryMatcher("");
    private Context           context;

    /* package */ContactsApi2    contactsManager;

    /* package */EmojiManager    mediaMenu;

    public DialerAdapter(Context context_in) {
        super();
        // The component fills contactsManager and mediaMenu here, before bindPhone and getView use
        // them.
        RcsApplication.getRcsComponent().inject(this);
        inflater = (LayoutInflater) context_in.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context  = context_in;
    }

    /**
     * If the query matches inside the raw number, each match is bolded on that raw text. Otherwise
     * contactsManager's formatted number is shown instead. The spans come from the raw string, so
     * a highlighted number is never reformatted, which would shift their offsets.
     */
    private void bindPhone(ViewHolder holder, Contact.Phone phone) {
        List<QueryMatcher.Span> spans = numberMatcher.findMatches(phone.getNumber().toString());
        if (spans.size() > 0) {
            final Spannable spannable = Spannable.Factory.getInstance().newSpannable(phone.getNumber().toString());
            for (QueryMatcher.Span span : spans) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.phoneNumber.setText(spannable, TextView.BufferType.SPANNABLE);
        }
        else {
            holder.phoneNumber.setText(contactsManager.formatNumber(phone.getNumber()));
        }
        // getTypeLabel turns the phone's type code into a localized label; the null argument is
        // the custom label used for custom types.
        holder.phoneType.setText(ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                phone.getType(), null));
    }

    /**
     * Looks up the position in positions, then the contact and its phone. An index outside 0 to
     * getCount()-1 throws from the list lookup.
     */
    public final Pair<ContactEntry, Contact.Phone> getContactPhone(int index) {
        final ListEntry entry = positions.get(index);
        ContactEntry    group = contacts.get(entry.groupIndex);
        return new Pair<ContactEntry, Contact.Phone>(group, group.getPhone(entry.childIndex));
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        return getContactPhone(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever updateContacts rebuilds the rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        final ListEntry entry = positions.get(position);
        if (entry.childIndex == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ListEntry    entry    = positions.get(position);
        final Resources    res      = context.getResources();
        final int          defMarginId = R.dimen.dialer_item_margin;
        final int          type      = getItemViewType(position);
        if (type == 0) {
            ViewHolder holder;
            // ListView only passes back a recycled view of the same type, so its tag holds a
            // holder built for this layout.
            if (view == null) {
                view   = inflater.inflate(R.layout.dialer_contact_item, parent, false);
                holder = new ViewHolder(view);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            ContactEntry group    = contacts.get(entry.groupIndex);
            // Bottom padding is set on every bind, because a recycled view may still carry the
            // other margin.
            view.setPadding(view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    (int) res.getDimension(entry.isLast ? R.dimen.dialer_item_margin_last : defMarginId));
            // SpanUtils.format receives the name's text size rounded up, for example 14.2 px
            // becomes 15.
            final int textSize  = (int) Math.ceil(holder.contact.getTextSize());
            final Spanned name  = SpanUtils.format(mediaMenu, group.getName(), textSize, false);
            // On a match, every range the matcher reports is bolded on a copy of the formatted
            // name, which keeps its existing spans. Without a match the formatted name is shown
            // unchanged.
            if (searchMatcher.matches(name.toString())) {
                SpannableStringBuilder builder = new SpannableStringBuilder(name);
                for (TextRange match : searchMatcher.getRanges()) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD),
                            match.start, match.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.contact.setText(builder);
            }
            else
                holder.contact.setText(name);
            final Contact.Phone phone = group.getPhone(entry.childIndex);
            bindPhone(holder, phone);
            // The photo loads by contact id; sub-rows bind neither photo nor name.
            holder.photo.loadContactPicture(group.getId());
        }
        else {
            // Sub-row for a contact's second or later phone: only the number, the type and the
            // padding are bound.
            ViewHolder holder;
            if (view == null) {
                view   = inflater.inflate(R.layout.dialer_contact_subitem, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            ContactEntry group    = contacts.get(entry.groupIndex);
            view.setPadding(view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    (int) res.getDimension(entry.isLast ? R.dimen.dialer_item_margin_last : defMarginId));
            final Contact.Phone phone = group.getPhone(entry.childIndex);
            bindPhone(holder, phone);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0 and 1), since ListView recycles views
        // by type.
        return 2;
    }

    /**
     * groups is stored as given, not copied, so later changes to that list change what existing
     * rows resolve to.
     */
    public final void updateContacts(List<ContactEntry> groups, String query) {
        // Build list of positions
        contacts = groups;
        positions.clear();
        // Example: contact A with two phones and B with one give rows (0,0,false), (0,1,true) and
        // (1,0,true). A contact with no phones adds no rows.
        for (int i = 0; i < groups.size(); i += 1) {
            ContactEntry group = groups.get(i);
            for (int j = 0; j < group.getPhoneCount(); j += 1) {
                ListEntry listEntry = new ListEntry(i, j, j == group.getPhoneCount() - 1);
                positions.add(listEntry);
            }
        }

        // Pre-filter the dialled digits with the current number classifier
        query = PatternMatcher.stripNonDialable(query, NumberClassifiers.getClassifier());

        // Set up the matchers used for highlighting
        searchMatcher.setPattern(query);
        // Both matchers get the same cleaned query, so names and numbers are highlighted against
        // the same input.
        numberMatcher.setQuery(query);

        // Repaint the view
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views. The constructor binds them with ButterKnife and stores itself as the
     * view's tag, which getView reads back when a row is recycled. photo and contact are null on
     * layouts that lack them.
     */
    class ViewHolder {

        @BindView(R.id.dialer_contact_phone)
        TextView        phoneNumber;
        @BindView(R.id.dialer_contact_phone_type)
        TextView        phoneType;
        @Nullable
        @BindView(R.id.dialer_contact_photo)
        ContactImageView photo;
        @Nullable
        @BindView(R.id.dialer_contact_name)
        TextView contact;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }

    }

}
