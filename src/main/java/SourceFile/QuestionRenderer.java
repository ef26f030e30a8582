/*
 * Renders survey question results as charts and text into PDF reports (through com.lowagie tables
 * and templates) and DOCX reports (through docx4j paragraphs and images). On the PDF side,
 * renderQuestionPdf picks a chart path by question type, and each path adds a cell to
 * currentTable, a shared two-column table. The needsSpacer flag tracks half-filled rows, and
 * flushTable writes the table out before any headings, page breaks or delegate output. Free-text
 * and wildcard questions, and multiple-choice questions with an "other" option, are handed to the
 * primary or secondary RowRenderer delegate. Every chart path writes keys into the shared
 * renderSettings map just before painting. configure and createEntries must run first, because
 * they set the renderers, the data provider, the settings and the survey.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.P;
import org.jetbrains.annotations.NotNull;

public class QuestionRenderer extends ReportSection implements ChartRenderer {
    private static final Logger LOGGER = Logger.getLogger(QuestionRenderer.class.getName());
    /**
     * Base sizes for bitmap charts. createChartImageSized doubles both sides, so a normal chart is
     * painted on 1200 by 560 pixels and a wide one on 2400 by 560, then cropped.
     */
    public static final Dimension SMALL_SIZE = new Dimension(600, 280);
    public static final Dimension LARGE_SIZE = new Dimension(1200, 280);
    /**
     * Renderer for scaled, multiple-choice and ranking charts. configure sets it to a separate
     * HistogramRenderer for ChartType3.BLUBBER; otherwise it is the same object as
     * defaultRenderer, so font-size changes made to one also apply to the other.
     */
    private HistogramRenderer3 primaryRenderer;
    /**
     * HistogramRenderer2 used for number, date and summary charts, and for scaled and choice
     * charts whenever primaryRenderer is this same object.
     */
    private HistogramRenderer3 defaultRenderer;
    private String headline;
    private String subtitle;
    private Alignment colorScale;
    private FontSizeEnum scaleProvider;
    /**
     * Person passed to createEntries; resolveContext returns it except when the survey is in
     * iterate mode and the item is not a text answer.
     */
    protected Person fallbackContext;
    private TeachingRole role;
    /**
     * Set by createEntries. While null, the result-count check in renderQuestion*, survey
     * placeholder filling and the survey's own comparison scope are all skipped.
     */
    Course survey;
    /**
     * True when the current row of currentTable holds one half-width cell. Each half-width cell
     * toggles it, and a blank cell closes the row before full-width content is added or the table
     * is flushed.
     */
    private boolean needsSpacer;
    /**
     * PDF cells collect here until flushTable adds the table to the document and sets this to
     * null; the add* and visualize methods create it again lazily through resetTable.
     */
    private PdfPTable currentTable;
    /**
     * Set to 187 and 177 by resetDimensions; renderTitlePdf and renderSubHeadingPdf pass them to
     * ensureSpace.
     */
    private int topMargin;
    private int bottomMargin;
    boolean showNumbers;
    boolean showLabels;
    private boolean headerEnabled = true;
    boolean footerEnabled = true;
    boolean boxEnabled = true;
    /**
     * Written to HISTO_PRINT_PERCENT_PER_ANSWER for distribution charts and for both legend
     * renderings; the summary chart paths force that key to false instead.
     */
    private boolean percentPerAnswer = false;
    boolean showSummary;
    /**
     * DOCX cannot break the page right away, so renderPageBreakDocx only sets this flag. The next
     * paragraph that is added carries the break and clears the flag.
     */
    private boolean pageBreakPending;
    /**
     * Scope set through setEventScope. A survey's own comparison scope takes precedence over it in
     * getEventScope and buildTitle, but hasSecondaryFork reads only this field.
     */
    private EventScope eventScope;
    /**
     * Shared, mutable chart settings. Each chart path writes its keys right before painting, so
     * any key a path does not write keeps the value left by the previous chart.
     */
    private SettingsMap renderSettings;
    protected BaseEvalData dataProvider;
    /**
     * Gets the layout, the entries and the full render calls. It also takes over free-text and
     * wildcard questions and supplies the option texts for describeItem.
     */
    RowRenderer primaryDelegate;
    /**
     * Renders multiple-choice questions that have an "other" option after their chart, and runs
     * its own renderPdf or renderDocx after the primary delegate.
     */
    private RowRenderer secondaryDelegate;
    private Evaluation fallbackEvaluation;
    boolean compact;
    /**
     * Stored by configureOptions and kept boxed, so it can be null as well as true or false.
     */
    Boolean filterFlag;
    QuestionRule[] extraFilters;
    /** Filters that questions and results must match; null for none. */
    List<ResultFilter> resultFilters;
    private ChartPosition labelPosition;
    private AbstractIndicatorTable outputFormat;
    /**
     * When false, flushTable removes the border from the filler cell that completes a half row.
     */
    private boolean keepBorders;
    private PopulationType calculationOptions;
    /**
     * SummaryStatType.MEDIAN makes createResultChart pass true as its median flag; any other value
     * passes false.
     */
    private SummaryStatType averageMode;
    private String dayLabel;
    private String monthLabel;

    @Override
    protected void setContext(final ReportLayout layout) {
        // Each non-null delegate gets the same layout, so sections that the delegates render use
        // the layout this section was given.
        super.setContext(layout);
        if (this.primaryDelegate != null) {
            this.primaryDelegate.setContext(layout);
        }
        if (this.secondaryDelegate != null) {
            this.secondaryDelegate.setContext(layout);
        }
    }

    public void setPrimaryDelegate(final RowRenderer delegate) {
        this.primaryDelegate = delegate;
    }

    public void setSecondaryDelegate(final RowRenderer delegate) {
        this.secondaryDelegate = delegate;
    }

    /**
     * Must run before any rendering, since it sets the settings map, the data provider and both
     * renderers. The label font size is truncated to int and becomes each renderer's gap, e.g.
     * 10.5 becomes 10. The later paint calls reset the font size from that gap (twice the gap for
     * PDF templates, five times for bitmaps), so the setFontSize(12) below only holds until the
     * first chart is painted.
     */
    public void configure(final ChartType3 kind, final SettingsMap settings, final ChartPosition labelPos, @NotNull final BaseEvalData dataSource, @NotNull final ReportLayout layout, final boolean keepBorders, final PopulationType options, final SummaryStatType avgMode, final String dayText, final String monthText) {
        this.renderSettings = settings;
        this.dataProvider = dataSource;
        this.labelPosition = labelPos;
        this.dayLabel = dayText;
        this.monthLabel = monthText;
        this.setContext(layout);
        final FontSpec labelStyle = layout.getLabelStyle();
        final int gap = (int)labelStyle.getSize();
        this.defaultRenderer = new HistogramRenderer2(settings, labelStyle);
        this.defaultRenderer.setFontSize(12);
        this.defaultRenderer.setGap(gap);
        // Only BLUBBER gets a distinct primary renderer; every other kind shares defaultRenderer
        // for all chart types.
        if (kind == ChartType3.BLUBBER) {
            final HistogramRenderer histogram = new HistogramRenderer(settings, labelStyle);
            histogram.setFontSize(12);
            histogram.setGap(gap);
            this.primaryRenderer = histogram;
        }
        else {
            this.primaryRenderer = this.defaultRenderer;
        }
        this.keepBorders = keepBorders;
        this.calculationOptions = options;
        this.averageMode = avgMode;
    }

    @Override
    boolean renderQuestionPdf(final Document document, final PdfContentByte content, final PdfWriter writer, final QuestionItem2 item) {
        final Frage question = item.question();
        if (question == null) {
            return false;
        }
        // Free-text and wildcard questions are drawn entirely by the primary delegate. The pending
        // table is flushed first so the delegate's output follows the charts collected so far, and
        // a fresh table is started afterwards so later charts do not join cells that were already
        // written.
        if (question.isFreetext() || question.isWildcard()) {
            if (this.primaryDelegate == null) {
                return false;
            }
            this.flushTable(document, content);
            final boolean exported = this.primaryDelegate.renderQuestionPdf(document, content, writer, item);
            this.resetTable();
            return exported;
        }
        else {
            // Only scaled, number, multiple-choice, ranking and date questions have a chart path;
            // any other type throws before anything is added.
            if (!question.isScaled() && !question.isNumber() && !question.isMcChoice() && !question.isRanking() && !question.isDate()) {
                throw new IllegalArgumentException("unhandled row type");
            }
            final Person person = this.resolveContext(item);
            // More than 5000 answers: numbers get a summary chart when the format string is a
            // standalone pattern and a statistics chart otherwise, and dates get a date chart
            // instead of a distribution.
            if (this.isTooBigNumber(question)) {
                if (Strings.isStandalonePattern(question.getFormatString(item.getLanguage()))) {
                    this.addChartRow(content, item, person);
                }
                else {
                    this.addAltChartRow(content, item, person);
                }
            }
            else if (this.isTooBigDate(question)) {
                this.addDateChartRow(content, item, person);
            }
            else if (question.isRanking()) {
                for (int i = 0; i < question.getAnswerCount(); ++i) {
                    this.visualizeQuestion2(content, item, i, person);
                }
            }
            else {
                this.visualizeQuestion2(content, item, null, person);
            }
            // For a multiple-choice question with an "other" option, the chart stays in the
            // flushed table, then the secondary delegate renders, and its result replaces the
            // count check below.
            if (this.secondaryDelegate != null && question.isMcChoice() && question.hasOther()) {
                this.flushTable(document, content);
                final boolean exported = this.secondaryDelegate.renderQuestionPdf(document, content, writer, item);
                this.resetTable();
                return exported;
            }
            // Without a survey or person nothing can be counted, so the result is true; otherwise
            // it is true only when the data provider counts at least one result for this person
            // and question.
            return this.survey == null || person == null || this.dataProvider.countOf(this.survey, person, question) > 0;
        }
    }

    @Override
    public BufferedImage createImage(@NotNull final QuestionItem2 item, final Integer index) {
        DataSet mainAnswers;
        DataSet altAnswers;
        boolean percentFlag;
        boolean visualizeFlag;
        final Person person = this.resolveContext(item);
        final Frage question = item.question();
        if (this.isTooBigNumber(question)) {
            if (Strings.isStandalonePattern(question.getFormatString(item.getLanguage()))) {
                mainAnswers = this.createNumberSummaryFor(person, question, item.getLanguage());
                altAnswers = this.createNumberSummary(question, item.getLanguage());
            }
            else {
                mainAnswers = this.createNumberStatsFor(person, question, item.getLanguage());
                altAnswers = this.createNumberStats(question, item.getLanguage());
            }
            // Summary and statistics charts show neither per-answer percentages nor answer
            // visualisation; only the distribution branch below turns both on.
            visualizeFlag = (percentFlag = false);
        }
        else if (this.isTooBigDate(question)) {
            mainAnswers = this.createDateChartFor(person, question, item.getLanguage());
            altAnswers = this.createDateChart(question, item.getLanguage());
            visualizeFlag = (percentFlag = false);
        }
        else {
            final PopulationType options = this.getCalculationOptions();
            mainAnswers = this.createResultChart(person, question, item.getLanguage(), index, options);
            altAnswers = this.createAnswerChart(question, item.getLanguage(), index, options);
            visualizeFlag = (percentFlag = true);
        }
        if (mainAnswers.isDateBased()) {
            this.renderSettings.setValue(ColorKey.DATE_TEXT_DAYS, this.dayLabel);
            this.renderSettings.setValue(ColorKey.DATE_TEXT_MONTHS, this.monthLabel);
        }
        this.renderSettings.setBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, percentFlag);
        this.renderSettings.setBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS, visualizeFlag);
        // Scale end texts are cleared so labels from an earlier scaled chart do not carry over;
        // applyScaleLabels may set them again for this item.
        this.renderSettings.setValue(ColorKey.SCALED_MIN_TEXT, "");
        this.renderSettings.setValue(ColorKey.SCALED_MAX_TEXT, "");
        final ChoiceLayout valueKind = question.getValueKind(item.getLanguage());
        final HistogramRenderer3 renderer;
        boolean manyAnswers = false;
        if (item.isScaled()) {
            renderer = this.primaryRenderer;
            this.applyScaleLabels(question.getScale(), item.getLanguage());
        }
        else if (question.isMcChoice() || question.isRanking()) {
            renderer = this.primaryRenderer;
            // Only the MANY and CODED_MANY value kinds give a wide image (LARGE_SIZE).
            manyAnswers = (valueKind == ChoiceLayout.MANY || valueKind == ChoiceLayout.CODED_MANY);
        }
        else {
            renderer = this.defaultRenderer;
            // A number or date question with more than 100 answers and visualisation on gets a
            // wide image, e.g. 150 answers does, but a question over 5000 never does because
            // visualizeFlag is false on that path.
            manyAnswers = (visualizeFlag && question.getAnswerCount() > 100);
        }
        return createChartImage(mainAnswers, altAnswers, renderer, manyAnswers);
    }

    @Override
    public List<String> describeItem(final QuestionItem2 item) {
        // Option texts come from the primary delegate for the resolved person; without a delegate
        // the list is empty.
        if (this.primaryDelegate != null) {
            return StreamEx.of(this.primaryDelegate.fetchOptions(item.question(), this.resolveContext(item), false)).map(option -> option.getText()).toList();
        }
        return Collections.emptyList();
    }

    @Override
    boolean renderQuestionDocx(final WordprocessingMLPackage docx, final QuestionItem2 item) {
        final Frage question = item.question();
        if (question == null) {
            return false;
        }
        if (question.isFreetext() || question.isWildcard()) {
            return this.primaryDelegate != null && this.primaryDelegate.renderQuestionDocx(docx, item);
        }
        if (!question.isScaled() && !question.isNumber() && !question.isMcChoice() && !question.isRanking() && !question.isDate()) {
            throw new IllegalArgumentException("unhandled row type");
        }
        final Person person = this.resolveContext(item);
        if (this.isTooBigNumber(question)) {
            if (Strings.isStandalonePattern(question.getFormatString(item.getLanguage()))) {
                this.addChartRowDocx(docx, item, person);
            }
            else {
                this.addAltChartRowDocx(docx, item, person);
            }
        }
        else if (this.isTooBigDate(question)) {
            this.addDateChartRowDocx(docx, item, person);
        }
        else if (question.isRanking()) {
            for (int i = 0; i < question.getAnswerCount(); ++i) {
                this.visualizeQuestionDocx(docx, item, i, person);
            }
        }
        else {
            this.visualizeQuestionDocx(docx, item, null, person);
        }
        if (this.secondaryDelegate != null && question.isMcChoice() && question.hasOther()) {
            return this.secondaryDelegate.renderQuestionDocx(docx, item);
        }
        return this.survey == null || person == null || this.dataProvider.countOf(this.survey, person, question) > 0;
    }

    /**
     * Builds one half-width cell holding the question text and a summary chart, with the text
     * placed above or below the chart according to labelPosition. With any other position, no text
     * cell is added. The needsSpacer toggle at the end lets two such cells share one row of
     * currentTable.
     */
    private void addChartCell(final PdfContentByte content, final QuestionItem2 item, final DataSet mainAnswers, final DataSet altAnswers) {
        if (this.currentTable == null) {
            this.resetTable();
        }
        final PdfPTable table = new PdfPTable(1);
        table.setSpacingBefore(0.0f);
        table.setSpacingAfter(0.0f);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidthPercentage(100.0f);
        final PdfPCell cell = new PdfPCell();
        LineSpacingDefaults.addFormula(cell, this.getQuestionText(item), this.context.getTextStyle(), this.context.getBodyStyle(), Element.ALIGN_LEFT, this.context.getRenderer());
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingLeft(10.0f);
        cell.setPaddingRight(10.0f);
        cell.setPaddingTop(0.0f);
        cell.setPaddingBottom(4.0f);
        cell.setBorder(Rectangle.NO_BORDER);
        if (this.labelPosition == ChartPosition.ABOVE) {
            table.addCell(cell);
        }
        // Summaries and statistics never show per-answer percentages or answer visualisation,
        // whatever the previous chart left in the settings.
        this.renderSettings.setBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, false);
        this.renderSettings.setBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS, false);
        if (mainAnswers.isDateBased()) {
            this.renderSettings.setValue(ColorKey.DATE_TEXT_DAYS, this.dayLabel);
            this.renderSettings.setValue(ColorKey.DATE_TEXT_MONTHS, this.monthLabel);
        }
        // With wide false the chart is 250 by 105 and span stays 1, so the cell takes one of the
        // two columns.
        final boolean wide = false;
        final PdfTemplate template = createTemplate(content, mainAnswers, altAnswers, this.defaultRenderer, wide, this.getStyle());
        final PdfPCell chartCell = new PdfPCell(Image.getInstance(template), false);
        chartCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        chartCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        chartCell.setBorder(Rectangle.NO_BORDER);
        int span = 1;
        if (wide) {
            span = 2;
        }
        table.addCell(chartCell);
        if (this.labelPosition == ChartPosition.BELOW) {
            table.addCell(cell);
        }
        final PdfPCell tableCell = new PdfPCell(table);
        tableCell.setColspan(span);
        // A two-column cell must start on a fresh row: a half-filled row is closed with a blank
        // cell, and setting needsSpacer to true makes the toggle below leave it false, because the
        // wide cell completes its own row.
        if (span == 2) {
            if (this.needsSpacer) {
                this.currentTable.addCell("");
            }
            this.needsSpacer = true;
        }
        tableCell.setPaddingTop(5.0f);
        this.currentTable.addCell(tableCell);
        // Toggles the half-row state: an empty row becomes half filled, and a half-filled one
        // becomes complete.
        this.needsSpacer = !this.needsSpacer;
    }

    private void addChartRow(final PdfContentByte content, final QuestionItem2 item, final Person person) {
        final Frage question = item.question();
        final DataSet mainAnswers = this.createNumberSummaryFor(person, question, item.getLanguage());
        final DataSet altAnswers = this.createNumberSummary(question, item.getLanguage());
        this.addChartCell(content, item, mainAnswers, altAnswers);
    }

    private void addChartRowDocx(final WordprocessingMLPackage docx, final QuestionItem2 item, final Person person) {
        final Frage question = item.question();
        final DataSet mainAnswers = this.createNumberSummaryFor(person, question, item.getLanguage());
        final DataSet altAnswers = this.createNumberSummary(question, item.getLanguage());
        this.addChartParagraph(docx, item, mainAnswers, altAnswers);
    }

    /**
     * Path for numbers over 5000 whose format string is not a standalone pattern: statistics for
     * the person against statistics for the comparison data.
     */
    private void addAltChartRow(final PdfContentByte content, final QuestionItem2 item, final Person person) {
        final Frage question = item.question();
        final NumberQuestionStatistics mainStatistics = this.createNumberStatsFor(person, question, item.getLanguage());
        final NumberQuestionStatistics altStatistics = this.createNumberStats(question, item.getLanguage());
        this.addChartCell(content, item, mainStatistics, altStatistics);
    }

    /**
     * Path for date questions over 5000 answers: a date chart for the person against the
     * comparison date chart.
     */
    private void addDateChartRow(final PdfContentByte content, final QuestionItem2 item, final Person person) {
        final Frage question = item.question();
        final DataSet mainAnswers = this.createDateChartFor(person, question, item.getLanguage());
        final DataSet altAnswers = this.createDateChart(question, item.getLanguage());
        this.addChartCell(content, item, mainAnswers, altAnswers);
    }

    /**
     * DOCX counterpart of addChartCell. The question-text paragraph consumes a pending page break,
     * and the same settings are forced before the chart image is appended.
     */
    private void addChartParagraph(final WordprocessingMLPackage docx, final QuestionItem2 item, final DataSet mainAnswers, final DataSet altAnswers) {
        final ReportStyles styles = ReportStyles.forDocument(docx);
        DocxUtils.addStyledParagraph(docx.getMainDocumentPart(), this.getQuestionText(item), styles.questionTextStyle(), styles, this.pageBreakPending);
        this.pageBreakPending = false;
        this.renderSettings.setBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, false);
        this.renderSettings.setBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS, false);
        if (mainAnswers.isDateBased()) {
            this.renderSettings.setValue(ColorKey.DATE_TEXT_DAYS, this.dayLabel);
            this.renderSettings.setValue(ColorKey.DATE_TEXT_MONTHS, this.monthLabel);
        }
        final boolean wide = false;
        final BufferedImage image = createChartImage(mainAnswers, altAnswers, this.defaultRenderer, wide);
        // The image paragraph is added only when a bitmap was produced; wide is false here, so the
        // size argument is always 90.
        if (image != null) {
            docx.getMainDocumentPart().getContent().add(DocxUtils.imageParagraph(image, wide ? 180 : 90, docx, JcEnumeration.LEFT));
        }
    }

    private void addAltChartRowDocx(final WordprocessingMLPackage docx, final QuestionItem2 item, final Person person) {
        final Frage question = item.question();
        final NumberQuestionStatistics mainStatistics = this.createNumberStatsFor(person, question, item.getLanguage());
        final NumberQuestionStatistics altStatistics = this.createNumberStats(question, item.getLanguage());
        this.addChartParagraph(docx, item, mainStatistics, altStatistics);
    }

    private void addDateChartRowDocx(final WordprocessingMLPackage docx, final QuestionItem2 item, final Person person) {
        final Frage question = item.question();
        final DataSet mainAnswers = this.createDateChartFor(person, question, item.getLanguage());
        final DataSet altAnswers = this.createDateChart(question, item.getLanguage());
        this.addChartParagraph(docx, item, mainAnswers, altAnswers);
    }

    /**
     * In iterate mode, for non-text items, the item's suffix is parsed as a person id, e.g. suffix
     * "42" gives Person.getById(42), and a non-numeric suffix throws NumberFormatException.
     * Without a suffix the survey's lecturer is used. In every other case the person from
     * createEntries is used.
     */
    protected Person resolveContext(final QuestionItem2 questionItem) {
        if (this.survey != null && !questionItem.isTextAnswer() && ParallelModes.isIterateMode(this.survey)) {
            final String suffix = questionItem.getSuffix();
            if (suffix != null) {
                return Person.getById(Integer.parseInt(suffix));
            }
            return this.survey.getLecturer();
        }
        else {
            return this.fallbackContext;
        }
    }

    /**
     * Scale headings and footers, in both PDF and DOCX, produce no output for this section.
     */
    @Override
    void renderScaleHeadingPdf(final Document document, final PdfContentByte content, final QuestionItem2 questionItem) {
    }

    @Override
    void renderScaleHeadingDocx(final WordprocessingMLPackage docx, final QuestionItem2 questionItem) {
    }

    @Override
    void renderScaleFooterPdf(final Document document, final PdfContentByte content, final QuestionItem2 questionItem) {
    }

    @Override
    void renderScaleFooterDocx(final WordprocessingMLPackage docx, final QuestionItem2 questionItem) {
    }

    /**
     * Creates the two-column table that resetTable installs as currentTable.
     */
    private static PdfPTable createTable() {
        return TableFactory.createTwoColumnTable();
    }

    @Override
    public Image renderPdf(final PdfContentByte content, final Evaluation evaluation, final Language language) {
        final boolean useQuartiles = this.renderSettings.getBoolean(ColorKey.HISTO_GRAPHICAL_LEGEND_USE_QUARTILES);
        final LegendOptions legendPlain = new LegendOptions(false, useQuartiles);
        final LegendOptions legendExtended = new LegendOptions(true, useQuartiles);
        final boolean previousPerAnswer = this.renderSettings.getBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER);
        this.renderSettings.setBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, this.percentPerAnswer);
        final boolean previousVisualize = this.renderSettings.getBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS);
        this.renderSettings.setBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS, true);
        final boolean previousFork = this.renderSettings.getBoolean(ColorKey.DRAW_SECONDARY_FORK);
        this.renderSettings.setBoolean(ColorKey.DRAW_SECONDARY_FORK, this.hasSecondaryFork());
        this.renderSettings.setValue(ColorKey.SCALED_MIN_TEXT, this.renderSettings.getValue(ColorKey.HISTO_GRAPHICAL_LEGEND_LEFT_SCALE_MARK));
        this.renderSettings.setValue(ColorKey.SCALED_MAX_TEXT, this.renderSettings.getValue(ColorKey.HISTO_GRAPHICAL_LEGEND_RIGHT_SCALE_MARK));
        this.renderSettings.setBoolean(ColorKey.INSERT_LEGEND, true);
        // Legend sizing follows the scale factor, e.g. factor 1.5 gives a 375 by 158 template
        // (round of 157.5) and a font size of round(8 × 1.5) = 12.
        final PdfTemplate template = createScaledTemplate(content, legendPlain, legendExtended, this.primaryRenderer, false, true, this.getScaleFactor(evaluation), evaluation);
        this.renderSettings.setBoolean(ColorKey.DRAW_SECONDARY_FORK, previousFork);
        this.renderSettings.setBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS, previousVisualize);
        this.renderSettings.setBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, previousPerAnswer);
        this.renderSettings.setBoolean(ColorKey.INSERT_LEGEND, false);
        return com.lowagie.text.Image.getInstance(template);
    }

    @Override
    public BufferedImage renderToImage(final Evaluation evaluation, final Language language) {
        // Bitmap counterpart of renderPdf, with the same save, override and restore
        // sequence on the shared settings.
        final boolean useQuartiles = this.renderSettings.getBoolean(ColorKey.HISTO_GRAPHICAL_LEGEND_USE_QUARTILES);
        final LegendOptions legendPlain = new LegendOptions(false, useQuartiles);
        final LegendOptions legendExtended = new LegendOptions(true, useQuartiles);
        final boolean previousPerAnswer = this.renderSettings.getBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER);
        this.renderSettings.setBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, this.percentPerAnswer);
        final boolean previousVisualize = this.renderSettings.getBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS);
        this.renderSettings.setBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS, true);
        final boolean previousFork = this.renderSettings.getBoolean(ColorKey.DRAW_SECONDARY_FORK);
        this.renderSettings.setBoolean(ColorKey.DRAW_SECONDARY_FORK, this.hasSecondaryFork());
        this.renderSettings.setValue(ColorKey.SCALED_MIN_TEXT, this.renderSettings.getValue(ColorKey.HISTO_GRAPHICAL_LEGEND_LEFT_SCALE_MARK));
        this.renderSettings.setValue(ColorKey.SCALED_MAX_TEXT, this.renderSettings.getValue(ColorKey.HISTO_GRAPHICAL_LEGEND_RIGHT_SCALE_MARK));
        this.renderSettings.setBoolean(ColorKey.INSERT_LEGEND, true);
        // The legend bitmap is fixed at 800 by 350 doubled, with font size 30; unlike renderPdf it
        // does not use getScaleFactor.
        final BufferedImage image = createChartImageSized(legendPlain, legendExtended, this.primaryRenderer, false, true);
        this.renderSettings.setBoolean(ColorKey.DRAW_SECONDARY_FORK, previousFork);
        this.renderSettings.setBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS, previousVisualize);
        this.renderSettings.setBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, previousPerAnswer);
        this.renderSettings.setBoolean(ColorKey.INSERT_LEGEND, false);
        return image;
    }

    protected boolean hasSecondaryFork() {
        // Reads only the field, so a survey's own comparison scope or the default applied by
        // getEventScope does not turn the secondary fork on.
        return this.eventScope != null && this.eventScope != EventScope.NONE;
    }

    /**
     * Builds one PDF cell for a question, or for one ranking position when index is non-null. The
     * cell stacks an optional text cell, an optional scale title, the chart, and a cell for the
     * answer list or the text placed below. Paired scaled questions get partial borders so that
     * the two cells share one frame.
     */
    private void visualizeQuestion2(final PdfContentByte content, final QuestionItem2 item, final Integer index, final Person person) {
        if (this.currentTable == null) {
            this.resetTable();
        }
        final Frage question = item.question();
        // Questions over 5000 answers must go through addChartRow, addAltChartRow or
        // addDateChartRow; reaching this method with one is a caller error.
        if (this.isTooBigNumber(question) || this.isTooBigDate(question)) {
            throw new IllegalStateException("too big number/date question cannot be rendered in visualizeQuestion()");
        }
        final PdfPTable table = new PdfPTable(1);
        table.setSpacingBefore(0.0f);
        table.setSpacingAfter(0.0f);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setWidthPercentage(100.0f);
        final PopulationType options = this.getCalculationOptions();
        final DataSet mainAnswers = this.createResultChart(person, question, item.getLanguage(), index, options);
        final DataSet altAnswers = this.createAnswerChart(question, item.getLanguage(), index, options);
        boolean visualize = true;
        final ChoiceLayout valueKind = question.getValueKind(item.getLanguage());
        // Multiple-choice questions of value kind VERY_MANY are charted without answer
        // visualisation.
        if (question.isMcChoice() && valueKind == ChoiceLayout.VERY_MANY) {
            visualize = false;
        }
        this.renderSettings.setBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, this.percentPerAnswer);
        this.renderSettings.setBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS, visualize);
        int tableSpan = 1;
        // needsNote 0 suppresses both the text above and the answer list, so the second of a pair
        // shows only its chart and relies on the first one's text.
        int needsNote = 1;
        int isFirst = 0;
        int isSecond = 0;
        // Paired scale questions: the second of a pair shares the first one's caption
        if (question.isScaled()) {
            final ItemOrder rel = question.getDualMarker();
            if (rel == ItemOrder.FIRST) {
                isFirst = 1;
            }
            else if (rel == ItemOrder.SECOND) {
                isSecond = 1;
                needsNote = 0;
            }
        }
        // With labelPosition BELOW, the text goes into the list cell instead; with any other
        // position except ABOVE, no question text appears.
        if (needsNote != 0 && this.labelPosition == ChartPosition.ABOVE) {
            final PdfPCell cell = new PdfPCell();
            LineSpacingDefaults.addFormula(cell, this.buildQuestionText(item, index), this.context.getTextStyle(), this.context.getBodyStyle(), Element.ALIGN_LEFT, this.context.getRenderer());
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setPaddingLeft(8.0f);
            cell.setPaddingRight(8.0f);
            cell.setPaddingTop(0.0f);
            cell.setPaddingBottom(3.0f);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);
        }
        if (question.isDate()) {
            this.renderSettings.setValue(ColorKey.DATE_TEXT_DAYS, this.dayLabel);
            this.renderSettings.setValue(ColorKey.DATE_TEXT_MONTHS, this.monthLabel);
        }
        // Cleared before every chart so that only applyScaleLabels, which is called for scaled
        // questions alone, can put scale end texts on this chart.
        this.renderSettings.setValue(ColorKey.SCALED_MIN_TEXT, "");
        this.renderSettings.setValue(ColorKey.SCALED_MAX_TEXT, "");
        PdfPCell picture = null;
        if (question.isScaled()) {
            final PdfPTable pictureTable = new PdfPTable(2);
            pictureTable.getDefaultCell().setPadding(3.0f);
            pictureTable.setTotalWidth(100.0f);
            final AnswerRange range = question.getScale();
            final Language language = item.getLanguage();
            this.applyScaleLabels(range, language);
            // Scaled charts are always half width, drawn with primaryRenderer.
            final PdfTemplate template = createTemplate(content, mainAnswers, altAnswers, this.primaryRenderer, false, this.getStyle());
            picture = new PdfPCell(Image.getInstance(template), false);
            if (isFirst != 0 || isSecond != 0) {
                // The pair's common scale title is centred at 90% of the text size. It is only
                // shown for paired items, and only when emptyToNull returns non-null.
                final String scaleTitle = Stuff.emptyToNull(range.getTitle(language), true);
                if (scaleTitle != null) {
                    final PdfPCell center = new PdfPCell();
                    final float captionSize = this.context.getTextStyle().getSize() * 0.9f;
                    LineSpacingDefaults.addFormula(center, scaleTitle, this.context.getTextStyle().withSize(captionSize), this.context.getBodyStyle().withSize(captionSize), Element.ALIGN_CENTER, this.context.getRenderer());
                    center.setVerticalAlignment(Element.ALIGN_TOP);
                    center.setHorizontalAlignment(Element.ALIGN_CENTER);
                    center.setPaddingLeft(10.0f);
                    center.setPaddingRight(10.0f);
                    center.setPaddingTop(0.0f);
                    center.setPaddingBottom(4.0f);
                    center.setBorder(Rectangle.NO_BORDER);
                    table.addCell(center);
                }
            }
        }
        else if (question.isMcChoice() || question.isRanking()) {
            // More than 20 answers on the item makes the chart 512 wide and the cell span both
            // columns; the DOCX and bitmap paths decide width from the value kind instead.
            final boolean many = item.getAnswers().size() > 20;
            final PdfTemplate template = createTemplate(content, mainAnswers, altAnswers, this.primaryRenderer, many, this.getStyle());
            picture = new PdfPCell(Image.getInstance(template), false);
            if (many) {
                tableSpan = 2;
            }
        }
        else if (question.isNumber() || question.isDate()) {
            // Number and date charts become wide only with visualisation on and more than 100
            // answers.
            final boolean manyAnswers = visualize && question.getAnswerCount() > 100;
            final PdfTemplate template2 = createTemplate(content, mainAnswers, altAnswers, this.defaultRenderer, manyAnswers, this.getStyle());
            picture = new PdfPCell(Image.getInstance(template2), false);
            if (manyAnswers) {
                tableSpan = 2;
            }
        }
        if (picture != null) {
            picture.setVerticalAlignment(Element.ALIGN_MIDDLE);
            picture.setHorizontalAlignment(Element.ALIGN_CENTER);
            picture.setBorder(Rectangle.NO_BORDER);
            table.addCell(picture);
        }
        // The list cell is added even when it stays empty, so every question cell has the same
        // stacked structure.
        final PdfPCell listCell = PdfDocumentUtils.createStyledCell(0);
        if (needsNote != 0) {
            String answerList = null;
            // Coded value kinds get a text key: one line per rendered value with its generated
            // label and, where the data set has a number at that position, the count. For example,
            // values "Yes" and "No" with numbers 12 and 5 give "##<label> Yes (12)" and "##<label>
            // No (5)". Values past the end of the number list get no count.
            if ((valueKind == ChoiceLayout.CODED || valueKind == ChoiceLayout.CODED_MANY) && !question.isRanking()) {
                final StringBuilder myHackedText = new StringBuilder();
                // With the label below the chart, the question text becomes the first line of this
                // key.
                if (this.labelPosition == ChartPosition.BELOW) {
                    myHackedText.append(this.buildQuestionText(item, index));
                    myHackedText.append("\n");
                }
                final List<String> answersFreeText = question.getRenderedValues(item.getLanguage());
                final int amountFreetext = answersFreeText.size();
                final List<String> myLabels = Stuff.createLabels(amountFreetext, !question.isScaled());
                final List<? extends Number> numbers = mainAnswers.getNumbers();
                final int actualNumbers = numbers.size();
                for (int i = 0; i < amountFreetext; ++i) {
                    final String answerBlah = answersFreeText.get(i);
                    myHackedText.append("##");
                    myHackedText.append(myLabels.get(i));
                    myHackedText.append(" ");
                    myHackedText.append(MarkupFormatter.replaceBreakTags(answerBlah));
                    if (i < actualNumbers) {
                        myHackedText.append(" (");
                        myHackedText.append(numbers.get(i));
                        myHackedText.append(")");
                    }
                    myHackedText.append("\n");
                }
                answerList = myHackedText.toString();
            }
            else if (this.labelPosition == ChartPosition.BELOW) {
                answerList = this.buildQuestionText(item, index);
            }
            if (answerList != null) {
                LineSpacingDefaults.addFormula(listCell, answerList, this.context.getTextStyle(), this.context.getBodyStyle(), Element.ALIGN_LEFT, this.context.getRenderer());
            }
        }
        listCell.setPaddingTop(0.0f);
        listCell.setPaddingBottom(4.0f);
        table.addCell(listCell);
        final PdfPCell contain = new PdfPCell(table);
        contain.setColspan(tableSpan);
        // The first of a pair must start a row, so a half row is closed first. Border 7
        // (TOP|BOTTOM|LEFT) and border 11 (TOP|BOTTOM|RIGHT) leave out the shared middle edge, so
        // the two half-width cells appear inside one frame.
        if (isFirst != 0) {
            if (this.needsSpacer) {
                this.currentTable.addCell("");
                this.needsSpacer = false;
            }
            contain.setBorder(7);
        }
        else if (isSecond != 0) {
            contain.setBorder(11);
        }
        // Same row bookkeeping as addChartCell: a wide cell first closes any half row and then
        // leaves needsSpacer false after the toggle.
        if (tableSpan == 2) {
            if (this.needsSpacer) {
                this.currentTable.addCell("");
            }
            this.needsSpacer = true;
        }
        contain.setPaddingTop(5.0f);
        this.currentTable.addCell(contain);
        this.needsSpacer = !this.needsSpacer;
    }

    PopulationType getCalculationOptions() {
        return this.calculationOptions;
    }

    /**
     * Sets scale end texts only for scales without option values, with markup stripped. The
     * minimum text gets a trailing space and the maximum a leading one, e.g. "poor " and " good".
     * A blank text leaves the key at whatever the caller set, which is "" on every calling path.
     */
    private void applyScaleLabels(final AnswerRange range, final Language language) {
        if (range.getOptionValues(language).isEmpty()) {
            final String minScaleText = MarkupFormatter.stripAllMarkup(range.getMinText(language));
            if (!Stuff.isBlank(minScaleText)) {
                this.renderSettings.setValue(ColorKey.SCALED_MIN_TEXT, minScaleText + " ");
            }
            final String maxScaleText = MarkupFormatter.stripAllMarkup(range.getMaxText(language));
            if (!Stuff.isBlank(maxScaleText)) {
                this.renderSettings.setValue(ColorKey.SCALED_MAX_TEXT, " " + maxScaleText);
            }
        }
    }

    /**
     * Precedence: the survey's own comparison scope, if set. Then, when Initializer.isQuestorPro()
     * is true, the field is unset or NONE, and the data provider has data, SAME_VERANSTALTUNG.
     * Otherwise the field, with null read as NONE.
     */
    protected EventScope getEventScope() {
        if (this.survey != null) {
            final EventScope localSurveySetting = this.survey.getComparisonScope();
            if (localSurveySetting != null) {
                return localSurveySetting;
            }
        }
        if (Initializer.isQuestorPro() && (this.eventScope == null || this.eventScope == EventScope.NONE) && this.dataProvider.hasData(false)) {
            return EventScope.SAME_VERANSTALTUNG;
        }
        return (this.eventScope == null) ? EventScope.NONE : this.eventScope;
    }

    /**
     * DOCX counterpart of visualizeQuestion2 without pair handling. Every item, including the
     * second of a pair, gets its own question paragraph, which also consumes a pending page break.
     * The date texts are written whatever the question type.
     */
    private void visualizeQuestionDocx(final WordprocessingMLPackage docx, final QuestionItem2 item, final Integer index, final Person person) {
        final Frage question = item.question();
        if (this.isTooBigNumber(question) || this.isTooBigDate(question)) {
            throw new IllegalStateException("too big number/date question cannot be rendered in visualizeQuestion()");
        }
        final PopulationType options = this.getCalculationOptions();
        final DataSet mainAnswers = this.createResultChart(person, question, item.getLanguage(), index, options);
        final DataSet altAnswers = this.createAnswerChart(question, item.getLanguage(), index, options);
        boolean visualize = true;
        final ChoiceLayout valueKind = question.getValueKind(item.getLanguage());
        if (question.isMcChoice() && valueKind == ChoiceLayout.VERY_MANY) {
            visualize = false;
        }
        this.renderSettings.setBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, this.percentPerAnswer);
        this.renderSettings.setBoolean(ColorKey.DETAIL_VISUALIZE_ANSWERS, visualize);
        final String questionText = this.buildQuestionText(item, index);
        final ReportStyles styles = ReportStyles.forDocument(docx);
        DocxUtils.addStyledParagraph(docx.getMainDocumentPart(), questionText, styles.questionTextStyle(), styles, this.pageBreakPending);
        this.pageBreakPending = false;
        this.renderSettings.setValue(ColorKey.DATE_TEXT_DAYS, this.dayLabel);
        this.renderSettings.setValue(ColorKey.DATE_TEXT_MONTHS, this.monthLabel);
        BufferedImage image = null;
        boolean withExtraSpace = false;
        this.renderSettings.setValue(ColorKey.SCALED_MIN_TEXT, "");
        this.renderSettings.setValue(ColorKey.SCALED_MAX_TEXT, "");
        // The scaled check here uses item.isScaled(), while the multiple-choice and number
        // branches check the question.
        if (item.isScaled()) {
            this.applyScaleLabels(question.getScale(), item.getLanguage());
            image = createChartImage(mainAnswers, altAnswers, this.primaryRenderer, false);
        }
        else if (question.isMcChoice() || question.isRanking()) {
            withExtraSpace = (valueKind == ChoiceLayout.MANY || valueKind == ChoiceLayout.CODED_MANY);
            image = createChartImage(mainAnswers, altAnswers, this.primaryRenderer, withExtraSpace);
        }
        else if (question.isNumber() || question.isDate()) {
            withExtraSpace = (visualize && question.getAnswerCount() > 100);
            image = createChartImage(mainAnswers, altAnswers, this.defaultRenderer, withExtraSpace);
        }
        if (image != null) {
            // Wide images get size 180 and all others 90 in DocxUtils.imageParagraph.
            docx.getMainDocumentPart().getContent().add(DocxUtils.imageParagraph(image, withExtraSpace ? 180 : 90, docx, JcEnumeration.LEFT));
        }
        // Coded value kinds get one paragraph per value: the label in bold, a line break, then the
        // value text with "[-]" turned into a soft hyphen (U+00AD), then the count in parentheses
        // where the data set has one at that position.
        if ((valueKind == ChoiceLayout.CODED || valueKind == ChoiceLayout.CODED_MANY) && !question.isRanking()) {
            final List<String> answersFreeText = question.getRenderedValues(item.getLanguage());
            final List<String> myLabels = Stuff.createLabels(answersFreeText.size(), !question.isScaled());
            final List<? extends Number> numbers = mainAnswers.getNumbers();
            final int actualNumbers = numbers.size();
            int i = 0;
            while (i < answersFreeText.size()) {
                final P line = DocxUtils.factory().createP();
                line.getContent().add(DocxUtils.styledRun(myLabels.get(i), EnumSet.of(TextStyle2.BOLD)));
                line.getContent().add(DocxUtils.lineBreak());
                line.getContent().addAll(DocxUtils.textRuns(MarkupFormatter.replaceBreakTags(answersFreeText.get(i)).replace("[-]", "\u00ad")));
                if (i < actualNumbers) {
                    line.getContent().add(DocxUtils.styledRun(" (" + numbers.get(i) + ")", null));
                }
                DocxUtils.applyStyle(line, styles.codedAnswerStyle());
                docx.getMainDocumentPart().getContent().add(line);
                ++i;
            }
        }
    }

    private String getQuestionText(final QuestionItem2 item) {
        return this.buildQuestionText(item, null);
    }

    /**
     * Chooses the text by question form. A polarity profile gives "first – rest", or an empty
     * string when both parts are empty text. A ranking question gives its label, a newline and
     * "(value at index)", e.g. "Rank these\n(Price)". A categorized number gives the category
     * label, ": " and its own label in the canonical language. Anything else uses the item's text.
     * Survey placeholders are filled in last.
     */
    private String buildQuestionText(final QuestionItem2 item, final Integer index) {
        final Frage question = item.question();
        String questionText;
        if (question != null && question.hasPolarityProfile()) {
            final String pole1 = question.getFirstLine(item.getLanguage());
            final String pole2 = question.getRemainingLines(item.getLanguage());
            if (Stuff.isEmptyText(pole1, true) && Stuff.isEmptyText(pole2, true)) {
                questionText = "";
            }
            else {
                questionText = pole1 + " – " + pole2;
            }
        }
        else if (question != null && question.isRanking()) {
            questionText = question.getLabel(item.getLanguage()) + "\n(" + question.getValues(item.getLanguage()).get(index) + ")";
        }
        else if (question != null && question.isNumber() && question.getCategorizedQuestion() != null) {
            questionText = question.getCategorizedQuestion().getLabel(item.getLanguage()) + ": ";
            questionText += question.getLabel(Language.CANONICAL_LANGUAGE);
        }
        else {
            questionText = item.getText();
        }
        if (this.survey != null) {
            questionText = SettingSupport.fillSurvey(this.survey, questionText);
        }
        return questionText;
    }

    // Questions with this many answers are shown as a summary chart instead of a distribution
    private boolean isTooBigNumber(final Frage question) {
        // The threshold is strict: 5001 answers counts as too big, while 5000 still gets a
        // distribution chart.
        return question.isNumber() && question.getAnswerCount() > 5000;
    }

    private boolean isTooBigDate(final Frage question) {
        // Same 5000-answer threshold for date questions, routing them to the date chart paths.
        return question.isDate() && question.getAnswerCount() > 5000;
    }

    private static PdfTemplate createTemplate(final PdfContentByte content, final DataSet mainAnswers, final DataSet altAnswers, final HistogramRenderer3 renderer, final boolean isDouble, final Evaluation evaluation) {
        // Non-legend template at factor 1.0: 250 by 105, or 512 by 105 when isDouble, with the
        // font size taken from the renderer's gap.
        return createScaledTemplate(content, mainAnswers, altAnswers, renderer, isDouble, false, 1.0, evaluation);
    }

    private static PdfTemplate createScaledTemplate(final PdfContentByte content, final DataSet mainAnswers, final DataSet altAnswers, final HistogramRenderer3 renderer, final boolean isDouble, final boolean isLegend, final double factor, final Evaluation evalctx) {
        // Legends use a base size of 8 scaled by the factor; charts use the renderer's gap
        // unscaled.
        final int standardScale = isLegend ? 8 : renderer.getGap();
        final int width = (int)Math.round(isDouble ? (512.0 * factor) : (250.0 * factor));
        final int height = (int)Math.round(105.0 * factor);
        final PdfTemplate template = content.createTemplate(width, height);
        final int gap = isLegend ? ((int)Math.round(standardScale * factor)) : standardScale;
        final Graphics2D g = template.createGraphics(width, height, FontSpec.of(evalctx, gap, Font.NORMAL).createFontMapper());
        // Draw at double resolution into a half-scaled canvas
        g.scale(0.5, 0.5);
        final Dimension drawSize = new Dimension(width * 2, height * 2);
        if (isLegend) {
            renderer.setFontSize(gap);
        }
        else {
            // Chart fonts are set to twice the gap because of the half scaling below, e.g. a gap
            // of 10 gives font size 20 on a 500 by 210 canvas and shows as 10 in the 250 by 105
            // template. The renderer object keeps this size after the call.
            renderer.setFontSize(standardScale * 2);
        }
        renderer.paint(g, drawSize, mainAnswers, altAnswers, null, null, null, null);
        g.dispose();
        return template;
    }

    private static BufferedImage createChartImage(final DataSet mainAnswers, final DataSet altAnswers, final HistogramRenderer3 renderer, final boolean isDouble) {
        return createChartImageSized(mainAnswers, altAnswers, renderer, isDouble, false);
    }

    /**
     * Paints onto a transparent ARGB bitmap of twice the base size, with font size five times the
     * gap (or 30 for legends) and stroke width 2. It then crops to the height paint reports plus 5
     * rows, capped at the full height. For example, SMALL_SIZE gives 1200 by 560; a paint height
     * of 300 crops to 305 and one of 600 stays at 560.
     */
    private static BufferedImage createChartImageSized(final DataSet mainAnswers, final DataSet altAnswers, final HistogramRenderer3 renderer, final boolean isDouble, final boolean isLegend) {
        Dimension smallSize;
        if (isLegend) {
            smallSize = new Dimension(800, 350);
        }
        else {
            smallSize = (isDouble ? QuestionRenderer.LARGE_SIZE : QuestionRenderer.SMALL_SIZE);
        }
        final BufferedImage image = new BufferedImage(smallSize.width * 2, smallSize.height * 2, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        renderer.setFontSize(isLegend ? 30 : (renderer.getGap() * 5));
        renderer.setStrokeWidth(2);
        final int usedHeight = renderer.paint(g, new Dimension(smallSize.width * 2, smallSize.height * 2), mainAnswers, altAnswers, null, null, null, null);
        g.dispose();
        // Crop the image to the height actually painted
        return image.getSubimage(0, 0, image.getWidth(), Math.min(usedHeight + 5, smallSize.height * 2));
    }

    /**
     * Comparison data set for the chart: the distribution over the current event scope, read
     * through BaseEvalData.withFallback, for the given answer position.
     */
    protected DataSet createAnswerChart(final Frage question, final Language language, final Integer answerIndex, final PopulationType options) {
        return QuestionDistribution.createSimpleWith(this.survey, question, this.getEventScope(), BaseEvalData.withFallback(this.dataProvider), language, answerIndex);
    }

    /**
     * Person-specific data set. Numbers with a standalone format pattern get a scaled decimal
     * result; all others get a distribution that also receives the population options. The median
     * flag comes from averageMode in both cases.
     */
    protected DataSet createResultChart(final Person person, final Frage question, final Language language, final Integer answerIndex, final PopulationType options) {
        if (question.isNumber() && Strings.isStandalonePattern(question.getFormatString(language))) {
            return DecimalScaledResult.createScaled(this.survey, person, question, answerIndex, this.averageMode == SummaryStatType.MEDIAN, this.dataProvider, language);
        }
        return QuestionDistribution.createForPerson(this.survey, person, question, answerIndex, this.averageMode == SummaryStatType.MEDIAN, this.dataProvider, language, options);
    }

    /**
     * The "For" factories below build data for one person from dataProvider directly. The others
     * build comparison data through BaseEvalData.withFallback and getEventScope. Each one throws
     * IllegalArgumentException when the question has the wrong type.
     */
    protected NumberQuestionStatistics createNumberStats(final Frage question, final Language language) {
        if (!question.isNumber()) {
            throw new IllegalArgumentException("Programming error. Question must be number question, but is " + question.getTypeLabel());
        }
        return NumberQuestionStatistics.createFromSingleDefault(this.survey, question, BaseEvalData.withFallback(this.dataProvider), language, this.getEventScope());
    }

    DecimalScaledQuestionResult createNumberSummary(final Frage question, final Language language) {
        // Besides being a number question, the format string must be a standalone pattern; any
        // other question throws.
        if (question.isNumber() && Strings.isStandalonePattern(question.getFormatString(language))) {
            return DecimalScaledQuestionResult.createWithOptions(this.survey, question, BaseEvalData.withFallback(this.dataProvider), language, this.getEventScope());
        }
        throw new IllegalArgumentException("Programming error. Question must be number question, but is " + question.getTypeLabel());
    }

    protected DecimalScaledQuestionResult createNumberSummaryFor(final Person person, final Frage question, final Language language) {
        if (!question.isNumber()) {
            throw new IllegalArgumentException("Programming error. Question must be number question, but is " + question.getTypeLabel());
        }
        return DecimalScaledQuestionResult.createDefault(this.survey, person, question, this.dataProvider, language);
    }

    protected NumberQuestionStatistics createNumberStatsFor(final Person person, final Frage question, final Language language) {
        if (!question.isNumber()) {
            throw new IllegalArgumentException("Programming error. Question must be number question, but is " + question.getTypeLabel());
        }
        return NumberQuestionStatistics.createWithDefaultMedian(this.survey, person, question, this.dataProvider, language);
    }

    protected DataSet createDateChart(final Frage question, final Language language) {
        if (!question.isDate()) {
            throw new IllegalArgumentException("Programming error. Question must be date question, but is " + question.getTypeLabel());
        }
        return DateQuestionResult.createWithDefaultOptions(this.survey, question, BaseEvalData.withFallback(this.dataProvider), language, this.getEventScope());
    }

    protected DataSet createDateChartFor(final Person person, final Frage question, final Language language) {
        if (!question.isDate()) {
            throw new IllegalArgumentException("Programming error. Question must be date question, but is " + question.getTypeLabel());
        }
        return DateQuestionResult.createFromQuestionnaire(this.survey, person, question, this.dataProvider, language);
    }

    /**
     * Stores report-level values. colorScale and scaleProvider must be set here before
     * getAlignment, getScaleFactor, dpi or renderPdf is called.
     */
    public void initReport(final String headline, final String subtitle, final Evaluation evaluation, final Alignment scale, final FontSizeEnum provider) {
        this.headline = headline;
        this.subtitle = subtitle;
        this.fallbackEvaluation = evaluation;
        this.colorScale = scale;
        this.scaleProvider = provider;
    }

    @Override
    void beginPdf(final Document document, final PdfWriter pdfWriter, final Course survey, final Person person, final String language) {
    }

    @Override
    void beginDocx(final WordprocessingMLPackage docx, final Course survey, final Person person, final String language) {
    }

    @Override
    void createEntries(final Course survey, final Person person, final TeachingRole role, final Language language, final List<ResultFilter> entries) {
        this.resetDimensions();
        this.entries = entries;
        this.survey = survey;
        this.fallbackContext = person;
        this.role = role;
        this.dataProvider.clear();
        if (this.primaryDelegate != null) {
            this.primaryDelegate.createEntries(survey, person, role, language, entries);
        }
    }

    @Override
    void renderPdf(final Document document, final PdfWriter writer, final Course course, final Person person, final TeachingRole role, final Language language, final List<ResultFilter> entries) {
        this.createEntries(course, person, role, language, entries);
        // Icon size for PDF output; renderDocx sets 40 instead. The delegates then render their
        // own sections after this setup.
        this.renderSettings.setValue(ColorKey.SMILEY_WIDTH_HEIGHT, 16);
        if (this.primaryDelegate != null) {
            this.primaryDelegate.renderPdf(document, writer, course, person, role, language, entries);
        }
        if (this.secondaryDelegate != null) {
            this.secondaryDelegate.renderPdf(document, writer, course, person, role, language, entries);
        }
    }

    @Override
    void renderDocx(final WordprocessingMLPackage docx, final Course course, final Person person, final TeachingRole role, final Language language, final List<ResultFilter> entries) {
        this.createEntries(course, person, role, language, entries);
        this.renderSettings.setValue(ColorKey.SMILEY_WIDTH_HEIGHT, 40);
        if (this.primaryDelegate != null) {
            this.primaryDelegate.renderDocx(docx, course, person, role, language, entries);
        }
        if (this.secondaryDelegate != null) {
            this.secondaryDelegate.renderDocx(docx, course, person, role, language, entries);
        }
    }

    private void resetDimensions() {
        // Fixed values; each createEntries restores them.
        this.topMargin = 187;
        this.bottomMargin = 177;
    }

    @Override
    void writePdf(final Document document, final PdfWriter writer, final Language language, final ProgressReporter2 progress, final int current, final int total) {
        // Pending chart cells are written before the title, so the title follows them in the
        // document.
        this.flushTable(document, writer.getDirectContent());
        final String title = this.buildTitle(language);
        // buildTitle returns null for an empty headline, in which case nothing is written.
        if (title == null) {
            return;
        }
        PdfDocumentUtils.addFormattedText(document, writer, this, title, this.context, this.getStyle(), language);
    }

    Evaluation getStyle() {
        // Survey evaluation when a survey is set, otherwise the evaluation from initReport.
        return (this.survey == null) ? this.fallbackEvaluation : this.survey.getEvaluation();
    }

    @Override
    void writeWord(final WordprocessingMLPackage docx, final Language language, final ProgressReporter2 progress, final int current, final int total) {
        final String title = this.buildTitle(language);
        if (title == null) {
            return;
        }
        final ReportStyles styles = ReportStyles.forDocument(docx);
        // The title goes out through addLegend in the free-text comment style and consumes a
        // pending page break.
        addLegend(docx, this, title, styles.freeTextCommentStyle(), this.pageBreakPending, this.getStyle(), language);
        this.pageBreakPending = false;
    }

    /**
     * Returns null for an empty headline. The comparison scope is the survey's, or else the field;
     * unlike getEventScope there is no edition-specific default. Placeholders are filled first,
     * then filter settings, then the text is localised with outputFormat.
     */
    private String buildTitle(final Language language) {
        if (Stuff.isEmptyText(this.headline, true)) {
            return null;
        }
        EventScope scope = null;
        if (this.survey != null) {
            scope = this.survey.getComparisonScope();
        }
        if (scope == null) {
            scope = this.eventScope;
        }
        Evaluation evaluation;
        if (this.survey != null) {
            evaluation = this.survey.getEvaluation();
        }
        else {
            evaluation = this.fallbackEvaluation;
        }
        return localizeText(SettingSupport.fillFilter(TextSection.replacePlaceholders(this.survey, this.fallbackContext, this.role, this.headline, this.subtitle, scope, null, null, this.dataProvider, this.date), evaluation, language, this.dataProvider), language, this.outputFormat);
    }

    @Override
    void renderTitlePdf(final Document document, final PdfContentByte content, final PdfWriter pdfWriter, final QuestionItem2 questionItem) {
        // With headers disabled, titles are skipped in both PDF and DOCX.
        if (!this.headerEnabled) {
            return;
        }
        this.flushTable(document, content);
        // The pending table is written first, and topMargin (187 after resetDimensions) is
        // reserved so that the heading is placed after the charts and within the requested space.
        this.ensureSpace(document, pdfWriter, (float)this.topMargin);
        LineSpacingDefaults.addFormula(document, questionItem.getText(), this.context.getBodyStyle(), null, this.context.getRenderer());
    }

    @Override
    void renderTitleDocx(final WordprocessingMLPackage docx, final QuestionItem2 questionItem) {
        if (!this.headerEnabled) {
            return;
        }
        final ReportStyles styles = ReportStyles.forDocument(docx);
        DocxUtils.addStyledParagraph(docx.getMainDocumentPart(), questionItem.getText(), styles.headingStyle(), styles, this.pageBreakPending);
        this.pageBreakPending = false;
    }

    @Override
    void renderSubHeadingPdf(final Document document, final PdfContentByte content, final PdfWriter pdfWriter, final QuestionItem2 questionItem, final QuestionItem2 nextItem) {
        this.flushTable(document, content);
        float space = 0.0f;
        if (nextItem != null) {
            // Space is reserved only when another item follows, e.g. a subtitle size of 12 gives
            // 177 + 12 = 189; otherwise 0 is passed.
            space = this.bottomMargin + this.context.getSubtitleStyle().getSize();
        }
        this.ensureSpace(document, pdfWriter, space);
        LineSpacingDefaults.addFormula(document, this.getQuestionText(questionItem), this.context.getSubtitleStyle(), null, this.context.getRenderer());
        // A new table after the subheading makes the next charts start a fresh row under it.
        this.resetTable();
    }

    @Override
    void renderSubHeadingDocx(final WordprocessingMLPackage docx, final QuestionItem2 questionItem) {
        final ReportStyles styles = ReportStyles.forDocument(docx);
        DocxUtils.addStyledParagraph(docx.getMainDocumentPart(), this.getQuestionText(questionItem), styles.subheadingStyle(), styles, this.pageBreakPending);
        this.pageBreakPending = false;
    }

    @Override
    void renderImagePdf(final Document document, final PdfContentByte content, final QuestionItem2 item) {
        if (this.currentTable == null) {
            this.resetTable();
        }
        if (this.needsSpacer) {
            this.currentTable.addCell("");
        }
        final Frage question = item.question();
        try {
            final Image img = Image.getInstance(question.getImageFile(item.getLanguage()).getAbsolutePath());
            img.setAlignment(Image.MIDDLE);
            img.scaleToFit(LineSpacingDefaults.cmToPoints(question.getMinValue() / 10.0f), LineSpacingDefaults.cmToPoints(question.getMaxValue() / 10.0f));
            final PdfPCell imageCell = new PdfPCell(img);
            imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            imageCell.setPadding(LineSpacingDefaults.cmToPoints(0.3f));
            imageCell.setColspan(2);
            this.currentTable.addCell(imageCell);
            this.needsSpacer = false;
        }
        catch (IOException ex) {
            throw new DocumentException(ex.toString());
        }
    }

    @Override
    void renderImageDocx(final WordprocessingMLPackage docx, final QuestionItem2 item) {
        final Frage question = item.question();
        final long pointSize = question.getMinValue();
        final P paragraph = DocxUtils.imageFileParagraph(question.getImageFile(item.getLanguage()), DocxUtils.toPixelSize(pointSize), docx, JcEnumeration.LEFT);
        if (this.pageBreakPending) {
            DocxUtils.pageBreakBefore(paragraph);
            this.pageBreakPending = false;
        }
        docx.getMainDocumentPart().getContent().add(paragraph);
    }

    @Override
    void renderExplanationPdf(final Document document, final PdfContentByte content, final PdfWriter writer, final QuestionItem2 item) {
        if (this.currentTable == null) {
            this.resetTable();
        }
        if (this.needsSpacer) {
            this.currentTable.addCell("");
        }
        final PdfPCell questionCell = new PdfPCell();
        LineSpacingDefaults.addFormula(questionCell, this.getQuestionText(item), this.context.getTextStyle(), this.context.getBodyStyle(), this.context.getRenderer());
        questionCell.setColspan(2);
        this.currentTable.addCell(questionCell);
        this.needsSpacer = false;
    }

    @Override
    void renderExplanationDocx(final WordprocessingMLPackage docx, final QuestionItem2 questionItem) {
        final ReportStyles styles = ReportStyles.forDocument(docx);
        DocxUtils.addStyledParagraph(docx.getMainDocumentPart(), this.getQuestionText(questionItem), styles.standardStyle(), styles, this.pageBreakPending);
        this.pageBreakPending = false;
    }

    /**
     * New empty two-column table with 4 units of spacing before it; the row state starts empty.
     */
    private void resetTable() {
        this.currentTable = createTable();
        this.currentTable.setSpacingBefore(4.0f);
        this.currentTable.setSpacingAfter(0.0f);
        this.needsSpacer = false;
    }

    @Override
    void renderPageBreakPdf(final Document document, final PdfContentByte content) {
        // The pending table must be added before newPage, or the charts collected on this page
        // would appear after the break.
        this.flushTable(document, content);
        document.newPage();
    }

    @Override
    void renderPageBreakDocx(final WordprocessingMLPackage docx) {
        // Deferred: the next added paragraph carries the page break.
        this.pageBreakPending = true;
    }

    /**
     * Completes a half row with a filler cell, borderless unless keepBorders is set, so the last
     * row is complete before the table is added. Then it drops the table so the next chart starts
     * a new one.
     */
    void flushTable(final Document document, final PdfContentByte content) {
        if (this.currentTable != null) {
            if (this.needsSpacer) {
                final PdfPCell addDummyCell = new PdfPCell();
                if (!this.keepsBorders()) {
                    addDummyCell.setBorder(Rectangle.NO_BORDER);
                }
                this.currentTable.addCell(addDummyCell);
            }
            document.add(this.currentTable);
            this.currentTable = null;
        }
    }

    private boolean keepsBorders() {
        return this.keepBorders;
    }

    /**
     * Stores display options and filters; additionalFilters is kept as given, an empty array when
     * none are passed.
     */
    public void configureOptions(final boolean showAnswerNumbers, final boolean printNormalQuestionText, final boolean showSummaryQuestions, final boolean compactLayout, final Boolean filterMode, final QuestionRule... additionalFilters) {
        this.showNumbers = showAnswerNumbers;
        this.showLabels = printNormalQuestionText;
        this.showSummary = showSummaryQuestions;
        this.compact = compactLayout;
        this.filterFlag = filterMode;
        this.extraFilters = additionalFilters;
    }

    @Override
    public QuestionRule createSummary(final Course course) {
        // Returns a QuestionFilter bound to this renderer and the course.
        return new QuestionFilter(this, course);
    }

    protected boolean isLecturerQuestion(final FragenkatalogQuestionCatalog catalog) {
        // True only for catalogs whose target group is TargetGroup.DOZENT.
        return catalog.getTargetGroup() == TargetGroup.DOZENT;
    }

    public void setHeaderEnabled(final boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    public void setEventScope(final EventScope eventScope) {
        this.eventScope = eventScope;
    }

    public void setFooterEnabled(final boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    public void setBoxEnabled(final boolean boxEnabled) {
        this.boxEnabled = boxEnabled;
    }

    public void setOutputFormat(final AbstractIndicatorTable outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setPercentPerAnswer(final boolean percentPerAnswer) {
        this.percentPerAnswer = percentPerAnswer;
    }

    @Override
    public AlignmentEnum getAlignment(final Evaluation evaluation) {
        // The evaluation is ignored. colorScale is mapped by constant name, and valueOf throws
        // IllegalArgumentException when AlignmentEnum has no constant of that name.
        return AlignmentEnum.valueOf(this.colorScale.name());
    }

    public double getScaleFactor(final Evaluation evaluation) {
        // The evaluation is ignored; the factor comes from the provider stored by initReport.
        return this.scaleProvider.getFactor();
    }

    @Override
    public int dpi(final Evaluation evaluation) {
        // Resolution grows linearly with the scale factor, e.g. factor 1.0 gives 120 and factor
        // 1.5 gives 150.
        return (int)Math.round(60.0 + 60.0 * this.getScaleFactor(evaluation));
    }
}
