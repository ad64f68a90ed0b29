package com.linecorp.game.commons.android;

import android.content.Context;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 for the values the SDK keeps on the device. The key comes from the seed and the
 * application's package, so what one app stores reads back only in that app.
 */
public final class AES128 {
    private AES128() {
    }

    public static String encrypt(Context context, int seed, String plain) throws Exception {
        // The output is lowercase hex, two characters per cipher byte.
        byte[] out = cipher(Cipher.ENCRYPT_MODE, context, seed).doFinal(plain.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(out.length * 2);
        for (byte b : out) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String decrypt(Context context, int seed, String cipherText) throws Exception {
        // Expects encrypt's hex. An odd trailing character is ignored, and a non-hex pair throws
        // NumberFormatException.
        byte[] in = new byte[cipherText.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(cipherText.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, context, seed).doFinal(in), "UTF-8");
    }

    /**
     * The first 16 characters of the key, or the key repeated up to 16 characters when it is
     * shorter.
     */
    public static String generate16ByteKey(String key) throws Exception {
        // Key "5ab" gives 5 copies plus 1 character: "5ab5ab5ab5ab5ab5". An empty key throws
        // ArithmeticException.
        if (key.length() >= 16) {
            return key.substring(0, 16);
        }
        StringBuilder rtn = new StringBuilder();
        for (int i = 0; i < 16 / key.length(); i++) {
            rtn.append(key);
        }
        return rtn.append(key, 0, 16 % key.length()).toString();
    }

    private static Cipher cipher(int mode, Context context, int seed) throws Exception {
        // Seed 7 and package "com.ex.app" give "7com.ex.app7com.", so decrypting needs the same
        // seed and package. Sixteen characters make 16 key bytes only because these are ASCII.
        String key = generate16ByteKey(seed + context.getPackageName());
        // The bare "AES" name leaves mode and padding to the provider's default.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
