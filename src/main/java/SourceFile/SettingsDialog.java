/*
 * Dialog for two user preferences, the update check at startup and the header in PDF export, held
 * in fields and written to Config only in validateInput. Change listeners copy each checkbox state
 * into its field, and the updating flag blocks that copy while createContent and onShow load the
 * boxes from Config. onShow needs createContent to have run first, since the checkboxes are
 * created there.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class SettingsDialog extends AbstractDialog {
	/**
	 * True means check for updates; Config stores the opposite under the no_auto_update key.
	 */
	private boolean checkForUpdates;
	private boolean printHeader;
	private JCheckBox updateCheckBox;
	private JCheckBox headerCheckBox;
	/**
	 * While true, the change listeners leave the fields alone, so loading from Config is not
	 * overwritten by the box states.
	 */
	private boolean updating;

	public SettingsDialog(final Frame owner) {
		super("Einstellungen", owner);
		this.checkForUpdates = false;
		this.printHeader = true;
		this.updating = false;
	}

	@Override
	public boolean validateInput() {
		// The key is negative, so the flag is inverted on write and on read, e.g. checkForUpdates
		// true stores false.
		Config.setBoolean("user.no_auto_update_on_startup", !this.checkForUpdates);
		Config.setBoolean("user.print_header", this.printHeader);
		return true;
	}

	@Override
	public JComponent createContent() {
		this.updating = true;
		final ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2));
		this.checkForUpdates = !Config.getBoolean("user.no_auto_update_on_startup");
		this.printHeader = Config.getBoolean("user.print_header", true);
		this.updateCheckBox = new JCheckBox("Beim Start nach Update suchen", this.checkForUpdates);
		// ChangeListener also fires on rollover and press, not just on selection changes, so
		// the flag is taken from the box's selected state on every event.
		this.updateCheckBox.addChangeListener(event -> {
			if (!this.updating) {
				this.checkForUpdates = this.updateCheckBox.isSelected();
			}
			return;
		});
		this.headerCheckBox = new JCheckBox("Kopfzeile im PDF-Export drucken", this.printHeader);
		this.headerCheckBox.addChangeListener(event -> {
			if (!this.updating) {
				this.printHeader = this.headerCheckBox.isSelected();
			}
			return;
		});
		// When MainFrame2.isCopy() is true the update box is not added, yet validateInput still
		// writes its field.
		if (!MainFrame2.isCopy()) {
			panel.add(this.updateCheckBox, new CC().wrap());
		}
		panel.add(this.headerCheckBox, new CC().wrap());
		this.updating = false;
		return panel;
	}

	@Override
	public void onShow() {
		// Raised before setSelected so the change listeners do not copy box states back while the
		// fields are loaded.
		this.updating = true;
		this.checkForUpdates = !Config.getBoolean("user.no_auto_update_on_startup");
		this.updateCheckBox.setSelected(this.checkForUpdates);
		this.printHeader = Config.getBoolean("user.print_header", true);
		this.headerCheckBox.setSelected(this.printHeader);
		this.updating = false;
	}
}
