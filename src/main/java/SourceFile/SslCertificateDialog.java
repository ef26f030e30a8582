/*
 * Modal dialog that fetches a server's certificates for a typed host and stores the chosen ones in
 * a key store. The key store is loaded on every setVisible call, and the dialog is not shown if it
 * cannot be loaded. The connect button and pressing Enter in the host field both start the fetch
 * action, which gets the host field, the scroll pane and the TLS choice; validateInput then
 * imports the ticked entries, saves the store and reloads trust. Protected hooks let subclasses
 * change the help text, the TLS selector, the store source and the starting host.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public class SslCertificateDialog extends AbstractDialog {

	static final Logger LOG = Logger.getLogger(SslCertificateDialog.class.getName());

	List<CertificateEntry> certificates = new ArrayList<>();

	KeyStore keyStore;

	MigPanel certificatePanel;

	CertificateEntry currentEntry;
	private JTextField hostField;

	public SslCertificateDialog(Frame owner) {
		super(Messages.getString("sslcertificatedialog.ti"), owner, true); //$NON-NLS-1$
	}

	public SslCertificateDialog(Dialog owner) {
		super(Messages.getString("sslcertificatedialog.ti"), owner, true); //$NON-NLS-1$
	}

	@NotNull
	static JLabel formatPrincipal(Principal principal) {
		// Example: CN=host, O=Example, Inc., C=DE splits into four parts; parts starting with key=
		// begin a new line and the others are rejoined with a comma, giving CN=host, O=Example,
		// Inc. and C=DE on separate lines once the leading break is cut off.
		String[] parts = String.valueOf(principal).split(", ");
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part.matches("^\\w+=.*")) {
				sb.append("<br/>");
			} else {
				sb.append(", ");
			}
			sb.append(part);
		}
		return new JLabel(HtmlUtils.wrapHtml(sb.substring("<br/>".length())));
	}

	@Override
	public boolean validateInput() {

		// For a current entry, a ticked box also makes hostname checks skip its alias before the
		// import below; an unticked box accepts the dialog without importing anything.
		if (currentEntry != null) {
			if (currentEntry.importCheckBox.isSelected()) {
				TlsConnectionHelper.ignoreHostname(currentEntry.alias);
			} else {
				return true;
			}
		}

		if (certificates.isEmpty()) {
			return true;
		}

		List<CertificateEntry> checked = new ArrayList<>();
		for (CertificateEntry entry : certificates) {
			// An entry marked selected accepts the dialog at once, before any certificate is
			// imported.
			if (entry.selected) {
				return true;
			}
			if (entry.importCheckBox.isSelected()) {
				checked.add(entry);
			}
		}

		if (checked.isEmpty()) {
			SwingHelpers.showErrorMessage(Messages.getString("sslcertificatedialog.er.no.certificates.selected"));
			return false;
		}

		int errors = 0;
		for (CertificateEntry entry : checked) {
			try {
				keyStore.setCertificateEntry(entry.alias, entry.certificate);
			} catch (KeyStoreException e) {
				LOG.log(Level.SEVERE, "", e);
				errors++;
			}
		}
		// The store is saved even when some entries could not be added.
		saveKeyStore(keyStore);
		if (errors == certificates.size()) {
			SwingHelpers.showErrorMessage(Messages.getString("sslcertificatedialog.er.could.not.save"));
			return false;
		}

		TlsConnectionHelper.reloadTrust();
		return true;
	}

	@Override
	public boolean isScrollable() {
		return false;
	}

	protected String getHostnameHelp() {
		return Messages.getString("sslcertificatedialog.la.hostname.help.text");
	}

	protected boolean showTlsSelector() {
		return true;
	}

	@Override
	public JComponent createContent() {

		MigPanel rootPanel = new MigPanel(new LC().fill().wrapAfter(1).minHeight("550").minWidth("600"));

		hostField = new JTextField();

		{
			rootPanel.add(new JLabel(Messages.getString("sslcertificatedialog.la.hostname")), new CC().split(3));
			rootPanel.add(hostField, new CC().growX());
			rootPanel.add(SwingHelpers.createDefaultHelpButton(Messages.getString("sslcertificatedialog.la.hostname.help.title"), getHostnameHelp()));

		}

		// The combo box is built even when the selector is hidden, because the fetch action always
		// receives it; its first item, TLS_21, is the default choice.
		TransportSecurity[] versions = { TransportSecurity.TLS_21, TransportSecurity.TLS_2, TransportSecurity.TLS_1, TransportSecurity.TLS_0 };
		JComboBox<TransportSecurity> tlsVersion = new JComboBox<>(versions);
		if (showTlsSelector()) {
			rootPanel.add(new JLabel(Messages.getString("sslcertificatedialog.la.tlsversion")), new CC().split(3));
			rootPanel.add(tlsVersion);
			rootPanel.add(SwingHelpers.createDefaultHelpButton(Messages.getString("sslcertificatedialog.la.tlsversion.help.title"),
					Messages.getString("sslcertificatedialog.la.tlsversion.help.text")));
		}

		JButton connectButton = new JButton(Messages.getString("sslcertificatedialog.bt.connect")); //$NON-NLS-1$
		rootPanel.add(connectButton);

		certificatePanel = new MigPanel(new LC().fill().wrapAfter(2));
		JScrollPane certScroll = SwingHelpers.wrapInScrollPane(certificatePanel);
		rootPanel.add(certScroll, new CC().spanX().grow().push());

		SslCertificateFetchAction connactAction = new SslCertificateFetchAction(this, hostField, certScroll, tlsVersion);
		hostField.addActionListener(connactAction);
		connectButton.addActionListener(connactAction);

		return rootPanel;
	}

	@Override
	public void onShow() {
		certificatePanel.removeAll();
		certificates.clear();
		String initialHost = getInitialHost();
		if (initialHost != null) {
			hostField.setText(initialHost);
		}
	}

	protected KeyStore loadKeyStore() {
		return TlsConnectionHelper.loadTlsKeyStore(true);
	}

	protected void saveKeyStore(KeyStore keyStore) {
		TlsConnectionHelper.saveKeyStore(keyStore);
	}

	protected boolean isTlsFixed() {
		return false;
	}

	@Override
	public void setVisible(boolean b) {

		keyStore = loadKeyStore();
		// Loading also happens when hiding; only a failed load while showing blocks the dialog and
		// shows an error.
		if (b && (keyStore == null)) {
			SwingHelpers.showErrorMessage(Messages.getString("sslcertificatedialog.er.could.not.load"));
			return;
		}

		super.setVisible(b);

	}

	protected String getInitialHost() {
		return null;
	}

	static boolean isSmtpsPort(URL url) {
		return url.getPort() == 465;
	}

	/**
	 * URL.getPort returns -1 when no port is given, so a URL without a port also counts as custom;
	 * 25, 587 and 465 are the standard mail ports.
	 */
	static boolean isCustomPort(URL url) {
		int port = url.getPort();
		return port != 25 && port != 587 && port != 465;
	}
}
