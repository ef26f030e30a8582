package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPRow;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Codeplan pdf document of a questionnaire. Special behavior:
 * <ul>
 * <li>Cells are marked with code plan values and possible values in the
 * data.</li>
 * <li>Filter questions and questions in filtered blocks are color-coded.</li>
 * <li>Filtered blocks are described on an additional page.</li>
 * </ul>
 */
public class FilterBlockPdfSection extends BasePdfDocument {


	/**
	 * A label that describes, how to cross a multiple choice answer. Will be
	 * computed once during {@link #execute()} and reused throughout.
	 */
	private String answerLegend;

	/**
	 * The legend of the cell colors, created at the first {@link #writeLegend(Document, PdfWriter)}.
	 */
	private PdfTemplate legendTemplate;

	/**
	 * The filtered blocks of the questionnaire, collected by {@link #collectFilteredBlocks(List)}.
	 */
	private final List<QuestionBlock3> questionLayouts = new ArrayList<>();

	@Override
	public void execute() {
		// The legend must be computed before super.execute(), because the header and question
		// cells built during execution read answerLegend.
		answerLegend = crossAnswerText(paperDefinition.getEvaluation());
		super.execute();
	}

	/**
	 * Generate a label that describes, how to cross a multiple choice answer.
	 * 
	 * @param e
	 *            Evaluation that provides context in form of the global report
	 *            config.
	 * @return Text legend to put into the report.
	 */
	static String crossAnswerText(Evaluation e) {
		String missingCode;
		// The casts assume the Evaluation passed in is also a ReportContext; if it is not, a
		// ClassCastException is thrown.
		if (RawDataExportOptions.exportExplicitMissingCode.isEnabled((TextStore) e)) {
			missingCode = "-42";
		} else {
			missingCode = "leer";
		}

		StringBuilder sb = new StringBuilder();
		sb.append("1: Kreuz");
		// In 0/1 export, an unticked box is 0 and the missing code means unanswered. Otherwise the
		// missing code stands for no cross.
		if (RawDataExportOptions.exportMultiselAs01.isEnabled((TextStore) e)) {
			sb.append(", 0: kein Kreuz, ").append(missingCode)
					.append(": nicht beantwortet");
		} else {
			sb.append(", ").append(missingCode).append(": kein Kreuz");
		}
		return sb.toString();
	}

	@Override
	public boolean isCodeplan() {
		return true;
	}

	@Override
	protected void writeLegend(Document document, PdfWriter writer) {
		if (legendTemplate == null) {
			// The template is created and drawn only once, with its size fixed by whether filtered
			// blocks exist at the first call: 220 pt wide for four boxes, otherwise 160 pt.
			legendTemplate = writer.getDirectContent().createTemplate(
					questionLayouts.isEmpty() ? 160 : 220, 20);
			drawLegend();
		}
		FontSpec ly = getLegendLayout();
		float y = document.getPageSize().getHeight()
				- PageBorderRenderer.MARGIN + 3.5f - ly.getSize();
		writer.getDirectContent().addTemplate(legendTemplate,
				PageBorderRenderer.MARGIN + 14 + 5, y - 12);
	}

	@Override
	protected void drawLegend() {
		legendTemplate.beginText();
		BaseFont baseFont = getLegendLayout().getBaseFont();
		Rectangle r = legendTemplate.getBoundingBox();

		// font
		legendTemplate.setFontAndSize(baseFont, questionLayouts.isEmpty() ? 8 : 6);
		// The legend is a 2×1 grid without filtered blocks and a 2×2 grid with them; each box is
		// half the height.
		float h = r.getHeight() / 2;
		float w = questionLayouts.isEmpty() ? r.getWidth() : r.getWidth() / 2;
		float margin = 2;

		if (questionLayouts.isEmpty()) {
			drawLabelBox(0, 0, w, h, margin, CellBadge.BLUE,
					"Codeplan-Werte der Spaltennamen");
			drawLabelBox(0, h, w, h, margin, CellBadge.YELLOW,
					"mögliche Werte in den Daten");
		} else {
			drawLabelBox(0, 0, w, h, margin, CellBadge.PURPLE, "Filterfrage");
			drawLabelBox(w, 0, w, h, margin, CellBadge.GREEN,
					"Frage in Filterblock");
			drawLabelBox(0, h, w, h, margin, CellBadge.BLUE,
					"Codeplan-Werte der Spaltennamen");
			drawLabelBox(w, h, w, h, margin, CellBadge.YELLOW,
					"mögliche Werte in den Daten");
		}

		// These calls run after the boxes are painted and put the black border around the whole
		// template.
		legendTemplate.setColorStroke(Color.WHITE);
		legendTemplate.fill();
		legendTemplate.rectangle(0, 0, r.getWidth(), r.getHeight());
		legendTemplate.setColorStroke(Color.BLACK);
		legendTemplate.stroke();
		legendTemplate.endText();
	}

	@Override
	protected void decorateHeaderCell(PdfPCell cell, String questionId, int column) {
		if (questionId == null) {
			return;
		}

		// questionId must parse as an integer, or a NumberFormatException is thrown.
		Frage f = Frage.loadFromDB2(Integer.valueOf(questionId));
		String label = f.getLabel();

		FontSpec ly = getCellLayout();
		CornerMarkedCell cmCell = new CornerMarkedCell(label, ly,
				f.getExamPart().hasFilterQuestions());
		// Only the first column of a multiple-choice question shows the crossing legend instead of
		// the question label.
		if (column == 0 && f.isMultiSelect()) {
			cmCell.setLabel(this.answerLegend);
		}
		cell.setCellEvent(cmCell);
	}

	/**
	 * Draws a semi-transparent colored box with a label into the legend
	 * template.
	 */
	private void drawLabelBox(float x, float y, float width, float height,
			float margin, Color bgColor, String label) {
		legendTemplate.saveState();
		PdfGState gState = new PdfGState();
		// With a fill opacity of 0.7 the colour stays readable under the text. saveState and
		// restoreState keep that opacity from reaching the text and border drawn later.
		gState.setFillOpacity(0.7f);
		legendTemplate.setGState(gState);
		legendTemplate.setColorFill(bgColor);
		legendTemplate.rectangle(x, y, width, height);
		legendTemplate.fill();
		legendTemplate.restoreState();
		legendTemplate.setTextMatrix(x + margin, y + margin);
		legendTemplate.showText(label);
	}

	/**
	 * {@inheritDoc}
	 *
	 * Additionally, marks the cell with the code of the answer and highlights
	 * anchor columns of the scale.
	 */
	@Override
	protected PdfPCell createAnswerCell(QuestionItem2 row, int col) {
		PdfPCell cell = super.createAnswerCell(row, col);
		Frage question = row.getQuestion();

		String label;
		// Numeric scales use the column number itself as the code; other questions map the
		// canonical answer text to its code plan value.
		if (question.isNumericScale()) {
			label = Integer.toString(col);
		} else {
			label = question.getCodePlan(question.getAnswerText(col,
					Language.CANONICAL_LANGUAGE));
		}

		FontSpec ly = getCellLayout();
		CircleDecoration decoration = new CircleDecoration(label, ly,
				question.getMarkingSizeValue(null),
				getMarkerSize(), isAnchorColumn(question, col));
		cell.setCellEvent(decoration);

		return cell;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Additionally, marks the cell with the code plan value of the given code.
	 */
	@Override
	protected PdfPCell createCodeCell(QuestionItem2 row, String text, String code) {
		PdfPCell cell = super.createCodeCell(row, text, code);
		Frage question = row.getQuestion();
		String label = question.getCodePlan(question.getAnswerTextForCode(code,
				Language.CANONICAL_LANGUAGE));
		cell.setCellEvent(new CircleDecoration(label, getCellLayout(),
				question.getMarkingSizeValue(null),
				getMarkerSize(), isAnchorColumn(question, Integer.parseInt(code))));
		return cell;
	}

	/**
	 * Returns true if the {@link AnswerRange} of the given question marks the
	 * given column as anchor column: the first column for LEFT, the last
	 * column for RIGHT, and for MIDDLE the middle column, or both middle
	 * columns for an even number of steps.
	 *
	 * @param question
	 *            question
	 * @param col
	 *            column, starting with 1
	 * @return whether the column is an anchor column
	 */
	private boolean isAnchorColumn(Frage question, int col) {
		AnswerRange ar = question.getScale();
		if (ar == null) {
			return false;
		}
		int firstColumn = 1;
		int lastColumn = ar.getSteps();
		// Columns count from 1. For example, 5 steps give centre 3; 4 steps give centre 3, and the
		// even case below also marks 2.
		int centerColumn = lastColumn / 2 + firstColumn;
		AnswerRangeOptimum optimum = ar.getOptimum();
		if (col == firstColumn && optimum == AnswerRangeOptimum.LEFT) {
			return true;
		}
		if (col == lastColumn && optimum == AnswerRangeOptimum.RIGHT) {
			return true;
		}
		if (optimum == AnswerRangeOptimum.MIDDLE) {
			if (col == centerColumn) {
				return true;
			}
			if (lastColumn % 2 == 0 && col == centerColumn - 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects the filtered blocks of all question rows.
	 *
	 * @param rows
	 *            rows of the questionnaire
	 */
	@Override
	protected void collectFilteredBlocks(List<QuestionItem2> rows) {
		// The list is rebuilt on every call, and contains() keeps each filtered block only once,
		// in first-seen order.
		questionLayouts.clear();
		for (QuestionItem2 row : rows) {
			if (row.getType().equals(RowType.QUESTION)) {
				if (row.getQuestion() == null) {
					throw new IllegalStateException(
							"Row of RowType.QUESTION needs to contain a question");
				}
				QuestionBlock3 block = row.getQuestion().getQuestionBlock();
				if (block != null && block.hasFilters()
						&& !questionLayouts.contains(block)) {
					questionLayouts.add(block);
				}
			}
		}
	}

	/**
	 * Adds a page that describes the filtered blocks, if there are any.
	 */
	@Override
	protected void writeAppendix(Document document, PdfWriter writer) {
		if (!questionLayouts.isEmpty()) {
			document.newPage();
			// A tiny white "." gives the new page content, so the table after it does not land on
			// an empty page start.
			Paragraph paragraph = new Paragraph(".",
					new Font(Font.HELVETICA, 1.0f, Font.BOLD, Color.WHITE));
			paragraph.setAlignment("right");
			document.add(paragraph);
			PdfPCell cell = new PdfPCell();
			UnitConverter.addText(cell, describeFilteredBlocks(), getTextFont(),
					getTextFont());
			cell.setPaddingLeft(6);
			PdfPTable table = new PdfPTable(1);
			table.addCell(cell);
			table.setWidthPercentage(100);
			table.setSpacingBefore(20);
			document.add(table);
		}
	}

	private String describeFilteredBlocks() {
		StringBuilder sb = new StringBuilder();
		int size = questionLayouts.size();
		// One block gets a singular sentence with no numbering; several blocks are counted and
		// numbered from 1.
		sb.append(questionLayouts.size() == 1
				? "Der Fragebogen enthält einen gefilterten Block:\n"
				: "Der Fragebogen enthält " + size + " gefilterte Blöcke:\n");
		int blockNumber = 0;
		for (QuestionBlock3 block : questionLayouts) {
			if (size > 1) {
				blockNumber++;
				sb.append("Block " + blockNumber + ":\n");
			}
			sb.append(describeFilteredQuestions(block));
			sb.append(describeFilterCondition(block));
		}
		return sb.toString();
	}

	private String describeFilteredQuestions(QuestionBlock3 block) {
		List<String> labels = new ArrayList<>();
		for (QuestionBlockChild item : block.getItems()) {
			if (item.hasQuestion() && item.getQuestion().getLabel() != null) {
				labels.add(item.getQuestion().getLabel());
			}
		}
		if (labels.isEmpty()) {
			// A filtered block whose questions all lack labels cannot be described, so this is
			// treated as an error.
			throw new IllegalStateException("Frageblock enthält keine Fragen");
		}
		StringBuilder sb = new StringBuilder();
		boolean plural = labels.size() > 1;
		sb.append("Die Frage").append(plural ? "n " : " ");
		for (int i = 0; i < labels.size(); i++) {
			if (plural && i != 0) {
				// Labels are joined as "A, B und C"; a single label gets no separator.
				sb.append(i < labels.size() - 1 ? ", " : " und ");
			}
			sb.append(labels.get(i));
		}
		// The sentence stays open after "wenn"; describeFilterCondition finishes it.
		sb.append(plural ? " werden " : " wird ").append("nur angezeigt, wenn ");
		return sb.toString();
	}

	private String describeFilterCondition(QuestionBlock3 block) {
		StringBuilder sb = new StringBuilder();
		if (block.getFilters().isEmpty()) {
			if (Stuff.isBlank(block.getFilterFormula())) {
				throw new IllegalStateException(
						"Gefilterter Block muss Filterfragen oder Filterformel haben.");
			}
			sb.append("die Bedingung der entsprechenden Filter-Formel erfüllt ist.\n");
		} else {
			String separator = "";
			if (block.getFilters().size() > 1) {
				// Only the first condition's operator decides the joining word for all conditions.
				separator = block.getFilters().get(0).getConnector()
						.equals(FilterConjunction.OR) ? "\noder\n" : "\nund\n ";
			}
			for (int i = 0; i < block.getFilters().size(); i++) {
				FilterCondition fc = block.getFilters().get(i);
				List<String> answers = fc.getAnswerLabels();
				sb.append("Frage ").append(fc.getQuestion().getLabel())
						.append(" mit ");
				boolean plural = answers.size() > 1;
				for (int j = 0; j < answers.size(); j++) {
					if (plural && j != 0) {
						sb.append(j < answers.size() - 1 ? ", " : " oder ");
					}
					sb.append(answers.get(j));
				}
				if (i < block.getFilters().size() - 1) {
					sb.append(separator);
				}
			}
			// The closing phrase follows only the last condition, so the joined conditions read as
			// one sentence.
			sb.append(" beantwortet wurde.\n");
		}
		return sb.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Additionally, passes the anchor columns up to the given column to the
	 * cell decoration.
	 */
	@Override
	protected PdfPCell createReportCell(QuestionItem2 row, int column) {
		PdfPCell cell = super.createReportCell(row, column);
		Frage question = row.getQuestion();

		List<Integer> anchorColumns = new ArrayList<>();
		// Collects every anchor column from 1 up to the current column, inclusive.
		for (int preceding = 1; preceding <= column; preceding++) {
			if (isAnchorColumn(question, preceding)) {
				anchorColumns.add(preceding);
			}
		}
		// In right-to-left layout, the IndexedImageLabel gets column 0.
		int columnForIndexLabel = column;
		if (isRightToLeft()) {
			columnForIndexLabel = 0;
		}
		FontSpec ly = getCellLayout();
		IndexedImageLabel exd = new IndexedImageLabel(columnForIndexLabel, ly,
				question.getMarkingSizeValue(null),
				getMarkerSize(), anchorColumns);
		cell.setCellEvent(exd);

		return cell;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Additionally, marks filter questions and questions in filtered blocks.
	 * 
	 * @param row
	 *            row
	 * @param questioniDBAsString
	 *            id of the question
	 * @param colSpan
	 *            colSpan
	 * @return cell
	 */
	@Override
	protected PdfPCell createQuestionCell(QuestionItem2 row, String questioniDBAsString, String colSpan) {
		PdfPCell cell = super.createQuestionCell(row, questioniDBAsString, colSpan);
		// Batteries laid out with questions in columns keep the plain super cell without a corner
		// marking.
		if (row.isBattery()
				&& getBatteryLayout(row) == ColumnLayout.QUESTIONS_IN_COLUMNS) {
			return cell;
		}

		Frage question = row.getQuestion();
		String label = question.getLabel();
		// A visible, non-battery linked row adds its label, so the pair shows as "A, B".
		if (row.getLinkedRow() != null && !row.getLinkedRow().isBattery()
				&& !row.getLinkedRow().isHidden()) {
			label += ", "
					+ row.getLinkedRow().getQuestion().getLabel();
		}

		FontSpec ly = getCellLayout();
		CornerMarkedCell cornerCell = new CornerMarkedCell(label, ly,
				isFilterQuestion(question),
				isInFilterBlock(question));
		if (question.isMultiSelect()) {
			cornerCell.setLabel(this.answerLegend);
		}
		cell.setCellEvent(cornerCell);

		return cell;
	}

	/**
	 * Determines, whether that question is a filter question of one of the
	 * filtered blocks.
	 * 
	 * @param q
	 *            q
	 * @return whether the question is a filter question
	 */
	private boolean isFilterQuestion(Frage q) {
		// Both checks use only the blocks collected by collectFilteredBlocks, so they return false
		// until that has run.
		if (this.questionLayouts.isEmpty()) {
			return false;
		}
		for (QuestionBlock3 fb : this.questionLayouts) {
			for (FilterCondition fc : fb.getFilters()) {
				if (fc.getQuestion().equals(q)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Determines, whether that question is contained in one of the filtered
	 * blocks.
	 * 
	 * @param q
	 *            q
	 * @return whether the question is in a filtered block
	 */
	private boolean isInFilterBlock(Frage q) {
		if (this.questionLayouts.isEmpty()) {
			return false;
		}
		for (QuestionBlock3 fb : this.questionLayouts) {
			for (QuestionBlockChild erd : fb.getItems()) {
				if (erd.hasQuestion() && erd.getQuestion().equals(q)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For gray cells, additionally shows the question label in the corner.
	 * 
	 * @param row
	 *            row
	 * @param questioniDBAsString
	 *            id of the question
	 * @param isGray
	 *            isGray
	 * @return cell
	 */
	@Override
	protected PdfPCell createGrayCell(QuestionItem2 row, String questioniDBAsString, boolean isGray) {
		PdfPCell cell = super.createGrayCell(row, questioniDBAsString, isGray);
		if (isGray) {
			String label = row.getQuestion()
					.getLabel();
			CornerMarkedCell exd = new CornerMarkedCell(label, getCellLayout());
			exd.setAlignRight(false);
			cell.setCellEvent(exd);
			return cell;
		}
		return cell;
	}

	@Override
	protected boolean rendersFooter() {
		return false;
	}

	@Override
	protected boolean keepsRowsTogether() {
		return false;
	}

	@Override
	protected boolean showsCheckboxes() {
		return false;
	}

	@Override
	int getMaxQuestionsPerPage() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean allowsColumnSpan() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Additionally, marks the cell with the missing codes of the question.
	 */
	@Override
	protected PdfPCell createMissingCell(QuestionItem2 row) {
		PdfPCell cell = super.createMissingCell(row);
		if (cell != null) {
			Frage question = row.getQuestion();
			FontSpec ly = getCellLayout();
			String label = question.getMarkingSizeValue(null);
			if (row.isMissing()) {
				cell.setCellEvent(
						new CircleDecoration("-99", ly, label, getMarkerSize(), false));
			} else if (question.hasTwoMissingCodes()) {
				String caption1 = question
						.getCodePlan(question.getAnswerText(-99, Language.CANONICAL_LANGUAGE));
				String caption2 = question
						.getCodePlan(question.getAnswerText(-98, Language.CANONICAL_LANGUAGE));
				cell.setCellEvent(new CaptionBadge(caption1, caption2, ly,
						label));
			} else {
				String caption = question
						.getCodePlan(question.getAnswerText(-99, Language.CANONICAL_LANGUAGE));
				cell.setCellEvent(new CornerBadge(caption, ly, label, false));

			}
		}
		return cell;
	}

	@Override
	protected PdfPCell createLabelCell(QuestionItem2 row, Phrase phrase) {
		PdfPCell cell = super.createLabelCell(row, phrase);

		Frage question = row.getQuestion();
		if (question.getGroupKey() != null) {
			StringBuilder sb = new StringBuilder(Frage.shortLabel(question));
			if (question.getGroup().isMerged()) {
				// This reassigns the row parameter while following the chain of linked rows until
				// it ends in null.
				while ((row = row.getLinkedRow()) != null) {
					sb.append(", ");
					sb.append(Frage.shortLabel(row.getQuestion()));
				}
			}
			FontSpec ly = getCellLayout();
			cell.setCellEvent(new CornerMarkedCell(sb.toString(), ly));
		} else if (question.getLayout() == NumberColumnFormat.ONE_PER_HASHGROUP) {
			FontSpec ly = getCellLayout();
			cell.setCellEvent(new ImageCountBadge(ly));
		}
		return cell;
	}

	@Override
	protected PdfPCell createPositionCell(QuestionItem2 row, long qId, int cellPosition) {
		PdfPCell cell = super.createPositionCell(row, qId, cellPosition);
		CenteredCellDecoration gecd = new CenteredCellDecoration(
				Integer.toString(cellPosition + 1), getCellLayout());
		cell.setCellEvent(gecd);
		return cell;
	}

	/**
	 * Same as super method, but overlays the answer cells with badges that
	 * show the code plan values, and removes the border of the default cell.
	 * 
	 * @param row
	 *            row
	 * @param cellValues
	 *            value cells
	 * @param footerString
	 *            footer identification string
	 * @param headerData
	 *            answer headers
	 * @param colCount
	 *            number of columns
	 * @param rules
	 *            scoring rules
	 * @param font
	 *            for labels
	 * @return table
	 */
	@Override
	protected PdfPTable buildMultiChoiceTable(QuestionItem2 row, List<String> cellValues, String footerString,
													  List<String> headerData, int colCount, AnswerOrder2 rules, float font) {
		PdfPTable table = super.buildMultiChoiceTable(row, cellValues, footerString, headerData,
				colCount, rules, font);
		Frage question = row.getQuestion();

		// decorate the answer cells
		Iterator<String> iter = Frage
				.labelsFor(question, colCount).iterator();

		fillAnswerCells(table, question, iter);

		// This changes only the default cell, which affects cells added later, not the ones
		// already built.
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		return table;
	}

	/**
	 * Iterate over the table cells, recursion if required, and draw badges.
	 * 
	 * @param table
	 *            table
	 * @param question
	 *            question
	 * @param iter
	 *            iter
	 */
	private void fillAnswerCells(PdfPTable table, Frage question,
			Iterator<String> iter) {
		// Iterator over an empty list does not have next().
		// we don't need to traverse anyway if the list of answers is empty.
		for (Object r : table.getRows()) {
			// Every label is used exactly once, and cells stop being decorated once the labels run
			// out.
			if (!iter.hasNext()) {
				return;
			}
			PdfPCell[] cells = ((PdfPRow) r).getCells();
			// In right-to-left layout the labels are matched against a reversed copy of the row;
			// the row's own array is left unchanged.
			if (isRightToLeft()) {
				PdfPCell[] rtlCells = new PdfPCell[cells.length];
				System.arraycopy(cells, 0, rtlCells, 0, cells.length);
				ArrayUtils.reverse(rtlCells);
				cells = rtlCells;
			}
			for (PdfPCell cell : cells) {
				if (!iter.hasNext()) {
					break;
				}
				if (cell == null) {
					continue;
				}
				List elements = cell.getCompositeElements();
				if (elements == null && cell.getPhrase() == null) {
					continue;
				}
				if (elements == null || elements.isEmpty()
						|| !(elements.get(0) instanceof PdfPTable)) {
					// Dual questions still use up a label here, so the later cells stay aligned.
					if (question.isDual()) {
						// For duale question modes:
						iter.next();
						cell.setCellEvent(
								new TopBarBadge(getCellLayout()));
					} else {
						Phrase phrase = cell.getPhrase();
						if (phrase != null) {
							ArrayList<Element> chunks = phrase.getChunks();
							if (chunks != null && !chunks.isEmpty()) {
								Object tag = ((Chunk) chunks.get(0)).getAttributes()
										.get(Chunk.GENERICTAG);
								// Cells tagged NUMBER_RECO keep their own event and do not use up
								// a label.
								if (tag != null && String.valueOf(tag)
										.contains("NUMBER_RECO")) {
									// don't override cells tagged as
									// NUMBER_RECO
									continue;
								}
							}
						}

						String answerText = iter.next();
						CornerBadge mc;
						Map<Integer, String> codeplanAnswers = question
								.getCodeplanAnswers();
						// Multiple-choice answers always count as correct. Otherwise the answer
						// text must match one of the code plan answers.
						boolean isCorrect = question.isMultiSelect()
								|| (question.hasCodeplanAnswers()
										&& answerText != null
										&& codeplanAnswers
												.values()
												.contains(answerText));
						String questionID = question
								.getMarkingSizeValue(null);
						mc = new CornerBadge(answerText, getCellLayout(), questionID,
								isCorrect);
						cell.setCellEvent(mc);
					}

					continue;
				}

				// A nested table is handled recursively with the same iterator, so its cells use
				// labels in row order.
				PdfPTable t = (PdfPTable) elements.get(0);
				fillAnswerCells(t, question, iter);
			}
		}
	}

	/**
	 * {@inheritDoc} Uses the localized codeplan title and hint.
	 */
	@Override
	public void writeHeader(PdfWriter writer, Document document,
			boolean drawCenteredIdStrings) {
		writeTitles(writer, document, drawCenteredIdStrings,
				Messages.getString(language, "createcodeplanq.codeplan"),
				Messages.getString(language, "abstractcreatepq.dontfillin"),
				paperDefinition.getEvaluation());
	}

}
