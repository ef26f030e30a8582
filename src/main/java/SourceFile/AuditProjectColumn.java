/*
 * Supplies the project column of the audit table, filled from each entry's describeEvaluation
 * text; the header is "Projekt" or "Evaluation" depending on an Initializer flag.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

class AuditProjectColumn extends TableColumn2 {
  AuditProjectColumn(AuditLogTableModel model) {
    this.model = model;
  }

  @Override
  public String getName3() {
    if (Initializer.isQuestorPro()) return "Projekt";
    return "Evaluation";
  }

  public String getProjectName(int index) {
    return model.getEntry(index).describeEvaluation();
  }

  @Override
  protected Class<String> getType() {
    return String.class;
  }

  @Override
  public Object getValue(int row) {
    return getProjectName(row);
  }

  final AuditLogTableModel model;
}
