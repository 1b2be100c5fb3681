/*
 * Hashes a request's text with SHA-256 and returns the lowercase hex digest as bytes.
 */
package com.obletec.bplusc.drm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The digest that signs a ticket request: SHA-256 of the text, as lowercase hex.
 */
public class DigestEncryptor {

    private static final DigestEncryptor INSTANCE = new DigestEncryptor();

    private DigestEncryptor() {
    }

    public static DigestEncryptor getInstance() {
        return INSTANCE;
    }

    public byte[] encode(byte[] input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0 to 255 so it prints as two hex digits, for
                // example -1 becomes ff; the result is always 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().getBytes();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
