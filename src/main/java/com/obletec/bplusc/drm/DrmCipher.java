package com.obletec.bplusc.drm;

import android.util.Base64;

import com.obletec.bplusc.logging.ErrorMessages;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client's ciphers. Protected content: AES-128/CBC with the key derived from the content
 * key of the content's ticket, the IV sent before the data, PKCS#7 padding removed by unwrap.
 * Login secrets: AES-128 under the client's own key (from its app key and secret), sent as
 * Base64 text.
 */
public class DrmCipher {

    private static final DrmCipher INSTANCE = new DrmCipher();

    private DrmCipher() {
    }

    public static DrmCipher getInstance() {
        return INSTANCE;
    }

    private static byte[] md5(byte[] input) throws Exception {
        return MessageDigest.getInstance("MD5").digest(input);
    }

    /** The 128-bit AES key for a content key. */
    public byte[] deriveKey(String ceKey) {
        try {
            return md5(ceKey.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] decrypt(byte[] iv, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** The data without its PKCS#7 padding. */
    public byte[] unwrap(byte[] data) {
        if (data == null || data.length == 0) {
            return data;
        }
        int pad = data[data.length - 1] & 0xff;
        if (pad < 1 || pad > 16 || pad > data.length) {
            return data;
        }
        for (int i = data.length - pad; i < data.length; i++) {
            if ((data[i] & 0xff) != pad) {
                return data;
            }
        }
        byte[] out = new byte[data.length - pad];
        System.arraycopy(data, 0, out, 0, out.length);
        return out;
    }

    /** The Base64 text of data encrypted under the client's own key. */
    public byte[] encrypt(byte[] data) {
        try {
            byte[] key = md5((ErrorMessages.getAppKey() + ErrorMessages.getSecret()).getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
