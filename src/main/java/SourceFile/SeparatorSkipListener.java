package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Prüft, ob die Combo auf den Separator gesetzt wurde, und verschiebt die Auswahl in Bewegungsrichtung auf den nächsten Eintrag.
 */

class SeparatorSkipListener implements ActionListener {
    /**
     * Moves the selection off the separator entry toward the direction of movement.
     */
    final AutoSizeComboBox combo;

    SeparatorSkipListener(final AutoSizeComboBox box) {
        combo = box;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        if (combo.separatorItem == null) return;

        Object selected = combo.getSelectedItem();
        int index = combo.getSelectedIndex();

        while (selected == combo.separatorItem) {
            // The direction comes from the last recorded separator index compared to the current
            // index: selecting above it steps up, otherwise down.
            if (combo.separatorIndex > index) {
                index--;
            } else {
                index++;
            }
            // Each step may fire another action event and enter this listener again; the loop ends
            // once a non-separator item is selected.
            combo.setSelectedIndex(index);
            selected = combo.getSelectedItem();
            combo.separatorIndex = index;
        }

        combo.separatorIndex = index;
    }
}
