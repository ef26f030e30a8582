/*
 * Queued task that clears the scan directories' PNG directory, shown with a delayed progress
 * dialog.
 */
package SourceFile;

class RemoveTempFilesAction extends ActionTask {
	RemoveTempFilesAction(ScanDirView owner) {
		
	}

	@Override
	public void execute() {
		Application.getScanDirectories().clearPngDir();
	}

	@Override
	public String getName() {
		return Messages.getString("recosourceview.remove.temp.files");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
}
