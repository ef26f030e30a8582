/*
 * Turns an Integer into a short text token. The value's four big-endian bytes are encrypted with
 * DESede under a fixed built-in key, then Base32-encoded with the trailing padding removed. Both
 * ciphers are built once in the constructor; if that setup fails, the error is only logged and the
 * cipher fields stay null. A null input or a cipher failure returns an empty string instead of
 * throwing.
 */
package SourceFile;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.binary.StringUtils;
import org.jetbrains.annotations.NotNull;

public class IntEncrypter {
    private static final Logger logger = Logger.getLogger(IntEncrypter.class.getName());
    private final Base32 base32 = new Base32();
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public IntEncrypter() {
        try {
            String key = "PLACEHOLDER_INT_ENCRYPTION_KEY_0123456789";
            // DESedeKeySpec uses only the first 24 bytes of the key's UTF-8 form.
            DESedeKeySpec keySpec = new DESedeKeySpec(StringUtils.getBytesUtf8(key));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

            SecretKey k = keyFactory.generateSecret(keySpec);

            // Plain "DESede" takes the provider's default mode and padding (ECB with PKCS5 in
            // SunJCE), so the 4 input bytes pad to one 8-byte block.
            encryptCipher = Cipher.getInstance("DESede");
            encryptCipher.init(Cipher.ENCRYPT_MODE, k);

            decryptCipher = Cipher.getInstance("DESede");
            decryptCipher.init(Cipher.DECRYPT_MODE, k);
        } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException e) {
            logger.log(Level.SEVERE, "While initializing IntEncrypter", e);
        }
    }

    public String encrypt(Integer unencrypted) {
        if (unencrypted == null) {
            logger.log(Level.WARNING, "attempt to encrypt null, returning empty String");
            return "";
        }
        try {
            byte[] e = toBytes(unencrypted);

            byte[] encrypted = encryptCipher.doFinal(e);

            // 8 encrypted bytes Base32-encode to 13 characters plus "===", and the regex strips
            // the padding, leaving 13 characters.
            return base32.encodeAsString(encrypted).replaceFirst("=+$", "");
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            logger.log(Level.SEVERE, "Error while encrypting, returning empty String", e);
            return "";
        }
    }

    @NotNull
    private byte[] toBytes(Integer unencrypted) {
        // Big-endian: 258 becomes the bytes 00 00 01 02.
        return ByteBuffer.allocate(4).putInt(unencrypted).array();
    }

}
