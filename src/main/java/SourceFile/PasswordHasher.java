/*
 * Derives password hashes with PBKDF2 over HMAC-SHA256 and stores them as the Base64 salt, a colon
 * and the Base64 derived key. newSalt and hash create a stored value. matches splits it at the
 * first colon, derives a key again with the same salt, and compares the two in constant time.
 */
package SourceFile;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted password hashes for user accounts. A stored hash reads "salt:hash", both Base64, so that
 * {@link #matches} can hash a given password with the same salt again.
 */
public final class PasswordHasher {

	private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
	private static final int ITERATIONS = 65536;
	private static final int KEY_BITS = 256;
	private static final int SALT_BYTES = 16;
	private static final char SEPARATOR = ':';

	private static final SecureRandom RANDOM = new SecureRandom();

	private PasswordHasher() {
	}

	/**
	 * @return a fresh random salt, Base64 encoded
	 */
	public static String newSalt() {
		byte[] salt = new byte[SALT_BYTES];
		RANDOM.nextBytes(salt);
		return Base64.getEncoder().encodeToString(salt);
	}

	/**
	 * @return the salt and the hash of the password with it, as stored
	 */
	public static String hash(String password, String salt) {
		return salt + SEPARATOR + Base64.getEncoder().encodeToString(derive(password, salt));
	}

	/**
	 * @return whether the password gives the stored hash; false for no stored hash
	 */
	public static boolean matches(String password, String stored) {
		if (password == null || stored == null) {
			return false;
		}
		// Base64 never contains a colon, so the first colon is the separator that hash wrote.
		int pos = stored.indexOf(SEPARATOR);
		if (pos < 0) {
			return false;
		}
		// Invalid Base64 in either part makes the decoder throw an IllegalArgumentException
		// instead of returning false.
		byte[] expected = Base64.getDecoder().decode(stored.substring(pos + 1));
		// MessageDigest.isEqual takes time independent of where the arrays differ, and returns
		// false when their lengths differ.
		return MessageDigest.isEqual(expected, derive(password, stored.substring(0, pos)));
	}

	private static byte[] derive(String password, String salt) {
		// The salt string is decoded back to bytes, so hash and matches must get the Base64 form
		// that newSalt returns.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), ITERATIONS, KEY_BITS);
		try {
			return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			// The algorithm is part of every Java runtime.
			throw new IllegalStateException(e);
		} finally {
			// The spec's copy of the password characters is cleared whether the derivation
			// succeeds or fails.
			spec.clearPassword();
		}
	}
}
