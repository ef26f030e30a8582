/*
 * Task that hands a file's absolute path to the platform opener, titled from the manual-action
 * message key, with a delayed progress dialog.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;

class OpenFileAction extends ActionTask {
   final File file;

	OpenFileAction(Application model, File file) {
	   this.file = file;
    }

	@Override
    public void execute() {
	   // file must be non-null; the constructor does not check it.
	   final String absolutePath = file.getAbsolutePath();
	   Stuff.openFile(absolutePath);
    }

	@Override
	public String getName() {
		return Messages.getString("mainscreen.main.manualaction.title");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
}
