/*
 * Editable name column of the area archive table. It reads and writes the name of the Area2 at
 * each row through the ArchiveModel and takes its header from the model's title. validate passes
 * input to validateName, which returns an error text or null. setValue passes it to setName.
 */
package SourceFile;

import de.talvano.common.Stuff;

class NameColumn9 extends TableColumn2 {

    final ArchiveModel model;

    NameColumn9(ArchiveModel model) {
        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getName(int row) {
        return model.itemAt(row).getName6();
    }

    public void setName(String value, int row) {
        model.itemAt(row).setName(value);
    }

    @Override
    public String getName3() {
        return model.title;
    }


    /**
     * Rules in order: not empty, no renaming a training area out of training while over the
     * instance limit, and no name already used by another area.
     */
    protected String validateName(int row, String input) {
        // Empty input stops here, so the later rules always see a non-empty name.
        String error = Stuff.validateNotEmpty(input, Messages.getString("areaeditor.name"));
        if (error != null) {
            return error;
        }

        Area2 area = model.itemAt(row);
        // Prefix check is case-insensitive via locale lowercasing, so only the "schulung" prefix
        // counts.
        if (!Area2.isWithinInstanceLimit()
                && Messages.toLowerCaseLocale(area.getName6()).startsWith("schulung")
                && !Messages.toLowerCaseLocale(input).startsWith("schulung")) {
            // Example: while the instance limit is exceeded, renaming "Schulung Nord" to "Nord" is
            // refused, but "schulung nord" passes. Within the limit, this rule never refuses.
            return "Der Schulungsteilbereich darf nicht in einen Nichtschulungsteilbereich umbenannt werden, da sonst die erlaubte Anzahl an Teilbereichen überschritten würde.";
        }
        // The area itself is passed so keeping its own name does not count as a duplicate.
        if (Area2.findByName(input, area) != null) {
            return Messages.getString("areaeditor.er.nameexists");
        }
        return null;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public int getDefaultWidth() {
        return 100;
    }

    public int getMaxLength() {
        return 50;
    }


    @Override
    protected String validate(int rowIndex, Object aValue) {
        // A value that is not a String fails here with a ClassCastException before any rule runs.
        return validateName(rowIndex, (String) aValue);
    }


    @Override
    public void setValue(Object aValue, int rowIndex) {
        setName((String) aValue, rowIndex);
    }

    @Override
    public Object getValue(int rowIndex) {
        return getName(rowIndex);
    }
}
