package com.android.norletra.phone.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish/ECB加密, PKCS5 padding, lowercase hex output. The key is the UTF-8 bytes of the string
 * it is given, cut to Blowfish's 56 bytes.
 */
public class BlowfishECB {
    private static final int MAX_KEY_BYTES = 56;
    private final SecretKeySpec key;

    public BlowfishECB(String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        this.key = new SecretKeySpec(Arrays.copyOf(bytes, Math.min(bytes.length, MAX_KEY_BYTES)), "Blowfish");
    }

    public String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
