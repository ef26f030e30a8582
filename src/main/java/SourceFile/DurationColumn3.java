/*
 * Job log column that turns the entry's duration in milliseconds into a ResponseTime. An entry
 * without a duration gives a null cell instead of a zero time.
 */
package SourceFile;

class DurationColumn3 extends TableColumn2 {
    
    final JobLogTableModel model;

    DurationColumn3(JobLogTableModel model) { this.model = model; }
    
    public ResponseTime getValue74(int i) {
        Integer millis = model.getRow(i).getDurationMillis();
        return millis==null? null: new ResponseTime(millis);
    }

    @Override
    public String getName3() { return "Dauer"; }

    @Override
    protected Class<ResponseTime> getType() { return ResponseTime.class; }

    @Override
    public Object getValue(int i) { return getValue74(i); }
    
}
