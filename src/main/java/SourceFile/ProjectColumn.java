/*
 * Error log column showing the evaluation an entry belongs to, under a header that depends on
 * which product Initializer reports.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

class ProjectColumn
extends TableColumn2 {
    final ErrorLogTableModel table;

    ProjectColumn(ErrorLogTableModel model) {
        this.table = model;
    }

    @Override
    public String getName3() {
        if (Initializer.isQuestorPro()) {
            return "Projekt";
        }
        if (Initializer.isKlops()) {
            return "Prüfung";
        }
        return "Evaluation";
    }

    public String getProjectText(int row) {
        Evaluation evaluation = this.table.getRow(row).getEvaluation();
        // Uses the evaluation's text only when it exists with both an id and a number; otherwise
        // the cell shows "<gelöscht>".
        return evaluation != null && evaluation.getId() != null && evaluation.getNumber() != null ? evaluation.toString() : "<gelöscht>";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public Object getValue(int row) {
        return this.getProjectText(row);
    }
}
