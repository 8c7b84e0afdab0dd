package com.valmefen.library.openid.security;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED-128 블록 암호 (16바이트 블록, 16바이트 키): Bouncy Castle의 SEEDEngine이 한다.
 * SEEDEngine은 라운드 키를 스스로 펼치므로, 라운드 키 배열에는 사용자 키 16바이트를 앞 4칸에 담아 넘긴다.
 */
public class OpenIdSecurityData {

    private static final int BLOCK_SIZE = 16;

    public static void SeedEncRoundKey(int[] pdwRoundKey, byte[] pbyUserKey) {
        for (int i = 0; i < BLOCK_SIZE / 4; i++) {
            pdwRoundKey[i] = ((pbyUserKey[i * 4] & 0xFF) << 24) | ((pbyUserKey[i * 4 + 1] & 0xFF) << 16)
                    | ((pbyUserKey[i * 4 + 2] & 0xFF) << 8) | (pbyUserKey[i * 4 + 3] & 0xFF);
        }
    }

    public static void SeedEncrypt(byte[] pbyData, int[] pdwRoundKey, byte[] pbyOut) {
        process(true, pbyData, pdwRoundKey, pbyOut);
    }

    public static void SeedDecrypt(byte[] pbyData, int[] pdwRoundKey, byte[] pbyOut) {
        process(false, pbyData, pdwRoundKey, pbyOut);
    }

    private static void process(boolean encrypt, byte[] in, int[] roundKey, byte[] out) {
        byte[] userKey = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; i++) {
            userKey[i] = (byte) (roundKey[i / 4] >>> (24 - (i % 4) * 8));
        }
        SEEDEngine engine = new SEEDEngine();
        engine.init(encrypt, new KeyParameter(userKey));
        engine.processBlock(in, 0, out, 0);
    }
}
