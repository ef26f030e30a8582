/*
 * Exports paper questionnaire descriptions for a list of courses into a directory, naming the
 * files by a pattern of variables. check rejects selections that cannot be exported, and
 * getErrorMessage validates the directory and the pattern. getAction hands the courses, the
 * directory and the pattern to one PaperQuestionnaireDescriptionExporter that is kept for the life
 * of the dialog. The allowed pattern variables and the help text both depend on
 * Initializer.isQuestorPro.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

/**
 * Dialog zum Exportieren von Papierfragebogen-Beschreibungen.
 */
public class PaperQuestionnaireExportDialog extends DataDialog {

    private GenericTextField filenamePatternField;
    private FileChooserField directoryChooser;
    /**
     * The same exporter instance is reconfigured and returned on every getAction call.
     */
    private PaperQuestionnaireDescriptionExporter exporter = new PaperQuestionnaireDescriptionExporter();

    public PaperQuestionnaireExportDialog() {
        super("Papierfragebogen-Beschreibungen exportieren");
    }

    @Override
    public String getErrorMessage() {
        // Checks stop at the first failure: first the directory, then at least one variable in the
        // pattern, then whether every variable is allowed.
        if (directoryChooser.getSelectedFile() == null) {
            return "Sie müssen ein gültiges, schreibbares Verzeichnis wählen.";
        }
        if (Stuff.extractVariables(filenamePatternField.getText()).isEmpty()) {
            return Messages.getString("reasonnotplausible.er.novariablesinfilenamepattern");
        }
        // The allowed variable set comes from surveyTokenKeys for the database in this mode and
        // from keysWithFlag(false) otherwise. The result of invalidVariablesMessage is returned
        // unchanged as the dialog's error.
        if (Initializer.isQuestorPro()) {
            return Stuff.invalidVariablesMessage(filenamePatternField.getText(),
                    Messages.getString("reasonnotplausible.er.wrongvariablesinfilenamepattern"),
                    SettingSupport.surveyTokenKeys(Application.getDatabase(), true));
        } else {
            return Stuff.invalidVariablesMessage(filenamePatternField.getText(),
                    Messages.getString("reasonnotplausible.er.wrongvariablesinfilenamepattern"),
                    SettingSupport.keysWithFlag(false));
        }
    }

    @Override
    public ActionTask getAction() {
        // value is cast to the same course list type that check validates.
        exporter.configureAllLanguages((List<Course>) value, directoryChooser.getSelectedFile(), filenamePatternField.getText());
        return exporter;
    }

    @Override
    public String getName() {
        return "Papierfragebogen-Beschreibungen exportieren";
    }

    @Override
    public String getSubtitle() {
        return "tb_export_questionnaire_descriptions";
    }

    @Override
    public void doAction() {
    }

    @Override
    public String getActionText() {
        return "Papierfragebogen-Beschreibungen exportieren";
    }

    @Override
    public JComponent createContent() {
        filenamePatternField = GuiFactory.createSizedField2(100);
        directoryChooser = new FileChooserField(FileMode.SAVE_DIR, "export.paperxml.dir", this);
        MigPanel contentPanel = new MigPanel();
        contentPanel.add(ComponentFactory.createLabel2("Zielverzeichnis:"));
        contentPanel.add(directoryChooser.getPathField(), new CC().split(2));
        contentPanel.add(directoryChooser.getChooseButton(), new CC().tag("right").gapY("", "para").wrap());
        contentPanel.add(ComponentFactory.createLabel2("Dateinamensmuster:"), new CC().alignX("right"));
        // The pattern field is 150 minimum, 250 preferred and 400 maximum wide; split(2) keeps the
        // help button in the same cell.
        contentPanel.add(filenamePatternField, new CC().split(2).width("150:250:400"));
        // The help text is built on each request: object help with footer when isQuestorPro holds,
        // the general file-name help otherwise.
        contentPanel.add(GuiFactory.createHelpButtonFor("Hilfe zum Dateinamensmuster", evaluation -> {
            if (Initializer.isQuestorPro()) {
                return FileNameBuilder.buildObjectHelpWithFooter(evaluation, false);
            }
            return FileNameBuilder.buildHelpText(false, false);
        }), new CC().tag("right").gapY("", "para"));
        return contentPanel;
    }

    /**
     * Returns the first problem or null. A null or empty list fails at once; otherwise the courses
     * are checked in order for a main survey, then for missing results. Example: course A without
     * a main survey and with results, followed by course B with a main survey, yields the
     * main-survey message because of B.
     */
    public String validateSelection(List<Course> courses) {
        if (courses == null || courses.isEmpty()) {
            return Messages.getString("veranstaltung.nothing.selected");
        }
        for (Course course : courses) {
            if (course.getMainSurvey() != null) {
                return "Mindestens eine " + Course.getTermName() + " benutzt das Deckblattverfahren.";
            }
            if (!course.hasResults()) {
                return "Für mindestens eine " + Course.getTermName() + " wurde noch kein Papierfragebogen erzeugt.";
            }
        }
        return null;
    }

    @Override
    public String check(Object value) {
        return validateSelection((List<Course>) value);
    }
}
