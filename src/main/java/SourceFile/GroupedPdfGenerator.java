/*
 * Renders an exam as a PDF in a single borderless full-width column, building on
 * KlausPaperRenderer and overriding its hooks for cells, titles, images and spacing. Full-width
 * images are held back: writeImageRow stores such a row in pendingImageRow, and the next writeCell
 * or writeRowContent places it under the question text. Before a question's content,
 * addGroupHeaderIfNew starts every new page group after the first on a fresh page, tracked in
 * seenGroups. execute clears seenGroups and the cached full-width check so each run starts over.
 * Settings come in through the public setters, many of which forward to base setters under other
 * names.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

public class GroupedPdfGenerator extends KlausPaperRenderer
{
	private static final Logger log = Logger.getLogger(GroupedPdfGenerator.class.getName());
	/**
	 * A single column of relative width 1: every row in this renderer is one full-width cell.
	 */
	private static final float[] unitWidths = new float[1];
	/**
	 * This is the class's own copy of the keep-together switch. It is seeded from the base in the
	 * constructor and returned by isKeepTogether, so setKeepTogether replaces the base value for
	 * this renderer.
	 */
	private boolean keepTogetherEnabled;
	/**
	 * When set, this replaces the base form type in getFormType; null falls back to the base.
	 */
	private ExamLayout layoutMode;
	/**
	 * The height of the blank cell after each question, in the units UnitConverter.heightToPoints
	 * takes; zero or less means no spacer.
	 */
	private int spacingHeight;
	/**
	 * Turns on the page break before each new page group in addGroupHeaderIfNew.
	 */
	private boolean groupHeaderEnabled;
	/**
	 * The cached result of checkImageAllowed over the exam's root block. Null means it has not
	 * been computed yet, and execute resets it so each run checks the current tree.
	 */
	private Boolean hasFullWidthImages;
	/**
	 * Page groups already started in this run; once it is non-empty, every further group begins on
	 * a new page.
	 */
	private Set<QuestionBlock3> seenGroups;
	/**
	 * A full-width image row held back by writeImageRow until the next question cell places it;
	 * null when no image is waiting.
	 */
	private QuestionItem2 pendingImageRow;
	/** Whether the participants' names are left out of the sheet title. */
	private boolean useAnonymousNames;
	/** Whether each question is followed by its sample solution. */
	private boolean solutions;
	/** Whether the pages after the last question (the blank pages) are added. */
	private boolean appendix = true;

	static
	{
		// Every entry is set to 1, so the widths stay equal even if the array holds more than one
		// column.
		for (int i = 0; i < unitWidths.length; i++)
		{
			unitWidths[i] = 1;
		}
	}

	public GroupedPdfGenerator()
	{
		// The base value is read once here; later changes to the base setting don't reach this
		// copy.
		keepTogetherEnabled = super.isKeepTogether();
		seenGroups = new HashSet<>();
	}

	@Override
	protected int getColumnLimit()
	{
		return Integer.MAX_VALUE;
	}

	@Override
	protected void addTable(PdfPTable table)
	{
		appendTable(table, false);
	}

	@Override
	public void execute()
	{
		// Resets the seen groups and the cached image check so that each run starts fresh.
		seenGroups.clear();
		hasFullWidthImages = null;
		super.execute();
	}

	@Override
	protected void writeCell(final QuestionItem2 question, PdfPTable table, final Document paper, final PdfWriter writer)
	{
		// This comes first, so a new page group breaks the page before any of this question's
		// cells are added.
		addGroupHeaderIfNew(question.question(), paper, writer);
		// When a full-width image is waiting, the question text is written first, then the image,
		// then any special-layout cell below them.
		if (this.pendingImageRow != null)
		{
			Frage frage = question.question();
			String text = question.getText();
			text = toDisplayText(text);
			// This branch passes false to buildDecoratedText, while the other passes true, and it
			// adds no note suffix.
			text = buildDecoratedText(text, frage, false);
			String prefix = getBoldPrefix(frage);
			PdfPCell questionCell = createCell(question, prefix, text);
			questionCell.setBorder(Rectangle.NO_BORDER);
			table.addCell(questionCell);

			// The image goes directly under the question text, and adding it clears
			// pendingImageRow.
			addPendingImage(table);

			if (needsSpecialLayout(frage))
			{
				// The special-layout cell has no prefix and is indented by 10 points.
				PdfPCell specialCell = createCell(question, null, buildHeaderText("", frage));
				specialCell.setBorder(Rectangle.NO_BORDER);
				specialCell.setPaddingLeft(10f);
				table.addCell(specialCell);
			}

			addSpacer(table, paper, writer);
		}
		else
		{
			Frage frage = question.question();
			String text = question.getText();
			text = toDisplayText(text);
			text = buildDecoratedText(text, frage, true);

			String suffix = getNoteText(frage);
			// The note is appended in parentheses only for multi-select questions whose note is
			// not empty as Stuff.isEmpty with true judges it; for example "Choose" with the note
			// "two" becomes "Choose (two)".
			if (frage.hasMultiSelect() && !Stuff.isEmpty(suffix, true))
			{
				text = text + " (" + suffix + ")";
			}

			String prefix = getBoldPrefix(frage);
			PdfPCell cell = createCell(question, prefix, text);
			cell.setBorder(Rectangle.NO_BORDER);
			table.addCell(cell);
			if (solutions)
			{
				// With solutions on, the note cell comes before the spacer, so the spacer
				// separates whole questions.
				addNoteCell(question, table);
			}

			addSpacer(table, paper, writer);
		}
	}

	/**
	 * With anonymous names, the name variables of the title stay empty; the other participant
	 * details are filled as usual.
	 */
	@Override
	protected String getQuestionTitle()
	{
		if (!useAnonymousNames)
		{
			return super.getQuestionTitle();
		}
		String key = textKey;
		for (String nameVariable : new String[] {"participantName", "participantForeName", "participantLastName"})
		{
			key = Stuff.replaceVariable(key, nameVariable, "");
		}
		// The three name variables are gone before filling, so no name can appear; getSuffix is
		// appended after the details are filled.
		return SettingSupport.fillParticipantDetails(paperDefinition, key, isPortalMode()) + getSuffix();
	}

	@Override
	protected void writeAppendix(Document document, PdfWriter writer)
	{
		// appendix starts true, so the blank pages are added unless setAppendix(false) was called.
		if (appendix)
		{
			super.writeAppendix(document, writer);
		}
	}

	@SneakyThrows
	private void addPendingImage(PdfPTable table)
	{
		try
		{
			// keeps the IOException handler valid for the compiler
			if (false)
			{
				throw (IOException) null;
			}
			// This goes through this class's createImageCell, which gives the cell a colspan of 1
			// and no border to fit the single column.
			PdfPCell imageCell = createImageCell(pendingImageRow);
			table.addCell(imageCell);
		}
		catch (IOException e)
		{
			// The failure is logged with the row's key and rethrown as a DocumentException, which
			// @SneakyThrows lets escape without a throws clause.
			log.log(Level.SEVERE, "could not create image cell from questrow: " + pendingImageRow.toKey(), e);
			throw new DocumentException(e);
		}
		// Cleared only after the cell is added, so a failure keeps the row for the error message.
		this.pendingImageRow = null;
	}

	@Override
	public void initialize(Course questionaire, Participant tutor, Language language, PaperSettings2 options)
	{
		super.initialize(questionaire, tutor, language, options);
		// Borders are turned off after the base initialisation, which would otherwise set them.
		showBorders = false;
	}

	private void addSpacer(PdfPTable table, final Document paper, final PdfWriter writer)
	{
		if (spacingHeight > 0)
		{
			// The height is converted once and used both for the page-fit check and as the cell's
			// fixed height.
			float height = UnitConverter.heightToPoints(spacingHeight);
			// The spacer is left out when it would force a page break, so a page never starts with
			// a blank gap.
			if (!PdfDocumentUtils.needsNewPage(height, paper, writer))
			{
				PdfPCell cell = new PdfPCell();
				cell.setBorder(Rectangle.NO_BORDER);
				cell.setFixedHeight(height);
				table.addCell(cell);
			}
		}
	}

	@Override
	protected void writeImageRow(QuestionItem2 question, PdfPTable table)
	{
		// Both checks must pass: full-width images allowed across the whole block tree, which is
		// cached, and this row eligible. Otherwise the base writes the row as usual.
		if (isBoldEnabled() && isFullWidthImage(question))
		{
			// The row is not written now; writeCell or writeRowContent adds it after the question
			// text.
			this.pendingImageRow = question;
			if (needsKeepTogether(question))
			{
				// The table is asked to stay on one page, and keepTogetherCount records one more
				// such request.
				table.setKeepTogether(true);
				// The count is at least 1 even if it was negative.
				keepTogetherCount = Math.max(keepTogetherCount + 1, 1);

			}
		}
		else
		{
			super.writeImageRow(question, table);
		}
	}

	private boolean isFullWidthImage(QuestionItem2 question)
	{
		// The integrated layout never uses full-width images.
		if (getFormType() == ExamLayout.INTEGRATED)
		{
			return false;
		}
		// A row qualifies only if it is of type IMAGE_FULL_WIDTH and its question's block allows
		// full-width images.
		if (question.getType() == RowType.IMAGE_FULL_WIDTH && question.question().getQuestionBlock().allowsFullWidthImages())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean isBoldEnabled()
	{
		if (hasFullWidthImages == null)
		{
			// This is computed at most once per run from the exam model's root block, because
			// execute sets the cache back to null.
			hasFullWidthImages = checkImageAllowed(KlausApplication.getExamModel().getRootBlock());
		}
		return hasFullWidthImages;
	}

	private Boolean checkImageAllowed(QuestionBlock3 root)
	{
		// A fixed block that disallows full-width images disables them for the whole tree; any
		// failing sub-block does the same.
		if (root.isFixed() && !root.allowsFullWidthImages())
		{
			return false;
		}
		else
		{
			// Children without a block are skipped, and the depth-first walk stops at the first
			// failing block. For example, a root that is not fixed with one fixed child that
			// disallows full-width images gives false.
			for (QuestionBlockChild item : root.getChildren())
			{
				QuestionBlock3 sub = item.getBlock();
				if (sub != null && !checkImageAllowed(sub))
				{
					return false;
				}
			}
			return true;
		}
	}

	@Override
	protected PdfPCell createImageCell(QuestionItem2 q)
	{
		PdfPCell cell = super.createImageCell(q);
		// A colspan of 1 fits the single-column table.
		cell.setColspan(1);
		cell.setBorder(Rectangle.NO_BORDER);
		return cell;
	}

	@Override
	protected void writeRowContent(final QuestionItem2 row, PdfPTable table, final Document paper, final PdfWriter writer)
	{
		addGroupHeaderIfNew(row.question(), paper, writer);
		super.writeRowContent(row, table, paper, writer);
		// An image not already placed by writeCell is added after the row's content and before the
		// spacer.
		if (this.pendingImageRow != null)
		{
			addPendingImage(table);
		}
		addSpacer(table, paper, writer);
	}

	@Override
	protected void writeCellContent(QuestionItem2 question, PdfPCell cell, PdfPTable table, final Document paper, final PdfWriter writer)
	{
		addGroupHeaderIfNew(question.question(), paper, writer);
		super.writeCellContent(question, cell, table, paper, writer);
	}

	@Override
	protected PdfPCell buildTitleCell(final QuestionItem2 question, PdfPTable table)
	{
		PdfPCell titleCell = super.buildTitleCell(question, table);
		// A null title from the base passes through without touching the table.
		if (titleCell == null)
		{
			return null;
		}
		// The current row is completed with borderless default cells before the title cell is
		// returned.
		table.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
		// completeRow fills the rest of the current row with the default cell, whose border was
		// turned off just before, so the filler cells draw no lines.
		table.completeRow();
		titleCell.setBorder(PdfPCell.NO_BORDER);

		return titleCell;
	}

	@Override
	protected float[] getColumnWidths()
	{
		return unitWidths;
	}

	@Override
	protected PdfPCell addEmptyAnswerCell(QuestionItem2 question, PdfPTable table, Long sliderMin, Long sliderMax, boolean merge)
	{
		return null;
	}

	@Override
	protected String getSubtitle()
	{
		return null;
	}

	@Override
	protected void addNumberAnswers(QuestionItem2 question, PdfPTable table)
	{
	}

	@Override
	String getAnnotation(Frage frage)
	{
		// Section questions are annotated with their label from ExamStructurePerspective instead
		// of the base annotation.
		if (frage.isSection())
		{
			return ExamStructurePerspective.getLabelFor(frage);
		}
		return super.getAnnotation(frage);
	}

	@Override
	protected boolean isDetailed()
	{
		return false;
	}

	@Override
	protected boolean showSubgroupTitle()
	{
		return true;
	}

	@Override
	protected boolean showNumbering()
	{
		return false;
	}

	@Override
	protected boolean hasBorders()
	{
		return false;
	}

	public void setLayoutMode(ExamLayout layoutMode)
	{
		this.layoutMode = layoutMode;
	}

	@Override
	protected ExamLayout getFormType()
	{
		if (layoutMode != null)
		{
			return layoutMode;
		}
		return super.getFormType();
	}

	@Override
	protected void addNestedTable(PdfPTable nested, PdfPTable table, int anzahlSpalten)
	{
		// The nested table is wrapped in one borderless cell spanning the single column.
		PdfPCell cell = new PdfPCell(nested);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setColspan(1);
		table.addCell(cell);
	}

	@Override
	public boolean shouldSkip(FragenkatalogQuestionCatalog catalog)
	{
		// Every catalog except the current exam model is skipped, as judged by equals.
		return !catalog.equals(KlausApplication.getExamModel());
	}

	public void setKeepTogether(boolean keepTogether)
	{
		this.keepTogetherEnabled = keepTogether;
	}

	@Override
	protected boolean isKeepTogether()
	{
		return keepTogetherEnabled;
	}

	@Override
	protected PdfPTable createTable(float[] columnWidths, float totalWidth, QuestionItem2 title)
	{
		// The given widths are replaced by the single-column widths, so every table this renderer
		// creates has one column.
		return super.createTable(getColumnWidths(), totalWidth, title);
	}

	public void setSpacingHeight(int spacingHeight)
	{
		this.spacingHeight = spacingHeight;
	}

	public void setGroupHeaderEnabled(boolean groupHeaderEnabled)
	{
		this.groupHeaderEnabled = groupHeaderEnabled;
	}

	protected void addGroupHeaderIfNew(Frage question, final Document paper, final PdfWriter writer)
	{
		// Without a question or a writer there is nothing to place, so no page break happens
		// either.
		if (question == null || writer == null)
		{
			return;
		}
		if (!this.groupHeaderEnabled)
		{
			return;
		}
		QuestionBlock3 questionBlock = question.getQuestionBlock();
		// Only blocks marked as page groups start a page; questions outside a block are ignored.
		if (questionBlock == null || !questionBlock.isPageGroup())
		{
			return;
		}
		// Each page group breaks the page at most once per run, at its first question.
		if (seenGroups.contains(questionBlock))
		{
			return;
		}
		// Every new page group after the first starts on a new page; the pending table is flushed
		// first so no rows are lost. The first group stays on the current page.
		if (!seenGroups.isEmpty())
		{
			flushTable(paper);
			newPage(paper, writer);
		}
		// The group is recorded after the break, so the first group ever seen stays on the current
		// page.
		seenGroups.add(questionBlock);
	}

	/**
	 * The left margin of the sheets; the print job hands it on under this name, see
	 * {@link #setLeftMargin(Integer)}.
	 */
	public void setMaxPoints(Integer leftMargin)
	{
		setLeftMargin(leftMargin);
	}

	/**
	 * The right margin of the sheets, see {@link #setRightMargin(Integer)}.
	 */
	public void setMinPoints(Integer rightMargin)
	{
		setRightMargin(rightMargin);
	}

	/**
	 * The bottom margin of the sheets, which the print job takes from the right margin, see
	 * {@link #setBottomMargin(Integer)}.
	 */
	public void setMinPointsHint(Integer bottomMargin)
	{
		setBottomMargin(bottomMargin);
	}

	/**
	 * The top margin of the sheets, see {@link #setTopMargin(Integer)}.
	 */
	public void setGradeOffset(Integer topMargin)
	{
		setTopMargin(topMargin);
	}

	/**
	 * The note on the number of true options after each multiple-choice question, in the text of
	 * the option count setting, or null for none ("Anzahl richtiger Antworten bei jeder Frage
	 * drucken"), see {@link #setVarDdFormat(String)}.
	 */
	public void setCourseTitle(String courseTitle)
	{
		setVarDdFormat(courseTitle);
	}

	/**
	 * Whether the points of each question are printed after it ("Punkte der Fragen drucken"), see
	 * {@link #setNumbered(boolean)}.
	 */
	public void setIncludeHeader(boolean includeHeader)
	{
		setNumbered(includeHeader);
	}

	/**
	 * The text at the top right of the questionnaire sheets, filled with the participant's details,
	 * see {@link #setTextKey(String)}.
	 */
	public void setExamSubtitle(String examSubtitle)
	{
		setTextKey(examSubtitle);
	}

	/**
	 * The font size of the text at the top right, see {@link #setFontSize(Integer)}.
	 */
	public void setPageCountLimit(Integer pageCountLimit)
	{
		setFontSize(pageCountLimit);
	}

	/**
	 * The scale of the sheets in percent; the print job passes it only when it differs from 50,
	 * as for {@link AnswerSheetPdfExport#setRowCountOverride(Integer)}, see {@link #setScale(Integer)}.
	 */
	public void setRowCountOverride(Integer rowCountOverride)
	{
		setScale(rowCountOverride);
	}

	/**
	 * Whether each exam part starts on a page of its own (the parts' intro and closing texts option,
	 * which the answer sheets take as their setMarkCorrections), see
	 * {@link #setGroupHeaderEnabled(boolean)}.
	 */
	public void setPrintSolutionSpace(boolean printSolutionSpace)
	{
		setGroupHeaderEnabled(printSolutionSpace);
	}

	/**
	 * Whether each question starts with its number ("Fragennummern drucken"), see
	 * {@link #setBoldEnabled(boolean)}.
	 */
	public void setPrintCoverPage(boolean printCoverPage)
	{
		setBoldEnabled(printCoverPage);
	}

	/**
	 * The variant to render and its name, see {@link #setVariantInfo(HashMap, String)}.
	 */
	public void setPermutation(HashMap<FragenkatalogQuestionCatalog, Integer> variantCounts, String variantText)
	{
		setVariantInfo(variantCounts, variantText);
	}

	public void setUseAnonymousNames(boolean useAnonymousNames)
	{
		this.useAnonymousNames = useAnonymousNames;
	}

	public void setSolutions(boolean solutions)
	{
		this.solutions = solutions;
	}

	/**
	 * Whether the page numbers get a line of their own in the header, above the participant's
	 * details ("Kopfzeile mit Teilnehmerdaten", the page numbers setting), see
	 * {@link #setShowPageNumbers(boolean)}.
	 */
	public void setShuffleVariants(boolean shuffleVariants)
	{
		setShowPageNumbers(shuffleVariants);
	}

	public void setAppendix(boolean appendix)
	{
		this.appendix = appendix;
	}

}
