/*
 * Handles the choice made in the long-press menu for one spam thread. It holds that thread's
 * number and the long-click listener, through which it reaches the fragment. Open starts
 * SpamActivity for the number. Delete shows a confirmation dialog whose DeleteSpamConfirmListener
 * removes the number from the blocking manager.
 */
package com.meldalio.joyn.messaging.spam.ui.history;

import android.view.View;
import android.widget.AdapterView;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamActivity;
import com.meldalio.rcslib.utils.StringUtils2;

final class SpamContextMenuListener implements AdapterView.OnItemClickListener {

    final SpamItemLongClickListener parent;
    final String phoneNumber;

    SpamContextMenuListener(final SpamItemLongClickListener parent,
                            final String phoneNumber) {
        this.parent = parent;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView,
                                  final View view,
                                  final int itemId,
                                  final long id) {

        // The row id is compared with the two string resources the menu was built from; any other
        // id does nothing.
        if (id == R.string.ctx_item_open) {
            // An empty number opens nothing, while the delete branch below has no such check.
            if (!StringUtils2.isEmpty(phoneNumber)) {
                SpamActivity.start(parent.fragment.getActivity(), phoneNumber);
            }
        } else if (id == R.string.ctx_item_delete) {
            String s = null;
            // The subtitle stays null unless alternative messaging is available, and then the
            // including-xms text is shown.
            if (RcsSettings.getInstance().isAlternativeMessagingAvailable()) {
                s = parent.fragment.getString(R.string.delete_chat_including_xms_confirm_dialog_subtitle);
            }

            new ConfirmDialog.Builder(parent.fragment.getActivity())
                    .setTitle(R.string.delete_spam_history_confirm_dialog_title)
                    .setSubtitle(s)
                    .setButtonOneText(R.string.delete_spam_history_confirm_dialog_ok)
                    .setButtonTwoText(R.string.delete_spam_history_confirm_dialog_cancel)
                    .setListener(new DeleteSpamConfirmListener(this))
                    .create()
                    .show();
        }
    }
}
