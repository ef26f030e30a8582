/*
 * Drives the exam program's print and designer jobs against one exam that setup opens under a
 * temporary home, with user.home pointed there as well. The helpers work together. splitPage
 * builds and refreshes the "Getrennte Antwortbögen" page, and find and fieldAfter locate its
 * controls by their text. preview runs a PrintExamsActionCreator in preview mode into a given
 * file, with the file dialog and finish dialog overridden, and the tests read the PDF back with
 * PdfTextExtractor or PDFBox's PDFTextStripper. Order values set the sequence of changes to the
 * shared exam: previews first, then participants, variants and their reset, prints, and designer
 * additions last. Tests that tick a box end by setting it back, since each preview stores the
 * page's settings.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import java.io.File;
import java.util.EnumSet;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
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
 * The exam program's outputs for a new exam file database: the questionnaire that the print tab's
 * preview button prints (PrintActionListener), and the results announcement that the results tab's
 * print button writes (PrintActionListener2), in the exam window of a new exam; the designer's
 * sample solution (PdfPreviewAction) and its variants dialog (PermutationDialog), whose variants
 * the preview then names and the File menu's reset deletes; the separate answer sheets, previewed
 * in two columns, printed, and their failed preview, which drops its sample sheet again.
 * One class, as all rest on the one opened exam; the variants come late, as they lock the exam's
 * design, and the print last, as it stores the questionnaires.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExamOutputJobsTest {

    /**
     * The question created in setup, searched for in the printed PDFs.
     */
    private static final String QUESTION = "Wie viele Beine hat eine Spinne?";

    @TempDir
    static File home;
    /**
     * The original user.home, put back when the class ends.
     */
    private static String userHome;
    private static KlausApplication window;

    @BeforeAll
    static void newExamWithOneQuestion() throws Exception {
        userHome = System.getProperty("user.home");
        // Points user.home at the temporary folder, so whatever the program writes there stays
        // within this test run.
        System.setProperty("user.home", home.getPath());
        // A question in the sample exam's first part, as the structure view's sample data adds it.
        window = ExamTestSupport.openNewExam(home, null, part -> Frage.createChoiceQuestion(QUESTION, 2000, part, 4,
                false, false, false, List.of("sechs", "acht", "zehn"), List.of(0, 1, 0), null, null));
    }

    @AfterAll
    static void close() throws Exception {
        // Closes the window before resetting the database's cached state and restoring user.home.
        ExamTestSupport.close(window);
        Initializer.onDatabaseReady(); // drops the cached distribution type of this database
        // Restored last, after everything that could still read it has run.
        System.setProperty("user.home", userHome);
    }

    @Test
    @Order(1)
    void previewPrintsTheQuestionnaireToPdf() throws Exception {
        // The first page of a preview with the header box unticked.
        String text = previewText("vorschau.pdf", false);
        assertTrue(text.contains(QUESTION), text);
        // The participant's details at the top right, as the tab's participant text gives them.
        assertTrue(text.contains("Name: "), text);
        // "$$" marks placeholders such as $$page$$; none may be left unreplaced on the page.
        assertFalse(text.contains("$$"), text);
        // The page's header, repeated on every page when the tab's box is ticked: filled, with no
        // "null" drawn for the page and no placeholder left.
        String repeated = previewText("kopfzeile.pdf", true);
        // The same checks with the header box ticked, which uses a different header path.
        assertFalse(repeated.contains("$$"), repeated);
        assertFalse(repeated.contains("null"), repeated);
        // An empty value in parentheses would show as ", ()".
        assertFalse(repeated.contains(", ()"), repeated);
    }

    @Test
    @Order(1)
    void previewLeavesNoSampleParticipantBehind() throws Exception {
        // An exam participant is a course and its person; the preview's sample ("Erika
        // Mustermann") is dropped again after its sheet is written.
        int courses = Application.getDatabase().countParticipants();
        // Persons are counted as well as courses, since a participant consists of both.
        int persons = Application.getProject().getPersons().size();
        // Only the preview's side effects matter here; its text is not used.
        previewText("probe.pdf", false);
        assertEquals(courses, Application.getDatabase().countParticipants());
        assertEquals(persons, Application.getProject().getPersons().size());
    }

    @Test
    @Order(1)
    void separateAnswerSheetsPreviewInTwoColumnsKeepsThePartTogether() throws Exception {
        // The designer's save keeps an exam part together (SaveQcAction); the "Getrennte
        // Antwortbögen" page's preview, in its default "Zwei Spalten", prints the sample sheet.
        KlausApplication.getExamModel().getRootBlock().getChildren().get(0).getBlock().setKeepTogether(true);
        // The preview includes the part that was just set to keep together.
        File pdf = preview(splitPage(), new File(home, "getrennt.pdf"));
        PdfReader reader = new PdfReader(pdf.getPath());
        // The last page is the sample answer sheet, which carries the sample participant's name.
        String text = new PdfTextExtractor(reader).getTextFromPage(reader.getNumberOfPages());
        reader.close();
        assertTrue(text.contains("Name: Erika Mustermann"), text);
    }

    @Test
    @Order(1)
    void separateAnswerSheetsPrintTheQuestionNumbers() throws Exception {
        // "Fragennummern drucken" ticked on the "Getrennte Antwortbögen" page: the question sheet
        // starts the question with its number, and the answer sheet's row shows it in its number cell.
        SplitPagePanel tab = splitPage();
        // The box is found by the label text of its parameter's name.
        AbstractButton numbers = find(tab, RecoParams.printQuestionNumbers.getName());
        // Clicked only when unticked, because doClick toggles and would untick a box that is
        // already ticked.
        if (!numbers.isSelected()) {
            SwingUtilities.invokeAndWait(numbers::doClick);
        }
        File pdf = preview(tab, new File(home, "nummern.pdf"));
        PdfReader reader = new PdfReader(pdf.getPath());
        // Page 1 is the question sheet and the last page is the answer sheet.
        String questions = new PdfTextExtractor(reader).getTextFromPage(1);
        String answers = new PdfTextExtractor(reader).getTextFromPage(reader.getNumberOfPages());
        reader.close();
        // (the demo version may replace a question's or an answer's text, not the number)
        assertTrue(questions.lines().anyMatch(line -> line.trim().startsWith("1.")), questions);
        assertTrue(answers.lines().anyMatch(line -> line.trim().startsWith("1.")), answers);
    }

    @Test
    @Order(1)
    void separateAnswerSheetsPrintThePointsAsTheirBoxSays() throws Exception {
        // "Punkte der Fragen drucken" prints "(2 Punkte)" after the question on the question sheet;
        // the intro and closing texts box of the answer sheets has no say in it. Defaults last, as
        // the preview stores the page's settings.
        assertFalse(separateSheetsText(false, true).contains("(2 Punkte)"));
        // Points ticked with intro texts unticked must still print them, which shows the intro box
        // has no part in it.
        String text = separateSheetsText(true, false);
        assertTrue(text.contains("(2 Punkte)"), text); // (the demo version may replace the question text)
    }

    /** The question sheet of the "Getrennte Antwortbögen" preview with the two boxes ticked so. */
    private static String separateSheetsText(boolean points, boolean introTexts) throws Exception {
        // A fresh page each call, so earlier changes to the boxes are read back from the stored
        // settings.
        SplitPagePanel tab = splitPage();
        AbstractButton pointsBox = find(tab, "Punkte der Fragen drucken");
        AbstractButton introBox = find(tab, "Einleitungs- und Schlusstexte der Prüfungsteile auf dem Antwortbogen");
        SwingUtilities.invokeAndWait(() -> {
            // setSelected sets the state outright, unlike doClick, which toggles.
            pointsBox.setSelected(points);
            introBox.setSelected(introTexts);
        });
        File pdf = preview(tab, new File(home, "punkte.pdf"));
        PdfReader reader = new PdfReader(pdf.getPath());
        // Page 1, the question sheet, where the points appear.
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        return text;
    }

    @Test
    @Order(1)
    void separateAnswerSheetsPrintTheTrueAnswerCountAsTheirBoxSays() throws Exception {
        // "Anzahl richtiger Antworten bei jeder Frage drucken" puts the count after the question
        // ("(..., Anzahl richtiger Antworten: ...)"), not in place of the sheet's title. Default last.
        String box = "Anzahl richtiger Antworten bei jeder Frage drucken";
        // First page with the box ticked.
        String text = boxPreviewText(box, true, false);
        // A line must end with the count in parentheses, such as "(…, Anzahl richtiger Antworten:
        // 1)". The setup question has one right answer, "acht".
        assertTrue(text.lines().anyMatch(line -> line.strip().matches(".*\\(.*Anzahl richtiger Antworten: \\d+\\)")), text);
        // Unticked last, which also restores the page's stored setting.
        assertFalse(boxPreviewText(box, false, false).contains("Anzahl richtiger Antworten"));
    }

    @Test
    @Order(1)
    void separateAnswerSheetsGiveThePageNumbersTheirLineAsTheirBoxSays() throws Exception {
        // "Kopfzeile mit Teilnehmerdaten" (the page numbers setting) gives the page number a line of
        // its own in the answer sheet's header, above the participant's details, as on the tab
        // "Antworten im Prüfungsbogen". Default last.
        String box = "Kopfzeile mit Teilnehmerdaten";
        // Unticked, the page number shares the line of the participant's name, so that line
        // contains "Seite".
        assertTrue(lineOf("Name: Erika Mustermann", boxPreviewText(box, false, true)).contains("Seite"));
        String text = boxPreviewText(box, true, true);
        // Ticked, the name's line holds no page number any more.
        assertFalse(lineOf("Name: Erika Mustermann", text).contains("Seite"), text);
    }

    @Test
    @Order(1)
    void separateAnswerSheetsPrintAChangedPageTextOnTheQuestionSheetAtOnce() throws Exception {
        // The page text ("Seite") changed on the "Getrennte Antwortbögen" page, which the preview
        // button stores (PrintActionListener: tab.reload()): the first preview after the change
        // prints it on the question sheet too. Default last.
        SplitPagePanel tab = splitPage();
        // The text field that directly follows the "Seite" label in its panel.
        javax.swing.JTextField pageText = (javax.swing.JTextField) fieldAfter(tab, "Seite");
        // Kept so the text can be restored after the preview.
        String before = pageText.getText();
        SwingUtilities.invokeAndWait(() -> {
            // The $$page$$ and $$pagetotal$$ placeholders are filled in by the print, giving
            // "Blatt 1 von …" on page 1.
            pageText.setText("Blatt $$page$$ von $$pagetotal$$");
            // reload stores the edited field, as the preview button does before printing.
            tab.reload();
        });
        String questions;
        try (PDDocument document = PDDocument.load(preview(tab, new File(home, "blatt.pdf")))) {
            PDFTextStripper firstPage = new PDFTextStripper();
            // Only page 1 is read, the question sheet.
            firstPage.setEndPage(1);
            questions = firstPage.getText(document);
        }
        // The old text is restored before the assertion, so a failed check cannot leave the
        // changed text for later tests.
        SwingUtilities.invokeAndWait(() -> {
            pageText.setText(before);
            tab.reload();
        });
        assertTrue(questions.contains("Blatt 1 von"), questions);
    }

    /** The component after the label in its panel, as a settings page lays out a field. */
    private static java.awt.Component fieldAfter(java.awt.Container container, String label) {
        // Depth-first search that returns the sibling right after the first label with the exact
        // text.
        java.awt.Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof javax.swing.JLabel && label.equals(((javax.swing.JLabel) children[i]).getText())) {
                return children[i + 1];
            }
            // Searches nested containers when this child is not the label itself.
            java.awt.Component found = children[i] instanceof java.awt.Container ? fieldAfter((java.awt.Container) children[i], label) : null;
            if (found != null) {
                return found;
            }
        }
        // Null when no label with that text exists anywhere below the container.
        return null;
    }

    @Test
    @Order(1)
    void separateAnswerSheetsPrintThePartsIntroText() throws Exception {
        // The part's intro text, the explanation that the designer's save keeps at the part's start
        // (SaveQcAction), on the answer sheet with "Einleitungs- und Schlusstexte der Prüfungsteile
        // auf dem Antwortbogen" ticked. Default last.
        Frage intro = KlausApplication.getExamModel().getRootBlock().getChildren().get(0).getBlock().getChildren()
                .stream().map(QuestionBlockChild::getQuestion).filter(q -> q != null && q.isExplanation()).findFirst().orElseThrow();
        // The text is stored on the part's explanation item before previewing.
        intro.setTextRep("Einleitung Geografie lesen");
        intro.save();
        String box = "Einleitungs- und Schlusstexte der Prüfungsteile auf dem Antwortbogen";
        // Last page, the answer sheet, with the box ticked.
        String text = boxPreviewText(box, true, true);
        // The explanation is emptied again and the box is set back unticked before the assertion,
        // leaving the exam and the page as they were.
        intro.setTextRep("");
        intro.save();
        boxPreviewText(box, false, true);
        assertTrue(text.contains("Einleitung Geografie lesen"), text);
    }

    @Test
    @Order(9)
    void newPartKeepsOneIntroAndClosingTextThroughTheSaves() throws Exception {
        // "Neuer Prüfungsteil" with intro and closing text, its OK (KlausurView.removeItem, which
        // saves), and the designer's next save: the part's texts are stored once each.
        KlausurView view = KlausurView.getInstance();
        ExamPartEditor editor = new ExamPartEditor(false, true, false, true);
        NewQuestionDialog<ExamPart> dialog = new NewQuestionDialog<>(editor);
        SwingUtilities.invokeAndWait(() -> {
            // The rows of the first catalog in the designer.
            List<? extends Item<?>> rows = SingleCatalogDesigner.getFirstCatalog().getElements();
            view.selectItem(rows.get(rows.size() - 1), null, false); // "Ende der Prüfung"
            dialog.onShow();
            dialog.setQuestion(view.getSelectedBlock());
            editor.heading.setText("Teil Klima");
            editor.intro.setText("Einleitung Klima lesen");
            editor.outro.setText("Schluss Klima Ende");
            // Confirms the dialog for the part described by the editor's fields.
            view.removeItem(dialog);
        });
        // Waits for the work queued by the OK, then runs the designer's save and waits for it too.
        ExamTestSupport.waitForQueuedTasks();
        ActionRunner.enqueueAction(ExamStructurePerspective.getInstance().createSaveTask(false));
        ExamTestSupport.waitForQueuedTasks();
        // The new part is found by its name, not by its position.
        QuestionBlock3 part = KlausApplication.getExamModel().getRootBlock().getChildren().stream()
                .map(QuestionBlockChild::getBlock).filter(b -> b != null && "Teil Klima".equals(b.getName())).findFirst().orElseThrow();
        // Exactly one intro text and one closing text, in this order; a duplicate stored by either
        // save would make the list longer.
        assertEquals(List.of("Einleitung Klima lesen", "Schluss Klima Ende"), part.getChildren().stream()
                .map(QuestionBlockChild::getQuestion).filter(q -> q != null && q.isExplanation())
                .map(q -> q.getQuestionText(Language.CANONICAL_LANGUAGE)).toList());
    }

    @Test
    @Order(9)
    void newVignetteKeepsOneIntroClosingTextAndImageThroughTheSaves() throws Exception {
        // "Neues Fallbeispiel" in the first part with intro, closing text and an image chosen, its
        // OK and the designer's next save: the vignette's texts and image are stored once each.
        KlausurView view = KlausurView.getInstance();
        VignetteEditor editor = new VignetteEditor(false, true, false, true);
        NewQuestionDialog<Vignette> dialog = new NewQuestionDialog<>(editor);
        // A 20 × 10 RGB image written as PNG, just enough to be a real image file.
        File image = new File(home, "bild.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 10, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        SwingUtilities.invokeAndWait(() -> {
            view.selectItem(SingleCatalogDesigner.getFirstCatalog().getElements().get(0), null, false);
            dialog.onShow();
            dialog.setQuestion(view.getSelectedBlock());
            editor.heading.setText("Fall Sturm");
            editor.intro.setText("Einleitung Fall lesen");
            editor.outro.setText("Schluss Fall Ende");
            // Only the panel's direct children are searched for the image preview.
            java.util.Arrays.stream(editor.getPanel().getComponents()).filter(ImagePreview.class::isInstance)
                    .map(ImagePreview.class::cast).findFirst().orElseThrow().setFile(image);
            view.removeItem(dialog);
        });
        ExamTestSupport.waitForQueuedTasks();
        ActionRunner.enqueueAction(ExamStructurePerspective.getInstance().createSaveTask(false));
        ExamTestSupport.waitForQueuedTasks();
        QuestionBlock3 vignette = KlausApplication.getExamModel().getRootBlock().getChildren().get(0).getBlock().getChildren()
                .stream().map(QuestionBlockChild::getBlock).filter(b -> b != null && "Fall Sturm".equals(b.getName())).findFirst().orElseThrow();
        // "IMAGE" stands for any image child, so the list shows two texts and one image, each
        // exactly once.
        assertEquals(List.of("Einleitung Fall lesen", "Schluss Fall Ende", "IMAGE"), vignette.getChildren().stream()
                .map(QuestionBlockChild::getQuestion).filter(q -> q != null && (q.isExplanation() || q.isImage()))
                .map(q -> q.isImage() ? "IMAGE" : q.getQuestionText(Language.CANONICAL_LANGUAGE)).toList());
        // One image so far: the vignette's.
        savesAgainKeepTheImages(1);
    }

    @Test
    @Order(10)
    void freeTextQuestionKeepsItsImageThroughTheSaves() throws Exception {
        // A free-text question with its own background image ("Hintergrundbild"), its OK saves it.
        File image = new File(home, "skizze.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 10, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        // The free-text question's background image is the second image in the exam.
        newFreeTextQuestion("Was zeigt die Skizze?", image);
        // Two images now: the vignette's and this question's.
        savesAgainKeepTheImages(2);
    }

    /**
     * The save that loads the exam again (as the preview's), then twice a new question's OK (which
     * saves) and the exam file's contents as its save writes them (KlausApplication.setFile2): the
     * file holds fragen.xml with the exam's images, however often it is saved.
     */
    private static void savesAgainKeepTheImages(int images) throws Exception {
        // The save with true, which loads the exam again after storing it.
        ActionRunner.enqueueAction(ExamStructurePerspective.getInstance().createSaveTask(true));
        ExamTestSupport.waitForQueuedTasks();
        // A second wait, because the save queues its loader only when it ends.
        ExamTestSupport.waitForQueuedTasks(); // the loader that the save queued when it ended
        // Two rounds, so the check covers repeated saves.
        for (String text : List.of("Was zeigt das Bild?", "Wer hat Vorfahrt?")) {
            newFreeTextQuestion(text, null);
            // Null means no error message appeared for this question's OK.
            assertNull(closeErrorMessage(), text);
            // A fresh folder each round, so a fragen.xml from an earlier round cannot pass the
            // check.
            File dir = java.nio.file.Files.createTempDirectory(home.toPath(), "datei").toFile();
            window.setFile2(dir);
            File xml = new File(dir, "fragen.xml");
            assertTrue(xml.isFile(), text);
            // Splitting on the tag counts its occurrences. For example, "a<IMAGEDATAb<IMAGEDATAc"
            // splits into 3 pieces, which gives 2.
            assertEquals(images, java.nio.file.Files.readString(xml.toPath()).split("<IMAGEDATA").length - 1, text);
        }
    }

    /** "Neue Freitextfrage" in the first part, with the image as its background if given, and its OK. */
    private static void newFreeTextQuestion(String text, File image) throws Exception {
        // The designer's view, whose free-text dialog is filled and submitted on the event thread.
        KlausurView view = KlausurView.getInstance();
        SwingUtilities.invokeAndWait(() -> {
            view.selectItem(SingleCatalogDesigner.getFirstCatalog().getElements().get(0), null, false);
            view.freeTextView.onShow();
            view.freeTextView.setQuestion(view.getSelectedBlock());
            ((javax.swing.text.JTextComponent) view.freeTextView.getFocusComponent()).setText(text);
            // A background image is set only when one is given, after choosing the uploaded
            // background type in its combo box.
            if (image != null) {
                ((javax.swing.JComboBox<?>) ExamTestSupport.findCombo(view.freeTextView.getContentPane(), BackgroundType.class))
                        .setSelectedItem(BackgroundType.USER_UPLOADED);
                findComponent(view.freeTextView.getContentPane(), ImagePreview.class).setFile(image);
            }
            // submit acts as the dialog's OK, which saves the question.
            view.freeTextView.submit();
        });
        // Waits for the save that the OK queued.
        ExamTestSupport.waitForQueuedTasks();
    }

    /** Closes the error messages that the runner shows; the first one's text, null without one. */
    private static String closeErrorMessage() throws Exception {
        // Only showing dialogs whose title is the error dialog's title count.
        for (java.awt.Window window : java.awt.Window.getWindows()) {
            if (window.isShowing() && window instanceof javax.swing.JDialog message
                    && Messages.getString("errordialog.wt").equals(message.getTitle())) {
                SwingUtilities.invokeAndWait(message::dispose);
                ExamTestSupport.waitForQueuedTasks();
                // Further messages shown afterwards are closed too; their text is discarded.
                closeErrorMessage(); // those that the runner shows next
                // The text is read after dispose; the disposed dialog still holds its components.
                return findComponent(message.getContentPane(), javax.swing.text.JTextComponent.class).getText();
            }
        }
        return null;
    }

    private static <T> T findComponent(java.awt.Container container, Class<T> type) {
        for (java.awt.Component child : container.getComponents()) {
            // Depth-first; a match is returned before its own children are searched, and the
            // container itself is never checked.
            T found = type.isInstance(child) ? type.cast(child)
                    : child instanceof java.awt.Container ? findComponent((java.awt.Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first or last page of the "Getrennte Antwortbögen" preview with the box so, its lines as they lie. */
    private static String boxPreviewText(String box, boolean ticked, boolean lastPage) throws Exception {
        // A fresh page each call, with the box set outright.
        SplitPagePanel tab = splitPage();
        AbstractButton button = find(tab, box);
        SwingUtilities.invokeAndWait(() -> button.setSelected(ticked));
        File pdf = preview(tab, new File(home, "kasten.pdf"));
        try (PDDocument document = PDDocument.load(pdf)) {
            PDFTextStripper byPosition = new PDFTextStripper();
            // Sorting by position gives text lines in the order they lie on the page.
            byPosition.setSortByPosition(true);
            // Start and end page are the same, so exactly one page is read: the first or the last.
            byPosition.setStartPage(lastPage ? document.getNumberOfPages() : 1);
            byPosition.setEndPage(lastPage ? document.getNumberOfPages() : 1);
            return byPosition.getText(document);
        }
    }

    private static String lineOf(String part, String text) {
        // Fails with an exception if no line contains the text.
        return text.lines().filter(line -> line.contains(part)).findFirst().orElseThrow();
    }

    /** The "Getrennte Antwortbögen" page as the print perspective shows it (its settings loaded). */
    private static SplitPagePanel splitPage() throws Exception {
        // The page as the print perspective shows it; refresh loads its stored settings on the
        // event thread.
        SplitPagePanel tab = new SplitPagePanel(true, () -> true, () -> true, PreviewMode.REGULAR);
        SwingUtilities.invokeAndWait(tab::refresh);
        return tab;
    }

    /** The page's preview button, the file dialog answered with the file. */
    private static File preview(SplitPagePanel tab, File pdf) throws Exception {
        // Preview mode into the given file. The overrides answer the file dialog and only clean up
        // the progress task, so no result dialog appears.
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
        // startPrinting must accept the page before its task is created.
        assertTrue(gen.startPrinting(tab));
        ActionRunner.runAndWait(gen.createTask());
        return pdf;
    }

    @Test
    @Order(1)
    void homeStatusCountsTheQuestionsOfTheExam() throws Exception {
        // The start page's status group, as KlausApplication.createWizardPanel builds it.
        ExamStatistics status = new ExamStatistics(LayoutMode.COMPACT);
        // Cast to InfoPanel; only its direct JLabel children are read.
        InfoPanel panel = (InfoPanel) status.createComponent();
        SwingUtilities.invokeAndWait(status::updateIfActive);
        List<String> texts = java.util.Arrays.stream(panel.getComponents()).filter(c -> c instanceof javax.swing.JLabel)
                .map(c -> ((javax.swing.JLabel) c).getText()).toList();
        // At this point only the setup question exists, counted as "1 Fragen".
        assertTrue(texts.contains("1 Fragen"), texts.toString());
    }

    @Test
    @Order(1)
    void gradesViewStoresTheKeyThatTheResultsCheckReads() throws Exception {
        // A new exam stores no key: the "Ergebnisse" tile's check (ResultsPage.getSubtitle) sends
        // the user to "Noten"; the key shown there passes it before "Noten" is left.
        assertNotNull(GradeSchemaPerspective.validateSchema());
        SwingUtilities.invokeAndWait(() -> window.openPerspective(window.getMainPerspectives().get(1), false, null));
        ExamTestSupport.waitForQueuedTasks();
        // Null after opening the grades perspective, which stores the key shown there.
        assertNull(GradeSchemaPerspective.validateSchema());
    }

    @Test
    @Order(3)
    void homeStatusStillFollowsTheExamAfterAPerspectiveSwitch() throws Exception {
        // The start page's status group (KlausApplication.createWizardPanel), then a tile opens the
        // participants perspective (StartPage's tile button) and a participant is added there.
        StatusGroupPanel status = new StatusGroupPanel();
        SwingUtilities.invokeAndWait(() -> window.openPerspective(window.getMainPerspectives().get(2), false, null));
        ExamTestSupport.waitForQueuedTasks();
        // Bert is added after the switch.
        KlausMain.createCourse("Bert", "Beispiel", "2", "4712", new String[0]);
        // The expected count is read from the database rather than fixed, since other tests add
        // participants too.
        int count = Application.getDatabase().countParticipants();
        SwingUtilities.invokeAndWait(status::updateIfActive);
        List<String> texts = new java.util.ArrayList<>();
        collectLabels(status.createComponent(), texts);
        assertTrue(texts.contains(count + " Teilnehmer"), texts.toString());
    }

    /**
     * Depth-first collection of JLabel texts into the given list; a label is not searched further.
     */
    private static void collectLabels(java.awt.Container container, List<String> texts) {
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof javax.swing.JLabel) {
                texts.add(((javax.swing.JLabel) child).getText());
            } else if (child instanceof java.awt.Container) {
                collectLabels((java.awt.Container) child, texts);
            }
        }
    }

    /**
     * The print tab's preview into the file, as in {@link #previewPrintsTheQuestionnaireToPdf()}, with
     * its box "repeat the header on every page" ticked or not; its first page's text.
     */
    private static String previewText(String name, boolean repeatHeader) throws Exception {
        File pdf = new File(home, name);
        // The "Antworten im Prüfungsbogen" tab's settings page.
        IntegratedSettingsPage tab = new IntegratedSettingsPage(true, () -> true, () -> true, PreviewMode.REGULAR);
        // The tab as the print perspective shows it (its settings loaded), then what
        // PrintActionListener does on the preview button, with the file dialog's answer given
        // and without the result dialog (no display).
        SwingUtilities.invokeAndWait(tab::refresh);
        // The box is found by its parameter's label text.
        AbstractButton repeat = find(tab, KlausApplicationParams.repeatHeaderParam.getName());
        // Clicked only when its state differs, because doClick toggles.
        if (repeat.isSelected() != repeatHeader) {
            SwingUtilities.invokeAndWait(repeat::doClick);
        }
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
        // startPrinting must accept the tab before the task runs.
        assertTrue(gen.startPrinting(tab));
        ActionRunner.runAndWait(gen.createTask());

        assertTrue(pdf.isFile(), "no PDF written");
        PdfReader reader = new PdfReader(pdf.getPath());
        // At least one page must exist before page 1 is read.
        assertTrue(reader.getNumberOfPages() >= 1);
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        return text;
    }

    @Test
    @Order(2)
    void resultsAnnouncementListsTheParticipantWithPoints() throws Exception {
        // Anna is added here without any answers.
        KlausMain.createCourse("Anna", "Muster", "1", "4711", new String[0]);
        File pdf = new File(home, "aushang.pdf");
        // What PrintActionListener2 does with the tab's default options.
        ResultAnnouncement announcement = new ResultAnnouncement(true, true, false, false, false, false, true,
                ResultAnnouncement.PARTICIPANT_NAME_HEADER, null, false);
        // The task is configured with the output folder, the one announcement, a fixed file name,
        // PDF only and the canonical language.
        ResultDocumentTask task = new ResultDocumentTask();
        task.configure(pdf.getParent(), List.of(announcement), null, new ConstantNameFileProvider(pdf.getName()),
                EnumSet.of(ResultFormat.PDF), null, null, null, de.talvano.common.Language.CANONICAL_LANGUAGE);
        // Blocks until the PDF is written.
        ActionRunner.runAndWait(task);

        assertTrue(pdf.isFile(), "no PDF written");
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        // Anna without answers has 0 points, 0%. The extracted text joins the name and the points
        // with no space between them.
        assertTrue(text.contains("Muster, Anna0 (0%)"), text);
    }

    @Test
    @Order(3)
    void sampleSolutionButtonWritesTheSolution() throws Exception {
        File pdf = new File(home, "musterloesung.pdf");
        // What the designer's sample-solution button runs when its dialog is confirmed
        // (KlausurView.createSampleSolutionButton), with the save dialog's answer given.
        ReportFileField path = new ReportFileField(FileDialogMode.SAVE_FILE, "pdf",
                RecoParams.klausSaveKlausurSamplesolution, "Musterloesung", KlausApplication.getFilePrefixSupplier()) {
            // runSelection does nothing, so no save dialog opens; the fixed path is given instead.
            @Override
            public void runSelection() {
            }

            @Override
            public String getSelectedPath() {
                return pdf.getPath();
            }
        };
        PrintExamsDialog dialog = new PrintExamsDialog(PreviewMode.SAMPLE_SOLUTION);
        // build, onShow and validateInput run on the event thread before the preview reads the
        // dialog's exam panel.
        SwingUtilities.invokeAndWait(() -> {
            dialog.build();
            dialog.onShow();
            dialog.validateInput();
        });
        new PdfPreviewAction(dialog.getExamPanel(), path, PdfPreviewAction.solutionSampleMessages).preview(null);
        // The preview queues its work, so the file exists only once the queue is empty.
        ExamTestSupport.waitForQueuedTasks();

        assertTrue(pdf.isFile(), "no sample solution written");
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        // The sample solution contains the question text.
        assertTrue(text.contains(QUESTION), text);
    }

    @Test
    @Order(4)
    void shuffledAnswersGiveVariantsThatThePreviewNames() throws Exception {
        // The designer's variants button opens the dialog; the user ticks "shuffle answers" and
        // confirms it.
        PermutationDialog dialog = new PermutationDialog();
        SwingUtilities.invokeAndWait(() -> {
            dialog.build();
            dialog.onShow();
            // The checkbox is found by its message text and ticked, then the dialog is confirmed.
            find(dialog.getContentPane(), Messages.getString("klausoptionsdialog.cb.permutations.answers")).doClick();
            dialog.submit();
        });
        FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
        // Shuffling gives three variants, named from "A".
        assertEquals(3, exam.getPermutationCount());
        assertEquals("A", exam.getPermutationName(0));
        String text = previewText("varianten.pdf", false);
        // The variant's name appears on a line of its own in the preview.
        assertTrue(text.lines().anyMatch(line -> line.trim().equals("A")), text);

        // The designer's .klaus import button is locked now, as its other editing actions are.
        CatalogLoader loader = new CatalogLoader();
        loader.execute();
        // A validation error on the loaded catalog shows that the designer is locked while
        // variants exist.
        assertNotNull(loader.getLoadedCatalogs().get(0).getValidationError());

        // The participants' mass change offers the variants and gives the chosen one.
        Course carla = KlausMain.createCourse("Carla", "Neu", "3", "4713", new String[0]);
        MassChangeKlausPermutation variant = new MassChangeKlausPermutation();
        // The component is created before reset and the selection, because the box it returns is
        // then used to choose the variant.
        AutoSizeComboBox box = (AutoSizeComboBox) variant.createComponent(null);
        variant.reset();
        assertTrue(variant.isApplicable(List.of(carla)));
        box.setSelectedItem("B");
        // The variants are numbered from zero: "A" is 0, so "B" is stored as "1".
        variant.applyTo(carla);
        assertEquals("1", carla.getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM));
    }

    @Test
    @Order(5)
    void resetDeletesTheVariants() throws Exception {
        // The File menu's reset dialog without its quiz, "Ergebnisse, Bögen und Varianten löschen"
        // chosen and confirmed; then the task it hands the runner.
        Config.setValue("klaus.dont_ask_obnoxious", "true", false);
        ExamResetDialog reset = new ExamResetDialog();
        SwingUtilities.invokeAndWait(() -> {
            reset.build();
            reset.onShow();
            // Chooses the option that deletes results, sheets and variants; validateInput must
            // accept it.
            find(reset.getContentPane(), Messages.getString("klausreset.rb.delete.permutations")).doClick();
            assertTrue(reset.validateInput());
        });
        // Runs the task that the dialog hands the runner, and waits for it to finish.
        ActionRunner.runAndWait(reset.getAction());
        assertEquals(0, KlausApplication.getExamModel().getPermutationCount(), "the reset deletes the variants");
        CatalogLoader loader = new CatalogLoader();
        loader.execute();
        // No validation error means the designer is unlocked again.
        assertNull(loader.getLoadedCatalogs().get(0).getValidationError(), "the designer is unlocked again");
    }

    @Test
    @Order(6)
    void separateAnswerSheetsHaveTheirAnswerBoxes() throws Exception {
        // The print tab's "Getrennte Antwortbögen" page, printed as its print button does: the
        // question sheet, then each participant's answer sheet, stored with the boxes it holds.
        SplitPagePanel tab = new SplitPagePanel(true, () -> true, () -> true, PreviewMode.REGULAR);
        SwingUtilities.invokeAndWait(tab::refresh);
        PrintExamsActionCreator print = new PrintExamsActionCreator(OutputMode.NORMAL, tab.createGenerator(), false) {
            @Override
            protected File chooseOutputFile() {
                // Printed into the temporary home under a fixed file name.
                return new File(home, "getrennt.pdf");
            }

            @Override
            protected ActionFinishedListener createFinishListener() {
                return () -> progressTask.cleanUp();
            }
        };
        assertTrue(print.startPrinting(tab));
        // Printing in normal mode stores each participant's answer sheet.
        ActionRunner.runAndWait(print.createTask());
        // Every participant added so far is checked.
        List<Course> participants = Application.getDatabase().getCourses();
        assertFalse(participants.isEmpty());
        for (Course participant : participants) {
            List<AnswerDao> sheets = participant.getEvaluationsFor(de.talvano.common.Language.getDefaultLanguage());
            assertFalse(sheets.isEmpty(), participant.getName());
            for (AnswerDao sheet : sheets) {
                // Each stored sheet's XML must contain a checkbox element.
                assertTrue(sheet.getXml().contains("<CHECKBOX"), sheet.getXml());
            }
        }
    }

    @Test
    @Order(1)
    void separateSheetsPrintThePartHeading() throws Exception {
        // The part's heading, the sub-heading that the designer's save keeps at the part's start
        // (SaveQcAction): on the question sheet, as on "Antworten im Prüfungsbogen", and on the
        // answer sheet with "Zwischenüberschriften auf dem Antwortbogen" ticked. Default last.
        Frage heading = KlausApplication.getExamModel().getRootBlock().getChildren().get(0).getBlock().getChildren()
                .stream().map(QuestionBlockChild::getQuestion).filter(q -> q != null && q.isSubHeading()).findFirst().orElseThrow();
        // The text is stored on the part's sub-heading item before previewing.
        heading.setTextRep("Teil Geografie");
        heading.save();
        String box = "Zwischenüberschriften auf dem Antwortbogen";
        // The first page with the box ticked.
        String questions = boxPreviewText(box, true, false);
        // The last page with the box ticked.
        String answers = boxPreviewText(box, true, true);
        // The heading is emptied, and the box is set back unticked, before the assertions, so the
        // exam and the page stay as they were.
        heading.setTextRep("");
        heading.save();
        boxPreviewText(box, false, true);
        assertTrue(questions.contains("Teil Geografie"), questions);
        assertTrue(answers.contains("Teil Geografie"), answers);
    }

    @Test
    @Order(7)
    void failedPreviewLeavesNoSampleParticipantBehind() throws Exception {
        // "Frage- und Antwortbögen in getrennten PDF-Dateien" into a folder where a folder holds
        // the answer sheets' file name: the preview fails, and its sample sheet is dropped again.
        SplitPagePanel tab = splitPage();
        // The combo box that selects how the PDFs are composed.
        javax.swing.JComboBox<?> merge = ExamTestSupport.findCombo(tab, PdfCompositionMode.class);
        // Two separate PDF files: a question file and an answer file.
        SwingUtilities.invokeAndWait(() -> merge.setSelectedItem(PdfCompositionMode.TWO_MERGED));
        File folder = new File(home, "getrennt");
        // A folder is created where the answer sheets' file should go, so writing it fails; mkdirs
        // must return true, creating it anew.
        assertTrue(new File(folder, "Antwortbogen.pdf").mkdirs());
        // Counted before the preview, to show afterwards that the sample participant is gone.
        int courses = Application.getDatabase().countParticipants();
        preview(tab, folder);
        // The error message, shown by the runner, is closed.
        javax.swing.JDialog message = null;
        // Polls every 100 ms for up to 30 seconds, keeping the last showing dialog it finds.
        for (long end = System.currentTimeMillis() + 30_000; message == null && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                message = window.isShowing() && window instanceof javax.swing.JDialog
                        ? (javax.swing.JDialog) window : message;
            }
        }
        // Closes the error message on the event thread, then waits for what closing it queues.
        SwingUtilities.invokeAndWait(message::dispose);
        ExamTestSupport.waitForQueuedTasks();
        assertEquals(courses, Application.getDatabase().countParticipants());
    }

    @Test
    @Order(8)
    void designerStoresTheNewQuestionThatTheResultsCheckReads() throws Exception {
        // In the designer the user selects the part, clicks "new free-text question" and confirms
        // its dialog (KlausurView.createTypedButton); "Ergebnisse" checks the exam model
        // (KlausApplication.checkExamErrors) before leaving the designer stores it. Last, as the
        // designer's saves store the exam as the designer holds it.
        SwingUtilities.invokeAndWait(() -> window.openPerspective(ExamStructurePerspective.getInstance(), false, null));
        ExamTestSupport.waitForQueuedTasks();
        KlausurView view = KlausurView.getInstance();
        SwingUtilities.invokeAndWait(() -> {
            // Selects the first catalog row as the place for the new question.
            view.selectItem(SingleCatalogDesigner.getFirstCatalog().getElements().get(0), null, false);
            view.freeTextView.onShow();
            view.freeTextView.setQuestion(view.getSelectedBlock());
            ((javax.swing.text.JTextComponent) view.freeTextView.getFocusComponent()).setText("Wozu dient ein Netz?");
            // submit acts as the dialog's OK, which stores the question.
            view.freeTextView.submit();
        });
        ExamTestSupport.waitForQueuedTasks();
        // In thousandths: the setup question's 2000 plus the new question's 1000 make 3000.
        assertEquals(2000 + 1000, ScoreCache.sumMaxPoints(), "the question's 2 points and the new one's 1");
    }

    /**
     * Depth-first search for the first button with exactly this text; null when there is none.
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
}
