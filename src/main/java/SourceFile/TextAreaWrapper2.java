/*
 * Passes a null preferred size, so the scroll pane keeps its content-based size.
 */
package SourceFile;

/**
 * A text area in a scroll pane of the default size.
 */
public class TextAreaWrapper2 extends TextAreaWrapper {

	public TextAreaWrapper2(String text, boolean lineWrap) {
		super(text, null, lineWrap);
	}
}
