/*
 * Fetches the certificates a server presents and stores them in the wizard step's shared data,
 * where the preview page later reads them. The protocol decides the call. HTTPS connects to the
 * host on port 443, while SMTP uses port 25 together with the given transport security settings.
 */
package SourceFile;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

/**
 * Diese Klasse holt sich Zertifikate von einem Server und schreibt die in den Wizard.
 */
class LoadServerCertificatesTask extends ActionTask {
    @Override
    public void execute() throws DataException {
        fireProgress(20, "Laden", "Server kontaktieren");

        try {
            // Any other protocol value leaves data.certificates as it was.
            switch (protocol) {
                case HTTPS ->
                        dialog.data.certificates = TlsConnectionHelper.fetchCertificates(TlsConnectionHelper.buildHttpsUrl(host, 443));
                case SMTP ->
                        dialog.data.certificates = TlsConnectionHelper.fetchCertificatesSmtp(TlsConnectionHelper.buildHttpsUrl(host, 25), settings);
            }

        } catch (KeyManagementException | IOException | NoSuchAlgorithmException | KeyStoreException e) {
            // Key management, IO, algorithm and key store failures are all rethrown wrapped in a
            // single DataException.
            throw new DataException(e);
        }
    }

    /**
     * @param settings: nur bei SMTP relevant.
     */
    LoadServerCertificatesTask(ServerInputStep dialog, String host, ServerType protocol, TransportSecurity settings) {
        this.dialog = dialog;
        this.host = host;
        this.protocol = protocol;
        this.settings = settings;
    }

    @Override
    public String getName() {
        return "Zertifikate von einem Server laden";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    final ServerInputStep dialog;
    private String host;
    private ServerType protocol;
    private TransportSecurity settings;
}
