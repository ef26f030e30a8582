/*
 * Job log text column showing the note stored on the log entry itself, without loading the job.
 */
package SourceFile;

class NoteColumn2 extends JobLogTextColumn {
    
    NoteColumn2(JobLogTableModel jobLogTableModel) { super(jobLogTableModel); }

    @Override
    protected String getText(ServerJobLog jobReport) { return jobReport.getNote(); }

    @Override
    public String getName3() { return "Notiz"; }
    
}
