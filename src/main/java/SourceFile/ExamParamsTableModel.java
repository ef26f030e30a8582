/*
 * Table model over the shared ExamImportSettings item list. The list is read through the step's
 * data on each call, so the table shows the latest parse. The ticked rows are held in a set of
 * entries shared with ForImportColumn, and getSelectedNames turns them into keys for the wizard
 * model.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ExamParamsTableModel extends AbstractDataTableModel {
  Set<ParamEntry> selected = new HashSet<>();
  final ExamParamsSelectStep step;

  ExamParamsTableModel(ExamParamsSelectStep examParamsSelectStep) {
    step = examParamsSelectStep;
  }

  public void clearSelection() {
    selected.clear();

  }

  public void selectAll(List<ParamEntry> actionItems) {
    for (ParamEntry row : actionItems) {
      // Rows that are not pending are skipped, so they never enter the set here.
      if (row.isPending()) {
        selected.add(row);
      }
    }
  }

  public void deselectAll(List<ParamEntry> actionItems) {
    selected.removeAll(actionItems);
  }

  @Override
  public TableColumn2<?>[] getColumns() {

    return new TableColumn2<?>[]{new ForImportColumn(this),
        new ParamNameColumn2(this),
        new CurrentValueColumn2(this),
        new NewValueColumn(this)};
  }

  @Override
  protected String getConfigName() {
    return "dbparams.table.model";
  }

  public ParamEntry getItem(int rowIndex) {
    return step.data.items.get(rowIndex);
  }

  @Override
  public int getRowCount() {
    return step.data.items.size();
  }

  public ArrayList<String> getSelectedNames() {
    ArrayList<String> names = new ArrayList<>();
    // The names come out in HashSet order, not table order.
    for (ParamEntry p : selected) {
      names.add(p.getKey());
    }

    return names;
  }

  @Override
  public Object getRowObject(int row) {
    return getItem(row);
  }

}
