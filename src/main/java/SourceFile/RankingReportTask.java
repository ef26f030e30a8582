/*
 * Builds a ranking report for the persons that an Area2 matches. configureWithFilters stores the
 * filters and takes any unset limits from the ReportSettings of the area's unpublished
 * evaluations. execute then finds the persons, lets PersonRankingCache rank them, and writes a PDF
 * table, a PDF histogram chart, or both. The results and scores fields are filled by execute
 * before either PDF method reads them, and every text comes from the settings read through context
 * in the chosen language. Files are named from the configured output or, without one, created as
 * temporary files, and are handed over through setResultFiles.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

public class RankingReportTask extends ActionTask
{

	private static final Logger LOGGER = Logger.getLogger(RankingReportTask.class.getName());

	/**
	 * Area whose matching persons are ranked; its unpublished evaluations become context.
	 */
	private Area2 source;

	/**
	 * Every ReportSettings lookup reads from here, so it has to be set before any setting is read.
	 */
	private Evaluation context;

	/**
	 * Passed to the person search and put into the "bereich" placeholder of every text; null when
	 * the given filter was blank.
	 */
	private String nameFilter;

	private Date fromDate;

	private Date toDate;

	/**
	 * Number of place columns in the list and the limit handed to computeRanks; above 7 it also
	 * turns list pages to landscape.
	 */
	private int maxPlace;

	private boolean includeInactive;

	/**
	 * When true, execute replaces each entry's sort name with the teacher column title plus its
	 * position.
	 */
	private boolean numbered;

	private boolean withList;

	private boolean withChart;

	/**
	 * Ranked entries in report order; replaced on each execute and read by both PDF methods.
	 */
	private List<RankingEntry2> results = new ArrayList<>();

	private FileNameProvider listFileNaming;

	private FileNameProvider chartFileNaming;

	/**
	 * Stays null when no output was configured, which makes resolveOutputFile fall back to
	 * temporary files.
	 */
	private File outputFile;

	private List<ColumnDefinition<RankingEntry2>> columns = new ArrayList<>();

	/**
	 * Handed to the file namer when an output name is resolved.
	 */
	private ShortTitled title = () -> "Bereichs-Ranglisten-Längsschnitt";

	/**
	 * Supplies empty short and long labels to the file namer.
	 */
	private LabelProvider labelProvider = new EmptyLabelProvider();

	/**
	 * Non-null averages of the ranked entries in ranking order; the chart is drawn from these and
	 * sized by their count, which can be lower than the number of entries.
	 */
	private List<Double> scores;

	// language of the generated texts
	private Language language;


	public void configure(Area2 source, String inputFilter, Date startDate, Date finalDate,
		boolean makeList, boolean makeChart, String output, TemplateFileNamer listFileNaming,
		TemplateFileNamer chartFileNaming)
	{
		// Passing null for the three optional filters makes configureWithFilters take MAX_COURSES,
		// INCLUDE_TUTORS and ANONYMIZE_TEACHERS from the settings.
		configureWithFilters(source, inputFilter, startDate, finalDate, null, null, null, makeList,
			makeChart, output, listFileNaming, chartFileNaming);
	}

	/**
	 * Fills the filters from the arguments; a null maxResults, includeInactive or
	 * useCachedEvaluation falls back to the matching ReportSettings value of the unpublished
	 * evaluations of source. inputFilter must not be null, since it is trimmed.
	 */
	public void configureWithFilters(Area2 source, String inputFilter, Date startDate, Date finalDate,
		Integer maxResults, Boolean includeInactive, Boolean useCachedEvaluation, boolean makeList,
		boolean makeChart, String output, FileNameProvider listFileNaming, FileNameProvider chartFileNaming)
	{
		// Assigned first because the fallback suppliers below read context.
		this.context = source.getUnpublishedEvaluations();

		this.source = source;

		// empty string equals null
		if (inputFilter.trim().isEmpty())
			this.nameFilter = null;
		else
			this.nameFilter = inputFilter;

		this.fromDate = startDate;
		this.toDate = finalDate;

		// The supplier runs only when the argument is null, so an explicit false is kept rather
		// than replaced by the setting.
		this.includeInactive = Objects.requireNonNullElseGet(includeInactive,
			() -> ReportSettings.INCLUDE_TUTORS.getBoolean(context));
		this.numbered = Objects.requireNonNullElseGet(useCachedEvaluation,
			() -> ReportSettings.ANONYMIZE_TEACHERS.getBoolean(context));
		this.withList = makeList;
		this.withChart = makeChart;
		// A null output leaves outputFile unchanged, which is null on a fresh task.
		if (output != null)
		{
			this.outputFile = new File(output);
		}
		this.listFileNaming = listFileNaming;
		this.chartFileNaming = chartFileNaming;
		this.maxPlace = Objects.requireNonNullElseGet(maxResults, () -> ReportSettings.MAX_COURSES.getInt(context));
	}

	/**
	 * Rebuilds the columns from scratch: a label, the mean, then one indexed column per place.
	 * With maxPlace 3 that gives five columns, the places using indexes 0 to 2. Titles are read in
	 * the task's language, so this must run after execute has set it.
	 */
	private void buildColumns()
	{
		columns.clear();
		columns.add(new LabelColumn(ReportSettings.TEACHER_COLUMN_TITLE.getText(context, language)));
		columns.add(new DoubleColumn(ReportSettings.MEAN_COLUMN_TITLE.getText(context, language)));

		// list places at the end
		for (int i = 0; i < maxPlace; i++)
		{
			columns.add(new IndexedDoubleColumn(ReportSettings.COURSE_COLUMN_PREFIX.getText(context, language), i));
		}
	}

	@Override
	public void execute() throws DetailedException
	{
		// A task configured without a language falls back to the default language.
		if (language == null)
			language = Language.getDefaultLanguage();

		// The cache is cleared before ranking and again after both PDFs are written, so values
		// from one run are not reused in the next.
		ResultCache.clearCache();
		results.clear();

		// An empty match list stops the task with a message before any ranking or file work.
		List persons = source.getMatches(nameFilter, fromDate, toDate, includeInactive);
		if (persons.isEmpty())
			throw new DetailedException(
				"Es wurden keine Personen gefunden, die den Kriterien des Bereichs-Ranglisten-Längsschnitts entsprechen.");

		PersonRankingCache ranking = new PersonRankingCache();
		// Vote, response-rate and value-range thresholds come from the settings of context; the
		// same settings are printed into both subtitles later.
		ranking.calculatePersonRanks(persons, this, 0, 50, ReportSettings.MIN_VOTES.getInt(context),
			ReportSettings.MIN_RESPONSE_RATE.getInt(context), ReportSettings.WORST_VALUE.getInt(context),
			ReportSettings.BEST_VALUE.getInt(context));
		// A new list holds the rankings in the order the cache returns them.
		results = new ArrayList<>(ranking.getRankings());

		final int total = results.size();
		scores = new ArrayList<>(total);
		for (int i = 0; i < total; i++)
		{

			RankingEntry2 rank = results.get(i);

			// Position is index plus one, so the third entry gets the teacher column title
			// followed by " 3".
			if (numbered)
				rank.setSortName(ReportSettings.TEACHER_COLUMN_TITLE.getText(context, language) + " " + (i + 1));

			// Each entry works out its ranks up to maxPlace before any PDF is built.
			rank.computeRanks(maxPlace);

			Double average = rank.getAverage();
			// Entries without an average are skipped, so scores can be shorter than results.
			if (average != null)
			{
				scores.add(average);
			}
		}

		List<ResultFile> resultFiles = new ArrayList<>();

		// The list PDF is created before the chart, and resultFiles keeps that order.
		if (withList)
		{
			resultFiles.add(createListPdf());
		}

		if (withChart)
		{
			resultFiles.add(createChartPdf());
		}

		ResultCache.logStats();
		ResultCache.clearCache();

		setResultFiles(resultFiles);
	}

	/**
	 * SneakyThrows lets checked exceptions from resolveOutputFile and the catch block escape
	 * without being declared.
	 */
	@SneakyThrows
	private ResultFile createChartPdf()
	{
		// Each PDF resolves its own file through its own namer.
		File outputFile = resolveOutputFile(chartFileNaming);

		Document currentPdf = null;
		try
		{

			String headerTemplate = ReportSettings.GRAPHIC_HEADER.getText(context, language);
			// Header and title get the filter as "bereich" and then have any remaining
			// placeholders resolved.
			String header = Stuff.resolvePlaceholders(
				Stuff.replacePlaceholder(headerTemplate, "bereich", nameFilter));

			String titleTemplate = ReportSettings.GRAPHIC_TITLE.getText(context, language);
			String title = Stuff.resolvePlaceholders(Stuff.replacePlaceholder(titleTemplate, "bereich", nameFilter));

			String subTitleTemplate = ReportSettings.GRAPHIC_INTRO.getText(context, language);
			String subtitle = Stuff.replacePlaceholder(subTitleTemplate, "bereich", nameFilter);
			// The subtitle shows the same vote, response-rate and value-range settings that were
			// passed to the ranking.
			subtitle = Stuff.replacePlaceholder(subtitle, "minBew", "" + ReportSettings.MIN_VOTES.getInt(context));
			subtitle = Stuff.replacePlaceholder(subtitle, "minBewPerc",
				"" + ReportSettings.MIN_RESPONSE_RATE.getInt(context));
			subtitle = Stuff.replacePlaceholder(subtitle, "schlechtesterWert",
				"" + ReportSettings.WORST_VALUE.getInt(context));
			subtitle = Stuff.resolvePlaceholders(Stuff.replacePlaceholder(subtitle, "besterWert",
				"" + ReportSettings.BEST_VALUE.getInt(context)));

			// Bar width in cm grows by 1.5 per score and is capped at 26, so 10 scores give 15 cm
			// and 20 scores give 26 cm.
			float barWidth = Math.min(26f, scores.size() * 1.5f);
			float w = UnitConverter.cmToPoints(barWidth);
			float h;
			// if width is smaller than A4 width, the chart will created in portrait mode
			if (w < UnitConverter.cmToPoints(17f))
			{
				// Both sides are compared in points. A width below 17 cm goes on a portrait A4
				// page with 1.5 times the landscape height. 15 cm lands here; 26 cm takes the
				// landscape branch.
				h = w * 0.3846154f * 1.5f;
				currentPdf = new Document(PageSize.A4);
			}
			else
			{
				h = w * 0.3846154f;
				currentPdf = new Document(PageSize.A4.rotate());
			}

			// Header, footer and encryption are all set on the document before open is called.
			PdfWriter writer = PdfWriter.getInstance(currentPdf, Stuff.createOutputStream(outputFile));
			// Keeps images in the order they were added relative to the surrounding text.
			writer.setStrictImageSequence(true);

			Paragraph headerP = new Paragraph();
			UnitConverter.fillParagraph(header, PdfDocumentUtils.getSmallFont(context), headerP);

			// false means the header carries no page number.
			HeaderFooter headerHF = new HeaderFooter(headerP, false);
			headerHF.setAlignment(Element.ALIGN_CENTER);
			headerHF.setBorder(Rectangle.NO_BORDER);
			currentPdf.setHeader(headerHF);

			PageFooter footer = new PageFooter("– ", " –", PdfDocumentUtils.getSmallFont(context));
			footer.setBorder(Rectangle.NO_BORDER);
			footer.setAlignment(Element.ALIGN_CENTER);
			currentPdf.setFooter(footer);

			new PdfEncryptionSettings(PrintOption.NONE).apply(writer, currentPdf);

			currentPdf.open();

			PdfContentByte cb = writer.getDirectContent();

			Paragraph titleParagraph = new Paragraph();
			UnitConverter.fillParagraph(title, PdfDocumentUtils.getHeadingFont(context), titleParagraph);
			titleParagraph.setAlignment(Element.ALIGN_CENTER);
			titleParagraph.setSpacingAfter(20f);
			currentPdf.add(titleParagraph);

			UnitConverter.addText(currentPdf, subtitle, PdfDocumentUtils.getSmallFont(context), null);

			Paragraph distance = new Paragraph("");
			// Empty paragraph that only adds two centimetres of space before the chart.
			distance.setSpacingAfter(UnitConverter.cmToPoints(2f));
			currentPdf.add(distance);

			FontSpec font = PdfDocumentUtils.getTinyFont(context);
			double fontHeight = 2.0;
			// Drawn from scores at the computed width and height, with the threshold and colour
			// taken from the settings.
			Image chartImage = HistogramImages.createHistogramImage(scores,
					ReportSettings.GRAPH_THRESHOLD.getDouble(context), ReportSettings.GRAPH_BELOW_COLOR.getColor(context),
					cb, w, h, fontHeight, font);
			chartImage.setAlignment(Element.ALIGN_CENTER);
			chartImage.setSpacingBefore(UnitConverter.cmToPoints(2f));

			currentPdf.add(chartImage);

			Paragraph ph = new Paragraph("Platzierung");
			ph.setAlignment(Element.ALIGN_CENTER);
			currentPdf.add(ph);

		}
		catch (DocumentException e)
		{
			LOGGER.log(Level.SEVERE, "", e);
			// Dropping the reference keeps the finally block from closing a document whose
			// generation failed.
			currentPdf = null;
			throw new DataException("Fehler in der PDF-Generierung");
		}
		finally
		{

			// On the normal path, closing finishes the PDF file.
			if (currentPdf != null)
				currentPdf.close();
		}

		return new ResultFile(outputFile);
	}

	@SneakyThrows
	private ResultFile createListPdf()
	{

		// The list gets its own file, resolved through the list namer.
		File outputFile = resolveOutputFile(listFileNaming);

		// One timestamp serves header, title and subtitle, so their filled dates match.
		final Date now = new Date();

		String headerTemplate = ReportSettings.HEADER.getText(context, language);
		String header = Stuff.replacePlaceholder(headerTemplate, "bereich", nameFilter);
		header = SettingSupport.fillDates(header, now);

		String titleTemplate = ReportSettings.TITLE.getText(context, language);
		String title = Stuff.replacePlaceholder(titleTemplate, "bereich", nameFilter);
		title = SettingSupport.fillDates(title, now);

		String footer2Template = ReportSettings.LEGEND.getText(context, language);
		// The legend is printed as configured, with no placeholders filled.
		String footer2 = footer2Template;

		String subTitleTemplate = ReportSettings.INTRO.getText(context, language);
		String subtitle = Stuff.replacePlaceholder(subTitleTemplate, "bereich", nameFilter);
		subtitle = Stuff.replacePlaceholder(subtitle, "minBew", "" + ReportSettings.MIN_VOTES.getInt(context));
		subtitle = Stuff.replacePlaceholder(subtitle, "minBewPerc",
			"" + ReportSettings.MIN_RESPONSE_RATE.getInt(context));
		subtitle = Stuff.replacePlaceholder(subtitle, "schlechtesterWert",
			"" + ReportSettings.WORST_VALUE.getInt(context));
		subtitle = Stuff.replacePlaceholder(subtitle, "besterWert", "" + ReportSettings.BEST_VALUE.getInt(context));
		subtitle = SettingSupport.fillDates(subtitle, now);

		Document currentPdf = null;
		try
		{

			// More than 7 places switches to landscape; for example 8 places give 10 columns.
			if (maxPlace > 7)
				currentPdf = new Document(PageSize.A4.rotate());
			else
				currentPdf = new Document(PageSize.A4);

			PdfWriter writer = PdfWriter.getInstance(currentPdf, Stuff.createOutputStream(outputFile));
			writer.setStrictImageSequence(true);

			Paragraph headerP = new Paragraph();
			UnitConverter.fillParagraph(header, PdfDocumentUtils.getSmallFont(context), headerP);

			HeaderFooter headerHF = new HeaderFooter(headerP, false);
			headerHF.setAlignment(Element.ALIGN_CENTER);
			headerHF.setBorder(Rectangle.NO_BORDER);
			currentPdf.setHeader(headerHF);

			PageFooter footer = new PageFooter("– ", " –", PdfDocumentUtils.getSmallFont(context));
			footer.setBorder(Rectangle.NO_BORDER);
			footer.setAlignment(Element.ALIGN_CENTER);
			currentPdf.setFooter(footer);

			new PdfEncryptionSettings(PrintOption.NONE).apply(writer, currentPdf);

			currentPdf.open();

			PdfContentByte cb = writer.getDirectContent();

			Paragraph titleParagraph = new Paragraph();
			UnitConverter.fillParagraph(title, PdfDocumentUtils.getHeadingFont(context), titleParagraph);
			titleParagraph.setAlignment(Element.ALIGN_CENTER);
			titleParagraph.setSpacingAfter(10f);
			currentPdf.add(titleParagraph);

			UnitConverter.addText(currentPdf, subtitle, PdfDocumentUtils.getSmallFont(context), null);

			// Columns are built here, where language has already been set by execute.
			buildColumns();
			TableBuilder<RankingEntry2> table = new TableBuilder<>(columns, currentPdf, cb,
				new ReportLayout(context));
			table.buildHeader(false, 4f, 4f, false);

			// Ranks start at 1 and follow the order of results.
			int rank = 1;
			for (RankingEntry2 result : results)
			{
				table.addRow(result, rank++, 4f, 4f, false, null);
			}
			table.finish();

			UnitConverter.addText(currentPdf, footer2, PdfDocumentUtils.getSmallFont(context), null);

		}
		catch (DocumentException e)
		{
			LOGGER.log(Level.SEVERE, "", e);
			currentPdf = null;
			throw new DataException("Fehler in der PDF-Generierung");
		}
		finally
		{

			if (currentPdf != null)
				currentPdf.close();
		}

		return new ResultFile(outputFile);
	}

	/**
	 * With an output set, the namer builds the name from it, the title, the empty labels and the
	 * filter, and ".pdf" is appended when the name does not end in pdf. For example "ranking"
	 * becomes "ranking.pdf", while "ranking.pdf" stays as it is.
	 */
	private File resolveOutputFile(FileNameProvider namer)
			throws DataException
	{
		if (outputFile != null)
		{
			String outputAbsolute = namer.resolveFileName(outputFile, title, labelProvider, nameFilter);
			if (!outputAbsolute.endsWith("pdf"))
			{
				return new File(outputAbsolute + ".pdf");
			}
			return new File(outputAbsolute);
		}

		// Without an output, each call creates a separate temporary file, so the list and the
		// chart never share one.
		try
		{
			return TempFiles.createTempFile("cer", "pdf");
		}
		catch (IOException e)
		{
			LOGGER.log(Level.SEVERE, "tmpfile not creatable", e);
			throw new DataException("Konnte Temp-Datei nicht schreiben", e);
		}
	}

	@Override
	public String getName()
	{
		return "Personen finden";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}
}
