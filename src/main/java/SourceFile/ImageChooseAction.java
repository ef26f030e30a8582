/*
 * Handles the choose-file button of an ImageEditor. It opens the file dialog, rejects files
 * without an image MIME type, lets the user crop the image, and puts the result into the editor's
 * preview. If the editor has a question id, the file also becomes that question's image for the
 * canonical language, and the editor's change listener is notified last.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JFileChooser;

class ImageChooseAction implements ActionListener {
	final JFileChooser	chooser;
	final ImageEditor	editor;

	ImageChooseAction(ImageEditor editor, JFileChooser chooser) {
		this.editor = editor;
		this.chooser = chooser;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// When isFileRequired returns false the click is ignored, so OptionalImageEditor and
		// TypedImageEditor never open the dialog.
		if (!editor.isFileRequired())
			return;

		int returnVal = chooser.showOpenDialog(editor.getPanel());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();

			if (MimeTypes.getImageMimeType(file) == null) {
				ComponentFactory.showError(Messages.getString("imageeditor.er.wrongimageformat")); //$NON-NLS-1$
				return;
			}

			file.getName();

			// A null result from the crop step ends the action without changing the editor.
			File cutFile = ComponentFactory.cropImage(file, 17, 22);

			if (cutFile == null)
				return;

			// copy the file
			if (cutFile.equals(file)) {
				// Cropping returned the same file, so a temp copy is made and the editor holds the
				// copy instead of the user's file; on an IOException the error is logged and the
				// original file is used.
				try {
					File tempFile = TempFiles.createTempFile("zensus", FileSelector.getExtension(file.getName())); //$NON-NLS-1$
					Stuff.copyFile(file, tempFile);
					cutFile = tempFile;
				} catch (IOException ioe) {
					ImageEditor.LOGGER.log(Level.SEVERE, "Could not write temp file", ioe); //$NON-NLS-1$
				}
			}

			file = cutFile;

			editor.imagePreview.setFile(file);
			editor.scaleSlider.update();
			editor.getPanel().repaint();

			if (editor.questionId != null) {
				Frage q = Frage.forId(editor.questionId);
				q.setImage(Language.CANONICAL_LANGUAGE, file);
			}

			if (editor.listener != null) {
				editor.listener.valueChanged();
			}

		}

	}

}
