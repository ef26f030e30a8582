/*
 * Mirrors the whole text of a document into the exam preview after every insert, removal or
 * attribute change. The header flag chosen at construction sends the text to either the preview
 * header or the footer. createDocument in MathQuestionEditor attaches one of these to each formula
 * document.
 */
package SourceFile;

import java.util.logging.Level;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

class FormulaTextListener implements DocumentListener {

	final boolean header;

	FormulaTextListener(boolean header) {
		this.header = header;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		updatePreview(e);

	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updatePreview(e);

	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		updatePreview(e);

	}

	/**
	 * Reads the whole document rather than only the changed range, so the preview always matches
	 * the current content.
	 */
	private void updatePreview(DocumentEvent e) {
		Document document = e.getDocument();
		try {
			String previewText = document.getText(0, document.getLength());
			if (header) {
				KlausurView.setPreviewHeader(previewText);
			} else {
				KlausurView.setPreviewFooter(previewText);
			}
		} catch (BadLocationException ex) {
			MathQuestionEditor.LOG.log(Level.SEVERE, "While fetching text", ex);
		}
	}

}
