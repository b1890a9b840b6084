/*
 * Builds pieces of SQL selection strings and reads cursor values as text. Clauses are joined with
 * AND, and values are turned into IN or NOT IN lists. String values are quoted and escaped, while
 * numbers are written as they are. The IN builders return null when the column name is empty or
 * there are no values, so callers must check for null before using the result.
 */
package com.brasavik.rcs.utils;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class DatabaseUtils {

    public static StringBuilder appendSelectionClause(StringBuilder sb, String clause) {
        if (!TextUtils.isEmpty(clause)) {
            // The AND separator is added only when the builder already holds text, so the first
            // clause has no leading AND; for example "a=1" followed by "b=2" gives "a=1 AND b=2".
            if (sb.length() > 0)
                sb.append(" AND ");
            sb.append(clause);
        }
        return sb;
    }

    public static StringBuilder appendSelectionClause(StringBuilder sb, StringBuilder clause) {
        return appendSelectionClause(sb, String.valueOf(clause));
    }

    public static String compileInClause(String column, Iterable<? extends CharSequence> values) {
        return compileInClause(column, values, false);
    }

    public static String compileInClause(String column, Iterable<? extends CharSequence> values,
            boolean addNot) {
        if (StringUtils.isEmpty(column)) {
            return null;
        }
        StringBuilder inValues = new StringBuilder();
        for (Iterator<? extends CharSequence> iter = values.iterator(); iter.hasNext();) {
            // Each value is wrapped in single quotes and any quote inside is doubled, so O'Neil
            // becomes 'O''Neil'.
            inValues.append('\'');
            // Escape single quotes inside the SQL string literal
            inValues.append(String.valueOf(iter.next()).replace("'", "''"));
            inValues.append('\'');
            if (iter.hasNext()) {
                inValues.append(',');
            }
        }
        // An empty iterable leaves the builder empty, so the method returns null instead of a
        // clause.
        if (inValues.length() == 0) {
            return null;
        }
        // For column "id", values a and b, and addNot true, the result is "id NOT  IN ('a','b')",
        // with a double space before IN.
        return column + (addNot ? " NOT " : "") + " IN (" + inValues + ")";
    }

    public static String compileInClause(String column, Collection<? extends Number> values) {
        return compileInClause(column, values, false);
    }

    public static String compileInClause(String column, Collection<? extends Number> values,
            boolean addNot) {
        if (StringUtils.isEmpty(column)) {
            return null;
        }
        StringBuilder inValues = new StringBuilder();
        for (Iterator<? extends Number> iter = values.iterator(); iter.hasNext();) {
            // Numbers go in unquoted through their string form, so 1 and 2 give "id IN (1,2)".
            inValues.append(iter.next());
            if (iter.hasNext()) {
                inValues.append(',');
            }
        }
        if (inValues.length() == 0) {
            return null;
        }
        return column + (addNot ? " NOT " : "") + " IN (" + inValues + ")";
    }

    public static String compileInClause(String column, CharSequence[] values) {
        return compileInClause(column, values, false);
    }

    public static String compileInClause(String column, CharSequence[] values, boolean addNot) {
        // The array is viewed as a list so it goes through the same quoting path as other
        // character sequences.
        return compileInClause(column, Arrays.asList(values), addNot);
    }
    
    public static String getString(Cursor cursor, int columnIndex) {
        // Only blob and string columns give text; any other column type returns null, and so does
        // an empty or null blob.
        switch (cursor.getType(columnIndex)) {
            case Cursor.FIELD_TYPE_BLOB: {
                final byte[] blob = cursor.getBlob(columnIndex);
                if (blob != null && blob.length > 0) {
                    return new String(blob);
                }
                break;
            }
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(columnIndex);
        }
        return null;
    }
}
