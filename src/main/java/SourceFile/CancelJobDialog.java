package SourceFile;

import java.util.List;

/**
 * Confirmation dialog for canceling the running job; on confirm it runs CancelJobAction.
 */
public class CancelJobDialog extends ListConfirmDialog<ServerJob> {
    final RunningJobPanel panel;

    public CancelJobDialog(RunningJobPanel runningJobPanel) {
        super(new CancelJobAction(runningJobPanel), "Möchten Sie die laufende Aufgabe abbrechen?", "Aufgabe abbrechen", new JobFormatter(runningJobPanel));
        this.panel = runningJobPanel;
    }

    /**
     * Sets the jobs that the dialog offers to cancel, before it is run.
     */
    public void setItems(List<ServerJob> jobs) {
        this.value = jobs;
    }
}
