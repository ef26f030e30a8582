/*
 * Base for dialogs that export a JTable, holding the table and a name for subclasses under the
 * common table export title.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JTable;

public abstract class TableExportDialog extends ActionDialog {
    protected JTable table;
    protected String name;

    protected TableExportDialog(JTable table, String name) {
        super(Messages.getString("tablexport.ti.text")); //$NON-NLS-1$
        this.table = table;
        this.name = name;
    }
}
