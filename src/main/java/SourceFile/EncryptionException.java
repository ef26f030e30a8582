/*
 * Checked exception that wraps a cipher setup failure; StringEncrypter.setKey throws it.
 */
package SourceFile;

public class EncryptionException extends Exception {
    public EncryptionException(Throwable t) {
        super(t);
    }
}
