package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The survey program's results: an anonymous one-wave project with two choice questions and a
 * free-text question, five ratings stored by the raw-data import task, and the reports, exports
 * and the deletion of a rating as the buttons of the evaluation, export and raw-data pages run
 * them (each exporter's task, as {@link FormDialog} creates it from the settings the dialog
 * stores in the project).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SurveyResultsTest {

    @TempDir
    static File home;
    private static String userHome, messagePrefix;
    private static Evaluation project;
    private static Course wave;
    private static ProjectContext context;
    private static QuestorProApplication app;

    @BeforeAll
    static void surveyWithFiveRatings() throws Exception {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        messagePrefix = Messages.getPrefix();
        Messages.setPrefix(SurveyType2.QUESTOR_PRO.getCode());
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "zensus"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        assertTrue(Initializer.isQuestorPro());

        // The project as CreateProjectTask makes it, its wave, questionnaire and printed record.
        // Past the root area's id, as the login server does on a new database before its first account.
        Initializer.getDbmsSettings().nextSequence("fachseq");
        Area2 area = Area2.create("Fakultaet", Area2.getRoot());
        project = Evaluation.create("Umfrage", area, GlobalEvaluation.NONE);
        project.setParticipantType(ParticipantType.ANONYMOUS_NOGROUPS, false, true);
        project.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        project.setLanguages(List.of(Language.getDefaultLanguage()));
        project.save();
        wave = Course.createOffline(project, "Umfrage");
        FragenkatalogQuestionCatalog catalog = FragenkatalogQuestionCatalog.create("Zufriedenheit",
                Language.getDefaultLanguage(), project, "Zufriedenheit", "", 0, true);
        QuestionBlock3 block = QuestionBlock3.create(new QuestionBlockDescriptor("Allgemein", catalog.getRootBlock(), 0,
                false, false, RepeatScope.VERANSTALTUNG));
        // A scale: its answers weigh 1 to 3, so the raw-data export gives its mean.
        Frage.createMultipleChoice("Wie zufrieden sind Sie?", 1, block, 1, false, false, false,
                List.of("sehr", "etwas", "gar nicht"), List.of(1, 2, 3), null, null);
        Frage.createSimpleChoice("Wuerden Sie wieder teilnehmen?", 1, block, 2, false, false, List.of("ja", "nein"));
        Frage.createFreetext("Anmerkungen", 1, block, 3, false, false, false, 500L);
        catalog.save();
        wave.addGroups(List.of(catalog));
        wave.save();
        AnswerDao.fromData(wave.getQuestionnaireData(Language.getDefaultLanguage())).save();
        wave.invalidateResults();

        SurveyTestSupport.openProject(app, project);
        context = ProjectContext.create(project, null, Language.getDefaultLanguage());

        importRatings("sehr,ja,Gut organisiert\nsehr,ja,Alles prima\netwas,nein,\ngar nicht,nein,Zu lang\nsehr,nein,\n");
        assertEquals(5, VoteRepository.findAllRawIds(List.of(wave)).size());
    }

    /** Stores ratings as the raw-data import of the status page stores them from a file. */
    private static void importRatings(String rows) throws Exception {
        RawDataExportTask2 layout = new RawDataExportTask2();
        layout.setVoteCountProvider(BaseEvalData.create(false));
        layout.createQuestions(wave);
        ImportRawDataTask importTask = new ImportRawDataTask();
        importTask.setup(ImportSource.DOGFOOD, List.of(wave), layout.setPersonNameMode(true));
        importTask.setSeparator(',');
        importTask.setQuoteChar('"');
        importTask.setHasHeaderLine(true);
        importTask.setText("\"Wie zufrieden sind Sie?\",\"Wuerden Sie wieder teilnehmen?\",\"Anmerkungen\"\n" + rows);
        importTask.setPreviewOnly(false);
        ActionRunner.runAndWait(importTask);
    }

    @AfterAll
    static void close() throws Exception {
        SurveyTestSupport.closeProject();
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        Messages.setPrefix(messagePrefix);
        System.setProperty("user.home", userHome);
    }

    private static File newFolder(String name) {
        File dir = new File(home, name);
        assertTrue(dir.mkdir());
        return dir;
    }

    private static void run(ExportSpec<Course> exporter) throws Exception {
        assertEquals(null, exporter.getHint(context, List.of(wave)));
        ActionTask task = exporter.createTask(context, List.of(wave), (TextStore) project);
        ActionRunner.runAndWait(task);
    }

    @Test
    @Order(1)
    void detailReportListsTheAnswersOfTheWave() throws Exception {
        File dir = newFolder("detail");
        DetailEvaluationSettings.outputDirectory.writeValue(project, dir.getPath());
        DetailEvaluationSettings.outputFormat.setEnum(project, ResultFormat.PDF);
        run(DetailEvaluationExporter.getInstance());

        File[] pdfs = dir.listFiles((d, n) -> n.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        // The default name pattern of a survey project: the wave's name.
        assertEquals("Umfrage.pdf", pdfs[0].getName());
        PdfReader reader = new PdfReader(pdfs[0].getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text.contains("Wie zufrieden sind Sie?") && text.contains("Wuerden Sie wieder teilnehmen?"), text);
        // Header, title and cover letter with each placeholder filled.
        assertFalse(text.contains("$$"), text);
        // Each free-text answer once, the two empty ones left out.
        for (String answer : List.of("Gut organisiert (1)", "Alles prima (1)", "Zu lang (1)")) {
            assertTrue(text.contains(answer), text);
        }
    }

    @Test
    @Order(2)
    void overallReportInWord() throws Exception {
        File dir = newFolder("overall");
        OverallEvaluationSettings.outputDirectory.writeValue(project, dir.getPath());
        OverallEvaluationSettings.outputFormat.setEnum(project, ResultFormat.DOCX);
        run(OverallEvaluationExporter.getInstance());

        File docx = new File(dir, "Auswertung_Umfrage.docx");
        assertTrue(docx.isFile(), List.of(dir.list()).toString());
        try (ZipFile zip = new ZipFile(docx)) {
            String document = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(document.contains("Ergebnisse: Umfrage"));
            assertTrue(document.contains("Alles prima (1)") && document.contains("Zu lang (1)"));
            // One chart for each choice question.
            assertTrue(zip.stream().filter(e -> e.getName().startsWith("word/media/")).count() >= 2);
        }
    }

    @Test
    @Order(3)
    void rawDataExportWritesEachRatingAndTheMeans() throws Exception {
        File dir = newFolder("raw");
        RawDataExportSettings.OUTPUT_DIRECTORY.writeValue(project, dir.getPath());
        RawDataExportSettings.FORMAT.setEnum(project, RawDataExportFormat.R_CSV);
        RawDataExportSettings.INCLUDE_TIME.setBoolean(project, false);
        run(RawDataExporter.getInstance());

        List<String> rows = Files.readAllLines(new File(dir, "Rohdaten.csv").toPath());
        assertEquals("Welle;rawid;language;source;fr_1;fr_2;fr_3", rows.get(0));
        // The answer codes of the ratings in the order they were stored: 1 = first answer.
        assertEquals(List.of("1;1;\"Gut organisiert\"", "1;1;\"Alles prima\"", "2;2;", "3;2;\"Zu lang\"", "1;2;"),
                rows.subList(1, rows.size()).stream().map(r -> r.substring(r.indexOf("extern;") + 7)).toList());
        // Each value under its title: the wave, its number of ratings and the mean of the scale question,
        // (1+1+2+3+1)/5; questions without weighted answers have no mean.
        assertEquals(List.of("Welle;votes;fr_1", "Umfrage;5;1.6"),
                Files.readAllLines(new File(dir, "Mittelwerte.csv").toPath()));
    }

    @Test
    @Order(4)
    void destilleExportWritesTheWave() throws Exception {
        File file = new File(newFolder("destille"), "umfrage.destil");
        DestilleExportSettings.filePath.writeValue(project, file.getPath());
        run(DestilleDataExporter.getInstance());
        assertTrue(file.length() > 0);
    }

    @Test
    @Order(5)
    void plausibilityCheckPreparesTheSelectedRatings() {
        // The raw-data page offers the check only with its paid feature; the test starts behind it.
        assertFalse(Initializer.isFeatureAllowed(Feature.PLAUSI));
        List<Integer> ids = VoteRepository.findAllRawIds(List.of(wave));
        PreparePlausibilityTask task = new PreparePlausibilityTask(null);
        task.apply(new ArrayList<>(VoteRepository.loadVotesByIds(ids.subList(2, 4))));
        task.execute();
        // Per selected row, per question the stored answer: "etwas", "nein", no text; "gar nicht",
        // "nein", "Zu lang". The plausibility layer starts as a copy of the original data.
        Map<Integer, Map<Integer, String>> expected = Map.of(0, Map.of(1, "2", 2, "2", 3, ""),
                1, Map.of(1, "3", 2, "2", 3, "Zu lang"));
        assertEquals(expected, task.plausibilityResults.get(DataSourceType.NORMAL));
        assertEquals(expected, task.plausibilityResults.get(DataSourceType.PLAUSI));
    }

    @Test
    @Order(6)
    void deletingTheSelectedRatingLeavesTheOthers() throws Exception {
        List<Integer> ids = VoteRepository.findAllRawIds(List.of(wave));
        SurveyParticipation last = VoteRepository.loadVoteById(ids.get(ids.size() - 1));
        // The wave as the status tab lists it, with its count read.
        Course listed = Application.getDatabase().getCourses().get(0);
        assertEquals(5, listed.countByStatus(ResponseCountType.ALL));
        DeleteSelectedRatingsJob job = new DeleteSelectedRatingsJob();
        assertEquals(null, job.check(List.of(last)));
        job.apply(List.of(last));
        ActionRunner.runAndWait(job);

        List<Integer> left = VoteRepository.findAllRawIds(List.of(wave));
        assertEquals(ids.subList(0, 4), left);
        assertEquals(null, VoteRepository.loadVoteById(ids.get(4)));
        // The job reloads the ratings: the status tab counts the four left.
        assertEquals(4, listed.countByStatus(ResponseCountType.ALL));
    }

    /**
     * The aggregated-results role opens the main window as a manager does, only without the project's
     * lock (the role is not assignable); its results are the overall report of the evaluation page.
     * Two more ratings with the same remark: the report lists each remark once with its number.
     */
    @Test
    @Order(7)
    void aggregatedResultsCountEqualRemarks() throws Exception {
        importRatings("etwas,nein,Zu lang\ngar nicht,nein,Zu lang\n");
        File dir = newFolder("aggregated");
        OverallEvaluationSettings.outputDirectory.writeValue(project, dir.getPath());
        OverallEvaluationSettings.outputFormat.setEnum(project, ResultFormat.PDF);
        run(OverallEvaluationExporter.getInstance());

        PdfReader reader = new PdfReader(new File(dir, "Auswertung_Umfrage.pdf").getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        for (String remark : List.of("Gut organisiert (1)", "Alles prima (1)", "Zu lang (3)")) {
            assertTrue(text.contains(remark), text);
        }
    }

    /**
     * The single answers report as the evaluation page's "Gefilterte Einzelantworten" dialog builds
     * its task: all questions, no grouping, PDF. Its default header names the project and the wave.
     */
    @Test
    @Order(8)
    void filteredSingleAnswersNameTheWaveInTheHeader() throws Exception {
        File dir = newFolder("single");
        FilteredSingleAnswerSettings settings = FilteredSingleAnswerSettings.getInstance();
        settings.setFilterIds(null);
        settings.setGrouping(null, null, null, null);
        Language language = Language.getDefaultLanguage();
        HashMap<ReportType, FileNameBuilder> namer = new HashMap<>();
        namer.put(settings, new FileNameBuilder(settings.getFilePattern(language), PathMode.SURVEY));
        EvaluationReportTask task = new EvaluationReportTask(project);
        task.configure(dir.getPath(), new Vector<>(List.of(settings)), false, false, false, false, false, namer,
                List.of(wave), null, new ExportFileNamer(project, ResultFormat.PDF.getExtension()), null, null, null,
                ResultFormat.PDF, language, false, BaseEvalData.createChecked(List.of(wave), PendingState.fromPending(false),
                        null, false, false, DataVariant.AFTER_PLAUSI_DATA.getValue(), ReportType3.REPORT), null);
        ActionRunner.runAndWait(task);

        try (PDDocument pdf = PDDocument.load(new File(dir, "Einzelantworten_Umfrage.pdf"))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("Umfrage, Umfrage"), text);
        }
    }

    /**
     * A report's "Daten: Filterung" row: its filter dialog opened on a stored time window, the end
     * cleared with its "löschen" button and confirmed; the row stores the window open at its end.
     */
    @Test
    @Order(8)
    void reportFilterFromAStartOnIsStored() {
        FilterEditor row = new FilterEditor(null);
        FilterDialog2 dialog = new FilterDialog2(row);
        dialog.setCatalogs(project.getCatalogs());
        java.sql.Timestamp start = java.sql.Timestamp.valueOf("2026-01-05 12:00:00");
        dialog.setFilters(List.of(new DateFilter(start, java.sql.Timestamp.valueOf("2026-02-05 12:00:00"))), true);
        List<javax.swing.AbstractButton> clear = new ArrayList<>();
        collectButtons(dialog.getContentPane(), clear);
        clear.get(1).doClick();
        assertTrue(dialog.validateInput());
        List<Filter3> stored = FilterType2.parseFilterSet(row.getFilterString(), project).getFilters();
        assertEquals(start, stored.get(0).getStartTime());
        assertEquals(null, stored.get(0).getEndTime());
    }

    /**
     * The same dialog on a stored relative window, its start typed as a day and a half ago
     * ("JETZT - 1.5 * TAG") and confirmed; the row stores the new start.
     */
    @Test
    @Order(8)
    void reportFilterWithARelativeStartOfADayAndAHalfIsStored() {
        FilterEditor row = new FilterEditor(null);
        FilterDialog2 dialog = new FilterDialog2(row);
        dialog.setCatalogs(project.getCatalogs());
        dialog.setFilters(List.of(new TimeRangeFilter("JETZT - 2 * TAG", "")), true);
        findField(dialog.getContentPane(), "JETZT - 2 * TAG").setText("JETZT - 1.5 * TAG");
        assertTrue(dialog.validateInput());
        List<Filter3> stored = FilterType2.parseFilterSet(row.getFilterString(), project).getFilters();
        assertEquals("JETZT - 1.5 * TAG", stored.get(0).getCaption());
    }

    private static javax.swing.JTextField findField(java.awt.Container parent, String text) {
        for (java.awt.Component c : parent.getComponents()) {
            if (c instanceof javax.swing.JTextField f && text.equals(f.getText())) {
                return f;
            }
            javax.swing.JTextField inner = c instanceof java.awt.Container k ? findField(k, text) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static void collectButtons(java.awt.Container parent, List<javax.swing.AbstractButton> found) {
        for (java.awt.Component c : parent.getComponents()) {
            if (c instanceof javax.swing.AbstractButton b && "löschen".equals(b.getText())) {
                found.add(b);
            }
            if (c instanceof java.awt.Container inner) {
                collectButtons(inner, found);
            }
        }
    }

    /**
     * The status tab's "Bewertungen füllen" (offered in a training project) as its dialog creates
     * the task, then "Rohdaten ansehen" on the ratings it stored: each shows its answers.
     */
    @Test
    @Order(9)
    void generatedRatingsShowTheirAnswers() throws Exception {
        List<Integer> before = VoteRepository.findAllRawIds(List.of(wave));
        GenerateRatingsDialog dialog = new GenerateRatingsDialog(true);
        dialog.apply(List.of(wave));
        ActionRunner.runAndWait(dialog.getAction());
        List<Integer> ids = new ArrayList<>(VoteRepository.findAllRawIds(List.of(wave)));
        ids.removeAll(before);
        assertEquals(20, ids.size());

        EvaluationExporter view = new EvaluationExporter();
        view.setRawData(new ArrayList<>(VoteRepository.loadVotesByIds(ids)));
        view.execute();
        assertEquals(20, view.result.split("<h1>").length - 1, view.result);
        assertTrue(List.of("sehr", "etwas", "gar nicht").stream().anyMatch(view.result::contains), view.result);
    }

    @Test
    @Order(10)
    void participantExportWritesTheChosenDataOfEachParticipant() throws Exception {
        // The export page's button refuses the anonymous project.
        ExportParticipantsAction action = new ExportParticipantsAction();
        assertNotNull(action.check(List.of(wave)));
        Evaluation known = Evaluation.create("Mitarbeiter", project.getArea(), GlobalEvaluation.NONE);
        known.setParticipantType(ParticipantType.KNOWN_W_MAPPING, false, true);
        known.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        known.setLanguages(List.of(Language.getDefaultLanguage()));
        known.save();
        Course knownWave = Course.createOffline(known, "Welle 1");
        // The known project opened from the project selection in place of the survey.
        SurveyTestSupport.closeProject();
        SurveyTestSupport.openProject(app, known);
        List<Participant> people = importParticipants(known);
        assertEquals(2, people.size());
        assertEquals(null, action.check(List.of(knownWave)));

        // The wizard the button opens: its first step's default "all participants", then what the
        // further steps store: four columns, ';' and '"', UTF-8, the folder and the name pattern.
        ExportDataWizard wizard = new ExportDataWizard();
        wizard.setSourceParticipants(List.of(knownWave), null);
        ExportData data = (ExportData) wizard.createModel();
        ExportDataTypeStep typeStep = new ExportDataTypeStep();
        typeStep.data = data;
        typeStep.onEnter();
        typeStep.createComponent();
        typeStep.getAction();
        List<String> titles = List.of("Nachname", "Vorname", "E-Mail", "ID");
        data.selectedItems = Participant.getActions(PseudonymMode.EXPORT).stream()
                .filter(c -> titles.contains(c.getTitle())).toList();
        data.setCsvChars(';', '"');
        data.setFormat(TextEncoding.UTF_8);
        data.exportDir = newFolder("participants");
        data.setFileName("Befragte_$$survey$$");
        wizard.model = data;
        ActionRunner.runAndWait(wizard.getAction());

        List<String> rows = Files.readAllLines(new File(data.exportDir, "Befragte_Welle 1.csv").toPath());
        assertEquals("#Nachname;Vorname;E-Mail;ID;", rows.get(0));
        assertEquals(people.stream().map(p -> p.getLastName() + ";" + p.getFirstName() + ";" + p.getEmailAddress()
                + ";" + p.getParticipantId() + ";").sorted().toList(), rows.subList(1, rows.size()).stream().sorted().toList());
    }

    @Test
    @Order(11)
    void indicatorOverviewOffersTheFormatsItsReportWrites() {
        // The last step of the wizard that the evaluation page's indicator overview button opens,
        // left as it comes: the overview (ResultsPdfExport) is written as PDF, Excel and CSV, and
        // refuses Word and PowerPoint.
        OutputSettingsPage<EvalResultSettings> page = new OutputSettingsPage<>();
        page.data = (EvalResultSettings) new IndicatorOverviewWizard().createModel();
        page.createComponent();
        page.getAction();
        assertEquals(EnumSet.of(ResultFormat.PDF, ResultFormat.XLSX, ResultFormat.CSV), page.data.outputFormats);
    }

    /** Two participants, as the participants page's import wizard stores them from a file. */
    private static List<Participant> importParticipants(Evaluation known) throws Exception {
        ParticipantImportModel2 model = new ParticipantImportModel2();
        model.columns = Participant.getActions(PseudonymMode.NEW_PSEUDONYMS);
        List<String> titles = List.of("Nachname", "Vorname", "E-Mail");
        File csv = new File(home, "participants.csv");
        Files.write(csv.toPath(), List.of("Nachname;Vorname;E-Mail", "Muster;Anna;anna.muster@example.org",
                "Klein;Clara;clara.klein@example.org"));
        model.setFile(csv);
        model.setSeparator(';');
        model.setSkipBlank(true);
        Files.readAllLines(csv.toPath()).forEach(model::addHeader);
        model.setColumns(titles.stream().map(t -> model.columns.stream().filter(c -> c.getTitle().equals(t))
                .findFirst().orElseThrow()).toList());
        new ImportParticipantsTask(model, known).execute();
        return Participant.getAll(known);
    }

    @Test
    @Order(12)
    void indicatorOverviewOfPublicResultsOnlyTakesTheWaveWhoseResultIsPublic() throws Exception {
        // An indicator on the scale question with a reference value, saved as the questionnaire's
        // save does it; the wave's result published, and the overview's "Nur Veranstaltungen mit
        // öffentlichem Ergebnis einbeziehen" chosen. The wave has the area's placeholder lecturer.
        SurveyTestSupport.closeProject();
        SurveyTestSupport.openProject(app, project);
        FragenkatalogQuestionCatalog catalog = wave.getAllGroups().get(0);
        Indicator indicator = Indicator.create(new EvaluationRecord("Zufriedenheit", Language.getDefaultLanguage(), "Z",
                MeanOfMeansIndicator.getInstance(), ReportType2.QM, 1, "", "", 2.0, 1.0));
        indicator.addQuestion(catalog.getQuestions().get(0));
        indicator.save();
        catalog.resetPlacements();
        wave.setResultPublic(true);
        wave.save();
        YesNoSetting2 onlyPublic = (YesNoSetting2) List.of(IndicatorOverview.getInstance().getParams()).stream()
                .filter(s -> "dkOnlyPub".equals(s.getKey())).findFirst().orElseThrow();
        onlyPublic.setBoolean(project, true);
        IndicatorOverviewWizard wizard = new IndicatorOverviewWizard();
        EvalResultSettings data = (EvalResultSettings) wizard.createModel();
        data.indicators = List.of(indicator);
        File dir = newFolder("indicators");
        data.fileNamePattern = new File(dir, "Indikatoren").getPath();
        wizard.model = data;
        try {
            wizard.getAction().execute();
        } finally {
            onlyPublic.setBoolean(project, false);
        }
        assertEquals(1, dir.list().length);
    }
}
