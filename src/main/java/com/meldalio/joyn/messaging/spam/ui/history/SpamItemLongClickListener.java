/*
 * Shows a two-item menu, open then delete, on a long press and hands the pressed thread's number
 * to SpamContextMenuListener, which acts on the choice.
 */
package com.meldalio.joyn.messaging.spam.ui.history;

import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.R;
import android.app.Dialog;

import com.meldalio.joyn.common.ui.dialogs.ListDialog;

final class SpamItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final SpamHistoryFragment fragment;

    SpamItemLongClickListener(SpamHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> parent,
                                         final View view,
                                         final int position,
                                         final long id) {

        // Read without the single-chat check used by the tap path; an empty number only stops the
        // open branch later.
        final String number = fragment.adapter.getContact(position);

        final Dialog listDialog = new ListDialog.Builder(fragment.getActivity())
                .setTitleRes(R.string.spam_history_ctx_header)
                .addItemRes(R.string.ctx_item_open)
                .addItemRes(R.string.ctx_item_delete)
                .setOnItemClickListener(new SpamContextMenuListener(this, number))
                .create();

        listDialog.show();

        // Returning true consumes the long press, so no ordinary click is delivered for the same
        // touch.
        return true;
    }
}
