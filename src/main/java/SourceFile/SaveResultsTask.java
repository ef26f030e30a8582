package SourceFile;

import java.util.logging.Level;

class SaveResultsTask extends ActionTask {

	final CrossesView view;

	SaveResultsTask(CrossesView view) {
        this.view = view;
    }

    /**
	 * Write all modified rec file and move them accordingly
	 */
    @Override
	public void execute() {
		CrossesView.logger.log(Level.FINE, "Executing cleanup");
		// do we have to do anything?
		if(view.pageFiles == null) return;

		// Must run before the caches are cleared, since saving reads the cached page data.
		view.saveDirtyFiles(this);

		// now throw everything out
		view.pageFiles = null;
		view.verificationStates.clear();
		view.items = null;
		view.imageCache.clear();
		synchronized(view.pageDataCache) {
			view.pageDataCache.clear();
		}
		view.itemCache.clear();
	}

	@Override
	public String getName() {
		return "Ergebnisse speichern";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
}
