/*
 * Reuses the default list label and adjusts it per cell. Unselected cells get the fixed
 * background. Every cell is made opaque, and once the list has a width, each cell's preferred
 * width is set to an equal share of it.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows the names of the recent exam files on the start screen: each cell takes the width of one
 * of the given number of columns of the list, and cells that are not selected are painted in the
 * given background, since the list itself is not opaque.
 */
class ExamListRenderer extends DefaultListCellRenderer {

	private final int columns;
	private final Color background;

	ExamListRenderer(int columns, Color background) {
		this.columns = columns;
		this.background = background;
	}

	@Override
	public Component getListCellRendererComponent(
			JList<?> list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
		JLabel item = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Selected cells keep the selection background that the default renderer already set.
		if (!isSelected) {
			item.setBackground(background);
		}
		// Without opacity the label would not paint the background set above.
		item.setOpaque(true);
		// A list that is not laid out yet has no width; the label keeps its own size then.
		if (list.getWidth() > 0 && columns > 0) {
			// Example: a list 600 pixels wide with 3 columns gives each cell a preferred width of
			// 200, while keeping the label's own height. Integer division drops any remainder.
			item.setPreferredSize(new Dimension(list.getWidth() / columns, item.getPreferredSize().height));
		}
		return item;
	}
}
