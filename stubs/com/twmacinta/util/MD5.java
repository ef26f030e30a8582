/*
 * Stand-in for the fast-md5 library (com.twmacinta.util.MD5), which no package registry serves.
 * Only the members that the project calls; the digest itself is computed by
 * java.security.MessageDigest.
 */
package com.twmacinta.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private MessageDigest digest;

    public MD5() {
        Init();
    }

    /**
     * Reports whether a native digest library is in use. This replacement has none: whatever the
     * caller allows, the digest is computed in Java, so the answer is always no.
     */
    public static boolean initNativeLibrary(final boolean disallowLibraryLoading) {
        return false;
    }

    /** Starts a new digest, dropping whatever was fed in before. */
    public void Init() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }

    public void Update(final byte[] buffer) {
        digest.update(buffer);
    }

    /** Feeds the string's bytes in the platform's default charset. */
    public void Update(final String s) {
        digest.update(s.getBytes());
    }

    /** Finishes the digest and returns its 16 bytes; the object starts afresh afterwards. */
    public byte[] Final() {
        // Unlike fast-md5, whose Final leaves the running state intact, MessageDigest.digest
        // resets it, so a second Final or asHex gives the digest of empty input.
        return digest.digest();
    }

    /** Finishes the digest and returns it as 32 lower-case hex digits. */
    public String asHex() {
        final byte[] hash = Final();
        final StringBuilder sb = new StringBuilder(hash.length * 2);
        for (final byte b : hash) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
