package SourceFile;

/**
 * Confirmation dialog for canceling the running job; on confirm it runs CancelJobAction.
 */
public class CancelJobDialog extends ListConfirmDialog<ServerJob> {
    final RunningJobPanel panel;

    public CancelJobDialog(RunningJobPanel runningJobPanel) {
        super(new CancelJobAction(runningJobPanel), "Möchten Sie die laufende Aufgabe abbrechen?", "Aufgabe abbrechen", new JobFormatter(runningJobPanel));
        this.panel = runningJobPanel;
    }
}
