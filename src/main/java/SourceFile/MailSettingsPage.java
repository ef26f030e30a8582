/*
 * Panel that lists mail configurations in a MailSettingsTableModel table, with actions to create,
 * test, delete and mark for log sending, and an editor for one configuration. refresh runs the
 * base refresh, loads all settings into the table model through getHeaderText, and then reports
 * any configuration with validation errors in one dialog. The action sections, the editor and the
 * table model are each created on first request and then reused.
 */
package SourceFile;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class MailSettingsPage extends BasePanel {

    private List<DataSection<List<MailSetting>>> sections;
    private MailConfigDialog settingsManager;
    private MailSettingsTableModel tableModel;

    public MailSettingsPage() {}

    /**
     * Created on first use; showItem and setData both go through this one editor instance.
     */
    protected MailSettingsPanel getSettingsManager() {
        if (settingsManager == null) {
            settingsManager = new MailConfigDialog();
        }
        return settingsManager;
    }

    @Override
    protected List<DataSection<List<MailSetting>>> getExtraActions() {
        // Built on the first call and cached, so later calls return the same action objects.
        if (sections == null) {
            sections = new ArrayList<>();

            List creationActions = new ArrayList<>();
            creationActions.add(new ConfigCreateDialog());
            creationActions.add(new SingleSelectionItem(this, TestMailForm.create()));
            sections.add(new SectionGroup(ActionType.CREATE, creationActions));

            List cleanupActions = new ArrayList<>();
            // Deletion is wrapped in a confirmation that names the selected configurations through
            // getDisplayName.
            cleanupActions.add(new ConfirmDialog(
                    new MultiItemAction(new DeleteObjectAction("Konfigurationen", "Mindestens eine dieser Konfigurationen wird in einer Aufgabe verwendet.")),
                    "Folgende Konfigurationen unwiderruflich löschen?",
                    "Wirklich löschen?",
                    MailSettingsPage::getDisplayName));
            sections.add(new SectionGroup(ActionType.CLEANUP, cleanupActions));

            List changeActions = new ArrayList<>();
            changeActions.add(new SingleSelectionItem(this, new ActionWrapper<>(
                    new MarkLogSendAction())));
            sections.add(new SectionGroup(ActionType.CHANGE, changeActions));
        }
        return sections;
    }

    @Override
    protected ScrollablePanel createHeader2(Color color) {
        return createTitledPanel("E-Mail-Konfigurationen", color);
    }

    @Override
    protected List<ObservableTab<MailSetting>> onEnter() {
        return null;
    }

    protected MailSettingsTableModel getTableModel() {
        if (tableModel == null) {
            tableModel = new MailSettingsTableModel();
        }
        return tableModel;
    }

    @Override
    protected void showItem(@NotNull Object obj) {
        // obj must be a MailSetting; the editor receives it through applyValue.
        MailSetting show = (MailSetting) obj;

        removeSetting(show);
    }

    @Override
    protected void setData(@NotNull Object obj) {
        // obj must be a MailSetting; the editor receives it through applyTo.
        addSetting((MailSetting) obj);
    }

    protected void addSetting(@NotNull MailSetting setting) {
        getSettingsManager().applyTo(setting);
    }

    protected void removeSetting(@NotNull MailSetting setting) {
        getSettingsManager().applyValue(setting);
    }

    @Override
    protected void getHeaderText() {
        // Does nothing until getTableModel has created the model; after that, the model's rows are
        // replaced by every stored mail setting.
        if (tableModel == null) {
            return;
        }
        tableModel.applyColumnWidths(MailSetting.getAll());
    }

    @Override
    protected AbstractDataTableModel onLeave() {
        return getTableModel();
    }

    @Override
    protected AbstractModelEditor getTitle() {
        return getSettingsManager();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Rows are reloaded before validation, and validation fetches MailSetting.getAll again on
        // its own.
        getHeaderText();

        showInvalidConfigs();
    }

    public void showInvalidConfigs() {
        // Collects the errors of all invalid configurations into one HTML string. For example, a
        // configuration with two errors adds a line break, its name in bold and a colon, then a
        // two-item bulleted list.
        StringBuilder errors = new StringBuilder();
        List<MailSetting> settings = MailSetting.getAll();
        for (MailSetting ns : settings) {
            List<String> invalid = ns.getValidationErrors();
            if (!invalid.isEmpty()) {
                String errorList = StreamEx.of(invalid).map(HtmlTags::wrapListItem).joining("", "<ul>", "</ul>");
                errors.append("<br/>").append(HtmlTags.wrapBold(ns.getName9())).append(":").append("<br/>")
                        .append(errorList);
            }
        }

        // The dialog appears only if at least one configuration failed validation.
        if (errors.length() > 0) {
            SwingHelpers.showErrorDialog(
                    "Ungültige E-Mail-Konfigurationen",
                    HtmlTags.wrapHtml("<p>Folgende E-Mail-Konfigurationen sind ungültig:</p>" + errors));
        }
    }

    @Override
    protected String isShowErrorDialog() {
        return "E-Mail";
    }

    @Override
    public String getIconName() {
        return "email";
    }

    @Override
    public String getFinishError() {
        return "E-Mail";
    }

    @Override
    public String getAction() {
        return "Konfigurationen f\u00fcr E-Mail-Versand";
    }

    /**
     * Label function for the delete confirmation; objects that are not mail settings get an empty
     * label.
     */
    private static String getDisplayName(Object o) {
        if (o instanceof MailSetting) {
            return ((MailSetting) o).getName9();
        } else {
            return "";
        }
    }
}
