/*
 * Switches the field between hint display and edit display as focus changes. On gaining focus, an
 * editable field drops its hint and gets plain black text, while a read-only field gets grey
 * italic text. On losing focus, an editable field whose displayed text is empty shows the hint
 * again.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ClearFocusListener extends FocusAdapter {
    final ClearableTextField field;

    ClearFocusListener(ClearableTextField field) {
        this.field = field;
    }

    @Override
    public void focusGained(FocusEvent e) {
        field.listening = false;

        if (field.isEditable()) {
            // getText reports a shown hint as empty, so this removes the hint text before the user
            // types.
            if (Stuff.isEmpty(field.getText())) {
                field.setText(null);
            }

            field.showingHint = false;
            field.setFont(UiConstants.PLAIN_FONT_12);
            field.setForeground(Color.BLACK);
        } else {
            field.setFont(UiConstants.ITALIC_FONT);
            field.setForeground(Color.GRAY);
        }

        field.listening = true;
    }

    @Override
    public void focusLost(FocusEvent e) {
        field.listening = false;
        // The raw text is checked because getText would report a hint that is still shown as
        // empty.
        if (field.isEditable() && Stuff.isEmpty(field.getRawText())) {
            field.showHint();
        }
        field.listening = true;
    }
}
