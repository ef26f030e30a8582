/*
 * Editable column for each area's Klops API key setting, shown in ArchiveModel on Klops
 * installations in place of the users column. It adds a check, through
 * ArchiveModel.validateServerKey, that the key is not blank and is used by no other area.
 */
package SourceFile;

class KlopsApiKeyColumn extends SettingColumn {

    final ArchiveModel model;

    KlopsApiKeyColumn(ArchiveModel model) {
        super(model, SettingKey.KLOPS_API_KEY);
        this.model = model;
    }

    /**
     * Null means the key is accepted; otherwise the message from validateServerKey is shown.
     */
    protected String validateKey(int row, String value) {
        return ArchiveModel.validateServerKey(value, model.itemAt(row));
    }

    @Override
    protected String validate(int rowIndex, Object aValue) {
        return validateKey(rowIndex, (String) aValue);
    }
}
