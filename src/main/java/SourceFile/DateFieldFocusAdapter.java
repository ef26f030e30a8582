/*
 * Focus listener for a date field: when the field loses focus, the editor runs its silent
 * validation, in which empty fields are not reported as errors.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DateFieldFocusAdapter extends FocusAdapter {
  final DateFilterEditor editor;

  DateFieldFocusAdapter(DateFilterEditor dateFilterEditor) {
    editor = dateFilterEditor;
  }

  @Override
  public void focusLost(FocusEvent e) {
    editor.validateSilently();
  }
}
