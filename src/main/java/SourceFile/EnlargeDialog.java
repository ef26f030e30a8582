/*
 * Dialog that shows the right table of a DualTablePanel for editing. It cannot be cancelled, and
 * confirming it always copies the right model back into the left one.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class EnlargeDialog extends ZensusDialog
{
    /**
     * Pack and centre happen only on the first showing, so later openings keep the dialog's size
     * and place.
     */
    private boolean firstShow = true;

    private String title;

    final DualTablePanel panel;

    EnlargeDialog(DualTablePanel panel, String title) {
        this.panel = panel;
        this.title = title;
    }

    @Override
    public String createTitle() {
        return title;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean validateInput() {
        // Stops an active edit in the right table under the same editing guard as commitEdit, so
        // the last typed value is in the model before the copy.
        if (panel.rightTable.isEditing() && panel.editing) {
            TableCellEditor editor = panel.rightTable.getCellEditor();
            if (editor != null) {
                panel.editing = false;
                editor.stopCellEditing();
                panel.editing = true;
            }
        }
        panel.getLeftModel().copyFrom(panel.getRightModel());
        panel.leftTable.repaint();
        panel.leftModel = panel.getLeftModel();
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public JComponent createContent() {
        ScrollablePanel ret = new ScrollablePanel(new LC().fill());
        // add table components
        ret.add(panel.rightScrollPane, new CC().grow().push().spanY(3).minWidth("300").minHeight("300"));
        return ret;
    }

    @Override
    public void onShow() {
        // dialog opening
        if (firstShow) {
            pack();
            SwingHelpers.centerWindow(this);
            firstShow = false;
        }
        // Points leftModel at the right model while the dialog is open; validateInput sets it
        // back.
        this.panel.leftModel = this.panel.getRightModel();
    }

}
