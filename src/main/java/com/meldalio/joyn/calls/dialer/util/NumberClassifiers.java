/*
 * Exposes one shared CharacterClassifier, a DefaultCharacterClassifier created when the class
 * loads, which ContactSearchLoader uses to strip non-dialable query characters.
 */
package com.meldalio.joyn.calls.dialer.util;

import java.util.Set;

public final class NumberClassifiers {

	public static CharacterClassifier getClassifier() {
		return defaultClassifier;
	}
	  private static final String sentinel=null;
	  private static final CharacterClassifier defaultClassifier=new DefaultCharacterClassifier();
	  private static boolean enabled;
	  private static boolean cacheReady;
	  private static String cachedCode;
	  private static Set<String> blockedPrefixes;
	  private static Set<String> allowedPrefixes;
}
