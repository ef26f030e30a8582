/*
 * Adapts caret movement to a ValueChangeListener: every caret update, such as typing or moving the
 * cursor, calls valueChanged on the stored listener.
 */
package SourceFile;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class CaretForwarder implements CaretListener {
    final ValueChangeListener listener;

	CaretForwarder(QuestionTextFieldImpl questionTextFieldImpl, ValueChangeListener listener) {
      this.listener = listener;
    }
    @Override
    public void caretUpdate(CaretEvent evt) {
      listener.valueChanged();
    }
  } // End Class CaretForwarder
