/*
 * Import summary that, after RecoImportSummary's own handling, starts and refreshes the view
 * registry reached through the listener's owning dialog.
 */
package SourceFile;

class   ImageFileChangedImportSummary extends RecoImportSummary {

	final ImageFileChangedReloadListener owner;

	ImageFileChangedImportSummary(ImageFileChangedReloadListener listener, ViewRegistry viewRegistry, RecognitionTask recognitionTask) {
		super(viewRegistry, recognitionTask);
		owner = listener;
	}

	@Override
	public void actionFinished() {
		super.actionFinished();
		owner.owner.viewRegistry.start();
		owner.owner.viewRegistry.refresh3();
	}
}
