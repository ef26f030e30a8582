/*
 * Produces one cover-letter PDF for a participant of an exam. The constructor supplies the exam,
 * writer settings and preview flag, and setParameters supplies course, participant and output file
 * before execute runs. If the exam has a pre-print PDF template, the text-field blocks and letter
 * body are stamped onto page 1 of that template. Otherwise a new document is built with an
 * optional logo, the blocks and the body. Both paths fill placeholders through buildLetterText and
 * draw the body into one A4 column, throwing DataException when it does not fit.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class CoverLetterTask extends ActionTask {

	private static final Logger LOGGER = Logger.getLogger(CoverLetterTask.class
	    .getName());

	/**
	 * Package-visible, like preview, so CoverLetterPageEvents can read them when each page ends.
	 */
	Evaluation exam;
	private Course course;
	private Participant participant;
	private File outputFile;
	private PdfEncryptionSettings writerConfigurer;
	/**
	 * Built once in the constructor for the cover-letter target. Both rendering paths skip the
	 * blocks when this is null.
	 */
	private List<TextFieldElement> blocks;
	boolean preview;

	public CoverLetterTask(Evaluation exam, PdfEncryptionSettings writerConfigurer,
	    boolean preview) {
		this.exam = exam;
		this.writerConfigurer = writerConfigurer;
		this.preview = preview;
		this.blocks = TextFieldElement.createFieldsFor(exam,
		    StampFieldTarget.COVER_LETTER);
	}

	/**
	 * Must be called before execute, because buildLetterText and drawBlock use the participant and
	 * course set here.
	 */
	public void setParameters(Course course, Participant participant, File outputFile) {
		this.course = course;
		this.participant = participant;
		this.outputFile = outputFile;
	}

	@Override
	public void execute() throws DataException {
		List<ResultFile> list = new ArrayList<ResultFile>();
		String kc = "coverpdf";
		int r = exam.getId();
		// The template path is chosen only when a pre-print PDF exists under the key "coverpdf"
		// for this exam's id.
		if (EvalImage.exists(kc, r, ImageType2.PRE_PRINT_PDF)) {
			list.add(createPdfFromTemplate());
		}
		else {
			list.add(createPdf());
		}
		setResultFiles(list);
	}

	/**
	 * A logo is used only when a logo image exists for the exam and its cover-letter use-logo
	 * setting is true.
	 */
	private boolean hasLogo(Evaluation exam) {
		int r = exam.getId();
		String kc = "cover.letter.logo";
		return EvalImage.exists(kc, r, ImageType2.PAPER_LOGO)
		    && (PaperPrintSettings.coverLetterUseLogo.get(exam) == true);
	}

	public ResultFile createPdf() throws DataException {
		Document pdfDocument = new Document();
		PdfWriter writer;
		try {
			writer = PdfWriter.getInstance(pdfDocument,
			    new FileOutputStream(outputFile));
			// Writer settings are applied before the document is opened, which iText requires for
			// settings such as encryption.
			writerConfigurer.apply(writer, pdfDocument);
			writer.setPageEvent(new CoverLetterPageEvents(this));

			// The stored page margin is divided by 10 before conversion, for example a value of
			// 200 becomes 20 before toPoints. The same margin is used on all four sides.
			float baseMargin = UnitConverter.toPoints(exam.getPageMargin() / 10f);

			pdfDocument.setMargins(baseMargin, baseMargin, baseMargin, baseMargin);
			pdfDocument.open();

			PdfContentByte stamp = writer.getDirectContent();

			// Records whether a logo or any block with content will appear. If neither appears and
			// the body is blank, a single space is drawn so the page still receives text.
			boolean blockToShow = false;
			if (hasLogo(exam)) {
				String kc = "cover.letter.logo";
				EvalImage file = EvalImage.get(kc, exam, ImageType2.PAPER_LOGO);
				Image image = Image.getInstance(
				    file.getFile(Language.CANONICAL_LANGUAGE).getAbsolutePath());
				String placement = file.getTitle(Language.CANONICAL_LANGUAGE);
				PageImagePair.scaleFromString(image, placement);
				image.setAlignment(6);
				pdfDocument.add(image);
				blockToShow = true;
			}
			FontSpec context = createContext(exam.getFontSize(), exam);

			// Header aufbringen
			if (blocks != null) {
				for (TextFieldElement block : blocks) {
					// The block named Adressfeld is preceded by an empty, zero-leading paragraph.
					// Its spacing-before equals the block's bottom offset, which moves the
					// document flow down by that amount.
					if (block.getFieldConfig().getName()
					    .equals("Adressfeld")) {
						Paragraph paragraph = new Paragraph();
						// Calculate rest of offset
						paragraph.setSpacingBefore(block.getBottomOffset());
						paragraph.setLeading(0);
						pdfDocument.add(paragraph);
					}
					drawBlock(block, stamp, context);
					// Once blockToShow is true, the || short-circuits and hasContent is not called
					// for later blocks.
					blockToShow = blockToShow || block.hasContent(preview, participant, course, 1) ;
				}
			}
			// Text aufbringen
			String text = buildLetterText();
			if ((!blockToShow) && (Stuff.isBlank(text))) {
				text = " ";
			}
			drawText(stamp, text, context, baseMargin, getMargin());
		}
		catch (DocumentException | IOException e) {
			throw new DataException(e);
		}
		finally {
			// Runs on success and on failure, so the document is closed in both cases.
			PdfDocumentUtils.closeDocumentQuietly(pdfDocument);
		}
		return new ResultFile(outputFile);
	}

	/**
	 * In preview mode, an overlay is stamped using only the course. Otherwise the participant's
	 * actual field values are rendered. Both calls target page 1.
	 */
	private void drawBlock(TextFieldElement block, PdfContentByte stamp,
	    FontSpec context) {
		if (preview) {
			block.stampOverlay(1, stamp, context, this.course,
			    null);
		}
		else {
			block.renderText(participant, 1, stamp, context, null,
			    this.course, null);
		}
	}

	/**
	 * With the single-font configuration, the list holds only the exam's cover-letter font
	 * setting; otherwise it holds the configured fonts for the exam. Both callers pass the exam
	 * font size as weight.
	 */
	protected static FontSpec createContext(int weight, Evaluation exam) {
		List fonts;
		if (UnitConverter.getFontConfig().useSingleFont()) {
			fonts = List.of(PaperPrintSettings.coverLetterFont.getString(exam));
		}
		else {
			fonts = UnitConverter.getFontConfig().getFonts(exam);
		}
		return FontSpec.of(fonts, weight, Font.NORMAL);
	}

	/**
	 * Stamps onto page 1 of the template. Unlike createPdf, it adds no logo and no Adressfeld
	 * spacing, and it skips a blank body instead of drawing a space.
	 */
	public ResultFile createPdfFromTemplate() throws DataException {
		try {
			String kc = "coverpdf";
			EvalImage file = EvalImage.get(kc, exam, ImageType2.PRE_PRINT_PDF);
			PdfReader reader = new PdfReader(
			    file.getFile(Language.CANONICAL_LANGUAGE).getAbsolutePath());
			PdfStamper stamper = new PdfStamper(reader,
			    new FileOutputStream(outputFile));
			PdfContentByte overContent = stamper.getOverContent(1);
			PdfContentByte content = overContent;
			FontSpec context = createContext(exam.getFontSize(), exam);

			// Header aufbringen
			if (blocks != null) {
				for (TextFieldElement block : blocks) {
					drawBlock(block, content, context);
				}
			}
			// Text aufbringen
			String text = buildLetterText();
			if (!Stuff.isBlank(text)) {
				drawText(content, text, context,
				    UnitConverter.toPoints(exam.getPageMargin() / 10f), getMargin());
			}
			stamper.close();
		}
		catch (DocumentException | IOException e) {
			throw new DataException(e);
		}
		return new ResultFile(outputFile);
	}

	/**
	 * The setting value is divided by 10 and converted to points. drawText subtracts it from the
	 * A4 page height to get the column's top edge.
	 */
	private float getMargin() {
		return UnitConverter
		    .toPoints(PaperPrintSettings.coverLetterTopMargin.getNumber(exam) / 10f);
	}

	/**
	 * Placeholders are filled in a fixed order: groups, project, survey fields, then pseudonymurl.
	 * A dummy participant gets the portal base URL, and any other participant gets a short link
	 * built from their pseudonym.
	 */
	private String buildLetterText() {
		String result = exam.getCoverLetterText();
		// Groups
		result = SettingSupport.fillGroups(participant, exam, result);
		// Project
		result = SettingSupport.fillProject(result, exam);
		// Teilnehmer
		result = SettingSupport.fillSurveyFields(course, participant,
		    result);
		// Pseudonymurl
		String url;
		if (participant.isDummy()) {
			url = PortalUrls.getBaseUrl();
		}
		else {
			url = ShortlinkService.shortlinkUrl(participant.getPseudonym());
		}
		result = Stuff.replacePlaceholder(result, "pseudonymurl", url);
		return result;
	}

	private static void drawText(PdfContentByte stamp, String text,
	    FontSpec fontContainer, float baseMargin, float topMargin) throws DataException {
		try {
			Paragraph p = new Paragraph();
			p.setAlignment(Element.ALIGN_LEFT);
			UnitConverter.fillParagraph(p, text, fontContainer, null);
			ColumnText ctc = new ColumnText(stamp);
			// The column spans the A4 page, inset by baseMargin on the left, right and bottom, and
			// by topMargin from the top.
			ctc.setSimpleColumn(baseMargin, baseMargin,
			    PageSize.A4.getWidth() - baseMargin,
			    PageSize.A4.getHeight() - topMargin);
			// Leading is a fixed 3 points plus 1 times the font size.
			ctc.setLeading(3f, 1f);
			ctc.setText(p);
			ctc.setAlignment(Element.ALIGN_LEFT);
			// If go() does not report NO_MORE_TEXT, some text did not fit the column, and a
			// DataException containing the full text is thrown.
			if ((ctc.go() & ColumnText.NO_MORE_TEXT) == 0) {
				throw new DataException(
				    "Der Text ist zu lang für das Anschreiben: " + text);
			}
		}
		catch (DocumentException e) {
			throw new DataException(e);
		}
	}

	@Override
	public String getName() {
		return "Anschreiben erzeugen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

}
