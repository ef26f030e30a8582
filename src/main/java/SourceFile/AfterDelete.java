package SourceFile;

public interface AfterDelete {
    /**
     * Called once the delete has been committed.
     */
    void afterDelete();
}
