package SourceFile;

/**
 * Wird bei jedem Fortschrittsschritt aufgerufen.
 *
 */
public interface ProgressTicker {
    /**
     * Called once for each step.
     */
    void update();
}
