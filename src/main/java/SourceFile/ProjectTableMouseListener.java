/*
 * Mouse listener on the project table that submits the dialog on a double or further click, but
 * only while the dialog holds a selected evaluation; single clicks just go to MouseAdapter.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ProjectTableMouseListener extends MouseAdapter {

    final ProjectSelectionDialog dialog;

    final ProjectTable table;

    ProjectTableMouseListener(ProjectTable table, ProjectSelectionDialog dialog) {
        super();
        this.table = table;
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        super.mouseClicked(e);

        // Doppelklick bestätigt die Auswahl
        if (e.getClickCount() > 1 && table.dialog.selectedArea != null) {
            ProjectSelectionDialog.confirmSelectionFromMouse(table.dialog);
        }

    }
}
