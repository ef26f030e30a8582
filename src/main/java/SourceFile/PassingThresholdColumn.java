/*
 * Editable column that shows each exam part's PassingThresholdMode and changes it through a combo
 * box offering every mode. The mode chosen here decides which cells are editable in the absolute,
 * percent and failing-grade columns, because each of them checks the row's pass type.
 */
package SourceFile;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;

class PassingThresholdColumn extends TableColumn2 {

    /**
     * One combo box and one editor are shared by all rows; getEditor first selects the row's
     * current mode and then returns the editor.
     */
    private AutoSizeComboBox comboBox = new AutoSizeComboBox(PassingThresholdMode.values());

    private TableCellEditor editor = new DefaultCellEditor(comboBox);
    final ExamPartTableModel owner;


    PassingThresholdColumn(ExamPartTableModel owner) {
      this.owner = owner;
    }

    
    @Override
    public TableCellEditor getEditor(int rowIndex) {
      comboBox.setSelectedItem(getValue3(rowIndex));
      return editor;
    }

    @Override
    public Object getValue(int rowIndex) {
      return getValue3(rowIndex);
    }

    public PassingThresholdMode getValue3(int rowIndex) {
      return owner.getRow(rowIndex).getPassType();
    }

    @Override
    public String getName3() {
      return "Aktiv";
    }

    @Override
    protected Class<PassingThresholdMode> getType() {
      return PassingThresholdMode.class;
    }

    
    @Override
    public boolean isEditable() {
      return true;
    }

    protected void setValue(PassingThresholdMode value, int row) {
      // Only a different mode is written, so choosing the current mode again does not call
      // setPassType.
      if (owner.getRow(row).getPassType() != value) {
        owner.getRow(row).setPassType(value);
      }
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
    public void setValue(Object aValue, int row) {
      setValue((PassingThresholdMode)aValue, row);
    }
  }
