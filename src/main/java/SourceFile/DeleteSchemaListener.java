/*
 * Starts removing a grade row from the schemas dialog's table, but only after the pending cell
 * edit commits; if the commit fails, nothing happens.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteSchemaListener implements ActionListener
{
	final EditGradingSchemasDialog dialog;

	DeleteSchemaListener(EditGradingSchemasDialog dialog)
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
		dialog.gradeTable.startRemove();
	}
}
