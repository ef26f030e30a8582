/*
 * Dialog action that produces questionnaires as PDF output for a list of courses, and cover
 * letters as well for pseudonymous-like participant types. The constructor picks default file name
 * patterns from the participant type and survey type and assembles the option panels. doAction
 * fills those panels from the courses before display, and updateEnabledState re-shows panels
 * whenever the output mode changes. getAction turns the choices into either a PDF preview task or
 * a print task, and check rejects course lists that cannot be produced. A language list set
 * through setLanguages replaces the languages gathered from the courses in each of these steps.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class QuestionnaireCreateAction extends GroupedSetting<List<Course>> implements NameListProvider {

    private final PreviewModePanel modeSelector;
    private PaperSettingsPanel2 coverLetterPanel;
    private VariableSelectionPanel groupSelector;
    private PrintFilterPanel filterPanel;
    private ValueFilterPanel filterOptions;
    /**
     * Each of these three panels holds the file choice and duplex settings for one output mode;
     * only the panel for the current mode shows its file chooser.
     */
    private final PrintOptionsPanel realOptions, previewOptions;
    private final PrintOptionsPanel coverLetterOptions;
    private final @NonNls InfoPanel2 outputHeader;
    private InfoPanel2 groupsHeader;
    private InfoPanel2 respondentsHeader;
    private InfoPanel2 respondentFilterHeader;
    /**
     * Null unless set through setLanguages; null means the languages are taken from the courses'
     * groups.
     */
    private List<Language> languages;
    private final PanelDialog coverLetterSettings;
    private TwoOnOnePanel twoOnOneOptions;
    private final CoverLetterSetting coverLetterToggle;
    /**
     * When true, the preview mode and the cover letter paper panel are left out, and check
     * requires existing results instead of rejecting courses that already have them.
     */
    private final boolean showPageNumber;

    public QuestionnaireCreateAction() {
        // Pseudonymous-like participant types get a title that also mentions cover letters.
        this(Application.getDatabase().getParticipantType().isPseudonymousLike() ?
                "Fragebogen/Anschreiben erzeugen" : "Fragebogen erzeugen", false);
    }

    public QuestionnaireCreateAction(String title, boolean showPageNumbers) {
        super(title);
        showPageNumber = showPageNumbers;
        Evaluation evaluation = Application.getDatabase();
        ParticipantType type = evaluation.getParticipantType();
        Setting2 defaultFileNamePattern;
        Setting2 defaultPreviewFileNamePattern;
        Setting2 defaultFileNamePatternCoverLetter;
        // The default patterns come from a two-by-two choice: anonymous groups versus other types,
        // and category surveys versus others. Pseudonymous-like types then override the real and
        // cover letter patterns but keep the preview pattern.
        if (type == ParticipantType.ANONYMOUS_GROUPS) {
            groupSelector = new VariableSelectionPanel();
            if (isNarrowLayout()) {
                defaultFileNamePattern = SettingsRegistry.cpqParticipantGroupsCategoryFilenamePattern;
                defaultPreviewFileNamePattern = SettingsRegistry.cpqPreviewCategoryFilenamePattern;
                defaultFileNamePatternCoverLetter = SettingsRegistry.coverLetterParticipantGroupsCategoryFileNamePattern;
            } else {
                defaultFileNamePattern = SettingsRegistry.cpqParticipantGroupsFileNamePattern;
                defaultPreviewFileNamePattern = SettingsRegistry.cpqPreviewSurveyFilenamePattern;
                defaultFileNamePatternCoverLetter = SettingsRegistry.cpqCoverLetterParticipantGroupsFileNamePattern;
            }
        } else {
            if (isNarrowLayout()) {
                defaultFileNamePattern = SettingsRegistry.cpqCategoryFilenamePattern;
                defaultPreviewFileNamePattern = SettingsRegistry.cpqPreviewCategoryFilenamePattern;
                defaultFileNamePatternCoverLetter = SettingsRegistry.coverLetterCategoryFileNamePattern;
            } else {
                defaultFileNamePattern = SettingsRegistry.cpqSurveyFilenamePattern;
                defaultPreviewFileNamePattern = SettingsRegistry.cpqPreviewSurveyFilenamePattern;
                defaultFileNamePatternCoverLetter = SettingsRegistry.coverLetterSurveyFilenamePattern;
            }
        }

        if (type.isPseudonymousLike()) {
            // The filter panels exist only for pseudonymous-like types; for other types
            // filterPanel and filterOptions stay null, which the null checks below rely on.
            filterPanel = new PrintFilterPanel(ProjectSettings.paperParts.forEvaluation(evaluation));
            filterOptions = new ValueFilterPanel();
            if (isNarrowLayout()) {
                defaultFileNamePattern = SettingsRegistry.cpqParticipantsCategoryFilenamePattern;
                defaultFileNamePatternCoverLetter = SettingsRegistry.coverLetterParticipantsCategoryFileNamePattern;
            } else {
                defaultFileNamePattern = SettingsRegistry.cpqFileNamePatternParticipant;
                defaultFileNamePatternCoverLetter = SettingsRegistry.coverLetterParticipantsFileNamePattern;
            }
        }

        // The real and cover letter panels take this action as their name list provider and get
        // the participant type, while the preview panel gets a PreviewNameProvider and a null
        // type.
        realOptions = new PrintOptionsPanel(Messages.getString("paperquestoptions.onefileorpattern.onefile"), Messages.getString("paperquestoptions.onefileorpattern.pattern"), "qpreal", defaultFileNamePattern, this, "qpRealOnefile", "pdf", Messages.getString("paperquestoptions.pattern.real", evaluation.getName()), this, Messages.getString("generic.he.adjust.duplex.questionnaire"), type);
        previewOptions = new PrintOptionsPanel(Messages.getString("paperquestoptions.onefileorpattern.onefile"), Messages.getString("paperquestoptions.onefileorpattern.pattern"), "qppreview", defaultPreviewFileNamePattern, new PreviewNameProvider(), "qpPreviewOnefile", "pdf", Messages.getString("paperquestoptions.pattern.preview", evaluation.getName()), this, Messages.getString("generic.he.adjust.duplex.questionnaire"), null);
        coverLetterOptions = new PrintOptionsPanel(Messages.getString("paperquestoptions.onefileorpattern.onefile.coverletter"), Messages.getString("paperquestoptions.onefileorpattern.pattern.coverletter"), "qpcoverletter", defaultFileNamePatternCoverLetter, this, "qpCoverletterOnefile", "pdf", Messages.getString("paperquestoptions.pattern.real.coverletter", evaluation.getName()), this, Messages.getString("generic.he.adjust.duplex.coverletter"), type);

        // Panels are collected in display order and handed to initGroup at the end; the list is
        // raw because it mixes headers, panels and a dialog.
        final List allPanels = new LinkedList<>();
        final boolean previewVisible = !showPageNumbers;
        final boolean filtersVisible = type.isPseudonymousLike();
        // The mode selector is always created because the mode getters read it, but it is added to
        // the layout only when a preview or filter choice is offered.
        modeSelector = new PreviewModePanel(this::updateEnabledState, previewVisible, filtersVisible);
        if (previewVisible || filtersVisible) {
            allPanels.add(new InfoPanel2(Messages.getString("paperquestoptions.previeworreal.ti")));
            allPanels.add(modeSelector);
        }

        if (type == ParticipantType.ANONYMOUS_GROUPS) {
            groupsHeader = new InfoPanel2(groupsHeaderText());
            allPanels.add(groupsHeader);
            allPanels.add(groupSelector);
        }

        if (type.isPseudonymousLike()) {
            respondentsHeader = new InfoPanel2(respondentsHeaderText());
            allPanels.add(respondentsHeader);
            allPanels.add(filterPanel);
            respondentFilterHeader = new InfoPanel2(respondentFilterText());
            allPanels.add(respondentFilterHeader);
            allPanels.add(filterOptions);
        }

        outputHeader = new InfoPanel2("Ausgabe");
        allPanels.add(outputHeader);
        allPanels.add(realOptions);
        allPanels.add(previewOptions);
        allPanels.add(coverLetterOptions);
        if (Initializer.isFeatureAllowed(Feature.PAPERQUEST_TWO_ON_ONE)) {
            twoOnOneOptions = new TwoOnOnePanel();
            allPanels.add(twoOnOneOptions);
        }

        if (!showPageNumbers) {
            coverLetterPanel = new PaperSettingsPanel2();
            allPanels.add(coverLetterPanel);
        }
        // The cover letter setting calls isCoverLetterOnly through a method reference, so it
        // follows the current mode without being notified of changes.
        coverLetterToggle = new CoverLetterSetting(null, this::isCoverLetterOnly);
        coverLetterSettings = new PanelDialog("Anschreiben", "Einstellungen", Collections.singletonList(coverLetterToggle));
        allPanels.add(coverLetterSettings);
        initGroup(allPanels);
    }

    /**
     * True for category surveys; this selects the category variants of the file name patterns.
     */
    private boolean isNarrowLayout() {
        return Application.getDatabase().getSurveyType().isCategory();
    }

    /**
     * Recomputes visibility after a mode change or a load. enable ends true for pseudonymous-like
     * or anonymous-groups types, for several courses, or for more than one language. For example,
     * one course whose groups use a single language leaves it false, so in preview mode the
     * preview options stay hidden and no output gets duplex mode.
     */
    private void updateEnabledState() {
        boolean previewMode = isPreviewMode();
        boolean enable = false;
        boolean multipleCourses = value.size() > 1;
        ParticipantType type = Application.getDatabase().getParticipantType();
        if (type.isPseudonymousLike() || type == ParticipantType.ANONYMOUS_GROUPS || multipleCourses) {
            enable = true;
        }

        if (!enable) {
            if (languages != null) {
                enable = languages.size() > 1;
            } else {
                // Counts distinct languages across all courses and sets enable at the second one;
                // for example, courses with {de} and {de, en} reach two at en.
                Set<Language> languages = new HashSet<Language>();
                int all = 0;
                for (Course q : value) {
                    List<Language> courseLang = q.getLanguagesInGroups();
                    for (Language lang : courseLang) {
                        if (languages.add(lang)) {
                            all++;
                            if (all > 1) {
                                enable = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (respondentsHeader != null && filterPanel != null) {
            respondentsHeader.setContentVisible(!previewMode);
            filterPanel.setOptionsVisible(!previewMode);
        }
        if (respondentFilterHeader != null && filterOptions != null) {
            // The attribute filter header shows its content only after a filter was changed, and
            // never in preview mode.
            respondentFilterHeader.setContentVisible(!previewMode && filterOptions.isChanged());
            filterOptions.setRowsVisible(!previewMode);
        }
        realOptions.setDuplexMode(isNormal() && enable);
        previewOptions.setDuplexMode(previewMode && enable);
        previewOptions.selectMode(previewMode && !multipleCourses);
        previewOptions.setEnabledAll(previewMode && (multipleCourses || enable));
        previewOptions.setVisibleAll(previewMode && (multipleCourses || enable));
        coverLetterOptions.setDuplexMode(isCoverLetterOnly());
        // Only the file chooser of the chosen output is shown.
        realOptions.setFileVisible(isNormal());
        previewOptions.setFileVisible(previewMode);
        coverLetterOptions.setFileVisible(isCoverLetterOnly());
        // The output header is hidden only in preview mode when there is nothing to choose: one
        // course, enable false and no two-on-one panel.
        outputHeader.setContentVisible(!previewMode || multipleCourses || enable || twoOnOneOptions != null);
        if (coverLetterPanel != null) {
            coverLetterPanel.setVisibleAll(!isCoverLetterOnly());
        }
        if (twoOnOneOptions != null) {
            twoOnOneOptions.setOptionVisible(!isCoverLetterOnly());
        }
        pack();
    }

    /**
     * Returns true when custom questionnaires are not allowed, or when any course lacks custom
     * results. A course lacks them if it has none at all while the translation feature is off, or
     * if it has none for one of the languages, taken from the explicit list or from the course's
     * groups.
     */
    private boolean hasMissingTranslations() {
        if (!Initializer.isFeatureAllowed(Feature.USER_DESIGNED_QUESTIONNAIRES)) return true;
        boolean missingTranslations = false;
        for (Course q : value) {
            if (!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) && !q.hasResultsFor(QuestionnaireMode.TYPE_CUSTOM)) {
                missingTranslations = true;
                break;
            }
            final List<Language> langs = this.languages != null ? this.languages : q.getLanguagesInGroups();
            for (final Language lang : langs) {
                if (!isCustomFor(q, lang)) {
                    missingTranslations = true;
                    break;
                }
            }
        }
        return missingTranslations;
    }

    /**
     * Gives the detailed setting keys of the database followed by the language keys; this action
     * serves as the name list for the real and cover letter patterns.
     */
    @Override
    public List<String> listNames() {
        List<String> result = new ArrayList<String>();
        result.addAll(SettingSupport.keysWithDetails(Application.getDatabase(), true, false));
        result.addAll(SettingSupport.languageKeys());
        return result;
    }

    /**
     * Group and respondent headers share one text, which already tells anonymous groups apart.
     */
    private String groupsHeaderText() {
        return respondentsHeaderText();
    }


    private String respondentsHeaderText() {
        if (Application.getDatabase().getParticipantType() == ParticipantType.ANONYMOUS_GROUPS) {
            return "Erzeugen für welche Gruppen"; //NON-NLS
        } else {
            return "Erzeugen für welche Befragten"; //NON-NLS
        }
    }

    private String respondentFilterText() {
        if (Application.getDatabase().getParticipantType() == ParticipantType.ANONYMOUS_GROUPS) {
            return "Filtern nach Gruppen-Merkmalen"; //NON-NLS
        } else {
            return "Filtern nach Befragten-Merkmalen"; //NON-NLS
        }
    }

    @Override
    public boolean validateInput() {
        return super.validateInput();
    }

    @Override
    public ActionTask getAction() {
        PrintOptions options = new PrintOptions();
        // The languages to produce are the explicit list if one is set, otherwise the distinct
        // group languages of all courses in first-seen order; for example, {de, en} and {en, fr}
        // give [de, en, fr].
        List<Language> filteredLanguages = new ArrayList<Language>();
        options.languages = new HashSet<Language>();
        if (languages != null) {
            filteredLanguages = languages;
        } else {
            for (Course q : value) {
                final List<Language> langs = q.getLanguagesInGroups();
                for (Language language : langs) {
                    if (!filteredLanguages.contains(language)) {
                        filteredLanguages.add(language);
                    }
                }
            }
        }
        options.languages.addAll(filteredLanguages);
        // coverLetterPanel exists exactly when showPageNumber is false, so this call is guarded by
        // the same flag.
        if (!showPageNumber) {
            coverLetterPanel.setLanguageList(filteredLanguages);
        }
        options.printMode = getPreviewMode();
        options.questionnaires = new ArrayList<Course>(value);
        // Courses that share no group language with the chosen languages are dropped from the
        // print list; the preview branch below passes the full value list to its task.
        for (Iterator<Course> iterator = options.questionnaires.iterator(); iterator.hasNext(); ) {
            Course q = iterator.next();
            final List<Language> langs = q.getLanguagesInGroups();
            boolean relevant = false;
            for (Language language : langs) {
                if (filteredLanguages.contains(language)) {
                    relevant = true;
                    break;
                }
            }
            if (!relevant) {
                iterator.remove();
            }
        }
        PaperSettings2 coverLetter = null;
        if (coverLetterPanel != null) {
            coverLetter = coverLetterPanel.getPaperSetting();
        }

        if (isPreviewMode()) {
            PlaceholderFiller filler = new PlaceholderFiller();
            filler.setPreviewMode(getPreviewMode());
            // With exactly one language the file name is localised for that language; otherwise
            // the plain file is used.
            if (filteredLanguages.size() == 1) {
                options.mergedOutputFile = previewOptions.getLocalizedFile(filteredLanguages.get(0));
            } else {
                options.mergedOutputFile = previewOptions.getFile();
            }
            options.outputDir = previewOptions.getDirectoryFile();
            options.fileNamePattern = previewOptions.getPatternText();
            // With neither a merged file nor a pattern there is nowhere to write, so null is
            // returned instead of a task.
            if (options.mergedOutputFile == null && options.fileNamePattern == null) {
                return null;
            }
            Evaluation evaluation = Application.getDatabase();
            final boolean isDuplex = SettingsRegistry.twoPagesOnOneSheet.readFlag(evaluation);
            ReprintQuestionnaireAction reprintQuestionnaireAction = null;
            // With the translation feature, the language loop stops at the first match but the
            // course loop goes on, so the last course with custom results in a chosen language
            // supplies the reprint action. Without the feature, the first course with custom
            // results does.
            for (Course q : value) {
                if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
                    final List<Language> langs = q.getLanguages();
                    for (Language language : langs) {
                        if (filteredLanguages.contains(language)) {
                            if (q.hasResultsFor(QuestionnaireMode.TYPE_CUSTOM, language)) {
                                reprintQuestionnaireAction = new ReprintQuestionnaireAction();
                                reprintQuestionnaireAction.setExamAndLanguage(q, language);
                                reprintQuestionnaireAction.setMakeCopy(isDuplex);
                                break;
                            }
                        }
                    }
                } else {
                    if (q.hasResultsFor(QuestionnaireMode.TYPE_CUSTOM)) {
                        reprintQuestionnaireAction = new ReprintQuestionnaireAction();
                        reprintQuestionnaireAction.setMakeCopy(isDuplex);
                        break;
                    }
                }
            }
            final PdfGenerationTask pdfGenerationTask = new PdfGenerationTask(filler, reprintQuestionnaireAction, AlternateLanguageProvider.INSTANCE, ProjectParticipantProvider.INSTANCE);
            pdfGenerationTask.setCalibrate(false);

            FormFieldStamper stamper = new FormFieldStamper(evaluation, coverLetter);
            CoverLetterAction coverLetterAction = null;
            // A cover letter action is attached only when the evaluation has groups and its type
            // is not anonymous without groups.
            if (evaluation.getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS && evaluation.hasGroups()) {
                coverLetterAction = new CoverLetterAction(evaluation);
            }
            filler.setLayoutItem(new LayoutItem(1, isDuplex, false, 0, 0, DuplexAdjustment.NO_DUPLEX, stamper, coverLetterAction));
            ArrayList<PdfStamperTask> items = new ArrayList<>();
            items.add(new Barcode128Element());
            final List<TextFieldElement> fieldsFor = TextFieldElement.createFieldsFor(evaluation, StampFieldTarget.QUESTIONNAIRE);
            // createFieldsFor may return null, and then only the barcode element is stamped.
            if (fieldsFor != null) {
                items.addAll(fieldsFor);
            }
            filler.setExtraFields(items);
            pdfGenerationTask.setNameBuilder(new FixedLanguageProvider(filteredLanguages));
            pdfGenerationTask.setQuestionnaires(value, coverLetter);
            // A merged file takes precedence over the pattern: output goes into that one file with
            // optional A4 duplex, otherwise into the directory with names built from the pattern.
            if (options.mergedOutputFile != null) {
                pdfGenerationTask.setDuplexDir(options.mergedOutputFile.getAbsolutePath(), new PdfEncryptionSettings(PrintOption.NONE));
                pdfGenerationTask.setDuplexMode(previewOptions.isDuplexSelected() ? DuplexAdjustment.A4_DUPLEX : DuplexAdjustment.NO_DUPLEX);
            } else {
                pdfGenerationTask.setOutputDir(options.outputDir.getAbsolutePath());
                pdfGenerationTask.setFileBase(options.fileNamePattern, "", new PdfEncryptionSettings(PrintOption.NONE));
            }
            return pdfGenerationTask;
        } else {
            PrintOptionsPanel usedOptions;
            // Cover-letter-only mode reads its file settings from the cover letter panel, and
            // normal mode reads them from the real panel.
            if (isCoverLetterOnly()) {
                usedOptions = coverLetterOptions;
            } else {
                usedOptions = realOptions;
            }
            if (filteredLanguages.size() == 1) {
                options.mergedOutputFile = usedOptions.getLocalizedFile(filteredLanguages.get(0));
            } else {
                options.mergedOutputFile = usedOptions.getFile();
            }
            options.outputDir = usedOptions.getDirectoryFile();
            options.fileNamePattern = usedOptions.getPatternText();
            if (options.mergedOutputFile == null && options.fileNamePattern == null) {
                return null;
            }
            // Participants come from the group selection for anonymous groups and from the print
            // filter for pseudonymous-like types; otherwise no participant filter is set.
            if (groupSelector != null) {
                options.participantFilter = PaperPartMode.SELECTED;
                options.selectedParticipants = groupSelector.getSelectedVariables();
            } else if (filterPanel != null) {
                options.participantFilter = filterPanel.getSelectedFilter();
            } else {
                options.participantFilter = null;
            }
            options.sortCriteria = usedOptions.getDuplexOptions();
            options.attributeFilters = filterOptions == null ? null : filterOptions.getSelectedValues();
            options.duplexMode = usedOptions.isDuplexSelected() ? DuplexAdjustment.A4_DUPLEX : DuplexAdjustment.NO_DUPLEX;
            final QuestionnairePrintTask questionnairePrintTask = new QuestionnairePrintTask(options, coverLetter);
            questionnairePrintTask.setFinishedListener(createFinishedListener(questionnairePrintTask));
            return questionnairePrintTask;
        }
    }

    @NotNull
    protected ActionFinishedListener createFinishedListener(QuestionnairePrintTask questionnairePrintTask) {
        // The report is read when the listener fires, so errors collected during printing are
        // included; a null report shows nothing.
        return () -> {
            String exception = questionnairePrintTask.getErrorReport();
            if (exception != null) {
                GuiFactory.showTitledDialog("Fehler", exception);
            }
        };
    }

    private boolean isCustomFor(Course exam, Language lang) {
        return exam.hasResultsFor(QuestionnaireMode.TYPE_CUSTOM, lang);
    }

    private OutputMode getPreviewMode() {
        return modeSelector.getMode();
    }

    private boolean isPreviewMode() {
        return getPreviewMode() == OutputMode.PREVIEW;
    }

    private boolean isNormal() {
        return getPreviewMode() == OutputMode.NORMAL;
    }

    public boolean isCoverLetterOnly() {
        return getPreviewMode() == OutputMode.COVER_LETTER_ONLY;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getImageIconName() {
        return showPageNumber ? "tb_print_again" : "tb_new_questionnaire";
    }

    @Override
    public String getActionText() {
        return getTitle();
    }

    @Override
    public String getOkText() {
        return "Erzeugen";
    }

    @Override
    public void doAction() {
        // Stored settings are loaded before the panels are refreshed for the current courses.
        super.loadValues();
        if (groupSelector != null) {
            groupSelector.updateVariables(value);
            groupsHeader.setContentVisible(true);
        }
        if (filterPanel != null) {
            filterPanel.updateForRespondents(value);
            respondentsHeader.setContentVisible(true);
        }

        if (filterOptions != null) {
            respondentFilterHeader.setContentVisible(filterOptions.isChanged());
        }

        final boolean preLetter = Application.getDatabase().getParticipantType().isPseudonymousLike();
        coverLetterSettings.setContentVisible(preLetter);
        coverLetterToggle.setControlsVisible(preLetter);
        // value.get(0) needs a non-empty course list, which check requires.
        coverLetterToggle.setPreviewSource(value.get(0));

        if (!showPageNumber) {
            coverLetterPanel.setPaperList(value);
            coverLetterPanel.setLanguageList(languages);
            final boolean missingCustomExists = hasMissingTranslations();
            // The cover letter paper panel is shown and enabled only when hasMissingTranslations
            // reports a course without custom questionnaires.
            coverLetterPanel.setVisibleAll(missingCustomExists);
            coverLetterPanel.setEnabledAll(missingCustomExists);
        }
        updateEnabledState();
        pack();
    }


    @Override
    public String check(List<Course> courses) {
        // Checks run in order and the first failure is returned: an empty list, no participants
        // yet for groupable or known-subtype evaluations, courses without categories, and then per
        // course the result state, the error message, wave consistency and unfinished backups.
        if (courses.isEmpty()) {
            return "Nichts gewählt."; //NON-NLS
        }
        final Evaluation evaluation = courses.get(0).getEvaluation();
        ParticipantType type = evaluation.getParticipantType();
        // The evaluation of the first course stands for the whole list.
        if ((type.isGroupable() || type.isKnownSubtype()) && evaluation.getTokenCount() == 0) {
            return "Noch keine " + Participant.getPluralLabelAccusative() + " angelegt.";
        }
        //must have categories
        Collection<String> errors = Course.categoryCheck.validate(courses);
        if (!errors.isEmpty()) {
            return Messages.getString("paperquestoptions.nocats.er", Course.getTermNamePlural());
        }
        for (Course course : courses) {
            // With showPageNumber a course needs existing results; without it, a course that
            // already has results in every language is rejected, and the message depends on the
            // translation feature.
            if (showPageNumber) {
                if (!course.hasResults()) {
                    return "Es wurde noch kein Fragebogen für " + course.getName15() + " erzeugt"; //NON-NLS
                }
            } else {
                if (course.hasResultsInAllLanguages()) {
                    if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
                        return "Es wurden bereits Fragebögen für alle Sprachen für " + course.getName15() + " erzeugt"; //NON-NLS
                    } else {
                        return "Es wurde bereits ein Fragebogen für " + course.getName15() + " erzeugt"; //NON-NLS
                    }
                }
            }
            if (course.getErrorMessage() != null) {
                return Messages.getString("paperquestoptions.morethanonepcode.er", Course.getTermName(), course.getName15());
            }
            String mixedWaves = Course.checkWaveDifference(course, Messages.getString("paperquestoptions.maynotcontainpcode.er", Course.getTermName(), course.getName15()), Messages.getString("paperquestoptions.mustcontainpcode.er", Course.getTermName(), course.getName15()));
            if (mixedWaves != null) {
                return mixedWaves;
            }
            // Backup results block output in every mode except preview.
            if (!isPreviewMode() && course.hasResultsFor(QuestionnaireMode.TYPE_BACKUP)) {
                return Messages.getString("userdesignedquestionnaire.notcomplete.er");
            }
        }
        return null;
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    public void setCourses(List<Course> courses) {
        // Replaces the course list directly; updateEnabledState and getAction read it.
        this.value = courses;
    }

    /**
     * Loads the stored settings into the option panels.
     */
    public void init() {
        loadValues();
    }

    /**
     * The problem with the current course selection, or null; no selection counts as empty.
     */
    public String getValidationError() {
        // A null course list is checked as an empty one and so yields the nothing-selected
        // message.
        return check(value == null ? List.of() : value);
    }
}
