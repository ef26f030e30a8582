/*
 * Offers two save buttons beside the inherited file-choice button: one writes the bundled default
 * template resource to a user-chosen file, the other writes the template currently stored for the
 * parameter. init must run before either button exists, and it calls super.init first, so the
 * panel holds the choose button, then the default button, then the current button. Subclasses
 * supply the suggested file name and the resource path. Write failures are logged and shown as an
 * error dialog instead of being thrown.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.apache.commons.io.FileUtils;

public abstract class BuiltinTemplateChooser extends FileTemplateChooser {

	private final static Logger LOGGER2 = Logger.getLogger(BuiltinTemplateChooser.class.getName());
	protected JButton copyDefaultButton;
	protected JButton copyCurrentButton;
	/**
	 * Updated on every init call and read only when the current-template button is clicked, so the
	 * click uses the latest persister and parameter.
	 */
	private ImageParameter currentPersister;
	private TextStore currentParameter;

	@Override
	public void init(ImageParameter persister, TextStore parameter) {
		super.init(persister, parameter);
		currentPersister = persister;
		currentParameter = parameter;
		// Buttons are created once; the current-template lambda reads the persister and
		// parameter from the latest call.
		if (copyDefaultButton == null) {
			ApprovingFileChooser copyChooser = new ApprovingFileChooser(false, true);
			// Each chooser starts with the subclass's default file name as its suggested file and
			// uses the subclass's file filter.
			copyChooser.setSelectedFile(new File("", getDefaultFileName()));
			copyChooser.setName("Systemvorlage herunterladen");
			copyChooser.setFileFilter(createFileFilter());
			copyDefaultButton = ComponentFactory.createButton("Systemvorlage herunterladen");
			copyDefaultButton.addActionListener(e -> {
				if (copyChooser.showSaveDialog(panel) == JFileChooser.APPROVE_OPTION) {
					try {
						// Copies the bundled resource byte for byte to the chosen target.
						FileUtils.copyFile(Stuff.getResourceFile(getResourcePath()), copyChooser.getSelectedFile());
					} catch (IOException ex) {
						LOGGER2.log(Level.SEVERE, "while saving builtin binary default to file", ex);
						SwingHelpers.showErrorDialog("Fehler!", "Konnte Datei nicht schreiben");
					}
				}
			});
			panel.add(copyDefaultButton);
			ApprovingFileChooser currentChooser = new ApprovingFileChooser(false, true);
			currentChooser.setSelectedFile(new File("", getDefaultFileName()));
			currentChooser.setName("aktuelle Vorlage herunterladen");
			currentChooser.setFileFilter(createFileFilter());
			copyCurrentButton = ComponentFactory.createButton("aktuelle Vorlage herunterladen");
			copyCurrentButton.addActionListener(e -> {
				if (currentChooser.showSaveDialog(panel) == JFileChooser.APPROVE_OPTION) {
					try {
						// Reads the stored value through the persister and copies that file to the
						// chosen target.
						FileUtils.copyFile(currentPersister.readFile(currentParameter), currentChooser.getSelectedFile());
					} catch (IOException ex) {
						LOGGER2.log(Level.SEVERE, "while saving current binary value to file", ex);
						SwingHelpers.showErrorDialog("Fehler!", "Konnte Datei nicht schreiben");
					}
				}
			});
			panel.add(copyCurrentButton);
		}
		// Runs on every init, not only the first, so the button follows whether the latest
		// parameter applies to the latest persister.
		copyCurrentButton.setEnabled(parameter.isApplicable(persister));
	}

	abstract String getDefaultFileName();

	abstract String getResourcePath();

}
