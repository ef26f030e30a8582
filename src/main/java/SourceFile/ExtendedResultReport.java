/*
 * Result report built on AnswerSheetPdfExport that reuses AnswerDisplayReport's static helpers for
 * answer styling, the result suffix, points text and image cells. Its BesideToggles setters write
 * the same fields as in AnswerDisplayReport. Unlike that class, it leaves out the cover page. When
 * showAllAnswers is set, it adds a styled description cell as an extra row for each question.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

public class ExtendedResultReport extends AnswerSheetPdfExport
    implements BesideToggles {

	/**
	 * Defaults to on; setShowRuler changes it, and it controls the points part of getSuffix.
	 */
	private boolean showPoints = true;

	/**
	 * Defaults to on; setShowBesideNumbers changes it, and it controls the grade part of
	 * getSuffix.
	 */
	private boolean showGrades = true;

	/**
	 * These switches default to false and are set only through the BesideToggles setters below.
	 */
	private boolean showComments;
	private boolean showImages;
	private boolean showCodedAnswers;
 private boolean showAllAnswers;
 private boolean showOverview;

	@Override
	protected void appendPages(Document document, PdfWriter writer) {
		// Scan pages are appended only after setShowImages has set showOverview, one page per scan
		// entry.
		if (showOverview) {
			for (ScanEntry ep : paperDefinition.getScanEntries().values()) {
				addScanPage(document, ep);
			}
		}
	}

	@Override
	protected boolean showSampleSheets() {
		return false;
	}

	@Override
	protected boolean includeCoverPage() {
		return false;
	}

	/**
	 * The footer toggle, through showAllAnswers, decides whether this extra description row is
	 * added.
	 */
	@Override
	void addExtraRow(QuestionItem2 row, PdfPTable table) {
		if (showAllAnswers) {
			// Add description here
			PdfPCell cell = createDescriptionCell(row);
			styleCell(cell, false);
			table.addCell(cell);
		}
	}

	@Override
	protected String fillPlaceholders(String text) {
		return SettingSupport.fillParticipant(paperDefinition, text);
	}

	@Override
	protected OType getAnswerType(QuestionItem2 row, String answer) {
		Frage q = row.getQuestion();
		return AnswerDisplayReport.buildAnswerType(q, answer,
		    paperDefinition, language, permutation,
		    needsSpecialLayout(q), showCodedAnswers);
	}

	@Override
	protected String getSuffix() {
		return AnswerDisplayReport.buildResultSuffix(paperDefinition, showPoints, showGrades);
	}

	@Override
	protected String getScoreText(Frage q) {
		return AnswerDisplayReport.buildPointsResult(q, paperDefinition);
	}

	/**
	 * Each setter writes the same field as its counterpart in AnswerDisplayReport.
	 */
	@Override
	public void setShowBesideNumbers(boolean value) {
		this.showGrades = value;
	}

	@Override
	public void setShowRuler(boolean value) {
		this.showPoints = value;
	}

	@Override
	public void setShowLabels(boolean value) {
		this.showComments = value;
	}

	@Override
	public void setShowHeader(boolean value) {
		this.showCodedAnswers = value;
	}

	@Override
	public void setShowBorders(boolean value) {
		this.showImages = value;
	}

	@Override
	public void setShowFooter(boolean value) {
		this.showAllAnswers = value;
	}

 @Override
 public void setShowImages(boolean value) {
   this.showOverview = value;
 }

	@Override
	public boolean isImageAllowed() {
		return showAllAnswers;
	}

	@Override
	protected boolean showAnswerBoxes() {
		return false;
	}

	@Override
	protected boolean showAnswerLines() {
		return false;
	}

	@Override
	protected void addRow(QuestionItem2 row, PdfPTable table) {
		// Intentionally empty
	}

	/**
	 * Adds a description cell when the online portal feature is allowed, otherwise the lecturer's
	 * image cell. Optional note and footnote cells follow. Returns null, so no answer cell is
	 * handed back.
	 */
	@Override
	protected PdfPCell addEmptyAnswerCell(QuestionItem2 line, PdfPTable table,
	    Long choiceId, Long answerIterator, boolean isMultipleChoice) {
		// Create description cell
		if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			addDescriptionCell(paperDefinition, line.getQuestion(), table);
		}
		else {
			AnswerDisplayReport.addImageCell(paperDefinition, line.getQuestion(), table);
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
	public boolean shouldSkip(FragenkatalogQuestionCatalog g) {
		// Only the current exam model's catalog is rendered; every other catalog is skipped.
		return !g.equals(KlausApplication.getExamModel());
	}

	@Override
	protected boolean isPortalMode() {
		return true;
	}

	@Override
	protected ReorderingFilter getHelper() {
		// The filter is created on first use and reused afterwards, and getHelperRenderer returns
		// the same instance.
		if (helper == null) {
			this.helper = new ImageAwareFilter(this);
		}
		return this.helper;
	}

	@Override
	protected String getSubtitle() {
		return null;
	}


 @Override
 protected QuestionRule getHelperRenderer() {
   return getHelper();
 }

}
