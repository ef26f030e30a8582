/*
 * Text column of the raw data table that shows each record's group through its toString. The raw
 * data model adds it only when areas are enabled and the participant setting is ANONYMOUS_GROUPS.
 */
package SourceFile;

/**
 * Displays the group of a raw data record.
 */
public class GroupColumn2 extends TableColumn2 {
    
    final RawDataTableModel model;

    protected GroupColumn2(RawDataTableModel model) { this.model = model; }
    
    public String getValue66(int i) { return this.model.getRow(i).getGroup().toString(); }

    @Override
    public String getName3() { return "Gruppe"; }

    @Override
    protected Class<String> getType() { return String.class; }

    @Override
    public Object getValue(int i) { return getValue66(i); }
    
}
