/*
 * Runs an exam's evaluation from start to end through static state that all tests share. Setup
 * opens a new exam under a temporary home, adds two choice questions and a free-text question to
 * the first part, and stores a two-row grading key. It then clears the cached registries so the
 * exam is read anew. The ordered tests import two participants and store their answers, check
 * points and grades in the result table, change a free-text score through the results view and
 * export the table. After that they delete Anna's results, then check the start-page count and a
 * PDF-form print. The Order values matter, since each test reads the participants and answers that
 * earlier tests left behind.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.model.Frage;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The evaluate job of the results tab, on an exam opened as the program opens it: participants
 * imported from a list (the import that the exam start runs for a pending list), an answer each as
 * the tab's result editor stores it, a free-text answer scored in the result editor, the result
 * table's points and grade under the exam's grading key, and the tab's delete-results action.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExamGradingTest {

    /**
     * Static, so JUnit creates one folder for the whole class; the exam, the participant list and
     * the exported CSV all live in it.
     */
    @TempDir
    static File home;
    /**
     * Kept from setup so tests can find a question's cell by equals on the table model and look up
     * its answers in the score cache.
     */
    private static Frage question, second, essay;

    @BeforeAll
    static void newExamWithOneQuestion() throws Exception {
        ExamTestSupport.openNewExam(home);
        FragenkatalogQuestionCatalog model = KlausApplication.getExamModel();
        QuestionBlock3 part = model.getRootBlock().getChildren().get(0).getBlock();
        // Points are given in thousandths: 2000 is shown as 2.0 in the table. The list 0, 1, 0
        // marks "acht" as the only right answer.
        question = Frage.createChoiceQuestion("Wie viele Beine hat eine Spinne?", 2000, part, 4, false, false, false,
                List.of("sechs", "acht", "zehn"), List.of(0, 1, 0), null, null);
        // Worth 1000, that is 1.0 point, with "vier" as its right answer; Anna's second answer
        // below scores it.
        second = Frage.createChoiceQuestion("Wie viele Fl\u00fcgel hat eine Biene?", 1000, part, 5, false, false, false,
                List.of("zwei", "vier"), List.of(0, 1), null, null);
        // Worth 3000, a free-text question whose score is set by hand in the result editor in the
        // second test.
        essay = Frage.createOpenQuestion("Beschreiben Sie die Metamorphose.", 3000, part, 6, false, false, false, 500L);
        // Called once, after all three questions of the part have been created and before the key
        // is added.
        part.finishChildren();
        // The grading key as the grading tab stores it: each row's inclusive upper points.
        model.addRow(999, "nicht bestanden");
        // With inclusive upper bounds, 0 to 999 is "nicht bestanden" and 1000 to 6000 is
        // "bestanden". Anna's 3000 falls in the second row and Bert's 0 in the first.
        model.addRow(6000, "bestanden");
        // Committed before the caches are cleared, so the exam that is read anew already holds the
        // key.
        model.commit();
        ClearableRegistry.clearAll(); // the exam is read anew, with its questions
    }

    @AfterAll
    static void close() {
        // Closes the exam that setup opened.
        ExamTestSupport.close();
    }

    @Test
    @Order(1)
    void resultsTableGradesTheImportedParticipants() throws Exception {
        // The list is written into the temporary home so the import reads a real file.
        File list = new File(home, "teilnehmer.csv");
        // Two semicolon-separated lines of first name, last name and id. The ids 4711 and 4712 are
        // how the later tests tell the participants apart.
        Files.writeString(list.toPath(), "Anna;Muster;4711\nBert;Beispiel;4712\n");
        ParticipantLineParser importTask = new ParticipantLineParser();
        importTask.setCharset(TextEncoding.UTF_8);
        importTask.setFile(list);
        // With preview off the import stores the participants; the size check of two below depends
        // on that.
        importTask.setPreviewOnly(false);
        // Blocks until the import has finished, so the participant list can be read right after.
        ActionRunner.runAndWait(importTask);
        List<Course> participants = KlausApplication.getParticipants();
        assertEquals(2, participants.size());

        // What ticking an answer in the result editor stores (CorrectionToggleColumn); the editor
        // itself holds a scan window (ScanViewer, a JFrame), not to be had headless.
        for (Course c : participants) {
            // Anna gets the right answer "acht" and Bert the wrong "zehn", so only Anna scores on
            // the first question.
            boolean anna = "4711".equals(c.getKvvId());
            ScoreCache.saveFreeTextAnswer(c, question, anna ? "acht" : "zehn");
            if (anna) {
                // A second answer of the same participant: one rawdata row per answer.
                ScoreCache.saveFreeTextAnswer(c, second, "vier");
            }
        }

        // Built from a freshly read participant list, so the rows hold the imported participants
        // with their stored answers.
        KlausResultTableModel table = new KlausResultTableModel(KlausApplication.getParticipants(), true, true);
        // Columns are looked up by type through the column helper, so the test does not depend on
        // column positions.
        PointsColumn2 points = column(table, PointsColumn2.class);
        GradeColumn grade = column(table, GradeColumn.class);
        LastNameColumn6 name = column(table, LastNameColumn6.class);
        assertEquals(2, table.getRowCount());
        for (int row = 0; row < table.getRowCount(); row++) {
            // Rows are matched by id rather than by index, since the test does not fix the row
            // order.
            boolean anna = "4711".equals(table.getRow(row).getKvvId());
            assertEquals(anna ? "Muster" : "Beispiel", name.getValue(row));
            // Anna's 2000 + 1000 = 3000 thousandths shows as 3.0; Bert's wrong answer gives 0.0.
            assertEquals(anna ? 3.0 : 0.0, points.getValue(row));
            // 3.0 lies within the 1000 to 6000 row of the key, and 0.0 within 0 to 999.
            assertEquals(anna ? "bestanden" : "nicht bestanden", grade.getGrade(row).getDisplayName());
        }
    }

    @Test
    @Order(2)
    void freeTextScoreOfTheResultEditorCountsInTheTable() throws Exception {
        // Looked up again by id from the participant list rather than kept from the first test.
        Course anna = participant("4711");
        // The results tab as its perspective shows it, Anna's cell of the free-text question
        // selected, then the up arrow of the editor's points field pressed twice.
        ResultsView2 view = new ResultsView2();
        // The view is built and refreshed on the event thread; refresh queues further work, which
        // the next line waits for.
        SwingUtilities.invokeAndWait(() -> {
            view.initView();
            view.refresh();
        });
        ExamTestSupport.waitForQueuedTasks();
        // Records every component that asks to be repainted. The manager is installed before the
        // edit, so the assertion below can see whether the table was repainted.
        List<JComponent> repainted = new ArrayList<>();
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                repainted.add(c);
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        // The view's own model, so a score changed through the result panel shows up in this
        // model's columns.
        KlausResultTableModel table = view.resultModel;
        // The row index is in model coordinates; it is converted to view coordinates for the
        // selection below.
        int row = table.getItems().indexOf(anna);
        SwingUtilities.invokeAndWait(() -> {
            for (int col = 0; col < table.getColumnCount(); col++) {
                // Scans Anna's row for the cell that belongs to the free-text question, then
                // selects it in view coordinates.
                if (essay.equals(table.getFrageAt(row, col))) {
                    view.table.changeSelection(view.table.convertRowIndexToView(row),
                            view.table.convertColumnIndexToView(col), false, false);
                }
            }
            // Cleared after the selection change, so only repaints caused by the score steps are
            // counted.
            repainted.clear();
            // Two steps raise Anna's total from 3.0 to the 5.0 asserted below, which is one point
            // per step.
            view.resultPanel.freeTextPanel.stepUp();
            view.resultPanel.freeTextPanel.stepUp();
        });
        // Puts back a default repaint manager, so later tests do not record into this list.
        RepaintManager.setCurrentManager(null);
        // The table and the page's status read the score cache on the event thread, as the status
        // update that the edit queued does; the values are read once it has run.
        ExamTestSupport.waitForQueuedTasks();
        // 3 choice points plus 2 free-text points make 5.0, still within the "bestanden" row of
        // the key.
        assertEquals(5.0, column(table, PointsColumn2.class).getValue(row));
        assertEquals("bestanden", column(table, GradeColumn.class).getGrade(row).getDisplayName());
        // The table shows the new sum at once, not after a refresh.
        assertTrue(repainted.stream().anyMatch(c -> c == view.table || c.isAncestorOf(view.table)));
        // So does the status of the perspective shown: the average of Anna's 5 and Bert's 0 points.
        List<String> status = labels((Container) Application.getActiveView());
        // The average (5 + 0) / 2 = 2.5, formatted with a decimal comma.
        assertTrue(status.contains("Durchschnitt: 2,5 Punkte"), status.toString());
    }

    @Test
    @Order(2)
    void tableExportFormatsTheGradeColumnDraggedToTheFront() throws Exception {
        // The results tab's table, its grade column dragged to the front, then "Tabelle exportieren"
        // of its column menu: the task that ExportTableDialog.getAction sets up and returns.
        ResultsView2 view = new ResultsView2();
        SwingUtilities.invokeAndWait(() -> {
            view.initView();
            view.refresh();
        });
        ExamTestSupport.waitForQueuedTasks();
        // The header is read from the message bundle, so the match follows the program's language.
        String grade = Messages.getString("gradestable.cl.grade");
        SwingUtilities.invokeAndWait(() -> {
            // Starts at 1 because a grade column already in place needs no move; moveColumn
            // changes only the view order, not the model's.
            for (int col = 1; col < view.table.getColumnCount(); col++) {
                if (grade.equals(view.table.getColumnName(col))) {
                    view.table.moveColumn(col, 0);
                }
            }
        });
        // Confirms the move before exporting, so a failing export check is not caused by the move.
        assertEquals(grade, view.table.getColumnName(0));
        File csv = new File(home, "ergebnisse.csv");
        // The encoding is set in the configuration before the export task runs.
        Config.set("tableview.export_csv_encoding", TextEncoding.UTF_8.getCharsetName());
        TableCsvExport export = new TableCsvExport();
        export.setOutputFile(csv);
        export.setDelimiter(';');
        export.setQuoteChar('"');
        // A decimal comma, matching the separator the table shows.
        export.setDecimalSeparator(',');
        // Given both the table and its model, the export can write the columns in the dragged view
        // order, which the next assertion checks.
        export.setTable(view.table, view.resultModel);
        ActionRunner.runAndWait(export);
        List<String> lines = Files.readAllLines(csv.toPath());
        // Anna's line must start with her grade, which shows that the grade column was written
        // first.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("bestanden;") && line.contains("Muster")),
                lines.toString());
    }

    /**
     * Collects JLabel texts depth-first across nested containers. A JLabel is matched by the first
     * branch and is not searched further.
     */
    private static List<String> labels(Container container) {
        List<String> texts = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (child instanceof JLabel) {
                texts.add(((JLabel) child).getText());
            } else if (child instanceof Container) {
                texts.addAll(labels((Container) child));
            }
        }
        return texts;
    }

    @Test
    @Order(3)
    void deleteResultsLeavesTheParticipantWithoutAnswers() throws Exception {
        Course anna = participant("4711");
        // Anna's answer from the first test is still stored before the deletion.
        assertEquals(List.of("acht"), ScoreCache.getChoiceAnswers(question, anna));
        // The confirm dialog's action of the tab's delete-results button (ResultsView2.createDeleteDialog),
        // run the way the tab's toolbar runs its actions: wrapped, with the selected rows.
        ResetExamAction2 reset = new ResetExamAction2();
        reset.setDeleteOptions(true, true);
        MultiItemAction<Object> delete = new MultiItemAction<>(reset);
        // The action runs with Anna as the single selected row. The loop below polls for up to 20
        // seconds until her answers are gone.
        ActionRunner.showDialogWithValue(new ActionWrapper<Object>(delete), List.of(anna));
        long end = System.currentTimeMillis() + 20_000;
        while (!ScoreCache.getChoiceAnswers(question, anna).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            // Clearing the cache on each turn makes the next read go to the store rather than to
            // cached answers.
            ScoreCache.clearCache();
        }
        ScoreCache.clearCache();
        // Caches and registries are cleared, and Anna is fetched anew, so the final check reads a
        // freshly loaded participant.
        ClearableRegistry.clearAll();
        anna = participant("4711");
        assertEquals(List.of(), ScoreCache.getChoiceAnswers(question, anna));
    }

    @Test
    @Order(4)
    void homeStatusCountsEveryQuestionWithTheDesignerOpened() throws Exception {
        // The "Prüfung" tile opens the designer (its catalog is then counted), then the status
        // group of the start page (KlausApplication.createWizardPanel): two choice questions and a
        // free-text question.
        Application window = Application.getInstance();
        // The perspective is opened on the event thread, and its queued work is awaited before the
        // status is built.
        SwingUtilities.invokeAndWait(() -> window.openPerspective(window.getMainPerspectives().get(0), false, null));
        ExamTestSupport.waitForQueuedTasks();
        ExamStatistics status = new ExamStatistics(LayoutMode.COMPACT);
        Container panel = (Container) status.createComponent();
        // The update runs on the event thread, as Swing code must.
        SwingUtilities.invokeAndWait(status::updateIfActive);
        // The two choice questions and the free-text question make "3 Fragen".
        assertTrue(labels(panel).contains("3 Fragen"), labels(panel).toString());
    }

    @Test
    @Order(5)
    void resultEditorOfAPdfFormExamShowsAParticipantWithoutScans() throws Exception {
        // The print tab's PDF form page, printed as its print button does: a form per participant,
        // into the folder chosen in its dialog.
        PdfFormSettingsPage tab = new PdfFormSettingsPage(() -> true, () -> true, PreviewMode.REGULAR);
        SwingUtilities.invokeAndWait(tab::refresh);
        // The output folder and the finish listener are overridden, so no file dialog or result
        // dialog appears; the listener only cleans up the progress task.
        PrintExamsActionCreator print = new PrintExamsActionCreator(OutputMode.NORMAL, tab.createGenerator(), false) {
            @Override
            protected File chooseOutputFile() {
                return home;
            }

            @Override
            protected ActionFinishedListener createFinishListener() {
                return () -> progressTask.cleanUp();
            }
        };
        // startPrinting must accept the tab's settings before its task is created and run.
        assertTrue(print.startPrinting(tab));
        ActionRunner.runAndWait(print.createTask());
        assertTrue(KlausApplication.hasPdfFormFirstParticipant());
        // Anna's cell in the results tab: her results were deleted, she has no scan.
        Course anna = participant("4711");
        ResultsView2 view = new ResultsView2();
        SwingUtilities.invokeAndWait(() -> {
            view.initView();
            view.refresh();
        });
        ExamTestSupport.waitForQueuedTasks();
        // Anna's row in the freshly built model, used to find her cell for the first choice
        // question.
        int row = view.resultModel.getItems().indexOf(anna);
        SwingUtilities.invokeAndWait(() -> {
            for (int col = 0; col < view.resultModel.getColumnCount(); col++) {
                if (question.equals(view.resultModel.getFrageAt(row, col))) {
                    view.table.changeSelection(view.table.convertRowIndexToView(row),
                            view.table.convertColumnIndexToView(col), false, false);
                }
            }
        });
        // The result panel stays enabled for a participant who has neither results nor a scan.
        assertTrue(view.resultPanel.isEnabled());
    }

    private static Course participant(String id) {
        // Fails the test with an exception if no participant has the id.
        return KlausApplication.getParticipants().stream().filter(c -> id.equals(c.getKvvId())).findFirst().orElseThrow();
    }

    /**
     * Returns the first column of the given type. Throwing an AssertionError makes a missing
     * column a plain test failure.
     */
    private static <C> C column(KlausResultTableModel table, Class<C> type) {
        for (TableColumn2<?> column : table.getColumns()) {
            if (type.isInstance(column)) {
                return type.cast(column);
            }
        }
        throw new AssertionError("no column " + type.getSimpleName());
    }
}
