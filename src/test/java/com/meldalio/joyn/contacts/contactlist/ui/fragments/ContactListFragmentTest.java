package com.meldalio.joyn.contacts.contactlist.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.contacts.profile.ui.activities.ContactProfileActivity;
import com.meldalio.joyn.start.ui.activities.HomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The contacts tab lists the address book; tapping a contact opens its profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class ContactListFragmentTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the screens, so the process lifecycle counts none of them in the next test */
    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
    }

    /** An address book holding one contact with one mobile number, not starred */
    private static final class AddressBook extends ContentProvider {
        private final Map<String, Object> columns = new HashMap<>();

        AddressBook() {
            columns.put("_id", 7);
            columns.put("contact_id", 7);
            columns.put("display_name", "Anna Berg");
            columns.put("display_name_alt", "Berg, Anna");
            columns.put("data1", "+491701234567");
            columns.put("data2", 2);
            columns.put("starred", 0);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (projection == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            if (selection == null || !selection.contains("starred")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = columns.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void tappedContactOpensItsProfile() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new AddressBook());
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        screens.add(screen);
        Activity home = screen.get();
        home.findViewById(R.id.action_contacts).performClick();
        ListView list = home.findViewById(R.id.frag_contact_list_list_view);
        View name = null;
        for (int i = 0; i < 50 && name == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            name = withText(list, "Anna Berg");
        }
        View row = name;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        shadowOf(app).clearNextStartedActivities();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));

        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactProfileActivity.class.getName(), profile.getComponent().getClassName());
        ActivityController<ContactProfileActivity> profileScreen = Robolectric.buildActivity(ContactProfileActivity.class,
                profile).setup();
        screens.add(profileScreen);
        Activity activity = profileScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anna Berg",
                ((TextView) activity.findViewById(R.id.contact_profile_display_name)).getText().toString());
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
