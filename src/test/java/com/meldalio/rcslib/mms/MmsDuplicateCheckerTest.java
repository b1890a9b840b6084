/*
 * Checks MmsDuplicateChecker against the phone's MMS store: one row with a content location is
 * inserted, then notifications whose location matches it, differs from it or is absent are
 * checked.
 */
package com.meldalio.rcslib.mms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.Telephony;

import com.google.android.mms.pdu_alt.NotificationInd;
import com.meldalio.joyn.ShowApp;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class MmsDuplicateCheckerTest {

    /**
     * Builds a notification whose content location is the UTF-8 bytes of the given text; with null
     * the location stays unset, giving the no-location case.
     */
    private static NotificationInd notificationAt(String location) throws Exception {
        NotificationInd notification = new NotificationInd();
        if (location != null) {
            notification.setContentLocation(location.getBytes(StandardCharsets.UTF_8));
        }
        return notification;
    }

    @Test
    public void onlyAStoredContentLocationIsADuplicate() throws Exception {
        // The phone's MMS store holds the notification of one message
        ContentValues stored = new ContentValues();
        stored.put(Telephony.Mms.MESSAGE_TYPE, 130);
        stored.put(Telephony.Mms.CONTENT_LOCATION, "http://mmsc.example/m/1");
        // The row goes into the inbox through the application's content resolver, and the test
        // expects the bytes set by notificationAt to match the string stored here.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Mms.Inbox.CONTENT_URI, stored);

        assertTrue(MmsDuplicateChecker.isDuplicate(RuntimeEnvironment.getApplication(),
                notificationAt("http://mmsc.example/m/1")));
        assertFalse(MmsDuplicateChecker.isDuplicate(RuntimeEnvironment.getApplication(),
                notificationAt("http://mmsc.example/m/2")));
        // A notification with no content location must not count as a duplicate, even though the
        // store holds a row.
        assertFalse(MmsDuplicateChecker.isDuplicate(RuntimeEnvironment.getApplication(),
                notificationAt(null)));
    }
}
