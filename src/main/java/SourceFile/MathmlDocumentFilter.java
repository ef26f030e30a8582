/*
 * Document filter for formula text. While the owning editor accepts changes, inserted or replacing
 * text that contains a MathML math element is reduced to that element, wrapped in
 * [mathml]...[/mathml] markers unless the insert point already follows an opening marker.
 */
package SourceFile;

import java.util.regex.Matcher;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

class MathmlDocumentFilter extends DocumentFilter {

	final AbstractBlockEditor editor;

	MathmlDocumentFilter(AbstractBlockEditor editor) {
		this.editor = editor;
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attributes)
			throws BadLocationException {
		fb.insertString(offset, filterText(fb, offset, text), attributes);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text,
			AttributeSet attributes) throws BadLocationException {
		fb.replace(offset, length, filterText(fb, offset, text), attributes);
	}

	private String filterText(FilterBypass fb, int offset, String text)
			throws BadLocationException {
		// Changes are disabled while fields are being loaded, so stored text passes through
		// untouched.
		if (!editor.changesEnabled) {
			return text;
		}
		final Matcher match = MathQuestionEditor.MATHML_PATTERN.matcher(text);
		if (!match.find()) {
			return text;
		}
		// Example: an insert at offset 10 reads characters 2 to 8. If they spell "[mathml", the
		// insert follows "[mathml]" directly, so only the bare element is kept. Offsets below 8
		// skip the check and always wrap.
		final int start = offset - MathQuestionEditor.MATHML_PREFIX_LENGTH;
		if (start >= 0 && fb.getDocument().getText(start, MathQuestionEditor.MATHML_PREFIX_LENGTH - 1)
				.equals("[mathml")) {
			text = match.replaceFirst("$1");
		} else {
			text = match.replaceFirst("[mathml]$1[/mathml]");
		}
		return text;
	}

}
