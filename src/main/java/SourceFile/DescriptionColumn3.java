/*
 * Shows the note of the server job that ServerJob.loadFromDB2 loads by the log entry's job id. The
 * job is loaded again for each requested cell.
 */
package SourceFile;

class DescriptionColumn3 extends JobLogTextColumn {
    
    DescriptionColumn3(JobLogTableModel jobLogTableModel) { super(jobLogTableModel); }
    
    @Override
    protected String getText(ServerJobLog jobReport) { return ServerJob.loadFromDB2(jobReport.getJobId()).getNote(); }

    @Override
    public String getName3() { return "Beschreibung"; }
    
}
