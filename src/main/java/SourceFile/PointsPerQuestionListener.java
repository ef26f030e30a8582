/*
 * Handles the per-question points checkbox. If it was just checked while more than 60 questions
 * exist, it is unchecked again and an error message is shown. In every case, the points variant
 * controls are then enabled to match the box's final state.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PointsPerQuestionListener implements ActionListener {

    final InternalOverviewPanel internalOverviewPanel;

    PointsPerQuestionListener(InternalOverviewPanel internalOverviewPanel) {
        this.internalOverviewPanel = internalOverviewPanel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (internalOverviewPanel.listPointsBox.isSelected() && internalOverviewPanel.getQuestionCount() > 60) {
            internalOverviewPanel.listPointsBox.setSelected(false);
            SwingHelpers.showErrorMessage("Bei mehr als 60 Fragen können die Punkte der Aufgaben nicht einzeln aufgeführt werden.");
        }

        internalOverviewPanel.pointsController.setVariantEnabled(internalOverviewPanel.listPointsBox.isSelected());
    }
}
