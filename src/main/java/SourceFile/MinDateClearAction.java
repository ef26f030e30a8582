/*
 * Sets the editor's minimum date to null and then calls the given listener, so the cleared value
 * takes effect.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MinDateClearAction implements ActionListener {
    final ValueChangeListener listener;
    final DateQuestionEditor editor;

    MinDateClearAction(DateQuestionEditor editor, ValueChangeListener listener) {
        this.editor = editor;
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.minDate = null;
        listener.valueChanged();
    }
}
