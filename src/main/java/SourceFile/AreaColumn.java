/*
 * Read-only text column of the coordinator projects table: for each row it asks the model for the
 * project and shows the full name of that project's depth.
 */
package SourceFile;

class AreaColumn extends TableColumn2 {
    final CoordProjectTableModel model;

    AreaColumn(CoordProjectTableModel model) { this.model = model; }
    
    public String getValue64(int i) {
        return this.model.projectAt(i).getDepth().getFullName();
    }
    
    @Override
    public String getName3() { return "Teilbereich"; }

    @Override
    protected Class<String> getType() { return String.class; }

    @Override
    public Object getValue(int i) { return getValue64(i); }
}
