/*
 * Read-only import table column, 150 wide by default, showing the display text of the entry at
 * each row index.
 */
package SourceFile;

class CurrentValueColumn2 extends TableColumn2 {
  final ExamParamsTableModel model;

  CurrentValueColumn2(ExamParamsTableModel examParamsTableModel) {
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

  public String getCurrentValue(int rowIndex) {
    return model.getItem(rowIndex).getDisplayText();
  }

  /*
   * Name and Type
   */

  @Override
  public String getName3() {
    return Messages.getString("examparams.import.currentvalue.it");
  }

  @Override
  protected Class<String> getType() {
    return String.class;
  }

  @Override
  public Object getValue(int rowIndex) {
    // The text is read from the model's current item list on every call, so it follows a new
    // parse.
    return getCurrentValue(rowIndex);
  }

}
