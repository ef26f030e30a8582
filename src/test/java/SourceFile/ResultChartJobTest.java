/*
 * Checks the reports tab's PDF outputs end to end against one exam that is built once for the
 * whole class. The static setup opens a new exam under the temporary home, adds a choice question,
 * a grading key and an unnamed second part, then stores one participant's answer. Each test
 * triggers a tab or export on the Swing event thread as a click would, answers the save dialog
 * found among the open windows, and polls until the PDF exists. It then reads the PDF's text back
 * with PdfReader and PdfTextExtractor or with PDFBox. All tests share the static exam and the
 * `home` folder, so each one writes to a file name of its own.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import java.awt.Window;
import java.io.File;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reports tab's charts of the points sums and per exam part, internal overview, personal results and distractor
 * analysis: each button asks for the file in a save dialog and writes the PDF there, on an exam
 * opened as the program opens it, with one participant who crossed the right answer.
 */
class ResultChartJobTest {

    @TempDir
    static File home;
    /**
     * Kept in a field so the distractor test can store further answers to the same question.
     */
    private static Frage question;

    @BeforeAll
    static void examWithAnAnsweredParticipant() throws Exception {
        ExamTestSupport.openNewExam(home);
        // The first child of the root block is the part the new exam starts with, and the question
        // goes into it.
        QuestionBlock3 part = KlausApplication.getExamModel().getRootBlock().getChildren().get(0).getBlock();
        // The 0/1 list marks only the second answer, "acht", as right. The reports show the value
        // 2000 as 2 points, which is why later assertions expect "Punkte: 2" and "(2 von 2
        // Punkten)".
        question = Frage.createChoiceQuestion("Wie viele Beine hat eine Spinne?", 2000, part, 4, false, false,
                false, List.of("sechs", "acht", "zehn"), List.of(0, 1, 0), null, null);
        part.finishChildren();
        // A grading key as the grading tab stores it, with names too long to stand under the bars.
        KlausApplication.getExamModel().addRow(999, "nicht bestanden, bitte Wiederholung anmelden");
        KlausApplication.getExamModel().addRow(1999, "bestanden mit befriedigendem Ergebnis");
        KlausApplication.getExamModel().addRow(2000, "bestanden mit sehr gutem Ergebnis");
        // Commits the three rows; the grade chart test reads these grades back through
        // getGradeCount and getGrade on the same model.
        KlausApplication.getExamModel().commit();
        // A second part as the designer's .klaus import stores a part that has no name in the file
        // (QuestionnaireImportHandler.startQuestionBlock leaves the name null).
        QuestionBlock3 unnamed = QuestionBlock3.create(new QuestionBlockDescriptor(null,
                KlausApplication.getExamModel().getRootBlock(), 2, false, false, RepeatScope.VERANSTALTUNG));
        unnamed.setAttribute(QuestionBlockAttribute.KLAUS_TYPE, "exampart");
        unnamed.save();
        ClearableRegistry.clearAll(); // the exam model is read anew, with the question
        Course anna = KlausMain.createCourse("Anna", "Muster", "1", "4711", new String[0]);
        // Stores "acht", the answer marked right, as the participant's answer, which gives the 2
        // points the overview and personal result tests expect.
        ScoreCache.saveFreeTextAnswer(anna, question, "acht");
    }

    @AfterAll
    static void close() {
        ExamTestSupport.close();
    }

    @Test
    void pointsChartIsWrittenToTheFileChosenInTheDialog() throws Exception {
        // The points chart only has to be written; close releases the PdfReader that chart returns
        // open.
        chart(ChartType.BY_POINT_SUM, new File(home, "punkte.pdf")).close();
        // The grade chart: each grade of the key once, named in the legend, no question text.
        PdfReader grades = chart(ChartType.BY_GRADING_KEY, new File(home, "noten.pdf"));
        // Page numbers in PdfTextExtractor start at 1.
        String text = new PdfTextExtractor(grades).getTextFromPage(1);
        grades.close();
        FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
        assertFalse(text.contains("Spinne"), text);
        for (int i = 0; i < exam.getGradeCount(); i++) {
            String name = exam.getGrade(i).getLabel();
            // Counts the lines that end in a space followed by the grade label, so each label must
            // appear exactly once as a legend entry; a label repeated or broken across lines fails
            // the count.
            assertEquals(1, text.lines().filter(line -> line.endsWith(" " + name)).count(), text);
        }
    }

    @Test
    void examPartChartNamesEachPart() throws Exception {
        PdfReader parts = chart(ChartType.BY_EXAM_PART, new File(home, "teile.pdf"));
        String text = new PdfTextExtractor(parts).getTextFromPage(1);
        parts.close();
        // Parts without a name by their place, as the results announcement names them.
        assertTrue(text.replaceAll("\\s+", " ").contains("A Teil 1 B Teil 2"), text);
        assertFalse(text.contains("null"), text);
    }

    /**
     * Generates one chart type through ChartPrintPanel and returns an open PdfReader that the
     * caller must close. generateChart goes through invokeLater because it opens a modal save
     * dialog, which would block an invokeAndWait until the dialog is answered; meanwhile the test
     * thread finds the chooser and approves it.
     */
    private static PdfReader chart(ChartType type, File pdf) throws Exception {
        ChartPrintPanel tab = new ChartPrintPanel();
        // The button's listener (PointSumChartListener) on the event thread, as a click runs it.
        SwingUtilities.invokeLater(() -> tab.generateChart(type));
        JFileChooser chooser = waitForChooser();
        // setSelectedFile followed by approveSelection on the event thread closes the dialog as an
        // OK click would, with that file as the answer.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(pdf);
            chooser.approveSelection();
        });
        long end = System.currentTimeMillis() + 30_000;
        // Polls every 100 ms for up to 30 seconds for a non-empty file; the length check keeps the
        // test from opening a file that exists but has nothing written yet.
        while (!(pdf.isFile() && pdf.length() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // On a timeout the loop simply ends, so this assertion is what reports the missing file.
        assertTrue(pdf.isFile(), "no chart written");
        // A further half second gives the writer time to finish the file before it is parsed.
        Thread.sleep(500);
        PdfReader reader = new PdfReader(pdf.getPath());
        assertTrue(reader.getNumberOfPages() >= 1);
        return reader;
    }

    @Test
    void internalOverviewListsTheParticipantWithHerPoints() throws Exception {
        // Expects one row with the participant's surname, first name, the third createCourse
        // argument and the 2 points.
        InternalOverviewPanel tab = new InternalOverviewPanel();
        String text = writeThroughTheButton(tab, new File(home, "intern.pdf"));
        assertTrue(text.contains("Muster Anna 1 2"), text);
    }

    @Test
    void personalResultsNameThePointsAndTheGrade() throws Exception {
        PersonalResultPanel tab = new PersonalResultPanel();
        // Counts the stored questionnaires that are not calibration ones before printing, so the
        // later equality shows the report adds none.
        int printed = AnswerDao.countNonCalibration();
        String text = writeThroughTheButton(tab, new File(home, "einzel.pdf"));
        // A result document is no questionnaire to be filled in and scanned.
        assertEquals(printed, AnswerDao.countNonCalibration());
        assertTrue(text.contains("Anna Muster"), text);
        // The report's suffix to the participant's heading (its "Note" and "Gesamtpunktzahl" boxes).
        assertTrue(text.contains("Punkte: 2"), text);
        assertTrue(text.contains("Note: "), text);
        // Its "Punkte je Frage" box, ticked as the tab shows it: the points earned after each question.
        assertTrue(text.replaceAll("\\s+", " ").contains("Spinne? (2 von 2 Punkten)"), text);
        // Read by position, the heading has a line of its own: the page's header line stays above it.
        try (PDDocument pdf = PDDocument.load(new File(home, "einzel.pdf"))) {
            PDFTextStripper byPosition = new PDFTextStripper();
            // Sorting by position orders the text by its place on the page, so a heading on its
            // own line starts a line of output.
            byPosition.setSortByPosition(true);
            String lines = byPosition.getText(pdf);
            assertTrue(lines.lines().anyMatch(line -> line.startsWith("Ergebnis für Anna Muster (4711), Punkte")), lines);
        }
        // Its "Fragetexte drucken" box unticked: the compact report, the question by its number and
        // crosses, its points below.
        SwingUtilities.invokeAndWait(() -> findButton(tab,
                Messages.getString("exampersonalresult.cb.print.question.texts")).setSelected(false));
        String compact = writeThroughTheButton(tab, new File(home, "kompakt.pdf"));
        assertFalse(compact.contains("Spinne"), compact);
        assertTrue(compact.contains("(2 von 2 Punkten)"), compact);
    }

    @Test
    void distractorAnalysisShowsTheQuestion() throws Exception {
        DistractorAnalysisTab tab = new DistractorAnalysisTab();
        String text = writeThroughTheButton(tab, new File(home, "distraktoren.pdf"));
        assertTrue(text.contains("Wie viele Beine hat eine Spinne?"), text);
    }

    @Test
    void distractorAnalysisGivesEachAnswerItsShareOfTheParticipants() throws Exception {
        // Of three participants, one crossed "sechs", two "acht", none "zehn".
        ScoreCache.saveFreeTextAnswer(KlausMain.createCourse("Bert", "Neu", "2", "4712", new String[0]), question, "acht");
        ScoreCache.saveFreeTextAnswer(KlausMain.createCourse("Carla", "Ober", "3", "4713", new String[0]), question, "sechs");
        // The analysis as the tab's button runs it (GenerateDistractorsListener), the texts its bar
        // renderer puts on the bars kept.
        List<String> shares = new java.util.ArrayList<>();
        // This anonymous subclass replaces the renderer only to capture the percentage texts.
        // super.formatPercentages still produces them and returns them unchanged, so the export
        // draws as usual.
        DistractorAnalysisExport export = new DistractorAnalysisExport(null) {
            @Override
            protected AbstractHistogramRenderer createRenderer(SettingsMap settings) {
                return new HistogramRenderer2(settings, PdfDocumentUtils.getTinyFont(null)) {
                    @Override
                    protected List<String> formatPercentages(DataSet dataSet) {
                        List<String> texts = super.formatPercentages(dataSet);
                        shares.addAll(texts);
                        return texts;
                    }
                };
            }
        };
        ResultDocumentTask task = new ResultDocumentTask();
        // Configures the task with the export, home as the output folder, a constant file name and
        // PDF as the only format.
        task.configure(home.getPath(), List.of(export), null, new ConstantNameFileProvider("anteile.pdf"),
                java.util.EnumSet.of(ResultFormat.PDF), null, null, null, de.talvano.common.Language.CANONICAL_LANGUAGE);
        // runAndWait returns after the task has run, so shares is complete before the assertion.
        ActionRunner.runAndWait(task);
        // 1 of 3 rounds to 33% and 2 of 3 to 67%, in the answer order sechs, acht, zehn. The
        // expected list holds only while exactly these three participants have answered in the
        // shared exam.
        assertEquals(List.of("(33%)", "(67%)", "(0%)"), shares);
    }

    /**
     * The tab as the reports perspective shows it, its create button clicked on the event thread,
     * the save dialog answered with the file; the first page's text of what was written.
     */
    private static String writeThroughTheButton(AbstractView tab, File pdf) throws Exception {
        // initView builds the components and refresh loads the data; both touch Swing, so they run
        // on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            tab.initView();
            tab.refresh();
        });
        ExamTestSupport.waitForQueuedTasks(); // the tab's loaders
        AbstractButton create = findButton(tab, Messages.getString("examresultannouncment.bt.print"));
        // invokeLater because the click opens the modal save dialog, and invokeAndWait would not
        // return until that dialog closed.
        SwingUtilities.invokeLater(create::doClick);
        JFileChooser chooser = waitForChooser();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(pdf);
            chooser.approveSelection();
        });
        // The listener queues the task once the dialog has closed; the task's end is waited for
        // once the file is there.
        long end = System.currentTimeMillis() + 30_000;
        while (!pdf.isFile() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        ExamTestSupport.waitForQueuedTasks();
        // The wait loop also ends on a timeout, so this assertion is what reports a missing file.
        assertTrue(pdf.isFile(), "nothing written");
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        return text;
    }

    /**
     * Searches the component tree depth first for the first button whose text equals the given one
     * exactly, and returns null when none matches. The text comes from Messages, so the match
     * follows the current language's strings.
     */
    private static AbstractButton findButton(java.awt.Container container, String text) {
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof java.awt.Container) {
                AbstractButton found = findButton((java.awt.Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls all windows every 100 ms for up to 20 seconds for a showing JDialog whose content
     * holds a JFileChooser, and fails the test when none appears.
     */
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

    /**
     * Unlike findButton, this checks the container itself first, so a content pane that is itself
     * the chooser is found too.
     */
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
