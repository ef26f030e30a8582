/*
 * Central class of the exam application. The instance builds the menu bar, the before-exam,
 * after-exam and help tab lists, and the hooks for start-up, reset and file export. Its many
 * static helpers read and change the open exam through getDatabase(): participants, permutations,
 * print and online mode, perspective locks, scoring schemes and grading schemas. Static fields
 * hold shared state: the resolved grading schema and its csv, the loaded schema lists, the
 * rounding method and the perspective unlock flag. getGradingSchema resolves a schema in this
 * order: the cached schema, then the csv saved in the exam, then the exam catalog's grade rows.
 * setCurrentGradingSchema and refreshCaches update or drop that cache.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.gui.Main;
import de.talvano.zensus.gui.dialogs.ZensusDialog;
import de.talvano.zensus.model.Frage;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Extends DatabaseWindow. The overridden methods supply this application's menus, perspectives,
 * texts and export steps. Most helpers are static and work on whatever exam getDatabase()
 * currently returns, so they depend on an open exam.
 */
public class KlausApplication extends DatabaseWindow {
    private static final Logger LOGGER = Logger.getLogger(KlausApplication.class.getName());
    /**
     * Each key is joined from two literals, and each literal carries its own NON-NLS marker. The
     * value is read from the message bundle once, when the class loads.
     */
    public static final String SAMPLE_PERSON_SURNAME = Messages.getString("klausurview.solutionsampleaction.de" +".samplepersonsurname"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final String SAMPLE_PERSON_FORENAME = Messages.getString("klausurview.solutionsampleaction.de" +".samplepersonforename"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final String PLACEHOLDER =
        Messages.getString("klausurview.solutionsampleaction.de.placeholder"); //$NON-NLS-1$
    /**
     * Orders participants by their display names after a locale-aware lower-casing, so case does
     * not affect the order. A null course has the name "" and is compared by that empty name.
     */
    public static final Comparator<Course> PARTICIPANT_COMPARATOR = (a, b) -> {
        String fname1 = Messages.toLowerCaseLocale(KlausApplication.participantDisplayName(a));
        String fname2 = Messages.toLowerCaseLocale(KlausApplication.participantDisplayName(b));
        return ComparatorUtil.compareNames(fname1, fname2);
    };
    /**
     * Any value that is not a Course, null included, since instanceof is false for null, gives the
     * empty string rather than an exception.
     */
    public static final Formatter PARTICIPANT_NAME_FUNCTION = value -> {
        if (!(value instanceof Course)) {
            return ""; //$NON-NLS-1$
        }
        Course course = (Course)value;
        return participantDisplayName(course);
    };
    /**
     * Built on the first no-questions error in checkExamErrors and reused by every later call.
     */
    private static NoPrintDialog noQuestionsAction;
    /**
     * Set by a successful unlock dialog and cleared only by lockPerspective. It is static, so one
     * unlock opens every locked perspective until lockPerspective is called.
     */
    private static boolean perspectiveUnlocked;
    protected ExamStartPageTabs tabHandler;
    /**
     * Created on the first call of createMainPerspectives and returned unchanged afterwards. The
     * same holds for toolTabs and helpTabs with their own create methods.
     */
    private List<AbstractTilePanel> mainTabs;
    private List<AbstractTilePanel> toolTabs;
    private List<AbstractTilePanel> helpTabs;
    public static final String FILL_OUT_HINT =
            Messages.getString("klaus.de.fillout", Messages.getDdValue("markimage"), Messages.getDdValue("corrimage"));
    @NonNls
    public static final String QUESTIONNAIRE_FILENAME = Messages.getString("printexam.de" +".questionnaire.filename"); //$NON-NLS-1$ //$NON-NLS-2$
    @NonNls
    public static final String ANSWER_SHEET_FILENAME = Messages.getString("printexam.de" +".answersheet.filename"); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Chosen once, when the class initialises. A later change in what KlausMain.generatesExamIds()
     * returns does not switch this key.
     */
    @NonNls
    public static final String EXAM_ID_KEY =
            KlausMain.generatesExamIds() ? Messages.getDdValueFormatted("examid", true) :
                    Messages.getDdValueFormatted("examtitle", true);
    /**
     * The single shared instance behind every point-based grading. loadSavedGradingSchema and
     * applyGradingSchema overwrite its values in place, so every holder of this reference sees the
     * new limits.
     */
    private static final GradingSchema ABSOLUTE_GRADING_SCHEMA =
               new GradingSchema(Messages.getString("klausgrades." +
    				"absolutevalues"), RoundMethod.NORMAL, true, true);
    private static PrefixProvider filePrefixSupplier;
    /**
     * Filled once by loadBuiltinGradingSchemas and never rebuilt while the process runs.
     */
    private static List<GradingSchema> builtinGradingSchemas;
    private static RoundMethod gradeRounding;
    /**
     * The mutable list behind loadCustomGradingSchemas. loadSavedGradingSchema adds imported
     * schemas to it, and saveCustomGradingSchemas writes it back to the configuration.
     */
    private static List<GradingSchema> customGradingSchemas;
    /**
     * Kept in step with currentGradingSchemaName, which holds its csv. setCurrentGradingSchema
     * compares against that csv to skip writes that change nothing. refreshCaches clears both
     * fields.
     */
    private static GradingSchema currentGradingSchema;
    private static String currentGradingSchemaName;
    private static GradingSchema defaultGradingSchema;
    private static boolean reviewMode;
    private static boolean participantFieldsEnabled;
    private static PdfCompositionMode mergeMode;
    private ExamManagementPage onlineTab;

    /**
     * The arguments are handed to the superclass in a different order: tempDir, then srcFile, then
     * user.
     */
    public KlausApplication(User user, File srcFile, File tempDir) {
        super(tempDir, srcFile, user);
    }
    /**
     * The conditions are checked left to right with short-circuit evaluation, so the print mode
     * and the exam model are only read when Initializer.isKlaus() is true.
     */
    public static boolean isFixedWithPermutations() {
        return Initializer.isKlaus() && getPrintMode() == ExamLayout.FIXED &&
                isOnlineMode() && getExamModel().isPermutationEnabled();
    }
    public static boolean isFixedWithoutPermutations() {
        return Initializer.isKlaus() && getPrintMode() == ExamLayout.FIXED &&
                !isOnlineMode() && getExamModel().isPermutationEnabled();
    }

    /**
     * Builds "first, last (id, code)" from the course's lecturer person and ids, and leaves out
     * blank parts and their separators. For example, first "A", last "B", kvvId "1" and code "C"
     * give "A, B (1, C)". With no names the result is just "1, C", and with nothing set it is "".
     * A null course gives "". The lecturer itself must not be null.
     */
    public static String participantDisplayName(Course course) {
        if (course == null) {
            return ""; //$NON-NLS-1$
        }
        StringBuilder builder = new StringBuilder();
        Person lecturer = course.getLecturer();
        String surname = lecturer.getLastName();
        if (!Stuff.isNullOrBlank(lecturer.getFirstName(), true)) {
            builder.append(lecturer.getFirstName());
        }
        if (!Stuff.isNullOrBlank(surname, true)) {
            if (builder.length() > 0) {
                builder.append(", "); //$NON-NLS-1$
            }
            builder.append(surname);
        }

        // Holds the id part: the kvvId and then the lecturer code, joined by a comma when both are
        // present.
        StringBuilder matrikel = new StringBuilder();
        if (!Stuff.isNullOrBlank(course.getKvvId(), true)) {
            matrikel.append(course.getKvvId());
        }
        if (!Stuff.isNullOrBlank(lecturer.getCode(), true)) {
            if (matrikel.length() > 0) {
                matrikel.append(", "); //$NON-NLS-1$
            }
            matrikel.append(lecturer.getCode());
        }
        if (matrikel.length() > 0) {
            if (builder.length() > 0) {
                builder.append(" ("); //$NON-NLS-1$
                builder.append(matrikel);
                builder.append(")"); //$NON-NLS-1$
            } else {
                builder.append(matrikel);
            }
        }
        // Trimmed so that surrounding spaces in the stored values do not reach the sorted or
        // displayed name.
        return builder.toString().trim();
    }
    public static boolean isReviewMode() {
        return reviewMode;
    }
    public static void setReviewMode(boolean reviewMode) {
        KlausApplication.reviewMode = reviewMode;
    }
    public static void setParticipantFieldsEnabled(boolean participantFieldsEnabled) {
        KlausApplication.participantFieldsEnabled = participantFieldsEnabled;
    }
    public static void setMergeMode(PdfCompositionMode mode) {
        mergeMode = mode;
    }

    /**
     * All participants of the exam, with or without results.
     */
    public static List<Course> getParticipants() {
        return getDatabase().getCourses();
    }

    /**
     * The file the exam was last saved to, or null while it has never been saved.
     */
    public static File getSavedFile() {
        return ((DatabaseWindow) instance).getExistingFile();
    }

    /**
     * In online mode with no recorded answers at all, a fresh empty list is returned. In online
     * mode otherwise, participants that have results are removed from the list that getCourses
     * returned. Offline, the full course list is returned.
     */
    public static List<Course> getFilteredParticipants() {
        if (isOnlineMode() && !AnswerDao.anyExist()) {
            return new ArrayList<>();
        }
        List<Course> participants = getDatabase().getCourses();
        if (isOnlineMode()) {
            participants.removeIf(Course::hasResults);
        }
        return participants;
    }

    /**
     * Returns null offline or when no answers exist. Otherwise it returns the default-language id
     * of the first course, in database order, that has results. If no course has results, it also
     * returns null.
     */
    public static Integer findDefaultPermutationNumber() {
        if (!isOnlineMode() || !AnswerDao.anyExist()) {
            return null;
        }
        List<Course> participants = getDatabase().getCourses();
        for (Course course : participants) {
            if (course.hasResults()) {
                return course.getLanguageId(Language.getDefaultLanguage());
            }
        }
        return null;
    }
    /**
     * A missing or unparsable permutation is treated as 0, so such participants get the name of
     * the first permutation and never an exception.
     */
    public static String getPermutationLabel(Course course) {
        Integer permutation = parsePermutationNumber(course);
        permutation = permutation == null ? 0 : permutation;
        return getExamModel().getPermutationNameAt(permutation);
    }
    /**
     * Returns null for a blank attribute. A non-numeric value is logged as SEVERE and also gives
     * null. For example, "3" gives 3 and "x" gives null.
     */
    public static Integer parsePermutationNumber(Course course) {
        String permutation = course.getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM);
        if (Stuff.isNullOrBlank(permutation, true)) {
            return null;
        }
        Integer result = null;
        try {
           result = Integer.parseInt(permutation);
        } catch (NumberFormatException e) {
            LOGGER.log(Level.SEVERE, "Can't parse permutation String", e);
        }
        return result;
    }

    /**
     * Passes clear=true, so the caller's list is empty after the call.
     */
    public static void addPerspectivePanels(List<Course> courses) {
        detachParticipants(courses, true);
    }

    /**
     * For each course, the course is flushed first and then its person. A null or empty list
     * returns at once. With clear set, the caller's own list is emptied, so the caller must not
     * read it afterwards.
     */
    public static void detachParticipants(List<Course> participants, boolean clear) {
        if (participants == null || participants.isEmpty()) {
            return;
        }
        for (final Course course : participants) {
            Person participant = course.getLecturer();
            course.flush();
            participant.flush();
        }
        if (clear) {
            participants.clear();
        }
    }

    /**
     * Looks at the courses found under the root subject, not at getDatabase().getCourses(). It
     * returns true as soon as one of them has raw data.
     */
    public static boolean hasScoredParticipants() {
        for (Course course : Course.findBySubject(Area2.getRoot())) {
            if (course.countRawData() > 0) {
                return true;
            }
        }
        return false;
    }

    public static List<Course> getCheckedParticipants() {
        List<Course> participants = getDatabase().getCourses();
        // A participant counts once an answer sheet of theirs is recorded, the result status the
        // result table shows (ResultStatusColumn).
        return StreamEx.of(participants).filter(Course::hasResponses).toList();
    }

    /**
     * Participants that have no results. confirmPrintCount uses them to decide between a first
     * print and a reprint.
     */
    public static List<Course> getNonDefaultParticipants() {
        List<Course> participants = getDatabase().getCourses();
        return StreamEx.of(participants).filter(course -> !course.hasResults()).toList();
    }

    /**
     * Returns one generated file name per participant that could be rendered, in participant
     * order. Skipped participants leave gaps, so indexes in the result need not match the input
     * list.
     */
    public static List<String> renderExamSheets(String fileNamePattern, List<Course> participants) {
        List<String> fileNames = new ArrayList<>();
        PermutationFileNameBuilder fnBuilder = new PermutationFileNameBuilder(fileNamePattern);
        // With zero permutations no permutation is set on the builder, and every name is built
        // without one.
        int examGroups = getExamModel().getPermutationCount();
        int nextGroup = 0;
        // The counter starts one above the number of stored answers and is incremented before each
        // use. With 5 answers, the first file therefore gets id 7 and the next one 8.
        int questIndex = AnswerDao.countAll() + 1;
        for (Course course : participants) {
            if (examGroups > 0) {
                String permutation = course.getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM);
                if (Stuff.isNullOrBlank(permutation, true)) {
                    // Keine Zuordnung, dann auf Gruppen verteilen
                    fnBuilder.setPermutation(nextGroup);
                    // Round robin over the groups. With 3 groups, participants without a stored
                    // permutation get 0, 1, 2, 0 and so on. Participants with a stored number use
                    // it as it is and do not advance the counter.
                    nextGroup = (nextGroup + 1) % examGroups;
                } else {
                    try {
                        int permutationNum = Integer.parseInt(permutation);
                        fnBuilder.setPermutation(permutationNum);
                    } catch (NumberFormatException e) {
                        // Keine Zuordnung, dann auf Gruppen verteilen
                        fnBuilder.setPermutation(nextGroup);
                        nextGroup = (nextGroup + 1) % examGroups;
                    }
                }
            }
            try {
                Person participant = course.getLecturer();
                // If this throws, the participant gets no file and questIndex is not advanced. The
                // group counter has already moved on for this participant.
                String fileName = fnBuilder.buildPathForResult(course, participant, null, null);
                questIndex++;
                fileName = SettingSupport.fillQuestionnaireIdPattern(fileName, String.valueOf(questIndex));
                fileNames.add(fileName);
            } catch (DocumentFormatException e) {
                continue;
            }
        }
        return fileNames;
    }

    /**
     * Returns TRUE for a first print, FALSE for a reprint, and null when printing must stop,
     * because of an error or because the user cancelled. In the two-sheet print, participants are
     * created here when needed: anonymous ones offline and generic ones online.
     */
    public static Boolean confirmPrintCount() {
        int dbParticipants = getDatabase().getCourses().size();
        Boolean printNew = Boolean.TRUE;
        if (isTwoSheetPrint()) {
            if (!isOnlineMode()) {
                // Offline two-sheet print asks for a count only when every participant already has
                // results, or when there are none yet.
                if (getNonDefaultParticipants().isEmpty()) {
                    String question;
                    if (dbParticipants == 0) {
                        question = Messages.getString("klausanonparticipants" +
                                ".qu.print.how.many"); //$NON-NLS-1$ //$NON-NLS-2$
                    } else {
                        question = Messages.getString("klausanonparticipants" +
                                ".qu.reprint.how.many"); //$NON-NLS-1$ //$NON-NLS-2$
                        printNew = Boolean.FALSE;
                    }
                    String numStr = JOptionPane.showInputDialog(AppFrame.getFrame(),
                                   question, "10");
                    // An entry that converts to 0, such as a cancelled dialog or text that is not
                    // a number, ends the print with null.
                    int number = Stuff.toIntOrZero((Object) numStr);
                    if (number == 0) {
                        return null;
                    }
                    // The argument is the new total, not the number to add. For example, 4
                    // existing participants and an entry of 10 give createParticipants(14).
                    AnonParticipantsPanel.createParticipants(dbParticipants + number);
                }
            } else {
                GenericParticipantPanel.createParticipants();
            }
        } else {
            // The single-sheet print needs participants that have no results yet. When only some
            // participants lack results, the print is treated as a reprint (FALSE).
            if (dbParticipants == 0) {
                ComponentFactory.showErrorDialog(Messages.getString("printexam" +
                        ".er.no.printing.need.participants")); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
            if (getNonDefaultParticipants().isEmpty()) {
                ComponentFactory.showErrorDialog(Messages.getString("printexam" +
                        ".er.no.printing.need.more.participants")); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
            if (dbParticipants != getNonDefaultParticipants().size()) {
                printNew = Boolean.FALSE;
            }
        }
        return printNew;
    }
    /**
     * Returns an error text for the id number entered, or null when it is acceptable. An empty
     * value is accepted. Anything other than digits is rejected. In the two-sheet print, the
     * length must also lie within the bounds of the first question of the participant-id catalog.
     * For example, with bounds 6 to 8, "12345" is rejected.
     */
    public static String showOverlayMessage(String idValue) {
        if (Stuff.isEmptyText(idValue)) {
            return null;
        }
        if (!idValue.matches("^\\d+$")) { //$NON-NLS-1$
            return Messages.getString("klausimportparticipantswizard.er" +
                    ".idnumber.invalid", idValue);
        }

        if (!isTwoSheetPrint()) {
            return null;
        }
        long minLen = getQuestionByIndex(0).getMinLength();
        long maxLen = getQuestionByIndex(0).getMaxLength();
        if (idValue.length() < minLen || idValue.length() > maxLen) {
            return Messages.getString("reco.er.wrong.matrikel", minLen, maxLen);
        }
        return null;
    }
    /**
     * Only the extended version adds these entries. The keys are the template variable names, and
     * the values are the German descriptions shown to the user. The caller's map is changed in
     * place.
     */
    public static void addVariableDescriptions(HashMap<String, String> vars) {
        if (!KlausMain.isExtendedVersion()) {
            return;
        }
        vars.put("participantForeName", "Vorname des Pr\u00fcflings");
        vars.put("participantLastName", "Nachname des Pr\u00fcflings");
        vars.put("participantName", "Name des Pr\u00fcflings, inkl. Vorname wenn dieser gesetzt ist sonst ohne");
        vars.put("participantIdNumber", "Matrikelnummer des Pr\u00fcflings");
        vars.put("participantAlias", "Kennung des Pr\u00fcflings");
        vars.put("examid", "ID der Pr\u00fcfung");
        vars.put("examtitle", "Titel der Pr\u00fcfung");
        vars.put("permutation", "Variante");
        vars.put("pruefungsurl", "URL-Link zur Onlinepr\u00fcfung");
        vars.put("zugangskennwort", "Zugangskennwort zur Onlinepr\u00fcfung f\u00fcr diesen Pr\u00fcfling");
        vars.put("pruefungsstart", "Startdatum und -uhrzeit");
        vars.put("pruefungsende", "Enddatum und -uhrzeit");
        vars.put("filename", "Aktuell zum Speichern genutzter Dateiname");
        vars.put("receiptdownloadlink", "Downloadlink f\u00fcr die PDF-Quittung." +
                " Wenn diese Variable im Text vorkommt, wird unter dem gesamten Text ein Knopf angezeigt, um die Quittung zu laden.");
        vars.put("confirmationdownloadlink", "Downloadlink f\u00fcr die PDF-Teilnahmebest\u00e4tigung." +
                " Wenn diese Variable im Text vorkommt, wird unter dem gesamten Text ein Knopf angezeigt, um " +
                "die Teilnahmebest\u00e4tigung zu laden.");
    }
    /**
     * Without the online portal feature this is always false. A linked exam is active. An exam
     * still being edited is active only once its settings mark it as started.
     */
    public static boolean isOnlineExamActive() {
        if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            return false;
        }
        ExamPhase state = getExamState();
        if (state == ExamPhase.LINKED) {
            return true;
        }
        return state == ExamPhase.EDITING && ExamSettings.isExamStarted(getDatabase());
    }
    /**
     * With no survey this counts the active questions. Otherwise a question is counted when it is
     * a choice, free-text, matrix or scale question and is not in an empty meta-question block.
     */
    public static int countRelevantQuestions(Survey que) {
        if (que == null) {
            return getActiveQuestions().size();
        }
        int numQuestions = 0;
        for (AbstractQuestion question : que.getQuestions()) {
            QuestionBlock block = question.getBlock();
            // Because && binds tighter than ||, a question is skipped when it lies in an empty
            // meta-question block, or when it is none of the four counted question kinds.
            if (block != null && block.isEmptyBlock() && block.getExamPart().isMetaQuestions()
                    || !question.isChoiceQuestion() && !question.isOpenQuestion()
                    && !question.isMatrixQuestion() && !question.isScaleQuestion()) {
                continue;
            }
            numQuestions++;
        }
        return numQuestions;
    }

    /**
     * Starts from getFilteredParticipants, so online mode has already dropped participants with
     * results. Then it removes those without raw data.
     */
    public static List<Course> getScoredParticipants() {
        List<Course> participants = getFilteredParticipants();
        Iterator<Course> it = participants.iterator();
        while (it.hasNext()) {
            Course course = it.next();
            if (course.countRawData() == 0) {
                it.remove();
            }
        }
        return participants;
    }
    /**
     * Builds a new Vector on each call, keeping the catalog order. Questions in licensed blocks
     * and unnumbered questions are left out.
     */
    public static Vector<Frage> getActiveQuestions() {
        FragenkatalogQuestionCatalog catalog = SingleCatalogDesigner.createDefaultFilter();
        Vector<Frage> list = new Vector<>();
        for (int i = 0; i < catalog.getQuestionCount(); i++) {
            Frage frage = catalog.getQuestionAt(i);
            if (!frage.isInLicensedBlock() && QuestionNumbering.isNumbered(frage)) {
                list.add(frage);
            }
        }
        return list;
    }

    /**
     * An id that matches no question, or more than one, is skipped without notice. The kept
     * questions follow the order of the ids.
     */
    public static Vector<Frage> loadQuestions(String[] ids) {
        Vector<Frage> list = new Vector<>();
        for (String id : ids) {
            List<Frage> frageList = Frage.findByExternalId(id);
            if (frageList.size() == 1) {
                Frage question = frageList.get(0);
                if (QuestionNumbering.isNumbered(question) && !question.isInLicensedBlock()) {
                    list.add(question);
                }
            }
        }
        return list;
    }

    /**
     * Only the first participant in filtered order decides. An empty list gives false.
     */
    public static boolean hasPdfFormFirstParticipant() {
        List<Course> participants = getFilteredParticipants();
        return participants != null && participants.size() > 0 &&
            participants.get(0).hasResults() &&
            participants.get(0).getQuestionnaireMode(Language.getDefaultLanguage()) ==
                QuestionnaireMode.TYPE_PDFFORM;
    }

    public static boolean hasLogoCoverPdf() {
        return DocumentEntry.exists(LogoType.LOGO_COVER_PDF.name(),
                Area2.getRoot());
    }
    /**
     * The configuration value wins when it is set. When it is not set, the default comes from the
     * licence check below.
     */
    public static boolean shouldStartInExamDir() {
        return Initializer.isKlaus() &&
                Config.getBoolean("filechooser.start.in.klausfile.dir", isPresetLicenceHolder());
    }

    /**
     * Compares the licensee with one fixed name. A missing licence gives false.
     */
    private static boolean isPresetLicenceHolder() {
        Licence licence = Initializer.getLicence();
        return licence != null && "Sample Training Academy".equals(licence.getLicensee());
    }

    /**
     * super.start() must run first, because the pending import reads the open exam's settings. The
     * stored path is cleared only in memory here. It is written back by the import's finished
     * listener. The conflict resolution runs right after the import is queued, not after the
     * import has finished.
     */
    @Override
    public void start() {
        super.start();
        String importFile = getPendingImport().getPath();
        if (!Stuff.isEmptyText(importFile)) {
            importFromFile(importFile);
            getPendingImport().setPath(""); //$NON-NLS-1$
        }
        ScoringScheme.resolveConflicts();
    }
    public ActivatableView createWizardPanel() {
        return new StatusGroupPanel();
    }
    @Override
    public ActivatableView createNavigationModel() {
        return new StatusPanel();
    }

    /**
     * The reset entry appears only with the online portal, and the cheats entry only while dialogs
     * are suppressed. The parameter import runs through a RunnableAction bound to this window.
     */
    @Override
    protected void extendFileMenu(JMenu fileMenu) {
        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            fileMenu.add(new MenuAction(Messages.getString(
                    "klausreset.ti.reset.online.exam"), new ResetExamDialog()));
        }
        fileMenu.add(new MenuAction(LockFunctionDialog.TITLE, new LockFunctionDialog()));
        if (SwingHelpers.getSuppressDialogs()) {
            fileMenu.add(new MenuAction(Messages.getString("klausmain.mi.cheats"), new CheatDialog()));
        }
        ExamParamsImportDialog action = new ExamParamsImportDialog();
        RunnableAction run = new RunnableAction(this, action);
        fileMenu.add(new MenuAction(Messages.getString("examparams.import.ti") + "\u2026", run));
    }

    /**
     * The menu bar order is: file menu (only when it has items), perspectives, tools (only while
     * dialogs are suppressed), then help. The About entry is added to the help menu only when the
     * desktop integration does not take the about handler.
     */
    @Override
    protected void loadPerspectives() {
        JMenu fileMenu = createFileMenu();
        JMenu helpMenu = ComponentFactory.createMenu(Messages.getString("klausmain.mt.help")); //$NON-NLS-1$
        KlausAboutDialog aboutAction = new KlausAboutDialog();
        if (!DesktopIntegration.installAboutHandler(aboutAction)) {
            helpMenu.add(new MenuAction(Messages.getString("klausmain.mi" +
                    ".about"), aboutAction)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (ChangelogLoadTask.hasPreviousVersion()) {
            helpMenu.add(new MenuAction("\u00c4nderungsverzeichnis...", new ChangelogLoadTask())); //$NON-NLS-1$
        }
        helpMenu.add(createNewVersionAction());
        helpMenu.add(new MenuAction(Messages.getString("klaus.mi." +
                "register"), new LicenceInfoDialog())); //$NON-NLS-1$ //$NON-NLS-2$
        helpMenu.add(new MenuAction(Messages.getString("klausmain.mi." +
                "check.for.update"), createUpdateTask())); //$NON-NLS-1$ //$NON-NLS-2$
        // createManualAction() is called twice, once for the null check and once for the item that
        // is added.
        if (createManualAction() != null) {
            helpMenu.add(createManualAction());
        }
        helpMenu.add(new MenuAction(Messages.getString("klausmain.mi.guides"),
                createHelpAction(createSpecialPerspectives())));
        helpMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        helpMenu.add(new MenuAction(Messages.getString("helpperspective" +
                ".customer.area"), new OpenInBrowserAction("https://info.vendor.example/kundenbereich"))); //$NON-NLS-1$ //$NON-NLS-2$
        helpMenu.add(new MenuAction(Messages.getString("helpperspective" +
                ".internet.forum"), new OpenInBrowserAction("https://www.vendor.example/treffpunkt/"))); //$NON-NLS-1$ //$NON-NLS-2$
        helpMenu.add(new MenuAction(Messages.getString("klausmain.mi." +
                "request.system"), new OpenInBrowserAction("https://www.vendor.example/anfragen"))); //$NON-NLS-1$ //$NON-NLS-2$
        helpMenu.add(new MenuAction(Messages.getString("helpperspective" +
                ".webinar"), new OpenInBrowserAction("https://info.vendor.example/webinare"))); //$NON-NLS-1$ //$NON-NLS-2$
        helpMenu.add(new MenuAction(Messages.getString("helpperspective" +
                ".training.courses"), new OpenInBrowserAction("https://info.vendor.example/schulungen"))); //$NON-NLS-1$ //$NON-NLS-2$
        helpMenu.add(new MenuAction(Messages.getString("helpperspective" +
                ".videos"), new OpenInBrowserAction("https://info.vendor.example/Treffpunkt-Videotipps"))); //$NON-NLS-1$ //$NON-NLS-2$
        helpMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        helpMenu.add(new MenuAction(Messages.getString("klausmain.mi." +
                "error.history"), new ErrorHistoryDialog())); //$NON-NLS-1$ //$NON-NLS-2$
        JMenu perspectiveMenu = createPerspectiveMenu();
        JMenu toolsMenu = null;
        menuBar = new JMenuBar();
        menuBar.setBorderPainted(false);
        if (fileMenu.getItemCount() > 0) {
            menuBar.add(fileMenu);
        }
        menuBar.add(perspectiveMenu);
        if (SwingHelpers.getSuppressDialogs()) {
            toolsMenu = createExpertMenu();
            if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
                JMenu restart = ComponentFactory.createMenu("Onlinepr\u00fcfung neu starten");
                restart.add(new MenuAction("Start in 1min, 2min Dauer", new OnlineExamRestartAction(Duration.ofMinutes(1), 2)));
                restart.add(new MenuAction("Start in 2min, 1min Dauer", new OnlineExamRestartAction(Duration.ofMinutes(2), 1)));
                toolsMenu.add(restart);
            }
            menuBar.add(toolsMenu);
        }
        menuBar.add(helpMenu);
        setMenuBarInternal(menuBar);
        // Keyboard mnemonics are set everywhere except on macOS. The tools menu gets one only when
        // it was created.
        if (!DesktopIntegration.isMac()) {
            fileMenu.setMnemonic(KeyEvent.VK_D);
            helpMenu.setMnemonic(KeyEvent.VK_H);
            perspectiveMenu.setMnemonic(KeyEvent.VK_P);
            if (toolsMenu != null) {
                toolsMenu.setMnemonic(KeyEvent.VK_E);
            }
        }
    }

    /**
     * Every ProcessingStage must be listed here. A stage that is not listed throws
     * IllegalArgumentException, so new stages need a case.
     */
    @Override
    protected boolean isVerificationEnabled(ProcessingStage stage) {
        switch (stage) {
            case NEED_CLUSTER:
            case CHAR_VERIFICATION:
                return false;
            case NEED_CORRECTION:
            case DIGIT_VERIFICATION:
            case CROSSES_VERIFICATION:
                return true;
            default:
                throw new IllegalArgumentException();
        }
    }

    public static CourseType createExamSettings() {
        // ID = 1 enthält die Fragenkataloge
        return CourseType.loadFromDB2(1);
    }
    /**
     * Looks up the category by its fixed name and creates it with that name when it is missing.
     * Repeated calls therefore return the same category.
     */
    public static Category getOrCreateKlausConfig() {
        Category cat = Category.findByName("Klaus", Application.getDatabase());  //$NON-NLS-1$
        if (cat == null) {
            cat = Category.create(new CategoryData("Klaus",
                    Application.getDatabase(), 0));  //$NON-NLS-1$
        }
        return cat;
    }

    /**
     * The fourth tab depends on the portal feature at the first call only. The list is cached, so
     * a later change of that feature does not rebuild it.
     */
    @Override
    public List<AbstractTilePanel> createMainPerspectives() {
        if (this.mainTabs == null) {
            mainTabs = new ArrayList<>(4);
            mainTabs.add(new ExamStructurePerspective());
            mainTabs.add(new GradeSchemaPerspective());
            mainTabs.add(new ParticipantsTab());
            if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
                mainTabs.add(new OnlinePortalPage());
            } else {
                mainTabs.add(new ExamPrintPanel());
            }
        }
        return mainTabs;
    }

    /**
     * The first tab is either the online result fetch or the recognizer, depending on the portal
     * feature. The other three tabs are the same in both cases.
     */
    @Override
    public List<AbstractTilePanel> createSubordPerspectives() {
        if (this.toolTabs == null) {
            toolTabs = new ArrayList<>(4);
            if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
                toolTabs.add(new FetchResultsPage());
            } else {
                toolTabs.add(new RecognizerPage());
            }
            toolTabs.add(new ResultsPage());
            toolTabs.add(new ResultsTabPage());
            toolTabs.add(new ExportPanel());
        }
        return toolTabs;
    }

    /**
     * onlineTab is set only when the portal feature allows it. Without that feature,
     * refreshOnlineTab does nothing.
     */
    @Override
    public List<AbstractTilePanel> createSpecialPerspectives() {
        if (this.helpTabs == null) {
            helpTabs = new ArrayList<AbstractTilePanel>(2);
            helpTabs.add(new HelpPerspectivePage());
            if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
                onlineTab = new ExamManagementPage();
                helpTabs.add(onlineTab);
            }
        }
        return helpTabs;
    }

    public void refreshOnlineTab() {
        if (onlineTab != null) {
            openPerspective(onlineTab, false, null);
        }
    }

    protected ExamStartPageTabs getTabHandler() {
        if (tabHandler == null) {
            tabHandler = new ExamStartPageTabs(this);
        }
        return tabHandler;
    }
    @Override
    public ToolbarPosition createMenuProvider() {
        return ToolbarPosition.BOTTOM;
    }

    /**
     * Throws IllegalStateException unless the distribution type is KLAUS. Every helper that goes
     * through the exam model inherits this precondition.
     */
    public static FragenkatalogQuestionCatalog getExamModel() {
        if (Initializer.getDistributionType() != SurveyType2.KLAUS) {
            throw new IllegalStateException("This method can only be called by Klaus");
        }
        return SingleCatalogDesigner.createDefaultFilter();
    }

    /**
     * A blank attribute gives the "none" name. A non-numeric value is not caught here and reaches
     * the caller as NumberFormatException, unlike parsePermutationNumber.
     */
    public static String getPermutationName(Course course) {
        String permutation = course.getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM);
        if (Stuff.isNullOrBlank(permutation, true)) {
            return Messages.getString("klaus.de.permu.name.none");
        }
        return getExamModel().getPermutationNameAt(Integer.parseInt(permutation));
    }

    public static boolean hasPermutation(Course course) {
        String permutation = course.getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM);
        return !Stuff.isNullOrBlank(permutation, true);
    }

    public static boolean canUserChangeExam() {
        return RecoParams.userCanChangeExam.isEnabledIn(getDatabase());
    }
    public static boolean isExamGradingChangeable() {
        return RecoParams.examGradingChangeable.isEnabledIn(getDatabase());
    }
    public static boolean areExamResultsAvailable() {
        return RecoParams.examResultsAvailable.isEnabledIn(getDatabase());
    }

    /**
     * Online mode is a flag in the root area's unpublished evaluations, so it applies to the whole
     * exam.
     */
    public static boolean isOnlineMode() {
        return KlausApplicationParams.useGenericQuestParam.isEnabledIn(Area2.getRoot().getUnpublishedEvaluations());
    }

    public static void setOnlineMode(boolean value) {
        KlausApplicationParams.useGenericQuestParam.setEnabledIn(Area2.getRoot().getUnpublishedEvaluations(), value);
    }

    public static ExamLayout getPrintMode() {
        return ExamLayout.fromCode(KlausApplicationParams.lookParam.getCodeIn(Area2.getRoot().getUnpublishedEvaluations()));
    }

    /**
     * Once any answer exists, the call is silently ignored and the print mode stays as it was.
     */
    public static void setPrintMode(ExamLayout value) {
        if (!AnswerDao.anyExist()) {
            KlausApplicationParams.lookParam.setCodeIn(Area2.getRoot().getUnpublishedEvaluations(), value.getCode());
        }
    }

    /**
     * When the current evaluation has no items, the id-number catalog with one number question is
     * created first. The method then returns the catalog with id 2 in both cases.
     */
    public static FragenkatalogQuestionCatalog getParticipantIdModel() {
        Evaluation eval = Evaluation.getCurrentEvaluation();
        if (eval.countItems() == 0) {
            // Nummern-Fragebogen auto-importieren
            String label = Messages.getString("klaus.de.idno.title"); //$NON-NLS-1$
            FragenkatalogQuestionCatalog catalog = FragenkatalogQuestionCatalog.create(label, Language.getDefaultLanguage(), eval, label, "", 0, true);
            Frage.createNumber(Messages.getString("klaus.de.instruction" +
                    ".mark.idno"), 0, catalog.getRootBlock(), 0, Boolean.FALSE, Boolean.FALSE, 0L, 7L);
        }
        return FragenkatalogQuestionCatalog.findById(2);
    }
    /**
     * The id catalog is added before the exam catalog. isTwoSheetPrint counts the elements, so
     * passing true is what switches the exam to the two-sheet print.
     */
    public static void initCourseType(boolean withIdNumber) {
        CourseType type = createExamSettings();
        List<FragenkatalogQuestionCatalog> subsets = new ArrayList<>(2);
        if (withIdNumber) {
            subsets.add(getParticipantIdModel());
        }
        subsets.add(getExamModel());
        type.setElements(subsets);
        type.save();
    }

    /**
     * Goes through getParticipantIdModel, so it can create the id catalog as a side effect.
     */
    public static Frage getQuestionByIndex(int index) {
        FragenkatalogQuestionCatalog catalog = getParticipantIdModel();
        QuestionBlockChild child = catalog.getRootBlock()
                .getChildren().get(index);
        return child.getQuestion();
    }

    /**
     * Two elements mean the id catalog was included by initCourseType(true), which is the
     * two-sheet print.
     */
    public static boolean isTwoSheetPrint() {
        CourseType type = createExamSettings();
        return type.getElements().size() == 2;
    }

    /**
     * On the two-sheet print the participants are made for the print (anonymous, or generic
     * online, see {@link #confirmPrintCount()}), so they are deleted together with their results.
     */
    public static boolean deletesParticipantsWithResults() {
        return isTwoSheetPrint();
    }

    /**
     * The participants made for the two-sheet print (see {@link #confirmPrintCount()}) carry no
     * free field data.
     */
    public static boolean isFreeFieldDataUnavailable() {
        return isTwoSheetPrint();
    }

    /**
     * Whether the export leaves out the free participant fields.
     */
    public static boolean isFreeFieldExportDisabled() {
        // No feature or edition names this; the free field export is a normal function, so on unless switched off.
        return Config.getBoolean("klaus.freefield.export.disabled", false);
    }

    /**
     * Form versions are the exam's variants (permutations), which the product offers where it uses
     * question permutations, see {@link Initializer#usesQuestionPermutations()}.
     */
    public static boolean hasFormVersions() {
        return Initializer.usesQuestionPermutations() && getExamModel().isPermutationEnabled();
    }

    /**
     * Customer A's exams carry meta questions, which have no true or false answers (see
     * {@link Feature#KLAUS_META_QUESTIONS}); their recognition messages name no correct answers.
     */
    public static boolean isExamOptionA() {
        return Initializer.isFeatureAllowed(Feature.KLAUS_META_QUESTIONS);
    }

    /**
     * The store of the exam's texts (result notes and announcements): the open exam.
     */
    public static TextStore getTextKey() {
        return getDatabase();
    }

    /**
     * Drops the exam's resolved grading schema along with the score cache, so the next
     * {@link #getGradingSchema()} resolves it again from the database and the exam's points.
     */
    public static synchronized void refreshCaches() {
        currentGradingSchema = null;
        currentGradingSchemaName = null;
    }

    /**
     * Closes the exam model before the user interface is reset, so the rebuilt views load it
     * again.
     */
    public static void resetExamData() {
        getExamModel().close();
        instance.resetUserInterface();
    }
    @Override
    protected String getResetPerspectivesTitle() {
        return Messages.getString("klaus" +
                ".in.reset.user.interface"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    /**
     * Returns false only when the active perspective is inactive, after showing an error. With no
     * window or perspective it returns true without doing anything. Otherwise the perspective
     * either reloads at once or queues its action.
     */
    public static boolean resetOnlineExam() {
        if (instance != null && instance.activePerspective != null) {
            if (!instance.activePerspective.isActive()) {
                ComponentFactory.showErrorDialog(Messages.getString("klausapplication.er.cannot.reset.exam"));
                return false;
            }
            ActionTask action = instance.activePerspective.createAction();
            if (action == null) {
                instance.activePerspective.reload();
            } else {
                ActionRunner.enqueueAction(action);
            }
        }
        return true;
    }

    public static void clearOnlineExam() {
        getExamModel().close();
        if (instance != null && instance.activePerspective != null) {
            instance.activePerspective.refresh();
        }
    }

    /**
     * Returns null when nothing blocks the action. It returns the fixed sentinel text when a
     * dialog has already explained the problem: the caller must stop without showing its own
     * error. Missing questions are checked before the grade scale.
     */
    public static synchronized String checkExamErrors() {
        if (getNoQuestionsError() != null) {
            if (noQuestionsAction == null) {
                noQuestionsAction = new NoPrintDialog(Messages.getString("klaus" +
                        ".er.ti.no.questions"), Messages.getString("klaus" +
                                ".er.no.questions"), ExamStructurePerspective.class);  //$NON-NLS-1$ //$NON-NLS-2$
            }
            ActionRunner.execute(noQuestionsAction);
            return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER"; //$NON-NLS-1$
        }
        String error = GradeSchemaPerspective.validateSchema();
        if (error != null) {
            ActionRunner.execute(new NoPrintDialog(Messages.getString("klaus.er" +
            		".ti.correct.grade.scale"),  //$NON-NLS-1$ //$NON-NLS-2$
            		error + " " + Messages.getString("klaus.er.correct.grade.scale"),
            		GradeSchemaPerspective.class));
            return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER"; //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Returns the message text when no question can be scored, and null otherwise.
     */
    public static String getNoQuestionsError() {
        if (!ScoreCache.hasScorableQuestions()) {
            return Messages.getString("klaus" + ".er.no.questions"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return null;
    }
    @Override
    public String getMainPerspectivesTitle() {
        return Messages.getString("klausmain.before.exam"); //$NON-NLS-1$
    }

    @Override
    public String getSubordPerspectivesTitle() {
        return Messages.getString("klausmain.after.exam"); //$NON-NLS-1$
    }
    /**
     * The help text is built by buildFormattingHelp. The same message serves as the button label
     * and its tooltip.
     */
    public static JButton createFormattingHelpButton(String header,
            boolean addOptionalFieldsExpand, boolean showParticipantVars, List<String> excludeFromList) {
        HeaderFormatter provider = buildFormattingHelp(header, addOptionalFieldsExpand, showParticipantVars, excludeFromList);
        JButton button = ComponentFactory.createUsageButton(
                Messages.getString("klausformattinghelp.tt"), provider);
        button.setToolTipText(Messages.getString("klausformattinghelp.tt"));
        return button;
    }
    /**
     * The HTML is built anew on each request, with the open exam as parameter. It lists the
     * reserved image and digit variables, and participant variables only for a single-sheet
     * offline print that is integrated, or not merged into two documents while participant fields
     * are on.
     */
    public static JButton createInstructionHelpButton() {
        HeaderFormatter provider = (param) -> {
            StringBuilder buff = new StringBuilder("<html>");
            buff.append(Messages.getString("printexam.he.instruction.info"));
            buff.append(PdfDocumentUtils.followingRulesNoteWithParagraph);
            buff.append("<br/>");
            buff.append(Messages.getString("pdfformat.he.fillout.vars"));
            String[] reservedNames = {
                "markimage",
                "corrimage",
                "digits",
                "digitcorr"
            };
            buff.append(HtmlTags.wrapUnorderedList(SettingSupport.buildHtml(
                    List.of(reservedNames), new String[0])));
            if (!isTwoSheetPrint() && !isOnlineMode() &&
                    (getPrintMode() == ExamLayout.INTEGRATED ||
                    (mergeMode != PdfCompositionMode.TWO_MERGED && participantFieldsEnabled))) {
                 List<String> participantVars = new LinkedList<>();
                 participantVars.add("participantName");
                 participantVars.add("participantForeName");
                 participantVars.add("participantLastName");
                 participantVars.add("participantIdNumber");
                 participantVars.add("participantAlias");
                 participantVars.add("examtitle");
                 // Free fields 1 to 10 are offered by their configured names with all whitespace
                 // removed. A null setting or a name that is empty after this is skipped.
                 for (int i = 1; i <= 10; i++) {
                     TextSetting2 setting = ParticipantForm.getFreeDbParam(i);
                     if (setting != null) {
                         String var = setting.getValueFor(param);
                         var = var.trim().replaceAll("\\s+", "");
                         if (!Stuff.isEmptyText(var)) {
                             participantVars.add(var);
                         }
                     }
                 }
                 if (!participantVars.isEmpty()) {
                     buff.append(Messages.getString("pdfformat.he.participant.vars"));
                     buff.append(HtmlTags.wrapUnorderedList(SettingSupport.buildHtml(
                             participantVars, new String[0])));
                 }
            }
            buff.append("</html>");
            return buff.toString();
        };
        JButton button = SwingHelpers.createHelpButtonFor(
                Messages.getString("klausformattinghelp.tt"),
                (k) -> {
            return provider.usageInstruction(getDatabase());
              }, getConfig().getAnchor());
        button.setToolTipText(Messages.getString("klausformattinghelp.tt"));
        return button;
    }
    /**
     * Unlike the instruction help, the PDF form layout also enables participant fields here. A
     * null field list shows the no-fields text instead.
     */
    public static JButton createParticipantFieldHelpButton(TextSetting2 setting) {
        HeaderFormatter provider = (param) -> {
            StringBuilder buff = new StringBuilder("<html>");
            boolean enabled = getPrintMode() == ExamLayout.INTEGRATED ||
                    getPrintMode() == ExamLayout.PDF_FORM ||
                    (mergeMode != PdfCompositionMode.TWO_MERGED && participantFieldsEnabled);
            List<String> fields = Setting.participantFieldNames(enabled, setting);
            buff.append(Messages.getString("printparticipantdata.he.info"));
            buff.append(" ");
            if (fields == null) {
                buff.append(Messages.getString("klo.he.no.participant.fields"));
            } else {
                buff.append(Messages.getString("klo.he.participant.fields", SettingSupport.buildHtml(fields, new String[0])));
            }
            buff.append("</html>");
            return buff.toString();
        };
        JButton button = ComponentFactory.createUsageButton(Messages.getString("klausformattinghelp.tt"), provider);
        button.setToolTipText(Messages.getString("klausformattinghelp.tt"));
        return button;
    }
    /**
     * The header always comes first. Participant variables from the ten free fields are listed
     * only for a single-sheet offline print. The emptiness check runs before the excluded names
     * are removed, so the list heading can appear with an empty list.
     */
    private static HeaderFormatter buildFormattingHelp(final String header,
            final boolean addOptionalFieldsExpand, final boolean showParticipantVars, final List<String> excludeFromList) {
        return (param) -> {
            StringBuilder buff = new StringBuilder("<html>");
            buff.append(header);
            if (addOptionalFieldsExpand) {
                buff.append(PdfDocumentUtils.followingRulesNoteWithParagraph);
            }
            if (showParticipantVars && !isTwoSheetPrint() && !isOnlineMode()) {
                 List<String> keys = new LinkedList<>();
                 for (int i = 1; i <= 10; i++) {
                     TextSetting2 setting = ParticipantForm.getFreeDbParam(i);
                     String k = setting.getValueFor(param).replaceAll("\\s+", "");
                     if (!Stuff.isEmptyText(k)) {
                         keys.add(k);
                     }
                 }
                 if (!keys.isEmpty()) {
                     if (excludeFromList != null) {
                         keys.removeAll(excludeFromList);
                     }
                     buff.append(Messages.getString("pdfformat.he.participant.vars"));
                     buff.append(HtmlTags.wrapUnorderedList(SettingSupport.buildHtml(
                             keys, new String[0])));
                 }
            }
            buff.append("</html>");
            return buff.toString();
        };
    }

    /**
     * The submit listener refreshes the perspective only while the online portal page is the
     * active one.
     */
    @Override
    ZensusDialog buildPerspectiveLayout() {
        OnlineServerSettingsPage panel = new OnlineServerSettingsPage();
        panel.setSubmitListener(() -> {
            if (activePerspective instanceof OnlinePortalPage) {
                activePerspective.refresh();
            }
        });
        return panel;
    }

    /**
     * Only the sign of the stored evaluation id counts: 0 is a new exam, a positive id is linked,
     * and a negative id is still being edited. For example, -5 gives EDITING.
     */
    public static ExamPhase getExamState() {
        Initializer.requireDistributionTypeAny(SurveyType2.KLAUS);
        int value = ExamSettings.evalId.getIdIn(getDatabase());
        if (value == 0) {
            return ExamPhase.NEW;
        }
        if (value > 0) {
            return ExamPhase.LINKED;
        }
        return ExamPhase.EDITING;
    }

    @Override
    String showDbConnectionError() {
        return Messages.getString("klaus.xx.filesuffix"); //$NON-NLS-1$
    }
    @Override
    boolean createContentPanel() {
        return false;
    }
    /**
     * Uses the exam model's name when it is set, and the bundle's default file name otherwise.
     */
    @Override
    String registerApplication() {
        String title = getExamModel().getName();
        if (!Stuff.isEmptyText(title)) {
            return title;
        }
        return Messages.getString("klaus.de.file.name");
    }
    @Override
    String clearDbConnectionError() {
        return Messages.getString("klaus.in.saving.file"); //$NON-NLS-1$
    }
    @Override
    ActionDialog setupContentPane() {
        return new ExamResetDialog();
    }
    @Override
    FileFilter createRefreshAction() {
        return new KlausFileFilter(false);
    }
    @Override
    protected ToolbarTheme createConfig() {
        return new KlausToolbarTheme();
    }

    @Override
    protected File getManualFile() {
        return new File(new File(Stuff.getInstallDir(), "handbuch"), "Klaus.pdf");
    }

    @Override
    String getSpecialPerspectivesTitle() {
            return Config.get("download.url"); //$NON-NLS-1$
    }

    @Override
    public int getPreferenceKey() {
        return 4;
    }

    /**
     * Writes the exam's export files into baseDir. First a licence-type marker file is created:
     * the type is kept only when it collates equal to one of two known values and becomes "klaus"
     * otherwise. It is created empty when missing, and I/O errors are ignored. Then the catalog,
     * the parameters, the scoring rules and, when enabled, the quality dataset are exported
     * synchronously in that order.
     */
    @Override
    public void setFile2(File baseDir) {
        String value = KlausMain.getLicenceType();
        if (!Messages.equalsCollated(value, "klaus-i") &&
                !Messages.equalsCollated(value, "klaus-m")) {
            value = "klaus";
        }
        try {
            File xmlFile = new File(baseDir, value + ".type");
            if (!xmlFile.exists()) {
                OutputStream os = new FileOutputStream(xmlFile);
                os.close();
            }
        } catch (IOException e) {
            // ignore
        }

        // Fragenkatalog exportieren
        File xmlFile = new File(baseDir, "fragen.xml");
        CatalogXmlExport export = new CatalogXmlExport();
        export.setOutputFile(xmlFile);
        export.setCatalog(getExamModel());
        // The metadata comes from getDefaultVariables, so the catalog export receives the
        // WEIGHT_FACTOR entry.
        export.setMetaData(getDefaultVariables());
        ActionRunner.executeNow(export);

        ExamParamsExport params = new ExamParamsExport();
        params.configure(new ParamCollector().exportValues(getDatabase()), baseDir);
        ActionRunner.executeNow(params);

        ScoringRulesExport rules = new ScoringRulesExport();
        rules.setOutputFile(new File(baseDir, "scoring.json"));
        ActionRunner.executeNow(rules);

        if (isFredFridaEnabled(getDatabase())) {
            QualityDatasetExporter quality = new QualityDatasetExporter();
            quality.setOutputDirectory(baseDir);
            ActionRunner.executeNow(quality);
        }
    }

    /**
     * Needs both conditions: the generator name set on the given evaluation is one of two names,
     * and the open exam has a non-empty id for that generator. The id is always read from
     * getDatabase(), not from root.
     */
    public static boolean isFredFridaEnabled(Evaluation root) {
        String generator = RecoParams.gentoolName.getValueFor(root);
        boolean fred = "Fred".equals(generator) || "Frida".equals(generator);
        boolean hasKey = !Stuff.isEmptyText(RecoParams.examFredId.getValueFor(getDatabase()));
        return fred && hasKey;
    }

    /**
     * Created once. The lambda looks at the current file on each call, so the prefix follows the
     * file that is open at that moment. It returns the underscored file base name plus "_", or ""
     * while no file is open.
     */
    public static synchronized PrefixProvider getFilePrefixSupplier() {
        if (filePrefixSupplier == null) {
            filePrefixSupplier = () -> {
                File file = Application.getCurrentFile();
                if (file != null) {
                    String base = FileChooserField.getNameWithoutExtension(file);
                    return Stuff.toUnderscoredFileName(base + "_");
                }
                return "";
            };
        }
        return filePrefixSupplier;
    }

    /**
     * Reads builtin.grading.schema.0, .1 and so on until a key is missing or its value trims to
     * four characters or fewer. A line that fails to parse is logged and skipped without ending
     * the loop. The empty grading is added, the list sorted and frozen, and the result cached for
     * the rest of the process.
     */
    private static synchronized List<GradingSchema> loadBuiltinGradingSchemas() {
        if (builtinGradingSchemas != null) {
            return builtinGradingSchemas;
        }
        List<GradingSchema> list = new ArrayList<>(6);
        int i = 0;
        String csv = Config.get("builtin.grading.schema." + (i++)); //$NON-NLS-1$
        while (csv != null && csv.trim().length() > 4) {
            try {
                GradingSchema schema = new GradingSchema(csv);
                schema.setEditable(false);
                list.add(schema);
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE, "Wrong csv line", e);
            }
            csv = Config.get("builtin.grading.schema." + (i++));
        }
        list.add(GradeSchemaPerspective.emptyGrading);
        Collections.sort(list);
        builtinGradingSchemas = Collections.unmodifiableList(list);
        return builtinGradingSchemas;
    }

    /**
     * Reads gradingschema.0, .1 and so on until the first missing key. Invalid lines are logged
     * and skipped. The list is sorted only when loaded. Later additions stay in insertion order
     * until the next process start.
     */
    public static synchronized List<GradingSchema> loadCustomGradingSchemas() {
        if (customGradingSchemas != null) {
            return customGradingSchemas;
        }
        customGradingSchemas = new ArrayList<>(10);
        int i = 0;
        String csv = Config.get("gradingschema." + i); //$NON-NLS-1$
        while (csv != null) {
            try {
                GradingSchema schema = new GradingSchema(csv);
                customGradingSchemas.add(schema);
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE, "Wrong csv line", e);
            }
            i++;
            csv = Config.get("gradingschema." + i);
        }
        Collections.sort(customGradingSchemas);
        return customGradingSchemas;
    }

    /**
     * Writes the list to consecutive keys and then clears the following keys until the first unset
     * one. For example, 3 schemas where 5 were stored before set keys 0 to 2 and clear 3 and 4.
     * The configuration is saved once at the end.
     */
    public static void saveCustomGradingSchemas() {
        List<GradingSchema> list = loadCustomGradingSchemas();
        int i = 0;
        for (GradingSchema schema : list) {
            Config.set("gradingschema." + i++, schema.toCsv(), false);
        }
        while (Config.get("gradingschema." + i) != null) {
            Config.set("gradingschema." + i++, null, false);
        }
        Config.save();
    }

    /**
     * A null schema stores a null csv. When the csv loosely equals the cached name, nothing is
     * written and the document is not marked as modified. Otherwise the cache, the exam's stored
     * csv and the modified mark are all updated.
     */
    public static void setCurrentGradingSchema(GradingSchema schema) {
        String csv = (schema == null) ? null : schema.toCsv();
        if (Messages.equalsLoosely(currentGradingSchemaName, csv)) {
            return;
        }
        currentGradingSchemaName = csv;
        currentGradingSchema = schema;
        AAClauseParams.gradingSchemaCsv.setValue(getDatabase(), csv);
        Main.markDocumentModified();
    }

    /**
     * The default schema is resolved first, even when a saved schema is returned, so the
     * IllegalStateException from getDefaultGradingSchema can occur here too.
     */
    public static GradingSchema getGradingSchema() {
        GradingSchema defaultSchema = getDefaultGradingSchema();
        GradingSchema currentSchema = loadSavedGradingSchema();
        if (currentSchema != null) {
            return currentSchema;
        }
        return defaultSchema;
    }

    public static GradingSchema getStandardGradingSchema() {
        return GradeSchemaPerspective.loadActiveGrading();
    }

    /**
     * Resolution order: cached schema, then the csv saved in the exam, then the catalog's grade
     * rows. Every branch that returns a schema also fills the cache, so the dialogs below appear
     * at most once until refreshCaches.
     */
    private static GradingSchema loadSavedGradingSchema () {
        if (currentGradingSchema != null) {
            return currentGradingSchema;
        }
        String csv = AAClauseParams.gradingSchemaCsv
                .getValue(getDatabase());
        if (!Stuff.isEmptyText(csv)) {
            try {
                GradingSchema schemaImported = new GradingSchema(csv);
                // A point-based schema is copied into the shared absolute schema, with its closing
                // maximum added by applyGradingSchema.
                if (schemaImported.isPointBased()) {
                    applyGradingSchema(schemaImported);
                    currentGradingSchema = ABSOLUTE_GRADING_SCHEMA;
                    currentGradingSchemaName = ABSOLUTE_GRADING_SCHEMA.toCsv();
                    return ABSOLUTE_GRADING_SCHEMA;
                }
                // When the grading may not be changed, the saved csv is not matched against known
                // schemas, and the grade rows below are used instead.
                if (!isExamGradingChangeable()) {
                    // continue below, do nothing
                } else {
                    List<GradingSchema> allSchemas = new ArrayList<>();
                    allSchemas.addAll(loadCustomGradingSchemas());
                    allSchemas.addAll(loadBuiltinGradingSchemas());
                    for (GradingSchema schema : allSchemas) {
                        // A known schema with the same display name is reused only when its
                        // contents are equivalent. Same name but different contents shows an error
                        // and falls back to the absolute schema built from the imported values.
                        if (Messages.equalsLoosely(schema.getDisplayName(),
                                schemaImported.getDisplayName())) {
                            if (schema.isEquivalentTo(schemaImported)) {
                                setGradeRounding(schemaImported.getRoundMethod());
                                currentGradingSchema = schema;
                                currentGradingSchemaName = schema.toCsv();
                                return schema;
                            }
                            SwingHelpers.showError(Messages.getString(
                                "klausapplication.er.unknowngradingschema.title"), //$NON-NLS-1$
                                Stuff.wrapToWidth(Messages.getString("klausapplication" +
                                	".er.unknowngradingschema.text"), 50, true));
                            applyGradingSchema(schemaImported);
                            currentGradingSchema = ABSOLUTE_GRADING_SCHEMA;
                            currentGradingSchemaName = ABSOLUTE_GRADING_SCHEMA.toCsv();
                            return ABSOLUTE_GRADING_SCHEMA;
                        }
                    }
                    // An unknown name asks whether to import. Yes adds the schema to the custom
                    // list, saves it and uses it. No applies it as absolute values.
                    int sel = JOptionPane.showConfirmDialog(
                        Application.getMainFrame(),
                        Messages.getString("klausapplication.qu.importgradingschema",
                                schemaImported.getDisplayName()),
                        Messages.getString("klausapplication.importgradingschema.title"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (sel == JOptionPane.OK_OPTION) {
                        customGradingSchemas.add(schemaImported);
                        saveCustomGradingSchemas();
                        currentGradingSchema = schemaImported;
                        currentGradingSchemaName = schemaImported.toCsv();
                        return schemaImported;
                    }
                    applyGradingSchema(schemaImported);
                    currentGradingSchema = ABSOLUTE_GRADING_SCHEMA;
                    currentGradingSchemaName = ABSOLUTE_GRADING_SCHEMA.toCsv();
                    return ABSOLUTE_GRADING_SCHEMA;
                }
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE, "", e);
            }
        }
        FragenkatalogQuestionCatalog catalog = getExamModel();
        int size = catalog.countGradings();
        if (size > 0) {
            List<String> labels = new ArrayList<>(size);
            List<Integer> values = new ArrayList<>(size);
            int borderPoint = GradeSchemaPerspective.getStoredPoints();
            int neutralIndex = 0;
            // Each limit except the last is raised by one. The row whose raised value equals the
            // stored border point marks the neutral index as the next row. For example, rows 10,
            // 20 and 30 with border 21 give values 11, 21 and 30 and neutral index 2.
            for (int i = 0; i < size; i++) {
                GradeRow rowData = catalog.getGradeRow(i);
                labels.add(rowData.getLabel());
                Integer points = rowData.getPoints();
                if (i != size -1) {
                    points += 1;
                    if (points.equals(borderPoint)) {
                        neutralIndex = i + 1;
                    }
                }
                values.add(points);
            }
            // Saves the catalog, clears the score cache and stores the csv through
            // setCurrentGradingSchema. Without grade rows the method returns null.
            ABSOLUTE_GRADING_SCHEMA.setValues(labels, values, neutralIndex);
            catalog.save();
            ScoreCache.clearCache();
            Main.markDocumentModified();
            setCurrentGradingSchema(ABSOLUTE_GRADING_SCHEMA);
            return ABSOLUTE_GRADING_SCHEMA;
        }
        return null;
    }

    /**
     * setGradeRounding must come first: the percentage branch rounds with gradeRounding, which
     * could otherwise still be null. The labels and neutral index are taken over unchanged. Only
     * the limits are recomputed.
     */
    private static void applyGradingSchema(GradingSchema schemaImported) {
        setGradeRounding(schemaImported.getRoundMethod());
        int maxPoints = ScoreCache.sumMaxPoints();
        List<Integer> values;
        values = new ArrayList<>();
        if (schemaImported.isPointBased()) {
            int lastValue = -1;
            for (Integer val : schemaImported.getLevels()) {
                values.add(val);
                lastValue = val;
            }
            // Points are copied, and the exam maximum closes the list. When the last level already
            // equals the maximum, maximum + 1 is appended instead. For example, levels 10, 20, 40
            // with maximum 40 give 10, 20, 40, 41, and with maximum 50 they give 10, 20, 40, 50.
            if (maxPoints != lastValue) {
                values.add(maxPoints);
            } else {
                values.add(maxPoints + 1);
            }
            ABSOLUTE_GRADING_SCHEMA.setValues(schemaImported.getLabels(),
                    values, schemaImported.getNeutralIndex());
        } else {
            // Percentage levels are converted to points and rounded to the points interval of the
            // exam, so 50 % of 40 points gives 20. The closing entry is the maximum points.
            for (Integer val : schemaImported.getLevels()) {
                values.add(gradeRounding.round(maxPoints * val.doubleValue() / 100.0,
                        getExamModel().getPointsInterval()));
            }
            values.add(maxPoints);
            ABSOLUTE_GRADING_SCHEMA.setValues(schemaImported.getLabels(),
                                     values, schemaImported.getNeutralIndex());
        }
    }
    /**
     * The result is cached only when a schema is found, either by its own default flag or by the
     * csv stored under defaultgradingschema, which then gets the flag. The empty grading fallback
     * is not cached. A list with no schemas throws.
     */
    public static GradingSchema getDefaultGradingSchema() {
        if (defaultGradingSchema != null) {
            return defaultGradingSchema;
        }
        List<GradingSchema> list = getAllGradingSchemas();
        // Removes the NONE entry only from this fresh list. The cached lists are not touched.
        list.remove(GradingSchema.NONE);
        for (GradingSchema schema : list) {
            if (schema.isDefault()) {
                defaultGradingSchema = schema;
                return schema;
            }
        }
        if (!list.isEmpty()) {
            String csv = Config.get("defaultgradingschema"); //$NON-NLS-1$
            if (csv != null) {
                try {
                    GradingSchema schema = new GradingSchema(csv);
                    for (GradingSchema listSchema : list) {
                        if (listSchema.isEquivalentTo(schema)) {
                            listSchema.setDefault(true);
                            defaultGradingSchema = listSchema;
                            return defaultGradingSchema;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    LOGGER.log(Level.SEVERE, "Wrong csv line", e);
                }
            }
            return GradeSchemaPerspective.emptyGrading;
        }
        throw new IllegalStateException("No grading schemas defined.");
    }

    /**
     * Replaces the cached default and stores its csv in the configuration. The flags of the other
     * schemas are left as they are.
     */
    public static void setDefaultGradingSchema(GradingSchema def2) {
        defaultGradingSchema = def2;
        Config.set("defaultgradingschema", def2.toCsv());  //$NON-NLS-1$
    }

    /**
     * A new list on each call: the custom schemas, then NONE as a divider when there are any, then
     * the built-in schemas, then SEPARATOR and the absolute schema when it holds values.
     */
    public static List<GradingSchema> getAllGradingSchemas() {
        List<GradingSchema> result = new ArrayList<>();
        result.addAll(loadCustomGradingSchemas());
        if (!result.isEmpty()) {
            result.add(GradingSchema.NONE);
        }
        result.addAll(loadBuiltinGradingSchemas());
        if (ABSOLUTE_GRADING_SCHEMA.hasAbsolutes()) {
            result.add(GradingSchema.SEPARATOR);
            result.add(ABSOLUTE_GRADING_SCHEMA);
        }
        return result;
    }

    /**
     * The first entry holds the exam-wide default schemes. It is followed by one entry per active
     * question, in question order. A K-prim setting that is not a number is not caught and
     * propagates.
     */
    public static synchronized List<ScoringEntry> getScoringAlgorithms() {
        List<ScoringEntry> list = new ArrayList<>();
        ScoringScheme multi = getExamModel().getFormulaFirst();
        ScoringScheme single = getExamModel().getFormulaSecond();
        ScoringScheme kprim = null;
        String kprimId = getExamModel().getSetting(CatalogSetting.KPRIM_SCORING_ALGORITHM);
        if (kprimId != null) {
            kprim = ScoringScheme.loadFromDB2(Integer.parseInt(kprimId));
        }
        ScoringEntry defaultEntry = new ScoringEntry(ScoringEntry.defaultId(), single, multi, kprim);
        list.add(defaultEntry);
        // qNum counts the questions from 1, so each question entry gets its own id.
        int qNum = 1;
        for (ExamPart question : ExamStructurePerspective.getActiveQuestions()) {
            single = question.getSingleScoring();
            multi = question.getMultiScoring();
            kprim = question.getKprimScoring();
            ScoringEntry entry = new ScoringEntry(ScoringEntry.idFor(qNum), multi, single, kprim);
            list.add(entry);
            qNum++;
        }
        return list;
    }

    public static void setGradeRounding(RoundMethod result) {
        gradeRounding = result;
    }

    /**
     * Lazily falls back to NORMAL. setGradeRounding(null) brings the fallback back on the next
     * call.
     */
    public static synchronized RoundMethod getGradeRounding() {
        if (gradeRounding == null) {
            gradeRounding = RoundMethod.NORMAL;
        }
        return gradeRounding;
    }

    // Absolut-Notenschema gibt es immer
    public static GradingSchema getAbsoluteGradingSchema() {
        return ABSOLUTE_GRADING_SCHEMA;
    }

    /**
     * Stops at the first filtered participant that has any answer in the score cache. An empty
     * list gives false.
     */
    public static boolean hasAnswersForAnyParticipant() {
        List<Course> courses = getFilteredParticipants();
        for (Course course : courses) {
            if (ScoreCache.hasAnyAnswer(course)) {
                return true;
            }
        }
        return false;
    }

    public static ExamCourse getDefaultRounding() {
        return ExamCourse.ONE;
    }

    /**
     * The pending import of the exam, read from its settings on first use, see
     * {@link PendingImport}.
     */
    private PendingImport pendingImport;

    /**
     * PendingImport reads the exam's settings when it is constructed, so the first call needs an
     * open exam. start() calls it only after super.start().
     */
    private PendingImport getPendingImport() {
        if (pendingImport == null) {
            pendingImport = new PendingImport();
        }
        return pendingImport;
    }

    /**
     * The participant list that waits to be imported on the next start of the exam: the name of a
     * file in the folder of the exam's data, kept in the exam's settings under
     * {@link KlausApplicationParams#pendingImportParam}. setPath changes it, save stores it.
     */
    private static final class PendingImport {
        private String path = KlausApplicationParams.pendingImportParam.getString(Application.getDatabase());

        String getPath() {
            return path;
        }

        void setPath(String path) {
            this.path = path;
        }

        void save() {
            KlausApplicationParams.pendingImportParam.setValue(Application.getDatabase(), path);
        }
    }

    /**
     * The file is resolved in the parent of the temporary directory. The stored pending path,
     * which start() has already cleared in memory, is saved only when the import finishes. After a
     * failure, which is only logged, the stored path is left as it was.
     */
    private void importFromFile(String fileName) {
        ParticipantLineParser importTask = new ParticipantLineParser();
        importTask.setCharset(TextEncoding.UTF_8);
        importTask.setFile(new File(tempDir.getParent(), fileName));
        // Imported at once, without the preview that the import dialog shows first.
        importTask.setPreviewOnly(false);
        importTask.setFinishedListener(() -> {
            // The parser's warning, if any, is the result message of the import.
            String message = importTask.contentLength();
            if (!Stuff.isEmptyText(message)) {
                SwingHelpers.showMessage(message);
            }
            Application.refreshViews();
            getPendingImport().save();
        });
        importTask.setErrorListener((message, e) -> LOGGER.log(Level.SEVERE, message, e));
        ActionRunner.enqueueAction(importTask);
    }

    /**
     * A missing setting gives the all-or-nothing scheme. An unparsable setting is reported without
     * being fatal and gives the same default.
     */
    @NotNull
    public static ScoringScheme getMultiSelectionScoring() {
        String pointsStr = getExamModel().getSetting(
                CatalogSetting.MULTI_SELECTION_SCORING_ALGORITHM);
        if (pointsStr != null) {
            try {
                return ScoringScheme.loadFromDB2(Integer.parseInt(pointsStr));
            } catch (NumberFormatException e) {
                String message = Messages.getString("scoringscheme.er" +
                        ".could.not.create", pointsStr); //$NON-NLS-1$
                ErrorReporter.handle(message, e, false, null, KlausApplication.class);
                return ScoringScheme.loadFromDB2(ScoringMode.SCORING_MC_ALL_OR_NOTHING.getValue());
            }
        }
        return ScoringScheme.loadFromDB2(ScoringMode.SCORING_MC_ALL_OR_NOTHING.getValue());
    }
    /**
     * Falls back to the multi-selection scoring, which can itself fall back to its own default, so
     * a scheme is always produced.
     */
    @NotNull
    public static ScoringScheme getKprimScoring() {
        String pointsStr = getExamModel().getSetting(
                 CatalogSetting.KPRIM_SCORING_ALGORITHM);
        if (pointsStr != null) {
            try {
                return ScoringScheme.loadFromDB2(Integer.parseInt(pointsStr));
            } catch (NumberFormatException e) {
                String message = Messages.getString("scoringscheme.er" +
                        ".could.not.create", pointsStr); //$NON-NLS-1$
                ErrorReporter.handle(message, e, false, null, KlausApplication.class);
                return getMultiSelectionScoring();
            }
        }
        return getMultiSelectionScoring();
    }
    /**
     * Same pattern as multi-selection, with the single-choice all-correct scheme as the default.
     */
    @NotNull
    public static ScoringScheme getSingleSelectionScoring() {
        String pointsStr = getExamModel().getSetting(
                CatalogSetting.SINGLE_SELECTION_SCORING_ALGORITHM);
        if (pointsStr != null) {
            try {
                return ScoringScheme.loadFromDB2(Integer.parseInt(pointsStr));
            } catch (NumberFormatException e) {
                String message = Messages.getString("scoringscheme.er" +
                        ".could.not.create", pointsStr); //$NON-NLS-1$
                ErrorReporter.handle(message, e, false, null, KlausApplication.class);
                return ScoringScheme.loadFromDB2(ScoringMode.SCORING_SC_ALL_CORRECT.getValue());
            }
        }
        return ScoringScheme.loadFromDB2(ScoringMode.SCORING_SC_ALL_CORRECT.getValue());
    }
    /**
     * Uses the canonical-language label, so the text does not depend on the current display
     * language.
     */
    public static String getQuestionText(Frage question, boolean cutText) {
        String text = question.getLabel(Language.CANONICAL_LANGUAGE);
        return MathQuestionEditor.format(text, cutText);
    }

    /**
     * @return Anzahl richtiger, falscher, Sternchenantworten
     */
    public static int[] countAnswerTypes(Frage frage) {
        int good = 0;
        int wrong = 0;
        int star = 0;
        // An answer marked 1 counts as correct and one marked 0 as wrong. Any other marker counts
        // as a star answer.
        for (String answer : frage.getValues(Language.CANONICAL_LANGUAGE)) {
            Integer marker = frage.getAnswerIndex(answer);
            if (marker == 1) {
                good++;
            } else if (marker == 0) {
                wrong++;
            } else {
                star++;
            }
        }
        // For K-prim questions each count is halved with integer division. For example, 6 correct
        // and 2 wrong give 3 and 1, and an odd count of 5 gives 2.
        if (frage.isKPrim()) {
            good /= 2;
            wrong /= 2;
            star /= 2;
        }
        // Array an aufrufende Methode zurueck geben
        return new int[] {
                good, wrong, star
        };
    }
    public static boolean isLinkedToExam() {
        return getExamState() == ExamPhase.LINKED;
    }
    /**
     * Each lock check reads its own flag on the current evaluation and is independent of
     * perspectiveUnlocked.
     */
    public static boolean isExamPerspectiveLocked() {
        return LockFunctionsParams.examPerspectiveLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }
    public static boolean isGradePerspectiveLocked() {
        return LockFunctionsParams.gradePerspectiveLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }
    public static boolean isParticipantPerspectiveLocked() {
        return LockFunctionsParams.participantPerspectiveLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }
    public static boolean isPrintPerspectiveLocked() {
        return LockFunctionsParams.printPerspectiveLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }
    public static boolean isPublishOnlinePerspectiveLocked() {
        return LockFunctionsParams.publishOnlinePerspectiveLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }
    public static boolean isOnlineResultsPerspectiveLocked() {
        return LockFunctionsParams.onlineResultsPerspectiveLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }
    public static boolean isRecoPerspectiveLocked() {
        return LockFunctionsParams.recoPerspectiveLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }
    public static boolean isResultsPerspectiveLocked() {
        return LockFunctionsParams.resultsPerspectiveLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }
    public static boolean isReportsPerspectiveLocked() {
        return LockFunctionsParams.reportsPerspectiveLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }
    public static boolean isExportPerspectiveLocked() {
        return LockFunctionsParams.exportPerspectiveLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }
    public static boolean isUploadFunctionLocked() {
        return LockFunctionsParams.uploadFunctionLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }
    public static boolean isResetFunctionLocked() {
        return LockFunctionsParams.resetFunctionLock.isEnabledIn(Evaluation.getCurrentEvaluation());
    }

    /**
     * The dialog appears only while nothing has been unlocked. Success sets the static flag, so
     * later calls return true without asking until lockPerspective. A failed unlock returns false
     * and leaves the flag unset.
     */
    public static boolean addLockedPerspective(String txt) {
        if (!perspectiveUnlocked) {
            UnlockDialog inputDialog = new UnlockDialog(Messages.getString(
                    "klausperspective.locked", txt));
            inputDialog.setVisible(true);
            boolean unlocked = inputDialog.isUnlocked();
            if (unlocked) {
                perspectiveUnlocked = true;
            }
            return unlocked;
        }
        return true;
    }

    /**
     * Same as addLockedPerspective, but shows the caller's message as it is, instead of the
     * locked-perspective text.
     */
    public static boolean unlockPerspectiveWithMessage(String message) {
        if (!perspectiveUnlocked) {
            UnlockDialog unlockDialog = new UnlockDialog(message);
            unlockDialog.setVisible(true);
            boolean unlocked = unlockDialog.isUnlocked();
            if (unlocked) {
                perspectiveUnlocked = true;
            }
            return unlocked;
        }
        return true;
    }
    public static boolean isPerspectiveUnlocked() {
        return perspectiveUnlocked;
    }

    public static void lockPerspective() {
        perspectiveUnlocked = false;
    }

    /**
     * True only for the fixed layout with exactly one permutation.
     */
    public static boolean isFixedSinglePermutation() {
        return getPrintMode() == ExamLayout.FIXED && getExamModel().getPermutationCount() == 1;
    }

    /**
     * Returns a new map on each call, so callers may change it freely.
     */
    public static HashMap<String, String> getDefaultVariables() {
        HashMap<String, String> params = new HashMap<>();
        params.put("WEIGHT_FACTOR", String.valueOf(1000));
        return params;
    }

    /**
     * Returns true when both texts use only the four participant-name variables. The second text
     * is checked even when the first one fails, so errorText collects the messages for both.
     */
    public static boolean validateInstructions(@NotNull StringBuilder errorText,
            String beforeInstruction, String aboveQuestion) {
        boolean error = false;
        List<String> allowedReplacements = Arrays.asList(new String[] {
                "participantName",
                "participantForeName",
                "participantLastName",
                "participantIdNumber"
        });
        error |= Stuff.checkAllowedVariables(error, beforeInstruction,
                Messages.getString("printexam.er.wrong.instruction.variable"),
                errorText, allowedReplacements);
        error |= Stuff.checkAllowedVariables(error, aboveQuestion,
                Messages.getString("printexam.er.wrong.above.question.variable"),
                errorText, allowedReplacements);
        return !error;
    }

    @Override
    public boolean canRefresh() {
        return false;
    }

    @Override
    public boolean canOpenPerspective() {
        return KlausMain.isExtendedVersion();
    }

    @Override
    protected StartPage createFirstPerspective() {
        return getTabHandler();
    }
}
