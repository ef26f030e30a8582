/*
 * Continues Save once the commit is done: asks for a file when none is set, forcing removal of the
 * unnamed backup, then saves through onBeforeAction, which does nothing if the chooser was
 * cancelled.
 */
package SourceFile;

class SaveFinishedListener implements ActionFinishedListener {

	final DatabaseWindow owner;

	SaveFinishedListener(DatabaseWindow window) {
		owner = window;
	}

	@Override
	public void actionFinished() {
		if (owner.file == null) {
			owner.file = owner.chooseFile(null, null, false);
			if (owner.file != null) {
				owner.saveTask.setForceBackupPath(true);
			}
		}
		owner.onBeforeAction((QuestionnaireStorageType) null);
	}
}
