/*
 * Renders a questionnaire, or a document derived from one, into a PDF file with iText, and for
 * printed questionnaires stores a record that describes every answer field. Configuration must
 * come first through initialize (or configure and setCourse) and setOutputPath. execute then runs
 * one pass: it resets state and builds and indexes the rows, then writes the header, rows, body,
 * trailer and appendix, with a page event attached. It then stamps overlays onto the file and
 * saves the record with the XML from describeFields. The state fields are shared with the page
 * event and PaperBlockWriter, which call back into the package and protected hooks, and subclasses
 * change the layout by overriding those hooks.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the paper renderers: lays out the rows of a questionnaire (or of a document built from
 * it) into a PDF file with iText. Every answer field is drawn as a chunk or cell carrying a generic
 * tag "&lt;question&gt;;&lt;index&gt;;&lt;type&gt;;&lt;otype&gt;"; the page event (by default a
 * {@link QuestionPageEventHandler}) records where the tags land, so the recognition can find the
 * fields again. The subclasses change the layout through the protected hooks.
 */
public class CoverPageBase {

	static final Logger LOGGER = Logger.getLogger(CoverPageBase.class.getName());
	/** Same logger as {@link #LOGGER}, under the name the page event uses. */
	static final Logger logger = LOGGER;

	/** Answer fields whose bottom lies below this position force a page break. */
	static final float minBottom = 20f;
	/** Gap between two answer symbols as a fraction of the symbol width. */
	static final float spacingFactor = 0.5f;

	/** Height of one line of a free-text field. */
	private static final float FREETEXT_LINE_HEIGHT = UnitConverter.textHeight(0.75f);

	// --- settings of the current run

	protected Course course;
	/** The course the document is built for; the same one as {@link #course}. */
	protected Course paperDefinition;
	/**
	 * May be null. It is handed to the questionnaire model and to the stored record.
	 */
	protected Participant participant;
	/**
	 * Never null after initialize, which replaces a null language with the default language.
	 */
	protected Language language;
	protected Evaluation evaluation;
	/**
	 * Never null after initialize. When no settings are passed it uses the course's result type,
	 * and failing that the generic default.
	 */
	protected PaperSettings2 settings;
	/** The texts of the paper settings; the same object as {@link #settings}. */
	protected PaperSettings2 texts;
	/**
	 * setOutputMode also updates showFillInFrames, so the mode should change only through it.
	 */
	protected OutputMode mode = OutputMode.NORMAL;
	/**
	 * Never null: setEncryption turns null into DEFAULT. It is applied to the writer before the
	 * document opens.
	 */
	protected PdfEncryptionSettings printOptions = PdfEncryptionSettings.DEFAULT;
	protected String outputPath;
	protected ProgressListener progressListener;
	/**
	 * Defaults to the time the renderer was created, not the time execute runs, unless setDate is
	 * called.
	 */
	protected Date printDate = new Date();
	/**
	 * Fixed at construction. It switches off the cover header and answer boxes and switches on the
	 * totals and statistics hooks.
	 */
	private final boolean isEvaluation;
	private boolean sampleFlag;

	// --- page decoration

	float margin = 36f;
	/**
	 * The distance of the head lines from the top of the page: the page margin, where the page
	 * event writes its page line (QuestionPageEventHandler.drawFooter) and the exam's renderers
	 * put their variant and participant lines (KlausPaperRenderer.drawPageTexts).
	 */
	protected float topOffset = margin;
	/**
	 * Set at the start of execute from the page-count text. It widens the top margin and enables
	 * the date line in addHeaderText.
	 */
	boolean hasHeader;
	/**
	 * True only when the page-count text is non-blank and contains $$pagetotal$$.
	 */
	boolean hasPageTotal;
	/**
	 * True exactly in preview mode; only setOutputMode sets it.
	 */
	boolean showFillInFrames;
	/**
	 * Copied from the settings in initialize, as is showBorders. applyBorder frames cells when
	 * either of the two is set.
	 */
	boolean drawBorders;
	protected boolean showBorders;
	protected boolean showPageNumber;
	/**
	 * Cleared by initialize and set by addHeaderAndFooter. Any non-blank value adds a header line
	 * to the top margin.
	 */
	String headerText;
	String pageTemplateText = "{0}";
	PdfTemplate pageTotalTemplate;
	PdfTemplate pageTemplateFront;
	/**
	 * The record of the questionnaire being printed, made before its pages are written; its id is
	 * printed in the data matrix codes. Null for documents that are not stored.
	 */
	AnswerDao blockLayout;

	// --- state of the document being written

	Document document;
	PdfWriter writer;
	PdfPageEvent pageEvent;
	/**
	 * Reset to 0 by preExecute. execute stores it in the record, and describeFields writes it as
	 * PAGE_COUNT.
	 */
	int pageCount;
	/**
	 * -1 means no row limit. getMaxQuestionsPerPage turns any negative value into
	 * Integer.MAX_VALUE, and startPage resets it to -1.
	 */
	int remainingRows = -1;
	/**
	 * Nesting counter. Above zero, isKeepTogether is true, finishTable keeps tables whole and
	 * startsOwnTable returns false.
	 */
	protected int keepTogetherCount;
	/**
	 * Set during writing to abort the run. execute checks it only after the document is closed,
	 * then deletes the record and throws a DataException with this text.
	 */
	String errorMessage;
	boolean barcodeDrawn;
	PageRegion pseudonymQrPosition;
	/**
	 * A TreeSet keeps the page numbers sorted and without duplicates, since markOverflow may add
	 * the same page many times.
	 */
	final Set<Integer> overflowPages = new TreeSet<>();
	final Map<Integer, Integer> pageNumberByPage = new HashMap<>();
	final List<ImagePlacement> imagePlacements = new ArrayList<>();
	/** The answer fields found while writing, as the page event records them. */
	protected final LinkedList<QuestionEntry> questionEntries = new LinkedList<>();
	protected final List<PositionedElement> elementList = new ArrayList<>();
	protected final List<CalibrationMark> calibrationMarks = new ArrayList<>();
	/** The lowest line of each free-text box on each page, in points, by question tag and page ("12@1"). */
	final Map<String, Float> freetextBottoms = new HashMap<>();

	/** The record of the written questionnaire, with its answer fields; set by {@link #execute()}. */
	protected AnswerDao pdfSaver;
	/** Overlays stamped onto the written pages. */
	private List<PdfStamperTask> elements = new ArrayList<>();

	/**
	 * Set by execute from buildRows and walked by fillMarkerGrid.
	 */
	private List<QuestionItem2> rows = new ArrayList<>();
	/**
	 * A LinkedHashMap keeps the order in which questions first appear. Only the first row of a
	 * question registers it.
	 */
	private final Map<Integer, Frage> questionsById = new LinkedHashMap<>();
	/**
	 * Running question numbers from 1, given only to QUESTION and BATTERY rows. getNumbering turns
	 * them into text such as "3.".
	 */
	private final Map<Integer, Integer> numberById = new HashMap<>();

	public CoverPageBase() {
		this(false);
	}

	/**
	 * @param isEvaluation true for documents built from evaluation results rather than blank
	 *            questionnaires
	 */
	public CoverPageBase(boolean isEvaluation) {
		this.isEvaluation = isEvaluation;
	}

	// ------------------------------------------------------------------------------------------
	// configuration

	/**
	 * Sets course, participant, language and paper settings for the next {@link #execute()}.
	 */
	public void configure(Course course, Participant participant, Language language, PaperSettings2 paperSettings) {
		initialize(course, participant, language, paperSettings);
	}

	/**
	 * Same as {@link #configure}, under the name the calibration sheet uses.
	 */
	public void setCourse(Course course, Participant participant, Language language, PaperSettings2 paperSettings) {
		initialize(course, participant, language, paperSettings);
	}

	public void initialize(Course course, Participant participant, Language language, PaperSettings2 paperDef) {
		this.course = course;
		this.paperDefinition = course;
		this.participant = participant;
		this.language = language != null ? language : Language.getDefaultLanguage();
		this.evaluation = course != null ? course.getEvaluation() : null;
		// Without settings of its own the run uses those of the course.
		PaperSettings2 resolved = paperDef;
		if (resolved == null && course != null) {
			resolved = course.getResultType();
		}
		// Last fallback, so settings is never null after this method. For example, a run with
		// neither a course nor settings uses PaperSettings2.genericDefault.
		if (resolved == null) {
			resolved = PaperSettings2.genericDefault;
		}
		this.settings = resolved;
		this.texts = resolved;
		this.drawBorders = resolved.isPrintBorders();
		// showBorders starts equal to drawBorders. applyBorder checks both, so either can turn
		// frames on.
		this.showBorders = drawBorders;
		// Set by addHeaderAndFooter only: the survey's documents and the online previews override it
		// without a page header (the print stamps the wave's header, TemplateTextElement).
		this.headerText = null;
	}

	public void setOutputMode(OutputMode mode) {
		this.mode = mode;
		// Fill-in frames go with preview mode only, and every other mode clears them.
		this.showFillInFrames = mode == OutputMode.PREVIEW;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	/**
	 * Same as {@link #setOutputPath(String)}.
	 */
	public void setOutputFile(String outputPath) {
		setOutputPath(outputPath);
	}

	public void setEncryption(PdfEncryptionSettings encryption) {
		this.printOptions = encryption != null ? encryption : PdfEncryptionSettings.DEFAULT;
	}

	/**
	 * Same as {@link #setEncryption}, under the name the calibration sheet uses.
	 */
	public void setEncryptionSettings(PdfEncryptionSettings encryption) {
		setEncryption(encryption);
	}

	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	public void setShowPageNumbers(boolean show) {
		this.showPageNumber = show;
	}

	public void setSampleFlag(boolean sampleFlag) {
		this.sampleFlag = sampleFlag;
	}

	/**
	 * Whether self-designed sample sheets are printed; those need a calibration sheet.
	 */
	public boolean isSampleMode() {
		return sampleFlag;
	}

	/**
	 * Sample sheets, the same for every participant, are named by their questionnaire only; other
	 * documents through the task's file namer per participant (the exam's result and permutation
	 * namers fill in the participant).
	 */
	public boolean isSimpleNaming() {
		return isSampleMode();
	}

	/**
	 * Surveys print a participant's questionnaire once and reprint it after; an exam renders each
	 * examinee's sheet and result document anew, as it has no reprint and no per-person participants.
	 */
	public boolean isGroupByParticipant() {
		return !Initializer.isKlausurFragat();
	}

	public boolean isPreview() {
		return mode == OutputMode.PREVIEW;
	}

	/**
	 * Whether the document is built from evaluation results rather than a blank questionnaire.
	 */
	public boolean isEvaluation() {
		return isEvaluation;
	}

	public String getName() {
		return course != null ? course.getName() : null;
	}

	protected String getTitle() {
		return getPageTitle();
	}

	// ------------------------------------------------------------------------------------------
	// the run

	/**
	 * Run before the document is written: the state of an earlier run is cleared.
	 */
	public void preExecute() {
		// Lets one renderer run execute several times. Everything the previous run produced is
		// cleared, including the reference to its record. Configuration such as course, settings,
		// mode, output path and page template text stays as it was.
		errorMessage = null;
		pdfSaver = null;
		blockLayout = null;
		barcodeDrawn = false;
		pageCount = 0;
		remainingRows = -1;
		keepTogetherCount = 0;
		pseudonymQrPosition = null;
		overflowPages.clear();
		pageNumberByPage.clear();
		imagePlacements.clear();
		questionEntries.clear();
		elementList.clear();
		calibrationMarks.clear();
		freetextBottoms.clear();
	}

	/**
	 * Writes the document to the output path.
	 */
	@SneakyThrows
	public void execute() {
		preExecute();
		// settings must be set, so initialize has to run before execute. The page-count text of
		// the run's language decides whether pages get a header line.
		String pageText = settings.getPageCountText(this.language);
		this.hasHeader = !Stuff.isEmpty(pageText, true);
		// A page total needs both a header and the placeholder, as in "Page $$page$$ of
		// $$pagetotal$$".
		this.hasPageTotal = hasHeader && pageText.contains("$$pagetotal$$");
		// MessageFormat reads a single quote as the start of quoted text, so quotes are doubled
		// first. Then $$page$$ becomes argument {0} and $$pagetotal$$ is removed. "Page $$page$$
		// of $$pagetotal$$" becomes "Page {0} of ".
		if (hasHeader) {
			// The total is drawn into its own template once the page count is known.
			this.pageTemplateText = pageText.replace("'", "''").replace("$$page$$", "{0}").replace("$$pagetotal$$", "");
		}
		// Rows are built and indexed before the document exists, because question numbers and
		// lookups by id are needed while the rows are written.
		rows = buildRows();
		indexQuestions(rows);

		document = new Document(PageSize.A4);
		// applyPageSettings right after this recomputes the same margins, adding room for a logo
		// when the settings have one for the language; the later call wins. headerText is still as
		// initialize left it, because addHeaderAndFooter runs after the writer exists.
		setDocumentMargins(document, false);
		applyPageSettings(document, true);
		File out = new File(outputPath);
		// Printed questionnaires are stored with their answer fields, so their scans can be read;
		// the record comes first, as its id goes into the data matrix codes of the pages. A
		// preview's sample sheets are removed again after printing, so they store none, nor do
		// result documents, which have no answer boxes to fill in.
		if (course != null && mode != OutputMode.PREVIEW && showAnswerBoxes()) {
			// The record is made before any page is written, because its id is needed for the
			// codes. Its first XML therefore holds only the marks and an empty question list. The
			// full XML is set after writing.
			pdfSaver = createDocumentSettings();
			// blockLayout and pdfSaver point to the same record. hasDataMatrixCodes and
			// hasPageNumbers test blockLayout.
			blockLayout = pdfSaver;
			// The course lists its questionnaires anew, this one included.
			course.invalidateResults();
		}
		// The stream closes even on failure. The catch covers everything up to and including
		// document.close. It deletes the record made above and rethrows the exception unchanged,
		// which @SneakyThrows allows for checked ones.
		try (OutputStream os = new FileOutputStream(out)) {
			writer = PdfWriter.getInstance(document, os);
			// Encryption must be set while the writer is fresh and before document.open.
			printOptions.apply(writer, document);
			// headerText gets its value here, so only the page decoration sees it, not the margins
			// computed above.
			addHeaderAndFooter(document, writer);
			// The page event gets the same lists that describeFields later reads, so the fields it
			// records on every page end up in the XML.
			pageEvent = createPageEvent(questionEntries, elementList, calibrationMarks);
			writer.setPageEvent(pageEvent);

			document.open();
			// The answer sheets collect their rows and lay them out in addHeader, with their
			// closing text below them, so theirs comes after the rows.
			boolean rowsFirst = this instanceof AnswerSheetPdfExport;
			if (includeCoverPage() && !rowsFirst) {
				addHeader(document, writer);
			}
			// Writes every row. The flush after it writes the tables that hooks queued with
			// appendTable, before an answer sheet's header or the body follows.
			fillMarkerGrid(document, writer);
			flushTable(document);
			if (includeCoverPage() && rowsFirst) {
				addHeader(document, writer);
			}
			// The base version adds nothing. Subclasses add content here, and the flush after it
			// writes the tables they queued.
			addBody(document, writer);
			flushTable(document);
			addTrailer(document, writer);
			writeAppendix(document, writer);
			// Runs while the document is still open, so the hook can still change the writer.
			prepareFormWriter(writer, document);
			document.close();
		} catch (Exception e) {
			discardRecord();
			throw e;
		}
		// An error recorded during writing does not throw at once. The file is finished first,
		// then the record is deleted and DataException is raised, so nothing is stamped or saved.
		if (errorMessage != null) {
			discardRecord();
			throw new DataException(errorMessage);
		}
		// Stamping reads the closed file and rewrites it, so it must follow document.close. The
		// stored PDF therefore contains the overlays.
		stampElements(out);
		if (pdfSaver != null) {
			// The XML is rebuilt now that the page event has recorded every field and pageCount is
			// final. It replaces the preliminary XML from createDocumentSettings.
			pdfSaver.setXml(describeFields());
			pdfSaver.setPageCount(pageCount);
			pdfSaver.setPrintDate(printDate);
			if (pseudonymQrPosition != null) {
				pdfSaver.setPseudonymQrPosition(pseudonymQrPosition);
			}
			// The record is saved with its XML, page count and date before the stamped PDF is
			// stored into it.
			pdfSaver.save();
			pdfSaver.storePdf(out);
		}
		if (progressListener != null) {
			progressListener.progress(ProgressMessage.done());
		}
	}

	/**
	 * Deletes the record made for this run when its questionnaire is not written: a record without
	 * PDF would stand for the questionnaire at the next print.
	 */
	private void discardRecord() {
		// There is nothing to delete when no record was made or when it has no id.
		if (pdfSaver == null || pdfSaver.getId() == null) {
			return;
		}
		Connection connection = null;
		SQLException error = null;
		try {
			// Uses a transaction of its own. endTransaction in the finally block always ends it,
			// committing on success and rolling back when error is set.
			connection = Initializer.getDbmsConfig().getTransactionConnection(CoverPageBase.class);
			AnswerDao.deleteById(connection, pdfSaver.getId());
		} catch (SQLException e) {
			error = e;
		} finally {
			// Commits the delete, or rolls it back and logs the error.
			Initializer.getDbmsConfig().endTransaction(connection, error);
		}
		// Only a successful delete marks the record as gone and refreshes the course's list.
		// course is non-null here, because a record is only made when a course is set. The
		// exception from execute propagates either way.
		if (error == null) {
			pdfSaver.onNotFound();
			course.invalidateResults();
		}
	}

	/**
	 * Stamps the overlays onto the written file.
	 */
	private void stampElements(File out) throws IOException, DocumentException {
		// Without overlays the written file stays as it is.
		if (elements.isEmpty()) {
			return;
		}
		// The stamped result goes to a temporary file while the reader holds the original.
		// moveFile then puts it in place of the original.
		File stamped = TempFiles.createTempFile("stamped_", ".pdf");
		PdfReader reader = new PdfReader(out.getAbsolutePath());
		try (OutputStream os = new FileOutputStream(stamped)) {
			PdfStamper stamper = new PdfStamper(reader, os);
			for (PdfStamperTask element : elements) {
				element.stampDocument(reader, stamper, getTextFont(), course, language);
			}
			// Closing the stamper writes its output and must happen before the stream closes. The
			// reader is closed in finally whether stamping succeeds or not.
			stamper.close();
		} finally {
			reader.close();
		}
		Stuff.moveFile(stamped, out);
	}

	/**
	 * The date printed on the pages; without one (a print task that sets none), the date of the
	 * print.
	 */
	public void setDate(Date date) {
		this.printDate = date != null ? date : new Date();
	}

	/**
	 * The overlays to stamp onto the pages once they are written.
	 */
	public void setElements(List<PdfStamperTask> elements) {
		// A copy, so later changes to the caller's list do not affect the run. The argument must
		// not be null.
		this.elements = new ArrayList<>(elements);
	}

	/**
	 * The rows of the questionnaire, in print order.
	 */
	protected List<QuestionItem2> buildRows() {
		// Without a course there is nothing to print. The empty list makes fillMarkerGrid write no
		// rows.
		if (course == null) {
			return new ArrayList<>();
		}
		QuestionnaireModel model = new QuestionnaireModel(course.getData(), participant, course, getHelperRenderer(),
				language, settings);
		// Only the model's first-page items are taken. They are copied into a mutable list because
		// prepareRows removes rows from it.
		List<QuestionItem2> items = new ArrayList<>(model.getFirstPageItems());
		prepareRows(items);
		return items;
	}

	/**
	 * Lets a subclass reorder or filter the rows before they are written.
	 */
	protected void prepareRows(List<QuestionItem2> rows) {
		// Block markers are removed first, then the question rows whose question the rule hides.
		// Rows without a question are always kept.
		collectFilteredBlocks(rows);
		rows.removeIf(row -> row.getQuestion() != null && shouldSkipQuestion(row));
	}

	/**
	 * Takes the markers of validated and filtered blocks out of the rows; the paper shows no trace
	 * of them.
	 */
	protected void collectFilteredBlocks(List<QuestionItem2> rows) {
		rows.removeIf(row -> row.getType() == RowType.BLOCK_VALIDATION || row.getType() == RowType.FILTERED_BLOCK_START
				|| row.getType() == RowType.FILTERED_BLOCK_END);
	}

	private void indexQuestions(List<QuestionItem2> items) {
		questionsById.clear();
		numberById.clear();
		int number = 0;
		for (QuestionItem2 row : items) {
			Frage frage = row.getQuestion();
			// Questions without a record id are neither indexed nor numbered. A question seen in
			// several rows keeps the entry of its first row.
			if (frage != null && frage.getRecordId() != null && !questionsById.containsKey(frage.getRecordId())) {
				questionsById.put(frage.getRecordId(), frage);
				if (row.getType() == RowType.QUESTION || row.getType() == RowType.BATTERY) {
					// Pre-increment numbers from 1. If question 7 first appears in a QUESTION row
					// and question 9 in a BATTERY row, they get 1 and 2. A question first met in
					// another kind of row gets an entry but no number, and a later QUESTION row of
					// it fails the containsKey test.
					numberById.put(frage.getRecordId(), ++number);
				}
			}
		}
	}

	/**
	 * The rule that picks the questions of the document.
	 */
	protected QuestionRule getHelperRenderer() {
		// Every call builds a new rule through createRenderer and createRowFactory.
		// isQuestionVisible calls it once per question.
		return createRenderer();
	}

	protected QuestionRule createRenderer() {
		return createRowFactory();
	}

	/**
	 * The questions of the paper questionnaire; DEFAULT_RULE is that of the result reports.
	 */
	protected QuestionRule createRowFactory() {
		return new QuestionnaireRule(false);
	}

	protected boolean shouldSkipQuestion(QuestionItem2 row) {
		return row.getQuestion() != null && !isQuestionVisible(row.getQuestion());
	}

	protected boolean isQuestionVisible(Frage q) {
		return getHelperRenderer().isVisible(q, null);
	}

	/**
	 * Creates the page event that decorates the pages and records the answer fields.
	 */
	protected PdfPageEvent createPageEvent(List<QuestionEntry> allEntries, List<PositionedElement> listing,
			List<CalibrationMark> calibrationMarks) {
		return new QuestionPageEventHandler(this, allEntries, listing, calibrationMarks);
	}

	/**
	 * Called once the content is written and before the document is closed (the exam's PDF form
	 * completes its radio groups here, from the fields its pages added).
	 */
	protected void prepareFormWriter(PdfWriter writer, Document document) {
		// Opens the PDF showing one page at a time. An override that wants this too must call it
		// itself.
		writer.setViewerPreferences(PdfWriter.PageLayoutSinglePage);
	}

	/**
	 * Adds what comes before the rows, by default the title of the document.
	 */
	@SneakyThrows
	protected void addCoverHeader(Document document, PdfWriter writer) {
		String title = getPageTitle();
		if (!Stuff.isEmpty(title, true)) {
			Paragraph p = new Paragraph();
			UnitConverter.addText(title, getHeadingFont(), p);
			// The title is followed by half the heading size and the intro by the full text size.
			// For example, a 14 pt heading leaves 7 pt and 10 pt text leaves 10 pt.
			p.setSpacingAfter(getHeadingFont().getSize() / 2);
			document.add(p);
		}
		if (hasTextSection()) {
			Paragraph intro = new Paragraph();
			UnitConverter.addText(getHeaderText(), getTextFont(), intro);
			intro.setSpacingAfter(getTextFont().getSize());
			document.add(intro);
		}
	}

	/**
	 * Adds what follows the rows; the survey's documents add their web box and closing texts here
	 * (and the filled PDF its appendix), the base has nothing to add.
	 */
	void addBody(Document document, PdfWriter writer) {
	}

	/**
	 * Writes the rows of the questionnaire; the answer fields land in {@link #questionEntries}.
	 */
	protected void fillMarkerGrid(Document document, PdfWriter writer) {
		// One PaperBlockWriter per call gathers the rows into tables. flush at the end hands over
		// whatever it still holds after the last row.
		PaperBlockWriter blockWriter = new PaperBlockWriter(this, document, writer);
		int step = 0;
		for (QuestionItem2 row : rows) {
			blockWriter.addRow(row);
			step++;
			if (progressListener != null) {
				// Integer percentage: with 8 rows, the third row reports 100 * 3 / 8 = 37. rows
				// cannot be empty inside the loop, so the divisor is never zero.
				progressListener.progress(ProgressMessage.of(100 * step / rows.size(), getName()));
			}
		}
		blockWriter.flush();
	}

	/**
	 * Adds what comes after the rows, by default the closing text of the paper settings.
	 */
	@SneakyThrows
	protected void addTrailer(Document document, PdfWriter writer) {
		String extro = settings != null ? settings.getExtroText(language) : null;
		if (!Stuff.isEmpty(extro, true)) {
			Paragraph p = new Paragraph();
			UnitConverter.addText(extro, getFooterFont(), p);
			// The closing text uses the footer font, with one footer font size of space above it.
			p.setSpacingBefore(getFooterFont().getSize());
			document.add(p);
		}
	}

	/**
	 * Adds empty pages at the end, as many as the page count of the paper settings asks for.
	 */
	void addBlankPages(Document doc, PdfWriter writer) {
		// Off in a preview, through hasBlankPages, and without settings.
		if (!hasBlankPages() || settings == null) {
			return;
		}
		// wanted is the total page count to reach, not the number of pages to add. With wanted at
		// 4 and the writer on page 2, pages 3 and 4 are started. A value of 0 or less adds none.
		int wanted = settings.getPageCount();
		boolean added = false;
		while (wanted > 0 && writer.getPageNumber() < wanted) {
			// An empty page is only started and kept when it is not marked empty.
			writer.setPageEmpty(false);
			// Each newPage advances writer.getPageNumber, which ends the loop.
			doc.newPage();
			added = true;
		}
		// The last started page is marked as not empty too, so it is kept when the document
		// closes.
		if (added) {
			writer.setPageEmpty(false);
		}
	}

	protected boolean hasBlankPages() {
		return isExtraPageEnabled();
	}

	protected boolean isExtraPageEnabled() {
		return !isPreview();
	}

	// ------------------------------------------------------------------------------------------
	// pages

	/**
	 * Sets the margins of the pages; the top margin leaves room for the header line.
	 */
	protected void setDocumentMargins(Document document, boolean hasLogo) {
		// The top margin is topOffset, plus 1.5 header font sizes when there is a page line or
		// header text, plus 1.5 text heights for a logo. topOffset 36 with an 8 pt header font
		// gives 36 + 12 = 48 pt. The bottom margin is 36 plus two footer font sizes, so 36 + 16 =
		// 52 pt at 8 pt.
		float top = topOffset + (hasHeader || !Stuff.isEmpty(headerText, true) ? getHeaderFont().getSize() * 1.5f : 0);
		if (hasLogo) {
			top += UnitConverter.textHeight(1.5f);
		}
		document.setMargins(margin, margin, top, margin + getFontSpec().getSize() * 2);
	}

	/**
	 * Applies the page margins; the first page may differ from the following ones.
	 */
	void applyPageSettings(Document document, boolean firstPage) {
		setPageMargins(document, firstPage);
	}

	protected void setPageMargins(Document paper, boolean aFirstPage) {
		setDocumentMargins(paper, aFirstPage && settings != null && settings.getLogo(language) != null);
	}

	/**
	 * The highest page count allowed. The paper settings' page count is the number of header lines
	 * (headerLinesSetting), and the page limit parameter is gone (PageLimitProperty), so no limit.
	 */
	int getMaxPages() {
		return Integer.MAX_VALUE;
	}

	String getPageLimitLabel() {
		return settings != null ? settings.getName10() : getName();
	}

	/**
	 * A stored sheet names its page in its data matrix codes, next to its id; only documents that
	 * are not stored number their pages in the footer.
	 */
	boolean hasPageNumbers() {
		return showPageNumber && blockLayout == null;
	}

	/**
	 * PDF forms are filled on screen, so their fields may run over pages.
	 */
	boolean isFreeLayout() {
		return getFormType() == ExamLayout.PDF_FORM;
	}

	boolean isFixedLayout() {
		return getFormType() == ExamLayout.FIXED;
	}

	protected ExamLayout getFormType() {
		return ExamLayout.INTEGRATED;
	}

	protected boolean hasBorders() {
		return drawBorders;
	}

	boolean hasDataMatrixCodes() {
		return blockLayout != null;
	}

	boolean hasBarcode() {
		return !Stuff.isEmpty(getBarcodeValue(), true);
	}

	String getBarcodeValue() {
		// Only the exam application has a barcode. Elsewhere null makes hasBarcode false.
		if (!Initializer.isKlausurFragat()) {
			return null;
		}
		return formatBarcode128(KlausApplication.getExamModel().getBarcode128());
	}

	Double getBarcodeSize() {
		// The line width setting is divided by ten, so 15 becomes 1.5. Without a line width in the
		// settings it returns null.
		return settings != null && settings.hasLineWidth() ? Double.valueOf(settings.getLineWidth() / 10.0) : null;
	}

	/**
	 * Draws the preview marks on every page of a preview.
	 */
	void drawPageHeader(@NotNull PdfWriter writer, Document document) {
		if (isPreview()) {
			drawPreviewMarks(writer, document, false, Messages.getString(language, "abstractcreatepq.preview"),
					Messages.getString(language, "abstractcreatepq.dontfillin"), evaluation);
		}
	}

	/**
	 * Draws the header of the page, as {@link #getHeaderForPage(int)} gives it.
	 */
	void drawSetup(Document document, @NotNull PdfWriter writer) {
		// A page has no question index of its own (getHeaderForPage reads one): the page's header.
		String header = getHeaderForPage(-1);
		if (Stuff.isEmpty(header, true)) {
			return;
		}
		FontSpec font = getHeaderFont();
		PdfContentByte cb = writer.getDirectContent();
		cb.beginText();
		cb.setFontAndSize(font.getBaseFont(), font.getSize());
		// Right-aligned against the right margin, with its baseline topOffset below the top edge
		// of the page.
		cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, header, document.getPageSize().getWidth() - margin,
				document.getPageSize().getHeight() - topOffset, 0);
		cb.endText();
	}

	protected String getHeaderForPage(int pageIndex) {
		return getPageTitle();
	}

	protected String getPageTitle() {
		if (course == null) {
			return null;
		}
		// Relies on settings being set by initialize. The heading is filled with the survey
		// defaults and then passed through formatTitle, which subclasses may override.
		String title = formatTitle(SettingSupport.fillSurveyDefault(course, settings.getHeading(language)));
		// A document whose formatTitle gives none (the calibration sheet) has no title.
		return title == null ? null : getPrefix() + title;
	}

	protected String getSubtitle() {
		return course != null ? course.getName() : null;
	}

	/**
	 * Draws the texts that belong to the answer fields of the page.
	 */
	void drawQuestionBlocks(@NotNull PdfWriter writer, Document document, List<QuestionEntry> questionBlocks) {
		drawPageTexts(writer, document, questionBlocks);
	}

	void drawPageTexts(PdfWriter writer, Document document, List<QuestionEntry> allEntries) {
		addHeaderText(writer, document, allEntries);
	}

	/**
	 * Writes the date of the print into the bottom left corner.
	 */
	void addHeaderText(PdfWriter writer, Document doc, List<QuestionEntry> questions) {
		if (!hasHeader) {
			return;
		}
		FontSpec font = getFooterFont();
		PdfContentByte cb = writer.getDirectContent();
		cb.beginText();
		cb.setFontAndSize(font.getBaseFont(), font.getSize() * 0.8f);
		// Drawn at 80 % of the footer size, for example 6.4 pt from 8 pt, half a margin (18 pt)
		// above the bottom edge. DateFormat.getDateInstance uses the JVM's default locale, not the
		// run's language.
		cb.showTextAligned(PdfContentByte.ALIGN_LEFT, java.text.DateFormat.getDateInstance().format(printDate), margin,
				margin / 2, 0);
		cb.endText();
	}

	/**
	 * Draws the footer text of the paper settings at the bottom of the page.
	 */
	void addFooterText(@NotNull PdfWriter writer, Document document, boolean centered) {
		String footer = settings != null ? settings.getFooter(language) : null;
		if (Stuff.isEmpty(footer, true)) {
			return;
		}
		if (course != null) {
			footer = SettingSupport.fillSurveyDefault(course, footer);
		}
		FontSpec font = getFooterFont();
		PdfContentByte cb = writer.getDirectContent();
		cb.beginText();
		cb.setFontAndSize(font.getBaseFont(), font.getSize());
		float x = centered ? document.getPageSize().getWidth() / 2 : margin;
		// The baseline lies one footer font size below the margin line, so with a margin of 36 and
		// 8 pt text it sits 28 pt above the bottom edge.
		cb.showTextAligned(centered ? PdfContentByte.ALIGN_CENTER : PdfContentByte.ALIGN_LEFT, footer, x,
				margin - font.getSize(), 0);
		cb.endText();
	}

	/**
	 * Marks the recorded answer fields of the page with a frame, so a preview shows where the
	 * recognition looks.
	 */
	void addPageMarkers(@NotNull PdfWriter writer, List<QuestionEntry> questionBlocks) {
		PdfContentByte cb = writer.getDirectContent();
		int page = writer.getPageNumber();
		// saveState and restoreState keep the highlight colour and line width out of later drawing
		// on the page.
		cb.saveState();
		cb.setColorStroke(OverflowHighlighter.HIGHLIGHT_COLOR);
		cb.setLineWidth(0.5f);
		for (QuestionEntry entry : questionBlocks) {
			for (PositionedElement element : entry.elements) {
				// element.column holds the page of the field, so only fields of the current page
				// get a frame.
				if (element.column == page) {
					// The page event stores the bottom in "top", the width in "right" and the
					// height in "bottom".
					cb.rectangle(UnitConverter.toPoints(element.left), UnitConverter.toPoints(element.top),
							UnitConverter.toPoints(element.right), UnitConverter.toPoints(element.bottom));
					cb.stroke();
				}
			}
		}
		cb.restoreState();
	}

	/**
	 * Remembers that an answer field of the current page does not fit its cell.
	 */
	void markOverflow() {
		// Needs writer, so it works only while the document is being written.
		overflowPages.add(writer.getPageNumber());
	}

	/**
	 * Whether an answer field that does not fit aborts the layout; in a preview it is only
	 * highlighted.
	 */
	boolean isOverflowFatal() {
		return !isPreview();
	}

	Frage getQuestion(int p) {
		return questionsById.get(p);
	}

	Frage getQuestionByIndex(int p) {
		return getQuestion(p);
	}

	String getQuestionName(int p) {
		Frage frage = getQuestion(p);
		// A question missing from the index falls back to its id as text, so 17 gives "17".
		return frage != null ? frage.getLabel(language) : String.valueOf(p);
	}

	// ------------------------------------------------------------------------------------------
	// static helpers

	/**
	 * A fresh path for a temporary PDF file.
	 */
	@SneakyThrows(IOException.class)
	public static String newTempPath() {
		return TempFiles.createTempFile("questionnaire_", ".pdf").getAbsolutePath();
	}

	/**
	 * The exam barcode as it is printed: trimmed, with runs of white space made single blanks.
	 */
	public static String formatBarcode128(String value) {
		if (value == null) {
			return null;
		}
		// "  AB   12 " becomes "AB 12": trimmed, with the run of blanks made one.
		return value.trim().replaceAll("\\s+", " ");
	}

	/**
	 * Code 128 holds only printable ASCII; umlauts are spelled out and other characters dropped.
	 */
	public static String encodeBarcodeValue(String value) {
		StringBuilder sb = new StringBuilder();
		// value must not be null, because formatBarcode128 passes null through and toCharArray
		// needs a string.
		for (char c : formatBarcode128(value).toCharArray()) {
			switch (c) {
				case '\u00e4': sb.append("ae"); break;
				case '\u00f6': sb.append("oe"); break;
				case '\u00fc': sb.append("ue"); break;
				case '\u00c4': sb.append("Ae"); break;
				case '\u00d6': sb.append("Oe"); break;
				case '\u00dc': sb.append("Ue"); break;
				case '\u00df': sb.append("ss"); break;
				default:
					// Only characters 32 to 126 survive. "Größe Ä1" gives "Groesse Ae1", while an
					// é is dropped.
					if (c >= 32 && c < 127) {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the header text centred above the page margin.
	 */
	public static void addHeader(PdfWriter writer, Document document, String headerText, FontSpec font, Evaluation evaluation) {
		if (Stuff.isEmpty(headerText, true)) {
			return;
		}
		// Evaluation placeholders are filled only when an evaluation is given.
		String text = evaluation != null ? SettingSupport.fillEvaluation(evaluation, headerText) : headerText;
		PdfContentByte cb = writer.getDirectContent();
		cb.beginText();
		cb.setFontAndSize(font.getBaseFont(), font.getSize());
		// Centred horizontally, with the baseline halfway into the top margin.
		cb.showTextAligned(PdfContentByte.ALIGN_CENTER, text, document.getPageSize().getWidth() / 2,
				document.getPageSize().getHeight() - document.topMargin() / 2, 0);
		cb.endText();
	}

	/**
	 * Draws the preview text diagonally across the page and the note not to fill in the sheet at
	 * its top.
	 *
	 * @param bottom the note goes to the bottom of the page instead
	 */
	public static void drawPreviewMarks(PdfWriter writer, Document document, boolean bottom, String previewText,
			String dontFillInText, Evaluation evaluation) {
		Rectangle page = document.getPageSize();
		FontSpec font = FontSpec.of(60, Font.BOLD);
		// The large text goes under the page content at 25 % fill opacity, rotated 45 degrees
		// about the page centre, so the fields stay visible through it.
		PdfContentByte cb = writer.getDirectContentUnder();
		cb.saveState();
		PdfGState state = new PdfGState();
		state.setFillOpacity(0.25f);
		cb.setGState(state);
		cb.setColorFill(Color.LIGHT_GRAY);
		cb.beginText();
		cb.setFontAndSize(font.getBaseFont(), font.getSize());
		cb.showTextAligned(PdfContentByte.ALIGN_CENTER, previewText, page.getWidth() / 2, page.getHeight() / 2, 45);
		cb.endText();
		cb.restoreState();

		FontSpec noteFont = FontSpec.of(10, Font.BOLD);
		PdfContentByte over = writer.getDirectContent();
		over.saveState();
		over.setColorFill(OverflowHighlighter.HIGHLIGHT_COLOR);
		over.beginText();
		over.setFontAndSize(noteFont.getBaseFont(), noteFont.getSize());
		// A third of the margin from the edge: with a 48 pt top margin the note sits 16 pt below
		// the top of the page.
		float y = bottom ? document.bottomMargin() / 3 : page.getHeight() - document.topMargin() / 3;
		over.showTextAligned(PdfContentByte.ALIGN_CENTER, dontFillInText, page.getWidth() / 2, y, 0);
		over.endText();
		over.restoreState();
	}

	/**
	 * The XML document as text, in UTF-8 and indented.
	 */
	public static String serialize(org.w3c.dom.Document xmlDoc) throws TransformerException {
		// Uses the platform's default TransformerFactory. The result is a String, so the encoding
		// property only shows up in the XML declaration.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(xmlDoc), new StreamResult(out));
		return out.toString();
	}

	// ------------------------------------------------------------------------------------------
	// fonts

	/** Font of the page footer and page numbers. */
	FontSpec getFontSpec() {
		// Defaults when settings are null: 8 pt for headers and footers, 10 pt text, 14 pt bold
		// headings, 12 pt bold sub-headings and 9 pt italic explanations.
		return FontSpec.of(settings != null ? settings.getHeaderFooterFontSize() : 8, Font.NORMAL);
	}

	protected FontSpec getTextFont() {
		return FontSpec.of(settings != null ? settings.getNormalFontSize() : 10, Font.NORMAL);
	}

	protected FontSpec getLabelFont() {
		return FontSpec.withStyle(getTextFont(), Font.BOLD);
	}

	protected FontSpec getHeadingFont() {
		return FontSpec.of(settings != null ? settings.getHeadingFontSize() : 14, Font.BOLD);
	}

	protected FontSpec getHeaderFont() {
		return FontSpec.of(settings != null ? settings.getHeaderFooterFontSize() : 8, Font.NORMAL);
	}

	FontSpec getHeaderTitle() {
		return FontSpec.withStyle(getHeaderFont(), Font.BOLD);
	}

	protected FontSpec getFooterFont() {
		return FontSpec.of(settings != null ? settings.getHeaderFooterFontSize() : 8, Font.NORMAL);
	}

	protected FontSpec getSubHeadingFont() {
		return FontSpec.of(settings != null ? settings.getSubheadingSize() : 12, Font.BOLD);
	}

	protected FontSpec getExplanationFont() {
		return FontSpec.of(settings != null ? settings.getExplanationFontSize() : 9, Font.ITALIC);
	}

	FontSpec getScaleFont() {
		return FontSpec.of(settings != null ? settings.getScaledHeadFootFontSize() : 8, Font.NORMAL);
	}

	protected FontSpec getBodyFont() {
		return getTextFont();
	}

	protected FontSpec getBaseFont() {
		return getTextFont();
	}

	protected FontSpec getFooterStyle() {
		return getFooterFont();
	}

	protected FontSpec getQuestionFont() {
		return getLabelFont();
	}

	protected Color getTextColor() {
		return Color.BLACK;
	}

	/**
	 * The colour of the answer symbols; in a preview they stand out in the highlight colour.
	 */
	protected Color getHighlightColor() {
		return isPreview() ? OverflowHighlighter.HIGHLIGHT_COLOR : Color.BLACK;
	}

	protected Color getMarkerColor() {
		return getHighlightColor();
	}

	// ------------------------------------------------------------------------------------------
	// tables

	boolean isCompactLayout() {
		return useCompactLayout();
	}

	protected boolean useCompactLayout() {
		return false;
	}

	boolean isMirrored() {
		return isRightToLeft();
	}

	protected boolean isRightToLeft() {
		// Decided by the locale of the run's language through ComponentOrientation. Without a
		// language the layout is left to right.
		return language != null && !ComponentOrientation.getOrientation(language.getLocale()).isLeftToRight();
	}

	boolean printsFormulaQuestions() {
		// Formula questions are left out only in a preview outside the exam application.
		return !isPreview() || Initializer.isKlausurFragat();
	}

	boolean manualPageBreaksEnabled() {
		return !isCompactLayout();
	}

	/**
	 * Explanations and full-width images start their own table unless rows are kept together.
	 */
	boolean startsOwnTable(QuestionItem2 row) {
		return !isKeepTogether();
	}

	protected boolean isKeepTogether() {
		return keepTogetherCount > 0;
	}

	float[] getSpacerWidths() {
		return QuestionItem2.weightsFor(100);
	}

	ColumnLayout getColumnLayout(QuestionItem2 row) {
		return row.getBatteryMode();
	}

	PdfPTable createTable(int columns) {
		PdfPTable table = new PdfPTable(columns);
		table.setWidthPercentage(100);
		// setSplitLate(false) lets a row that does not fit start on the current page and split
		// there, instead of moving the whole row to the next page first.
		table.setSplitLate(false);
		return table;
	}

	/**
	 * A table for the next rows, with the given relative column widths.
	 */
	PdfPTable createRowTable(float[] widths, float totalWidth, QuestionItem2 row) {
		return createTable(widths, totalWidth, row);
	}

	protected PdfPTable createTable(float[] columnWidths, float totalWidth, QuestionItem2 row) {
		PdfPTable table = TableFactory.createTable(columnWidths, totalWidth);
		// Half a text size of space above each table, so 5 pt with 10 pt text.
		table.setSpacingBefore(getTextFont().getSize() / 2);
		table.setSplitLate(false);
		return table;
	}

	/**
	 * Called before a table is added to the document.
	 */
	void finishTable(PdfPTable table) {
		// Inside a keep-together section the whole table moves to the next page rather than being
		// split.
		if (table != null && isKeepTogether()) {
			table.setKeepTogether(true);
		}
	}

	protected void addTable(PdfPTable table) {
		// Only queues the table with keepTogether false. flushTable writes it later.
		appendTable(table, false);
	}

	void applyCellBorders(PdfPCell cell, boolean isAnswer) {
		applyBorder(cell, isAnswer);
	}

	/**
	 * Cells get a thin frame when borders are drawn, and none otherwise.
	 */
	protected void applyBorder(PdfPCell cell, boolean isAnswer) {
		if (drawBorders || showBorders) {
			cell.setBorder(Rectangle.BOX);
			// Answer cells get a thinner frame, 0.5 against 0.75 pt. The padding is 3 pt either
			// way.
			cell.setBorderWidth(isAnswer ? 0.5f : 0.75f);
		} else {
			cell.setBorder(Rectangle.NO_BORDER);
		}
		cell.setPadding(3);
	}

	protected void styleCell(PdfPCell cell, boolean isAnswer) {
		applyBorder(cell, isAnswer);
	}

	protected void addCellsToTable(List<PdfPCell> cells, PdfPTable table) {
		for (PdfPCell cell : cells) {
			table.addCell(cell);
		}
	}

	void addFullRow(PdfPTable table, PdfPCell cell) {
		cell.setColspan(table.getNumberOfColumns());
		table.addCell(cell);
	}

	// ------------------------------------------------------------------------------------------
	// titles, headings, explanations

	/**
	 * Adds a title row: the text in the heading font with some space before.
	 */
	@SneakyThrows
	void addTitle(Document document, QuestionItem2 title) {
		Paragraph p = new Paragraph();
		UnitConverter.addText(formatTitle(title.getText()), getHeadingFont(), p);
		// Half the heading size of space before the title and a third after it. keepTogether keeps
		// a wrapped title on one page.
		p.setSpacingBefore(getHeadingFont().getSize() / 2);
		p.setSpacingAfter(getHeadingFont().getSize() / 3);
		p.setKeepTogether(true);
		document.add(p);
	}

	String formatTitle(String text) {
		return formatText(text);
	}

	String formatSubtitle(String text) {
		return formatText(text);
	}

	/**
	 * Fills the placeholders of a text with the data of the course.
	 */
	protected String formatText(String template) {
		if (template == null || course == null) {
			return template;
		}
		return SettingSupport.fillSurveyDefault(course, template);
	}

	PdfPCell createSubHeadingCell(String text) {
		if (Stuff.isEmpty(text, true)) {
			// Returns null for blank text, so callers test before adding the cell.
			return null;
		}
		PdfPCell cell = new PdfPCell();
		UnitConverter.fillCell(cell, formatText(text), getSubHeadingFont(), null, UnitConverter.defaultLayout);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPaddingTop(getSubHeadingFont().getSize() / 2);
		return cell;
	}

	void addSubHeadingCell(Frage question, PdfPCell cell, Document document, PdfWriter writer, PdfPTable table) {
		addFullRow(table, cell);
	}

	boolean hidesSubHeading(Frage question) {
		return !showSubgroupTitle();
	}

	protected boolean showSubgroupTitle() {
		return true;
	}

	protected boolean showNumbering() {
		return true;
	}

	/**
	 * The number printed before a question, such as "3. ", or null for unnumbered questions.
	 */
	String getQuestionPrefix(Frage question) {
		String number = getNumbering(question);
		return number == null ? null : number + " ";
	}

	protected String getNumbering(Frage question) {
		if (question == null || !showNumbering()) {
			return null;
		}
		// The third numbered question gives "3.", and getQuestionPrefix turns that into "3. ".
		// Questions without a number get null and print no prefix.
		Integer number = numberById.get(question.getRecordId());
		return number == null ? null : number + ".";
	}

	boolean needsGapBefore(QuestionItem2 subHeading, QuestionItem2 lastRow) {
		// No gap at the start or directly after a title or another sub-heading, so headings that
		// follow each other stay close.
		return lastRow != null && lastRow.getType() != RowType.TITLE && lastRow.getType() != RowType.SUB_HEADING;
	}

	PdfPCell createExplanationCell(QuestionItem2 row, PdfPTable table) {
		if (Stuff.isEmpty(row.getText(), true)) {
			return null;
		}
		PdfPCell cell = new PdfPCell();
		UnitConverter.fillCell(cell, formatText(row.getText()), getExplanationFont(), null, UnitConverter.defaultLayout);
		applyCellBorders(cell, false);
		return cell;
	}

	void addExplanation(QuestionItem2 row, PdfPCell cell, PdfPTable table, Document document, PdfWriter writer) {
		addFullRow(table, cell);
	}

	void addPageBreak(Document document) {
		document.newPage();
	}

	void addDistance(Document document, PdfPTable table, int distance) {
		PdfPCell cell = new PdfPCell();
		cell.setBorder(Rectangle.NO_BORDER);
		// The distance is divided by ten before toPoints converts it, so 25 becomes toPoints(2.5).
		cell.setFixedHeight(UnitConverter.toPoints(distance / 10f));
		addFullRow(table, cell);
	}

	@SneakyThrows
	void addFullWidthImage(QuestionItem2 row, PdfPTable table) throws IOException {
		Frage frage = row.getQuestion();
		File file = frage != null ? frage.getImageFile(language) : null;
		PdfPCell cell = new PdfPCell();
		cell.setBorder(Rectangle.NO_BORDER);
		// A missing image file leaves an empty, borderless cell, so the row still takes its place.
		if (file != null && file.exists()) {
			Image image = Image.getInstance(file.getAbsolutePath());
			cell.setImage(image);
		}
		addFullRow(table, cell);
	}

	// ------------------------------------------------------------------------------------------
	// scales

	/**
	 * The nested table of a scale heading: the columns of the scale, a gap and the columns of the
	 * second scale.
	 */
	PdfPTable createScaleTable(int columns, boolean textBefore, int textWidth, int otherColumns, boolean otherText,
			int otherTextWidth) {
		// One column per box, at least one, plus the second scale's columns and one gap column
		// between the two. 5 and 3 boxes give 5 + 3 + 1 = 9 columns, and 5 boxes alone give 5.
		// Only columns and otherColumns affect the count.
		int count = Math.max(1, columns) + (otherColumns > 0 ? otherColumns + 1 : 0);
		PdfPTable table = new PdfPTable(count);
		table.setWidthPercentage(100);
		return table;
	}

	PdfPCell createScaleTitleCell(String title, int gap, boolean hasText) {
		PdfPCell cell = new PdfPCell();
		UnitConverter.fillCell(cell, title == null ? "" : title, getScaleFont(), null, Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPaddingLeft(gap);
		return cell;
	}

	/**
	 * Adds one cell per scale column to the nested table, each over its box, and returns how many
	 * columns got text.
	 */
	int addScaleCells(QuestionItem2 item, String scaleText, PdfPTable nested, boolean other) {
		List<String> labels = item.getScaleLabels();
		if (labels.size() == 2 && item.getScaleColumns() > 2) {
			// Only the start and the end label (QuestionnaireModel.getAnswerTexts): over the first and the last box.
			List<String> spread = new ArrayList<>();
			for (int i = 0; i < item.getScaleColumns(); i++) {
				// With 5 columns and the labels low and high, the list becomes low, null, null,
				// null, high: one cell per box, with empty ones in between.
				spread.add(i == 0 ? labels.get(0) : i == item.getScaleColumns() - 1 ? labels.get(1) : null);
			}
			labels = spread;
		}
		// For the second scale of a double heading a gap cell comes first, matching the gap column
		// that createScaleTable counts.
		if (other) {
			PdfPCell gap = new PdfPCell();
			gap.setBorder(Rectangle.NO_BORDER);
			nested.addCell(gap);
		}
		int filled = 0;
		for (String label : labels) {
			PdfPCell cell = new PdfPCell();
			UnitConverter.fillCell(cell, label == null ? "" : label, getScaleFont(), null, Element.ALIGN_CENTER);
			cell.setBorder(Rectangle.NO_BORDER);
			nested.addCell(cell);
			if (!Stuff.isEmpty(label, true)) {
				filled++;
			}
		}
		if (item.hasSingleScale()) {
			// the row ends after the last scale: a double heading's second scale stands in the same row
			nested.completeRow();
		}
		// The result is 1 when at least one label has text and 0 otherwise.
		return filled > 0 ? 1 : 0;
	}

	PdfPCell createScaleTextCell(String text, boolean left) {
		PdfPCell cell = new PdfPCell();
		UnitConverter.fillCell(cell, text, getScaleFont(), null, left ? Element.ALIGN_LEFT : Element.ALIGN_RIGHT);
		applyCellBorders(cell, false);
		return cell;
	}

	// ------------------------------------------------------------------------------------------
	// questions

	private String tagPrefix(Frage frage) {
		// The record id as text is the first part of every answer tag.
		return String.valueOf(frage.getRecordId());
	}

	protected PdfPCell buildTitleCell(QuestionItem2 row, PdfPTable table) {
		PdfPCell cell = new PdfPCell();
		String prefix = getQuestionPrefix(row.getQuestion());
		// replaceQuestionText runs first, then formatText fills course placeholders, then
		// decorateText appends the note on a new line. Last comes the number prefix, as in "3. "
		// followed by the text.
		String text = (prefix == null ? "" : prefix) + decorateText(formatText(replaceQuestionText(row.getText())), row.getQuestion());
		UnitConverter.fillCell(cell, text, getTextFont(), getLabelFont(), UnitConverter.defaultLayout);
		applyCellBorders(cell, false);
		return cell;
	}

	/**
	 * The symbol of an answer field: a choice question's own (Frage.getOType is only for those),
	 * else a rectangle.
	 */
	protected OType getAnswerType(QuestionItem2 row, String ansText) {
		Frage frage = row.question();
		OType type = frage != null && frage.isMcChoice() ? frage.getOType() : null;
		// A choice question without a symbol type falls back to a rectangle as well.
		return type != null ? type : OType.RECTANGLE;
	}

	protected String getAnswerText(Frage frage, int ansIndex) {
		return frage.getValues(language).get(ansIndex);
	}

	/**
	 * Makes sure an answer chunk carries the tag of its question; a subclass may tag it further,
	 * such as for PDF form fields.
	 */
	protected void setChunkTag(Frage frage, Integer index, Chunk chunk) {
		// A chunk that already carries a tag keeps it. Otherwise it gets the record id, the answer
		// index, the question type and, for choice questions only, the symbol type, separated by
		// semicolons; question 12 answer 2 starts "12;2;".
		if (chunk.getAttributes() == null || !chunk.getAttributes().containsKey(Chunk.GENERICTAG)) {
			chunk.setGenericTag(tagPrefix(frage) + ";" + index + ";" + frage.getQuestionType() + ";" + (frage.isMcChoice() ? frage.getOType() : ""));
		}
	}

	private Chunk createAnswerChunk(QuestionItem2 row, Frage frage, int index, QuestionType type, OType oType) {
		Chunk chunk = UnitConverter.createTaggedSymbol(oType, tagPrefix(frage), index, type, false, null,
				getHighlightColor());
		setChunkTag(frage, index, chunk);
		return chunk;
	}

	/**
	 * One answer: its symbol followed by its text.
	 */
	private PdfPCell createOptionCell(QuestionItem2 row, Frage frage, int index, QuestionType type, String text) {
		Paragraph p = new Paragraph();
		p.add(createAnswerChunk(row, frage, index, type, getAnswerType(row, text)));
		PdfPCell cell;
		// With text, the symbol and the text share one paragraph. A box alone is centred in its
		// column, and OverflowHighlighter watches whether it fits.
		if (!Stuff.isEmpty(text, true)) {
			p.add(new Chunk(" "));
			UnitConverter.addText(text, getTextFont(), p);
			cell = new PdfPCell(p);
		} else {
			// A box of a scale column must fit its column; one that does not is flagged.
			cell = new PdfPCell(p);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setCellEvent(new OverflowHighlighter(this, 1));
		}
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPadding(2);
		return cell;
	}

	/**
	 * Adds the question text and the answer part: beside each other when the table has more than
	 * one column, else one below the other.
	 */
	private void addQuestionRow(QuestionItem2 row, PdfPTable table, PdfPCell answerCell) {
		int columns = table.getNumberOfColumns();
		PdfPCell title = buildTitleCell(row, table);
		if (columns > 1) {
			// The title takes every column but the last, so a 3-column table gives it a span of 2.
			title.setColspan(columns - 1);
			table.addCell(title);
			applyCellBorders(answerCell, true);
			table.addCell(answerCell);
		} else {
			table.addCell(title);
			applyCellBorders(answerCell, true);
			table.addCell(answerCell);
		}
	}

	PdfPCell wrap(PdfPTable nested) {
		PdfPCell cell = new PdfPCell(nested);
		// Zero padding keeps the nested table flush with the edges of the outer cell.
		cell.setPadding(0);
		return cell;
	}

	void addMcQuestion(QuestionItem2 row, PdfPTable table, Document document, PdfWriter writer) {
		// This call only tests for null. addQuestionRow builds the title cell again below.
		if (buildTitleCell(row, table) == null) {
			// A renderer that gives the question no title (the answer sheets, the compact personal
			// results) writes the row in its own question cell.
			addQuestionCell(row, table, document, writer);
			return;
		}
		Frage frage = row.getQuestion();
		int count = frage.getValues(language).size();
		List<String> values = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			values.add(getAnswerText(frage, i));
		}
		// Other answers are appended after the regular values and numbered on from them. With 4
		// values and 2 other answers, the other answers get indexes 5 and 6.
		addQuestionRow(row, table, wrap(buildMultiChoiceTable(row, values, null, frage.hasOther() ? frage.getOtherValues(language) : null,
				Element.ALIGN_LEFT, null, 0)));
	}

	/**
	 * The boxes of a scale question in the columns of its heading (createScaleTable); of a double scale, whose second
	 * question QuestionnaireModel.pairFollowUps links to the row, the second scale's boxes follow after a gap column.
	 */
	void addScaledQuestion(QuestionItem2 row, PdfPTable table) {
		Frage frage = row.getQuestion();
		// A battery link does not make a second scale. Only a non-battery link adds one.
		Frage second = row.getLink() == null || row.getLink().isBattery() ? null : row.getLink().getQuestion();
		int count = frage.getValues(language).size();
		PdfPTable options = createScaleTable(count, false, 0, second == null ? 0 : second.getValues(language).size(), false, 0);
		for (int i = 0; i < count; i++) {
			// Indexes start at 1 on each scale. The boxes of each scale carry their own question's
			// tag, so the recognition tells the two scales apart.
			options.addCell(createOptionCell(row, frage, i + 1, QuestionType.SINGLE_SEL_QUESTION, ""));
		}
		if (second != null) {
			PdfPCell gap = new PdfPCell();
			gap.setBorder(Rectangle.NO_BORDER);
			options.addCell(gap);
			for (int i = 0; i < second.getValues(language).size(); i++) {
				options.addCell(createOptionCell(row.getLink(), second, i + 1, QuestionType.SINGLE_SEL_QUESTION, ""));
			}
		}
		// completeRow fills the last row with empty cells, because iText does not render an
		// incomplete last row.
		options.completeRow();
		addQuestionRow(row, table, wrap(options));
	}

	void addBatteryQuestion(QuestionItem2 row, PdfPTable table, Document document, PdfWriter writer) {
		addScaledQuestion(row, table);
	}

	/**
	 * A polarity profile: the low label, the boxes and the high label in one row, in the row's
	 * columns of a left scale (QuestionItem2.getLayoutWeights); the poles are the question text's
	 * first line and the lines after it.
	 */
	void addPolarityProfile(QuestionItem2 row, PdfPTable table) {
		Frage frage = row.getQuestion();
		int count = frage.getValues(language).size();
		// The boxes sit in their own nested table, one column per answer value, placed in the
		// middle column of the row.
		PdfPTable profile = new PdfPTable(count);
		profile.setWidthPercentage(100);
		PdfPCell low = new PdfPCell();
		// The low pole is the number prefix plus the first line of the question text,
		// right-aligned against the boxes. The high pole is left-aligned on the other side.
		UnitConverter.fillCell(low, Stuff.blankToDefault(getQuestionPrefix(frage), "") + frage.getFirstLine(language), getTextFont(), null, Element.ALIGN_RIGHT);
		applyCellBorders(low, false);
		table.addCell(low);
		for (int i = 0; i < count; i++) {
			profile.addCell(createOptionCell(row, frage, i + 1, QuestionType.SINGLE_SEL_QUESTION, ""));
		}
		PdfPCell boxes = wrap(profile);
		applyCellBorders(boxes, true);
		table.addCell(boxes);
		PdfPCell high = new PdfPCell();
		UnitConverter.fillCell(high, frage.getRemainingLines(language), getTextFont(), null, Element.ALIGN_LEFT);
		applyCellBorders(high, false);
		// to the row's end: with a refuse text the row has a fourth column (getLayoutWeights)
		high.setColspan(table.getNumberOfColumns() - 2);
		// Low, boxes and high use two columns plus this span, so 3 columns leave a span of 1 and 4
		// columns a span of 2.
		table.addCell(high);
	}

	/**
	 * A free-text field: as many lines as the question allows; the first line carries the tag, the
	 * others record how far down the box reaches on each page, which {@link #describeFields} stores.
	 */
	void addFreetextQuestion(QuestionItem2 row, PdfPTable table, Document document, PdfWriter writer) {
		Frage frage = row.getQuestion();
		// The number of lines comes from the question's maximum value, at least 1. A maximum of 4
		// gives 4 fixed-height lines.
		long lines = frage.getMaxValue() != null && frage.getMaxValue() > 0 ? frage.getMaxValue() : 1;
		PdfPTable field = new PdfPTable(1);
		field.setWidthPercentage(100);
		for (int i = 0; i < lines; i++) {
			PdfPCell line = new PdfPCell();
			line.setFixedHeight(FREETEXT_LINE_HEIGHT);
			line.setBorder(Rectangle.NO_BORDER);
			if (i == 0) {
				// Only the first line is tagged, which gives one answer field per question. Its
				// position reaches the page event through GenericTagCellEvent.
				line.setCellEvent(new GenericTagCellEvent(this,
						tagPrefix(frage) + ";0;" + QuestionType.FREETEXT_QUESTION + ";" + OType.EMPTY));
			} else {
				// merge with Math::min keeps the lowest bottom per question and page, since PDF y
				// grows upwards. Lines that run onto the next page record under that page's key.
				line.setCellEvent((cell, position, canvases) -> freetextBottoms.merge(tagPrefix(frage) + "@"
						+ canvases[0].getPdfWriter().getPageNumber(), position.getBottom(), Math::min));
			}
			field.addCell(line);
		}
		PdfPCell title = buildTitleCell(row, table);
		if (title != null) {
			addFullRow(table, title);
		}
		PdfPCell fieldCell = wrap(field);
		applyCellBorders(fieldCell, true);
		addFullRow(table, fieldCell);
	}

	/**
	 * A number field: one recognition box per digit of the largest value, with the hint of the
	 * allowed range below, then what {@link #addNumberAnswers} adds.
	 */
	void addNumberQuestion(QuestionItem2 row, PdfPTable table) {
		Frage frage = row.getQuestion();
		long max = computeMaxValue(frage);
		// One box per digit of the largest value. A maximum of 250 gives 3 boxes, and a maximum of
		// 0 or none gives 1. Neither the minimum nor a minus sign is counted.
		int digits = Math.max(1, String.valueOf(Math.abs(max)).length());
		PdfPTable boxes = new PdfPTable(digits);
		boxes.setWidthPercentage(100);
		for (int i = 0; i < digits; i++) {
			// Digit boxes are indexed from 1 to digits, left to right.
			PdfPCell cell = new PdfPCell(buildOptionParagraph(row, i + 1, QuestionType.NUM_RECO_QUESTION, OType.NUMBER_RECO));
			cell.setBorder(Rectangle.NO_BORDER);
			boxes.addCell(cell);
		}
		String hint = settings != null ? settings.getNumberQuestionText(language) : null;
		if (!Stuff.isEmpty(hint, true)) {
			PdfPCell hintCell = new PdfPCell();
			// The hint's $$min$$ and $$max$$ (the survey's documents override formatRange for {0}/{1} texts).
			hint = Stuff.replaceVariable(Stuff.replaceVariable(hint, "min", String.valueOf(getMinValue(frage))), "max",
					String.valueOf(max));
			UnitConverter.fillCell(hintCell, hint, getExplanationFont(),
					null, UnitConverter.defaultLayout);
			// The hint spans all digit columns as a row below the boxes. The numbers come from
			// String.valueOf, without the grouping that formatRange applies.
			hintCell.setColspan(digits);
			hintCell.setBorder(Rectangle.NO_BORDER);
			boxes.addCell(hintCell);
		}
		addQuestionRow(row, table, wrap(boxes));
		addNumberAnswers(row, table);
	}

	/**
	 * A ranking: one number box per answer, followed by the answer text.
	 */
	void addRankingQuestion(QuestionItem2 row, PdfPTable table) {
		Frage frage = row.getQuestion();
		List<String> values = frage.getValues(language);
		// Widths of 1 to 6: the number box takes a seventh of the width and the answer text the
		// rest.
		PdfPTable ranks = new PdfPTable(new float[] { 1, 6 });
		ranks.setWidthPercentage(100);
		for (int i = 0; i < values.size(); i++) {
			// Box i + 1 belongs to answer i, so the rank fields are indexed from 1 in answer
			// order.
			PdfPCell box = new PdfPCell(new Phrase(createAnswerChunk(row, frage, i + 1, QuestionType.RANKING_QUESTION,
					OType.NUMBER_RECO)));
			box.setBorder(Rectangle.NO_BORDER);
			ranks.addCell(box);
			PdfPCell text = buildAnswerCell(row, null, getAnswerText(frage, i));
			text.setBorder(Rectangle.NO_BORDER);
			ranks.addCell(text);
		}
		addQuestionRow(row, table, wrap(ranks));
	}

	/**
	 * A date: one number box per letter of the date format, the format written below.
	 */
	void addDateQuestion(QuestionItem2 row, PdfPTable table) {
		Frage frage = row.getQuestion();
		// A question without a date format of its own uses dd.MM.yyyy.
		String format = Stuff.blankToDefault(frage.getDateFormat(language), "dd.MM.yyyy");
		int digits = 0;
		// Only letters count: dd.MM.yyyy gives 2 + 2 + 4 = 8 boxes, and the dots are skipped.
		for (char c : format.toCharArray()) {
			if (Character.isLetter(c)) {
				digits++;
			}
		}
		// At least one column, so a format without letters still gives a valid table that holds
		// only the format row.
		PdfPTable boxes = new PdfPTable(Math.max(1, digits));
		boxes.setWidthPercentage(100);
		for (int i = 0; i < digits; i++) {
			PdfPCell cell = new PdfPCell(new Phrase(createAnswerChunk(row, frage, i + 1, QuestionType.NUM_RECO_QUESTION,
					OType.NUMBER_RECO)));
			cell.setBorder(Rectangle.NO_BORDER);
			boxes.addCell(cell);
		}
		PdfPCell formatCell = new PdfPCell();
		UnitConverter.fillCell(formatCell, format, getExplanationFont(), null, Element.ALIGN_CENTER);
		formatCell.setColspan(Math.max(1, digits));
		formatCell.setBorder(Rectangle.NO_BORDER);
		boxes.addCell(formatCell);
		addQuestionRow(row, table, wrap(boxes));
	}

	/**
	 * A placeholder field: one empty box that is filled in by hand.
	 */
	void addWildcardQuestion(QuestionItem2 row, PdfPTable table) {
		Frage frage = row.getQuestion();
		PdfPCell field = new PdfPCell();
		field.setFixedHeight(FREETEXT_LINE_HEIGHT);
		// The cell event tags the whole cell as the field, with index 0.
		field.setCellEvent(new GenericTagCellEvent(this,
				tagPrefix(frage) + ";0;" + QuestionType.WILDCARD_QUESTION + ";" + OType.EMPTY));
		addQuestionRow(row, table, field);
	}

	/**
	 * A selection of persons or variants: the names with a box each, in the given number of
	 * columns. The boxes are tagged with the row id.
	 */
	PdfPTable createSelectionTable(QuestionItem2 row, List<String> names, int columns) {
		// Columns are capped by both the requested count and the number of names. 3 names in 8
		// columns give 3 columns, and no names give 1 column and no cells.
		int cols = Math.max(1, Math.min(columns, names.size()));
		PdfPTable table = new PdfPTable(cols);
		table.setWidthPercentage(100);
		for (int i = 0; i < names.size(); i++) {
			Paragraph p = new Paragraph();
			// The tag's first part is the row id, not a question record id.
			p.add(UnitConverter.createTaggedSymbol(OType.RECTANGLE, row.getId(), i + 1,
					QuestionType.PERSON_SELECTION_QUESTION, false, null, getHighlightColor()));
			p.add(new Chunk(" "));
			UnitConverter.addText(names.get(i), getTextFont(), p);
			PdfPCell cell = new PdfPCell(p);
			cell.setBorder(Rectangle.NO_BORDER);
			table.addCell(cell);
		}
		table.completeRow();
		return table;
	}

	void addPermutationSelection(Document document, QuestionItem2 row) {
		addVariantHeader(document, row);
	}

	/**
	 * The selection of the exam variant.
	 */
	@SneakyThrows
	protected void addVariantHeader(Document document, QuestionItem2 row) {
		Paragraph title = new Paragraph();
		UnitConverter.addText(Messages.getString(language, "klausfixedanswersheet.choosevariant"), getLabelFont(), title);
		document.add(title);
		// At most 8 variants per row.
		PdfPTable table = createSelectionTable(row, row.getPermutations(), 8);
		table.setSpacingAfter(getTextFont().getSize());
		document.add(table);
	}

	protected OType[] createColumnTypes() {
		// One rectangle per answer column, at least one.
		OType[] types = new OType[Math.max(1, getColumnCount())];
		java.util.Arrays.fill(types, OType.RECTANGLE);
		return types;
	}

	/**
	 * Columns of the answers of one question.
	 */
	int getColumnLimit() {
		return Math.max(1, getColumnCount());
	}

	protected int getColumnCount() {
		// Two answer columns whenever the settings have a column divider above 0, otherwise one.
		return settings != null && settings.getColumnDividerPosition() > 0 ? 2 : 1;
	}

	// ------------------------------------------------------------------------------------------
	// numbers and ranges

	protected long getMinValue(Frage frage) {
		return frage.getMinValue() != null ? frage.getMinValue() : 0;
	}

	protected long computeMaxValue(Frage frage) {
		// A missing maximum counts as 0.
		return frage.getMaxValue() != null ? frage.getMaxValue() : 0;
	}

	protected long getMinPoints(Frage q) {
		return getMinValue(q);
	}

	protected long getMaxPoints(Frage q) {
		return computeMaxValue(q);
	}

	protected long getMarkCount(Frage q) {
		return getMinPoints(q);
	}

	protected long getAnswerCount(Frage q) {
		return getMaxPoints(q);
	}

	protected String formatNumber(long value) {
		return NumberFormat.getIntegerInstance(language != null ? language.getLocale() : java.util.Locale.getDefault())
				.format(value);
	}

	protected String formatCount(long count) {
		return formatNumber(count);
	}

	/**
	 * Fills $$min$$ and $$max$$ of the text.
	 */
	protected String formatRange(long min, long max, String text) {
		return Stuff.replaceVariable(Stuff.replaceVariable(text, "min", formatNumber(min)), "max", formatNumber(max));
	}

	protected String getRangeText(long min, long max, String minText, String maxText, String rangeText) {
		return formatLimits(min, max, minText, maxText, rangeText);
	}

	/**
	 * Picks the text for a range: with a minimum only, with a maximum only, or with both.
	 */
	protected String formatLimits(long min, long max, String minText, String maxText, String rangeText) {
		// A real range, where max is above min, takes rangeText. Otherwise a non-zero min takes
		// minText and a zero min takes maxText. So min 1 and max 5 take rangeText, min 3 and max 3
		// take minText, and min 0 and max 0 take maxText. A null text gives an empty string.
		String text = max > min ? rangeText : (min != 0 ? minText : maxText);
		return text == null ? "" : formatRange(min, max, text);
	}

	protected String formatLabel(long value, long min, String minLabel, String maxLabel, String text) {
		// value is passed as the maximum of the range.
		return formatLimits(min, value, minLabel, maxLabel, text);
	}

	protected String getDurationText(long min, long max, String unit) {
		return formatNumber(min) + "-" + formatNumber(max) + (Stuff.isEmpty(unit, true) ? "" : " " + unit);
	}

	protected String getBlankLine(long maxValue) {
		// Twice the digit count in underscores, at least three, with a blank on each side. 250
		// gives six underscores and 7 gives three.
		return " " + "_".repeat(Math.max(3, String.valueOf(maxValue).length() * 2)) + " ";
	}

	/**
	 * Picks and fills the text for a date range: $$format$$, $$min$$ and $$max$$.
	 */
	protected String formatDateRange(Date start, Date end, String format, String neitherText, String minOnlyText,
			String maxOnlyText, String bothText) {
		String text;
		if (start != null && end != null) {
			text = bothText;
		} else if (start != null) {
			text = minOnlyText;
		} else if (end != null) {
			text = maxOnlyText;
		} else {
			text = neitherText;
		}
		if (text == null) {
			return "";
		}
		text = Stuff.replaceVariable(text, "format", format);
		// Each date is formatted with the same pattern shown for $$format$$, and only the dates
		// present are filled in, matching the text chosen above.
		if (start != null) {
			text = Stuff.replaceVariable(text, "min", new java.text.SimpleDateFormat(format).format(start));
		}
		if (end != null) {
			text = Stuff.replaceVariable(text, "max", new java.text.SimpleDateFormat(format).format(end));
		}
		return text;
	}

	protected String getDateRangeText(Date start, Date end, String format, String neitherText, String minOnlyText,
			String maxOnlyText, String bothText) {
		return formatDateRange(start, end, format, neitherText, minOnlyText, maxOnlyText, bothText);
	}

	// ------------------------------------------------------------------------------------------
	// notes

	/**
	 * The hint after a multiple-choice question with several answers (as GroupedPdfGenerator adds
	 * it); the other questions get none.
	 */
	String getNoteText(Frage frage) {
		// Only multi-select questions get the multiple-selection hint, and without settings there
		// is no note at all.
		return settings != null && frage.hasMultiSelect() ? settings.getMultipleSelectionText(language) : null;
	}

	String getAnnotation(Frage frage) {
		return frage.getLabel(language);
	}

	protected String getBoldPrefix(Frage frage) {
		return getNumbering(frage);
	}

	protected String getFormattedNote(Frage frage) {
		String note = getNoteText(frage);
		return Stuff.isEmpty(note, true) ? null : formatText(note);
	}

	String formatQuestion(Frage q) {
		return formatText(q.getLabel(language));
	}

	// ------------------------------------------------------------------------------------------
	// hooks of the renderers

	/**
	 * A hook for replacing the text of a question; the text stays as it is by default.
	 */
	String replaceQuestionText(String text) {
		return text;
	}

	/**
	 * A hook for replacing the text of an answer; the text stays as it is by default.
	 */
	String replaceAnswerText(String text) {
		return text;
	}

	/**
	 * Appends the formatted note of the question to its title.
	 */
	String decorateText(String qTitle, Frage frage) {
		String note = frage != null ? getFormattedNote(frage) : null;
		// The note goes on its own line below the title text.
		return Stuff.isEmpty(note, true) ? qTitle : qTitle + "\n" + note;
	}

	/**
	 * The text put before the title of the document: in a preview, the word "preview".
	 */
	protected String getPrefix() {
		// getPageTitle puts this in front, so in a preview both the cover title and every page
		// header begin with it.
		return isPreview() ? Messages.getString(language, "abstractcreatepq.preview") + " " : "";
	}

	public String getLocalizedLanguage() {
		return language != null ? language.getDisplayName() : Language.getDefaultLanguage().getDisplayName();
	}

	/**
	 * Whether a question may run over more than one page.
	 */
	boolean isMultiPageLayout() {
		return hasPageNumbers();
	}

	/**
	 * The factor the page content is scaled with, or null for none.
	 */
	protected Double getScale() {
		return settings != null && settings.getMarkingSize() != null ? parseScale(settings.getMarkingSize()) : null;
	}

	private static Double parseScale(String percent) {
		try {
			// "85%" or " 85 " give 0.85. Text that is not a number gives null, which means no
			// scaling.
			return Double.parseDouble(percent.trim().replace("%", "")) / 100.0;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Whether the next row continues the current one, so both belong in the same table.
	 */
	protected boolean isContinuation(QuestionItem2 currentRow, QuestionItem2 nextRow) {
		// Both rows need questions whose question blocks are the same object. The blocks are
		// compared by reference.
		return nextRow != null && currentRow.getQuestion() != null && nextRow.getQuestion() != null
				&& currentRow.getQuestion().getQuestionBlock() == nextRow.getQuestion().getQuestionBlock();
	}

	/**
	 * The tasks that run on the printed pages; by default the rows of the table of tasks.
	 */
	protected List<PageParkSink> createPrintTasks() {
		return getTableRows();
	}

	/**
	 * A cover letter is put in front of the pages when only cover letters are printed.
	 */
	protected List<PageParkSink> getTableRows() {
		List<PageParkSink> tasks = new ArrayList<>();
		// Adds a cover letter only when printing cover letters alone with a known evaluation.
		// Otherwise the list is empty.
		if (mode == OutputMode.COVER_LETTER_ONLY && evaluation != null) {
			tasks.add(new CoverLetterAction(evaluation));
		}
		return tasks;
	}

	/**
	 * The record of the written questionnaire: its answer fields as XML.
	 */
	protected AnswerDao createDocumentSettings() {
		// Normal questionnaire mode. describeFields runs before any page is written here, so the
		// record starts with the marks and an empty question list.
		return AnswerDao.fromData(new QuestionnaireData(course, participant, language, describeFields(),
				QuestionnaireMode.TYPE_NORMAL));
	}

	/**
	 * The answer fields found while writing, as the recognition reads them (paper XML version 4):
	 * the corner marks, the place of the data matrix code and one question element per entry, with
	 * an answer for each box or text field. Positions are in centimetres from the bottom left of
	 * the page.
	 */
	protected String describeFields() {
		// Before a document exists the page size falls back to A4, so the marks still get
		// positions.
		Rectangle page = document != null ? document.getPageSize() : PageSize.A4;
		// The recognition finds a corner mark at the inner corner of its stroke, 7 points wide.
		float corner = UnitConverter.convert(PageBorderRenderer.MARGIN + 3.5f);
		// right and top are measured back from the page width and height, so the four marks form a
		// rectangle inset by the same distance on every side.
		float right = UnitConverter.convert(page.getWidth()) - corner;
		float top = UnitConverter.convert(page.getHeight()) - corner;
		StringBuilder xml = new StringBuilder("<EVALUATION VERSION=\"4\"><MARKS>");
		xml.append("<MARK POS=\"TopLeft\">").append(position(corner, top, 0, 0)).append("</MARK>");
		xml.append("<MARK POS=\"TopRight\">").append(position(right, top, 0, 0)).append("</MARK>");
		xml.append("<MARK POS=\"BottomLeft\">").append(position(corner, corner, 0, 0)).append("</MARK>");
		xml.append("<MARK POS=\"BottomRight\">").append(position(right, corner, 0, 0)).append("</MARK>");
		// The data matrix code as the page event draws it, at the bottom right.
		xml.append("</MARKS><ID>").append(position(
				UnitConverter.convert(page.getWidth() - DataMatrixElement.rightMargin - DataMatrixElement.codeWidth),
				UnitConverter.convert(PageBorderRenderer.MARGIN - 3.5f), UnitConverter.convert(DataMatrixElement.codeWidth),
				UnitConverter.convert(DataMatrixElement.codeHeight))).append("</ID>");
		// PAGE_COUNT is pageCount at the time of the call, which is 0 for the early call from
		// createDocumentSettings.
		xml.append("<QUESTIONNAIRE PAGE_COUNT=\"").append(pageCount).append("\">");
		for (QuestionEntry entry : questionEntries) {
			// Text-input entries become FREEQUESTION with TEXTFIELD answers. All others become
			// MCQUESTION with CHECKBOX answers that carry an OTYPE.
			String tag = entry.isTextInput() ? "FREEQUESTION" : "MCQUESTION";
			String field = entry.isTextInput() ? "TEXTFIELD" : "CHECKBOX";
			xml.append('<').append(tag).append(" ID=\"").append(entry.label()).append("\" TYPE=\"").append(entry.type)
					.append('"');
			// The question's PAGE is that of its first field, even when later fields lie on other
			// pages.
			if (!entry.elements.isEmpty()) {
				xml.append(" PAGE=\"").append(entry.elements.get(0).column).append('"');
			}
			appendAttributes(xml, entry.attributes);
			xml.append('>');
			for (PositionedElement element : entry.elements) {
				xml.append("<ANSWER ID=\"").append(element.index).append("\"><").append(field);
				if (!entry.isTextInput()) {
					xml.append(" OTYPE=\"").append(escapeXml(element.type == null ? null : element.type.toString())).append('"');
				}
				appendAttributes(xml, element.attributes);
				// A free-text box reaches from its tagged first line down to its lowest line on that page
				// (the element holds its bottom as top and its height as bottom).
				Float lowest = entry.type == QuestionType.FREETEXT_QUESTION
						? freetextBottoms.get(entry.label() + "@" + element.column) : null;
				// For example, a first line whose bottom is 20.0 (element.top) and height 0.6,
				// with the lowest line converted to 17.6, gives y 17.6 and height 0.6 + 20.0 -
				// 17.6 = 3.0. The box then covers every line. Without a recorded bottom the
				// element is written as it is.
				float y = lowest == null ? element.top : Math.min(element.top, UnitConverter.convert(lowest));
				xml.append('>').append(position(element.left, y, element.right, element.bottom + element.top - y));
				xml.append("</").append(field).append("></ANSWER>");
			}
			xml.append("</").append(tag).append('>');
		}
		xml.append("</QUESTIONNAIRE>");
		// The boxes of a calibration sheet, each with the mark printed into it, as the
		// recognition reads them (PaperXmlParser2.parseCalibration).
		if (!calibrationMarks.isEmpty()) {
			xml.append("<CALIBRATION>");
			for (CalibrationMark mark : calibrationMarks) {
				PositionedElement box = mark.element;
				// ALPHA, LINEWIDTH and CROSSSTATE carry the mark's lowerLimit, upperLimit and
				// state, in that order.
				xml.append("<BOX TYPE=\"").append(escapeXml(mark.tag)).append("\">")
						.append(position(box.left, box.top, box.right, box.bottom)).append("<CROSS ALPHA=\"")
						.append(mark.lowerLimit).append("\" LINEWIDTH=\"").append(mark.upperLimit)
						.append("\" CROSSSTATE=\"").append(mark.state).append("\"/></BOX>");
			}
			xml.append("</CALIBRATION>");
		}
		return xml.append("</EVALUATION>").toString();
	}

	private static String position(float x, float y, float w, float h) {
		return "<POSITION X=\"" + x + "\" Y=\"" + y + "\" W=\"" + w + "\" H=\"" + h + "\"/>";
	}

	private static void appendAttributes(StringBuilder xml, Map<String, String> attributes) {
		if (attributes != null) {
			for (Map.Entry<String, String> attribute : attributes.entrySet()) {
				// Keys are written as given, and only the values are escaped.
				xml.append(' ').append(attribute.getKey()).append("=\"").append(escapeXml(attribute.getValue())).append('"');
			}
		}
	}

	private static String escapeXml(String value) {
		// & is replaced first, so the & of the entities added afterwards is not escaped again.
		// Apostrophes and > stay, which double-quoted attribute values allow. Null becomes an
		// empty string.
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * The intro text of the paper settings, shown below the title.
	 */
	protected String getHeaderText() {
		String intro = settings != null ? settings.getIntro(language) : null;
		// Course placeholders are filled first, then any $$name$$ left over is removed. A null
		// intro stays null.
		return intro == null ? null : postProcessText(formatText(intro));
	}

	protected boolean hasTextSection() {
		return !Stuff.isEmpty(getHeaderText(), true);
	}

	/**
	 * Sets the header text of the pages, before the document is opened.
	 */
	protected void addHeaderAndFooter(Document paper, PdfWriter writer) {
		String header = settings != null ? settings.getHeader(language) : null;
		// Runs after the writer exists but before the document opens. The header goes through
		// formatText, then fillCourseData, then postProcessText.
		headerText = header == null ? null : postProcessText(fillCourseData(formatText(header)));
	}

	/**
	 * Fills the data of the course (its evaluation, name, lecturers) into a text, as the survey's
	 * questionnaires fill their header (BasePdfDocument.formatText); internal documents keep it.
	 */
	String fillCourseData(String text) {
		// A missing course or lecturer counts as internal and leaves the text as it is, which also
		// guarantees that course is non-null when fillAll is called.
		return isInternal() || text == null ? text : SettingSupport.fillAll(course, course.getLecturer(), text);
	}

	/**
	 * Removes the placeholders that no value filled.
	 */
	protected String postProcessText(String text) {
		// Removes every $$ pair around word characters, so "Course $$code$$ report" becomes
		// "Course  report" with two blanks left.
		return text == null ? null : text.replaceAll("\\$\\$\\w+\\$\\$", "");
	}

	/**
	 * Internal documents are not addressed to a lecturer.
	 */
	protected boolean isInternal() {
		return course == null || course.getLecturer() == null;
	}

	/**
	 * Same as {@link #fillMarkerGrid}, under the name the survey's documents override.
	 */
	void writeRows(PdfWriter writer, Document paper, List<QuestionEntry> aQuestions) {
		fillMarkerGrid(paper, writer);
	}

	String toDisplayText(String text) {
		return text == null ? "" : formatText(replaceQuestionText(text));
	}

	String toRawText(String text) {
		return text == null ? "" : MarkupFormatter.stripAllMarkup(text);
	}

	/**
	 * A cell with an optional bold letter or number before the text.
	 */
	protected PdfPCell createCell(QuestionItem2 row, String letter, String text) {
		PdfPCell cell = new PdfPCell();
		// With a letter, the content becomes the letter between two pairs of asterisks, a blank
		// and the text, as for "3." and "Age". Blank text becomes an empty string.
		String content = Stuff.isEmpty(letter, true) ? Stuff.blankToDefault(text, "") : "**" + letter + "** " + Stuff.blankToDefault(text, "");
		UnitConverter.fillCell(cell, content, getTextFont(), getTextStyle(), UnitConverter.defaultLayout);
		applyBorder(cell, false);
		return cell;
	}

	protected PdfPCell buildAnswerCell(QuestionItem2 row, String numberText, String answerText) {
		return createCell(row, numberText, replaceAnswerText(answerText));
	}

	/**
	 * Adds the cell of the row text to the table.
	 */
	protected void addRowCells(QuestionItem2 row, PdfPTable table) {
		table.addCell(createCell(row, getNumbering(row.getQuestion()), row.getText()));
	}

	/**
	 * An empty answer cell of refuseValue lines; it is added to the table and returned.
	 */
	protected PdfPCell addEmptyAnswerCell(QuestionItem2 row, PdfPTable table, Long refuseValue, Long otherValue, boolean isEmpty) {
		PdfPCell cell = new PdfPCell();
		// The height is lines times the free-text line height, and a null or non-positive
		// refuseValue gives one line.
		long lines = refuseValue != null && refuseValue > 0 ? refuseValue : 1;
		cell.setFixedHeight(lines * FREETEXT_LINE_HEIGHT);
		applyBorder(cell, true);
		if (!isEmpty && otherValue != null) {
			// otherValue is clamped to between 1 and the column count, so 5 in a 3-column table
			// spans 3.
			cell.setColspan((int) Math.max(1, Math.min(otherValue, table.getNumberOfColumns())));
		}
		table.addCell(cell);
		return cell;
	}

	/**
	 * One answer: its tagged symbol and, if given, the character inside it.
	 */
	protected Paragraph buildOptionParagraph(QuestionItem2 row, int index, QuestionType type, OType oType,
			Character c, Color color) {
		return buildAnswerChunk(row, tagPrefix(row.question()), index, type, oType, c, color);
	}

	protected Paragraph buildOptionParagraph(QuestionItem2 row, int index, QuestionType type, OType oType) {
		return buildOptionParagraph(row, index, type, oType, null, getHighlightColor());
	}

	/**
	 * A paragraph holding the tagged symbol of one answer; key is the first part of the tag.
	 */
	protected Paragraph buildAnswerChunk(QuestionItem2 row, String key, int index, QuestionType type, OType oType,
			Character c, Color color) {
		Chunk chunk = UnitConverter.createTaggedSymbol(oType, key, index, type, false, c, color);
		// Rows without a question keep the tag that createTaggedSymbol built from key. With a
		// question, setChunkTag adds the question's tag only when none is there yet.
		if (row.question() != null) {
			setChunkTag(row.question(), index, chunk);
		}
		Paragraph p = new Paragraph();
		p.add(chunk);
		return p;
	}

	protected Paragraph buildAnswerChunk(QuestionItem2 row, int index, QuestionType type, OType oType, Character c,
			Color color) {
		return buildOptionParagraph(row, index, type, oType, c, color);
	}

	/**
	 * A table of tagged boxes for the given entries, columns wide; the box types repeat per
	 * column.
	 */
	protected PdfPTable buildSelectionTable(QuestionItem2 row, List<String> entries, int columns, OType[] types,
			QuestionType type) {
		int cols = Math.max(1, Math.min(columns, entries.size()));
		PdfPTable table = new PdfPTable(cols);
		table.setWidthPercentage(100);
		for (int i = 0; i < entries.size(); i++) {
			// The box types repeat over the array: with types A and B, entries 1 to 4 get A, B, A,
			// B. Without types, each entry's type comes from getAnswerType.
			OType oType = types != null && types.length > 0 ? types[i % types.length] : getAnswerType(row, entries.get(i));
			Paragraph p = buildOptionParagraph(row, i + 1, type, oType);
			if (!Stuff.isEmpty(entries.get(i), true)) {
				p.add(new Chunk(" "));
				UnitConverter.addText(replaceAnswerText(entries.get(i)), getTextFont(), p);
			}
			PdfPCell cell = new PdfPCell(p);
			cell.setBorder(Rectangle.NO_BORDER);
			table.addCell(cell);
		}
		// Pads the last row, so 5 entries in 3 columns get one empty cell.
		table.completeRow();
		return table;
	}

	/**
	 * The boxes of the exam variants, labelled with the variant numbers.
	 */
	protected PdfPTable buildPermutationTable(QuestionItem2 row, List<Integer> variants, int columns, OType[] types,
			QuestionType type) {
		List<String> labels = new ArrayList<>(variants.size());
		for (Integer variant : variants) {
			labels.add(String.valueOf(variant));
		}
		return buildSelectionTable(row, labels, columns, types, type);
	}

	/**
	 * The answers of a multiple-choice question, an extra free-text line for the other answer and
	 * the other answers given.
	 */
	protected PdfPTable buildMultiChoiceTable(QuestionItem2 row, List<String> values, String freeText,
			List<String> otherAnswers, int horizontalAlignment, AnswerOrder2 answerDef, float cellWidth) {
		Frage frage = row.question();
		QuestionType type = frage.isMultiSelect() ? QuestionType.MULTI_SEL_QUESTION : QuestionType.SINGLE_SEL_QUESTION;
		List<String> all = new ArrayList<>(values);
		if (otherAnswers != null) {
			all.addAll(otherAnswers);
		}
		// A cell width in percent sets the column count to 100 divided by the width, cut to an int
		// and at least 1. 25 gives 4 and 30 gives 3. getColumnLimit caps the result either way.
		int columns = cellWidth > 0 ? Math.max(1, (int) (100 / cellWidth)) : getColumnLimit();
		PdfPTable table = buildSelectionTable(row, all, Math.min(columns, getColumnLimit()), null, type);
		table.setHorizontalAlignment(horizontalAlignment);
		if (freeText != null) {
			PdfPCell line = new PdfPCell();
			UnitConverter.fillCell(line, freeText, getTextFont(), null, UnitConverter.defaultLayout);
			line.setFixedHeight(FREETEXT_LINE_HEIGHT);
			// The free-text line comes after all the boxes and takes the next index. With 4 values
			// and 2 other answers it is answer 7.
			line.setCellEvent(new GenericTagCellEvent(this,
					tagPrefix(frage) + ";" + (all.size() + 1) + ";" + QuestionType.FREETEXT_QUESTION + ";" + OType.EMPTY));
			line.setColspan(table.getNumberOfColumns());
			// Only a bottom border, so the cell looks like a line to write on.
			line.setBorder(Rectangle.BOTTOM);
			table.addCell(line);
		}
		return table;
	}

	protected Phrase createPhrase(QuestionItem2 row, String text) {
		Phrase phrase = new Phrase();
		phrase.addAll(UnitConverter.toPhrases(formatText(text), getTextFont()));
		return phrase;
	}

	/**
	 * Adds what follows the digit boxes of a number question: the survey's documents add nothing,
	 * the exam's sheets their points fields.
	 */
	protected void addNumberAnswers(QuestionItem2 row, PdfPTable table) {
	}

	public boolean isAlternateLayout() {
		return isCompactLayout();
	}

	protected FontSpec getTextStyle() {
		return getLabelFont();
	}

	protected FontSpec getAnswerStyle() {
		return FontSpec.withStyle(getTextFont(), Font.BOLD);
	}

	protected FontSpec getFormulaStyle() {
		return FontSpec.withStyle(getTextFont(), Font.ITALIC);
	}

	protected FontSpec getDefaultFont() {
		return getTextFont();
	}

	protected FontSpec getCellLayout() {
		// 80 % of the text size, so 8 pt with 10 pt text. getMarkerSize takes a quarter of that, 2
		// pt.
		return FontSpec.withSize(getTextFont(), getTextFont().getSize() * 0.8f);
	}

	protected FontSpec getLegendLayout() {
		return getFooterFont();
	}

	/**
	 * The margin around the markers of the answer cells.
	 */
	protected float getMarkerSize() {
		return getCellLayout().getSize() / 4;
	}

	/**
	 * The size of the normal text, from the paper settings.
	 */
	int getFontSize() {
		return settings != null ? settings.getNormalFontSize() : 10;
	}

	protected ColumnLayout getBatteryLayout(QuestionItem2 row) {
		return getColumnLayout(row);
	}

	protected boolean isTagged() {
		return writer != null && writer.isTagged();
	}

	protected float getPageTopMargin() {
		return document != null ? document.topMargin() : margin;
	}

	/**
	 * The intro text of the paper settings as a one-cell table.
	 */
	protected PdfPTable getIntroTable() {
		return textTable(getHeaderText());
	}

	/**
	 * The closing text of the paper settings as a one-cell table.
	 */
	protected PdfPTable getClosingTable() {
		return textTable(settings != null ? formatText(settings.getExtroText(language)) : null);
	}

	private PdfPTable textTable(String text) {
		PdfPTable table = createTable(1);
		PdfPCell cell = new PdfPCell();
		UnitConverter.fillCell(cell, Stuff.blankToDefault(text, ""), getTextFont(), null, UnitConverter.defaultLayout);
		cell.setBorder(Rectangle.NO_BORDER);
		table.addCell(cell);
		return table;
	}

	protected String getSectionTitle(QuestionItem2 row) {
		return formatText(row.getTitle());
	}

	/**
	 * Adds the nested table as one cell spanning the given number of columns.
	 */
	protected void addNestedTable(PdfPTable nested, PdfPTable table, int columns) {
		PdfPCell cell = new PdfPCell(nested);
		cell.setPadding(0);
		cell.setColspan(columns);
		applyBorder(cell, true);
		table.addCell(cell);
	}

	/**
	 * Adds the cell, and below it the answer cell, both spanning the given number of columns.
	 */
	protected void addBelow(PdfPTable table, PdfPCell cell, PdfPCell answerCell, int columns) {
		cell.setColspan(columns);
		table.addCell(cell);
		answerCell.setColspan(columns);
		table.addCell(answerCell);
	}

	protected void applyCellBorder(PdfPCell cell, boolean isAnswer) {
		applyBorder(cell, isAnswer);
	}

	/**
	 * A cell showing the image of the question.
	 */
	@SneakyThrows
	protected PdfPCell createImageCell(QuestionItem2 row) {
		PdfPCell cell = new PdfPCell();
		Frage frage = row.getQuestion();
		File file = frage != null ? frage.getImageFile(language) : null;
		if (file != null && file.exists()) {
			cell.setImage(Image.getInstance(file.getAbsolutePath()));
		}
		cell.setBorder(Rectangle.NO_BORDER);
		return cell;
	}

	/**
	 * Questions with several answers stay on one page.
	 */
	protected boolean needsKeepTogether(QuestionItem2 row) {
		return row.getQuestion() != null && (row.getQuestion().isMcChoice() || row.getQuestion().isRanking());
	}

	/**
	 * Holds the tables queued by appendTable until flushTable. execute flushes after the rows and
	 * after the body, and newPage flushes before every page break.
	 */
	private final List<PdfPTable> pendingTables = new ArrayList<>();

	/**
	 * Queues a table; {@link #flushTable(Document)} writes the queued tables.
	 */
	protected void appendTable(PdfPTable table, boolean keepTogether) {
		// The keep-together flag is set when the table is queued.
		table.setKeepTogether(keepTogether);
		pendingTables.add(table);
	}

	protected void addTable(PdfPTable table, boolean keepTogether) {
		appendTable(table, keepTogether);
	}

	@SneakyThrows
	protected void flushTable(Document doc) {
		for (PdfPTable table : pendingTables) {
			doc.add(table);
		}
		// Cleared after writing, so a later flush does not add the same tables again.
		pendingTables.clear();
	}

	protected void startPage(Document doc, PdfWriter writer) {
		newPage(doc, writer);
		// A new page lifts any row limit.
		remainingRows = -1;
	}

	protected void finishPage(Document doc) {
		flushTable(doc);
	}

	/**
	 * Writes the queued tables and starts a new page, even when the current one is empty.
	 */
	protected void newPage(Document doc, PdfWriter writer) {
		flushTable(doc);
		// iText's newPage does nothing on a page it considers empty. Clearing that flag first
		// forces the break.
		writer.setPageEmpty(false);
		doc.newPage();
	}

	// ------------------------------------------------------------------------------------------
	// hooks of the answer sheets and result documents

	protected boolean includeCoverPage() {
		// Evaluation documents skip addHeader, and blank questionnaires get it.
		return !isEvaluation;
	}

	/**
	 * Adds the head of the document: by default the title and the intro text. The answer sheets
	 * lay out their rows here, after they are written.
	 */
	protected void addHeader(Document doc, PdfWriter writer) {
		addCoverHeader(doc, writer);
	}

	/**
	 * Adds what follows the last page: by default the blank pages.
	 */
	protected void writeAppendix(Document document, PdfWriter writer) {
		appendPages(document, writer);
	}

	protected void appendPages(Document document, PdfWriter writer) {
		addBlankPages(document, writer);
	}

	protected boolean showSampleSheets() {
		return isSampleMode();
	}

	protected String fillPlaceholders(String text) {
		return formatText(text);
	}

	protected boolean showAnswerBoxes() {
		return !isEvaluation;
	}

	protected boolean showAnswerLines() {
		return !isEvaluation;
	}

	protected boolean isOmitCorrect() {
		return !isEvaluation;
	}

	protected boolean isShowingTotals() {
		return showsTotals();
	}

	protected boolean showsTotals() {
		return isEvaluation;
	}

	protected boolean showsSubtotals() {
		return isEvaluation;
	}

	protected boolean showsStatistics() {
		return isEvaluation;
	}

	protected boolean isDetailed() {
		return isEvaluation;
	}

	public boolean isExportable() {
		return !isPreview();
	}

	protected void addRow(QuestionItem2 row, PdfPTable table, Document doc, PdfWriter writer) {
		addRow(row, table);
	}

	protected void addRow(QuestionItem2 row, PdfPTable table) {
		addRowCells(row, table);
	}

	protected void addQuestionCell(QuestionItem2 row, PdfPTable table, Document document, PdfWriter writer) {
		PdfPCell cell = buildTitleCell(row, table);
		// The content goes into the cell before the cell is added to the table.
		addCellContent(row, cell, table, document, writer);
		table.addCell(cell);
	}

	protected void addCellContent(QuestionItem2 row, PdfPCell cell, PdfPTable table, Document doc, PdfWriter writer) {
		if (row.getQuestion() != null) {
			addQuestionContent(row.getQuestion(), cell, doc, writer, table);
		}
	}

	/**
	 * Adds the formatted note of the question below the content of the cell.
	 */
	protected void addQuestionContent(Frage q, PdfPCell cell, Document doc, PdfWriter writer, final PdfPTable table) {
		String note = getFormattedNote(q);
		if (!Stuff.isEmpty(note, true)) {
			Paragraph p = new Paragraph();
			UnitConverter.addText(note, getExplanationFont(), p);
			cell.addElement(p);
		}
	}

	protected void addCompactTable(PdfPTable table) {
		addTable(table, isKeepTogether());
	}

	/**
	 * Adds the formatted note of the row's question as a row of its own.
	 */
	void addExtraRow(QuestionItem2 printRow, PdfPTable table) {
		String note = printRow.getQuestion() != null ? getFormattedNote(printRow.getQuestion()) : null;
		if (!Stuff.isEmpty(note, true)) {
			PdfPCell cell = new PdfPCell();
			UnitConverter.fillCell(cell, note, getExplanationFont(), null, UnitConverter.defaultLayout);
			cell.setBorder(Rectangle.NO_BORDER);
			addFullRow(table, cell);
		}
	}

	/**
	 * A thin rule over the given number of columns.
	 */
	protected void addSeparator(Document doc, PdfPTable table, int numCols) {
		PdfPCell rule = new PdfPCell();
		rule.setBorder(Rectangle.BOTTOM);
		rule.setBorderWidthBottom(0.5f);
		// The rule is the 0.5 pt bottom border of an empty cell 3 pt high.
		rule.setFixedHeight(3);
		rule.setColspan(numCols);
		table.addCell(rule);
	}

	protected void addHeaderRow(QuestionItem2 printRow, PdfPTable table) {
		PdfPCell cell = new PdfPCell();
		UnitConverter.fillCell(cell, formatText(printRow.getText()), getSubHeadingFont(), null, UnitConverter.defaultLayout);
		cell.setBorder(Rectangle.NO_BORDER);
		addFullRow(table, cell);
	}

	/**
	 * Writes the secondary text of the row below it.
	 */
	@SneakyThrows
	protected void addRowFooter(Document doc, QuestionItem2 row) {
		String text = row.getSecondaryText();
		if (!Stuff.isEmpty(text, true)) {
			Paragraph p = new Paragraph();
			UnitConverter.addText(formatText(text), getFooterFont(), p);
			doc.add(p);
		}
	}

	/**
	 * The relative widths of the question and the answer part, from the column divider of the
	 * paper settings.
	 */
	float[] getCellWeights() {
		int divider = settings != null ? settings.getColumnDividerPosition() : 0;
		// A divider strictly between 0 and 100 splits the row, so 60 gives weights of 60 and 40.
		// Any other value uses weightsFor(50).
		if (divider > 0 && divider < 100) {
			return new float[] { divider, 100 - divider };
		}
		return QuestionItem2.weightsFor(50);
	}

	float[] getCellWeightsFor(Frage frage) {
		return getCellWeights();
	}

	float[] getColumnWidths() {
		return getCellWeights();
	}

	protected String getLabel(QuestionItem2 row) {
		String number = getNumbering(row.getQuestion());
		// Rows without a number fall back to the row id.
		return number != null ? number : row.getId();
	}

	protected void writeCell(QuestionItem2 row, PdfPTable table, Document paper, PdfWriter writer) {
		addQuestionCell(row, table, paper, writer);
	}

	protected void writeImageRow(QuestionItem2 row, PdfPTable table) {
		addFullRow(table, createImageCell(row));
	}

	protected void writeRowContent(QuestionItem2 row, PdfPTable table, Document paper, PdfWriter writer) {
		writeCell(row, table, paper, writer);
	}

	protected void writeCellContent(QuestionItem2 row, PdfPCell cell, PdfPTable table, Document paper, PdfWriter writer) {
		addCellContent(row, cell, table, paper, writer);
	}

	protected String replaceFooterVariables(String text) {
		return postProcessText(formatText(text));
	}

	protected PdfPTable buildSingleSelectTable(QuestionItem2 row, List<String> answers, int columnCount) {
		return buildSelectionTable(row, answers, columnCount, null, QuestionType.SINGLE_SEL_QUESTION);
	}

	/**
	 * Adds the row of a question by its kind, without a document at hand.
	 */
	protected void addStandardRow(QuestionItem2 row, PdfPTable table) {
		Frage q = row.getQuestion();
		// Kinds are tested in this order: ranking, free text, placeholder, number, date, choice.
		// Anything else is drawn as a scale, and rows without a question get a plain text cell.
		if (q == null) {
			addRowCells(row, table);
		} else if (q.isRanking()) {
			addRankingRow(row, table);
		} else if (q.isFreetext()) {
			addTextRow(row, table);
		} else if (q.isWildcard()) {
			addPlaceholderRow(row, table);
		} else if (q.isNumber()) {
			addNumberQuestion(row, table);
		} else if (q.isDate()) {
			addDateQuestion(row, table);
		} else if (q.isMcChoice()) {
			addQuestionRow(row, table, wrap(buildSingleSelectTable(row, q.getValues(language), getColumnLimit())));
		} else {
			addScaledQuestion(row, table);
		}
	}

	protected void addRowOrDefer(QuestionItem2 row, PdfPTable table) {
		addStandardRow(row, table);
	}

	protected void addRowWithWriter(QuestionItem2 row, PdfPTable table, Document document, PdfWriter writer) {
		addAnswerRows(row, table, document, writer);
	}

	protected void addAnswerRows(QuestionItem2 row, PdfPTable table, Document document, PdfWriter writer) {
		addRowOrDefer(row, table);
	}

	protected void addRankingRow(QuestionItem2 row, PdfPTable table) {
		addRankingQuestion(row, table);
	}

	/**
	 * The question text with a field of its own below.
	 */
	protected void addTextRow(QuestionItem2 row, PdfPTable table) {
		// The title and the field each take a full row. The field is a single tagged line.
		addFullRow(table, buildTitleCell(row, table));
		addAnswerCell(table, row, row.getQuestion());
	}

	protected void addMultilineRow(QuestionItem2 row, PdfPTable table) {
		addTextRow(row, table);
	}

	protected void addPlaceholderRow(QuestionItem2 row, PdfPTable table) {
		addWildcardQuestion(row, table);
	}

	protected void addAnswerCell(PdfPTable table, QuestionItem2 printRow, Frage question) {
		PdfPCell cell = buildTextCell(printRow, question);
		addFullRow(table, cell);
	}

	protected void addPseudonymCell(PdfPTable table, QuestionItem2 printRow, Frage question) {
		addAnswerCell(table, printRow, question);
	}

	/**
	 * An empty text field of one line, tagged as free-text field of the question.
	 */
	protected PdfPCell buildTextCell(QuestionItem2 printRow, Frage question) {
		PdfPCell cell = new PdfPCell();
		cell.setFixedHeight(FREETEXT_LINE_HEIGHT);
		cell.setCellEvent(new GenericTagCellEvent(this,
				tagPrefix(question) + ";0;" + QuestionType.FREETEXT_QUESTION + ";" + OType.EMPTY));
		applyBorder(cell, true);
		return cell;
	}

	protected ColumnLayout getLayout(QuestionItem2 row) {
		return row.getBatteryMode();
	}

	protected boolean usesColumns() {
		return getColumnCount() > 1;
	}

	protected boolean hasOwnColumns() {
		return usesColumns();
	}

	/**
	 * The number box for one rank of a ranking question.
	 */
	protected PdfPCell buildRankingCell(QuestionItem2 row, int columns, int column, float scalePoint, float scalePoint2) {
		// The column number becomes the answer index of the box.
		PdfPCell cell = new PdfPCell(buildOptionParagraph(row, column, QuestionType.RANKING_QUESTION, OType.NUMBER_RECO));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		applyBorder(cell, true);
		return cell;
	}

	// --- code plans and tables of answers

	public boolean isCodeplan() {
		return !showsCheckboxes();
	}

	protected boolean showsCheckboxes() {
		return !isEvaluation;
	}

	/**
	 * A code plan names what it is above the rows.
	 */
	@SneakyThrows
	protected void writeLegend(Document document, PdfWriter writer) {
		if (isCodeplan()) {
			Paragraph p = new Paragraph();
			UnitConverter.addText(Messages.getString(language, "createcodeplanq.codeplan"), getLegendLayout(), p);
			document.add(p);
		}
	}

	/**
	 * Writes the name of the course into the bottom margin of the current page.
	 */
	protected void drawLegend() {
		String name = getName();
		// Needs a writer, so outside a run it does nothing. The name sits a third of a margin
		// above the bottom edge, 12 pt with the default margin.
		if (writer == null || Stuff.isEmpty(name, true)) {
			return;
		}
		FontSpec font = getLegendLayout();
		PdfContentByte cb = writer.getDirectContent();
		cb.beginText();
		cb.setFontAndSize(font.getBaseFont(), font.getSize());
		cb.showTextAligned(PdfContentByte.ALIGN_LEFT, name, margin, margin / 3, 0);
		cb.endText();
	}

	protected void decorateHeaderCell(PdfPCell cell, String questionId, int column) {
		// The same light grey (230, 230, 230) for every question and column.
		cell.setBackgroundColor(new Color(230, 230, 230));
	}

	/**
	 * The tagged box of one answer column.
	 */
	protected PdfPCell createAnswerCell(QuestionItem2 row, int col) {
		QuestionType type = row.question() != null && row.question().isMultiSelect() ? QuestionType.MULTI_SEL_QUESTION
				: QuestionType.SINGLE_SEL_QUESTION;
		PdfPCell cell = new PdfPCell(buildOptionParagraph(row, col, type, getAnswerType(row, null)));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		applyBorder(cell, true);
		return cell;
	}

	protected PdfPCell createReportCell(QuestionItem2 row, int column) {
		return createAnswerCell(row, column);
	}

	protected PdfPCell createPositionCell(QuestionItem2 row, long qId, int cellPosition) {
		// Zero-based positions become one-based answer indexes, so position 0 is answer 1.
		return createAnswerCell(row, cellPosition + 1);
	}

	/**
	 * The box for "no answer".
	 */
	protected PdfPCell createMissingCell(QuestionItem2 row) {
		// Index 0 marks the no-answer box, ahead of the answers numbered from 1.
		return createAnswerCell(row, 0);
	}

	protected PdfPCell createCodeCell(QuestionItem2 row, String text, String code) {
		return createCell(row, code, text);
	}

	protected PdfPCell createQuestionCell(QuestionItem2 row, String questionId, String colSpan) {
		PdfPCell cell = createCell(row, questionId, row.getText());
		// The span is applied only when colSpan is all digits, such as "3". Null or "2a" leave the
		// default span.
		if (colSpan != null && colSpan.matches("\\d+")) {
			cell.setColspan(Integer.parseInt(colSpan));
		}
		return cell;
	}

	protected PdfPCell createGrayCell(QuestionItem2 row, String questionId, boolean isGray) {
		PdfPCell cell = createQuestionCell(row, questionId, null);
		if (isGray) {
			cell.setGrayFill(0.9f);
		}
		return cell;
	}

	protected PdfPCell createLabelCell(QuestionItem2 row, Phrase phrase) {
		PdfPCell cell = new PdfPCell(phrase);
		applyBorder(cell, false);
		return cell;
	}

	protected boolean rendersFooter() {
		return settings != null && !Stuff.isEmpty(settings.getFooter(language), true);
	}

	protected boolean keepsRowsTogether() {
		return isKeepTogether();
	}

	/**
	 * How many more questions fit the current table; unlimited while no row limit runs.
	 */
	int getMaxQuestionsPerPage() {
		return remainingRows < 0 ? Integer.MAX_VALUE : remainingRows;
	}

	public boolean allowsColumnSpan() {
		return usesColumns();
	}

	/**
	 * Writes the titles of the page; see {@link #drawPreviewMarks}.
	 */
	public void writeHeader(PdfWriter writer, Document document, boolean drawCenteredIdStrings) {
		// The page title and subtitle become drawPreviewMarks' large text and its note.
		writeTitles(writer, document, drawCenteredIdStrings, getPageTitle(), getSubtitle(), evaluation);
	}

	public static void writeTitles(PdfWriter writer, Document document, boolean bottom, String title, String note,
			Evaluation evaluation) {
		drawPreviewMarks(writer, document, bottom, title, note, evaluation);
	}

	// --- sections

	protected float getContentWidth() {
		// Before a document exists, the A4 width minus two margins: 595 - 72 = 523 pt.
		return document != null ? document.right() - document.left() : PageSize.A4.getWidth() - 2 * margin;
	}

	public void addNewPageMarker(Document doc) {
		addPageBreak(doc);
	}

	protected void addSectionMarker(Document doc, PdfWriter writer) {
		flushTable(doc);
	}

	// --- PDF form fields

	protected boolean isEditable() {
		return getFormType() == ExamLayout.PDF_FORM;
	}

	protected boolean isSelectable() {
		return !isPreview();
	}

	protected boolean isPrintable() {
		return !isPreview();
	}

	// --- result documents

	/**
	 * Adds a page showing the scanned sheet.
	 */
	@SneakyThrows
	protected void addScanPage(Document document, ScanEntry entry) {
		// The TIFF file is preferred, then the recognition file.
		File file = entry.getTiffFile() != null && entry.getTiffFile().exists() ? entry.getTiffFile() : entry.getRecFile();
		if (file == null || !file.exists()) {
			// Not stored with the results: the scanned image, where the result editor's scan view finds it.
			file = Application.getRecoData().findBackupFile(entry.getFileName());
		}
		// When no image is found anywhere, no page is added.
		if (file == null || !file.exists()) {
			return;
		}
		document.newPage();
		Image image = Image.getInstance(file.getAbsolutePath());
		// Scaled to fit the area inside the margins while keeping its aspect ratio.
		image.scaleToFit(document.right() - document.left(), document.top() - document.bottom());
		// Placed on the page, not in the flow, which a page-high image would end with an empty page.
		image.setAbsolutePosition(document.left(), document.bottom());
		document.add(image);
	}

	/**
	 * A cell with the question text and its formatted note.
	 */
	protected PdfPCell createDescriptionCell(QuestionItem2 row) {
		PdfPCell cell = new PdfPCell();
		String text = formatText(row.getText());
		Frage frage = row.getQuestion();
		String note = frage != null ? getFormattedNote(frage) : null;
		if (!Stuff.isEmpty(note, true)) {
			// The note is appended on its own line, and blank text still gives a cell.
			text = Stuff.blankToDefault(text, "") + "\n" + note;
		}
		UnitConverter.fillCell(cell, Stuff.blankToDefault(text, ""), getTextFont(), getLabelFont(), UnitConverter.defaultLayout);
		return cell;
	}
}
