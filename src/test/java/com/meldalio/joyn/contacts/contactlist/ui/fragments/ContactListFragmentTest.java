/*
 * Puts contacts into the phone's contacts provider and then drives the app screens that show them.
 * One test opens the home screen's contacts tab, taps the listed contact and starts the profile
 * activity from the intent Robolectric recorded. The other adds a yearless birthday row and looks
 * for its formatted day in the profile. Both tests poll the main looper with real sleeps, because
 * the list and profile fill asynchronously, and search the view tree with withText. Each started
 * screen is kept in a list so that close can pause and stop it after the test.
 */
package com.meldalio.joyn.contacts.contactlist.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.contacts.profile.ui.activities.ContactProfileActivity;
import com.meldalio.joyn.start.ui.activities.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The contacts tab lists the contacts put in the phone's address book; tapping a contact opens its profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class ContactListFragmentTest {

    /**
     * Every controller a test starts is added here, so that close can reach it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the screens, so the process lifecycle counts none of them in the next test */
    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            // Pause must come before stop to follow the activity lifecycle order; the screens are
            // not destroyed.
            screen.pause().stop();
        }
    }

    /** The phone's user puts a contact with a mobile number in the phone's address book */
    public static Uri addContact(Application app, String given, String family, String number) {
        // An empty raw contact is inserted first, and parseId takes the numeric id at the end of
        // the returned URI, which the data rows below refer to.
        long raw = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        // The data row is tied to the raw contact by RAW_CONTACT_ID, and MIMETYPE decides that its
        // columns mean given and family name.
        name.put(Data.RAW_CONTACT_ID, raw);
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, given);
        name.put(StructuredName.FAMILY_NAME, family);
        app.getContentResolver().insert(Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(Data.RAW_CONTACT_ID, raw);
        phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, number);
        // TYPE_MOBILE marks the number as a mobile number.
        phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
        // The returned URI is the phone data row, which callers can query for its raw contact id.
        return app.getContentResolver().insert(Data.CONTENT_URI, phone);
    }

    @Test
    public void tappedContactOpensItsProfile() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        addContact(app, "Anna", "Berg", "+491701234567");
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // views exist before the click.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        screens.add(screen);
        Activity home = screen.get();
        // The click switches the home screen to its contacts tab, which holds the list.
        home.findViewById(R.id.action_contacts).performClick();
        ListView list = home.findViewById(R.id.frag_contact_list_list_view);
        View name = null;
        // Polls for up to 50 rounds of 100 ms each: the sleep lets background loading finish, idle
        // runs what it posted to the main thread, and the loop ends as soon as the name appears.
        for (int i = 0; i < 50 && name == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            name = withText(list, "Anna Berg");
        }
        // The name is a TextView nested inside a row, so the loop climbs its parents to reach the
        // list's direct child, which getPositionForView expects.
        View row = name;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // Clearing the queue ensures that the next started activity is the one the tap opens, not
        // one started while the home screen was set up.
        shadowOf(app).clearNextStartedActivities();
        int position = list.getPositionForView(row);
        // performItemClick calls the list's item click listener with the row, its position and its
        // id, just as a tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));

        // Robolectric only records the started intent, so the test builds the profile activity
        // from it itself.
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactProfileActivity.class.getName(), profile.getComponent().getClassName());
        ActivityController<ContactProfileActivity> profileScreen = Robolectric.buildActivity(ContactProfileActivity.class,
                profile).setup();
        screens.add(profileScreen);
        Activity activity = profileScreen.get();
        // Idling runs the work the profile posted while filling in the display name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anna Berg",
                ((TextView) activity.findViewById(R.id.contact_profile_display_name)).getText().toString());
    }

    /** A birthday kept without a year, on 29 February, shows as that day in the contact's profile. */
    @Test
    public void yearlessLeapDayBirthdayShowsInTheProfile() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Uri phone = addContact(app, "Lena", "Sommer", "+491707654321");
        // addContact returns only the phone row's URI, so its RAW_CONTACT_ID is read back to
        // attach the birthday to the same contact.
        long raw;
        try (Cursor row = app.getContentResolver().query(phone, new String[] {Data.RAW_CONTACT_ID}, null, null, null)) {
            row.moveToFirst();
            raw = row.getLong(0);
        }
        ContentValues birthday = new ContentValues();
        birthday.put(Data.RAW_CONTACT_ID, raw);
        birthday.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        // The value begins with two dashes in place of a year, which is the yearless form of an
        // event date.
        birthday.put(Event.START_DATE, "--02-29");
        birthday.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        app.getContentResolver().insert(Data.CONTENT_URI, birthday);

        // visible() attaches the window, so the decor view holds the laid-out profile that
        // withText searches.
        ActivityController<ContactProfileActivity> screen = Robolectric.buildActivity(ContactProfileActivity.class,
                ContactProfileActivity.createIntent(app, "+491707654321")).setup().visible();
        screens.add(screen);
        // A leap year is used because a lenient GregorianCalendar would roll 29 February into 1
        // March in any other year.
        Calendar leapDay = new GregorianCalendar(2000, Calendar.FEBRUARY, 29);
        // The best pattern for the skeleton "dd MMMM" gives the locale's own order of day and full
        // month name, so the expected text follows the default locale.
        String shown = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "dd MMMM"),
                Locale.getDefault()).format(leapDay.getTime());
        View found = null;
        for (int i = 0; i < 50 && found == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // The whole decor view is searched, because the birthday's view id is not used.
            found = withText(screen.get().getWindow().getDecorView(), shown);
        }
        // The expected text serves as the assertion message, so a failure shows what was looked
        // for.
        assertNotNull(shown, found);
    }

    /**
     * Searches depth first and returns the first TextView whose text equals the given string;
     * contentEquals compares the CharSequence, so spans do not matter. A view that is not a
     * ViewGroup fails the loop condition right away.
     */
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
