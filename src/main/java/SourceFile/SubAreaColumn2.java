/*
 * Error log column showing the area of each entry under the header "Teilbereich".
 */
package SourceFile;

class SubAreaColumn2
extends TableColumn2 {
    final ErrorLogTableModel table;

    SubAreaColumn2(ErrorLogTableModel model) {
        this.table = model;
    }

    @Override
    public String getName3() {
        return "Teilbereich";
    }

    public String getSubAreaText(int row) {
        Area2 area = this.table.getRow(row).getArea();
        // Falls back to "<gelöscht>" when the area is missing or lacks either an id or a number.
        return area != null && area.getId() != null && area.getNumber() != null ? area.toString() : "<gelöscht>";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public Object getValue(int row) {
        return this.getSubAreaText(row);
    }
}
