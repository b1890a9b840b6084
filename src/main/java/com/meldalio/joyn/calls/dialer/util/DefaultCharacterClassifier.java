package com.meldalio.joyn.calls.dialer.util;

/**
 * The phone keypad's characters: digits, '+', '*' and '#' are dialable, and the Latin letters
 * stand for the digit of their key (abc = 2 ... wxyz = 9). Upper case is folded to lower case
 * before a character is classified.
 */
final class DefaultCharacterClassifier implements CharacterClassifier {

	/**
	 * Key digit of each letter from 'a' to 'z'.
	 */
	private static final String KEYPAD = "22233344455566677778889999";

	@Override
	public final boolean isDialable(char ch) {
		return (ch >= '0' && ch <= '9') || ch == '+' || ch == '*' || ch == '#';
	}

	@Override
	public final boolean isLetter(char ch) {
		return ch >= 'a' && ch <= 'z';
	}

	@Override
	public final boolean isDigit(char ch) {
		return (ch >= '0' && ch <= '9') || isLetter(ch);
	}

	@Override
	public final char toDigit(char ch) {
		return isLetter(ch) ? KEYPAD.charAt(ch - 'a') : ch;
	}

	@Override
	public final char normalize(char ch) {
		return Character.toLowerCase(ch);
	}
}
