/*
 * Exports a list of score results as a table, one row per result built from the column
 * definitions, to PDF, CSV or XLSX. The result set is the single report listener given to the
 * superclass, and its results drive every output format. For PDF, onPdfStart sets the header and
 * footer, and createDocument picks the page orientation. writePdf then writes the header block,
 * optional graphical legends before and after the table and an optional low-rating list. When
 * detail export was requested, it also writes one linked detail page per result through a
 * PdfExporter that writes into the same document. Word and PowerPoint output throw
 * UnsupportedOperationException.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jetbrains.annotations.NotNull;

public class ResultsPdfExport<T extends ScoreValue<?>> extends EvaluationSet {
	private static final Logger LOGGER = Logger.getLogger(ResultsPdfExport.class.getName());
	private String shortTitleText;
	private String headerText;
	private List<IndicatorGroup> aspects;
	private String header;
	/**
	 * Source of all rows: getResults feeds the PDF table, CSV, XLSX and countByAspect, and
	 * getScores feeds the low-rating warning.
	 */
	private AbstractScoreCollector<T> resultSet;
	private Collection<TeacherCourseKey> teacherCourseKeys;
	private String title2;
	private PageImagePair headerImages;
	private String aspectName;
	private List<ColumnDefinition<T>> columns;
	private boolean showDetails;
	/**
	 * Non-null only when detailExport was true; it switches on both the row links in the overview
	 * and the detail pages.
	 */
	private PdfExporter detailExporter;
	/**
	 * Filled by writePdf in row order, so entry j belongs to overview row j + 1, and both use the
	 * link name pdflink_ followed by j + 1.
	 */
	private List<TeacherCourseKey> detailEntries;
	private EnumSetting2<IndicatorStyle> styleSetting;
	private AngleTolerance maxArrowAngle;
	private int legendColumns;
	private String leftText;
	private String rightText;
	private EvaluationContext evaluationContext;
	private boolean showHeader;
	private YesNoSetting2 orientationSetting;
	private FlagSetting2 legendFlag1;
	private FlagSetting2 legendFlag2;
	private FlagSetting2 legendFlag3;
	private FlagSetting2 legendFlag4;
	/**
	 * writePdf switches this off when there is a single result, and the change stays on this
	 * instance.
	 */
	private boolean showOverview;
	/**
	 * Filled for each detail page with that page's course and teacher, and set as its header text.
	 */
	private String footerText;
	private FlagSetting2 headerOption;

	private ColorSetting colorSetting;
	private Evaluation evaluation;

	/**
	 * May be null; the getStats methods then return empty text or 0.
	 */
	private EvaluationSummary stats;

	private final ArrowRenderer arrowRenderer;

	/**
	 * C_tor.
	 *
	 */
	public ResultsPdfExport(final List<IndicatorGroup> aspects, final AbstractScoreCollector<T> resultSet, final boolean showDetails, final String headerText,
			final String title2, final PageImagePair headerImages, final String header, final String aspectName,
			final Collection<TeacherCourseKey> teacherCourseKeys, final List<ColumnDefinition<T>> columns, final String shortTitleText,
			final String leftText, final String rightText, final int legendColumns, @NotNull final EnumSetting2<IndicatorStyle> styleSetting,
			final AngleTolerance maxArrowAngle, final FlagSetting2 headerOption, final ColorSetting colorSetting,
			@NotNull final FlagSetting2 legendFlag1, @NotNull final FlagSetting2 legendFlag2, @NotNull final FlagSetting2 legendFlag3,
			@NotNull final FlagSetting2 legendFlag4, @NotNull final EvaluationContext evaluationContext, final boolean showHeader,
			final YesNoSetting2 orientationSetting, final Evaluation evaluation, final boolean detailExport, final String footerText,
			final boolean showOverview, final EvaluationSummary stats, final ArrowRenderer arrowRenderer) {
		// The result set is registered as the only listener, so it collects the results this
		// export later reads.
		super(new AbstractReportListener[] { resultSet });
		this.aspectName = aspectName;
		this.columns = columns;
		this.shortTitleText = shortTitleText;
		this.teacherCourseKeys = teacherCourseKeys;
		this.showDetails = showDetails;
		this.header = header;
		this.title2 = title2;
		this.headerImages = headerImages;
		this.aspects = aspects;
		this.resultSet = resultSet;
		this.headerText = headerText;
		this.leftText = leftText;
		this.rightText = rightText;
		this.legendColumns = legendColumns;
		this.styleSetting = styleSetting;
		this.maxArrowAngle = maxArrowAngle;
		this.legendFlag1 = legendFlag1;
		this.legendFlag2 = legendFlag2;
		this.legendFlag3 = legendFlag3;
		this.legendFlag4 = legendFlag4;
		this.evaluationContext = evaluationContext;
		this.showHeader = showHeader;
		this.orientationSetting = orientationSetting;
		this.evaluation = evaluation;
		this.footerText = footerText;
		this.headerOption = headerOption;
		this.colorSetting = colorSetting;
		this.showOverview = showOverview;
		this.stats = stats;
		this.arrowRenderer = arrowRenderer;

		// Detail pages need both the exporter and the entry list; without detailExport both stay
		// null, and writeDetailPages returns at once.
		if (detailExport) {
			detailExporter = new PdfExporter();
			detailEntries = new ArrayList<>();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Document createDocument() {
		// When the orientation setting is true for the evaluation, the page is landscape
		// regardless of the column count.
		if (orientationSetting.getBoolean(evaluation)) {
			return new Document(PageSize.A4.rotate());
		}
		int numColumns = 0;
		for (final ColumnDefinition<T> column : columns) {
			if (column.hasWeight()) {
				numColumns++;
			}
		}
		// Landscape once (weighted columns − 3) / 2 exceeds 11 with integer division, which starts
		// at 27 weighted columns: 27 gives 12 and is landscape, while 26 gives 11 and stays
		// portrait.
		if ((numColumns - 3) / 2 > 11) {
			return new Document(PageSize.A4.rotate());
		}
		return new Document(PageSize.A4);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addListener(final AbstractReportListener listener) {
	    // Method Stub
	}

	/**
	 * For each grading indicator with the given name, count how often each score bucket occurred in the results.
	 *
	 * @param name the name of the indicator
	 *
	 * @return a map with each score bucket and the number of times it occurred in the results.
	 */
	Map<Rating, Integer> countByAspect(final String name) {
		final ArrayList<T> results = resultSet.getResults();
		final Set<IndicatorGroup> group = new HashSet<>();
		for (final IndicatorGroup gi : aspects) {
			// Several indicator groups can share the loosely matched name, and all of them are
			// collected.
			if (Messages.equalsLoosely(IndicatorGroup.getIndicatorName(gi.getFirstIndicator()), name)) {
				group.add(gi);
			}
		}
		// Every rating starts at 0, so the map holds all buckets even when no group matches or no
		// result falls into a bucket.
		final Map<Rating, Integer> count = new EnumMap<>(Rating.class);
		for (final Rating status : Rating.values()) {
			count.put(status, 0);
		}

		if (group.isEmpty()) {
			return count;
		}
		for (final ScoreValue<?> sv : results) {
			IndicatorGroup gi = null;
			// The first collected group with an indicator for the result's evaluation is used. The
			// set is a HashSet, so its iteration order decides between several candidates. Results
			// with no such group are not counted.
			for (final IndicatorGroup giItem : group) {
				if (giItem.getIndicator(sv.getEvaluation()) != null) {
					gi = giItem;
					break;
				}
			}
			if (gi != null) {
				try {
					// The bucket comes from the group's conversion of the answer mean and the
					// cached answer mean, rated with the visualization version for this export's
					// evaluation.
					final Rating bucket = Rating.fromValue(gi.convertValue(sv.getAnswer(gi).getMeanValue(), sv.getCachedAnswer(gi).getMeanValue()),
							IndicatorOverview.vizVersion.getVersionFor(evaluation));
					count.put(bucket, count.get(bucket) + 1);
				} catch (final ComputationException ex) {
					throw new IllegalStateException("cannot happen, checked with getFor()", ex);
				}
			}
		}
		return count;
	}

	/**
	 * Gives the supplemental text of the first grading indicator with the given name.
	 *
	 * @param name
	 *            the name of the indicator
	 * @param language
	 *            the language of the text
	 */
	String getAspectText(final String name, final Language language) {
		// Groups are matched in list order, so the first group with the name wins; no match gives
		// an empty string.
		for (final IndicatorGroup gi : aspects) {
			if (Messages.equalsLoosely(IndicatorGroup.getIndicatorName(gi.getFirstIndicator()), name)) {
				return gi.getFirstIndicator().getSupplementalText(language);
			}
		}
		return "";
	}

	/**
	 * The response rate text of the summary of the courses.
	 *
	 * @return the text, or an empty string without a summary
	 */
	String getStatsText() {
		if (stats == null) {
			return "";
		}
		return stats.getStatusText();
	}

	/**
	 * The rated participants of the summary, the numerator of its response rate.
	 *
	 * @return the count, or 0 without a summary
	 */
	int getStatsCount() {
		if (stats == null) {
			return 0;
		}
		return stats.getRatedParticipantSum();
	}

	/**
	 * The rating capacity of the summary, the denominator of its response rate.
	 *
	 * @return the total, or 0 without a summary
	 */
	int getStatsTotal() {
		if (stats == null) {
			return 0;
		}
		return stats.getRatingCapacity();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writePdf(final Document document, final PdfWriter writer, final PdfContentByte cb, final Language language, final ProgressReporter2 progressReporter2,
			final int start, final int ends) {
		PdfDocumentUtils.addHeaderBlock(document, writer, title2, headerImages, evaluation);
		// s[0] is always written. When the header mentions graphicallegend, the legend table
		// follows, and then s[1] if a non-empty second part exists.
		final String[] s = EvalMode.splitGraphicalLegend(header, 2);
		UnitConverter.addText(document, s[0], report.getBodyFont(), null, report.getRenderer());
		if (Stuff.contains(header, "graphicallegend")) {
			document.add(ReportTableBuilder.build(cb, evaluation, language, legendColumns,
					report.getBodyFont(), 1f, styleSetting.getEnum(evaluation).getDbId(), maxArrowAngle, false, evaluationContext,
					legendFlag1, legendFlag2, legendFlag3, legendFlag4, arrowRenderer));
			if (s.length == 2) {
				final String div = s[1];
				if (!Stuff.isEmpty(div)) {
					UnitConverter.addText(document, div, report.getBodyFont(), null, report.getRenderer());
				}
			}
		}

		final ArrayList<T> results = resultSet.getResults();

		// Header legend columns shrink as the row count grows: more than 20 results give 1, 16 to
		// 20 give 2, and up to 15 give 4.
		int legendColumnsHeader = 4;
		if (results.size() > 20) {
			legendColumnsHeader = 1;
		} else if (results.size() > 15) {
			legendColumnsHeader = 2;
		}

		if (results.size() == 1) {
			showOverview = false;
		}

		final TableBuilder<T> tableBuilder = new TableBuilder<>(columns, document, cb,
				report);

		tableBuilder.buildHeader(showHeader, legendColumnsHeader, legendColumnsHeader, showOverview);
		// Overview rows for all results go before the numbered rows.
		if (showOverview) {
			tableBuilder.addRows(results, legendColumnsHeader, legendColumnsHeader);
		}
		// Rows are numbered from 1. With detail export, each row gets a link named pdflink_ plus
		// its number, and its key is queued for a detail page in the same order.
		int i = 1;
		for (final T result : results) {
			LinkTarget link = null;
			if (detailExporter != null) {
				link = new LinkTarget("pdflink_" + i, "overview", "detail", null, null);
				detailEntries.add(new TeacherCourseKey(result.getEvaluation(), result.getAddressee(), false));
			}
			tableBuilder.addRow(result, i++, legendColumnsHeader, legendColumnsHeader, showHeader, link);
		}

		tableBuilder.finish();
		// After the table, the aspect name text is split the same way as the header, to build an
		// optional closing block of first part, legend table and second part.
		final String[] v = EvalMode.splitGraphicalLegend(aspectName, 2);
		Paragraph p1 = null;
		PdfPTable table = null;
		Paragraph p3 = null;

		// The block's height is estimated from the paragraph leadings plus 80 points for a legend
		// table, and it is passed to PdfDocumentUtils.needsNewPage before anything is added.
		float estimatedHeight = 0;
		if (!Stuff.isEmpty(v[0])) {
			p1 = new Paragraph();
			UnitConverter.addText(p1, v[0], report.getBodyFont(), null, report.getRenderer());
			estimatedHeight += p1.getLeading();
		}
		if (Stuff.contains(aspectName, "graphicallegend")) {
			table = ReportTableBuilder.build(cb, evaluation, language, legendColumns,
					report.getBodyFont(), 1f,
					styleSetting.getEnum(evaluation).getDbId(),
					maxArrowAngle, false, evaluationContext, legendFlag1, legendFlag2, legendFlag3, legendFlag4, arrowRenderer);
			estimatedHeight += 80f;
			if (v.length == 2) {
				final String div = v[1];
				if (!Stuff.isEmpty(div)) {
					p3 = new Paragraph();
					UnitConverter.addText(p3, div, report.getBodyFont(), null, report.getRenderer());
					estimatedHeight += p3.getLeading();
				}
			}
		}

		PdfDocumentUtils.needsNewPage(estimatedHeight, document, writer);
		// iText measures the vertical position from the page bottom, so a larger value after the
		// block and the warning means the writing moved onto a new page.
		final float basePosition = writer.getVerticalPosition(false);

		if (p1 != null) {
			document.add(p1);
		}
		if (table != null) {
			document.add(table);
		}
		if (p3 != null) {
			document.add(p3);
		}

		if (showDetails) {
			writeLowRatingWarning(document);
		}

		// In that case a fresh page is started and given a blank phrase, so that page is not
		// empty.
		if (writer.getVerticalPosition(false) > basePosition) {
			document.newPage();
			document.add(new Phrase(" "));
		}

		String targetTitle = "";
		// Without a header option the link title stays empty, and without a color setting the link
		// color stays black.
		if (headerOption != null) {
			targetTitle = headerOption.getText(evaluation, language);
		}

		Color targetcolor = Color.BLACK;
		if (colorSetting != null) {
			targetcolor = colorSetting.getColor(evaluation);
		}

		writeDetailPages(document, writer, language, progressReporter2, start, ends, targetTitle, targetcolor);
	}

	private void writeDetailPages(final Document document, final PdfWriter writer, final Language language, final ProgressReporter2 progressReporter2, final int i, final int i1,
			final String targetTitle, final Color targetcolor) {
		// Nothing is written unless detail export was requested.
		if (detailExporter == null) {
			return;
		}
		// The following pages are set back to portrait A4 with the page number footer, whatever
		// orientation the overview used.
		document.setPageSize(PageSize.A4);
		setFooter(document);
		final Vector<ReportType> renderer = new Vector<>();
		// The exporter writes into this same document and writer, with the histogram chart
		// defaults as its only report type.
		renderer.add(HistogramChartDefaults.getInstance());
		detailExporter.setResultDocuments(renderer);
		detailExporter.useExternalDocument(document, writer);
		final int numStudents = detailEntries.size();

		for (int j = 0; j < detailEntries.size(); j++) {
			final TeacherCourseKey ctp = detailEntries.get(j);
			final Person teacher = ctp.teacher;
			final Course course = ctp.course;
			// Progress reporting is optional; when a reporter is given, cancellation is checked
			// before each detail page and progress is reported as j of the entry count.
			if (progressReporter2 != null) {
				progressReporter2.checkCanceled();
				progressReporter2.fireProgress(j, numStudents, i, i1, "Detailauswertungen generieren",
						"Generiere Auswertung: " + course.getName15() + " - " + teacher.getFormalName());
			}

			// Each detail page gets its own header, filled from footerText with its course and
			// teacher and set before newPage, so it applies to that page.
			setHeaderText(document, SettingSupport.fillAll(course, teacher, footerText));
			document.newPage();

			// The detail page links back to the overview row named pdflink_ followed by j + 1,
			// using the title and color passed in from writePdf.
			final LinkTarget link = new LinkTarget("pdflink_" + (j + 1), "detail", "overview", targetTitle, targetcolor);
			detailExporter.setWriterConfigurer(link);

			// The exporter is initialized again for this course and addressee before each execute.
			detailExporter.initialize(course, language, false);
			detailExporter.setAddressee(teacher);

			detailExporter.execute();

		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeWord(final WordprocessingMLPackage reportingPackage, final Language language, final ProgressReporter2 progress, final int start, final int end) {
		throw new UnsupportedOperationException("DocX not supported for " + getClass().getName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void exportFile(final ProgressReporter2 progress, final int i, final int i1, final Language language, final File file) {
		throw new UnsupportedOperationException("Pptx not supported for " + getClass().getName());
	}

	@Override
	public void onExport(final String fileName, final String separator, final String decimalSeparator, final String backSlashHandling, final TextEncoding textEncoding)
			throws DetailedException {
		// The file uses the given text encoding's charset, or UTF-8 when none is given;
		// try-with-resources closes it even when writing fails.
		try (PrintWriter out = Stuff.openPrintWriter(fileName,
				textEncoding != null ? textEncoding.getCharset() : StandardCharsets.UTF_8)) {
			final DecimalFormat df = IndicatorOverview.createDecimalFormat(KlausApplication.getDatabase(), IndicatorOverview.decimalPlaces);
			final CsvWriter<T> csvWriter = new CsvWriter<>(columns, separator, decimalSeparator, df, out);
			csvWriter.printHeader();
			final ArrayList<T> results = resultSet.getResults();
			// Row indices start at 1 and advance with each row.
			int i = 1;
			for (final T result : results) {
				csvWriter.printRow(result, i++);
			}
			// With two or more results, printRecord is called once more for the first result after
			// the numbered rows; a single result gets only its row.
			if (results.size() > 1) {
				csvWriter.printRecord(results.get(0));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart(final String path) {
		final TableBuilder2<T> builder2 = new TableBuilder2<>();
		// The XLSX export builds a row table from the same columns and results with the database's
		// decimal format, and writes it to path with a column width of 25.
		final RowTable table = builder2.buildTable(columns, resultSet.getResults(), evaluation, true, IndicatorOverview.createDecimalFormat(KlausApplication.getDatabase(), IndicatorOverview.decimalPlaces));
		final XlsxWriter exporter = new XlsxWriter();
		exporter.setWidth(25f);
		exporter.export(new File(path), table, null);
	}

	/**
	 * Write a warning for exams which did not have enough participants.
	 *
	 * @param document
	 *            the pdf document written to.
	 */
	private void writeLowRatingWarning(final Document document) {
		// The scores are sorted by evaluation name; when the list is empty nothing is written, not
		// even the title.
		final ArrayList<ScoreValue<?>> warnings = resultSet.getScores();
		warnings.sort((leftKey, rightKey) -> leftKey.getEvaluation().compareByName(rightKey.getEvaluation()));
		if (!warnings.isEmpty()) {
			final Paragraph p = new Paragraph();
			UnitConverter.addText(Course.getTermNamePlural() + " mit zu wenigen Bewertungen", report.getTitleFont(), p);
			p.setSpacingBefore(10);
			document.add(p);

			for (final ScoreValue<?> sourceHandler : warnings) {
				String evaluationName = sourceHandler.getEvaluation().getName15();
				// In this mode, each line also names the addressee.
				if (Initializer.isUnizensusMode()) {
					evaluationName += " - " + sourceHandler.getAddressee().getFormalName();
				}
				UnitConverter.addText(document, evaluationName, report.getBodyFont(),
						null, report.getRenderer());
			}
		}
	}

	@Override
	public void onPdfStart(final Document document, final PdfWriter writer) {
		// The superclass setup runs first, and then the configured header text and the footer are
		// set.
		super.onPdfStart(document, writer);
		setHeaderText(document, headerText);
		setFooter(document);
	}

	/**
	 * Sets the centered page number footer. A hook for e.g. subclasses.
	 */
	protected void setFooter(final Document document) {
		// Page numbers are framed by en dashes, which gives for example – 3 –.
		final PageNumberFooter footer = new PageNumberFooter("\u2013 ", " \u2013", report.getHeaderFont());
		footer.setBorder(Rectangle.NO_BORDER);
		footer.setAlignment(Element.ALIGN_CENTER);
		document.setFooter(footer);
	}

	/**
	 * Sets the page header with the given text. A hook for e.g. subclasses.
	 */
	protected void setHeaderText(final Document document, final String text) {
		document.setHeader(PdfDocumentUtils.createHeaderFooter(text, report.getHeaderFont()));

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<TeacherCourseKey> getSourceItems() {
		return this.teacherCourseKeys;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String shortTitle() {
		return shortTitleText;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getShortLabel() {
		return this.leftText;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLongLabel() {
		return this.rightText;
	}
}
