/*
 * Builds the shared form for dialogs that edit an evaluation's properties: a name, a description,
 * an optional range type with a period suffix and a label preview, an optional range and default
 * languages, and an end date that can be picked or cleared. createContent creates every component
 * and wires listeners that send edits of the name, the suffix and the range type into
 * updateDisplayName. That method rebuilds the preview and switches between the name row and the
 * suffix rows. The updating flag is shared by both methods to suppress preview updates while the
 * form is built and while an update is running. validateInput checks the name against
 * resolveContext and the subclass's getQuestionnaire.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Dimension;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.lang3.StringUtils;

/**
 * Gemeinsame Basis für Dialoge zu den Eigenschaften einer Evaluation.
 */
public abstract class AbstractEvaluationDialog extends ZensusDialog {

    private static final Logger logger = Logger.getLogger(AbstractEvaluationDialog.class.getName());
    
    protected JLabel summaryLabel;
    private JLabel nameLabel;
    protected GenericTextField nameField;
    protected GenericTextField descriptionField;
    
    protected JLabel endDateLabel;
    /**
     * Calendar object that the date picker writes into in place. It keeps its value when the end
     * date is cleared, so reopening the picker starts from the last chosen day.
     */
    protected Calendar endDate;
    protected IconButton endDateButton;
    private DayPickerDialog datePicker;
    private Area2 context;
    protected RangeComboBox rangeSelector;
    protected RangeTypeComboBox rangeTypeCombo;
    /**
     * When false, the end date counts as removed: the label shows "Keines" and the clear button is
     * disabled, while endDate itself is left untouched.
     */
    protected boolean endDateEnabled = true;
    protected JButton clearEndDateButton;

    private JLabel displayLabelCaption;
    private GenericTextField displayLabelField;
    private JLabel periodSuffixLabel;
    GenericTextField periodSuffixField;
    /**
     * Guard for updateDisplayName, which runs only while this is true. createContent clears it
     * during construction and updateDisplayName clears it while it works, so document and combo
     * events raised meanwhile do nothing.
     */
    protected boolean updating = true;
    /**
     * Languages shown in languagesLabel. createContent starts the list with just the default
     * language, and DefaultLanguageDialog replaces the whole list on confirmation.
     */
    List<Language> defaultLanguages;
    IconButton languagesButton;
    JLabel languagesLabel;

    protected AbstractEvaluationDialog(String title) {
        super(title);
    }

    /**
     * With a null context, resolveContext falls back to the application's project.
     */
    protected AbstractEvaluationDialog(String title, Area2 context) {
        super(title);
        this.context = context;
    }

    @Override
    public JComponent createContent() {
        // Turned off first because the listeners added below can fire before every component
        // exists. For example, updateDisplayName reads periodSuffixField, which is created only
        // after nameField already has its listener.
        updating = false;
        nameLabel = ComponentFactory.createLabel2("Name:");
        nameField = ComponentFactory.createSizedField(30, 60);
        descriptionField = ComponentFactory.createSizedField(30, 200);
        summaryLabel = new JLabel();
        rangeSelector = new RangeComboBox(null, true);
        datePicker = new DayPickerDialog();
        // The end date defaults to today until the user picks another day.
        endDate = DayPickerDialog.getToday();
        // The picker copies the chosen day into the existing endDate object and re-enables the end
        // date, so a cleared date comes back on the next pick.
        datePicker.setSubmitListener(() -> {
            datePicker.copyTo(endDate);
            endDateEnabled = true;
            updateEndDateDisplay();
        });
        endDateLabel = ComponentFactory.createLabel2(Stuff.formatDay(endDate.getTime()));
        ImageIcon cancelIcon = new ImageIcon(ImageLoader.loadImageSized("cancel_filter", SwingHelpers.TINY_ICON_SIZE));
        clearEndDateButton = ComponentFactory.createIconButton(
            cancelIcon, 
            new Dimension(cancelIcon.getIconWidth(), cancelIcon.getIconHeight()), 
            "Enddatum entfernen");
        // Clearing only flips endDateEnabled; the last date stays in endDate and is offered again
        // by the picker.
        clearEndDateButton.addActionListener(event -> {
            endDateEnabled = false;
            updateEndDateDisplay();
        });
        endDateButton = ComponentFactory.createButton("Wählen...");
        endDateButton.addActionListener(event -> {
            datePicker.selectDate(endDate);
            datePicker.setVisible(true);
        });
        // One listener instance serves both the name field and the period suffix field, since both
        // feed the preview label.
        PreviewUpdateListener previewUpdateListener = new PreviewUpdateListener(this);
        nameField.getDocument().addDocumentListener(previewUpdateListener);
        displayLabelCaption = ComponentFactory.createLabel2("Angezeigte Bezeichnung:");
        displayLabelField = ComponentFactory.createSizedField2(30);
        // The preview field is read-only, borderless and transparent so that it looks like a
        // label.
        displayLabelField.setEditable(false);
        displayLabelField.setBorder(null);
        displayLabelField.setOpaque(false);
        rangeTypeCombo = new RangeTypeComboBox(null, true, false);
        rangeTypeCombo.addActionListener(event -> {
            // Switching to no range type while the trimmed name is empty prefills the name from
            // getQuestionnaire. When getQuestionnaire returns null the prefill is skipped. The
            // setText call also fires the name field's listener.
            if (rangeTypeCombo.getSelectedKind().equals(GlobalEvaluation.NONE) && nameField.getText().trim().isEmpty() && getQuestionnaire() != null) {
                nameField.setText(getQuestionnaire().getName());
            }
            updateDisplayName();
        });
        periodSuffixLabel = ComponentFactory.createLabel2("Zeitraumzusatz:");
        periodSuffixField = ComponentFactory.createSizedField(30, 60, null);
        periodSuffixField.getDocument().addDocumentListener(previewUpdateListener);
        // Sets the label and the clear button to match the initially enabled end date.
        updateEndDateDisplay();
        languagesButton = ComponentFactory.createButton("Wählen...");
        languagesButton.addActionListener(event -> ActionRunner.execute(new DefaultLanguageDialog(this)));
        languagesLabel = ComponentFactory.createLabel();
        defaultLanguages = new LinkedList<>();
        defaultLanguages.add(Language.getDefaultLanguage());
        updateLanguagesLabel();
        
        // Two columns of label and control. hideMode(3) makes hidden components take no space, so
        // the rows that updateDisplayName hides collapse.
        MigPanel generalPanel = new MigPanel(new LC().wrapAfter(2).alignY("top").hideMode(3));
        
        generalPanel.add(summaryLabel, new CC().spanX(2));
        // The range type, suffix and preview rows exist only in this case; currentRangeType
        // likewise reads the combo only here.
        if (Application.isHeadless()) {
            generalPanel.add(ComponentFactory.createLabel2("Zeitraum"));
            generalPanel.add(rangeTypeCombo, new CC().growX());
            generalPanel.add(periodSuffixLabel);
            generalPanel.add(periodSuffixField, new CC().growX());
            generalPanel.add(displayLabelCaption, new CC().gapY("10", "10"));
            generalPanel.add(displayLabelField, new CC().gapY("10", "10").growX());
        }
        generalPanel.add(nameLabel);
        generalPanel.add(nameField, new CC().growX());
        if (Initializer.isFeatureAllowed(Feature.RANKING_MULTI_EVAL_PROFILE)) {
            generalPanel.add(ComponentFactory.createLabel2("Bereich"));
            // split(2) keeps the range selector and its info button in one cell of the second
            // column.
            generalPanel.add(rangeSelector, new CC().split(2).growX());
            generalPanel.add(ComponentFactory.createInfoButton(
                            "Bereich",
                            "Sie können hier einen Bereich angeben, damit diese Evaluation bei einem Bereichs-Ranglisten-Längsschnitt über den angegebenen Bereich mit eingeschlossen wird."));
        }
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            generalPanel.add(ComponentFactory.createLabel2("Standard-Sprachen:"));
            generalPanel.add(languagesLabel, new CC().split(3).growX());
            generalPanel.add(languagesButton);
            generalPanel.add(ComponentFactory.createInfoButton(
                    "Standard-Sprachen", 
                    "Die hier ausgewählten Sprachen werden neu erzeugten Veranstaltungen automatisch zugeordnet. Sie können die Sprachen bei jeder einzelnen Veranstaltung anpassen, dies sind lediglich die Standard-Werte für neue Veranstaltungen."));
        }
        generalPanel.add(ComponentFactory.createLabel2("Enddatum"));
        // split(4) places the date label, the clear button, the pick button and the info button in
        // one cell.
        generalPanel.add(endDateLabel, new CC().split(4).growX());
        generalPanel.add(clearEndDateButton);
        generalPanel.add(endDateButton);
        generalPanel.add(ComponentFactory.createInfoButton(
                "Enddatum",
                """
                <html>Das &quot;Enddatum&quot; wird zum Sortieren der Evaluationen und im Bereichs-Ranglisten-Längsschnitt verwendet.<br>Sie können z.B. das ungefähre Ende der Evaluation verwenden.<br>Das Enddatum lässt sich jederzeit verändern, ohne dass<br>dies Auswirkungen auf den Ablauf einer Evaluation hat.</html>"""));

        generalPanel.add(ComponentFactory.createLabel2("Beschreibung"));
        generalPanel.add(descriptionField, new CC().split(2).growX());
        generalPanel.add(ComponentFactory.createInfoButton("Beschreibung", "<html>Die Beschreibung wird nur programmintern verwendet und dient dazu, ergänzende Informationen zur Evaluation zu speichern.</html>"));
        // Preview updates are allowed again only once the whole form exists.
        updating = true;
        return generalPanel;
    }

     /**
      * Syncs the label and the clear button with endDateEnabled; called after every change to the
      * end date.
      */
     protected void updateEndDateDisplay() {
        if (endDateEnabled) {
            endDateLabel.setText(Stuff.formatDay(endDate.getTime()));
            clearEndDateButton.setEnabled(true);
        } else {
            endDateLabel.setText("Keines");
            clearEndDateButton.setEnabled(false);
        }
    }

    
    /**
     * Without the range type row the evaluation is always treated as having no range type, so
     * validateInput then always requires a name.
     */
    protected GlobalEvaluation currentRangeType() {
        if (Application.isHeadless()) {
            return rangeTypeCombo.getSelectedKind();
        }
        return GlobalEvaluation.NONE;
    }

    @Override
    public boolean validateInput() {
        // With a range type the name checks are skipped; in that case updateDisplayName has hidden
        // the name row in favour of the suffix and the preview.
        if (currentRangeType() != GlobalEvaluation.NONE) {
            return true;
        }
        // The name is compared trimmed, and a name that already exists in resolveContext for the
        // same questionnaire is rejected.
        String newName = nameField.getText().trim();
        if (Stuff.isBlank(newName)) {
            ComponentFactory.showErrorDialog("Die Evaluation muss einen Namen haben.");
            return false;
        }
        if (Evaluation.existsWithName(resolveContext(), newName, getQuestionnaire())) {
            ComponentFactory.showErrorDialog("Eine Evaluation diesen Namens existiert bereits für diesen Teilbereich.\nBitte wählen Sie einen anderen.");
            return false;
        }
        return true;
    }
    
    /**
     * Supplies the evaluation whose name prefills nameField and which is passed to the
     * duplicate-name check; the code allows it to be null.
     */
    protected abstract Evaluation getQuestionnaire();

    protected void updateDisplayName() {
        // Returns at once while the form is being built or while another call is running, so
        // events raised during this update do not re-enter it.
        if (!updating) {
            return;
        }
        updating = false;
        GlobalEvaluation kind = currentRangeType();
        String text = EvaluationInfo.buildLabel(
            nameField.getText(), 
            kind, 
            periodSuffixField.getText(), 
            true, 
            resolveContext());
        // With no range type only the name row is visible; otherwise the suffix row and the built
        // label preview take its place.
        boolean none = kind == GlobalEvaluation.NONE;
        nameLabel.setVisible(none);
        nameField.setVisible(none);
        periodSuffixLabel.setVisible(!none);
        periodSuffixField.setVisible(!none);
        displayLabelCaption.setVisible(!none);
        displayLabelField.setVisible(!none);
        displayLabelField.setText(text);
        displayLabelField.setToolTipText(text);
        updating = true;
        // pack resizes the dialog to fit the rows that were just shown or hidden.
        pack();
    }

    /**
     * Prefers the context given to the constructor and otherwise uses the current project.
     */
    protected Area2 resolveContext() {
        if (context != null) {
            return context;
        }
        return Application.getProject();
    }

    /**
     * Shows "keine" for an empty list, otherwise the languages joined by ", " using each
     * language's toString.
     */
    protected void updateLanguagesLabel() {
        if (defaultLanguages.isEmpty()) {
            languagesLabel.setText("keine");
        } else {
            languagesLabel.setText(StringUtils.join(defaultLanguages, ", "));
        }
    }
}
