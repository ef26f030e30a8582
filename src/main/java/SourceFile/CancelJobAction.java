/*
 * Marks the ServerJob held in the inherited value as canceled by the current user. It then reruns
 * the owning RunningJobPanel's shared check task at once, so the panel shows the new state without
 * waiting for the next timer tick.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

class CancelJobAction extends ParameterizedAction {
    final RunningJobPanel panel;

    CancelJobAction(RunningJobPanel panel2) {
        super();
        panel = panel2;
    }

    @Override
    public String getDescription() {
        return "Aufgabe abbrechen";
    }

    @Override
    public void execute() {
        // value must hold a ServerJob here, or the cast throws ClassCastException.
        var job = (ServerJob) value;
        var user = Application.getUser();
        job.markCanceled(user);
        // Nach dem Markieren des Job als abgebrochen wollen wir möglichst schnell die UI
        // aktualisieren
        panel.checkTask.execute();


    }

    @Override
    public String getName() {
        return "Aufgabe abbrechen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    @Nullable
    public String describeJob(ServerJob job) {

        return null;
    }

    @Override
    @Nullable
    public String check(Object pJob) {
        // describeJob returns null for any job, so check gives null for every ServerJob argument;
        // any other argument throws at the cast.
        return describeJob((ServerJob) pJob);
    }

}
