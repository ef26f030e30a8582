/*
 * List cell renderer for grading schemas: either separator constant is drawn as one shared
 * JSeparator, schemas are shown by name with a star icon when marked default, and any other value
 * keeps the default label rendering.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;

public class SchemeCellRenderer extends DefaultListCellRenderer {

	private final JSeparator separator = new JSeparator();

	@Override
	public Component getListCellRendererComponent(final JList list, final Object value,
			final int index, final boolean isSelected, final boolean cellHasFocus) {

		// This is an identity comparison, so only the two constant instances render as separators.
		if ((value == GradingSchema.SEPARATOR) || (value == GradingSchema.SECOND_SEPARATOR)) {
			return separator;
		}

		final JLabel comp = (JLabel) super.getListCellRendererComponent(list,
				value, index, isSelected, cellHasFocus);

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
