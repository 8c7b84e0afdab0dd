/*
 * Draws a QR code and an invalid EAN-13 through BarcodeUtil.encodeAsBitmap under Robolectric. A
 * drawn code must keep the requested size and use only opaque black and white pixels. Content the
 * format can't hold must give null.
 */
package com.valmefen.library.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarcodeUtilTest {
    @Test
    public void codeBecomesBitmapOfDarkAndLightModules() throws Exception {
        // Mixing ASCII with Hangul makes the encoder handle non-ASCII text.
        Bitmap bitmap = BarcodeUtil.encodeAsBitmap("STAY-1234 숙소",
                BarcodeUtil.InterLibBarcodeFormat.QR_CODE, 200, 200);

        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        Set<Integer> colours = new HashSet<>();
        int[] pixels = new int[200 * 200];
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        for (int pixel : pixels) colours.add(pixel);
        // Exactly two colours must appear, so there are no grey pixels from scaling and no
        // transparent pixels.
        assertEquals(Set.of(0xFF000000, 0xFFFFFFFF), colours);
        assertEquals(0xFFFFFFFF, bitmap.getPixel(0, 0));
    }

    @Test
    public void contentTheFormatRejectsGivesNoBitmap() throws Exception {
        // Three letters are not a valid EAN-13, which takes digits, so null is expected and not an
        // exception.
        assertNull(BarcodeUtil.encodeAsBitmap("ABC", BarcodeUtil.InterLibBarcodeFormat.EAN_13, 300, 100));
    }
}
