/*
 * Draws the cells of the table in a DualTablePanel's enlarge dialog. Each cell is drawn by the
 * shared default renderer. An unselected cell then takes its background from the model per model
 * column, plus a red border where isCellEditable2 returns true.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

class ColumnColorRenderer extends DefaultTableCellRenderer {

    /**
     * One-pixel red border for cells where the model's isCellEditable2 returns true.
     */
    private static final LineBorder highlightBorder = new LineBorder(Color.RED, 1);

    private TranslationTableModel model;

    ColumnColorRenderer(TranslationTableModel model) {
        this.model = model;
    }

    /**
     * The component comes from the shared default renderer, not from this instance, so this
     * renderer only adjusts what that one returns.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // get renderer component
        Component component = DualTablePanel.defaultRenderer.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);

        // color non-selected cells by column
        if (!isSelected && component instanceof JComponent) {
            int modelIndex = table.convertColumnIndexToModel(column);
            component.setBackground(model.getColor(modelIndex));

            JComponent jcomponent = (JComponent) component;
            Border border = jcomponent.getBorder();
            // The model column index is passed here, as for getColor.
            if (model.isCellEditable2(row, modelIndex)) {
                border = highlightBorder;
            }

            jcomponent.setBorder(border);
        }
        // return component
        return component;
    }

}
