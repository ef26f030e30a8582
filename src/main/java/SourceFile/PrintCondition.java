package SourceFile;

/**
 * Notification if selectors and settings should be reset or displayed. <code>true</code> if action should be executed.
 *
 *
 */
interface PrintCondition {

    /**
     * Returns true if the reset or display action should run; evaluated again on every refresh or
     * reload.
     */
    boolean action();
}
