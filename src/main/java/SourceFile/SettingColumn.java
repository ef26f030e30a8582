/*
 * Editable text column bound to one SettingKey of each area. The header is the key's label,
 * reading returns the area's attribute for that key, and setValue writes the edited string back.
 * It does not override validate; KlopsApiKeyColumn extends it with a key check.
 */
package SourceFile;

class SettingColumn extends TableColumn2 {

    final ArchiveModel model;

    /**
     * Fixed at construction, so every row of this column reads and writes the same attribute.
     */
    final private SettingKey key;

    SettingColumn(ArchiveModel model, SettingKey key) {
        this.model = model;
        this.key = key;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    public String getAttributeValue(int row) {
        return model.itemAt(row).getAttribute(key);
    }

    public void setAttributeValue(String value, int row) {
        model.itemAt(row).setAttribute(key, value);
    }

    @Override
    public String getName3() {
        return key.getLabel();
    }

    @Override
    public void setValue(Object aValue, int rowIndex) {
        setAttributeValue((String) aValue, rowIndex);
    }

    @Override
    public Object getValue(int rowIndex) {
        return getAttributeValue(rowIndex);
    }
}
