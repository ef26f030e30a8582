/*
 * Exports the current survey view to an A4 PDF through the iText (com.lowagie) API. beginDocument
 * has to run first: it creates document, pdfWriter and pendingCells, registers the header page
 * event and opens the document; endDocument closes it, which lets the header helper write the page
 * total. writeSummary walks the visible items and turns headings, free-text comment lists and
 * charted questions into tables, holding selectable headings in pendingCells until createTable
 * puts them at the top of the next table. Charts are painted with Graphics2D into PdfTemplates,
 * scaled to fit, and wrapped as images inside cells.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PdfReport extends AbstractExporter {
	private static final Logger LOG = Logger.getLogger(PdfReport.class.getName());

	/**
	 * Shared wrapping settings handed to addFormula for the group name and column names in
	 * createGroupTable.
	 */
	public static final LayoutSettings2 textWrapper = new LayoutSettings2(100);
	private static final FontSpec firstLevelFont = FontSpec.of(15f, Font.BOLD);
	private static final FontSpec secondLevelFont = FontSpec.of(15f, Font.NORMAL);
	/**
	 * document and pdfWriter stay null until beginDocument runs.
	 */
	private Document document;
	private PdfWriter pdfWriter;
	/**
	 * Selectable headings waiting to become the first rows of the next table from createTable,
	 * which empties this list.
	 */
	List<TextItem> pendingCells;

	/** Same as {@link #isSupported(QuestionPanel2)}. */
	public static boolean isChartElement(QuestionPanel2 page) {
		return isSupported(page);
	}

	/** Only chart pages can be exported; AbstractExporter needs a QuestionGroupPanel page. */
	public static boolean isSupported(QuestionPanel2 format) {
		return format instanceof QuestionGroupPanel;
	}

	public PdfReport(File file, ViewNavigator view) {
		super(file, view);
	}

	@Override
	@SneakyThrows
	protected void beginDocument() {
		// Create a PDF document
		document = new Document(PageSize.A4, 40, 40, 40, 40);
		// The writer has to be bound to the document before open, and @SneakyThrows passes file
		// and PDF errors on unchecked.
		pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(file));
		pendingCells = new ArrayList<>();

		// A creation date is added only when the jetty.port system property is empty as judged by
		// Stuff.isEmpty.
		if (Stuff.isEmpty(System.getProperty("jetty.port"))) {
			document.addCreationDate();
		}
		document.addCreator("Daten-Destille");

		String title = getDataName(view.getQuestionList());
		document.addTitle(title);

		// Registered before open so that onOpenDocument fires and creates the count template that
		// onEndPage needs.
		pdfWriter.setPageEvent(new PdfPageHeaderHelper(this, title));

		document.open();
	}

	@Override
	protected void endDocument() {
		// Closing triggers the page event's onCloseDocument, which fills in the total page count.
		document.close();
	}

	@Override
	@SneakyThrows
	protected void writeSummary() {
		// Branches are tested in this order, and an item matching none of them adds nothing.
		for (SurveyItem2 def : getVisibleQuestions()) {
			if (def instanceof TextItem heading) {
				// Deferred so the heading is printed inside the next table, which createTable
				// marks keep-together, so it is not left alone above a page break.
				if (heading.isSelectable()) {
					pendingCells.add(heading);
				} else {
					// A null width gives a single column; createTable also flushes pendingCells
					// first, so buffered headings appear before this one.
					PdfPTable table = createTable((float[]) null);
					table.setWidthPercentage(100);
					table.addCell(createCell(heading));

					document.add(table);
				}
			} else if (def instanceof FreeTextQuestion2 text) {
				// page.rowFor must return a GivenCommentsPanel for a free-text item, or this cast
				// throws.
				GivenCommentsPanel panel = ((GivenCommentsPanel) page.rowFor(def));

				float availableWidth = document.getPageSize().getWidth();
				// Weights, not points: with a group column of 50, the row splits {50, pageWidth −
				// 50}, and setWidths keeps only the ratio.
				float twoGroupWidth = measureCellWidth("Gruppe", bigFont) * 1.2f;
				float[] columnWidths = panel.isTwoGroups()
									   ? new float[] {twoGroupWidth, availableWidth - twoGroupWidth}
									   : new float[] {availableWidth};
				PdfPTable table = createGroupTable(text.getText(),
						panel.getColumnNames(),
						panel.getGivenComments(),
						columnWidths);
				table.setWidthPercentage(100);
				table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				table.setKeepTogether(true);

				document.add(table);
			} else if (def instanceof Question2 question) {
				// Charted questions must map to a QuestionPanel4, or this cast throws.
				QuestionPanel4 panel = (QuestionPanel4) page.rowFor(def);
				DiagramType diagramType = getDiagramType(question);
				float[] colWidths = columnWidths(diagramType);
					PdfPTable table = createTable(colWidths);
					table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
					table.getDefaultCell().setPadding(0f);
					table.setWidthPercentage(100);

					if (diagramType.equals(DiagramType.SKIP_DIAGRAMM)) {
						table.addCell(TableUtils.createCell(question.getQuestionText(), bigFont));
						PdfPCell inner = TableUtils.createCell("Diagramm konnte nicht erzeugt werden (Zu viele Spalten oder Zeilen), bitte Gruppen festlegen.", smallFont);
						table.addCell(inner);
						bigFont.getSize();
					}
					else {
						Dimension diagramSize = panel.getDefaultSize();

						// With the legend icons the diagram is narrower. A wide diagram doubles both
						// the template width and the panel's own paint size, so the scale factor
						// stays the same.
						float diagramWidth = page.hasLegend() ? LineSpacingDefaults.cmToPoints(7.5f) : LineSpacingDefaults.cmToPoints(8.7f);
						if (diagramType.equals(DiagramType.WIDE_DIAGRAMM)) {
							diagramWidth *= 2;
							diagramSize.width *= 2;
						}

						// Height comes from the panel's scale, taken as centimetres.
						float diagramHeight = LineSpacingDefaults.cmToPoints(panel.getScale());

						PdfTemplate tpl = pdfWriter.getDirectContent().createTemplate(diagramWidth, diagramHeight);
						Graphics2D graphics2D = tpl.createGraphics(diagramWidth, diagramHeight, bigFont.createFontMapper());

						// scale the diagram to fit the template
						float scale = Math.min(
								diagramWidth / diagramSize.width, diagramHeight / diagramSize.height);
						graphics2D.scale(scale, scale);
						panel.paintContent(graphics2D,diagramSize);

						// Disposing finishes drawing into the template; it has to come before the
						// template is turned into an Image.
						graphics2D.dispose();
						Image image = Image.getInstance(tpl);

						// Width of the first column in points: content width times its share of
						// the weights, e.g. (595 − 80) / 17 × 7 ≈ 212 for {7, 7, 3}.
						double sum = IntStream.range(0, colWidths.length).mapToDouble(i -> colWidths[i]).sum();
						float firstColumnWidth = (float) ((document.right() - document.left()) / sum) * colWidths[0];
						// One cell for NORMAL_DIAGRAMM with answers, otherwise two: caption then
						// answer table; with no answer rows it is question text then the "Keine
						// Antwort gewählt" cell, whatever the type.
						PdfPCell[] answerCells = createAnswerCells(question, panel.getRows(), bigFont, firstColumnWidth, diagramType);

						PdfPCell diagramCell = new PdfPCell(image, false);
						diagramCell.setBorder(Rectangle.NO_BORDER);
						diagramCell.setPaddingLeft(10);
						diagramCell.setPaddingRight(10);

						PdfPTable checkIconTable = new PdfPTable(1);
						checkIconTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

						// For normal diagrams the answers fill their own column and checkIconTable
						// holds only the diagram; otherwise the first cell is stacked above the
						// diagram in one column.
						if (diagramType.equals(DiagramType.NORMAL_DIAGRAMM)) {
							answerCells[0].setBorder(Rectangle.NO_BORDER);
							answerCells[0].setPadding(0);
							table.addCell(answerCells[0]);
						} else {
							checkIconTable.addCell(answerCells[0]);
						}
						checkIconTable.addCell(diagramCell);
						table.addCell(checkIconTable);

						// With legend icons the layout adds the extra third column (see columnWidths)
						// holding a small icon at 60% of the diagram height.
						if (page.hasLegend()) {
							PdfPTable innerTable = new PdfPTable(1);

							PdfPCell iconCell = createDiagramCell((float) (diagramHeight * 0.6), pdfWriter.getDirectContent(), panel);
							iconCell.setBorder(Rectangle.NO_BORDER);
							innerTable.addCell(iconCell);

							PdfPCell iconTableCell = new PdfPCell(innerTable);
							iconTableCell.setVerticalAlignment(Element.ALIGN_TOP);
							iconTableCell.setPaddingTop(10);
							iconTableCell.setBorder(Rectangle.NO_BORDER);

							table.addCell(iconTableCell);
						}

						// Cells after the first go on later rows; each pass adds three column
						// slots, either cell plus two spacers for range types or a two-wide cell
						// plus one spacer.
						for (int i = 1; i < answerCells.length; ++i) {
							PdfPCell cell = answerCells[i];
							cell.setBorder(Rectangle.NO_BORDER);

							PdfPCell spacer = new PdfPCell();
							spacer.setBorder(Rectangle.NO_BORDER);

							if (cell.getTable() != null){
								// The nested answer table repeats its first row as a header when
								// it breaks across pages.
								cell.getTable().setHeaderRows(1);
							}

							if (question.isRangeType()) {
								table.addCell(cell);
								table.addCell(spacer);
							} else {
								cell.setColspan(2);
								table.addCell(cell);
							}
							table.addCell(spacer);
						}
					}
					document.add(table);
			}
		}
	}

	@SneakyThrows
	private PdfPTable createTable(@Nullable final float[] widths) {
		// One column for null or a single weight, otherwise one column per weight with relative
		// widths applied.
		PdfPTable table = new PdfPTable((widths == null || widths.length == 1) ? 1 : widths.length);
		if (widths != null && widths.length != 1) {
			table.setWidths(widths);
		}
		table.setWidthPercentage(100);

		// Buffered headings become full-width leading rows, each once, since the list is cleared
		// right after.
		if (!pendingCells.isEmpty()) {
			for (final TextItem item : pendingCells) {
				PdfPCell cell = createCell(item);
				cell.setPaddingBottom(10);
				cell.setBorder(PdfPCell.NO_BORDER);
				if (widths != null && widths.length > 1) {
					cell.setColspan(widths.length);
				}
				table.addCell(cell);
			}
			pendingCells.clear();
		}
		table.setKeepTogether(true);
		table.setSpacingBefore(5);
		table.setSpacingAfter(5);

		return table;
	}

	/**
	 * Borderless, unpadded cell whose text font follows the heading level of the item.
	 */
	static PdfPCell createCell(final TextItem item) {
		PdfPCell cell = new PdfPCell();
		cell.setBorder(PdfPCell.NO_BORDER);
		cell.setPadding(0);
		LineSpacingDefaults.addFormula(cell, item.getText(), fontForHeading(item.getLevel()));
		return cell;
	}

	@SneakyThrows
	private static PdfPCell createDiagramCell(final float height, final PdfContentByte cb, final QuestionPanel4 panel) {
		float diagramWidth = LineSpacingDefaults.cmToPoints(2.0f);

		Dimension diagramSize = panel.getIconSize(Quality.HIGH);
		final PdfTemplate tpl = cb.createTemplate(diagramWidth, height);
		final Graphics2D graphics2D = tpl.createGraphics(diagramWidth, height, bigFont.createFontMapper());
		// scale the diagram to fit the template
		float scale = Math.min(diagramWidth / diagramSize.width, height / diagramSize.height);
		graphics2D.scale(scale, scale);
		drawDiagram(graphics2D, panel, Quality.HIGH);

		graphics2D.dispose();
		Image image = Image.getInstance(tpl);
		PdfPCell cell = new PdfPCell(image, false);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setPaddingTop(0);
		cell.setBorder(Rectangle.NO_BORDER);

		return cell;
	}

	@SneakyThrows
	public static PdfPCell[] createAnswerCells(Question2 question, String[][] rows, final FontSpec font, final float availableWidth, DiagramType diagramType) {
		if(rows.length == 0) {
			PdfPCell innerCell = new PdfPCell(TableUtils.createCell("Keine Antwort gewählt", font));
			innerCell.setBorder(Rectangle.NO_BORDER);
			return new PdfPCell[] { TableUtils.createCell(question.getQuestionText(), font),  innerCell };
		}

		PdfPTable answerTable = TableUtils.createTable(rows, font).createPdfPTable();
		// First-row cells lose their border and get 2pt padding.
		for(PdfPCell cell : answerTable.getRow(0).getCells()) {
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setPadding(2);
		}

		PdfPCell[] answerCells; // caption, pdf-table
		if(diagramType.equals(DiagramType.NORMAL_DIAGRAMM)){
			PdfPTable innerTable = new PdfPTable(1);
			innerTable.addCell(createTextCell(question.getLabel(), font));

			PdfPCell innerCell = new PdfPCell(answerTable);
			innerCell.setBorder(Rectangle.NO_BORDER);
			innerTable.addCell(innerCell);

			answerCells = new PdfPCell[] { new PdfPCell(innerTable) };
		} else {
			PdfPCell innerCell = new PdfPCell(answerTable);
			innerCell.setBorder(Rectangle.NO_BORDER);
			answerCells = new PdfPCell[] { createTextCell(question.getLabel(), font), innerCell };
		}

		// Locks the answer table to a width computed from its first row within availableWidth, so
		// it is not stretched to the cell.
		answerTable.setTotalWidth(LineSpacingDefaults.computeColumnWidths(rows[0], availableWidth, "Antwort", font, 2));
		answerTable.setLockedWidth(true);
		return answerCells;
	}

	@Override
	@SneakyThrows
	protected void writeQuestion(Question2 question) {
		PdfPTable table = new PdfPTable(2);
		table.setSpacingBefore(10);
		table.setSpacingAfter(5);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		table.setHorizontalAlignment(Element.ALIGN_LEFT);

		PdfPTable innerTable = new PdfPTable(1);
		QuestionnaireFilter filter = view.getDocument();
		innerTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		table.addCell(innerTable);

		PdfPCell headingCell = TableUtils.createCell(question.getQuestionText(), bigFont);
		headingCell.setBorder(Rectangle.NO_BORDER);
		innerTable.addCell(headingCell);

		List<String[]> groupRows = TableUtils.buildGroupRows(filter,question);
		// A single group row shows only its value; several rows show each label, then its value
		// indented by 10pt.
		if(groupRows.size() == 1) {
			innerTable.addCell(TableUtils.createCell(groupRows.get(0)[1], bigFont));
		} else {
			for (String[] groupRow : groupRows) {
				PdfPCell groupLeft = TableUtils.createCell(groupRow[0], bigFont);

				innerTable.addCell(groupLeft);
				PdfPCell item = TableUtils.createCell(groupRow[1], bigFont);
				item.setPaddingLeft(10);
				innerTable.addCell(item);
			}
		}

		ScaledRenderer renderer = createHistogram(question);
		int diagramWidth = 200;
		int diagramHeight = 75;
		final PdfTemplate tpl = pdfWriter.getDirectContent().createTemplate(diagramWidth, diagramHeight);
		final Graphics2D graphics2D = tpl.createGraphics(diagramWidth, diagramHeight, bigFont.createFontMapper());

			// The renderer is set to scale 2 before drawing into the 200×75 template.
			renderer.setScale(2);
			renderer.draw(graphics2D, diagramWidth,diagramHeight);

			graphics2D.dispose();
			Image image = Image.getInstance(tpl);
			PdfPCell iconCell = new PdfPCell(image);
			iconCell.setBorder(Rectangle.NO_BORDER);
			table.addCell(iconCell);

		document.add(table);
	}

	@Override
	@SneakyThrows
	protected void writeHeading(String heading, boolean lastItem) {
		// The font selector picks a font per glyph run; the last heading in a series gets 15pt of
		// space after it.
		Paragraph paragraph = new Paragraph(firstLevelFont.getFontSelector().process(heading));
		if (lastItem) {
			paragraph.setSpacingAfter(15);
		}
		document.add(paragraph);
	}

	@Override
	@SneakyThrows
	protected void writeQuestions() {
		// Label and value columns in a 1:2 ratio; getTermWord receives whether the data sequence
		// exceeds 1.
		PdfPTable table = new PdfPTable(new float[] {1f, 2f});
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		table.addCell(bigFont.getFontSelector().process(data.getTermWord(data.getSequence() > 1) + ":"));
		table.addCell(bigFont.getFontSelector().process(getDataName(data)));
		table.addCell(bigFont.getFontSelector().process("Betrachtete Frageb\u00f6gen:"));
		table.addCell(bigFont.getFontSelector().process(getSampleInfo(data, view.getDocument())));

		table.setSpacingAfter(10);
		document.add(table);
	}

	/**
	 * Any level other than the two heading levels falls back to bigFont.
	 */
	static FontSpec fontForHeading(final TextLevel level) {
		return switch (level) {
			case FIRST_LEVEL_HEADING -> firstLevelFont;
			case SECOND_LEVEL_HEADING -> secondLevelFont;
			default -> bigFont;
		};
	}

	/**
	 * Relative weights, not points. Normal diagrams use answers | diagram, plus an icon column
	 * when the page has a legend. Other types use one column, or two with a legend.
	 */
	private float[] columnWidths(DiagramType diagramType) {
		final boolean compact = page.hasLegend();
		float[] colWidths;
		if (diagramType.equals(DiagramType.NORMAL_DIAGRAMM)) {
			colWidths = compact
						 ? new float[] {7f, 7f, 3f}
						 : new float[] {7f, 7f};
		}
		else {
			colWidths = compact ? new float[] {14f, 3f} : new float[] {1f};
		}
		return colWidths;
	}

	/**
	 * Builds an optional group-name row spanning all columns, a row of column names, then the
	 * comments; comments[c][i] is column c, row i.
	 */
	private PdfPTable createGroupTable(final String groupName, final String[] columnNames, final String[][] comments, float[] columnWidths) {
		if (columnNames.length != columnWidths.length && columnNames.length != comments.length) {
			throw new IllegalArgumentException("All lengths must be equal");
		}
		PdfPTable table = createTable(columnWidths);
		if (!Stuff.isEmpty(groupName)) {
			PdfPCell cell = new PdfPCell();
			LineSpacingDefaults.addFormula(cell,groupName, bigFont, bigFont, textWrapper);

			cell.setBorder(Rectangle.NO_BORDER);
			cell.setColspan(columnNames.length);

			table.addCell(cell);
		}

		for (int i = 0; i < columnNames.length; i++) {
			PdfPCell cell = new PdfPCell();
			LineSpacingDefaults.addFormula(cell, columnNames[i], bigFont, bigFont,  textWrapper);

			cell.setBorder(Rectangle.NO_BORDER);
			table.addCell(cell);
		}
		// Row count is the length of the first column, so comments needs at least one column and
		// every column as many entries as the first.
		for (int i = 0; i < comments[0].length; i++) {
			for (int c = 0; c < comments.length; c++) {
				PdfPCell cell = new PdfPCell();
				Paragraph paragraph = new Paragraph();
				// Line spacing is 1.2 × the font size, with each comment sanitised and boxed on
				// all four sides.
				paragraph.setLeading(bigFont.getSize() * 1.2f);
				paragraph.addAll(LineSpacingDefaults.toElements(Stuff.sanitize(comments[c][i]), bigFont, FontFormattingMode.NONE));

				cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM | Rectangle.TOP);
				cell.addElement(paragraph);

				table.addCell(cell);
			}
		}
		return table;
	}

	/**
	 * Width of the tag-stripped text rendered in the font, plus one point of slack; writeSummary
	 * widens the "Gruppe" label by a further 1.2×.
	 */
	private static float measureCellWidth(final String s, FontSpec font) {
		PdfPCell cell = new PdfPCell();

		Paragraph paragraph = new Paragraph();
		paragraph.addAll(LineSpacingDefaults.toChunks( HtmlTags.stripTags(s), font));
		cell.addElement(paragraph);

		return LineSpacingDefaults.measureCellWidth(cell) + 1;
	}

	/**
	 * Borderless cell holding the text laid out by addFormula in the given font.
	 */
	private static PdfPCell createTextCell(@NotNull String text, FontSpec font) {
		PdfPCell innerCell = new PdfPCell();
		innerCell.setBorder(Rectangle.NO_BORDER);
		LineSpacingDefaults.addFormula(innerCell, text, font);
		return innerCell;
	}
}
