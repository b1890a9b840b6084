package com.meldalio.joyn.calls.dialer.util;

/**
 * PatternMatcher always calls normalize on a character before isDigit, isLetter or toDigit.
 */
public interface CharacterClassifier {

	// Is the character a dialable character?
	boolean isDialable(char ch);

	// Is the character a letter that stands for a digit?
	boolean isLetter(char ch);

	// Is the character itself or its letter equivalent a digit?
	boolean isDigit(char ch);

	// Get the equivalent digit if the character represents a letter.
	char toDigit(char ch);

	// Normalize the character before it is classified.
	char normalize(char ch);
}
