/*
 * Applies the round method chosen in the schemas dialog to its current schema and remembers it;
 * events fired during onShow's rebuild are ignored.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RoundMethodListener implements ActionListener
{
	final EditGradingSchemasDialog dialog;

	RoundMethodListener(EditGradingSchemasDialog editGradingSchemasDialog)
	{
		this.dialog = editGradingSchemasDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (!dialog.updating)
		{
			return;
		}
		// If a pending grade edit cannot commit, the previous method is selected again, and that
		// method is what gets stored.
		if (!dialog.gradeTable.commitEdit())
		{
			dialog.roundMethodBox.setSelectedItem(dialog.lastRoundMethod);
		}
		RoundMethod selectedItem = (RoundMethod) dialog.roundMethodBox.getSelectedItem();
		dialog.currentSchema.setRoundMethod(selectedItem);
		dialog.lastRoundMethod = selectedItem;
	}
}
