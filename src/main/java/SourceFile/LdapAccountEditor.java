/*
 * Editor that creates a user account from an LDAP directory entry and can also create an area of
 * the same name. init builds the fields, adding the parent-area combo and the permission boxes
 * only when the edition or a feature allows them; initComponents fills them from the current
 * evaluation's LDAP settings. getErrorMessage checks the login against existing users, the
 * directory and the area rules, after which createAccount reads name, mail and phone from LDAP and
 * createArea saves the new area. setEditingInProgress keeps the permission boxes in step with the
 * create-area box and the chosen parent.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.Date;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

public class LdapAccountEditor extends AbstractModelEditor<User> {

	/**
	 * Supplies the count of areas already assigned; getErrorMessage dereferences it, so
	 * setParentArea must be called before validation.
	 */
	private LdapAccountCreateDialog parentArea;

	@Override
	protected void buildContent(JPanel p) {

		p.add(ComponentFactory.createLabel2("LDAP Konto"), new CC().gapTop(
				"unrel"));
		p.add(nameField);

		p.add(ComponentFactory.createLabel2("Rechte im Teilbereich"), new CC().gapTop(
				"unrel"));
		p.add(rightsCombo);

		// The optional widgets stay null when init did not create them, so each one is added only
		// if it is present.
		if(superAreaCombo != null) {
			p.add(ComponentFactory.createLabel2("übergeordneter Teilbereich für neuen Teilbereich"));
			p.add(superAreaCombo);
		}

		p.add(createAreaCheckBox, new CC().spanX(2).alignX("left"));

		if(respondentTypeCheckBox != null)
			p.add(respondentTypeCheckBox,
			      new CC().spanX(2).gapBefore("20").alignX("left"));

		if(tokenMailLogCheckBox != null)
			p.add(tokenMailLogCheckBox,
			      new CC().spanX(2).gapBefore("20").alignX("left"));

		if(rawDataExportCheckBox != null)
			p.add(rawDataExportCheckBox,
			      new CC().spanX(2).gapBefore("20").alignX("left"));
	}

	public void setParentArea(LdapAccountCreateDialog parentArea) {
		this.parentArea = parentArea;
	}

	private AutoSizeComboBox rightsCombo;
	private GenericTextField nameField;
	private ListenedCheckBox createAreaCheckBox;
	private AreaComboBox superAreaCombo;
	private ListenedCheckBox respondentTypeCheckBox;
	private ListenedCheckBox rawDataExportCheckBox;
	private ListenedCheckBox tokenMailLogCheckBox;

	public boolean stopTimer() {
		return createAreaCheckBox.isSelected();
	}

	@Nullable
	public MailRecipient  createAccount() throws DataException {
		// Logins over 20 characters are rejected, the same 20 that init passes when it creates the
		// name field.
		String login1 = nameField.getText().trim();
		if(login1.length() > 20)
			throw new DataException("Name des LDAP Kontos darf nicht länger als 20 Zeichen sein.");

    // Returns null when no context opens or the search throws NamingException; once a context is
    // open, it is closed in every case.
    DirContext dirContext = LdapService.openContext();
    if(dirContext != null)
      try {
      	// Nutzer im LDAP suchen
        SearchResult searchResult = LdapService.findUser(dirContext, login1);
       // Full name, mail and phone from the LDAP entry are each cut to 50 characters, and the note
       // records when the account was created.
       return  new MailRecipient(
        		login1,
            false,
            (AreaRole) rightsCombo.getSelectedItem(),
            Stuff.limitLength(LdapService.getFullName(searchResult),50),
            Stuff.limitLength(LdapService.getMail(searchResult),50),
            Stuff.limitLength(LdapService.getTel(searchResult),50),
            "händisch angelegt für LDAP-Login: " + Stuff.format(new Date()),
            true);
      } catch(NamingException e) {
      } finally {
        LdapService.closeContext(dirContext);
      }
      return null;
	}

	@Override
	public void initComponents() {
		final Evaluation e = Evaluation.getCurrent();
		nameField.setText(null);

		// The default rights role comes from the LDAP user-role setting, which holds a database
		// id.
		rightsCombo.setSelectedItem(AreaRole
            .fromDbId(LdapConfig.userRole.getValue(e)));

		if(superAreaCombo != null) {
      superAreaCombo.refresh();
      // A positive id selects that area as default parent, but only if the area has a number; zero
      // or less keeps the selection made by the refresh.
      final int defaultAreaId = LdapConfig.userAreaParentArea
          .getValueFor((TextStore) e);
      if(defaultAreaId > 0) {
        Area2 defaultArea = Area2.getById(defaultAreaId);
        if(defaultArea.getNumber() != null)
          superAreaCombo.setSelectedItem(defaultArea);
      }
    }
		// Create-area starts ticked only when auto-create is enabled and the instance limit still
		// allows another area.
		createAreaCheckBox.setSelected(
				LdapConfig.userAreaAutoCreate
						.isEnabledFor((TextStore) e)
						&& Area2.isWithinInstanceLimit());

		if(respondentTypeCheckBox != null) {
			respondentTypeCheckBox.setSelected(
					LdapConfig.userAreaKnownParti
							.isEnabledFor((TextStore) e));
		}
		if(tokenMailLogCheckBox != null) {
			tokenMailLogCheckBox.setSelected(
					LdapConfig.userAreaMailLogging
							.isEnabledFor((TextStore) e));
		}
		if(rawDataExportCheckBox != null) {
			rawDataExportCheckBox.setSelected(
					LdapConfig.userAreaRawExport
							.isEnabledFor((TextStore) e));
		}
	}

	@Override
	protected void setEditingInProgress(boolean inProgress) {
		super.setEditingInProgress(inProgress);
		setEnabledFlag(false);

		createAreaCheckBox.setEnabled(inProgress);
		createAreaCheckBox.setToolTipText(null);

		// At the instance limit the create-area box is forced off, disabled and given an
		// explanation, which also disables the dependent boxes below.
		if(! Area2.isWithinInstanceLimit()) {
			createAreaCheckBox.setEnabled(false);
			createAreaCheckBox.setSelected(false);
			createAreaCheckBox.setToolTipText(CreateAreaDialog.getNotAllowedMessage());
		}

		if(rawDataExportCheckBox != null) {
			// Each permission box can be used only while editing and with create-area ticked,
			// because createArea is the only place that reads them.
			rawDataExportCheckBox.setEnabled(inProgress && createAreaCheckBox.isSelected());
		}
		if(respondentTypeCheckBox != null) {
			respondentTypeCheckBox.setEnabled(inProgress && createAreaCheckBox.isSelected());
			respondentTypeCheckBox.setToolTipText(null);
		}
		if(tokenMailLogCheckBox != null) {
			tokenMailLogCheckBox.setEnabled(inProgress && createAreaCheckBox.isSelected());
			tokenMailLogCheckBox.setToolTipText(null);
		}

		if(superAreaCombo != null) {
			final Area2 superArea = superAreaCombo.getSelectedValue();

			// A visible parent cannot pass the known-respondent permission on; this matches
			// createArea, which sets hidden only when the parent is hidden too.
			if(respondentTypeCheckBox != null && superArea != null
					&& ! superArea.isHidden()) {
				respondentTypeCheckBox.setSelected(false);
				respondentTypeCheckBox.setEnabled(false);
				respondentTypeCheckBox
						.setToolTipText("im gewählten übergeordneten Teilbereich nicht erlaubt");
			}
			if(tokenMailLogCheckBox != null && superArea != null
					&& ! superArea.isMailLogAllowed()) {
				tokenMailLogCheckBox.setSelected(false);
				tokenMailLogCheckBox.setEnabled(false);
				tokenMailLogCheckBox
						.setToolTipText("im gewählten übergeordneten Teilbereich nicht erlaubt");
			}

		}
		setEnabledFlag(true);
	}

	@Override
	public void init() {
		nameField = ComponentFactory.createSizedField(20);

		rightsCombo = ComponentFactory.createActionBox(null);
		rightsCombo.setItemFormatter(AreaRole.nameFormatter);
		rightsCombo.setItems(AreaRole.getAvailableRoles());

		createAreaCheckBox = ComponentFactory.createOptionBox(
				"Gleichnamigen Teilbereich anlegen und zuordnen",
				this);
		// The parent combo and the respondent-type box exist only when Initializer.isQuestorPro()
		// is true; without the combo, new areas go under the root area.
		if(Initializer.isQuestorPro()) {
			superAreaCombo = ComponentFactory.createSelectionPanel(Application.getCurrentProject(), this);
			respondentTypeCheckBox = ComponentFactory.createOptionBox(
					"Dieser Teilbereich darf die Befragtenart \""
							+ ParticipantType.KNOWN_SUPERTYPE.getDisplayText() + "\" verwenden.",
					this);
		}
		if(Initializer.isFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
			tokenMailLogCheckBox = ComponentFactory.createOptionBox(
					"Dieser Teilbereich darf die Funktion \""
							+ Messages.getString("areaeditor.tokenmaillogging")
							+ "\" verwenden.",
					this);
		}
		if(Initializer.isFeatureAllowed(Feature.RAWDATA_EXPORT_DISALLOWED_PER_AREA)) {
			rawDataExportCheckBox = ComponentFactory.createOptionBox(
					"Dieser Teilbereich darf die Funktion \"Rohdatenexport\" verwenden.",
					this);
		}

	}

	@Override
	public void valueChanged() {
		super.valueChanged();
		// After any field change the dependent boxes are checked again, but only while the editor
		// is enabled.
		if(isEnabled())
			setEditingInProgress(isEditAllowed());
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		// The checks run in order and return the first failure: empty login, existing user, LDAP
		// connection, directory lookup, then the area rules; null means the input is valid.
		if(Stuff.isEmpty(nameField.getText(), true))
			return "Geben Sie einen LDAP Benutzer an.";
		String login = nameField.getText().trim();
		if(User.findByName(login) != null)
			return "Es existiert bereits ein Konto namens \""+ login + "\".";

		DirContext dirContext = LdapService.openContext();
		if(dirContext == null)
			return "LDAP-Konfiguration unvollständig oder falsch - keine Verbindung zum LDAP möglich.";

		try {
		  // Nutzer im LDAP suchen
			SearchResult searchResult = LdapService.findUser(dirContext,
					login);
			if(searchResult == null)
				return "Der LDAP Benutzer \"" + login + "\" wurde nicht gefunden.";
		} catch(NamingException e) {
			return "Fehler bei der Suche nach LDAP Benutzer - prüfen Sie Ihre LDAP-Konfiguration.";
		} finally {
			try {
				// The context is closed whatever the search gave, and a failure to close it is
				// ignored.
				dirContext.close();
			} catch(NamingException e) {
			}
		}
		// Without a new area, the account needs at least one area already assigned in the parent
		// dialog.
		if(parentArea.countAreas() == 0 && !createAreaCheckBox.isSelected())
			return "Das neue Konto benötigt wenigstens einen Teilbereich.";

		if(createAreaCheckBox.isSelected()) {
			Area2 existing = Area2.findByName(login);
			if(existing != null)
				return "Es existiert bereits ein Teilbereich namens \""
						+ login + "\".";

			if(! Area2.isWithinInstanceLimit())
				return CreateAreaDialog.getNotAllowedMessage();

			// When the combo is shown, a parent must be chosen, because createArea uses the
			// selection directly.
			if(superAreaCombo != null && superAreaCombo.getSelectedValue() == null)
				return "Wählen Sie einen übergeordneten Teilbereich für den neuen Teilbereich.";
		}

		return null;
	}

	@Override
	public JComponent getFocusComponent() {
		return nameField;
	}

	public Area2 createArea() {
		// Returns null when no area is requested; otherwise it creates the area under the chosen
		// parent or the root, applies the permissions and saves it.
		if(! createAreaCheckBox.isSelected())
			return null;
		String areaName = nameField.getText().trim();
		final Area2 superArea = (superAreaCombo == null) ? Area2.getRoot() :
				superAreaCombo.getSelectedValue();
		final Area2 newArea = Area2.create(areaName, superArea);
		// Each permission also needs the parent's permission, so a ticked box under a visible
		// parent still stores hidden as false.
		if(respondentTypeCheckBox != null)
			newArea.setHidden(respondentTypeCheckBox.isSelected() && superArea.isHidden());
		if(tokenMailLogCheckBox != null)
			newArea.setMailLog(tokenMailLogCheckBox.isSelected() && superArea.isMailLogAllowed());
		// The box grants raw data export, while the stored flag disallows it, so the flag is the
		// box's inverse.
		if(rawDataExportCheckBox != null)
			newArea.setRawDataExportDisallowed(!rawDataExportCheckBox.isSelected());

		newArea.save();
		return newArea;
	}
}
