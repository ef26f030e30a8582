/*
 * Mutable holder of an answer range's three texts in one language. The note accessors read and
 * write the same field as the title accessors, so setNote and setTitle overwrite each other.
 */
package SourceFile;

/**
 * The texts of an answer range in one language: the labels at its minimum and maximum end and the
 * title (note) of the scale. Any of them may be null or empty.
 */
public class RangeLabels {

	private String min;
	private String max;
	private String title;

	/**
	 * No argument is checked, so null values are kept as given.
	 */
	public RangeLabels(String min, String max, String title) {
		this.min = min;
		this.max = max;
		this.title = title;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The scale title, which the import formats call the scale note.
	 */
	public String getNote() {
		return title;
	}

	public void setNote(String note) {
		this.title = note;
	}
}
