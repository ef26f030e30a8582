/*
 * Named answer size made of text, width and height, plus a custom flag that is set apart from the
 * text. Custom text carries the prefix "CUSTOM:", which getDisplayName strips; toString returns
 * the raw text for AnswerTypeFormatter to clean. AnswerItem.setValue reads width and height.
 */
package SourceFile;

public class AnswerType {
	private String text;
	double width;
	double height;
	private boolean custom;

	public AnswerType() {
	}

	public AnswerType(final String text, final double width, final double height) {
		this.text = text;
		this.width = width;
		this.height = height;
	}

	public boolean isCustom() {
		return custom;
	}

	@Override
	public String toString() {
		return text;
	}

	public String getDisplayName() {
		return text.replaceFirst("^CUSTOM:", "");
	}

	/**
	 * Returns the prefix without the colon, whereas toCustomValue prepends "CUSTOM:".
	 */
	public static String getCustomPrefix() {
		return "CUSTOM";
	}

	public void setText(final String text) {
		this.text = text;
	}

	public void setWidth(final double width) {
		this.width = width;
	}

	public void setHeight(final double height) {
		this.height = height;
	}

	public double getHeight() {
		return height;
	}

	public double getWidth() {
		return width;
	}

	public String getText() {
		return text;
	}

	public void setCustom(final boolean custom) {
		this.custom = custom;
	}

	public static String toCustomValue(final String value) {
		return "CUSTOM:" + value;
	}
}
