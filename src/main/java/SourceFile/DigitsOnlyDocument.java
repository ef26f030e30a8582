/*
 * Plain document that drops any insertion containing a non-digit. When a bounded range is set, it
 * also drops any insertion that would make the whole text parse to a value outside that range.
 * Rejected input leaves the text unchanged.
 */
package SourceFile;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class DigitsOnlyDocument extends PlainDocument {

	private OptionalIntLongRange constraint;

	public DigitsOnlyDocument(OptionalIntLongRange range) {
		constraint = range;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		char[] numberChars = str.toCharArray();

		// With no bounds only the digit check applies, so text of any length is accepted.
		if (constraint == null || constraint.isUnbounded()) {
			for (char c : numberChars) {
				if (Character.isDigit(c) == false) {
					return; // no insert
				}
			}
			super.insertString(offs, new String(numberChars), a);
		} else {
			StringBuilder builder = new StringBuilder(getText(0, offs));
			StringBuilder rest = new StringBuilder(getText(offs, getLength() - offs));

			// simulate inserting each digit followed by the rest of the text, then remove the rest again
			int restLength = rest.length();
			for (char c : numberChars) {
				if (Character.isDigit(c) == false) {
					return; // no insert
				}
				builder.append(c);
				int length = builder.length();
				int count = length - 1;
				builder.append(rest);
				int value;
				try {
					// With text "12" and "3" inserted at offset 1, builder holds "1", then "13",
					// gets "2" appended, and "132" is checked. Text beyond int range fails parsing
					// and is rejected too.
					value = Integer.parseInt(builder.toString());
					if (constraint.isInRange(value) == false) {
						return; // no insert
					}
				} catch (NumberFormatException e) {
					return; // no insert
				}
				if (restLength > 0) {
					builder.delete(count + 1, builder.length());
				}
			}
			super.insertString(offs, new String(numberChars), a);
		}
	}
}
