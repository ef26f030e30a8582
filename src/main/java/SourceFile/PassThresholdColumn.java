/*
 * Double column for each exam part's absolute pass threshold, read from and written to the owner's
 * PassRule row. A cell is editable only when its row's pass type is ABSOLUTE. The renderer built
 * for each row wraps a PassThresholdDelegate, which uses the delegate exactly when the cell is not
 * editable. The column reports itself as not visible and has a width of 130.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class PassThresholdColumn extends TableColumn2 {

    final ExamPartTableModel owner;

    PassThresholdColumn(ExamPartTableModel owner) {
      this.owner = owner;
    }

    @Override
    public Object getValue(int rowIndex) {
      return getValue6(rowIndex);
    }

    public Double getValue6(int rowIndex) {
      return owner.getRow(rowIndex).getAbsolutePoints();
    }

    @Override
    public String getName3() {
      return "Bestehensgrenze";
    }

    @Override
    protected Class<Double> getType() {
      return Double.class;
    }

    
    @Override
    public boolean isCellEditable(int row) {
      return owner.getRow(row).getPassType() == PassingThresholdMode.ABSOLUTE;
    }

    protected void setValue(Double value, int row) {
      owner.getRow(row).setAbsolutePoints(value);
    }

    
    @Override
    protected int getWidth() {
      return 130;
    }

    
    @Override
    public boolean isVisible() {
      return false;
    }

    
    @Override
    public TableCellRenderer getRenderer(int row) {
      final PassThresholdDelegate delegate = new PassThresholdDelegate(this, row);
      return new FormattingCellRenderer(delegate, AbstractDataTableModel.DEFAULT_HIGHLIGHT);
    }

    @Override
    public void setValue(Object aValue, int row) {
      // Casts to Double and calls the typed overload; a value of any other type throws
      // ClassCastException.
      setValue((Double)aValue, row);
    }
  }
