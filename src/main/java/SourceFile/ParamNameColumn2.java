/*
 * Read-only column, 150 wide by default, showing each entry's name, looked up by row index in the
 * model on every call.
 */
package SourceFile;

class ParamNameColumn2 extends TableColumn2 {
  final ExamParamsTableModel model;

  ParamNameColumn2(ExamParamsTableModel examParamsTableModel) {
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

  public String getParam(int rowIndex) {
    return model.getItem(rowIndex).getName();
  }

  /*
   * Name and Type
   */

  @Override
  public String getName3() {
    return Messages.getString("examparams.import.param.it");
  }

  @Override
  protected Class<String> getType() {
    return String.class;
  }

  @Override
  public Object getValue(int rowIndex) {
    return getParam(rowIndex);
  }

}
