/*
 * Collects a subject and the final participant set before a new group chat is started. The initial
 * and excluded contacts arrive as intent extras and are handed to a ParticipantsListFragment in a
 * container. The subject is typed into an EditText placed in the toolbar. Each participant count
 * callback updates the subtitle and derives a default subject from display names, shown as the
 * hint. It also refreshes the new-chat menu item. Choosing that item starts the chat with the
 * typed or default subject, while back returns to the contact picker with the current selection.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.fragments.ParticipantsListFragment;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.StringUtils2;

public class GroupChatSubjectActivity extends CustomABActivity implements ParticipantsListFragment.ParticipantsCallbacks {
    private TextView subtitleView;
    /**
     * Filled by the inject call in onCreate; they must not be used before it runs.
     */
    MessagingApi messagingApi;
    ContactsApi2 contactsApi;
    EditText subjectEditText;
    /**
     * Null until the first participant count callback; afterwards used as the hint and as the
     * fallback subject when the typed one is blank.
     */
    private String defaultSubject;

    public static Intent createIntent(Context context, String[] contacts, String[] excludeContacts) {
        // A null subject leaves the EditText empty, since onCreate only prefills non-empty
        // subjects.
        return createIntent(context, contacts, excludeContacts, null /*group subject*/);
    }

    public static Intent createIntent(Context context, String[] contacts, String[] excludeContacts, String groupSubject) {
        Intent intent = new Intent(context, GroupChatSubjectActivity.class);
        intent.putExtra("groupChatBuddies", contacts);
        // excludeContacts is stored under this key and read back under the same key in onCreate as
        // the excluded list.
        intent.putExtra("groupChatNewParticipants", excludeContacts);
        intent.putExtra("groupChatSubject", groupSubject);
        return intent;
    }

    @Override
    public final void onParticipantCountChanged(int count) {
        updateParticipantCount(count);
    }

    @Override
    public final void onParticipantRemoved(int count) {
        updateParticipantCount(count);
    }

    /**
     * Intentionally empty: tapping a participant here opens nothing.
     */
    @Override
    public final void onContactClicked(String contact) {
        // Do nothing
    }

    final void openContactList() {
        final ParticipantsListFragment participantsFragment = getParticipantsFragment();

        if (participantsFragment == null) {
            return;
        }

        // Hands over the current contacts, exclusions and typed subject, so the contact picker can
        // reopen with this screen's state.
        startActivity(NewGroupChatContactListActivity.newIntent(
                this,
                participantsFragment.getContacts(),
                participantsFragment.getExcludedContacts(),
                subjectEditText.getText().toString()
        ));
    }

    @Override
    public void onBackPressed() {
        // The picker is opened before finish, so this screen leaves the back stack and the picker
        // replaces it.
        openContactList();

        finish();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_group_chat_subject;
    }

    /**
     * Joins participant display names with ", ", for example two contacts named X and Y give the
     * hint "X, Y". Without a participant array, the label comes from messagingApi.allocateLabel
     * instead. invalidateOptionsMenu makes onPrepareOptionsMenu re-check whether the new-chat item
     * is enabled.
     */
    private void updateParticipantCount(int count) {
        subtitleView.setText(
                getString(R.string.group_chat_subject_participants, count)
        );

        final ParticipantsListFragment participantsFragment = getParticipantsFragment();
        if (participantsFragment != null) {
            final String[] participants = participantsFragment.getParticipants();

            if (participants != null) {
                final String[] participantNames = new String[participants.length];
                // The names follow the contact order setting: last name first when chosen.
                final boolean lastNameFirst = JoynPreferences.isContactsOrderLastName(getApplicationContext());

                for (int i = 0; i < participants.length; i++) {
                    participantNames[i] = contactsApi.getDisplayName(participants[i], lastNameFirst);
                }

                defaultSubject = TextUtils.join(", ", participantNames);
            } else {
                defaultSubject = messagingApi.allocateLabel(null);
            }

            subjectEditText.setHint(defaultSubject);
        }

        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);
        Intent intent = getIntent();

        String[] contacts = intent.getStringArrayExtra("groupChatBuddies");
        String[] excludeContacts = intent.getStringArrayExtra("groupChatNewParticipants");

        // commit is asynchronous, so getParticipantsFragment can still return null until this
        // transaction has executed.
        getSupportFragmentManager().beginTransaction().replace(R.id.gc_subject_participants_container,
                ParticipantsListFragment.newInstance(contacts, excludeContacts)).commit();

        subtitleView = (TextView)findViewById(R.id.gc_subject_subtitle);

        // The contacts extra must be present; the add button appears only while the count is below
        // the group maximum and is hidden once it is reached.
        if( contacts.length < MessagingApi.getMaxGroupParticipants()) {
            findViewById(R.id.gc_subject_btn_add_participants).setOnClickListener(new SubjectCloseListener(this));
        } else {
            findViewById(R.id.gc_subject_btn_add_participants).setVisibility(View.GONE);
        }

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent and then installed as the toolbar's custom view below.
        subjectEditText = (EditText)inflater.inflate(R.layout.new_group_chat_action_bar, null);
        String subject = intent.getStringExtra("groupChatSubject");
        if (StringUtils.isEmpty(subject) == false) {
            subjectEditText.setText(subject);
        }
        subjectEditText.addTextChangedListener(new SubjectTextWatcher(this));
        subjectEditText.setCustomSelectionActionModeCallback(new EmptyActionModeCallback(this));

        getToolbarView().setCustomView(subjectEditText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateMenu(R.menu.menu_group_chat_subject, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_new_chat) {
            final ParticipantsListFragment participantsFragment = getParticipantsFragment();

            if (participantsFragment != null) {
                String subject = subjectEditText.getText().toString();

                if (StringUtils2.isBlank(subject)) {
                    // Falls back to the derived default, which is still null if no participant
                    // count callback has arrived yet.
                    subject = defaultSubject;
                }

                final String[] contacts = participantsFragment.getParticipants();
                startActivity(ChatIntents.createNewGroupChatIntent(
                        this,
                        contacts,
                        subject
                ));
            }

            // The screen finishes even when the fragment is missing and no chat was started.
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem action = menu.findItem(R.id.menu_item_new_chat);
        // The item is enabled at full icon alpha (0xFF = 255) only when there is at least one
        // participant. Otherwise it is disabled and drawn at 0x7F = 127, about half opacity.
        if (getParticipantsFragment() != null && CollectionUtils.isNotEmpty(getParticipantsFragment().getParticipants())) {
            action.setEnabled(true);
            action.getIcon().setAlpha(0xFF);
        } else {
            action.setEnabled(false);
            action.getIcon().setAlpha(0x7F);
        }

        return true;
    }

    @Override
    protected void setUpNavigationBarDisplayOptions() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
    }

    private ParticipantsListFragment getParticipantsFragment() {
        // Looks the fragment up by its container id, so it returns null before the commit in
        // onCreate has executed or if another fragment type sits there.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gc_subject_participants_container);

        return fragment != null && fragment instanceof ParticipantsListFragment
                ? (ParticipantsListFragment) fragment
                : null;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers SubjectFocusRunnable until the EditText's queued work, such as layout,
        // has run.
        subjectEditText.post(new SubjectFocusRunnable(this));
    }

}
