/*
 * Shows boolean cells as greyed-out check boxes with an optional tooltip, delegating the drawing
 * to CheckBoxCellRenderer.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DisabledCheckBoxRenderer implements TableCellRenderer {

    private final String tooltip;


    public DisabledCheckBoxRenderer(String tooltip) {
        this.tooltip = tooltip;
    }


    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A new renderer per call, so disabling it and setting the tooltip do not affect renderers
        // used elsewhere.
        Component comp = new CheckBoxCellRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        comp.setEnabled(false);
        // A null tooltip leaves the component without one.
        if (tooltip!=null)
            ((JComponent)comp).setToolTipText(tooltip);
        return comp;
    }
}
