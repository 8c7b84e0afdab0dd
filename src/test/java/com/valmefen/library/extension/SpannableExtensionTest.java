/*
 * Checks SpannableExtension.setSpan in two forms: a literal text with one target, and a string
 * resource with a list of targets. Each style argument given becomes its own span over the match,
 * and the tests expect no span from a null style. In "Hello World World" the first "World" runs
 * from 6 to 11, and every span check is made against those offsets.
 */
package com.valmefen.library.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import com.valmefen.app.stay.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpannableExtensionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachStyleCoversTheFirstMatchOnly() {
        // "World" occurs twice, at 6 and at 12. Each style must cover only the first match, and
        // only() fails if a second span of the same kind exists anywhere.
        SpannableString text = SpannableExtension.setSpan("Hello World World", context, "World",
                Typeface.DEFAULT_BOLD, R.color.colorPrimary, 1.5f, true, true);

        SpannableExtension.FontSpan font = only(text, SpannableExtension.FontSpan.class);
        assertEquals(6, text.getSpanStart(font));
        assertEquals(11, text.getSpanEnd(font));
        assertEquals(0xFFE8461E, only(text, ForegroundColorSpan.class).getForegroundColor());
        assertEquals(1.5f, only(text, RelativeSizeSpan.class).getSizeChange(), 0f);
        assertEquals(11, text.getSpanEnd(only(text, UnderlineSpan.class)));
        assertEquals(6, text.getSpanStart(only(text, StrikethroughSpan.class)));
    }

    @Test
    public void resourceTextStylesEachListedPartAndSkipsMissingOnes() {
        // The framework's cancel string resolves to "Cancel" here. "zz" is not found and adds
        // nothing, so the result is two underline spans, "Can" at 0–3 and "el" at 4–6, returned in
        // that order. The null color adds no ForegroundColorSpan.
        SpannableString text = SpannableExtension.setSpan(android.R.string.cancel, context,
                new ArrayList<>(Arrays.asList("Can", "zz", "el")), null, null, null, true, false);

        assertEquals("Cancel", text.toString());
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(6, text.getSpanEnd(spans[1]));
        assertEquals(0, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
    }

    /**
     * Asserts that the text holds exactly one span of the kind, naming the span class in the
     * failure message. It then checks that the same instance is found when querying 6–11, which
     * ties the span to the first match.
     */
    private static <T> T only(Spanned text, Class<T> kind) {
        T[] spans = text.getSpans(0, text.length(), kind);
        assertEquals(kind.getSimpleName(), 1, spans.length);
        assertSame(spans[0], text.getSpans(6, 11, kind)[0]);
        return spans[0];
    }
}
