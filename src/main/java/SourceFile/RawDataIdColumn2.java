/*
 * Integer column showing each record's id; it is the first column the raw data model builds.
 */
package SourceFile;

public class RawDataIdColumn2 extends TableColumn2 {
    
    final RawDataTableModel model;

    protected RawDataIdColumn2(RawDataTableModel model) { this.model = model; }
    
    public Integer getValue67(int i) { return model.getRow(i).getId(); }
    
    @Override
    public String getName3() { return "Rohdaten-ID"; }

    @Override
    protected Class<Integer> getType() { return Integer.class; }

    @Override
    public Object getValue(int i) { return getValue67(i); }
    
}
