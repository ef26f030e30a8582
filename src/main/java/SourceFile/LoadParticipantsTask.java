/*
 * Wraps Participant.loadAllParticipants for one evaluation as an action task that may be
 * cancelled. It hands the loader itself and the numbers 0 and 100, and asks for a delayed progress
 * dialog.
 */
package SourceFile;

/**
 * Lade Befragtendaten als <code>ActionTask</code>.
 */

class LoadParticipantsTask extends ActionTask {
    private Evaluation project;
    public LoadParticipantsTask(Evaluation project)
    {
        this.project=project;
    }

    @Override
    public void execute()
    {
        Participant.loadAllParticipants(project, this, 0, 100);
    }
    @Override
    public boolean cancelable()
    {
        return true;
    }

    @Override
    public String getName()
    {
        return "Lade Befragtendaten";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}
