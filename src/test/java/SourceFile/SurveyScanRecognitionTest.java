/*
 * Runs one paper questionnaire end to end against a fresh file database kept under a temporary
 * home: setup builds an anonymous one-wave survey with two choice questions, a number and a free
 * text, and the test prints it, fakes a filled scan by drawing into the rendered page, and drives
 * import, stapling, recognition, digit check, crosses review, upload and typing. The drawing
 * helpers find each box in the stored layout XML and convert its centimetre coordinates to pixels
 * at the 300 dpi that render uses. Each step is confirmed through the ScanDirectories stage
 * counts, so the steps only work in the written order.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.RecoCalibrationData.CalibrationQuality;
import de.talvano.zensus.paper.RecoState;
import de.talvano.zensus.paper.decider.CalibrationRecoStateDecider;
import de.talvano.zensus.util.neuralnetwork.DrawnDigits;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The survey program's scan jobs (the recognition page, shown here outside the main window, as its
 * licensed feature keeps it off there): a questionnaire printed by the print page's task is scanned
 * with two crosses, two digits and a written answer, together with its calibration sheet, imported
 * (ScanImportView's importer), its page stapled (ClusterView), recognised (RecognitionView's task,
 * with the calibration the options offer), its digits checked (DigitVerifyView), stepped through in
 * the crosses review (its start and next buttons) and uploaded (UploadTilePanel's button and the
 * binding check's OK); the written answer is then typed and committed (DirectTranscribeStartPanel).
 * The project is opened in the main window of a manager, as after the login.
 */
class SurveyScanRecognitionTest {

    @TempDir
    static File home;
    /**
     * The user.home in force before setup, restored last in close.
     */
    private static String userHome;
    /**
     * Shared by setup and test: the helpers and the vote lookup need its language id and its
     * record.
     */
    private static Course wave;
    /**
     * The helpers find their boxes in the layout XML by these record ids, and the uploaded answers
     * are keyed by them; the free text is not kept, since write finds its field by tag alone.
     */
    private static Frage satisfied, again, age;

    @BeforeAll
    static void printedQuestionnaire() throws Exception {
        // The old value is saved before the switch, so that close can put it back.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        QuestorProApplication app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        Messages.setPrefix(SurveyType2.QUESTOR_PRO.getCode());
        // A file database named zensus inside the temporary home, so every run starts from an
        // empty schema.
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "zensus"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        Initializer.getDistributionType();
        // As ZensusServer.createFirstAccount on a new database: past the root area's id.
        Initializer.getDbmsSettings().nextSequence("fachseq");
        Area2 area = Area2.create("Fakultaet", Area2.getRoot());
        Evaluation project = Evaluation.create("Umfrage", area, GlobalEvaluation.NONE);
        // Anonymous participants without groups and a single questionnaire per wave, so one
        // scanned sheet yields exactly one vote.
        project.setParticipantType(ParticipantType.ANONYMOUS_NOGROUPS, false, true);
        project.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        project.setLanguages(List.of(Language.getDefaultLanguage()));
        project.save();
        wave = Course.createOffline(project, "Umfrage");
        FragenkatalogQuestionCatalog catalog = FragenkatalogQuestionCatalog.create("Zufriedenheit",
                Language.getDefaultLanguage(), project, "Zufriedenheit", "", 0, true);
        QuestionBlock3 block = QuestionBlock3.create(new QuestionBlockDescriptor("Allgemein", catalog.getRootBlock(), 0,
                false, false, RepeatScope.VERANSTALTUNG));
        // Answers count from 1: the test crosses answer 2 here ("etwas") and answer 1 of the next
        // question ("ja").
        satisfied = Frage.createSimpleChoice("Wie zufrieden sind Sie?", 1, block, 1, false, false, List.of("sehr", "etwas", "gar nicht"));
        again = Frage.createSimpleChoice("Wuerden Sie wieder teilnehmen?", 1, block, 2, false, false, List.of("ja", "nein"));
        // Allows 0 to 99; the test draws a digit into each of its answer boxes 1 and 2, which
        // upload reads back as 47.
        age = Frage.createNumber("Wie alt sind Sie?", 1, block, 3, false, false, 0L, 99L);
        // Its 5 matches the five lines that write assumes for the field.
        Frage.createFreetext("Anmerkungen", 1, block, 4, false, false, false, 5L);
        catalog.save();
        // The catalog is attached to the wave before the wave is saved, so the printed
        // questionnaire contains these questions.
        wave.addGroups(List.of(catalog));
        wave.save();
        // The main window on the project, as the project selection opens it for a manager.
        SurveyTestSupport.openProject(app, project);
    }

    @AfterAll
    static void close() throws Exception {
        // Teardown runs in the reverse order of setup: the project window, the registries, the
        // database, and user.home last.
        SurveyTestSupport.closeProject();
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        System.setProperty("user.home", userHome);
    }

    /** The task of the print page's "Erzeugen" (QuestionnaireCreateAction.getAction, normal mode). */
    private static File print() throws Exception {
        PrintOptions options = new PrintOptions();
        // A mutable copy holding only the one wave; its languages are taken from the wave's
        // groups.
        options.questionnaires = new ArrayList<>(List.of(wave));
        options.languages = new HashSet<>(wave.getLanguagesInGroups());
        options.printMode = OutputMode.NORMAL;
        options.mergedOutputFile = new File(home, "fragebogen.pdf");
        options.outputDir = home;
        options.duplexMode = DuplexAdjustment.NO_DUPLEX;
        // runAndWait blocks until the task ends, so the merged PDF can be returned and rendered
        // directly.
        ActionRunner.runAndWait(new QuestionnairePrintTask(options, null));
        return options.mergedOutputFile;
    }

    /** Draws a cross into the box of the answer, where the stored layout puts it (cm from the bottom left). */
    private static void cross(BufferedImage scan, String xml, Frage question, int answer) {
        // Matches the question's element by record id, then lazily reaches the first ANSWER with
        // the given id and captures its checkbox X, Y, W and H. Without DOTALL the dot stops at
        // line breaks, so this only matches when the question and its answer lie on one line of
        // the XML.
        Matcher box = Pattern.compile("<MCQUESTION ID=\"" + question.getRecordId() + "\"[^>]*>.*?<ANSWER ID=\"" + answer
                + "\"><CHECKBOX[^>]*><POSITION X=\"([\\d.]+)\" Y=\"([\\d.]+)\" W=\"([\\d.]+)\" H=\"([\\d.]+)\"").matcher(xml);
        // The whole XML is the failure message, so a missed match shows the layout that was
        // searched.
        assertTrue(box.find(), xml);
        // Pixels per centimetre at 300 dpi, about 118.11; this must match the DPI in render.
        double px = 300 / 2.54;
        int left = (int) (Double.parseDouble(box.group(1)) * px);
        // Only the width is used, for both sides of the cross, so the cross always fills a square
        // as wide as the box.
        int size = (int) (Double.parseDouble(box.group(3)) * px);
        // The layout counts Y upwards from the bottom edge and image rows count downwards, so the
        // box's top row is the height minus (Y + H). For example, Y 2.0 and H 0.5 cm give 295 px,
        // which on a 3508 px page puts the top at row 3213.
        int top = scan.getHeight() - (int) ((Double.parseDouble(box.group(2)) + Double.parseDouble(box.group(4))) * px);
        Graphics2D g = scan.createGraphics();
        g.setColor(Color.BLACK);
        // A 5 px stroke with both diagonals, thick enough to survive the binary rendering.
        g.setStroke(new BasicStroke(5));
        g.drawLine(left, top, left + size, top + size);
        g.drawLine(left, top + size, left + size, top);
        g.dispose();
    }

    /** Writes the text into the free-text field, on its third of five lines (the box's middle, below its first line). */
    private static void write(BufferedImage scan, String xml, String text) {
        // Takes the first TEXTFIELD in the XML, which is the survey's only free-text question.
        Matcher field = Pattern.compile("<TEXTFIELD><POSITION X=\"([\\d.]+)\" Y=\"([\\d.]+)\" W=\"[\\d.]+\" H=\"([\\d.]+)\"").matcher(xml);
        assertTrue(field.find(), xml);
        double px = 300 / 2.54;
        Graphics2D g = scan.createGraphics();
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SERIF, Font.ITALIC, 50));
        // The text starts 40 px inside the left edge. Its baseline lies 2.1 cm below the field's
        // top edge, at Y + H − 2.1 cm counted from the bottom, which is about 248 px down the
        // image from the top edge.
        g.drawString(text, (int) (Double.parseDouble(field.group(1)) * px) + 40,
                scan.getHeight() - (int) ((Double.parseDouble(field.group(2)) + Double.parseDouble(field.group(3)) - 2.1) * px));
        g.dispose();
    }

    /** Writes the digit into the box of the answer, as a font of the machine draws it. */
    private static void digit(BufferedImage scan, String xml, Frage question, int answer, int digit) {
        // Unlike cross, this accepts only checkboxes of type NUMBER_RECO and captures X, Y and H;
        // the width is not needed because the glyph image sets the size.
        Matcher box = Pattern.compile("<MCQUESTION ID=\"" + question.getRecordId() + "\"[^>]*>.*?<ANSWER ID=\"" + answer
                + "\"><CHECKBOX OTYPE=\"NUMBER_RECO\"><POSITION X=\"([\\d.]+)\" Y=\"([\\d.]+)\" W=\"[\\d.]+\" H=\"([\\d.]+)\"").matcher(xml);
        assertTrue(box.find(), xml);
        double px = 300 / 2.54;
        int left = (int) (Double.parseDouble(box.group(1)) * px);
        // Same bottom-to-top conversion as in cross, placing the glyph at the box's top-left
        // corner.
        int top = scan.getHeight() - (int) ((Double.parseDouble(box.group(2)) + Double.parseDouble(box.group(3))) * px);
        BufferedImage drawn = DrawnDigits.draw(digit, new Font(Font.SANS_SERIF, Font.PLAIN, 70), 0, false);
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // The low byte is the blue channel; pixels darker than 128 count as ink and are
                // set opaque black, and all others are skipped, so the paper around the digit
                // stays as rendered.
                if ((drawn.getRGB(x, y) & 0xff) < 128) {
                    scan.setRGB(left + x, top + y, 0xff000000);
                }
            }
        }
    }

    private static BufferedImage render(File pdf) throws Exception {
        try (PDDocument document = PDDocument.load(pdf)) {
            // Renders only the first page, at the same 300 dpi the helpers convert with, as a
            // black-and-white image; the image is returned once try-with-resources has closed the
            // document.
            return new PDFRenderer(document).renderImageWithDPI(0, 300, ImageType.BINARY);
        }
    }

    /**
     * A depth-first search returning the first component of the type, or null. A non-null text is
     * compared with the button label through a cast to AbstractButton, so text may only be given
     * when type is a button class.
     */
    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void crossesAndDigitsAreRecognisedUploadedAndTheWritingTyped() throws Exception {
        File pdf = print();
        // The layout XML stored for the wave's default language; every helper below searches it
        // for box positions.
        String xml = AnswerDao.loadFromDB2(wave.getLanguageId(Language.getDefaultLanguage())).getXml();
        // The calibration sheet of the questionnaire, as the task of the user-designed questionnaire
        // makes it (ExportPdfTask.runCalibration, behind its licence), printed again by the waves
        // page's action into the file its chooser is given.
        CalibrationSheetGenerator generator = new CalibrationSheetGenerator();
        generator.createEvaluationSheet(wave, Language.getDefaultLanguage(), new File(home, "kalibrierung_neu.pdf"), null);
        generator.execute();
        PrintCalibrationSheetAction reprint = new PrintCalibrationSheetAction();
        // A null result from check means the action has no objection to the selected wave; apply
        // and execute then run it.
        assertNull(reprint.check(List.of(wave)));
        reprint.apply(List.of(wave));
        reprint.execute();
        File calibrationPdf = new File(home, "kalibrierung.pdf");
        JFileChooser chooser = null;
        // The reprint opens its file chooser asynchronously, so this polls every 100 ms for up to
        // about 10 s for a showing window containing one.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && find(window, JFileChooser.class, null) != null) {
                    chooser = find(window, JFileChooser.class, null);
                }
            }
        }
        assertNotNull(chooser);
        // An effectively final copy, so the lambda can use it.
        JFileChooser saveTo = chooser;
        // The file is chosen and approved on the event thread, as a click on the dialog would do.
        EventQueue.invokeAndWait(() -> {
            saveTo.setSelectedFile(calibrationPdf);
            saveTo.approveSelection();
        });
        // The calibration PDF must be written completely before it is rendered further down.
        ExamTestSupport.waitForQueuedTasks();

        BufferedImage scan = render(pdf);
        // Answer 2 of the first question and answer 1 of the second, the values the vote is later
        // checked against.
        cross(scan, xml, satisfied, 2);
        cross(scan, xml, again, 1);
        digit(scan, xml, age, 1, 4);
        digit(scan, xml, age, 2, 7);
        write(scan, xml, "Mehr Pausen");
        File scans = new File(home, "scans");
        // mkdirs must create the folder afresh, so no stale scans are imported.
        assertTrue(scans.mkdirs());
        // ImageIO.write returns false when no TIFF writer is present, which the assertion turns
        // into a failure.
        assertTrue(ImageIO.write(scan, "tiff", new File(scans, "scan1.tif")));
        assertTrue(ImageIO.write(render(calibrationPdf), "tiff", new File(scans, "kalibrierung.tif")));
        ScanDirectories dirs = Application.getScanDirectories();
        // The import reads from this folder, which holds both the questionnaire scan and the
        // calibration scan.
        dirs.setInputDir(scans);

        // The import button (ScanImportView): the pages are identified by their data matrix.
        RecognizeQuestionnairesPage page = new RecognizeQuestionnairesPage();
        ScanImportView importView = new ScanImportView(page);
        importView.createImporter();
        ActionRunner.runAndWait(importView.importer);
        // The questionnaire page waits for stapling and the calibration sheet is recognised as
        // one; the importer's errors are the failure message.
        assertEquals(1, importView.importer.getCounts().get(ProcessingStage.NEED_CLUSTER), importView.importer.getErrors().toString());
        assertEquals(1, importView.importer.getCounts().get(ProcessingStage.CALIBRATION));

        // The staple view's start button, then what leaving the view runs (its action).
        ClusterView staple = new ClusterView(page);
        // The view is built on the event thread, then the page is reinitialised there as well.
        EventQueue.invokeAndWait(staple::createContent);
        EventQueue.invokeAndWait(() -> PageFactory.getInstance().reinit(page));
        // The staple task's end marks the complete sheet stapled (it counts as recognised then)
        // and queues the build of the view, before the action leaves it.
        ExamTestSupport.waitForQueuedTasks();
        // Polls for up to about 10 s until a sheet counts as analysed and the navigator shows a
        // view, since both of these happen after the staple task's queued work.
        for (int i = 0; i < 100 && (dirs.getCount(ProcessingStage.ANALYSED) == 0
                || PageFactory.getInstance().navigator.getCurrent() == null); i++) {
            Thread.sleep(100);
        }
        ActionRunner.runAndWait(staple.createAction());
        // The counts are refreshed before each assertion, because stage changes on disk do not
        // update them.
        dirs.recountAll();
        assertEquals(1, dirs.getCount(ProcessingStage.ANALYSED));

        // The recognise button (RecoOptionsView), with the deciders of its options panel: the
        // scanned calibration sheet is offered and chosen, its boxes measured well apart.
        RecoTypePanel options = new RecoOptionsPanel(null);
        EventQueue.invokeAndWait(() -> options.setPage(null));
        // The decider must be the calibration one with GOOD quality, which shows that the scanned
        // calibration sheet was found and chosen.
        CalibrationRecoStateDecider calibrated = assertInstanceOf(CalibrationRecoStateDecider.class, options.getStateDecider());
        assertEquals(CalibrationQuality.GOOD, calibrated.getCalibrationData().getQuality());
        RecognizeTask recognize = new RecognizeTask();
        recognize.setRecDirectory(dirs);
        recognize.setRecFilter(new PageIdFilter());
        recognize.setRecoStateDecider(options.getStateDecider());
        recognize.setNeedsCorrectionDecider(options.getCorrectionDecider());
        ActionRunner.runAndWait(recognize);
        // The sheet lands in DIGIT_VERIFICATION because of its two recognised digits, which the
        // digit check below works through.
        assertEquals(1, recognize.getStateCounts().get(ProcessingStage.DIGIT_VERIFICATION));
        // The sort that RecognitionView queues when recognition ends.
        RecFileSortTask sort = new RecFileSortTask(new FallbackRecoDataFetcher(null));
        // Only the .rec files in the analysed folder are sorted, as the recognition view does when
        // recognition ends.
        sort.setFiles(List.of(dirs.getDir(ProcessingStage.ANALYSED).listFiles(RecFile.recFileFilter)));
        ActionRunner.runAndWait(sort);

        // The digit check (DigitVerifyView): its start, next and finish button, each recognised
        // digit left as right; the summary counts both right.
        DigitVerifyView digits = new DigitVerifyView(page);
        // Content and refresh run in one event-thread call, so the first sheet is loaded before
        // the loop clicks next.
        EventQueue.invokeAndWait(() -> {
            digits.createContent();
            digits.refresh();
        });
        ExamTestSupport.waitForQueuedTasks();
        // At most ten clicks of next, each followed by waiting and a recount, until no sheet is
        // left for the digit check.
        for (int i = 0; i < 10 && dirs.getCount(ProcessingStage.DIGIT_VERIFICATION) > 0; i++) {
            EventQueue.invokeAndWait(digits.nextButton::doClick);
            ExamTestSupport.waitForQueuedTasks();
            dirs.recountAll();
        }
        assertEquals(1, dirs.getCount(ProcessingStage.CROSSES_VERIFICATION));
        // Looks for the text Stuff.formatPercent gives for 1 in the result label, as both digits
        // are left as recognised.
        assertTrue(digits.resultLabel.getText().contains(Stuff.formatPercent(1)), digits.resultLabel.getText());

        // The crosses review (RecoCrossesView) as the page shows it: its start button, then "Weiter"
        // through the marked and the empty boxes to its end; leaving the view saves the pages.
        RecoCrossesView review = new RecoCrossesView(page);
        ActionRunner.runAndWait(review.createInitTask());
        // A visible frame gives the review a real size, so its grid can lay out and paint.
        javax.swing.JFrame reviewFrame = new javax.swing.JFrame();
        EventQueue.invokeAndWait(() -> {
            reviewFrame.getContentPane().add(review);
            reviewFrame.setSize(1400, 900);
            reviewFrame.setVisible(true);
        });
        ActionRunner.runAndWait(review.getPreTask());
        // pageTypes is filled after the pre-task, so this polls every 50 ms for up to about 2.5 s.
        for (int i = 0; i < 100 && review.pageTypes == null; i++) {
            Thread.sleep(50);
        }
        // The info card offers the review's start and its skip, each under its name.
        assertNotNull(find(review, AbstractButton.class, Messages.getString("klausrecocrossesview.ti.skip.review")));
        // Found before start is clicked, then clicked once per step in the loop below.
        AbstractButton next = find(review, AbstractButton.class, Messages.getString("recocrossesview.next"));
        EventQueue.invokeAndWait(find(review, AbstractButton.class, Messages.getString("klausrecocrossesview.start.review"))::doClick);
        // Insertion order keeps the review's states in the order they were shown.
        Map<RecoState, Integer> shown = new java.util.LinkedHashMap<>();
        // At most ten steps, stopping once typeIndex has passed every page type; each step records
        // the current state before next moves on.
        for (int step = 0; step < 10 && review.typeIndex < review.pageTypes.size(); step++) {
            RecoState state = review.statesByType.get(review.pageTypes.get(review.typeIndex)).get(review.stateIndex);
            // An empty task queued after the extraction the step queued ends after it (as a user
            // waits for the boxes: the runner drops a step's extraction while the last one runs).
            ActionRunner.runAndWait(new ActionTask() {
                @Override
                public void execute() {
                }

                @Override
                public String getName() {
                    return "";
                }

                @Override
                public DuplexMode progressDialogLevel() {
                    return DuplexMode.NONE;
                }
            });
            // Validating and painting at once lays out the grid before its items are counted for
            // this state.
            EventQueue.invokeAndWait(() -> {
                reviewFrame.validate();
                JComponent grid = review.crossesModel.getComponent();
                grid.paintImmediately(0, 0, grid.getWidth(), grid.getHeight());
            });
            shown.put(state, review.crossesModel.items.size());
            EventQueue.invokeAndWait(next::doClick);
        }
        // Five boxes in all: the two crossed ones come up as MARKED and the remaining three
        // answers (two of the first question, one of the second) as EMPTY.
        assertEquals(Map.of(RecoState.MARKED, 2, RecoState.EMPTY, 3), shown);
        // Shows that the loop ended by reaching the last type, not by running out of steps.
        assertEquals(review.pageTypes.size(), review.typeIndex);
        ActionRunner.runAndWait(review.createAction());
        reviewFrame.dispose();
        // The counts of the page's views, as its refresh takes them.
        dirs.recountAll();
        assertEquals(1, dirs.getCount(ProcessingStage.READY_FOR_UPLOAD));

        // The upload button (UploadView2's tile) checks the stapling; the check dialog's OK uploads.
        UploadTilePanel upload = new UploadView2(page).createUploader();
        // Reading the component count only forces the tile's content to be built on the event
        // thread.
        EventQueue.invokeAndWait(() -> upload.createContent().getComponentCount());
        EventQueue.invokeAndWait(() -> new UploadActionListener(upload).actionPerformed(null));
        AbstractButton ok = null;
        // Polls for up to about 10 s for the showing binding-check dialog and its button labelled
        // like the upload tile's button.
        for (int i = 0; i < 100 && ok == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof BindingCheckDialog && window.isShowing()) {
                    ok = find((Container) window, AbstractButton.class, upload.getUploadButtonText());
                }
            }
        }
        assertNotNull(ok);
        EventQueue.invokeAndWait(ok::doClick);
        // The upload runs after the OK click, so this polls for up to about 10 s until the sheet
        // counts as uploaded.
        for (int i = 0; i < 100 && dirs.getCount(ProcessingStage.UPLOADED) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, dirs.getCount(ProcessingStage.UPLOADED));
        List<Integer> ratings = VoteRepository.findAllRawIds(List.of(wave));
        assertEquals(1, ratings.size());
        // "etwas" (answer 2), "ja" (answer 1) and 47, from paper.
        SurveyParticipation rating = VoteRepository.loadVoteById(ratings.get(0));
        // Answers are keyed by record id plus "+1" with their values as strings; the two drawn
        // digits 4 and 7 arrive as one value, "47".
        assertEquals(Map.of(satisfied.getRecordId() + "+1", List.of("2"), again.getRecordId() + "+1", List.of("1"),
                age.getRecordId() + "+1", List.of("47")), rating.getAnswers(DataSourceType.NORMAL));
        // One image comment is flagged, which the typing below brings down to zero.
        assertEquals(1, ImageComment.countForEvaluationFlag(Application.getDatabase(), true));

        // The typing page (TranscriptionTabGroup): its start button is offered for the image.
        DirectTranscribeStartPanel typing = new DirectTranscribeStartPanel();
        javax.swing.JFrame frame = new javax.swing.JFrame();
        Container content = frame.getContentPane();
        // The init task runs first, then the panel is added, shown and refreshed on the event
        // thread, so the Start button is in its place and enabled.
        ActionRunner.runAndWait(typing.createInitTask());
        EventQueue.invokeAndWait(() -> {
            content.add(typing);
            frame.setSize(1400, 900);
            frame.setVisible(true);
            typing.refresh();
        });
        AbstractButton start = find(content, AbstractButton.class, "Start");
        assertTrue(start.isEnabled());
        // Start shows the reserved image; the text typed into its field is stored by the commit button.
        EventQueue.invokeAndWait(() -> {
            start.doClick();
            find(content, JTextArea.class, null).setText("Mehr Pausen");
            find(content, AbstractButton.class, Messages.getString("imagecomment.bt.commit", ImageCommentPanel.stopTimer())).doClick();
        });
        assertEquals(0, ImageComment.countForEvaluationFlag(Application.getDatabase(), true));
        // Back on the start card, which counts no image left and offers no start.
        assertFalse(start.isEnabled());
        List<Component> card = List.of(start.getParent().getComponents());
        // The label just before Start shows how many images are left, here "0".
        assertEquals("0", ((JLabel) card.get(card.indexOf(start) - 1)).getText());
        List<String> typed = new ArrayList<>();
        // The comments stored for the uploaded vote must hold exactly the typed text.
        for (Comment comment : Comment.loadForRawData(ratings.get(0), DataSourceType.DEFAULT)) {
            typed.add(comment.getData().getText());
        }
        assertEquals(List.of("Mehr Pausen"), typed);
    }
}
