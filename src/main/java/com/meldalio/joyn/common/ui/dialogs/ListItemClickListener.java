package com.meldalio.joyn.common.ui.dialogs;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener that closes a {@link ListDialog} and delivers the original
 * {@link AdapterView.OnItemClickListener} an event.
 */
final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final ListDialog dialog;
    
    ListItemClickListener(ListDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // close the dialog first
        dialog.dismiss();
        
        // notify the original listener
        if (dialog.itemClickListener != null) {
            // The listener runs after the dialog is dismissed; the dialog closes even when no
            // listener is set.
            dialog.itemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
