/*
 * Renders the ranking held by a ScoreCollector as PDF, Word or CSV. The constructor registers the
 * collector as the only listener of the evaluation set, and addListener replays the question rows
 * of the collector's current course to a given listener. The PDF and Word outputs print a mean
 * line filled from the collector's average, then one line per entry of sortedResults, which sorts
 * the collector's list in place each time. onPdfStart sets a centred page header and a page-number
 * footer on the document, and writePdf adds the body.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

/**
* Gibt die Rangliste eines ScoreCollector als PDF, Word-Dokument oder CSV-Datei aus.
*/
public class ScoreReport extends EvaluationSet {
	private static final Logger LOG = Logger
			.getLogger(ScoreReport.class.getName());

	private Collection<TeacherCourseKey> questionGroups;
	
	private ScoreCollector scores;
	
	/** Überschrift des Dokuments. */
	private String title3;
	
	private String name, description;

	private String headerText;
	
	/** Vorlage für die Mittelwertzeile mit dem Platzhalter rankmean. */
	private String rankKey;
	
	public ScoreReport(ScoreCollector scores, String headerText, String titleKey, String rankKey, Collection<TeacherCourseKey> questionGroups,
    				String name, String description) {
		super(new AbstractReportListener[] { scores });
		this.questionGroups = questionGroups;
		
		this.rankKey = rankKey;
		
		this.scores = scores;
		
		this.headerText = headerText;
		this.title3 = titleKey;

		this.name = name;
		this.description = description;
	}
	
	@Override
	public void addListener(AbstractReportListener listener) {
		// collectQuestions yields an empty vector when prepare excluded the current course, so
		// then no row is visited.
		for (QuestionnaireRow row : scores.collectQuestions()) {
			row.accept(listener);
		}
	}

	@Override
	public void writePdf(Document doc, PdfWriter writer, PdfContentByte cb,
			Language currentLanguage, ProgressReporter2 mon,
			int step, int steps) {
		Evaluation q = Application.getDatabase();
		// Both sizes are read from the RankingReport settings of the current database: the base
		// size for all text lines, the title size for the heading.
		FontSpec f = FontSpec.of(q, RankingReport.baseFontSize.getInt(q), Font.NORMAL);
		FontSpec titlef = FontSpec.of(q, RankingReport.titleFontSize.getInt(q), Font.NORMAL);
		
		PageImagePair logos = EvalMode.createLogos(q);
		int alignment = !logos.hasFirstImage() && !logos.hasFirstImage() ? 1 : 0;
		
		PdfDocumentUtils.addHeaderBlockLayout(title3, alignment, titlef, "", f, FontSpec.withStyle(f, Font.BOLD), doc, writer, logos);
		
		// Mittelwertzeile
		String averageLbl = Stuff.replaceVariable(rankKey, "rankmean", scores.formattedAverage());
		LineSpacingDefaults.addFormula(doc, averageLbl, f, null);
		
		// Sorted with the collector's RankSortOrder comparator, so the order depends on how
		// configureFull was called.
		for (RankingEntry score : scores.sortedResults()) {
			String formatResult = scores.formatResult(score);
			LineSpacingDefaults.addFormula(doc, formatResult, f, null);
		}
	}
	
	@Override
	public void writeWord(WordprocessingMLPackage wmlp,
			Language currentLanguage, ProgressReporter2 mon,
			int step, int steps) {
		ReportStyles style = ReportStyles.forDocument(wmlp);
		// Same content as the PDF, but with the heading and standard styles of the document and no
		// logos, header or footer.
		DocxUtils.addParagraph(wmlp.getMainDocumentPart(), this.title3, style.headingStyle());
		String averageLbl = Stuff.replaceVariable(rankKey, "rankmean", scores.formattedAverage());
		DocxUtils.addParagraph(wmlp.getMainDocumentPart(), averageLbl, style.standardStyle(), style);
		for (RankingEntry score : scores.sortedResults()) {
			DocxUtils.addParagraph(wmlp.getMainDocumentPart(), scores.formatResult(score), style.standardStyle(), style);
		}
	}

	@Override
	public void exportFile(ProgressReporter2 mon, int step, int steps,
			Language lang, File f) {
		throw new UnsupportedOperationException(
				"Pptx not supported for " + this.getClass().getName());
	}
	
    /**
     * Schreibt eine CSV-Datei.
     * 
     * @param fileName Ausgabedatei
     * @param delim Trennzeichen
     * @param enc Kodierung; ohne Angabe UTF-8
     */
	@Override
	public void onExport(String fileName, String preamble, String delim,
			String removeCr, TextEncoding enc)
			throws DetailedException {
		// try-with-resources closes the writer even if a column or row fails; without an encoding
		// the file is written as UTF-8.
		try (PrintWriter writer = Stuff.createPrintWriter(fileName,
				enc != null ? enc.getCharset() : StandardCharsets.UTF_8)) {
			List<ColumnDefinition<RankingEntry>> columns = new ArrayList<ColumnDefinition<RankingEntry>>();
			columns.add(new PointsColumn3());
			columns.add(new NumberColumn2());
			columns.add(new EventNameColumn2());
			columns.add(new LecturerColumn2());
			columns.add(new CategoryColumn8());
			columns.add(new EventTypeColumn3());
			// One attribute column per configured attribute, numbered from 1 up to the count
			// inclusive; with 3 attributes this adds columns 1, 2 and 3.
			for (int idx = 1; idx <= Initializer.getAttributeCount(); ++idx) {
				columns.add(new AttributeColumn(idx));
			}
			columns.add(new PersonRatingCountColumn());
			columns.add(new EventRatingCountColumn());
			columns.add(new ParticipantCountColumn2());

			// The collector's DecimalFormat is passed in, so numbers carry the configured
			// decimals, e.g. 2 decimals give the pattern #0.00.
			CsvWriter csv = new CsvWriter(columns, preamble, delim,
					scores.getFormat(), writer);
			
			csv.printHeader();
			
			int rank = 1;
			List<RankingEntry> results = scores.sortedResults();
			for (RankingEntry row : results) {
				csv.printRow(row, rank);
			}
			
			// Receives the first sorted entry, or null when there are none.
			csv.printRecord(results.isEmpty() ? null : results.get(0));
		}
	}
	
	@Override
	public void onPdfStart(Document document, PdfWriter writer) {
		// The superclass setup runs first; the header and footer set below apply to the document's
		// pages.
		super.onPdfStart(document, writer);
		Paragraph heading = new Paragraph();
		Evaluation q = Application.getDatabase();
		FontSpec headerFontSpec = FontSpec.of(q, 
				RankingReport.headerFontSize.getInt(q), Font.NORMAL);
		
		LineSpacingDefaults.addPlainText(headerText, headerFontSpec, heading);
		
		HeaderFooter header = new HeaderFooter(heading, false);
		header.setAlignment(Element.ALIGN_CENTER);
		header.setBorder(HeaderFooter.NO_BORDER);
		document.setHeader(header);

		HeaderFooter pageNumber = new PageFooter("– ", " –", PdfDocumentUtils.getSmallFont(q));
		pageNumber.setBorder(HeaderFooter.NO_BORDER);
		pageNumber.setAlignment(Element.ALIGN_CENTER);
		document.setFooter(pageNumber);
	}

	@Override
	public Collection<TeacherCourseKey> getSourceItems() {
		return this.questionGroups;
	}

	@Override
	public String shortTitle() {
		// Shares the short title of the RankingReport singleton.
		return RankingReport.getInstance().shortTitle();
	}

	@Override
	public String getShortLabel() {
		return this.name;
	}

	@Override
	public String getLongLabel() {
		return this.description;
	}

	@Override
	public boolean isExportable() {
		// Sorts the results as a side effect; true only when the collector has at least one entry.
		return ! scores.sortedResults().isEmpty();
	}
}
