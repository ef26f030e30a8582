/*
 * Editable check-box column that shows, and toggles, whether each row is in the model's selected
 * set. Only pending rows can be edited. Other rows get a disabled box whose text is the entry's
 * custom error if the entry changed, or a no-difference message otherwise.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class ForImportColumn extends TableColumn2 {
  final ExamParamsTableModel model;

  ForImportColumn(ExamParamsTableModel examParamsTableModel) {
    model = examParamsTableModel;

  }

  /*
   * Setter
   */
  protected void setSelected(Boolean value, int rowIndex) {
    if (value) {
      // As a set, adding an entry twice or removing an absent one leaves it unchanged.
      model.selected.add(model.getItem(rowIndex));
    } else {
      model.selected.remove(model.getItem(rowIndex));
    }
  }

  @Override
  protected int getDefaultWidth() {
    return 10;
  }

  @Override
  public boolean isEditable() {
    return true;
  }

  @Override
  public boolean isCellEditable(int row) {
    // Matches the model's selectAll, which also ticks only pending rows.
    return model.getItem(row).isPending();
  }

  @Override
  public TableCellRenderer getRenderer(int rowIndex) {
    ParamEntry item = model.getItem(rowIndex);
    if (!item.isPending()) {
      String s = item.isChanged() ? item.getCustomError()
          : Messages.getString("examparams.import.no.difference");
      return new DisabledCheckBoxRenderer(
          s);
    } else {
      return super.getRenderer(rowIndex);
    }
  }

  /*
   * Getter
   */

  public Boolean getSelected(int rowIndex) {
    return model.selected.contains(model.getItem(rowIndex));
  }

  /*
   * Name and Type
   */

  @Override
  public String getName3() {
    return Messages.getString("examparams.import.for.import.it");
  }

  @Override
  protected Class<Boolean> getType() {
    return Boolean.class;
  }

  @Override
  protected void setRowValue(Object aValue, int rowIndex) {
    setSelected((Boolean) aValue, rowIndex);
  }

  @Override
  public Object getValue(int rowIndex) {
    return getSelected(rowIndex);
  }

}
