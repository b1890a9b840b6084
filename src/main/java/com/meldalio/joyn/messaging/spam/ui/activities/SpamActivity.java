/*
 * Shows the stored messages of one blocked number as a one-to-one chat that can be viewed but not
 * written to. It reuses ChatOne2OneActivity but opens the spam-box chat for that number. start
 * puts the number in the "phoneNumber" extra, showEmoticonMenu parses it into buddyPhoneNumber,
 * and getChatId and the title lookup in onCreate both read that field. Input hooks are emptied and
 * all compose controls are hidden, and Home leads back to the spam list.
 */
package com.meldalio.joyn.messaging.spam.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.activities.ChatOne2OneActivity;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.List;
import timber.log.Timber;

public class SpamActivity extends ChatOne2OneActivity {

    ContactsApi2 contactNameResolver;

    ContactBlockingManager contacts;

    public static void start(final Context context,
                             final String number) {
        final Intent intent = new Intent(context, SpamActivity.class);
        intent.putExtra("phoneNumber", number);
        context.startActivity(intent);
    }

    /**
     * Empty overrides here and in the four hooks below make those base-class steps do nothing in
     * this view.
     */
    @Override
    protected final void initChatInput() {

    }

    @Override
    protected final void showEmoticonMenu() {
        // This override parses the number that start stored under "phoneNumber" into
        // buddyPhoneNumber, which getChatId and the title lookup read.
        buddyPhoneNumber = PhoneNumber.parse(getIntent().getStringExtra("phoneNumber"));
        Timber.d("intent: buddyPhoneNumber: %1$s", buddyPhoneNumber);
    }

    @Override
    protected final void hideInputKeyboard() {

    }

    @Override
    protected final void loadOlderMessages() {

    }

    @Override
    protected final void hideActionBarLandscape() {

    }

    @Override
    protected final void showActionBarLandscape() {

    }

    @Override
    public final ChatId getChatId() {
        // Builds the spam-box id from the parsed number, so buddyPhoneNumber must be set first; a
        // null field here throws NullPointerException.
        return ChatIdFactory.spamBoxChatId(buddyPhoneNumber.getNumber());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so contactNameResolver and contacts are already
        // set for any code the base class runs and for the title lookup below.
        RcsApplication.getRcsComponent().inject(this);
        super.onCreate(savedInstanceState);
        setTitle(contactNameResolver.getDisplayName(buddyPhoneNumber));
        setSubTitle(R.string.spam_ctx_header);
        registerForContextMenu(messageList);
        // Hiding every compose control and the bar itself leaves the chat view-only.
        attachButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        emoticonButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        composeBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        super.onCreateActionMode(actionMode, menu);
        inflateMenu(R.menu.menu_spam_folder_action_mode, menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        inflateMenu(R.menu.menu_spam_folder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final int itemId) {
        switch (itemId) {
            // Home reopens the spam list, whose start flags bring an existing list to the front,
            // and finish removes this chat from the back stack.
            case android.R.id.home:
                SpamHistoryActivity.start(this);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(itemId);
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        // When the selection is empty, the copy item keeps whatever visibility it already had.
        List<ChatItem> selectedItems = chatAdapter.getSelectedItems();
        if (CollectionUtils.isNotEmpty(selectedItems)) {
            // Copying is only offered when every selected item has text
            menu.findItem(R.id.menu_item_copy).setVisible(true);
            // Example: with three selected items where the second has no text, the item is shown
            // first, then hidden at the second, and the loop stops there.
            for (ChatItem item : selectedItems) {
                if (!item.hasText()) {
                    menu.findItem(R.id.menu_item_copy).setVisible(false);
                    break;
                }
            }
        }

        return true;
    }
}
