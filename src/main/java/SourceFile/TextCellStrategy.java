/*
 * Renders a wide text column whose body cells show a format string, with lecturer, setting and
 * sequence-number placeholders filled per row and optional links attached to the generated
 * elements. The footer shows the label in bold. The aggregate cell shows a fixed text when visible
 * is set and an empty string otherwise. Lecturer placeholders are filled according to the course's
 * parallelization mode and the optional role filters, and isShown returns false.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import de.talvano.common.Stuff;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NonNls;

public class TextCellStrategy<T extends ScoreValue<?>> extends ColumnDefinition<T> {

	private int threshold;
	private String label;
	private boolean visible;
	private String text;
	private String format;
	private List<ResultFilter> roleFilters;

	/**
	 * Only this constructor sets roleFilters; with the other one they stay null, and the filtered
	 * lecturer list is never used.
	 */
	public TextCellStrategy(String label, String format, boolean visible, String text, List<ResultFilter> roleFilters) {
		this(0, visible, text, label, format);
		this.roleFilters = roleFilters;
	}

	public TextCellStrategy(int threshold, boolean visible, String text, String label, String format) {
		this.threshold = threshold;
		this.label = label;
		this.visible = visible;
		this.text = text;
		this.format = format;
	}
	
	@Override
	PdfPCell createCell(T element, PdfContentByte canvas, int rowNumber, float expandable, float fixed,
		boolean clear, @NonNls LinkTarget link, FontSpec font) {
		if (element.countAnswers(null) < threshold) {
			font = FontSpec.withStyle(font, Font.ITALIC);
		}
		PdfPCell taggedCell = new PdfPCell();
		// Elements are built before they go into the cell so that link can attach links to them
		// first; a null link leaves them plain.
		Vector<Element> entries = UnitConverter.createElements(formatValue(element, rowNumber), font, null, 0f, 0f, 0, false, UnitConverter.defaultLayout, FontFormattingMode.FONT_FORMATTINGS);
		if (link != null) {
			link.applyLinks(entries);
		}
		for (Element entry : entries) {
			taggedCell.addElement(entry);
		}
		taggedCell.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
		taggedCell.setBorderWidthBottom(0.4f);
		taggedCell.setBorderWidthRight(1f);
		taggedCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		taggedCell.setPaddingLeft(expandable);
		taggedCell.setPaddingRight(fixed);
		return taggedCell;
	}

	@Override
	float getWeight() {
		return 3f;
	}

	@Override
	PdfPCell createFooterCell(float expandable, float fixed, FontSpec font, PdfContentByte canvas) {
		PdfPCell taggedCell = new PdfPCell();
		UnitConverter.addCellText(taggedCell, getTitle(), FontSpec.withStyle(font, Font.BOLD), null, UnitConverter.defaultLayout);
		taggedCell.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
		taggedCell.setBorderWidthBottom(1f);
		taggedCell.setBorderWidthRight(1f);
		taggedCell.setPaddingLeft(expandable);
		taggedCell.setPaddingRight(fixed);
		return taggedCell;
	}

	@Override
	String getTitle() {
		return this.label;
	}

	@Override
	PdfPCell createAggregateCell(T element, float expandable, float fixed, boolean clear, FontSpec font, PdfContentByte canvas) {
		PdfPCell taggedCell = new PdfPCell();
		UnitConverter.addCellText(taggedCell, formatValue(element), FontSpec.withStyle(font, Font.BOLD), null, UnitConverter.defaultLayout);
		taggedCell.setVerticalAlignment(Element.ALIGN_TOP);
		taggedCell.setBorder(Rectangle.TOP | Rectangle.RIGHT);
		taggedCell.setBorderWidthTop(1f);
		taggedCell.setBorderWidthRight(1f);
		taggedCell.setPaddingLeft(expandable);
		taggedCell.setPaddingRight(fixed);
		return taggedCell;
	}

	@Override
	String formatValue(T e, DecimalFormat noop) {
		return visible ? text : "";
	}

	@Override
	String formatValue(T e, int row, DecimalFormat noop) {
		Person p = e.getAddressee();
		Course c = e.getEvaluation();
		String fmt = format;
		// Without a course, the mode-dependent lecturer step is skipped and fmt goes straight to
		// fillAll.
		if (c != null) {
			boolean isDozSelect = ParallelModes.isDozSelectMode(c);
			boolean isIterateDoz = ParallelModes.isIterateMode(c);
			// Outside DOZ_SELECT and iterate modes, all four lecturer placeholders get the same
			// joined, role-filtered lecturer list. This happens only when role filters exist and
			// at least one of those placeholders occurs.
			if (!isDozSelect && !isIterateDoz) {
				if (roleFilters != null && (Stuff.containsPlaceholder(fmt, "zeilenlehrende") || Stuff.containsPlaceholder(fmt, "zeilendoz") || Stuff.containsPlaceholder(fmt, "lehrende") || Stuff.containsPlaceholder(fmt, "dozenten"))) {
					List<Person> dozs = c.getAllLecturers();
					// The return value of filterItems is not used; the list dozs is what gets
					// joined.
					ResultFilters.filterItems(dozs, c, roleFilters);
					String dozStr = Stuff.join((Iterable<Person>) dozs, Person.NAME_FORMATTER, Person.getNameSeparator());
					fmt = Stuff.replacePlaceholder(fmt, "zeilenlehrende", dozStr);
					fmt = Stuff.replacePlaceholder(fmt, "zeilendoz", dozStr);
					fmt = Stuff.replacePlaceholder(fmt, "lehrende", dozStr);
					fmt = Stuff.replacePlaceholder(fmt, "dozenten", dozStr);
				}
			} else {
				// In both per-lecturer modes the row placeholders get the addressee's name. In
				// DOZ_SELECT the general ones get it too, while iterate mode gives them the
				// course's lecturer names for this addressee.
				fmt = Stuff.replacePlaceholder(fmt, "zeilenlehrende", p.getDisplayName());
				fmt = Stuff.replacePlaceholder(fmt, "zeilendoz", p.getDisplayName());
				if (isDozSelect) {
					fmt = Stuff.replacePlaceholder(fmt, "lehrende", p.getDisplayName());
					fmt = Stuff.replacePlaceholder(fmt, "dozenten", p.getDisplayName());
				} else {
					fmt = Stuff.replacePlaceholder(fmt, "lehrende", c.getLecturerNames(p, true));
					fmt = Stuff.replacePlaceholder(fmt, "dozenten", c.getLecturerNames(p, true));
				}
			}
		}
		String filled = SettingSupport.fillAll(c, p, fmt);
		// seqnumber is replaced after fillAll, so fillAll still sees that placeholder.
		filled = Stuff.replacePlaceholder(filled, "seqnumber", String.valueOf(row));

		// Java's split drops trailing empty pieces, so rejoining with newlines removes trailing
		// line breaks, e.g. "a\nb\n\n" becomes "a\nb".
		String[] strings = filled.split("\\n");
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (String string : strings) {
			if (!isFirst) {
				sb.append("\n");
			}
			sb.append(string);
			isFirst = false;
		}
		return sb.toString();
	}
	
	@Override
	protected boolean isShown() {
		return false;
	}

	/**
	 * Affects only the aggregate text returned by formatValue(element, formatter).
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
