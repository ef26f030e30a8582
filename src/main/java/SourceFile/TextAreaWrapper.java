/*
 * Both components are built once in the constructor and kept in final fields, so the getters
 * always return the same instances.
 */
package SourceFile;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A multi-line text area inside its own scroll pane. The caller adds the scroll pane to its layout
 * and reads and writes the text through the text area.
 */
public class TextAreaWrapper {

	private final JTextArea textArea;

	private final JScrollPane scrollPane;

	/**
	 * @param text the initial text
	 * @param preferredSize the preferred size of the scroll pane, or null for the default size
	 * @param lineWrap true to wrap long lines at word boundaries
	 */
	public TextAreaWrapper(String text, Dimension preferredSize, boolean lineWrap) {
		textArea = new JTextArea(text);
		textArea.setLineWrap(lineWrap);
		// Word-boundary wrapping only has an effect while line wrap is on, so both flags follow
		// the same parameter.
		textArea.setWrapStyleWord(lineWrap);
		scrollPane = new JScrollPane(textArea);
		// With null the pane keeps the size computed from its content.
		if (preferredSize != null) {
			scrollPane.setPreferredSize(preferredSize);
		}
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}
}
