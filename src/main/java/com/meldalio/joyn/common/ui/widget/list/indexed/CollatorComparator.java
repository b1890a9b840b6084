/*
 * Orders two strings with the adapter's shared collator, set to PRIMARY strength, so case and
 * accents are ignored; both arguments must be Strings.
 */
package com.meldalio.joyn.common.ui.widget.list.indexed;

import java.util.Comparator;

/**
 * Base comparator implementation for collator
 */
final class CollatorComparator implements Comparator {
    final IndexListViewAdapter adapter;

    CollatorComparator(final IndexListViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return adapter.collator.compare((String) object1, (String) object2);
    }
}
