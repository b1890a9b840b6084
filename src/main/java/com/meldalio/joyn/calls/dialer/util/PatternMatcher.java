package com.meldalio.joyn.calls.dialer.util;

import java.util.ArrayList;

public final class PatternMatcher {

	private String pattern;
	private final CharacterClassifier characters;
	/**
	 * Ranges of the last successful match. matches() clears them before each new match.
	 */
	private final ArrayList<TextRange> ranges = new ArrayList<TextRange>();

	// The type-ahead string with matched characters swapped with '1's and the
	// unmatched ones swapped with '0's.
	private String formatted = "";

	private String suffix = "";

	public static final CharacterClassifier DEFAULT_CHARACTERS = new DefaultCharacterClassifier();

	public PatternMatcher(String pattern) {
		this(pattern, DEFAULT_CHARACTERS);
	}

	private PatternMatcher(String pattern, CharacterClassifier characters) {
		this.pattern = pattern;
		this.characters = characters;
	}

	/**
	 * Strip any non-dialable characters from the given number, using the
	 * given classifier.
	 *
	 * @param s
	 *            The given string.
	 * @return The input with non-dialable characters removed.
	 */
	public static String stripNonDialable(String s, CharacterClassifier characters) {
		// A null string throws NullPointerException.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (characters.isDialable(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void appendZeros(StringBuilder sb, int count) {
		for (int i = 0; i < count; ++i) {
			sb.append("0");
		}
	}

	/**
	 * Mark the range as being matched by replacing its characters with
	 * <strong>"1"</strong>.
	 */
	private static void markRange(StringBuilder sb, TextRange range) {
		// The range must lie within sb, which holds one character per input character.
		for (int i = range.start; i < range.end; ++i) {
			sb.replace(i, i + 1, "1");
		}
	}

	/**
	 * A contiguous match must start at the first digit of a run. Non-digits inside it widen the
	 * range, so "1-2" with pattern "12" gives [0,3). Otherwise the first pattern digit can start
	 * one run and the rest match in later runs. "12 34" with "13" gives [0,1) and [3,4).
	 */
	private boolean matchPattern(String input, String pattern, ArrayList<TextRange> ranges) {
		StringBuilder sb = new StringBuilder();
		appendZeros(sb, input.length());
		formatted = sb.toString();

		int i = 0; // Pointer into the input digits
		int k = 0; // Pointer into the pattern
		int matchStart = 0; // The start position of a matching subsequence
		int extra = 0; // Non-digits in between the matching sub-sequence.

		int inputLength = input.length();
		int patternLength = pattern.length();

		/* Not possible to match if input is less than pattern */
		if (inputLength < patternLength) {
			return false;
		}

		/* Or if the pattern is empty, meaning there cannot be a matching subsequence. */
		if (patternLength == 0) {
			return false;
		}

		/*
		 * Ranges found by matching the rest of the pattern in a later
		 * sub-sequence.
		 */
		ArrayList<TextRange> tentative = new ArrayList<TextRange>();

		while (i < inputLength && k < patternLength) {

			char c = input.charAt(i);
			c = characters.normalize(c);

			/*
			 * Skip characters that are not digits. Before the first match they
			 * move the start of the subsequence, after it they count as extra.
			 */
			if (characters.isDigit(c) == false) {
				++i;
				if (k == 0) {
					matchStart = i;
				} else {
					++extra;
				}
				continue;
			}

			if (characters.isLetter(c)) {
				c = characters.toDigit(c);
			}

			/*
			 * Check for a match. If this didn't match, then we need
			 * backtracking.
			 */
			if (c != pattern.charAt(k)) {

				/*
				 * At the start of the pattern, or right after a digit, skip
				 * the rest of this run of digits and the character after it.
				 */
				if (k == 0 || characters.isDigit(characters.normalize(input.charAt(i - 1)))) {
					while (i < inputLength && characters.isDigit(characters.normalize(input.charAt(i)))) {
						++i;
					}

					// Also skips the one character after the run, taken as its separator.
					++i;
				}

				/* Reset variables to the next sub-sequence start */
				k = 0;
				matchStart = i;
				extra = 0;
				continue;
			}

			/*
			 * If this is the last digit of the pattern, then indicate that we
			 * have found the match.
			 */
			if (k == patternLength - 1) {
				ranges.add(new TextRange(matchStart, matchStart + patternLength + extra));
				for (TextRange r : ranges) {
					markRange(sb, r);
				}
				formatted = sb.toString();
				return true;
			}

			/*
			 * If this is the first of the pattern, try to match the rest of
			 * the pattern starting at the next sub-sequence.
			 */
			if (k <= 0) {

				/* Find the end of the current sub-sequence */
				int next = i;
				while (next < inputLength && characters.isDigit(characters.normalize(input.charAt(next)))) {
					++next;
				}
				// Recursion only happens when at least one character follows that separator.
				if (next < inputLength - 1) {
					++next;

					ArrayList<TextRange> tentative2 = new ArrayList<TextRange>();

					// call matchPattern() with the position after the next sub-sequence and
					// the next part of the pattern
					if (matchPattern(input.substring(next), pattern.substring(k + 1), tentative2)) {
						// Shifts the recursive result back into this input's indexes. The matched
						// first digit is then put in front.
						TextRange.offsetAll(tentative2, next);
						tentative2.add(0, new TextRange(i, i + 1));
						// A later split match replaces an earlier one. A contiguous match found at
						// 773 takes precedence over both.
						tentative = tentative2;
					}
				}
			}
			++i;
			++k;
		}

		// The loop ended without a contiguous match, so a split match is used if one was found.
		if (tentative.isEmpty()) {
			return false;
		}
		ranges.addAll(tentative);

		for (TextRange r : ranges) {
			markRange(sb, r);
		}
		formatted = sb.toString();
		return true;
	}

	public final ArrayList<TextRange> getRanges() {
		// The list is copied, but the TextRange objects inside it are shared.
		return new ArrayList<TextRange>(ranges);
	}

	public final boolean matches(String input) {
		ranges.clear();
		return matchPattern(input, pattern, ranges);
	}

	public final void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
