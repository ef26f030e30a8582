/*
 * Draws the cells of the compact table of a DualTablePanel. Each unselected cell takes its
 * background from the model's language colour for its row, plus a red border where isCellEditable2
 * returns true. Selected cells keep the default look.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

class RowColorRenderer extends DefaultTableCellRenderer {

    private static final LineBorder highlightBorder = new LineBorder(Color.RED, 1);

    private TranslationTableModel model;

    RowColorRenderer(TranslationTableModel model) {
        this.model = model;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // get renderer component
        Component component = DualTablePanel.defaultRenderer.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);

        // color non-selected rows
        if (!isSelected && component instanceof JComponent) {
            // The view row index goes to the model unchanged, while the column below is converted
            // to its model index.
            component.setBackground(model.getLanguageColor(row));

            JComponent jcomponent = (JComponent) component;
            Border border = jcomponent.getBorder();
            if (model.isCellEditable2(row, table.convertColumnIndexToModel(column))) {
                border = highlightBorder;
            }

            jcomponent.setBorder(border);
        }
        // return component
        return component;
    }

}
