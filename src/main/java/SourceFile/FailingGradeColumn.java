/*
 * Editable String column for each exam part's failing grade, read from and written to the note of
 * the owner's PassRule row. Editing is allowed only while the row's pass type is not NONE. The
 * renderer built for each row wraps a FailingGradeDelegate, which uses the delegate exactly when
 * that same editability check fails.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class FailingGradeColumn extends TableColumn2 {

    final ExamPartTableModel owner;

    FailingGradeColumn(ExamPartTableModel owner) {
      this.owner = owner;
    }

    @Override
    public Object getValue(int rowIndex) {
      return getValue4(rowIndex);
    }

    public String getValue4(int rowIndex) {
      return owner.getRow(rowIndex).getNote();
    }

    @Override
    public String getName3() {
      return "Nicht-Bestanden-Note";
    }

    @Override
    protected Class<String> getType() {
      return String.class;
    }

    
    @Override
    public boolean isCellEditable(int row) {
      return owner.getRow(row).passType != PassingThresholdMode.NONE;
    }

    protected void setValue(String str, int row) {
      owner.getRow(row).setNote(str);
    }

    
    @Override
    protected int getWidth() {
      return 200;
    }

    
    @Override
    public boolean isVisible() {
      return false;
    }

    
    @Override
    public TableCellRenderer getRenderer(int row) {
      final FailingGradeDelegate delegate = new FailingGradeDelegate(this, row);
      return new FormattingCellRenderer(delegate, AbstractDataTableModel.DEFAULT_HIGHLIGHT);
    }

    @Override
    protected void setValueAt(Object aValue, int row) {
      // Casts the value to String, so a value of any other type throws ClassCastException.
      setValue((String)aValue, row);
    }
  }
