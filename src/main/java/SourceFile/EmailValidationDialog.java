/*
 * Edits the subject and body of the validation e-mail. The texts are kept either once for the
 * canonical language or, when the I18N feature is allowed and per-language texts are enabled, for
 * each language of the database. The per-language check box drives onPerLanguageToggled through
 * its listener, which stores the field texts under the language shown before the switch and then
 * reloads them. validateInput saves the fields and requires the variable "validierungslink" in
 * every relevant body. createValidationButton is a separate helper that enables a button only
 * while checkValidationPage finds no problem.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public class EmailValidationDialog extends ZensusDialog {

    private TextArea bodyField;
    private GenericTextField subjectField;

    /**
     * Null when the I18N feature is not allowed; every method then works on the canonical language
     * only.
     */
    @Nullable
    private ToggleCheckBox perLanguageCheckBox;

    private boolean initialized;
    private final ToggleListener listener = new EmailValidationDialogListener(this);
    
    /**
     * Set only inside onPerLanguageToggled, so that saveTexts stores under the language shown
     * before the toggle even though the check box already reports the new state.
     */
    @Nullable
    private Language pendingLanguage;

    @Override
    public boolean validateInput() {
        String errorMessage = validateTexts();
        if (errorMessage != null) {
            SwingHelpers.showErrorDialog("Fehler", errorMessage);
            return false;
        }
        return true;
    }

    @Override
    public JComponent createContent() {
        // wrapAfter(3) gives each row a label, a field and an info button.
        MigPanel panel = new MigPanel(new LC().wrapAfter(3).alignY("top").hideMode(3));
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            perLanguageCheckBox
                    = new ToggleCheckBox(listener, "Unterschiedliche Texte pro Sprache", true, false);
            panel.add(perLanguageCheckBox, new CC().spanX());
        }

        // Info buttons are top-aligned so they line up with the first line of the tall body area.
        CC labelButtonCC = new CC().alignY("top");

        subjectField = ComponentFactory.createSizedField(100, 500);
        panel.add(ComponentFactory.createLabel2(EmailValidationParams.emailSubjectParam.getDescription()));
        panel.add(subjectField, new CC().growX().pushX());
        panel.add(ComponentFactory.createInfoButton(EmailValidationParams.emailSubjectParam.getDescription(), EmailValidationParams.emailSubjectParam.getHelpText()), labelButtonCC);

        bodyField = ComponentFactory.createTextArea((ValueChangeListener) null);
        panel.add(ComponentFactory.createLabel2(EmailValidationParams.emailContentParam.getDescription()));
        panel.add(ComponentFactory.createScrollPane(bodyField), new CC().growX().pushX().minHeight("200"));
        panel.add(ComponentFactory.createInfoButton(
                EmailValidationParams.emailContentParam.getDescription(),
                EmailValidationParams.emailContentParam.getHelpText()), labelButtonCC);
        
        return panel;
    }

    void onPerLanguageToggled() {
        if (perLanguageCheckBox == null) {
            return;
        }
        // The stored flag is read before it is overwritten, so the old mode is still known.
        Evaluation database = Application.getDatabase();
        boolean perLanguage = EmailValidationParams.languagesParam.isEnabled(database);
        boolean newMode = !perLanguageCheckBox.isUnchecked();
        EmailValidationParams.languagesParam.setEnabled(database, newMode);
        // When per-language mode is switched on from off, the fields hold canonical text, so that
        // text is saved under the canonical language. Every other case saves under the check box's
        // getFirstLanguage, and nothing is saved when that returns null.
        if (newMode && !perLanguage) {
            pendingLanguage = Language.CANONICAL_LANGUAGE;
        } else {
            pendingLanguage = perLanguageCheckBox.getFirstLanguage();
        }
        if (pendingLanguage != null) {
            saveTexts();
        }
        // Cleared before refreshFields so that later saves follow the check box again.
        pendingLanguage = null;
        refreshFields();
    }
    
    @Nullable
    protected Language getActiveLanguage() {
        if (perLanguageCheckBox == null) {
            return Language.CANONICAL_LANGUAGE;
        }
        if (pendingLanguage != null) {
            return pendingLanguage;
        }
        return perLanguageCheckBox.isUnchecked() ? Language.CANONICAL_LANGUAGE : perLanguageCheckBox.getSelectedLanguage();
    }
    
    protected void loadInitialTexts() {
        // Runs once per dialog, on the first onShow that has a check box. It puts the check box
        // into the stored mode, starting at the first database language; get(0) requires that
        // language to exist when per-language texts are enabled.
        if (!initialized && perLanguageCheckBox != null) {
            Evaluation database = Application.getDatabase();
            boolean perLanguage = EmailValidationParams.languagesParam.isEnabled(database);
            Language initialLanguage = perLanguage ? database.getLanguages().get(0) : Language.CANONICAL_LANGUAGE;
            perLanguageCheckBox.applyLanguage(database, initialLanguage.getTwoLetterCode(), perLanguage);
            initialized = true;
            return;
        }
    }
    
    @Override
    public void onShow() {
        loadInitialTexts();
        // The fields are loaded after the check box is set up, so they show the text for its
        // selected language.
        refreshFields();
    }

    @Override
    public String createTitle() {
        return EmailValidationParams.getInstance().shortTitle();
    }

    private void refreshFields() {
        Evaluation database = Application.getDatabase();
        // Reads the check box directly instead of calling getActiveLanguage; pendingLanguage is
        // already null whenever this method runs.
        Language activeLanguage = perLanguageCheckBox == null || perLanguageCheckBox.isUnchecked() ? Language.CANONICAL_LANGUAGE : perLanguageCheckBox.getSelectedLanguage();
        subjectField.setText(EmailValidationParams.emailSubjectParam.getText(database, activeLanguage));
        bodyField.setText(EmailValidationParams.emailContentParam.getText(database, activeLanguage));
    }

    private void saveTexts() {
        Language activeLanguage = getActiveLanguage();
        if (activeLanguage == null) {
            return;
        }
        Evaluation database = Application.getDatabase();
        EmailValidationParams.emailSubjectParam.setText(database, activeLanguage, subjectField.getText());
        EmailValidationParams.emailContentParam.setText(database, activeLanguage, bodyField.getText());
    }

    private String validateTexts() {
        Evaluation database = Application.getDatabase();
        // Saves first, so the check sees what is in the fields now.
        saveTexts();
        // In per-language mode each database language is checked and only the first body lacking
        // the variable is reported; otherwise only the canonical body is checked.
        if (EmailValidationParams.languagesParam.isEnabled(database)) {
            for (Language language : database.getLanguages()) {
                if (!Stuff.hasVariable(EmailValidationParams.emailContentParam.getText(database, language), "validierungslink")) {
                    return  "Der E-Mail-Text für die Sprache %s enthält nicht die Variable $$%s$$".formatted(
                        language.getDisplayName(), "validierungslink");
                }
            }
        } else {
            if (!Stuff.hasVariable(EmailValidationParams.emailContentParam.getText(database, Language.CANONICAL_LANGUAGE), "validierungslink")) {
                return "Der E-Mail-Text enthält nicht die Variable $$%s$$".formatted("validierungslink");
            }
        }
        return null;
    }

    public IconButton createValidationButton(JTextComponent textArea, Evaluation qp) {
        IconButton validationButton = ComponentFactory.createDialogButton("E-Mail-Validierung konfigurieren", this);
        // Debounce: each edit of the template restarts a single-shot 500 ms timer, so the check
        // runs once typing pauses for half a second. The button state is set only by this timer,
        // so no check happens before the first edit.
        Timer validationTimer = new Timer(500, event -> {
            String errorMessage = checkValidationPage(qp, textArea.getText());
            if (errorMessage == null) {
                validationButton.setEnabled(true);
                validationButton.setToolTipText("E-Mail-Validierung konfigurieren");
            } else {
                validationButton.setEnabled(false);
                validationButton.setToolTipText(errorMessage);
            }
        });
        validationTimer.setRepeats(false);
        textArea.getDocument().addUndoableEditListener(event -> {
            if (validationTimer.isRunning()) {
                validationTimer.restart();
            } else {
                validationTimer.start();
            }
        });
        return validationButton;
    }

    /**
     * Returns the first failed requirement in this order: the review page must be shown for qp,
     * the template must contain "emailvalidation", and the current evaluation's mail setting id
     * must not be -1. Returns null when all three pass.
     */
    private static String checkValidationPage(Evaluation qp, String template) {
        if (PortalSettings.questConfirm.getValue(qp) == ReviewPageMode.NONE) {
            return "Die Prüfseite muss angezeigt werden.";
        }
        if (!Stuff.hasVariable(template, "emailvalidation")) {
            return "Die Prüfseite muss die Variable \"%s\" enthalten.".formatted(Messages.getDdValueFormatted("emailvalidation", true));
        }
        if (PortalSettings.mailSettingId.getValue(Evaluation.getCurrent()) == -1) {
            return "Es ist keine E-Mail-Konfiguration für das Portal eingestellt. Bitte wenden Sie sich an die Koordination.";
        }
        return null;
    }
}
