package com.meldalio.joyn.common.ui.widget.list.indexed;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.meldalio.joyn.R;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Adapter implementation for android system
 */
public abstract class IndexListViewAdapter extends BaseAdapter implements SectionIndexer {
    final Collator collator = Collator.getInstance(Locale.getDefault());

    private final String[] alphabet;
    private final Comparator<String> comparator;
    private int sectionOffset;

    public IndexListViewAdapter(final Context context) {
        // Primary strength ignores accents and case, so "á" groups under "A".
        collator.setStrength(Collator.PRIMARY);
        comparator = new CollatorComparator(this);

        sectionOffset = 0;
        // Whitespace is removed before the string is split into labels.
        alphabet = context.getString(R.string.alphabet_index).replaceAll("\\s", "").split("");
    }

    /**
     * Sets the section offset used to calculate the position
     *
     * @param sectionOffset Section offset to set
     */
    public final void setSectionOffset(final int sectionOffset) {
        this.sectionOffset = sectionOffset;
    }

    @Override
    public int getPositionForSection(int sec) {
        // Walks back from the requested section to the nearest earlier one that has an item;
        // reaching "#" or finding none gives 0. Each step scans every item.
        for (int i = sec; i >= 0; i--) {
            if (alphabet[i].equals("#")) {
                return 0;
            }

            for (int j = 0; j < getCount(); j++) {
                // Section keys must be non-empty; only their first character is compared.
                String group = getSectionKey(j).substring(0, 1);

                if (comparator.compare(group, alphabet[i]) == 0) {
                    // Example: offset 2 with the first match at index 5 returns 7.
                    return j + sectionOffset;
                }
            }
        }

        return 0;
    }

    /**
     * Gets the section key at the given position
     *
     * @param position Position to get section for
     *
     * @return Section key
     */
    protected abstract String getSectionKey(int position);

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return alphabet;
    }
}
