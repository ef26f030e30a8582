/*
 * Reads every recognition file of the ANALYSED directory in two passes over the same sorted list.
 * The first pass rejects a page on any failed check and counts the accepted pages per course and
 * participant. The second pass skips every page reported so far and keeps only pages whose count
 * equals the page's total pages. For those it inserts one parked row per participant and course
 * and moves the file on. With dryRun set nothing is written, so buildSummary can preview the same
 * counts and messages.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Parks the recognized pages found in the ANALYSED directory.
 * Invalid and duplicate pages are collected as errors, ignored pages and incomplete questionnaires as warnings.
 * Only pages of questionnaires whose pages are all present for a participant are parked.
 */
public class ParkRecognizedPagesTask extends ActionTask {

    private final Logger logger = Logger.getLogger(ParkRecognizedPagesTask.class.getName());
    private FallbackRecoDataFetcher recReader = new FallbackRecoDataFetcher(null);

    private ScanDirectories pathConfig = Application.getScanDirectories();
    private boolean dryRun;
    /**
     * Participant keys already written to ParkedParticipants in this run, so a questionnaire with
     * several pages gets a single row.
     */
    private Set<String> insertedKeys = new HashSet<>();
    /**
     * for duplicate counting. gets keys by participants + courses
     */
    private Map<String, Integer> pageCounts = new HashMap<>();
    /**
     * Maps a page key to the language of the first accepted copy; any later copy of the same page
     * is reported as a duplicate.
     */
    private Map<String, Language> languageByKey = new HashMap<>();
    private Map<PageErrorType, SortedSet<String>> errorMessages = new HashMap<>();
    private Map<PageWarningType, SortedSet<String>> warningMessages = new HashMap<>();
    /**
     * Image file names of every page that got an error or warning; the second pass skips these,
     * and buildSummary lists messages only when this is non-empty.
     */
    private List<String> reportedImages = new ArrayList<>();
    /**
     * number of pages that can be parked
     */
    int parkedCount;
    private RecognitionView owner;


    /**
     * @param view the owning view. Needed for updating the GUI after parking.
     */
    public ParkRecognizedPagesTask(RecognitionView view) {
        owner = view;
    }

    @Override
    public void execute() throws DataException {
        // All per-run state is cleared so the same instance can run again, as ParkSummaryDialog
        // does after the preview.
        insertedKeys.clear();
        pageCounts.clear();
        languageByKey.clear();
        errorMessages.clear();
        warningMessages.clear();
        reportedImages.clear();
        parkedCount = 0;
        List<File> recFiles = new ArrayList<>();
        // listFiles returns null when the directory cannot be listed, which is treated as no
        // files.
        final File[] tmp = pathConfig.getDir(ProcessingStage.ANALYSED).listFiles(RecFile.recFileFilter);
        if (tmp != null) {
            recFiles.addAll(Arrays.asList(tmp));
        }
        if (recFiles.isEmpty()) {
            return;
        }
        // Both passes walk this order, so for a repeated page the first file in sort order is kept
        // and the later ones are reported.
        recFiles.sort(Stuff.FILE_COMPARATOR);
        final boolean isLangSensitive = Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N);
        int currentProgress = 0;
        // Each file advances progress once per pass, hence twice the file count.
        int totalProgress = 2 * recFiles.size();
        RemainingTimeEstimator estimate = new RemainingTimeEstimator(totalProgress);
        for (File recFile : recFiles) {
            // Cancellation is checked before each file, in both passes.
            checkCanceled("Abbruch der Bogeneingangserfassung durch den Benutzer");
            fireProgress(currentProgress, totalProgress, "Bogeneingangserfassung", "Erfasse " + recFile.getName() + estimate.estimateRemaining(currentProgress));
            currentProgress++;
            AbstractRecognizedPage page = readPage(recFile);
            String key;

            final AnswerDao bogen = AnswerDao.loadById(page.getId());
            // A null id from loadById marks a questionnaire that does not exist.
            if (bogen.getId() == null) {
                addError(PageErrorType.BAD_BOGEN_ID, "Ung\u00fcltige Bogen-ID: " + page.getId(), page);
                continue;
            }
            Course kurs = bogen.getCourse();
            Language bogenSprache = bogen.getLanguage();
            int bogenId = bogen.getId();
            int seite = page.getPage();
            if (kurs.getIdChecked() == null) {
                // including deleted waves/courses/categories
                addError(PageErrorType.BAD_VERANSTALTUNG, "Seite f\u00fcr ung\u00fcltige/gel\u00f6schte Welle/Kategorie: Bogen-ID: " + bogenId + ", Seite: " + seite + (isLangSensitive ? ", Sprache: " + bogenSprache : ""), page);
                continue;
            }
            if (page.getBarcode128() == null) {
                addWarning(PageWarningType.PAGE_WITHOUT_PSEUDONYM_BARCODE, "Seite ohne Pseudonym-Barcode wird ignoriert: Bogen-ID: " + bogenId + ", Seite: " + seite + (isLangSensitive ? ", Sprache: " + bogenSprache : ""), page);
                continue;
            }
            // Pages of evaluations with anonymous group participants get a warning and are skipped
            // before any participant lookup.
            if (kurs.getEvaluation().getParticipantMode() == ParticipantType.ANONYMOUS_GROUPS) {
                addWarning(PageWarningType.PAGE_WITH_GROUP_PSEUDONYM, "Seite f\u00fcr Anonyme Gruppe wird ignoriert: Bogen-ID: " + bogenId + ", Seite: " + seite + (isLangSensitive ? ", Sprache: " + bogenSprache : ""), page);
                continue;
            }

            Participant teilnehmer = page.getQuestorParticipant();
            if (teilnehmer == null) {
                addError(PageErrorType.BAD_PARTICIPANT, "Seite mit ung\u00fcltigem/gel\u00f6schtem Pseudonym: Bogen-ID: " + bogenId + ", Seite: " + seite + (isLangSensitive ? ", Sprache: " + bogenSprache : ""), page);
                continue;
            }
            final String participantLabel = teilnehmer.getPseudonymText();
            if (teilnehmer.getPseudonym().isUsedBy(kurs.getData())) {
                addWarning(PageWarningType.QUESTIONNAIRE_ALREADY_SUBMITTED, "Bogen bereits vollst\u00e4ndig erfasst f\u00fcr Pseudonym: " + participantLabel + ", Bogen-ID: " + bogenId + ", Seite: " + seite + (isLangSensitive ? ", Sprache: " + bogenSprache : ""), page);
                continue;
            }
            if (ParkedParticipants.hasParked(teilnehmer, kurs)) {
                addWarning(PageWarningType.QUESTIONNAIRE_ALREADY_PARKED, "Bogen bereits eingangserfasst f\u00fcr Pseudonym: " + participantLabel + ", Bogen-ID: " + bogenId + ", Seite: " + seite + (isLangSensitive ? ", Sprache: " + bogenSprache : ""), page);
                continue;
            }
            // Page keys join the course id, participant id and page number, e.g. course 7,
            // participant 42 and page 3 give "7-42-3"; the participant key drops the page, giving
            // "7-42".
            key = pageKey(kurs, teilnehmer, seite);
            String partKey = participantKey(kurs, teilnehmer);
            Language priorEntryLang = languageByKey.get(key);
            // A page key seen before is a duplicate, classed by whether both copies have the same
            // language.
            if (priorEntryLang != null) {
                PageErrorType type;
                String msg;
                if (priorEntryLang.equals(bogenSprache)) {
                    type = PageErrorType.PAGE_DUPLICATE_SAME_LANG;
                    msg = "Seite doppelt: Bogen-ID: " + bogenId + ", Pseudonym: " +
                            participantLabel + ", Seite: " + seite + (isLangSensitive ? ", Sprache: " + bogenSprache : "");
                } else {
                    type = PageErrorType.PAGE_DUPLICATE_DIFFERENT_LANG;
                    msg = "Seite in mehreren Sprachen vorhanden: Bogen-ID: " + bogenId + ", Pseudonym: " + participantLabel + ", Seite: " + seite + ", Sprachen: "
                            + bogenSprache + "/" + priorEntryLang;
                }
                addError(type, msg, page);
                continue;
            }
            languageByKey.put(key, bogenSprache);
            // Only pages that passed every check are counted, so pageCounts holds the accepted
            // pages per participant and course.
            countPage(partKey);
        }
        Connection c = null;
        RecFileSortTask fileMover = null;
        SQLException ex = null;
        try {
            // In a dry run no connection or file mover is created, and c stays null for the
            // release in finally.
            if (!dryRun) {
                fileMover = new RecFileSortTask(recReader);
                c = Initializer.getDatabase().getConnection(ParkRecognizedPagesTask.class);
            }
            for (File file : recFiles) {
                checkCanceled("Abbruch der Bogeneingangserfassung durch den Benutzer");
                fireProgress(currentProgress, totalProgress, "Bogeneingangserfassung", "Erfasse " + file.getName() + estimate.estimateRemaining(currentProgress));
                currentProgress++;

                AbstractRecognizedPage page = readPage(file);
                // After this skip, every remaining page passed the first pass, so its participant
                // key has an entry in pageCounts and its participant is non-null.
                if (reportedImages.contains(page.getImageFileName())) {
                    continue;
                }
                AnswerDao bogen = AnswerDao.loadById(page.getId());
                Course kurs = bogen.getCourse();
                Participant teilnehmer = page.getQuestorParticipant();
                String participantLabel = teilnehmer.getPseudonymText();
                Language lang = bogen.getLanguage();
                int id1 = bogen.getId();
                int totalPages = page.getTotalPages();
                String key = participantKey(kurs, teilnehmer);
                int imagesPerPage = pageCounts.get(key);
                // For a 3-page questionnaire where only pages 1 and 2 were accepted, the count is
                // 2, so both files get a MISSING_PAGES warning and neither is parked.
                if (imagesPerPage != totalPages) {
                    addWarning(PageWarningType.MISSING_PAGES,
                            "Nicht alle Seiten f\u00fcr vollst\u00e4ndigen Bogen vorhanden: Bogen-ID: " + id1 +
                                    ", Pseudonym: " + participantLabel + (isLangSensitive ? ", Sprache: " + lang : "")
                                    + ", gefundene Seiten: " + imagesPerPage + "/" + totalPages, page);
                    continue;
                }
                parkedCount++;
                if (!dryRun) {
                    // The first page of a questionnaire inserts the parked row with the page
                    // count; its other pages only mark and move their own files.
                    if (!insertedKeys.contains(key)) {
                        ParkedParticipants.insertParked(c, teilnehmer.getId(), kurs.getId(), imagesPerPage, lang);
                        insertedKeys.add(key);
                    }
                    // The page is flagged as parked and written back to its file before the file
                    // is moved, and the stage counters are shifted from ANALYSED to PARKED.
                    page.setParked(true);
                    RecFile.writeRecoPage(file, page);
                    pathConfig.moveCount(ProcessingStage.ANALYSED, ProcessingStage.PARKED);
                    fileMover.setFiles(Collections.singletonList(file));
                    fileMover.execute();
                }
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "", e);
            throw new DataException(e);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            // ex is set only for SQL failures and is passed to releaseConnection in finally.
            throw new DataException(ex = e);
        } finally {
            Initializer.getDatabase().releaseConnection(c, ex);
        }
        if (!dryRun) {
            owner.updateButtonStates();
            Application.refreshAll();
            // Only a real run refreshes the owning view and the application and reports the parked
            // count.
            GuiFactory.showSizedDialog("Bogeneingangserfassung beendet", HtmlTags.wrapH2("Bogeneingangserfassung erfolgreich beendet") + parkedCount + " Seiten wurden eingangserfasst.", UiConstants.XLARGE_DIALOG_SIZE);
        }
    }

    /**
     * Turns both a rec file in a newer format version and a file that yields no page into
     * DetailedException, which propagates out of execute.
     */
    private AbstractRecognizedPage readPage(File file) throws DetailedException {
        AbstractRecognizedPage page;
        try {
            page = recReader.fetchRecData(file);
        } catch (AbstractRecognizedPage.VersionException e) {
            throw new DetailedException(Messages.getString("reco.er.rec.recodata.too.new"), e);
        }
        if (page == null) {
            throw new DetailedException("Konnte Datei " + file.getAbsolutePath() + " nicht lesen.");
        }
        return page;
    }

    private String pageKey(Course kurs, Participant teilnehmer, int seite) {
        return kurs.getId() + "-" + teilnehmer.getId() + "-" + seite;
    }

    private String participantKey(Course kurs, Participant teilnehmer) {
        return kurs.getId() + "-" + teilnehmer.getId();
    }

    /**
     * A missing entry counts as 0, so the first call stores 1.
     */
    private void countPage(String partKey) {
        int currentCount = 0;
        if (pageCounts.get(partKey) != null) {
            currentCount = pageCounts.get(partKey);
        }
        pageCounts.put(partKey, currentCount + 1);
    }

    /**
     * Messages are grouped by type in TreeSets, so each group is sorted alphabetically and
     * identical messages appear once; the page's image name is appended to the message and
     * recorded in reportedImages.
     */
    private void addError(PageErrorType cat, String msg, @Nullable AbstractRecognizedPage page) {
        errorMessages.computeIfAbsent(cat, k -> new TreeSet<>());
        errorMessages.get(cat).add(msg + (page == null ? "" : ", Datei: " + page.getImageFileName()));
        if (page != null) {
            reportedImages.add(page.getImageFileName());
        }
    }

    private void addWarning(PageWarningType cat, String msg, @Nullable AbstractRecognizedPage page) {
        warningMessages.computeIfAbsent(cat, k -> new TreeSet<>());
        warningMessages.get(cat).add(msg + (page == null ? "" : ", Datei: " + page.getImageFileName()));
        if (page != null) {
            reportedImages.add(page.getImageFileName());
        }
    }

    @Override
    public boolean cancelable() {
        return true;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    /**
     * produce user-friendly HTML results
     * @return summary message
     */
    String buildSummary() {
        // Reflects the state left by the last execute; groups follow the enum declaration order,
        // with errors before warnings.
        StringBuilder msg = new StringBuilder();
        msg.append(HtmlTags.wrapH2("\u00dcbersicht der Bogeneingangserfassung"));
        msg.append(HtmlTags.wrapBold("Anzahl erfassbarer Seiten")).append(": ").append(parkedCount).append("<br/>").append("<br/>");
        if (!reportedImages.isEmpty()) {
            if (!errorMessages.isEmpty()) {
                msg.append(HtmlTags.wrapBold("Fehlerhafte Seiten")).append(":").append("<br/>").append("(diese werden ignoriert)").append("<br/>");
                msg.append("<ul>");
                for (PageErrorType type : PageErrorType.values()) {
                    if (errorMessages.get(type) != null) {
                        for (String s : errorMessages.get(type)) {
                            msg.append(HtmlTags.wrapListItem(s));
                        }
                    }
                }
                msg.append("</ul>");
            }
            if (!warningMessages.isEmpty()) {
                msg.append(HtmlTags.wrapBold("Seiten/B\u00f6gen mit Warnungen")).append(":").append("<br/>").append("(diese werden ignoriert)").append("<br/>");
                msg.append("<ul>");
                for (PageWarningType type : PageWarningType.values()) {
                    if (warningMessages.get(type) != null) {
                        for (String s : warningMessages.get(type)) {
                            msg.append(HtmlTags.wrapListItem(s));
                        }
                    }
                }
                msg.append("</ul>");
            }
        }
        return msg.toString();
    }

    @Override
    public String getName() {
        return Messages.getString("reco.ti.park");
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }


    /**
     * The dialog shows this task's summary and, on confirm, runs this same task again with dryRun
     * off.
     */
    public ParkSummaryDialog createDialog() {
        return new ParkSummaryDialog(this);
    }
}
