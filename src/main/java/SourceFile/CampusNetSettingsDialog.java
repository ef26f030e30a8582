/*
 * Edits the CampusNet connection settings in one form and writes them to AppSettings.
 * createContent builds the widgets and layout and must run before onShow, which fills them from
 * AppSettings and from the secret settings of the current evaluation. updateSourceFields shows or
 * hides the authorization, domain, workstation and e-mail source rows according to the chosen data
 * source option. validateInput checks the URL against that option and, only if the check passes,
 * stores the fields. The e-mail source and import test buttons call validateInput first, so they
 * work on the values just entered.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.lang3.StringUtils;

public class CampusNetSettingsDialog extends ZensusDialog {

	private GenericTextField tf_server;
	private GenericTextField tf_user;
	private GenericTextField tf_pass;
	private JLabel lab_domain;
	/**
	 * Despite its name this field holds the workstation (computer name) value, and tf_workstation
	 * holds the user domain; updateSourceFields and validateInput both keep that pairing.
	 */
	private GenericTextField tf_domain;
	private JLabel lab_workstation;
	private GenericTextField tf_workstation;
	/**
	 * lab_studiengang and cb_studiengaenge stay null unless the STUDIENGAENGE feature is allowed,
	 * so each use checks for null first.
	 */
	private JLabel lab_studiengang;
	private EmptyAwareComboBox<ExamRegulationFilter> cb_studiengaenge;
	private EmptyAwareComboBox<EventTypeMapping> cb_eventTypes;
	private GenericTextField tf_secret1;
	private GenericTextField tf_secret2;
	
	/**
	 * Created on first use and reused on later clicks, as is dataTest below.
	 */
	private XmlRpcTestDialog xmlRpcTestDialog;
	private CampusNetImportTask dataTest;

	private RadioOption coord;
	private RadioOption normal;
	private RadioOption basic;
	private RadioOption ntlm;
	private EmailSourceDialog emailSourceDialog;

	private JLabel emailSourceSummary;
	private JLabel lab_sources;
	private ActionButton but_sources;
	private JLabel lab_authorization;
	private RadioOption coordinationOnly;
	private RadioOption coordinationAndNormalAccounts;

	public CampusNetSettingsDialog() {
		super("CampusNet-Einstellungen ändern");
	}

	@Override
	public String getName() {
		return "CampusNet-Einstellungen ändern";
	}

	@Override
	public String createTitle() {
		return "Einstellungen ändern";
	}

	@Override
	public JComponent createContent() {
		coord = GuiFactory.createOptionField("Systinet");
		normal = GuiFactory.createOptionField("Datenlotsen Service Framework");
		GuiFactory.createButtonGroup(coord, normal);

		tf_server = GuiFactory.createSizedField(50, 250);
		tf_user = GuiFactory.createSizedField(50);
		tf_pass = GuiFactory.createSizedField(50);
		lab_domain = GuiFactory.createLabel2("Autorisierung: Computername");
		tf_domain = GuiFactory.createSizedField(50);
		lab_workstation = GuiFactory.createLabel2("Autorisierung: Domain");
		tf_workstation = GuiFactory.createSizedField(50);
		lab_authorization = GuiFactory.createLabel2("Autorisierung:");
		basic = GuiFactory.createOptionField(AuthType.BASIC.getDisplayName());
		ntlm = GuiFactory.createOptionField(AuthType.NTLM.getDisplayName());
		GuiFactory.createButtonGroup(basic, ntlm);
		tf_secret1 = GuiFactory.createSizedField(50);
		tf_secret2 = GuiFactory.createSizedField(50);

		if (Initializer.isFeatureAllowed(Feature.STUDIENGAENGE)) {
			lab_studiengang = GuiFactory.createLabel2("Studiengänge importieren aus");
			cb_studiengaenge = new EmptyAwareComboBox<ExamRegulationFilter>(null, null, null);
			cb_studiengaenge.setItemArray(ExamRegulationFilter.values(), false);
		}
		cb_eventTypes = new EmptyAwareComboBox<EventTypeMapping>(null, null, null);
		cb_eventTypes.setItemArray(EventTypeMapping.values(), false);

		// Email sources
		emailSourceDialog = new EmailSourceDialog();
		// After the e-mail source dialog saves its choice, the source summary is refreshed;
		// initial is false, so the current auth radio selection is kept.
		emailSourceDialog.setApplyListener(() -> updateSourceFields(false, basic.isSelected()));
		emailSourceSummary = GuiFactory.createLabel();
		lab_sources = GuiFactory.createLabel2("E-Mail-Adress-Quelle für Personen");
		but_sources = new ActionButton("einrichten");
		// validateInput stores the form into AppSettings before the source dialog opens; if the
		// check fails the dialog does not open.
		but_sources.addActionListener(ev -> {
			if (validateInput()) {
				ActionRunner.execute(emailSourceDialog);
			}
		});

		// Shared by all four radio options. Item events fire for the option being deselected as
		// well as the one being selected, so one click may run updateSourceFields twice.
		ItemListener cbListener = ev -> {
			updateSourceFields(false, basic.isSelected());
		};

		coord.addItemListener(cbListener);
		normal.addItemListener(cbListener);
		basic.addItemListener(cbListener);
		ntlm.addItemListener(cbListener);

		ActionButton importTest = new ActionButton("XML-RPC-Schnittstelle testen");
		importTest.addActionListener(ev -> {
			if (xmlRpcTestDialog == null) {
				xmlRpcTestDialog = new XmlRpcTestDialog(LmsType.CAMPUS_NET_TYPE);
			}
			ActionRunner.execute(xmlRpcTestDialog);
		});

		ActionButton profTest = new ActionButton("Import testen");
		profTest.addActionListener(ev -> {
			// configure below reads from AppSettings, not from the fields, so the form is first
			// validated and stored; a failed check aborts the test.
			if (!validateInput()) {
				return;
			}
			if (dataTest == null) {
				dataTest = new CampusNetImportTask();
			}
			dataTest.configure(AppSettings.getServerUrl(), AppSettings.getAuthType(),
					AppSettings.getUserName(), AppSettings.getPassword(), AppSettings.getWorkstation(),
					AppSettings.getUserDomain(), "", AppSettings.isServiceFramework());
			// The finished listener is set again on every click; when the queued task ends, its
			// log is shown in a new result dialog.
			dataTest.setFinishedListener(() -> {
				ImportTestResultDialog d = new ImportTestResultDialog(dataTest.getLog());
				ActionRunner.execute(d);
			});
			ActionRunner.enqueueAction(dataTest);
		});
		
		coordinationOnly = GuiFactory.createOptionField("Nur Koordination");
		coordinationAndNormalAccounts = GuiFactory.createOptionField("Koordination und normale Konten");
		GuiFactory.createButtonGroup(coordinationOnly, coordinationAndNormalAccounts);

		// One constraint object is shared by all text fields, so each grows to fill the second
		// column.
		CC layerConstraint = new CC().growX();
		// wrapAfter(2) lays the form out as label/field pairs, and hideMode(3) lets rows hidden by
		// updateSourceFields take no space. The column constraints right-align the first column,
		// put a related gap after it and let the second column grow.
		ScrollablePanel panel = new ScrollablePanel(
				new LC().wrapAfter(2).hideMode(3),
				new AC().align("right").gap("rel").grow()
		);

		panel.add(GuiFactory.createLabel2("Datenquelle"));
		// split(2) puts both data source options into the one field cell; the auth options below
		// use the same pattern.
		panel.add(coord, new CC().split(2));
		panel.add(normal);
		panel.add(GuiFactory.createLabel2("URL zum CampusNet-Server"));
		panel.add(tf_server, layerConstraint);
		panel.add(lab_authorization);
		panel.add(basic, new CC().split(2));
		panel.add(ntlm);
		panel.add(GuiFactory.createLabel2("Autorisierung: Benutzername"));
		panel.add(tf_user, layerConstraint);
		panel.add(GuiFactory.createLabel2("Autorisierung: Passwort"));
		panel.add(tf_pass, layerConstraint);
		panel.add(lab_domain);
		panel.add(tf_domain, layerConstraint);
		panel.add(lab_workstation);
		panel.add(tf_workstation, layerConstraint);
		panel.add(GuiFactory.createLabel2(CampusNetSettings.campusNetSecret1.getDescription()));
		panel.add(tf_secret1, layerConstraint);
		panel.add(GuiFactory.createLabel2(CampusNetSettings.campusNetSecret2.getDescription()));
		panel.add(tf_secret2, layerConstraint);
		// The study program row exists only when the feature is allowed; sizeGroupX gives its
		// combo the same width as the event type combo.
		if (lab_studiengang != null) {
			panel.add(lab_studiengang);
			panel.add(cb_studiengaenge, new CC().sizeGroupX("combo"));
		}
		panel.add(GuiFactory.createLabel2("Kategorie/Typ-Zuordnung"));
		panel.add(cb_eventTypes, new CC().sizeGroupX("combo"));
		panel.add(lab_sources);
		panel.add(emailSourceSummary, new CC().split(2));
		panel.add(but_sources);
		// spanX lets each test button take a whole row, centered, with an unrelated gap above it.
		panel.add(importTest, new CC().spanX().gapTop("unrel").alignX("center"));
		panel.add(profTest, new CC().spanX().gapTop("unrel").alignX("center"));
		panel.add(GuiFactory.createLabel2("Importieren erlauben für"), new CC().gapTop("10"));
		panel.add(coordinationOnly, new CC().split(2));
		panel.add(coordinationAndNormalAccounts);
		
		return panel;
	}

	@Override
	public void onShow() {
		tf_server.setText(AppSettings.getServerUrl());
		tf_user.setText(AppSettings.getUserName());
		tf_pass.setText(AppSettings.getPassword());
		// The two secrets are kept per evaluation: read for Evaluation.getCurrent() here and
		// written for it in validateInput.
		tf_secret1.setText(CampusNetSettings.campusNetSecret1.getValueFor(Evaluation.getCurrent()));
		tf_secret2.setText(CampusNetSettings.campusNetSecret2.getValueFor(Evaluation.getCurrent()));
		if (cb_studiengaenge != null) {
			cb_studiengaenge.setSelectedItem(AppSettings.getExamRegulationFilter());
		}
		cb_eventTypes.setSelectedItem(AppSettings.getEventTypeMapping());
		boolean datenCbSelected = AppSettings.isServiceFramework();

		// Changing these selections fires cbListener, which runs updateSourceFields with initial
		// false before the explicit call below.
		normal.setSelected(datenCbSelected);
		coord.setSelected(!datenCbSelected);
		// Passing initial true is the only way the basic/NTLM radios are set from the stored auth
		// type, and it happens only when the service-framework option is selected; otherwise they
		// keep their current state.
		updateSourceFields(true, AppSettings.getAuthType() == AuthType.BASIC);
		
		// Both import-permission options are set from one stored flag; validateInput stores the
		// negation of coordinationOnly.
		coordinationOnly.setSelected(!AppSettings.isImportNormalAccounts());
		coordinationAndNormalAccounts.setSelected(AppSettings.isImportNormalAccounts());
	}

	/**
	 * basicSelected sets the auth radios only when initial is true; on every call it decides
	 * whether the domain and workstation fields are editable.
	 */
	private void updateSourceFields(boolean initial, boolean basicSelected) {
		boolean datenCbSelected = normal.isSelected();
		// The auth, domain, workstation and e-mail source rows belong to the service-framework
		// option; the study program row is shown only for the other option.
		lab_authorization.setVisible(datenCbSelected);
		basic.setVisible(datenCbSelected);
		ntlm.setVisible(datenCbSelected);
		lab_domain.setVisible(datenCbSelected);
		tf_domain.setVisible(datenCbSelected);
		lab_workstation.setVisible(datenCbSelected);
		tf_workstation.setVisible(datenCbSelected);
		emailSourceSummary.setVisible(datenCbSelected);
		lab_sources.setVisible(datenCbSelected);
		but_sources.setVisible(datenCbSelected);
		if (lab_studiengang != null) {
			lab_studiengang.setVisible(!datenCbSelected);
			cb_studiengaenge.setVisible(!datenCbSelected);
		}
		if (datenCbSelected) {
			// The summary is built from the saved sources, not from the dialog. Example: three
			// sources show as A; B; C with no tooltip, while six show as 6 Quellen gewählt with
			// the full joined list as tooltip.
			List<String> pa = new ArrayList<>();
			for (CommunicationType ct : AppSettings.getEmailSources()) {
				pa.add(ct.typeName);
			}
			String textToSet = StringUtils.join(pa, "; ");
			if (pa.size() < 5) {
				emailSourceSummary.setText(textToSet);
				emailSourceSummary.setToolTipText(null);
			}
			else {
				emailSourceSummary.setText(pa.size() + " Quellen gewählt");
				emailSourceSummary.setToolTipText(textToSet);
			}
			// These fields are refilled from AppSettings on every call, including each radio
			// change, so text typed since the last save is replaced by the stored values.
			tf_domain.setText(AppSettings.getWorkstation());
			tf_workstation.setText(AppSettings.getUserDomain());
			if (initial) {
				basic.setSelected(basicSelected);
				ntlm.setSelected(!basicSelected);
			}
			// Domain and workstation are editable only with NTLM; with basic auth they stay
			// visible but read-only.
			tf_domain.setEditable(!basicSelected);
			tf_workstation.setEditable(!basicSelected);
		}
	}

	@Override
	public boolean validateInput() {
		String server = tf_server.getText().trim();
		boolean datenCbSelected = normal.isSelected();
		// The URL must contain OData exactly when the service-framework option is chosen, and the
		// test is case-sensitive. Example: the other option with a URL containing OData fails, and
		// so does the service-framework option with a URL lacking it.
		boolean serverContainsOData = server.contains("OData");
		if (datenCbSelected != serverContainsOData) {
			GuiFactory.showErrorDialog("URL zum CampusNet-Server zeigt nicht auf das Datenlotsen Service Framework");
			return false;
		}

		// setServerUrl rejects a malformed URL; the remaining settings are written only after both
		// checks have passed.
		try {
			AppSettings.setServerUrl(server);
		} catch (MalformedURLException ex) {
			GuiFactory.showErrorDialog("Ungültige URL zum CampusNet-Server");
			return false;
		}

		AppSettings.setServiceFramework(datenCbSelected);
		AppSettings.setUserName(tf_user.getText().trim());
		AppSettings.setPassword(tf_pass.getText().trim());
		// Auth type, domain and workstation are stored only for the service framework; with the
		// other option their saved values stay as they were. tf_workstation goes to the user
		// domain and tf_domain to the workstation, mirroring updateSourceFields.
		if (datenCbSelected) {
			AppSettings.setAuthType(basic.isSelected() ? AuthType.BASIC : AuthType.NTLM);
			AppSettings.setUserDomain(tf_workstation.getText().trim());
			AppSettings.setWorkstation(tf_domain.getText().trim());
		}
		CampusNetSettings.campusNetSecret1.setValueFor(Evaluation.getCurrent(), tf_secret1.getText().trim());
		CampusNetSettings.campusNetSecret2.setValueFor(Evaluation.getCurrent(), tf_secret2.getText().trim());
		AppSettings.setEventTypeMapping(cb_eventTypes.getSelectedValue());
		// The exam regulation filter is stored only when its combo exists and the
		// non-service-framework option is chosen, which matches when the combo is visible.
		if (cb_studiengaenge != null && coord.isSelected()) {
			AppSettings.setExamRegulationFilter(cb_studiengaenge.getSelectedValue());
		}
		
		// Normal accounts are imported unless Nur Koordination is selected.
		AppSettings.setImportNormalAccounts(!coordinationOnly.isSelected());

		return true;
	}

}
