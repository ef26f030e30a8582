/*
 * On each action, clears the dialog's certificate state and tests the entered host with one socket
 * factory. Its trust managers are a collector that records the server chain plus, when the
 * dialog's key store has entries, that store's default trust manager. If the connection succeeds,
 * only a "trusted" label is shown. A hostname mismatch adds an ignore checkbox and reconnects to
 * read the chain. Any other handshake failure takes the chain the collector already recorded. Each
 * certificate in the chain is then added to dialog.certificates and shown with subject, issuer and
 * SHA-1 and MD5 fingerprints.
 */
package SourceFile;

import com.sun.mail.smtp.SMTPTransport;

import de.talvano.common.IgnorantHostnameVerifier;
import de.talvano.common.Stuff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

class SslCertificateFetchAction implements ActionListener {
  private final JTextField hostField;
  private final JScrollPane scrollPane;
  private final JComboBox<TransportSecurity> protocolBox;

  /**
   * The dialog's panel, certificate list, currentEntry and keyStore are read and rewritten on
   * every action.
   */
  final SslCertificateDialog dialog;

  public SslCertificateFetchAction(SslCertificateDialog dialog, JTextField hostField, JScrollPane scrollPane, JComboBox protocolCombo) {
    this.dialog = dialog;
    this.hostField = hostField;
    this.scrollPane = scrollPane;
    protocolBox = protocolCombo;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The previous results are reset so that a second click replaces them instead of appending to
    // them.
    dialog.certificatePanel.removeAll();
    dialog.certificates.clear();
    dialog.currentEntry = null;
    // cleared once the chain was fetched while ignoring a wrong hostname
    boolean chooseEachCertificate = true;
    // Filled only by the failure branches below. The success path returns before chain is read.
    X509Certificate[] chain = null;
    // Set to false by either kind of hostname error, which routes the code into the retry block
    // below.
    boolean hostNamesOk = true;
    try {
      CertificateCollector trustStore;
      URL url = NetUtil.buildHttpsUrl(hostField.getText(), 443);
      List<X509TrustManager> trustManagers = new ArrayList<>();
      // The collector is listed first so it records the chain the server sent, even when the
      // handshake then fails.
      trustStore = CertificateCollector.createDefault();
      trustManagers.add(trustStore);
      // The key store's trust manager is added only when the store holds entries, so certificates
      // imported earlier also count as trusted. Only the first manager from the factory is used.
      if (dialog.keyStore.size() > 0) {
        TrustManagerFactory trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(dialog.keyStore);
        trustManagers.add((X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
      }
      // The same factory serves every connection below, so the collector sees each handshake.
      SSLSocketFactory sslSocketFactory = NetUtil.createSocketFactory(trustManagers);

      try {
        SslCertificateDialog.LOG.log(Level.FINE, "Opening connection to " + url.getHost() + ":" + url.getPort() + "...");
        // HTTPS is used when the dialog fixes TLS or the port is custom. Otherwise the chain is
        // tested over SMTP.
        if (dialog.isTlsFixed() || SslCertificateDialog.isCustomPort(url)) {
          HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
          connection.setSSLSocketFactory(sslSocketFactory);
          connection.setHostnameVerifier(new CertificateHostnameVerifier());
          // 2000 ms timeouts make an unreachable host fail with an IOException instead of hanging.
          // The outer catch reports it.
          connection.setConnectTimeout(2000);
          connection.setReadTimeout(2000);
          // Asking for the response code forces the TLS handshake.
          connection.getResponseCode();
        } else {
          // test the certificate chain over an SMTP connection
          TransportSecurity transportsec;
          // On the SMTPS port the protocol box is ignored and SSL is forced.
          if (SslCertificateDialog.isSmtpsPort(url)) {
            transportsec =
                TransportSecurity.SSL; // implicit TLS on the SMTPS port
          } else {
            transportsec = (TransportSecurity) protocolBox.getSelectedItem();
          }
          String transportProtocol = transportsec.getProtocol();
          final Properties properties = new Properties();
          properties.putAll(transportsec.getMailProperties());
          properties.put("mail.smtp.host", url.getHost());
          properties.put("mail.smtp.socketFactory.port", url.getPort());
          properties.put("mail.smtp.auth", false);
          properties.put("mail.smtp.port", url.getPort());
          // The key is built from the transport's protocol name so that its SSL layer uses the
          // collecting factory.
          properties.put("mail." + transportProtocol + ".ssl.socketFactory", sslSocketFactory);

          final Session session = Session.getInstance(properties);
          try (SMTPTransport smtpTransport =
              SmtpTransportProvider.getInstance().getTransport(null, session, transportsec)) {
            smtpTransport.connect();
          } catch (MessagingException | RuntimeException eMail) {
            // unwrap IOExceptions so SSLHandshakeException may be caught
            Throwable cause = eMail.getCause();
            // SSLException is an IOException, so rethrowing the cause lets the catch blocks below
            // handle handshake failures. Any other mail failure is only logged.
            if (cause instanceof IOException) {
              throw (IOException) cause;
            }
            SslCertificateDialog.LOG.log(Level.SEVERE, "", eMail);
          }
        }

        // Reached only when no exception escaped the connection. The host is shown as trusted and
        // no certificates are listed.
        JLabel trustedLabel =
            new JLabel(Messages.getString("sslcertificatedialog.la.trusted", url.getHost()));
        dialog.certificatePanel.add(trustedLabel, new CC().spanX());

        dialog.certificatePanel.invalidate();
        dialog.certificatePanel.validate();
        dialog.certificatePanel.repaint();

        scrollPane.invalidate();
        scrollPane.validate();
        scrollPane.repaint();
        return;
      } catch (SSLException ex) {
        // This message prefix marks a subject alternative name mismatch, which is handled like a
        // wrong hostname.
        if (ex.getMessage()
            .startsWith(
                "java.security.cert.CertificateException: No subject alternative DNS name matching")) {
          hostNamesOk = false;
        } else {
          SslCertificateDialog.LOG.log(Level.SEVERE, "While shaking hands", ex);
          // Any other handshake failure still leaves the presented chain in the collector.
          chain = trustStore.getServerChain();
          // A null chain means the collector recorded nothing, so there is nothing to show.
          if (chain == null) {
            SwingHelpers.showErrorMessage(
                Messages.getString("sslcertificatedialog.er.could.not.fetch.chain", ex));
            return;
          }
        }
      } catch (IOException ex) {
        // This prefix marks a hostname rejection by the connection. Any other IOException goes to
        // the outer catch and is reported as a fetch failure.
        if (ex.getMessage().startsWith("HTTPS hostname wrong")) {
          hostNamesOk = false;
        } else {
          throw ex;
        }
      }

      if (!hostNamesOk) {
        try {
          JLabel wrongHostNameLabel =
              new JLabel(
                  Messages.getString("sslcertificatedialog.er.wrong.hostname", url.getHost()));
          dialog.certificatePanel.add(wrongHostNameLabel, new CC().spanX());

          if (url == null) {
            return;
          }
          // mock a certificate entry because we need a check box to instruct the
          // dialog to ignore this error and import the whole chain.
          dialog.currentEntry = new CertificateEntry(null, url.getHost());
          dialog.currentEntry.importCheckBox.setText(
              Messages.getString("sslcertificatedialog.bt.ignore"));
          dialog.certificatePanel.add(dialog.currentEntry.importCheckBox, new CC().spanX());

          dialog.certificatePanel.add(new JSeparator(), new CC().spanX().growX());

          SslCertificateDialog.LOG.log(Level.FINE, "Opening connection to " + url.getHost() + ":" + url.getPort() + "...");
          // establish the ssl connection using an ignorant hostname verifier so we can see what cert is
          // on the server.
          HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
          connection.setSSLSocketFactory(sslSocketFactory);
          connection.setHostnameVerifier(new IgnorantHostnameVerifier());
          connection.getResponseCode();
          // Cleared only if this connection completes. Every certificate is then preselected and
          // gets no checkbox of its own, because the single ignore box stands for the whole chain.
          // If an SSLException occurs, the flag stays true.
          chooseEachCertificate = false;
        } catch (SSLException ex) {
          // A handshake failure here is expected for untrusted chains; the chain is read from the
          // collector either way.
          SslCertificateDialog.LOG.log(Level.FINE, "While shaking hands", ex);
        }

        // The chain is read from the collector whether or not the retry handshake succeeded.
        chain = trustStore.getServerChain();
        if (chain == null) {
          SwingHelpers.showErrorMessage(Messages.getString("sslcertificatedialog.er.could.not.fetch.chain.noerr"));
          return;
        }

      }
    } catch (IOException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException ex) {
        // Network, key store and SSL setup failures all end here: logged, shown to the user, and
        // nothing is listed.
        SslCertificateDialog.LOG.log(Level.SEVERE, "", ex);
        SwingHelpers.showErrorMessage(
            Messages.getString("sslcertificatedialog.er.could.not.fetch.chain", ex));
        return;
      }

    // chain is non-null here, because every path that leaves it null has already returned.
    JLabel howMany =
        new JLabel(
            Messages.getString("sslcertificatedialog.la.server.sent.certs", chain.length));
    dialog.certificatePanel.add(howMany, new CC().spanX());

    MessageDigest sha1;
    MessageDigest md5;
    try {
      // Each digest is created once and reused. digest() resets it after each certificate, so
      // every fingerprint covers exactly one certificate.
      sha1 = MessageDigest.getInstance("SHA1");
      md5 = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException ex) {
      SwingHelpers.showErrorMessage(Messages.getString("sslcertificatedialog.er.initializing.digest"));
      SslCertificateDialog.LOG.log(Level.SEVERE, "", ex);
      return;
    }
    for (int i = 0; i < chain.length; i++) {
      X509Certificate cert = chain[i];
      try {
        // Each entry gets a random name for the key store.
        String keyStoreName = RandomUtil.randomName();
        CertificateEntry entry = new CertificateEntry(cert, keyStoreName);
        // Without per-certificate checkboxes, entries start selected so that the ignore box
        // imports the whole chain.
        entry.selected = !chooseEachCertificate;
        dialog.certificates.add(entry);
        dialog.certificatePanel.add(new JSeparator(), new CC().spanX().growX());

        if (chooseEachCertificate) {
          dialog.certificatePanel.add(entry.importCheckBox, new CC().spanX());
        }

        dialog.certificatePanel.add(
            new JLabel(Messages.getString("sslcertificatedialog.la.owner")), new CC().alignY("top"));
        dialog.certificatePanel.add(SslCertificateDialog.formatPrincipal(cert.getSubjectDN()));

        dialog.certificatePanel.add(
            new JLabel(Messages.getString("sslcertificatedialog.la.issuer")), new CC().alignY("top"));
        dialog.certificatePanel.add(SslCertificateDialog.formatPrincipal(cert.getIssuerDN()));

        // The fingerprints are taken over the certificate's encoded bytes.
        sha1.update(cert.getEncoded());
        dialog.certificatePanel.add(
            new JLabel(Messages.getString("sslcertificatedialog.la.sha1.fp")));
        dialog.certificatePanel.add(new JLabel(Stuff.toHex(sha1.digest())));

        md5.update(cert.getEncoded());
        dialog.certificatePanel.add(new JLabel(Messages.getString("sslcertificatedialog.la.md5.fp")));
        dialog.certificatePanel.add(new JLabel(Stuff.toHex(md5.digest())));

      } catch (CertificateEncodingException ex) {
        // An encoding failure stops that certificate's rows partway, but its entry stays in
        // dialog.certificates.
        SslCertificateDialog.LOG.log(Level.SEVERE, "", ex);
      }
    }
    // Revalidation lets the layout place the components added above.
    dialog.certificatePanel.invalidate();
    dialog.certificatePanel.validate();
    dialog.certificatePanel.repaint();

    scrollPane.invalidate();
    scrollPane.validate();
    scrollPane.repaint();
  }

}
