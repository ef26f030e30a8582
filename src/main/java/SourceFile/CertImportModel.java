/*
 * Mutable state shared by the certificate wizard's steps: the chosen files, the key encryption
 * flag and password, and the loaded certificate and key.
 */
package SourceFile;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * data model for cert import wizard
 *
 */
class CertImportModel implements WizardModel
{
    File pemFile;
    File keyFile;
    boolean encrypted = false;
    char[] password = null;
    X509Certificate certificate;
    PrivateKey privateKey;
}
