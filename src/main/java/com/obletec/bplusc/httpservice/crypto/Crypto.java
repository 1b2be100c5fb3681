package com.obletec.bplusc.httpservice.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of the values the client keeps or sends: account data in the preferences,
 * the login token and the password. AES with a 128-bit key taken from the MD5 of the given key
 * bytes; strings travel as Base64. Without a key, the client's own default key is used.
 */
public class Crypto {

    private static final byte[] DEFAULT_KEY = "com.beldetix.client".getBytes();

    private Crypto() {
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }

    /** The Base64 cipher text of text, or null when text is null or encryption fails. */
    public static String encrypt(String text, byte[] key) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The plain text of a Base64 cipher text made by encrypt, or null when it can't be read. */
    public static String decrypt(String text, byte[] key) {
        if (text == null) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String text) {
        return encrypt(text, DEFAULT_KEY);
    }

    public static String decrypt(String text) {
        return decrypt(text, DEFAULT_KEY);
    }

    public static byte[] encrypt(byte[] data) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, DEFAULT_KEY).doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decrypt(byte[] data) {
        try {
            return cipher(Cipher.DECRYPT_MODE, DEFAULT_KEY).doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
