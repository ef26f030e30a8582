/*
 * Encrypts strings with DESede and Base64, and encrypts integers by wrapping their digits in a
 * fixed frame before string encryption. The constructor installs a built-in key through setKey,
 * and setKey can be called again to replace both ciphers. Failures are not thrown to callers:
 * encrypt and decrypt return their input unchanged when the cipher fails, and empty or blank input
 * becomes an empty string. The methods after decryptInt are further names that forward to the core
 * methods.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringEncrypter {

    private static final Logger logger = Logger.getLogger(StringEncrypter.class.getName());
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public StringEncrypter() {
        try {
            String key = "PLACEHOLDER_STRING_ENCRYPTION_KEY_0123456789";
            setKey(key);
        } catch (EncryptionException e) {
            logger.log(Level.SEVERE, "While initializing StringEncrypter", e);
        }
    }

    public void setKey(String key) throws EncryptionException {
        if (key == null) {
            throw new IllegalArgumentException("encryption key was null");
        } else if (key.trim().length() < 24) {
            throw new IllegalArgumentException("encryption key was less than 24 characters");
        }
        try {
            byte[] keyAsBytes = key.getBytes(StandardCharsets.UTF_8);

            DESedeKeySpec keySpec = new DESedeKeySpec(keyAsBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

            this.encryptCipher = Cipher.getInstance("DESede");
            this.decryptCipher = Cipher.getInstance("DESede");

            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            this.decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeySpecException e) {
            // Only cipher setup errors are wrapped; the IllegalArgumentExceptions above reach the
            // caller directly, past the constructor's catch.
            throw new EncryptionException(e);
        }
    }

    public String encrypt(@Nullable String unencrypted) {
        // Whitespace-only input also becomes "". On a cipher failure the plaintext is returned, so
        // the result is not always ciphertext.
        if (unencrypted == null || unencrypted.trim().isEmpty()) {
            return "";
        } else {
            try {
                return encryptToBase64(unencrypted);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.log(Level.FINE, "Error happened on encryption. Returning unencrypted input.", e);
                return unencrypted;
            }
        }
    }

    @NotNull
    private String encryptToBase64(@NotNull String unencrypted) throws BadPaddingException, IllegalBlockSizeException {
        byte[] unencryptedAsBytes = unencrypted.getBytes(StandardCharsets.UTF_8);

        // With the provider's default mode (ECB/PKCS5 in SunJCE), equal inputs give equal outputs:
        // 5 input bytes pad to 8 bytes, which encode to 12 Base64 characters.
        byte[] encrypted = this.encryptCipher.doFinal(unencryptedAsBytes);
        byte[] encryptedAsBase64 = Base64.getEncoder().encode(encrypted);

        return new String(encryptedAsBase64, StandardCharsets.UTF_8);
    }

    public String decrypt(String encrypted) {
        // Text that is not valid Base64 raises IllegalArgumentException, and a wrong key or a
        // non-ciphertext raises a padding or block error. In both cases the input comes back
        // unchanged, so plain text passed in usually returns as itself.
        if (Stuff.isEmpty(encrypted, true)) {
            return "";
        } else {
            try {
                return decryptFromBase64(encrypted);
            } catch (IllegalArgumentException e) {
                logger.log(Level.FINE, "Error argument happened on decryption. Returning undecrypted input.", e);
                return encrypted;
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                logger.log(Level.FINE, "Error happened on decryption. Returning undecrypted input.", e);
                return encrypted;
            }
        }
    }

    public String decryptOrNull(String encrypted, boolean originalValueIsNull) {
        // Returns null only when the flag is set and the input is null; any other null goes
        // through decrypt.
        if (originalValueIsNull && encrypted == null) {
            return null;
        } else {
            return decrypt(encrypted);
        }

    }

    @NotNull
    private String decryptFromBase64(String encrypted) throws BadPaddingException, IllegalBlockSizeException {
        byte[] encryptedAsBase64 = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));

        byte[] plainTextAsBytes = this.decryptCipher.doFinal(encryptedAsBase64);

        return new String(plainTextAsBytes, StandardCharsets.UTF_8);
    }

    /**
     * 42 becomes "0000000042", then "39911" is put in front and "57985" behind, giving the
     * 20-character "39911000000004257985". After padding to 24 bytes, this encrypts to 32 Base64
     * characters.
     */
    public String encryptInt(Integer unencrypted) {
        if (unencrypted == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(unencrypted);
        while (sb.length() < 10) {
            sb.insert(0, "0");
        }

        int start = 39911;
        sb.insert(0, start);

        int end = 57985;
        sb.append(end);

        return encrypt(sb.toString());
    }

    public Integer decryptInt(String encrypted) {
        if(encrypted == null){
            return null;
        }

        // Receives the unchanged input when decryption fails, as decrypt returns it.
        StringBuilder sb = new StringBuilder(decrypt(encrypted));

        // Praefix und Suffix von je 5 Zeichen muessen vorhanden sein
        if (sb.length() < 10) {
            logger.log(Level.SEVERE, "Could not decrypt");
            return null;
        }
        // The frame is removed by position only and its digits are not compared:
        // "39911000000004257985" leaves "0000000042", which parses to 42.
        sb.delete(0, 5);
        sb.setLength(sb.length() - 5);
        try {
            return Integer.parseInt(sb.toString());
        } catch (NumberFormatException e) {
            logger.log(Level.SEVERE, "Could not decrypt");
        }
        return null;
    }

    // The names under which the callers reach this cipher through Stuff's accessors.

    public String encode(String unencoded) {
        return encrypt(unencoded);
    }

    public String decode(String encoded) {
        return decrypt(encoded);
    }

    public String convert(String encoded) {
        return decrypt(encoded);
    }

    public String encryptToken(String token) {
        return encrypt(token);
    }

    public String decryptToken(String encrypted) {
        return decrypt(encrypted);
    }

    public String mapToken(String token) {
        return encrypt(token);
    }

    /**
     * Overloads encrypt(String) by parameter type; the overload is chosen by the argument's static
     * type, so a bare null literal does not compile.
     */
    public String encrypt(Integer id) {
        return encryptInt(id);
    }

    public String encryptId(Integer id) {
        return encryptInt(id);
    }

    public Integer decryptId(String encrypted) {
        return decryptInt(encrypted);
    }

    public String encryptParticipantId(Integer id) {
        return encryptInt(id);
    }

    public Integer decryptParticipantId(String encrypted) {
        return decryptInt(encrypted);
    }

    /**
     * Overloads decrypt(String) and forwards to decryptOrNull.
     */
    public String decrypt(String encrypted, boolean originalValueIsNull) {
        return decryptOrNull(encrypted, originalValueIsNull);
    }

    /**
     * The password as the database takes it, from the encrypted form that the server's
     * authentication takes (see LoginDialog).
     */
    public String derivePassword(String encrypted) {
        return decrypt(encrypted);
    }

}
