/*
 * Exports exam results as a landscape A4 PDF with a chart in one of three modes. The modes are
 * mean points per exam block set against each block's maximum, a histogram over point sums, or a
 * histogram over grading-key rows. The constructor picks the data sets and configures the renderer
 * for the mode; writePdf then adds a header, a centred title and the chart. When block names or
 * long grade labels need a legend, the chart is shrunk and placed in a table with that text, so
 * both share the chart's original height. Word and file export throw
 * UnsupportedOperationException.
 */
package SourceFile;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jetbrains.annotations.Nullable;

/**
 * Chart with bars for each point for all course and/or a chart with a histogram how many answersets have which sum.
 */
public class ExamResultBarChart extends ExportBase2 {

    private Font font;
    /**
     * Chart size derived from the text height; writePdf reduces the height when a label table has
     * to fit below the chart.
     */
    private static final float chartWidth = UnitConverter.textHeight(25.0F);
    private static final float chartHeight = UnitConverter.textHeight((float) 16);
    /**
     * Data for the bars; the secondary set is only filled for exam parts, where it holds each
     * block's maximum score.
     */
    private DataSet primaryChart;
    private DataSet secondaryChart;
    /**
     * Built once in the constructor; in exam-part mode it is a SecondaryLineRenderer that also
     * draws the secondary data.
     */
    private HistogramRenderer2 chartRenderer;
    private boolean byGradingKey;

    /**
     * Column labels of the histogram. Set when the grading key labels do not fit
     * into the chart width and are listed in an extra table below the chart.
     */
    @Nullable
    private List<String> labels;
    private final ChartType mode;


    public ExamResultBarChart(ChartType mode, @Nullable List<String> labels, int marginTop) {
        this.mode = mode;
        byGradingKey = mode == ChartType.BY_GRADING_KEY;
        // An empty list is treated as null, so later checks for labels == null cover both cases.
        if(labels != null && labels.isEmpty())
            labels = null;
        this.labels = labels;

        if(mode == ChartType.BY_EXAM_PART) {
            // Mean points of the checked participants per block, drawn against the maximum per
            // block.
            primaryChart = new ExamChoiceChartData(false);
            secondaryChart = new ExamChoiceChartData(true);
        } else {
            primaryChart = new HistogramResult(byGradingKey, labels);
            secondaryChart = null;
        }

        SettingsMap settings = new SettingsMap();
        // Answers are forced visible in every mode except point sums, and the y axis is centred in
        // every mode except exam parts.
        settings.setBoolean(ColorKey.FORCE_VISUALIZE_ANSWERS, (mode != ChartType.BY_POINT_SUM));
        settings.setBoolean(ColorKey.HISTO_PRINT_Y_AXIS_CENTER, mode != ChartType.BY_EXAM_PART);
        int interval = 1;
        int xticks = 1;
        // For point sums the steps depend on the exam's points interval: ONE gives 5 and 1, HALF
        // 10 and 2, QUARTER 20 and 4, TENTH 50 and 10, so interval divided by xticks is 5 in each
        // case. Any other value keeps 1 and 1.
        if(mode == ChartType.BY_POINT_SUM) {
            ExamCourse pointsInterval = KlausApplication.getExamModel().getPointsInterval();
            if(pointsInterval == ExamCourse.ONE) {
                interval = 5;
                xticks = 1;
            } else if(pointsInterval == ExamCourse.HALF) {
                interval = 10;
                xticks = 2;
            } else if(pointsInterval == ExamCourse.QUARTER) {
                interval = 20;
                xticks = 4;
            } else if(pointsInterval == ExamCourse.TENTH) {
                interval = 50;
                xticks = 10;
            }
        }
        settings.setValue(ColorKey.HISTO_ANSWER_INTERVAL, interval);
        settings.setValue(ColorKey.HISTO_MARK_INTERVAL, xticks);
        settings.setBoolean(ColorKey.DRAW_SECONDARY_FORK, mode == ChartType.BY_EXAM_PART);
        if(mode == ChartType.BY_EXAM_PART) {
            // Block averages use the decimal formatter and draw the maximum line in light grey;
            // the histogram modes use the number formatter.
            settings.setValue(ColorKey.NUMBER_FORMATTER, Stuff.getDecimalFormatter());
            settings.setValue(ColorKey.PROFILE_SECONDARY_LINE_COLOR, Color.LIGHT_GRAY);
            chartRenderer = new SecondaryLineRenderer(settings, PdfDocumentUtils.getTinyFont(null));
        } else {
            settings.setValue(ColorKey.NUMBER_FORMATTER, Stuff.getNumberFormatter());
            chartRenderer = new HistogramRenderer2(settings, PdfDocumentUtils.getTinyFont(null));
        }
        // The top margin passed to the constructor becomes the renderer's gap.
        chartRenderer.setGap(marginTop);
    }

    @Override
    public void writePdf(Document document, PdfWriter pdfWriter, PdfContentByte pcb, Language language, ProgressReporter2 pr, int minVRating, int minPctRating) throws DocumentException {
        // The template starts at full chart size and its height is cut once the table height is
        // known; in the grading-key case its graphics are first used only to measure labels.
        PdfTemplate tmplt = pcb.createTemplate(chartWidth, chartHeight);

        float tableHeight = 0.0f;
        PdfPTable table = null;
        List<PdfPCell> cells = null;
        // For exam parts the legend lists every block. A name that is null or empty falls back to
        // a numbered block text, and each name goes through Stuff.abbreviate with 130.
        if(mode == ChartType.BY_EXAM_PART) {
            List<String> parts = new ArrayList<>();
            for(QuestionBlock3 qp: ExamStructurePerspective.deactivateView()) {
                String name = qp.getName11();
                if(Stuff.isNullOrEmpty(name)) {
                    name = Messages.getString("klausresultannouncement.block.number", QuestionNumbering.getGroupPosition(qp));
                }
                parts.add(Stuff.abbreviate(name, 130));
            }
            // This local list shadows the labels field, which stays unchanged in this mode.
            List<String> labels = Stuff.createLabels(parts.size());
            StringBuilder sb = new StringBuilder();
            // Each block becomes one line of "##", its generated label, a space and its name, in
            // block order.
            for(int i = 0; i < parts.size(); i++) {
                sb.append("##");
                sb.append(labels.get(i));
                sb.append(" ");
                sb.append(parts.get(i));
                sb.append("\n");
            }
            table = new PdfPTable(1);
            table.setTotalWidth(chartWidth);
            cells = new ArrayList<>();
            PdfPCell cell1 = new PdfPCell();
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.setPadding(0f);
            FontSpec normalSpec = FontSpec.withSize(PdfDocumentUtils.getSmallFont((Evaluation) null), 10);
            FontSpec symbolSpec = PdfDocumentUtils.getMediumFont(null);
            UnitConverter.textExtractor(cell1, sb.toString(), normalSpec, symbolSpec,
                    UnitConverter.defaultLayout);
            cells.add(cell1);

            // There is one text line per block, so the table height is the leading of the size 10
            // spec times the block count.
            tableHeight = UnitConverter.defaultLayout.getLeading(normalSpec)*parts.size();
        } else if(byGradingKey && labels == null) {
            // These graphics are used only for font metrics and are disposed without drawing.
            Graphics2D g = tmplt.createGraphics(chartWidth, chartHeight);
            List<String> columnLabels = new ArrayList<>();
            FragenkatalogQuestionCatalog fk = KlausApplication.getExamModel();
            FontMetrics fm = g.getFontMetrics();
            float neededWidth = 0;
            float maxColWidth = 0;
            // Labels come from three passes: every row of getGradeRows, then the optional row if
            // present, then getGradeRow(i) for each index below getGradeCount.
            int numQuestions = fk.getGradeCount();
            for(GradeRow row : fk.getGradeRows()) {
                String label = Stuff.abbreviate(row.getLabel(), 50);
                columnLabels.add(label);
                // Each width is measured with two extra "m" characters as padding; the widest plus
                // one text height sets the table's column width.
                int width = fm.stringWidth(label + "mm");
                neededWidth += (float) width;
                maxColWidth = Math.max(maxColWidth, width + UnitConverter.textHeight((float) 1));
            }
            GradeRow vp = GradingSchema.getOptionalRow();
            if(vp != null) {
                String label = Stuff.abbreviate(vp.getLabel(), 50);
                columnLabels.add(label);
                int width = fm.stringWidth(label + "mm");
                neededWidth += (float) width;
                maxColWidth = Math.max(maxColWidth, width + UnitConverter.textHeight((float) 1));
            }
            for(int i = 0; i < numQuestions; i++) {
                String label = Stuff.abbreviate(fk.getGradeRow(i).getLabel(), 50);
                columnLabels.add(label);
                int width = fm.stringWidth(label + "mm");
                neededWidth += (float) width;
                maxColWidth = Math.max(maxColWidth, width + UnitConverter.textHeight((float) 1));
            }
            // The table is built only when the padded widths together exceed the chart width;
            // otherwise labels stays null and the constructor's chart data stays in use.
            if(neededWidth > chartWidth) {
                labels = Stuff.createLabels(columnLabels.size());
                // The column count is how many of the widest label fit, and labels fill the
                // columns top to bottom. For example, 11 labels in 3 columns give ceil(11/3) = 4
                // rows, so the columns hold labels 0-3, 4-7 and 8-10.
                int cols = (int) (chartWidth / maxColWidth);
                table = new PdfPTable(cols);
                table.setTotalWidth(chartWidth);
                int size = labels.size();
                cells = new ArrayList<>();
                FontSpec normalSpec = FontSpec.withSize(PdfDocumentUtils.getSmallFont((Evaluation) null), 10);
                FontSpec symbolSpec = PdfDocumentUtils.getMediumFont(null);
                int rowsCol = (int) Math.ceil((double) size / (double) cols);
                for(int i = 0; i < cols; i++) {
                    StringBuilder sb = new StringBuilder();
                    for(int row = i*rowsCol; row < Math.min(size, (i+1)*rowsCol); row++) {
                        sb.append("##");
                        sb.append(labels.get(row));
                        sb.append(" ");
                        // Generated labels are paired with the collected labels in reverse order:
                        // with 11 labels, generated label 0 goes with collected label 10.
                        sb.append(columnLabels.get(size-row-1));
                        sb.append("\n");
                    }
                    PdfPCell cell1 = new PdfPCell();
                    cell1.setBorder(Rectangle.NO_BORDER);
                    cell1.setPadding(0f);
                    UnitConverter.textExtractor(cell1, sb.toString(), normalSpec, symbolSpec,
                            UnitConverter.defaultLayout);
                    cells.add(cell1);
                    sb.setLength(0);
                }
                // The height uses the small font's leading times rows per column, not the size 10
                // spec used for the text.
                tableHeight = UnitConverter.defaultLayout.getLeading(PdfDocumentUtils.getSmallFont((Evaluation) null))*rowsCol;
                // The histogram is rebuilt with the short labels so its columns match the table.
                primaryChart = new HistogramResult(byGradingKey, labels);
            }
            g.dispose();
        }
        if(primaryChart == null)
            primaryChart = new HistogramResult(byGradingKey, labels);
        // The header uses bold 12 point text, right-aligned without border, naming who the results
        // were generated for and the current date.
        font = new Font(Font.BOLD, 12.0f);
        Phrase pf = new Phrase(Messages.getString("examresultchart.generated.for.on", ResultAnnouncement.generatedForText(), Stuff.formatDate(new Date())), font);
        HeaderFooter header = new HeaderFooter(pf, false);
        header.setAlignment(Element.ALIGN_RIGHT);
        header.setBorder(Rectangle.NO_BORDER);

        document.setHeader(header);

        // The centred title is the exam's text in the canonical language.
        Paragraph toc = new Paragraph();
        UnitConverter.addParagraphText(KlausApplication.getExamModel().getText(Language.CANONICAL_LANGUAGE), PdfDocumentUtils.getHeadingFont(null), toc);
        toc.setAlignment(Element.ALIGN_CENTER);
        document.add(toc);

        
        float finalHeight;
        if(table == null) {
            finalHeight = chartHeight;
        } else {
            // With a table, the chart loses the table height plus one text height of spacing, so
            // chart and table together keep the original height.
            finalHeight = chartHeight - tableHeight - UnitConverter.textHeight((float) 1);
        }

        tmplt.setHeight(finalHeight);
        Graphics2D g2_1 = tmplt.createGraphics(chartWidth, finalHeight);
        // Drawn at twice the resolution; see drawChart.
        Image chart = drawChart(tmplt, g2_1, chartWidth, finalHeight, 2.0);

        chart.setAlignment(Chunk.ALIGN_CENTER);
        if(table == null) {
            chart.setSpacingBefore(UnitConverter.textHeight(1.7f));
            document.add(chart);
        } else {
            // Inside the table the image is scaled to the reduced size and spans every column, so
            // it forms the first row and the label cells follow it.
            chart.scaleToFit(chartWidth, finalHeight);
            PdfPCell pdfc = new PdfPCell(chart, false);
            pdfc.setHorizontalAlignment(Element.ALIGN_CENTER);
            pdfc.setBorder(Rectangle.NO_BORDER);
            pdfc.setPaddingTop(UnitConverter.textHeight((float) 0.8));
            pdfc.setPaddingBottom(UnitConverter.textHeight((float) 0.8));
            pdfc.setColspan(table.getNumberOfColumns());
            table.addCell(pdfc);
            for(PdfPCell pdfcs : cells) {
                table.addCell(pdfcs);
            }
            // completeRow fills out a last row that has fewer cells than columns, and the locked
            // width makes the table use chartWidth.
            table.completeRow();
            table.setLockedWidth(true);
            document.add(table);
        }

    }

    /**
     * Only PDF output is supported; Word export throws.
     */
    @Override
    public void writeWord(WordprocessingMLPackage wmlp, Language language, ProgressReporter2 pr, int minVRating, int minPctRating) {
        throw new UnsupportedOperationException("DocX not supported for " + getClass().getName());
    }

    /**
     * File export throws as well.
     */
    @Override
    public void exportFile(ProgressReporter2 pr, int minVRating, int minPctRating, Language prefLang, File targetFile) {
        throw new UnsupportedOperationException("Pptx not supported for " + getClass().getName());
    }

    /**
     * Scales the graphics down by totalWidth and gives the renderer a size enlarged by the same
     * factor, so it draws in finer units. With factor 2, a 300 by 200 template gives a 600 by 400
     * drawing area, truncated to whole numbers. The graphics are disposed before the template is
     * wrapped as an image.
     */
    Image drawChart(PdfTemplate tmplt, Graphics2D _g2, float chartWidth, float chartHeight, double totalWidth) throws BadElementException {
        Graphics2D g2 = _g2;
        g2.scale(1.0 / totalWidth, 1.0 / totalWidth);
        Dimension size = new Dimension((int) (chartWidth * totalWidth), (int) (chartHeight * totalWidth));
        chartRenderer.paint(g2, size, primaryChart, secondaryChart, null, null, null, null);
        g2.dispose();

        return Image.getInstance(tmplt);
    }

    /**
     * Pages are A4 turned to landscape.
     */
    @Override
    public Document createDocument() {
        return new Document(PageSize.A4.rotate());
    }

    @Override
    public String shortTitle() {
        return Messages.getString("klausresult.bar.chart");
    }
}
