package com.meldalio.rcslib.mms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;

import com.google.android.mms.pdu_alt.NotificationInd;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MmsDuplicateCheckerTest {

    /** An MMS store holding one message, answering queries by content location. */
    public static final class StoredMms extends ContentProvider {
        static final List<String> LOCATIONS = Arrays.asList("http://mmsc.example/m/1");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Telephony.Mms._ID});
            if ((Telephony.Mms.CONTENT_LOCATION + " = ?").equals(selection)
                    && LOCATIONS.contains(selectionArgs[0])) {
                cursor.addRow(new Object[]{1L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    private static NotificationInd notificationAt(String location) throws Exception {
        NotificationInd notification = new NotificationInd();
        if (location != null) {
            notification.setContentLocation(location.getBytes(StandardCharsets.UTF_8));
        }
        return notification;
    }

    @Test
    public void onlyAStoredContentLocationIsADuplicate() throws Exception {
        Robolectric.setupContentProvider(StoredMms.class, "mms");

        assertTrue(MmsDuplicateChecker.isDuplicate(RuntimeEnvironment.getApplication(),
                notificationAt("http://mmsc.example/m/1")));
        assertFalse(MmsDuplicateChecker.isDuplicate(RuntimeEnvironment.getApplication(),
                notificationAt("http://mmsc.example/m/2")));
        assertFalse(MmsDuplicateChecker.isDuplicate(RuntimeEnvironment.getApplication(),
                notificationAt(null)));
    }
}
