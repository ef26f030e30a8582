/*
 * Runs one exam through the paper and form workflow in the fixed order that @Order sets. It prints
 * the answer sheet, draws crosses into the scan image, imports and recognises it, steps through
 * the crosses review and the problem check, and uploads. It then prints personal results and
 * sample solutions, resets the exam, and finally imports a filled PDF form. The tests share static
 * state: the exam window, the two questions, the participant and the scan folders under the
 * temporary home. Each later test relies on what earlier ones stored, so none can run alone. UI
 * steps run on the Swing event thread, tasks run through ActionRunner.runAndWait, and background
 * loaders are awaited with ExamTestSupport.waitForQueuedTasks.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The exam program's scan job: a printed answer sheet is scanned with crosses in two boxes of one
 * question, the recognition tab imports the scan (RecognitionTask, as ScanPanel makes it) and
 * recognises the marks (RecognizeTask, as RecognitionView makes it); the crosses review's texts
 * name the colours its grid frames a clicked field in, the review passes the page to "Prüfen",
 * where key 2 picks the answer numbered 2, and the
 * upload step, with the free-text scans ticked, stores the picked answer as the participant's
 * result and the written answer's image, which the typing view then transcribes; the calibration
 * sheet scanned along counts in the calibration entry; the personal results print the free-text
 * question's model answer and the scan, the designer's sample solution the model answer. Then the
 * File menu's reset invalidates the printed questionnaires with their results, and the exam goes
 * out as PDF forms: a filled form is imported and its free-text answer scored in the free-text
 * scoring tab. The exam is opened as the program opens it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScanRecognitionTest {

    @TempDir
    static File home;
    private static Frage question, essay;
    private static Course participant;
    private static KlausApplication window;
    /**
     * Holds the user.home value from before the run, which close restores so later test classes
     * see the original one.
     */
    private static String userHome;

    @BeforeAll
    static void newExamWithOneQuestion() throws Exception {
        userHome = System.getProperty("user.home");
        // Points user.home at the temporary folder, so paths the program derives from it lead
        // there for the whole class.
        System.setProperty("user.home", home.getPath());
        // The questions are in the exam before its window opens, as in an exam opened from its file.
        window = ExamTestSupport.openNewExam(home, null, part -> {
            // Only the second answer, "acht", is marked right by the 0/1 list.
            question = Frage.createChoiceQuestion("Wie viele Beine hat eine Spinne?", 2000, part, 4, false, false, false,
                    List.of("sechs", "acht", "zehn"), List.of(0, 1, 0), null, null);
            // Five lines, as the designer's sample free-text question has them.
            essay = Frage.createOpenQuestion("Beschreiben Sie die Metamorphose.", 3000, part, 5, false, false, false, 5L);
            // This model answer text is what the personal result and sample solution tests look
            // for in their PDFs.
            essay.setSampleSolution("Ei, Raupe, Puppe, Falter");
        });
        participant = KlausMain.createCourse("Anna", "Muster", "1", "4711", new String[0]);
    }

    @AfterAll
    static void close() {
        ExamTestSupport.close(window);
        System.setProperty("user.home", userHome);
    }

    /** Prints the exam as the print tab's print button does; gives the participant's stored sheet. */
    private static AnswerDao printAnswerSheet() throws Exception {
        IntegratedSettingsPage tab = new IntegratedSettingsPage(true, () -> true, () -> true, PreviewMode.REGULAR);
        // The subclass fixes the output file instead of asking for one, and the finish listener
        // only cleans up progressTask, so no follow-up UI runs after printing.
        PrintExamsActionCreator print = new PrintExamsActionCreator(OutputMode.NORMAL, tab.createGenerator(), false) {
            @Override
            protected File chooseOutputFile() {
                return new File(home, "klausur.pdf");
            }

            @Override
            protected ActionFinishedListener createFinishListener() {
                return () -> progressTask.cleanUp();
            }
        };
        // startPrinting must return true before the print task is created and run synchronously.
        assertTrue(print.startPrinting(tab));
        ActionRunner.runAndWait(print.createTask());
        // Loads the participant's stored sheet, whose PDF and layout XML the test then works from.
        return AnswerDao.loadFromDB2(participant.getLanguageId(de.talvano.common.Language.getDefaultLanguage()));
    }

    @Test
    @Order(1)
    void crossedBoxIsRecognisedAndUploaded() throws Exception {
        AnswerDao sheet = printAnswerSheet();
        BufferedImage scan;
        try (PDDocument pdf = PDDocument.load(sheet.getPdfFile())) {
            // Renders page 0 at 300 dpi as a black-and-white image, like a scanner would deliver
            // it.
            scan = new PDFRenderer(pdf).renderImageWithDPI(0, 300, ImageType.BINARY);
        }
        // The boxes of the second and the third answer, where the stored layout puts them (cm from
        // the bottom left).
        for (String id : List.of("2", "3")) {
            // Finds the answer's checkbox in the sheet's layout XML and captures X, Y, W and H in
            // centimetres.
            Matcher box = Pattern.compile("<ANSWER ID=\"" + id + "\"><CHECKBOX[^>]*><POSITION X=\"([\\d.]+)\" Y=\"([\\d.]+)\" "
                    + "W=\"([\\d.]+)\" H=\"([\\d.]+)\"").matcher(sheet.getXml());
            assertTrue(box.find(), sheet.getXml());
            // 300 dpi divided by 2.54 cm per inch is about 118.1 pixels per cm, so a 0.5 cm box is
            // 59 pixels.
            double px = 300 / 2.54;
            int left = (int) (Double.parseDouble(box.group(1)) * px);
            int size = (int) (Double.parseDouble(box.group(3)) * px);
            // Image y runs down from the top, so the box's top edge is the image height minus (Y +
            // H) in pixels. For Y = 20 and H = 0.5 on an image 3508 high, that gives 3508 − 2421 =
            // 1087.
            int top = scan.getHeight() - (int) ((Double.parseDouble(box.group(2)) + Double.parseDouble(box.group(4))) * px);
            Graphics2D g = scan.createGraphics();
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(5));
            // Two 5-pixel diagonals from corner to corner draw an X that fills the box.
            g.drawLine(left, top, left + size, top + size);
            g.drawLine(left, top + size, left + size, top);
            g.dispose();
        }
        File scans = new File(home, "scans");
        // mkdirs returns true only when it creates the folder, so this asserts the folder is
        // fresh.
        assertTrue(scans.mkdirs());
        // ImageIO's TIFF writer is part of the JDK from Java 9; write returns false when no writer
        // is found, and the assertion catches that.
        assertTrue(ImageIO.write(scan, "tiff", new File(scans, "scan1.tif")));
        // The calibration sheet printed with the sheets, scanned along with them.
        try (PDDocument pdf = PDDocument.load(new File(home, "klausur.pdf"))) {
            PDFTextStripper text = new PDFTextStripper();
            for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
                // Limits extraction to one page per pass, so only the page with the calibration
                // heading is rendered.
                text.setStartPage(page);
                text.setEndPage(page);
                if (text.getText(pdf).contains("Kalibrierungsbogen vom ")) {
                    // The renderer counts pages from 0, while the text stripper counts them from
                    // 1.
                    assertTrue(ImageIO.write(new PDFRenderer(pdf).renderImageWithDPI(page - 1, 300, ImageType.BINARY),
                            "tiff", new File(scans, "kalibrierung.tif")));
                }
            }
        }

        // The scan folder as the recognition tab's folder chooser sets it (ScanDirView).
        ScanDirectories dirs = Application.getScanDirectories();
        dirs.setInputDir(scans);
        RecoTypePanel options = CorrectionOptionsPanel.create((de.talvano.zensus.paper.RecoDataFetcher) null);
        recogniseScan(options);

        // The .rec file that the import made from scan1.tif.
        File rec = dirs.findRecByName("scan1");
        assertNotNull(rec);
        // Looks up the recognised data of the choice question by its record id, written as a
        // string.
        RecoQuestionData answers = new FallbackRecoDataFetcher(null).fetchRecData(rec).getRecoPageData()
                .getQuestion(String.valueOf(question.getRecordId()));
        // Answers are numbered from 1: the first is left empty, and the second and third are the
        // two boxes crossed above.
        assertEquals(RecoState.EMPTY, answers.getAnswer(1).getCheckboxState());
        assertEquals(RecoState.MARKED, answers.getAnswer(2).getCheckboxState());
        assertEquals(RecoState.MARKED, answers.getAnswer(3).getCheckboxState());

        // The crosses review (RecoCrossesView), group by group: a click steps a field through the
        // states, and the group's text names the colour the grid frames it in by that state's name.
        RecoCrossesView crosses = new RecoCrossesView(new RecognizerPage(), "start_control_normal", "tb_help_normal");
        ActionRunner.runAndWait(crosses.createInitTask());
        ActionRunner.runAndWait(crosses.getPreTask());
        ExamTestSupport.waitForQueuedTasks();
        // Runs the init task and the pre task first, so the start button acts on loaded pages.
        SwingUtilities.invokeAndWait(() -> find(crosses, "Prüfung starten").doClick());
        // The model's grid and fields are read directly. The grid gets a fixed 200×200 size so
        // that painting it and the click at (5,5) both hit its first field.
        CrossesGrid grid = crosses.crossesModel.grid;
        grid.setSize(200, 200);
        List<RecoState> groups = new java.util.ArrayList<>();
        // Makes one pass per group of the page types; the Weiter button advances typeIndex until
        // it passes the last group.
        while (crosses.typeIndex < crosses.pageTypes.size()) {
            ExamTestSupport.waitForQueuedTasks();
            String text = htmlLabel(crosses).getText();
            Map<String, String> legend = new java.util.HashMap<>(), painted = new java.util.HashMap<>();
            // Reads the description's legend, each `<font color="#hex">…</font>: name` pair, into
            // a map from colour to state name.
            for (Matcher m = Pattern.compile("<font color=\"#(\\w+)\">\\w+</font>: (\\w+)").matcher(text); m.find(); ) {
                legend.put(m.group(1), m.group(2));
            }
            RecoState group = crosses.crossesModel.state;
            RecoAnswerData field = crosses.crossesModel.items.get(0).answer;
            // Each pass paints the grid, reads the first field's frame colour and then clicks the
            // field to step it to its next state. The loop stops once the field is back in the
            // group's own state, so every state a click reaches is seen once.
            do {
                BufferedImage shot = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
                Graphics2D paint = shot.createGraphics();
                // Src makes painted pixels replace the transparent background rather than blend
                // with it, so the frame colour is read exactly.
                paint.setComposite(AlphaComposite.Src);
                grid.paintComponent(paint);
                // The frame's right edge, beside the thumbnail and its fill.
                int edge = crosses.crossesModel.thumbnailSize, frame = shot.getRGB(edge, edge / 2) & 0xffffff;
                if (field.getCheckboxState() != group) {
                    // A state that differs from the group's is recorded as colour to state name,
                    // for comparison with the legend.
                    painted.put(String.format("%06x", frame), field.getCheckboxState().getName());
                } else {
                    assertEquals(Color.LIGHT_GRAY.getRGB() & 0xffffff, frame);
                    assertTrue(text.contains("grau umrandeten"), text);
                }
                SwingUtilities.invokeAndWait(() -> {
                    for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                        // A press and a release at (5,5) with button 1 and a click count of 1 are
                        // dispatched straight to the grid.
                        grid.dispatchEvent(new MouseEvent(grid, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                    }
                });
            } while (field.getCheckboxState() != group);
            // The maps must be equal: every painted colour is named in the legend with its state,
            // and the legend names no colour that was not painted.
            assertEquals(painted, legend, text);
            groups.add(group);
            SwingUtilities.invokeAndWait(() -> find(crosses, "Weiter").doClick());
        }
        // Two groups are reviewed: the marked fields first, then the empty ones.
        assertEquals(List.of(RecoState.MARKED, RecoState.EMPTY), groups);
        // Left unsaved, each field as recognised; the page counts its folders again when shown.
        dirs.recountAll();

        // The crosses review's skip button (RecoCrossesView) accepts the page as recognised; then
        // what the upload step's button runs (StartUploadTask).
        CrossesView review = new CrossesView(null, new JLabel(), null);
        // Loads the pages waiting in crosses verification with these four states shown; the skip
        // task then takes them on unchanged.
        ActionRunner.runAndWait(review.beginLoad(dirs.getDir(ProcessingStage.CROSSES_VERIFICATION), OType.DEFAULT_TYPES,
                new RecoState[] {RecoState.MARKED, RecoState.EMPTY, RecoState.CORRECTED, RecoState.UNDECIDED}));
        ActionRunner.runAndWait(review.createSkipTask());
        // Two answers of one question crossed: the page waits in "Prüfen", where the next-problem
        // key selects the question and key 2 picks its answer numbered 2; its button saves the page.
        assertEquals(1, dirs.getCount(ProcessingStage.NEED_CORRECTION));
        LastProblemInspectionView check = new LastProblemInspectionView(new RecognizerPage());
        SwingUtilities.invokeAndWait(() -> {
            check.initView();
            check.refresh();
        });
        ExamTestSupport.waitForQueuedTasks();
        // The key bindings sit on the view's last child, registered for WHEN_IN_FOCUSED_WINDOW.
        // Each key stroke is looked up in that input map and its bound action is run directly, so
        // no focus or real key event is needed.
        JComponent keys = (JComponent) check.getComponent(check.getComponentCount() - 1);
        for (int key : new int[] {KeyEvent.VK_RIGHT, KeyEvent.VK_2}) {
            SwingUtilities.invokeAndWait(() -> keys.getActionMap().get(keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .get(KeyStroke.getKeyStroke(key, 0))).actionPerformed(new ActionEvent(keys, 0, null)));
        }
        // The check's action saves the corrected page, which moves it on to the upload folder
        // counted next.
        ActionRunner.runAndWait(check.createAction());
        assertEquals(1, dirs.getCount(ProcessingStage.READY_FOR_UPLOAD));
        AssessmentUploadTask upload = new AssessmentUploadTask();
        // The upload step's "free-text scans" box, ticked.
        upload.setUploadFlag(true);
        ActionRunner.runAndWait(upload);
        // The page counts as uploaded after the task has run.
        assertEquals(1, dirs.getCount(ProcessingStage.UPLOADED));
        // The recognition tab's calibration entry (CalibrationView) counts the calibration page.
        String[] calibration = new CalibrationView(new RecognizerPage()).getLines();
        // One calibration page was read, none was ignored and one was taken over.
        assertEquals(List.of("1 Kalibrierseiten", "0 ignoriert", "1 übernommen"), List.of(calibration));
        // What the upload's finish listener (UploadView) runs, but the exam window's backup.
        ScoreCache.clearCache();
        upload.write();
        // Only "acht", the answer picked with key 2, is stored, although both boxes were crossed.
        assertEquals(List.of("acht"), ScoreCache.getChoiceAnswers(question, participant));
        assertTrue(new File(dirs.getDir(ProcessingStage.UPLOADED), "scan1.rec").isFile());
        // The written answer's image is stored for typing (TypingView lists it).
        List<ImageComment> images = ImageComment.findForQuestion(essay, List.of(participant), false);
        // The essay's answer image is stored once for the participant, with a real width.
        assertEquals(1, images.size());
        assertTrue(images.get(0).getWidth() > 0);
        // What the typing view's commit button stores for the image (ImageCommentPanel.commitComment).
        assertTrue(images.get(0).finishTranscription((Evaluation) null, "Raupe Puppe Falter"));
        // The typed text replaces the image as the answer the result editor shows.
        ScoreCache.clearCache();
        assertEquals("Raupe Puppe Falter", ScoreCache.getComment(participant, essay));
    }

    @Test
    @Order(2)
    void personalResultsPrintTheSampleSolutionAndTheScan() throws Exception {
        // The reports tab's personal results with "Musterlösung drucken" and "Scans drucken"
        // ticked, its create button clicked and the save dialog answered.
        PersonalResultPanel tab = new PersonalResultPanel();
        File pdf = new File(home, "einzel.pdf");
        // initView and refresh run on the event thread before the boxes are looked up, so the
        // components exist.
        SwingUtilities.invokeAndWait(() -> {
            tab.initView();
            tab.refresh();
        });
        ExamTestSupport.waitForQueuedTasks();
        SwingUtilities.invokeAndWait(() -> {
            find(tab, Messages.getString("exampersonalresult.print.sample.solution")).setSelected(true);
            find(tab, Messages.getString("exampersonalresult.print.scans")).setSelected(true);
        });
        // invokeLater because the click opens the modal save dialog.
        SwingUtilities.invokeLater(find(tab, Messages.getString("examresultannouncment.bt.print"))::doClick);
        JFileChooser chooser = null;
        long end = System.currentTimeMillis() + 30_000;
        // Polls every 100 ms; each pass takes the chooser from the showing dialogs among all
        // windows.
        while (chooser == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            for (Window dialog : Window.getWindows()) {
                chooser = dialog.isShowing() && dialog instanceof JDialog ? findChooser((JDialog) dialog) : chooser;
            }
        }
        // Copied to an effectively final local so the lambda below can use it.
        JFileChooser save = chooser;
        SwingUtilities.invokeAndWait(() -> {
            save.setSelectedFile(pdf);
            save.approveSelection();
        });
        // This wait shares `end` with the chooser wait, so both waits together get 30 seconds.
        while (!pdf.isFile() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        ExamTestSupport.waitForQueuedTasks();
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        // The result page, then the page of the participant's scan.
        assertEquals(2, reader.getNumberOfPages());
        reader.close();
        // The model answer appears on the first page, the result page.
        assertTrue(text.contains("Ei, Raupe, Puppe, Falter"), text);
    }

    /**
     * Unlike find, this does not check the container itself, which suits a dialog whose chooser is
     * always a child.
     */
    private static JFileChooser findChooser(java.awt.Container container) {
        for (java.awt.Component child : container.getComponents()) {
            JFileChooser found = child instanceof JFileChooser ? (JFileChooser) child
                    : child instanceof java.awt.Container ? findChooser((java.awt.Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @Order(2)
    void sampleSolutionPrintsTheModelAnswer() throws Exception {
        // The dialog keeps its default settings.
        String text = sampleSolution("musterloesung.pdf", dialog -> { });
        assertTrue(text.contains("Ei, Raupe, Puppe, Falter"), text);
    }

    @Test
    @Order(2)
    void sampleSolutionOnOneColumnAnswerSheetsMarksTheAnswerAndShowsTheModelAnswer() throws Exception {
        // The dialog's page "Getrennte Antwortbögen" with "Eine Spalte": the right answer is found
        // among the question's answers to be marked, and the model answer is shown.
        List<String> errors = new java.util.ArrayList<>();
        java.util.logging.Logger log = java.util.logging.Logger.getLogger(SampleSolutionExport.class.getName());
        // The filter collects the message of every record logged by SampleSolutionExport's logger.
        // It returns the result of List.add, which is true, so the records are still logged.
        log.setFilter(record -> errors.add(record.getMessage()));
        String text = sampleSolution("musterloesung-getrennt.pdf", dialog -> {
            find(dialog.getContentPane(), Messages.getString("examlook.split.answer.sheets")).doClick();
            ExamTestSupport.findCombo(dialog.getContentPane(), ColumnCount.class).setSelectedItem(ColumnCount.ONE_COL);
        });
        log.setFilter(null);
        assertTrue(text.contains("Ei, Raupe, Puppe, Falter"), text);
        // No message may have been logged during the export.
        assertEquals(List.of(), errors);
    }

    /**
     * What the designer's sample-solution button runs when its dialog, set as given, is confirmed
     * (KlausurView.createSampleSolutionButton), with the save dialog's answer given; the text of
     * the last page.
     */
    private static String sampleSolution(String name, java.util.function.Consumer<PrintExamsDialog> settings)
            throws Exception {
        File pdf = new File(home, name);
        // runSelection does nothing and the path is fixed, so no file dialog opens when the
        // preview asks for the output file.
        ReportFileField path = new ReportFileField(FileDialogMode.SAVE_FILE, "pdf",
                RecoParams.klausSaveKlausurSamplesolution, "Musterloesung", KlausApplication.getFilePrefixSupplier()) {
            @Override
            public void runSelection() {
            }

            @Override
            public String getSelectedPath() {
                return pdf.getPath();
            }
        };
        PrintExamsDialog dialog = new PrintExamsDialog(PreviewMode.SAMPLE_SOLUTION);
        SwingUtilities.invokeAndWait(() -> {
            // The dialog is built, shown, set and validated on the event thread, as opening and
            // confirming it would do.
            dialog.build();
            dialog.onShow();
            settings.accept(dialog);
            dialog.validateInput();
        });
        new PdfPreviewAction(dialog.getExamPanel(), path, PdfPreviewAction.solutionSampleMessages).preview(null);
        ExamTestSupport.waitForQueuedTasks();
        PdfReader reader = new PdfReader(pdf.getPath());
        // The model answer is looked for on the last page of the PDF.
        String text = new PdfTextExtractor(reader).getTextFromPage(reader.getNumberOfPages());
        reader.close();
        return text;
    }

    @Test
    @Order(3)
    void resetInvalidatesThePrintedQuestionnairesAndTheirResults() throws Exception {
        // The sheets printed by the first test still exist at this point.
        assertTrue(AnswerDao.anyExist());
        // The File menu's reset dialog without its quiz ("don't ask" set), the invalidate option
        // chosen and confirmed; then the task it hands the runner.
        Config.setValue("klaus.dont_ask_obnoxious", "true", false);
        ExamResetDialog dialog = new ExamResetDialog();
        SwingUtilities.invokeAndWait(() -> {
            dialog.build();
            dialog.onShow();
            find(dialog.getContentPane(), Messages.getString("klausreset.rb.invalidate.questionnaires")).doClick();
            // validateInput must accept the chosen option before the dialog's action is run.
            assertTrue(dialog.validateInput());
        });
        ActionRunner.runAndWait(dialog.getAction());

        assertFalse(AnswerDao.anyExist(), "the questionnaires are invalidated");
        ScoreCache.clearCache();
        // After the reset, the participant has no stored choice answers left.
        assertEquals(List.of(), ScoreCache.getChoiceAnswers(question, participant));
    }

    @Test
    @Order(4)
    void filledPdfFormIsImportedAndItsFreeTextScored() throws Exception {
        // What the print tab's "PDF-Formular" page prints, one form a participant into the folder
        // the dialog gives (normalSaveConfig registers the forms' names in it).
        File forms = new File(home, "formulare");
        assertTrue(forms.mkdirs());
        PdfFormSettingsPage tab = new PdfFormSettingsPage(() -> true, () -> true, PreviewMode.REGULAR);
        SwingUtilities.invokeAndWait(tab::refresh);
        PrintExamsActionCreator print = new PrintExamsActionCreator(OutputMode.NORMAL, tab.createGenerator(), false) {
            @Override
            protected File chooseOutputFile() {
                // A directory field that always gives the forms folder, without a dialog.
                ReportFileField folder = new ReportFileField(FileDialogMode.SAVE_DIR, RecoParams.klausSaveKlausurDir) {
                    @Override
                    public String getSelectedPath() {
                        return forms.getPath();
                    }
                };
                printOptions.registerPdfFiles(folder);
                // The folder itself is returned as the output location, so one form per
                // participant is written into it.
                return forms;
            }

            @Override
            protected ActionFinishedListener createFinishListener() {
                return () -> progressTask.cleanUp();
            }
        };
        assertTrue(print.startPrinting(tab));
        ActionRunner.runAndWait(print.createTask());
        File[] printed = forms.listFiles(RecFile.pdfSuffixFilter);
        // There is only one participant, so exactly one form is printed.
        assertEquals(1, printed.length);

        // The participant fills the form in: the free text and the second answer.
        File filled = new File(home, "ausgefuellt");
        assertTrue(filled.mkdirs());
        try (PDDocument form = PDDocument.load(printed[0])) {
            PDAcroForm fields = form.getDocumentCatalog().getAcroForm();
            // The form's fields are named by each question's record id; the essay's text field
            // gets the typed answer.
            fields.getField(String.valueOf(essay.getRecordId())).setValue("Raupe Puppe Falter");
            fields.getField(String.valueOf(question.getRecordId()))
                    .setValue(question.getNumberValues(de.talvano.common.Language.getDefaultLanguage()).get(1));
            // Saved in a folder of its own, so the import reads only the filled copy.
            form.save(new File(filled, "anna.pdf"));
        }
        // What the import tab's button runs (PdfFormImportView.startImport) on the chosen folder.
        AnalyzeQuestionnairesTask importer = new AnalyzeQuestionnairesTask();
        importer.setDirectory(filled);
        ActionRunner.runAndWait(importer);
        ScoreCache.clearCache();
        assertEquals(List.of("acht"), ScoreCache.getChoiceAnswers(question, participant));
        assertEquals("Raupe Puppe Falter", ScoreCache.getComment(participant, essay));

        // The free-text scoring tab, enabled for the imported forms: it shows the typed answer,
        // and its enter button stores the points given.
        FreeTextScoringPanel scoring = new FreeTextScoringPanel(new RecognizerPage());
        // The tab is enabled because imported forms now exist.
        assertTrue(scoring.isEnabled());
        // Built as the perspective builds its views when it shows them.
        ActionRunner.runAndWait(scoring.createInitTask());
        SwingUtilities.invokeAndWait(() -> {
            scoring.refresh();
            // Exactly one free-text answer is waiting to be scored.
            assertEquals("1 zu bewerten", scoring.getLines()[0]);
            AbstractButton enter = find(scoring, "eintragen (Strg-\u21B5)");
            assertTrue(enter.isEnabled());
            // Clicking enter stores the points given for the shown answer.
            enter.doClick();
        });
        // Drops the cached entry for this participant and question, so getPoints reads the stored
        // points.
        ScoreCache.invalidateQuestion(participant, essay);
        // The stored points equal the 3000 the essay was created with.
        assertEquals(3000, ScoreCache.getPoints(participant, essay));
    }

    /**
     * Searches the component tree depth first for the first button whose text equals the given one
     * exactly, and returns null when none matches.
     */
    private static AbstractButton find(java.awt.Container container, String text) {
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof java.awt.Container) {
                AbstractButton found = find((java.awt.Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first label in the container with an HTML text, as a view's description is. */
    private static JLabel htmlLabel(java.awt.Container container) {
        for (java.awt.Component child : container.getComponents()) {
            // String.valueOf turns a null label text into "null", so labels without text are
            // skipped instead of throwing.
            JLabel found = child instanceof JLabel && String.valueOf(((JLabel) child).getText()).startsWith("<html>")
                    ? (JLabel) child : child instanceof java.awt.Container ? htmlLabel((java.awt.Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Imports the scan folder, recognises the marks and sorts the results, running each task to
     * completion before the next starts.
     */
    private static void recogniseScan(RecoTypePanel options) throws Exception {
        // What ScanPanel's import button runs.
        RecognitionTask importer = new RecognitionTask();
        importer.setPageStore(Application.getScanDirectories());
        importer.setRecFilter(new PageIdFilter());
        importer.setLayout(new QuestionTypeResolver());
        ActionRunner.runAndWait(importer);
        // Exactly one page must be analysed; the calibration scan is not counted among the
        // ANALYSED pages, and the importer's errors appear in the failure message.
        assertEquals(1, importer.getCounts().get(ProcessingStage.ANALYSED), importer.getErrors().toString());

        // What RecognizePanel's recognize button runs, with the deciders of its options panel.
        RecognizeTask recognize = new RecognizeTask();
        recognize.setRecDirectory(Application.getScanDirectories());
        recognize.setRecFilter(new PageIdFilter());
        // Uses the deciders from the options panel for the recognised state and for whether a page
        // needs correction.
        recognize.setRecoStateDecider(options.getStateDecider());
        recognize.setNeedsCorrectionDecider(options.getCorrectionDecider());
        ActionRunner.runAndWait(recognize);
        // Every sheet goes to the review of its crosses, as the exam program checks crosses.
        assertEquals(1, recognize.getStateCounts().get(ProcessingStage.CROSSES_VERIFICATION));
        // The sort that RecognitionView queues when recognition ends.
        RecFileSortTask sort = new RecFileSortTask(new FallbackRecoDataFetcher(null));
        // Sorts the .rec files left in the analysed folder after recognition.
        sort.setFiles(List.of(Application.getScanDirectories().getDir(ProcessingStage.ANALYSED).listFiles(RecFile.recFileFilter)));
        ActionRunner.runAndWait(sort);
    }
}
