/*
 * Table cell editor for numeric cells. It displays values in the Messages locale with at most a
 * set number of fraction digits, and turns typed text back into a Double.
 * getTableCellEditorComponent installs the number formatter only when the cell value is a Number.
 * getCellEditorValue parses the text strictly, and stopCellEditing calls it first, so an entry
 * that cannot be parsed keeps the editor open instead of being committed.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class NumberCellEditor extends DefaultCellEditor {
 private DefaultFormatterFactory formatterFactory;

 /**
  * i is the maximum number of fraction digits shown. Setting the minimum integer digits to 0 drops
  * the leading zero, so 0.5 shows as .5 with the locale's decimal separator.
  */
 public NumberCellEditor(int i) {
  super(new JFormattedTextField());
  NumberFormat instance = NumberFormat.getInstance(Messages.getLocale2());
  instance.setMaximumFractionDigits(i);
  instance.setMinimumIntegerDigits(0);
  this.formatterFactory = new DefaultFormatterFactory(new NumberFormatter(instance));
 }

 @Override // javax.swing.DefaultCellEditor, javax.swing.table.TableCellEditor
 public Component getTableCellEditorComponent(JTable jTable, Object obj, boolean z, int i, int i2) {
  JFormattedTextField jFormattedTextField = (JFormattedTextField) super.getTableCellEditorComponent(jTable, obj, z, i, i2);
  // For null or non-Number values the text field is left as the superclass configured it.
  if (obj instanceof Number) {
   jFormattedTextField.setFormatterFactory(this.formatterFactory);
   jFormattedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
   jFormattedTextField.setValue(obj);
  }
  return jFormattedTextField;
 }

 @Override // javax.swing.DefaultCellEditor, javax.swing.CellEditor
 public boolean stopCellEditing() {
  try {
   // This call runs only to trigger its exception: any RuntimeException from parsing makes the
   // method return false, so the edit is not committed.
   getCellEditorValue();
   return super.stopCellEditing();
  } catch (RuntimeException e) {
   return false;
  }
 }

 @Override // javax.swing.DefaultCellEditor, javax.swing.CellEditor
 public Object getCellEditorValue() {
  String str = (String) super.getCellEditorValue();
  // Blank text, as judged by Stuff.isNullOrBlank, becomes null so that a cell can be cleared.
  if (Stuff.isNullOrBlank(str, true)) {
   return null;
  }
  try {
   ParsePosition parsePosition = new ParsePosition(0);
   // Parsing uses the Messages locale, the same as display, so the two
   // agree.
   Number parse = NumberFormat.getInstance(Messages.getLocale2()).parse(str, parsePosition);
   // The whole string must be consumed. In a locale with a comma as decimal separator, "12,5x"
   // parses as 12.5 but stops at index 4 of 5, so it is rejected rather than silently truncated.
   if (parsePosition.getIndex() != str.length()) {
    throw new ParseException("parsing incomplete", parsePosition.getIndex());
   }
   // The result is always a Double, even when the cell first held an Integer or another Number
   // type.
   return Double.valueOf(parse.doubleValue());
  } catch (ParseException e) {
   // The parse error is wrapped as unchecked so that stopCellEditing can catch it as a
   // RuntimeException.
   throw new RuntimeException(e);
  }
 }
}
