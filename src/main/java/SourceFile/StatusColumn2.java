/*
 * Job log text column showing the display name of each log entry's state.
 */
package SourceFile;

class StatusColumn2 extends JobLogTextColumn {
    
    StatusColumn2(JobLogTableModel jobLogTableModel) { super(jobLogTableModel); }
    
    @Override
    protected String getText(ServerJobLog jobReport) { return jobReport.getState().getDisplayName(); }
    
    @Override
    public String getName3() { return "Status"; }
    
}
