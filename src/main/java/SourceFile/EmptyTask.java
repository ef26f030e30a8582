/*
 * A do-nothing action task, returned instead of the saver while a catalog save is already running.
 */
package SourceFile;

class EmptyTask extends ActionTask {

	/**
	 * The perspective argument is ignored.
	 */
	EmptyTask(CatalogPerspective cp) {
		
	}

	@Override
	public void execute() {
		
	}

	@Override
	public String getName() {
		
		return null;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
