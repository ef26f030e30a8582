/*
 * Builds a word-wrapping text area inside a scroll pane with a thin light-grey border, for callers
 * to place through getScrollPane. Read-only areas are made non-opaque, so the background behind
 * them shows through.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class TextAreaPanel2 {
	private JTextArea textArea;
	private JScrollPane scrollPane;

	/**
	 * Create with default size chosen dependent on text length
	 */
	public TextAreaPanel2( final String text, final boolean editable){
		this( text, null, editable);
	}

	public TextAreaPanel2( final String text, final Dimension size, final boolean editable) {
		textArea = new JTextArea( text);
		textArea.setFont( GuiUtil.SMALL_FONT);
		textArea.setLineWrap( true);
		textArea.setWrapStyleWord( true);
		textArea.setEditable( editable);
		textArea.setOpaque( editable);

		scrollPane = GuiUtil.wrapInScrollPane( textArea);
		final Border border = BorderFactory.createLineBorder( new Color( 190, 190, 190), 1);
		scrollPane.setBorder( border);

		// Without an explicit size, the text length picks the preset: under 100 characters short,
		// 100 to 299 medium, 300 or more the full dialog size; e.g. 250 characters gives medium.
		if (size == null) {
			if (text.length() < 100)
				scrollPane.setPreferredSize( GuiUtil.SHORT_DIALOG_SIZE);
			else if (text.length() >= 100 && text.length() < 300)
				scrollPane.setPreferredSize( GuiUtil.MEDIUM_DIALOG_SIZE);
			else
				scrollPane.setPreferredSize( GuiUtil.DIALOG_SIZE);
		} else {
			scrollPane.setPreferredSize( size);
		}
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}
}
