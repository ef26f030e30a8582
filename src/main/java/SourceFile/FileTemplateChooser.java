/*
 * Base for choosing a template file and storing it against a parameter. Clicking the choose button
 * opens a file dialog; the selected file goes to the subclass's createTask, the task is queued
 * with ActionRunner, and a TemplateSaveListener attached to it writes the file through the
 * persister when the task finishes. The stored MIME type comes from readContent, and the
 * description from getFileDescription.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.io.File;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public abstract class FileTemplateChooser {
	final static Logger LOGGER = Logger.getLogger(FileTemplateChooser.class.getName());
	protected JPanel panel = new ScrollablePanel();
	JButton chooseButton;
	ImageParameter target;
	TextStore targetParameter;
	private JFileChooser fileChooser;

	public JComponent getComponent() {
		return panel;
	}

	protected abstract FileFilter createFileFilter();

	protected abstract String getFileDescription(File file);

	/**
	 * Components are built only on the first call. Later calls update target and its parameter,
	 * which the button lambda reads.
	 */
	public void init(ImageParameter persister, TextStore parameter) {
		this.target = persister;
		this.targetParameter = parameter;
		if (chooseButton == null) {
			chooseButton = ComponentFactory.createButton(Messages.getString("filechooser.choose.file"));
			panel.add(chooseButton);
			fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setFileFilter(createFileFilter());
			// The listener reads target and targetParameter when the button is clicked, not when
			// it is created, so later init calls take effect.
			chooseButton.addActionListener(e -> {
				if (fileChooser.showOpenDialog(Application.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					ActionTask task = createTask(file);
					ActionRunner.enqueueAction(task);
					// The save listener gets the target and parameter as they are at the moment of
					// the click.
					task.setFinishedListener(new TemplateSaveListener(this, target, targetParameter, file, task));
				}
			});
		}
	}

	protected abstract ActionTask createTask(File file);

	public void setButtonEnabled(boolean enabled) {
		// Does nothing until init has created the button.
		if (chooseButton != null)
			chooseButton.setEnabled(enabled);
	}

	protected String readContent(File file) {
		// Returns the file's MIME type, which is stored along with the file.
		return MimeTypes.getMimeType(file);
	}
}
