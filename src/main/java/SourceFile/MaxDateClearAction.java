/*
 * Sets the editor's maximum date to null and then calls the given listener, so the cleared value
 * takes effect.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MaxDateClearAction implements ActionListener {
    final ValueChangeListener listener;
    final DateQuestionEditor editor;

    MaxDateClearAction(DateQuestionEditor editor, ValueChangeListener p) {
        this.editor = editor;
        this.listener = p;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.maxDate = null;
        listener.valueChanged();
    }
}
