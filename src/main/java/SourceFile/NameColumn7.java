/*
 * Text column of the raw data table showing the name of the survey a record belongs to, under a
 * header taken from Course.getTermName().
 */
package SourceFile;

/**
 * Displays the course title.
 */
public class NameColumn7 extends TableColumn2 {
    
    final RawDataTableModel model;

    protected NameColumn7(RawDataTableModel model) { this.model = model; }
    
    public String getValue73(int i) {
        return model.getRow(i).getSurvey().getName15();
    }

    @Override
    public String getName3() { return Course.getTermName(); }

    @Override
    protected Class<String> getType() { return String.class; }

    @Override
    public Object getValue(int i) { return getValue73(i); }
    
}
