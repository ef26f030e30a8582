package SourceFile;

/**
 * Whether an imported certificate needs to come with a private key to be accepted or not.
 */
public enum CertificateImportMode
{
    /**
     * Only certificates that come with a private key are kept after an import.
     */
    IMPORT_PRIVATE_KEY,
    DONT_IMPORT_PRIVATE_KEY
}
