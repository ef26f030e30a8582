package SourceFile;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Recalculates when a selection changes; the ItemEvent is not used, so selecting and deselecting
 * both trigger it.
 */
class UpdateOnItemChangeListener implements ItemListener {
    final ScoringSchemeDialog dialog;

    UpdateOnItemChangeListener(ScoringSchemeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Changes the dialog makes itself are skipped while its listeners are turned off.
        if (!dialog.ready) {
            return;
        }
        dialog.updatePointsLabel();
    }

}
