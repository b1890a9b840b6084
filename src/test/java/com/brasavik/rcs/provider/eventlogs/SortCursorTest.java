/*
 * Checks that SortCursor merges several cursors on a numeric column in either direction, and that
 * when the merged cursor is closed, a cursor removed from it beforehand stays open while the
 * others are closed.
 */
package com.brasavik.rcs.provider.eventlogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SortCursorTest {

    /**
     * Builds a two-column cursor with _id first and the sort column second, so getInt(0) reads the
     * id.
     */
    private static MatrixCursor calls(String column, Object[]... rows) {
        MatrixCursor c = new MatrixCursor(new String[] {"_id", column});
        for (Object[] row : rows) {
            c.addRow(row);
        }
        return c;
    }

    @Test
    public void mergesCallLogsNewestFirstAndKeepsCursorsStillInUseOpen() {
        MatrixCursor nativeCalls = calls("date", new Object[] {1, 300L}, new Object[] {2, 100L});
        MatrixCursor ipCalls = calls("date", new Object[] {3, 200L});
        // Descending by date, the values 300, 200, 100 give the ids 1, 3, 2, interleaving rows
        // from both inputs.
        SortCursor merged = new SortCursor(new Cursor[] {nativeCalls, ipCalls}, "date", SortCursor.TYPE_NUMERIC, false);
        StringBuilder ids = new StringBuilder();
        while (merged.moveToNext()) {
            ids.append(merged.getInt(0));
        }
        assertEquals("132", ids.toString());

        // The same inputs are reused in ascending order; the smallest date, 100, belongs to id 2.
        SortCursor oldestFirst = new SortCursor(new Cursor[] {nativeCalls, ipCalls}, "date", SortCursor.TYPE_NUMERIC, true);
        assertTrue(oldestFirst.moveToFirst());
        assertEquals(2, oldestFirst.getInt(0));

        // The next merge still uses the IP calls: closing the old one leaves them open
        merged.removeCursorBeforeClose(ipCalls);
        // Only the cursors still held are closed, so nativeCalls closes and ipCalls, removed just
        // before, does not.
        merged.close();
        assertTrue(nativeCalls.isClosed());
        assertFalse(ipCalls.isClosed());
    }
}
