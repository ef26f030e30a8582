package SourceFile;

/**
 * Abstract class representing the result of a mail job.
 * Provides methods to retrieve the report and the associated message.
 */
public abstract class MailJobResult {
    /**
     * Outcome code of the run, read together with the message.
     */
    public abstract JobState getReport();
    public abstract String getMessage();
}
