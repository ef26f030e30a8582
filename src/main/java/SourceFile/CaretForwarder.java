package SourceFile;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Forwards each caret event to the context; the text field passed in is not kept.
 */
class CaretForwarder implements CaretListener {
    final ValueChangeListener ftrafo;

	CaretForwarder(QuestionTextFieldImpl questionTextFieldImpl, ValueChangeListener ftrafo) {
      this.ftrafo = ftrafo;
    }
    @Override
    public void caretUpdate(CaretEvent evt) {
      ftrafo.valueChanged();
    }
  } // End Class CaretForwarder
