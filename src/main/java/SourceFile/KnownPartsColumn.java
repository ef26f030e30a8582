/*
 * Editable check-box column that maps each area's hidden flag. It appears in the area table on
 * QuestorPro installations, for managers or when the active project is hidden. validate decides
 * from the active project whether a change is allowed, and setValue then writes the flag to the
 * row's area.
 */
package SourceFile;

class KnownPartsColumn extends TableColumn2 {
    final ArchiveModel model;

    KnownPartsColumn(ArchiveModel model) {
        this.model = model;
    }

    @Override
    protected Class<Boolean> getType() {
        return Boolean.class;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * The column's value is the area's hidden flag itself, read fresh on each call.
     */
    public Boolean getKnownParts(int row) {
        return model.itemAt(row).isHidden();
    }

    public void setKnownParts(Boolean value, int row) {
        model.itemAt(row).setHidden(value);
    }

    @Override
    public String getName3() {
        return Messages.getString("areaeditor.knownparts");
    }


    @Override
    protected int getDefaultWidth() {
        return 50;
    }

    /**
     * The rules apply in order. The root project may change any row, and another project may not
     * change its own row. A project may change other rows only if it is hidden itself. Example: a
     * non-hidden project A editing child B gets the second message, while a hidden A editing B is
     * accepted. The new value itself is never examined.
     */
    protected String validateKnownParts(int row, Boolean value) {
        Area2 active = Application.getProject();
        if (active.equals(Area2.getRoot())) {
            return null;
        }
        if (model.itemAt(row).equals(active)) {
            return "Für diesen Teilbereich darf dieser Wert nur von der Koordination geändert werden.";
        }
        if (!active.isHidden()) {
            return "Sie dürfen diesen Wert für diesen Teilbereich nicht ändern, da der übergeordnete Teilbereich die Befragtenart \"" + ParticipantType.KNOWN_SUPERTYPE.getDisplayText() + "\" nicht verwenden darf.";
        }
        return null;
    }

    @Override
    protected String validate(int rowIndex, Object aValue) {
        return validateKnownParts(rowIndex, (Boolean) aValue);
    }

    @Override
    public void setValue(Object aValue, int rowIndex) {
        setKnownParts((Boolean) aValue, rowIndex);
    }

    @Override
    public Object getValue(int rowIndex) {
        return getKnownParts(rowIndex);
    }
}
