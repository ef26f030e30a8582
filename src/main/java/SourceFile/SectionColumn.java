/*
 * Column that shows the list title of the parameter group each setting came from; it is added only
 * when the model holds more than one group.
 */
package SourceFile;

class SectionColumn extends TableColumn2 {
    final DbParamsTableModel owner;

    SectionColumn(DbParamsTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return "Abschnitt";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getText(int row) {
        // Depends on load having put every field into fieldGroups.
        return owner.fieldGroups.get(owner.fields[row]).listTitle();
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
