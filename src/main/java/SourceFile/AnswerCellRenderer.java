/*
 * List renderer that replaces every background colour it is given with PdfPreview.highlightColor,
 * except PdfPreview.borderColorAlt, which AnswerEditor sets as the list's selection background and
 * which passes through unchanged.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.DefaultListCellRenderer;

class AnswerCellRenderer extends DefaultListCellRenderer {
	final AnswerEditor editor;

	AnswerCellRenderer(AnswerEditor editor) {
		this.editor = editor;
	}

	@Override
	public void setBackground(Color bg) {
		if (bg != PdfPreview.borderColorAlt) {
			super.setBackground(PdfPreview.highlightColor);
		} else {
			super.setBackground(bg);
		}
	}
}
