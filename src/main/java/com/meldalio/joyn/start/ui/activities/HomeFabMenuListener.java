/*
 * Toggle listener for the home screen's floating action menu that rebuilds its chat entries each
 * time the menu opens and fades the overlay in or out. On expand it first checks whether any way
 * to send messages exists; if none does, it removes the chat entries, shows a hint and collapses
 * the menu. Otherwise each entry is added or removed to match the current settings, and the
 * overlay fades to full opacity over 300 ms. On collapse the overlay fades to zero and is hidden
 * when the fade ends.
 */
package com.meldalio.joyn.start.ui.activities;

import android.widget.Toast;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.widget.floating.FloatingMenu;

/**
 * Listener for floating action menu.
 */
final class HomeFabMenuListener implements FloatingMenu.ToggleListener {

    final HomeActivity activity;

    HomeFabMenuListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onToggle(boolean expanded) {
        if (expanded) {
            // This is true when the RCS service is activated or the launcher reports XMS as
            // enabled; for example, with the service off but XMS on, chats are still offered.
            boolean xmsSupported = RcsSettings.getInstance().isServiceActivated()
                    || IntentLauncher.isXmsEnabled(activity.getActivity());
            if (!xmsSupported) {
                activity.fam.removeItem(R.string.fab_new_chat);
                activity.fam.removeItem(R.string.fab_new_broadcast);
                activity.fam.removeItem(R.string.fab_new_group_chat);
                Toast.makeText(activity, activity.getString(R.string.no_means_to_send_hint), Toast.LENGTH_LONG).show();
                // The early return after collapsing skips the overlay fade-in below.
                activity.fam.collapseMenu(false);
                return;
            }
            activity.fam.addTextItem(R.string.fab_new_chat, R.drawable.ic_start_chat, activity.getString(R.string.fab_new_chat));
            boolean oneToMany = activity.messagingApi.isOneToManyEnabled();
            if (oneToMany) {
                activity.fam.addTextItem(R.string.fab_new_broadcast, R.drawable.ic_start_broadcast, activity.getString(R.string.fab_new_broadcast));
            } else {
                activity.fam.removeItem(R.string.fab_new_broadcast);
            }
            // Group chat needs all three RCS settings on, and if any one of them is off the entry
            // is removed.
            boolean groupChat = RcsSettings.getInstance().isServiceActivated()
                    && RcsSettings.getInstance().isGroupChatActivated()
                    && RcsSettings.getInstance().isImGroupSessionSupported();
            if (groupChat) {
                activity.fam.addTextItem(R.string.fab_new_group_chat, R.drawable.ic_start_groupchat, activity.getString(R.string.fab_new_group_chat));
            } else {
                activity.fam.removeItem(R.string.fab_new_group_chat);
            }
            activity.famOverlay.animate()
                    .setListener(new FabOverlayShowListener(this))
                    .setDuration(300L)
                    .alpha(1.0f);
        } else {
            activity.famOverlay.animate()
                    .setListener(new FabOverlayHideListener(this))
                    .setDuration(300L)
                    .alpha(0.0f);
        }
    }

}
