/*
 * Pairs a directory chooser with its label as one settings item, with the path field and choose
 * button laid out under the label. Validation fails with a localized message until a directory is
 * selected, and callers read the choice through getSelectedDirectory.
 */
package SourceFile;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class DirectoryChooserPanel implements SettingItem {
	private final ScanInputFileSetting directoryChooser;
	private final JLabel directoryLabel;

	public DirectoryChooserPanel(String label, String windowName, JDialog parent) {
		directoryLabel = GuiFactory.createLabel2(label);
		directoryChooser = new ScanInputFileSetting(FileDialogMode.SAVE_DIR, windowName, parent);
		directoryChooser.setEnabled(false);
	}

	@Override
	public void addToPanel(JPanel panel) {
		addContents(panel, ""); //$NON-NLS-1$
	}

	@Override
	public String validateItem() {
		// A null selection is the only failure; returning null means the item is valid.
		if (directoryChooser.getSelectedFile() == null) {
			return Messages.getString("reasonnotplausible.er.novaliddirectorychosen", new Object[0]); //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public void load() {
		directoryChooser.load();
	}

	@Override
	public void save() {
	}

	public File getSelectedDirectory() {
		return directoryChooser.getSelectedFile();
	}

	public void addContents(JPanel panel, String rightGap) {
		// The given gap goes before the label, and the path field fills the rest of the row and
		// wraps; the button then skips the label's column so it lines up under the field.
		panel.add(directoryLabel, new CC().gapX(rightGap, "rel")); //$NON-NLS-1$
		panel.add(directoryChooser.getPathField(), new CC().spanX().wrap());
		panel.add(directoryChooser.getChooseButton(), new CC().skip(1).spanX().alignX("left").wrap()); //$NON-NLS-1$
	}

	public void setButtonEnabled(boolean value) {
		directoryChooser.getChooseButton().setEnabled(value);
	}

	/**
	 * Unlike setButtonEnabled, this also switches the path field and the label.
	 */
	public void setAllEnabled(boolean value) {
		setButtonEnabled(value);
		directoryChooser.getPathField().setEnabled(value);
		directoryLabel.setEnabled(value);
	}

	public void setVisibleAll(boolean value) {
		directoryLabel.setVisible(value);
		directoryChooser.setControlsVisible(value);
	}

	@Override
	public JLabel getLabel() {
		return null;
	}
}
