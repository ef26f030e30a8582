/*
 * Reacts to a change of the selected date option by enabling only the text field of that option,
 * without clearing any text: field 4 for am, 2 for vor, 3 for nach, and 0 together with 1 for von.
 */
package SourceFile;

class DateFilterChangeHandler implements ValueChangeListener {
  final DateFilterEditor editor;

  DateFilterChangeHandler(DateFilterEditor dateFilterEditor) {
    editor = dateFilterEditor;
  }

  @Override
  public void valueChanged() {
    if (editor.amOption.isSelected()) {
      editor.enableField(4, false);
    } else if (editor.beforeOption.isSelected()) {
      editor.enableField(2, false);
    } else if (editor.afterOption.isSelected()) {
      editor.enableField(3, false);
    } else if (editor.betweenOption.isSelected()) {
      editor.enableField(0, false);
    }
  }
}
