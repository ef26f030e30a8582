/*
 * Starts adding a grade row in the schemas dialog's table once any pending cell edit commits; if
 * the commit fails, nothing happens.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewSchemaListener implements ActionListener
{
	final EditGradingSchemasDialog dialog;

	NewSchemaListener(EditGradingSchemasDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (!dialog.gradeTable.commitEdit())
		{
			return;
		}
		dialog.gradeTable.startAdd();
	}
}
