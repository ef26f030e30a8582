/*
 * Starts from the default list label and replaces its text and icon. The generic default and any
 * value that is not a setting show their plain string. A setting shows its formatted name, with
 * the area icon when it is a default, or the evaluation icon when it equals the database's
 * standard setting of its type.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows a paper setting by its display name, marked with an icon when it is the standard setting
 * of the evaluation or a default of the area.
 */
public class PaperSettingCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
			final boolean isSelected, final boolean cellHasFocus) {
		final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The generic default stands as an unnamed row between the settings and the defaults.
		if (value == PaperSettings2.genericDefault || !(value instanceof PaperSettings2)) {
			label.setText(String.valueOf(value));
			// The icon is cleared because the renderer returns the same label for every row, and
			// the label may still carry an icon from an earlier row.
			label.setIcon(null);
			return label;
		}
		final PaperSettings2 setting = (PaperSettings2) value;
		label.setText(PaperSettings2.displayFormatter.format(setting));
		// Checked first, so a default that is also the standard setting shows the area icon.
		if (setting.isDefault()) {
			label.setIcon(PaperSettingListController.areaIcon);
		} else if (setting.equals(Application.getDatabase().getStandardSetting(setting.getType()))) {
			label.setIcon(PaperSettingListController.evalIcon);
		} else {
			label.setIcon(null);
		}
		return label;
	}
}
