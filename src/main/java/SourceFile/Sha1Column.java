/*
 * Column headed "SHA1-Abdruck" that shows the hex SHA-1 fingerprint of each certificate's encoded
 * form.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

/**
 * Diese Spalte haelt uns den Abdruck im Fokus
 */
class Sha1Column extends TableColumn2<String> {

    final CertificateTableModel table;

    Sha1Column(CertificateTableModel table) {
        this.table = table;
    }

    public String getSha1(int rowIndex) {
        try {
            // A fresh digest is created on every call and stored in the field, so no state carries
            // over between rows. If hashing or encoding fails, an error message is shown and the
            // cell reads "unbekannt".
            digest = MessageDigest.getInstance("SHA1");
            digest.update(table.certificateAt(rowIndex).getEncoded());
            return Stuff.toHex(digest.digest());
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            SwingHelpers.showErrorMessage(Messages.getString("sslcertificatedialog.er.initializing.digest", new Object[0]));

            return "unbekannt";
        }
    }

    MessageDigest digest;

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public String getName3() {
        return "SHA1-Abdruck";
    }

    @Override
    public String getValue(int rowIndex) {
        return getSha1(rowIndex);
    }
}
