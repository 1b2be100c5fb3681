package com.obletec.bplusc.drm;

import android.util.Base64;

/**
 * Text transport of binary data in DRM and magazine payloads: Base64.
 */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
