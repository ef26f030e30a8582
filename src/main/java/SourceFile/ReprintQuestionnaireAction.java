/*
 * Reprints the questionnaire PDF stored in the database for one exam and language. Callers set the
 * exam and language through setExamAndLanguage and the target through setPdfPath before calling
 * execute. execute exports the stored PDF to pdfPath or to a temporary file. It then optionally
 * draws recognition borders and form fields onto that file, and may combine two pages per sheet
 * and repeat the pages into pdfPath. The finished pdfPath is reported as the single result file.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import lombok.SneakyThrows;

import java.io.FileInputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReprintQuestionnaireAction extends ActionTask {
	
	private static final Logger logger = Logger.getLogger(ReprintQuestionnaireAction.class.getName());

	/**
	 * Set together with language in setExamAndLanguage; both select the stored questionnaire
	 * through getLanguageId.
	 */
	protected Course exam;
	private String pdfPath;
	/**
	 * Passed to repeatPdfPages, so it only matters when more than one sheet is produced.
	 */
	private DuplexAdjustment duplex = DuplexAdjustment.NO_DUPLEX;
	/**
	 * This field, firstPage, pageStart and pageEnd are the inputs BasePdfDocument.computeScore
	 * uses to get the sheet count.
	 */
	private boolean singleSided;
	private int firstPage = 1;
	private int pageStart;
	private int pageEnd;
	protected Language language;
	/**
	 * When true, the exported file is run through combineTwoPagesPerSheet before any repetition.
	 */
	private boolean makeCopy;
	
	public ReprintQuestionnaireAction() {
	}
	
	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}
	
	public void setExamAndLanguage(Course exam, Language language) {
		this.exam = exam;
		this.language = language;
	}
	
	@SuppressWarnings("deprecation")
	private boolean needsStamping() {
		// Stamping is needed only when the exam has results of type TYPE_CUSTOM in this language.
		return exam.hasResultsFor(QuestionnaireMode.TYPE_CUSTOM, language);
	}
	
	@SneakyThrows
	@Override
	public void execute() {
		// Checked first, because every later step reads from the exam.
		if (exam==null) {
			throw new ImportException("Keine Veranstaltung übergeben.");
		}
		fireProgress(40, "Fragebögen erneut drucken", "Lade aus der Datenbank");
		if (!exam.hasResultsFor(language)) {
			throw new ImportException("Zu dieser Veranstaltung wurde noch kein Fragebogen erzeugt");
		}
		// With exactly 1 sheet and no copy, the export goes straight to pdfPath and no later step
		// rewrites it. In every other case it goes to a temporary file that the copy or repeat
		// step turns into pdfPath.
		int sheets = BasePdfDocument.computeScore(firstPage, singleSided, exam, pageEnd, pageStart);
		String path;
		if (sheets==1 && !makeCopy) {
			path = pdfPath;
		} else {
			path = CoverPageBase.newTempPath();
		}
		
		fireProgress(80, getName(), "Erzeuge Fragebögen...");
		int questionnaireType = exam.getLanguageId(language);
		if (AnswerDao.hasPdf(questionnaireType)) {
			String saveFile = path;
			if (AnswerDao.exportPdf(questionnaireType, saveFile)==null) {
				throw new ImportException("Konnte Fragebogen nicht aus der Datenbank laden.");
			}
			// path now names where combineTwoPagesPerSheet writes: pdfPath for a single sheet, or
			// a second temporary file when repeatPdfPages still has to produce pdfPath.
			if (sheets==1) {
				path = pdfPath;
			} else {
				path = CoverPageBase.newTempPath();
			}
			if (needsStamping()) {
				Document document = new Document();
				try {
					PdfReader reader;
					// PdfReader(InputStream) reads the whole stream, so the input can be closed
					// before the stamper opens an output stream on the same file.
					try (FileInputStream in = new FileInputStream(saveFile)) {
						reader = new PdfReader(in);
					}
					PdfStamper stamper = new PdfStamper(reader, Stuff.openOutputStream(saveFile));
		            document.open();
					stampPages(stamper, document, language);
					// The stamper must be closed before FormFieldStamper reads saveFile, so that
					// it sees the stamped borders.
					stamper.close();
					FormFieldStamper fieldStamper = new FormFieldStamper(this.exam.getEvaluation(), null);
					fieldStamper.parkPage(saveFile, saveFile, exam, language);
				} catch (DocumentException e) {
					logger.log(Level.SEVERE, "while creating paper", e);
					// A DocumentException caused by AppException3 is reported as checkboxes that
					// are too small; any other cause gets the generic creation message.
					if (e.getCause() instanceof AppException3) {
						throw new DetailedException("Einige Ankreuzfelder haben zu wenig Platz, um beim Scannen zuverlässig erkannt zu werden.\n\nIm Musterfragebogen wird Ihnen angezeigt, welche Felder betroffen sind.");
					} else {
						throw new ImportException(Messages.getString("abstractcreatepq.er.couldnotcreatequest"), e);
					}
				} catch (ImportException df1) {
					throw df1;
				} catch (Throwable e) {
					ErrorReporter.report(Messages.getString("abstractcreatepq.er.couldnotcreatequest"), e, false, null, getClass());
					throw new ImportException(Messages.getString("abstractcreatepq.er.couldnotcreatequest"), e);
				} finally {
					PdfDocumentUtils.closeDocumentQuietly(document);
				}
			}
			if (makeCopy) {
				fireProgress(90, getName(), "Erzeuge Kopien");
				PdfDocumentUtils.combineTwoPagesPerSheet(saveFile, path);
				// Any repetition that follows now reads the combined file instead of the raw
				// export.
				saveFile = path;
			}
			if (sheets>1) {
				fireProgress(90, getName(), "Erzeuge Kopien");
				PdfDocumentUtils.repeatPdfPages(saveFile, sheets, pdfPath, duplex, new PdfEncryptionSettings(PrintOption.NONE));
			}
			logger.log(Level.FINE, "Fragebogen aus der DB in "+pdfPath+" gespeichert.");
			
			fireProgress(99, getName(), "Fertig");
			setResultFiles(List.of(new ResultFile(pdfPath)));
		} else {
			throw new DetailedException("Dieser Fragebogen ist nicht in der Datenbank gespeichert.");
		}
	}
	
	/**
	 * Draws the recognition corners on the under-layer of every page, 1-based as PdfReader
	 * numbers pages, as the questionnaire print does with its page borders.
	 */
	public void stampPages(PdfStamper stamper, Document document, Language language) {
		int numberOfPages = stamper.getReader().getNumberOfPages();
		for (int i=1; i<=numberOfPages; i++) {
			// PdfReader numbers pages from 1, so the loop runs from 1 to numberOfPages inclusive.
			PageBorderRenderer.drawBorder(stamper.getUnderContent(i), stamper.getReader().getPageSize(i), true);
		}
	}
	

	@Override
	public String getName() {
		return "Fragebögen erneut drucken";
	}
	
	@Override
	public String getImageIconName() {
		return "tb_print_again";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	public void setMakeCopy(boolean makeCopy) {
		this.makeCopy = makeCopy;
	}

}
