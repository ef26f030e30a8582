/*
 * Handles the choose-file button of one LanguageImagePanel. Once the user approves a file with an
 * image MIME type, a temp copy of it is shown in that panel's preview. The owning
 * MultiLanguageImageEditor is then repainted and its listener notified. Finally the border is
 * recomputed with the chooser treated as enabled, which turns it gray because a file is now set.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JFileChooser;

class LanguageImageChooseAction implements ActionListener {
	final JFileChooser				chooser;
	final MultiLanguageImageEditor	editor;
	final LanguageImagePanel panel;

	LanguageImageChooseAction(LanguageImagePanel panel, JFileChooser chooser, MultiLanguageImageEditor editor) {
		this.panel = panel;
		this.chooser = chooser;
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		int returnVal = chooser.showOpenDialog(editor.getPanel());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();

			if (MimeTypes.getImageMimeType(file) == null) {
				ComponentFactory.showError(Messages.getString("imageeditor.er.wrongimageformat"));  //$NON-NLS-1$
				return;
			}

			// copy the file
			try {
				// The temp file keeps the original extension, taken from the last dot onward; on
				// an IOException the error is logged and the original file is used.
				File tempFile = TempFiles.createTempFile("zensus", file.getName().substring(file.getName().lastIndexOf(".")));  //$NON-NLS-1$ //$NON-NLS-2$
				Stuff.copyFile(file, tempFile);
				file = tempFile;
			} catch (IOException ioe) {
				MultiLanguageImageEditor.LOGGER.log(Level.SEVERE, "Could not write temp file", ioe); //$NON-NLS-1$
			}

			panel.imageField.setFile(file);
			editor.getPanel().repaint();

			if (editor.listener != null) {
				editor.listener.valueChanged();
			}
			
			// Passing true here gives a red border only if the preview still has no file.
			panel.updateBorder(true);

		}

	}

}
