/*
 * Backs a table of the certificates in the server's SSL key store, with four columns that each
 * read a certificate by row. loadCertificates reads the store file and rebuilds the row list and
 * an alias map from it. addCertificate and removeCertificate change only the loaded KeyStore
 * object, and saveKeyStore writes that object back to the file. The key store starts null, so
 * loadCertificates must run before the others.
 */
package SourceFile;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

class CertificateTableModel extends AbstractDataTableModel {
    CertificateTableModel(CertificatesPanel certificatesPanel) {
        super();
        keyStore = null;
        certificates = new ArrayList<>();
        aliasByCertificate = new HashMap<>();
        manager = certificatesPanel;
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        // Each column reads its value through certificateAt, and the order here is the order in
        // which the columns are shown.
        return new TableColumn2[]{new CommonNameColumn(this), new SubjectColumn(this), new IssuerColumn(this), new Sha1Column(this)};
    }

    public X509Certificate getCertificate(int rowIndex) {
        return certificates.get(rowIndex);
    }

    @Override
    protected String getConfigName() {
        return "X509CertificateTableModel";
    }

    @Override
    public int getRowCount() {
        return certificates.size();
    }

    public void addCertificate(X509Certificate c) throws DuplicateKeyException, KeyStoreException {
        // Certificate equality compares encoded forms, so a certificate that is already loaded is
        // rejected, with its subject DN as the message.
        if (this.certificates.contains(c)) {
            throw new DuplicateKeyException(c.getSubjectDN().toString());
        }

        // Und Alias_Nr. zu vergeben:
        String newAlias = newAlias(this.keyStore);
        // The entry goes only into the loaded KeyStore, and the row list picks it up on the next
        // loadCertificates.
        keyStore.setCertificateEntry(newAlias, c);
    }

    /**
     * Diese Methode bildet einen Alias aus der Anzahl der Eintraege im KeyStore.
     */
    private String newAlias(KeyStore ks) throws KeyStoreException {
        // The alias is built from the current entry count, e.g. 3 entries give "Zertifikat_3".
        // If that alias is already taken, the number is counted up until a free alias is found.
        int nr = ks.size();
        while (ks.containsAlias("Zertifikat_" + nr)) {
            nr++;
        }
        return "Zertifikat_" + nr;
    }

    public void loadCertificates() {
        try {
            ArrayList<X509Certificate> certificatesNew = new ArrayList<>();
            HashMap<X509Certificate, String> aliasesMapping = new HashMap<>();
            // The store is read again from the configured file, using the evaluation's key store
            // password.
            keyStore = KeyStoreFiles.loadKeyStore(ServerSettings.serverSslKeyStore, Evaluation.getKeyStorePassword(), true);
            final Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String newAlias = aliases.nextElement();
                X509Certificate certificate = (X509Certificate) keyStore.getCertificate(newAlias);
                certificatesNew.add(certificate);
                aliasesMapping.put(certificate, newAlias);
            }
            // The row list and alias map are replaced only after every alias has been read. A
            // KeyStoreException therefore leaves the previous rows in place and is passed to
            // ErrorReporter instead.
            this.certificates = certificatesNew;
            this.aliasByCertificate = aliasesMapping;
        } catch (KeyStoreException e) {
            ErrorReporter.handle("Konnte Zertifikate nicht laden", e, true, null, CertificatesPanel.class);
        }
    }

    public void saveKeyStore() {
        KeyStoreFiles.storeKeyStore(ServerSettings.serverSslKeyStore, Evaluation.getKeyStorePassword(), this.keyStore);
    }

    private KeyStore keyStore;
    private ArrayList<X509Certificate> certificates;
    private HashMap<X509Certificate, String> aliasByCertificate;
    final CertificatesPanel manager;

    public void removeCertificate(X509Certificate certificate) throws KeyStoreException {
        // The alias comes from the map built by the last loadCertificates, so a certificate added
        // since then has no entry there.
        final String storeAlias = aliasOf(certificate);
        // Wir loeschen aus dem KeyStore direkt weg.
        keyStore.deleteEntry(storeAlias);
    }

    private String aliasOf(X509Certificate certificate) {
        return this.aliasByCertificate.get(certificate);
    }

    @Override
    public Object getRowObject(int rowIndex) {
        return getCertificate(rowIndex);
    }

    X509Certificate certificateAt(int rowIndex) {
        return getCertificate(rowIndex);
    }
}
