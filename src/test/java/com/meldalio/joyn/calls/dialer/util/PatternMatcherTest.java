package com.meldalio.joyn.calls.dialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The dialer finds contacts by the keys typed: letters count as their key's digit and only
 * dialable characters of the query are kept.
 */
public class PatternMatcherTest {

    @Test
    public void typedDigitsMatchNamesByKeypadLetters() {
        String query = PatternMatcher.stripNonDialable("2-6 6(2)", NumberClassifiers.getClassifier());
        assertEquals("2662", query);

        PatternMatcher matcher = new PatternMatcher(query);
        assertTrue(matcher.matches("Anna Smith"));
        assertEquals(0, matcher.getRanges().get(0).start);
        assertEquals(4, matcher.getRanges().get(0).end);
        assertFalse(matcher.matches("Bob Jones"));
    }
}
