/*
 * Deletes the selected certificates from the certificate table model's key store one at a time and
 * saves the store after all of them are removed. The first KeyStoreException stops the loop and is
 * rethrown as a DataException, so saveKeyStore is not reached and earlier deletions exist only in
 * memory.
 */
package SourceFile;

import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Diese Klasse macht uns die Zertifikate in dieser Tabelle weg.
 */
class RemoveCertificatesTask extends ParameterizedAction<List<X509Certificate>> {

    @Override
    public void execute() throws DataException {
        for (X509Certificate certificate : value) {
            try {
                manager.tokenModel.removeCertificate(certificate);
                fireProgress(50, "Entferne", "");
            } catch (KeyStoreException e) {
                throw new DataException("Konnte Zertifikat nicht entfernen", e);
            }
        }

        manager.tokenModel.saveKeyStore();
    }

    @Override
    public String getImageIconName() {
        return "tb_clear";
    }

    @Override
    @Nullable
    public String check(List<X509Certificate> value) {
        // A null or empty selection makes the action not applicable, with the reason taken from
        // getNotApplicableReason.
        return value == null || value.isEmpty() ? getNotApplicableReason() : null;
    }

    RemoveCertificatesTask(CertificatesPanel manager) {
        this.manager = manager;
    }

    @Override
    public String getName() {
        return "Entfernen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    final CertificatesPanel manager;

    @Override
    public String getDescription() {
        return getName();
    }
}
