/*
 * Repaints the designer's preview on every document change, whether text is inserted, removed or
 * changes its attributes, so the preview follows each keystroke.
 */
package SourceFile;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Zeichnet die Voransicht bei Änderungen neu
 */
class RepaintOnEditListener implements DocumentListener {

    final IndicatorPanel designer;

    RepaintOnEditListener(IndicatorPanel designer) {
        this.designer = designer;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        designer.preview.repaint();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        designer.preview.repaint();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        designer.preview.repaint();
    }
}
