/*
 * Builds an indicator profile for a course report: a table with one row per indicator group, or
 * per group and lecturer. Each row shows a gauge drawn from a pair of lower and upper statistics
 * plus optional value columns, written to PDF with iText or to Word with docx4j. renderPdf and
 * renderDocx only record course, person and filters through createEntries; writePdf and writeWord
 * then produce the table and a footer whose placeholders are filled. The same table code, fed one
 * synthetic row, also draws a framed legend with positioned labels and connector lines. That
 * legend is returned as an iText image or rasterised by renderToImage, and it reuses the
 * statistics pairs held in profileCache.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontSelector;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.CTBorder;
import org.docx4j.wml.CTVerticalJc;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.P;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.STVerticalJc;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Tr;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses choose the indicator data type, the data source and every heading and legend text
 * through the abstract hooks, while layout and drawing stay here. setSettings and
 * setSeriesVisibility have to run before any render call, because the render methods dereference
 * settings and numberFormat directly and read the series flags as given.
 */
public abstract class AbstractIndicatorTable extends ReportSection implements ChartRenderer{
    private static final Logger LOGGER = Logger.getLogger(AbstractIndicatorTable.class.getName());

    /**
     * Gauge painter for the profile column; rebuilt from the current settings by createEntries and
     * again by the legend renderPdf, which is why setSettings must come first.
     */
    private FeverCurveChart gaugeRenderer = null;
    private ArrowRenderer arrowRenderer = null;
    /**
     * Pixel size the gauge is painted at; createGaugeCellWithBoundaries halves it through a 0.5
     * graphics scale, so at scale 1 it fills a 240 by 25 point template.
     */
    public static final java.awt.Dimension DEFAULT_GAUGE_SIZE = new java.awt.Dimension(480, 50);
    /**
     * Maps each row key to its {lower, upper} statistics pair (index 0 and 1). It is filled by
     * getBoundaryPair and createReferenceEntry and cleared by createEntries. The legend path picks
     * one of its keys as a pattern, so the legend only has data after a table has been built.
     */
    private Hashtable<QuestionTargetKey, ModelStatistics[]> profileCache = new Hashtable<>();
    /**
     * Course being reported; getEvaluation and getIndicators dereference it, so those need a
     * non-null course.
     */
    protected Course model;
    
    private SettingsMap settings;
    boolean hidden = false;
    /**
     * Person used for every row key that is not split per lecturer.
     */
    private Person referenceGroup;
    /**
     * Scope handed to ModelStatistics.createFromKey when the upper statistics of a row are built.
     */
    protected EventScope referenceMode;
    /**
     * Refreshed in createEntries only when a course is present; otherwise the value from an
     * earlier call is kept.
     */
    private boolean showMean;
    /**
     * Passed to IndicatorGroup.buildGroups when the indicator groups are assembled.
     */
    protected boolean mirrored;
    private Language language;
    /**
     * When true, indicators that contain a flagged question and belong to a course with more than
     * one lecturer get one row per lecturer instead of a single row.
     */
    private boolean groupByReference;

    /**
     * Set to false when there are no indicators to write, and to true after a table has been
     * written.
     */
    private boolean rendered;
    /**
     * Formatter for scale labels and statistic values, taken from the settings in setSettings.
     */
    private DecimalFormat numberFormat;
    /**
     * Visibility of the value columns, in column order: mean, standard deviation, comparison mean,
     * comparison standard deviation and deviation symbol. Flags 1 to 4 come from
     * setSeriesVisibility; flag 5 is derived in setSettings.
     */
    private boolean showSeries1;
    private boolean showSeries2;
    private boolean showSeries3;
    private boolean showSeries4;
    private boolean showSeries5;
    /**
     * Null until the legend renderPdf creates it. createGaugeCellWithRange only attaches best and
     * worst label events while it is non-null. The list is not reset afterwards, so later table
     * renders on the same instance also see it.
     */
    List<LegendItem> legendItems;
    /**
     * Heading printed once before the next table; both writers clear it after use.
     */
    private String headerText;
    /** The result filters of the current page, set by createEntries. */
    private List<ResultFilter> entries;
 
    /**
     * Replaced in writePdf with a scheme matching isPendingIncluded of the subclass.
     */
    BaseEvalData colorScheme = BaseEvalData.create(false);
    /**
     * Supplies the scale bounds, arrow steps and colour steps that gauges, header cells and
     * placeholders read.
     */
    protected EvaluationContext renderContext = new ReportAdapter(this);
    
    /**
     * The per-question hooks of ReportSection draw nothing here, because the whole table is
     * produced in writePdf and writeWord; the two boolean hooks simply return true.
     */
    @Override
    boolean renderQuestionPdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 row) {
        return true;
    }
    @Override
    boolean renderQuestionDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 row) {
        return true;
    }
    @Override
    void renderSubHeadingPdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 rowFirst, QuestionItem2 rowSecond) {
        // nothing to do here
    }
    @Override
    void renderTitleDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 row) {
        // nothing to do here
    }
    @Override
    void renderScaleHeadingPdf(Document document, PdfContentByte cb, QuestionItem2 row) {
        // nothing to do here
    }
    @Override
    void renderSubHeadingDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 row) {
        // nothing to do here
    }
    @Override
    void renderImagePdf(Document document, PdfContentByte cb, QuestionItem2 row) {
        // nothing to do here
    }
    @Override
    void renderExplanationDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 row) {
        // nothing to do here
    }
    @Override
    void renderTitlePdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 row) {
        // nothing to do here
    }
    @Override
    void renderScaleHeadingDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 row) {
        // nothing to do here
    }
    /**
     * Resets per-render state and must run before writePdf or writeWord. It keeps the filters for
     * the row selection, drops every cached statistics pair so that a new course never reuses old
     * numbers, and recreates both renderers from the current settings.
     */
    @Override
    void createEntries(Course course, Person lecturer, TeachingRole role, Language language, List<ResultFilter> entries) {
        this.entries = entries;
    	profileCache.clear();
        this.model = course;
        this.referenceGroup = lecturer;
        // Requires settings and the context font; a section without settings fails here.
        gaugeRenderer = new FeverCurveChart(settings, context.getGraphicsFont());
        arrowRenderer = Initializer.getExtensions().createArrowRenderer(settings);
        if (model != null) {
        	// showMean is true when comparison is excluded for this evaluation, and it is later
        	// handed to createFromKey for every upper statistics set.
        	showMean = EvalMode.COMPARISON_EXCLUDED.isExcludedFor(model.getEvaluation());
        }
        this.language = language;
    }
    /**
     * Both entry points only record state; the output is produced later by writePdf or writeWord.
     */
    @Override
    void renderPdf(Document document, PdfWriter writer, Course course, Person lecturer, TeachingRole role, Language language, List<ResultFilter> entries) {
        createEntries(course, lecturer, role, language, entries);
    }
    @Override
    void renderDocx(WordprocessingMLPackage wordMLPackage, Course course, Person lecturer, TeachingRole role, Language language, List<ResultFilter> entries) {
        createEntries(course, lecturer, role, language, entries);
    }
    /**
     * Writes the section into an open PDF: an optional one-time heading, the profile table at full
     * width, then the legend footer text with its placeholders filled. An empty indicator list
     * produces nothing and marks the section as not rendered.
     */
    @Override
    void writePdf(Document document, PdfWriter writer, Language language, ProgressReporter2 progressListener, int current, int total) {
        List<IndicatorGroup> indicators = getIndicators();
        if (indicators.isEmpty()) {
            rendered = false;
            return;
        }
        Evaluation evaluation = getEvaluation();

        // Rebuilt on each write so that a change in isPendingIncluded between writes is picked up.
        colorScheme = BaseEvalData.create(isPendingIncluded());
        if (!Stuff.isBlank(headerText, true)) {
            PdfDocumentUtils.addHeaderBlock(document, writer, headerText, PageImagePair.EMPTY_PAIR, evaluation);
            headerText = null; // only print once
        }
        // Header labels are collected in column order; fillPdfTable consumes them with a running
        // index in the same order.
        List<String> headerLabels = legendLabels(evaluation);
        // Scale 1 and asImage false give a table at 100 percent width, with a spare column for any
        // width the fields do not need.
        PdfPTable table = createLegendTable(indicators, evaluation, 1, context.getLabelFont(), headerLabels, false);
        PdfPCell cell = table.getDefaultCell();
        // Applies to cells the table creates itself, such as the fillers from completeRow, so that
        // those stay without a frame.
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setPadding(3f);
        table.setSpacingBefore(10);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);

        // A null key puts fillPdfTable into table mode: one row per selected indicator group and
        // repeating header rows, with no label events.
        fillPdfTable(writer.getDirectContent(), indicators, null, table, evaluation, language, 1, headerLabels, context.getLabelFont());
        document.add(table);

        // The footer text comes from the legend option of the subclass and is skipped when empty.
        DefaultableSetting footerOption = getLegendOption();
        String footer = footerOption.getText(evaluation, language);
        if (!Stuff.isEmpty(footer)) {
        	PdfDocumentUtils.addFormattedText(document, writer, this, fillPlaceholders(footer, language, numberFormat), context, evaluation, language);
        }
        rendered = true;
    }
    /**
     * Example: with 3 arrow steps the arrowposcount placeholder becomes 5, the number of arrow
     * positions on both sides of the neutral one. colorcount is the colour step count as is; the
     * indicator legend placeholder is then handled by replaceLegend.
     */
    private @Nullable String fillPlaceholders(String footer, Language language, DecimalFormat formatter) {
        footer = Stuff.replacePlaceholder(footer, "arrowposcount", String.valueOf(renderContext.getArrowSteps()*2-1));
        footer = Stuff.replacePlaceholder(footer, "colorcount", String.valueOf(renderContext.getColorSteps()));
        return replaceLegend(footer, language, formatter);
    }
    /**
     * Fetches the indicators only when the template actually contains the indicatorlegend
     * placeholder. Each group contributes one rendered line; an empty indicator list replaces the
     * placeholder with nothing, and a template without it comes back unchanged.
     */
    public String replaceLegend(String template, Language language, DecimalFormat formatter) {
        if (Stuff.containsPlaceholder(template, "indicatorlegend")) {
            List<IndicatorGroup> indicators = getIndicators();
            if (indicators.isEmpty()) {
                template = Stuff.replacePlaceholder(template, "indicatorlegend", "");
            } else {
            	StringBuilder text = new StringBuilder();
            	EvaluationContext context0 = getRenderContext();
            	for (IndicatorGroup group: indicators) {
            		text.append(Indicator.renderGroupText(context0, group, language, formatter, true));
            		text.append("\n");
            	}
                // Removes the trailing newline; the list is non-empty in this branch, so at least
                // one character is present.
                text.setLength(text.length() - 1);
                template = Stuff.replacePlaceholder(template, "indicatorlegend", text.toString());
            }
		}
		return template;
	}
	/**
	 * Word counterpart of writePdf with the same rules: nothing happens on an empty indicator
	 * list, the heading is printed once, and the footer follows the table.
	 */
	@Override
    void writeWord(WordprocessingMLPackage wordMLPackage, Language language, ProgressReporter2 progressListener, int current, int total) {
        ReportStyles styles = ReportStyles.forDocument(wordMLPackage);
        List<IndicatorGroup> indicators = getIndicators();
    	if (indicators.isEmpty()) {
            rendered = false;
            return;
        }
        if (!Stuff.isBlank(headerText, true)) {
            DocxUtils.addHeading(wordMLPackage.getMainDocumentPart(), headerText, styles.headingStyle());
            headerText = null; // only print once
        }
    	Evaluation evaluation = getEvaluation();
        // Builds the complete docx table; its first row decides the scale labels and column grid
        // for all rows.
        Tbl table = buildDocxTable(wordMLPackage, indicators, evaluation, language);
        // An empty paragraph separates the table from whatever precedes it in the document body.
        wordMLPackage.getMainDocumentPart().addParagraphOfText("");
        wordMLPackage.getMainDocumentPart().addObject(table);
        DefaultableSetting footerOption = getLegendOption();
        String footer = footerOption.getText(evaluation, language);
        if (!Stuff.isEmpty(footer)) {
			DocxUtils.addParagraph(wordMLPackage.getMainDocumentPart(), fillPlaceholders(footer, language, numberFormat), styles.standardStyle(), styles);
		}
        rendered = true;
    }

    /**
     * Rasterises the legend. It writes a throw-away PDF whose second page is exactly the size of
     * the legend image, then renders that page with com.sun.pdfview at ten times its point size.
     * Any failure, a null legend or a document that is already closed yields null; the temporary
     * file is deleted in every case.
     */
    @Override
    public BufferedImage renderToImage(Evaluation evaluation, Language language) {
        Document document = null;
        File output = null;
        BufferedImage image;
        try {
            // The A4 size only holds the dummy first page; the legend page gets its own size
            // below.
            document = new Document(PageSize.A4);
            document.setMargins(0, 0, 0, 0);
            output = TempFiles.createTempFile("gleg", "pdf");
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(output));
            document.open();
            // Gives the first page content, so that newPage below starts a real second page in
            // iText instead of reusing an empty first one.
            document.add(new Phrase("empty"));
            PdfContentByte cb = writer.getDirectContent();
            // Returns null when no legend could be built, for example when no table has filled the
            // cache yet; the finally block still cleans up.
            com.lowagie.text.Image img = renderPdf(cb, evaluation, language);
            if (img == null) {
                return null;
            }
            float width = img.getWidth();
            float height = img.getHeight();
            // Page two gets the image's own size with zero margins, so the image drawn at 0,0
            // covers it exactly.
            Rectangle pageSize = new Rectangle(0, 0, width, height);
            document.setPageSize(pageSize);
            document.setMargins(0, 0, 0, 0);
            // Starts page two with the new size and margins, which then take effect for the image
            // added next.
            document.newPage();
            img.setAbsolutePosition(0, 0);
            cb.addImage(img);
            // Closing writes the file to disk before it is mapped; a document found already closed
            // is treated as a failure.
            if (document.isOpen()) {
                document.close();
            } else {
                return null;
            }
            // the legend is on the second page; render it at ten times its size
            try (RandomAccessFile raf1 = new RandomAccessFile(output, "r");
                 FileChannel fc = raf1.getChannel();) {
                // The whole file is mapped read-only, because PDFFile parses from a byte buffer.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                PDFFile pdfFile = new PDFFile(bb);
                PDFPage page = pdfFile.getPage(2);
                int decimation = 10;
                // The clip rectangle covers the page in points while the output is ten times
                // larger. Example: a 300.6 by 120 point page is cast to 300 by 120 first and gives
                // a 3000 by 1200 pixel image.
                java.awt.Image image1 = page.getImage((int)width*decimation, (int)height*decimation, new java.awt.Rectangle(0,0,(int)width,(int)height), null, true, true);
                image = new BufferedImage((int)width*decimation, (int)height*decimation, BufferedImage.TYPE_INT_ARGB);
                java.awt.Graphics2D graphics2D = image.createGraphics();
                graphics2D.drawImage(image1, 0, 0, null);
                graphics2D.dispose();
            }
        } catch (IOException | DocumentException e) {
            // Errors are logged and turned into a null result.
            LOGGER.log(Level.SEVERE, "", e);
            return null;
        } finally {
            // Runs after the normal path as well, so the temporary PDF never stays on disk.
            if (document != null && document.isOpen()) {
                document.close();
            }
            if (output != null) {
                output.delete();
            }
        }
        return image;
    }
    /**
     * Maps the HISTOGRAM_LEGEND_POSITION value by its enum name, so both enums must share constant
     * names or valueOf throws IllegalArgumentException.
     */
    @Override
    public AlignmentEnum getAlignment(Evaluation evaluation) {
        return AlignmentEnum.valueOf(EvalMode.HISTOGRAM_LEGEND_POSITION.getValue(evaluation).name());
    }
    /**
     * Legend scale from the evaluation's LEGEND_SCALE setting; with no evaluation the factor is 1.
     */
    public double scaleFactor(Evaluation evaluation) {
    	double factor = 1;
    	if (evaluation != null) {
    		factor=EvalMode.LEGEND_SCALE.getValue(evaluation).getFactor();
    	}
    	return factor;
    }
    /**
     * Fixed resolution, independent of the evaluation.
     */
    @Override
    public int dpi(Evaluation evaluation) {
        return 144;
    }
    /**
     * Only visible series contribute, in column order, so index i of the result belongs to the
     * i-th visible value column. With only series 2 and 5 visible it holds the standard deviation
     * header, then the deviation header.
     */
    @NotNull
    private List<String> legendLabels(Evaluation evaluation) {
        List<String> labels = new ArrayList<>();
        if (showSeries1) {
            labels.add(getMeanHeader().getText(evaluation, language));
        }
        if (showSeries2) {
            labels.add(getStdDevHeader().getText(evaluation, language));
        }
        if (showSeries3) {
            labels.add(getComparisonMeanHeader().getText(evaluation, language));
        }
        if (showSeries4) {
            labels.add(getComparisonStdDevHeader().getText(evaluation, language));
        }
        if (showSeries5) {
            labels.add(getDeviationHeader().getText(evaluation, language));
        }
        return labels;
    }
    /**
     * Draws the legend into an oversized template and then crops it. A single synthetic reference
     * row goes through the normal table code with scale 0.8. The label events collected on the way
     * are then sorted, split into labels above and below the table, spread horizontally and drawn
     * with grey connector lines. A deviation legend table is added when series 5 is visible, and
     * the template is cut down to the vertical extent actually used.
     */
    @Override
    public Image renderPdf(PdfContentByte directContent, Evaluation evaluation, Language language) {
        // This switch is written into the shared settings and stays set for later renders on the
        // same settings object.
        settings.setValue(ColorKey.INSERT_LEGEND, true);
        this.language = language;
        float legendScale = 0.8f;
        // Example: with legend scale factor 1, 8 times 1 times 0.8 is 6.4, which rounds to 6; with
        // factor 1.5 it is 9.6, which rounds to 10.
        float fontSize = Math.round(8*scaleFactor(evaluation)*legendScale);
        gaugeRenderer = new FeverCurveChart(settings, context.getGraphicsFont());
        // Both renderers are rebuilt with the legend scale, replacing those created by
        // createEntries.
        arrowRenderer = Initializer.getExtensions().createArrowRenderer(settings, legendScale);
        // A fresh list, so entries from an earlier legend never mix in; it has to exist before the
        // table is built, since createGaugeCellWithRange checks it for null.
        legendItems = new ArrayList<>();
        FontSpec labelFontSpec = FontSpec.withSize(context.getLabelFont(), fontSize);
        ArrayList<IndicatorGroup> indicators = new ArrayList<>();
        // Adds one synthetic group to indicators and returns its key. With an empty cache the key
        // is null and indicators stay empty, so fillPdfTable throws and this method returns null.
        QuestionTargetKey referenceKey = createReferenceEntry(evaluation, indicators);
        List<String> headerLabels = legendLabels(evaluation);
        PdfPTable table = createLegendTable(indicators, evaluation, legendScale, labelFontSpec, headerLabels, true);
        table.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        // Width is the table plus 20 points. The height of 15 text lines times the scale factor is
        // only a canvas; the final image is cropped to the used range at the end.
        PdfTemplate template = directContent.createTemplate(table.getTotalWidth() + 20, Math.round(UnitConverter.textHeight(15)* scaleFactor(evaluation)));
        try {
            // Never runs; it lets Java's checked-exception rules accept the catch below, because
            // fillPdfTable raises DataException2 through @SneakyThrows without declaring it.
            if (false) {
                throw (DataException2) null;
            }
			fillPdfTable(template, indicators, referenceKey, table, evaluation, language, legendScale, headerLabels, labelFontSpec);
		} catch (DataException2 e) {
            LOGGER.log(Level.SEVERE, "", e);
            return null;
		}
        // All vertical positions below are measured down from the template top minus downOffset,
        // which leaves three text lines free above the table for the ABOVE labels.
        float height = template.getHeight();
        float width = template.getWidth();
        float downOffset = UnitConverter.textHeight(3);
        // Writes all rows with the table's top-left corner at x 10, ten points below the label
        // strip.
        table.writeSelectedRows(0, -1, 10, height-downOffset-10, template);
        template.saveState();
        template.setColorStroke(Color.BLACK);
        template.setLineWidth(legendScale);
        // The frame runs from the table's bottom edge up to five points above its top edge, five
        // points in from both template sides.
        template.rectangle(5f, height-downOffset-(table.getTotalHeight()+10), width-10, table.getTotalHeight()+5);
        template.stroke();
        template.restoreState();


        // the deviation column gets its own legend table instead of a label
        LegendItem normDevItem = null;
        // Only the first marker entry is taken out, so it is neither sorted nor placed as text; it
        // is drawn later as a table of its own.
        if (showSeries5)  {
            for (Iterator<LegendItem> it = legendItems.iterator(); it.hasNext(); ) {
                LegendItem item = it.next();
                if (Messages.equalsCollated(item.getText(), "NORMDEVRENDERER")) {
                    normDevItem = item;
                    it.remove();
                    break;
                }
            }
        }
        // Uses LegendItem's own ordering, which decides the left-to-right order in which
        // layoutLegendEntries assigns x positions.
        Collections.sort(legendItems);
        List<LegendItem> topItems = new ArrayList<>();
        List<LegendItem> bottomItems = new ArrayList<>();
        float topSize = 0;
        float bottomSize = 0;
        // Each item is as wide as its widest line; LEFT, RIGHT and other positions are left out of
        // both sums and lists and keep the x they already have.
        for (LegendItem item : legendItems) {
            float itemSize = 0f;
            for (String line: item.getText().split("\n")) {
            	itemSize = Math.max(itemSize, measureTextWidth(line, labelFontSpec));
            }
			LabelPosition position = item.getPosition();
			if (position == LabelPosition.ABOVE) {
                topSize += itemSize;
                topItems.add(item);
            } else if (position == LabelPosition.BELOW) {
                bottomSize += itemSize;
                bottomItems.add(item);
            }
        }
        float yPos = 0;
        // minY and maxY track the vertical extent used for the final crop. They start ten points
        // below the table bottom and at the top of the table strip, and drawn labels can widen
        // them.
        float minY = height-downOffset-table.getTotalHeight()-20;
        float maxY = height-downOffset;

        float minX = 0;
        float maxX = width;
        float xPos = 10;
        // Right text margin, ten points in from the right edge mirrored by xPos on the left.
        float widthOffset = width - 20;
        float layoutWidth = template.getWidth();

        // Sums the label and gauge columns only, leaving out the trailing value columns, so that
        // labels below can be kept under the gauge.
        float totalWidth = 0f;
        float[] totalColumnWidths = table.getAbsoluteWidths();
		int usedSeries = countVisibleSeries();
		for (int column = 0; column < table.getNumberOfColumns()-usedSeries; column++) {
        	totalWidth += totalColumnWidths[column];
        }
		// Above labels may use almost the whole width when value columns exist, since their
		// explanations sit over those columns; otherwise they share the label and gauge width like
		// the labels below.
		float reservedWidth = usedSeries == 0 ? totalWidth : widthOffset;
		layoutLegendEntries(minX, xPos, topItems, topSize, layoutWidth, reservedWidth, labelFontSpec);
		layoutLegendEntries(minX, xPos, bottomItems, bottomSize, layoutWidth, totalWidth, labelFontSpec);

        // The width of two m characters serves as the standard gap between a label and a reference
        // point.
        float spaceMeanWidth = measureTextWidth("mm", labelFontSpec);
        template.saveState();
        for (LegendItem item: legendItems) {
            String labelText = item.getText();
            BaseFont font = labelFontSpec.getBaseFont();
            float xLine = 0;
            float yLine;
            boolean first = true;
			LabelPosition position = item.getPosition();
			// Starting baselines: ABOVE labels begin at the top of the table strip, BELOW labels
			// five points under the table bottom. Any other position starts at 0 and only gets a
			// horizontal rule of its own.
			if (position == LabelPosition.ABOVE) {
                yLine = height-downOffset;
            } else if (position == LabelPosition.BELOW) {
                yLine = height-downOffset-table.getTotalHeight()-15;
            } else {
                yLine = 0;
            }
            String[] lines = labelText.split("\n");
            // yPos keeps the unshifted start, which is where the connector line begins.
            yPos = yLine;
            // Raises ABOVE blocks by their own height plus 3, so that the lines, drawn downwards,
            // end just above the strip. Example: 2 lines at font size 6 raise the block by 2 times
            // 7.2 plus 3, which is 17.4 points.
            if (position == LabelPosition.ABOVE) {
                yLine = (float) (yLine+lines.length*fontSize*1.2+3);
                maxY = Math.max(maxY, yLine);
            } else if (position == LabelPosition.BELOW) {
                minY = Math.min(minY, yLine);
            }
            for (String line: lines) {
                // Each line first steps down 1.2 times the font size, so the first baseline sits
                // one line below the block top.
                yLine = (float) (yLine-fontSize*1.2);
                float xText;
                float center=0;
                float textWidth = measureTextWidth(line, labelFontSpec);
				LabelPosition position1 = item.getPosition();
				// LEFT labels end one gap before xPos and RIGHT labels start one gap after
				// widthOffset. Others use their alignment: with ALIGN_LEFT x is the text's right
				// end, with ALIGN_CENTER its middle, and otherwise its left start. center records
				// the point the connector attaches to.
				if (position1 == LabelPosition.LEFT) {
                    xText = xPos-textWidth-spaceMeanWidth;
                } else if (position1 == LabelPosition.RIGHT) {
                    xText = widthOffset+spaceMeanWidth;
                } else {
                    if (item.getAlignment() == Element.ALIGN_LEFT) {
                        xText = item.getX()-textWidth;
                        center = (int)(item.getX()-textWidth/2);
                    } else if (item.getAlignment() == Element.ALIGN_CENTER) {
                        xText = item.getX()-textWidth/2;
                        center = item.getX();
                    } else {
                        xText = (int)item.getX();
                        center = item.getX()+textWidth/2;
                    }
                }
                // Keeps the line inside the canvas horizontally whenever it is narrower than the
                // canvas.
                xText = Math.min(Math.max(xText, minX), maxX-textWidth);
                drawText(line, xText, yLine, template, font, fontSize);

                // ABOVE labels keep updating the anchor, so their line hangs from the last, lowest
                // text line; other labels anchor at their first, topmost line. Either way the
                // anchor is the line nearest the table.
                if (item.getPosition() == LabelPosition.ABOVE || first) {
                    xLine = center;
                }
                first = false;
            }
            // A negative getY means the item has no target. Otherwise getY and getHeight are used
            // as the end point's x and y.
            if (item.getY() >= 0) {
                drawLine(template, xLine, yPos, item.getY(), item.getHeight());
            }
        }
        template.restoreState();
        // The marker's getY and getHeight give the point in the deviation cell that the legend
        // table is connected to.
        if (normDevItem != null) {
            float x1 = normDevItem.getY();
            float x2 = normDevItem.getHeight();
            // Builds the table explaining the deviation symbols with 0.75 scale and the subclass's
            // label options.
            PdfPTable table1 = ReportTableBuilder.build(template, evaluation, language,-1,
                    labelFontSpec,  0.75f,
                    getDeviationDbId(evaluation), getMaxArrowAngle(evaluation), true, renderContext, getWorseLabelOption(), getBetterLabelOption(), getNotCalculableOption(), getBelowLabelOption(), arrowRenderer);
            // Fixed width, placed flush right with a ten point margin.
            float fixedWidth = LineSpacingDefaults.toPoints(80f);
            table1.setTotalWidth(fixedWidth);
            float xPos1 = width - fixedWidth - 10;
        	// Placed 20 points below the table plus three font heights, which leaves room for the
        	// BELOW labels.
        	float ypos1 = height-downOffset-table.getTotalHeight()-20-3f*labelFontSpec.getSize();
        	table1.writeSelectedRows(0, -1, xPos1, ypos1, template);
            // Connects four fifths across the table's top to three points below the marker point.
            drawLine(template, xPos1+4*fixedWidth/5, ypos1+3, x1, x2-3);
        	minY = Math.min(minY, ypos1-table1.getTotalHeight());
    	}
        // Adds one font size of margin on both ends while staying inside the canvas.
        minY = Math.max(0, minY-fontSize);
        maxY = Math.min(height, maxY+fontSize);
        // The whole template becomes an image, and a new template only as tall as the used range
        // holds it.
        com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(template);
        template = directContent.createTemplate(width, maxY-minY);
        // Shifts the image down by minY. Example: height 400, minY 100 and maxY 350 give a 250
        // point template with the image drawn at y minus 100.
        template.addImage(image, width, 0, 0, height, 0, -minY);
        return com.lowagie.text.Image.getInstance(template);
    }
	/**
	 * Draws a half-point grey line from the label anchor to the target point, in the gauge's grid
	 * colour.
	 */
	private void drawLine(PdfTemplate template, float xText, float yText, float xLine, float yLine) {
		template.setColorFill(FeverCurveChart.GRID_COLOR);
        template.setColorStroke(FeverCurveChart.GRID_COLOR);
        template.setLineWidth(0.5f);
        template.moveTo(xText, yText);
        template.lineTo(xLine, yLine);
        template.stroke();
	}
	/**
	 * Draws one black line of text at a baseline; there is no wrapping, so callers split at
	 * newlines first.
	 */
	private void drawText(String labelText, float xText, float yLine, PdfTemplate template, BaseFont font, float fontSize) {
		template.setColorFill(Color.BLACK);
        template.beginText();
        template.setFontAndSize(font, fontSize);
        template.setTextMatrix(xText, yLine);
        template.showText(labelText);
        template.endText();
	}
	/**
	 * Width in points for the font and size of the spec.
	 */
	private float measureTextWidth(String title, FontSpec labelFontSpec) {
		return labelFontSpec.getBaseFont().getWidthPoint(title, labelFontSpec.getSize());
	}
	/**
	 * Spreads several items horizontally with equal gaps. If their widths plus the minimum gaps
	 * fit in reservedWidth, they fill reservedWidth from xPos; otherwise they fill the whole maxX
	 * from minX. A single item is centred on its own target x, and an empty list changes nothing.
	 */
	private void layoutLegendEntries(float minX, float xPos, List<LegendItem> layoutItems,
			float totalLayoutSize, float maxX, float reservedWidth, FontSpec labelFontSpec) {
		float availableSpace;
		float startx;
		float spaceMeanWidth = measureTextWidth("mm", labelFontSpec);
		int layoutCount = layoutItems.size();
		if (layoutCount > 1) {
			// Example: reserved width 400, items 60 and 80 wide. The gap is (400 - 140) / 1, which
			// is 260, so the items start at 10 and at 10 + 260 + 60 = 330, and the second ends at
			// 410, which is xPos plus the reserved width.
			if (totalLayoutSize+spaceMeanWidth*(layoutCount-1) < reservedWidth) {
				availableSpace = (reservedWidth - totalLayoutSize)/(layoutCount-1);
				startx = xPos;
			} else {
				availableSpace = (maxX - totalLayoutSize)/(layoutCount-1);
				startx = minX;
			}
			for (LegendItem item: layoutItems) {
				item.setX(startx);
				item.setAlignment(Element.ALIGN_RIGHT);
				String[] lines = item.getText().split("\n");
				startx = startx + availableSpace + measureTextWidth(lines[0], labelFontSpec);
			}
		} else if (layoutCount == 1) {
			LegendItem item = layoutItems.get(0);
			item.setX(item.getY());
			item.setAlignment(Element.ALIGN_CENTER);
		}
	}
    /**
     * Computes iText column widths for label, gauge and value columns. The label column is as wide
     * as the longest label or header plus 20. The gauge takes 240 points times the scale, and each
     * value column takes the larger of the widest scale number plus 8 and its bold header plus 8.
     * In table mode any width left over goes to an extra trailing column.
     */
    private PdfPTable createLegendTable(List<IndicatorGroup> indicators, Evaluation evaluation, float legendScale, FontSpec labelFontSpec, List<String> headerLabels, boolean asImage) {
        int lowerGaugeScale = renderContext.getMinScale();
        int upperGaugeScale = renderContext.getMaxScale();
        float alignedLabelWidth = 0;
        FontSelector fontSelector = labelFontSpec.getFontSelector();
        List<String> texts = new ArrayList<>(indicators.size());
        for (IndicatorGroup group: indicators) {
            String label = group.getLabel(language);
            // The same row selection as fillPdfTable, so that the measured labels match the rows,
            // lecturer suffix included. In image mode only the plain label is measured.
            if (!asImage && groupByReference && model.getAllLecturers().size() > 1 && group.getIndicator(model).hasQuestionWithFlag()) {
                for (Person person: model.getAllLecturers()) {
                    if (ResultFilters.matchesAnyIn(entries, model,  person)) {
                        texts.add(label+" ("+person.getDisplayName()+")");
                    }
                }
            } else if (asImage || model == null || ResultFilters.matchesAny(entries, model)) {
                texts.add(label);
            }
        }
        // Measures each label through the font selector, so that glyphs from fallback fonts are
        // counted.
        for (String text: texts) {
            Phrase plist = fontSelector.process(text);
            float width = LineSpacingDefaults.measureElement(plist);
            alignedLabelWidth = Math.max(alignedLabelWidth, width);
        }
        // Relative widths handed to distributeWidths: 0 for the label column, 240 times the scale
        // for the gauge, then one entry per visible value column.
        List<Float> fullWidths = new ArrayList<>();
        fullWidths.add(0f);
        fullWidths.add(240f*legendScale);
        // floats needs one slot per visible series, deviation included; the count is lowered below
        // only for the uniform loop.
        int maxLabelsCount = countVisibleSeries();
        int lower 	= Math.min(lowerGaugeScale, upperGaugeScale);
        int upper	= Math.max(lowerGaugeScale, upperGaugeScale);
        float[] floats = new float[maxLabelsCount];
        float widthSum = 0;
        FontSpec boldLabelSpec;
        // The deviation column gets a narrower width of its own and takes the last slot of floats,
        // filled after the loop.
        if (showSeries5) {
        	maxLabelsCount = maxLabelsCount - 1;
        }
        boldLabelSpec = FontSpec.withStyle(labelFontSpec, Font.BOLD);
        FontSelector boldFontSelector = boldLabelSpec.getFontSelector();
        Phrase pHead = new Phrase();
        LineSpacingDefaults.addFormula(pHead, getIndicatorHeader().getText(evaluation, language), boldLabelSpec, boldLabelSpec, context.getRenderer());
        alignedLabelWidth = Math.max(alignedLabelWidth, LineSpacingDefaults.measureElement(pHead));
        alignedLabelWidth += 20;
        if (maxLabelsCount > 0) {
            float extraLarge = 0;
            // Measures the numbers from lower up to, but not including, upper. Example: for a 1 to
            // 5 scale the strings for 1 to 4 are measured.
            for (int i = lower; i < upper; i++) {
                Phrase text = boldFontSelector.process(numberFormat.format(i));
                extraLarge = Math.max(extraLarge, LineSpacingDefaults.measureElement(text));
            }
            // Each value column is at least the widest number plus 8 points, or 8 converted units
            // times the scale.
            float oneWidth = Math.max(extraLarge+8, LineSpacingDefaults.toPoints(8)*legendScale);
            for (int i = 0; i < maxLabelsCount; i++) {
                fullWidths.add(oneWidth);
                Phrase text = boldFontSelector.process(headerLabels.get(i));
                float width = Math.max(oneWidth, LineSpacingDefaults.measureElement(text)+8);
                floats[i] = width;
                widthSum += width;
            }
        }
        if (showSeries5) {
            float floatWidth = 25*legendScale+2;
            fullWidths.add(floatWidth);
            Phrase text = boldFontSelector.process(headerLabels.get(headerLabels.size()-1));
            float width = Math.max(LineSpacingDefaults.measureElement(text)+8, floatWidth);
            floats[floats.length-1] = width;
            widthSum += width;
        }
        // Target table width: 180 converted units times the scale.
        float tableWidth = LineSpacingDefaults.toPoints(180)*legendScale;
        float fullWidth = tableWidth;
        float[] fullWidthsArray = PdfDocumentUtils.distributeWidths(fullWidths, tableWidth);
        // A positive overflow means the distributed label column is wider than its text needs, so
        // it is cut back and the freed width is used by the value columns.
        float alignedOverflow = fullWidthsArray[0]-alignedLabelWidth;
        if (alignedOverflow > 0) {
            fullWidthsArray[0] = alignedLabelWidth;
            float remainingWidth = tableWidth - alignedOverflow;
            float fieldOverflow = 0;
            for (int i = 2; i < fullWidthsArray.length; i++) {
                fieldOverflow += fullWidthsArray[i];
            }
            // fieldOverflow becomes how much more width the value headers need than the
            // distributed value columns got.
            fieldOverflow = widthSum - fieldOverflow;

            // When the freed label width covers that shortage, the value columns take their
            // required widths directly.
            if (fieldOverflow < alignedOverflow) {
                System.arraycopy(floats, 0, fullWidthsArray, 2, floats.length);
            } else if (fieldOverflow > 0) {
                float extraWidth = alignedOverflow / floats.length;
                for (int i = 0; i < floats.length; i++) {
                    floats[i] += extraWidth;
                }
            }
            // The table narrows to what label, gauge and value columns now need.
            tableWidth = remainingWidth + fieldOverflow;
            // In page mode the table is 100 percent wide, so any unused width becomes an empty
            // trailing column instead of stretching the others.
            if (!asImage) {
                float spareWidth = fullWidth - tableWidth;
                if (spareWidth > 0) {
                    float[] widths = new float[fullWidthsArray.length+1];
                    System.arraycopy(fullWidthsArray, 0, widths, 0, fullWidthsArray.length);
                    widths[widths.length-1] = spareWidth;
                    fullWidthsArray = widths;
                }
            }
        }
        // Widths are relative; the final size comes from the total width in image mode or from the
        // percentage in page mode.
        PdfPTable legendTable = new PdfPTable(fullWidthsArray);
        if (asImage) {
            legendTable.setTotalWidth(tableWidth);
        } else {
            legendTable.setWidthPercentage(100);
        }
        return legendTable;
    }
    /**
     * Needs a course; callers use it only after a course was set.
     */
    protected Evaluation getEvaluation() {
        return model.getEvaluation();
    }

    /**
     * Docx column widths within a total of 180. maxLabels gauge columns share 80, each visible
     * series gets 15, and the label column, added first, gets the rest. Example: 3 gauge columns
     * and two series give 26.67 each, 15 each and 70 for the label.
     */
    @NotNull
    private List<Float> columnWidths(int maxLabels) {
        LinkedList<Float> widths = new LinkedList<>();
        float scaleWidth = 180f;
        float oneWidth = 80f / maxLabels;
        for (int i = 0; i < maxLabels; i++) {
            widths.addLast(oneWidth);
            scaleWidth -= oneWidth;
        }
        for (int i = 0; i < countVisibleSeries(); i++) {
            widths.addLast(15f);
            scaleWidth -= 15f;
        }
        widths.addFirst(scaleWidth);
        return widths;
    }
    /**
     * Lazily loads and caches the statistics pair of a row. Index 0 comes from lowerBound and
     * index 1 from upperBound, both passed through the extension's loadStatistics. Repeated calls
     * for neighbour rows therefore reuse the loaded data.
     */
    private ModelStatistics[] getBoundaryPair(QuestionTargetKey questionTargetKey) {
    	if (profileCache.containsKey(questionTargetKey)) {
            return profileCache.get(questionTargetKey);
        }
        CustomExtensions extensions = Initializer.getExtensions();
        ModelStatistics lowerDataSet = extensions.loadStatistics(this.lowerBound(questionTargetKey));
        ModelStatistics greaterDataSet = extensions.loadStatistics(this.upperBound(questionTargetKey));
        ModelStatistics[] dataSets = {lowerDataSet, greaterDataSet};
        profileCache.put(questionTargetKey, dataSets);
        return dataSets;
    }
    /**
     * Overridable. It builds the comparison statistics of the key's question for the course,
     * person and flag, using the reference scope and showMean.
     */
    protected ModelStatistics upperBound(QuestionTargetKey questionTargetKey) {
        return ModelStatistics.createFromKey(questionTargetKey.getQuestion(), new TeacherCourseKey(model, questionTargetKey.getPerson(), questionTargetKey.isFlagged()), referenceMode, showMean);
    }
    /**
     * Overridable. It builds the statistics of the key's question for the course and person at the
     * course's normal data timestamp.
     */
    protected ModelStatistics lowerBound(QuestionTargetKey questionTargetKey) {
        return ModelStatistics.createAtDate(questionTargetKey.getQuestion(), model, questionTargetKey.getPerson(), referenceTimestamp());
    }
    /**
     * Null when there is no course.
     */
    private Timestamp referenceTimestamp() {
        return model == null ? null : model.getTimestamp(DataSourceType.NORMAL);
    }
    /**
     * Word version of the table. One row key per group, or per lecturer for split groups; every
     * lecturer of the course gets a flagged row here, with no result-filter check. The first key's
     * statistics decide the scale header and grid. Each row holds a right-aligned label, the gauge
     * as an 800 by 160 pixel image spanning the grid, the visible values, and a deviation arrow
     * image when a mean exists.
     */
    private Tbl buildDocxTable(WordprocessingMLPackage wordMLPackage, List<IndicatorGroup> indicators, Evaluation evaluation, Language language) {
        // Larger text factor than the PDF path uses, written into the shared settings before the
        // gauge images are painted.
        settings.setValue(ColorKey.PROFILE_TEXT_SIZE_FACTOR, 3.0);
        List<QuestionTargetKey> keys = new ArrayList<>();
        for (IndicatorGroup group : indicators) {
            if (groupByReference && model.getAllLecturers().size() > 1 && group.getIndicator(model).hasQuestionWithFlag()) {
                for (Person person : model.getAllLecturers()) {
                    keys.add(new QuestionTargetKey(group, person, true));
                }
            } else {
                keys.add(new QuestionTargetKey(group, referenceGroup, false));
            }
        }
        Tbl table = DocxUtils.getFactory().createTbl();
        // Safe to index 0: writeWord returns early on an empty indicator list, and each group adds
        // at least one key.
        ModelStatistics lowerDataSet = getBoundaryPair(keys.get(0))[0];
    	// The grid has 2n-2 columns for n scale labels, because the first and last label take one
    	// column and each inner label spans two. Example: 5 labels give 1 + 3 times 2 + 1, which
    	// is 8. Without labels the three number labels take one column each, hence the default of
    	// 3.
    	int maxLabels = 3;
    	List<String> labels = lowerDataSet.getLabels();
        if (labels != null) {
            maxLabels = 2*labels.size()-2;
        }
        // The total of 180 must match the sum used inside columnWidths.
        DocxUtils.setTableWidths(table, 180f, columnWidths(maxLabels));
        CTVerticalJc vJc = DocxUtils.getFactory().createCTVerticalJc();
        vJc.setVal(STVerticalJc.BOTTOM);
        Tr headRow = DocxUtils.getFactory().createTr();
        Tc headCell = DocxUtils.getFactory().createTc();
        ReportStyles styles = ReportStyles.forDocument(wordMLPackage);
        DocxUtils.addTextCell(headCell, getIndicatorHeader().getText(evaluation, language), styles.tableHeadingStyle(), JcEnumeration.RIGHT);
        DocxUtils.setVerticalAlign(headCell, vJc);
        headRow.getContent().add(headCell);
        addDocxScaleCells(headRow, indicators.get(0), lowerDataSet, vJc, styles.standardStyle());
        // A single border of size 4; WordprocessingML counts border sizes in eighths of a point,
        // so this is half a point.
        CTBorder border = DocxUtils.getFactory().createCTBorder();
        border.setColor("auto");
        border.setVal(STBorder.SINGLE);
        border.setSz(BigInteger.valueOf(4));
        border.setSpace(BigInteger.ZERO);
        if (showSeries1) {
            addDocxTextCell(headRow, getMeanHeader().getText(evaluation, language), JcEnumeration.RIGHT, vJc, styles.tableHeadingStyle());
        }
        if (showSeries2) {
            addDocxTextCell(headRow, getStdDevHeader().getText(evaluation, language), JcEnumeration.RIGHT, vJc, styles.tableHeadingStyle());
        }
        if (showSeries3) {
            addDocxTextCell(headRow, getComparisonMeanHeader().getText(evaluation, language), JcEnumeration.RIGHT, vJc, styles.tableHeadingStyle());
        }
        if (showSeries4) {
            addDocxTextCell(headRow, getComparisonStdDevHeader().getText(evaluation, language), JcEnumeration.RIGHT, vJc, styles.tableHeadingStyle());
        }
        if (showSeries5) {
            addDocxTextCell(headRow, getDeviationHeader().getText(evaluation, language), JcEnumeration.LEFT, vJc, styles.tableHeadingStyle());
        }
        table.getContent().add(headRow);
        CTVerticalJc vCenter = DocxUtils.getFactory().createCTVerticalJc();
        vCenter.setVal(STVerticalJc.CENTER);
        // Each row is 15 high, with its label vertically centred and framed by the shared border.
        for (int i = 0; i < keys.size(); i++) {
            QuestionTargetKey key = keys.get(i);
            LOGGER.log(Level.FINE, "Processing " + key.getQuestion() + " for " + key.getPerson());
            Tr row = DocxUtils.getFactory().createTr();
            DocxUtils.setRowHeight(row, 15);
            Tc question = DocxUtils.getFactory().createTc();
            DocxUtils.addTextCell(question, key.question.getLabel(language), styles.questionTextStyle(), styles, JcEnumeration.RIGHT);
            DocxUtils.setVerticalAlign(question, vCenter);
            DocxUtils.setBorders(question, border);
            row.getContent().add(question);
            ModelStatistics[] seriesSets = getBoundaryPair(key);
            // The gauge painter receives the neighbouring rows' statistics, or null at the first
            // and last row.
            ModelStatistics[] leftSeriesSets = i>0 ? getBoundaryPair(keys.get(i-1)) : null;
            ModelStatistics[] rightSeriesSets = i<keys.size()-1 ? getBoundaryPair(keys.get(i+1)) : null;
            ModelStatistics leftLowerDataSet = leftSeriesSets == null ? null : leftSeriesSets[0];
            ModelStatistics leftGreaterDataSet = leftSeriesSets == null ? null : leftSeriesSets[1];
            ModelStatistics rightLowerDataSet = rightSeriesSets == null ? null : rightSeriesSets[0];
            ModelStatistics rightGreaterDataSet = rightSeriesSets == null ? null : rightSeriesSets[1];
            // A NaN mean leaves all value cells empty and skips the deviation image.
            double m1 = seriesSets[0].getMeanValue();
            boolean gotValue = !Double.isNaN(m1);
            String mean="";
            String stdDev="";
            String refMean="";
            String refStdDev="";
            if (gotValue) {
                mean = numberFormat.format(m1);
                stdDev = numberFormat.format(seriesSets[0].getDeviation());
                refMean = numberFormat.format(seriesSets[1].getMeanValue());
                refStdDev = numberFormat.format(seriesSets[1].getDeviation());
            }
            // The gauge image is drawn off-screen and embedded as a centred paragraph in the
            // profile cell.
            java.awt.Dimension size = new java.awt.Dimension(800, 160);
        	java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size.width, size.height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        	java.awt.Graphics2D graphics = image.createGraphics();
        	gaugeRenderer.paint(graphics, size, seriesSets[0], seriesSets[1], leftLowerDataSet, leftGreaterDataSet, rightLowerDataSet, rightGreaterDataSet);
        	P p = DocxUtils.createImageParagraph(image, 75, wordMLPackage, JcEnumeration.CENTER);
        	graphics.dispose();

            Tc profileCell = DocxUtils.getFactory().createTc();
            profileCell.getContent().add(p);
            DocxUtils.setCellMargins(profileCell, 0, 0);
            // Spans the whole gauge grid, so it lines up under the scale labels of the header row.
            DocxUtils.setSpan(profileCell, maxLabels);
            row.getContent().add(profileCell);
            // Every value column after the first visible one gets a left divider.
            boolean border2 = false;
            if (showSeries1) {
                addDocxCell(border, vCenter, row, mean, false, styles.questionTextStyle());
                border2 = true;
            }
            if (showSeries2) {
                addDocxCell(border, vCenter, row, stdDev, border2, styles.questionTextStyle());
                border2 = true;
            }
            if (showSeries3) {
                addDocxCell(border, vCenter, row, refMean, border2, styles.questionTextStyle());
                border2 = true;
            }
            if (showSeries4) {
                addDocxCell(border, vCenter, row, refStdDev, border2, styles.questionTextStyle());
                border2 = true;
            }
            // The deviation cell shows an arrow for the upper mean placed on the lower statistics'
            // scale. If either set is null the image stays blank; without a mean the cell holds an
            // empty paragraph.
            if (showSeries5) {
                Tc icon = DocxUtils.getFactory().createTc();
                DocxUtils.setCellMargins(icon, 0, 0);
                DocxUtils.setVerticalAlign(icon, vCenter);
                DocxUtils.setBorders(icon, border);
                if (border2) {
                    DocxUtils.setLeftBorder(icon, border);
                }
                P p2;
                if (gotValue) {
                	java.awt.Dimension size2 = new java.awt.Dimension(80, 80);
                	java.awt.image.BufferedImage image2 = new java.awt.image.BufferedImage(size2.width, size2.height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
                	graphics = image2.createGraphics();
                    
                    ModelStatistics seriesSet0 = seriesSets[0];
                    ModelStatistics seriesSet1 = seriesSets[1];
					if (seriesSet0 != null && seriesSet1 != null) {
                        int indexof = seriesSet0.indexOf(seriesSet1.getMeanValue());
						double deviationI = seriesSet0.interpolate(seriesSet1.getMeanValue());
						int alignIndex = seriesSet0.getStartIndex();
                        int lastIndex = seriesSet0.getEndIndex();
                        arrowRenderer.drawArrow(graphics, size2, indexof, deviationI, alignIndex, lastIndex);
                    }
                	p2  = DocxUtils.createImageParagraph(image2, 8, wordMLPackage, JcEnumeration.LEFT);
                	graphics.dispose();
                } else {
                    p2 = DocxUtils.getFactory().createP();
                }
				icon.getContent().add(p2);
                row.getContent().add(icon);
            }
            table.getContent().add(row);
        }
        // Optional last row: an empty label cell, the better-direction text with an arrow across
        // the gauge grid, and one empty cell per visible series to complete the row.
        String footer = getBetterArrowText().getText(evaluation, language);
        if (!Stuff.isBlank(footer, true)) {
            Tr row = DocxUtils.getFactory().createTr();
            Tc leadingCell = DocxUtils.getFactory().createTc();
            DocxUtils.addTextCell(leadingCell, "", styles.questionTextStyle());
            row.getContent().add(leadingCell);
            addDocxArrowCell(row, indicators.get(0), footer, styles.standardStyle(), maxLabels);
            for (int i = 0; i < countVisibleSeries(); i++) {
                Tc fillCell = DocxUtils.getFactory().createTc();
                DocxUtils.addTextCell(fillCell, "", styles.questionTextStyle());
                row.getContent().add(fillCell);
            }
            table.getContent().add(row);
        }
        return table;
    }
    /**
     * Right-aligned value cell with the shared border; border2 adds the left divider.
     */
    private void addDocxCell(CTBorder border, CTVerticalJc vJc, Tr row, String value, boolean border2, ValueHolder base) {
        Tc cell = DocxUtils.getFactory().createTc();
        DocxUtils.addTextCell(cell, value, base, JcEnumeration.RIGHT);
        DocxUtils.setVerticalAlign(cell, vJc);
        DocxUtils.setBorders(cell, border);
        if (border2) {
            DocxUtils.setLeftBorder(cell, border);
        }
        row.getContent().add(cell);
    }
    /**
     * Header text cell; the parameter named right carries the justification.
     */
    private void addDocxTextCell(Tr row, String value, JcEnumeration right, CTVerticalJc vJc, ValueHolder tableHeadingStyle) {
        Tc cell = DocxUtils.getFactory().createTc();
        DocxUtils.addTextCell(cell, value, tableHeadingStyle, right);
        DocxUtils.setVerticalAlign(cell, vJc);
        row.getContent().add(cell);
    }
    /**
     * Header scale cells. The first label is left-aligned and the last right-aligned; inner labels
     * are centred and span two columns when the statistics define labels, which matches the 2n-2
     * grid of buildDocxTable. Bounds are ordered first, so descending scales work as well.
     */
    private void addDocxScaleCells(Tr row, IndicatorGroup indicator, ModelStatistics lowerDataSet, CTVerticalJc vJc, ValueHolder base) {
        int minValue = indicator.getMinScale();
        int maxValue = indicator.getMaxScale();
        int lower = 0;
        int upper = 0;
        if (minValue < maxValue) {
            lower 	= minValue;
            upper	= maxValue;
        } else {
            lower 	= maxValue;
            upper	= minValue;
        }
        // The min and max arguments only feed the midpoint of the fallback labels, so their order
        // does not change the result.
        List<String> labels = rangeLabels(lower, upper, maxValue, minValue, lowerDataSet);
        int length = labels.size();
        Tc cell1 = DocxUtils.getFactory().createTc();
        DocxUtils.addTextCell(cell1, labels.get(0), base, JcEnumeration.LEFT);
        DocxUtils.setVerticalAlign(cell1, vJc);
        row.getContent().add(cell1);
        for (int i = 1; i < length-1; i++) {
            Tc cell = DocxUtils.getFactory().createTc();
            DocxUtils.addTextCell(cell, labels.get(i), base, JcEnumeration.CENTER);
            if (lowerDataSet.getLabels() != null) {
                DocxUtils.setSpan(cell, 2);
            }
            DocxUtils.setVerticalAlign(cell, vJc);
            row.getContent().add(cell);
        }
        Tc cell1a = DocxUtils.getFactory().createTc();
        DocxUtils.addTextCell(cell1a, labels.get(labels.size()-1), base, JcEnumeration.RIGHT);
        DocxUtils.setVerticalAlign(cell1a, vJc);
        row.getContent().add(cell1a);
    }
    /**
     * The arrow points right for an ascending scale and left for a descending one, and the cell
     * spans the gauge grid.
     */
    private void addDocxArrowCell(Tr row, IndicatorGroup indicator, String footer, ValueHolder base, int maxLabels) {
        String label;
        int min = indicator.getMinScale();
        if (min < indicator.getMaxScale()) {
            label = footer+" \u2192";
        } else {
        	label = "\u2190 "+footer;
        }
        Tc cell1 = DocxUtils.getFactory().createTc();
        DocxUtils.addTextCell(cell1, label, base, JcEnumeration.CENTER);
        row.getContent().add(cell1);
        DocxUtils.setSpan(cell1, maxLabels);
    }
    /**
     * Fills a table built by createLegendTable. A null key means table mode: rows for every
     * indicator group that passes the filters, plus repeating header rows. A given key means
     * legend mode: that single row, with label events that explain each column and the gauge
     * marks. The indicator list must not be empty.
     */
    @SneakyThrows
    private void fillPdfTable(PdfContentByte cb, List<IndicatorGroup> indicators, QuestionTargetKey questionTargetKey, PdfPTable table, Evaluation evaluation, Language language, float scale, List<String> headerLabels, FontSpec labelFontSpec) {
        if (indicators.isEmpty()) {
            throw new DataException2("Sie haben als Visualisierungsform das Indikatorprofil ausgewählt,"+
                    "\nes sind aber keine Indikatoren definiert.");
        }
        // PDF text size factor for the gauge, scaled with the legend, written into the shared
        // settings.
        settings.setValue(ColorKey.PROFILE_TEXT_SIZE_FACTOR, 1.5*scale);
        List<QuestionTargetKey> targetKeys = new ArrayList<>();
        // Row selection matches createLegendTable, so every measured label has a row and the other
        // way round.
        if (questionTargetKey == null) {
            for (IndicatorGroup group : indicators) {
                if (groupByReference && group.getIndicator(model).hasQuestionWithFlag() && model.getAllLecturers().size() > 1) {
                    for (Person person : model.getAllLecturers()) {
                        if (ResultFilters.matchesAnyIn(entries, model,  person)) {
                            targetKeys.add(new QuestionTargetKey(group, person, true));
                        }
                    }
                } else if (model == null || ResultFilters.matchesAny(entries, model)) {
                    targetKeys.add(new QuestionTargetKey(group, referenceGroup, false));
                }
            }
        } else {
            targetKeys.add(questionTargetKey);
        }
        FontSpec headingLabelFontSpec = FontSpec.withStyle(labelFontSpec, Font.BOLD);
        float headerRowPadding = 10f;
        String footer = getBetterArrowText().getText(evaluation, language);
        PdfPCell cell = new PdfPCell();
        LineSpacingDefaults.addFormula(cell, getIndicatorHeader().getText(evaluation, language), headingLabelFontSpec, null, Element.ALIGN_RIGHT, context.getRenderer());
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setBorder(PdfPCell.BOTTOM);
        cell.setBorderWidthBottom(1);
        cell.setPaddingRight(headerRowPadding);
        cell.setPaddingBottom(5f);
        table.addCell(cell);
        // The scale labels of the header come from the first row's lower statistics.
        PdfPCell gaugeCell = createGaugeCellWithRange(renderContext.getMinScale(), renderContext.getMaxScale(), labelFontSpec, evaluation, getBoundaryPair(targetKeys.get(0))[0]);
        gaugeCell.setPaddingBottom(5f);
        table.addCell(gaugeCell);
        int columnIndex = 0;
        boolean border2 = false;
        List<PdfPCell> headerCells = new ArrayList<>();
        // In legend mode this collects one header = explanation line per visible column, for a
        // single label above the headers.
        StringBuilder headerDescription = new StringBuilder();
        if (showSeries1) {
            String label = headerLabels.get(columnIndex++);
            addLabelCell(headerCells, headingLabelFontSpec, label, border2, Element.ALIGN_RIGHT);
            border2 = true;
            if (questionTargetKey != null) {
            	headerDescription.append(label).append(" = ").append(getMeanText(evaluation, language)).append("\n");
			}
        }
        if (showSeries2) {
            String label = headerLabels.get(columnIndex++);
            addLabelCell(headerCells, headingLabelFontSpec, label, border2, Element.ALIGN_RIGHT);
            border2 = true;
            if (questionTargetKey != null) {
            	headerDescription.append(label).append(" = ").append(getStdDevText(evaluation, language)).append("\n");
			}
        }
        if (showSeries3) {
            String label = headerLabels.get(columnIndex++);
            addLabelCell(headerCells, headingLabelFontSpec, label, border2, Element.ALIGN_RIGHT);
            border2 = true;
            if (questionTargetKey != null) {
            	headerDescription.append(label).append(" = ").append(getReferenceText(evaluation, language)).append("\n");
			}
        }
        if (showSeries4) {
            String label = headerLabels.get(columnIndex++);
            addLabelCell(headerCells, headingLabelFontSpec, label, border2, Element.ALIGN_RIGHT);
            border2 = true;
            if (questionTargetKey != null) {
            	headerDescription.append(label).append(" = ").append(getRefStdDevText(evaluation, language)).append("\n");
			}
        }
        if (showSeries5) {
            String label = headerLabels.get(columnIndex);
            addLabelCell(headerCells, headingLabelFontSpec, label, border2, Element.ALIGN_LEFT);
            if (questionTargetKey != null) {
            	headerDescription.append(label).append(" = ").append(getDeviationText(evaluation, language)).append("\n");
			}
        }
        // The label is hung on the middle header cell: centred on it for an odd count, or
        // left-aligned on the cell right of the middle for an even count. Example: 3 cells use
        // index 1 centred, and 4 cells use index 2.
        if (headerDescription.length() > 0) {
        	headerDescription.setLength(headerDescription.length()-1);
        	int numCells = headerCells.size();
            int alignment = numCells %2 == 0 ? Element.ALIGN_LEFT : Element.ALIGN_CENTER;
            CellLabelEvent headerLabelEvent = new CellLabelEvent(this, headerDescription.toString(), alignment, LabelPosition.ABOVE);
            headerCells.get(numCells/2).setCellEvent(headerLabelEvent);
        }
        for (PdfPCell headerCell : headerCells) {
            table.addCell(headerCell);
        }
        table.completeRow();
        boolean hasFooter = !Stuff.isBlank(footer, true);
        // In table mode the header row repeats on every page. With a better-direction text the
        // separator row is header row 2 and also the footer row, because iText takes footer rows
        // from the end of the header rows.
        if (questionTargetKey == null) {
            if (hasFooter) {
                addSeparatorRow(table, footer, labelFontSpec);
                table.setHeaderRows(2);
                table.setFooterRows(1);
            } else {
                table.setHeaderRows(1);
            }
        }
        for (int i = 0; i < targetKeys.size(); i++) {
            QuestionTargetKey key = targetKeys.get(i);
            LOGGER.log(Level.FINE, "Processing " + key.getQuestion() + " for " + key.getPerson());
            cell = new PdfPCell();
            // Split rows carry the lecturer's display name after the label.
            StringBuilder label = new StringBuilder(key.question.getLabel(language));
			if (key.isFlagged()) {
                label.append(" (").append(key.getPerson().getDisplayName()).append(")");
            }
            LineSpacingDefaults.addFormula(cell, label.toString(), labelFontSpec, null, Element.ALIGN_RIGHT, context.getRenderer());
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingRight(headerRowPadding);
            // Rows draw a thin bottom rule except the last one, so the table ends without a line.
            boolean last = i == targetKeys.size()-1;
            int labelBorder = Rectangle.NO_BORDER;
            if (!last) {
                labelBorder |= Rectangle.BOTTOM;
                cell.setBorderWidthBottom(0.4f);
            }
            cell.setBorder(labelBorder);
            // In legend mode the label cell gets the indicator-name explanation below it.
            if (questionTargetKey != null) {
                cell.setCellEvent(new CellLabelEvent(this, getIndicatorNameText(evaluation, language), Element.ALIGN_CENTER, LabelPosition.BELOW));
            }
            table.addCell(cell);
            ModelStatistics[] seriesSets = getBoundaryPair(key);
            ModelStatistics[] leftSeriesSets = i>0 ? getBoundaryPair(targetKeys.get(i-1)) : null;
            // Neighbour statistics are handed to the gauge painter, null at both ends.
            ModelStatistics[] rightSeriesSets = last ? null : getBoundaryPair(targetKeys.get(i+1));
            ModelStatistics leftLowerDataSet = leftSeriesSets == null ? null : leftSeriesSets[0];
            ModelStatistics leftGreaterDataSet = leftSeriesSets == null ? null : leftSeriesSets[1];
            ModelStatistics rightLowerDataSet = rightSeriesSets == null ? null : rightSeriesSets[0];
            ModelStatistics rightGreaterDataSet = rightSeriesSets == null ? null : rightSeriesSets[1];
            double m1 = seriesSets[0].getMeanValue();
            boolean gotValue = !Double.isNaN(m1);
            String mean="";
            String stdDev="";
            String refMean="";
            String refStdDev="";
            if (gotValue) {
                mean = numberFormat.format(m1);
                stdDev = numberFormat.format(seriesSets[0].getDeviation());
                double m2 = seriesSets[1].getMeanValue();
                // A missing comparison mean is shown as a dash, while the other values are
                // formatted as they are.
                if (Double.isNaN(m2)) {
                    refMean = "–";
                } else {
                    refMean = numberFormat.format(m2);
                }
                refStdDev = numberFormat.format(seriesSets[1].getDeviation());
            }
            // The gauge is painted now, which is what fills the renderer's label points read just
            // below.
            PdfPCell profileCell = createGaugeCellWithBoundaries(cb, seriesSets[0], seriesSets[1], leftLowerDataSet, leftGreaterDataSet, rightLowerDataSet, rightGreaterDataSet, scale);
            // In legend mode, explanations for the reference, the mean and the standard deviation
            // marks point from each mark to the gauge's bottom-right point, and only marks the
            // painter reported are used. The reference label prefers the reference mean mark and
            // falls back to the reference standard deviation.
            if (questionTargetKey != null) {
            	Map<StatType, Point> points = gaugeRenderer.getLabelPoints();
            	Point pos = points.get(StatType.BOTTOM_RIGHT);
            	if (pos != null) {
            		Point pos2 = points.get(StatType.REF_MEAN);
            		if (pos2 != null) {
            			profileCell.setCellEvent(new CellLabelEvent(this, getReferenceText(evaluation, language), pos2, pos, LabelPosition.BELOW, -0.05f));
            		} else {
            			pos2 = points.get(StatType.REF_STDDEV);
            			if (pos2 != null) {
            				profileCell.setCellEvent(new CellLabelEvent(this, getReferenceText(evaluation, language), pos2, pos, LabelPosition.BELOW, -0.05f));
            			}
            		}
            		pos2 = points.get(StatType.MEAN);
            		if (pos2 != null) {
            			profileCell.setCellEvent(new CellLabelEvent(this, getMeanText(evaluation, language), pos2, pos, LabelPosition.BELOW, -0.05f));
            		}
            		pos2 = points.get(StatType.STDDEV);
            		if (pos2 != null) {
            			profileCell.setCellEvent(new CellLabelEvent(this, getStdDevText(evaluation, language), pos2, pos, LabelPosition.BELOW, -0.05f));
            		}
            	}
            }
            table.addCell(profileCell);

            // Values use the bold header font spec; the first visible value column gets left
            // padding instead of a divider.
            boolean valueBorder2 = false;
            if (showSeries1) {
                addValueCell(table, headingLabelFontSpec, mean, false, !last, Element.ALIGN_RIGHT);
                valueBorder2 = true;
            }
            if (showSeries2) {
            	addValueCell(table, headingLabelFontSpec, stdDev, valueBorder2, !last, Element.ALIGN_RIGHT);
                valueBorder2 = true;
            }
            if (showSeries3) {
                addValueCell(table, headingLabelFontSpec, refMean, valueBorder2, !last, Element.ALIGN_RIGHT);
                valueBorder2 = true;
            }
            if (showSeries4) {
                addValueCell(table, headingLabelFontSpec, refStdDev, valueBorder2, !last, Element.ALIGN_RIGHT);
                valueBorder2 = true;
            }
            // The deviation cell shows the arrow image when a mean exists. In legend mode it also
            // carries the marker event, made invisible for special statistics.
            if (showSeries5) {
                if (gotValue) {
                	cell = createGaugeCell(cb, seriesSets, arrowRenderer, 0, scale, evaluation);
                    if (questionTargetKey != null) {
                        LabelPosition pos = LabelPosition.BELOW;
						if (seriesSets[0].isSpecial()) {
                            pos = LabelPosition.INVISIBLE;
                        }
						// marker entry, replaced by the deviation legend table in renderPdf
						cell.setCellEvent(new CellLabelEvent(this, "NORMDEVRENDERER", 4, pos));
                    }
                } else {
                    cell = new PdfPCell();
                }
                // The cell border is reset right after, so only edges with a set bit draw this
                // width.
                cell.setBorderWidthBottom(0.4f);
                int iconBorder = Rectangle.NO_BORDER;
                if (valueBorder2) {
                    iconBorder |= Rectangle.LEFT;
                } else {
                    cell.setPaddingLeft(5f);
                }
                if (!last) {
                    iconBorder |= Rectangle.BOTTOM;
                }
                cell.setBorder(iconBorder);
                cell.setBorder(iconBorder);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                table.addCell(cell);
            }
            table.completeRow();
        }
        // In legend mode the better-direction row closes the table instead of repeating as header
        // and footer.
        if (questionTargetKey != null && hasFooter) {
            addSeparatorRow(table, footer, labelFontSpec);
        }
    }
    /**
     * These helpers return the localised legend explanations stored in the evaluation's EvalMode
     * settings.
     */
    @NotNull
	private String getBestText(Evaluation evaluation, Language language) {
		return EvalMode.LEGEND_INDICATOR_BEST.getText(evaluation, language);
	}
    @NotNull
	private String getWorstText(Evaluation evaluation, Language language) {
		return EvalMode.LEGEND_INDICATOR_WORST.getText(evaluation, language);
	}
    @NotNull
	private String getIndicatorNameText(Evaluation evaluation, Language language) {
		return EvalMode.LEGEND_INDICATOR_NAME.getText(evaluation, language);
	}
    @NotNull
	private String getReferenceNameText(Evaluation evaluation, Language language) {
		return EvalMode.LEGEND_INDICATOR_REFERENCE_NAME.getText(evaluation, language);
	}
    @NotNull
	private String getMeanText(Evaluation evaluation, Language language) {
		return EvalMode.LEGEND_MEAN_VALUE.getText(evaluation, language);
	}
    @NotNull
	private String getReferenceText(Evaluation evaluation, Language language) {
		return EvalMode.LEGEND_INDICATOR_REFERENCE.getText(evaluation, language);
	}
    @NotNull
	private String getStdDevText(Evaluation evaluation, Language language) {
		return EvalMode.LEGEND_STD_DEV.getText(evaluation, language);
	}
    @NotNull
	private String getRefStdDevText(Evaluation evaluation, Language language) {
		return EvalMode.LEGEND_INDICATOR_REF_STD_DEV.getText(evaluation, language);
	}
    @NotNull
	private String getDeviationText(Evaluation evaluation, Language language) {
		return EvalMode.LEGEND_INDICATOR_DEVIATION.getText(evaluation, language);
	}
	/**
	 * Exposes the scale context to the placeholder filling and to collaborators that get this
	 * section.
	 */
	public EvaluationContext getRenderContext() {
		return renderContext;
	}
	/**
	 * Row with an empty label cell and the direction text under the gauge; completeRow fills the
	 * value columns.
	 */
	private void addSeparatorRow(PdfPTable table, String footer, FontSpec labelFontSpec) {
        PdfPCell cell;
        cell = new PdfPCell();
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setPaddingTop(5);
        table.addCell(cell);
        // The scale direction decides which side the arrow is on.
        cell = createHeaderTextCell(renderContext.getMinScale(), renderContext.getMaxScale(), footer, labelFontSpec);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setPaddingTop(5);
        table.addCell(cell);
        table.completeRow();
    }
    /**
     * Number of visible value columns, from 0 to 5.
     */
    private int countVisibleSeries() {
        int maxLabelsCount = 0;
        if (showSeries1) {
            maxLabelsCount++;
        }
        if (showSeries2) {
            maxLabelsCount++;
        }
        if (showSeries3) {
            maxLabelsCount++;
        }
        if (showSeries4) {
            maxLabelsCount++;
        }
        if (showSeries5) {
            maxLabelsCount++;
        }
        return maxLabelsCount;
    }
    /**
     * Collects header cells in a list instead of adding them, so that the middle one can receive
     * the header label event before they go into the table.
     */
    private void addLabelCell(List<PdfPCell> headerCells, FontSpec headingLabelFontSpec, String label, boolean border2, int align) {
        PdfPCell cell = new PdfPCell();
        LineSpacingDefaults.addFormula(cell, label, headingLabelFontSpec, null, align, context.getRenderer());
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        if (border2) {
            cell.setBorder(PdfPCell.BOTTOM | PdfPCell.LEFT);
        } else {
            cell.setBorder(PdfPCell.BOTTOM);
        }
        cell.setBorderWidthBottom(1);
        cell.setPaddingBottom(5f);
        headerCells.add(cell);
    }
    /**
     * Adds a value cell: border2 draws a left divider, and otherwise the cell gets 5 points of
     * left padding; border adds the bottom rule.
     */
    private void addValueCell(PdfPTable table, FontSpec headingLabelFontSpec, String value, boolean border2, boolean border, int justify) {
        PdfPCell cell;
        cell = new PdfPCell();
        LineSpacingDefaults.addFormula(cell, value, headingLabelFontSpec, null, justify, context.getRenderer());
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderWidthBottom(0.4f);
        int cellBorder = PdfPCell.NO_BORDER;
        if (border2) {
            cellBorder |= PdfPCell.LEFT;
        } else {
            cell.setPaddingLeft(5f);
        }
        if (border) {
            cellBorder |= PdfPCell.BOTTOM;
        }
        cell.setBorder(cellBorder);
        table.addCell(cell);
    }
    /**
     * Subclass hooks for pending data, data source, texts, deviation id and arrow angle limits.
     */
    protected abstract boolean isPendingIncluded();
    protected abstract EvaluationDataSource getDataSource();
    protected abstract DefaultableSetting getLegendOption();
    protected abstract DefaultableSetting getIndicatorHeader();
    protected abstract DefaultableSetting getMeanHeader();
    protected abstract DefaultableSetting getStdDevHeader();
    protected abstract DefaultableSetting getComparisonMeanHeader();
    protected abstract DefaultableSetting getComparisonStdDevHeader();
    protected abstract DefaultableSetting getDeviationHeader();
    protected abstract DefaultableSetting getBetterArrowText();
    protected abstract String getScopeText(Evaluation evaluation);
    protected abstract String getDeviationDbId(Evaluation evaluation);
    protected abstract AngleTolerance getMaxArrowAngle(Evaluation evaluation);
    /**
     * Default label options for the deviation legend, taken from IndicatorOverview; subclasses may
     * supply others.
     */
    protected FlagSetting2 getWorseLabelOption() {return IndicatorOverview.legendWorseLabel;}
    protected FlagSetting2 getBetterLabelOption() {return IndicatorOverview.legendBetterLabel;}
    protected FlagSetting2 getNotCalculableOption() {return IndicatorOverview.legendNotCalculableLabel;}
    protected FlagSetting2 getBelowLabelOption() {return IndicatorOverview.legendBelowLabel;}
	/**
	 * Draws the deviation arrow into a 25 by 25 area. Its position is the upper mean placed on the
	 * lower statistics, together with the lower set's start and end index.
	 */
	public static void drawGauge(Graphics2D image, ArrowRenderer arrowRenderer, ModelStatistics[] lowerUpperSet, Evaluation evaluation) {
        ModelStatistics lowerDataSet = lowerUpperSet[0];
        ModelStatistics upperDataSet = lowerUpperSet[1];
        Integer indexof = null;
        double deviationI = 0d;
        int alignIndex = 0;
        int lastIndex = 0;
        if (lowerDataSet != null && upperDataSet != null) {
            indexof = lowerDataSet.indexOf(upperDataSet.getMeanValue());
            deviationI = lowerDataSet.interpolate(upperDataSet.getMeanValue());
            alignIndex = lowerDataSet.getStartIndex();
            lastIndex = lowerDataSet.getEndIndex();
        }
        arrowRenderer.drawArrow(image, new Dimension(25, 25), indexof.intValue(), deviationI, alignIndex, lastIndex);
    }

    /**
     * Convenience overload for scale 1.
     */
    public static PdfPCell createGaugeCell(PdfContentByte cb, ModelStatistics[] lowerUpperSet, ArrowRenderer arrowRenderer, int level, Evaluation evaluation) {
		return createGaugeCell(cb, lowerUpperSet, arrowRenderer, level, 1, evaluation);
	}

	/**
	 * Computes the arrow position from the pair as drawGauge does; when a set is missing, indexof
	 * stays null and the cell is left blank.
	 */
	public static PdfPCell createGaugeCell(PdfContentByte cb, ModelStatistics[] lowerUpperSet, ArrowRenderer arrowRenderer, int level, float scale, Evaluation evaluation) {
		ModelStatistics lowerDataSet = lowerUpperSet[0];
        ModelStatistics upperDataSet = lowerUpperSet[1];
        Integer indexof = null;
        double deviationI = 0d;
        int alignIndex = 0;
        int lastIndex = 0;
        if (lowerDataSet != null && upperDataSet != null) {
            indexof = lowerDataSet.indexOf(upperDataSet.getMeanValue());
            deviationI = lowerDataSet.interpolate(upperDataSet.getMeanValue());
            alignIndex = lowerDataSet.getStartIndex();
            lastIndex = lowerDataSet.getEndIndex();
        }
        return createGaugeCellSized(cb, arrowRenderer, level, indexof, deviationI, alignIndex, lastIndex, scale, evaluation);
	}
	/**
	 * Arrow image cell. Its size is 25 points times the scale, shrunk for deep levels by 17
	 * divided by level. Example: level 34 gives factor 0.5 and a 12 point square after the int
	 * cast of 12.5. Levels up to 17 keep full size.
	 */
	public static PdfPCell createGaugeCellSized(PdfContentByte cb, ArrowRenderer arrowRenderer, int level, Integer indexof, double deviationI, int alignIndex, int lastIndex, float scale, Evaluation evaluation) {
		float factor = 1f;
	    if (level > 0) {
	    	factor = Math.min(17f/level, 1f);
	    }
	    factor = factor * scale;
	    int w = (int)(factor*25f);
	    int h = (int)(factor*25f);
	    Dimension size = new Dimension(w, h);
		PdfTemplate template = cb.createTemplate(size.width, size.height);
	    Graphics2D image = template.createGraphics(size.width, size.height, FontSpec.of(evaluation, 10f*scale, Font.NORMAL).createFontMapper());
	    // Drawing at double size into a half-scaled graphics context doubles the effective
	    // resolution of the arrow.
	    image.scale(0.5d, 0.5d);
	    if (indexof != null) {
	    	size = new Dimension(2*w, 2*h);
	    	arrowRenderer.drawArrow(image, size, indexof.intValue(), deviationI, alignIndex, lastIndex);
	    }
	    PdfPCell cell = new PdfPCell(Image.getInstance(template));
	    image.dispose();
		return cell;
	}
    /**
     * Gauge cell: a template of 240 by 25 points times the scale, painted at DEFAULT_GAUGE_SIZE
     * times the scale through a 0.5 graphics scale. Example: scale 0.8 paints 384 by 40 pixels
     * into a 192 by 20 point template.
     */
    private PdfPCell createGaugeCellWithBoundaries(PdfContentByte cb, DataSet lowerDataSet, DataSet upperDataSet, DataSet leftGreaterDataSet, DataSet leftLowerDataSet, DataSet rightLowerDataSet, DataSet rightGreaterDataSet, float scale) {
        PdfTemplate template = cb.createTemplate(240f*scale, 25f*scale);
        PdfPCell cell;
        Graphics2D image = template.createGraphics(240f*scale, 25f*scale);
        image.scale(0.5, 0.5);
        Dimension size = DEFAULT_GAUGE_SIZE;
        if (scale != 1f) {
            size = new Dimension((int)(DEFAULT_GAUGE_SIZE.width*scale), (int)(DEFAULT_GAUGE_SIZE.height*scale));
        }
        gaugeRenderer.paint(image, size, lowerDataSet, upperDataSet, leftGreaterDataSet, leftLowerDataSet, rightLowerDataSet, rightGreaterDataSet);
        cell = new PdfPCell(Image.getInstance(template));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        image.dispose();
        return cell;
    }
    /**
     * Header cell with the scale labels above the gauge. Worst and best texts swap for a
     * descending scale, and they are attached as ABOVE label events to the outer cells only during
     * the legend render.
     */
    private PdfPCell createGaugeCellWithRange(int minScale, int maxScale, FontSpec labelFontSpec, Evaluation evaluation, ModelStatistics lowerDataSet) {
        int lower = 0;
        int upper = 0;
        String left, right;
		if (minScale < maxScale) {
            lower 	= minScale;
            upper	= maxScale;
			left = getWorstText(evaluation, language);
			right = getBestText(evaluation, language);			
        } else {
            lower 	= maxScale;
            upper	= minScale;
			left = getBestText(evaluation, language);			
			right = getWorstText(evaluation, language);
		}
        List<String> labels = rangeLabels(lower, upper, minScale, maxScale, lowerDataSet);
        int length = labels.size();
        PdfPTable table;
        PdfPCell cell;
        // Compact layout gives each label one equal column. Otherwise there are 2(n-1) columns,
        // with the outer labels taking one and the inner labels two, so that the labels sit at
        // evenly spaced positions. Example: 5 labels give 8 columns.
        boolean compactLayout = lowerDataSet.isCompactLayout();
        if (compactLayout) {
            table = new PdfPTable(length);
        } else {
            table = new PdfPTable(2*(length-1));
        }
        if (compactLayout) {
            for (int i = 0; i < length; i++) {
                cell = new PdfPCell();
                LineSpacingDefaults.addFormula(cell, labels.get(i), labelFontSpec, null, Element.ALIGN_CENTER, context.getRenderer());
                cell.setPadding(0);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setBorder(PdfPCell.NO_BORDER);
                if (legendItems != null) {
                	if (i == 0) {
                		CellLabelEvent event = new CellLabelEvent(this,left, Element.ALIGN_CENTER,LabelPosition.ABOVE, 0f);
                		cell.setCellEvent(event);
                	} else if (i == length-1) {
                		CellLabelEvent event1 = new CellLabelEvent(this,right,Element.ALIGN_CENTER, LabelPosition.ABOVE, 0f);
                		cell.setCellEvent(event1);
                	}
                }
    	        table.addCell(cell);
            }
        } else {
            cell = new PdfPCell();
            LineSpacingDefaults.addFormula(cell, labels.get(0), labelFontSpec, null, Element.ALIGN_LEFT, context.getRenderer());
            cell.setPadding(0);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorder(PdfPCell.NO_BORDER);
            if (legendItems != null) {
            	CellLabelEvent event = new CellLabelEvent(this, left, Element.ALIGN_LEFT,LabelPosition.ABOVE, 0f);
            	cell.setCellEvent(event);
            }
    	    table.addCell(cell);
			for (int i=1; i<length-1; i++) {
		        cell = new PdfPCell();
		        cell.setColspan(2);
		        LineSpacingDefaults.addFormula(cell, labels.get(i), labelFontSpec, null, Element.ALIGN_CENTER, context.getRenderer());
		        cell.setPadding(0);
		        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		        cell.setBorder(PdfPCell.NO_BORDER);
		        table.addCell(cell);
			}
	        PdfPCell rightCell = new PdfPCell();
	        LineSpacingDefaults.addFormula(rightCell, labels.get(length-1), labelFontSpec, null, Element.ALIGN_RIGHT, context.getRenderer());
	        rightCell.setPadding(0);
	        rightCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
	        rightCell.setBorder(PdfPCell.NO_BORDER);
	        if (legendItems != null) {
	        	CellLabelEvent event1 = new CellLabelEvent(this,right,Element.ALIGN_RIGHT,LabelPosition.ABOVE, 0f);
	        	rightCell.setCellEvent(event1);
	        }
	        table.addCell(rightCell);
        }
        cell = new PdfPCell(table);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setPadding(0);
        cell.setPaddingLeft(3f);
        cell.setPaddingRight(3f);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        return cell;
    }
    /**
     * Uses the labels defined by the statistics when present. Otherwise it returns three numbers:
     * lower, the midpoint of the two scale ends and upper. Example: a scale from 1 to 6 gives 1,
     * 3.5 and 6 as formatted by numberFormat.
     */
    private List<String> rangeLabels(int lower, int upper, int minScale, int maxScale, ModelStatistics lowerDataSet) {
        List<String> labels = lowerDataSet.getLabels();
        if (labels == null) {
            labels = List.of(numberFormat.format(lower), numberFormat.format((minScale+maxScale)/2d), numberFormat.format(upper));
        }
        return labels;
    }
    /**
     * The direction text gets an arrow on the side the scale rises towards. Padding is 20 points
     * without value columns and 38 points with them.
     */
    private PdfPCell createHeaderTextCell(int minScale, int maxScale, String label, FontSpec labelFontSpec) {
        String text;
        if (minScale < maxScale) {
            text = label+" \u2192";
        } else {
            text = "\u2190 "+label;
        }
        PdfPCell cell = new PdfPCell();
        LineSpacingDefaults.addFormula(cell, text, labelFontSpec, null, Element.ALIGN_CENTER, new LayoutSettings2(110));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        float padding = countVisibleSeries() == 0 ? 20f : 38f;
        cell.setPadding(0);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(padding);
        cell.setPaddingRight(padding);
        return cell;
    }
    /**
     * Collects every indicator across the course's groups whose scale equals this section's data
     * type, then lets IndicatorGroup build the displayed groups. The local referenceMode flag is
     * separate from the field of the same name.
     */
    protected List<IndicatorGroup> getIndicators() {
        List<Indicator> groups = new ArrayList<>();
        List<? extends FragenkatalogQuestionCatalog> indicatorGroups = model.getAllGroups();
        for (FragenkatalogQuestionCatalog indicatorGroup : indicatorGroups) {
            for (Indicator indicator : indicatorGroup.getPlacements()) {
                if (indicator.getScale() == getDataType()) {
                    groups.add(indicator);
                }
            }
        }
        boolean referenceMode = EventScope.fromName(getScopeText(getEvaluation())) == EventScope.INDICATOR_REFERENCE;
        return IndicatorGroup.buildGroups(mirrored, referenceMode, false, groups, Collections.singleton(model), renderContext);
    }

    protected abstract ReportType2 getDataType();
    @Override
    void renderPageBreakPdf(Document document, PdfContentByte cb) {
        // nothing to do here
    }
    @Override
    void renderPageBreakDocx(WordprocessingMLPackage wordMLPackage) {
        // nothing to do here
    }
    @Override
    void renderExplanationPdf(Document document, PdfContentByte cb, PdfWriter writer, QuestionItem2 row) {
        // nothing to do here
    }
    @Override
    void renderImageDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 row) {
        // nothing to do here
    }
    /**
     * Also sets the number format and shows the deviation column whenever colour, arrow or
     * traffic-light drawing is enabled.
     */
    public void setSettings(SettingsMap settings) {
        this.settings = settings;
        numberFormat = settings.getDecimalFormat(ColorKey.NUMBER_FORMATTER);
        // Series 5 is only controlled here; setSeriesVisibility leaves it untouched.
        showSeries5 = settings.getBoolean(ColorKey.INDI_DRAW_COLOR) || settings.getBoolean(ColorKey.INDI_DRAW_ARROW) || settings.getBoolean(ColorKey.INDI_DRAW_TRAFFIC_LIGHT);
    }
    /**
     * The summary is an adapter that wraps this section.
     */
    @Override
    public QuestionRule createSummary(Course model) {
        return new CalcSettingsAdapter(this);
    }
    public void setGroupByReference(boolean groupByReference) {
        this.groupByReference = groupByReference;
    }
    public void setReferenceMode(EventScope referenceMode) {
        this.referenceMode = referenceMode;
    }
    @Override
    void renderScaleFooterPdf(Document document, PdfContentByte cb, QuestionItem2 row) {
        // nothing to do here
    }
    @Override
    void renderScaleFooterDocx(WordprocessingMLPackage wordMLPackage, QuestionItem2 row) {
        // nothing to do here
    }
    /**
     * Sets value columns 1 to 4; they affect column widths, header labels and row cells in both
     * output formats.
     */
    public void setSeriesVisibility(boolean showSeries1, boolean showSeries2, boolean showSeries3, boolean showSeries4) {
    	this.showSeries1 = showSeries1;
    	this.showSeries2 = showSeries2;
    	this.showSeries3 = showSeries3;
    	this.showSeries4 = showSeries4;
	}
	public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }
    /**
     * False when the last write found no indicators.
     */
    public boolean isRendered() {
        return rendered;
    }
    /**
     * Printed before the next table only and then cleared.
     */
    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    /**
     * Builds the legend's sample row by copying one cached key, in Hashtable iteration order,
     * relabelling its group with the reference name, and filling it with fixed synthetic
     * statistics. The pair is cached under the new key and the group is appended to indicators.
     * With an empty cache nothing is added.
     */
    private QuestionTargetKey createReferenceEntry(Evaluation evaluation, List<IndicatorGroup> indicators) {
        if (profileCache.isEmpty()) {
            return null;
        }
        QuestionTargetKey pattern = profileCache.keySet().iterator().next();
        IndicatorGroup indicatorGroup = pattern.question.withLabel(language, getReferenceNameText(evaluation, language));
        pattern = new QuestionTargetKey(indicatorGroup, pattern.getPerson(), false);
        indicatorGroup = pattern.getQuestion();
        int min = indicatorGroup.getMinScale();
        int max = indicatorGroup.getMaxScale();
        double m1;
        double m2;
        double s1;
        double s2;
        // Positions are fractions of the scale span, measured from the bad end. Example: ascending
        // 1 to 5, span 4, gives a lower mean of 3.52, an upper mean of 2.56 and deviations of 0.24
        // and 0.16. A descending 5 to 1 scale yields the same means.
        if (min < max) {
        	double d = max-min;
        	m1 = min + 0.63d*d;
        	m2 = min + 0.39d*d;
        	s1 = 0.06d*d;
        	s2 = 0.04d*d;
        } else {
        	int d = min-max;
        	m1 = min - 0.37d*d;
        	m2 = min - 0.61d*d;
        	s1 = 0.06d*d;
        	s2 = 0.04d*d;
        }
        // The synthetic sets go through loadStatistics like real ones, so they carry the same
        // derived data.
        ModelStatistics lowerDataSet = ModelStatistics.createFromValues(indicatorGroup, m1, 0d, s1);
        ModelStatistics upperDataSet = ModelStatistics.createFromValues(indicatorGroup, m2, 0d, s2);
        CustomExtensions extensions = Initializer.getExtensions();
        lowerDataSet = extensions.loadStatistics(lowerDataSet);
        upperDataSet = extensions.loadStatistics(upperDataSet);
        profileCache.put(pattern, new ModelStatistics[] {lowerDataSet, upperDataSet});
        indicators.add(indicatorGroup);
        return pattern;
    }
}
