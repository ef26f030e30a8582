/*
 * Writes the survey report as a Word document with docx4j, starting from a bundled template.
 * beginDocument loads the template, resolves styles, takes the question list and empties the body;
 * the other hooks rely on the three fields it sets. writeQuestions adds a header table,
 * writeQuestion adds a text, group and chart table per question, and writeSummary lays out each
 * visible item by type. Charts are drawn into BufferedImages and embedded as image paragraphs.
 * endDocument saves to the exporter's file.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import one.util.streamex.StreamEx;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.BooleanDefaultTrue;
import org.docx4j.wml.CTBorder;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.P;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;

public class WordReportGenerator extends AbstractExporter {
	/**
	 * Document being built; null until beginDocument runs.
	 */
	private WordprocessingMLPackage wordPackage;
	private Questionnaire2 questionStats;
	/**
	 * Style handles resolved from the loaded template and used for every paragraph.
	 */
	private ReportStyles docxStyles;

	public WordReportGenerator(File file, ViewNavigator nav) {
		super(file, nav);
	}

	/**
	 * Setup document generation.
	 */
	@Override
	protected void beginDocument() {
		this.wordPackage = DocxUtils.loadTemplate("Destillevorlage.docx");
		this.docxStyles = ReportStyles.forDocument(this.wordPackage);
		this.questionStats = view.getQuestionList();

		// Clears the template's body so only generated content remains while its styles are kept.
		DocxUtils.clearBody(this.wordPackage);
	}

	@Override
	protected void endDocument() {
		// A failed save is only logged; callers get no exception.
		try {
			DocxUtils.saveDocument(this.wordPackage, file);
		} catch(Docx4JException exception) {
			logger.log(Level.SEVERE, exception.getMessage());
		}
	}

	/**
	 * Write the header of the report.
	 */
	@Override
	protected void writeQuestions() {
		// Two-by-two header table: label column and value column.
		Tbl table = DocxUtils.createTable(this.wordPackage, 2, 2);
		Tc labelCell1 = DocxUtils.getCell(table, 0, 0);
		Tc valueCell1 = DocxUtils.getCell(table, 0, 1);
		Tc labelCell2 = DocxUtils.getCell(table, 1, 0);
		Tc valueCell2 = DocxUtils.getCell(table, 1, 1);

		// The label's wording is chosen by whether the sequence exceeds 1.
		DocxUtils.addParagraphToCell(labelCell1,
				DocxUtils.createParagraph(questionStats.getTermWord(questionStats.getSequence() > 1) + ":", docxStyles));

		DocxUtils.addParagraphToCell(valueCell1,
				DocxUtils.createParagraph(getDataName(questionStats), docxStyles));

		DocxUtils.addParagraphToCell(labelCell2,
				DocxUtils.createParagraph("Betrachtete Frageb\u00f6gen:", docxStyles));

		DocxUtils.addParagraphToCell(valueCell2,
				DocxUtils.createParagraph(
						getSampleInfo(questionStats, view.getDocument()),
						docxStyles));

		// Grid widths total 10000, the same width setColumnWidths distributes.
		DocxUtils.applyGridWidths(table, List.of(4000, 6000));

		addEmptyParagraph();
	}

	/* --- Fragen abspeichern --- */

	/**
	 * Writes a question's text and chart
	 */
	@Override
	protected void writeQuestion(Question2 question){
		// Leading empty paragraph separates this question's table from the previous content.
		this.wordPackage.getMainDocumentPart().getContent()
				.add(DocxUtils.objectFactory().createP());

		// Question text sits top left, the chart top right, and group selections in row 1.
		Tbl table = DocxUtils.createTable(this.wordPackage, 2, 2);

		DocxUtils.mergeCells(table, 1, 0, 1);

		{
			Tc textCell = DocxUtils.getCell(table, 0, 0);
			addCellText(textCell, question.getText(), true);
		}

		Tc groupCell = DocxUtils.getCell(table, 1, 0);
		groupCell.getContent().clear();
		List<String[]> groupRows = TableUtils.buildGroupRows(view.getDocument(), question);
		// A single group shows only its options. Several groups each get their title line, then
		// options with spacing 100.
		if(groupRows.size() == 1) {
			DocxUtils.addTextToCell(groupCell, groupRows.get(0)[1], docxStyles.standardStyle(), docxStyles);
		} else {
			for(String[] groupRow : groupRows) {
				DocxUtils.addTextToCell(groupCell, groupRow[0], docxStyles.standardStyle(), docxStyles);
				StreamEx.of(DocxUtils.addTextToCell(groupCell, groupRow[1], docxStyles.standardStyle(), docxStyles))
						.forEach(paragraph -> DocxUtils.setSpacing(paragraph, 100));
			}
		}

		ScaledRenderer chart = this.createHistogram(question);
		// Fixed 300 by 90 pixel canvas for the histogram image.
		int width = 300;
		int height = 90;
		BufferedImage chartImage =  new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D chartGraphics = this.createGraphics(chartImage);
		chart.draw(chartGraphics, width, height);
		chartGraphics.dispose();
		Tc chartCell = DocxUtils.getCell(table, 0, 1);
		try {
			P paragraph = DocxUtils.createImageParagraph(chartImage, this.wordPackage, JcEnumeration.CENTER);
			DocxUtils.addParagraphToCell(chartCell, paragraph);
		} catch(Docx4JException exception) {
			logger.log(Level.SEVERE, exception.getMessage());
		}

		// Gives the narrower column to the text and groups, the wider to the chart.
		DocxUtils.applyGridWidths(table, List.of(3000, 7000));

		addEmptyParagraph();
	}

	/**
	 * Adds a heading to the document.
	 * @param text Text of the heading
	 * @param isQuestionHeading true to indent the heading
	 */
	@Override
	protected void writeHeading(String text, boolean isQuestionHeading) {
		P mainHeading = DocxUtils.createStyledParagraph(text,
				docxStyles.headingStyle(), docxStyles,
				JcEnumeration.LEFT);
		// Keep-next stops a page break from separating the heading from what follows.
		DocxUtils.paragraphProperties(mainHeading).setKeepNext(new BooleanDefaultTrue());

		// Indents question headings by 300; other headings stay flush left.
		if(isQuestionHeading) {
			DocxUtils.setIndent(mainHeading, 300, null);
		}

		wordPackage.getMainDocumentPart().getContent().add(mainHeading);
	}

	/**
	 * Adds subheading-styled paragraphs that stay with the following paragraph.
	 */
	private void addKeepNextParagraphs(String text) {
		for(P paragraph: DocxUtils.createParagraphs(text,
				docxStyles.subheadingStyle(), docxStyles,
				JcEnumeration.LEFT)) {
			DocxUtils.paragraphProperties(paragraph).setKeepNext(new BooleanDefaultTrue());
			this.wordPackage.getMainDocumentPart().getContent().add(paragraph);
		}
	}

	/**
	 * Adds text as plain standard-style paragraphs with no keep-next.
	 */
	private void addParagraphs(String text) {
		for(P paragraph: DocxUtils.createParagraphs(
				text,
				docxStyles.standardStyle(), docxStyles,
				JcEnumeration.LEFT)) {
			this.wordPackage.getMainDocumentPart().getContent().add(paragraph);
		}
	}

	@Override
	protected void writeSummary()  {
		for (SurveyItem2 item : this.getVisibleQuestions()) {
			// Text items: selectable choice text becomes an indented heading, other selectable
			// text becomes keep-next subheadings, and non-selectable text plain paragraphs.
			if (item instanceof TextItem) {
				final TextItem his = (TextItem) item;
				if (his.isSelectable()) {
					if (his.isChoice()) {
						this.writeHeading(his.getText(), true);
					} else {
						this.addKeepNextParagraphs(his.getText());
					}
				} else {
					this.addParagraphs(his.getText());
				}
			} else if (item instanceof FreeTextQuestion2) {
				this.addEmptyParagraph();
				FreeTextQuestion2 textitem = (FreeTextQuestion2) item;
				GivenCommentsPanel panel = (GivenCommentsPanel) this.page.rowFor(item);
				List<Integer> columnWidths = new ArrayList<>();
				// Two groups use a narrow first column of 1400 and a wide one of 8600; otherwise
				// one full-width column of 10000.
				if (panel.isTwoGroups()) {
					columnWidths.add(1400);
					columnWidths.add(8600);
				} else {
					columnWidths.add(10000);
				}
				// The question text goes into its own one-cell table, followed by the comments
				// table.
				Tbl textTable = DocxUtils.createTable(this.wordPackage, 1, 1);
				addCellText(DocxUtils.getCell(textTable, 0, 0), textitem.getText(), true);
				this.addRowsTable(panel.getColumnNames(), panel.getGivenComments(), columnWidths);
				this.addEmptyParagraph();
			} else if (item instanceof Question2) {
				// The layout depends on the diagram type; the value grid comes from the row view.
				Question2 question = (Question2) item;
				DiagramType diagramType = this.getDiagramType(question);
				QuestionPanel4 chartView = (QuestionPanel4) this.page.rowFor(question);
				String[][] valuesInColumns = chartView.getRows();

				Dimension chartSize = null;
				Tbl table;
				Tc questionTextCell;
				Tc chartCell;
				
				// Row index at which value rows begin in the table; layouts with extra top rows
				// raise it.
				int verticalCellOffset = 1;
				switch (diagramType) {
					// NORMAL: rows+1 by columns+1 table. The header row is merged for the question
					// text, and the extra last column, starting at the top cell, holds the chart.
					case NORMAL_DIAGRAMM:
						table = DocxUtils.createTable(this.wordPackage, valuesInColumns.length + 1, valuesInColumns[0].length + 1);
						// Returns the width left for the chart column. With four columns of 1400
						// it is 4400, so the image is 4400/22 = 200 pixels wide.
						int tableWidth = setColumnWidths(table, valuesInColumns[0]);
						DocxUtils.mergeCells(table, valuesInColumns[0].length, 0, valuesInColumns.length);
						chartCell = DocxUtils.getCell(table, 0, valuesInColumns[0].length);
						chartSize = new Dimension(tableWidth / 22, 190);
						questionTextCell = DocxUtils.getCell(table, 0, 0);
						DocxUtils.mergeRow(table, 0, 0, valuesInColumns[0].length-1);
						break;
					// WIDE: two full-width merged rows hold the text and then a 500 by 190 chart,
					// so values start at row 2.
					case WIDE_DIAGRAMM:
						table = DocxUtils.createTable(this.wordPackage, valuesInColumns.length + 2, valuesInColumns[0].length);
						DocxUtils.mergeRow(table, 0, 0, valuesInColumns[0].length-1);
						DocxUtils.mergeRow(table, 1, 0, valuesInColumns[0].length-1);
						chartSize = new Dimension(500, 190);
						questionTextCell = DocxUtils.getCell(table, 0, 0);
						chartCell = DocxUtils.getCell(table, 1, 0);
						verticalCellOffset = 2;
						break;
					// Skip case: a two-row, one-column table for the text and a notice; no values
					// are written.
					default:
						table = DocxUtils.createTable(this.wordPackage, 2, 1);
						questionTextCell = DocxUtils.getCell(table, 0, 0);
						chartCell = DocxUtils.getCell(table, 1, 0);
						break;
				}

				addCellText(questionTextCell, question.getText(), true);

				// For skipped diagrams only the notice is written before moving on to the next
				// item.
				if(diagramType.equals(DiagramType.SKIP_DIAGRAMM)) {
					addCellParagraph(chartCell,
							"Diagramm konnte nicht erzeugt werden (Zu viele Spalten oder Zeilen)",
							true);
					this.addEmptyParagraph();
					continue;
				}

				// Fills value cells column by column; each cell is centered vertically once, at
				// its first value row.
				for (int col = 0; col < valuesInColumns[0].length; col++) {
					Tc currentCell = DocxUtils.getCell(table, verticalCellOffset, col);
					DocxUtils.centerVertically(currentCell);
					for (int row = 0; row < valuesInColumns.length; row++) {
						String cellText = valuesInColumns[row][col];
						// Header formatting applies only in the NORMAL layout.
						boolean featureContainsOnlyOneWord =
								diagramType == DiagramType.NORMAL_DIAGRAMM;

						final Tc cell = DocxUtils.getCell(table, row + verticalCellOffset, col);
						// Scaled questions put each value in one paragraph; others may split the
						// text into several.
						if (question.isScaled()) {
							addCellParagraph(cell, cellText, featureContainsOnlyOneWord);
						} else {
							addCellText(cell, cellText, featureContainsOnlyOneWord);
						}
					}
				}

				if (chartCell != null) {
					BufferedImage image = new BufferedImage(chartSize.width, chartSize.height, BufferedImage.TYPE_4BYTE_ABGR);
					Graphics2D graphics = createGraphics(image);

					// With a legend, icons are rendered separately and placed at the right edge.
					if (this.page.hasLegend()) {
						Dimension effectiveIconSize = chartView.getIconSize(Quality.LOW);
						final BufferedImage icons = new BufferedImage(
								effectiveIconSize.width, effectiveIconSize.height, BufferedImage.TYPE_4BYTE_ABGR);
						final Graphics2D iconsGraphics = createGraphics(icons);
						this.drawDiagram(iconsGraphics, chartView, Quality.LOW);
						iconsGraphics.dispose();

						// the legend icons are drawn at the right edge, the chart gets the remaining width
						chartSize.width -= effectiveIconSize.width;
						graphics.drawImage(icons,
								chartSize.width, chartSize.height / 2 - effectiveIconSize.height / 2,
								null);

					}

					// Draws the chart into the possibly narrowed area left of the icons.
					chartView.paintContent(graphics, chartSize);
					graphics.dispose();

					// Embedding errors are logged or printed, so one failing chart does not stop
					// the summary.
					try {
						P paragraph = DocxUtils.alignParagraph(
								DocxUtils.createImageRun(image, this.wordPackage, -1), JcEnumeration.CENTER);
						DocxUtils.applyHeaderFormat(paragraph);
						DocxUtils.addParagraphToCell(chartCell, paragraph);
					} catch(Docx4JException exception) {
						logger.log(Level.SEVERE, exception.getMessage());
					} catch(Exception exception) {
						exception.printStackTrace();
					}
				}

				this.addEmptyParagraph();
			}
		}
	}

	/**
	 * The first column is 800 when its header is "Abk.", otherwise 1400; each further column is
	 * 1400. The remainder of 10000 becomes the last width and is returned. Headers
	 * ["Abk.","x","y"] give [800,1400,1400,6400], returning 6400.
	 */
	private int setColumnWidths(Tbl table, String[] columnNames) {
		List<Integer> columnWidths = new ArrayList<>();
		int maxmimumWidth = 1400;
		int tableWidth = 10000;
		if(columnNames[0].equals("Abk.")) {
			columnWidths.add(800);
			tableWidth -= 800;
		} else {
			columnWidths.add(maxmimumWidth);
			tableWidth -= maxmimumWidth;
		}

		for (int col = 1; col < columnNames.length; col++) {
			columnWidths.add(maxmimumWidth);
			tableWidth -= maxmimumWidth;
		}
		columnWidths.add(tableWidth);

		DocxUtils.applyGridWidths(table, columnWidths);

		return tableWidth;
	}

	/**
	 * Appends a blank paragraph used as a spacer between blocks.
	 */
	private void addEmptyParagraph() {
		P paragraph = DocxUtils.objectFactory().createP();
		this.wordPackage.getMainDocumentPart().getContent().add(paragraph);
	}

	/**
	 * Every chart canvas gets the shared rendering hints.
	 */
	protected Graphics2D createGraphics(BufferedImage image) {
		Graphics2D graphics = image.createGraphics();
		SwingHelpers.applyRenderHints(graphics);
		return graphics;
	}

	private void addRowsTable(
			String[] columnNames,
			String[][] columnValues,
			List<Integer> columnWidths) {

		// Throws only when the name count matches neither the width count nor the number of value
		// columns.
		if (!(columnNames.length == columnWidths.size() ||
				columnNames.length == columnValues.length)) {
			throw new IllegalArgumentException(
					"All lengths must be equal");
		}
		// columnValues is indexed [column][entry]: entry e of column c goes to row e+1, column c,
		// and row 0 holds the names.
		Tbl table = DocxUtils.createTable(this.wordPackage, columnValues[0].length+1, columnValues.length);
		DocxUtils.applyGridWidths(table, columnWidths);

		for (int column = 0; column < columnNames.length; column++) {
			Tc headerCell = DocxUtils.getCell(table, 0, column);
			addCellText(headerCell, columnNames[column], true);
		}

		// One thin single border, reused on all four sides of each comment cell.
		CTBorder cellBorder = DocxUtils.objectFactory().createCTBorder();
		cellBorder.setColor("auto");
		cellBorder.setVal(STBorder.SINGLE);
		cellBorder.setSz(BigInteger.valueOf(1));
		cellBorder.setSpace(BigInteger.ZERO);
		// The outer index walks entries, used as table rows, and the inner index walks columns.
		for (int col = 0; col < columnValues[0].length; col++) {
			for (int row = 0; row < columnValues.length; row++) {
				final Tc cell = DocxUtils.getCell(table, col + 1, row);
				DocxUtils.setTopBorder(cell, cellBorder);
				DocxUtils.setBottomBorder(cell, cellBorder);
				DocxUtils.setLeftBorder(cell, cellBorder);
				DocxUtils.setRightBorder(cell, cellBorder);
				DocxUtils.addParagraphToCell(cell,
						DocxUtils.createParagraphWithStyle(
								columnValues[row][col],
								docxStyles.freeTextCommentStyle()));
			}
		}
	}

	/**
	 * Splits text into standard-style paragraphs; the flag applies header formatting to each.
	 */
	private void addCellText(Tc cell, String text, boolean containsSingleWord) {
		List<P> paragraphs = DocxUtils.createParagraphs(
				text, docxStyles.standardStyle(), docxStyles, JcEnumeration.LEFT);
		if(containsSingleWord) {
			for(P paragraph : paragraphs) {
				DocxUtils.applyHeaderFormat(paragraph);
			}
		}
		DocxUtils.addParagraphsToCell(cell, paragraphs);
	}

	/**
	 * Like addCellText, but the text always stays in one styled paragraph.
	 */
	private void addCellParagraph(Tc cell, String text, boolean containsSingleWord) {
		P paragraph = DocxUtils.createStyledParagraph(
				text, docxStyles.standardStyle(), docxStyles, JcEnumeration.LEFT);
		if(containsSingleWord) DocxUtils.applyHeaderFormat(paragraph);
		DocxUtils.addParagraphToCell(cell, paragraph);
	}
}
