/*
 * Provides one shared Triple-DES cipher in ECB mode without padding, set up for encryption or
 * decryption with a key derived from a fixed string embedded in the code. initCipher lazily
 * creates the cipher, key spec and key factory on first use. Each getter then generates the secret
 * key again and re-initialises the same Cipher object in its own mode.
 */
package SourceFile;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES cipher with a fixed built-in key. <b>Caution:</b> This is not
 * really secure!
 */
public abstract class DesCipher {

	/**
	 * Static and shared, so a getter call re-initialises the instance that any earlier caller
	 * still holds.
	 */
	private static Cipher cipher;
	private static SecretKeyFactory keyFactory;
	private static KeySpec keySpec;

	public static Cipher getEncryptCipher() throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		initCipher();
		SecretKey key = keyFactory.generateSecret(keySpec);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher;
	}

	public static Cipher getDecryptCipher() throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		initCipher();
		SecretKey key = keyFactory.generateSecret(keySpec);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher;
	}

	private static void initCipher() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		if (cipher == null) {
			// With NoPadding, inputs must be a whole number of 8-byte blocks.
			cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			byte[] secret = "PLACEHOLDER_DESEDE_KEY_0123456789ABCDEF".getBytes("UTF8");
			// DESedeKeySpec takes the first 24 bytes of the array and throws InvalidKeyException
			// if there are fewer.
			keySpec = new DESedeKeySpec(secret);
			keyFactory = SecretKeyFactory.getInstance("DESede");
		}
	}

}
