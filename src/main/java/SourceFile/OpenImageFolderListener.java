/*
 * Action listener that lets the user pick a directory for ImageLoader to search first. It stores
 * the choice and reports the result in a dialog.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class OpenImageFolderListener implements ActionListener {
	@SuppressWarnings("unused")
   OpenImageFolderListener(Application model) {

	}

   @Override
   public void actionPerformed(ActionEvent e) {
		final ScanInputFileSetting sf = new ScanInputFileSetting(FileDialogMode.OPEN_DIR, null);
		final String searchDir = ImageLoader.getSearchDir();
		
		// The current search directory, when one is set, is passed to the setting before the
		// chooser is shown.
		if (searchDir != null) {
			sf.getDeleteErrorMessage(searchDir);
		}
		sf.show();
		final File file = sf.getSelectedFile();
		// A cancelled chooser stores null as well. The dialog then reports a classpath-only
		// search.
		ImageLoader.setSearchDir(file);

		SwingHelpers.showFrameDialog("Such-Ordner für das Laden von Bildern",
				file != null ? "Der ImageLoader sucht ab sofort zuerst hier:" + file.getAbsolutePath()
						: "Der ImageLoader sucht nur in seinem internen Classpath.", false, AppFrame.getFrame());
   }

}
