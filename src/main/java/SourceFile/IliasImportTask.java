/*
 * An ActionTask whose execute passes the owner's importTask, created by IliasImportAction, to
 * ActionRunner.execute, with an empty name and progress level DuplexMode.NONE.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

class IliasImportTask extends ActionTask {

	final KlausurView owner;
	IliasImportTask(KlausurView aOwner) {
		owner=aOwner;
	}

	@Override
	public void execute() {
		ActionRunner.execute(owner.importTask);
		
	}

	@Override
	public String getName() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}

}
