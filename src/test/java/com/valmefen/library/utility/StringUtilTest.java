/*
 * Checks StringUtil's formatting: thousands separators for whole numbers given as text or int, and
 * a won suffix that priceFormat adds only when the flag is set and formatting changed the text.
 */
package com.valmefen.library.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {
    @Test
    public void wholeNumbersGetThousandsSeparators() {
        assertEquals("1,234,567", StringUtil.numberFormat("1234567"));
        assertEquals("-1,000", StringUtil.numberFormat(-1000));
        // A decimal string is expected to come back unchanged.
        assertEquals("12.5", StringUtil.numberFormat("12.5"));
    }

    @Test
    public void pricesTakeTheWonSuffixOnlyWhenFormattingChangedThem() {
        assertEquals("5,000원", StringUtil.priceFormat("5000", true));
        // 500 needs no separator, so the unchanged text gets no suffix.
        assertEquals("500", StringUtil.priceFormat("500", true));
        assertEquals("5,000", StringUtil.priceFormat("5000", false));
        assertEquals("무료", StringUtil.priceFormat("무료", true));
    }
}
