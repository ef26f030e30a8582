/*
 * Table column, named "Schlüssel", whose String values are parameter names read by row index from
 * the owning model's items array.
 */
package SourceFile;

class KeyColumn extends TableColumn2 {
    final WebMessageParamsTableModel owner;

    KeyColumn(WebMessageParamsTableModel owner) {
        this.owner = owner;
    }

    public String getParamName(int row) {
        return owner.items[row].getName();
    }

    @Override
    public String getName3() {
        return "Schlüssel";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public Object getValue(int row) {
        return getParamName(row);
    }
}
