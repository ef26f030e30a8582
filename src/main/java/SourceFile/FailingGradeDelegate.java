/*
 * useDelegate returns the inverse of FailingGradeColumn.isCellEditable for one row; the column
 * field holds that row index.
 */
package SourceFile;

class FailingGradeDelegate implements DelegateSwitch {

    final int column;
    final FailingGradeColumn owner;


    FailingGradeDelegate(FailingGradeColumn owner, int column) {
      this.owner = owner;
      this.column = column;
    }

    @Override
    public boolean useDelegate() {
      return !owner.isCellEditable(column);
    }
  }
