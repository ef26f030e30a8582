/*
 * Links a checkbox to a text field. Typing or a changed document ticks and enables the box, and
 * deleting down to empty unticks and disables it. Unticking the box empties the field, and that
 * removal then disables the box too.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FreeColumnListener implements ActionListener, DocumentListener {

    JCheckBox checkBox;
    GenericTextField textField;

    public FreeColumnListener(MassChangeFreeColumns massChangeFreeColumns, JCheckBox checkBox, GenericTextField field) {
        this.checkBox = checkBox;
        this.textField = field;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        checkBox.setSelected(true);
        checkBox.setEnabled(true);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // Deleting part of the text leaves the box as it is; only an empty field resets it.
        if (Stuff.isEmpty(textField.getText())) {
            checkBox.setSelected(false);
            checkBox.setEnabled(false);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        checkBox.setSelected(true);
        checkBox.setEnabled(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!checkBox.isSelected()) {

            textField.setText("");
        }
    }
}
