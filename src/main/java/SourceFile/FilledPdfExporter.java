/*
 * Renders one participant's filled-in questionnaire as a PDF by overriding the row hooks of the
 * base document generator. Answers come from maps keyed by each row's toKey(): answersByRow holds
 * selected values, textAnswers free text and columnLabels per-column labels, and most row
 * renderers print "--" when a row has no answer. columnMode turns standard rows, answer rows and
 * layouts into question/answer pairs. While collectSliders is set, addRowOrDefer holds slider rows
 * back in sliderRows, and addBody prints them as a separate section on a new page before the base
 * body, so sliderRows must be non-null before addBody runs.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilledPdfExporter extends BasePdfDocument {

	private static final Logger LOGGER = Logger.getLogger(FilledPdfExporter.class.getName());
	/**
	 * Spacing around each table of the slider section, 0.7 converted to points by UnitConverter.
	 */
	private static final float SPACING_AFTER = UnitConverter.toPoints(0.7f);
	private static final float SPACING_BEFORE = UnitConverter.toPoints(0.7f);

	@Override
	int getFontSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	protected String formatText(String msg) {
		if (Initializer.isQuestorPro()) {
			msg = PlaceholderFiller.replacePlaceholders(msg, paperDefinition, participant, useOnlineLayout);
		}
		if (Initializer.isKlops()) {
			msg = Stuff.replaceVariable(msg, "pseudonym", participant.getPseudonym().getTextrep());
		}
		return super.formatText(msg);
	}

	/** maps the question key to the answer */
	private Map<String, String> textAnswers;

	/** maps the question key and then the column id to a label for the corresponding cell */
	private Map<String, Map<Integer, String>> columnLabels;

	/**
	 * maps the question key to the selected answers, used for marking answers
	 */
	private Map<String, List<String>> answersByRow;

	/**
	 * Answer map handed unchanged to OnlineGroupRowFactory when the online layout is used.
	 */
	private Map<String, List<String>> originalAnswers;

	/**
	 * Identifies the submission: printed as the rawid footer variable and used as the key when
	 * looking up image answers.
	 */
	private int rawId;

	/**
	 * Must be non-null whenever footers are rendered, because replaceFooterVariables reads it
	 * without a check.
	 */
	private Timestamp submissionTime;

	/**
	 * Selects the online group row factory and enables placeholder filling in formatText.
	 */
	private boolean useOnlineLayout;

	/**
	 * When true, standard rows become detail rows, answer rows become comment text and every row
	 * uses the column layout.
	 */
	private boolean columnMode;

	/**
	 * Outside column mode, lets slider questions keep the base row layout instead of a detail row.
	 */
	private boolean showAllAnswers;

	private boolean collectSliders;

	/**
	 * Slider rows deferred by addRowOrDefer while collectSliders is set; addBody prints them.
	 */
	private List<QuestionItem2> sliderRows;

	private SummaryFormatter placeholderQuestion;

	/**
	 * Passed to ParallelEventRule when that feature is allowed.
	 */
	private Set<Integer> parallelEventIds;

	/**
	 * @return the names of the variables replaced in the footer
	 */
	public static List<String> getFooterText() {
		// These five names must match the variables replaced in replaceFooterVariables.
		return Arrays.asList(new String[] {"submissiondate", "submissiondatelong", "submissiondatetime",
			"submissiondatetimelong", "rawid"});
	}

	@Override
	protected String replaceFooterVariables(String text) {
		// Base variables are replaced first; the same submission instant then fills all four date
		// variants, followed by the rawid number.
		String replaced = super.replaceFooterVariables(text);
		Date date = new Date(submissionTime.getTime());

		replaced = Stuff.replaceVariable(replaced, "submissiondate", Stuff.formatDate(date));
		replaced = Stuff.replaceVariable(replaced, "submissiondatetime", Stuff.formatDateTime(date));
		replaced = Stuff.replaceVariable(replaced, "submissiondatelong", Stuff.formatDateLong(date));
		replaced = Stuff.replaceVariable(replaced, "submissiondatetimelong", Stuff.formatDateTimeLong(date));

		replaced = Stuff.replaceNumberVariable(replaced, "rawid", rawId);

		return replaced;
	}

	@Override
	protected boolean usesDefaultHeader() {
		return true;
	}

	@Override
	public boolean isExportable() {
		return true;
	}

	private SummaryFormatter getNotes() {
		// Created on first use with the language current at that time and reused for every detail
		// row.
		if (placeholderQuestion == null) {
			placeholderQuestion = new SummaryFormatter(false, false, "<kein Fragetext>", language);
		}
		return placeholderQuestion;
	}

	@NotNull
	private PdfPCell applyCellPadding(PdfPCell cell) {
		// Padding is derived from the existing top padding: a top of 2 gives left and right 6 and
		// bottom 8; the border is applied last.
		float pad = cell.getPaddingTop() + 4;
		cell.setPaddingLeft(pad);
		cell.setPaddingRight(pad);
		cell.setPaddingBottom(pad + 2);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);

		applyCellBorder(cell, false);
		return cell;
	}

	/**
	 * A cell showing the image that the respondent handed in as the answer, or null when its file
	 * is missing.
	 */
	private PdfPCell createImageCell(ImageComment comment) throws IOException {
		File file = comment.getImageFile();
		if (file == null || !file.exists()) {
			return null;
		}
		// The true flag makes iText scale the image to fit the cell.
		PdfPCell cell = new PdfPCell(Image.getInstance(file.getAbsolutePath()), true);
		applyCellPadding(cell);
		return cell;
	}

	private PdfPCell textCell(String text) {
		PdfPCell cell = new PdfPCell();
		UnitConverter.addText(cell, text, getTextFont(), getAnswerStyle());
		applyCellPadding(cell);
		return cell;
	}

	private PdfPCell answerCell(String answer, Frage question) {
		PdfPCell answerCell = new PdfPCell();

		// Formula answers are laid out by fillFormulaCell; other answers are normalized and added
		// as one paragraph whose leading matches the text font.
		if (question.hasFormula()) {
			UnitConverter.fillFormulaCell(answerCell, answer, getTextFont(), getFormulaStyle(), 0);
		} else {

			Paragraph paragraph = new Paragraph();
			paragraph.setLeading(UnitConverter.defaultLayout.getLeading(getTextFont()));
			paragraph.addAll(UnitConverter.toElements(Stuff.normalize(answer), getTextFont(), FontFormattingMode.NONE));
			answerCell.addElement(paragraph);
		}

		return applyCellPadding(answerCell);
	}

	@Override
	protected PdfPTable buildSingleSelectTable(QuestionItem2 row,
		List<String> answers,
		int columnCount) {
		// Only the first selected value is used, parsed as a person id, so a non-numeric value
		// makes parseInt throw NumberFormatException. Every answer equal to that person's display
		// name under collation gets a crossed circle; with no selection all circles stay plain.
		List<String> selectedAnswers = answersByRow.get(row.toKey());
		OType[] answerTypes = new OType[answers.size()];

		Person person = null;
		if (selectedAnswers != null) {
			if (selectedAnswers.size() > 0) {
				person = Person.getById(Integer.parseInt(selectedAnswers.get(0)));
			}
		}

		for (int i = 0; i < answerTypes.length; i++) {
			// Wenn person ausgewählt wurde, setze ich mit diesen Daten das Kreuz
			if (person != null && Messages.equalsCollated(person.getDisplayName(), answers.get(i))) {
				answerTypes[i] = OType.CROSSED_CIRCLE;
				continue;
			}

			answerTypes[i] = OType.CIRCLE;
		}

		return buildSelectionTable(row, answers, columnCount, answerTypes,
			QuestionType.SINGLE_SEL_QUESTION);
	}

	@NotNull
	private Frage getFrage(QuestionItem2 row) {
		Frage question = row.question();
		if (question == null) {
			throw new IllegalStateException("Frage not found for QuestRow " + row.toString());
		}
		return question;
	}

	@Override
	protected void addRankingRow(QuestionItem2 row,
		PdfPTable table) {
		Frage question = getFrage(row);

		table.addCell(createCell(row, getNumbering(question), row.getText()));

		List<String> answers = answersByRow.get(row.toKey());
		if (answers != null && !answers.isEmpty()) {
			PdfPCell cell;

			// check refuse
			if (question.hasRefuse() && answers.size() == 1 && Messages.equalsInLanguage(language,
				answers.get(0), question.getRefuseValue(language))) {
				table.addCell(textCell(answers.get(0)));
			} else {
				SummaryEntry.sortAnswers(answers);
				StringBuilder buffer = new StringBuilder();
				for (String answer : answers) {
					// check for rank
					int rank = SummaryEntry.parseTrailingNumber(answer);
					if (rank > 0) {
						// get real value
						try {
							// The trailing ":n" (optionally negative) is stripped and the index
							// shifted by one, so "2:1" yields key 3 for formatAnswerIndex; entries
							// whose rank is 0 or less are skipped, and a non-numeric index becomes
							// a DocumentException.
							int key = Integer.parseInt(answer.replaceFirst(":-?\\d+$", "")) + 1;
							buffer.append(rank);
							buffer.append(". ");
							buffer.append(question.formatAnswerIndex(key, language));
							buffer.append("\n");
						} catch (NumberFormatException e) {
							throw new DocumentException("Fehler in RawData für RankingQuestion");
						}
					}
				}
				cell = textCell(buffer.toString());
				table.addCell(cell);
			}
		} else {
			table.addCell(textCell("--"));
		}
	}

	@Override
	protected void addStandardRow(QuestionItem2 row, PdfPTable table) {
		if (!columnMode) {
			super.addStandardRow(row, table);
		} else {
			addDetailRow(row, table);
		}
	}

	@Override
	protected void addRowOrDefer(QuestionItem2 row, PdfPTable table) {
		// Only slider questions are deferred, and only while collectSliders is set; other rows are
		// rendered immediately.
		if (collectSliders && getFrage(row).usesSlider()) {
			sliderRows.add(row);
		} else {
			addRowWithDetails(row, table);
		}
	}

	private void addRowWithDetails(QuestionItem2 row, PdfPTable table) {
		// Base rendering applies outside column mode unless the question is a slider and
		// showAllAnswers is off; those rows get a detail row, followed by one for the linked row
		// if present.
		if (!columnMode && (showAllAnswers || !getFrage(row).usesSlider())) {
			super.addRowOrDefer(row, table);
		} else {
			addDetailRow(row, table);
			if (row.getLink() != null) {
				addDetailRow(row.getLink(), table);
			}
		}
	}

	private void addDetailRow(QuestionItem2 row, PdfPTable table) {
		Frage question = getFrage(row);

		// -----------------------------------------
		// convert question
		String notes = getNotes().format(question);
		table.addCell(createCell(row, getNumbering(question), notes));

		// -----------------------------------------
		// convert selectedAnswers
		String text;
		List<String> answers = answersByRow.get(row.toKey());
		if (answers != null && !answers.isEmpty()) {
			// Only the first answer is shown, as the question displays its stored values.
			text = question.toDisplayValue(answers.get(0), language);
		} else {
			text = "--";
		}
		table.addCell(textCell(text));
	}

	@Override
	protected void addTextRow(QuestionItem2 row,
		PdfPTable table) {
		Frage question = getFrage(row);

		// -----------------------------------------
		// convert question
		table.addCell(createCell(row, getNumbering(question), row.getText()));

		// -----------------------------------------
		// convert selectedAnswers
		String text;
		List<String> answers = answersByRow.get(row.toKey());
		if (answers != null && !answers.isEmpty()) {
			text = answers.get(0);
			// Answers that parse as timestamps are reformatted with the question's date format;
			// other text is printed verbatim.
			if (Stuff.parseTimestamp(text) != null) {
				text = DateUtils2.formatInternalDate(question.getDateFormat(language), text);
			}
		} else {
			text = "--";
		}
		table.addCell(textCell(text));
	}

	@Override
	protected void addMultilineRow(QuestionItem2 row,
		PdfPTable table) {
		Frage question = getFrage(row);

		// -----------------------------------------
		// convert question
		table.addCell(createCell(row, getNumbering(question), row.getText()));

		// -----------------------------------------
		// convert selectedAnswers
		String text;
		List<String> answers = answersByRow.get(row.toKey());
		if (answers != null && !answers.isEmpty()) {
			text = answers.get(0);
			// check for format string
			if (Stuff.parseTimestamp(text) != null) {
				// Hashes are filled via Strings.fillHashes only when the answer parses as a
				// timestamp and the question has a format string; otherwise the raw answer stays.
				String formatString = question.getFormatString(language);
				if (formatString != null) {
					text = Strings.fillHashes(text, formatString);
				}
			}
		} else {
			text = "--";
		}
		table.addCell(textCell(text));
	}

	@Override
	protected void addPlaceholderRow(QuestionItem2 row,
		PdfPTable table) {
		// Placeholder questions can only be rendered under QuestorPro; otherwise the export fails
		// with DocumentException.
		if (!Initializer.isQuestorPro()) {
			throw new DocumentException("Platzhalterfragen nur in QuestorPro möglich");
		}

		Frage question = getFrage(row);
		String text = toDisplayText(row.getText());

		PdfPCell cell = createCell(row, getNumbering(question), text);
		applyCellBorder(cell, true);

		// One column for the text and one for the answer cell.
		PdfPTable nestedTable = new PdfPTable(2);
		nestedTable.addCell(cell);
		List<String> answers = answersByRow.get(row.toKey());
		// check refuse
		if (question.hasRefuse() && answers != null && !answers.isEmpty()) {
			nestedTable.addCell(textCell(answers.get(0)));
		} else {
			addAnswerCell(nestedTable, row, question);
		}

		addNestedTable(nestedTable, table, 3);
	}

	@Override
	protected OType getAnswerType(QuestionItem2 row, String answer) {
		OType type;
		Frage question = getFrage(row);

		List<String> answers = answersByRow.get(row.toKey());
		// Multi-select questions use rectangles, others circles, crossed only when the given
		// answer is among the row's selected values; a null answer or a row without selections
		// stays uncrossed.
		if (answer == null || answers == null || !answers.contains(answer)) {
			type = question.hasMultiSelect() ? OType.RECTANGLE : OType.CIRCLE;
		} else {
			type = question.hasMultiSelect() ? OType.CROSSED_RECTANGLE
				: OType.CROSSED_CIRCLE;
		}

		return type;
	}

	@Override
	protected boolean hasOwnColumns() {
		return true;
	}

	@Override
	protected void addAnswerCell(PdfPTable table, QuestionItem2 printRow, Frage question) {
		// The text answer is preferred; without one, image questions look up the ImageComment by
		// rawId, the question's record id, 0 and the reference person's id. An IOException while
		// reading the image is logged and the cell falls back to "--".
		String answer = printRow == null ? null : textAnswers.get(printRow.toKey());
		if (answer == null) {
			// ----------------------------------------------------------
			// evtl Bild
			if (question.isImageQuestion()) {
				Person reference = paperDefinition.getReferencePerson();
				ImageComment imgComment = ImageComment.findByKey(rawId, question.getRecordId().intValue(), 0,
					reference.getId().intValue());
				if (imgComment != null) {
					try {
						PdfPCell cell = createImageCell(imgComment);
						if (cell != null) {
							table.addCell(cell);
						}
						return;
					} catch (IOException e) {
						LOGGER.log(Level.WARNING, "exception while inserting image comment", e);
					}
				}
			}
			table.addCell(textCell("--"));
			return;
		}

		table.addCell(answerCell(answer, question));
	}

	@Override
	protected void addPseudonymCell(PdfPTable table, QuestionItem2 printRow, Frage question) {
		// set result
		String answer = printRow == null ? null : textAnswers.get(printRow.toKey());
		if (answer == null) {
			answer = "--";
		} else {
			// The CoordinateUtil result replaces the answer only when non-null; otherwise the raw
			// text is printed.
			String text = CoordinateUtil.format(answer);
			if ((text != null)) {
				answer = text;
			}
		}

		table.addCell(textCell(answer));
	}

	@Override
	protected PdfPCell buildTextCell(QuestionItem2 printRow, Frage question) {

		// Unlike addAnswerCell and addPseudonymCell, printRow is dereferenced here without a null
		// guard.
		String answer = textAnswers.get(printRow.toKey());
		if (answer == null) {
			answer = "--";
		}

		return textCell(answer);
	}

	@Override
	protected void addRowWithWriter(QuestionItem2 row, PdfPTable table, Document document,
		PdfWriter writer) {
		if (!columnMode) {
			super.addRowWithWriter(row, table, document, writer);
		} else {
			addAnswerRows(row, table, document, writer);
		}
	}

	@Override
	protected ColumnLayout getLayout(QuestionItem2 row) {
		// Column mode forces ANSWERS_IN_COLUMNS for every row; otherwise the row's own battery
		// mode applies.
		if (columnMode) {
			return ColumnLayout.ANSWERS_IN_COLUMNS;
		}
		return row.getBatteryMode();
	}

	private String commentSuffix(QuestionItem2 row, Frage question, String answer) {
		// A suffix is produced only for questions with an other option whose answer value exceeds
		// the regular answer count: with 4 answers, value 5 appends a space and the normalized
		// label of column 5, or " --" when blank; otherwise the suffix is empty.
		String comment = "";
		if (question.hasOther()) {
			question.getOtherValues(language);
			int value = question.toIntValue(answer, language);
			if (value > question.getAnswerCount()) {
				String columnLabel = getColumnLabel(row.toKey(), value);
				if (Stuff.isBlank(columnLabel)) {
					columnLabel = "--";
					comment = " " + columnLabel;
				} else {
					comment = " " + Stuff.normalize(columnLabel);
				}
			}
		}
		return comment;
	}

	@Override
	protected void addAnswerRows(final QuestionItem2 row,
		final PdfPTable table, final Document document, final PdfWriter writer) {
		Frage question = getFrage(row);

		// Questions without comments, meaning outside column mode and not many-answers, use the
		// base answer rows.
		if (!hasComments(question)) {
			super.addAnswerRows(row, table, document, writer);
			return;
		}

		// -------------------------------------------
		// prepare body
		List<String> answers = answersByRow.get(row.toKey());

		// -----------------------------------------------------------------
		// it might be necessary to convert the value
		if (answers != null && question.isKPrim()) {
			// KPrim values carry a sign prefix: "+2" becomes "2: ja", "-2" becomes "2: nein", and
			// any value not starting with "+" reads as nein.
			answers = StreamEx.of(answers)
				.map(value -> value.substring(1) + (value.startsWith("+") ? ": ja" : ": nein")).toList();
		}

		StringBuilder buffer = new StringBuilder();
		if (answers != null && !answers.isEmpty()) {
			// Several answers are listed one per line with a "** " prefix; a single answer is
			// printed without prefix or line break.
			if (answers.size() > 1) {
				for (String answer : answers) {
					buffer.append("** ").append(answer).append(commentSuffix(row, question, answer)).append("\n");
				}
			} else {
				String answer = answers.get(0);
				buffer.append(answer).append(commentSuffix(row, question, answer));
			}
		} else {
			buffer.append("--");
		}

		// -------------------------------------------
		// prepare intro
		PdfPCell cell = createCell(row, getNumbering(question), row.getText());

		// cell for answer, layout from question mode:
		PdfPCell answerCell = new PdfPCell(textCell(buffer.toString()));

		McQuestionLayout layout = question.getPaperLayout();
		// A below layout places both cells through addBelow; otherwise question and bordered
		// answer cell sit side by side.
		if (layout != null && layout.isBelow()) {
			addBelow(table, cell, answerCell, 2);
		} else {
			table.addCell(cell);
			applyCellBorder(answerCell, true);
			table.addCell(answerCell);
		}
	}

	@Override
	protected boolean usesColumns() {
		return columnMode;
	}

	private boolean hasComments(Frage question) {
		return columnMode || question.isManyAnswers(language);
	}

	private String getColumnLabel(String key, int index) {
		String text;
		// Never returns null: a missing map, key or index yields "--", which buildRankingCell uses
		// to detect unlabelled columns.
		if (columnLabels == null || columnLabels.get(key) == null
			|| columnLabels.get(key).get(index) == null) {
			text = "--";
		} else {
			text = columnLabels.get(key).get(index);
		}
		return text;
	}

	@Override
	@Nullable
	protected PdfPCell buildRankingCell(QuestionItem2 rowSettings, int columns,
		int column, float scalePoint, float scalePoint2) {
		Frage question = getFrage(rowSettings);
		String comment = question.formatAnswerIndex(column, language);

		// get columnLabel
		String columnLabel = getColumnLabel(rowSettings.toKey(), column);

		// skip rows without label whose answer was not selected
		List<String> answers = answersByRow.get(rowSettings.toKey());
		// Returning null skips the cell: when comments are shown, a column without a label whose
		// formatted index was not selected is left out.
		if (hasComments(question) && columnLabel.equals("--") && (answers == null || !answers.contains(comment))) {
			return null;
		}

		PdfPCell commentCell = textCell(columnLabel);
		// The label spans all columns, indented 12 points and without border.
		commentCell.setPaddingLeft(12);
		commentCell.setColspan(columns);
		commentCell.setBorder(Rectangle.NO_BORDER);
		return commentCell;
	}

	@Override
	protected QuestionRule createRowFactory() {
		// Klops uses the all-at-once factory without the parallel event rule; otherwise that rule,
		// when the feature is allowed, becomes the next helper of the group factory (with
		// originalAnswers) or of the plain online factory.
		if (Initializer.isKlops()) {
			// use simplified representation
			return new AllAtOnceRowFactory(this, paperDefinition);
		}
		ParallelEventRule paralleleVeranstaltungRule = null;
		if (Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN)) {
			paralleleVeranstaltungRule = new ParallelEventRule(parallelEventIds);
		}

		if (useOnlineLayout) {
			return new OnlineGroupRowFactory(this, originalAnswers, paperDefinition, language,
				paralleleVeranstaltungRule);
		}
		return new OnlineRowFactory(this, paperDefinition.hasStatus(), paralleleVeranstaltungRule);
	}

	@Override
	@Nullable
	String getAnnotation(Frage question) {
		return null;
	}

	/**
	 * The filled export suppresses subtotals, totals and statistics.
	 */
	@Override
	protected boolean showsSubtotals() {
		return false;
	}

	@Override
	protected boolean showsTotals() {
		return false;
	}

	@Override
	protected boolean showsStatistics() {
		return false;
	}

	@Override
	public String getName() {
		return "ausgefülltes PDF generieren";
	}

	@Override
	void addBody(Document document, PdfWriter pdfWriter) {
		if (!sliderRows.isEmpty()) {
			// The slider section starts on a new page with its own header block; rows are grouped
			// by section title.
			document.newPage();

			Evaluation evaluation = paperDefinition.getEvaluation();
			PdfDocumentUtils.addHeaderBlock(document, pdfWriter, "Anlage - Werte der Schieberegler", new PageImagePair(null, null),
				evaluation);

			String pageTitle = null;

			PdfPTable table = startNewTable(document, (PdfPTable)null);

			for (QuestionItem2 row : sliderRows) {
				String newTitle = getSectionTitle(row);
				// A new section title flushes the current table and adds the "!! "-prefixed title,
				// so the title precedes the rows that follow; consecutive rows with the same title
				// share one table.
				if (newTitle != null && !newTitle.equals(pageTitle)) {
					pageTitle = newTitle;
					table = startNewTable(document, table);
					UnitConverter.addText(document, "!! " + pageTitle,
						PdfDocumentUtils.getMediumFont(evaluation), PdfDocumentUtils.getMediumFont(evaluation));
				}

				addRowWithDetails(row, table);
			}
			document.add(table);
		}
		// The slider section is written before the base body.
		super.addBody(document, pdfWriter);
	}

	@NotNull
	private PdfPTable startNewTable(Document document, @Nullable PdfPTable textTable) {
		if (textTable != null) {
			textTable.setSpacingAfter(SPACING_AFTER);
			document.add(textTable);
		}

		PdfPTable table = new PdfPTable(2);
		table.setSpacingBefore(SPACING_BEFORE);
		return table;
	}
}
