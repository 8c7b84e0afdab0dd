/*
 * Checks CharacterUtil's emoji-aware length rules, in which a UTF-16 surrogate pair counts as one
 * character.
 */
package com.valmefen.library.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CharacterUtilTest {
    private static final String SMILE = "\uD83D\uDE00";

    @Test
    public void emojiCountsAsOneCharacter() {
        // The string is 7 UTF-16 units, two of them the emoji's pair. The expected 4 ('a', 'b',
        // the emoji, 'c') shows that the surrounding spaces are not counted.
        assertEquals(4, CharacterUtil.INSTANCE.getLengthWithEmoji(" ab" + SMILE + "c "));
    }

    @Test
    public void overlongTextIsCutAfterTheLimitWithWholeEmoji() {
        String text = "ab" + SMILE + "cd";
        assertTrue(CharacterUtil.INSTANCE.isOverMaxLengthWithEmojitxt(text, 3));
        // A limit of 3 whole characters maps to index 4 in UTF-16 units (2 letters plus the
        // emoji's 2 units), so the cut keeps both halves of the emoji.
        assertEquals("ab" + SMILE, text.substring(0, CharacterUtil.INSTANCE.getMaxLengthWithEmoji(text, 3)));
        // The text has 5 whole characters, so a limit of 5 is not over. A limit of 0 is also
        // expected to give false.
        assertFalse(CharacterUtil.INSTANCE.isOverMaxLengthWithEmoji(text, 5));
        assertFalse(CharacterUtil.INSTANCE.isOverMaxLengthWithEmoji(text, 0));
    }
}
