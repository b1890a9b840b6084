/*
 * Checks a cursor built from a search label and an array of match ids: it reports the label and
 * count, sits before the first match with id -1, steps through the ids in order, and stays on the
 * last id once moveToNext fails.
 */
package com.meldalio.joyn.messaging.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The matches of a chat search are walked with a cursor that starts before the first match.
 */
public class SelectionCursorTest {

    @Test
    public void walksTheMatchesFromBeforeTheFirst() {
        SelectionCursor cursor = new SelectionCursor("hello", new Integer[] {3, 7, 12});

        assertEquals("hello", cursor.getLabel());
        assertEquals(3, cursor.getCount());
        assertEquals(-1, cursor.getCurrentId());

        assertTrue(cursor.moveToNext());
        assertEquals(3, cursor.getCurrentId());
        assertTrue(cursor.moveToNext());
        assertTrue(cursor.moveToNext());
        assertEquals(12, cursor.getCurrentId());
        // A fourth step past the three ids fails and leaves the cursor on 12 rather than resetting
        // it to -1.
        assertFalse(cursor.moveToNext());
        assertEquals(12, cursor.getCurrentId());
    }

    @Test
    public void hasNoMatchesWithoutIds() {
        // A null id array gives an empty cursor instead of an error, so every move returns false.
        SelectionCursor cursor = new SelectionCursor("none", null);

        assertEquals(0, cursor.getCount());
        assertFalse(cursor.hasItems());
        assertFalse(cursor.moveToNext());
        assertFalse(cursor.moveToFirst());
    }
}
