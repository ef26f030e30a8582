/*
 * Exercises the questionnaire designer end to end against a file database made in a temporary home
 * directory. A single static setup builds the schema, an area, an anonymous one-wave project with
 * one offline course, and opens that project for every test. Most tests build a catalog in memory,
 * store it with SaveQcAction and read it back with CatalogLoader through saveAndLoad, then compare
 * texts, settings or database rows. Others open the question page or its dialogs and drive them
 * from the test thread by clicking buttons, answering confirmation panes and polling
 * Window.getWindows until a dialog shows. The tests with @Order numbers share the project's wave,
 * its stored questionnaire record and the PDFs written into the home directory, so they must run
 * in their numbered sequence.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The survey program's questionnaire designer on a project of a new server database (the survey
 * program's schema, as the login server makes it; the project as CreateProjectTask makes it): a
 * questionnaire designed in the structure view, saved by the catalog list's save button
 * (SaveQcAction) and loaded again (CatalogLoader) as the question perspective does on opening;
 * printed for its wave as the print page's button does (QuestionnairePrintTask); a block filtered
 * in the filter view (FilterEditor2).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuestionnaireDesignTest {

    @TempDir
    static File home;
    /**
     * The user.home value found at start, kept so close() can put it back once the database is
     * closed.
     */
    private static String userHome;

    /**
     * Runs once before all tests, in a fixed order: home redirected, program initialized, database
     * connected and given its schema, the ready hook fired, and only then the area, project and
     * course are created, since each of those writes to the database. The course made here is the
     * project's one wave, which the ordered tests read as getCourses().get(0).
     */
    @BeforeAll
    static void newProject() throws Exception {
        userHome = System.getProperty("user.home");
        // Set before Initializer.initialize runs, so every path the program derives from user.home
        // during and after initialization lands inside the temporary directory rather than the
        // real home.
        System.setProperty("user.home", home.getPath());
        QuestorProApplication app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        // The file database is created under the temporary home with the name "zensus"; it lives
        // only as long as the directory does.
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "zensus"));
        // The schema is created on the empty database before onDatabaseReady, so the hook sees the
        // finished tables.
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        // As ZensusServer.createFirstAccount on a new database: past the root area's id.
        Initializer.getDbmsSettings().nextSequence("fachseq");
        // Global evaluations are loaded before Evaluation.create, which is handed
        // GlobalEvaluation.NONE from that set.
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        Area2 area = Area2.create("Institut", Area2.getRoot());
        Evaluation project = Evaluation.create("Lehrevaluation", area, GlobalEvaluation.NONE);
        project.setParticipantType(ParticipantType.ANONYMOUS_NOGROUPS, false, true);
        // One wave with one questionnaire: the catalog check in
        // printedQuestionnaireShowsItsQuestions relies on this to give the wave the project's
        // single questionnaire.
        project.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        project.setLanguages(List.of(Language.getDefaultLanguage()));
        // Saved before the course is made and again after it, so the stored project also reflects
        // what createOffline added.
        project.save();
        Course.createOffline(project, "Lehrevaluation");
        project.save();
        // Opens the project as the program's current one; from here on tests reach it through
        // Application.getDatabase().
        SurveyTestSupport.openProject(app, project);
    }

    /**
     * Tears down in the reverse order of setup: the project is closed first, then registries
     * cleared, then the connection closed and the ready hook fired again with no database, and
     * user.home is restored last, after nothing reads it any more.
     */
    @AfterAll
    static void close() throws Exception {
        SurveyTestSupport.closeProject();
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        Initializer.onDatabaseReady();
        System.setProperty("user.home", userHome);
    }

    @Test
    void designedQuestionnaireIsSavedAndLoadedAgain() throws Exception {
        // The new catalog of an empty project (QuestionPerspectivePage.onEmpty), named in its editor.
        Survey catalog = Survey.create(false);
        catalog.setName("Kursbefragung");
        Language language = catalog.getLanguage();
        // What the new-element dialogs' editors make, where the structure view puts them.
        MultipleChoiceQuestion choice = new MultipleChoiceQuestion("Wie zufrieden sind Sie mit dem Kurs?", language,
                List.of("sehr", "etwas", "gar nicht"), Map.of("sehr", 1, "etwas", 2, "gar nicht", 3),
                Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED);
        // The middle argument is the position among the catalog's top-level elements: 0, 1 and 2
        // here give choice, free text, block.
        catalog.insertElement(choice, 0, 1);
        catalog.insertElement(new FreeTextQuestion(language, "Was sollte verbessert werden?", false, false, 7), 1, 1);
        QuestionBlock2 block = new QuestionBlock2(language, "Details", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        catalog.insertElement(block, 2, 1);
        // Inserted into the block, not the catalog, so after loading it must be found only under
        // savedBlock.getElements().
        block.insertElement(new FreeTextQuestion(language, "Welche Themen haben gefehlt?", false, false, 7), 0, 1);

        Survey loaded = saveAndLoad(catalog, "Kursbefragung");
        // A raw cast to a list of items, so the loaded elements can be indexed by their stored
        // position and cast to each concrete type.
        List<Item<?>> elements = (List) loaded.getElements();
        MultipleChoiceQuestion savedChoice = (MultipleChoiceQuestion) elements.get(0);
        assertEquals("Wie zufrieden sind Sie mit dem Kurs?", savedChoice.getQuestionText());
        assertEquals(List.of("sehr", "etwas", "gar nicht"), savedChoice.getAnswers());
        assertEquals("Was sollte verbessert werden?", ((FreeTextQuestion) elements.get(1)).getQuestionText());
        QuestionBlock2 savedBlock = (QuestionBlock2) elements.get(2);
        assertEquals("Details", savedBlock.getHeading());
        assertEquals("Welche Themen haben gefehlt?",
                ((FreeTextQuestion) savedBlock.getElements().get(0)).getQuestionText());
    }

    /**
     * Runs first of all tests; it leaves behind the wave's assignment, the stored questionnaire
     * record and bogen.pdf, which the tests of order 2 to 5 use.
     */
    @Test
    @Order(1) // while the project holds no other questionnaire, as the catalog check asks
    void printedQuestionnaireShowsItsQuestions() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Druckbogen");
        Language language = catalog.getLanguage();
        catalog.insertElement(new MultipleChoiceQuestion("Wie oft waren Sie da?", language,
                List.of("immer", "selten"), Map.of("immer", 1, "selten", 2), Collections.emptyList(), null, false,
                MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED), 0, 1);
        catalog.insertElement(new FreeTextQuestion(language, "Was hat Ihnen gefallen?", false, false, 3), 1, 1);
        catalog.insertElement(new NumberItem(language, "Wie viele Termine?", false, 0, 20, false, List.of()), 2, 1);
        // Stored without saveAndLoad because only the stored catalog is needed; the catalog check
        // below reads the project's questionnaires from the database.
        SaveQcAction saver = new SaveQcAction();
        saver.setCatalogsToSave(List.of(catalog));
        saver.execute();
        // Leaving the question perspective runs its catalog check: the wave gets the one questionnaire.
        new CatalogAssignmentCheck().execute();
        // The course created in setup; at order 1 it is still the project's only course.
        Course wave = Application.getDatabase().getCourses().get(0);
        assertEquals(List.of("Druckbogen"), wave.getAllGroups().stream().map(c -> c.getName()).toList());
        // Taken off the wave, the one questionnaire is given back when the perspective is entered.
        wave.addGroups(List.of());
        wave.save();
        new SaveCatalogAssignmentAction().execute();
        assertEquals(List.of("Druckbogen"), wave.getAllGroups().stream().map(c -> c.getName()).toList());

        // A print whose sheet can't be written leaves no questionnaire record to stand for the wave.
        PlaceholderFiller failing = new PlaceholderFiller();
        failing.setOutputMode(OutputMode.NORMAL);
        failing.configure(wave, null, language, null);
        failing.setOutputPath(new File(home, "fehlt/bogen.pdf").getPath());
        assertThrows(Exception.class, failing::execute);
        // After the failed print the wave must still have no questionnaire record for the
        // language; the later successful print is the one that creates it.
        assertTrue(wave.getEvaluationsFor(language).isEmpty());

        // What QuestionnaireCreateAction.getAction gives for "Fragebögen für den Druck" into one file.
        PrintOptions options = new PrintOptions();
        // The same option set is built again in the order-3 and order-4 tests; only the wave list
        // and the merged file change.
        options.questionnaires = List.of(wave);
        // A HashSet of the languages in the wave's groups, here just the default language of the
        // single questionnaire.
        options.languages = new HashSet<>(wave.getLanguagesInGroups());
        options.printMode = OutputMode.NORMAL;
        // Every sheet goes into this one file; the order-5 test later imports it as the wave's own
        // PDF.
        options.mergedOutputFile = new File(home, "bogen.pdf");
        options.outputDir = home;
        options.duplexMode = DuplexAdjustment.NO_DUPLEX;
        QuestionnairePrintTask task = new QuestionnairePrintTask(options, null);
        task.execute();

        // A null report means the print collected no errors while it ran.
        assertEquals(null, task.getErrorReport());
        // The print's file of the wave is named by its default pattern, the wave filled in.
        assertEquals("quest_Lehrevaluation", new File(new FileNameBuilder("quest_$$welle$$", PathMode.SURVEY)
                .buildSurveyPath(wave, language, home)).getName());
        // PDFTextStripper extracts the page text in reading order; each assertion passes the whole
        // text as its message, so a failure shows what was printed instead.
        try (PDDocument pdf = PDDocument.load(options.mergedOutputFile)) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("Wie oft waren Sie da?"), text);
            assertTrue(text.contains("selten"), text);
            assertTrue(text.contains("Was hat Ihnen gefallen?"), text);
            assertTrue(text.contains("Wie viele Termine?"), text);
            // No message key without its text, no placeholder left unfilled.
            assertTrue(!text.contains("XX") && !text.contains("$$"), text);
        }
        // The stored questionnaire knows where its answer fields are, for the recognition.
        String fields = AnswerDao.loadFromDB2(wave.getLanguageId(language)).getXml();
        assertTrue(fields.contains("<MCQUESTION") && fields.contains("<FREEQUESTION"), fields);
        assertTrue(fields.contains("NUM_RECO_QUESTION"), fields);
    }

    /**
     * Needs the questionnaire record stored by the order-1 print, through which the reprint action
     * finds the calibration sheet.
     */
    @Test
    @Order(2) // on the questionnaire printed above
    void calibrationSheetIsFoundForReprint() throws Exception {
        Course wave = Application.getDatabase().getCourses().get(0);
        Language language = Language.getDefaultLanguage();
        // The calibration sheet as the print of a designed sheet makes it (PdfGenerationTask).
        CalibrationSheetGenerator calibration = new CalibrationSheetGenerator();
        // Configures the generator for the wave and target file; nothing is written until execute
        // below.
        calibration.createEvaluationSheet(wave, language, new File(home, "kalibrierung.pdf"), null);
        calibration.execute();

        // "Kalibrierungsbogen erneut drucken" finds it through the wave's questionnaire (it refused before).
        assertNull(new PrintCalibrationSheetAction().check(List.of(wave)));
        // The record's calibration id points at a course of its own; its language id is used to
        // test that a PDF is stored for the sheet.
        Course sheet = Course.loadById(AnswerDao.loadFromDB2(wave.getLanguageId(language)).getCalibrationId());
        assertTrue(AnswerDao.hasPdf(sheet.getLanguageId(Language.getDefaultLanguage())));
        // The sheet has no title: its header shows no "null" in place of one.
        try (PDDocument pdf = PDDocument.load(new File(home, "kalibrierung.pdf"))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("Kalibrierungsbogen vom") && !text.contains("null"), text);
        }
        // The sheet's own course is no wave of the project.
        Application.getDatabase().resetCourseStats();
        assertEquals(List.of(wave), Application.getDatabase().getCourses());
    }

    /**
     * Runs after the order-2 test has stored a calibration sheet for the wave, so the merged print
     * is expected to carry it ahead of or beside the questionnaire.
     */
    @Test
    @Order(3) // on the wave whose calibration sheet was made above
    void printIntoOneFileCarriesTheCalibrationSheet() throws Exception {
        Course wave = Application.getDatabase().getCourses().get(0);
        // "Fragebögen für den Druck" into one file, as in the first print.
        PrintOptions options = new PrintOptions();
        options.questionnaires = List.of(wave);
        options.languages = new HashSet<>(wave.getLanguagesInGroups());
        options.printMode = OutputMode.NORMAL;
        options.mergedOutputFile = new File(home, "mitkalibrierung.pdf");
        options.outputDir = home;
        options.duplexMode = DuplexAdjustment.NO_DUPLEX;
        // Written into a separate file, so bogen.pdf from the first print stays unchanged for the
        // order-5 test.
        new QuestionnairePrintTask(options, null).execute();

        try (PDDocument pdf = PDDocument.load(options.mergedOutputFile)) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("Kalibrierungsbogen vom") && text.contains("Wie oft waren Sie da?"), text);
        }
    }

    /**
     * Builds the translation tree from a stored catalog and renders its contact-list node, which
     * must produce a label rather than an exception.
     */
    @Test
    void translationTreeShowsTheContactLists() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Übersetzungsbogen");
        catalog.insertElement(new FreeTextQuestion(catalog.getLanguage(), "Ihr Hinweis?", false, false, 3), 0, 1);
        Survey loaded = saveAndLoad(catalog, "Übersetzungsbogen");
        // The translation view's tree: its last node gathers the catalog's contact lists.
        DefaultMutableTreeNode root = new QuestionTreeModel(null, null).createNode(loaded);
        DefaultMutableTreeNode contacts = (DefaultMutableTreeNode) root.getLastChild();
        // The tree's renderer shows it (it threw "Not allowed:Kontaktlisten").
        String label = new QuestionTree(new DefaultTreeModel(new DefaultMutableTreeNode()))
                .convertValueToText(contacts, false, true, false, 0, false);
        assertTrue(label.contains("Kontaktlisten"), label);
        // The node must have children and its first one must hold a Context2, one of the catalog's
        // contact lists.
        assertTrue(contacts.getChildCount() > 0 && QuestionTree.itemOf(contacts.getFirstChild()) instanceof Context2);
    }

    @Test
    void translationIsStoredAndShownAgain() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Sprachbogen");
        Language german = catalog.getLanguage();
        Language english = Language.getLanguage("en");
        FreeTextQuestion question = new FreeTextQuestion(german, "Was lesen Sie gern?", false, false, 3);
        catalog.insertElement(question, 0, 1);
        // The translation view's language settings add English; its editor takes the English text.
        catalog.setAdditionalLanguages(List.of(english), true);
        question.setTextFor(english, "What do you like to read?");
        Survey loaded = saveAndLoad(catalog, "Sprachbogen");
        assertEquals("What do you like to read?", loaded.getQuestions(false).get(0).getTextFor(english));
        // Saved once more, as after the next change (the catalog's texts of both languages are stored again).
        assertEquals("What do you like to read?",
                saveAndLoad(loaded, "Sprachbogen").getQuestions(false).get(0).getTextFor(english));

        // The contact list "Alle Fragen" in the translation view's editor: its name in each language.
        Context2 all = loaded.getBlocks().get(0);
        AbstractBlockEditor editor = AbstractBlockEditor.createEditorWithIds(Context2.class, false, false, false);
        editor.setItem(all);
        editor.showItem(all);
        // The editor is given the list and shows it; afterwards its German name must still read
        // "Alle Fragen".
        assertEquals("Alle Fragen", all.getName(german));
    }

    @Test
    void translatedChoiceQuestionKeepsANewAnswer() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Sprachauswahl");
        Language german = catalog.getLanguage();
        Language english = Language.getLanguage("en");
        MultipleChoiceQuestion choice = new MultipleChoiceQuestion("Wie kommen Sie?", german, List.of("Bus", "Rad"),
                Map.of("Bus", 1, "Rad", 2), Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0,
                AnswerOrder.AS_DISPLAYED);
        catalog.insertElement(choice, 0, 1);
        catalog.setAdditionalLanguages(List.of(english), true);
        choice.setTextFor(english, "How do you come?");
        // English answers are set after English was added to the catalog, each at the position of
        // its German counterpart.
        choice.setAnswersIn(english, List.of("bus", "bike"));
        MultipleChoiceQuestion saved = (MultipleChoiceQuestion) saveAndLoad(catalog, "Sprachauswahl").getElements().get(0);
        // The choice editor's answer table gets a third row in both languages (MultipleChoiceEditor.showItem).
        saved.setAnswersIn(german, List.of("Bus", "Rad", "Auto"));
        saved.setAnswersIn(english, List.of("bus", "bike", "car"));
        MultipleChoiceQuestion again = (MultipleChoiceQuestion) saveAndLoad(saved.getSurvey(), "Sprachauswahl")
                .getElements().get(0);
        // getValuesFor lists the answers of one language in their order, so all three must be
        // present in both.
        assertEquals(List.of("Bus", "Rad", "Auto"), again.getValuesFor(german));
        assertEquals(List.of("bus", "bike", "car"), again.getValuesFor(english));
    }

    @Test
    void batteryKeepsItsQuestions() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Batteriebogen");
        Language language = catalog.getLanguage();
        // What the "Neue Fragenbatterie" dialog's editor builds (QuestionBatteryEditor.buildBattery),
        // its heading shown on the sheet.
        Overlay battery = new Overlay(language, "Wie zufrieden sind Sie mit", "", false, false,
                RepeatScope.VERANSTALTUNG, false, true, ColumnLayout.ANSWERS_IN_COLUMNS);
        catalog.insertElement(battery, 0, 1);
        List<MultipleChoiceQuestion> rows = new ArrayList<>();
        for (String row : List.of("den Lesesälen", "dem Angebot")) {
            rows.add(new MultipleChoiceQuestion(row, language, List.of("zufrieden", "unzufrieden"),
                    Map.of("zufrieden", 1, "unzufrieden", 2), Collections.emptyList(), null, false,
                    MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED));
        }
        // The rows become the battery's items; the size check before the save confirms both were
        // taken.
        battery.setQuestions(rows);
        battery.setHeadingNumber("B1");
        battery.setIntroduction("Bitte kreuzen Sie an.");
        assertEquals(2, battery.getItems().size());
        Overlay loaded = (Overlay) saveAndLoad(catalog, "Batteriebogen").getElements().get(0);
        assertEquals(List.of("den Lesesälen", "dem Angebot"),
                loaded.getItems().stream().map(MultipleChoiceQuestion::getQuestionText).toList());
        // The shown heading is stored as the block's sub-heading and read back (tree label, print).
        assertEquals("Wie zufrieden sind Sie mit", loaded.getTextFor(language));
        assertTrue(loaded.isHeadingShown());
        assertEquals("Wie zufrieden sind Sie mit", loaded.getHeading());
        assertEquals("B1", loaded.getHeadingNumber());
        assertEquals("Bitte kreuzen Sie an.", loaded.getIntroduction());
        // The filter view's battery editor lists the rows.
        AbstractBlockEditor editor = AbstractBlockEditor.createNoSubmitEditorSimple2((Class) Overlay.class, false);
        editor.setItem(loaded);
        // texts gathers every text component's content; one of them must list the two rows, one
        // per line, in their order.
        assertTrue(texts(editor.getPanel()).contains("den Lesesälen\ndem Angebot"));
    }

    @Test
    void batteryKeepsItsTranslatedPopUpLink() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Batteriesprachen");
        Language german = catalog.getLanguage();
        Language english = Language.getLanguage("en");
        Overlay battery = new Overlay(german, "Wie zufrieden sind Sie mit", "", false, false,
                RepeatScope.VERANSTALTUNG, false, true, ColumnLayout.ANSWERS_IN_COLUMNS);
        catalog.insertElement(battery, 0, 1);
        battery.setQuestions(List.of(new MultipleChoiceQuestion("dem Angebot", german, List.of("zufrieden", "unzufrieden"),
                Map.of("zufrieden", 1, "unzufrieden", 2), Collections.emptyList(), null, false,
                MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED)));
        // English added as in the translation view; the battery editor's English row takes the pop-up link.
        catalog.setAdditionalLanguages(List.of(english), true);
        // The German and English links are set separately; only the English one is checked after
        // loading, since it lives on the translated row.
        battery.setPopUpLink(german, "Hinweise", true);
        battery.setPopUpLink(english, "Notes", true);
        Overlay loaded = (Overlay) saveAndLoad(catalog, "Batteriesprachen").getElements().get(0);
        assertEquals("Notes", loaded.getPopUpLink(english));
    }

    @Test
    void paperViewBatteryEditorKeepsTheTextSize() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Batterieschrift");
        Language language = catalog.getLanguage();
        Overlay battery = new Overlay(language, "Wie zufrieden sind Sie mit", "", false, false,
                RepeatScope.VERANSTALTUNG, false, true, ColumnLayout.ANSWERS_IN_COLUMNS);
        catalog.insertElement(battery, 0, 1);
        battery.setQuestions(List.of(new MultipleChoiceQuestion("dem Angebot", language, List.of("zufrieden", "unzufrieden"),
                Map.of("zufrieden", 1, "unzufrieden", 2), Collections.emptyList(), null, false,
                MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED)));
        // Set before the save, so the loaded battery carries it into the editor below.
        battery.setTextSizeCode(TextSizeOption.BIG.getCode());
        Overlay loaded = (Overlay) saveAndLoad(catalog, "Batterieschrift").getElements().get(0);
        // The paper view's battery editor (PaperView.createEditor) shows the battery and writes all
        // its fields back on a change (EditorDataListener).
        AbstractBlockEditor editor = AbstractBlockEditor.createEditorSimple((Class) Overlay.class, true);
        editor.setItem(loaded);
        // setItem fills the editor from the battery and saveItem writes every field back; the text
        // size must survive that round trip.
        editor.saveItem(loaded);
        // The size code is read back through the first row's getTitle4, where the battery keeps
        // it.
        assertEquals(TextSizeOption.BIG.getCode(), loaded.getFirstQuestion().getTitle4());
    }

    @Test
    void paperViewExplanationEditorKeepsTheAlignment() throws Exception {
        Survey catalog = Survey.create(false);
        ExplanationElement explanation = new ExplanationElement(catalog.getLanguage(), "Nun zur Lehrkraft.", "",
                false, CatalogType.DEFAULT);
        catalog.insertElement(explanation, 0, 1);
        // "Rechts" chosen earlier in the paper view's explanation editor, which then shows the
        // element again and writes its fields back on the next change.
        explanation.setImageSetting(TextAlignment.RIGHT);
        AbstractBlockEditor editor = AbstractBlockEditor.createEditorSimple((Class) ExplanationElement.class, true);
        editor.setItem(explanation);
        editor.saveItem(explanation);
        assertEquals(TextAlignment.RIGHT, explanation.getTextAlignment());
    }

    /**
     * Collects the text of every JTextComponent under the component, depth first and in child
     * order; an empty list means no text component was found.
     */
    private static List<String> texts(java.awt.Component component) {
        List<String> texts = new ArrayList<>();
        if (component instanceof javax.swing.text.JTextComponent text) {
            texts.add(text.getText());
        }
        // Every Swing component is an AWT Container, so text components are descended into as
        // well; their children, if any, add their own texts.
        if (component instanceof java.awt.Container container) {
            for (java.awt.Component child : container.getComponents()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    /**
     * Checks that leaving the question page stores a catalog the page holds but that was never
     * saved.
     */
    @Test
    void leavingTheQuestionPerspectiveSavesTheDesign() throws Exception {
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        // rebuild, refresh and the wait make the page ready as on opening; the same four steps
        // open the page in many tests below.
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        Survey catalog = Survey.create(false);
        catalog.setName("Ungespeichert");
        catalog.insertElement(new FreeTextQuestion(catalog.getLanguage(), "Noch etwas?", false, false, 3), 0, 1);
        page.addCatalog(catalog);
        // What the window runs when another perspective is chosen, without a save before.
        ActionRunner.enqueueAction(page.createAction());
        // Waited on twice, so work that the action itself queues while it runs has also finished
        // before the catalogs are loaded.
        ExamTestSupport.waitForQueuedTasks();
        ExamTestSupport.waitForQueuedTasks();
        CatalogLoader loader = new CatalogLoader();
        loader.execute();
        // orElseThrow fails the test when no catalog named "Ungespeichert" was stored.
        Survey stored = loader.getLoadedCatalogs().stream().filter(c -> c.getName().equals("Ungespeichert"))
                .findFirst().orElseThrow();
        assertEquals("Noch etwas?", ((FreeTextQuestion) stored.getElements().get(0)).getQuestionText());
    }

    /**
     * Annotated as order 3 so it runs after the print, which needs a project holding a single
     * questionnaire; it adds further catalogs.
     */
    @Test
    @Order(3) // after the print, which needs a project of one questionnaire
    void exportWithoutSelectionTakesTheQuestionnaires() throws Exception {
        // The question perspective saves its wastebin with the catalogs; a questionnaire follows it.
        Survey wastebin = Survey.create(true);
        wastebin.setName("Papierkorb");
        SaveQcAction saver = new SaveQcAction();
        saver.setCatalogsToSave(List.of(wastebin));
        saver.execute();
        Survey second = Survey.create(false);
        second.setName("Zweitbogen");
        saveAndLoad(second, "Zweitbogen");
        Evaluation project = Application.getDatabase();
        // Refreshed so the project's catalog list includes both catalogs stored just before.
        project.refreshCatalogItems();
        // The export dialog's loop when no catalog is selected (QuestionnaireExportDialog.doAction).
        List<FragenkatalogQuestionCatalog> exported = new ArrayList<>();
        for (int i = 0; i < project.getCatalogCount(); i++) {
            exported.add(project.getCatalog(i));
        }
        // Equality means the catalogs reached by index are exactly the project's questionnaires,
        // in the same order, although a wastebin was stored before the last of them.
        assertEquals(project.getQuestionnaires(), exported);
    }

    /**
     * Uses a wave of its own, so the project's first wave keeps its single questionnaire for the
     * tests before it.
     */
    @Test
    @Order(4) // on a wave of its own, after the tests of the project's one wave
    void failedPrintReportsItsCause() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Langbogen");
        Language language = catalog.getLanguage();
        // More answers than one page holds.
        List<String> answers = new ArrayList<>();
        Map<String, Integer> codes = new HashMap<>();
        // Worked example: the loop gives 200 answers, "Antwort 1" with code 1 up to "Antwort 200"
        // with code 200, far more than one page holds.
        for (int i = 1; i <= 200; i++) {
            answers.add("Antwort " + i);
            codes.put("Antwort " + i, i);
        }
        catalog.insertElement(new MultipleChoiceQuestion("Wo waren Sie?", language, answers, codes,
                Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED), 0, 1);
        SaveQcAction saver = new SaveQcAction();
        saver.setCatalogsToSave(List.of(catalog));
        saver.execute();
        Evaluation project = Application.getDatabase();
        project.refreshCatalogItems();
        Course wave = Course.createOffline(project, "Langwelle");
        // The waves page's catalog assignment tab (CatalogueAssignmentTab.commit).
        wave.addGroups(project.getQuestionnaires().stream().filter(c -> c.getName().equals("Langbogen")).toList());
        wave.save();

        PrintOptions options = new PrintOptions();
        options.questionnaires = List.of(wave);
        options.languages = new HashSet<>(wave.getLanguagesInGroups());
        options.printMode = OutputMode.NORMAL;
        options.mergedOutputFile = new File(home, "langbogen.pdf");
        options.outputDir = home;
        options.duplexMode = DuplexAdjustment.NO_DUPLEX;
        // The task is constructed when the method reference is evaluated, before assertThrows is
        // entered; only execute runs inside the assertion.
        Exception failure = assertThrows(Exception.class, new QuestionnairePrintTask(options, null)::execute);
        // The page break's own message, not that of closing the failed document again.
        assertTrue(failure.getMessage().contains(
                Messages.getString("acpq.er.not.all.answers.on.same.page", "Wo waren Sie?")), failure.getMessage());
    }

    /**
     * Needs bogen.pdf from the order-1 print; a new wave holds the same questionnaire, Druckbogen,
     * so the PDF fits it.
     */
    @Test
    @Order(5) // on a wave of its own, with the sheet printed by the first print as its own PDF
    void interruptedOwnPdfResumesWithItsPdf() throws Exception {
        Evaluation project = Application.getDatabase();
        Course wave = Course.createOffline(project, "Eigenwelle");
        wave.addGroups(project.getQuestionnaires().stream().filter(c -> c.getName().equals("Druckbogen")).toList());
        wave.save();
        Language language = Language.getDefaultLanguage();
        // The waves page's "Eigenes PDF" wizard (UserDesignedPdfAction): the PDF chosen, "Weiter", then "Unterbrechen".
        PdfSelectionStep.fileChooser.setFile(new File(home, "bogen.pdf"));
        CustomPdfImportWizard first = new CustomPdfImportWizard(wave, language);
        // onShow and the click run on the event thread, as a user's click would.
        SwingUtilities.invokeAndWait(() -> {
            first.onShow();
            first.nextButton.doClick();
        });
        ExamTestSupport.waitForQueuedTasks();
        // An empty invokeAndWait returns only after every event already queued on the event thread
        // has run, including those posted by the finished tasks.
        SwingUtilities.invokeAndWait(() -> { });
        ActionRunner.runAndWait(first.createInterruptAction());

        // Opened again it resumes after the first step; back there, the stored PDF is still chosen.
        CustomPdfImportWizard second = new CustomPdfImportWizard(wave, language);
        SwingUtilities.invokeAndWait(() -> {
            second.onShow();
            second.backButton.doClick();
        });
        // No error message means the step still has the stored PDF selected.
        assertNull(second.getErrorMessage());
    }

    @Test
    void subHeadingsAndImagesStayThroughTheSave() throws Exception {
        File png = new File(home, "bild.png");
        // A 20 by 20 PNG, written into the home directory, for the image element.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        Survey catalog = Survey.create(false);
        catalog.setName("Personenbogen");
        Language language = catalog.getLanguage();
        catalog.insertElement(new FreeTextQuestion(language, "Was studieren Sie?", false, false, 3), 0, 1);
        // What the "Neue Zwischenüberschrift" dialog's editor makes (TextEditor).
        catalog.insertElement(new SubHeadingQuestion(language, "Angaben zur Person", true, CatalogType.DEFAULT), 1, 1);
        catalog.insertElement(new FreeTextQuestion(language, "Wie alt sind Sie?", false, false, 3), 2, 1);
        catalog.insertElement(new SubHeadingQuestion(language, "Zweiter Teil", true, CatalogType.DEFAULT), 3, 1);
        catalog.insertElement(new FreeTextQuestion(language, "Noch etwas?", false, false, 3), 4, 1);
        // What the "Neues Bild" dialog's editor makes (ImageEditor).
        catalog.insertElement(new Stamp(language, "Lageplan", false, png, 50, 50, CatalogType.DEFAULT), 5, 1);
        Survey loaded = saveAndLoad(catalog, "Personenbogen");
        // Layout markers, which the loaded list may hold besides the inserted elements, and the
        // image are skipped; questions give their question text, other elements their text.
        assertEquals(List.of("Was studieren Sie?", "Angaben zur Person", "Wie alt sind Sie?", "Zweiter Teil",
                "Noch etwas?"), loaded.getElements().stream()
                .filter(e -> !(e instanceof LayoutMarker || e instanceof Stamp))
                .map(e -> e instanceof AbstractQuestion<?> q ? q.getQuestionText() : e.getText()).toList());
        // Since index 5 of the unfiltered list is the image, no extra element precedes it in the
        // loaded list.
        assertTrue(loaded.getElements().get(5) instanceof Stamp);
    }

    /**
     * Checks that a question removed beside a block holding a sub-heading lands in the wastebin
     * and is stored there.
     */
    @Test
    void elementGoesToTheWastebinBesideASubHeadingInABlock() throws Exception {
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        Survey catalog = Survey.create(false);
        catalog.setName("Papierkorbbogen");
        Language language = catalog.getLanguage();
        FreeTextQuestion question = new FreeTextQuestion(language, "Was fehlt?", false, false, 3);
        catalog.insertElement(question, 0, 1);
        QuestionBlock2 block = new QuestionBlock2(language, "Details", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        catalog.insertElement(block, 1, 1);
        block.insertElement(new SubHeadingQuestion(language, "Zum Kurs", true, CatalogType.DEFAULT), 0, 1);
        block.insertElement(new FreeTextQuestion(language, "Welche Themen?", false, false, 3), 1, 1);
        page.addCatalog(catalog);
        // The structure view's "in den Papierkorb" button on the selected question (its ElementRemover).
        new ElementRemover(page.views.get(0), false).removeSelected(new ArrayList<>(List.of(question)));
        assertTrue(!catalog.getElements().contains(question) && catalog.getElements().contains(block));
        // It lies in the wastebin (it was removed outright), which the save stores with the catalog.
        assertTrue(CatalogPerspective.getCurrentCatalog().getElements().contains(question));
        SaveQcAction saver = new SaveQcAction();
        // The wastebin is saved with the catalog, since the removed question is now only in the
        // wastebin.
        saver.setCatalogsToSave(List.of(catalog, CatalogPerspective.getCurrentCatalog()));
        saver.execute();
        CatalogLoader loader = new CatalogLoader();
        loader.execute();
        // The stored wastebin must hold the question as its first element.
        assertEquals("Was fehlt?", ((FreeTextQuestion) loader.getWastebin().getElements().get(0)).getQuestionText());
    }

    /**
     * Checks that deleting a block from the wastebin removes it there and in the stored wastebin.
     */
    @Test
    void blockIsDeletedForGoodFromTheWastebin() throws Exception {
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        Survey catalog = Survey.create(false);
        catalog.setName("Blockbogen");
        Language language = catalog.getLanguage();
        QuestionBlock2 block = new QuestionBlock2(language, "Zur Lehrkraft", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        catalog.insertElement(block, 0, 1);
        block.insertElement(new FreeTextQuestion(language, "Was war gut?", false, false, 3), 0, 1);
        block.insertElement(new FreeTextQuestion(language, "Was war schlecht?", false, false, 3), 1, 1);
        page.addCatalog(catalog);
        // Moving the block to the wastebin first makes it the element the wastebin view's deleter
        // works on.
        new ElementRemover(page.views.get(0), false).removeSelected(new ArrayList<>(List.of(block)));
        Survey wastebin = CatalogPerspective.getCurrentCatalog();
        SaveQcAction saver = new SaveQcAction();
        saver.setCatalogsToSave(List.of(catalog, wastebin));
        saver.execute();
        // The "Papierkorb" view's delete button on the block (its deleter), its question answered "Ja".
        Thread delete = new Thread(() -> ((TrashView) page.mainView).deleter.removeSelected(new ArrayList<>(List.of(block))));
        delete.setDaemon(true);
        delete.start();
        // Polls every 100 ms for up to 20 seconds; setting end to 0 ends the loop after the pass
        // that answered the dialog.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog dialog
                        && Messages.getString("deleteqbes.confirmation.title").equals(dialog.getTitle())) {
                    // JOptionPane.createDialog puts the pane in the dialog's content pane, and
                    // setting its value closes the dialog and returns that value to the waiting
                    // caller.
                    JOptionPane question = (JOptionPane) dialog.getContentPane().getComponent(0);
                    SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.YES_OPTION));
                    end = 0;
                }
            }
        }
        delete.join(20_000);
        // The thread must have ended within the join's 20 seconds and the block be gone; the saver
        // then stores the emptied wastebin again.
        assertTrue(!delete.isAlive() && !wastebin.getElements().contains(block), "the delete did not end");
        saver.execute();
        CatalogLoader loader = new CatalogLoader();
        loader.execute();
        assertTrue(loader.getWastebin().getElements().stream().noneMatch(e -> e instanceof QuestionBlock2));
    }

    /**
     * Checks that a block moved to the top in the structure view's tree is still shown there after
     * its old node is removed.
     */
    @Test
    void blockMovedInTheStructureViewStaysShown() throws Exception {
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        Survey catalog = Survey.create(false);
        catalog.setName("Blockbogen");
        Language language = catalog.getLanguage();
        QuestionBlock2 first = new QuestionBlock2(language, "Block A", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        QuestionBlock2 second = new QuestionBlock2(language, "Block B", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        catalog.insertElement(first, 0, 1);
        // Both blocks are inserted at position 0, so "Block B" ends first and "Block A" second;
        // moving A to 0 reverses them.
        catalog.insertElement(second, 0, 1);
        page.addCatalog(catalog);
        ElementController<?> structure = page.views.get(0);
        structure.treePanel.setCatalogs(List.of(catalog));
        // "Block A" dragged above "Block B": what ElementTransferHandler2.importData does with the drop.
        first.attachTo(catalog, 0, false, structure.treePanel.getFlags());
        structure.treePanel.removeItems(new ArrayList<>(List.of(first)));
        // findNode returns null when the tree has no node for the item in that catalog.
        assertTrue(structure.treePanel.findNode(first, catalog) != null, "the moved block is not shown");
    }

    /**
     * Writes a preview of a catalog that was never saved and checks, from the PDF's drawing
     * positions, where scale labels and boxes are placed.
     */
    @Test
    void previewOfANewCatalogBeforeItsSave() throws Exception {
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        Survey catalog = Survey.create(false);
        catalog.setName("Neuer Bogen");
        Language language = catalog.getLanguage();
        catalog.insertElement(new FreeTextQuestion(language, "Was gefällt Ihnen?", false, false, 3), 0, 1);
        catalog.insertElement(new SubHeadingQuestion(language, "Angaben zur Person", true, CatalogType.DEFAULT), 1, 1);
        QuestionBlock2 block = new QuestionBlock2(language, "Zum Kurs", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        catalog.insertElement(block, 2, 1);
        block.insertElement(new FreeTextQuestion(language, "Welche Themen?", false, false, 3), 0, 1);
        page.addCatalog(catalog);
        // The catalog is selected on the page before the scale questions are added, so these items
        // join a catalog the page already shows.
        page.setCatalogs(List.of(catalog));
        // Five steps with start label "gar nicht", end label "sehr" and title "Zufriedenheit"; it
        // draws the first five boxes of the preview.
        catalog.insertElement(new Question(language, "Wie zufrieden sind Sie?", new DAnswerRange(catalog, AnswerRangeType.SCALED,
                5, 0, 0, "gar nicht", "sehr", "Zufriedenheit", AnswerRangeOptimum.LEFT, new HashMap<>(), null), false, false), 3, 1);
        // Four steps with no labels; its boxes come after the first scale's five, at indices 5 to
        // 8.
        catalog.insertElement(new PolarityItem(language, "langweilig", "spannend", new DAnswerRange(catalog, AnswerRangeType.POLARITY,
                4, 0, 0, null, null, "Spannungsskala", AnswerRangeOptimum.LEFT, new HashMap<>(), null), false), 4, 1);
        // Four steps, each with its own text; its boxes are indices 9 to 12, one text above each.
        catalog.insertElement(new Question(language, "Wie war die Stimmung?", new DAnswerRange(catalog, AnswerRangeType.SCALED, 4, 0, 0,
                null, null, "Stimmung", AnswerRangeOptimum.LEFT, new HashMap<>(Map.of(ScaleAnswer.SCALE_0, "heiter",
                ScaleAnswer.SCALE_1, "ruhig", ScaleAnswer.SCALE_2, "matt", ScaleAnswer.SCALE_3, "trist")), null), false, false), 5, 1);
        // The issue's double scale: "Wichtigkeit" and, beside it, "Behandlung", three steps each.
        catalog.insertElement(new Question(language, "Wie wichtig ist Ihnen die Beratung?", new DAnswerRange(catalog, AnswerRangeType.SCALED,
                3, 0, 0, "wichtig", "unwichtig", "Wichtigkeit", AnswerRangeOptimum.LEFT, new HashMap<>(), new DAnswerRange(catalog,
                AnswerRangeType.SCALED, 3, 0, 0, "gut", "schlecht", "Behandlung", AnswerRangeOptimum.LEFT, new HashMap<>(), null)), false, false), 6, 1);
        // The structure view's "Vorschau erzeugen" (offered without the paper licence) on the new catalog.
        for (FormField item : ((StructureView) page.views.get(0)).getChangeListeners()) {
            // Clicks each icon button of the structure view whose tooltip matches; the preview is
            // then built in the background.
            if (item instanceof IconButton2 && "Vorschau erzeugen".equals(item.getComponent().getToolTipText())) {
                ((AbstractButton) item.getComponent()).doClick();
            }
        }
        // Saved, written and handed to the desktop, which has no PDF viewer here: its error dialog is closed.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && !(window instanceof ProgressDialog)) {
                    SwingUtilities.invokeAndWait(window::dispose);
                    end = 0;
                }
            }
        }
        ExamTestSupport.waitForQueuedTasks();
        // Of the temporary files starting with "Vorschau", the newest by modification time is
        // taken, so an older preview is not read.
        File preview = Arrays.stream(TempFiles.getTempDir().listFiles((dir, name) -> name.startsWith("Vorschau")))
                .max(Comparator.comparingLong(File::lastModified)).orElseThrow();
        // Left, right and middle height (from the page's top) of each text and each box.
        Map<String, float[]> texts = new HashMap<>();
        List<float[]> boxes = new ArrayList<>();
        try (PDDocument pdf = PDDocument.load(preview)) {
            // The stripper is subclassed to record where images are drawn and where each text
            // chunk is written, while still extracting the text.
            String text = new PDFTextStripper() {
                @Override
                protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
                    // The answer boxes are images: where each is drawn.
                    if ("Do".equals(operator.getName()) && getResources().getXObject((COSName) operands.get(0)) instanceof PDImageXObject) {
                        // An image is drawn into the unit square under the current matrix, so
                        // translate gives its lower left corner and scale its width and height.
                        Matrix m = getGraphicsState().getCurrentTransformationMatrix();
                        // Worked example: on a page 842 high, an image with translateY 700 and
                        // scaleY 10 has its middle at 842 minus 700 minus 5, which is 137 from the
                        // top.
                        boxes.add(new float[] {m.getTranslateX(), m.getTranslateX() + m.getScaleX(),
                                getCurrentPage().getMediaBox().getHeight() - m.getTranslateY() - m.getScaleY() / 2});
                    }
                    super.processOperator(operator, operands);
                }

                @Override
                protected void writeString(String text, List<TextPosition> positions) throws IOException {
                    // Each chunk's start is its first glyph's x, its end the last glyph's x plus
                    // width, and its height the last glyph's y; a chunk written twice keeps its
                    // last position.
                    TextPosition last = positions.get(positions.size() - 1);
                    texts.put(text, new float[] {positions.get(0).getXDirAdj(), last.getXDirAdj() + last.getWidthDirAdj(), last.getYDirAdj()});
                    super.writeString(text, positions);
                }
            }.getText(pdf);
            assertTrue(text.contains("Was gefällt Ihnen?") && text.contains("Welche Themen?") && text.contains("Wie zufrieden sind Sie?"), text);
            // The sub-heading and the block's heading as the printed questionnaire shows them.
            assertTrue(text.contains("Angaben zur Person") && text.contains("Zum Kurs"), text);
        }
        // The scales' headings: the title over the middle of the five boxes, the start label over the first, the end label over
        // the last; after the polarity profile's four boxes, each step's text over its own box.
        Map<String, float[]> over = Map.of("Zufriedenheit", boxes.get(2), "gar nicht", boxes.get(0), "sehr", boxes.get(4),
                "heiter", boxes.get(9), "ruhig", boxes.get(10), "matt", boxes.get(11), "trist", boxes.get(12));
        // A label's middle is the average of its start and end; a missing label gives 0, which
        // lies left of every box and fails the check.
        over.forEach((label, box) -> {
            // Worked example: a label from 100 to 140 has middle 120, which passes for a box from
            // 110 to 130.
            float middle = texts.containsKey(label) ? (texts.get(label)[0] + texts.get(label)[1]) / 2 : 0f;
            assertTrue(box[0] < middle && middle < box[1], label + " " + middle + " " + boxes.stream().map(Arrays::toString).toList());
        });
        // The double scale: the second scale's three boxes beside the first's three on the question's row, each scale's title
        // over its middle box and its start label over its first box (the end labels wrap in their narrow columns).
        List<float[]> pair = boxes.subList(13, boxes.size());
        Map.of("Wichtigkeit", 1, "wichtig", 0, "Behandlung", 4, "gut", 3).forEach((label, box) -> {
            float middle = texts.containsKey(label) ? (texts.get(label)[0] + texts.get(label)[1]) / 2 : 0f;
            // The six boxes must all share the first one's height exactly, which places both
            // scales on the question's single row.
            assertTrue(pair.size() == 6 && pair.stream().allMatch(b -> b[2] == pair.get(0)[2]) && pair.get(box)[0] < middle
                    && middle < pair.get(box)[1], label + " " + middle + " " + texts.keySet() + " " + pair.stream().map(Arrays::toString).toList());
        });
        // The polarity profile: its poles left and right of its four boxes, on their row.
        float[] low = texts.entrySet().stream().filter(e -> e.getKey().endsWith("langweilig")).findFirst().orElseThrow().getValue();
        float[] high = texts.get("spannend");
        // Boxes within 15 points of the left pole's height are taken as the profile's row; exactly
        // four must be found, all between the two poles.
        List<float[]> row = boxes.stream().filter(b -> Math.abs(b[2] - low[2]) < 15).toList();
        assertTrue(high != null && low[2] == high[2] && row.size() == 4 && row.stream().allMatch(b -> low[1] < b[0] && b[1] < high[0]),
                texts.keySet() + " " + boxes.stream().map(Arrays::toString).toList());
    }

    /**
     * Checks that a preview the desktop cannot open ends with the program's own message dialog.
     */
    @Test
    void previewTheDesktopCannotShowIsToldAsAMessage() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Bogen ohne Betrachter");
        catalog.insertElement(new FreeTextQuestion(catalog.getLanguage(), "Was fehlt?", false, false, 3), 0, 1);
        Survey saved = saveAndLoad(catalog, "Bogen ohne Betrachter");
        // "Vorschau erzeugen" as the structure view's button queues it; the desktop has no PDF viewer here.
        List<Window> before = List.of(Window.getWindows());
        ActionRunner.enqueueAction(new RowReader().withSelection(List.of(saved)));
        String shown = null;
        // Polls every 100 ms for up to 60 seconds, until a new dialog has been read.
        for (long end = System.currentTimeMillis() + 60_000; shown == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog dialog && dialog.isShowing() && !before.contains(dialog) && !(dialog instanceof ProgressDialog)
                        && dialog.getContentPane().getComponentCount() > 0) {
                    // The program's own message, not the internal error's report dialog.
                    shown = dialog.getContentPane().getComponent(0) instanceof JOptionPane pane ? String.valueOf(pane.getMessage()) : dialog.getClass().getSimpleName() + " " + dialog.getTitle();
                    SwingUtilities.invokeAndWait(dialog::dispose);
                }
            }
        }
        assertTrue(shown != null && shown.contains("konnte nicht angezeigt werden"), shown);
    }

    /**
     * Checks that title and description given before the first save land in the catalog's table
     * row.
     */
    @Test
    void newCatalogKeepsItsDescriptionAtItsFirstSave() throws Exception {
        // The catalog editor's "Titel" and "Beschreibung" of a new catalog (CatalogEditPanel.buildCatalog).
        Survey catalog = Survey.create(false);
        catalog.setName("Beschriebener Bogen");
        catalog.setTitle(catalog.getLanguage(), "Kursbefragung 2026");
        catalog.setAbout("Fragen zum Kurs im Sommer");
        Survey loaded = saveAndLoad(catalog, "Beschriebener Bogen");
        assertEquals("Fragen zum Kurs im Sommer", loaded.getAbout());
        // The row is read straight from the table fragenkatalog by the catalog's database id,
        // bound as the query's first parameter.
        try (AbstractQuery query = Initializer.getDbmsConfig().createQuery(
                "SELECT about, beschreibung FROM fragenkatalog WHERE id=?")) {
            query.setIntParam(1, loaded.getDbId());
            ResultSetWrapper row = query.executeQuery();
            assertTrue(row.next());
            assertEquals("Fragen zum Kurs im Sommer", row.getString("about"));
            // The title set through setTitle is stored in the column beschreibung.
            assertEquals("Kursbefragung 2026", row.getString("beschreibung"));
        }
    }

    @Test
    void newCatalogIsListedUnderItsNameBeforeItsFirstSave() {
        // A new catalog from the "Name" of the catalog list's new-catalog dialog (CatalogEditPanel.buildCatalog).
        Survey catalog = Survey.create(false);
        catalog.setName("Zusatzbogen");
        // The renderer is asked for a cell at row 0, not selected and without focus, in an empty
        // list; its label text must contain the new name.
        JLabel cell = (JLabel) new ItemCellRenderer().getListCellRendererComponent(new JList<>(), catalog, 0, false, false);
        assertTrue(cell.getText().contains("Zusatzbogen"), cell.getText());
    }

    /** Saves the catalog as the catalog list's save button does and loads it as on opening. */
    private static Survey saveAndLoad(Survey catalog, String name) throws Exception {
        SaveQcAction saver = new SaveQcAction();
        saver.setCatalogsToSave(List.of(catalog));
        // Stores only this catalog; the loader then reads every stored catalog of the project.
        saver.execute();
        CatalogLoader loader = new CatalogLoader();
        loader.execute();
        // The first loaded catalog whose name equals the given one is returned; orElseThrow fails
        // the test when none was stored under that name, and a later one of the same name is
        // ignored.
        return loader.getLoadedCatalogs().stream().filter(c -> c.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Checks that a block's filter can use only the question before it and that the filter formula
     * is stored.
     */
    @Test
    void blockFilterOffersEarlierQuestionsAndKeepsItsFormula() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Filterbogen");
        Language language = catalog.getLanguage();
        catalog.insertElement(new MultipleChoiceQuestion("Haben Sie studiert?", language, List.of("ja", "nein"),
                Map.of("ja", 1, "nein", 2), Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0,
                AnswerOrder.AS_DISPLAYED), 0, 1);
        // The paper view's page break: a filter question must stand on an earlier page.
        catalog.insertElement(new PageBreakItem(PageBreakScope.QUESTIONNAIRE, language), 1, 1);
        QuestionBlock2 block = new QuestionBlock2(language, "Studium", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        catalog.insertElement(block, 2, 1);
        block.insertElement(new FreeTextQuestion(language, "Was haben Sie studiert?", false, false, 3), 0, 1);
        Survey loaded = saveAndLoad(catalog, "Filterbogen");

        QuestionBlock2 studies = (QuestionBlock2) loaded.getElements().stream()
                .filter(e -> e instanceof QuestionBlock2).findFirst().orElseThrow();
        List<AbstractQuestion> candidates = new ArrayList<>();
        // Collects the questions that may filter the block; the block's own question does not
        // count, leaving only the choice.
        loaded.addFilterCandidates(studies, candidates);
        assertEquals(1, candidates.size());
        // The filter question box of the filter view takes the earlier question.
        QuestionChoiceComboBox filterQuestionBox = new QuestionChoiceComboBox(null);
        filterQuestionBox.fillItems(candidates, true, false, true, true);
        filterQuestionBox.setSelectedItem(candidates.get(0));
        assertEquals(candidates.get(0), filterQuestionBox.getSelectedQuestion());
        // The formula asks whether the answer weight of the question, named by its plan value or
        // code, equals 1.
        String formula = "antwortgewicht(\"" + candidates.get(0).getPlanValueOrCode() + "\") == 1";
        // The check the filter editor's formula field runs before it takes the formula.
        assertNull(new FilterFormulaValidator(formula, loaded.toValidationMap(studies.getVariableScope())).validate());
        studies.setFilterFormula(formula);

        Survey reopened = saveAndLoad(loaded, "Filterbogen");
        QuestionBlock2 filtered = (QuestionBlock2) reopened.getElements().stream()
                .filter(e -> e instanceof QuestionBlock2).findFirst().orElseThrow();
        // The loaded block must carry the formula exactly as set.
        assertEquals(formula, filtered.getFilterFormula());
    }

    @Test
    void numberQuestionDialogMakesTheQuestionWithItsRange() {
        // The editor of the structure view's "Neue Zahlenfrage" dialog, its fields filled.
        NumberQuestionEditor2 editor = new NumberQuestionEditor2(false, true, false, true);
        Language language = Language.getDefaultLanguage();
        editor.setLanguage(language);
        editor.setItem((AbstractQuestion) new NumberItem(language, "Wie viele Stunden haben Sie gelernt?", false, 1,
                40, false, List.of()));
        // getDefaultItem builds a new question from the editor's fields, so the range set through
        // setItem must come back in it.
        NumberItem made = (NumberItem) editor.getDefaultItem();
        assertEquals("Wie viele Stunden haben Sie gelernt?", made.getQuestionText());
        assertEquals(1, made.getMinValue());
        assertEquals(40, made.getMaxValue());
    }

    @Test
    void freeTextDialogTakesFewerLinesThanItsDefault() {
        // The editor of the structure view's "Neue Freitextfrage" dialog: two clicks on the line
        // spinner's down arrow from its default of 7.
        TextLinesQuestionEditor editor = new TextLinesQuestionEditor(false, true, false, true);
        editor.setLanguage(Language.getDefaultLanguage());
        JSpinner lines = spinnerIn(editor.getPanel());
        // Worked example: a number spinner steps back by one, so two steps from the default 7 give
        // 6 and then 5.
        lines.setValue(lines.getPreviousValue());
        lines.setValue(lines.getPreviousValue());
        assertEquals(5, ((FreeTextQuestion) editor.getDefaultItem()).getMaxLength());
    }

    /**
     * Checks that the property panel changes the selected question at once, without a save.
     */
    @Test
    void freeTextQuestionTakesItsChangedSettings() throws Exception {
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        Survey catalog = Survey.create(false);
        catalog.setName("Einstellungsbogen");
        FreeTextQuestion question = new FreeTextQuestion(catalog.getLanguage(), "Ihr Wunsch?", false, false, 7);
        catalog.insertElement(question, 0, 1);
        page.addCatalog(catalog);
        // The structure view's property panel on the selected question: "Pflichtfrage" ticked, 3 lines.
        StructureView view = (StructureView) page.views.get(0);
        // showEditorFor shows the question's panel; the mandatory box and the line spinner then
        // write straight into the question.
        view.showEditorFor(List.of(question));
        TextLinesQuestionEditor editor = (TextLinesQuestionEditor) view.getCurrentEditor();
        editor.mandatoryBox.doClick();
        spinnerIn(editor.getPanel()).setValue(3);
        assertTrue(question.isRequired());
        assertEquals(3, question.getMaxLength());
    }

    @Test
    void freeTextQuestionKeepsItsPrefilledAnswer() throws Exception {
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        Survey catalog = Survey.create(false);
        catalog.setName("Vorbelegungsbogen");
        FreeTextQuestion question = new FreeTextQuestion(catalog.getLanguage(), "Ihr Studiengang?", false, false, 3);
        catalog.insertElement(question, 0, 1);
        page.addCatalog(catalog);
        // The property panel's "Vorbelegte Antwort": text typed, then the field left.
        StructureView view = (StructureView) page.views.get(0);
        view.showEditorFor(List.of(question));
        // rowOf finds the scroll pane placed after the label; its viewport holds the answer field.
        TextArea answer = (TextArea) ((JScrollPane) rowOf(view.getCurrentEditor().getPanel(), "Vorbelegte Antwort"))
                .getViewport().getView();
        // replaceSelection inserts at the caret when nothing is selected, as typing does.
        answer.replaceSelection("Informatik");
        // The field never had real focus, so every focus listener is called by hand to run what
        // leaving the field does.
        for (FocusListener leaving : answer.getFocusListeners()) {
            leaving.focusLost(new FocusEvent(answer, FocusEvent.FOCUS_LOST));
        }
        Item<?> saved = saveAndLoad(catalog, "Vorbelegungsbogen").getQuestions(false).get(0);
        // Read from the question's database row, to show the answer was stored and not only kept
        // in memory.
        assertEquals("Informatik", Frage.loadFromDB2(saved.getDbId()).getPrefillAnswer());
    }

    /** The field in the row of the panel's label that reads the given text. */
    private static Component rowOf(Container container, String label) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            // For a label whose text contains the given one, the next sibling is taken as its
            // field; other containers are searched depth first and the first match wins.
            Component found = children[i] instanceof JLabel && String.valueOf(((JLabel) children[i]).getText()).contains(label)
                    ? children[i + 1] : children[i] instanceof Container ? rowOf((Container) children[i], label) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first JSpinner found depth first under the container, or null when there is
     * none.
     */
    private static JSpinner spinnerIn(Container container) {
        for (Component child : container.getComponents()) {
            JSpinner found = child instanceof JSpinner ? (JSpinner) child
                    : child instanceof Container ? spinnerIn((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void codeplanViewListsThePlanValues() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Codeplanbogen");
        catalog.insertElement(new FreeTextQuestion(catalog.getLanguage(), "Ihr Hinweis?", false, false, 3), 0, 1);
        AbstractQuestion<?> question = saveAndLoad(catalog, "Codeplanbogen").getQuestions(false).get(0);
        // The page the codeplan view shows for a catalog.
        CodeplanController page = new CodeplanController(question.getSurvey());
        page.onSelectionChanged();
        assertEquals(1, page.getModel().getRowCount());
        // Column 2 holds the plan value; with one question the table has one row.
        assertEquals(question.getPlanValueOrCode(), page.getModel().getValueAt(0, 2));
    }

    /**
     * Checks that the weights button opens its dialog for the question whose row was clicked.
     */
    @Test
    void answerWeightsButtonOpensForTheSelectedQuestion() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Gewichtsbogen");
        catalog.insertElement(new MultipleChoiceQuestion("Wie gut war die Beratung?", catalog.getLanguage(),
                List.of("gut", "schlecht"), Map.of("gut", 1, "schlecht", 2), Collections.emptyList(), null, false,
                MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED), 0, 1);
        catalog.insertElement(new FreeTextQuestion(catalog.getLanguage(), "Was fehlt?", false, false, 3), 1, 1);
        QuestionPerspectivePage page = openWith(catalog);
        // The page loads its own copy of the stored catalog; selections and assertions use that
        // copy.
        Survey gewichtsbogen = loaded(page, "Gewichtsbogen");
        Item<?> choice = gewichtsbogen.getQuestions(false).get(0);
        page.setCatalogs(List.of(gewichtsbogen));
        AnswerWeightsView view = (AnswerWeightsView) viewOf(page, AnswerWeightsView.class);
        // The view shown, its question's row clicked: the toolbar's "Antwortgewichte" button opens.
        view.reset();
        selectRow(view, "Gewichtsbogen", choice);
        AbstractButton button = toolbarButton(view, "Antwortgewichte");
        // The dialog is modal and blocks the clicking thread, so the click runs on a daemon thread
        // while the test polls.
        Thread click = new Thread(button::doClick);
        click.setDaemon(true);
        click.start();
        // An empty loop that sleeps 100 ms a pass until the dialog shows or 20 seconds pass.
        for (long end = System.currentTimeMillis() + 20_000; !view.weightsDialog.isShowing()
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
        }
        assertTrue(view.weightsDialog.isShowing(), "the weights dialog did not open");
        assertEquals(choice, view.weightsDialog.value);
        // Hiding the dialog releases the blocked click thread, which the join then waits for.
        SwingUtilities.invokeAndWait(() -> view.weightsDialog.setVisible(false));
        click.join(20_000);
    }

    /**
     * Checks that choosing the good value in the weights dialog is stored while the question's
     * two-column layout stays.
     */
    @Test
    void weightsDialogStoresTheGoodValueAndKeepsTheLayout() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Optimumbogen");
        MultipleChoiceQuestion choice = new MultipleChoiceQuestion("Wie gut war die Beratung?", catalog.getLanguage(),
                List.of("gut", "mittel", "schlecht"), Map.of("gut", 1, "mittel", 2, "schlecht", 3),
                Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED);
        // The question editor's paper layout in two columns.
        choice.setDisplayOptions(McQuestionLayout.TWO_COLS);
        catalog.insertElement(choice, 0, 1);
        MultipleChoiceQuestion question = (MultipleChoiceQuestion) saveAndLoad(catalog, "Optimumbogen").getElements().get(0);
        // The weights dialog opened on the question, "niedrigen Werten" chosen and accepted, as
        // AnswerWeightsSubmitListener runs the dialog's task.
        WeightsEditorDialog dialog = new WeightsEditorDialog();
        dialog.setQuestion(question);
        // setVisible blocks while the modal dialog is open, so it is called on a separate daemon
        // thread.
        Thread open = new Thread(() -> dialog.setVisible(true));
        open.setDaemon(true);
        open.start();
        for (long end = System.currentTimeMillis() + 10_000; !dialog.isShowing()
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
        }
        assertTrue(dialog.isShowing(), "the weights dialog did not open");
        // Index 1 is the preselected choice; index 0 is chosen and the dialog's action stores it.
        assertEquals(1, dialog.goodValueComboBox.getSelectedIndex());
        SwingUtilities.invokeAndWait(() -> dialog.goodValueComboBox.setSelectedIndex(0));
        dialog.getAction().execute();
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        open.join(10_000);
        MultipleChoiceQuestion stored = (MultipleChoiceQuestion) saveAndLoad(question.getSurvey(), "Optimumbogen")
                .getElements().get(0);
        // The layout set before the weights were stored must survive, read back as two columns.
        assertEquals(2, stored.getColumns());
        // The stored optimum 0 is read from the question's database row.
        assertEquals(0, Frage.loadFromDB2(stored.getDbId()).getWeightOptimum());
    }

    /**
     * Checks two codeplan toolbar buttons: one opens the answers' dialog for the selected
     * question, the other numbers the catalog's questions.
     */
    @Test
    void codeplanButtonsTakeTheSelectedQuestionAndTheCatalog() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Codebogen");
        catalog.insertElement(new MultipleChoiceQuestion("Wie oft kommen Sie?", catalog.getLanguage(),
                List.of("oft", "selten"), Map.of("oft", 1, "selten", 2), Collections.emptyList(), null, false,
                MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED), 0, 1);
        catalog.insertElement(new FreeTextQuestion(catalog.getLanguage(), "Was fehlt?", false, false, 3), 1, 1);
        QuestionPerspectivePage page = openWith(catalog);
        Survey codebogen = loaded(page, "Codebogen");
        List<AbstractQuestion<?>> questions = codebogen.getQuestions(false);
        page.setCatalogs(List.of(codebogen));
        CodeplanView view = (CodeplanView) viewOf(page, CodeplanView.class);
        view.reset();
        selectRow(view, "Codebogen", questions.get(0));
        // "Codeplan f\u00fcr die Antworten einstellen" opens the answers' dialog of the selected question.
        toolbarButton(view, "Codeplan f\u00fcr die Antworten einstellen").doClick();
        AnswerCodePlanDialog answers = (AnswerCodePlanDialog) showingDialog(AnswerCodePlanDialog.class);
        // The dialog's question must be the selected one; cancel then closes it without changes.
        assertEquals(questions.get(0), answers.question);
        SwingUtilities.invokeAndWait(answers::cancel);
        // "Codeplanwerte ... automatisch vergeben" with its pattern f_$$nummer$$, confirmed.
        toolbarButton(view, "Codeplanwerte f\u00fcr die Fragen der ausgew\u00e4hlten Kataloge automatisch vergeben")
                .doClick();
        AutoCodeplanDialog auto = (AutoCodeplanDialog) showingDialog(AutoCodeplanDialog.class);
        // Worked example: the pattern f_$$nummer$$ numbers the questions in order with two digits,
        // so the first gets f_01 and the second f_02.
        SwingUtilities.invokeAndWait(auto::submit);
        ExamTestSupport.waitForQueuedTasks();
        // Asserted on the page's loaded objects, which the automatic numbering changes in place.
        assertEquals("f_01", questions.get(0).getPlanValue());
        assertEquals("f_02", questions.get(1).getPlanValue());
    }

    @Test
    void structureToolbarMovesTheSelectedExplanationToTheWastebin() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Hinweisbogen");
        catalog.insertElement(new ExplanationElement(catalog.getLanguage(), "Die Umfrage dauert etwa f\u00fcnf Minuten.",
                "", false, CatalogType.DEFAULT), 0, 1);
        catalog.insertElement(new FreeTextQuestion(catalog.getLanguage(), "Was fehlt?", false, false, 3), 1, 1);
        QuestionPerspectivePage page = openWith(catalog);
        Survey hinweisbogen = loaded(page, "Hinweisbogen");
        Item<?> explanation = (Item<?>) hinweisbogen.getElements().get(0);
        StructureView view = (StructureView) page.views.get(0);
        view.treePanel.setCatalogs(List.of(hinweisbogen));
        // The explanation's row clicked, then the toolbar's "In den Papierkorb" button.
        view.selectItem(explanation, hinweisbogen, false);
        toolbarButton(view, Messages.getString("qcstructureview.tt.moveelementstorecyclebin")).doClick();
        assertTrue(!hinweisbogen.getElements().contains(explanation));
        // The wastebin is the current catalog of the perspective, and the explanation must now be
        // in it.
        assertTrue(CatalogPerspective.getCurrentCatalog().getElements().contains(explanation));
    }

    @Test
    void duplicatedBlockKeepsItsNoteAndLeavesTheOriginalsColumnRatio() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Notizbogen");
        Language language = catalog.getLanguage();
        QuestionBlock2 block = new QuestionBlock2(language, "Lehre", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        catalog.insertElement(block, 0, 1);
        block.insertElement(new FreeTextQuestion(language, "Was fehlt?", false, false, 3), 0, 1);
        // A note and a column ratio of 2 on the original block, both to be checked after the
        // duplicate is changed and saved.
        block.setDescriptionFor(language, "Mehr zur Lehre");
        block.setColumnRatios(2);
        QuestionPerspectivePage page = openWith(catalog);
        Survey notizbogen = loaded(page, "Notizbogen");
        StructureView view = (StructureView) page.views.get(0);
        view.treePanel.setCatalogs(List.of(notizbogen));
        // The block's row clicked, the toolbar's "Elemente duplizieren", then the copy's column ratio
        // changed as its block editor stores it (NumberedBlockEditor.showItem).
        view.selectItem(notizbogen.getElements().get(0), notizbogen, false);
        // The duplicate is placed after the original, at position 1, where its column ratio is
        // changed.
        toolbarButton(view, Messages.getString("qcstructureview.tt.duplicateelements")).doClick();
        ((QuestionBlock2) notizbogen.getElements().get(1)).setColumnRatios(3);
        List<? extends Item<?>> stored = saveAndLoad(notizbogen, "Notizbogen").getElements();
        // The original must keep ratio 2 though the copy was given 3.
        assertEquals(2, ((QuestionBlock2) stored.get(0)).getColumnRatios());
        assertEquals("Mehr zur Lehre", ((QuestionBlock2) stored.get(1)).getQbNoteLabel(language));
    }

    /** The "Fragen" page opened on the project once the catalog is saved. */
    private static QuestionPerspectivePage openWith(Survey catalog) throws Exception {
        // Stored before the page is built, so the page's refresh loads it; callers then take the
        // page's own copy through loaded().
        SaveQcAction saver = new SaveQcAction();
        saver.setCatalogsToSave(List.of(catalog));
        saver.execute();
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        return page;
    }

    private static Survey loaded(QuestionPerspectivePage page, String name) {
        // name.equals is called on the argument, so a catalog without a name does not throw.
        return page.getLoadedCatalogs().stream().filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
    }

    private static ElementController<?> viewOf(QuestionPerspectivePage page, Class<?> type) {
        // The first of the page's views that is an instance of the type; orElseThrow fails when
        // the page has none.
        return page.views.stream().filter(type::isInstance).findFirst().orElseThrow();
    }

    /** Clicks the item's row on the catalog's tab of a table view (CatalogModel). */
    private static void selectRow(ElementController<?> view, String catalogName, Object item) {
        // The view's content provider creates the tabbed pane with one tab per catalog.
        javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) view.getContentProvider().createComponent();
        tabs.setSelectedIndex(tabs.indexOfTab(catalogName));
        CatalogPage<?> catalogPage = (CatalogPage<?>) tabs.getSelectedComponent();
        for (int row = 0; row < catalogPage.table.getRowCount(); row++) {
            // Rows are compared by identity after mapping the view row to the model row, since the
            // table may be sorted.
            if (catalogPage.getModel().getRowObject(catalogPage.table.convertRowIndexToModel(row)) == item) {
                // setRowSelectionInterval replaces the selection, so if several rows matched, the
                // last one would remain selected.
                catalogPage.table.setRowSelectionInterval(row, row);
            }
        }
        // Called once the row is selected, before callers look for enabled toolbar buttons.
        view.enable();
    }

    /** The view's toolbar button of that tooltip, found only while enabled (a grey one tells why not). */
    private static AbstractButton toolbarButton(ElementController<?> view, String toolTip) {
        for (FormField field : view.getChangeListeners()) {
            if (field.getComponent() instanceof AbstractButton button && toolTip.equals(button.getToolTipText())
                    && button.isEnabled()) {
                return button;
            }
        }
        // Thrown when no button has that tooltip or when it is disabled, naming the tooltip.
        throw new AssertionError("no enabled button " + toolTip);
    }

    private static Window showingDialog(Class<?> type) throws InterruptedException {
        // Polls every 100 ms for up to 20 seconds and returns the first showing window of the
        // type.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && type.isInstance(window)) {
                    return window;
                }
            }
        }
        throw new AssertionError("no dialog " + type.getSimpleName());
    }

    /**
     * Checks that a duplicated catalog is listed after its original under a copy name and is
     * stored with the original's questions.
     */
    @Test
    void duplicatedCatalogFollowsItsOriginalAndIsStoredUnderItsName() throws Exception {
        Survey saved = Survey.create(false);
        saved.setName("Grundbogen");
        saved.insertElement(new FreeTextQuestion(saved.getLanguage(), "Was fehlt Ihnen?", false, false, 3), 0, 1);
        saveAndLoad(saved, "Grundbogen");
        // The "Fragen" page with the stored catalog selected in its list.
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        Survey catalog = page.getLoadedCatalogs().stream().filter(c -> c.getName().equals("Grundbogen")).findFirst().orElseThrow();
        page.setCatalogs(List.of(catalog));
        // The catalog list's "Katalog(e) duplizieren", its question "Wirklich duplizieren?" answered "Ja".
        Thread duplicate = new Thread(() -> buttonOf(page, "Katalog(e) duplizieren").doClick());
        duplicate.setDaemon(true);
        duplicate.start();
        // join(100) serves as the loop's pause, so the loop ends as soon as the duplicating thread
        // has finished, or after 20 seconds.
        for (long end = System.currentTimeMillis() + 20_000; duplicate.isAlive() && System.currentTimeMillis() < end; duplicate.join(100)) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog dialog && "Wirklich duplizieren?".equals(dialog.getTitle())) {
                    JOptionPane question = (JOptionPane) dialog.getContentPane().getComponent(0);
                    SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.YES_OPTION));
                }
            }
        }
        List<Survey> listed = page.getLoadedCatalogs();
        // The copy is taken as the catalog following the original in the page's list.
        Survey copy = listed.get(listed.indexOf(catalog) + 1);
        JLabel cell = (JLabel) new ItemCellRenderer().getListCellRendererComponent(new JList<>(), copy, 0, false, false);
        assertTrue(cell.getText().contains("Kopie von Grundbogen"), cell.getText());
        // "Alle Fragenkataloge speichern", then the catalogs loaded as on the next start.
        SwingUtilities.invokeAndWait(() -> buttonOf(page, "Alle Fragenkataloge speichern").doClick());
        ExamTestSupport.waitForQueuedTasks();
        CatalogLoader loader = new CatalogLoader();
        loader.execute();
        for (String name : List.of("Grundbogen", "Kopie von Grundbogen")) {
            Survey stored = loader.getLoadedCatalogs().stream().filter(c -> c.getName().equals(name)).findFirst().orElseThrow();
            assertEquals(List.of("Was fehlt Ihnen?"), stored.getQuestions(false).stream().map(q -> q.getQuestionText()).toList());
        }
    }

    /**
     * Checks that a catalog exported to XML keeps its two mark settings and is imported again
     * under a new name with its mandatory flags.
     */
    @Test
    void catalogFileIsImportedByTheListsImportButton() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Dateibogen");
        catalog.insertElement(new FreeTextQuestion(catalog.getLanguage(), "Was fehlt Ihnen?", false, false, 3), 0, 1);
        // Ticked Pflichtfrage; the other is not.
        catalog.insertElement(new FreeTextQuestion(catalog.getLanguage(), "Was muss sein?", true, false, 3), 1, 1);
        QuestionPerspectivePage page = openWith(catalog);
        Survey listed = loaded(page, "Dateibogen");
        page.setCatalogs(List.of(listed));
        // Its own marks for single- and multiple-choice answers, as its paper settings store them.
        FragenkatalogQuestionCatalog marked = FragenkatalogQuestionCatalog.loadFromDB2(listed.getId());
        marked.setSingleSelOType(de.talvano.common.pdf.OType.PENTAGON);
        marked.setMultiSelOType(de.talvano.common.pdf.OType.SMALL_RECTANGLE);
        marked.save();
        // The file "Katalog in Datei exportieren" writes for the selected catalog (its dialog's task).
        QuestionnaireFileExporter exporter = new QuestionnaireFileExporter();
        exporter.setTargetDir(home);
        exporter.setCatalogs(new java.util.Vector<>(List.of(marked)));
        exporter.execute();
        // Each of the two marks under its own key.
        String written = Files.readString(new File(home, "Dateibogen.xml").toPath());
        assertTrue(written.contains("<META KEY=\"MC_OTYPE_SINGLE_SEL\" VALUE=\"12\"/>")
                && written.contains("<META KEY=\"MC_OTYPE_MULTI_SEL\" VALUE=\"11\"/>"), written);
        // "Katalog aus Datei importieren": its dialog, "Wählen", the file, OK; the name taken asked anew.
        SwingUtilities.invokeLater(buttonOf(page, "Katalog aus Datei importieren")::doClick);
        QuestionCatalogImportDialog dialog = (QuestionCatalogImportDialog) showingDialog(QuestionCatalogImportDialog.class);
        // The choose button is found by its label text among all components in the dialog's
        // content pane.
        SwingUtilities.invokeLater(((AbstractButton) texts3(dialog.getContentPane()).stream()
                .filter(c -> c instanceof AbstractButton b && b.getText().equals(Messages.getString("filelocator.bt.choose"))).findFirst().orElseThrow())::doClick);
        Component chooser = null;
        // Polls up to 20 seconds for a showing window that contains a JFileChooser.
        for (long end = System.currentTimeMillis() + 20_000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
            chooser = java.util.Arrays.stream(Window.getWindows()).filter(Window::isShowing).flatMap(w -> texts3(w).stream())
                    .filter(c -> c instanceof javax.swing.JFileChooser).findFirst().orElse(null);
        }
        javax.swing.JFileChooser files = (javax.swing.JFileChooser) chooser;
        // The file is selected and approved on the event thread, as a click on the chooser's
        // accept button would.
        SwingUtilities.invokeAndWait(() -> { files.setSelectedFile(new File(home, "Dateibogen.xml")); files.approveSelection(); });
        SwingUtilities.invokeAndWait(dialog::submit);
        // The name Dateibogen is already taken, so the import asks for a new one.
        NameInputDialog name = (NameInputDialog) showingDialog(NameInputDialog.class);
        SwingUtilities.invokeAndWait(() -> { name.setInputText("Importbogen"); name.submit(); });
        ExamTestSupport.waitForQueuedTasks();
        CatalogLoader loader = new CatalogLoader();
        loader.execute();
        Survey imported = loader.getLoadedCatalogs().stream().filter(c -> c.getName().equals("Importbogen")).findFirst().orElseThrow();
        // The required flags come back in order: false for the first question, true for the
        // second.
        assertEquals(List.of("Was fehlt Ihnen? false", "Was muss sein? true"),
                imported.getQuestions(false).stream().map(q -> q.getQuestionText() + " " + q.isRequired()).toList());
    }

    /** The button of the page that shows the given tooltip. */
    private static AbstractButton buttonOf(Container container, String tooltip) {
        // Depth first; returns the first button whose tooltip equals the given text, or null when
        // none matches.
        for (Component child : container.getComponents()) {
            AbstractButton found = child instanceof AbstractButton button && tooltip.equals(button.getToolTipText()) ? button
                    : child instanceof Container ? buttonOf((Container) child, tooltip) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Checks that resolving a block puts its questions at its place and that this survives a save.
     */
    @Test
    void resolvedBlockLeavesItsQuestionsInItsPlace() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Aufloesbogen");
        Language language = catalog.getLanguage();
        catalog.insertElement(new FreeTextQuestion(language, "Was fehlt?", false, false, 3), 0, 1);
        QuestionBlock2 block = new QuestionBlock2(language, "Zum Kurs", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        catalog.insertElement(block, 1, 1);
        block.insertElement(new FreeTextQuestion(language, "Was war gut?", false, false, 3), 0, 1);
        block.insertElement(new FreeTextQuestion(language, "Was war schlecht?", false, false, 3), 1, 1);
        saveAndLoad(catalog, "Aufloesbogen");
        // The stored catalog as the "Fragen" page loads it, chosen in its catalog list.
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        Survey loaded = page.getLoadedCatalogs().stream().filter(c -> "Aufloesbogen".equals(c.getName())).findFirst().orElseThrow();
        page.setCatalogs(List.of(loaded));
        // The right-click menu's "Auflösen" on the block.
        for (ValueAccessor<Collection<? extends Item<?>>> entry : page.views.get(0).getDataSources()) {
            if ("Auflösen".equals(entry.getTitle())) {
                entry.setValue(List.of(loaded.getElements().get(1)));
            }
        }
        // Shown at once with the catalog's one footer (the block's stays with the block).
        assertEquals(1, loaded.getElements().stream().filter(EndOfQuestionBlockElement.class::isInstance).count());
        // Stored and loaded again as after a restart: the block's questions in its place, the block gone.
        List<String> shown = new ArrayList<>();
        for (Item<?> element : saveAndLoad(loaded, "Aufloesbogen").getElements()) {
            if (!(element instanceof EndOfQuestionBlockElement)) {
                // Block footers are skipped; any element that is not a free-text question would
                // appear as "Block ...", and then the list would not match.
                shown.add(element instanceof FreeTextQuestion question ? question.getQuestionText() : "Block " + element);
            }
        }
        assertEquals(List.of("Was fehlt?", "Was war gut?", "Was war schlecht?"), shown);
    }

    /**
     * Checks that dragging a question onto a block in the filter view adds it as the block's
     * filter without errors.
     */
    @Test
    void questionDraggedOntoABlockInTheFilterViewFiltersIt() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Ziehbogen");
        Language language = catalog.getLanguage();
        catalog.insertElement(new MultipleChoiceQuestion("Haben Sie gearbeitet?", language, List.of("ja", "nein"),
                Map.of("ja", 1, "nein", 2), Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0,
                AnswerOrder.AS_DISPLAYED), 0, 1);
        // The paper view's page break (a licensed view; the test starts behind it).
        catalog.insertElement(new PageBreakItem(PageBreakScope.QUESTIONNAIRE, language), 1, 1);
        QuestionBlock2 block = new QuestionBlock2(language, "Arbeit", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        catalog.insertElement(block, 2, 1);
        block.insertElement(new FreeTextQuestion(language, "Wo haben Sie gearbeitet?", false, false, 3), 0, 1);
        saveAndLoad(catalog, "Ziehbogen");
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        Survey loaded = page.getLoadedCatalogs().stream().filter(c -> "Ziehbogen".equals(c.getName())).findFirst().orElseThrow();
        page.setCatalogs(List.of(loaded));
        FilterView filters = (FilterView) page.views.stream().filter(v -> v instanceof FilterView).findFirst().orElseThrow();
        // The page is shown in a real frame so its tree has screen positions for the robot.
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(page);
            frame.setBounds(0, 0, 1400, 900);
            frame.setVisible(true);
            // The "Filtersicht" button of the page's view bar.
            filters.getToggleButton(null).doClick();
        });
        ExamTestSupport.waitForQueuedTasks();
        JTree tree = filters.treePanel.getTree();
        Item<?> question = loaded.getQuestions(false).get(0);
        QuestionBlock2 target = (QuestionBlock2) loaded.getElements().stream()
                .filter(e -> e instanceof QuestionBlock2).findFirst().orElseThrow();
        // What the event queue reports of a failing listener (ContextMenuEventQueue prints it to standard error).
        PrintStream err = System.err;
        ByteArrayOutputStream reported = new ByteArrayOutputStream();
        // Standard error is captured from here until the drop ends, and must stay empty.
        System.setErr(new PrintStream(reported, true));
        // The question's row dragged with the mouse over the catalog's row and dropped onto the block's.
        Robot mouse = new Robot();
        mouse.setAutoDelay(20);
        Point from = rowCenter(tree, question);
        Point over = rowCenter(tree, loaded);
        Point to = rowCenter(tree, target);
        mouse.mouseMove(from.x, from.y);
        mouse.waitForIdle();
        mouse.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Slowly, as a hand does: the drag starts past the threshold and the drop target sees each row.
        for (int step = 1; step <= 10; step++) {
            // Worked example: from y 100 toward y 40, step 5 gives 100 + (40 − 100) × 5 / 10 = 70;
            // x moves one pixel a step.
            mouse.mouseMove(from.x + step, from.y + (over.y - from.y) * step / 10);
            Thread.sleep(100);
        }
        for (int step = 1; step <= 10; step++) {
            // The second leg keeps x 10 pixels right of the start and moves from the catalog's row
            // to the block's row.
            mouse.mouseMove(from.x + 10, over.y + (to.y - over.y) * step / 10);
            Thread.sleep(100);
        }
        Thread.sleep(500);
        mouse.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        mouse.waitForIdle();
        ExamTestSupport.waitForQueuedTasks();
        // Restored before the dialog cleanup and the assertion, so later output goes to the real
        // standard error.
        System.setErr(err);
        SwingUtilities.invokeAndWait(frame::dispose);
        assertEquals("", reported.toString());
        QuestionBlock2 stored = (QuestionBlock2) saveAndLoad(loaded, "Ziehbogen").getElements().stream()
                .filter(e -> e instanceof QuestionBlock2).findFirst().orElseThrow();
        // The block's first filter must name the dragged question.
        assertEquals("Haben Sie gearbeitet?", stored.getFilters().get(0).getQuestion().getQuestionText());
    }

    @Test
    void distanceIsStoredOnceAndGoneAfterItsDeletion() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Abstandsbogen");
        Language language = catalog.getLanguage();
        catalog.insertElement(new FreeTextQuestion(language, "Was war gut?", false, false, 3), 0, 1);
        catalog.insertElement(new FreeTextQuestion(language, "Was fehlte?", false, false, 3), 1, 1);
        // The paper view's "Abstand nach selektiertem Element einfügen" after the first question, as
        // PaperView.setCurrentItem inserts it (a licensed view; the test starts behind it).
        catalog.insertElement(new DistanceItem(12), 1, 4);
        SaveQcAction saver = new SaveQcAction();
        saver.setCatalogsToSave(List.of(catalog));
        // Stored once by the saver and again by saveAndLoad; exactly one distance must remain
        // after both saves.
        saver.execute();
        Survey loaded = saveAndLoad(catalog, "Abstandsbogen");
        List<Item<?>> distances = loaded.getElements().stream().filter(Item::isDistance).toList();
        assertEquals(1, distances.size());
        // The root block's paper distances attribute must read "2:12" after the two saves.
        assertEquals("2:12", FragenkatalogQuestionCatalog.findById(loaded.getDbId()).getRootBlock()
                .getAttribute(QuestionBlockAttribute.PAPER_DISTANCES));
        // The paper view's "Element(e) löschen" (PaperView.setEditable).
        distances.get(0).resetItem();
        assertEquals(0, saveAndLoad(loaded, "Abstandsbogen").getElements().stream().filter(Item::isDistance).count());
    }

    /**
     * Checks that a question dragged onto the middle of an explanation's row lands after the
     * explanation.
     */
    @Test
    void questionDraggedAcrossAnExplanationInTheStructureViewLandsAfterIt() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Hinweisfolge");
        Language language = catalog.getLanguage();
        catalog.insertElement(new FreeTextQuestion(language, "Was war gut?", false, false, 3), 0, 1);
        catalog.insertElement(new ExplanationElement(language, "Nun zur Lehrkraft.", "", false, CatalogType.DEFAULT), 1, 1);
        catalog.insertElement(new FreeTextQuestion(language, "Was war schlecht?", false, false, 3), 2, 1);
        QuestionPerspectivePage page = openWith(catalog);
        Survey loaded = loaded(page, "Hinweisfolge");
        page.setCatalogs(List.of(loaded));
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(page);
            frame.setBounds(0, 0, 1400, 900);
            frame.setVisible(true);
        });
        ExamTestSupport.waitForQueuedTasks();
        JTree tree = page.views.get(0).treePanel.getTree();
        PrintStream err = System.err;
        ByteArrayOutputStream reported = new ByteArrayOutputStream();
        System.setErr(new PrintStream(reported, true));
        // The first question's row dragged with the mouse onto the middle of the explanation's row.
        Robot mouse = new Robot();
        mouse.setAutoDelay(20);
        Point from = rowCenter(tree, loaded.getElements().get(0));
        Point to = rowCenter(tree, loaded.getElements().get(1));
        mouse.mouseMove(from.x, from.y);
        mouse.waitForIdle();
        mouse.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Slowly, as a hand does: the drag starts past the threshold and the drop target sees the row first.
        for (int step = 1; step <= 10; step++) {
            mouse.mouseMove(from.x + step, from.y + (to.y - from.y) * step / 10);
            Thread.sleep(100);
        }
        Thread.sleep(500);
        mouse.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        mouse.waitForIdle();
        ExamTestSupport.waitForQueuedTasks();
        System.setErr(err);
        SwingUtilities.invokeAndWait(frame::dispose);
        assertEquals("", reported.toString());
        // The explanation first, then the two questions; layout markers are skipped.
        assertEquals(List.of("Nun zur Lehrkraft.", "Was war gut?", "Was war schlecht?"),
                saveAndLoad(loaded, "Hinweisfolge").getElements().stream().filter(e -> !(e instanceof LayoutMarker))
                        .map(e -> e instanceof AbstractQuestion<?> q ? q.getQuestionText() : e.getText()).toList());
    }

    /** The centre of the item's row on the screen. */
    private static Point rowCenter(JTree tree, Item<?> item) throws Exception {
        // A one-element array carries the result out of the lambda, which can only capture
        // effectively final locals.
        Point[] center = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (QuestionTree.itemOf(tree.getPathForRow(row).getLastPathComponent()) == item) {
                    Rectangle bounds = tree.getRowBounds(row);
                    // 20 pixels in from the row's left edge, at half its height; then converted to
                    // screen coordinates.
                    center[0] = new Point(bounds.x + 20, bounds.y + bounds.height / 2);
                    SwingUtilities.convertPointToScreen(center[0], tree);
                }
            }
        });
        // null when no row shows the item.
        return center[0];
    }

    @Test
    void newDateQuestionKeepsItsFormat() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Datumsbogen");
        StructureView view = structureOf(catalog);
        // The dialog is opened by the tooltip from the messages, with the catalog's first question
        // selected.
        submit(newElementDialog(view, catalog, Messages.getString("qcstructureview.tt.newdatequestion"),
                "Wann sind Sie geboren?"));
        // The property panel shows the new question with its format: leaving it finds nothing to refuse.
        assertNull(view.getCurrentEditor().getHint());
        // Index 1, since structureOf put "Ihr Name?" at index 0.
        DateQuestion2 loaded = (DateQuestion2) saveAndLoad(catalog, "Datumsbogen").getQuestions(false).get(1);
        assertEquals("Wann sind Sie geboren?", loaded.getQuestionText());
        assertEquals("TT.MM.JJJJ", loaded.getText());
        view.showEditorFor(List.of(loaded));
        // Shown again after loading, the panel still has no hint.
        assertNull(view.getCurrentEditor().getHint());
    }

    @Test
    void dateQuestionIsChangedInItsPanel() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Datumsänderung");
        StructureView view = structureOf(catalog);
        submit(newElementDialog(view, catalog, Messages.getString("qcstructureview.tt.newdatequestion"), "Geboren?"));
        // The new question's panel: its "Fragetext" typed into and left, "Monat u. Jahr" chosen.
        AbstractBlockEditor<?> panel = view.getCurrentEditor();
        // The panel's main component is the question's text area.
        TextArea text = (TextArea) panel.getComponent();
        text.selectAll();
        // The insert-content action replaces the selected text with the event's command string,
        // "Seit wann?".
        text.getActionMap().get(DefaultEditorKit.insertContentAction).actionPerformed(new ActionEvent(text, 0, "Seit wann?"));
        for (FocusListener leaving : text.getFocusListeners()) {
            leaving.focusLost(new FocusEvent(text, FocusEvent.FOCUS_LOST));
        }
        JComboBox<?> choice = (JComboBox<?>) rowOf(panel.getPanel(), "Auswahl");
        // Index 1 is taken when the box is enabled; a disabled box keeps index 0, and the format
        // check below then fails.
        SwingUtilities.invokeAndWait(() -> choice.setSelectedIndex(choice.isEnabled() ? 1 : 0));
        DateQuestion2 loaded = (DateQuestion2) saveAndLoad(catalog, "Datumsänderung").getQuestions(false).get(1);
        assertEquals("Seit wann?", loaded.getQuestionText());
        assertEquals("MM.JJJJ", loaded.getText());
    }

    @Test
    void newPlaceholderQuestionKeepsBothTexts() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Platzhalterbogen");
        StructureView view = structureOf(catalog);
        NewQuestionDialog<?> dialog = newElementDialog(view, catalog,
                Messages.getString("qcstructureview.tt.newwildcardquestion"), "Wie heißt Ihr Lieblingsverein?");
        ((TextArea) ((JScrollPane) rowOf(dialog.getContentPane(), "Platzhaltertext")).getViewport().getView())
                .setText("Vereinsname");
        submit(dialog);
        QuestionTextElement loaded = (QuestionTextElement) saveAndLoad(catalog, "Platzhalterbogen").getQuestions(false).get(1);
        // The typed question comes back through getTextFor and the placeholder through
        // getQuestionText.
        assertEquals("Wie heißt Ihr Lieblingsverein?", loaded.getTextFor(loaded.getLanguage()));
        assertEquals("Vereinsname", loaded.getQuestionText());
        // The database row's label holds the question text.
        assertEquals("Wie heißt Ihr Lieblingsverein?", Frage.loadFromDB2(loaded.getDbId()).getLabel());
    }

    @Test
    void newLocationQuestionIsMade() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Ortungsbogen");
        StructureView view = structureOf(catalog);
        // This tooltip is given as plain text, not read from the messages.
        submit(newElementDialog(view, catalog, "Neue Ortungsfrage", "Wo sind Sie gerade?"));
        GeoQuestion loaded = (GeoQuestion) saveAndLoad(catalog, "Ortungsbogen").getQuestions(false).get(1);
        assertEquals("Wo sind Sie gerade?", loaded.getQuestionText());
        // A new location question keeps the default map settings.
        assertEquals(GeoMode.getDefault(), loaded.getMapSettings());
    }

    @Test
    void paperSettingsWithAnotherDateTextAreNotTakenForTheStoredOnes() throws Exception {
        // A setting as the settings list's export writes it (PqsExporter), read by the list's import
        // task and compared with the stored setting as the import's finish does (toXml).
        PaperSettings2 stored = QuestionnaireKind.NORMAL.getTypes().get(0);
        File file = new File(home, "einstellung.pqs");
        PqsExporter exporter = new PqsExporter();
        exporter.setSettings(stored);
        // The exporter writes the settings file; try-with-resources closes the writer before the
        // task reads it.
        try (var out = Files.newBufferedWriter(file.toPath())) {
            exporter.write(out);
        }
        PaperSettingsImportTask task = new PaperSettingsImportTask();
        task.setFilePath(file.getPath());
        task.execute();
        // toXml returns null when the file's settings match the stored ones.
        assertNull(task.toXml(stored), "the unchanged file matches its setting");

        String xml = Files.readString(file.toPath());
        // The regex keeps the date question text key and its language tag as $1 and replaces the
        // text after them up to the next tag.
        String changed = xml.replaceFirst("(KEY=\"DATEQUESTIONTEXT\">\\s*<PQSINTLVAL LANG=\"\\w+\">)[^<]*", "$1Datum (TT.MM.JJJJ):");
        // A changed file proves the pattern matched; otherwise the rest of the test would compare
        // the same settings.
        assertTrue(!changed.equals(xml), xml);
        Files.writeString(file.toPath(), changed);
        task.execute();
        // The expected message is built with the two-letter code of the setting's first language.
        assertEquals("Date question text for language " + stored.getLanguages().get(0).getTwoLetterCode() + " different",
                task.toXml(stored));
    }

    @Test
    void newElementBesideABatteryIsShown() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Batterienachbar");
        Language language = catalog.getLanguage();
        Overlay battery = new Overlay(language, "Wie zufrieden sind Sie mit", "", false, false,
                RepeatScope.VERANSTALTUNG, false, true, ColumnLayout.ANSWERS_IN_COLUMNS);
        catalog.insertElement(battery, 0, 1);
        battery.setQuestions(List.of(new MultipleChoiceQuestion("dem Angebot", language, List.of("ja", "nein"),
                Map.of("ja", 1, "nein", 2), Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0,
                AnswerOrder.AS_DISPLAYED)));
        StructureView view = structureOf(catalog);
        // "Neuer Erläuterungstext" with the battery selected: after the battery, in the tree.
        submit(newElementDialog(view, battery, Messages.getString("qcstructureview.tt.newexplanation"),
                "Die Umfrage dauert etwa fünf Minuten."));
        // Index 2: "Ihr Name?" at 0, the battery at 1, and the new explanation after it.
        Item<?> explanation = catalog.getElements().get(2);
        // The explanation must also have a node in the tree; the catalog's elements are shown on
        // failure.
        assertTrue(explanation instanceof ExplanationElement && view.treePanel.findNode(explanation, catalog) != null,
                String.valueOf(catalog.getElements()));
        assertEquals("Die Umfrage dauert etwa fünf Minuten.",
                saveAndLoad(catalog, "Batterienachbar").getElements().get(2).getText());
    }

    /** A new question page's structure view showing the catalog, which holds a first question. */
    private static StructureView structureOf(Survey catalog) throws Exception {
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        // Inserted at position 0 before the page adds the catalog, so every caller's catalog
        // starts with this question and its own elements come after it.
        catalog.insertElement(new FreeTextQuestion(catalog.getLanguage(), "Ihr Name?", false, false, 3), 0, 1);
        // The catalog list's check of the editor of a page left from an earlier test may answer with a
        // message, which is closed; the catalog is added then.
        SurveyTestSupport.messageOf(() -> page.addCatalog(catalog));
        StructureView view = (StructureView) page.views.get(0);
        // The tree panel is given this catalog alone, so its rows show only its elements.
        view.treePanel.setCatalogs(List.of(catalog));
        return view;
    }

    /**
     * The dialog of the structure view's new-element button (by its tooltip) with the element (or the
     * catalog's first) selected, its text typed into the dialog's first field; null when none opens.
     */
    private static NewQuestionDialog<?> newElementDialog(StructureView view, Item<?> selected, String tip, String text)
            throws Exception {
        // For a catalog its first child is selected, which after structureOf is "Ihr Name?".
        Item<?> row = selected instanceof Survey ? selected.getChild(0) : selected;
        SwingUtilities.invokeAndWait(() -> view.getTreeView().selectElement(row, row.getParent(), false));
        for (FormField item : view.getChangeListeners()) {
            if (item instanceof IconButton2 && tip.equals(item.getComponent().getToolTipText())) {
                // invokeLater, since the dialog is modal and would block the click's caller.
                SwingUtilities.invokeLater(((AbstractButton) item.getComponent())::doClick);
            }
        }
        // Polls for up to 10 seconds; the first showing new-element dialog gets the text in its
        // focus field and is returned.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof NewQuestionDialog<?> dialog) {
                    ((javax.swing.text.JTextComponent) dialog.getFocusComponent()).setText(text);
                    return dialog;
                }
            }
        }
        return null;
    }

    /** The dialog's "OK". */
    private static void submit(NewQuestionDialog<?> dialog) throws Exception {
        assertTrue(dialog != null, "the dialog did not open");
        SwingUtilities.invokeAndWait(dialog::submit);
        // A dialog that refuses its input stays visible, which fails here.
        assertTrue(!dialog.isVisible(), "the dialog refused its input");
    }

    @Test
    void indicatorViewShowsItsGroupsByNameAndSelectsEveryRow() throws Exception {
        JTree tree = indicatorViewOf(neighbourhoodCatalog("Stadtteilbogen")).getTree();
        List<String> rows = rowsOf(tree);
        for (int row = 0; row < tree.getRowCount(); row++) {
            // The Down key onto the row: its editor shows it (an empty group's row threw).
            tree.setSelectionRow(row);
        }
        assertTrue(rows.stream().anyMatch(r -> r.contains("Alle Fragen")), rows.toString());
        assertTrue(rows.stream().anyMatch(r -> r.contains("Weitere Fragen")), rows.toString());
        // Tags are stripped before the blank check, so a label made of HTML tags only counts as
        // blank.
        assertTrue(rows.stream().noneMatch(r -> r.contains("null") || r.replaceAll("<[^>]*>", "").isBlank()), rows.toString());
    }

    @Test
    void questionsPutIntoANewIndicatorAreShownWithItAtOnce() throws Exception {
        IndicatorView view = indicatorViewOf(neighbourhoodCatalog("Indikatorbogen"));
        Survey catalog = (Survey) view.treePanel.getFirstChildNode().getUserObject();
        // Two questions selected under "Alle Fragen", then "Fragen zu neuem Indikator hinzufügen".
        Context2 made = newIndicatorOfTwo(view, catalog);
        // The new indicator must have a node, whose first two children are the catalog's first two
        // questions.
        DefaultMutableTreeNode node = view.treePanel.findNode(made, catalog);
        assertTrue(node != null, "the new indicator is not shown");
        assertEquals(catalog.getQuestions(false).subList(0, 2), List.of(((DefaultMutableTreeNode) node.getChildAt(0))
                .getUserObject(), ((DefaultMutableTreeNode) node.getChildAt(1)).getUserObject()));
    }

    @Test
    void deletedIndicatorLeavesTheTree() throws Exception {
        IndicatorView view = indicatorViewOf(neighbourhoodCatalog("Löschbogen"));
        Survey catalog = (Survey) view.treePanel.getFirstChildNode().getUserObject();
        Context2 made = newIndicatorOfTwo(view, catalog);
        // The indicator selected, "Indikator löschen/Frage aus Indikator entfernen", its question answered "Ja".
        view.getTree().setSelectionPath(new TreePath(view.treePanel.findNode(made, catalog).getPath()));
        // Clicked on a daemon thread because the button asks a modal question.
        Thread delete = new Thread(toolbarButtonContaining(view, "Indikator l\u00f6schen")::doClick);
        delete.setDaemon(true);
        delete.start();
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog dialog && "Wirklich l\u00f6schen?".equals(dialog.getTitle())) {
                    JOptionPane question = (JOptionPane) dialog.getContentPane().getComponent(0);
                    SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.YES_OPTION));
                    end = 0;
                }
            }
        }
        delete.join(20_000);
        assertTrue(!catalog.getContexts().contains(made), "the indicator is still in the catalog");
        // The indicator must be gone from the catalog and from the tree.
        assertNull(view.treePanel.findNode(made, catalog));
    }

    /** The first two questions selected under "Alle Fragen" and put into a new indicator by the toolbar's button. */
    private static Context2 newIndicatorOfTwo(IndicatorView view, Survey catalog) {
        // The catalog's first context is "Alle Fragen"; its first two children are selected.
        DefaultMutableTreeNode all = view.treePanel.findNode(catalog.getContexts().get(0), catalog);
        view.getTree().setSelectionPaths(new TreePath[] {new TreePath(((DefaultMutableTreeNode) all.getChildAt(0)).getPath()),
                new TreePath(((DefaultMutableTreeNode) all.getChildAt(1)).getPath())});
        toolbarButtonContaining(view, "Fragen zu neuem Indikator").doClick();
        // The first indicator titled "Indikator" is returned.
        return catalog.getContexts().stream().filter(c -> "Indikator".equals(c.getTitle())).findFirst().orElseThrow();
    }

    /** The view's toolbar button of the tooltip. */
    private static AbstractButton toolbarButtonContaining(ElementController<?> view, String tooltip) {
        for (FormField field : view.getChangeListeners()) {
            // The tooltip must contain the text; unlike toolbarButton, a disabled button is
            // returned too.
            if (field instanceof IconButton2 button && String.valueOf(((AbstractButton) button.getComponent())
                    .getToolTipText()).contains(tooltip)) {
                return (AbstractButton) button.getComponent();
            }
        }
        // Thrown when no icon button's tooltip contains the text.
        throw new AssertionError("no button " + tooltip);
    }

    @Test
    void indicatorViewCountsFollowWeightsAndNewIndicators() throws Exception {
        Survey catalog = neighbourhoodCatalog("Zählbogen");
        MultipleChoiceQuestion noise = new MultipleChoiceQuestion("Wie laut ist es?", catalog.getLanguage(),
                List.of("leise", "laut"), Map.of(), Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0,
                AnswerOrder.AS_DISPLAYED);
        // Added at position 5, after the catalog's five elements, with no answer codes, so it
        // starts without weights.
        catalog.insertElement(noise, 5, 1);
        IndicatorView view = indicatorViewOf(catalog);
        // Only the three weighted choice questions are counted at first.
        assertTrue(rowsOf(view.getTree()).stream().anyMatch(r -> r.contains("3 Fragen insgesamt")));
        // Antwortgewichte: the weights dialog on the unweighted question, its weights set and confirmed.
        AnswerWeightsView weights = (AnswerWeightsView) view.owner.views.stream()
                .filter(v -> v instanceof AnswerWeightsView).findFirst().orElseThrow();
        weights.weightsDialog.build();
        weights.weightsDialog.setQuestion(noise);
        weights.weightsDialog.doAction();
        ((AnswerWeightsTableModel) weights.weightsDialog.weightsPanel.onLeave()).setWeightsSequential();
        weights.weightsDialog.getAction().execute();
        // Worked example: with the new question weighted, the count rises from 3 to 4.
        assertTrue(rowsOf(view.getTree()).stream().anyMatch(r -> r.contains("4 Fragen insgesamt")), rowsOf(view.getTree()).toString());
        newIndicatorOfTwo(view, catalog);
        // Worked example: two of the four weighted questions now belong to the new indicator,
        // leaving 4 − 2 = 2 unassigned.
        assertTrue(rowsOf(view.getTree()).stream().anyMatch(r -> r.contains("2 Fragen sind keinem Indikator zugeordnet")),
                rowsOf(view.getTree()).toString());
    }

    /** The texts of the tree's rows, every row expanded. */
    private static List<String> rowsOf(JTree tree) {
        // getRowCount is read each pass, so rows exposed by an expansion are expanded too.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < tree.getRowCount(); row++) {
            // Each row's text is rendered as the tree would show it, with the same arguments as
            // above.
            rows.add(tree.convertValueToText(tree.getPathForRow(row).getLastPathComponent(), false, true, false, row, false));
        }
        return rows;
    }

    /** Three weighted choice questions and two free-text questions, as the issue's run had them. */
    private static Survey neighbourhoodCatalog(String name) {
        Survey catalog = Survey.create(false);
        catalog.setName(name);
        Language language = catalog.getLanguage();
        // The counter puts the three choice questions at positions 0, 1 and 2 and the free-text
        // questions at 3 and 4.
        int at = 0;
        for (String text : List.of("Wie wohnen Sie?", "Wie sicher fühlen Sie sich?", "Wie sauber ist es?")) {
            catalog.insertElement(new MultipleChoiceQuestion(text, language, List.of("gut", "schlecht"),
                    Map.of("gut", 1, "schlecht", 2), Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0,
                    AnswerOrder.AS_DISPLAYED), at++, 1);
        }
        catalog.insertElement(new FreeTextQuestion(language, "Was fehlt?", false, false, 3), at++, 1);
        catalog.insertElement(new FreeTextQuestion(language, "Was gefällt Ihnen?", false, false, 3), at, 1);
        return catalog;
    }

    /** The "Fragen" page's Indikatorsicht (left strip, second button) showing the catalog. */
    private static IndicatorView indicatorViewOf(Survey catalog) throws Exception {
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        // Only rebuilt, without refresh or waiting; the catalog is given to the tree directly and
        // need not be stored.
        page.rebuild();
        IndicatorView view = (IndicatorView) page.views.stream().filter(v -> v instanceof IndicatorView).findFirst()
                .orElseThrow();
        view.treePanel.setCatalogs(List.of(catalog));
        return view;
    }

    @Test
    void newIndicatorDialogMakesTheNamedIndicatorInTheSelectedCatalog() throws Exception {
        // Stored catalog of two choice questions, with the page's indicator view showing it.
        IndicatorView view = indicatorPageOn("Neubaubogen");
        Survey catalog = (Survey) view.treePanel.getFirstChildNode().getUserObject();
        view.getTreeView().select(catalog, catalog, true);
        // "Neuer Indikator" with the catalog selected: its dialog opens, the name is typed, OK.
        Thread click = new Thread(() -> ((AbstractButton) view.getChangeListeners()[0].getComponent()).doClick());
        click.setDaemon(true);
        click.start();
        NewQuestionDialog<?> dialog = null;
        for (long end = System.currentTimeMillis() + 20_000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (Window window : Window.getWindows()) {
                // The last showing new-element dialog found in a pass is kept.
                dialog = window.isShowing() && window instanceof NewQuestionDialog<?> shown ? shown : dialog;
            }
        }
        assertTrue(dialog != null, "the dialog did not open");
        // An effectively final copy, so the lambda can use it.
        NewQuestionDialog<?> shown = dialog;
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) shown.getFocusComponent()).setText("Wohnen");
            shown.submit();
        });
        click.join(10_000);
        Context2 made = catalog.getIndicators().stream().filter(c -> "Wohnen".equals(c.getTitle())).findFirst().orElseThrow();
        assertTrue(view.treePanel.findNode(made, catalog) != null, "the new indicator is not shown");
    }

    @Test
    void indicatorKeepsItsNameAndItsHeading() throws Exception {
        IndicatorView view = indicatorPageOn("Namensbogen");
        Survey catalog = (Survey) view.treePanel.getFirstChildNode().getUserObject();
        Context2 indicator = newIndicatorOf(view, catalog);
        // The indicator's panel: "Name" and the legend's "Überschrift" typed.
        view.showEditorFor(List.of(indicator));
        IndicatorPanel panel = (IndicatorPanel) view.getCurrentEditor();
        // The name field and the first text field after the heading label are each given their
        // text.
        for (JTextComponent field : List.of(panel.nameField, (JTextComponent) fieldAfter(panel.getPanel(), "Überschrift"))) {
            field.selectAll();
            field.replaceSelection(field == panel.nameField ? "Wohnumfeld" : "Kennwerte zum Wohnen");
        }
        // Left for the next field: the panel takes the typed values.
        panel.refresh();
        Context2 loaded = saveAndLoad(catalog, "Namensbogen").getIndicators().stream()
                .filter(c -> "Wohnumfeld".equals(c.getTitle())).findFirst().orElseThrow();
        assertEquals("Kennwerte zum Wohnen", loaded.getHeadingTemplate());
        view.showEditorFor(List.of(loaded));
        assertEquals("Wohnumfeld", ((IndicatorPanel) view.getCurrentEditor()).nameField.getText());
    }

    @Test
    void indicatorIsStoredOnceAndLoadsAgain() throws Exception {
        IndicatorView view = indicatorPageOn("Speicherbogen");
        Survey catalog = (Survey) view.treePanel.getFirstChildNode().getUserObject();
        Context2 indicator = newIndicatorOf(view, catalog);
        // The indicator table's row count before the two saves.
        int rowsBefore = indicatorRows();
        // Saved by the catalog list's save button (it loads the catalogs again), twice.
        Survey loaded = saveAndLoad(saveAndLoad(catalog, "Speicherbogen"), "Speicherbogen");
        // One row for each report type of the indicator.
        assertEquals(rowsBefore + indicator.getTemplateKeys().size(), indicatorRows());
        Context2 stored = loaded.getIndicators().stream().filter(c -> "Indikator".equals(c.getTitle())).findFirst().orElseThrow();
        assertEquals(MeanOfMeansIndicator.getInstance(), stored.getIndicatorType());
        assertEquals(2, stored.getQuestions().size());
    }

    private static int indicatorRows() throws Exception {
        // The first column of the query's single row is the indicator table's row count.
        try (AbstractQuery query = Initializer.getDbmsConfig().createQuery("SELECT COUNT(*) FROM indikator")) {
            ResultSetWrapper row = query.executeQuery();
            assertTrue(row.next());
            return row.getInt(1);
        }
    }

    /** The "Fragen" page opened on a stored catalog of two choice questions, in its Indikatorsicht. */
    private static IndicatorView indicatorPageOn(String name) throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName(name);
        // Both questions go to position 0, so "Wie kaufen Sie ein?" ends first.
        for (String text : List.of("Wie wohnen Sie?", "Wie kaufen Sie ein?")) {
            catalog.insertElement(new MultipleChoiceQuestion(text, catalog.getLanguage(), List.of("gut", "schlecht"),
                    Map.of("gut", 1, "schlecht", 2), Collections.emptyList(), null, false, MultiSelectMode.SINGLE, 0,
                    AnswerOrder.AS_DISPLAYED), 0, 1);
        }
        saveAndLoad(catalog, name);
        QuestionPerspectivePage page = new QuestionPerspectivePage();
        page.rebuild();
        page.refresh();
        ExamTestSupport.waitForQueuedTasks();
        Survey loaded = page.getLoadedCatalogs().stream().filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
        IndicatorView view = (IndicatorView) page.views.stream().filter(v -> v instanceof IndicatorView).findFirst().orElseThrow();
        view.treePanel.setCatalogs(List.of(loaded));
        return view;
    }

    /** "Fragen zu neuem Indikator hinzufügen" on the catalog's two questions. */
    private static Context2 newIndicatorOf(IndicatorView view, Survey catalog) {
        // The action is called directly on a mutable copy of the catalog's questions, without
        // selecting them in the tree.
        new CreateIndicatorAction(view).createIndicator(new ArrayList<>(catalog.getQuestions(false)));
        return catalog.getIndicators().stream().filter(c -> "Indikator".equals(c.getTitle())).findFirst().orElseThrow();
    }

    /** The first text field after the panel's label that reads the given text. */
    private static Component fieldAfter(Container container, String label) {
        boolean seen = false;
        for (Component child : texts3(container)) {
            // The flag stays true once a label with exactly that text was passed, so the next text
            // component after it is returned.
            seen |= child instanceof JLabel l && label.equals(l.getText());
            if (seen && child instanceof JTextComponent) {
                return child;
            }
        }
        return null;
    }

    /**
     * Every component under the container, each parent before its children, depth first.
     */
    private static List<Component> texts3(Container container) {
        List<Component> all = new ArrayList<>();
        for (Component child : container.getComponents()) {
            all.add(child);
            if (child instanceof Container inner) {
                all.addAll(texts3(inner));
            }
        }
        return all;
    }

    @Test
    void answerWeightsButtonFollowsTheRowClicked() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Klickbogen");
        catalog.insertElement(new MultipleChoiceQuestion("Wie gut war die Beratung?", catalog.getLanguage(),
                List.of("gut", "schlecht"), Map.of("gut", 1, "schlecht", 2), Collections.emptyList(), null, false,
                MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED), 0, 1);
        QuestionPerspectivePage page = openWith(catalog);
        page.setCatalogs(List.of(loaded(page, "Klickbogen")));
        AnswerWeightsView view = (AnswerWeightsView) viewOf(page, AnswerWeightsView.class);
        view.reset();
        // Only the question's row clicked: the toolbar's "Antwortgewichte" button is enabled.
        javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) view.getContentProvider().createComponent();
        tabs.setSelectedIndex(tabs.indexOfTab("Klickbogen"));
        ((CatalogPage<?>) tabs.getSelectedComponent()).table.setRowSelectionInterval(0, 0);
        toolbarButton(view, "Antwortgewichte");
    }

    @Test
    void scaleQuestionAndPolarityProfileOnNewScalesAreStoredWithTheirScales() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Skalenbogen");
        StructureView view = structureOf(catalog);
        // The range boxes list the ranges of the page's shown catalogs, as CatalogPerspective.reset fills them.
        AnswerRangeComboBox.reloadAll(List.of(catalog));
        // "Neue Skalenfrage", its "Neue Skala": five steps from "gar nicht" to "sehr", OK.
        NewQuestionDialog<?> dialog = newElementDialog(view, catalog,
                Messages.getString("qcstructureview.tt.newscaledquestion"), "Wie zufrieden sind Sie?");
        // newScale opens the dialog's scale dialog and types five steps.
        RangeDialog scale = newScale(dialog, "5");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) fieldAfter(scale.getContentPane(), "Beschriftung Anfang")).setText("gar nicht");
            ((JTextComponent) fieldAfter(scale.getContentPane(), "Beschriftung Ende")).setText("sehr");
            scale.submit();
        });
        submit(dialog);
        // "Neues Polaritätsprofil" on a new scale of four steps; a polarity scale has no start and end labels.
        dialog = newElementDialog(view, catalog, Messages.getString("qcstructureview.tt.newpolarityprofile"), "");
        RangeDialog polarityScale = newScale(dialog, "4");
        // A polarity scale shows no start label field, so none is found.
        assertTrue(fieldAfter(polarityScale.getContentPane(), "Beschriftung Anfang") == null);
        // Read before the lambda, so it can be used inside it.
        Container content = dialog.getContentPane();
        SwingUtilities.invokeAndWait(() -> {
            polarityScale.submit();
            ((JTextComponent) fieldAfter(content, "<html>Text links</html>")).setText("laut");
        });
        submit(dialog);
        Survey loaded = saveAndLoad(catalog, "Skalenbogen");
        Question question = (Question) loaded.getQuestions(false).stream()
                .filter(q -> q.getClass() == Question.class).findFirst().orElseThrow();
        // The question's range must have five steps and "sehr" as its end label.
        assertEquals(5, question.getRange().getSteps());
        assertEquals("sehr", question.getRange().getPlainEndLabel(question.getRange().getMainLanguage()));
        // Its labels are the ones it is printed and exported with: no empty step texts stand in their place.
        assertTrue(AnswerRange.getById(question.getRange().getId()).getMinMaxTexts().containsValue("gar nicht"));
        PolarityItem profile = (PolarityItem) loaded.getQuestions(false).stream()
                .filter(q -> q instanceof PolarityItem).findFirst().orElseThrow();
        assertEquals("laut", profile.getLeftLabel());
        assertEquals(4, profile.getRange().getSteps());
        // The Antwortbereiche view lists the catalog's ranges.
        assertTrue(loaded.getAnswerRanges().containsAll(List.of(question.getRange(), profile.getRange())),
                String.valueOf(loaded.getAnswerRanges()));
    }

    @Test
    void scaleQuestionWithASecondScaleIsStoredAndLoadsAgain() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Doppelskalenbogen");
        StructureView view = structureOf(catalog);
        AnswerRangeComboBox.reloadAll(List.of(catalog));
        // "Neue Skalenfrage", its "Neue Skala" of three steps, "Doppelskala verwenden" with a second scale of three steps, OK.
        NewQuestionDialog<?> dialog = newElementDialog(view, catalog,
                Messages.getString("qcstructureview.tt.newscaledquestion"), "Wie wichtig ist Ihnen die Beratung?");
        RangeDialog scale = newScale(dialog, "3");
        SwingUtilities.invokeAndWait(() -> {
            // Turns on the second scale; its own panel then shows its steps and name fields.
            scale.doubleScaleCheckBox.doClick();
            JTextComponent steps = (JTextComponent) fieldAfter(scale.doubleScalePanel.getPanel(), "Anzahl Stufen");
            steps.setText("3");
            for (FocusListener leaving : steps.getFocusListeners()) {
                leaving.focusLost(new FocusEvent(steps, FocusEvent.FOCUS_LOST));
            }
            ((JTextComponent) fieldAfter(scale.doubleScalePanel.getPanel(), "Bezeichnung")).setText("Behandlung");
            scale.submit();
        });
        submit(dialog);
        Survey loaded = saveAndLoad(catalog, "Doppelskalenbogen");
        Question question = (Question) loaded.getQuestions(false).stream()
                .filter(q -> q.getClass() == Question.class).findFirst().orElseThrow();
        assertEquals("Behandlung", question.getRange().getSecondary().getScaleLabel());
        // "Fragen insgesamt" lists the second scale right after its question.
        List<AbstractQuestion<?>> all = loaded.getContexts().get(0).getItems();
        // The second scale must follow its question directly in the catalog's first context.
        assertEquals(all.indexOf(question) + 1, all.indexOf(question.getSecondScale()), String.valueOf(all));
    }

    @Test
    void catalogWithScaleQuestionAndPolarityProfileIsExportedToItsFile() throws Exception {
        Survey catalog = Survey.create(false);
        catalog.setName("Exportbogen");
        Language language = catalog.getLanguage();
        catalog.insertElement(new Question(language, "Wie zufrieden sind Sie?", new DAnswerRange(catalog, AnswerRangeType.SCALED,
                5, 0, 0, "gar nicht", "sehr", "", AnswerRangeOptimum.LEFT, new HashMap<>(), null), false, false), 0, 1);
        catalog.insertElement(new PolarityItem(language, "laut", "leise", new DAnswerRange(catalog, AnswerRangeType.POLARITY,
                4, 0, 0, null, null, "", AnswerRangeOptimum.LEFT, new HashMap<>(), null), false), 1, 1);
        QuestionPerspectivePage page = openWith(catalog);
        page.setCatalogs(List.of(loaded(page, "Exportbogen")));
        // The catalog list's "Katalog in Datei exportieren"; its dialog's "Wählen ..." given a folder, then OK.
        SwingUtilities.invokeLater(() -> buttonOf(page, "Katalog in Datei exportieren").doClick());
        QuestionnaireExportDialog dialog = (QuestionnaireExportDialog) showingDialog(QuestionnaireExportDialog.class);
        // invokeLater, since the choose button opens a modal chooser.
        SwingUtilities.invokeLater(((AbstractButton) texts3(dialog.getContentPane()).stream().filter(c -> c instanceof AbstractButton b
                && Messages.getString("filelocator.bt.choose").equals(b.getText())).findFirst().orElseThrow())::doClick);
        List<Component> chooser = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 20_000; chooser.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(100)) {
            Arrays.stream(Window.getWindows()).filter(Window::isShowing).flatMap(w -> texts3(w).stream())
                    .filter(c -> c instanceof JFileChooser).forEach(chooser::add);
        }
        // A subfolder created for the export file.
        File dir = new File(home, "export");
        dir.mkdir();
        CountDownLatch exported = new CountDownLatch(1);
        // The listener is added before submit, so the latch cannot miss the end of the export.
        dialog.addActionFinishedListener(exported::countDown);
        SwingUtilities.invokeAndWait(() -> {
            ((JFileChooser) chooser.get(0)).setSelectedFile(dir);
            ((JFileChooser) chooser.get(0)).approveSelection();
        });
        SwingUtilities.invokeAndWait(dialog::submit);
        // Waits up to 60 seconds; the file is read afterwards whether the latch counted down or
        // not.
        exported.await(60, TimeUnit.SECONDS);
        String xml = Files.readString(new File(dir, "Exportbogen.xml").toPath());
        // The file must hold both question elements, the scale's start label and the polarity
        // type, and end with the closing tag.
        assertTrue(xml.contains("<SCALEDQUESTION") && xml.contains("<POLARITYQUESTION") && xml.contains("MINTEXT=\"gar nicht\"")
                && xml.contains("TYP=\"Polaritätenprofile\"") && xml.endsWith("</QUESTIONNAIRE>"), xml);
    }

    /** The new-element dialog's "Neue Skala", opened and given its number of steps. */
    private static RangeDialog newScale(NewQuestionDialog<?> dialog, String steps) throws Exception {
        assertTrue(dialog != null, "the dialog did not open");
        AbstractButton newScale = (AbstractButton) texts3(dialog.getContentPane()).stream()
                .filter(c -> c instanceof AbstractButton b && "Neue Skala".equals(b.getText())).findFirst().orElseThrow();
        SwingUtilities.invokeLater(newScale::doClick);
        RangeDialog scale = (RangeDialog) showingDialog(RangeDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The steps field is the first text component after the label "Anzahl Stufen".
            JTextComponent stepsField = (JTextComponent) fieldAfter(scale.getContentPane(), "Anzahl Stufen");
            // Typed and left as a user does, which gives the steps' table its rows.
            stepsField.replaceSelection(steps);
            for (FocusListener leaving : stepsField.getFocusListeners()) {
                leaving.focusLost(new FocusEvent(stepsField, FocusEvent.FOCUS_LOST));
            }
        });
        return scale;
    }

    @Test
    void filterViewListsTheBlocksAPolarityRowFilters() {
        Survey catalog = Survey.create(false);
        Language language = catalog.getLanguage();
        PolarityItem row = new PolarityItem(language, "langweilig", "spannend", new DAnswerRange(catalog, AnswerRangeType.POLARITY,
                4, 0, 0, null, null, "", AnswerRangeOptimum.LEFT, new HashMap<>(), null), false);
        catalog.insertElement(row, 0, 1);
        QuestionBlock2 block = new QuestionBlock2(language, "Vertiefung", false, false, RepeatScope.VERANSTALTUNG,
                false, true, Grid.ONE);
        catalog.insertElement(block, 1, 1);
        // The filter the filter view's block editor adds for the row's first step.
        block.addFilter(new FilterQuestion(row, List.of("1"), List.of(), FilterType.ANY, FilterConjunction.OR));
        // The filter view's editor for the row, as a click on the row in its tree fills it.
        AbstractBlockEditor editor = AbstractBlockEditor.createNoSubmitEditorSimple2((Class) PolarityItem.class, false);
        editor.setItem(row);
        // The editor's text components must mention the block the row filters; all their texts are
        // shown on failure.
        assertTrue(texts(editor.getPanel()).stream().anyMatch(t -> t.contains("Vertiefung")), String.valueOf(texts(editor.getPanel())));
    }

    @Test
    void selectedPaperSettingIsDeleted() throws Exception {
        // The paper settings window as the print page opens it; its "neue Papierfragebogeneinstellung"
        // names a new setting, which is then selected and deleted.
        QuestionnaireKind kind = QuestionnaireKind.NORMAL;
        // The paper settings window for the kind; the second argument is null.
        PaperSettingsEditor window = ResultEditorFactory.create(kind, null);
        // invokeLater, since opening the settings shows a modal dialog.
        SwingUtilities.invokeLater(window::openSettings);
        showingDialog(PaperSettingsEditor.class);
        SwingUtilities.invokeLater(buttonOf(window, "neue Papierfragebogeneinstellung")::doClick);
        NewPaperSettingDialog named = (NewPaperSettingDialog) showingDialog(NewPaperSettingDialog.class);
        // The name is typed into the dialog's focus field.
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) named.getFocusComponent()).setText("Entwurf"));
        SwingUtilities.invokeAndWait(named::submit);
        // "Einstellung(en) löschen", its question answered "Ja".
        SwingUtilities.invokeLater(buttonOf(window, "Einstellung(en) löschen")::doClick);
        // Polls every 100 ms up to 20 seconds for the confirmation and answers it.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (Window shown : Window.getWindows()) {
                if (shown.isShowing() && shown instanceof JDialog dialog && "Wirklich löschen?".equals(dialog.getTitle())) {
                    JOptionPane question = (JOptionPane) dialog.getContentPane().getComponent(0);
                    SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.YES_OPTION));
                    end = 0;
                }
            }
        }
        ExamTestSupport.waitForQueuedTasks();
        // The window is made inactive on the event thread before the kind's settings are checked.
        SwingUtilities.invokeAndWait(() -> window.setActive(false));
        // No setting named "Entwurf" may remain for the kind.
        assertEquals(List.of(), kind.getTypes().stream().filter(s -> "Entwurf".equals(s.toString())).toList());
    }
}
