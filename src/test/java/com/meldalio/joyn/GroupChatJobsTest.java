package com.meldalio.joyn;

import static com.meldalio.joyn.NetworkJobsTest.notified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.meldalio.joyn.contacts.contactlist.ui.fragments.ContactListFragmentTest;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.activities.GroupChatActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.GroupChatDetailsActivity;
import com.meldalio.joyn.start.ui.activities.HomeActivity;
import com.meldalio.rcslib.core.api.messaging.Chat;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.api.messaging.MessagingApi2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import imsnetwork.ImsNetwork;

/**
 * Group chat on the stand-in network's conference focus, on three phones that are JVMs of their own: started on A
 * ({@link PhoneA}) with B and C and a subject, it arrives on B ({@link PhoneB}) and C ({@link PhoneC}) with that subject
 * and all the other participants; A's and C's messages are notified on B, its rows name them as B's address book does,
 * and A's and B's messages reach each other's group chat; B leaves, which A's screens show by B's name, and A adds B
 * again, which invites B. A new subject and picture set in A's group details ({@link SubjectA}) show on B and C
 * ({@link SubjectB}, {@link SubjectC}).
 */
public class GroupChatJobsTest {

    private static final String A = "+4915100000011";
    private static final String B = "+4915100000012";
    private static final String C = "+4915100000013";

    @Test
    public void groupChatAcrossThreePhones() throws Exception {
        acrossThreePhones(PhoneA.class, PhoneB.class, PhoneC.class);
    }

    @Test
    public void groupSubjectAndPictureAcrossThreePhones() throws Exception {
        acrossThreePhones(SubjectA.class, SubjectB.class, SubjectC.class);
    }

    /** As {@link PhoneProcess#acrossTwoPhones}, C forked and registered beside B */
    static void acrossThreePhones(Class<?> partA, Class<?> partB, Class<?> partC) throws Exception {
        ImsNetwork network = ImsNetwork.start();
        try {
            PhoneProcess phoneC = new PhoneProcess(partC, C, network.address());
            PhoneProcess phoneB = new PhoneProcess(partB, B, network.address());
            for (int i = 0; i < 1200 && (network.proxy.contact(B) == null || network.proxy.contact(C) == null); i++) {
                Thread.sleep(100);
            }
            PhoneProcess phoneA = new PhoneProcess(partA, A, network.address());
            phoneA.finish(300);
            phoneB.finish(60);
            phoneC.finish(60);
        } finally {
            network.stop();
        }
    }

    /** Waits up to 60 s, the main looper running meanwhile */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Group chat (its id) of the last message of the history with this text, received or sent, or null */
    static String chatOf(String text, boolean received) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(RichMessagingData.CONTENT_URI,
                new String[] {"chat_id"}, "_data = ? AND type " + (received ? "!=" : "=") + " 4",
                new String[] {text}, "_id DESC")) {
            return row != null && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input_edittext)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.chat_input_button_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view showing this text, or null */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** How many views show this text */
    static int count(View view, String text) {
        int count = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += count(((ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }

    /** Phone A, in a JVM of its own: starts the group chat from the app's start, the service turned on by the user */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class PhoneA {
        @Test
        public void startsTheGroupWritesSeesBLeaveAndAddsB() throws Exception {
            assertTrue(Subscriber.activate());
            ContactListFragmentTest.addContact(RuntimeEnvironment.getApplication(), "Bea", "B", B);
            ContactListFragmentTest.addContact(RuntimeEnvironment.getApplication(), "Cid", "C", C);
            ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class,
                    ChatIntents.createNewGroupChatIntent(RuntimeEnvironment.getApplication(), new String[] {B, C}, "Team"))
                    .setup();
            type(screen.get(), "Hello group");
            String chatId = chatOf("Hello group", false);
            ChatId group = ChatIdFactory.groupChatId(chatId);
            MessagingApi messaging = RcsApplication.getRcsComponent().getMessagingApi();

            // B's answer is in this group chat, and the focus told that B joined
            assertTrue(await(() -> chatId.equals(chatOf("Hello A", true))));
            assertTrue(await(() -> messaging.getOnlineParticipants(group).contains(B)));
            type(screen.get(), "Bye B");
            // B left: the screen counts C alone and tells that B left, and so does the group's details screen
            assertTrue(await(() -> !messaging.getOnlineParticipants(group).contains(B)));
            View chat = screen.get().getWindow().getDecorView();
            assertTrue(await(() -> find(chat, "1 participants") != null
                    && find(chat, screen.get().getString(R.string.group_chat_event_left)) != null));
            // the line names B as the address book does
            assertEquals("Bea B", ((TextView) chat.findViewById(R.id.chat_item_notification_name)).getText() + "");
            assertEquals(Collections.singletonList(C), MessagingApi.getParticipants(group));
            ActivityController<GroupChatDetailsActivity> details = Robolectric.buildActivity(
                    GroupChatDetailsActivity.class, GroupChatDetailsActivity.createIntent(screen.get(), chatId)).setup();
            assertTrue(await(() -> find(details.get().getWindow().getDecorView(), "Participants (2)") != null
                    && find(details.get().getWindow().getDecorView(), "Cid C") != null));
            details.pause().stop().destroy();
            // A's service starts again and rejoins the group; B is added again, and its leave still shows once
            Subscriber.deactivate();
            assertTrue(Subscriber.activate());
            RcsApplication.getRcsComponent().getChatManager().addParticipants(group, new String[] {B});
            assertTrue(await(() -> messaging.getOnlineParticipants(group).contains(B)));
            assertTrue(await(() -> find(chat, "2 participants") != null));
            assertEquals(1, count(chat, screen.get().getString(R.string.group_chat_event_left)));
            screen.pause().stop().destroy();
            Subscriber.deactivate();
        }
    }

    /**
     * Phone B, in a JVM of its own: is notified of A's and C's messages, finds A's group chat with its subject and its
     * participants, shows it in its group chat screen and answers there, leaves the group once A says bye, and is
     * invited again
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class PhoneB {
        @Test
        public void joinsAnswersLeavesAndIsInvitedAgain() throws Exception {
            assertTrue(Subscriber.activate());
            ContactListFragmentTest.addContact(RuntimeEnvironment.getApplication(), "Ann", "A", A);
            ContactListFragmentTest.addContact(RuntimeEnvironment.getApplication(), "Cid", "C", C);
            // A's and C's first messages are notified, no group chat being open
            assertTrue(await(() -> notified("Hello group") && notified("Hello from C")));
            String chatId = chatOf("Hello group", true);
            assertEquals("Team", MessagingApi.getSubject(ChatIdFactory.groupChatId(chatId)));
            assertEquals(Arrays.asList(A, C), MessagingApi.getParticipants(ChatIdFactory.groupChatId(chatId)));
            ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class,
                    ChatIntents.createGroupChatIntent(RuntimeEnvironment.getApplication(), chatId, "Team")).setup();
            assertTrue(await(() -> find(screen.get().getWindow().getDecorView(), "Hello group") != null
                    && find(screen.get().getWindow().getDecorView(), "2 participants") != null));
            // each row names its sender as the address book does
            assertTrue(await(() -> find(screen.get().getWindow().getDecorView(), "Ann A") != null
                    && find(screen.get().getWindow().getDecorView(), "Cid C") != null));
            type(screen.get(), "Hello A");

            assertTrue(await(() -> chatOf("Bye B", true) != null));
            String left = established(chatId);
            screen.get().onOptionsItemSelected(R.id.menu_item_group_chat_leave);
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    screen.get().getString(R.string.group_chat_dialog_close_btn_ok)).performClick();
            // A sees B leave and adds B again: B is in the group in a session of its own
            assertTrue(await(() -> established(chatId) != null && !established(chatId).equals(left)));
            screen.pause().stop().destroy();
            while (System.in.read() >= 0) {
                // A is still at work
            }
            Core.terminateCore();
        }

        /** The established session of the group chat, or null */
        private static String established(String chatId) {
            try {
                for (Chat chat : MessagingApi2.getGroupChats(chatId)) {
                    if (chat.isSessionEstablished()) {
                        return chat.getSessionId();
                    }
                }
            } catch (Exception e) {
                // No session
            }
            return null;
        }
    }

    /**
     * Phone C, in a JVM of its own: finds A's group chat with all its other participants, writes to it before B does,
     * and stays until A is done
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class PhoneC {
        @Test
        public void joinsWithAllTheOthers() throws Exception {
            assertTrue(Subscriber.activate());
            assertTrue(await(() -> chatOf("Hello group", true) != null));
            ChatId group = ChatIdFactory.groupChatId(chatOf("Hello group", true));
            assertEquals(Arrays.asList(A, B), MessagingApi.getParticipants(group));
            // and writes before B does
            ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class,
                    ChatIntents.createGroupChatIntent(RuntimeEnvironment.getApplication(), group.peer, "Team")).setup();
            type(screen.get(), "Hello from C");
            while (System.in.read() >= 0) {
                // A is still at work
            }
            Core.terminateCore();
        }
    }

    /**
     * Phone A of the group data's change, in a JVM of its own: once B and C answered in its group, sets a new subject in
     * the group's details, then an empty one, then a picture, and waits each time for B and C to tell what they show
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static final class SubjectA {
        @Test
        public void setsTheSubjectAndPictureInTheGroupDetails() throws Exception {
            assertTrue(Subscriber.activate());
            ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class,
                    ChatIntents.createNewGroupChatIntent(RuntimeEnvironment.getApplication(), new String[] {B, C}, "Team"))
                    .setup();
            type(screen.get(), "Hello group");
            String chatId = chatOf("Hello group", false);
            assertTrue(await(() -> chatOf("Hello from " + B, true) != null && chatOf("Hello from " + C, true) != null));
            // An empty subject leaves the group the one it started with
            for (String[] subject : new String[][] {{"Radtour Sonntag", "Radtour Sonntag"}, {"", "Team"}}) {
                ActivityController<GroupChatDetailsActivity> details = Robolectric.buildActivity(
                        GroupChatDetailsActivity.class, GroupChatDetailsActivity.createIntent(screen.get(), chatId)).setup();
                EditText field = details.get().findViewById(R.id.subjectEditText);
                assertTrue(await(field::isEnabled));
                field.setText(subject[0]);
                field.onEditorAction(EditorInfo.IME_ACTION_DONE);
                shadowOf(Looper.getMainLooper()).idle();
                details.pause().stop().destroy();
                assertTrue(await(() -> chatOf(subject[1] + " on " + B, true) != null
                        && chatOf(subject[1] + " on " + C, true) != null));
            }
            // and a picture from the gallery
            File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bikes.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ActivityController<GroupChatDetailsActivity> details = Robolectric.buildActivity(
                    GroupChatDetailsActivity.class, GroupChatDetailsActivity.createIntent(screen.get(), chatId)).setup();
            assertTrue(await(details.get().findViewById(R.id.pickPictureButton)::isEnabled));
            details.get().findViewById(R.id.pickPictureButton).performClick();
            AbsListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
            sheet.performItemClick(sheet.getChildAt(1), 1, sheet.getItemIdAtPosition(1));
            shadowOf(details.get()).receiveResult(shadowOf(details.get()).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("extra_file_path", picture.getPath()));
            shadowOf(Looper.getMainLooper()).idle();
            details.pause().stop().destroy();
            assertTrue(await(() -> chatOf("Picture on " + B, true) != null && chatOf("Picture on " + C, true) != null));
            screen.pause().stop().destroy();
            Subscriber.deactivate();
        }
    }

    /**
     * Phone B (and C) of the group data's change: its group chat's title and its chats tab show each subject A sets, and
     * the group's picture is A's
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShowApp.Phone.class)
    public static class SubjectB {
        @Test
        public void showsEachSubjectAndThePictureOfTheGroup() throws Exception {
            assertTrue(Subscriber.activate());
            assertTrue(await(() -> chatOf("Hello group", true) != null));
            ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class,
                    ChatIntents.createGroupChatIntent(RuntimeEnvironment.getApplication(), chatOf("Hello group", true),
                            "Team")).setup();
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("fromMessagingHome", true)).setup();
            type(screen.get(), "Hello from " + System.getProperty("phone.number"));
            for (String subject : new String[] {"Radtour Sonntag", "Team"}) {
                assertTrue(await(() -> find(screen.get().getWindow().getDecorView(), subject) != null
                        && find(home.get().findViewById(R.id.history_list), subject) != null));
                type(screen.get(), subject + " on " + System.getProperty("phone.number"));
            }
            ChatId group = ChatIdFactory.groupChatId(chatOf("Hello group", true));
            assertTrue(await(() -> MessagingApi.getIcon(group) != null
                    && BitmapFactory.decodeFile(MessagingApi.getIcon(group)).getWidth() == 64));
            type(screen.get(), "Picture on " + System.getProperty("phone.number"));
            while (System.in.read() >= 0) {
                // A is still at work
            }
            Core.terminateCore();
        }
    }

    public static final class SubjectC extends SubjectB {
    }
}
