/*
 * Trims a LimitedPasswordField back to its maximum length on caret movement, showing an info
 * message first.
 */
package SourceFile;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class MaxLengthCaretListener implements CaretListener {
    final LimitedPasswordField passwordField;

    MaxLengthCaretListener(LimitedPasswordField passwordField) {
        this.passwordField = passwordField;
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        if (passwordField.getPassword().length > passwordField.maxLength) {
            MessageBus.info("Dieses Feld darf maximal "
                    + passwordField.maxLength + " Zeichen lang sein.");
            StringBuffer buffer = new StringBuffer();

            char[] text = passwordField.getPassword();
            // Keeps only the first maxLength characters; with a limit of 8, a 10-character entry
            // becomes its first 8.
            for (int i = 0; i < passwordField.maxLength; ++i) {
                buffer.append(text[i]);
            }

            passwordField.setText(buffer.toString());
        }
    }
}
