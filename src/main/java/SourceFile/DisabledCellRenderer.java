/*
 * Draws rows greyed out when RestrictedSelectionModel would refuse to select them, using the same
 * scan over the rows above. A question row is disabled once any earlier question is not
 * displayable. A page break row stays enabled past the first such question, but is disabled as
 * soon as another question appears above it.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class DisabledCellRenderer extends DefaultListCellRenderer {
	final PageBreakListEditor owner;

	DisabledCellRenderer(PageBreakListEditor owner) {
		this.owner = owner;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		component.setEnabled(true);
		// the first row is always enabled
		if (index == 0) {
			component.setEnabled(true);
			return component;
		}
		// Example: rows Q1 (displayable), Q2 (not displayable), break gives an enabled break; rows
		// Q2 (not displayable), Q3, break gives a disabled break.
		boolean ignoredDisableds = false;

		for (int i = 0; i < index; ++i) {
			if (list.getModel().getElementAt(i) instanceof QuestionListItem) {
				if (ignoredDisableds) {
					component.setEnabled(false);
					return component;
				}
				boolean displayable = ((QuestionListItem) list.getModel().getElementAt(i)).isDisplayable();

				if (! displayable) {
					if (value instanceof QuestionListItem) {
						component.setEnabled(false);
						return component;
					} else {
						ignoredDisableds = true;
					}
				}
			}
		}
		return component;
	}
};
