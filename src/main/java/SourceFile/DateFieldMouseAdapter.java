/*
 * Mouse listener for one date field of the date filter editor. A click on an enabled field opens
 * the day picker while the editor is in day mode, and the month picker otherwise. Clicks on a
 * disabled field do nothing.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DateFieldMouseAdapter extends MouseAdapter {
  final GenericTextField textField;
  final DatePickerDialog dayPicker;
  final DatePickerDialog monthPicker;
  final DateFilterEditor editor;

  DateFieldMouseAdapter(DateFilterEditor dateFilterEditor, GenericTextField textField, DatePickerDialog dayPicker, DatePickerDialog monthPicker) {
    editor = dateFilterEditor;
    this.textField = textField;
    this.dayPicker = dayPicker;
    this.monthPicker = monthPicker;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (textField.isEnabled()) {
      if (editor.dayMode) {
        dayPicker.setVisible(true);
      } else {
        monthPicker.setVisible(true);
      }
    }
  }
}
