/*
 * Renders one participant's answered paper as a PDF result report on top of KlausPaperRenderer. It
 * shows the given answers instead of empty answer boxes or lines. The BesideToggles setters are
 * mapped to report switches: grades, points, note cells, footnote cells, answer-state marking,
 * image permission and appended scan pages. For each question, addEmptyAnswerCell adds a
 * description or image cell plus optional note and footnote cells. getAnswerType styles each
 * answer through buildAnswerType, and getScoreText supplies the per-question points line. The
 * static helpers are also called by ExtendedResultReport.
 */
package SourceFile;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class AnswerDisplayReport extends KlausPaperRenderer
    implements BesideToggles {

	private static final Logger LOGGER = Logger
	    .getLogger(AnswerDisplayReport.class.getName());

	/**
	 * Defaults to on. It is changed by setShowRuler and decides whether getSuffix includes the
	 * points total.
	 */
	private boolean showPoints = true;

	/**
	 * Defaults to on. It is changed by setShowBesideNumbers and decides whether getSuffix includes
	 * the grade.
	 */
	private boolean showGrades = true;

	/**
	 * The remaining switches default to false and are set only through the BesideToggles setters
	 * below, each of which writes exactly one of them.
	 */
	private boolean showComments;
	private boolean showImages;
	private boolean showCodedAnswers;
	private boolean showAllAnswers;
	private boolean showOverview;

	@Override
	protected boolean useCompactLayout() {
		return false;
	}

	@Override
	protected void appendPages(Document document, PdfWriter writer) {
		// Scan pages are appended only after setShowImages has turned showOverview on, one page
		// per scan entry, in the order the entry map yields its values.
		if (showOverview) {
			for (ScanEntry ep : paperDefinition.getScanEntries()
			    .values()) {
				addScanPage(document, ep);
			}
		}
	}

	@Override
	protected void addRow(QuestionItem2 row, PdfPTable table) {
		// Intentionally empty
	}

	/**
	 * Instead of an empty answer cell, this adds up to three cells. The first is a description
	 * cell when the online portal feature is allowed, otherwise the lecturer's image cell from
	 * addImageCell. A note cell and a footnote cell follow when their switches are on. The method
	 * returns null, so callers receive no cell to fill.
	 */
	@Override
	protected PdfPCell addEmptyAnswerCell(QuestionItem2 line, PdfPTable table,
	    Long choiceId, Long answerIterator, boolean isMultipleChoice) {
		// Create description cell
		if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			addDescriptionCell(paperDefinition, line.getQuestion(), table);
		}
		else {
			addImageCell(paperDefinition, line.getQuestion(), table);
		}
		if (showComments) {
			addNoteCell(line, table);
		}
		if (showImages) {
			addFootnoteCell(line, table);
		}
		return null;
	}

	@Override
	protected String getScoreText(Frage q) {
		return buildPointsResult(q, paperDefinition);
	}

	@Override
	protected String fillPlaceholders(String text) {
		return SettingSupport.fillParticipant(paperDefinition, text);
	}

	/**
	 * needsSpecialLayout decides whether the answer is a coded number value to be translated, and
	 * showCodedAnswers decides whether the answer-state flag is applied.
	 */
	@Override
	protected OType getAnswerType(QuestionItem2 row, String answer) {
		Frage q = row.getQuestion();
		return buildAnswerType(q, answer, paperDefinition,
		    language, permutation, needsSpecialLayout(q),
		    showCodedAnswers);
	}

	@Override
	protected boolean isPortalMode() {
		return true;
	}

	/**
	 * When pattern1 is set, the answer is looked up among the question's number values and
	 * replaced by the content value at the same index. That index is first passed through
	 * personSelectionIdLow.mapIndex when a mapper is given. For example, an answer found at index
	 * 1 becomes values[1], or values[mapIndex(1)] with a mapper. An unknown code is logged and the
	 * raw answer is kept.
	 */
	static OType buildAnswerType(Frage q, String answer, Course dc, Language language, OrderMapper personSelectionIdLow, boolean pattern1, boolean markAnswerState) {
		if (pattern1) {
			List<String> allAnswers = q.getNumberValues(language);
			List<String> allContents = q.getValues(language);
			int index = allAnswers.indexOf(answer);
			if (index >= 0) {
				if (personSelectionIdLow != null) {
					index = personSelectionIdLow.mapIndex(index, q);
				}
				answer = allContents.get(index);
			}
			else {
				LOGGER.log(Level.SEVERE, "could not find coded answer");
			}
		}
		// The && short-circuits, so the answer index is looked up only when markAnswerState is
		// true.
		boolean answerState = markAnswerState && AnswerState
		    .fromCode(q.getAnswerIndex(answer)).matches(true);
		// Emphasis marks an answer that appears among the course's choice answers held in
		// ScoreCache.
		boolean needsEmphasis = ScoreCache.getChoiceAnswers(q, dc).contains(answer);
		return q.getOType().withStyle(answerState, false,
		    needsEmphasis, true);
	}

 @Override
 protected String getSuffix() {
		return buildResultSuffix(paperDefinition, showPoints, showGrades);
	}

	@Override
	protected boolean showSampleSheets() {
		return false;
	}

	/**
	 * The beside-numbers toggle controls the grade part of the suffix.
	 */
	@Override
	public void setShowBesideNumbers(boolean value) {
		this.showGrades = value;
	}

	/**
	 * The ruler toggle controls the points part of the suffix.
	 */
	@Override
	public void setShowRuler(boolean value) {
		this.showPoints = value;
	}

	/**
	 * The labels toggle enables note cells in addEmptyAnswerCell.
	 */
	@Override
	public void setShowLabels(boolean value) {
		this.showComments = value;
	}

	/**
	 * The borders toggle enables footnote cells in addEmptyAnswerCell.
	 */
	@Override
	public void setShowBorders(boolean value) {
		this.showImages = value;
	}

	/**
	 * The header toggle turns on answer-state marking in buildAnswerType.
	 */
	@Override
	public void setShowHeader(boolean value) {
		this.showCodedAnswers = value;
	}

	/**
	 * The footer toggle sets showAllAnswers, which is what isImageAllowed reports.
	 */
	@Override
	public void setShowFooter(boolean value) {
		this.showAllAnswers = value;
	}

 @Override
	public boolean isImageAllowed() {
		return showAllAnswers;
	}

	/**
	 * The images toggle enables appended scan pages in appendPages, not image cells.
	 */
	@Override
 public void setShowImages(boolean value) {
   this.showOverview = value;
 }

	@Override
	protected boolean showAnswerBoxes() {
		return false;
	}

	@Override
	protected boolean showAnswerLines() {
		return false;
	}

	/**
	 * Every catalog except the current exam model is skipped, so only the exam's own questions are
	 * rendered.
	 */
	@Override
	public boolean shouldSkip(FragenkatalogQuestionCatalog g) {
		return !g.equals(KlausApplication.getExamModel());
	}

	/**
	 * Each enabled part begins with ", " so the result can follow existing text. With both flags
	 * on, the result is ", <points label>: <scaled total>, <grade label>: <grade>", and with both
	 * off it is an empty string. When the dynamicgrade config is enabled, the grade comes from
	 * ScoreCache under a fixed label. Otherwise it is the name of the exam model's grade for the
	 * course.
	 */
	public static String buildResultSuffix(Course dc, boolean includePoints,
	    boolean containsGrades) {
		StringBuilder build = new StringBuilder();
		Integer sum = ScoreCache.getTotalPoints(dc);
		if (includePoints) {
			build.append(", ");
			build.append(Messages.getString("klausdefaultpersonalresult.points"));
			build.append(": ");
			build.append(Frage.formatScaled(sum));
		}
		if (containsGrades) {
      if (Config.isEnabled("dynamicgrade")) {
				build.append(", ");
				build.append("Notenpunktzahl");
				build.append(": ");
				build.append(ScoreCache.getGrade(dc));
			}
			else {
				build.append(", ");
				build.append(Messages.getString("klausdefaultpersonalresult.grade"));
				build.append(": ");
				build.append(KlausApplication.getExamModel().gradeFor(dc)
				    .getName());
			}
		}
		return build.toString();
	}

	/**
	 * Compute, how many points were achieved in the given question.
	 */
	protected static String buildPointsResult(Frage result, Course dc) {
		// Questions in a licensed block, and questions with zero weight, yield an empty string, so
		// no points text is shown for them.
		if (result.isInLicensedBlock()) {
			return "";
		}
		Integer total = result.getWeight();
		if (total.intValue() == 0) {
			return "";
		}
		Integer earned = ScoreCache.getPoints(dc, result);
		// A weight of exactly 1000 selects the singular message key with 1000 as the maximum. Any
		// other nonzero weight uses the plural key with the weight as the maximum.
		if (total.intValue() == 1000) {
			return Messages.getString("klausdefaultpersonalresult.pointsresult.singular",
			    Frage.formatScaled(earned),
			    Frage.formatScaled(1000));
		}
		else {
			return Messages.getString("klausdefaultpersonalresult.pointsresult.plural",
			    Frage.formatScaled(earned),
			    Frage.formatScaled(total));
		}
	}

	/**
	 * Creates the ImageAwareFilter on first use and caches it in the inherited helper field.
	 * getHelperRenderer returns this same instance.
	 */
	@Override
	protected ReorderingFilter getHelper() {
		if (helper == null) {
			this.helper = new ImageAwareFilter(this);
		}
		return this.helper;
	}

	@Override
	protected String getSubtitle() {
		return null;
	}

	/**
	 * Only the first image comment found for the course's lecturer and this question is used. It
	 * is scaled to fit within 18 by 15 units converted by toPoints, centered, and placed in a cell
	 * with a gray top border. Without images, no cell is added. If reading or building the image
	 * fails, the error is logged and no cell is added.
	 */
	public static void addImageCell(Course dc, Frage q, PdfPTable table) {
		List<ImageComment> images = ImageComment.findForPersonAndEvent(dc,
		    dc.getLecturer(), q, false);
		if (!images.isEmpty()) {
			try {
				String imagePath = images.get(0).getImageFile()
				    .getAbsolutePath();
				BufferedImage bi = ImageIO.read(new File(imagePath));
				Image img = Image.getInstance(bi, null, true);
				img.scaleToFit(UnitConverter.toPoints(18),
				    UnitConverter.toPoints(15));
				img.setAlignment(Image.ALIGN_CENTER);
				img.setSpacingAfter(2);
				img.setSpacingBefore(2);
				PdfPCell cell = new PdfPCell(img);
				cell.setBorder(Rectangle.TOP);
				cell.setBorderColor(Color.gray);
				cell.setPadding(5);
				table.addCell(cell);
			}
			catch (BadElementException | IOException e) {
				LOGGER.log(Level.SEVERE, "", e);
			}
		}
	}

 @Override
 protected QuestionRule getHelperRenderer() {
   return getHelper();
 }

}
