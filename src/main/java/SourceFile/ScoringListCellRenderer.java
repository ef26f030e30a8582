/*
 * Renders entries in the scoring dialog's lists. A ScoringScheme shows getName12 with a tiny icon
 * for multiple or single selection, and any other value keeps the plain label from
 * DefaultListCellRenderer.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class ScoringListCellRenderer extends DefaultListCellRenderer {

	final ScoringSchemeDialog owner;

	ScoringListCellRenderer(ScoringSchemeDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public Component getListCellRendererComponent(
			JList<?> list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
		// The super call supplies selection colours, font and focus border; only the text and icon
		// are replaced afterwards.
		JLabel item = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if (!(value instanceof ScoringScheme)) {
			return item;
		}

		ScoringScheme scheme = (ScoringScheme) value;
		item.setText(scheme.getName12());

		if (scheme.isMultiChoice()) {
			item.setIcon(ImageLoader.loadIconSized("scoring_multiple_selection_normal", SwingHelpers.TINY_ICON_SIZE));
		} else {
			item.setIcon(ImageLoader.loadIconSized("scoring_single_selection_normal", SwingHelpers.TINY_ICON_SIZE));
		}
		return item;
	}
}
