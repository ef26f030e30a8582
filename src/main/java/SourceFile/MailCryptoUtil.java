/*
 * Static helpers for S/MIME mail built on Bouncy Castle. They load an X.509 certificate and a
 * private key from PEM files, sign and encrypt MimeMessages, and convert certificates and keys to
 * and from strings through ByteEncoder and the Stuff text codec. Private-key loading takes two
 * passes: the file is opened once to detect whether it holds a plain PEM, encrypted PEM or
 * encrypted PKCS#8 key, then reopened and handed to the matching reader. Each path that names the
 * "BC" provider first calls ensureBouncyCastleProvider.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.smime.SMIMECapabilitiesAttribute;
import org.bouncycastle.asn1.smime.SMIMECapability;
import org.bouncycastle.asn1.smime.SMIMECapabilityVector;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.X509TrustedCertificateBlock;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

public class MailCryptoUtil {

    private static final Logger logger = Logger.getLogger(MailCryptoUtil.class.getName());

    /**
     * Scans the PEM objects until a plain certificate holder appears. A trusted-certificate block
     * is remembered but scanning goes on, so a later plain certificate replaces it; if the file
     * holds only trusted blocks, the last one is used. The holder's encoding is parsed again
     * through the JCA X.509 factory to produce a java.security certificate. Throws IOException
     * when the file holds neither kind.
     */
    public static X509Certificate readCertificate(final File certFile) throws IOException, CertificateException {

        PEMParser     pemParser = new PEMParser(Stuff.openReader(certFile));
        Object        object;
        X509CertificateHolder holder = null;
        // Zertifikat-Objekt lesen (kann X509CertificateHolder oder X509TrustedCertificateBlock sein)
        while ((object = pemParser.readObject()) != null) {
            if (object instanceof X509CertificateHolder) {
                holder = (X509CertificateHolder) object;
                break;
            } else if (object instanceof X509TrustedCertificateBlock) {
                X509TrustedCertificateBlock trustedBlock = (X509TrustedCertificateBlock) object;
                holder = trustedBlock.getCertificateHolder();
            }
        }

        if (holder == null) {
            throw new IOException("Datei enthält kein verwendbares Zertifikat.");
        }

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(holder.getEncoded()));
    }

    /**
     * Opens the file twice: first in probeKeyFormat, because the parser consumes its reader, then
     * here for the reader matching the detected format. The password is used only by the two
     * encrypted formats, and a file with no recognised key fails during the probe with
     * KeyNotFoundException.
     */
    public static PrivateKey readPrivateKey(final File privKeyFile, final char[] password) throws IOException, KeyNotFoundException {
        final PemType pemType = probeKeyFormat(privKeyFile);
        try (BufferedReader br = Stuff.openReader(privKeyFile)) {
            switch (pemType) {
                case DECRYPTED_PEM:
                    return readUnencryptedPrivateKey(br);
                case ENCRYPTED_PEM:
                    return readPemEncryptedPrivateKey(br, password);
                case PKCS8:
                    return readPkcs8EncryptedPrivateKey(br, password);
                default:
                    return readUnencryptedPrivateKey(br);
            }
        }
    }

    /**
     * Uses its own reader in try-with-resources, so the reader opened afterwards for decoding
     * starts at the top of the file.
     */
    private static PemType probeKeyFormat(final File privKeyFile) throws IOException {
        try (BufferedReader br = Stuff.openReader(privKeyFile)) {
            return detectKeyFormat(br);
        }
    }

    /**
     * Takes the first PEM key pair, returning its private half, or the first bare PrivateKeyInfo,
     * whichever comes first. Returns null when the stream holds neither.
     */
    private static PrivateKey readUnencryptedPrivateKey(BufferedReader br) throws IOException {
        PEMParser pemParser = new PEMParser(br);
        Object object;
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        while ((object = pemParser.readObject()) != null) {
            if (object instanceof PEMKeyPair) {
                PEMKeyPair keyPair = (PEMKeyPair) object;
                return converter.getKeyPair(keyPair).getPrivate();
            } else if (object instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) object);
            }
        }
        return null;
    }

    /**
     * Decrypts the first encrypted PEM key pair with the password and returns its private half.
     * Every failure, including the no-key case, leaves through rethrow with its original type, so
     * callers can receive IOException or KeyNotFoundException even though none is declared.
     */
    private static PrivateKey readPemEncryptedPrivateKey(BufferedReader br, char[] password) {
        try {
            PEMParser pemParser = new PEMParser(br);
            Object object;
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            while ((object = pemParser.readObject()) != null) {
                if (object instanceof PEMEncryptedKeyPair) {
                    PEMEncryptedKeyPair pemKeyPair = (PEMEncryptedKeyPair) object;
                    ensureBouncyCastleProvider();
                    PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().setProvider("BC").build(password);
                    PEMKeyPair keyPair = pemKeyPair.decryptKeyPair(decProv);
                    return converter.getKeyPair(keyPair).getPrivate();
                }
            }
            throw new KeyNotFoundException("Keinen Verschlüsselten Privatschlüssel (PEM) gefunden.");
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Decrypts the first encrypted PKCS#8 block found. Errors from building the decryptor or from
     * decrypting become an IOException carrying only the message; the outer catch then passes that
     * exception, like KeyNotFoundException, on unchanged.
     */
    private static PrivateKey readPkcs8EncryptedPrivateKey(BufferedReader br, char[] password) {
        try {
            PEMParser pemParser = new PEMParser(br);
            Object object;
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            while ((object = pemParser.readObject()) != null) {
                if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
                    try {
                        ensureBouncyCastleProvider();
                        JceOpenSSLPKCS8DecryptorProviderBuilder jceBuilder = new JceOpenSSLPKCS8DecryptorProviderBuilder();
                        jceBuilder.setProvider("BC");
                        InputDecryptorProvider prov = jceBuilder.build(password);
                        PKCS8EncryptedPrivateKeyInfo pkcs8KeyPair = (PKCS8EncryptedPrivateKeyInfo) object;
                        PrivateKeyInfo keyPair = pkcs8KeyPair.decryptPrivateKeyInfo(prov);
                        return converter.getPrivateKey(keyPair);
                    } catch (OperatorCreationException | PKCSException e) {
                        throw new IOException(e.getMessage());
                    }
                }
            }
        throw new KeyNotFoundException("Keinen Verschlüsselten Privatschlüssel (PCKS8) gefunden.");
    } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Public entry point for format detection on a key file.
     */
    public static PemType readPemType(final File keyFile) throws FileNotFoundException, KeyNotFoundException {
        return detectKeyFormat(Stuff.openReader(keyFile));
    }

    /**
     * The first recognised key object decides the result: a plain PEM pair or PrivateKeyInfo, an
     * encrypted PEM pair, or an encrypted PKCS#8 block. Other objects, such as certificates, are
     * skipped. If no key is found, KeyNotFoundException is raised and, like parser errors,
     * rethrown unchanged.
     */
    private static PemType detectKeyFormat(final BufferedReader br) {
        try {
            PEMParser pemParser = new PEMParser(br);
            Object object;
            while ((object = pemParser.readObject())!= null) {
                if (object instanceof PEMKeyPair || object instanceof PrivateKeyInfo) {
                    return PemType.DECRYPTED_PEM;
                } else if (object instanceof PEMEncryptedKeyPair) {
                    return PemType.ENCRYPTED_PEM;
                } else if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
                    return PemType.PKCS8;
                }
            }
            throw new KeyNotFoundException("Keinen Privaten Schlüssel gefunden.");
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Looks up the subject RDNs of the given attribute type and returns the string value of the
     * first one. Returns the placeholder text when the attribute is absent, and also when
     * conversion fails, in which case the error is logged.
     */
    public static String getSubjectAttribute(X509Certificate cert, ASN1ObjectIdentifier sMIMEProfile) {
        try {
            X509CertificateHolder holder = new JcaX509CertificateHolder(cert);
            RDN[] rdns = holder.getSubject().getRDNs(sMIMEProfile);
            if (rdns.length > 0 && rdns[0].getFirst() != null) {
                return rdns[0].getFirst().getValue().toString();
            } else {
                return "<nicht gesetzt>";
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            return "<nicht gesetzt>";
        }
    }

    /**
     * saveChanges first brings the source message's headers up to date, so the enveloped content
     * is built from its final form. The body is encrypted with AES-256 in CBC mode, under a key
     * transported to the certificate's public key. The result copies the original message and
     * swaps in the enveloped body and its content type.
     */
    public static MimeMessage encryptMessage(MimeMessage message, X509Certificate certificate) {
        try {
            message.saveChanges();
            ensureBouncyCastleProvider();
            SMIMEEnvelopedGenerator encryptGen = new SMIMEEnvelopedGenerator();
            JceKeyTransRecipientInfoGenerator encryptor = new JceKeyTransRecipientInfoGenerator(certificate);
            encryptor.setProvider("BC");
            encryptGen.addRecipientInfoGenerator(encryptor);

            // Encrypt the email using AES256
            JceCMSContentEncryptorBuilder builder = new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC);
            builder.setProvider("BC");
            MimeBodyPart encryptedBodyPart = encryptGen.generate(message, builder.build());

            // Create new encrypted MimeMessage and save all changes.

            MimeMessage encryptedMessage = new MimeMessage(message);
            encryptedMessage.setContent(encryptedBodyPart.getContent(), encryptedBodyPart.getContentType());
            encryptedMessage.saveChanges();

            return encryptedMessage;
        } catch (CertificateEncodingException | CMSException | SMIMEException | MessagingException | IOException e) {
            logger.log(Level.SEVERE, e.getMessage());
            // The failure is logged, wrapped in MessagingException and rethrown without a throws
            // declaration.
            throw rethrow(new MessagingException("Fehler beim Verschlüsseln der E-Mail", e));
        }
    }

    /**
     * Signs with SHA256withRSA using the given key and certificate. The signed attributes list
     * AES-256, AES-192 and AES-128 CBC as supported ciphers, in that order. The signer certificate
     * is embedded so a receiver can verify the signature with it. The result is a copy of the
     * message whose content is the signed multipart.
     */
    public static MimeMessage signMessage(final MimeMessage message, X509Certificate certificate, PrivateKey key) {
        ensureBouncyCastleProvider();

        try {
            message.saveChanges();
            final SMIMESignedGenerator sgen = new SMIMESignedGenerator();
            final ASN1EncodableVector signedAttrs = new ASN1EncodableVector();
            final SMIMECapabilityVector caps = new SMIMECapabilityVector();
            caps.addCapability(SMIMECapability.aES256_CBC);
            caps.addCapability(SMIMECapability.aES192_CBC);
            caps.addCapability(SMIMECapability.aES128_CBC);
            signedAttrs.add(new SMIMECapabilitiesAttribute(caps));
            sgen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC")
                    .setSignedAttributeGenerator(new AttributeTable(signedAttrs))
                    .build("SHA256withRSA", key, certificate));
            sgen.addCertificates(new JcaCertStore(List.of(certificate)));

            MimeMultipart mm = sgen.generate(message);
            final MimeMessage signedMessage = new MimeMessage(message);
            signedMessage.setContent(mm, mm.getContentType());

            signedMessage.saveChanges();
            return signedMessage;
        } catch (OperatorCreationException | CertificateEncodingException | SMIMEException | MessagingException e) {
            logger.log(Level.SEVERE, e.getMessage());
            throw rethrow(new MessagingException("Fehler beim Signieren der E-Mail", e));
        }
    }

    /**
     * Registers the provider only when no provider named "BC" is present, so repeated calls add it
     * once.
     */
    public static void ensureBouncyCastleProvider() {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Turns the certificate's DER bytes into text, first through ByteEncoder and then through the
     * Stuff text codec; stringToCertificate undoes the two steps in reverse order. Returns null
     * after printing the stack trace if encoding fails.
     */
    public static String certificateToString(X509Certificate certificate) {
        try {
            byte[] encoded = certificate.getEncoded();
            return Stuff.getTextCodec().encode(ByteEncoder.encode(encoded));
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for empty input, or when decoding or parsing fails.
     */
    public static X509Certificate stringToCertificate(String certificateBase64) {
        if(Stuff.isEmpty(certificateBase64)) return null;
        certificateBase64 = Stuff.getTextCodec().decode(certificateBase64);
        try {
            byte [] encoded = ByteEncoder.decode(certificateBase64);
            InputStream in = new ByteArrayInputStream(encoded);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate)cf.generateCertificate(in);
        } catch (CertificateException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes the key's default encoding through the same two steps as certificateToString.
     */
    public static String privateKeyToString(PrivateKey key) {
        byte[] encoded = key.getEncoded();
        return Stuff.getTextCodec().encode(ByteEncoder.encode(encoded));
    }

    /**
     * Reverses privateKeyToString by reading the bytes as a PKCS#8 spec for an RSA key. Returns
     * null on empty input or on any of the caught failures.
     */
    public static PrivateKey stringToPrivateKey(String keyBase64) {
        if(Stuff.isEmpty(keyBase64)) return null;
        try {
            byte[] encodedKeyBytes = ByteEncoder.decode(Stuff.getTextCodec().decode(keyBase64));

            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKeyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA"); // Ersetzen Sie "RSA" mit dem verwendeten Algorithmus
            return keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown as is.
        // The RuntimeException return type lets callers write "throw rethrow(e)", so the compiler
        // treats the call as ending that path.
        throw (T) thrown;
    }

}
