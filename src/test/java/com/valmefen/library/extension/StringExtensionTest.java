package com.valmefen.library.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringExtensionTest {
    @Test
    public void emojiEncodesToUnicodeEscapesAndBack() {
        String text = "Stay \uD83D\uDE00\nback\\slash";
        String encoded = StringExtensionKt.encodeEmoji(text);
        assertEquals("\\u0053\\u0074\\u0061\\u0079\\u0020\\uD83D\\uDE00\\u000A", encoded.substring(0, 48));
        assertEquals(text, StringExtensionKt.decodeEmoji(encoded));
    }

    @Test
    public void backslashUBeforeNonHexTextStaysAsItIs() {
        assertEquals("C:\\users\\Stay A", StringExtensionKt.decodeEmoji("C:\\users\\Stay \\u0041"));
    }

    @Test
    public void flagsReadYesNoAndNullText() {
        assertTrue(StringExtensionKt.isY(" y "));
        assertFalse(StringExtensionKt.isY("N"));
        assertTrue(StringExtensionKt.isN(new StringBuilder("n")));
        assertFalse(StringExtensionKt.isN((String) null));
        assertTrue(StringExtensionKt.isNullString(" NULL "));
        assertTrue(StringExtensionKt.isNullString((String) null));
        assertTrue(StringExtensionKt.isNullString((CharSequence) null));
        assertFalse(StringExtensionKt.isNullString(new StringBuilder("value")));
    }

    @Test
    public void wonAmountsAreGroupedByThousands() {
        assertEquals("500원", StringExtensionKt.addWon("500"));
        assertEquals("1,234,567원", StringExtensionKt.addWonWithDecimalForamt(1234567));
        assertEquals("12,345원", StringExtensionKt.addWonWithDecimalForamt("12345"));
        assertEquals("1,234", StringExtensionKt.convertDecimalForamt(1234.9f));
        assertEquals("9,000,000,000", StringExtensionKt.convertDecimalForamt(9000000000L));
    }

    @Test
    public void unreadableAmountsFallBackToZero() {
        assertEquals("0", StringExtensionKt.convertDecimalForamt("1,000"));
        assertEquals("0원", StringExtensionKt.addWonWithDecimalForamt((Long) null));
    }
}
