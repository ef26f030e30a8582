/*
 * Table model with one PassRule per exam part, built by reload from
 * ExamStructurePerspective.deactivateView() and read by the columns it creates through getRow. The
 * list stays empty until reload runs. getRowObject maps a row to its exam part.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

class ExamPartTableModel extends AbstractDataTableModel {

  private List<PassRule> rows = new ArrayList<PassRule>();

  @Override
  public TableColumn2<?>[] getColumns() {
    // Builds new column objects on every call, each bound to this model.
    return new TableColumn2<?>[]{
        new ExamPartNameColumn(this),
        new PointsColumn(this),
        new PassingThresholdColumn(this),
        new PassThresholdColumn(this),
        new PercentColumn(this),
        new FailingGradeColumn(this),
    };
  }

  @Override
  protected String getConfigName() {
    return "ExamPartTableModel";
  }

  public QuestionBlock3 getPart(int row) {
    final PassRule res = getRow(row);
    return res.examPart;
  }

  @Override
  public int getRowCount() {
    return rows.size();
  }

  public void reload() {
    rows.clear();
    // Positions are counted from 1 in the order the view returns the parts, e.g. the third part
    // gets 3.
    int pos = 1;
    for (QuestionBlock3 b : ExamStructurePerspective.deactivateView()) {
      rows.add(new PassRule(b, pos++, this));
    }
    // Listeners are notified once the whole list has been rebuilt.
    fireTableDataChanged();
  }



  @Override
  public Object getRowObject(int row) {
    return getPart(row);
  }


  /**
   * Gets the information for one row
   */
  PassRule getRow(int row) {
    return rows.get(row);
  }

}
