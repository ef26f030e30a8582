package SourceFile;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import java.awt.Window;
import java.io.File;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reports tab's chart of the points sums: its button asks for the file in a save dialog and
 * writes the chart there, on an exam opened as the program opens it.
 */
class ResultChartJobTest {

    @TempDir
    static File home;

    @BeforeAll
    static void examWithAnAnsweredParticipant() throws Exception {
        ExamTestSupport.openNewExam(home);
        QuestionBlock3 part = KlausApplication.getExamModel().getRootBlock().getChildren().get(0).getBlock();
        Frage question = Frage.createChoiceQuestion("Wie viele Beine hat eine Spinne?", 2000, part, 4, false, false,
                false, List.of("sechs", "acht", "zehn"), List.of(0, 1, 0), null, null);
        part.finishChildren();
        KlausApplication.getExamModel().commit();
        Course anna = KlausMain.createCourse("Anna", "Muster", "1", "4711", new String[0]);
        ScoreCache.saveFreeTextAnswer(anna, question, "acht");
    }

    @AfterAll
    static void close() {
        ExamTestSupport.close();
    }

    @Test
    void pointsChartIsWrittenToTheFileChosenInTheDialog() throws Exception {
        File pdf = new File(home, "punkte.pdf");
        ChartPrintPanel tab = new ChartPrintPanel();
        // The button's listener (PointSumChartListener) on the event thread, as a click runs it.
        SwingUtilities.invokeLater(() -> tab.generateChart(ChartType.BY_POINT_SUM));
        JFileChooser chooser = waitForChooser();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(pdf);
            chooser.approveSelection();
        });
        long end = System.currentTimeMillis() + 30_000;
        while (!(pdf.isFile() && pdf.length() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(pdf.isFile(), "no chart written");
        Thread.sleep(500);
        PdfReader reader = new PdfReader(pdf.getPath());
        assertTrue(reader.getNumberOfPages() >= 1);
        reader.close();
    }

    private static JFileChooser waitForChooser() throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    JFileChooser chooser = find(((JDialog) window).getContentPane());
                    if (chooser != null) {
                        return chooser;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no file dialog shown");
    }

    private static JFileChooser find(java.awt.Container container) {
        if (container instanceof JFileChooser) {
            return (JFileChooser) container;
        }
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof java.awt.Container) {
                JFileChooser found = find((java.awt.Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
