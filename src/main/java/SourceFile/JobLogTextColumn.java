package SourceFile;

public abstract class JobLogTextColumn extends ColumnBase {
    final JobLogTableModel model;

    protected JobLogTextColumn(JobLogTableModel model) { this.model = model; }

    protected ServerJobLog getRow(int i) { return this.model.getRow(i); }

    @Override
    protected Class<String> getType() { return String.class; }

    /**
     * Returns the row's report as the text source; subclasses turn it into text through
     * getText(JobReport).
     */
    @Override
    protected DbEntity getText(int i) { return this.getRow(i); }
    
}
