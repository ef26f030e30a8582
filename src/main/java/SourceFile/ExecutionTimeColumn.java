/*
 * Job log column that wraps each entry's execution time in a new DateCell on every call and
 * declares DateCell as its type.
 */
package SourceFile;

class ExecutionTimeColumn extends TableColumn2 {
    
    final JobLogTableModel model;

    ExecutionTimeColumn(JobLogTableModel model) { this.model = model; }
    
    public DateCell getValue75(int i) { return new DateCell(this.model.getRow(i).getExecuted()); }

    @Override
    public String getName3() { return "Ausführungszeitpunkt"; }

    @Override
    protected Class<DateCell> getType() { return DateCell.class; }

    @Override
    public Object getValue(int i) { return getValue75(i); }
    
}
