/*
 * Key action of ElementTable. It removes the table's selected rows through the table's panel and
 * refreshes that panel's toolbars, even when nothing was removed.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RemoveRowsAction extends AbstractAction {

    final ElementPanel panel;

    final ElementTable table;

    RemoveRowsAction(ElementTable table, ElementPanel panel) {
        this.table = table;
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.table.panel.removeSelectedRows(table);
        this.table.panel.refresh();
    }
}
