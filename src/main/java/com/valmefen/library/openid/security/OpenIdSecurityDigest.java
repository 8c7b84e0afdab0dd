/*
 * Encrypts and decrypts strings with a 16-byte block cipher from OpenIdSecurityData, and hashes
 * strings to MD5 hex. Each cipher method first cuts or zero-fills the key to 16 bytes and builds a
 * 32-int round key. It then zero-pads the data up to whole 16-byte blocks and transforms each
 * block on its own, in place. Encryption returns single-line Base64 of the cipher bytes.
 * Decryption takes that Base64 back to text and strips the zero padding with trim().
 */
package com.valmefen.library.openid.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OpenIdSecurityDigest {

    public static final String APP_SEED_KEY = "APP_SEED_KEY";

    public static final String SERVER_SEED_KEY = "SERVER_SEED_KEY";

    public static final String COOKEY_SEED_KEY = "COOKIE_SEED_KEY";

    public static final String REQ_PARAM_SEED_KEY = "REQ_PARAM_KEY";

    /**
     * Serves both as the cipher block size and as the user-key length, in bytes.
     */
    private static int OUTSIZE_BYTE = 16;

    public static String decrypt(String data, String key, Charset cs) {

        // cs => 디코딩시 사용하는 Charset

        byte[] pbyUserKey = new byte[OUTSIZE_BYTE];
        // The key bytes use the platform default charset, not cs. A key longer than 16 bytes is
        // cut; a shorter one leaves zero bytes at the end.
        System.arraycopy(key.getBytes(), 0, pbyUserKey, 0, Math.min(key.getBytes().length, OUTSIZE_BYTE));

        int[] pdwRoundKey = new int[32];
        // Decryption also builds its round key with SeedEncRoundKey, then hands it to SeedDecrypt.
        OpenIdSecurityData.SeedEncRoundKey(pdwRoundKey, pbyUserKey);

        byte[] objBytes = Base64.decode(data, Base64.NO_PADDING);
        int sLen = objBytes.length;

        // 블록 크기(16바이트) 단위로 올림
        int nDiv = sLen / OUTSIZE_BYTE;
        int nMod = sLen % OUTSIZE_BYTE;
        // For example, 20 bytes gives nDiv 1 and nMod 4, so nDiv becomes 2 and the buffer is 32
        // bytes. Empty input gives zero blocks and the loop never runs.
        if (nMod > 0) {
            nDiv += 1;
        }

        int nECPtoTextLinesize = nDiv * OUTSIZE_BYTE;

        byte[] retbytes = new byte[nECPtoTextLinesize];
        // Bytes past the decoded length stay zero, so a decoded length that is not a multiple of
        // 16 is zero-filled to the next block.
        System.arraycopy(objBytes, 0, retbytes, 0, objBytes.length);

        int nCurPos;
        byte[] pbyData;
        byte[] pbyInput;
        byte[] pbyOutput;

        for (nCurPos = 0; nCurPos < nECPtoTextLinesize; nCurPos += OUTSIZE_BYTE) {
            pbyData = new byte[OUTSIZE_BYTE];
            pbyInput = new byte[OUTSIZE_BYTE];
            pbyOutput = new byte[OUTSIZE_BYTE];

            System.arraycopy(retbytes, nCurPos, pbyData, 0, OUTSIZE_BYTE);
            System.arraycopy(pbyData, 0, pbyInput, 0, OUTSIZE_BYTE);

            // Each block is decrypted alone, with no link to the block before it, and written back
            // over its own place in retbytes.
            OpenIdSecurityData.SeedDecrypt(pbyInput, pdwRoundKey, pbyOutput);

            System.arraycopy(pbyOutput, 0, retbytes, nCurPos, OUTSIZE_BYTE);
        }

        String retStr = new String(retbytes, cs);
        // trim() drops leading and trailing chars at or below U+0020. That removes the NUL chars
        // left by the zero padding, but also any leading or trailing spaces of the real text.
        retStr = retStr.replace("\n", "").trim();

        return retStr;
    }

    public static String encrypt(String data, String key, Charset cs) {

        // cs => 인코딩시 사용하는 Charset

        int[] RoundKey = new int[32];
        byte[] UserKey = new byte[OUTSIZE_BYTE];

        System.arraycopy(key.getBytes(), 0, UserKey, 0, Math.min(key.getBytes().length, OUTSIZE_BYTE));

        OpenIdSecurityData.SeedEncRoundKey(RoundKey, UserKey);

        // The same text can give different byte lengths under different charsets, so the block
        // count depends on cs. Decrypt must be given the same charset to get the text back.
        int sLen = data.getBytes(cs).length;

        byte[] objBytes = data.getBytes(cs);

        // 블록 크기(16바이트) 단위로 올림
        int nDiv = sLen / OUTSIZE_BYTE;
        int nMod = sLen % OUTSIZE_BYTE;
        if (nMod > 0) {
            nDiv += 1;
        }

        int nTexttoECPLinesize = nDiv * OUTSIZE_BYTE;

        byte[] retbytes = new byte[nTexttoECPLinesize];

        System.arraycopy(objBytes, 0, retbytes, 0, objBytes.length);

        int nCurPos;
        byte[] pbyData;
        byte[] pbyInput;
        byte[] pbyOutput;

        for (nCurPos = 0; nCurPos < nTexttoECPLinesize; nCurPos += OUTSIZE_BYTE) {
            pbyData = new byte[OUTSIZE_BYTE];
            pbyInput = new byte[OUTSIZE_BYTE];
            pbyOutput = new byte[OUTSIZE_BYTE];


            System.arraycopy(retbytes, nCurPos, pbyData, 0, OUTSIZE_BYTE);
            System.arraycopy(pbyData, 0, pbyInput, 0, OUTSIZE_BYTE);

            OpenIdSecurityData.SeedEncrypt(pbyInput, RoundKey, pbyOutput);
            System.arraycopy(pbyOutput, 0, retbytes, nCurPos, OUTSIZE_BYTE);

        }

        // Base64.DEFAULT puts line breaks into the output, so the newlines are removed to give a
        // single line.
        String retStr = Base64.encodeToString(retbytes, Base64.DEFAULT);
        retStr = retStr.replace("\n", "").trim();

        return retStr;
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is not available; callers then get null.
        return null;
    }

    /**
     * Same steps as encrypt with a Charset, but the data bytes use the platform default charset.
     */
    public static String encrypt(String data, String key) {

        int[] RoundKey = new int[32];
        byte[] UserKey = new byte[OUTSIZE_BYTE];

        System.arraycopy(key.getBytes(), 0, UserKey, 0, Math.min(key.getBytes().length, OUTSIZE_BYTE));

        OpenIdSecurityData.SeedEncRoundKey(RoundKey, UserKey);

        int sLen = data.getBytes().length;

        byte[] objBytes = data.getBytes();

        // 블록 크기(16바이트) 단위로 올림
        int nDiv = sLen / OUTSIZE_BYTE;
        int nMod = sLen % OUTSIZE_BYTE;
        if (nMod > 0) {
            nDiv += 1;
        }

        int nTexttoECPLinesize = nDiv * OUTSIZE_BYTE;

        byte[] retbytes = new byte[nTexttoECPLinesize];

        System.arraycopy(objBytes, 0, retbytes, 0, objBytes.length);

        int nCurPos;
        byte[] pbyData;
        byte[] pbyInput;
        byte[] pbyOutput;

        for (nCurPos = 0; nCurPos < nTexttoECPLinesize; nCurPos += OUTSIZE_BYTE) {
            pbyData = new byte[OUTSIZE_BYTE];
            pbyInput = new byte[OUTSIZE_BYTE];
            pbyOutput = new byte[OUTSIZE_BYTE];


            System.arraycopy(retbytes, nCurPos, pbyData, 0, OUTSIZE_BYTE);
            System.arraycopy(pbyData, 0, pbyInput, 0, OUTSIZE_BYTE);

            OpenIdSecurityData.SeedEncrypt(pbyInput, RoundKey, pbyOutput);


            System.arraycopy(pbyOutput, 0, retbytes, nCurPos, OUTSIZE_BYTE);

        }

        String retStr = Base64.encodeToString(retbytes, Base64.DEFAULT);
        retStr = retStr.replace("\n", "").trim();

        return retStr;
    }
}
