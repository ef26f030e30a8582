/*
 * Read-only column of the area table, added on QuestorPro installations, that shows the name of
 * each area's parent.
 */
package SourceFile;

class ParentColumn extends TableColumn2 {

    final ArchiveModel model;

    ParentColumn(ArchiveModel model) {
        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * A missing parent and the root area both yield the localized no-parent text, so areas
     * directly below the root show no parent name; any other parent shows getName6.
     */
    public String getParentName(int row) {
        Area2 parent = model.itemAt(row).getParent();
        if (parent == null || parent.equals(Area2.getRoot())) {
            return Messages.getString("areaeditor.noparent");
        }
        return parent.getName6();
    }

    @Override
    public String getName3() {
        return Messages.getString("areaeditor.parent");
    }

    @Override
    public Object getValue(int rowIndex) {
        return getParentName(rowIndex);
    }
}
