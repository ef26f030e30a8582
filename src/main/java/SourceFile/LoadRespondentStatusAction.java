/*
 * Cancelable background task, labelled "Befragtenstatus laden", that reloads the status of all
 * participants from the current database, reporting progress through itself in a single progress
 * dialog.
 */
package SourceFile;

public class LoadRespondentStatusAction extends ActionTask {
    @Override
    public void execute() throws AbortException {
        Evaluation db = Application.getDatabase();
        Participant.reloadAll(db, this, 0, 100, 0, 100);
    }

    @Override
    public boolean cancelable() {
        return true;
    }

    @Override
    public String getName() {
        return "Befragtenstatus laden";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }
}
