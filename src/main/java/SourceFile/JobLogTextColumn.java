package SourceFile;

/**
 * A text column of the job log table; each subclass turns a log entry into its text through
 * {@link #getText(ServerJobLog)}.
 */
public abstract class JobLogTextColumn extends TableColumn2<String> {
    final JobLogTableModel model;

    protected JobLogTextColumn(JobLogTableModel model) { this.model = model; }

    protected ServerJobLog getRow(int i) { return this.model.getRow(i); }

    @Override
    protected Class<String> getType() { return String.class; }

    /**
     * @return the text of this column for the given log entry
     */
    protected abstract String getText(ServerJobLog log);

    @Override
    public String getValue(int i) { return getText(getRow(i)); }

}
