/*
 * Forwards each focus loss of a FormattedInputField to commitOnFocusLost, which reports a changed
 * value; focus gains are ignored.
 */
package SourceFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class CommitOnFocusLostListener implements FocusListener {
    final FormattedInputField field;

    CommitOnFocusLostListener(final FormattedInputField inputField) {
        this.field = inputField;
    }

    @Override
    public void focusGained(final FocusEvent focusEvent) {
    }

    @Override
    public void focusLost(final FocusEvent focusEvent) {
        field.commitOnFocusLost();
    }
}
