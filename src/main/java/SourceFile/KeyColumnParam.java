/*
 * Table column that shows, for each row, the name of the owning model's field at the same index,
 * as a string.
 */
package SourceFile;

class KeyColumnParam extends TableColumn2 {
    final WebMessagesDbParamList owner;

    KeyColumnParam(WebMessagesDbParamList model) {
        owner = model;
    }

    public String getKeyAt(int row) {
        // The row must lie within owner.fields, otherwise the array access throws.
        return owner.fields[row].getName();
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
        return getKeyAt(row);
    }
}
