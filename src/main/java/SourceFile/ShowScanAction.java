/*
 * Action that shows the scanned page for the question in the selected column of a
 * PlausibilityCheckView, for one paper-based participation. getSelectionError, reached through
 * check, walks the lookup chain and returns a German message for the first step that fails:
 * selection size, paper origin, stored scans, question column, printed questionnaire, page number,
 * scan entry, and image plus recognition files. execute repeats the lookup, then either hands the
 * scan to the view's cell renderer and clicks its view button, or resets the renderer. Page
 * numbers are cached per questionnaire in the view's corrections map, so the results are shared
 * across calls.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.EventQueue;
import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.xml.sax.InputSource;

class ShowScanAction extends ParameterizedAction {

    final PlausibilityCheckView view;

    ShowScanAction(PlausibilityCheckView view) {
        this.view = view;
    }

    @Override
    public String getDescription() {
        return "Scan der Seite zur gewählten Frage anzeigen";
    }

    @Override
    public void execute() {
        // Casts without checks: value must be a non-empty List whose first element is a
        // SurveyParticipation, the shape getSelectionError requires.
        SurveyParticipation participation = (SurveyParticipation) ((List<?>) value).get(0);
        // A null number, which getSelectionError reports as no question column, leads straight to
        // reset.
        Integer q = view.tableModel.getQuestionNumber(view.selectedRow);
        // Any failed lookup below falls through to reset, so the renderer never keeps a scan
        // from an earlier selection.
        if (q != null) {
            Integer paperSetId = getPaperSetMissingReason(participation);
            if (paperSetId != null) {
                Integer pageNumber = findPageNumber(paperSetId, q);
                if (pageNumber != null) {
                    Course course = participation.getSurvey();
                    int participationId = participation.getId();
                    ScanEntry scanEntry = course.getRawDataItem(participationId, pageNumber);

                    if (scanEntry != null) {
                        view.cellRenderer.showAnswer(course, q, participationId, pageNumber, scanEntry.getFileName(), scanEntry.getFileDate());
                        // The click is queued on the event thread so it runs after showAnswer has
                        // taken effect and after the current event is done.
                        EventQueue.invokeLater(() -> view.cellRenderer.getViewButton().doClick());
                        // Returning here skips the reset below, so the scan just shown stays in
                        // the renderer.
                        return;
                    }
                }
            }
        }
        view.cellRenderer.reset();
    }

    /**
     * Finde die ID des gedruckten Fragebogens für diese Partizipation
     * @param participation Partizipation
     * @return ID des Fragebogens oder null, wenn nicht vorhanden
     */
    @Nullable
    private Integer getPaperSetMissingReason(SurveyParticipation participation) {
        Course course = participation.getSurvey();
        Language language = participation.getLanguage();
        // First tries the course's questionnaire for the participation's language.
        Integer paperSetId = course.getLanguageId(language);
        if (paperSetId != null) {
            if (paperSetId == 0) { // 0 gilt als kein Fragebogen
                paperSetId = null;
            }
        }
        if (paperSetId == null) { // Fallback: Bögen zum Teilnehmer in gleicher Sprache
            Participant participant = participation.getGroup();
            if (participant != null) {
                // The loop does not stop at the first match, so the last matching questionnaire
                // wins: with de id 5, en id 7 and de id 9 in that order, language de gives 9.
                for (AnswerDao questionnaire : course.getEvaluationsFor(participant)) {
                    if (questionnaire.getLanguage().equals(language)) {
                        paperSetId = questionnaire.getId();
                    }
                }
            }
        }
        return paperSetId;
    }

    /**
     * Finde Seitennummer für die Frage q in Fragebogen paperSet
     * @param paperSetId ID des Fragebogens
     * @param q Frage
     * @return Seitennummer oder null, wenn nicht vorhanden
     */
    @Nullable
    private Integer findPageNumber(int paperSetId, int q) {
        // Ergebnisse werden je Fragebogen zwischengespeichert, auch fehlende (null)
        Map<Integer, Integer> paperSetCorrections = view.corrections.computeIfAbsent(paperSetId, k -> new HashMap<>());
        // Parsing happens only for a question not yet asked about for this questionnaire; a cached
        // null counts as present, so a missing page is not looked up again.
        if (!paperSetCorrections.containsKey(q)) {
            // Parses the whole questionnaire XML once and stores every page number it yields, so
            // later questions on the same questionnaire are answered from the cache.
            if (AnswerDao.exists(paperSetId)) {
                AnswerDao questionnaire = AnswerDao.loadFromDB2(paperSetId);
                PageMappingHandler pageMappingHandler = new PageMappingHandler();
                try {
                    AnswerDao.parseXml(new InputSource(new StringReader(questionnaire.getXml())),
                            pageMappingHandler);
                    // When parsing throws ImportException this line is skipped and nothing from
                    // the handler is stored.
                    paperSetCorrections.putAll(pageMappingHandler.getPageNumbers());
                } catch (ImportException ignore) {}
            }
            // Caches null when the questionnaire does not exist, parsing failed, or the mapping
            // lacks q; for example, q=12 on a questionnaire that maps only 10 and 11.
            if (!paperSetCorrections.containsKey(q)) {
                paperSetCorrections.put(q, null);
            }
        }
        return paperSetCorrections.get(q);
    }

    @Override
    public String getName() {
        return "Scan anzeigen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    /**
     * Gib Fehlermeldung zurück, wenn die Auswahl ungültig ist.
     * @param value Ausgewählte Instanz
     * @return Fehlermeldung oder null, wenn das nicht der Fall ist
     */
    public String getSelectionError(List<SurveyParticipation> value) {
        // Each check returns at the first failure, so later steps can rely on earlier ones, such
        // as there being exactly one element and selectedRow being 0 or more.
        if (value == null || value.isEmpty()) {
            return "Kein Datensatz gewählt.";
        }
        if (value.size() != 1) {
            return "Nur möglich für genau einen Datensatz.";
        }
        SurveyParticipation participation = value.get(0);
        if (!participation.isPaper()) {
            return "Nur möglich für Datensätze aus Papiererfassung.";
        }
        Course course = participation.getSurvey();
        int participationId = participation.getId();

        List<ScanEntry> rawData = course.getRawData(participationId);
        if (rawData.isEmpty()) {
            return "Keine Scans für diesen Datensatz in Datenbank erfasst.";
        }
        // Checked before getQuestionNumber is called with selectedRow.
        if (view.selectedRow < 0) {
            return "Keine Spalte ausgewählt - wählen Sie eine Fragen-Spalte aus.";
        }
        Integer q = view.tableModel.getQuestionNumber(view.selectedRow);
        if (q == null) {
            return "Keine Fragen-Spalte gewählt: " + view.tableModel.getColumnName(view.selectedRow);
        }
        // Uses the same lookup as execute, so a selection that passes here finds the same
        // questionnaire, page and scan there unless the data change in between.
        Integer paperSetId = getPaperSetMissingReason(participation);
        if (paperSetId == null) {
            Participant participant = participation.getGroup();
            // The language part appears only when QUESTIONNAIRE_I18N is allowed, and the pseudonym
            // part only when the participation has a participant.
            return "Kein gedruckter Bogen vorhanden in Datenbank" +
                    (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) ?
                            " mit Sprache " + participation.getLanguage().getDisplayName() : "") +
                    (participant == null ? "" : " für Pseudonym " + participant.getPseudonym()) + ".";
        }
        // This call also fills the cache that execute later reads for the same questionnaire and
        // question.
        Integer pageNumber = findPageNumber(paperSetId, q);
        if (pageNumber == null) {
            Participant participant = participation.getGroup();
            return "Keine Seitennummer im gedruckten Bogen ermittelbar für Frage " +
                    Frage.loadFromDB2(q).getCodeplanOrDefault() +
                    (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) ?
                            " und Sprache " + participation.getLanguage().getDisplayName() : "") +
                    (participant == null ? "" : " und Pseudonym " + participant.getPseudonym()) + ".";
        }
        ScanEntry scanEntry = course.getRawDataItem(participationId, pageNumber);

        if (scanEntry == null) {
            return "Kein Scan für Seite " + pageNumber + " für diesen Datensatz in Datenbank erfasst.";
        }
        // The scan directories are searched only when the entry lacks a TIFF or rec file: first a
        // backup image by file name, then a rec file for that image; if either is missing, the
        // error is returned.
        if (scanEntry.getTiffFile() == null || scanEntry.getRecFile() == null) {
            ScanDirectories scanDirs = Application.getScanDirectories();
            File imageFile = scanDirs.findBackupFile(scanEntry.getFileName());
            File recFile = (imageFile == null ? null : scanDirs.findRecFor(imageFile));

            if (imageFile == null || recFile == null) {
                return "Keine Bild- und Erkennungsdaten für Seite " + pageNumber +
                        " für diesen Datensatz in gefunden in Datenbank oder im aktuellen Verzeichnis der Scan-Dateien.";
            }
        }
        return null;
    }

    @Override
    public String check(Object value) {
        // Unchecked cast: a non-list value throws ClassCastException, while null yields the
        // no-selection message.
        return getSelectionError((List<SurveyParticipation>) value);
    }
}
