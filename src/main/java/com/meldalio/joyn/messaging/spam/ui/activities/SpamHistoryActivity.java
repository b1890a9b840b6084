/*
 * Hosts the list of conversations with blocked numbers and offers clearing all of them from the
 * options menu. onCreate places a SpamHistoryFragment in the container view. The clear item opens
 * a confirmation dialog whose SpamHistoryClearListener deletes every blocked number through this
 * activity's injected contacts manager.
 */
package com.meldalio.joyn.messaging.spam.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.messaging.spam.ui.history.SpamHistoryFragment;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;

public class SpamHistoryActivity extends CustomABActivity {

    ContactBlockingManager contacts;

    public static void start(Context context) {
        Intent intent = new Intent(context, SpamHistoryActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running list and drops the activities above it, so
        // returning from SpamActivity does not stack a second list.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection follows super.onCreate here, so contacts is still null while the base class
        // runs its own creation.
        RcsApplication.getRcsComponent().inject(this);
        // replace discards any fragment already in the container, such as one restored after
        // recreation, and puts a fresh list there.
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerViewId(), SpamHistoryFragment.refreshThreadsOnUi())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateMenu(R.menu.menu_spam_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final int id) {
        if (id == R.id.menu_item_spam_clear) {
            // The subtitle stays null unless alternative messaging is available, in which case the
            // including-xms text is shown.
            String subtitle = null;
            if (RcsSettings.getInstance().isAlternativeMessagingAvailable()) {
                subtitle = getString(R.string.clear_chat_history_including_xms_confirm_dialog_subtitle);
            }

            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.delete_all_spam_history_confirm_dialog_title)
                    .setSubtitle(subtitle)
                    .setButtonOneText(R.string.delete_all_spam_history_confirm_dialog_ok)
                    .setButtonTwoText(R.string.delete_all_spam_history_confirm_dialog_cancel)
                    .setListener(new SpamHistoryClearListener(this))
                    .create()
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(id);
    }
}
