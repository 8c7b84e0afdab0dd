package com.valmefen.library.extension;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringExtensionTest {
    @Test
    public void emojiEncodesToUnicodeEscapesAndBack() {
        String text = "Stay \uD83D\uDE00\nback\\slash";
        String encoded = StringExtensionKt.encodeEmoji(text);
        assertEquals("\\u0053\\u0074\\u0061\\u0079\\u0020\\uD83D\\uDE00\\u000A", encoded.substring(0, 48));
        assertEquals(text, StringExtensionKt.decodeEmoji(encoded));
    }
}
