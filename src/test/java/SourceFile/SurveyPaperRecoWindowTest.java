/*
 * Builds a survey database with one anonymous project whose questionnaire has a single
 * three-answer question, and opens it in the window of the paper recognition role. The
 * questionnaire is printed to PDF, page one is rendered as a 300 dpi bitmap, a cross is drawn into
 * the third answer's box located from the stored layout XML, and the image is written as a TIFF
 * into the scan input folder. The test then clicks through the window's import, staple and
 * recognise views, checks the file counts per processing stage between steps, and reads the
 * recognised answer back from the result file. The button helpers search the live component tree
 * on the Swing event thread and retry while the window is still building.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The paper recognition window (role PAPER_RECO). Its role needs the paper questionnaire feature,
 * which the demo licence keeps off, so the window is opened behind that check, the way the project
 * selection opens it for an account of the role (QuestorProApplication.createWindow). A printed and
 * crossed sheet is then imported, stapled and recognised through the window's own tiles and buttons.
 */
class SurveyPaperRecoWindowTest {

    @TempDir
    static File home;
    private static String userHome;
    private static Course wave;
    private static Frage satisfied;
    private static Application window;

    @BeforeAll
    static void paperRecoWindow() throws Exception {
        // The real home is kept for the teardown, and the program's files go to the temporary
        // directory from here on.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        QuestorProApplication app = new QuestorProApplication();
        Initializer.initialize(app.getProgramName(), app.getShortName());
        // Set before any text lookup, so the message keys used by the button helpers resolve with
        // this prefix.
        Messages.setPrefix(SurveyType2.QUESTOR_PRO.getCode());
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(home, "zensus"));
        DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
        Initializer.onDatabaseReady();
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        Initializer.getDistributionType();
        Initializer.getDbmsSettings().nextSequence("fachseq");
        Area2 area = Area2.create("Fakultaet", Area2.getRoot());
        Evaluation project = Evaluation.create("Umfrage", area, GlobalEvaluation.NONE);
        project.setParticipantType(ParticipantType.ANONYMOUS_NOGROUPS, false, true);
        project.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        project.setLanguages(List.of(Language.getDefaultLanguage()));
        project.save();
        wave = Course.createOffline(project, "Umfrage");
        FragenkatalogQuestionCatalog catalog = FragenkatalogQuestionCatalog.create("Zufriedenheit",
                Language.getDefaultLanguage(), project, "Zufriedenheit", "", 0, true);
        QuestionBlock3 block = QuestionBlock3.create(new QuestionBlockDescriptor("Allgemein", catalog.getRootBlock(), 0,
                false, false, RepeatScope.VERANSTALTUNG));
        // Three answers; the crossed box below belongs to the third, answer id 3.
        satisfied = Frage.createSimpleChoice("Wie zufrieden sind Sie?", 1, block, 1, false, false, List.of("sehr", "etwas", "gar nicht"));
        catalog.save();
        // The saved catalog becomes the wave's questionnaire, which the print task prints.
        wave.addGroups(List.of(catalog));
        wave.save();
        // Opened with the recognition role, which yields the window checked at the start of the
        // test.
        window = SurveyTestSupport.openProject(app, project, AreaRole.PAPER_RECO);
    }

    @AfterAll
    static void close() throws Exception {
        SurveyTestSupport.closeProject();
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        System.setProperty("user.home", userHome);
    }

    /** The first showing button the test accepts, waited for while the window builds it. */
    private static AbstractButton button(Predicate<AbstractButton> test) throws Exception {
        // Up to 100 tries with 100 ms pauses, about ten seconds, before giving up with null.
        for (int i = 0; i < 100; i++) {
            AbstractButton[] found = new AbstractButton[1];
            // The component tree is read on the event thread; the one-element array carries the
            // result out of the lambda.
            EventQueue.invokeAndWait(() -> found[0] = find(Application.getMainFrame(), test));
            if (found[0] != null) {
                return found[0];
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Depth-first in component order; a button is tested before its own children, since buttons
     * are containers too, and only buttons on screen count.
     */
    private static AbstractButton find(Container root, Predicate<AbstractButton> test) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && c.isShowing() && test.test((AbstractButton) c)) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = find((Container) c, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button and waits for the tasks it queued. */
    private static void click(Predicate<AbstractButton> test) throws Exception {
        AbstractButton button = button(test);
        assertNotNull(button);
        // Clicked on the event thread, then the test waits for the tasks the click queued before
        // looking for the next button.
        EventQueue.invokeAndWait(button::doClick);
        ExamTestSupport.waitForQueuedTasks();
    }

    private static Predicate<AbstractButton> text(String key) {
        // The label is looked up once; the button text must equal it exactly.
        String text = Messages.getString(key);
        return b -> text.equals(b.getText());
    }

    /** The page's tile of the view, its title over its count. */
    private static Predicate<AbstractButton> tab(String key) {
        // A tile's text is HTML with the title, a line break and then the count, so only the part
        // before the count is compared.
        String title = "<html>" + Messages.getString(key) + "<br/>";
        return b -> b instanceof IconToggleButton2 && b.getText().startsWith(title);
    }

    @Test
    void theWindowOfTheRoleImportsStaplesAndRecognisesAScan() throws Exception {
        // Without the licence's feature the stored role reads as no role, so no login reaches it.
        assertEquals(AreaRole.NOTHING, AreaRole.fromDbId(AreaRole.PAPER_RECO.getDbId()));
        // The window is still of the recognition type, as it was opened past the role check.
        assertInstanceOf(PaperRecoApplication.class, window);

        // The sheet as the print page's task prints it, crossed on "gar nicht" and scanned.
        PrintOptions options = new PrintOptions();
        options.questionnaires = new ArrayList<>(List.of(wave));
        options.languages = new HashSet<>(wave.getLanguagesInGroups());
        options.printMode = OutputMode.NORMAL;
        options.mergedOutputFile = new File(home, "fragebogen.pdf");
        options.outputDir = home;
        options.duplexMode = DuplexAdjustment.NO_DUPLEX;
        // Writes the merged PDF named above into the temporary home.
        ActionRunner.runAndWait(new QuestionnairePrintTask(options, null));
        // The stored layout XML of the default language's questionnaire, which holds the checkbox
        // positions.
        String xml = AnswerDao.loadFromDB2(wave.getLanguageId(Language.getDefaultLanguage())).getXml();
        BufferedImage scan;
        try (PDDocument document = PDDocument.load(options.mergedOutputFile)) {
            // Page 0 at 300 dpi in black and white.
            scan = new PDFRenderer(document).renderImageWithDPI(0, 300, ImageType.BINARY);
        }
        // Finds this question's element, then lazily its answer 3 and that checkbox's position;
        // groups 1 to 4 are X, Y, W and H.
        Matcher box = Pattern.compile("<MCQUESTION ID=\"" + satisfied.getRecordId() + "\"[^>]*>.*?<ANSWER ID=\"3\"><CHECKBOX[^>]*>"
                + "<POSITION X=\"([\\d.]+)\" Y=\"([\\d.]+)\" W=\"([\\d.]+)\" H=\"([\\d.]+)\"").matcher(xml);
        assertTrue(box.find(), xml);
        // 300 dots per inch over 2.54 is about 118.11 pixels per centimetre, so the code treats
        // the positions as centimetres: X = 2.0 gives 236 pixels.
        double px = 300 / 2.54;
        int left = (int) (Double.parseDouble(box.group(1)) * px);
        // The width alone sets the cross size, so the cross is drawn as a square.
        int size = (int) (Double.parseDouble(box.group(3)) * px);
        // Y counts from the bottom of the page, so the top edge is the image height minus (Y + H)
        // in pixels: Y = 20, H = 0.4 gives height − 2409.
        int top = scan.getHeight() - (int) ((Double.parseDouble(box.group(2)) + Double.parseDouble(box.group(4))) * px);
        Graphics2D g = scan.createGraphics();
        g.setColor(Color.BLACK);
        // A 5-pixel stroke, with the two diagonals forming the cross.
        g.setStroke(new BasicStroke(5));
        g.drawLine(left, top, left + size, top + size);
        g.drawLine(left, top + size, left + size, top);
        g.dispose();
        File scans = new File(home, "scans");
        // mkdirs returns true only if it created the folder, so an existing folder fails here.
        assertTrue(scans.mkdirs());
        // write returns false when no writer for the format is available.
        assertTrue(ImageIO.write(scan, "tiff", new File(scans, "scan1.tif")));
        // The folder the import's "Wählen ..." chooses.
        ScanDirectories dirs = Application.getScanDirectories();
        dirs.setInputDir(scans);

        // The window's tile "Erkennen", then the page's import, staple and recognise.
        click(text("recognizequestionnairespersp.bt"));
        click(tab("recoimportview.import"));
        click(text("recoimportview.import"));
        // Counts are recomputed from the folders before each check.
        dirs.recountAll();
        // The imported scan waits in the stage before stapling.
        assertEquals(1, dirs.getCount(ProcessingStage.NEED_CLUSTER));
        click(tab("recoclusterview.ti"));
        click(text("recoclusterview.start.clustering"));
        // Leaving the staple view for the recognition sorts the stapled sheet in.
        click(tab("reco.bt.recognize"));
        dirs.recountAll();
        // After stapling, one sheet waits for recognition.
        assertEquals(1, dirs.getCount(ProcessingStage.ANALYSED));
        click(text("reco.bt.recognize"));
        // The sort that the recognition's end queues moves the page on.
        for (int i = 0; i < 100 && dirs.getDir(ProcessingStage.ANALYSED).listFiles(RecFile.recFileFilter).length > 0; i++) {
            Thread.sleep(100);
        }
        ExamTestSupport.waitForQueuedTasks();
        dirs.recountAll();
        // The summary's OK.
        for (Window summary : Window.getWindows()) {
            AbstractButton ok = summary.isShowing() && summary != Application.getMainFrame() ? find(summary, b -> "OK".equals(b.getText())) : null;
            if (ok != null) {
                EventQueue.invokeAndWait(ok::doClick);
            }
        }
        // Exactly one result file must have reached the cross verification stage.
        File[] recognised = dirs.getDir(ProcessingStage.CROSSES_VERIFICATION).listFiles(RecFile.recFileFilter);
        assertEquals(1, recognised.length);
        // Answer 3 is the box the cross was drawn into.
        assertEquals(List.of(3), new FallbackRecoDataFetcher(null).fetchRecData(recognised[0])
                .getMarkedAnswerIds(String.valueOf(satisfied.getRecordId())));
    }
}
