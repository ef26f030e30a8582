/*
 * Same schema rendering as the plain list renderer, except that the base label comes from
 * AutoSizeComboBox's shared default renderer instead of this class's own superclass.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;

public class SchemeCellRendererAlt extends DefaultListCellRenderer {

	private final JSeparator separator = new JSeparator();

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		if ((value == GradingSchema.SEPARATOR) || (value == GradingSchema.SECOND_SEPARATOR)) {
			return separator;
		}

		// The superclass rendering of this instance is not used; the shared renderer's label is
		// modified and returned.
		final JLabel comp = (JLabel) AutoSizeComboBox.defaultRenderer
				.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);

		if (!(value instanceof GradingSchema)) {
			return comp;
		}

		final GradingSchema schema = (GradingSchema) value;
		comp.setText(schema.getName());
		if (schema.isDefault()) {
			final Icon icon = GradeSchemaPerspective.getStarIcon();
			comp.setIcon(icon);
		} else {
			comp.setIcon(null);
		}

		return comp;
	}
}
