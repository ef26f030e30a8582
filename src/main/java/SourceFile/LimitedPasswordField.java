/*
 * Password field capped at maxLength characters that reports changes on focus loss; both listeners
 * read its package-visible fields.
 */
package SourceFile;

import javax.swing.JPasswordField;

public class LimitedPasswordField extends JPasswordField {

	int maxLength;

	char[] previousPassword;

	public LimitedPasswordField(int size, int maxLength, final ValueChangeListener listener) {
        super(size);
		this.maxLength = maxLength;

		addCaretListener(new MaxLengthCaretListener(this));

		addFocusListener(new PasswordFocusListener(this, listener));
	}
}
