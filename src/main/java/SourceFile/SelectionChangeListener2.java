/*
 * Turns combo action events into valueChanged calls only when the selection differs, by equals,
 * from the combo's lastSelected.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Meldet eine Änderung nur, wenn sich die Auswahl tatsächlich geändert hat.
 */
class SelectionChangeListener2 implements ActionListener {
    final ValueChangeListener changeListener;
    final AutoSizeComboBox combo;

    SelectionChangeListener2(final AutoSizeComboBox box, final ValueChangeListener list) {
        combo = box;
        changeListener = list;
    }


    @Override
    public void actionPerformed(final ActionEvent event) {
        if (!combo.fireActionEvents) return;
        final Object newSel = combo.getSelectedItem();
        // Null to non-null and non-null to null count as changes; null to null does not.
        if ((combo.lastSelected == null && newSel != null) || combo.lastSelected != null && !combo.lastSelected.equals(newSel))
            changeListener.valueChanged();
        // Recorded even without a change, so the next comparison uses the current selection.
        combo.lastSelected = newSel;
    }
}
