/*
 * A table that asks its owning editor for a tooltip for each cell as it is rendered, so the
 * tooltip can depend on the row and column.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TooltipTable extends JTable {
    final DualListEditor owner;

    TooltipTable(DualListEditor owner, TableModel valueModel) {
        super( valueModel );
        this.owner = owner;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // The cast assumes the renderer returns a Swing component, as the default table renderers
        // do.
        Component component = super.prepareRenderer(renderer, row, column);

        ((JComponent) component).setToolTipText( owner.getToolTip( renderer, row, column ));

        return component;
    }
}
