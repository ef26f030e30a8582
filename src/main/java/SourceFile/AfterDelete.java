package SourceFile;

public interface AfterDelete {
    /**
     * Called once the delete has been committed.
     */
    void afterDelete();

    /**
     * Same as {@link #afterDelete()}.
     */
    default void run() {
        afterDelete();
    }

    /**
     * Same as {@link #afterDelete()}.
     */
    default void execute() {
        afterDelete();
    }
}
