/*
 * Edits the settings that control LDAP accounts for the current evaluation: which users get
 * access, whether accounts are created automatically, their role, and which areas new accounts
 * get. createContent builds all widgets and must run before refresh, which loads the settings into
 * them; reload writes the widgets back into Settings. Both end with the same state rules, kept by
 * updateEnabledStates, which each radio button calls on change. Stored area ids are checked on
 * load, and a deleted or archived area is cleared from the settings with an info message.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class LdapConfigPanel extends AbstractView {
    static final Logger logger = Logger.getLogger(LdapConfigPanel.class.getName());

    @Override
    public String getTitleKey() {
        return "LDAP Konfiguration";
    }

    private JTextField groupNameField = ComponentFactory.createTextField(40);
    /**
     * These fields stay null until createContent runs; refresh, reload and updateEnabledStates use
     * them without null checks.
     */
    private ModeRadioButton allAccessRadio = null;
    private ModeRadioButton groupsOnlyRadio = null;
    private ModeRadioButton autoCreateNoRadio = null;
    private ModeRadioButton autoCreateYesRadio = null;
    private ModeRadioButton ownAreaRadio = null;
    private ModeRadioButton commonAreaRadio = null;
    private ModeRadioButton ownAndCommonAreaRadio = null;
    private ModeRadioButton noAreaRadio = null;
    private FontComboBox roleCombo;
    private QuestionComboBox<Area2> commonAreaCombo;
    /**
     * Created only in QuestorPro mode, so every use checks for null.
     */
    private AreaComboBox parentAreaCombo;
    /**
     * The three option boxes exist only when their mode or feature is enabled, hence the null
     * checks wherever they are read or written.
     */
    private ListenedCheckBox subjectTypeToggle;
    private ListenedCheckBox tokenMailToggle;
    private ListenedCheckBox rawExportToggle;

    @Override
    protected String isShowErrorDialog() {
        return "LDAP Konfiguration";
    }

    @Override
    public String getFinishError() {
        return "LDAP Konfiguration";
    }

    @Override
    public String getAction() {
        return "LDAP Konfiguration";
    }

    @Override
    public String getIconName() {
        return "ldap_configuration";
    }

    /**
     * Loads the stored settings into the widgets and may change the settings themselves when a
     * stored area no longer exists.
     */
    @Override
    public void refresh() {
        final Evaluation evaluation = Evaluation.getCurrent();

        final boolean allAccess = Settings.userAccAll.getBoolean(evaluation);
        allAccessRadio.setSelected(allAccess);
        groupsOnlyRadio.setSelected(!allAccess);

        groupNameField.setText(Settings.userAccGroups.getString(evaluation));

        final boolean autoCreate = Settings.userAutoCreate.getBoolean(evaluation);
        autoCreateYesRadio.setSelected(autoCreate);
        autoCreateNoRadio.setSelected(!autoCreate);

        // The role is stored as a database id string and turned back into an AreaRole for the
        // combo.
        roleCombo.setSelectedItem(AreaRole.fromDbId(Settings.userRole.getString(evaluation)));

        commonAreaCombo.setItemsList(Area2.forUser(Application.getCurrentUser()), true);
        // Stored value: a positive area id, 0 for no common area, or -1 when no area should be
        // created at all, as written by reload.
        int areaId = Settings.userAreaAutoAssign.getInt(evaluation);
        if (areaId > 0) {
            Area2 area = Area2.getById(areaId);
            // A deleted or archived area is treated like no selection: the setting is reset to 0
            // and the local areaId follows, so the radio choice below sees 0.
            if (area.getId() != null && !area.isArchived()) {
                commonAreaCombo.setSelectedItem(area);
            } else {
                commonAreaCombo.setSelectedItem(null);
                areaId = 0;
                Settings.userAreaAutoAssign.setInt(evaluation, 0);
                boolean resetToGroups = false;
                // With no common area and no own area creation, automatic account creation is
                // switched off as well, both in the settings and on the radio; the info text
                // mentions this only in that case.
                if (!Settings.userAreaAutoCreate.getBoolean(evaluation)) {
                    resetToGroups = true;
                    Settings.userAutoCreate.setBoolean(evaluation, false);
                    autoCreateNoRadio.setSelected(true);
                }
                ComponentFactory.showInfo("Teilbereich gelöscht",
                        "Der zuvor gewählte allgmeine Teilbereich, der neuen Konten zugeordnet werden sollte, existiert nicht mehr (oder wurde archiviert).\n\nDie Auswahl dieses Teilbereichs wurde daher soeben entfernt."
                                + (resetToGroups ? "\n\nDa auch keine gleichnamigen Teilbereiche für automatisch angelegte Konten angelegt werden sollten, wurde soeben auch die Option \"Neue Konten automatisch anlegen\" auf \"Nein\" zurückgesetzt." : ""));
            }
        }
        if (parentAreaCombo != null) {
            parentAreaCombo.refresh();
            int id = Settings.userAreaParentArea.getInt(evaluation);
            if (id > 0) {
                Area2 area = Area2.getById(id);
                if (area.getId() != null && !area.isArchived()) {
                    parentAreaCombo.setSelectedItem(area);
                } else {
                    // Index 0 is the combo's first entry, used as the cleared choice when the
                    // stored parent area is gone.
                    parentAreaCombo.setSelectedIndex(0);
                    Settings.userAreaParentArea.setInt(evaluation, 0);
                    ComponentFactory.showInfo("Teilbereich gelöscht",
                            "Der zuvor gewählte übergeordnete Teilbereich für neue Konten-Teilbereiche existiert nicht mehr (oder wurde archiviert).\n\nDie Auswahl des übergeordneten Teilbereichs wurde daher soeben entfernt.");
                }
            }
        }
        // Maps settings back to one radio: own area creation on with an area id gives own plus
        // common, an id alone gives common, 0 gives own area, and -1 gives no area. Example:
        // auto-create areas off and id 0 selects ownAreaRadio.
        if (Settings.userAreaAutoCreate.getBoolean(evaluation) && areaId > 0) {
            ownAndCommonAreaRadio.setSelected(true);
        } else if (areaId > 0) {
            commonAreaRadio.setSelected(true);
        } else if (areaId == 0) {
            ownAreaRadio.setSelected(true);
        } else {
            noAreaRadio.setSelected(true);
        }

        if (tokenMailToggle != null) {
            tokenMailToggle.setSelected(Settings.userAreaMailLogging.getBoolean(evaluation));
        }
        if (subjectTypeToggle != null) {
            subjectTypeToggle.setSelected(Settings.userAreaKnownParti.getBoolean(evaluation));
        }
        if (rawExportToggle != null) {
            rawExportToggle.setSelected(Settings.userAreaRawExport.getBoolean(evaluation));
        }
        // Run last so enabled states match the values just loaded.
        updateEnabledStates();
    }

    /**
     * Writes the widget states into the settings of the current evaluation, first correcting a
     * common-area choice that has no area selected.
     */
    @Override
    public void reload() {
        final Evaluation evaluation = Evaluation.getCurrent();

        // The combo is enabled only for the common or own-plus-common choice, so this catches a
        // required common area left empty. Own plus common falls back to own area; plain common
        // turns automatic creation off.
        if (autoCreateYesRadio.isSelected() &&
                commonAreaCombo.isEnabled() &&
                commonAreaCombo.getSelectedValue() == null) {
            GuiFactory.showInfoMessage("Kein allgemeiner Teilbereich ausgewählt",
                    "Sie haben angegeben, dass neu angelegten Konten ein allgemeiner Teilbereich\n" +
                            "zugeordnet werden soll, jedoch haben Sie keinen solchen ausgewählt.\n\n" +
                            "Es wird also auch kein allgemeiner Teilbereich zugeordnet werden.\n\n" +
                            (ownAndCommonAreaRadio.isSelected() ? "Die Auswahl wird hiermit auf \"" + ownAreaRadio.getText() + "\" zurückgesetzt!" :

                                    ("Da es ohne Teilbereichszuordnung keinen Sinn macht, automatisch Konten anzulegen,\n" +
                                            "wird hiermit die Auswahl für \"Neue Konten automatisch anlegen\" auf \"Nein\" zurückgesetzt!")));
            if (ownAndCommonAreaRadio.isSelected()) ownAreaRadio.setSelected(true);
            else autoCreateNoRadio.setSelected(true);
        }

        Settings.userAccAll.setBoolean(evaluation, allAccessRadio.isSelected());
        Settings.userAccGroups.setString(evaluation, groupNameField.getText());

        Settings.userAutoCreate.setBoolean(evaluation, autoCreateYesRadio.isSelected());
        Settings.userRole.setString(evaluation, ((AreaRole) roleCombo.getSelectedItem()).getDbId());

        // Own areas are created for both the own and the own-plus-common choice.
        boolean autoCreateAreas = ownAreaRadio.isSelected() || ownAndCommonAreaRadio.isSelected();
        Settings.userAreaAutoCreate.setBoolean(evaluation, autoCreateAreas);
        // A disabled combo counts as no common area, whatever it still shows.
        Area2 commonArea = commonAreaCombo.isEnabled() ? commonAreaCombo.getSelectedValue() : null;
        // Encodes the area choice read by refresh: the area id, otherwise -1 for "no area" and 0
        // for every other case.
        Settings.userAreaAutoAssign.setInt(evaluation, commonArea == null ?
                noAreaRadio.isSelected() ? -1 : 0 :
                commonArea.getId());
        if (parentAreaCombo != null) {
            Area2 parentArea = parentAreaCombo.isEnabled() ? parentAreaCombo.getSelectedArea() : null;
            // A disabled or empty parent combo stores 0, which refresh treats as no parent area.
            Settings.userAreaParentArea.setInt(evaluation, parentArea == null ? 0 : parentArea.getId());
        }
        if (tokenMailToggle != null) {
            Settings.userAreaMailLogging.setBoolean(evaluation, tokenMailToggle.isSelected());
        }
        if (subjectTypeToggle != null) {
            Settings.userAreaKnownParti.setBoolean(evaluation, subjectTypeToggle.isSelected());
        }
        if (rawExportToggle != null) {
            Settings.userAreaRawExport.setBoolean(evaluation, rawExportToggle.isSelected());
        }
    }

    /**
     * Builds every widget and fills the fields used by the other methods; feature flags decide
     * which optional parts are created.
     */
    @Override
    protected JComponent createContent() {
        // wrapAfter(1) puts each component on its own row unless a split constraint places the
        // following components in the same cell.
        MigPanel migPanel = new MigPanel(new LC().wrapAfter(1));

        // split(3) keeps the config, test and certificate buttons on one row.
        migPanel.add(ComponentFactory.createDialogButton(new LdapConfigDialog()), new CC().split(3));
        migPanel.add(ComponentFactory.createDialogButton(new LdapTestDialog()),
                new CC().gapLeft("unrel"));
        // The certificate dialog is created once here and shown again on each click.
        final LdapSslCertificateDialog sslCertificateDialog = new LdapSslCertificateDialog(this, AppFrame.getFrame());
        JButton button = new JButton(Messages.getString("sslcertificatedialog.ti"));
        button.addActionListener(e -> sslCertificateDialog.setVisible(true));
        migPanel.add(button, new CC().gapLeft("unrel"));

        final DeleteObsoleteLdapAccesses deleteObsoleteLdapAccesses = new DeleteObsoleteLdapAccesses();
        final JComponent launcher = ComponentFactory.createActionLauncher(deleteObsoleteLdapAccesses,
                deleteObsoleteLdapAccesses.getName());
        migPanel.add(launcher, new CC().gapTop("unrel"));


        // Shared by the radio buttons and the parent area combo, so any change recomputes the
        // enabled states.
        final ValueChangeListener listener = this::updateEnabledStates;

        migPanel.add(ComponentFactory.createHtmlLabel(
                        HtmlUtils.bold("Einstellungen für LDAP-Konten")),
                new CC().split(2).gapTop("unrel"));
        migPanel.add(ComponentFactory.createUsageButton("Einstellungen für LDAP-Konten",
                "Änderungen an den Einstellungen werden beim Verlassen der Sicht übernommen.\n\n" +
                        "Die hier gewählten Einstellungen für neue Konten werden genutzt, wenn die Option \"Neue Konten automatisch anlegen\" aktiviert ist, "
                        +
                        "und sich jemand, der bislang noch kein Konto hat, erfolgreich per LDAP authentifiziert.\n\n" +
                        "Außerdem dienen diese Einstellungen auch als Vorgaben beim händischen Anlegen neuer Zugänge für LDAP-Konten.")

        );

        migPanel.add(ComponentFactory.createHtmlLabel(HtmlUtils.italic("Zugang gewähren für")),
                new CC().gapTop("unrel"));

        allAccessRadio = new ModeRadioButton("Alle", listener);
        groupsOnlyRadio = new ModeRadioButton("Nur bestimmte Gruppen", listener);

        // Each ButtonGroup makes its radios mutually exclusive, which the refresh and reload logic
        // relies on when it selects only one radio.
        final ButtonGroup groupAcc = new ButtonGroup();
        groupAcc.add(allAccessRadio);
        groupAcc.add(groupsOnlyRadio);

        migPanel.add(allAccessRadio, new CC().split(2));
        migPanel.add(groupsOnlyRadio);

        migPanel.add(ComponentFactory.createHtmlLabel(Settings.userAccGroups.getLabel() + ": "),
                new CC().split(3));
        migPanel.add(groupNameField);
        migPanel.add(ComponentFactory.createUsageButton(
                Settings.userAccGroups.getLabel(), Settings.userAccGroups.getDescription()));

        migPanel.add(ComponentFactory.createHtmlLabel(HtmlUtils.italic("Neue Konten automatisch anlegen")),
                new CC().gapTop("unrel"));

        autoCreateYesRadio = new ModeRadioButton("Ja", listener);
        autoCreateNoRadio = new ModeRadioButton("Nein", listener);
        final ButtonGroup groupCreate = new ButtonGroup();
        groupCreate.add(autoCreateYesRadio);
        groupCreate.add(autoCreateNoRadio);

        migPanel.add(autoCreateYesRadio, new CC().split(2));
        migPanel.add(autoCreateNoRadio);

        migPanel.add(ComponentFactory.createLabel("Rolle für neu angelegte Konten"),
                new CC().split(2).gapTop("unrel"));
        // Created without a listener, so changing the role does not recompute enabled states.
        roleCombo = ComponentFactory.createComboBox((ValueChangeListener) null);
        roleCombo.setFormatter(AreaRole.nameFormatter);
        roleCombo.setItems(AreaRole.getAll());
        migPanel.add(roleCombo);

        migPanel.add(ComponentFactory.createHtmlLabel(HtmlUtils.italic("Teilbereiche für neue Konten")),
                new CC().gapTop("unrel"));

        ownAreaRadio = new ModeRadioButton("eigenen Teilbereich anlegen", listener);
        commonAreaRadio = new ModeRadioButton("allgemeinen Teilbereich zuordnen", listener);
        ownAndCommonAreaRadio = new ModeRadioButton("eigenen Teilbereich anlegen + allgemeinen Teilbereich zuordnen", listener);
        noAreaRadio = new ModeRadioButton("keinen Teilbereich anlegen", listener);

        final ButtonGroup groupArea = new ButtonGroup();
        groupArea.add(ownAreaRadio);
        groupArea.add(commonAreaRadio);
        groupArea.add(ownAndCommonAreaRadio);
        groupArea.add(noAreaRadio);

        migPanel.add(ownAreaRadio);
        migPanel.add(commonAreaRadio);
        migPanel.add(ownAndCommonAreaRadio);
        migPanel.add(noAreaRadio);

        commonAreaCombo = new QuestionComboBox<Area2>(
                null,
                "Allg. Teilbereich wählen", "Keine Teilbereiche vorhanden");
        migPanel.add(ComponentFactory.createLabel("allgemeinen Teilbereich wählen"),
                new CC().split(2));
        migPanel.add(commonAreaCombo);

        // The parent area combo and the known-supertype option exist only in QuestorPro mode.
        if (Initializer.isQuestorPro()) {
            parentAreaCombo = ComponentFactory.createAreaComboBox(Application.getCurrentUser(), listener);
            migPanel.add(ComponentFactory.createLabel("übergeordneten Teilbereich für neue Teilbereiche wählen"),
                    new CC().split(2));
            migPanel.add(parentAreaCombo);

            subjectTypeToggle = ComponentFactory.createOptionBox("neue Teilbereiche dürfen die Befragtenart " +
                    "\"" + ParticipantType.KNOWN_SUPERTYPE.getDisplayText() + "\" verwenden.", null);
            migPanel.add(subjectTypeToggle);
        }

        // The token mail and raw export options are added only when their features are allowed.
        if (Initializer.isFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
            tokenMailToggle = ComponentFactory.createOptionBox("neue Teilbereiche dürfen die Funktion " +
                    "\"" + Messages.getString("areaeditor.tokenmaillogging") + "\" verwenden.", null);
            migPanel.add(tokenMailToggle);
        }

        if (Initializer.isFeatureAllowed(Feature.RAWDATA_EXPORT_DISALLOWED_PER_AREA)) {
            rawExportToggle = ComponentFactory.createOptionBox("neue Teilbereiche dürfen die Funktion \"Rohdatenexport\" verwenden.", null);
            migPanel.add(rawExportToggle);
        }

        // The area access dialog button is offered only in Unizensus mode.
        if (Initializer.isUnizensusMode()) {
            migPanel.add(ComponentFactory.createHtmlLabel(HtmlUtils.italic("Zugriff auf Teilbereiche für LDAP-Konten")),
                    new CC().gapTop("unrel"));
            migPanel.add(ComponentFactory.createHtmlLabel("Wenn Sie einem Teilbereich eine LDAP-Gruppe zuordnen, dann erhalten alle LDAP-Konten dieser Gruppe Zugriff, alle anderen LDAP-Konten nicht.<br>" +
                    "Nicht-LDAP-Konten sind hiervon nicht beeinflusst. Den Zugriff auf Teilbereiche ohne LDAP-Gruppe ordnen Sie weiter von Hand zu."));
            migPanel.add(ComponentFactory.createDialogButton(new LdapAreaAccessDialog()));
        }

        return migPanel;
    }

    /**
     * Enables controls according to the current radio choices: the group field only when access is
     * not for all users, the area radios and role only when accounts are created automatically,
     * the common area combo only for common or own-plus-common, and the option boxes and parent
     * combo only when own areas are created.
     */
    private void updateEnabledStates() {
        final boolean allAccess = allAccessRadio.isSelected();
        groupNameField.setEnabled(!allAccess);

        final boolean autoCreate = autoCreateYesRadio.isSelected();
        ownAreaRadio.setEnabled(autoCreate);
        commonAreaRadio.setEnabled(autoCreate);
        ownAndCommonAreaRadio.setEnabled(autoCreate);
        noAreaRadio.setEnabled(autoCreate);
        roleCombo.setEnabled(autoCreate);

        // Both the common and the own-plus-common choice need a common area.
        final boolean commonAreaSelected = commonAreaRadio.isSelected() ||
                ownAndCommonAreaRadio.isSelected();
        commonAreaCombo.setEnabled(autoCreate && commonAreaSelected);
        final boolean ownAreaSelected = ownAreaRadio.isSelected() ||
                ownAndCommonAreaRadio.isSelected();

        if (rawExportToggle != null) {
            rawExportToggle.setEnabled(autoCreate && ownAreaSelected);
        }

        if (tokenMailToggle != null) {
            // Tooltips are cleared first, so a restriction from an earlier parent area does not
            // linger.
            tokenMailToggle.setToolTipText(null);
            tokenMailToggle.setEnabled(autoCreate && ownAreaSelected);
        }
        if (subjectTypeToggle != null) {
            subjectTypeToggle.setToolTipText(null);
            subjectTypeToggle.setEnabled(autoCreate && ownAreaSelected);
        }
        // Runs after the general enabling so that a parent area's restrictions override it,
        // turning off and disabling an option the parent area does not allow.
        if (parentAreaCombo != null) {
            parentAreaCombo.setEnabled(autoCreate && ownAreaSelected);
            final Area2 parentArea = parentAreaCombo.getSelectedArea();
            if (tokenMailToggle != null) {
                // A parent area without token mail logging forces that option off, whatever was
                // loaded or enabled before.
                if (parentArea != null && !parentArea.isTokenMailLoggingAllowed()) {
                    tokenMailToggle.setSelected(false);
                    tokenMailToggle.setEnabled(false);
                    tokenMailToggle.setToolTipText("im gewählten übergeordneten Teilbereich nicht erlaubt");
                }
            }
            if (subjectTypeToggle != null) {
                if (parentArea != null && !parentArea.isKnownSupertypeAllowed()) {
                    subjectTypeToggle.setSelected(false);
                    subjectTypeToggle.setEnabled(false);
                    subjectTypeToggle.setToolTipText("im gewählten übergeordneten Teilbereich nicht erlaubt");
                }
            }
        }
    }
}
