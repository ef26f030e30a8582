/*
 * Builds PDF table cells and tables for the report, and formats checked options into filter rows.
 * createCell and createTable turn text into phrases with a leading of 1.2 times the font size.
 * getCheckedLabels selects labels by a boolean mask. buildGroupRows uses it to make one two-cell
 * row per filter group.
 */
package SourceFile;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hilfsklasse für das Erzeugen von Tabellen in PDF-Dokumenten
 *
 */
public class TableUtils {
	/**
	 * Matches exactly one of the three quoted header labels or an empty header; a matching header
	 * column is right-aligned in createTable.
	 */
	private static Pattern headerPattern = Pattern.compile("^("+
			Pattern.quote("Anzahl")+"|"+Pattern.quote("Blau")+"|"+Pattern.quote("Orange")+"|)$");

	/**
	 * Returns a borderless cell. Trailing newlines are trimmed and HTML entities unescaped before
	 * the text is split into elements.
	 */
	public static PdfPCell createCell(@NotNull String text, FontSpec fontSpec) throws BadElementException {
		Cell cell = new Cell();
		cell.setBorder(Rectangle.NO_BORDER);
		Phrase phrase = new Phrase();
		phrase.setLeading(fontSpec.getSize()*1.2f);
		// Trims every trailing newline, so "a\n\n" becomes "a" and adds no empty lines at the cell
		// bottom.
		while(text.endsWith("\n")) {
			text = text.substring(0, text.length()-1);
		}
		phrase.addAll(LineSpacingDefaults.toElements(StringEscapeUtils.unescapeHtml4(text), fontSpec));
		cell.addElement(phrase);
		return cell.createPdfPCell();
	}

	/**
	 * Erstellt eine Tabelle
	 *
	 * @param values alle Werte, die in die Tabelle gefuellt
	 * werden sollen. values[y][x]
	 * @param fs Schriftart
	 */
	public static Table createTable(String[][] values, FontSpec fs) throws BadElementException {
		// Column count comes from the first row; values must hold at least one row.
		Table table = new Table(values[0].length);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		table.setLastHeaderRow(1);

		for(int row=0; row<values.length; row++) {
			for(int col=0; col<values[row].length; col++) {
				Phrase phrase = new Phrase();
				phrase.setLeading(fs.getSize()*1.2f);
				phrase.addAll(LineSpacingDefaults.toElements(HtmlUtils.stripTags(values[row][col]), fs));
				Cell cell = new Cell(phrase);
				// Only the first row gets a bottom rule, separating it as header from the data.
				if(row==0) {
					cell.setBorder(Rectangle.BOTTOM);
				}
				// Alignment is chosen by the column's header in row 0, so every cell of that
				// column, header included, is right-aligned.
				if(headerPattern.matcher(values[0][col]).matches()) {
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				}

				table.addCell(cell);
			}
		}

		table.setBorder(Rectangle.NO_BORDER);
		table.setConvert2pdfptable(true);

		return table;
	}

	/**
	 * Collects labels whose mask entry is true. Mask [true,false,true] with labels [A,B,C] gives
	 * [A,C]; with answers [x,y,z] it gives ["A - x","C - z"]. Labels and answers must be at least
	 * as long as the mask.
	 */
	public static List<String> getCheckedLabels(boolean[] checkedOptions, List<String> optionLabels, @Nullable List<String> optionAnsers) {
		List<String> ret = new ArrayList<>(checkedOptions.length);

		for(int i=0; i<checkedOptions.length; i++) {
			if(checkedOptions[i]) {
				if(optionAnsers != null) {
					ret.add(String.format("%s - %s", optionLabels.get(i), optionAnsers.get(i)));
				} else {
					ret.add(optionLabels.get(i));
				}
			}
		}

		return ret;
	}

	/**
	* Builds the lines for the standard filter table
	*/
	public static List<String[]> buildGroupRows(QuestionnaireFilter view, Question2 question) {
		// Each row is {group title, option text}, one per group selection in the filter.
		List<String[]> groupRows = new LinkedList<>();

		List<boolean[]> checkedGroups = view.getGroupSelections(question);
		List<String> optionLabels = question.getLabels();
		List<String> optionAnsers = question.getAnswers();
		for(int i=0; i<checkedGroups.size(); i++) {
			final String[] groupRow = new String[2];

			// Groups are numbered from 1, and the title ends with a newline.
			groupRow[0] = String.format("%d. Gruppe:\n", i+1);

			// Choice questions list options one per line, including answers when the question has
			// them. Other questions join plain labels with ", ".
			if(question.isChoice2()) {
				final boolean[] optionGroup = checkedGroups.get(i);
				List<String> lines = TableUtils.getCheckedLabels(optionGroup, optionLabels, optionAnsers);
				String joinedOptions = String.join("\n", lines);
				groupRow[1] = joinedOptions;
			} else {
				groupRow[1] = String.join(", ", TableUtils.getCheckedLabels(checkedGroups.get(i), optionLabels, null));
			}

			groupRows.add(groupRow);
		}

		return groupRows;
	}
}
