/*
 * Job log text column that loads the server job by the entry's job id and shows the name of its
 * type.
 */
package SourceFile;

class TaskTypeColumn extends JobLogTextColumn {
    
    TaskTypeColumn(JobLogTableModel jobLogTableModel) { super(jobLogTableModel); }

    @Override
    protected String getText(ServerJobLog jobReport) { 
        return ServerJob.loadFromDB2(jobReport.getJobId()).getType().getName();
    }

    @Override
    public String getName3() { return "Aufgabentyp"; }
    
}
