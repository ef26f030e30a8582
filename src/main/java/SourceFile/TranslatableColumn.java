/*
 * Column that shows ja or nein depending on whether each setting is internationalized, with width
 * values of 30 as default, 90 and 150 on screen.
 */
package SourceFile;

class TranslatableColumn extends TableColumn2 {
    final DbParamsTableModel owner;

    TranslatableColumn(DbParamsTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return "Übersetzbar";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getText(int row) {
        return owner.fields[row].isInternationalized() ? "ja" : "nein";
    }

    @Override
    public int getDefaultWidth() {
        return 30;
    }

    @Override
    protected int getWidth() {
        return 90;
    }

    @Override
    public int getScreenWidth() {
        return 150;
    }

    @Override
    public boolean isCellEditable(int row) {
        // Records the clicked row for ValueColumn's two-click editing before the inherited check
        // runs.
        owner.editingRow = row;

        return super.isCellEditable(row);
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
