/*
 * Builds the printable calibration sheet: columns of checkboxes in every box shape the
 * questionnaire uses, each shape paired in turn with sample marks of differing stroke, opacity and
 * reco state. fillMarkerGrid lays the boxes out as tagged chunks, keyed so that drawMarker can
 * later paint the matching sample into a box by that key; the key-to-marker map is static and
 * shared by all instances. getOTypes supplies the shapes, either defaults or those parsed from the
 * questionnaire XML, with custom shapes cropped from the rendered questionnaire PDF. execute then
 * stamps border and data matrix, stores the sheet as a calibration record, links it to the
 * questionnaire and can put an explanatory cover page in front.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.RecoState;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import lombok.SneakyThrows;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CalibrationSheetGenerator extends CoverPageBase {

    private static final Logger logger = Logger.getLogger(CalibrationSheetGenerator.class.getName());

    public static int gridSpacing = 12;
    /**
     * Grid margins of 36 points, half an inch, on each side; A4 is 595 by 842 points, so the
     * opposite corner sits at (559, 806).
     */
    private final static Point topLeftOrigin = new Point(36, 36);
    private final static Point bottomRightOrigin = new Point((int) PageSize.A4.getWidth() - 36,
            (int) PageSize.A4.getHeight() - 36);
    /**
     * Render resolution for cropping page images: 50/12 ≈ 4.167 pixels per point, which at 72
     * points per inch is 300 pixels per inch; createMarkerChunk uses the same factor to turn
     * cropped pixels back into points.
     */
    private static float pixelsPerPoint = 50f / 12f;
    /**
     * Used by mark drawing to flip y between PDF space, which grows upward, and Graphics2D space,
     * which grows downward.
     */
    final static float pageHeightPoints = PageSize.A4.getHeight();

    /**
     * Samples cycled through for every box shape; replaced by updateMarkerSet.
     */
    private CalibrationMarker[] markerSet;
    private DuplexAdjustment duplexMode;
    /**
     * Supplies the XML and PDF for box shapes and receives the new calibration id; when null,
     * execute skips linking and standalone mode falls back to default shapes.
     */
    private AnswerDao questionnaire;
    private boolean coverSkipped;

    /**
     * Five samples, used for questionnaires with more than four questions: an empty box, one of
     * each mark kind and one corrected box.
     */
    private static CalibrationMarker[] createSmallMarkerSet() {
        return new CalibrationMarker[]{
                new CalibrationMarker(null, 0f, 0f, RecoState.EMPTY),

                new CalibrationMarker(new CrossMark(centerPoint(), 1, 0, 1.5, 1, 0, 0), 0.8f, 1f, RecoState.MARKED),
                new CalibrationMarker(new SingleCrossMark(lowerRightPoint()), 0.8f, 1f, RecoState.MARKED),
                new CalibrationMarker(new ChecklistMark(centerPoint()), 0.8f, 1f, RecoState.MARKED),
                new CalibrationMarker(new CorrectedMark(centerPoint(), 0.9), 1.2f, 1f, RecoState.CORRECTED)
        };
    }

    /**
     * Fifteen samples: an empty box, three cross variants, four single crosses and four check
     * marks at centre and offset positions with varied stroke and opacity, and three corrected
     * boxes of different sizes. Index 0 must stay the empty marker in both sets, since fillGrid
     * measures the cell size with it.
     */
    private static CalibrationMarker[] createFullMarkerSet() {

        return new CalibrationMarker[]{
                new CalibrationMarker(null, 0f, 0f, RecoState.EMPTY),

                new CalibrationMarker(new CrossMark(centerPoint(), 2, 2, 0, 1, 0, 0), 0.8f, 1f, RecoState.MARKED),
                new CalibrationMarker(new CrossMark(centerPoint(), 4, 0.7, 0, 4, 0.7, 0), 0.8f, 1f, RecoState.MARKED),
                new CalibrationMarker(new CrossMark(centerPoint(), 1, 0, 1.5, 1, 0, 0), 0.8f, 1f, RecoState.MARKED),

                new CalibrationMarker(new SingleCrossMark(centerPoint()), 0.8f, 1f, RecoState.MARKED),
                new CalibrationMarker(new SingleCrossMark(lowerLeftPoint()), 1.1f, 0.75f, RecoState.MARKED),
                new CalibrationMarker(new SingleCrossMark(lowerRightPoint()), 0.9f, 0.5f, RecoState.MARKED),
                new CalibrationMarker(new SingleCrossMark(upperRightPoint()), 0.8f, 1f, RecoState.MARKED),

                new CalibrationMarker(new ChecklistMark(centerPoint()), 0.8f, 1.f, RecoState.MARKED),
                new CalibrationMarker(new ChecklistMark(lowerLeftPoint()), 1.1f, 1f, RecoState.MARKED),
                new CalibrationMarker(new ChecklistMark(lowerRightPoint()), 1.f, 1f, RecoState.MARKED),
                new CalibrationMarker(new ChecklistMark(upperRightPoint()), 0.8f, 1f, RecoState.MARKED),

                new CalibrationMarker(new CorrectedMark(centerPoint(), 0.7), 1f, 1f, RecoState.CORRECTED),
                new CalibrationMarker(new CorrectedMark(centerPoint(), 0.8), 0.8f, 1f, RecoState.CORRECTED),
                new CalibrationMarker(new CorrectedMark(centerPoint(), 0.9), 1.2f, 1f, RecoState.CORRECTED),
        };
    }

    /**
     * Positions are fractions of the box, (0.5, 0.5) being its middle; the three offset points
     * below move 0.15 of the box towards a corner.
     */
    @NotNull
    private static DoublePoint centerPoint() {
        return new DoublePoint(.5, .5);
    }

    @NotNull
    private static DoublePoint lowerLeftPoint() {
        return new DoublePoint(.35, .35);
    }

    @NotNull
    private static DoublePoint lowerRightPoint() {
        return new DoublePoint(.65, .35);
    }

    @NotNull
    private static DoublePoint upperRightPoint() {
        return new DoublePoint(.65, .65);
    }

    static {

        // Assigned here rather than at the declaration below; that declaration has no initializer,
        // so this value is kept. Entries are only ever added, so keys from every generator
        // instance accumulate.
        markerByKey = new HashMap<String, CalibrationMarker>(150);
    }

    private static Map<String, CalibrationMarker> markerByKey;
    /**
     * Per-instance cache of layout chunks by marker key, cleared at the start of each grid fill.
     */
    private Map<String, Chunk> chunkByKey;

    {

        // Defaults: full sample set, and no duplex adjustment when the cover is merged.
        markerSet = createFullMarkerSet();
        duplexMode = DuplexAdjustment.NO_DUPLEX;
        chunkByKey = new HashMap<String, Chunk>(150);
    }

    /**
     * Stamps the page border and the data matrix onto the generated calibration sheet, stores it and,
     * unless skipped, puts the cover page in front of the output file.
     */
    @Override
    @SneakyThrows
    public void execute() {

        // super.execute() runs before the stamping below, which reads back the PDF named by
        // pdfSaver.getSourceFile().
        super.execute();

        File dst = null;
        try {
            // Stamped output goes to a separate temporary file so the source PDF is not written
            // while it is being read.
            dst = TempFiles.createTempFile("calibration_tmp_", "pdf");
        } catch (IOException e1) {
            throw new DataException("Konnte keine temporäre Datei erzeugen.");
        }

        final PageBorderRenderer borderRenderer = new PageBorderRenderer();
        final DataMatrixElement matrixRenderer = new DataMatrixElement();

        try (FileInputStream inputStream = new FileInputStream(pdfSaver.getSourceFile());
             FileOutputStream bos = new FileOutputStream(dst)) {

            final PdfReader reader = new PdfReader(inputStream);

            final PdfStamper stamper = new PdfStamper(reader, bos);

            // Border goes on before the data matrix; both use the same stamper, so they land in
            // one output that is written when the stamper is closed.
            borderRenderer.stampPages(null, reader, stamper, null, pdfSaver, paperDefinition, null);
            matrixRenderer.stampPages(null, reader, stamper, null, pdfSaver, paperDefinition, null);

            // flush file contents
            stamper.close();
        } catch (IOException | DocumentException e) {
            // I/O and PDF failures are wrapped in the same DataException with the cause kept.
            throw new DataException("Konnte Kalibrierungsbogen nicht erzeugen.", e);
        }
        // Save pdf

        try {
            // From here on pdfSaver refers to the stamped temporary file, stored as a
            // calibration-type record.
            pdfSaver.setFile(dst);
            pdfSaver.setMode(QuestionnaireMode.TYPE_CALIBRATION);
            pdfSaver.save();
        } catch (SQLException e) {
            throw new DataException("Konnte Kalibrierungsbogen nicht speichern.");
        }

        // update current calibration id
        if (questionnaire != null) {
            // The record id is read after save(), and the questionnaire then points to this sheet
            // as its current calibration.
            questionnaire.setCalibrationId(pdfSaver.getRecord().getId());
            questionnaire.isClosed();
        }

        // create and print cover
        if (!coverSkipped && Config.getBoolean("caliPrntCS")) {

            // A cover is produced only when not skipped (createEvaluationSheet skips it) and the
            // caliPrntCS setting is on.
            File cover;
            try {
                // The cover is written to its own temp file and then merged in front of the sheet.
                cover = TempFiles.createTempFile("calibration_cover_", ".pdf");
                writeCoverPage(cover);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "while creating calibration cover", e);
                throw new DataException("Konnte Hinweise zum Kalibrierungsbogen nicht erzeugen");
            }

            // cover to front
            PdfDocumentUtils.mergePdfFiles(new File[]{cover, new File(outputPath)}, outputPath + ".tmp",
                    printOptions, duplexMode);

            try {
                // The merge writes to outputPath + ".tmp" because the sheet at outputPath is one
                // of its inputs; moving the result back replaces the sheet with cover plus sheet,
                // merged with the configured duplex mode.
                Stuff.moveFile(new File(outputPath + ".tmp"), new File(outputPath));
            } catch (IOException e) {
                logger.log(Level.SEVERE, "while trying to rename file", e);
                throw new DataException(Messages.getString("generic.could.not.move.tempfiles", new Object[0]));
            }
        }
    }

    /**
     * A questionCount of 4 keeps all 15 samples, while 5 switches to the 5-sample set, so each
     * shape's run in the grid gets shorter.
     */
    public void updateMarkerSet(int questionCount) {

        if (questionCount <= 4) {
            markerSet = createFullMarkerSet();
        } else {
            markerSet = createSmallMarkerSet();
        }
    }

    /**
     * Configures this generator to print a calibration sheet for the course's questionnaire in the
     * given language; nothing is written until execute() runs. Without a specialCourse, one named
     * calibration_eval_ plus the course id is built via Course.create, with a person and category
     * derived from the course's area and evaluation.
     */
    public void createEvaluationSheet(Course course, Language language, File targetFile, Course specialCourse) {
        // 1. load data
        Area2 area = course.getArea();
        Evaluation eval = course.getEvaluation();
        Person person = MainWindow.createPerson(area);
        Category category = MainWindow.createCategory(eval);

        if (specialCourse == null) {
            specialCourse = Course.create(eval, "", "calibration_eval_" + course.getId(), person, category,
                    CourseType.NONE, 0, false, null, null);
        }

        // 2. prepare generator
        // The course's printed questionnaire: its fields and PDF are read, and it gets the calibration id
        // that reprinting and printing look up through the course.
        AnswerDao eq = AnswerDao.loadFromDB2(course.getLanguageId(language));
        // Plain output to targetFile, no encryption, default language and no cover page.
        setOutputMode(OutputMode.NORMAL);
        setOutputPath(targetFile.getAbsolutePath());
        setEncryptionSettings(new PdfEncryptionSettings(PrintOption.NONE));

        setCourse(specialCourse, null, Language.getDefaultLanguage(), null);
        setQuestionnaire(eq);
        setCoverSkipped(true);
    }

    @Override
    protected void fillMarkerGrid(Document document, PdfWriter writer) {

        // clean up chunk cache
        chunkByKey.clear();

        // Chunks from an earlier fill are dropped so each grid gets freshly built chunks; the
        // static marker map is kept.
        fillGrid(document, writer);
    }

    protected boolean isStandalone() {
        return Initializer.isStandalone();
    }

    @SneakyThrows
    public void writeCoverPage(File outFile) {
        final com.lowagie.text.Document coverDoc = new com.lowagie.text.Document();
        try {
            final PdfWriter writer = PdfWriter.getInstance(coverDoc, Stuff.openOutputStream(outFile));

            // Header and print options are applied before open(); the document is closed in
            // finally whenever it was opened, which finishes the file even after an exception.
            addCoverHeader(coverDoc, writer);
            printOptions.apply(writer, coverDoc);

            coverDoc.open();
            writeCoverText(coverDoc, writer);

        } catch (DocumentException | IOException e) {
            logger.log(Level.SEVERE, "while creating calibration cover", e);
            throw new DataException("Konnte Hinweise zum Kalibrierungsbogen nicht erzeugen");
        } finally {
            if (coverDoc.isOpen()) {
                coverDoc.close();
            }
        }
    }

    @Override
    public boolean isAlternateLayout() {

        return false;
    }

    @Override
    protected void addCoverHeader(com.lowagie.text.Document document, PdfWriter writer) {
    }

    /**
     * The base class's text and table hooks have nothing to show on this sheet: the formatters
     * here return null, counts return 0, no row cells are added and the table has one column.
     */
    @Override
    protected String formatCount(long questionCount) {

        return null;
    }

    @Override
    protected String formatRange(long answerCount, long markCount, String text) {

        return null;
    }

    @Override
    protected String formatLabel(long height, long heightMin, String labelMin, String labelMax, String text) {

        return null;
    }

    @Override
    protected String formatDateRange(Date startDate, Date endDate, String dateFormat, String startCount, String midCount, String endCount, String totalCount) {
        return null;
    }

    @Override
    protected long getAnswerCount(Frage q) {

        return 0;
    }

    @Override
    protected long getMarkCount(Frage q) {

        return 0;
    }

    @Override
    protected void addRowCells(QuestionItem2 row, PdfPTable table) {

    }

    @Override
    protected PdfPCell createCell(QuestionItem2 row, String text, String text2) {

        return null;
    }

    @Override
    protected int getColumnCount() {

        return 1;
    }

    private void writeCoverText(com.lowagie.text.Document coverDoc, PdfWriter writer) {
        String header = "!!Kalibrierungsbogen\n\n\n";

        UnitConverter.writeText(coverDoc, header, getBodyFont(), getHeadingFont(), 1, UnitConverter.defaultLayout);

        String infoText = "!!Was ist der Kalibrierungsbogen?\n\nDer Kalibrierungsbogen wird als alternative Art der Kreuzerkennung verwendet. Dadurch kann die Kreuzerkennung in Abh\u00e4ngigkeit von Drucker und Scanner eingestellt werden. Hierbei ist wichtig, dass der Kalibrierungsbogen mit dem selben Drucker (und den selben Einstellungen) gedruckt wird, mit dem auch die B\u00f6gen gedruckt werden und mit demselben Scanner (und den selben Einstellungen) eingescannt wird, mit dem auch die B\u00f6gen eingescannt werden. Wird dies nicht getan, so kann es zu einer ungenauen Kreuzerkennung kommen. Bei jedem Drucken von B\u00f6gen wird ein Kalibrierungsbogen mitgedruckt. F\u00fcr die Erkennung muss jedoch nur ein Kalibrierungsbogen eingescannt werden.\n\n!!Was geh\u00f6rt zum Kalibrierungsbogen?\n\nDer Kalibrierungsbogen besteht aus einer einzelnen Seite, auf der eine gro\u00dfe Anzahl von Kreuzfeldern gedruckt wurde, die teilweise bereits angekreuzt oder als korrigiert markiert sind. Bitte ver\u00e4ndern Sie die Kreuzfelder auf dem Blatt nicht, damit das Ergebnis der Kreuzerkennung unverf\u00e4lscht bleibt.\n\n!!Was muss ich tun, damit dieses Hinweisblatt nicht mehr gedruckt wird?\n\nDieses Hinweisblatt k\u00f6nnen Sie im Men\u00fc wie folgt abschalten:\n>> 1) \u00d6ffnen Sie im Men\u00fc [i]Datei[/i] die [i]Einstellungen[/i]\n>> 2) W\u00e4hlen Sie den Reiter [i]Global[/i]\n>> 3) Entfernen Sie das H\u00e4kchen bei [i]Hinweise zum Kalibrierungsbogen drucken[/i]\nEs erscheint dann nicht mehr vor dem Kalibrierungsbogen.";
        UnitConverter.writeText(coverDoc, infoText, getBodyFont(), getHeadingFont(), 3,
                UnitConverter.defaultLayout);
    }

    @SneakyThrows
    private void fillGrid(Document document, PdfWriter writer) {

        // Every box shape is laid out, in the order getOTypes returns them.
        final Object[] oTypes = getOTypes();

        float cellSize = 0f;

        // Cell size is the widest empty-box chunk over all shapes, so every shape fits the row
        // pitch derived from it.
        for (int i = 0; i < oTypes.length; ++i) {
            cellSize = Math.max(cellSize, createMarkerChunk(markerSet[0], oTypes[i]).getWidthPoint());
        }

        final float overhead = 0.75f;

        // Row pitch adds 75% of the cell as gap: a 12-point cell gives a leading of 21 points.
        final float leading = cellSize * (1f + overhead);

        // Boxes go into the under-content layer of the page.
        final ColumnText colText = new ColumnText(writer.getDirectContentUnder());
        colText.setLeading(leading);

        // start of next column
        int left = topLeftOrigin.x;

        int oIndex = 0;
        int markIndex = 0;
        // The chunk for the next box is built ahead of use, so the one left over when a column
        // fills opens the next column instead of being dropped.
        Chunk chunk = createMarkerChunk(markerSet[markIndex], oTypes[oIndex]);

        float width = 0f;

        // A new column starts while more than one cell width remains before the right margin.
        while (cellSize < bottomRightOrigin.x - left) {

            float top = bottomRightOrigin.y;
            // Rows are limited only by vertical space; each adds a chunk and a line break. From
            // top 806 with a leading of 17.5, rows are added while top exceeds 53.5, giving 43
            // rows.
            while (top > topLeftOrigin.y + leading) {

                colText.addText(chunk);
                colText.addText(Chunk.NEWLINE);

                // Column width is the widest chunk placed in it.
                width = Math.max(width, chunk.getWidthPoint());

                top -= leading;

                // Samples cycle within one shape and the next shape starts when the index wraps to
                // 0: with 15 samples and 3 shapes the grid shows 15 boxes of shape 0, 15 of shape
                // 1, 15 of shape 2, then shape 0 again, running on across columns.
                markIndex = (markIndex + 1) % markerSet.length;

                // all markers done for this otype, continue with the next one
                if (markIndex == 0) {
                    oIndex = (oIndex + 1) % oTypes.length;
                }

                chunk = createMarkerChunk(markerSet[markIndex], oTypes[oIndex]);
            }

            // The column spans the full grid height and is exactly as wide as its widest chunk;
            // go() lays out the text gathered for it.
            colText.setSimpleColumn(left, topLeftOrigin.y, left + width, bottomRightOrigin.y);
            colText.go();

            // next column starts after the column width plus a gap of 1.25 column widths
            left += width + 1.25f * width;
            // left is an int, so the step truncates: a 10-point column at 36 puts the next one at
            // 36 + 22.5 = 58.5, stored as 58. Width is reset so each column measures its own
            // chunks.
            width = 0f;
        }

    }

    @Override
    void addHeaderText(PdfWriter writer, Document doc, List<QuestionEntry> questions) {

        // Instead of a question header, only the calibration footer is drawn.
        addCalibrationFooter(writer, doc);
    }

    /**
     * Title, subtitle and question text are likewise empty for this sheet.
     */
    @Override
    String formatTitle(String text) {

        return null;
    }

    @Override
    String formatSubtitle(String text) {

        return null;
    }

    @Override
    String formatQuestion(Frage q) {

        return null;
    }

    private void addCalibrationFooter(PdfWriter writer, Document coverDoc) {
        // The fixed label plus printDate in the default locale's date-time format, prefixed with
        // the questionnaire folder's name when project paths are shown.
        String footer = "Kalibrierungsbogen vom " + DateFormat.getDateTimeInstance().format(printDate);

        final boolean usePath = Initializer.showsProjectPath();
        if (usePath && questionnaire != null && questionnaire.getFolder() != null
                && questionnaire.getFolder().getName() != null) {

            String folderName = questionnaire.getFolder().getName();

            footer = folderName + " " + footer;
        }

        if (Stuff.isBlank(footer, true)) {
            return;
        }

        PdfContentByte cb = writer.getDirectContentUnder();
        float footFontSize = getFooterStyle().getSize();
        // Baseline sits MARGIN plus two font sizes plus 2 points below the page top; on A4 with a
        // 10-point font that is 842 - MARGIN - 22. The text is centred on half the page width,
        // under the content.
        float height = coverDoc.getPageSize().getHeight() - PageBorderRenderer.MARGIN - 2 * footFontSize - 2;
        float width = coverDoc.getPageSize().getWidth() / 2;
        final BaseFont baseFont = getFooterStyle().getBaseFont();

        cb.beginText();
        cb.setFontAndSize(baseFont, footFontSize);
        cb.setTextMatrix(50, 20);

        cb.showTextAligned(com.lowagie.text.Element.ALIGN_CENTER, footer, width, height, 0);
        cb.endText();
    }

    protected Object[] parseOTypes() throws IOException, SAXException, ParserConfigurationException {
        // The XML comes from a string held by the questionnaire, which must be set.
        final DocumentBuilder builder = XmlBuilders.createBuilder(false);
        InputSource inputSource = new InputSource();
        inputSource.setCharacterStream(new StringReader(questionnaire.getXml()));
        final org.w3c.dom.Document xmlDoc = builder.parse(inputSource);

        // The sets deduplicate: standard shapes once each, custom shapes once per custom value,
        // and pageCache lets the whole walk render each PDF page at most once. The array built
        // from the HashSet has no defined order, so shape order in the grid may differ between
        // runs.
        Set<Object> oTypeSet = new HashSet<>();
        Set<String> customOTypes = new HashSet<>();
        Map<Integer, BufferedImage> pageCache = new HashMap<>();

        // Only direct children of each QUESTIONNAIRE element are examined; blocks are descended
        // into by collectBlockOTypes.
        NodeList qList = xmlDoc.getElementsByTagName("QUESTIONNAIRE");

        for (int i = 0; i < qList.getLength(); ++i) {
            final NodeList qChildren = qList.item(i).getChildNodes();

            for (int j = 0; j < qChildren.getLength(); ++j) {
                final Node qChild = qChildren.item(j);
                if (isQuestionNode(qChild)) {
                    collectQuestionOTypes(oTypeSet, customOTypes, pageCache, (Element) qChild);
                } else if (qChild.getNodeName().equals("QUESTION_BLOCK")) {
                    collectBlockOTypes(oTypeSet, customOTypes, pageCache, (Element) qChild);
                }
            }
        }

        return oTypeSet.toArray(new Object[oTypeSet.size()]);
    }

    /**
     * Free-text and multiple-choice questions always count; numeric ones only under
     * isNumericQuestion's rule.
     */
    private static boolean isQuestionNode(Node qChild) {

        return qChild.getNodeName().equals("FREEQUESTION") || qChild.getNodeName().equals("MCQUESTION")
                || isNumericQuestion(qChild);
    }

    /**
     * A NUMQ node counts only when its ID attribute parses as an integer and the question loaded
     * under that id returns true from hasRefuse().
     */
    private static boolean isNumericQuestion(Node qChild) {

        if (!qChild.getNodeName().equals("NUMQ")) {
            return false;
        }

        Integer qId = Stuff.parseInteger(qChild.getAttributes().getNamedItem("ID").getNodeValue());

        if (qId != null) {
            Frage f = Frage.loadFromDB2(qId);
            return f.hasRefuse();
        }

        return false;
    }

    /**
     * Mirrors the loop in parseOTypes for a block's children, recursing so blocks nested to any
     * depth are covered.
     */
    private void collectBlockOTypes(Set<Object> oTypeSet, Set<String> customOTypes,
                                    Map<Integer, BufferedImage> pageCache, Element block) {
        final NodeList qChildren = block.getChildNodes();

        for (int i = 0; i < qChildren.getLength(); ++i) {
            final Node qChild = qChildren.item(i);
            if (isQuestionNode(qChild)) {
                collectQuestionOTypes(oTypeSet, customOTypes, pageCache, (Element) qChild);
            } else if (qChild.getNodeName().equals("QUESTION_BLOCK")) {
                collectBlockOTypes(oTypeSet, customOTypes, pageCache, (Element) qChild);
            }
        }
    }

    @SneakyThrows
    protected void collectQuestionOTypes(Set<Object> oTypeSet, Set<String> customOTypes,
                                         Map<Integer, BufferedImage> pageCache, Element question) {


        // is number question
        String qType = question.getNodeName();

        Node attributes = question.getAttributes().getNamedItem("TYPE");
        String numQuestionLayout = attributes == null ? null : attributes.getNodeValue();

        // && binds tighter than ||: wildcard questions, and numeric questions whose TYPE is not
        // the matrix layout, contribute only the boxes of missing-value answers; a numeric
        // question without TYPE takes all answers.
        boolean onlyMissingCodes = qType.equals("WILDCARDQUESTION") || qType.equals("NUMQ") && numQuestionLayout != null && !numQuestionLayout.equals(NumberQuestionLayout.MATRIX.getKey());

        // getElementsByTagName searches all descendants, so ANSWER elements at any depth under the
        // question are included.
        NodeList answers = question.getElementsByTagName("ANSWER");

        for (int i = 0; i < answers.getLength(); ++i) {
            final Element answer = (Element) answers.item(i);

            String aId = answer.getAttributes().getNamedItem("ID").getNodeValue();

            // only the missing value answers are used for these questions
            if (onlyMissingCodes && !MissingValueCodes.isMissingValue(aId)) {
                continue;
            }

            NodeList checkboxes = answer.getElementsByTagName("CHECKBOX");

            for (int j = 0; j < checkboxes.getLength(); ++j) {
                Node checkbox = checkboxes.item(j);

                String oTypeString = checkbox.getAttributes().getNamedItem("OTYPE").getNodeValue();

                // Non-custom shapes go straight into the set, NUMBER_RECO excepted; custom shapes
                // are taken as images from the rendered questionnaire page.
                OType oType = OType.fromString(oTypeString);
                if (oType == null || !oType.isCustom()) {
                    if (oType != OType.NUMBER_RECO) {
                        oTypeSet.add(oType);
                    }
                } else {
                    String customValue = oType.getCustomValue();

                    // customOTypes ensures each custom value is cropped once, from the first
                    // checkbox found with it.
                    if (!customOTypes.contains(customValue)) {

                        // find position of marker to extract from the pdf
                        int pageIndex = Integer.parseInt(question.getAttribute("PAGE"));

                        // parse image only once per page
                        if (!pageCache.containsKey(pageIndex)) {
                            try (PDDocument doc = PDDocument.load(questionnaire.getPdfFile())) {
                                BufferedImage image = TiffExtractTask.renderPage(doc, pageIndex);

                                // At FINE logging the rendered page is also written to a temp PNG
                                // whose path is logged.
                                if (logger.isLoggable(Level.FINE)) {
                                    File tmp = TempFiles.createTempFile("cali", "png");
                                    logger.log(Level.FINE, "debug in: " + tmp.getAbsolutePath());
                                    Stuff.writeImage(image, "png", tmp);
                                }

                                pageCache.put(pageIndex, image);
                            } catch (IOException e) {
                                throw new DataException(e);
                            }
                        }

                        BufferedImage page = pageCache.get(pageIndex);

                        int x = 0;
                        int y = 0;
                        int width = 0;
                        int height = 0;

                        // The first POSITION child gives the box rectangle; X, Y, W and H are
                        // converted to points and then to pixels by pixelsPerPoint. Without a
                        // POSITION child all four stay 0.
                        NodeList positions = checkbox.getChildNodes();

                        for (int k = 0; k < positions.getLength(); ++k) {

                            final Node position = positions.item(k);
                            if (position.getNodeName().equals("POSITION")) {
                                final NamedNodeMap attributes2 = position.getAttributes();

                                x = Math.round(UnitConverter.toPoints(
                                        Float.parseFloat(attributes2.getNamedItem("X").getNodeValue()))
                                        * pixelsPerPoint);
                                y = Math.round(UnitConverter.toPoints(
                                        Float.parseFloat(attributes2.getNamedItem("Y").getNodeValue()))
                                        * pixelsPerPoint);
                                width = Math.round(UnitConverter.toPoints(
                                        Float.parseFloat(attributes2.getNamedItem("W").getNodeValue()))
                                        * pixelsPerPoint);
                                height = Math.round(UnitConverter.toPoints(
                                        Float.parseFloat(attributes2.getNamedItem("H").getNodeValue()))
                                        * pixelsPerPoint);

                                break;
                            }
                        }

                        BufferedImage otypeImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);

                        Graphics2D g = otypeImage.createGraphics();

                        // Y is flipped because the position counts from the page bottom while
                        // image rows count from the top: with 842 × 50/12 truncated to 3508
                        // pixels, y = 100 and height = 50 select rows 3358 to 3408, copied into a
                        // grey image of the box size.
                        g.drawImage(page, 0, 0, width, height, x,
                                (int) (PageSize.A4.getHeight() * pixelsPerPoint) - y - height, x + width,
                                (int) (PageSize.A4.getHeight() * pixelsPerPoint) - y, null);

                        customOTypes.add(customValue);

                        // Custom entries are {image, custom value} pairs, which createMarkerChunk
                        // unpacks.
                        oTypeSet.add(new Object[]{otypeImage, customValue});
                    }
                }
            }
        }


    }

    public void setDuplexMode(DuplexAdjustment duplexMode) {

        this.duplexMode = duplexMode;
    }

    public void setQuestionnaire(AnswerDao questionnaire) {
        this.questionnaire = questionnaire;
    }

    /**
     * Set to true by createEvaluationSheet; execute then leaves out the cover page.
     */
    public void setCoverSkipped(boolean coverSkipped) {
        this.coverSkipped = coverSkipped;
    }

    /**
     * Returns the cached chunk for one sample in one shape, building it on first use and
     * registering the marker under the same key in the static map.
     */
    private Chunk createMarkerChunk(CalibrationMarker marker, Object oType) {

        Image img = null;
        String oTypeString;
        OType oTypeEnum;

        // A custom pair supplies its own image and a value that must map back to an OType; plain
        // OType values are cast directly.
        if (oType instanceof Object[]) {
            img = (Image) ((Object[]) oType)[0];
            oTypeString = ((Object[]) oType)[1].toString();
            oTypeEnum = OType.fromString(oTypeString);
            if (oTypeEnum == null) {
                throw new IllegalArgumentException("Unknown oType");
            }
        } else {
            oTypeString = oType.toString();
            oTypeEnum = (OType) oType;
        }

        // The key joins shape, opacity, stroke width and reco state, plus mark name and position
        // when a mark exists; floats print as in 0.8, so the empty marker's key ends in -0.0-0.0-
        // and its reco state. Equal samples share one chunk.
        String markerKey = oTypeString + "-" + marker.getOpacity() + "-" + marker.getStrokeWidth() + "-"
                + marker.recoState;
        if (marker.mark != null) {
            markerKey += "-" + marker.mark + "-" + marker.mark.position;
        }

        if (chunkByKey.get(markerKey) == null) {

            // With a marker colour, built-in symbols get the inner symbol 'W'; without one, none.
            Color color = getMarkerColor();
            if (img == null) {

                Character innerSymbol = null;
                if (color != null) {
                    innerSymbol = 'W';
                }
                img = UnitConverter.renderSymbol(oTypeEnum, innerSymbol, color);
            }

            Chunk chunk = null;

            // Custom images are scaled from pixels back to points, so a 50-pixel-wide crop becomes
            // 12 points wide. With a colour, built-in shapes use text height for circles and
            // symbol size otherwise; without one, lineGap times the shape's scale factor.
            if (oType instanceof Object[] || color != null) {
                if (oTypeEnum.isCustom()) {
                    chunk = UnitConverter.createImageChunk(img, img.getWidth(null) / pixelsPerPoint,
                            img.getHeight(null) / pixelsPerPoint, 0);
                } else {
                    float symbolSize;
                    if (oTypeString.startsWith(OType.CIRCLE.toString())) {
                        symbolSize = UnitConverter.textHeight;
                    } else {
                        symbolSize = UnitConverter.symbolSize;
                    }
                    chunk = UnitConverter.createImageChunk(img, symbolSize);
                }
            } else {
                chunk = UnitConverter.createImageChunk(img, UnitConverter.lineGap * oTypeEnum.getScaleFactor());
            }

            // The generic tag carries the key with a calibrate: prefix, while drawMarker looks
            // keys up without that prefix.
            chunk.setGenericTag("calibrate:" + markerKey);

            chunkByKey.put(markerKey, chunk);

            markerByKey.put(markerKey, marker);
        }

        return chunkByKey.get(markerKey);
    }

    /**
     * Paints the sample stored under key into bounds; the key must have been registered by
     * createMarkerChunk. Stroke scales with box width: strokeWidth 0.8 in a 25-point-wide box
     * gives 0.8 × 25 / 12.5 = 1.6. Colour is black with the marker's opacity as alpha, and an
     * empty marker draws nothing.
     */
    public static void drawMarker(Graphics2D g, Rectangle bounds, String key) {
        CalibrationMarker marker = markerByKey.get(key);

        if (marker.getMark() != null) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setStroke(new BasicStroke(marker.getStrokeWidth() * bounds.getWidth() / 12.5f, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_ROUND));

            g.setColor(new Color(0f, 0f, 0f, marker.getOpacity()));
            marker.getMark().draw(g, bounds);
        }
    }

    @SneakyThrows
    public Object[] getOTypes() {

        final Object[] oTypes;

        try {
            // keeps the catch of ParserConfigurationException below legal
            if (false) {
                throw (ParserConfigurationException) null;
            }
            // Standalone without a questionnaire uses circle, rectangle and pentagon; every other
            // case parses the questionnaire, and an empty parse result falls back to circle and
            // rectangle.
            if (Initializer.isStandalone()) {
                if (questionnaire != null) {
                    oTypes = parseOTypes();
                } else {
                    oTypes = new OType[]{OType.CIRCLE, OType.RECTANGLE, OType.PENTAGON};
                }
            } else {
                oTypes = parseOTypes();
            }

            if (oTypes.length == 0) {
                return new OType[]{OType.CIRCLE, OType.RECTANGLE};
            }
        } catch (IOException | SAXException | ParserConfigurationException e) {
            // Parse failures are logged and rethrown as DataException with the cause kept.
            logger.log(Level.SEVERE, "parsing otypes", e);
            throw new DataException("Konnte Kreuzfelder nicht identifizieren", e);
        }
        return oTypes;
    }
}
