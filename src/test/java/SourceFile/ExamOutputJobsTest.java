package SourceFile;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import java.io.File;
import java.util.EnumSet;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The exam program's outputs for a new exam file database: the questionnaire that the print tab's
 * preview button prints (PrintActionListener), and the results announcement that the results tab's
 * print button writes (PrintActionListener2), in the exam window of a new exam. One class, as both
 * rest on the one opened exam.
 */
class ExamOutputJobsTest {

    private static final String QUESTION = "Wie viele Beine hat eine Spinne?";

    @TempDir
    static File home;
    private static String userHome;
    private static KlausApplication window;

    @BeforeAll
    static void newExamWithOneQuestion() throws Exception {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        // A question in the sample exam's first part, as the structure view's sample data adds it.
        window = ExamTestSupport.openNewExam(home, null, part -> Frage.createChoiceQuestion(QUESTION, 2000, part, 4,
                false, false, false, List.of("sechs", "acht", "zehn"), List.of(0, 1, 0), null, null));
    }

    @AfterAll
    static void close() throws Exception {
        ExamTestSupport.close(window);
        Initializer.onDatabaseReady(); // drops the cached distribution type of this database
        System.setProperty("user.home", userHome);
    }

    @Test
    void previewPrintsTheQuestionnaireToPdf() throws Exception {
        File pdf = new File(home, "vorschau.pdf");
        IntegratedSettingsPage tab = new IntegratedSettingsPage(true, () -> true, () -> true, PreviewMode.REGULAR);
        // What PrintActionListener does on the preview button, with the file dialog's answer given
        // and without the result dialog (no display).
        PrintExamsActionCreator gen = new PrintExamsActionCreator(OutputMode.PREVIEW, tab.createGenerator(), false) {
            @Override
            protected File chooseOutputFile() {
                return pdf;
            }

            @Override
            protected ActionFinishedListener createFinishListener() {
                return () -> progressTask.cleanUp();
            }
        };
        assertTrue(gen.startPrinting(tab));
        ActionRunner.runAndWait(gen.createTask());

        assertTrue(pdf.isFile(), "no PDF written");
        PdfReader reader = new PdfReader(pdf.getPath());
        assertTrue(reader.getNumberOfPages() >= 1);
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text.contains(QUESTION), text);
    }

    @Test
    void resultsAnnouncementListsTheParticipantWithPoints() throws Exception {
        KlausMain.createCourse("Anna", "Muster", "1", "4711", new String[0]);
        File pdf = new File(home, "aushang.pdf");
        // What PrintActionListener2 does with the tab's default options.
        ResultAnnouncement announcement = new ResultAnnouncement(true, true, false, false, false, false, true,
                ResultAnnouncement.PARTICIPANT_NAME_HEADER, null, false);
        ResultDocumentTask task = new ResultDocumentTask();
        task.configure(pdf.getParent(), List.of(announcement), null, new ConstantNameFileProvider(pdf.getName()),
                EnumSet.of(ResultFormat.PDF), null, null, null, de.talvano.common.Language.CANONICAL_LANGUAGE);
        ActionRunner.runAndWait(task);

        assertTrue(pdf.isFile(), "no PDF written");
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text.contains("Muster, Anna0 (0%)"), text);
    }
}
