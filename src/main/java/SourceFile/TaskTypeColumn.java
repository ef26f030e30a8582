package SourceFile;

class TaskTypeColumn extends JobLogTextColumn {
    
    TaskTypeColumn(JobLogTableModel jobLogTableModel) { super(jobLogTableModel); }

    @Override
    protected String getText(JobReport jobReport) { 
        // Loads the job from the database for every cell.
        return Job.loadFromDB2(jobReport.getJobId()).getType().getName();
    }

    @Override
    public String getName3() { return "Aufgabentyp"; }
    
}
