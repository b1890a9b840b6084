/*
 * Half-open index range [start, end); offsetAll shifts ranges in place, letting PatternMatcher map
 * substring matches back onto the full input.
 */
package com.meldalio.joyn.calls.dialer.util;

import java.util.ArrayList;

public final class TextRange {

	public int start;
	public int end;
	public TextRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public static void offsetAll(ArrayList<TextRange> ranges, int offset) {
		for (int i = 0; i < ranges.size(); ++i) {
			TextRange range = ranges.get(i);
			range.start += offset;
			range.end += offset;
		}
	}
}
