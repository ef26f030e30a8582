/*
 * Drives the participant and export features of an exam opened in a temporary home directory, each
 * through the same task, wizard, view or dialog the program uses, and checks what is stored once
 * the caches are cleared. Setup makes one choice question and one participant with a saved answer.
 * Both are static and shared, so the tests that add or delete participants change what the others
 * see, and JUnit's default method order, though fixed, is not the order of the file. Swing
 * components are used through invokeAndWait, and background actions are awaited by latch, by
 * polling or by ExamTestSupport.waitForQueuedTasks before results are read.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The participants tab's mass change of the alias, and the export tab's detailed results list, on
 * an exam opened as the program opens it. The export tab itself refuses to open without a licence;
 * the test runs the export task as the tab's export button configures it.
 */
class ParticipantExportJobsTest {

    @TempDir
    static File home;
    /**
     * Kept from setup, where the participant's answer is saved to it.
     */
    private static Frage question;
    /**
     * The one participant made in setup; the alias test changes her, and the export tests find her
     * row by her surname.
     */
    private static Course participant;

    @BeforeAll
    static void examWithOneParticipant() throws Exception {
        // Everything below needs the exam this opens in home; ExamTestSupport.close in the
        // teardown ends it.
        ExamTestSupport.openNewExam(home);
        // The question goes into the first part under the exam's root block.
        QuestionBlock3 part = KlausApplication.getExamModel().getRootBlock().getChildren().get(0).getBlock();
        // A choice question of three answers; the 0/1 list sets the second answer, acht, apart
        // from the two others, and the answer saved below is that one.
        question = Frage.createChoiceQuestion("Wie viele Beine hat eine Spinne?", 2000, part, 4, false, false, false,
                List.of("sechs", "acht", "zehn"), List.of(0, 1, 0), null, null);
        // The question is finished into its part and the model committed before the participant
        // and her answer are made.
        part.finishChildren();
        KlausApplication.getExamModel().commit();
        // As the participants tab's "new participant" dialog creates her (CreateParticipantsAction): no e-mail.
        participant = KlausMain.createCourseFull("Anna", "Muster", "4711", "", null, null, false, new String[0], null);
        // Her one answer, acht; the detailed export expects her id number and points in her row
        // from it, and the quality report a value of 1,00 for the question.
        ScoreCache.saveFreeTextAnswer(participant, question, "acht");
    }

    @AfterAll
    static void close() {
        // Ends the exam opened in setup once all tests have run.
        ExamTestSupport.close();
    }

    @Test
    void massChangeGivesTheParticipantANewStoredAlias() {
        // The mass change dialog's alias row, its default (a random word), applied as BatchAction does.
        MassChangeParticipantAlias alias = new MassChangeParticipantAlias();
        // Builds the row's editor, which holds the default random alias that applyTo then writes
        // to the participant.
        alias.createComponent(null);
        alias.applyTo(participant);
        // The new alias is read from the participant's lecturer object, the same object whose
        // first name the other tests read.
        String code = participant.getLecturer().getCode();
        assertFalse(code.isEmpty());
        // Dropping every cache makes the participant list below come from storage, so the check
        // proves the alias was stored and not only set on the object in memory.
        ClearableRegistry.clearAll();
        // Matched by id, since after clearing, the list holds new objects and not the participant
        // kept in the field.
        Course stored = KlausApplication.getParticipants().stream()
                .filter(c -> c.getId().equals(participant.getId())).findFirst().orElseThrow();
        assertEquals(code, stored.getLecturer().getCode());
    }

    @Test
    void importWizardStoresTheGoodRowsAndLeavesTheFaultyOne() throws Exception {
        File csv = new File(home, "teilnehmer.csv");
        // A header and three rows; the middle row's id number holds a letter, and the test expects
        // only that row to be left out while the two others are stored.
        Files.writeString(csv.toPath(), "Nachname;Vorname;Kennnummer\nTest;Carla;4713\nDemo;Dieter;47x4\nProbe;Emil;4715\n",
                StandardCharsets.UTF_8);
        // The participants toolbar's import button (ParticipantsView.createImportAction): the wizard
        // is shown, the file chosen in its first step, then "next", "next" and "finish".
        ParticipantImportWizard wizard = new ParticipantImportWizard();
        // Counted down by the wizard's finished listener, so the test can wait for the import's
        // end rather than guess a time.
        java.util.concurrent.CountDownLatch imported = new java.util.concurrent.CountDownLatch(1);
        wizard.setActionFinishedListener(imported::countDown);
        // Starts the wizard's action; the wizard shows itself on its own, which waitUntil polls
        // for.
        ActionRunner.execute(wizard);
        waitUntil(wizard::isShowing);
        // Runs on the event thread; the cast holds because the wizard's first step is the file
        // chooser step.
        SwingUtilities.invokeAndWait(() -> ((ParticipantFileChooser) wizard.currentStep).chooser.setFile(csv));
        // Messages turns each key into the button label that findButton matches; waiting for the
        // queued tasks first lets the previous click's step finish before the next button is
        // looked up.
        for (String button : List.of("generic.wizard.bt.next", "generic.wizard.bt.next", "generic.bt.finish")) {
            ExamTestSupport.waitForQueuedTasks();
            SwingUtilities.invokeAndWait(() -> findButton(wizard, Messages.getString(button)).doClick());
        }
        // Read once the import has ended: a cache cleared while the event thread loads the exam
        // could deadlock with it.
        imported.await(60, java.util.concurrent.TimeUnit.SECONDS);
        // The latch's await above returns false after 60 seconds rather than failing, so a stalled
        // import shows up as missing names in the asserts below; this wait also drains the tasks
        // the import queued.
        ExamTestSupport.waitForQueuedTasks();
        // names() clears the caches first, so these are the stored participants.
        List<String> names = names();
        assertTrue(names.containsAll(List.of("Carla", "Emil")), names.toString());
        assertFalse(names.contains("Dieter"), names.toString());
    }

    @Test
    void importWizardReportsALineWithAnUnclosedQuoteAndStoresTheOthers() throws Exception {
        File csv = new File(home, "teilnehmer-anfuehrung.csv");
        // The second data row opens a quote it never closes; Gerda's row before it must still be
        // stored, and Hans's row reported and left out.
        Files.writeString(csv.toPath(), "Nachname;Vorname;Kennnummer\nTest;Gerda;4716\n\"Probe;Hans;4717\n",
                StandardCharsets.UTF_8);
        // The participants toolbar's import button, its file step, "next", "next" and "finish".
        ParticipantImportWizard wizard = new ParticipantImportWizard();
        java.util.concurrent.CountDownLatch imported = new java.util.concurrent.CountDownLatch(1);
        wizard.setActionFinishedListener(imported::countDown);
        ActionRunner.execute(wizard);
        waitUntil(wizard::isShowing);
        SwingUtilities.invokeAndWait(() -> ((ParticipantFileChooser) wizard.currentStep).chooser.setFile(csv));
        for (String button : List.of("generic.wizard.bt.next", "generic.wizard.bt.next", "generic.bt.finish")) {
            ExamTestSupport.waitForQueuedTasks();
            SwingUtilities.invokeAndWait(() -> findButton(wizard, Messages.getString(button)).doClick());
        }
        imported.await(60, java.util.concurrent.TimeUnit.SECONDS);
        ExamTestSupport.waitForQueuedTasks();
        List<String> names = names();
        assertTrue(names.contains("Gerda"), names.toString());
        assertFalse(names.contains("Hans"), names.toString());
    }

    @Test
    void deletingAParticipantRefreshesTheTableOnTheEventThread() throws Exception {
        // A second participant for this test to delete, so the one from setup stays for the other
        // tests.
        KlausMain.createCourse("Bert", "Beispiel", "2", "4712", new String[0]);
        // The participants tab's table, and what its model tells the table, from which thread.
        ParticipantsView view = new ParticipantsView(new ParticipantsTab());
        // The view is built and filled on the event thread, as Swing components must be used
        // there.
        SwingUtilities.invokeAndWait(() -> {
            view.initView();
            view.refresh();
        });
        // A copy-on-write list, because the listener may add from any thread while the test thread
        // reads it.
        List<Boolean> onEventThread = new java.util.concurrent.CopyOnWriteArrayList<>();
        // onLeave() gives the view's table model here; each change event records whether it came
        // on the event thread.
        view.onLeave().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
        // Bert's row selected, the toolbar's delete button clicked and its dialog confirmed.
        SwingUtilities.invokeAndWait(() -> {
            // Rows are walked in model order and turned into view indexes for the selection, since
            // the table may show its rows sorted differently.
            for (int row = 0; row < view.onLeave().getRowCount(); row++) {
                if ("Bert".equals(view.onLeave().getRowObject(row).getLecturer().getFirstName())) {
                    int shown = view.table.convertRowIndexToView(row);
                    view.table.setRowSelectionInterval(shown, shown);
                }
            }
        });
        // Counted before the delete, so the check below needs no fixed number of participants,
        // whatever the import tests stored.
        int before = KlausApplication.getParticipants().size();
        // The delete button is found by its tooltip, which is the dialog's title text from
        // Messages.
        SwingUtilities.invokeAndWait(() -> findByTip(view, Messages.getString("deleteparticipantsdialog.title")).doClick());
        // A one-element array lets the polling lambda hand the found dialog out.
        java.awt.Window[] dialog = new java.awt.Window[1];
        // Polls all windows until a showing DeleteParticipantsDialog is found, since the click may
        // return before it is shown.
        waitUntil(() -> (dialog[0] = java.util.Arrays.stream(java.awt.Window.getWindows())
                .filter(w -> w.isShowing() && w instanceof DeleteParticipantsDialog).findFirst().orElse(null)) != null);
        // Its OK button, matched by its localised text.
        SwingUtilities.invokeAndWait(() -> findButton(dialog[0], Messages.getString("dia.bt.ok")).doClick());
        // The view's refresh after the deletion tells the table; only then are the caches cleared.
        waitUntil(() -> !onEventThread.isEmpty());
        // The caches are cleared, through names() below, only after the queued tasks are done.
        ExamTestSupport.waitForQueuedTasks();
        // Fewer stored participants than before the delete.
        assertTrue(names().size() < before);
        assertFalse(onEventThread.isEmpty());
        // Every table event recorded must have come on the event thread; one false fails the test
        // and prints the list.
        assertFalse(onEventThread.contains(false), onEventThread.toString());
    }

    /**
     * Depth-first search of the component tree for the first button whose tooltip equals tip. A
     * button with no tooltip never matches, and null comes back when nothing matches, so a missing
     * button ends the test with a NullPointerException at the click.
     */
    private static javax.swing.AbstractButton findByTip(java.awt.Container container, String tip) {
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof javax.swing.AbstractButton && tip.equals(((javax.swing.AbstractButton) child).getToolTipText())) {
                return (javax.swing.AbstractButton) child;
            }
            javax.swing.AbstractButton found = child instanceof java.awt.Container ? findByTip((java.awt.Container) child, tip) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clears every cache first, so the first names come from stored participants and not from
     * objects held in memory.
     */
    private static List<String> names() {
        ClearableRegistry.clearAll();
        return KlausApplication.getParticipants().stream().map(c -> c.getLecturer().getFirstName()).toList();
    }

    /**
     * Polls every 100 milliseconds for at most 30 seconds and returns quietly on timeout, leaving
     * the caller's next step or assertion to fail.
     */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    /**
     * The same depth-first search as findByTip, matched on the button's text instead of its
     * tooltip; null when none matches.
     */
    private static javax.swing.AbstractButton findButton(java.awt.Container container, String text) {
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) child).getText())) {
                return (javax.swing.AbstractButton) child;
            }
            if (child instanceof java.awt.Container) {
                javax.swing.AbstractButton found = findButton((java.awt.Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void detailedExportListsTheParticipantWithHerPoints() throws Exception {
        File csv = new File(home, "ergebnisse.csv");
        // What the export button runs for "detailed results" with names, id numbers and points ticked.
        CsvExport export = new CsvExport();
        // runAndWait lets the written file be read right after it.
        export.configure(csv, true, true, false, true, false, true, false, false, false, false, false, false);
        ActionRunner.runAndWait(export);
        String text = Files.readString(csv.toPath(), StandardCharsets.UTF_8);
        // Her row is found by her surname; when no row has it, the whole file becomes the failure
        // message.
        String row = text.lines().filter(line -> line.contains("Muster")).findFirst().orElseThrow(() -> new AssertionError(text));
        assertTrue(row.contains("4711"), row);
        // Her points, a loose check that the row holds a 2 anywhere.
        assertTrue(row.contains("2"), row);
    }

    @Test
    void examinatorExportHoldsTheCrossesOfTheParticipant() throws Exception {
        File zip = new File(home, "Examinator.zip");
        // What the export button runs for the raw data in the examinator edition (ExportPanel.exportRawData).
        CsvExportTask export = new ExaminatorExport();
        export.setOutputFile(zip);
        // Not as text: the export writes a zip, from which the daten.csv entry is read.
        export.setExportAsText(false);
        ActionRunner.runAndWait(export);
        String text;
        // try-with-resources closes the zip file after its one entry is read.
        try (java.util.zip.ZipFile file = new java.util.zip.ZipFile(zip)) {
            // getEntry returns null for a missing entry and getInputStream then throws, so a zip
            // without daten.csv fails here.
            text = new String(file.getInputStream(file.getEntry("daten.csv")).readAllBytes(), StandardCharsets.UTF_8);
        }
        String row = text.lines().filter(line -> line.contains("Muster")).findFirst().orElseThrow(() -> new AssertionError(text));
        // Name, id number, alias, variant, then sechs, acht, zehn: her cross on "acht".
        assertTrue(row.startsWith("Muster;Anna;4711;;-;;1;;"), row);
    }

    @Test
    void qualityReportGivesTheQuestionsDifficulty() throws Exception {
        File csv = new File(home, "qualitaet.csv");
        // What the export button runs for the quality report (ExportPanel.exportQualityData).
        QualityReportExporter export = new QualityReportExporter();
        // The report is given a path string rather than a File.
        export.setOutputPath(csv.getPath());
        ActionRunner.runAndWait(export);
        String text = Files.readString(csv.toPath(), StandardCharsets.UTF_8);
        // The question's row, found by a word of its text.
        String row = text.lines().filter(line -> line.contains("Spinne")).findFirst().orElseThrow(() -> new AssertionError(text));
        // 1,00 with a decimal comma, computed from the one participant's answer.
        assertTrue(row.contains("1,00"), row);
    }
}
