/*
 * Snapshots the password when the field gains focus and, on focus loss, notifies the listener only
 * if the content differs.
 */
package SourceFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;

class PasswordFocusListener implements FocusListener {
    final ValueChangeListener listener;
    final LimitedPasswordField passwordField;

    PasswordFocusListener(LimitedPasswordField passwordField, ValueChangeListener listener) {
        this.passwordField = passwordField;
        this.listener = listener;
    }


    @Override
    public void focusGained(FocusEvent e) {
        passwordField.previousPassword = passwordField.getPassword();
    }

    @Override
    public void focusLost(FocusEvent e) {
        // If focus is lost without a prior gain, the snapshot is null and Arrays.equals reports a
        // difference, so the listener fires.
        if (!Arrays.equals(passwordField.previousPassword, passwordField.getPassword())) {
            if (listener != null) {
                listener.valueChanged();
            }
        }
    }
}
