/*
 * Configures the inherited certificate dialog for LDAP: TLS is fixed and its selector hidden, the
 * hostname help uses the LDAP text, and the key store is loaded from and saved to the sslKeyStore
 * setting of the current evaluation through KeyStoreFiles.
 */
package SourceFile;

import java.awt.Frame;
import java.security.KeyStore;

class LdapSslCertificateDialog extends SslCertificateDialog {
    LdapSslCertificateDialog(LdapConfigPanel dialog, Frame owner) {
        super(owner);
        // Kept apart from the frame passed to super, which is the window owner.
        this.owner = dialog;
    }

    final LdapConfigPanel owner;

    @Override
    protected String getHostnameHelp() {
        return Messages.getString("sslcertificatedialog.la.hostname.help.text.ldap");
    }

    @Override
    protected boolean isTlsFixed() {
        return true;
    }

    @Override
    protected boolean showTlsSelector() {
        return false;
    }

    @Override
    protected void saveKeyStore(KeyStore keyStore) {
        // The evaluation is looked up on each save and load, so the store follows the evaluation
        // current at that moment.
        final Evaluation evaluation = Evaluation.getCurrent();
        KeyStoreFiles.storeKeyStore(Settings.sslKeyStore, evaluation, keyStore);
    }

    @Override
    protected KeyStore loadKeyStore() {
        final Evaluation evaluation = Evaluation.getCurrent();
        return KeyStoreFiles.loadKeyStore(Settings.sslKeyStore, evaluation, true);
    }
}
