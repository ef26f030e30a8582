/*
 * Renders entries of both lists of an assignment panel: the panel's fixed item is drawn as the
 * panel's separator component, and every other value as text from the panel's formatter, or from
 * String.valueOf when no formatter is set.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class AssignmentCellRenderer extends DefaultListCellRenderer {
    final AssignmentPanel2 owner;

    AssignmentCellRenderer(AssignmentPanel2 assignmentPanel) {
        this.owner = assignmentPanel;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        // Identity comparison, so only the exact fixed-item instance is replaced by the separator,
        // never an equal copy.
        if (owner.fixedItem != null && value == owner.fixedItem) {
            return owner.separator;
        }

        String text = null;

        // Reloadable values matched by NOT_LOADED_FILTER keep text null, which
        // DefaultListCellRenderer shows as an empty cell.
        if (value instanceof AbstractReloadable) {
            if (!AbstractReloadable.NOT_LOADED_FILTER.matches((AbstractReloadable) value)) {
                if (owner.formatter != null) {
                    text = owner.formatter.format(value);
                } else {
                    text = String.valueOf(value);
                }
            }
        } else {
            if (owner.formatter != null) {
                text = owner.formatter.format(value);
            } else {
                text = String.valueOf(value);
            }
        }

        return super.getListCellRendererComponent(list, text,
                index, isSelected, cellHasFocus);
    }
}
