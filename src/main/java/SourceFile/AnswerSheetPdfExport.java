/*
 * Renders answer sheets as a PDF on top of the shared paper renderer. It switches off totals,
 * separators, detail rows and question text, and builds its own answer cells and title cells. Each
 * question row is laid out as a number cell beside a multiple-choice grid. When both
 * markCorrections and showAnswers are set, every row, cell and question hook passes through
 * trackProcessedAnswer. That method gives each exam-part question block its own page and records
 * the blocks in processedAnswers, which execute clears before each run. Optional header and footer
 * texts become single-column tables.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerSheetPdfExport extends KlausPaperRenderer {

	/**
	 * Handed to the base renderer through isOmitCorrect; nothing else here reads it.
	 */
	private boolean omitCorrect;

	/**
	 * Header and footer texts; when Stuff.isEmptyText holds for one, its table is not built and
	 * nothing is added.
	 */
	protected String headerText;
	protected String footerText;
	/**
	 * Besides enabling the per-block page breaks, it hides exam-part questions through
	 * isBoldEnabled and forces sub-group titles on.
	 */
	private boolean showAnswers;
	/**
	 * When false, getPageTitle returns an empty string instead of the inherited title.
	 */
	private boolean showLabel;
	/**
	 * Title cells for exam-part questions are built only while this is true.
	 */
	private boolean showNumbers;
	protected boolean markCorrections;
	private boolean includeHeader = true;
	private boolean useAnonymousNames;
	private boolean solutions;
	/**
	 * Exam-part blocks that already have their page, in order of first appearance; an empty list
	 * means the next block needs no page break.
	 */
	protected List<QuestionBlock3> processedAnswers = new ArrayList<>();

	@Override
	public void execute() {
		// Without this, a second run would skip blocks left over from the first and break the page
		// before its very first block.
		processedAnswers.clear();
		super.execute();
	}

	@Override
	protected String getTitle() {
		return Messages.getString("printexam.ti.answer.sheet");
	}

	@Override
	protected boolean isExtraPageEnabled() {
		return false;
	}

	@Override
	protected boolean hasBlankPages() {
		return true;
	}

	@Override
	protected void addRow(QuestionItem2 printRow, PdfPTable table, Document doc, PdfWriter writer) {
		// The table goes to addTable before trackProcessedAnswer, which may finish the current
		// page and start a new one.
		addTable(table, true);
		trackProcessedAnswer(printRow.getQuestion(), doc, writer);
		super.addRow(printRow, table, doc, writer);
	}

	@Override
	protected boolean isShowingTotals() {
		return false;
	}

	@Override
	String replaceQuestionText(String text) {
		return "";
	}

	@Override
	int calculateColumns(Frage frage) {
		McQuestionLayout m = frage.getPaperLayout();
		if (m!=null && m.isKprim()) {
			return m.getColumns();
		}

		if (frage.isCodedAnswers()) {
			return McQuestionLayout.chooseLayout(frage.getNumberValues(Language.getDefaultLanguage()), frage.getLabel(Language.getDefaultLanguage()), frage.getValueKind(Language.getDefaultLanguage()), frage.getPaperTransposeOrDefault(), frage.isKPrim(), true, 100 - frage.getAnswerWeight(settings.getMaxWeight()), frage.getMarkingSizeFloat()).getColumns();
		}
		return McQuestionLayout.chooseLayout(frage.getValues(Language.getDefaultLanguage()), frage.getLabel(Language.getDefaultLanguage()), frage.getValueKind(Language.getDefaultLanguage()), frage.getPaperTransposeOrDefault(), frage.isKPrim(), true, 100 - frage.getAnswerWeight(settings.getMaxWeight()), frage.getMarkingSizeFloat()).getColumns();
	}

	@Override
	protected void addQuestionCell(QuestionItem2 row, PdfPTable table, Document document, PdfWriter writer) {
		Frage q = row.getQuestion();

		trackProcessedAnswer(q, document, writer);

		McQuestionLayout m = q.getPaperLayout();

		final AnswerOrder2 rules = q.getPaperTransposeOrDefault();

		final List<String> values = q.getValues(language);

		// Unlike calculateColumns, a layout chosen here uses the renderer's current language; any
		// stored layout, K-prime or not, is used as it is.
		if (m == null) {
			final String qu = q.getLabel(language);
			int sz = 100 - q.getAnswerWeight(settings.getMaxWeight());

			final ChoiceLayout valueKind = q.getValueKind(language);

			if(q.isCodedAnswers()) {
				m = McQuestionLayout.chooseLayout(q.getNumberValues(language), qu, valueKind, rules, q.isKPrim(), true, sz, q.getMarkingSizeFloat());
			} else {
				m = McQuestionLayout.chooseLayout(values, qu, valueKind, rules, q.isKPrim(), true, sz, q.getMarkingSizeFloat());
			}
		}

		PdfPTable mc = buildMultiChoiceTable(row, values, null, null, m.getColumns(), rules, 0.0f);

		PdfPCell all = new PdfPCell(mc);
		all.setPadding(1);
		all.setPaddingLeft(3);
		all.setVerticalAlignment(Element.ALIGN_TOP);
		all.setBorder(Rectangle.NO_BORDER);

		PdfPCell num = new PdfPCell();
		UnitConverter.fillCell(num, getBoldPrefix(q), getQuestionFont(), getTextColor());
		num.setVerticalAlignment(Element.ALIGN_TOP);
		num.setHorizontalAlignment(Element.ALIGN_LEFT);
		num.setBorder(Rectangle.NO_BORDER);
		num.setVerticalAlignment(Element.ALIGN_TOP);
		num.setPadding(1);

		// Expects fillCell to leave a Paragraph whose first chunk holds the prefix; any other cell
		// content would fail the casts or the index.
		if(isBarcodeEnabled()) {
			setChunkTag(q, null,(Chunk)((Paragraph)num.getCompositeElements().get(0)).getChunks().get(0));
		}

		PdfPCell topic = null;

		if(isNumbered()) {
			final String lbl = buildDecoratedText("", q, true);
			topic = new PdfPCell();
			UnitConverter.fillCell(topic, lbl, getQuestionFont(), getTextColor());
			topic.setBorder(Rectangle.NO_BORDER);
			topic.setColspan(2);
			topic.setHorizontalAlignment(Element.ALIGN_LEFT);
		}
		PdfPTable answers = new PdfPTable(new float[] {0.2f, 0.8f});

		answers.addCell(num);
		answers.addCell(all);

		if(topic != null) {
			answers.addCell(topic);
		}

		PdfPCell container = new PdfPCell(answers);
		container.setPadding(3);
		container.setPaddingTop(1);
		table.addCell(container);
	}

	@Override
	protected void addQuestionContent(Frage q, PdfPCell cell, Document doc, PdfWriter writer, final PdfPTable table) {
		trackProcessedAnswer(q, doc, writer);
		super.addQuestionContent(q, cell, doc, writer, table);
	}

	/**
	 * Acts only when a question and a writer are given, both flags are set and the question's
	 * block is an exam part. With blocks A then B: the first A is added without a break, a
	 * repeated A returns at once, and B finishes the page, starts a new one and is added.
	 */
	protected void trackProcessedAnswer(Frage q, Document doc, PdfWriter writer) {

		if(q != null && writer!=null) {
			if(markCorrections && showAnswers) {
				QuestionBlock3 block = q.getQuestionBlock();
				if(block!=null && block.isExamPart()) {
					if(processedAnswers.contains(block)) {
						return;
					}
					if (!processedAnswers.isEmpty()) {
						finishPage(doc);
						startPage(doc, writer);
					}
					processedAnswers.add(block);
				}
			}
		}
	}

	@Override
	protected void addCompactTable(PdfPTable table) {
		// The compact path passes false to addTable where addRow passes true.
		addTable(table, false);
	}

	@Override
	void addExtraRow(QuestionItem2 printRow, PdfPTable table) {
		// remove details
	}

	@Override
	protected void addSeparator(Document doc, PdfPTable table, int numCols) {
		// remove rules
	}

	@Override
	protected PdfPTable createTable(float[] columnWidths, float topDistance, QuestionItem2 row) {
		if(row!=null && row.isMultipleChoice()) {
		    return super.createTable(new float[]{1, 1}, topDistance, row);
		}
		return super.createTable(getColumnWidths(), topDistance, row);
	}

	@Override
	float[] getColumnWidths() {
		return new float[] {1};
	}

	@Override
	protected void addHeaderRow(QuestionItem2 printRow, PdfPTable table) {
		keepTogetherCount = 0;
		super.addHeaderRow(printRow, table);
	}

	@Override
	protected String getPageTitle() {
		if (!showLabel) {
			return "";
		}
		return super.getPageTitle();
	}

	@Override
	protected PdfPCell buildTitleCell(QuestionItem2 row, PdfPTable table) {
		if(row.getText()==null) {
			return null;
		}

		if(Stuff.isEmptyText(row.getText())) {
			return null;
		}

		if(row.getText().equals(Messages.getString("questionnairerow.emptypage"))) {
			final PdfPCell tc2 = super.buildTitleCell(row, table);
			tc2.setBorder(Rectangle.NO_BORDER);
			return tc2;
		}

		if(row.getQuestion()==null) {
			return null;
		}

		if(row.getQuestion().getQuestionBlock() == null) {
			return null;
		}

		if(!row.getQuestion().getQuestionBlock().isExamPart() || !showNumbers) {
			return null;
		}
		final PdfPCell tc3 = super.buildTitleCell(row, table);
		tc3.setPaddingLeft(0f);
		tc3.setBorder(Rectangle.NO_BORDER);
		return tc3;
	}

	@Override
	protected void addCellContent(QuestionItem2 row, PdfPCell cell, PdfPTable table, Document doc, PdfWriter writer) {
		trackProcessedAnswer(row.getQuestion(), doc, writer);
		super.addCellContent(row, cell, table, doc, writer);
	}

	@Override
	String getAnnotation(Frage question) {
		if(question == null) {
			return "";
		}

		if (question.isInLicensedBlock()) {
			return ExamStructurePerspective.getLabelFor(question);
		}
		return super.getAnnotation(question);
	}

	@Override
	protected boolean isQuestionVisible(Frage q) {
		// With answers shown, questions inside exam parts are hidden; questions without a
		// question block stay visible.
		if (isBoldEnabled() && q.getQuestionBlock() != null && q.getQuestionBlock().isExamPart()) {
			return false;
		}
		return true;
	}

	@Override
	protected void addRowFooter(Document doc, QuestionItem2 row) {
		super.addRowFooter(doc, row);

        final PdfPTable footer = createFooterTable();
        // The footer follows every row except those isEmptyPage recognises.
        if(footer != null && !isEmptyPage(row)) {
            doc.add(footer);
        }

	}

	/**
	 * Mirrors showAnswers; isQuestionVisible uses it to hide exam-part questions.
	 */
	protected boolean isBoldEnabled() {
		return showAnswers;
	}

	public void setOmitCorrect(boolean omitCorrect) {
		this.omitCorrect = omitCorrect;
	}

	@Override
	protected boolean isOmitCorrect() {
		return omitCorrect;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	 @Override
	 protected void addHeader(Document doc, PdfWriter writer) {
		 PdfPTable header = createHeaderTable();
		 if(header!=null) {
			 doc.add(header);
		 }
	 }
	 /**
	  * A single full-width, borderless cell holding headerText left-aligned in the header font.
	  */
	 protected PdfPTable createHeaderTable() {
		 if(Stuff.isEmptyText(headerText)) {
			 return null;
		 }
		 final PdfPTable he = TableFactory.createTable(new float[]{100}, 0);
		 final PdfPCell hc = new PdfPCell();
		 hc.setBorder(Rectangle.NO_BORDER);
		 UnitConverter.fillCellWithLayout(hc, headerText, getHeaderFont(), getTextColor(),
                 Element.ALIGN_LEFT, UnitConverter.defaultLayout);
		 he.addCell(hc);
		return he;
	 }

	 /**
	  * Built like the header table and also uses the header font, but holds footerText.
	  */
	 protected PdfPTable createFooterTable() {
		 if(Stuff.isEmptyText(footerText)) {
			 return null;
		 }
		 final PdfPTable he = TableFactory.createTable(new float[]{100}, 0);
		 final PdfPCell hc = new PdfPCell();
		 hc.setBorder(Rectangle.NO_BORDER);
		 UnitConverter.fillCellWithLayout(hc, footerText, getHeaderFont(), getTextColor(),
                 Element.ALIGN_LEFT, UnitConverter.defaultLayout);
		 he.addCell(hc);
		return he;
	 }

	 /**
	  * Adds the larger of the page-number and variant font sizes rather than both. With topOffset
	  * 10, question font 12, page numbers on with a base font of 10 and a variant font of 11: 10 +
	  * 3.5 + 12 + 11 + 5 = 41.5.
	  */
	 protected float getRowHeight() {
		 float rowSize = topOffset + 3.5f;
		 if(questionFont != null) {
			 rowSize += questionFont.getSize();
		 }
		 if((showPageNumber) || (variantFont!=null)) {
			 float additional = 0;
			 if (showPageNumber) {
				 additional = getBaseFont().getSize();
			 }
			 if(variantFont!=null) {
				 additional = Math.max(additional, variantFont.getSize());
			 }
			 rowSize += additional;
		 }
		 return rowSize + 5;
	 }

	/**
	 * The left margin of the sheets; the print job hands it on under this name, see
	 * {@link #setLeftMargin(Integer)}.
	 */
	public void setMaxPoints(Integer leftMargin) {
		setLeftMargin(leftMargin);
	}

	/**
	 * The right margin of the sheets, see {@link #setRightMargin(Integer)}.
	 */
	public void setMinPoints(Integer rightMargin) {
		setRightMargin(rightMargin);
	}

	/**
	 * The bottom margin of the sheets, which the print job takes from the right margin, see
	 * {@link #setBottomMargin(Integer)}.
	 */
	public void setMinPointsHint(Integer bottomMargin) {
		setBottomMargin(bottomMargin);
	}

	/**
	 * The top margin of the sheets, see {@link #setTopMargin(Integer)}.
	 */
	public void setGradeOffset(Integer topMargin) {
		setTopMargin(topMargin);
	}

	/**
	 * The variant to render and its name, see {@link #setVariantInfo(HashMap, String)}.
	 */
	public void setPermutation(HashMap<FragenkatalogQuestionCatalog, Integer> variantCounts, String variantText) {
		setVariantInfo(variantCounts, variantText);
	}

	/**
	 * The title printed on each page instead of the one built from the title setting, see
	 * {@link #setTextOverride(String)}.
	 */
	public void setCourseTitle(String courseTitle) {
		setTextOverride(courseTitle);
	}

	/**
	 * The text at the top right of the answer sheets, filled with the participant's details, see
	 * {@link #setTextKey(String)}.
	 */
	public void setExamTitle(String examTitle) {
		setTextKey(examTitle);
	}

	/**
	 * The font size of the text at the top right, see {@link #setFontSize(Integer)}.
	 */
	public void setPageCountOption(Integer pageCountOption) {
		setFontSize(pageCountOption);
	}

	/**
	 * The scale of the sheets in percent; the print job passes it only when it differs from 50,
	 * see {@link #setScale(Integer)}.
	 */
	public void setRowCountOverride(Integer rowCountOverride) {
		setScale(rowCountOverride);
	}

	/**
	 * Whether the sub-headings of the question groups are printed on the sheets.
	 */
	public void setIncludeHeader(boolean includeHeader) {
		this.includeHeader = includeHeader;
	}

	/**
	 * Switching includeHeader off has no effect while answers are shown.
	 */
	@Override
	protected boolean showSubgroupTitle() {
		return includeHeader || showAnswers;
	}

	/**
	 * Whether the participants get anonymous names on the sheets, as the print job sets it.
	 */
	public void setUseAnonymousNames(boolean useAnonymousNames) {
		this.useAnonymousNames = useAnonymousNames;
	}

	/**
	 * Whether the page numbers get a line of their own in the header, above the participant's
	 * details ("Kopfzeile mit Teilnehmerdaten", the page numbers setting), see
	 * {@link #setShowPageNumbers(boolean)}.
	 */
	public void setShuffleVariants(boolean shuffleVariants) {
		setShowPageNumbers(shuffleVariants);
	}

	/**
	 * Whether the sheets are printed with the solutions, as the print job sets it.
	 */
	public void setSolutions(boolean solutions) {
		this.solutions = solutions;
	}

	public void setShowAnswers(boolean showAnswers) {
		this.showAnswers = showAnswers;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public void setShowNumbers(final boolean showNumbers) {
		this.showNumbers = showNumbers;
	}

	public void setMarkCorrections(final boolean markCorrections) {
		this.markCorrections = markCorrections;
	}

	/**
	 * Only in two-sheet printing: a row counts as an empty page when its text equals the
	 * participant-id label in the default language; rows with blank text never do.
	 */
	protected boolean isEmptyPage(QuestionItem2 row) {
		if(KlausApplication.isTwoSheetPrint() && !Stuff.isEmptyText(row.getText())) {
			return row.getText().equals(KlausApplication.getParticipantIdModel().getLabel(Language.getDefaultLanguage()));
		}
		return false;
	}
}
