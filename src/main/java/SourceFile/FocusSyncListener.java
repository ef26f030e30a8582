/*
 * Keeps the editor's image and link insert buttons usable only while its text area has focus and
 * is enabled. On focus loss the buttons stay enabled when focus moves to either of them, so a
 * click on an insert button is not cancelled by disabling it first.
 */
package SourceFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusSyncListener implements FocusListener {
    final CustomPageEditor editor;

    FocusSyncListener(CustomPageEditor editor) {
        this.editor = editor;
    }

    @Override
    public void focusGained(FocusEvent e) {
        editor.insertImageButton.setEnabled(editor.textArea.isEnabled());
        // Dokumente können analog zu Bildern eingefügt werden.
        editor.insertLinkButton.setEnabled(editor.textArea.isEnabled());
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (e.getOppositeComponent() != editor.insertImageButton &&  e.getOppositeComponent() != editor.insertLinkButton) {
            editor.insertImageButton.setEnabled(false);
            editor.insertLinkButton.setEnabled(false);
        }
    }
}
