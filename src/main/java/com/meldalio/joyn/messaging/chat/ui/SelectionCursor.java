/*
 * Walks a fixed array of integer ids with one position that starts before the first id. The move
 * methods return whether the position changed, and getCurrentId reads the id at that position.
 */
package com.meldalio.joyn.messaging.chat.ui;

public final class SelectionCursor {

    private String label;
    private Integer[] ids;
    // -1 until the cursor has been moved onto an item
    private int position;

    public SelectionCursor(String label, Integer[] ids) {
        this.label = label;
        this.ids = ids;
        this.position = -1;
    }

    public final String getLabel() {
        return label;
    }

    public final Integer[] getIds() {
        return ids;
    }

    public final int getCount() {
        if (ids == null) {
            return 0;
        }
        return ids.length;
    }

    public final boolean hasItems() {
        return getCount() > 0;
    }

    /**
     * Returns -1 until a move has succeeded, rather than an id from the array.
     */
    public final int getCurrentId() {
        if (position == -1) {
            return -1;
        }
        return ids[position];
    }

    public final boolean moveToFirst() {
        if (!hasItems()) {
            return false;
        }
        position = 0;
        return true;
    }

    /**
     * From the initial -1 the first call lands on index 0, so with three ids it returns true three
     * times and then false at index 2.
     */
    public final boolean moveToNext() {
        if (!hasItems()) {
            return false;
        }
        if (position < ids.length - 1) {
            position++;
            return true;
        }
        return false;
    }

    /**
     * Returns false at -1 or 0 and leaves the position unchanged.
     */
    public final boolean moveToPrevious() {
        if (!hasItems()) {
            return false;
        }
        if (position > 0) {
            position--;
            return true;
        }
        return false;
    }

    public final boolean isAtFirst() {
        return position == 0;
    }

    /**
     * A null or empty array counts as already at the last item.
     */
    public final boolean isAtLast() {
        if (hasItems()) {
            return position == ids.length - 1;
        }
        return true;
    }
}
