/*
 * Builds the network tab: the dialog's proxy fields with an introductory description, followed by
 * a certificate note and a button that opens an SSL certificate dialog. The tab stores nothing
 * itself; the proxy fields are saved by the owning PreferencesDialog.
 */
package SourceFile;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

class NetworkSettingsTab extends ObservableTab<Object> {

	final PreferencesDialog dialog;
	
	NetworkSettingsTab(final PreferencesDialog p_prefDialog) {
		super();
		dialog = p_prefDialog;
	}

	@Override
	public void setData(Object pTargetObject) {}

	@Override
	public JComponent getComponent() {
		
		MigPanel p = PreferencesDialog.buildForm(dialog.proxyItems, Messages.getString("pref.netsettingstab.description"));
		// The note spans both form columns at a fixed 500px width so the wrapped HTML text has a
		// stable line length.
		p.add(new JLabel(HtmlUtils.wrapHtml(Messages.getString("pref.netsettingstab.certificate"))),
				   new CC().alignX("left").width("500px!").spanX().gapBottom("unrel"));
		// One certificate dialog is created per getComponent call and reused on every button
		// press.
		final SslCertificateDialog certDialog = new SslCertificateDialog(dialog);
		JButton b = new JButton(Messages.getString("sslcertificatedialog.ti"));
		b.addActionListener(e -> certDialog.setVisible(true));
		p.add(b);
		JScrollPane sp = ComponentFactory.createScrollPane(p);
		sp.setBorder(null);
		return sp;
	}

	@Override
	public String getTabName() {
		
		return Messages.getString("pref.netsettingstab.name");
	}

	@Override
	public String getTooltip() {
		
		return Messages.getString("pref.netsettingstab.tt");
	}

	@Override
	public void refresh() {}

}
