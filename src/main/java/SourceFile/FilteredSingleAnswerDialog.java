/*
 * Dialog that gathers the options for a filtered single-answer evaluation of the surveys held in
 * the inherited value, and turns them into an export task. Three sub-dialogs, all built with this
 * dialog as owner, report back: question selection through setSelectedQuestionIds, grouping
 * through setGrouping, and filtering through onSelectionChanged. Each callback stores the choice
 * in fields, updates a summary label and repacks. doAction refreshes the sub-dialogs from the
 * current survey list. getAction writes the stored choices into the shared
 * FilteredSingleAnswerSettings instance and configures an EvaluationReportTask with it.
 * createContent must have run first, because these methods use the labels and choosers it creates.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class FilteredSingleAnswerDialog extends DataDialog<List<Course>>
        implements SelectionListener3
{
    private QuestionSelectionDialog questionDialog;
    private GroupingDialog groupingDialog;
    private DisplayOptionsDialog optionsDialog;
    private FilterDialog2 filterDialog;

    /**
     * Filters from the last onSelectionChanged call; null until then, and passed as they are to
     * the base-data check in getAction.
     */
    private List<Filter3> surveys;
    /**
     * Quota flag that arrived with the filters; it is handed to the base-data check together with
     * them.
     */
    private boolean surveysFlag;

    private JLabel questionCountLabel;
    private JLabel groupingLabel;
    private JLabel filterLabel;
    private DocTypeComboBox formatChooser;
    /**
     * Created only when the questionnaire i18n feature is allowed; otherwise it stays null, and
     * getSelectedLanguage then falls back to the default language.
     */
    private FallbackLanguageField languageCombo;
    private DataBasisComboBox plausibilityChooser;
    private ListenedCheckBox incompleteOnlineCheckBox;
    private TranslationEditorPanel fileNamePatternField;

    private ScanInputFileSetting targetDirChooser;

    /**
     * null stands for all questions; otherwise it holds the chosen IDs, which getAction passes
     * unchanged to the settings as filter IDs.
     */
    private List<Integer> selectedQuestionIds;
    /**
     * Grouping state from setGrouping. A grouping counts as used when either the question ID or
     * the attribute name is non-null.
     */
    private Integer groupingQuestionId;
    private List<Integer> groupingAnswerIds;
    private String groupingAttribute;
    private List<String> groupingValues;

    /**
     * Creates the Dialog.
     */
    public FilteredSingleAnswerDialog()
    {
        super("Gefilterte Einzelantwort-Auswertung erzeugen");
    }

    @Override
    public String getActionText()
    {
        return getTitle();
    }

    @Override
    public String getName()
    {
        return getTitle();
    }

    @Override
    public String getSubtitle()
    {
        return "tb_create_filtered_single_answer_evaluation";
    }

    @Override
    public void onSelectionChanged(List<Filter3> filters, boolean quotaActive)
    {
        surveys = filters;
        surveysFlag = quotaActive;
        filterLabel.setText(FilterDialog2.describeFilters(filters));
        pack();
    }

    @Override
    public ActionTask getAction()
    {
        Evaluation project = Application.getDatabase();

        // The language is resolved once here and reused for both the file pattern and the task, so
        // the two always match.
        Language language = getSelectedLanguage();
        boolean includePending =
                incompleteOnlineCheckBox.isSelected();
        // For example, attribute grouping alone, with no question ID, still gives true.
        boolean useGrouping = groupingQuestionId != null
                              || groupingAttribute != null;

        // Base data is built from the surveys, the pending-state choice, the filters, the grouping
        // flag and the data-basis selection.
        BaseEvalData totalsProvider =
                BaseEvalData.createChecked(value,
                        PendingState.fromPending(includePending), surveys,
                        surveysFlag, useGrouping,
                        plausibilityChooser.getSelection()
                                .getValue(), ReportType3.REPORT);
        // A null result from createChecked stops the action: getAction returns null instead of a
        // task.
        if (totalsProvider == null)
        {
            return null;
        }

        @SuppressWarnings("unchecked")
        Vector<ReportType> insts = new Vector<ReportType>();
        // The settings object is a shared singleton, the same one the display options dialog
        // edits. The question and grouping choices are written into it before it is added as the
        // only report type.
        FilteredSingleAnswerSettings settings =
                FilteredSingleAnswerSettings.getInstance();
        settings.setFilterIds(selectedQuestionIds);
        settings.setGrouping(groupingQuestionId, groupingAnswerIds,
                groupingAttribute, groupingValues);
        insts.add(settings);

        // Maps that single report type to its file-name builder, using the pattern in the resolved
        // language, the same language getErrorMessage checked for an empty pattern.
        HashMap<ReportType, FileNameBuilder> namer =
                new HashMap<ReportType, FileNameBuilder>();
        String pattern = settings.getFilePattern(language);
        namer.put(settings, new FileNameBuilder(pattern, PathMode.SURVEY));

        // The chosen result format supplies the extension for the export file namer; the format
        // choice is saved before the task is built.
        ResultFormat resultFormat = formatChooser.calculateWidth();
        formatChooser.saveSelectedDocType();
        EvaluationReportTask task =
                new EvaluationReportTask(project);

        // Passes the target directory, the report types with their namer, the surveys, the format,
        // the language and the base data; every other flag and slot is given false or null.
        task.configure(targetDirChooser.getPath(), insts, false,
                false, false, false, false, namer,
                value, null, new ExportFileNamer(project,
                        resultFormat.getExtension()), null, null, null,
                resultFormat, language, false, totalsProvider, null);

        return task;
    }

    /**
     * @return The selected question IDs.
     */
    public List<Integer> getSelectedQuestionIds()
    {
        return selectedQuestionIds;
    }

    /**
     * @param v The question IDs to set, null stands for "all questions".
     */
    public void setSelectedQuestionIds(List<Integer> v)
    {
        selectedQuestionIds = v;
        // For example, a list of 3 IDs shows "3 Fragen ausgewählt", while null shows "alle
        // Fragen".
        if (v != null)
        {
            questionCountLabel.setText(v.size() + " Fragen ausgewählt");
        }
        else
        {
            questionCountLabel.setText("alle Fragen");
        }
        // pack resizes the dialog to fit the new label text.
        pack();
    }

    /**
     * @param questionId The question ID for by-question grouping, null means:
     *                   no by-question grouping.
     * @param answerIds  The answer IDs for by-question grouping, null means: no
     *                   by-question grouping.
     * @param attribute  The survey attribute for by-survey grouping, null means
     *                   no by-survey grouping.
     * @param values     The attribute values to group on, null if attribute is
     *                   null.
     */
    public void setGrouping(Integer questionId, List<Integer> answerIds,
                            String attribute, List<String> values)
    {
        groupingQuestionId = questionId;
        groupingAnswerIds = answerIds;
        groupingAttribute = attribute;
        groupingValues = values;

        // Question grouping takes precedence for the label when both kinds are set; answerIds must
        // then be non-null, or size() fails.
        if (groupingQuestionId != null)
        {
            groupingLabel.setText(
                    "nach Frage (" + answerIds.size() + " Antworten)");
        }
        else if (groupingAttribute != null)
        {
            Evaluation project = Application.getDatabase();
            // values must be non-null when an attribute is given. Example: 1 value gives "(1
            // Wert)", 3 values give "(3 Werte)".
            int valueCount = values.size();
            // The stored database name of the attribute is mapped back through ParticipantField
            // before it is shown.
            groupingLabel.setText("nach Befragtenspalte \""
                                  + ParticipantField
                                          .fromDbName(project,
                                                  groupingAttribute)
                                  + "\" (" + valueCount + " Wert"
                                  + (valueCount > 1 ? "e" : "") + ")");
        }
        else
        {
            groupingLabel.setText("ohne Gruppierung");
        }

        pack();
    }

    @Override
    public void doAction()
    {
        // Both sub-dialogs compare the surveys against those they saw last and reset the grouping
        // only on a change, so repeated calls with the same surveys keep the user's choices.
        questionDialog.updateFromSelection(value);
        groupingDialog.updateFromSelection(value);
        filterDialog.setCatalogs(Application.getDatabase().getCatalogs());

        // The language combo exists only when the i18n feature is allowed; here it is refilled
        // with the surveys' common languages.
        if (languageCombo != null)
        {
            languageCombo.setLanguages(
                    Course.getCommonLanguages(value), false);
        }

        // The pattern field is told the language now in effect, which may differ after the combo
        // was refilled.
        Language lang = getSelectedLanguage();
        fileNamePatternField.updateLanguage(lang);

        targetDirChooser.reset();
    }

    @Override
    public JComponent createContent()
    {
        // Every component the other methods rely on is created here, so this must run before
        // doAction, getAction or getErrorMessage.
        targetDirChooser =
                new ScanInputFileSetting(FileDialogMode.SAVE_DIR, "qpgenresults", this);
        formatChooser = new DocTypeComboBox();
        plausibilityChooser = new DataBasisComboBox();
        incompleteOnlineCheckBox = new ListenedCheckBox(
                "mit unvollständigen Onlinebewertungen", null);
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
        {
            languageCombo = new FallbackLanguageField(null, null,
                    "<Keine gemeinsame Sprache vorhanden>");
            // Switching the language makes the file-name pattern field show the pattern for that
            // language.
            languageCombo.addActionListener(e ->
            {
                Language selectedLang = getSelectedLanguage();
                fileNamePatternField.setLanguage(selectedLang);
            });
        }
        fileNamePatternField = new TranslationEditorPanel(
                FilteredSingleAnswerSettings.filePattern);
        ScrollablePanel panel;
        // Three columns: right-aligned labels, a gap of 5, then left-aligned controls.
        // wrapAfter(3) starts a new row after every three cells, and spanX lets a control take the
        // rest of its row.
        panel = new ScrollablePanel(new LC().wrapAfter(3).fill(),
                new AC().align("right").gap("5").align("left"));
        panel.add(GuiFactory.createLabel2("Format"));
        panel.add(formatChooser, new CC().spanX());
        // The data-basis row is shown only with the plausibility feature, but the chooser is
        // created regardless and read in getAction.
        if (Initializer.isFeatureAllowed(Feature.PLAUSI))
        {
            panel.add(plausibilityChooser.calculateWidth());
            panel.add(plausibilityChooser);
            panel.add(plausibilityChooser.getHelpButton());
        }
        panel.add(GuiFactory.createLabel2("Daten"));
        panel.add(incompleteOnlineCheckBox, new CC().spanX());
        if (languageCombo != null)
        {
            panel.add(GuiFactory.createLabel2("Sprache"));
            panel.add(languageCombo, new CC().spanX());
        }

        // options
        panel.add(GuiFactory.createLabel2(
                Messages.getString("generic.ti.options")));
        optionsDialog = new DisplayOptionsDialog();
        panel.add(GuiFactory.createDialogButton(optionsDialog),
                new CC().wrap());

        // question selection
        panel.add(GuiFactory.createLabel2("Fragen"));
        questionDialog = new QuestionSelectionDialog(this);
        // split(2) puts the dialog button and the count label in one cell, which leaves the third
        // column for the help button.
        panel.add(GuiFactory.createDialogButton(questionDialog),
                new CC().split(2));
        questionCountLabel = GuiFactory.createLabel2("alle Fragen");
        panel.add(questionCountLabel);
        panel.add(GuiFactory.createButton("Hilfe zur Fragenauswahl",
                "Die Auswertung kann alle Fragen enthalten, oder auf bestimmte Fragen von Interesse"
                        + " reduziert werden."));

        // grouping
        panel.add(GuiFactory.createLabel2("Gruppierung"));
        groupingDialog = new GroupingDialog(this);
        panel.add(GuiFactory.createDialogButton(groupingDialog),
                new CC().split(2));
        groupingLabel = GuiFactory.createLabel2("ohne Gruppierung");
        panel.add(groupingLabel);
        // The help text mentions grouping by respondent data only when the participant type's
        // mapping is known, the same test GroupingDialog uses to show that option.
        panel.add(GuiFactory.createHelpButtonFor("Hilfe zur Gruppierung",
                project -> {
                    return "Ohne Gruppierung erhält man eine einzige fortlaufende "
                            + "Liste für die einzelnen Fragebögen.\n\nMit Gruppierung wird für jede"
                            + " Gruppe eine neue Seite begonnen, und wieder von 1 an gezählt."
                            + "\n\nEs kann nach Antworten auf Multiple-Choice-Fragen "
                            + (FilterOperator
                            .isMappingKnown(project.getParticipantType())
                            ? "oder nach Befragtendaten "
                            : "") + "gruppiert werden.";
                }));

        // result filtering
        panel.add(GuiFactory.createLabel2("Bewertungen filtern"));
        filterDialog = new FilterDialog2(this);
        panel.add(GuiFactory.createDialogButton(filterDialog),
                new CC().split(2));
        filterLabel = GuiFactory.createLabel2("ohne Filterung");
        panel.add(filterLabel);
        panel.add(FilterDialog2.createHelpButton());

        // file name pattern
        panel.add(GuiFactory.createLabel2("Muster für Dateinamen"));
        panel.add(fileNamePatternField.getComponent(),
                new CC().growX());
        panel.add(GuiFactory.createHelpButtonFor("Muster für Dateinamen",
                project -> FileNameBuilder
                        .buildObjectHelpWithFooter(project, false)));

        // target directory
        panel.add(GuiFactory.createLabel2("Zielverzeichnis"));
        // Path field and choose button share one cell; wrap ends the final row.
        panel.add(targetDirChooser.getPathField(), new CC().split(2));
        panel.add(targetDirChooser.getChooseButton(), new CC().wrap());

        return panel;
    }

    @Override
    public String check(List<Course> surveys)
    {
        // Surveys with no catalog in common are rejected outright; otherwise the message from
        // RawDataExporter.checkResults is returned as it is.
        SortedSet<FragenkatalogQuestionCatalog> cats =
                FragenkatalogQuestionCatalog.intersectQuestions(surveys);

        if (cats.size() == 0)
        {
            return "Die gewählten " + Course.getTermNamePlural()
                    + " haben keine gemeinsamen Kataloge.";
        }

        return RawDataExporter.checkResults(surveys);
    }

    @Override
    public String getErrorMessage()
    {
        // Checks run in order (directory chosen, directory usable, pattern non-empty for the
        // resolved language), and the first failure's message is returned; null means every check
        // passed.
        String path = targetDirChooser.getPath();
        if (path == null)
        {
            return "Kein Zielverzeichnis gewählt.";
        }
        else if (!Stuff.isUsableDirectory(path))
        {
            return "Zielverzeichnis nicht benutzbar.";
        }

        if (Stuff.isEmpty(fileNamePatternField.getPattern(
                getSelectedLanguage())))
        {
            return "Bitte geben Sie ein Dateinamensmuster an";
        }

        return null;
    }

    /**
     * Both a missing selection and the canonical entry are replaced by the default language, so
     * callers never receive the canonical language from here.
     */
    private Language getSelectedLanguage()
    {
        Language lang = null;
        if (languageCombo != null)
        {
            lang = languageCombo.getSelectedLanguage();
        }
        if (lang == null || lang == Language.CANONICAL_LANGUAGE)
        {
            lang = Language.getDefaultLanguage();
        }
        return lang;
    }
}
