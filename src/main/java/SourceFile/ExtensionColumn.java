/*
 * Editable text column of the area table for an area's first free value, under the extension's
 * label; ArchiveModel adds it only when that label is non-null. An edit goes first to validate,
 * which hands the row's area and the input to the extension's validator. setValue then writes the
 * string to the area.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

class ExtensionColumn extends TableColumn2 {
    final ArchiveModel model;

    ExtensionColumn(ArchiveModel model) {
        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    public String getFreeValue1(int row) {
        return model.itemAt(row).getFreeValue1();
    }

    public void setFreeValue1(String value, int row) {
        model.itemAt(row).setFreeValue1(value);
    }

    @Override
    public String getName3() {
        return Initializer.getExtensions().getFreeValue1Label();
    }


    @Override
    public int getDefaultWidth() {
        return 150;
    }

    public int getMaxLength() {
        return 300;
    }

    protected String validateFreeValue1(int row, String input) {
        Area2 area2 = model.itemAt(row);
        return Initializer.getExtensions().validateFreeValue1(area2, input);
    }


    /**
     * The cast expects the editor to supply a String; the extension's result is returned unchanged
     * as the validation result.
     */
    @Override
    protected String validate(int rowIndex, Object aValue) {
        return validateFreeValue1(rowIndex, (String) aValue);
    }


    @Override
    public void setValue(Object aValue, int rowIndex) {
        setFreeValue1((String) aValue, rowIndex);
    }

    @Override
    public Object getValue(int rowIndex) {
        return getFreeValue1(rowIndex);
    }
}
