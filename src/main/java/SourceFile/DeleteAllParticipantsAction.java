/*
 * Runs as an action task that passes every participant in the database to detachParticipants, then
 * refreshes all views and the participants tab's active view, with a delayed progress dialog.
 */
package SourceFile;

/**
 * Deletes all participants from the database.
 */
public class DeleteAllParticipantsAction extends ActionTask {

	final ParticipantsTab tab;

	public DeleteAllParticipantsAction(ParticipantsTab tab) {
		super();
		this.tab = tab;
	}

	@Override
	public void execute() {
		KlausApplication.detachParticipants(KlausApplication.getDatabase().getParticipants(), false);

		Application.refreshAll();

		tab.getActiveView().refresh();
	}

	@Override
	public String getName() {
		return Messages.getString("klausparticipants.in.deleting.all"); //$NON-NLS-1$
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
}
