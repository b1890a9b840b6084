package com.meldalio.joyn.calls.dialer;

import com.meldalio.joyn.common.CountryPrefix;
import com.meldalio.rcslib.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple char match finder and contains comparator.
 *
 */
public final class QueryMatcher {

	private String query;

	public static final class Span {

		public final int start;
		public final int end;

        /**
         * Constructor
         * @param start Start index.
         * @param end End Index.
         */
        public Span(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}

	public QueryMatcher(String query) {
		this.query = query;
	}

	public final void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Returns all non-overlapping ranges where the query occurs in text
	 * (in order).
     * @param text Number that to be matched.
     * @return A span list.
	 */
	public final List<Span> findMatches(String text) {
		// Passing query to containsQuery is true only for a non-blank query, so a blank query
		// returns an empty list.
		if(containsQuery(query)) {
			List<Span> matches = new ArrayList<Span>();
			int endIndex = 0;
			int startIndex;
			do {
				// The search resumes at the end of the previous match, so spans never overlap.
				// "11" in "1111" gives [0,2) and [2,4). The loop stops when nothing is found or
				// the end reaches the text length.
				startIndex = text.indexOf(query, endIndex);
				if (startIndex >= 0) {
					endIndex = startIndex + query.length();
					matches.add(new Span(startIndex, endIndex));
				}
			} while (startIndex >= 0 && endIndex < text.length());

			return matches;
		}

		return Collections.emptyList();
	}

    /**
     * Checks whether the given text matches the query.
     * @param text Number that to be matched with query.
     * @return True if the text contains the query or is the same number.
     */
	public final boolean containsQuery(String text) {
        // Also true when CountryPrefix.isSameNumber accepts the pair. In that case findMatches can
        // still return no spans for the same text.
        return !StringUtils2.isBlank(query) && !StringUtils2.isBlank(text) && (text.contains(query) || CountryPrefix.isSameNumber(text, query));
    }

}
