/*
 * Recovers the text inside a licence key. The key text is decoded by ByteEncoder, and raw RSA is
 * applied with the built-in public key. The leading zero bytes of the result are dropped, and the
 * rest is read as UTF-8. Any decode or cipher failure is logged and gives null, as does a result
 * made only of zero bytes; Licence treats null as an invalid licence.
 */
package SourceFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaDecryptor {

    private static final Logger logger = Logger.getLogger(RsaDecryptor.class.getName());

    public static String decryptRsa(String s) {
        try {
            byte[] publicKeyBytes = ByteEncoder.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCW0smghr6iNR2XXBm6zyDi2kMpn7lxkmMXC1CqbhFHtXzPI63pQrsHhOZWTd2Xkc3B7OiBhNEMAgs30L9rHvQ+G7B4ilYy83sUh3gIH0qzjbJcnDHuzlwvT2OTh0U130AUzTIauhwQx+JL3IGYH0DVHIARf7+vT0iF862eiYjp7wIDAQAB");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // X509EncodedKeySpec expects the key in X.509 SubjectPublicKeyInfo form.
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            final RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
            // Without padding, the output is as long as the modulus, with the message
            // right-aligned behind zero bytes; the loop below strips those bytes.
            Cipher decryptCipher = Cipher.getInstance("RSA/ECB/NOPADDING");

            decryptCipher.init(Cipher.DECRYPT_MODE, pubKey);
            final byte[] decrypted = decryptCipher.doFinal(ByteEncoder.decode(s));
            // A result of 00 00 41 42 gives "AB".
            for (int i = 0; i < decrypted.length; i++) {
                if (decrypted[i] != 0) {
                    String nonNullPart = new String(Arrays.copyOfRange(decrypted, i, decrypted.length), StandardCharsets.UTF_8);
                    return nonNullPart;
                }
            }
            return null;
        } catch (IllegalArgumentException | InvalidKeySpecException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | IOException | NoSuchAlgorithmException | BadPaddingException e) {
            logger.log(Level.SEVERE, "Error while decrypting", e);
            return null;
        }
    }
}
