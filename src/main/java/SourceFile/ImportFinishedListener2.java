/*
 * Finish hook for the import wizard that re-runs the dialog's onShow, reloading the referee flags
 * from the courses and the table's rows.
 */
package SourceFile;

class ImportFinishedListener2 implements ActionFinishedListener {
	final GroupAssignmentView owner;

	ImportFinishedListener2(final GroupAssignmentView owner) {
		this.owner = owner;
	}

	@Override
	public void actionFinished() {
		owner.dialog.onShow();
	}
}
