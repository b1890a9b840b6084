package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.R;

import java.util.Arrays;

final class NewChatContactListTitleUpdater implements Runnable {
    final NewChatContactListActivity activity;

    NewChatContactListTitleUpdater(NewChatContactListActivity newChatContactListActivity) {
        this.activity = newChatContactListActivity;
    }

    @Override
    public final void run() {
        String checkedText = String.valueOf(this.activity.checkedContacts);
        String totalText = String.valueOf(this.activity.totalContacts);
        String rcsText = String.valueOf(this.activity.rcsContacts);
        int checkedLength = checkedText.length();
        int totalLength = totalText.length();
        int rcsLength = rcsText.length();
        // These are the width differences against the total; zero or negative means no padding.
        // For example, total 120 (3 digits) and checked 7 (1 digit) give checkedPadding=2, so the
        // text is "  7".
        int checkedPadding = totalLength - checkedLength;
        int rcsPadding = totalLength - rcsLength;
        // left-pad the counters to the width of the total count
        if (checkedPadding > 0) {
            char[] padding = new char[checkedPadding];
            Arrays.fill(padding, ' ');
            checkedText = new String(padding) + checkedText;
        }
        if (rcsPadding > 0) {
            char[] padding = new char[rcsPadding];
            Arrays.fill(padding, ' ');
            rcsText = new String(padding) + rcsText;
        }
        // Search is collapsed before the title changes.
        this.activity.collapseSearch();
        // While polling, the subtitle shows checked, total and RCS counts, with the total passed
        // unpadded. Otherwise it shows only the total.
        if (this.activity.polling) {
            this.activity.setTitle(R.string.contact_list_header_cap_check_title);
            this.activity.setSubTitle(this.activity.getString(R.string.contact_list_header_cap_check_subtitle, new Object[]{checkedText, Integer.valueOf(this.activity.totalContacts), rcsText}));
            return;
        }
        this.activity.setTitle(R.string.contact_list_header_address_book_preparation_title);
        this.activity.setSubTitle(this.activity.getString(R.string.contact_list_header_address_book_preparation_subtitle, new Object[]{Integer.valueOf(this.activity.totalContacts)}));
    }
}
