/*
 * Saves the overview page title: each time the panel's title field loses focus, its text is
 * written to the database through the report's section title. Gaining focus does nothing.
 */
package SourceFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class OverviewTextFocusListener implements FocusListener {

    final InternalOverviewPanel internalOverviewPanel;

    OverviewTextFocusListener(InternalOverviewPanel internalOverviewPanel) {
        this.internalOverviewPanel = internalOverviewPanel;
    }

    @Override
    public void focusGained(FocusEvent event) {
    }

    @Override
    public void focusLost(FocusEvent event) {
        ScheinlisteReport.sectionTitle.saveTitle(KlausApplication.getDatabase(),
                                                 internalOverviewPanel.introField.getText());
    }
}
