package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The exam program's scan job: a printed answer sheet is scanned with a cross in one box, the
 * recognition tab imports the scan (RecognitionTask, as ScanPanel makes it) and recognises the
 * marks (RecognizeTask, as RecognitionView makes it); the crosses review accepts the page and the
 * upload step, with the free-text scans ticked, stores the crossed answer as the participant's
 * result and the written answer's image, which the typing view then transcribes. Then the File
 * menu's reset invalidates the printed questionnaires with their results. The exam is opened as
 * the program opens it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScanRecognitionTest {

    @TempDir
    static File home;
    private static Frage question, essay;
    private static Course participant;

    @BeforeAll
    static void newExamWithOneQuestion() throws Exception {
        ExamTestSupport.openNewExam(home);
        QuestionBlock3 part = KlausApplication.getExamModel().getRootBlock().getChildren().get(0).getBlock();
        question = Frage.createChoiceQuestion("Wie viele Beine hat eine Spinne?", 2000, part, 4, false, false, false,
                List.of("sechs", "acht", "zehn"), List.of(0, 1, 0), null, null);
        essay = Frage.createOpenQuestion("Beschreiben Sie die Metamorphose.", 3000, part, 5, false, false, false, 500L);
        part.finishChildren();
        KlausApplication.getExamModel().commit();
        participant = KlausMain.createCourse("Anna", "Muster", "1", "4711", new String[0]);
    }

    @AfterAll
    static void close() {
        ExamTestSupport.close();
    }

    /** Prints the exam as the print tab's print button does; gives the participant's stored sheet. */
    private static AnswerDao printAnswerSheet() throws Exception {
        IntegratedSettingsPage tab = new IntegratedSettingsPage(true, () -> true, () -> true, PreviewMode.REGULAR);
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
        assertTrue(print.startPrinting(tab));
        ActionRunner.runAndWait(print.createTask());
        return AnswerDao.loadFromDB2(participant.getLanguageId(de.talvano.common.Language.getDefaultLanguage()));
    }

    @Test
    @Order(1)
    void crossedBoxIsRecognisedAndUploaded() throws Exception {
        AnswerDao sheet = printAnswerSheet();
        BufferedImage scan;
        try (PDDocument pdf = PDDocument.load(sheet.getPdfFile())) {
            scan = new PDFRenderer(pdf).renderImageWithDPI(0, 300, ImageType.BINARY);
        }
        // The box of the second answer, where the stored layout puts it (cm from the bottom left).
        Matcher box = Pattern.compile("<ANSWER ID=\"2\"><CHECKBOX[^>]*><POSITION X=\"([\\d.]+)\" Y=\"([\\d.]+)\" "
                + "W=\"([\\d.]+)\" H=\"([\\d.]+)\"").matcher(sheet.getXml());
        assertTrue(box.find(), sheet.getXml());
        double px = 300 / 2.54;
        int left = (int) (Double.parseDouble(box.group(1)) * px);
        int size = (int) (Double.parseDouble(box.group(3)) * px);
        int top = scan.getHeight() - (int) ((Double.parseDouble(box.group(2)) + Double.parseDouble(box.group(4))) * px);
        Graphics2D g = scan.createGraphics();
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(5));
        g.drawLine(left, top, left + size, top + size);
        g.drawLine(left, top + size, left + size, top);
        g.dispose();
        File scans = new File(home, "scans");
        assertTrue(scans.mkdirs());
        assertTrue(ImageIO.write(scan, "tiff", new File(scans, "scan1.tif")));

        // The scan folder as the recognition tab's folder chooser sets it (ScanDirView).
        ScanDirectories dirs = Application.getScanDirectories();
        dirs.setInputDir(scans);
        RecoTypePanel options = CorrectionOptionsPanel.create((de.talvano.zensus.paper.RecoDataFetcher) null);
        recogniseScan(options);

        File rec = dirs.findRecByName("scan1");
        assertNotNull(rec);
        RecoQuestionData answers = new FallbackRecoDataFetcher(null).fetchRecData(rec).getRecoPageData()
                .getQuestion(String.valueOf(question.getRecordId()));
        assertEquals(RecoState.EMPTY, answers.getAnswer(1).getCheckboxState());
        assertEquals(RecoState.MARKED, answers.getAnswer(2).getCheckboxState());
        assertEquals(RecoState.EMPTY, answers.getAnswer(3).getCheckboxState());

        // The crosses review's skip button (RecoCrossesView) accepts the page as recognised; then
        // what the upload step's button runs (StartUploadTask).
        CrossesView review = new CrossesView(null, new JLabel(), null);
        ActionRunner.runAndWait(review.beginLoad(dirs.getDir(ProcessingStage.CROSSES_VERIFICATION), OType.DEFAULT_TYPES,
                new RecoState[] {RecoState.MARKED, RecoState.EMPTY, RecoState.CORRECTED, RecoState.UNDECIDED}));
        ActionRunner.runAndWait(review.createSkipTask());
        assertEquals(1, dirs.getCount(ProcessingStage.READY_FOR_UPLOAD));
        AssessmentUploadTask upload = new AssessmentUploadTask();
        // The upload step's "free-text scans" box, ticked.
        upload.setUploadFlag(true);
        ActionRunner.runAndWait(upload);
        assertEquals(1, dirs.getCount(ProcessingStage.UPLOADED));
        // What the upload's finish listener (UploadView) runs, but the exam window's backup.
        ScoreCache.clearCache();
        upload.write();
        assertEquals(List.of("acht"), ScoreCache.getChoiceAnswers(question, participant));
        assertTrue(new File(dirs.getDir(ProcessingStage.UPLOADED), "scan1.rec").isFile());
        // The written answer's image is stored for typing (TypingView lists it).
        List<ImageComment> images = ImageComment.findForQuestion(essay, List.of(participant), false);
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
    void resetInvalidatesThePrintedQuestionnairesAndTheirResults() throws Exception {
        assertTrue(AnswerDao.anyExist());
        // The File menu's reset dialog without its quiz ("don't ask" set), the invalidate option
        // chosen and confirmed; then the task it hands the runner.
        Config.setValue("klaus.dont_ask_obnoxious", "true", false);
        ExamResetDialog dialog = new ExamResetDialog();
        SwingUtilities.invokeAndWait(() -> {
            dialog.build();
            dialog.onShow();
            find(dialog.getContentPane(), Messages.getString("klausreset.rb.invalidate.questionnaires")).doClick();
            assertTrue(dialog.validateInput());
        });
        ActionRunner.runAndWait(dialog.getAction());

        assertFalse(AnswerDao.anyExist(), "the questionnaires are invalidated");
        ScoreCache.clearCache();
        assertEquals(List.of(), ScoreCache.getChoiceAnswers(question, participant));
    }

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

    private static void recogniseScan(RecoTypePanel options) throws Exception {
        // What ScanPanel's import button runs.
        RecognitionTask importer = new RecognitionTask();
        importer.setPageStore(Application.getScanDirectories());
        importer.setRecFilter(new PageIdFilter());
        importer.setLayout(new QuestionTypeResolver());
        ActionRunner.runAndWait(importer);
        assertEquals(1, importer.getCounts().get(ProcessingStage.ANALYSED), importer.getErrors().toString());

        // What RecognizePanel's recognize button runs, with the deciders of its options panel.
        RecognizeTask recognize = new RecognizeTask();
        recognize.setRecDirectory(Application.getScanDirectories());
        recognize.setRecFilter(new PageIdFilter());
        recognize.setRecoStateDecider(options.getStateDecider());
        recognize.setNeedsCorrectionDecider(options.getCorrectionDecider());
        ActionRunner.runAndWait(recognize);
        // Every sheet goes to the review of its crosses, as the exam program checks crosses.
        assertEquals(1, recognize.getStateCounts().get(ProcessingStage.CROSSES_VERIFICATION));
        // The sort that RecognitionView queues when recognition ends.
        RecFileSortTask sort = new RecFileSortTask(new FallbackRecoDataFetcher(null));
        sort.setFiles(List.of(Application.getScanDirectories().getDir(ProcessingStage.ANALYSED).listFiles(RecFile.recFileFilter)));
        ActionRunner.runAndWait(sort);
    }
}
