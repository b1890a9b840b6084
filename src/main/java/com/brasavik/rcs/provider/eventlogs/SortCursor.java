package com.brasavik.rcs.provider.eventlogs;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Merges cursors of the same columns into one, its rows ordered by a column. By default the rows
 * go from the highest value to the lowest (newest first for a date); inverted, from the lowest.
 */
public class SortCursor extends AbstractCursor {

    /**
     * The sort column is compared as text
     */
    public static final int TYPE_STRING = 0;

    /**
     * The sort column is compared as a number
     */
    public static final int TYPE_NUMERIC = 1;

    /**
     * Merged cursors; an entry set to null is neither used nor closed any more
     */
    private final Cursor[] cursors;

    /**
     * Merged rows in order: index of the cursor and position in it
     */
    private final List<int[]> rows = new ArrayList<>();

    private Cursor current = null;

    /**
     * @param cursors Cursors to merge, null entries are left out
     * @param sortColumn Name of the column to sort on
     * @param sortType TYPE_STRING or TYPE_NUMERIC
     * @param invert false for the highest value first, true for the lowest first
     */
    public SortCursor(Cursor[] cursors, String sortColumn, final int sortType, final boolean invert) {
        this.cursors = cursors;
        final List<Object> keys = new ArrayList<>();
        for (int i = 0; i < cursors.length; i++) {
            Cursor c = cursors[i];
            if (c == null) {
                continue;
            }
            int column = c.getColumnIndex(sortColumn);
            if (c.moveToFirst()) {
                do {
                    rows.add(new int[] {i, c.getPosition(), keys.size()});
                    if (column < 0 || c.isNull(column)) {
                        keys.add(null);
                    } else if (sortType == TYPE_NUMERIC) {
                        keys.add(c.getLong(column));
                    } else {
                        keys.add(c.getString(column));
                    }
                } while (c.moveToNext());
            }
        }
        Collections.sort(rows, new Comparator<int[]>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(int[] a, int[] b) {
                Comparable<Object> ka = (Comparable<Object>) keys.get(a[2]);
                Object kb = keys.get(b[2]);
                int result;
                if (ka == null || kb == null) {
                    // Rows without a value go last
                    return ka == null ? (kb == null ? 0 : 1) : -1;
                }
                result = ka.compareTo(kb);
                return invert ? result : -result;
            }
        });
    }

    /**
     * Keeps a cursor that the next cursor of the caller uses open when this one is closed. A
     * SortCursor given keeps each of its own cursors open.
     *
     * @param cursor Cursor still in use
     */
    public void removeCursorBeforeClose(Cursor cursor) {
        if (cursor instanceof SortCursor) {
            for (Cursor c : ((SortCursor) cursor).cursors) {
                removeCursorBeforeClose(c);
            }
            return;
        }
        for (int i = 0; i < cursors.length; i++) {
            if (cursors[i] != null && cursors[i] == cursor) {
                cursors[i] = null;
            }
        }
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        int[] row = rows.get(newPosition);
        current = cursors[row[0]];
        return current != null && current.moveToPosition(row[1]);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * Returns the columns of the cursor of the current row, so rows of cursors with other columns
     * can be told apart; before the first row, those of the first cursor
     */
    @Override
    public String[] getColumnNames() {
        if (current != null) {
            return current.getColumnNames();
        }
        for (Cursor c : cursors) {
            if (c != null) {
                return c.getColumnNames();
            }
        }
        return new String[0];
    }

    @Override
    public String getString(int column) {
        return current.getString(column);
    }

    @Override
    public short getShort(int column) {
        return current.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return current.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return current.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return current.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return current.getDouble(column);
    }

    @Override
    public byte[] getBlob(int column) {
        return current.getBlob(column);
    }

    @Override
    public int getType(int column) {
        return current.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return current.isNull(column);
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        for (Cursor c : cursors) {
            if (c != null) {
                c.registerContentObserver(observer);
            }
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        for (Cursor c : cursors) {
            if (c != null) {
                c.unregisterContentObserver(observer);
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        for (Cursor c : cursors) {
            if (c != null) {
                c.registerDataSetObserver(observer);
            }
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        for (Cursor c : cursors) {
            if (c != null) {
                c.unregisterDataSetObserver(observer);
            }
        }
    }

    @Override
    public void close() {
        for (Cursor c : cursors) {
            if (c != null) {
                c.close();
            }
        }
        super.close();
    }
}
