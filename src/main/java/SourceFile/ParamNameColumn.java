/*
 * Column that shows each setting's name in a DbParamsTableModel.
 */
package SourceFile;

class ParamNameColumn extends TableColumn2 {
    final DbParamsTableModel owner;

    ParamNameColumn(DbParamsTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return "Name";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getText(int row) {
        return owner.fields[row].getName();
    }

    @Override
    public boolean isCellEditable(int row) {
        // Marks the row as clicked before deferring to the inherited check, so a following click
        // on the same row's value cell can start editing.
        owner.editingRow = row;

        return super.isCellEditable(row);
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
