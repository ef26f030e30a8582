/*
 * Keeps one row of ColumnSelectionPanel consistent: when its checkbox fires an action, the row's
 * name and description fields become editable exactly when the box is checked.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColumnActionListener implements ActionListener
{
	final GenericTextField valueField;
	final ListenedCheckBox checkBox;
	final GenericTextField descriptionField;
	final ColumnSelectionPanel panel;

	ColumnActionListener(ColumnSelectionPanel question,
	                     GenericTextField textField,
	                     ListenedCheckBox listenedCheckBox,
	                     GenericTextField textField1)
	{
		super();
		panel = question;
		valueField = textField;
		checkBox = listenedCheckBox;
		descriptionField = textField1;
	}

	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		// refresh clears ready while it fills the rows itself, so events in that span leave the
		// editable states it computed untouched.
		if (!panel.ready)
		{
			return;
		}
		valueField.setEditable(checkBox.isSelected());
		descriptionField.setEditable(checkBox.isSelected());
	}
}
