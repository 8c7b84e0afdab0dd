/*
 * Calls the Kotlin toSafety* converters from Java through CastExtensionKt. Good input converts by
 * way of its text, while unparsable, null or empty input yields 0, or an empty string for
 * toSafetyString, without throwing.
 */
package com.valmefen.library.extension;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CastExtensionTest {
    @Test
    public void convertsThroughTheTextOfTheValue() {
        assertEquals(12.5, CastExtensionKt.toSafetyDouble("12.5"), 0.0);
        assertEquals(2.5f, CastExtensionKt.toSafetyFloat(2.5), 0f);
        assertEquals(42, CastExtensionKt.toSafetyInt("42"));
        assertEquals(9000000000L, CastExtensionKt.toSafetyLong("9000000000"));
        assertEquals("7", CastExtensionKt.toSafetyString(7));
    }

    @Test
    public void badOrMissingInputGivesZeroOrEmpty() {
        // The int parse gets no truncation: "3.5" fails to parse and falls back to 0 instead of
        // giving 3.
        assertEquals(0, CastExtensionKt.toSafetyInt("3.5"));
        assertEquals(0L, CastExtensionKt.toSafetyLong("abc"));
        assertEquals(0.0, CastExtensionKt.toSafetyDouble(null), 0.0);
        assertEquals(0f, CastExtensionKt.toSafetyFloat(""), 0f);
        assertEquals("", CastExtensionKt.toSafetyString(null));
    }
}
