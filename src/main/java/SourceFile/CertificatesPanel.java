/*
 * Lists the X.509 certificates held by a CertificateTableModel and offers an organize group with a
 * server-certificate wizard, a removal task and an export action. onLeave creates the model on its
 * first call and loads the certificates straight away through getHeaderText, which dereferences
 * the model and so only works after that creation. The removal task calls fireDataChanged once it
 * finishes, so listeners learn about removed certificates.
 */
package SourceFile;

import java.awt.Color;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * ein Panel zum Verwalten von Zertifikaten
 *
 */
public class CertificatesPanel extends BasePanel {

	static final Logger LOG = Logger.getLogger(CertificatesPanel.class.getName());
	CertificateTableModel tokenModel;

	@Override
	protected String isShowErrorDialog() {
		return "X.509-Zertifikate";
	}

	/**
	 * The header is a titled panel whose help text comes from the message bundle.
	 */
	@Override
	protected ScrollablePanel createHeader2(Color color) {
		return createTitledPanel(Messages.getString("certificatesview.help"), color);
	}

	@Override
	public String getFinishError() {
		return isShowErrorDialog();
	}

	@Override
	public String getAction() {
		return "In der Datenbank gespeicherte X.509-Zertifikate verwalten";
	}

	@Override
	protected AbstractModelEditor<X509Certificate> getTitle() {
		return null;
	}

	@Override
	protected List<ObservableTab<X509Certificate>> onEnter() {
		return null;
	}

	@Override
	protected AbstractDataTableModel<X509Certificate> onLeave() {
		if (tokenModel == null) {
			// Created only once. Loading follows immediately, because getHeaderText needs the
			// model to exist.
			tokenModel = new CertificateTableModel(this);
			getHeaderText();
		}
		return tokenModel;
	}

	@Override
	public String getIconName() {
		return "global_tokens";
	}

	protected void onAdd(@NotNull X509Certificate element) {
	}

	protected void onRemove(@NotNull X509Certificate element) {
	}

	@Override
	protected List<DataSection<List<X509Certificate>>> getExtraActions() {
		// Rebuilt on every call; the list, task and actions are not cached, so each call yields
		// new instances.
		List<DataSection<List<X509Certificate>>> list = new ArrayList<>();
		RemoveCertificatesTask removeCertificatesTask = new RemoveCertificatesTask(this);
		removeCertificatesTask.setFinishedListener(() -> fireDataChanged());
		list.add(new SectionGroup(ActionType.ORGANIZE, List.of(
			ItemFactory.createItem(new ServerCertificateWizard(this)),
			new ActionWrapper(removeCertificatesTask),
			new CertificateExportAction(this))));
		return list;
	}

	@Override
	protected void getHeaderText() {
		tokenModel.loadCertificates();
	}

	@Override
	protected void showItem(@NotNull Object element) {
		onRemove((X509Certificate) element);
	}

	@Override
	protected void setData(@NotNull Object element) {
		onAdd((X509Certificate) element);
	}
}
