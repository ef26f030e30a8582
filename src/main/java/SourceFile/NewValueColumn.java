/*
 * Read-only column, 150 wide by default, showing each entry's getDisplay text as the new value. It
 * sits beside the current value column, which uses getDisplayText instead.
 */
package SourceFile;

class NewValueColumn extends TableColumn2 {
  final ExamParamsTableModel model;

  NewValueColumn(ExamParamsTableModel examParamsTableModel) {
    model = examParamsTableModel;
  }

  @Override
  protected boolean isCellEditable(int rowIndex) {
    return false;
  }

  @Override
  protected int getDefaultWidth() {
    return 150;
  }

  /*
   * Getter
   */

  public String getNewValue(int rowIndex) {
    return model.getItem(rowIndex).getDisplay();
  }

  /*
   * Name and Type
   */

  @Override
  public String getName3() {
    return Messages.getString("examparams.import.newvalue.it");
  }

  @Override
  protected Class<String> getType() {
    return String.class;
  }

  @Override
  public Object getValue(int rowIndex) {
    return getNewValue(rowIndex);
  }

}
