/*
 * Base for report exporters that hold a set of report listeners and a ReportLayout and write their
 * content to PDF, Word or a file, reporting progress over a given range. Most hooks here are
 * empty, and the document factories return plain defaults that subclasses can override. The Word
 * package is loaded from a DOCX template chosen from the first source item's course.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;

import java.io.File;
import java.util.Collection;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jetbrains.annotations.Nullable;

/**
 * Exportmodul zur Erzeugung von Berichten. Verwendet ein {@link ReportLayout} und unterschiedliche {@link AbstractReportListener} um
 * Inhalte zu generieren.
 *
 */
public abstract class EvaluationSet implements LabelProvider, ShortTitled {

	/**
	 * Set by subclasses through setReport.
	 */
	protected ReportLayout report;

	private AbstractReportListener[] listeners;

	private String title;

	protected EvaluationSet(AbstractReportListener[] listeners){
		this.listeners = listeners;
	}

	protected void setReport( ReportLayout r){
		report = r;
	}

	public AbstractReportListener[] getListeners(){
		return this.listeners;
	}

	public abstract void addListener( AbstractReportListener listener);

	/**
	 * Erzeugt eine Pdf-Datei.
	 */
	public abstract void writePdf( Document doc, PdfWriter pdfWriter,
	                               PdfContentByte backgroundWriter, Language l, ProgressReporter2 reporter,
	                               int progressStart, int progressEnd);

	/**
	 * Erzeugt eine Word-Datei
	 */
	public abstract void writeWord( WordprocessingMLPackage docx, Language language, ProgressReporter2 progressReporter2, int progressStart, int progressEnd) throws DataException2;

	/**
	 * Exportiert die Inhalte in die angegebene Datei.
	 */
	public abstract void exportFile( ProgressReporter2 progressReporter, int progressStart, int progressEnd, Language language, File f) throws DataException2;


	/**
	 * Default PDF settings with the print option NONE.
	 */
	protected PdfEncryptionSettings createDefaultOptions(){
		return new PdfEncryptionSettings( PrintOption.NONE);
	}

	public void onPdfStart(Document doc, PdfWriter writer){

	}

	public void onWordStart( WordprocessingMLPackage mainDocumentPackage){

	}

	public Document createDocument(){
		return new Document();
	}

	/**
	 * Only the first key from getSourceItems decides the template: its course's evaluation when
	 * the course is present. Otherwise the default-language lookup without an evaluation is used,
	 * as it also is when the keys are null or empty.
	 */
	public WordprocessingMLPackage createWordPackage() throws Docx4JException{
		Collection<TeacherCourseKey> keys = getSourceItems();

		File docx;
		if(keys != null && !keys.isEmpty()){
			TeacherCourseKey key = keys.iterator().next();
			docx = key.course != null ? EvalMode.DOCX_TEMPLATE.readFile((TextStore)key.course.getEvaluation())
					: EvalMode.DOCX_TEMPLATE.lookupFile((Evaluation) null, Language.getDefaultLanguage());
		}else{
			docx = EvalMode.DOCX_TEMPLATE.lookupFile((Evaluation) null, Language.getDefaultLanguage());
		}

		return DocxUtils.loadTemplate( docx);
	}

	public abstract Collection<TeacherCourseKey> getSourceItems();

	public void onExport(String filePath, String title, String creator, String subject, @Nullable TextEncoding encoding) throws DetailedException{

	}

	public void onStart( String title){

	}

	public String getTitle(){

		return this.title;
	}

	/**
	 * Returns true here; since the method is public and not final, a subclass can override it to
	 * refuse export.
	 */
	public boolean isExportable(){
		return true;
	}
}
