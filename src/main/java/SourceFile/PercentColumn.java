/*
 * Double column for each exam part's pass threshold in percent, read from and written to the
 * owner's PassRule row. A cell is editable only when its row's pass type is PERCENT. The renderer
 * built for each row wraps a PercentDelegate, which uses the delegate exactly when the cell is not
 * editable. The column reports itself as not visible and has a width of 110.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class PercentColumn extends TableColumn2 {

    final ExamPartTableModel owner;


    PercentColumn(ExamPartTableModel owner) {
      this.owner = owner;
    }

    @Override
    public Object getValue(int rowIndex) {
      return getValue7(rowIndex);
    }

    public Double getValue7(int rowIndex) {
      return owner.getRow(rowIndex).getPercent();
    }

    @Override
    public String getName3() {
      return "Prozent";
    }

    @Override
    protected Class<Double> getType() {
      return Double.class;
    }

    
    @Override
    public boolean isCellEditable(int row) {
      return owner.getRow(row).getPassType() == PassingThresholdMode.PERCENT;
    }

    protected void setValue(Double value, int row) {
      owner.getRow(row).setPercent(value);
    }

    
    @Override
    protected int getWidth() {
      return 110;
    }

    
    @Override
    public boolean isVisible() {
      return false;
    }

    @Override
    public TableCellRenderer getRenderer(int row) {
      final PercentDelegate delegate = new PercentDelegate(this, row);
      return new FormattingCellRenderer(delegate, AbstractDataTableModel.DEFAULT_HIGHLIGHT);
    }

    @Override
    public void setValue(Object aValue, int row) {
      // Casts to Double and calls the typed overload; a value of any other type throws
      // ClassCastException.
      setValue((Double)aValue, row);
    }
  }
