/*
 * Tests run in a fixed order against one exam that openExam opens once, and each test builds on
 * the state the earlier ones leave in its catalog and in its file. A typical test loads a fresh
 * copy of the catalog with loadExam, changes it, writes it back with save and loads it again to
 * check what was stored. Tests that drive the designer do their GUI steps on the event thread
 * through SwingUtilities.invokeAndWait, then wait for the tasks those steps queue. The helpers at
 * the end search item trees and Swing containers, build questions and render the print preview to
 * text, and closeExam restores user.home.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The exam's questionnaire is designed as the catalog editor does it, in the exam window of a new
 * exam: the catalog is loaded into the editor model, a multiple-choice question is put into the
 * exam part, the catalog is saved and loaded again (the exam alone: the participant ID catalog the
 * save makes once stays out of the editor), then the question is deleted and the catalog saved once
 * more. Then the autosave writes the exam's backup and the save entry's task its file, and that
 * file is imported into the exam by the designer's import button's task: into the exam left with
 * its one empty part, its question goes into that part; into the exam with that question, its part
 * comes in as a part of its own, with its question's text and answers. Points typed for a question
 * stay when the exam is selected next.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExamDesignTest {

    /**
     * Because the field is static, one directory serves the whole class, so the exam file, its
     * backup and the preview PDF written by one test are still there for the next.
     */
    @TempDir
    static File dir;
    /**
     * Holds user.home from before the tests so closeExam can put it back.
     */
    private static String savedHome;
    /**
     * The exam window that every test shares; its saveTask writes the exam file and its
     * perspectives host the designer.
     */
    private static KlausApplication window;

    @BeforeAll
    static void openExam() throws Exception {
        // The old value is read first, because the next line overwrites it.
        savedHome = System.getProperty("user.home");
        // Points user.home into the temporary directory before the exam is opened, so whatever the
        // program writes under the home directory lands there.
        System.setProperty("user.home", new File(dir, "home").getPath());
        // Every later test reads and writes this exam file, so its path must match the one used in
        // the tests.
        window = ExamTestSupport.openNewExam(dir, new File(dir, "pruefung.klaus"), null);
    }

    @Test
    @Order(1)
    void multipleChoiceQuestionIsSavedLoadedAndDeleted() throws Exception {
        Survey exam = loadExam();
        // findFirst searches depth first, so this is the first exam part in the exam's tree.
        ExamPart part = (ExamPart) findFirst(exam, ExamPart.class);
        assertNotNull(part, "the new exam has an exam part");
        List<String> answers = List.of("Paris", "Lyon", "Marseille");
        part.insertElement(question("Hauptstadt Frankreichs?", exam, answers), 0, 0);
        save(exam);

        Survey reloaded = loadExam();
        MultipleChoiceQuestion saved = (MultipleChoiceQuestion) findFirst(reloaded, MultipleChoiceQuestion.class);
        assertNotNull(saved, "the question is in the catalog after loading it again");
        assertEquals("Hauptstadt Frankreichs?", saved.getQuestionText());
        assertEquals(answers, saved.getAnswers());
        // question() always creates SINGLE, so this checks that the rating survives the save and
        // load.
        assertEquals(MultiSelectMode.SINGLE, saved.getRating());

        // The exam editor's delete takes the question out of its block (KlausurView.setEditable).
        saved.remove();
        // The question was removed from the reloaded copy, so that copy is the one saved; a fresh
        // load then checks the database rather than the object in memory.
        save(reloaded);
        assertNull(findFirst(loadExam(), MultipleChoiceQuestion.class), "the deleted question is gone after saving");
    }

    @Test
    @Order(2)
    void autosaveWritesTheBackupAndSaveTheFile() throws Exception {
        // The spider question is saved here and never deleted from the exam file, so the import
        // tests that follow rely on it.
        Survey exam = loadExam();
        ((ExamPart) findFirst(exam, ExamPart.class)).insertElement(
                question("Wie viele Beine hat eine Spinne?", exam, List.of("sechs", "acht")), 0, 0);
        save(exam);
        File file = new File(dir, "pruefung.klaus");
        File backup = new File(dir, "pruefung.klaus.bak");
        // The task the autosave thread runs (BackupManager.start), then the file menu's save.
        ActionRunner.runAndWait(new SaveTask(window, true));
        assertTrue(backup.isFile(), "the autosave writes the backup beside the exam file");
        // window.saveTask writes pruefung.klaus itself, not just the catalog in the database.
        ActionRunner.runAndWait(window.saveTask);
        assertTrue(file.isFile(), "the exam file is written");
        assertFalse(backup.exists(), "the save drops the backup");
    }

    @Test
    @Order(3)
    void savedExamFileIsImportedIntoAnExamWithoutQuestions() throws Exception {
        // The question is deleted as in the first test, which leaves the exam its one empty part.
        Survey exam = loadExam();
        // The result is cast without a null check: the spider question from the test before must
        // still be in the catalog.
        findFirst(exam, MultipleChoiceQuestion.class).remove();
        // This save changes only the catalog; the exam file written in the test before still holds
        // the question that importExamFile reads.
        save(exam);
        importExamFile();

        Survey imported = loadExam();
        // The import has to fill the existing empty part, so the exam still has exactly one part.
        assertEquals(1, imported.getElements().stream().filter(ExamPart.class::isInstance).count());
        MultipleChoiceQuestion question = (MultipleChoiceQuestion) findFirst(imported, MultipleChoiceQuestion.class);
        assertNotNull(question, "the imported question is in the exam's part");
        assertEquals("Wie viele Beine hat eine Spinne?", question.getQuestionText());
    }

    @Test
    @Order(4)
    void savedExamFileIsImportedWithItsParts() throws Exception {
        // After the test before, the exam's part holds the spider question again, so this import
        // adds a second part beside it.
        importExamFile();

        List<String> texts = new ArrayList<>();
        Survey imported = loadExam();
        for (Item<?> item : imported.getElements()) {
            if (item instanceof ExamPart) {
                Item<?> question = findFirst((ExamPart) item, MultipleChoiceQuestion.class);
                // Each part adds its question's text and answers, e.g. "Wie viele Beine hat eine
                // Spinne?" + " " + "[sechs, acht]" from List.toString; a part without a question
                // adds null and the comparison fails.
                texts.add(question == null ? null : ((MultipleChoiceQuestion) question).getQuestionText()
                        + " " + ((MultipleChoiceQuestion) question).getAnswers());
            }
        }
        String question = "Wie viele Beine hat eine Spinne? [sechs, acht]";
        assertEquals(List.of(question, question), texts,
                "the imported part follows the exam's part, with its question");
    }

    @Test
    @Order(5)
    void pointsTypedForAChoiceQuestionAreKeptWhenTheExamIsSelected() throws Exception {
        // In the designer the user clicks the question, types 3 points and clicks the exam.
        KlausurView view = KlausurView.getInstance();
        // The designer's in-memory catalog is used instead of loadExam, because the view edits
        // these objects, not a freshly loaded copy.
        Survey exam = SingleCatalogDesigner.getFirstCatalog();
        MultipleChoiceQuestion question = (MultipleChoiceQuestion) findFirst(exam, MultipleChoiceQuestion.class);
        SwingUtilities.invokeAndWait(() -> {
            view.selectItem(question, null, false);
            List<JSpinner> spinners = new ArrayList<>();
            // collect walks the editor panel depth first, and the first spinner found is the one
            // that gets the points.
            collect(view.getCurrentEditor().getPanel(), JSpinner.class, spinners);
            spinners.get(0).setValue(3.0);
            // Selecting the exam moves the view away from the question's editor; the 3 points must
            // still be on the question afterwards.
            view.selectItem(exam, null, false);
        });
        // Waits for the tasks the selection changes queued, so the points are read after those
        // tasks have run.
        ExamTestSupport.waitForQueuedTasks();
        assertEquals(3.0, question.getMaxAnswersAsDouble());

        // With half points for the exam, the exam is shown, then both parts' questions of 2.5
        // points each are selected together, then the exam again.
        exam.setPointsInterval(ExamCourse.HALF);
        List<MultipleChoiceQuestion> both = new ArrayList<>();
        // These questions come from a freshly loaded catalog, one from each exam part, with the
        // first question of each part.
        for (Item<?> item : loadExam().getElements()) {
            if (item instanceof ExamPart) {
                both.add((MultipleChoiceQuestion) findFirst((ExamPart) item, MultipleChoiceQuestion.class));
            }
        }
        both.forEach(q -> q.setWeight(2.5));
        SwingUtilities.invokeAndWait(() -> {
            // The raw casts pass the lists as the parameter type of showEditorFor. Showing the
            // exam, then both questions in one multi editor, then the exam again takes the view
            // away from the multi editor, which must leave 2.5 on both questions.
            view.showEditorFor((List) List.of(exam));
            view.showEditorFor((List) both);
            view.showEditorFor((List) List.of(exam));
        });
        assertEquals(List.of(2.5, 2.5), both.stream().map(q -> q.getMaxAnswersAsDouble()).toList(),
                "the multi editor keeps the shared points");
        // Resets the points interval, so later tests see the exam as it was.
        exam.setPointsInterval(ExamCourse.ONE);
    }

    @Test
    @Order(6)
    void examTitleIsKeptWhenTheExamIsSaved() throws Exception {
        // The title as the exam editor's title field stores it (CatalogEditPanel.storeCatalog).
        Survey exam = loadExam();
        // The title is stored under the exam's main language and read back under the reloaded
        // exam's main language.
        exam.setTitle(exam.getMainLanguage(), "Zoologie I");
        save(exam);
        Survey reloaded = loadExam();
        assertEquals("Zoologie I", reloaded.getTitle(reloaded.getMainLanguage()));
    }

    @Test
    @Order(7)
    void savedExamIsOpenedAsTheLastExamFromTheStartWindow() throws Exception {
        File file = new File(dir, "pruefung.klaus");
        // Starts the program's start window and clicks "open the last exam"; the file chosen there
        // must be this exam file.
        DatabaseConfig opened = new Start().openLast(file);
        // The file is unpacked into a database of its own, with the exam's question in it.
        assertNotNull(opened);
        // Strips the JDBC prefix from the URL to get the base path of the HSQLDB file database;
        // HSQLDB keeps its data as SQL text in <base>.script, so the question text can be searched
        // there.
        File script = new File(opened.getUrl().replaceFirst("^jdbc:hsqldb:file:", "") + ".script");
        assertTrue(Files.readString(script.toPath()).contains("Wie viele Beine hat eine Spinne?"), script.getPath());
        // The exam file must be remembered as the last opened file.
        assertEquals(file.getAbsolutePath(), Initializer.getLastOpenFile(4));
    }

    @Test
    @Order(8)
    void choiceModeAndTutorFlagOfTheQuestionsAreKeptThroughTheExamFileImport() throws Exception {
        // A multiple-choice and a single-choice question, neither of them mandatory, are saved
        // with the exam to its file, and the file is imported by the designer's import.
        Survey exam = loadExam();
        ExamPart part = (ExamPart) findFirst(exam, ExamPart.class);
        // Only this question is switched to MULTI; the second one keeps the SINGLE rating that
        // question() gives.
        MultipleChoiceQuestion multi = question("Welche Zahlen sind Primzahlen?", exam, List.of("2", "3", "4"));
        multi.setRating(MultiSelectMode.MULTI);
        part.insertElement(multi, 0, 0);
        part.insertElement(question("Welche Zahl ist gerade?", exam, List.of("2", "3")), 0, 1);
        save(exam);
        // Writes the exam file after the catalog save, so the import below reads both new
        // questions and not an older file.
        ActionRunner.runAndWait(window.saveTask);
        importExamFile();

        List<String> modes = new ArrayList<>();
        List<String> locked = new ArrayList<>();
        for (Item<?> item : loadExam().getElements()) {
            if (item instanceof ExamPart) {
                for (Item<?> q : ((ExamPart) item).getElements()) {
                    // Only questions whose text starts with "Welche" are recorded, which keeps the
                    // spider questions out of the modes list.
                    if (q instanceof MultipleChoiceQuestion && ((MultipleChoiceQuestion) q).getQuestionText().startsWith("Welche")) {
                        modes.add(((MultipleChoiceQuestion) q).getQuestionText() + " " + ((MultipleChoiceQuestion) q).getRating());
                    }
                    // Every locked question is recorded, including the spider questions, so one
                    // locked import of any of them would fail the check.
                    if (q instanceof MultipleChoiceQuestion && q.isLocked()) {
                        locked.add(((MultipleChoiceQuestion) q).getQuestionText());
                    }
                }
            }
        }
        // The spider questions, imported by the tests before, are mandatory and no tutors'
        // questions; imported once more, none comes in as a tutors' question (locked).
        assertEquals(List.of(), locked, "no imported question comes in as a tutors' question");
        List<String> expected = List.of("Welche Zahl ist gerade? " + MultiSelectMode.SINGLE,
                "Welche Zahlen sind Primzahlen? " + MultiSelectMode.MULTI);
        // The same pair, in the same order, is expected twice: once from the part the questions
        // were inserted into and once from the part the import brings in.
        assertEquals(List.of(expected.get(0), expected.get(1), expected.get(0), expected.get(1)), modes,
                "the imported questions are multiple and single choice as in the exam they come from");
    }

    @Test
    @Order(9)
    void duplicatedVignetteAndPartFollowTheirOriginals() throws Exception {
        // A part and in it a case study, each with intro and closing text ("Neuer Prüfungsteil",
        // "Neues Fallbeispiel", OK), "Elemente duplizieren" on the case study and on the part,
        // and the designer's save.
        SwingUtilities.invokeAndWait(() -> window.openPerspective(ExamStructurePerspective.getInstance(), false, null));
        ExamTestSupport.waitForQueuedTasks();
        KlausurView view = KlausurView.getInstance();
        Survey exam = SingleCatalogDesigner.getFirstCatalog();
        ExamPartEditor partEditor = new ExamPartEditor(false, true, false, true);
        NewQuestionDialog<ExamPart> partDialog = new NewQuestionDialog<>(partEditor);
        VignetteEditor editor = new VignetteEditor(false, true, false, true);
        NewQuestionDialog<Vignette> dialog = new NewQuestionDialog<>(editor);
        SwingUtilities.invokeAndWait(() -> {
            // Selecting the exam's last element gives the new part dialog the block it works on
            // through getSelectedBlock.
            view.selectItem(exam.getElements().get(exam.getElements().size() - 1), null, false);
            partDialog.onShow();
            partDialog.setQuestion(view.getSelectedBlock());
            partEditor.heading.setText("Teil Wetter");
            partEditor.intro.setText("Einleitung Teil");
            partEditor.outro.setText("Schluss Teil");
            // The part's heading, intro and closing text are typed before the dialog is taken out
            // of the view, so they are in place when it goes.
            view.removeItem(partDialog);
            // The element second from the end is taken as the new part here, and again below when
            // the case study is looked up and duplicated.
            view.selectItem(exam.getElements().get(exam.getElements().size() - 2), null, false);
            dialog.onShow();
            dialog.setQuestion(view.getSelectedBlock());
            editor.heading.setText("Fall Sturm");
            editor.intro.setText("Einleitung Fall");
            editor.outro.setText("Schluss Fall");
            view.removeItem(dialog);
        });
        // Waits for the tasks queued while the dialogs were closed, before the duplicates are
        // made.
        ExamTestSupport.waitForQueuedTasks();
        SwingUtilities.invokeAndWait(() -> {
            Item<?> part = exam.getElements().get(exam.getElements().size() - 2);
            view.selectItem(findFirst((ExamPart) part, Vignette.class), null, false);
            // The case study is duplicated first, then the part; each duplicate works on the
            // current selection, so the selectItem before it decides what gets copied.
            view.duplicateHandler.duplicateElements(view.getSelectedItems());
            view.selectItem(part, null, false);
            view.duplicateHandler.duplicateElements(view.getSelectedItems());
        });
        // The designer's save runs as a queued action, so the wait after it has to finish before
        // the catalog is loaded again.
        ActionRunner.enqueueAction(ExamStructurePerspective.getInstance().createSaveTask(false));
        ExamTestSupport.waitForQueuedTasks();
        // Each copy stands right after its original, at the same level, with its texts.
        List<String> parts = new ArrayList<>();
        for (Item<?> item : loadExam().getElements()) {
            // Only parts named "Teil Wetter" are collected, each as "name|intro|outro" followed by
            // the list of its case studies' texts.
            if (item instanceof ExamPart part && "Teil Wetter".equals(part.getName())) {
                parts.add(texts(part) + part.getElements().stream().filter(Vignette.class::isInstance)
                        .map(v -> texts((Vignette) v)).toList());
            }
        }
        String vignette = "Fall Sturm|Einleitung Fall|Schluss Fall";
        // The original part holds its case study and that case study's copy; the part's copy has
        // the same texts and no case study.
        assertEquals(List.of("Teil Wetter|Einleitung Teil|Schluss Teil" + List.of(vignette, vignette),
                "Teil Wetter|Einleitung Teil|Schluss Teil[]"), parts);
    }

    @Test
    @Order(10)
    void partDraggedAboveTheFirstPartMovesThere() throws Exception {
        // The last part ("Teil Wetter", copied above) is dragged with the mouse onto the upper
        // half of the first part's row, and the designer's save stores the new order.
        KlausurView view = KlausurView.getInstance();
        Survey exam = SingleCatalogDesigner.getFirstCatalog();
        javax.swing.JTree tree = view.getTreeView().getTree();
        java.awt.Point[] points = new java.awt.Point[2];
        SwingUtilities.invokeAndWait(() -> {
            List<? extends Item<?>> rows = exam.getElements();
            for (int i = 0; i < 2; i++) {
                // The first pass takes the row to drag, the element second from the end; the
                // second pass takes the first row, where the drag is dropped.
                Item<?> part = rows.get(i == 0 ? rows.size() - 2 : 0);
                java.awt.Rectangle r = tree.getPathBounds(new javax.swing.tree.TreePath(view.getTreeView().findNode(part, exam).getPath()));
                // The drag starts in the middle of the dragged row, and the drop point is 2 pixels
                // below the top of the first row, inside its upper half. x + 20 keeps both points
                // inside the rows.
                points[i] = new java.awt.Point(r.x + 20, r.y + (i == 0 ? r.height / 2 : 2));
                // Robot works in screen coordinates, so the tree-relative points are converted.
                SwingUtilities.convertPointToScreen(points[i], tree);
            }
        });
        // java.awt.Robot needs a real display and makes real input events.
        java.awt.Robot robot = new java.awt.Robot();
        // Waits 20 ms after each generated event, so the tree sees the press and each move
        // separately.
        robot.setAutoDelay(20);
        robot.mouseMove(points[0].x, points[0].y);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        // Moves in 20 steps, so Swing sees a drag and not a click. For example, from y 100 to y 40
        // the moves go to 97, 94, and so on, and the integer division makes step 20 land exactly
        // on 40.
        for (int i = 1; i <= 20; i++) {
            robot.mouseMove(points[0].x, points[0].y + (points[1].y - points[0].y) * i / 20);
        }
        // Holds still over the drop point before releasing, so the drop target is registered.
        robot.delay(300);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        // Waits until the event queue has handled the robot's events, before the save is queued.
        robot.waitForIdle();
        ActionRunner.enqueueAction(ExamStructurePerspective.getInstance().createSaveTask(false));
        ExamTestSupport.waitForQueuedTasks();
        List<String> names = loadExam().getElements().stream().filter(ExamPart.class::isInstance)
                .map(p -> ((ExamPart) p).getName() + ((ExamPart) p).getElements().size()).toList();
        // Each entry is the part's name with its element count appended; a null name gives
        // "null2", and an empty name gives just the count, "4". The dragged "Teil Wetter" with one
        // element must now come first.
        assertEquals(List.of("Teil Wetter1", "4", "null2", "null4", "null2", "Teil Wetter3"), names);
    }

    @Test
    @Order(11)
    void pageBreakIsStoredOncePrintedThereAndGoneWhenDeleted() throws Exception {
        // Two free-text questions in the first part (the empty copy of "Teil Wetter"),
        // "Seitenumbruch einfügen" after the first, three saves of the designer, the preview,
        // then the page break deleted and saved again.
        KlausurView view = KlausurView.getInstance();
        // The first part is the one the drag moved to the top.
        ExamPart part = (ExamPart) SingleCatalogDesigner.getFirstCatalog().getElements().get(0);
        // Expands the part so that its questions appear as rows in the tree.
        SwingUtilities.invokeAndWait(() -> view.getTreeView().getTree().expandPath(new javax.swing.tree.TreePath(
                view.getTreeView().findNode(part, SingleCatalogDesigner.getFirstCatalog()).getPath())));
        // Each pass selects the part again, so both free-text questions go into it.
        for (String text : List.of("Wie entsteht Hagel?", "Wie entsteht Nebel?")) {
            SwingUtilities.invokeAndWait(() -> {
                view.selectItem(part, null, false);
                view.freeTextView.onShow();
                view.freeTextView.setQuestion(view.getSelectedBlock());
                ((javax.swing.text.JTextComponent) view.freeTextView.getFocusComponent()).setText(text);
                view.freeTextView.submit();
            });
            // Waits for the tasks the submit queued, so the second question is added after the
            // first one is in place.
            ExamTestSupport.waitForQueuedTasks();
        }
        SwingUtilities.invokeAndWait(() -> {
            view.selectItem(part.getElements().get(0), null, false);
            // The insert-page-break button is found among the view's form fields by its tooltip,
            // which must equal the text of the message key klausurview.tt.insertpagebreak.
            for (FormField item : view.getChangeListeners()) {
                if (item instanceof IconButton2 && Messages.getString("klausurview.tt.insertpagebreak")
                        .equals(item.getComponent().getToolTipText())) {
                    ((AbstractButton) item.getComponent()).doClick();
                }
            }
        });
        // Saves three times, so the check below shows that saving again does not add the same page
        // break again.
        for (int i = 0; i < 3; i++) {
            ActionRunner.enqueueAction(ExamStructurePerspective.getInstance().createSaveTask(false));
            ExamTestSupport.waitForQueuedTasks();
        }
        assertTrue(part.getElements().get(1) instanceof PageBreakItem);
        String breaks = QuestionBlock3.load(part.getDbId()).getAttribute(QuestionBlockAttribute.PAPER_PAGEBREAK_POSITIONS);
        // The attribute holds the positions as a comma-separated list; exactly one entry means one
        // page break.
        assertEquals(1, breaks.split(",").length, breaks);
        List<String> pages = previewPages();
        // orElseThrow fails the test if no page holds the question.
        int nebel = pages.indexOf(pages.stream().filter(p -> p.contains("Wie entsteht Nebel?")).findFirst().orElseThrow());
        // The page after the one with "Wie entsteht Nebel?" must begin a new sheet and hold the
        // other question.
        assertTrue(pages.get(nebel + 1).startsWith("Klaus") && pages.get(nebel + 1).contains("Wie entsteht Hagel?"),
                "the sheet breaks after the first question: " + pages);
        // The designer's delete takes the page break out of its block (KlausurView.setEditable).
        part.getElements().get(1).remove();
        ActionRunner.enqueueAction(ExamStructurePerspective.getInstance().createSaveTask(false));
        ExamTestSupport.waitForQueuedTasks();
        // After the page break is deleted and saved, the block no longer has the attribute at all.
        assertNull(QuestionBlock3.load(part.getDbId()).getAttribute(QuestionBlockAttribute.PAPER_PAGEBREAK_POSITIONS));
        assertNull(findFirst(loadExam(), PageBreakItem.class), "the deleted page break is not loaded again");
    }

    @Test
    @Order(12)
    void passRuleOfAPartIsKeptThroughTheSaveAndTheExamFile() throws Exception {
        // "Noten", tab "Bestehen je Prüfungsteil": row 1 "Prozentual", 60 %, its own note; then a
        // question put into that part in the designer, the file menu's save, the exam opened again.
        ExamPartTableModel rules = new ExamPartTableModel();
        // Reads the current exam parts into the table model, so row 0 is the first part.
        rules.reload();
        SwingUtilities.invokeAndWait(() -> {
            // Column 2 takes the pass mode, column 4 the percent and column 5 the note; the
            // read-back of row 0 below compares these three values.
            rules.setValueAt(PassingThresholdMode.PERCENT, 0, 2);
            rules.setValueAt(60.0, 0, 4);
            rules.setValueAt("Teil eins fehlt", 0, 5);
        });
        Survey exam = SingleCatalogDesigner.getFirstCatalog();
        ((ExamPart) exam.getElements().get(0)).insertElement(question("Was ist Tau?", exam, List.of("Wasser", "Eis")), 0, 0);
        SwingUtilities.invokeAndWait(() -> {
            // The file menu's save item is found by its text, which must equal the text of
            // filedb.mi.save.
            for (java.awt.Component item : window.getJMenuBar().getMenu(0).getMenuComponents()) {
                if (item instanceof AbstractButton save && Messages.getString("filedb.mi.save").equals(save.getText())) {
                    save.doClick();
                }
            }
        });
        // The first wait takes the designer's save, and the second takes the file save that it
        // queued.
        ExamTestSupport.waitForQueuedTasks(); // the designer's save, which queues the file's
        ExamTestSupport.waitForQueuedTasks();
        // Closes the window, clears the registries, closes the database and releases the lock in
        // this order, so the reopen below starts as after a quit.
        window.dispose();
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        LockFileManager.release(); // as the program's quit does
        Start start = new Start();
        // connectDatabase is callable here because Start overrides it in this package.
        assertTrue(start.connectDatabase(start.openLast(new File(dir, "pruefung.klaus"))));
        Initializer.onDatabaseReady();
        rules.reload();
        PassRule rule = rules.getRow(0);
        assertEquals(List.of(PassingThresholdMode.PERCENT, 60.0, "Teil eins fehlt"),
                List.of(rule.getPassType(), rule.getPercent(), rule.getNote()));
        // The part stores its rule as one string: the percent as a double, "%", a colon, then the
        // note, e.g. 60.0 and "Teil eins fehlt" give "60.0%:Teil eins fehlt".
        assertEquals("60.0%:Teil eins fehlt", rules.getPart(0).getAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_PASS_POINTS));
    }

    /** The program's start without a file: its start window waits for a choice (KlausMain's database settings). */
    private static class Start extends KlausMain {
        /** The user clicks "open the last exam", the given file. */
        DatabaseConfig openLast(File file) throws Exception {
            // getDefaultDbSettings blocks until the start window has a choice, so it runs on its
            // own thread while this thread finds the window and clicks in it.
            FutureTask<DatabaseConfig> start = new FutureTask<>(this::getDefaultDbSettings);
            new Thread(start).start();
            StartupFrame frame = null;
            // Polls every 100 ms for up to 30 s until a StartupFrame is showing; if none shows,
            // frame stays null and the assertion fails.
            long end = System.currentTimeMillis() + 30_000;
            while (frame == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof StartupFrame && w.isShowing()) {
                        frame = (StartupFrame) w;
                    }
                }
            }
            assertNotNull(frame, "the start window opens");
            // A final copy of frame, so the lambda can use it.
            StartupFrame startWindow = frame;
            SwingUtilities.invokeAndWait(() -> {
                // The start window must have the last opened file selected.
                assertEquals(file.getAbsolutePath(), startWindow.getSelectedFile());
                ((AbstractButton) find(startWindow, Messages.getString("klaustartup.open.last"))).doClick();
            });
            // Waits up to 60 s for the settings the click leads to; if they do not come, get
            // throws TimeoutException and the test fails.
            return start.get(60, TimeUnit.SECONDS);
        }

        /**
         * Declaring the protected method again in this package lets the test methods call it on a
         * Start instance.
         */
        @Override
        protected boolean connectDatabase(DatabaseConfig db) {
            return super.connectDatabase(db);
        }
    }

    /** The texts of the pages of the print perspective's preview, as PrintActionListener makes it. */
    private static List<String> previewPages() throws Exception {
        // The preview is written to a fixed file in the temporary directory, so it can be read
        // back.
        File pdf = new File(dir, "vorschau.pdf");
        IntegratedSettingsPage tab = new IntegratedSettingsPage(true, () -> true, () -> true, PreviewMode.REGULAR);
        // Refreshes the settings page on the event thread before its generator is created.
        SwingUtilities.invokeAndWait(tab::refresh);
        // Overrides the output file with the fixed PDF, and the finish listener with one that only
        // calls progressTask.cleanUp.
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
        // startPrinting must accept the settings; otherwise the task below would not run.
        assertTrue(gen.startPrinting(tab));
        ActionRunner.runAndWait(gen.createTask());
        List<String> pages = new ArrayList<>();
        // Loads the PDF with PDFBox. Setting the start and end page to the same number extracts
        // one page at a time, so index 0 of the list is page 1.
        try (org.apache.pdfbox.pdmodel.PDDocument document = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            for (int p = 1; p <= document.getNumberOfPages(); p++) {
                org.apache.pdfbox.text.PDFTextStripper stripper = new org.apache.pdfbox.text.PDFTextStripper();
                stripper.setStartPage(p);
                stripper.setEndPage(p);
                pages.add(stripper.getText(document));
            }
        }
        return pages;
    }

    private static String texts(BaseQuestion<?> block) {
        // Joins name, intro and closing text with "|", e.g. "Fall Sturm|Einleitung Fall|Schluss
        // Fall"; a null text appears as "null".
        return block.getName() + "|" + block.getIntroText() + "|" + block.getOutroText();
    }

    /** The designer as its tile opens it, then the task of its import button on the saved exam file. */
    private static void importExamFile() throws Exception {
        // Opening the structure perspective makes sure the view and its import action exist before
        // they are used.
        SwingUtilities.invokeAndWait(() -> window.openPerspective(ExamStructurePerspective.getInstance(), false, null));
        ExamTestSupport.waitForQueuedTasks();
        ImportExamAction importer = KlausurView.getInstance().importWizard;
        importer.setFolder(new File(dir, "pruefung.klaus"));
        importer.setVerify(false);
        // Runs the import and then waits for the tasks it queued, so the catalog is complete when
        // it is loaded.
        ActionRunner.runAndWait(importer);
        ExamTestSupport.waitForQueuedTasks();
    }

    private static <T> void collect(java.awt.Container container, Class<T> type, List<T> found) {
        // Searches depth first in component order and does not descend into a component that
        // matches, so found lists the outermost matches in the order they appear.
        for (java.awt.Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof java.awt.Container) {
                collect((java.awt.Container) child, type, found);
            }
        }
    }

    private static java.awt.Component find(java.awt.Container container, String text) {
        // Returns the first button, depth first, whose text equals text exactly, or null if there
        // is none; buttons that do not match are searched as containers too.
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return child;
            }
            if (child instanceof java.awt.Container) {
                java.awt.Component found = find((java.awt.Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MultipleChoiceQuestion question(String text, Survey exam, List<String> answers) {
        // The first answer scores 1 and the others 0, e.g. ["sechs", "acht"] gives {sechs=1,
        // acht=0}; if an answer is repeated, the map keeps a single key for it.
        Map<String, Integer> scores = new HashMap<>();
        for (String answer : answers) {
            scores.put(answer, answer.equals(answers.get(0)) ? 1 : 0);
        }
        return new MultipleChoiceQuestion(text, exam.getLanguage(), answers, scores,
                Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED);
    }

    /**
     * Runs SaveQcAction directly on the calling thread for this one catalog, not through
     * ActionRunner.
     */
    private static void save(Survey exam) throws DataException {
        SaveQcAction saver = new SaveQcAction();
        saver.setCatalogsToSave(List.of(exam));
        saver.execute();
    }

    /** The exam's catalog as the designer's loader reads it: the exam alone. */
    private static Survey loadExam() throws DataException {
        // A new loader on each call returns new objects, apart from the designer's catalog; the
        // size check fails the test if it loads anything besides the exam.
        CatalogLoader loader = new CatalogLoader();
        loader.execute();
        assertEquals(1, loader.getLoadedCatalogs().size());
        return loader.getLoadedCatalogs().get(0);
    }

    private static Item<?> findFirst(QuestionBlock<?> block, Class<?> type) {
        // Searches depth first, in pre-order: a block that matches is returned before its own
        // children are searched, and null means no match in the whole tree.
        for (Item<?> item : block.getElements()) {
            if (type.isInstance(item)) {
                return item;
            }
            if (item instanceof QuestionBlock) {
                Item<?> found = findFirst((QuestionBlock<?>) item, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @AfterAll
    static void closeExam() {
        ExamTestSupport.close(window);
        // System.setProperty rejects a null value, so user.home is restored only if a value was
        // saved.
        if (savedHome != null) {
            System.setProperty("user.home", savedHome);
        }
    }
}
