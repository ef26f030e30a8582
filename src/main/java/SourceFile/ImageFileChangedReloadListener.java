/*
 * When an action finishes, this listener points the owning dialog's recognition task at the
 * current page store and attaches a summary that restarts and refreshes the view registry. It also
 * attaches an empty error listener and then enqueues the task. These are the same steps as the
 * dialog's inline cleanup listener.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

class   ImageFileChangedReloadListener implements ActionFinishedListener {

	final ImageFileChangedDialog owner;

	ImageFileChangedReloadListener(ImageFileChangedDialog owner){
		this.owner = owner;
	}

	@Override
	public void actionFinished() {
		owner.recognitionTask.setPageStore(Application.getPageStore());
		owner.recognitionTask.setFinishedListener(new RecoImportSummary(owner.viewRegistry, owner.recognitionTask) {
			@Override
			public void actionFinished() {
				super.actionFinished();
				owner.viewRegistry.start();
				owner.viewRegistry.refresh3();
			}
		});

		owner.recognitionTask.setErrorListener(new ErrorListener() {
			@Override
			public void actionError(String message, Throwable error) {
			}
		});
		ActionRunner.enqueueAction(owner.recognitionTask);
	}
}
