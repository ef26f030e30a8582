/*
 * Lets the user name the key column of a project, either by picking an existing column from a list
 * or by entering a new name and description. The constructor builds the list of offered names once
 * with getFreeColumnNames, where a null entry means a new column can still be created. onShow and
 * updateFields then show, hide, enable or disable the controls from that list and the current
 * selection. When the dialog is confirmed, submitted puts the name into an empty free-column slot
 * and an empty key-column slot where it is missing, registers it, saves the project and, when mode
 * change is off, fills in missing course keys. Cancelling sets the cancelled flag and, with
 * allowModeChange, switches the survey type.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class KeyColumnDialog extends ZensusDialog implements SubmitListener3 {
    private static final Logger logger =
            Logger.getLogger(KeyColumnDialog.class.getName());

    private Evaluation project;
    private JLabel existingLabel;
    private JLabel newLabel;
    private AutoSizeComboBox existingColumnBox;
    private GenericTextField newNameField;
    private GenericTextField newDescriptionField;
    /**
     * Names offered in the combo box, built once in the constructor; a null element is present
     * only when a new column can be created, and then it comes first.
     */
    private List<String> freeColumns;
    /**
     * When true, cancelling switches the survey type and board-election projects get default field
     * text; when false, submitting also fills in course key values.
     */
    private boolean allowModeChange;
    /**
     * Cleared through setNotifyChanges; when false, submitted skips the application refresh.
     */
    private boolean notifyChanges;
    /**
     * Set only by cancel and read through isCancelled.
     */
    private boolean cancelled;

    /**
     * The choices reflect the project as it is when the dialog is constructed, not when it is
     * shown.
     */
    KeyColumnDialog(Evaluation project, boolean allowModeChange) {
        this.project = project;
        this.allowModeChange = allowModeChange;
        freeColumns = getFreeColumnNames(project);

        notifyChanges = true;
        cancelled = false;

        // The dialog listens to its own submit, so submitted runs once the input is accepted.
        addSubmitListener(this);
    }

    @Override
    public String createTitle() {
        return "Schlüssel-Spalte benennen";
    }

    /**
     * Fails only when no combo entry is selected and the name field is empty by Stuff.isEmpty;
     * when both are given the input passes and getKeyName prefers the combo selection.
     */
    @Override
    public boolean validateInput() {
        if (existingColumnBox.getSelectedItem() == null &&
                Stuff.isEmpty(newNameField.getText(), true)) {
            GuiFactory.showErrorDialog(
                    "Es muss entweder eine existierende freie Spalte " +
                            "gewählt oder ein Name für eine neue freie Spalte " +
                            "angegeben werden.");
            return false;
        }
        return true;
    }

    /**
     * The existing-column row is hidden when the list has no real names, that is when it is empty
     * or holds only the null marker. Otherwise the combo box gets the whole list, including the
     * null entry that stands for "no existing column", e.g. [null, Gruppe].
     */
    @Override
    public void onShow() {
        if (freeColumns.isEmpty() || (freeColumns.size() == 1 && freeColumns.get(0) == null)) {
            existingLabel.setVisible(false);
            existingColumnBox.setVisible(false);
            newLabel.setVisible(false);
        } else {
            existingLabel.setVisible(true);
            existingColumnBox.setVisible(true);
            existingColumnBox.setItemArray(freeColumns.toArray());
            newLabel.setVisible(true);
        }
        updateFields();
    }

    /**
     * Called on show and on every combo selection change, so the new-column fields always follow
     * the current choice.
     */
    private void updateFields() {
        String selected = (String) existingColumnBox.getSelectedItem();
        // A missing null marker means there is no empty free slot or no empty key slot, so a new
        // column cannot be placed and both new-column fields are disabled whatever is selected.
        if (!freeColumns.contains(null)) {
            String disabled = "Es existieren keine ungenutzten freien " +
                    "Spalten für Befragte/Gruppen UND Wellen/Kategorien.";
            newNameField.setEnabled(false);
            newNameField.setToolTipText(disabled);
            newDescriptionField.setEnabled(false);
            newDescriptionField.setToolTipText(disabled);
        } else if (selected != null) {
            String disabled = "Es ist bereits eine existierende freie Spalte gewählt.";
            newNameField.setEnabled(false);
            newNameField.setToolTipText(disabled);
            newDescriptionField.setEnabled(false);
            newDescriptionField.setToolTipText(disabled);
        } else {
            newNameField.setEnabled(true);
            newNameField.setToolTipText(null);
            newDescriptionField.setEnabled(true);
            newDescriptionField.setToolTipText(null);
        }
        // Repacks because the row visibility set in onShow can change the preferred size.
        pack();
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    /**
     * The flag is set before super.cancel so isCancelled reports true afterwards. With
     * allowModeChange the survey type is switched to MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES and
     * saved; otherwise only a message is shown.
     */
    @Override
    public void cancel() {
        cancelled = true;
        if (allowModeChange) {
            GuiFactory.showErrorDialog(
                    "Sie haben keine freie Spalte gewählt, es wird daher " +
                            "der Projektmodus \"" +
                            SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES.getLabel() +
                            "\" eingestellt.");
            project.setSurveyType(SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES);
            project.save();
        } else {
            GuiFactory.showErrorDialog(
                    "Sie haben keine freie Spalte gewählt, es wird daher " +
                            "der Projektmodus nicht geändert.");
        }
        super.cancel();
    }

    /**
     * onShow, updateFields and the getters use the components created here, so they depend on this
     * method having run first.
     */
    @Override
    public JComponent createContent() {
        // Two columns per row; hideMode(3) makes hidden components take no space, so hiding the
        // existing-column row in onShow leaves no gap.
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2).hideMode(3));
        JLabel explanation = GuiFactory.createLabel3(Stuff.wrapText("Für die Verknüpfung der Befragten bzw. " +
                "Gruppen mit Kategorien ist ein Schlüssel nötig. Legen Sie nun " +
                "fest, wie die Schlüssel-Spalte heißt.", 70, false));
        existingLabel =
                GuiFactory.createLabel2("Eine existierende freie Spalte wählen:");
        existingColumnBox = GuiFactory.createActionBox(null);
        // These initial items stay only when onShow finds no real names; otherwise they are
        // replaced by freeColumns.
        existingColumnBox.setItemArray(ParticipantEditor.NO_ACTION_DEFAULT);
        existingColumnBox.addActionListener(e -> updateFields());
        newLabel = GuiFactory.createLabel2("Eine neue freie Spalte anlegen:");
        // The callback shows an error once the entered text reaches 20 characters.
        newNameField = new GenericTextField(20, Math.min(20, 20), () -> {
            if (newNameField.getText().length() >= 20) {
                SwingHelpers.showErrorMessage("Die Länge des Schlüssels ist auf 20 Zeichen beschränkt.");
            }
        }, true, 10);
        newDescriptionField = GuiFactory.createSizedField(20, 100);

        panel.add(explanation, new CC().spanX(2).split(2).wrap());
        panel.add(existingLabel,
                new CC().gapLeft("10px").spanX().gapTop("unrel"));
        // skip(1) leaves the first cell empty so the combo box lines up under the indented label.
        panel.add(existingColumnBox, new CC().skip(1).gapLeft("10px"));
        panel.add(newLabel,
                new CC().gapLeft("10px").spanX().gapTop("unrel"));
        panel.add(GuiFactory.createLabel2("Name:"),
                new CC().gapLeft("20px").alignX("right"));
        panel.add(newNameField, new CC().gapLeft("10px").growX());
        panel.add(GuiFactory.createLabel2("Beschreibung:"),
                new CC().gapLeft("20px").alignX("right"));
        panel.add(newDescriptionField, new CC().gapLeft("10px").growX());


        // Only board-election projects with mode change allowed get a prefilled name and
        // description, which the user can still overwrite.
        if (allowModeChange && project.getSurveyType().equals(SurveyType.BOARD_ELECTION)) {
            newNameField.setText("WählerInnenGruppe");
            newDescriptionField.setText("Schlüssel zur Unterscheidung von WählerInnen-Gruppen");
        }
        return panel;
    }

    /**
     * The combo selection wins; the trimmed new name is used only when nothing is selected and the
     * field is enabled. Returns null when neither source gives a value.
     */
    private String getKeyName() {
        String keyName = null;
        if (existingColumnBox.isEnabled()) {
            keyName = (String) existingColumnBox.getSelectedItem();
        }
        if (keyName == null && newNameField.isEnabled()) {
            keyName = newNameField.getText().trim();
        }
        return keyName;
    }

    /**
     * For a selected name the description is looked up first among the free columns and then among
     * the key columns; indexes start at 1 and 0 means not found. Only if that yields nothing is
     * the trimmed text of an enabled description field used, which may be an empty string.
     */
    private String getKeyDescription() {
        String description = null;
        if (existingColumnBox.isEnabled()) {
            String keyName = (String) existingColumnBox.getSelectedItem();
            if (keyName != null) {
                int freeColumnIndex = project.findFreeColumnIndex(keyName);
                if (freeColumnIndex > 0) {
                    description = project.getFreeColumnDescription(freeColumnIndex);
                } else {
                    int keyColumnIndex = project.findKeyColumnIndex(keyName);
                    if (keyColumnIndex > 0) {
                        description = project.getKeyColumnDescription(keyColumnIndex);
                    }
                }
            }
        }
        if (description == null && newDescriptionField.isEnabled()) {
            description = newDescriptionField.getText().trim();
        }
        return description;
    }

    @Override
    public void submitted() {
        String keyName = getKeyName();
        String description = getKeyDescription();
        // Nothing is changed when the resolved name is null or empty.
        if (!Stuff.isEmpty(keyName, true)) {
            // A name not yet among the free columns goes into the lowest-numbered empty slot of
            // the five, and the participant selection cache is cleared because the column set
            // changed.
            if (project.findFreeColumnIndex(keyName) == 0) {
                // new column! pick target column
                int targetIndex = 0;
                for (int i = 1; i <= 5; i++) {
                    if (project.getFreeColumnName(i) == null) {
                        targetIndex = i;
                        break;
                    }
                }
                project.setFreeColumnName(targetIndex, keyName);
                project.setFreeColumnDescription(targetIndex, description);

                ParticipantSelection.clearCache();
            }
            // Checked separately from the free columns, so an existing free column chosen here
            // also becomes a key column, and a new name ends up in both.
            if (project.findKeyColumnIndex(keyName) == 0) {
                // pick free key column slot
                int targetIndex = 0;
                for (int i = 1; i <= Initializer.getKeyColumnCount(); i++) {
                    if (project.getKeyColumnName(i) == null) {
                        targetIndex = i;
                        break;
                    }
                }
                project.setKeyColumnName(targetIndex, keyName);
                project.setKeyColumnDescription(targetIndex, description);
            }
            // Runs after both slots are filled, so the key index looked up below refers to the
            // slot just written.
            project.registerKeyColumn(keyName);
            project.save();

            if (!allowModeChange) {
                // now set the key attribute of the courses, if not yet set
                int keyIndex = project.findKeyColumnIndex(keyName);
                // For unique-keyed survey types each course needs a distinct id: empty ids and ids
                // already used by an earlier course are replaced with getName15 plus " (n)" until
                // unused. Example: three courses named Math without ids get Math, Math (1) and
                // Math (2).
                if (project.getSurveyType().isUniqueKeyed()) {
                    Set<String> uniqueSet = new HashSet<>();
                    for (Course course : project.getCourses()) {
                        String id = course.getFreeAttribute(keyIndex);
                        if (id == null || id.isEmpty() || uniqueSet.contains(id)) {
                            // find an unused name by appending a number
                            String base = course.getName15();
                            int number = 1;
                            String suffix = "";
                            while (uniqueSet.contains(base + suffix)) {
                                suffix = " (" + number + ")";
                                number++;
                            }
                            id = base + suffix;

                            course.setFreeAttribute(keyIndex, id);
                            course.save();
                        }
                        uniqueSet.add(id);
                    }
                } else {
                    // Here only empty ids are filled with getName15; repeated ids are left as they
                    // are.
                    for (Course course : project.getCourses()) {
                        String id = course.getFreeAttribute(keyIndex);
                        if (id == null || id.isEmpty()) {
                            id = course.getName15();
                            course.setFreeAttribute(keyIndex, id);
                            course.save();
                        }
                    }
                }
            }

            // The refresh needs both notifyChanges and an initialized application.
            if (notifyChanges) {
                Refreshable initializedApplication =
                        Application.getInitializedApplication();
                if (initializedApplication != null) {
                    initializedApplication.refresh();
                }
            }
        }
    }

    void setNotifyChanges(boolean notifyChanges) {
        this.notifyChanges = notifyChanges;
    }

    /**
     * Builds the choices from the key slots 1 to getKeyColumnCount and the five free-column slots.
     * A leading null is added only when both kinds have an empty slot. A key name is offered when
     * a free slot is empty or it already is a free column; a free-column name is offered once when
     * a key slot is empty or it already is a key column. Example: free slots A to E all used, key
     * slots [A, empty] gives [A, B, C, D, E] with no null.
     */
    public static List<String> getFreeColumnNames(Evaluation project) {
        boolean hasFreeKeyColumn = false;
        for (int i = 1; i <= Initializer.getKeyColumnCount(); i++) {
            if (project.getKeyColumnName(i) == null) {
                hasFreeKeyColumn = true;
                break;
            }
        }
        boolean hasFreeColumn = false;
        for (int i = 1; i <= 5; i++) {
            if (project.getFreeColumnName(i) == null) {
                hasFreeColumn = true;
                break;
            }
        }

        List<String> keyColumnNames = new ArrayList<>();
        for (int i = 1; i <= Initializer.getKeyColumnCount(); i++) {
            String keyColumn = project.getKeyColumnName(i);
            if (keyColumn != null) {
                keyColumnNames.add(keyColumn);
            }
        }
        List<String> freeColumnNames = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            String freeColumn = project.getFreeColumnName(i);
            if (freeColumn != null) {
                freeColumnNames.add(freeColumn);
            }
        }

        List<String> result = new ArrayList<>();
        if (hasFreeKeyColumn && hasFreeColumn) {
            result.add(null);
        }
        for (String keyColumn : keyColumnNames) {
            if (hasFreeColumn || freeColumnNames.contains(keyColumn)) {
                result.add(keyColumn);
            }
        }
        for (String freeColumn : freeColumnNames) {
            if (!result.contains(freeColumn) &&
                    (hasFreeKeyColumn || keyColumnNames.contains(freeColumn))) {
                result.add(freeColumn);
            }
        }
        return result;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
