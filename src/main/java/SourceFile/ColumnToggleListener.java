/*
 * Keeps one free-column row of ParticipantColumnEditView in step with its active checkbox: on each
 * action event the row's name and description fields become editable, and its optional export
 * checkbox enabled, exactly when the box is selected.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColumnToggleListener implements ActionListener
{
    final ListenedCheckBox checkBox;
    final GenericTextField nameField;
    final GenericTextField descriptionField;
    final ListenedCheckBox extraCheckBox;

    final ParticipantColumnEditView owner;

    ColumnToggleListener(ParticipantColumnEditView owner, ListenedCheckBox box, GenericTextField nameField,
                         GenericTextField descriptionField, ListenedCheckBox exportBox)
    {
        this.owner = owner;
        this.checkBox = box;
        this.nameField = nameField;
        this.descriptionField = descriptionField;
        extraCheckBox = exportBox;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The owner sets updating to false while refresh writes stored values, so events fired
        // then leave the editability that refresh chose untouched.
        if (!owner.updating)
        {
            return;
        }
        boolean isActive = checkBox.isSelected();
        nameField.setEditable(isActive);
        descriptionField.setEditable(isActive);
        // The export box is null unless the page was built with raw-export boxes.
        if (extraCheckBox != null)
        {
            extraCheckBox.setEnabled(isActive);
        }
    }
}
