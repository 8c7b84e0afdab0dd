/*
 * Checks OpenIdSecurityDigest: SEED encryption against a known vector, round trips with keys
 * longer than 16 bytes and with a charset other than UTF-8, MD5 hex output, and decryption on two
 * threads at once with different keys. Ciphertext comes back as Base64, so the vector check
 * decodes it and formats it as 32 hex digits.
 */
package com.valmefen.library.openid.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenIdSecurityDigestTest {

    @Test
    public void seedGivesTheStandardVectorAndRoundTripsWithLongKeys() {
        // RFC 4269 test vector: key 00..00, plaintext 00 01 .. 0F
        byte[] plain = new byte[16];
        for (int i = 0; i < 16; i++) plain[i] = (byte) i;
        // ISO-8859-1 maps each byte 0–255 to exactly one char and back, so the 16 plaintext bytes
        // pass through the String unchanged.
        String encrypted = OpenIdSecurityDigest.encrypt(new String(plain, StandardCharsets.ISO_8859_1), "", StandardCharsets.ISO_8859_1);
        // BigInteger(1, ...) reads the bytes as an unsigned number, and %032x pads to 32 digits,
        // so leading zero bytes still show.
        assertEquals("5ebac6e0054e166819aff1cc6d346cdb", String.format("%032x", new BigInteger(1, Base64.decode(encrypted, Base64.DEFAULT))));

        // the code's keys are longer than SEED's 16 bytes; Korean text travels in EUC-KR
        Charset eucKr = Charset.forName("EUC-KR");
        String text = "김스테이 stay 1000001";
        assertEquals(text, OpenIdSecurityDigest.decrypt(OpenIdSecurityDigest.encrypt(text, "YOUR_COOKIE_SEED_KEY", eucKr), "YOUR_COOKIE_SEED_KEY", eucKr));
    }

    @Test
    public void md5KeepsTheLeadingZeroOfEachByte() {
        // The expected digest begins with "0c", so each byte must print as two hex digits, 32 in
        // all.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", OpenIdSecurityDigest.md5("a"));
    }

    @Test
    public void twoThreadsDecryptWithTheirOwnKeysAtOnce() throws Exception {
        // Both ciphertexts are made once up front, so the threads below only decrypt.
        String server = OpenIdSecurityDigest.encrypt("stayuser", "YOUR_AUTH_KEY", StandardCharsets.UTF_8);
        String app = OpenIdSecurityDigest.encrypt("1000001", "YOUR_COOKIE_SEED_KEY", StandardCharsets.UTF_8);
        Callable<Boolean> decrypting = () -> {
            for (int i = 0; i < 5000; i++) {
                if (!"stayuser".equals(OpenIdSecurityDigest.decrypt(server, "YOUR_AUTH_KEY", StandardCharsets.UTF_8))) return false;
            }
            return true;
        };
        // The second thread decrypts under one key 5000 times while the main thread decrypts under
        // the other key 5000 times. Calls interleaved across the two keys must each return their
        // own plaintext: a mismatch fails the assertEquals on the main thread, or makes
        // other.get() return false.
        FutureTask<Boolean> other = new FutureTask<>(decrypting);
        new Thread(other).start();
        for (int i = 0; i < 5000; i++) {
            assertEquals("1000001", OpenIdSecurityDigest.decrypt(app, "YOUR_COOKIE_SEED_KEY", StandardCharsets.UTF_8));
        }
        assertTrue(other.get());
    }
}
