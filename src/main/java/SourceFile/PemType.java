package SourceFile;

/**
 * Diese Enum beschreibt das Format der Schlüssel und Zertifikate
 */
public enum PemType {
    /**
     * The flag only says whether a key in this format is encrypted; DECRYPTED_PEM is the one plain
     * format.
     */
    DECRYPTED_PEM(false),
    ENCRYPTED_PEM(true),
    PKCS8(true);

    private boolean encrypted;

    PemType(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
