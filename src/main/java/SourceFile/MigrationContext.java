package SourceFile;

/**
 * What a {@link Migration} can report back while it runs: the schema update hands its progress
 * dialog in here, or {@code null} when no dialog is shown.
 */
public interface MigrationContext {

    /**
     * Shows the progress of the running migration.
     *
     * @param msg  text describing the current step
     * @param perc progress in percent (0 - 100)
     */
    void setProgress(String msg, int perc);
}
