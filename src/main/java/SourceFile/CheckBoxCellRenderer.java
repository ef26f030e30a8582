/*
 * Draws boolean table cells as one centered check box, and the same instance serves every cell.
 * Colors come from the table's selection or normal palette, and the focused cell gets the
 * look-and-feel focus border.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

/**
 * Renders boolean table cells as a centered check box.
 */
class CheckBoxCellRenderer extends JCheckBox implements UIResource, TableCellRenderer {

    /**
     * Shared by all instances; unfocused cells get this plain one-pixel border.
     */
    private static final Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

    public CheckBoxCellRenderer() {
        super();
        setHorizontalAlignment(JLabel.CENTER);
        setBorderPainted(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        }
        else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // Null shows unchecked; any other value must be a Boolean, as it is cast.
        setSelected((value != null && ((Boolean) value).booleanValue()));

        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        }
        else {
            setBorder(emptyBorder);
        }

       // The same component is returned for each cell, so every property above is set again on
       // each call.
       return this;
    }

}
