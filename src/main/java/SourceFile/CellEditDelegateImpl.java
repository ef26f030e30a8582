/*
 * Answers a renderer's per-row delegate question by asking the prefix column whether that row's
 * course uses the text editor.
 */
package SourceFile;

class CellEditDelegateImpl implements DelegateSwitch {

    final int row;
    final CodePlanPrefixColumn column;

    CellEditDelegateImpl(CodePlanPrefixColumn column, int row) {
        this.column = column;
        this.row = row;
    }

    @Override
    public boolean useDelegate() {
        return column.usesTextEditor(row);
    }
}
