/*
 * Read-only column of the area table that lists the display names of each area's users.
 * ArchiveModel shows it only for unrestricted models on non-Klops installations.
 */
package SourceFile;

import one.util.streamex.StreamEx;

class UsersColumn extends TableColumn2 {
    final ArchiveModel model;

    UsersColumn(ArchiveModel model) {
        this.model = model;
    }

    @Override
    public String getName3() {
        return Messages.getString("areaview.users");
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * Joins the display names with "; " in the order getUsers returns them; an area with no users
     * shows an empty string.
     */
    public String getUserNames(int row) {
        return StreamEx.of(model.itemAt(row).getUsers()).map(User::getDisplayName).joining("; ");
    }

    @Override
    public Object getValue(int rowIndex) {
        return getUserNames(rowIndex);
    }
}
