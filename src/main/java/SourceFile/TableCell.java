/*
 * Table cell with final fields for text, an image, a date and a highlight flag. Each public
 * constructor fills one kind of content and leaves the others null or false. isEmpty is true only
 * when the text check passes and there is no image or date.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.image.BufferedImage;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class TableCell {

	private final String text;
	private final BufferedImage image;
	private final boolean highlighted;
	private final Date cellDate;

	private TableCell(String text, BufferedImage image, Date date, boolean highlighted) {
		this.text = text;
		this.image = image;
		this.cellDate = date;
		this.highlighted = highlighted;
	}

	public TableCell(String text, Date date) {
		this(text, null, date, false);
	}

	public TableCell(int i) {
		// Stores the number as its decimal text, e.g. 42 becomes "42".
		this(String.valueOf(i), null, null, false);
	}

	public TableCell(String text) {
		this(text, null, null, false);
	}

	public TableCell(String text, boolean highlighted) {
		this(text, null, null, highlighted);
	}

	public TableCell(BufferedImage image) {
		// An image cell gets empty text rather than null, so getText is not null for it.
		this("", image, null, false);
	}

	public TableCell() {
		this(null, null, null, false);
	}

	@Nullable
	public String getText() {
		return text;
	}

	@Nullable
	public BufferedImage getImage() {
		return image;
	}

	@Nullable
	public Date getDate() {
		return cellDate;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public boolean isEmpty() {
		return Stuff.isEmpty(text, false) && image == null && cellDate == null;
	}

}
