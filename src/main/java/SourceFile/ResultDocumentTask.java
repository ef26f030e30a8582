/*
 * Writes one result document per EvaluationSet in each format chosen in configure, which must run
 * before execute. For each evaluation, execute first runs every report listener of the set over
 * its teacher-course pairs through processEvaluation. Then, for exportable sets only, it writes
 * PDF, DOCX, PPTX, CSV and XLSX files under a shared base name and records the ratings in the
 * audit log when that event is logged. Progress is reported within a slice of 0 to 100 per
 * evaluation, and every file that was written ends up in setResultFiles. Any failure while writing
 * becomes a DetailedException carrying the original message.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Task implementation for the report on general evaluation results.
 */
public class ResultDocumentTask extends ActionTask
{

	private static final Logger LOGGER = Logger.getLogger(ResultDocumentTask.class.getName());

	/** The directory where the output file should be saved. */
	private File outputDirectory;

	/** The list of reports to include */
	private List<EvaluationSet> evaluations;

	private String title;

	/**
	 * Builds the base name when an evaluation has no title of its own.
	 */
	private FileNameProvider fileNaming;

	/**
	 * Only PDF until configure replaces it with a non-empty set whose extensions are all known.
	 */
	private EnumSet<ResultFormat> documentTypes = EnumSet.of(ResultFormat.PDF);

	/**
	 * When set, execute fails at once with its message and writes nothing.
	 */
	private LimitReachedException errorReason;

	/**
	 * Null until configure; execute then falls back to the canonical language.
	 */
	@Nullable
	private Language language;

	/** parameters required if the output type is CSV. */
	private Character separator;

	private Character quoteChar;

	private Character escapeChar;

	/**
	 * CSV text options handed unchanged to onExport; may be null.
	 */
	private TextEncoding csvOptions;

	/**
	 * execute and processEvaluation call checkCanceled before each evaluation, listener and pair.
	 */
	@Override
	public boolean cancelable()
	{
		return true;
	}

	@Override
	@SneakyThrows
	public void execute()
	{
		if (errorReason != null)
		{
			throw new DetailedException(errorReason.getMessage());
		}

		// No evaluations means nothing to compute, and this is reported before any cache or file
		// work.
		final int toDo = evaluations.size();
		if (toDo == 0)
		{
			throw new DetailedException(
				"Für die gewählten Auswertungseinstellungen sind keine Ergebnisse berechenbar.");
		}

		if (language == null)
			language = Language.CANONICAL_LANGUAGE;

		// clear the cache to assure we start fresh
		ResultCache.clearCache();

		// Start time, used only for the FINE-level duration log.
		long begin = System.currentTimeMillis();

		// the proportion of a single evaluation on the overall task
		final double part = (100.0 / toDo);
		final String shortTitle = getName();

		// Stays false unless at least one evaluation is exportable; otherwise the task fails after
		// the loop.
		boolean reportCreatable = false;
		List<String> outputFiles = new ArrayList<>();

		// over all result pages
		for (int evaluationNumber = 0; evaluationNumber < toDo; evaluationNumber++)
		{
			// cancel wished?
			checkCanceled();

			// Each evaluation owns an equal slice of 0 to 100. With 4 evaluations part is 25, so
			// index 2 spans 50 to 75, each bound cast to int.
			int wholeStart = (int) (evaluationNumber * part);
			int wholeEnd = (int) ((evaluationNumber + 1) * part);

			fireProgress(1.0, wholeStart, wholeEnd, shortTitle, shortTitle);

			EvaluationSet document = evaluations.get(evaluationNumber);

			// each sheet itself consists of multiple lists
			final AbstractReportListener[] listeners = document.getListeners();

			// progress counter for the listeners
			double listCounter = 1;
			// share of the progress per listener
			final double partPerListener = 70 / (listeners.length + 1);

			// The listener phase ends 1% into the slice: for 50 to 75 that is 50.25, truncated to
			// 50. Writing then reports from there to the slice end.
			int wholeListEnd = (int) (wholeStart + (0.01) * (wholeEnd - wholeStart));

			// run all listeners of this evaluation
			for (AbstractReportListener listener : listeners)
			{
				// cancel wished?
				checkCanceled();

				// Counters step by partPerListener, which comes from integer division: 3 listeners
				// give 70 / 4 = 17, so they run from 1 to 18, 18 to 35 and 35 to 52.
				processEvaluation(document, listener, listCounter, listCounter + partPerListener,
					wholeStart, wholeListEnd, shortTitle);

				listCounter += partPerListener;
			}

			// skip evaluations that are not to be exported
			if (!document.isExportable())
				continue;

			// Reached only for exportable sets; sets that are not exportable still had their
			// listeners run.
			reportCreatable = true;

			// all listeners are done, now the files are written
			fireProgress(wholeListEnd, wholeStart, wholeEnd, shortTitle, shortTitle);

			String outputName;
			// A set title names the file directly under the output directory; otherwise fileNaming
			// derives the name from the set, which also supplies the labels.
			String commitedName = document.getTitle();

			if (commitedName == null)
			{
				outputName = fileNaming.resolveFileName(outputDirectory, document, document, null);
			}
			else
			{

				File parent = outputDirectory;

				outputName = new File(parent, commitedName).getAbsolutePath();
			}

			// A trailing known extension is dropped because each format appends its own, so
			// "report.pdf" becomes "report" and then "report.pdf", "report.docx" and so on.
			outputName = stripExtension(outputName);

			try
			{
				TempFiles.createTempFile("cer", "pdf");
			}
			catch (IOException e)
			{
				LOGGER.log(Level.SEVERE, "tmpfile not creatable", e);
				throw new DataException(
					Messages.getString("createvalresults.er.could.not.create.tempfile"), e);
			}

			// Declared outside the try so the finally block can close, save and record them.
			String pdfName = null;
			String docxName = null;

			Document pdfDocument = null;
			WordprocessingMLPackage wordPackage = null;

			try
			{

				boolean wantPdf = documentTypes.contains(ResultFormat.PDF);
				boolean wantCsv = documentTypes.contains(ResultFormat.CSV);
				boolean wantDocx = documentTypes.contains(ResultFormat.DOCX);
				boolean wantPptx = documentTypes.contains(ResultFormat.PPTX);
				boolean wantXlsx = documentTypes.contains(ResultFormat.XLSX);

				if (wantPdf)
				{
					// The parent directory is ensured before the writer opens the file.
					pdfName = outputName + ".pdf";

					File pdfF = new File(pdfName);
					FileNameBuilder.ensureParentDirectory(pdfF.getParentFile(), pdfF.getName());

					pdfDocument = document.createDocument();

					PdfWriter writer = PdfWriter.getInstance(pdfDocument, Stuff.openOutputStream(pdfName));

					writer.setStrictImageSequence(true);

					// The set's default options and its onPdfStart hook are applied before the
					// document is opened.
					document.createDefaultOptions().apply(writer, pdfDocument);

					document.onPdfStart(pdfDocument, writer);

					pdfDocument.open();

					// Writing reports progress from the end of the listener phase to the slice
					// end; wholeStart + 1 * (wholeEnd - wholeStart) equals wholeEnd.
					document.writePdf(pdfDocument, writer, writer.getDirectContent(),
						language, this, wholeListEnd, wholeStart + (1) * (wholeEnd - wholeStart));
				}

				if (wantDocx)
				{
					// docx
					docxName = outputName + ".docx";

					File docxF = new File(docxName);
					FileNameBuilder.ensureParentDirectory(docxF.getParentFile(), docxF.getName());

					// The package is only built here; it is saved in the finally block.
					wordPackage = document.createWordPackage();
					document.onWordStart(wordPackage);

					document.writeWord(wordPackage, language, this, wholeListEnd,
						wholeStart + (1) * (wholeEnd - wholeStart));
				}

				if (wantPptx)
				{
					String name = outputName + ".pptx";

					File f = new File(name);
					FileNameBuilder.ensureParentDirectory(f.getParentFile(), f.getName());

					// PPTX, CSV and XLSX are written by the set and listed right away, so in
					// outputFiles they come before the PDF and DOCX, which are only added in the
					// finally block.
					document.exportFile(this, wholeListEnd, wholeStart + (1) * (wholeEnd - wholeStart),
						language, f);
					outputFiles.add(name);
				}

				if (wantCsv)
				{
					String csvName = outputName + ".csv";
					// Missing CSV characters fall back to ';' as separator, a double quote as
					// quote character, and CsvDelimiterPanel.DECIMAL_SEPARATOR_DEFAULT as escape.
					String sep;
					if (separator == null)
						sep = String.valueOf(';');
					else
						sep = String.valueOf(separator);

					String quote;
					if (quoteChar == null)
						quote = String.valueOf('"');
					else
						quote = String.valueOf(quoteChar);

					String esc;
					if (escapeChar == null)
						esc = String.valueOf(CsvDelimiterPanel.DECIMAL_SEPARATOR_DEFAULT);
					else
						esc = String.valueOf(escapeChar);

					document.onExport(csvName, sep, quote, esc, csvOptions);
					outputFiles.add(csvName);
				}

				if (wantXlsx)
				{
					String name = outputName + ".xlsx";

					document.onStart(name);
					outputFiles.add(name);
				}

				// The audit entry is built only when this event type is logged, and written only
				// when at least one rating was counted.
				if (AuditLog.isLogged(AuditEventType.GENERATE_SUMMARY_RESULT_DOC))
				{
					Collection<TeacherCourseKey> pairs = document.getSourceItems();
					int ratings = 0;

					for (TeacherCourseKey pair : pairs)
					{
						if (pair.active)
						{
							// Active pairs count the lecturer's ratings of the course, while inactive
							// pairs use the course's total count.
							ratings += pair.course.countResults(pair.teacher, true);
						}
						else
						{
							ratings += pair.course.countAllIncludingPending();
						}
					}

					if (ratings > 0)
					{
						// The message holds the short title, the short label, the long label cut
						// to 500 characters, each chosen format followed by " - ", then the count,
						// for example "... - pdf - csv - 12 votes".
						StringBuilder b = new StringBuilder();
						b.append(document.shortTitle());
						b.append(" ");
						b.append(document.getShortLabel());
						b.append(" ");
						b.append(Stuff.abbreviate(document.getLongLabel(), 500));
						b.append(" - ");
						if (wantPdf)
							b.append("pdf - ");
						if (wantDocx)
							b.append("docx - ");
						if (wantPptx)
							b.append("pptx - ");
						if (wantCsv)
							b.append("csv - ");
						if (wantXlsx)
							b.append("xlsx - ");
						b.append(ratings);
						b.append(" votes\n");

						AuditLog.logRatings(AuditEventType.GENERATE_SUMMARY_RESULT_DOC,
							b.toString(), pairs, AuditLog.RATING_FORMATTER);
					}
				}
			}
			catch (DocumentException e)
			{
				LOGGER.log(Level.SEVERE, "While creating document", e);
				// Clearing the reference keeps the finally block from closing this document and
				// from adding it to the output files.
				pdfDocument = null;
				throw new DetailedException(e.getMessage());
			}
			catch (DataException2 e2)
			{
				// Unlike the other branches, this one rethrows without logging.
				throw new DetailedException(e2.getMessage());
			}
			catch (Docx4JException e)
			{
				LOGGER.log(Level.SEVERE, "While creating document", e);
				throw new DetailedException(e.getMessage());
			}
			catch (Throwable e)
			{
				// Any other failure, errors included, is logged and rethrown with its message.
				LOGGER.log(Level.SEVERE, "While creating document", e);
				throw new DetailedException(e.getMessage());
			}
			finally
			{
				// The PDF is listed only when closing succeeds; if closing fails, the file is
				// deleted.
				if (pdfDocument != null && pdfDocument.isOpen())
				{
					try
					{
						pdfDocument.close();
						outputFiles.add(pdfName);
					}
					catch (ExceptionConverter eC)
					{
						new File(pdfName).delete();
						LOGGER.log(Level.SEVERE, "While saving pdf", eC);
					}
				}

				// Because it is saved in finally, a DOCX package that was already built is saved
				// even when a later format throws; it is listed only if saving succeeds.
				if (wordPackage != null)
				{
					File file = new File(docxName);
					try
					{
						DocxUtils.save(wordPackage, file);
						outputFiles.add(docxName);
					}
					catch (Docx4JException e)
					{
						LOGGER.log(Level.SEVERE, "While saving docx", e);
					}
				}
			}
		}

		// Stats are logged and the cache cleared even when no set was exportable, before that case
		// throws.
		ResultCache.logStats();
		ResultCache.clearCache();

		if (LOGGER.isLoggable(Level.FINE))
		{
			long duration = System.currentTimeMillis() - begin;
			LOGGER.log(Level.FINE, "Creating this document took "
				+ Stuff.formatDuration(duration / 1000));
		}

		fireProgress(100, shortTitle, shortTitle);

		if (!reportCreatable)
		{
			throw new DetailedException(
				"Für die gewählten Auswertungseinstellungen sind keine Ergebnisse berechenbar.");
		}

		// Each collected path becomes a ResultFile, in the order the paths were added.
		setResultFiles(outputFiles.stream().map(ResultFile::new).toList());
	}

	/**
	 * Only the first matching extension in Stuff.DOCUMENT_EXTENSIONS is handled, and
	 * String.replace removes every occurrence of that suffix text in the path. A name with no such
	 * ending is returned unchanged.
	 */
	private String stripExtension(String input)
	{
		for (String e : Stuff.DOCUMENT_EXTENSIONS)
		{
			String end = "." + e;
			if (input.endsWith(end))
			{
				input = input.replace(end, "");
				break;
			}
		}
		return input;
	}

	/**
	 * Runs a listener over all source items of an evaluation and reports the progress.
	 *
	 * @param document evaluation
	 * @param listener listener to run
	 * @param from progress value at the start
	 * @param partGemEnd progress value at the end
	 * @param gemStart start of the overall progress range
	 * @param gemEnd end of the overall progress range
	 * @param headline headline of the progress
	 */
	private void processEvaluation(EvaluationSet document, AbstractReportListener listener,
		double from, double partGemEnd, double gemStart, double gemEnd, String headline)
	{

		// Pairs are read once and drive both the per-item step and the loop.
		final Collection<TeacherCourseKey> pairs = document.getSourceItems();

		double sLCounter = from;

		// progress step per source item
		double sStep = (partGemEnd - 10 - from) / pairs.size();

		// Each pair advances the counter by (partGemEnd - 10 - from) / pairs.size(). For example,
		// from 1 to 18 with 7 pairs gives 1 per pair and leaves 10 for the final step. With no
		// pairs the loop is skipped and the counter stays at from.
		for (TeacherCourseKey pair : pairs)
		{
			// cancel wished?
			checkCanceled();

			fireProgress(sLCounter, partGemEnd, gemStart, gemEnd, headline,
				"Veranstaltung: " + pair.course.getDisplayName());

			sLCounter += sStep;

			Person entry = pair.teacher;

			// For each pair, the listener is prepared with its course and teacher, registered with
			// the set, then built, in that order.
			listener.prepare(pair.course, entry);

			document.addListener(listener);

			listener.build();
		}

		fireProgress(sLCounter, partGemEnd, gemStart, gemEnd, headline, "Berechne Summenwerte");
		// Runs once after all pairs, with the same progress values and text that were just
		// reported.
		listener.drawCell(this, sLCounter, partGemEnd, gemStart, gemEnd, headline, "Berechne Summenwerte");
	}

	@Override
	public String getName()
	{
		// An explicit title wins. Otherwise the dialog title is used, with " erzeugen" appended
		// unless it already contains "rzeug", so "Bericht" becomes "Bericht erzeugen". Without a
		// dialog title, a message text is returned.
		if (title != null)
			return title;
		final String at = this.getActionDialogTitle();
		if (at == null)
			return Messages.getString("createvalresults.ti.gen.global.result");//$NON-NLS-1$
		return at.contains("rzeug") ? at : at + " erzeugen";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}

	public void configure(String outputDir, List<EvaluationSet> evaluations, LimitReachedException errorReason,
		FileNameProvider fileNaming, @NotNull EnumSet<ResultFormat> documentTypes, Character separator,
		Character quoteChar, Character escapeChar, @Nullable TextEncoding csvOptions, @NotNull Language language)
	{
		this.outputDirectory = new File(outputDir);
		this.evaluations = evaluations;
		this.errorReason = errorReason;
		this.fileNaming = fileNaming;

		// These checks run after output directory, evaluations, error and naming are already
		// stored. A rejected call therefore leaves those updated while the remaining fields keep
		// their earlier values.
		if (documentTypes.isEmpty())
		{
			throw new IllegalStateException("No ResultDocumentType selected");
		}

		// findUnsupportedType runs twice, once for the test and once for the message.
		if (findUnsupportedType(documentTypes) != null)
		{
			throw new IllegalStateException(
				"Illegal ResultDocumentType: " + findUnsupportedType(documentTypes));
		}

		this.documentTypes = documentTypes;

		this.separator = separator;
		this.quoteChar = quoteChar;
		this.escapeChar = escapeChar;
		this.csvOptions = csvOptions;

		this.language = language;
	}

	public void configure(String outputDir, List<EvaluationSet> evaluations, LimitReachedException errorReason,
		FileNameProvider fileNaming, EnumSet<ResultFormat> documentTypes, Character separator,
		Character quoteChar, Character escapeChar, @NotNull Language language)
	{
		// Overload without CSV options; passes null for them.
		configure(outputDir, evaluations, errorReason, fileNaming, documentTypes, separator, quoteChar,
			escapeChar, null, language);
	}

	@Nullable
	private ResultFormat findUnsupportedType(EnumSet<ResultFormat> documentTypes)
	{
		// Yields the first format whose extension ResultFormat does not know, or null when all are
		// known.
		StreamEx<ResultFormat> s = StreamEx.of(documentTypes);
		s = s.filter(e -> !ResultFormat.isKnownExtension(e.getExtension()));
		return s.findFirst().orElse(null);
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
